/*
 * Runs a 60 second rest countdown before one exercise of a routine, then opens the next exercise
 * screen. The timer, the pause and continue buttons, onStop and onStart cooperate through the
 * isPaused, isCanceled and timeRemaining fields: a tick that sees either flag set cancels its
 * timer, and continuing builds a new timer from the last remaining time. Voice and whistle cues
 * depend on the "voz" and "pito" default preferences, while subscription flags stored in a
 * separate preference file decide whether banner and interstitial ads are loaded and shown. The
 * previous and next arrows, the close dialog and the end of the countdown each leave this screen
 * for another activity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_8.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_8.Clase13ActivityEntreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_8.DialogInfoClase9Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_8.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_8.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Every screen element is looked up in onCreate, so the layout set there must contain all the ids
 * used by the listeners and lifecycle methods.
 */
public class Pause_10 extends AppCompatActivity {

    /**
     * Default app preferences holding the "voz" (spoken cue) and "pito" (whistle) switches, both
     * treated as on when absent.
     */
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    /**
     * Rest length in whole seconds; it scales both the timer length and the progress computation.
     */
    private int duration;
    private TextView textView;
    private GifImageView gifImageView;

    private InterstitialAd mInterstitialAd;

    /**
     * Spoken when the user steps back to the previous exercise, while ejercicioName names the one
     * coming next.
     */
    String ejercicio0Name;

    String ejercicioName;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioDesc;

    private TTSManager ttsManager = null;

    /**
     * isPaused stops the timer on its next tick but can be undone by continuing; isCanceled marks
     * that the screen is being left.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last millisecond count seen by a running tick, used as the starting length when the timer is
     * rebuilt after a pause.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the timer was running, so that onStart can resume the countdown
     * automatically.
     */
    private boolean resumeOnStart = false;

    /**
     * Subscription flags live in this separate file, apart from the default preferences used for
     * the sound switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed as a test device to every ad request built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private AdView mBottomBanner;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any key never saved, so an unknown subscription counts as not subscribed
     * and ads stay on.
     */
    public boolean getSubscribeItemValueFromPref(String name) {
        boolean result = getPreferenceObject().getBoolean(name, false);
        return result;
    }

    public void saveSubscribeItemValueToPref(String sku, boolean value) {
        // commit writes synchronously and its boolean result is ignored here.
        getPreferenceEditObject().putBoolean(sku, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Name of the previous exercise in the routine, used only for the voice cue of the left
        // arrow.
        ejercicio0Name = getResources().getString(R.string.man_m1_5);

        ejercicioName = getResources().getString(R.string.man_m1_8);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_8);
        ejercicioGif = "man_m1_8.gif";
        // This id travels unchanged to the detail screen as its "video" extra.
        ejercicioVideo = "92NOG_GGx1Y";

        TextView textTitulo = findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // The GIF is read fully from assets into memory; a failed read is swallowed and the view
        // just stays without an animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException e) {
        }

