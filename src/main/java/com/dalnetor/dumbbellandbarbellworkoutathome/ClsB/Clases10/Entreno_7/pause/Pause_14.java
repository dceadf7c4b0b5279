/*
 * A timed rest screen in a workout sequence: it shows an exercise title, a GIF from the app assets
 * and a 60-second countdown, then opens MainActivity14 when the countdown ends. All wiring happens
 * in onCreate, and the countdown is controlled through the isPaused and isCanceled flags, not by
 * cancelling it directly: each tick checks them and the timer cancels itself once either is set.
 * Resuming starts a fresh timer from timeRemaining, which the ticks keep up to date. onStop pauses
 * a running countdown and sets resumeOnStart, and onStart then replays the continue click. Sound
 * and voice cues follow the "pito" and "voz" default preferences, and ads depend on subscription
 * flags in PREF_FILE.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_7.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_7.Clase10ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_7.DialogInfoClase9Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_7.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_7.workouts.MainActivity14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_14 extends AppCompatActivity {

    /**
     * Opens PREF_FILE in mode 0 (private); this holds the subscription flags, which are kept apart
     * from the default preferences used for sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Each call builds a new editor, so a value must be put and committed on the same returned
     * object.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        SharedPreferences.Editor editor = pref.edit();
        return editor;
    }

    /**
     * A key that was never saved reads as false, so a missing flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Passed to addTestDevice in both the banner and the interstitial requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    String ejercicioName ;
    String ejercicioGif ;
    String ejercicioVideo ;
    String ejercicioDesc ;
    /**
     * Spoken when the left arrow leads back to the previous exercise; here it is set to the same
     * string as ejercicioName.
     */
    String ejercicio0Name ;

    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Countdown length in seconds; the progress formulas also use it as their fixed scale,
     * including in resumed timers.
     */
    private int duration ;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    /**
     * Set by every button that leaves or covers the screen; a running timer sees it on its next
     * tick and cancels itself.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private TextView textView;
    /**
     * Last millisUntilFinished seen while running; 0 until the first tick, and the start point for
     * a resumed timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only when onStop interrupts a running countdown, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;


    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        // Locked to portrait, so a rotation never recreates the activity and restarts the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );


        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.man_m3_21);
        ejercicioName = getResources().getString(R.string.man_m3_21);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_21);
        ejercicioGif = "man_m3_21.gif";
        ejercicioVideo = "v7aAWNSzuS8";

        final TextView titulo = (TextView) findViewById(R.id.titulo);

        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is swallowed and the view stays without an
        // animation while the rest of the screen works.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }


        final ImageView list = (ImageView) findViewById(R.id.ejer14);
        list.setImageResource(R.drawable.ic_ejercicios);
        list.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        final ImageView img1 = (ImageView) findViewById(R.id.image);

        img1.setImageResource(R.drawable.clases_b_09);


        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        final LinearLayout cards2 = (LinearLayout) findViewById(R.id.info);
        // Opening the details pauses the countdown. Because isPaused is already true when onStop
        // runs, resumeOnStart stays false, so the countdown remains paused after returning until
        // continue is pressed.
        cards2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused= true;
                Intent intent = new Intent(Pause_14.this, DetailActCls.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome: when it is true the banner is hidden whatever
        // the other flags hold, otherwise a banner ad is requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }


        final TextView textoPausa = (TextView) findViewById(R.id.textPausa);
        textoPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("60");// comienzo del contador, en segundos
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated half a turn, so the bar drains from the opposite side as progress falls from 100
        // toward 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 × 1000 = 60000 ms.
        final long durationMs = duration * 1000;


        ImageView help = (ImageView)findViewById(R.id.buttonInfoClases);
        help.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused= true;
                // Like the other overlays, this pauses the countdown; it resumes only through the
                // continue button.
                DialogInfoClase9Entreno3 cdd = new DialogInfoClase9Entreno3(Pause_14.this);
            }
        });



        // Ticks every 100 ms, so a pause takes effect within about 100 ms of being requested.
        countDownTimer = new CountDownTimer(durationMs, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);// TIMER > 0

                    // The divisor is duration × 10 = 600, so 60000 ms gives 100, 30000 ms gives 50
                    // and 12000 ms gives 20: a percentage of the full minute.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // timeRemaining is left at the last running value, so a later resume starts
                    // from there.
                    cancel();
                }
            }
            // Runs only when the timer reaches zero without cancelling itself, that is, when
            // neither flag was set during the last ticks.
            public void onFinish() {

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());// pito
                }


                if (sharedPref.getBoolean("voz", true)) {
                    String message = ejercicioName;
                    ttsManager.initQueue(message);// VOZ
                }



                progressBar.setProgress(0);
                Intent i = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(i);
                // Passing 0 for both animations makes the switch to the exercise screen instant.
                overridePendingTransition(0, 0);
                finishAffinity();// elimina todas las actividades anteriores

            }
        }.start();


        final ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog's constructor shows it at once, so creating it is enough; isPaused
                // stops the countdown behind it.
                DialogCerrarRutina cdd = new DialogCerrarRutina(Pause_14.this);
                gifImageView.stopAnimation();
                isPaused= true;
            }
        });



        final ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused= true;
                String sharebody =  "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";

                Intent sharingintent = new Intent(android.content.Intent.ACTION_SEND);
                sharingintent.setType("text/plain");
                sharingintent.putExtra(android.content.Intent.EXTRA_TEXT, sharebody);
                // The chooser lets the user pick the target app, and the countdown stays paused
                // after they return.
                startActivity(Intent.createChooser(sharingintent, "Share with"));
            }
        });

////////////////////////////////////// BOTON HECHO //////////////////////////////////////////////


        final ImageView done = (ImageView) findViewById(R.id.continuar);
        // If pressed while the countdown is already running, this still restarts it from the last
        // recorded tick, losing at most about 100 ms.
        done.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Continuing cancels the earlier timer and starts a new one from
                // timeRemaining.
                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(mensaje);// VOZ
                }


                gifImageView.startAnimation();
                // Both flags must be cleared before the new timer starts, or its first tick would
                // see them and cancel it straight away.
                isPaused = false;
                isCanceled = false;

                // continúa desde el tiempo restante
                final long durationMs = timeRemaining;

                // The old timer may still be live if no tick has run since pausing; cancelling it
                // keeps two timers from driving the same views and finish logic.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(durationMs, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);// TIMER > 0

                            // The same fixed divisor lets the bar continue where it stopped: a
                            // resume at 24000 ms shows 24000 / 600 = 40.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    // Like the first timer's finish, this one follows the "pito" and "voz"
                    // settings.
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());// pito
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String message = ejercicioName;
                            ttsManager.initQueue(message);// VOZ
                        }
                        progressBar.setProgress(0);
                        // The finish steps match the first timer's, so the next screen opens the
                        // same way whether the countdown was interrupted or not.
                        Intent i = new Intent(Pause_14.this, MainActivity14.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();// elimina todas las actividades anteriores


                    }
                }.start();//boton hecho

            }
        });

/////////////////////////////////PAUSAR/////////////////////////////////////////////////////////////

        final ImageView pause = (ImageView) findViewById(R.id.pausa);
        // Only sets the flag and speaks; the running timer stops itself on its next tick, and
        // continue resumes it.
        pause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mensaje);// VOZ
                }

            }
        });


        final ImageView left = (ImageView) findViewById(R.id.left);
        // Setting isCanceled as well as isPaused stops the timer on its next tick and keeps onStop
        // from setting resumeOnStart while this screen closes.
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String message = ejercicio0Name;
                    ttsManager.initQueue(message);// VOZ
                }

                // intent
                Intent i = new Intent(Pause_14.this, MainActivity13.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finish() closes only this screen, unlike the finishAffinity() that ends the
                // countdown.
                finish();

            }
        });


        final ImageView right = (ImageView) findViewById(R.id.right);
        // Skips the rest of the pause and opens the next exercise at once, with the same voice cue
        // that the countdown's end gives.
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String message = ejercicioName;
                    ttsManager.initQueue(message);// VOZ
                }


                // intent
                Intent i = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        // The interstitial is loaded ahead of time so the exit dialog can show it. Each time it
        // closes, onAdClosed requests a new one.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();


    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, because onStop stops it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, so a resume after the app returns to the foreground
            // also speaks the continue message when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resuming; one the user had paused stays paused
        // after the app returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        DialogCerrarRutina cdd = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused= true;
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = null;
        adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);

    }

    /**
     * The dialog lives only in this constructor; each instance builds, wires and shows its own
     * Dialog.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView image2 = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir =  (Button)dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar =  (Button)dialog.findViewById(R.id.buttonContinuar);

            // Dismissing leaves the countdown paused; the continue button restarts it.
            image2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the workout's overview screen and, when the monthly flag is false,
                    // shows the interstitial before finishing this screen.
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno7.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    }else {
                        mInterstitialAd.show();
                    }

                    // With isCanceled set, the timer cannot restart itself, and the onStop that
                    // follows finish() leaves resumeOnStart false.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Like the close icon, this only dismisses, so the countdown remains paused until the
            // screen's continue button is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                }
            });



            dialog.show();

        }
    }

    /**
     * Called only when the monthly flag is false; the listener's callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = null;
        adRequest = new AdRequest.Builder()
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

    @Override
    public void onResume() {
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
