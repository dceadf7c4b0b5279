/*
 * Runs a 60-second rest countdown between two exercises of a workout. It shows the next exercise's
 * title and animated GIF, then moves on to the next exercise screen when time runs out. onCreate
 * wires everything: it loads the GIF from assets, hides or loads the bottom banner from stored
 * subscription flags, starts a CountDownTimer ticking every 100 ms, and attaches handlers for
 * pause, continue, info, share, close and the two arrows. Pausing never stops a timer directly;
 * handlers set the shared isPaused or isCanceled flags, the running timer cancels itself on its
 * next tick, and continuing builds a fresh timer from the last recorded timeRemaining. onStop and
 * onStart reuse the same flags to freeze the countdown while the screen is hidden and resume it
 * afterwards, unless the user had paused it.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_2.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_2.Clase11ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_2.DialogInfoClase9Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_2.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_2.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Default preferences holding the "pito" (whistle) and "voz" (spoken text) toggles; every read
     * treats a missing key as on.
     */
    private SharedPreferences sharedPref;
    /**
     * Pause length in seconds; it sets the timer's start value and also scales the progress bar on
     * each tick.
     */
    private int duration;
    private TTSManager ttsManager = null;

    private GifImageView gifImageView;

    private InterstitialAd mInterstitialAd;

    private AdView mBottomBanner;

    public static final String PREF_FILE = "MyPrfDB";

    String ejercicio0Name;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Subscription flags live in this named file opened in mode 0 (private), separate from the
     * default preferences used for the sound toggles.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so with no stored purchase the screen behaves as for a
     * non-subscriber and shows ads.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }

    /**
     * commit writes synchronously, so the value is on disk when this returns.
     */
    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }

    /**
     * Registered as a test device in both ad requests built below.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Set by every handler that interrupts the countdown and read by the timers' onTick, which
     * then cancel themselves; only the continuar handler clears it.
     */
    private boolean isPaused = false;
    /**
     * Marks that the user is leaving for good (arrows or exit), so onStop will not arrange a
     * resume.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a running tick; stays 0 until the first tick, and continuar
     * restarts the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop froze a running countdown, telling onStart to resume it.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locked to portrait, so a rotation never recreates the activity and restarts the
        // countdown.
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        int time_pausa = 60;

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Name of the previous exercise, spoken when the left arrow goes back to it.
        ejercicio0Name = getResources().getString(R.string.man_m2_1);

        ejercicioName = getResources().getString(R.string.barra_m2_3);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m2_3);
        ejercicioGif = "barra_m2_3.gif";
        ejercicioVideo = "HTWaWHZBueY";

        TextView titulo = (TextView) this.findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = this.findViewById(R.id.gifImageView);
        // The whole GIF is read into memory before playback; if the asset cannot be opened the
        // exception is swallowed and the screen shows without animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {

        }

        ImageView imageView6 = this.findViewById(R.id.ejer4);
        imageView6.setImageResource(R.drawable.ic_ejercicios);
        imageView6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = this.findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);

        // Final copies so the anonymous click listener can capture them and pass them as extras.
        final String titulo1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video1 = ejercicioVideo;

        LinearLayout info = this.findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_4.this, DetailActCls.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc1);
                intent.putExtra("gif", gif1);
                intent.putExtra("video", video1);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here: when it is set the banner is hidden, and otherwise
        // the banner ad is requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);

                }
            }
        } else {
            //no tiene subscripción, muestra publicidad
            setUpBottomBanner();
        }

        // sonido al final de la pausa
        TextView textPausa = this.findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Round-trips time_pausa through a String, so duration ends up as 60.
        duration = Integer.parseInt(String.valueOf(time_pausa));
        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn so the bar visibly shrinks from the opposite end as the countdown
        // drops.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Seconds converted to milliseconds: 60 gives 60000.
        long millisInFuture = duration * 1000L;

        ImageView infoClases = this.findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase9Entreno2 custom = new DialogInfoClase9Entreno2(Pause_4.this);
            }
        });

        // Ticks every 100 ms, so a pause takes effect within about a tenth of a second of a flag
        // being set.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                // check if the timer is paused or stopped
                if (isPaused || isCanceled) {
                    // The timer stops itself here, leaving timeRemaining at the last value
                    // recorded before the pause.
                    cancel(); // cancel the timer if paused or stopped
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps remaining time onto 0 to 100: with duration 60 the divisor is 600, so
                    // 60000 ms gives 100, 30000 gives 50 and 599 gives 0.
                    int progress = (int) (millisUntilFinished/(duration*10));
                    progressBar.setProgress(progress);

                    // update the remaining time
                    timeRemaining = millisUntilFinished;

                }

            }

            @Override
            public void onFinish() {
                // On the natural end, the whistle plays and the next exercise's name is spoken if
                // those toggles are on, before moving on.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;

                    ttsManager.initQueue(text);

                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those beneath it in the task, so back
                // from MainActivity4 cannot return to this pause.
                finishAffinity();
            }
        }.start();

// creación cuadro de dialogo si presiona X

        ImageView buttonClose = this.findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button opens the same exit dialog as the back key and freezes the
                // countdown while it is open.
                DialogCerrarRutina custom = new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
// creación cuadro de dialogo si presiona botón compartir
        ImageView buttonShare = this.findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing pauses the countdown first; it stays paused after the chooser returns
                // until continuar is tapped.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });
// si presiona continuar
        ImageView continuar = this.findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last recorded tick; if no tick has run yet, timeRemaining is
                // still 0.
                long millisInFuture = timeRemaining;

                // The old timer is cancelled so two timers never tick against the same views and
                // flags.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        // check if the timer is paused or stopped
                        if (isPaused || isCanceled) {
                            cancel(); // cancel the timer if paused or stopped
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished/(duration*10));
                            progressBar.setProgress(progress);

                            // update the remaining time
                            timeRemaining = millisUntilFinished;

                        }

                    }

                    @Override
                    public void onFinish() {
                        // Like the first timer's finish, this one follows the "pito" and "voz"
                        // settings.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
// si presiona pausa

        ImageView pausa = this.findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set; the timer notices it on its next tick and cancels.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

// si presiona flecha izquierda

        ImageView left = this.findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Setting both flags stops the running timer on its next tick and keeps onStop
                // from scheduling a resume.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish closes only this activity, unlike the timer's end, which uses
                // finishAffinity.
                finish();
            }
        });

// si presiona flecha derecha

        ImageView right = this.findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                // Skips the rest of the pause and jumps straight to the next exercise, the same
                // target the countdown reaches when it ends.
                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

// Create an interstitial ad. Only one ad can be loaded with each ad object.
        // Create the InterstitialAd and set the adUnitId.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // Defined in res/values/strings.xml
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // A new ad is requested whenever one closes, so a later exit can show a fresh one.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();

    }

    /**
     * Restarts the GIF on return to the screen. A countdown the user paused stays paused until
     * "continuar" is tapped; one paused by onStop resumes.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Runs the continuar handler, which restarts the countdown from timeRemaining and, if
            // "voz" is on, speaks the continue text.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is frozen; one already paused or cancelled is
        // left as the user left it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // No super call, so back never leaves directly; it opens the exit dialog and pauses the
        // countdown.
        DialogCerrarRutina custom = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
        return;
    }
// creación cuadro de dialogo si presiona atrás

    private class DialogCerrarRutina {

        /**
         * Builds and shows a borderless dialog on a transparent background; closing or cancelling
         * it only dismisses it, and the countdown stays paused.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Navigation to the routine screen starts before the interstitial is shown.
                    startActivity(new Intent(getApplicationContext(), Clase11ActivityEntreno2.class));

                    // As with the banner, only the monthly flag decides whether the interstitial
                    // is shown.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();

                    }

                    // Set before finish so onStop does not mark the countdown for resuming.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Dismisses only; the countdown resumes only through the continuar icon.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


            dialog.show();
        }
    }
    /**
     * Builds a request with the test device and loads it into the one interstitial object; called
     * once from onCreate and again after each close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
    /**
     * Loads the banner, then attaches a listener whose callbacks do nothing.
     */
    private void setUpBottomBanner(){
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }
// Called when returning to the activity
    public void onResume() {
        // Banner lifecycle calls are forwarded only when the view was found in the layout.
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    // Called when leaving the activity
    public void onPause() {
        // The banner is paused alongside the activity and resumed in onResume.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    // Called before the activity is destroyed
    public void onDestroy() {
        // The banner is destroyed along with the activity, after the base class's teardown.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }
}