        ImageView ejer = findViewById(R.id.ejer10);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);

        // Final copies let the anonymous click listener below capture these values.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // Evento de infoclase y video en el ejercicio

        LinearLayout infoclase = findViewById(R.id.info);

        // Opening the detail screen pauses the countdown and stops the animation; the countdown
        // resumes only when the user presses continue.
        infoclase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_10.this, DetailActCls.class);

                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);
            }
        });

        /* Publicidad */

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides anything here: when it is set the banner is hidden and
        // never loaded; otherwise a banner ad is requested.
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

        final TextView textPause = findViewById(R.id.textPausa);
        textPause.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The rest length is fixed at 60 seconds rather than read from sharedPref.
        String value = "60";

        duration = Integer.parseInt(value);

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain in the opposite direction as the progress
        // value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(Pause_10.this);

        // 60 seconds times 1000 gives 60000 ms for the first timer.
        long realDuration = duration * 1000;

        // Teorico

        ImageView teorico = findViewById(R.id.buttonInfoClases);

        teorico.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                isPaused = true;

                // The info dialog pauses the countdown but gives no resume of its own; the
                // continue button is still needed afterwards.
                new DialogInfoClase9Entreno1(Pause_10.this);

            }
        });

        // Timer

        countDownTimer = new CountDownTimer(realDuration, 100) {

            // A running tick shows whole seconds left, truncated, so 59999 ms displays as 59.
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration * 10 maps the remaining time to 0 to 100: with 60 s,
                    // 60000 / 600 = 100 and 30000 / 600 = 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // A paused or canceled flag stops the timer at its next tick; timeRemaining
                    // keeps the last value stored while running.
                    cancel();
                }
            }

            @Override
            public void onFinish() {

                // The whistle and the spoken name of the next exercise each play only if their
                // switch is on or has never been set.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity clears every activity below this one in the task too, unlike the
                // arrow buttons, which call finish only.
                finishAffinity();
            }

        }.start();


        // Cerrar

        ImageView cerrar = findViewById(R.id.buttonClose);

        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the close dialog pauses the countdown; choosing to continue there only
                // dismisses the dialog, so the timer stays paused until continue is pressed here.
                new DialogCerrarRutina(Pause_10.this);

                gifImageView.stopAnimation();

                isPaused = true;
            }
        });


        // Compartir

        ImageView compartir = findViewById(R.id.buttonShare);

        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                isPaused = true;

                // A plain text ACTION_SEND shown through a chooser lets the user pick any app able
                // to share text.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(
                        Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });


        // Continuar

        ImageView continuar = findViewById(R.id.continuar);

        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Continuing restarts the animation, clears both flags and rebuilds the timer from
                // timeRemaining, since a cancelled timer is not restarted.
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // If the first tick never ran, timeRemaining is still 0 and the rebuilt timer
                // starts with no time left.
                long realDuration = timeRemaining;

                // Cancelling the old timer first keeps two timers from ticking into the same
                // fields at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish behaviour as the first timer; progress is still scaled by
                // the full duration, so the bar resumes where it stopped instead of refilling.
                countDownTimer = new CountDownTimer(realDuration, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String texto = ejercicioName;
                            ttsManager.initQueue(texto);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        // Pausa

        ImageView pausa = findViewById(R.id.pausa);

        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Pausing only sets the flag, and the running timer cancels itself on its next
                // tick.
                gifImageView.stopAnimation();

                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }

            }
        });

        // Anterior

        ImageView left = findViewById(R.id.left);

        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the timer stops and onStop will not arrange an automatic
                // resume for a screen being left.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicio0Name;
                    ttsManager.initQueue(texto);
                }
                // The left arrow returns to the previous exercise screen, MainActivity9;
                // overridePendingTransition(0, 0) removes the switch animation.
                Intent intent = new Intent(Pause_10.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Siguiente

        ImageView right = findViewById(R.id.right);

        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }
                // The right arrow skips the rest of the countdown and opens MainActivity10, the
                // same screen the timer would open when it finishes.
                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        /* Publicidad */

        // Ad unit code FULL

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The interstitial is loaded here but shown only from the close dialog, and only to users
        // without the monthly flag.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Each time an interstitial is closed a new one is requested, so a later exit can show
        // another.
        mInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // Starts loading the first interstitial right away, so it may be ready by the time the
        // user exits.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF every time the screen becomes visible, including the first time after
        // onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler so an automatic resume follows the same path as
            // pressing continue, including its voice cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is paused and marked for resume; one already
        // paused by the user stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it pauses the countdown and asks through the close dialog
        // instead.
        new DialogCerrarRutina(Pause_10.this);

        gifImageView.stopAnimation();

        isPaused = true;
    }

    private void requestNewInterstitial() {
        // The configured test device is included in every interstitial request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Called only when the monthly subscription flag is not set.
     */
    private void setUpBottomBanner() {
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

    @Override
    public void onResume() {
        super.onResume();
        // The banner view receives the activity's resume, pause and destroy calls, as the Mobile
        // Ads SDK expects for AdView.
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

    /**
     * An inner class, so its buttons act directly on the enclosing activity's fields, preferences
     * and interstitial.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);

            // Deshabilitar title en el cuadro de dialogo

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // Hacer el cuadro de dialogo Cancelable al presionar atras

            dialog.setCancelable(true);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            // Establecer diseño del cuadro de dialogo

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);

            // Cerrar el cuadro de dialogo

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


            Button salir = dialog.findViewById(R.id.buttonSalir);

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Exiting returns to the routine screen Clase13ActivityEntreno8, started
                    // before this activity finishes.
                    Intent intent = new Intent(getApplicationContext(), Clase13ActivityEntreno8.class);
                    startActivity(intent);

                    // Only the monthly flag matters for the outcome: when it is not set the
                    // interstitial is shown, and the nested checks change nothing.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Marking the screen canceled keeps onStop from scheduling an automatic resume
                    // while the activity finishes.
                    isCanceled = true;

                    dialog.dismiss();
                    // finish closes only this activity, leaving the screen started above it in
                    // front.
                    finish();
                }
            });

            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Dismissing only closes the dialog; the countdown stays paused until the
                    // continue button is pressed.
                    dialog.dismiss();

                }
            });

            // Mostrar el cuadro de dialogo en pantalla

            dialog.show();

        }

    }

}
