/*
 * Runs one timed exercise screen: it shows the exercise title, a looping GIF read from assets and
 * a 10-second countdown that, on reaching zero, may whistle and speak the exercise name, then
 * starts M5 and closes. The countdown is steered by two shared flags, isPaused and isCanceled,
 * which the buttons and lifecycle hooks set and which each timer checks on its next tick to cancel
 * itself. timeRemaining keeps the last ticked value, so the continue button can build a fresh
 * timer for what is left. onStop pauses a running countdown and sets resumeOnStart, and onStart
 * replays the continue button to pick it up again. A bottom banner ad loads only when none of
 * three subscription flags in a private preference file is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent10.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent10.C5N2E10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent10.DialogInfoClases5Nivel2Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent10.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent10.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P5 extends AppCompatActivity {

    /**
     * Set in onCreate; hidden for subscribers, otherwise loaded, and its pause, resume and destroy
     * follow the activity's.
     */
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; the progress formula also divides by it, so the bar always
     * spans the full length, even after a resume.
     */
    private int duration;
    private TextView textView;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Set by pause, info, share, close, back and the arrow buttons, and cleared only by continue;
     * a running timer sees it on its next tick and cancels.
     */
    private boolean isPaused = false;
    /**
     * Marks that this screen is being left, so neither the tick nor onStop treats the stop as a
     * pause to resume.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a tick; continue builds its new timer from it, and it stays
     * 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;

    // Declare that this is the device on which we want to test ads in test mode
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Name of the preference file that holds the subscription flags, separate from the default
     * preferences used for sound settings.
     */
    public static final String PREF_FILE= "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String subscribeId)
    {
        // An id that was never stored reads as false, so a fresh install counts as not subscribed.
        return getPreferenceObject().getBoolean(subscribeId,false);
    }

    public void saveSubscribeItemValueToPref(String subscribeId,boolean value)
    {
        // commit writes synchronously and returns whether it succeeded; that result is ignored
        // here.
        getPreferenceEditObject().putBoolean(subscribeId,value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView info;
        info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Opening the info dialog stops the GIF and pauses the countdown; it resumes only
                // through the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno10(P5.this);
            }
        });


        ejercicio0Name = getResources().getString(R.string.z01);
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";

        TextView titulo;
        titulo  = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into memory before animating; if the asset cannot be opened, the
        // view stays empty and the screen carries on.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejercicio0;
        ejercicio0 = (ImageView) findViewById(R.id.ejer5);
        ejercicio0.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but paints it entirely in the red color resource.
        ejercicio0.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image;
        image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);


        //streaming
        final String finalTitulo = ejercicioName;
        // Final copies for the listener below; the intent carries them under the keys titulo,
        // desc, gif and video.
        final String finalDesc = ejercicioDesc;
        final String finalGif = ejercicioGif;
        final String finalVideo = ejercicioVideo;
        LinearLayout linearLayoutInfo;
        linearLayoutInfo = (LinearLayout) findViewById(R.id.info);
        linearLayoutInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P5.this,DetailActCls.class);
                intent.putExtra("titulo", finalTitulo);
                intent.putExtra("desc", finalDesc);
                intent.putExtra("gif", finalGif);
                intent.putExtra("video", finalVideo);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Any one of the monthly, biyearly or yearly flags being true hides the banner, and no ad
        // request is made.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        TextView textPausa;
        textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);


        //Temporizador
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 10 seconds; with 1000 ms per second this gives the first timer 10000 ms.
        duration = Integer.parseInt("10");
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Turned 180 degrees, so the bar drains in the opposite direction as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Initialized before the timer starts, since onFinish and the buttons queue speech through
        // it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //Time
        long millisInFuture = duration * 1000;
        // Ticks every 100 ms; with duration 10 the countdown runs 10000 ms, so about 100 ticks.
        countDownTimer = new CountDownTimer(millisInFuture,100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // The buttons stop the timer through these flags, which take effect on the next
                // tick.
                if (isPaused || isCanceled){
                    cancel();
                }else {
                    // Whole seconds, rounded down: 4550 ms shows 4, and 999 ms shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // millisUntilFinished / (10 * 10) = millisUntilFinished / 100, so 10000 ms
                    // gives 100, 4550 gives 45 and 0 gives 0.
                    int progress = (int) (millisUntilFinished/(duration*10));
                    progressBar.setProgress(progress);
                    // Saved on each tick so a pause keeps the position to within about 100 ms.
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Both the "pito" and "voz" settings count as on when they were never set.
                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)) {
                    String textTospeech = ejercicioName;
                    ttsManager.initQueue(textTospeech);
                }
                // The last tick can leave the bar above zero, so it is emptied explicitly.
                progressBar.setProgress(0);
                Intent intent = new Intent(P5.this, M5.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                // finishAffinity also closes the activities below this one in the task that share
                // its affinity, unlike the finish used by the arrow buttons.
                finishAffinity();
            }

        }.start();


        //Boton Cerrar
        ImageView bclose;
        bclose = (ImageView) findViewById(R.id.buttonClose);
        bclose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Building the object is what shows the dialog; the reference is not used
                // afterward. The countdown pauses while it is open.
                DialogCerrarRutina dialogInfo = new DialogCerrarRutina(P5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Boton compartir
        ImageView bshare;
        bshare = (ImageView) findViewById(R.id.buttonShare);
        bshare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // An ACTION_SEND chooser with a plain-text body; it pauses the countdown and GIF
                // like the other side controls.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        //Continuar
        ImageView bcontinuar;
        bcontinuar = (ImageView) findViewById(R.id.continuar);
        bcontinuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Spoken cue for resuming, only when the "voz" setting is on.
                if(sharedPref.getBoolean("voz", true)) {
                    String textTospeech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textTospeech);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last ticked value; if no tick has run yet this is 0.
                long millisInFuture = timeRemaining;
                // Cancels the old timer first so two timers never tick against the same view and
                // flags.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture,100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled){
                            cancel();
                        }else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Still divides by duration rather than the shorter remaining time, so
                            // the bar carries on from where it stopped, not from full.
                            int progress = (int) (millisUntilFinished/(duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Like the first timer, this finish follows the "pito" and "voz" settings.
                        if(sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String textTospeech = ejercicioName;
                            ttsManager.initQueue(textTospeech);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P5.this, M5.class);
                        startActivity(intent);
                        overridePendingTransition( 0, 0);
                        finishAffinity();
                    }

                }.start();
            }
        });


        //Pausa
        ImageView pausa;
        pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only sets the flag; the running timer cancels itself on its next tick, keeping
                // timeRemaining for continue.
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String textTospeech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textTospeech);
                }
            }
        });


        //left
        ImageView left;
        left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Setting both flags stops the timer on its next tick and stops onStop from
                // scheduling a resume while this screen closes.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String textTospeech = ejercicio0Name;
                    ttsManager.initQueue(textTospeech);
                }
                // Starts M4 with no transition animation.
                Intent intent = new Intent(P5.this, M4.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                // Plain finish, so only this activity closes, unlike the countdown's end, which
                // calls finishAffinity.
                finish();
            }
        });


        //right
        ImageView right;
        right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                isPaused = true;
                // Same flag handling as the left arrow, but it speaks the current exercise name
                // and starts M5.
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String textTospeech = ejercicioName;
                    ttsManager.initQueue(textTospeech);
                }
                Intent intent = new Intent(P5.this, M5.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF is stopped in onStop, so it restarts here even when the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replays the continue button, which speaks the resume cue when "voz" is on and builds
            // a timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume; one the user paused stays paused after
        // the app returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly rather than waiting for a tick, since ticks may not run while the
            // activity is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //Dialog Cerrar
    private class DialogCerrarRutina {

        /**
         * Builds, wires and shows the close-confirmation dialog; the exit button leaves the
         * routine, and the other two just dismiss.
         */
        private DialogCerrarRutina(final Context context) {

            Button bsalir;
            Button bcontinuar;
            ImageView bcerrar;

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The back key can dismiss it, which leaves the countdown paused, the same as the
            // continue button here.
            dialog.setCancelable(true);

            // The transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            bcerrar= (ImageView) dialog.findViewById(R.id.buttonCerrar);
            bsalir= (Button) dialog.findViewById(R.id.buttonSalir);
            bsalir.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // isCanceled stops the timer on its next tick and keeps onStop from marking a
                    // resume while the activity finishes.
                    isCanceled = true;
                    finish();
                    // Starts C5N2E10 after finishing this activity.
                    startActivity(new Intent(getApplicationContext(), C5N2E10.class));
                }
            });
            bcontinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            bcontinuar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Only dismisses; isPaused stays true, so the countdown waits for the screen's
                    // continue button.
                    dialog.dismiss();
                }
            });

            bcerrar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();

        }

    }

    @Override
    public void onBackPressed() {
        // Back opens the close confirmation instead of leaving at once, and pauses the countdown
        // while it is shown.
        DialogCerrarRutina dialogInfo = new DialogCerrarRutina(P5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // The builder's test-device setting makes requests from the device with DEVICE_ID receive
        // test ads.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd and both callbacks are empty, so ad events change
        // nothing on this screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Guarded so a layout without the banner view does not throw during the lifecycle.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // The banner view is paused whenever the activity leaves the foreground.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the banner's resources once the activity is destroyed.
            mBottomBanner.destroy();
        }
    }

}
