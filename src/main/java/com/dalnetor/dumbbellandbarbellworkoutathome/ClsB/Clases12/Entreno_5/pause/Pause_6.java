/*
 * Runs a 60-second rest countdown before the next exercise of a workout, showing that exercise's
 * title, looping GIF and image, and when time runs out it whistles or speaks the exercise name,
 * depending on preferences, then opens MainActivity6. Every control (pause, continue, back,
 * forward, info, share, close) works through the isPaused and isCanceled flags that each tick
 * checks. Once a flag is set, the running timer cancels itself, so continuing builds a new timer
 * from timeRemaining. onStop and onStart pause and resume a running countdown. Subscription
 * booleans in a private preferences file decide whether the banner and the interstitial are shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_5.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_5.Clase12ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_5.DialogInfoClase9Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_5.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_5.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {

    /**
     * Rest length in seconds, set to 60 in onCreate; it gives the total milliseconds and also
     * scales the progress bar in every timer.
     */
    private int duration;
    /**
     * Default preferences, read only for the "pito" (whistle) and "voz" (speech) switches; both
     * count as on when absent.
     */
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    /**
     * Spoken when the user goes back to MainActivity5, while ejercicioName is spoken when moving
     * on; here both hold the same string resource.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private TTSManager ttsManager = null;
    private boolean isPaused = false;  // Tracks if the timer is paused
    private boolean isCanceled = false;  // Tracks if the timer is canceled
    /**
     * Continuing always restarts from this value, so it must hold the last tick seen before the
     * pause.
     */
    private long timeRemaining = 0;  // Time remaining on the timer
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, so onStart resumes that
     * countdown but never one the user paused.
     */
    private boolean resumeOnStart = false;
    /**
     * Loaded in onCreate and after every close, but shown only from the close dialog's exit button
     * for users without the monthly subscription.
     */
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Private preferences file holding the subscription flags, kept apart from the default
     * preferences that hold the sound switches.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {//obtener datos al SharedPreferences
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {//salvar datos al SharedPreferences
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * An item that was never saved reads as false, so the user counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeItem) {
        return getPreferenceObject().getBoolean(subscribeItem, false);
    }

    public void saveSubscribeItemValueToPref(String subscribeItem, boolean value) {
        // commit writes synchronously and returns whether it succeeded; that result is dropped
        // here.
        getPreferenceEditObject().putBoolean(subscribeItem, value).commit();
    }

    /**
     * Builds the screen, starts the first countdown and registers every listener before any user
     * input can arrive.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Evitar el modo paisaje
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Cambiar el texto del titulo
        ejercicio0Name = getResources().getString(R.string.man_m7_15);
        ejercicioName = getResources().getString(R.string.man_m7_15);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m7_15);
        // Asset file name, read from the app's assets folder below, not a resource id.
        ejercicioGif = "man_m7_15.gif";
        // Passed unchanged to DetailActCls as the "video" extra.
        ejercicioVideo = "WjL79fO2YF4";
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);


        //Mostrar GIF player
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into memory; on IOException the view stays empty, but the
        // countdown still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Tints the ejer6 indicator red; SRC_IN keeps only the icon's shape and replaces all its
        // colors with the tint.
        ImageView btn_ejer6 = (ImageView) findViewById(R.id.ejer6);
        btn_ejer6.setImageResource(R.drawable.ic_ejercicios);
        int check_color = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
        btn_ejer6.setColorFilter(check_color, PorterDuff.Mode.SRC_IN);

        //Cambiar imagen del ejercicio
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_09);

        // Final copies so the anonymous listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Stops the countdown on its next tick. Opening DetailActCls triggers onStop, but
                // because isPaused is already true, resumeOnStart is not set, so the user has to
                // press continuar on return.
                isPaused = true;
                Intent intent = new Intent(Pause_6.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        //show ads Cuándo mostrarlo
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // If banner for subscribe item then hide banner code
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            // Only the monthly flag is decisive: each nested branch only hides the banner again,
            // and the banner loads only when the monthly flag is false.
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);


        // CountDownTimer

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Evaluates to 60 seconds.
        duration = Integer.parseInt("6" + "0");
        progressBar =  findViewById(R.id.progressBar);
        // Flipping the bar makes it drain toward the opposite end from its default.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // Initialised before the timer starts so the spoken cue in onFinish has an engine to use.
        ttsManager.init(this);
        // 60 × 1000 = 60000 ms, well within int range before widening to long.
        long total = duration * 1000;



        // Mostrar info Clase
        (findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Constructing the dialog shows it; the countdown stays paused after it closes.
                new DialogInfoClase9Entreno12(Pause_6.this);
            }
        });

        // Ticks every 100 ms, so a pause takes effect within about a tenth of a second.
        countDownTimer = new CountDownTimer(total, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {  // Check if the timer is not paused or canceled
                    // Integer division floors, so 59999 ms shows 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps time left to 0–100 of the full rest: 60000/600 = 100, 30000/600 = 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;  // Update the time remaining
                } else {
                    // Cancelling from inside onTick ends this timer object for good, which is why
                    // continuar has to create a new one.
                    cancel();  // Cancel the timer
                }
            }
            @Override
            public void onFinish() {
                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                            // Announces the exercise that MainActivity6 is about to start.
                            String txt = ejercicioName;
                            ttsManager.initQueue(txt);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);//quitar efecto de transición
                        // finishAffinity closes this activity and the ones below it in the task,
                        // so Back from MainActivity6 does not return to this rest screen.
                        finishAffinity();
                    }
        }.start();

        //cerrar tabata
        (findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cerrar, Continuar or dismissing the dialog leave the timer paused; only
                // continuar restarts it.
                new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Compartir app
        (findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");

                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        //continuar
        (findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Speaks the resume cue, including when onStart triggers this click.
                if (sharedPref.getBoolean("voz", true)) {
                    String txt = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(txt);
                }
                gifImageView.startAnimation();
                isPaused = false;  // Set the timer to not paused
                isCanceled = false;  // Set the timer to not canceled
                // For example, after a pause at 42300 ms, the new timer runs 42300 ms, shows 42 at
                // once and sets progress to 42300/600 = 70.
                long remainingTime = timeRemaining;  // Get the time remaining
                // This new timer is created each time the button is pressed. The earlier timer is
                // cancelled first.
                if (countDownTimer != null) {
                    // Without this, two live timers could both reach onFinish and open
                    // MainActivity6 twice.
                    countDownTimer.cancel();
                }
                // duration is unchanged, so progress stays relative to the full 60 seconds and
                // does not restart at 100.
                countDownTimer = new CountDownTimer(remainingTime, 100) {  // Start a new timer with the remaining time
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {  // Check if the timer is not paused or canceled
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;  // Update the time remaining
                        } else {
                            cancel();  // Cancel the timer
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Like the first timer's onFinish, this one follows the "pito" and "voz"
                        // settings.
                        if(sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String txt = ejercicioName;
                            ttsManager.initQueue(txt);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);//quitar efecto de transición
                        finishAffinity();
                    }
                }.start();  // Start the new timer
            }
        });

        // PAUSAR
        (findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No timer call is needed: the running timer cancels itself on its next tick, and
                // timeRemaining keeps its last value.
                gifImageView.stopAnimation();
                isPaused = true;  // Set the timer to paused
                if (sharedPref.getBoolean("voz", true)) {
                    String txt = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(txt);
                }
            }
        });

        // Ir Atrás
        (findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting isCanceled as well keeps onStop from arming resumeOnStart while this
                // activity goes away.
                isPaused = true;  // Set the timer to paused
                isCanceled = true;  // Set the timer to canceled
                if (sharedPref.getBoolean("voz", true)) {
                    String txt = ejercicio0Name;
                    ttsManager.initQueue(txt);
                }
                Intent intent = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0,0);//quitar efecto de transición
                // finish closes only this activity, unlike the finishAffinity used when the
                // countdown ends.
                finish();
            }
        });

        //Ir Adelante

        (findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the rest of the countdown, going to MainActivity6 without the whistle and
                // with finish instead of finishAffinity.
                isPaused = true;  // Set the timer to paused
                isCanceled = true;  // Set the timer to canceled
                if (sharedPref.getBoolean("voz", true)) {
                    String txt = ejercicioName;
                    ttsManager.initQueue(txt);
                }
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0,0);//quitar efecto de transición
                finish();
            }
        });

        //ADS

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Reloading on every close keeps an ad ready for the next show.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // The first load runs whatever the subscription flags say.
        requestNewInterstitial();



    }

    //Inicio GIF player
    @Override
    protected void onStart() {
        // Also runs right after onCreate, when resumeOnStart is still false, so only the GIF
        // starts.
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continuar handler, which speaks the resume cue and builds a new timer
            // from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is auto-paused here; one the user paused or cancelled keeps its
        // state and is not resumed later.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once instead of waiting for a tick while the activity is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    //Fin GIF player

    @Override
    public void onBackPressed() {
        // Back opens the confirmation dialog and pauses instead of leaving right away.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Inner class, so its handlers call this activity's startActivity, preferences, interstitial
     * and finish. Constructing it builds and shows the dialog, and no reference is kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so Back or a tap outside dismisses it just like Cerrar, leaving the
            // countdown paused.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //Cerrar
            ImageView btn_cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            //Salir
            Button btn_salir = (Button) dialog.findViewById(R.id.buttonSalir);
            //Continuar
            Button btn_continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Cerrar
            btn_cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();
                }
            });

            // Salir
            btn_salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the workout's overview screen before this rest screen finishes.
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno5.class));

                    // Only the monthly subscription decides whether the interstitial is shown
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // The countdown is stopped so it cannot reach onFinish and open MainActivity6
                    // after leaving for Clase12ActivityEntreno5; then the dialog is dismissed and
                    // this activity finished.
                    isCanceled = true;  // Set the timer to canceled
                    dialog.dismiss();
                    finish();
                }
            });


            //Continuar
            btn_continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Shown only after all three buttons have listeners.
            dialog.show();


        }
    }

    // Create an ad request. Check your logcat output for the hashed device ID to
    // get test ads on a physical device.
    private void requestNewInterstitial() {
        // Each call builds a new request and starts a load; it runs once from onCreate and again
        // after each close.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Called only for users without the monthly subscription; the load starts before the listener,
     * whose callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest2 = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();

        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequest2);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        // The banner is paused and resumed even when hidden for subscribers; the null check covers
        // a layout that lacks the view.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /** Called when leaving the activity */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Frees the banner's resources together with this activity.
            mBottomBanner.destroy();
        }
    }
}
