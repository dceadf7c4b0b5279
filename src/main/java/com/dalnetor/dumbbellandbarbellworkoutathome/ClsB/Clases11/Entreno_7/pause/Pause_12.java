/*
 * Runs a 60-second "get ready" countdown before an exercise. The screen shows the exercise title
 * and an animated GIF loaded from assets, and a progress bar. When the countdown ends it can play
 * a whistle and speak the exercise name, depending on the "pito" and "voz" settings, then opens
 * MainActivity12. Every control writes the shared isPaused and isCanceled flags. The running timer
 * checks those flags on each tick and cancels itself. It also saves timeRemaining, so the continue
 * button and the onStop/onStart pair can restart from where it stopped. Banner and interstitial
 * ads are shown only when the monthly subscription flag in "MyPrfDB" is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7.pause;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7.Clase11ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7.DialogInfoClase15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_12 extends AppCompatActivity {

    /**
     * Countdown length in seconds. It is set to 60 in onCreate and sets both the timer's total
     * milliseconds and the progress divisor.
     */
    private int duration;
    /**
     * True while the countdown should stay stopped. The next timer tick that sees it cancels the
     * timer, so setting it is how every handler pauses the countdown.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another exercise or closing the routine. It stops the countdown like
     * isPaused, and it also keeps onStop from arranging an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left, updated on every tick that runs. A resumed countdown starts from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart knows to restart it by
     * clicking the continue button.
     */
    private boolean resumeOnStart = false;
    private TextView textView;
    private ProgressBar progressBar;
    private GifImageView  gifImageView;
    private TTSManager ttsManager = null;

    /**
     * Default app preferences, read for the "pito" (whistle) and "voz" (voice) switches, which
     * both default to on. These are separate from the subscription flags kept in PREF_FILE.
     */
    private SharedPreferences sharedPref;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Name of the private preferences file that holds the subscription flags, keyed by the
     * SubsActivity ids.
     */
    public static final String PREF_FILE = "MyPrfDB";

    //add device id for testing
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * ejercicio0Name is the name spoken by the previous-exercise button. ejercicioName is spoken
     * when moving on to the next exercise.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false when the key was never saved, so a user with no saved flag counts as a
     * non-subscriber.
     */
    public boolean getSubscribeItemValueFromPref(String itemValue) {
        return getPreferenceObject().getBoolean(itemValue, false);
    }
    /**
     * commit() writes the change to disk synchronously. Its boolean result is not checked here.
     */
    public void saveSubscribeItemValueToPref(String itemValue, boolean isPurchased) {
        getPreferenceEditObject().putBoolean(itemValue, isPurchased).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fixing portrait keeps a rotation from recreating the activity, which would start the
        // countdown again from 60.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = this.getResources().getString(R.string.man_m3_5);
        ejercicioName = this.getResources().getString(R.string.man_m3_5);
        ejercicioDesc = this.getResources().getString(R.string.Desc_man_m3_5);
        ejercicioGif = "man_m3_5.gif";
        ejercicioVideo = "i4hJLPsjNgU";

        TextView tituloText = findViewById(R.id.titulo);
        tituloText.setText(ejercicioName);

        gifImageView= findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory for GifImageView. If the file cannot be
            // opened, the exception is swallowed and the screen runs with no animation.
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        final ImageView exerciseDesc = findViewById(R.id.ejer12);
        exerciseDesc.setImageResource(R.drawable.ic_ejercicios);
        exerciseDesc.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        final ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_15);


        //// MODIFICAR EL NOMBRE DEL EJERCICIO PARA QUE SALGAN LAS DESCRIPCIONES\\\\\\
        final String titulo = ejercicioName;
        // The listener below captures these final copies and sends them to DetailActCls as the
        // extras "titulo", "desc", "gif" and "video".
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        // Opening the detail screen pauses the countdown. Because isPaused is already true, onStop
        // does not set resumeOnStart, so the user must tap continue after coming back.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_12.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        // GESTION DE ANUNCIOS
        mBottomBanner =findViewById(R.id.av_bottom_banner);
        // ocultar publicidad si se compra una suscripción
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            // USUARIO PREMIUM
            mBottomBanner.setVisibility(View.GONE);
            // Only the monthly flag decides whether the banner is hidden. The biyearly and yearly
            // checks are reached only when monthly is already true, and they just hide the banner
            // again.
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                // USUARIO PREMIUM
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    // USUARIO PREMIUM
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            // USUARIO NO PREMIUM
            setUpBottomBanner();
        }

        final TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The fixed string gives 60 seconds. Changing it also changes millis and the progress
        // divisor below.
        duration = Integer.parseInt("60");
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees draws it mirrored, so the shrinking progress value drains
        // from the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // The speech helper is set up here. Its initQueue calls are used for the spoken cues
        // below.
        ttsManager.init(this);
        // 60 * 1000 = 60000 ms, which is the initial countdown length.
        long millis = duration * 1000;

        //// CUADRO DE DIALOGO CON INFO DEL HIIT Y LAS RONDAS  \\\\
        ImageView infoHiit = findViewById(R.id.buttonInfoClases);
        // Showing the HIIT info dialog pauses the countdown and does not restart it afterwards.
        infoHiit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase15(Pause_12.this);
            }
        });

        // The 100 ms interval gives smooth progress bar updates, while the text only changes once
        // per whole second.
        countDownTimer = new CountDownTimer(millis, 100) {
            public void onTick(long millisUntilFinished) {
                // The timer is never cancelled directly by the pause handlers. They set the flags,
                // and the first tick after that stops it. The screen then keeps the values from
                // the last tick.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps the remaining time onto a 0–100 scale. With duration 60 the divisor is
                    // 600, so 60000 ms gives 100, 30000 ms gives 50 and 599 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            // On finish, the whistle and the spoken exercise name are each optional. After that
            // the screen always moves to MainActivity12.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)){
                    String main = ejercicioName;
                    ttsManager.initQueue(main);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the activities beneath it in the task
                // that share its affinity. This means back from MainActivity12 cannot return to
                // the rest screen.
                finishAffinity();   }
        }.start();


        //// CUADRO DE DIALOGO CERRAR RUTINA  \\\\
        ImageView close = findViewById(R.id.buttonClose);
        // The close-routine dialog only pauses the countdown. Its dismiss buttons do not restart
        // it.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //// SHARE BUTTON  \\\\
        ImageView share= findViewById(R.id.buttonShare);
        // Sharing pauses the countdown and sends the store link as plain text through the system
        // chooser.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        //// CONTINUAR CON LA RUTINA  \\\
        ImageView start = findViewById(R.id.continuar);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Announces the resume in speech when voice is enabled.
                if (sharedPref.getBoolean("voz", true)){
                    String main = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(main);
                }
                // Each tap cancels the old timer and starts a fresh one from timeRemaining. Like
                // the first timer, this one checks the whistle and voice settings when it finishes.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled=false;

                // start a countdown timer using the saved time remaining
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor still uses the full duration, so the bar continues from
                            // the level it stopped at instead of refilling.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String main = ejercicioName;
                            ttsManager.initQueue(main);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //// PAUSAR LA RUTINA  \\\\
        ImageView pause = findViewById(R.id.pausa);
        // Pausing stops the GIF and sets isPaused. The countdown then stops on its next tick, and
        // the pause cue is spoken if voice is on.
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)){
                    String main = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(main);
                }
            }
        });

        //// EJERCICIO ANTERIOR  \\\\
        ImageView prev = findViewById(R.id.left);
        // Both flags are set so the timer stops and onStop does not schedule a resume while this
        // activity finishes.
        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;  // cancel countdown
                if (sharedPref.getBoolean("voz", true)){
                    String main = ejercicio0Name;
                    ttsManager.initQueue(main);
                }
                // Goes back to MainActivity11. Unlike the finish path this uses finish(), so only
                // this activity closes.
                Intent intent = new Intent(Pause_12.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                Pause_12.this.finish();
            }
        });

        //// EJERCICIO SIGUIENTE  \\\\
        ImageView next = findViewById(R.id.right);
        // Skips the rest of the countdown and goes straight to MainActivity12, speaking the
        // upcoming exercise name if voice is on.
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;  // cancel countdown
                if (sharedPref.getBoolean("voz", true)){
                    String main = ejercicioName;
                    ttsManager.initQueue(main);
                }
                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                Pause_12.this.finish();
            }
        });

        // INTERSTITIAL
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The interstitial ad unit id is read from resources.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each time the ad is closed, a new one is requested, so a loaded ad can be ready for the
        // next show().
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        // The GIF restarts whenever the screen becomes visible. It also restarts on the first
        // launch, when resumeOnStart is still false.
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler, which builds a new timer from timeRemaining
            // and plays the resume voice cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The auto-resume is armed only if the countdown was actually running. A countdown the
        // user paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key does not leave the screen directly. It pauses the countdown and asks for
        // confirmation through the close-routine dialog.
        new Pause_12.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds a request tagged with DEVICE_ID and starts loading the interstitial.
     */
    private void requestNewInterstitial() {
        // add device id for testing
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    // CUADRO DE DIALOGO PARA AVISAR QUE ESTAS SALIENDO DE LA RUTINA
    private class DialogCerrarRutina {
        /**
         * The constructor builds and shows the dialog at once, so creating an instance is enough
         * to display it.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView no = dialog.findViewById(R.id.buttonCerrar);
            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only dismisses the dialog. The countdown stays paused until continue is
                    // tapped.
                    dialog.dismiss();
                }
            });

            Button exit = dialog.findViewById(R.id.buttonSalir);
            exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaving opens Clase11ActivityEntreno7. The interstitial is shown only to
                    // users without the monthly flag.
                    startActivity(new Intent(getApplicationContext(), Clase11ActivityEntreno7.class));

                    // comprobar suscripcion, si se ha comprado una no mostrar más anuncios
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        // USUARIO PREMIUM
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            // USUARIO PREMIUM
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                                // USUARIO PREMIUM
                            }
                        }
                    }else {
                        // USUARIO NO PREMIUM
                        mInterstitialAd.show();
                    }

                    // Marking the screen canceled before finish() keeps onStop from scheduling a
                    // resume.
                    isCanceled=true;
                    dialog.dismiss();
                    finish();
                }
            });

            Button si = dialog.findViewById(R.id.buttonContinuar);
            si.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This button also only dismisses the dialog, the same as buttonCerrar.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }


    ////// BANNER ANUNCIOS //////
    private void setUpBottomBanner() {

        // add device id for testing
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // The banner is loaded only for non-subscribers. Its listener callbacks are empty.
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }
            @Override
            public void onAdClosed() {
                // Code to be executed when the ad is closed.
            }
        });
    }

    @Override
    public void onResume() { super.onResume();
        // Forwards the activity lifecycle to the AdView so the banner can pause, resume and
        // release its resources along with the screen.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() { super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() { super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }
}
