/*
 * Runs a single timed exercise screen. It shows the exercise title and an animated GIF loaded from
 * the app assets, then counts down 40 seconds on a text view and a progress bar. When the
 * countdown ends it can play a whistle and speak the exercise name, then opens M15. Every timer,
 * button and lifecycle callback coordinates through three shared fields: the isPaused and
 * isCanceled flags, which the timer checks on each tick, and timeRemaining, which the continue
 * button uses to rebuild the timer. onStop and onStart pause and resume the countdown
 * automatically, and a bottom banner ad is hidden when any stored subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls9.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls9.Cl9Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls9.DialogInfoClases9NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls9.w.M14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls9.w.M15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P15 extends AppCompatActivity {

    private GifImageView gifImageView;
    /**
     * ejercicio0Name is only spoken when moving back to M14; ejercicioName is the title, the text
     * spoken on finishing or moving forward, and is passed to the detail screen with the
     * description, GIF asset name and video id.
     */
    String ejercicio0Name,ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * This is the private preferences file that holds the subscription flags. It is separate from
     * the default preferences that hold the sound and voice settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file can only be read by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for any item id that was never saved, which means the banner is shown until a
     * flag is stored as true.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }
    /**
     * commit writes synchronously on the calling thread, so the value is on disk before this
     * returns.
     */
    public void saveSubscribeItemValueToPref(String itemId, boolean purchased) {
        getPreferenceEditObject().putBoolean(itemId, purchased).commit();
    }
    private ProgressBar progressBar;
    private int duration;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Both flags are read on every tick of whichever timer is running. Setting either one makes
     * that timer cancel itself on its next tick, which lets listeners stop it without holding a
     * reference.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private SharedPreferences sharedPref;
    /**
     * Updated on each tick that is not paused. The continue button starts a new timer from this
     * value, so resuming carries on from the last tick instead of restarting the full 40 seconds.
     */
    private long timeRemaining;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it stops a running countdown, so onStart resumes only what the app
     * itself paused.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        timeRemaining = 0L;
        ejercicio0Name = getResources().getString(R.string.z39);
        ejercicioName = getResources().getString(R.string.z45);
        ejercicioDesc = getResources().getString(R.string.Desc_z45);
        ejercicioGif = "z45.gif";
        ejercicioVideo = "Gd_n6VHpwJQ";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try{
            // The whole GIF asset is read into memory before it is handed to the view. If the
            // asset cannot be opened, the exception is swallowed and the view gets no bytes.
            byte[] gifByte = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifByte);
            gifImageView.startAnimation();
        } catch (IOException e){

        }

        ImageView imgEjercicio = (ImageView) findViewById(R.id.ejer15);
        imgEjercicio.setImageResource(R.drawable.ic_ejercicios);
        imgEjercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_09);

        // Final copies so the anonymous listener below can capture them for the intent extras.
        final String titulo_ejerc = ejercicioName;
        final String desc_ejerc = ejercicioDesc;
        final String gif_ejerc = ejercicioGif;
        final String video_ejerc = ejercicioVideo;
        LinearLayout infoEjercicio = (LinearLayout) findViewById(R.id.info);
        infoEjercicio.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Opening the detail screen pauses the countdown through the flag. It is resumed
                // later by tapping continue or, after this activity stops, by onStart.
                isPaused = true;
                Intent i = new Intent(P15.this,DetailActCls.class);
                i.putExtra("titulo",titulo_ejerc);
                i.putExtra("desc",desc_ejerc);
                i.putExtra("gif",gif_ejerc);
                i.putExtra("video",video_ejerc);
                startActivity(i);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any active subscription hides the banner
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String position = "40";
        // The countdown length is in seconds; all timer and progress arithmetic below depends on
        // this value.
        duration = Integer.parseInt(position);

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips it, so it shrinks toward the opposite end as the
        // progress value drops.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The product is computed in int and then widened; 40 × 1000 = 40000 ms fits easily.
        long duration1 =  duration * 1000;

        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Only the animation and the flag change here. The running timer sees isPaused on
                // its next tick and cancels itself.
                DialogInfoClases9NoEquip cdd = new DialogInfoClases9NoEquip(P15.this);
            }
        });

        // Ticks every 100 ms. The countdown text shows whole seconds by integer division, so 39950
        // ms displays as 39.
        countDownTimer = new CountDownTimer(duration1, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                // Pausing and leaving stop this timer through the flags.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Remaining time as a percentage of the full duration
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                     timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // The whistle and voice settings live in the default shared preferences, and each
                // defaults to on when it was never set.
                boolean sound = sharedPref.getBoolean("pito", true);
                if(sound){
                    SoundPool.playWhistle(getApplicationContext());
                }
                boolean voz = sharedPref.getBoolean("voz", true);
                if(voz){
                    String msg = ejercicioName;
                    ttsManager.initQueue(msg);
                }

                progressBar.setProgress(0);
                Intent i = new Intent(P15.this, M15.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity also finishes the activities below this one in the task that
                // share its affinity, so M15 becomes the new base. The arrow buttons below call
                // only finish().
                finishAffinity();
            }
        }.start();
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows itself in its constructor. The countdown stays paused after the
                // dialog is dismissed until continue is tapped.
                DialogCerrarRutina ruta = new DialogCerrarRutina(P15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speaks the resume prompt before restarting, whenever voice is on.
                boolean voz = sharedPref.getBoolean("voz", true);
                if(voz){
                    String msg = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(msg);
                }
                gifImageView.startAnimation();
                // Both flags must be cleared before the new timer starts, or its first tick would
                // cancel it at once.
                isPaused = false;
                isCanceled = false;

                // Resume the countdown from where it was paused
                if (countDownTimer != null) {
                    // Cancels any timer still running, so a tap while the countdown is active does
                    // not leave two timers updating the same views. The countdown then restarts
                    // from the last saved timeRemaining.
                    countDownTimer.cancel();
                }
                // This timer repeats the first timer's tick and finish logic. Its length is the
                // time left at the last tick instead of the full duration, while progress is still
                // scaled against the full duration.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        boolean sound = sharedPref.getBoolean("pito", true);
                        if(sound){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String msg = ejercicioName;
                            ttsManager.initQueue(msg);
                        }

                        progressBar.setProgress(0);
                        Intent i = new Intent(P15.this, M15.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing does not cancel the timer directly; its next tick sees the flag and
                // cancels it. timeRemaining keeps the last value for continue.
                isPaused = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if(voz){
                    String msg = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(msg);
                }
            }
        });


        ImageView atr = findViewById(R.id.left);
        atr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // isCanceled is set as well as isPaused so that onStop, which runs as this
                // activity leaves, does not schedule a resume.
                isCanceled = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if(voz){
                    String msg = ejercicio0Name;
                    ttsManager.initQueue(msg);
                }

                Intent i = new Intent(P15.this, M14.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // Only this activity is finished here, unlike the finishAffinity call when the
                // countdown completes.
                finish();
            }
        });

        ImageView sgt = findViewById(R.id.right);
        sgt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if(voz){
                    String msg = ejercicioName;
                    ttsManager.initQueue(msg);
                }

                // Skipping forward opens the same M15 screen as a completed countdown, but without
                // the whistle.
                Intent i = new Intent(P15.this, M15.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF; a countdown paused by onStop resumes, one the user paused stays paused
        // until continue is tapped.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Runs the continue listener itself, so an automatic resume also speaks the resume
            // prompt when voice is on and builds a new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown already paused by the user, or ended by leaving, is left alone. That way
        // onStart will not restart something the user stopped.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // countDownTimer is assigned in onCreate before the first onStop can run. It is
            // cancelled here straight away instead of waiting for the next tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed(){
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // Builds an ad request that registers DEVICE_ID as a test device. The listener attached
        // below only calls through to the base class on load and ignores close.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner's pause, resume and destroy calls follow the activity lifecycle. They still
        // run when the banner was hidden for subscribers.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        if (mBottomBanner != null){
            mBottomBanner.destroy();
        }

    }

    /**
     * Building an instance shows a confirmation dialog in the constructor, so callers never keep
     * the reference. Its listeners can set isCanceled and finish the activity because this is an
     * inner, non-static class.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can also be dismissed by back or an outside tap. That, like the
            // close icon and continue button, only dismisses it and leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener( new View.OnClickListener(){

                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener( new View.OnClickListener(){

                @Override
                public void onClick(View view) {
                    // Marks the countdown as ended so any remaining tick cancels the timer and
                    // onStop does not schedule a resume. Then this activity finishes and Cl9Act is
                    // opened.
                    isCanceled = true;
                    finish();
                    Intent intent = new Intent(getApplicationContext(),Cl9Act.class);
                    startActivity(intent);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }
}
