/*
 * Runs one timed exercise screen in a workout sequence. onCreate loads the exercise's name,
 * description and GIF, then starts a 40-second countdown that drives a rotated progress bar and a
 * seconds label. When the countdown ends it plays a whistle and speech according to the "pito" and
 * "voz" preferences and moves on to M7. The flags isPaused and isCanceled are shared by every
 * click handler and timer callback: a running timer cancels itself on its next tick once either
 * flag is set, and the continue control builds a new timer from the saved timeRemaining. onStop
 * and onStart together pause a running countdown and later resume it.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent6.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent6.C4N3E6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent6.DialogInfoClases4Nivel3Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent6.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent6.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P7 extends AppCompatActivity {

    /**
     * Created and initialised in onCreate; every spoken cue, including exercise names and the
     * pause and continue phrases, is queued through it.
     */
    private TTSManager ttsManager = null;

    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Countdown length in seconds; also part of the divisor that scales remaining milliseconds to
     * a 0–100 progress value.
     */
    private int duration;
    /**
     * Acts as a stop request rather than stopping the timer itself: a ticking timer that sees it
     * set cancels itself, and only the continue handler clears it.
     */
    private boolean isPaused = false ;
    /**
     * Set when the user leaves the exercise (left, right, or leaving from the close dialog), so
     * onStop does not arrange a resume.
     */
    private boolean isCanceled = false ;
    /**
     * Last millisecond value shown by a tick; the continue control restarts the countdown from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, and cleared by onStart after that one
     * resume.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;

    /**
     * ejercicio0Name is spoken when going back to M6; ejercicioName is spoken when going forward
     * to M7 or when the countdown ends.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private SharedPreferences sharedPref;

    private AdView mBottomBanner;

    /**
     * Opened with mode 0, which makes the file private to the app; the subscription flags are read
     * from it.
     */
    public static final String PREF_FILE= "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key was never stored, so an unknown subscription counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemKey) {

        return getPreferenceObject().getBoolean(itemKey, false);
    }

    public void saveSubscribeItemValueToPref(String itemKey, boolean itemValue) {

        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(itemKey, itemValue);
        // commit writes synchronously, and its boolean result is ignored.
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo;
        buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused=true;
                // The countdown stops on its next tick and stays stopped until the continue
                // control clears isPaused.
                new DialogInfoClases4Nivel3Entreno6(P7.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z73);

        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc =  getResources().getString(R.string.Desc_z102);
        ejercicioGif = "z102.gif";
        ejercicioVideo="qWGC6RQJqGk";

        final TextView titulo_ejercicio = findViewById(R.id.titulo);
        titulo_ejercicio.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // GifImageView takes raw bytes, so the whole asset is read into memory; an IOException
        // leaves the view with no animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ex) {
        }

        final ImageView ejercicio = findViewById(R.id.ejer7);
        ejercicio.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints the icon with colorRojo while keeping the drawable's own shape.
        ejercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        final ImageView imagen_ejercicio = findViewById(R.id.image);
        imagen_ejercicio.setImageResource(R.drawable.clases_04);

        // Final copies so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        final LinearLayout detalle = findViewById(R.id.info);
        detalle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused=true;
                // Passes the title, description, GIF asset name and video id under the keys
                // titulo, desc, gif and video.
                Intent detalle = new Intent(P7.this, DetailActCls.class);
                detalle.putExtra("titulo",titu);
                detalle.putExtra("desc",des);
                detalle.putExtra("gif",g);
                detalle.putExtra("video",v);
                startActivity(detalle);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        boolean isSubscribe = getSubscribeItemValueFromPref(SubsActivity.monthlyId);

        // The banner is hidden when the monthly flag is true; when it is false, an ad is
        // requested.
        if(isSubscribe){
            mBottomBanner.setVisibility(View.GONE);

            isSubscribe = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);

            if(isSubscribe){
                mBottomBanner.setVisibility(View.GONE);

                isSubscribe = getSubscribeItemValueFromPref(SubsActivity.yearlyId);

                if(isSubscribe){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        final TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses to 40, so the countdown below runs 40 000 ms and ticks every 100 ms.
        duration  = Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);

        // The 180-degree rotation makes the bar drain from the opposite end as the progress value
        // falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        long milisInFuture = duration * 1000;
        // Progress is remaining ms divided by duration*10, which is 400. So 40 000 ms gives 100
        // and 20 000 ms gives 50, and the bar reads as a percentage. The label uses integer
        // division, so 12 900 ms shows 12.
        countDownTimer = new CountDownTimer(milisInFuture, 100) {

            public void onTick(long millesTimeRemaining) {
                if(!isPaused && !isCanceled){
                    textView.setText(String.valueOf(millesTimeRemaining/1000));

                    int progress = (int) (millesTimeRemaining / (duration *10));
                    progressBar.setProgress(progress);

                    timeRemaining = millesTimeRemaining;

                }else{
                    // Cancelling from inside a tick is how a pause or a navigation actually halts
                    // this timer; timeRemaining keeps the last value shown.
                    cancel();
                }
            }

            public void onFinish() {
                if(sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                Intent clasesGo = new Intent(P7.this, M7.class);
                startActivity(clasesGo);
                overridePendingTransition(0, 0);
                // finishAffinity finishes this activity and the activities below it in the task
                // that share its affinity, so M7 starts without them behind it.
                finishAffinity();
            }
        }.start();

        ImageView closeRutina = findViewById(R.id.buttonClose);
        closeRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows itself from its constructor, so the reference is not used
                // afterwards.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P7.this);

                gifImageView.stopAnimation();
                isPaused=true;
            }
        });

        ImageView shareRutina = findViewById(R.id.buttonShare);
        shareRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused=true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                // Sends a fixed store-page link as plain text through the system chooser.
                sharingIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                // Both flags are cleared before the new timer starts, because a timer cancels
                // itself when it sees either flag set.
                isPaused=false;
                isCanceled=false;

                // Resume the countdown from where it was paused
                long millisForCountDown = timeRemaining;
                // Cancelling the old timer first means that pressing continue while the countdown
                // is running does not leave two timers updating the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but it counts from timeRemaining.
                // Progress still divides by the full duration, so resuming at 25 000 ms starts the
                // bar at 62.
                countDownTimer = new CountDownTimer(millisForCountDown, 100) {

                    public void onTick(long millesTimeRemaining) {
                        if(!isPaused && !isCanceled){
                            textView.setText(String.valueOf(millesTimeRemaining/1000));

                            int progress = (int) (millesTimeRemaining / (duration *10));
                            progressBar.setProgress(progress);

                            timeRemaining = millesTimeRemaining;
                        }else{
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if(sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);

                        Intent clasesGo = new Intent(P7.this, M7.class);
                        startActivity(clasesGo);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        final ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only raises the flag; the timer stops on its next tick and keeps timeRemaining
                // for the continue control.
                isPaused=true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        final ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused=true;
                // isCanceled also stops onStop from arranging a resume once this screen is left.
                isCanceled=true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent clasesBac = new Intent(P7.this,M6.class);
                startActivity(clasesBac);
                overridePendingTransition(0, 0);
                // Here a plain finish is used, unlike the end of the countdown, so earlier
                // activities stay in place.
                finish();
            }
        });

        final ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused=true;
                isCanceled=true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent clasesGo = new Intent(P7.this,M7.class);
                startActivity(clasesGo);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart(){
        super.onStart();
        gifImageView.startAnimation();
        // Replays the continue control, so the resume takes the same path as a user tap, including
        // its spoken cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop(){
        super.onStop();
        // Only a running countdown is interrupted and marked for resume; a countdown the user
        // paused or left stays stopped when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly instead of waiting for a tick to notice isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back is handled like the close button: it shows the confirmation and pauses the
        // countdown instead of leaving at once.
        DialogCerrarRutina dialogcerrarRutina = new DialogCerrarRutina(P7.this);

        gifImageView.stopAnimation();
        isPaused=true;
    }

    /**
     * Builds and shows a confirmation dialog with no title and a transparent background, all from
     * its constructor. Dismissing it with the close or continue buttons, or by cancelling it,
     * leaves isPaused set. The countdown then stays stopped until the screen's continue control is
     * used.
     */
    private class DialogCerrarRutina{

        private DialogCerrarRutina(final Context context){

            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            dialog.setCancelable(true);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            final ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button salir = dialog.findViewById(R.id.buttonSalir);
            final Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled stops onStop from scheduling a resume while this activity
                    // finishes and C4N3E6 opens.
                    isCanceled=true;
                    finish();
                    Intent detalle_rutina = new Intent(getApplicationContext(),C4N3E6.class);
                    startActivity(detalle_rutina);
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void setUpBottomBanner() {

        // Registers DEVICE_ID as a test device with the ads library, so requests from that device
        // are served test ads.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so loading and closing an ad have no effect on this screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    @Override
    public void onResume() {
        // The banner is resumed, paused and destroyed together with the activity; the null checks
        // cover a layout that has no banner view.
        super.onResume();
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
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
