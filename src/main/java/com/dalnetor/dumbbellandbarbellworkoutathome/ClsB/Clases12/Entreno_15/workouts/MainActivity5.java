/*
 * Runs one timed exercise screen of a workout: it shows the exercise GIF, counts down 35 seconds
 * on a circular progress bar and a seconds label, and gives optional spoken cues and a whistle.
 * When the count ends it opens a pause screen and finishes. The flags isPaused and isCanceled and
 * the field timeRemaining link the timer callbacks with the buttons and the lifecycle methods. Any
 * button that interrupts the exercise sets a flag, the running timer cancels itself on its next
 * tick, and the play button starts a new timer from the saved remaining time. Banner and
 * interstitial ads are set up unless the monthly subscription flag is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_15.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_15.Clase12ActivityEntreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_15.DialogInfoClase9Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_15.pause.Pause_5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_15.pause.Pause_6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Each button handler and lifecycle callback relies on the views, ttsManager and countDownTimer
 * that onCreate assigns, so onCreate must run before any of them.
 */
public class MainActivity5 extends AppCompatActivity {

    /**
     * Passed to every ad request built here, both for the banner and for the interstitial.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    public static final String PREF_FILE = "MyPrfDB";
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in whole seconds; it scales both the timer length and the progress value.
     */
    private int duration;
    private TTSManager ttsManager = null;
    String ejercicioVideo;
    private SharedPreferences sharedPref;
    /**
     * Timer callbacks read these two flags on every tick and cancel themselves once either is
     * true, so setting a flag stops the count within one 100 ms tick.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Updated on each running tick, so it holds the milliseconds left at the last tick before a
     * pause; the play button restarts from it.
     */
    private long timeRemaining = 0; // Variable para almacenar el tiempo restante
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart resumes only a count that the
     * system interrupted and not one the user paused.
     */
    private boolean resumeOnStart = false;
    String ejercicioGif;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioNext;

    private GifImageView gifImageView;

    private AdView mBottomBanner;

    private InterstitialAd mInterstitialAd;

    /**
     * Subscription flags live in their own preferences file, opened with mode 0, separate from the
     * default preferences that hold the voice and whistle settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {

        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * Returns false for any key that was never stored, so a missing subscription counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String subsItem) {

        return getPreferenceObject().getBoolean(subsItem, false);
    }

    /**
     * Uses commit, so the write finishes before the method returns.
     */
    public void saveSubscribeItemValueToPref(String subsItem, boolean value) {

        getPreferenceEditObject().putBoolean(subsItem, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // The exercise name and the next-exercise name are both read from the same string resource
        // here, so the left and right cues announce the same text.
        ejercicioName = getResources().getString(R.string.barra_m3_1);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_1);
        ejercicioGif = "barra_m3_1.gif";
        ejercicioVideo = "UXKtMxFOe6M";
        ejercicioNext = getResources().getString(R.string.barra_m3_1);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_09);
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Loads the GIF from the app assets as a byte array; if the asset cannot be read, the
        // exception is swallowed and the view shows no animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Datos para enviar a la nueva Activity
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        final ImageView icono = (ImageView) findViewById(R.id.ejer5);

        icono.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Stops the GIF and pauses the timer before opening the detail screen, so the count does
        // not run while the user reads. The extras carry the title, description, GIF file name and
        // video id.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(MainActivity5.this, DetailActCls.class);

                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);

                startActivity(i);
            }
        });

        // Default preferences hold the "voz" and "pito" switches, both read with true as the
        // default.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsing "35" gives 35 seconds, which becomes 35000 ms further down.
        String value = "35";
        duration = Integer.parseInt(value);

        //Información de todos los ejercicios
        final ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);

        // Pauses the exercise, then constructs the info dialog, which is the only call made on it.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View v){
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase9Entreno7 CuadroDialogo = new DialogInfoClase9Entreno7(MainActivity5.this);
            }
        });

        //comienza a validar lo de anuncios
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is true; the inner checks only hide it
        // again. Otherwise the banner ad is requested.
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
        //termina de validar lo de anuncios

        final ImageView buttonPlay = (ImageView) findViewById(R.id.continuar);

        // Resumes after a pause: the old timer is cancelled before the flags are cleared and a
        // fresh timer is built from timeRemaining, so two timers never update the views at once.
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long timeRemainingMillis = timeRemaining; // Obtener el tiempo restante

                // inicia el cuenta atrás
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer in onCreate. The only difference
                // is the starting length, which is the remaining time instead of the full
                // duration.
                countDownTimer = new CountDownTimer(timeRemainingMillis, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            // Dividing by duration*10 maps the milliseconds left onto 0..100: with
                            // duration 35, 35000 ms gives 100, 17500 ms gives 50 and 350 ms gives
                            // 1.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Guardar el tiempo restante
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // The spoken cue is queued only when the "voz" preference is on, which it is by
                // default.
                if (sharedPref.getBoolean("voz", true)) {

                    String text = getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(text);
                }
            }
        });

        final ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);

        // Pausing only sets isPaused. The timer cancels on its next tick and keeps the last
        // timeRemaining, so play can continue from there.
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {

                    String text = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });

        final ImageView left = (ImageView) findViewById(R.id.left);
        // Setting both flags stops the current timer before this screen finishes. It then opens
        // Pause_5 with no transition animation, after the cue has been queued.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String preparate = getResources().getString(R.string.pausa);
                    String ExercisedName = ejercicioName;

                    ttsManager.initQueue(preparate + ExercisedName);
                }
                Intent i = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView right = (ImageView) findViewById(R.id.right);
        // Mirrors the left button but opens Pause_6, the same screen the countdown opens when it
        // ends, and announces ejercicioNext.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String preparate = getResources().getString(R.string.pausa);
                    String ExercisedName = ejercicioNext;

                    ttsManager.initQueue(preparate + ExercisedName);
                }
                Intent j = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(j);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);

        // Shows the exit confirmation and pauses the timer; the two dismiss-only buttons in that
        // dialog leave it paused until play is pressed.
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina CuadroDialogo = new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);

        // Pauses the exercise and opens the system chooser to send the app's store page address as
        // plain text.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        //Progress Bar circular
        progressBar = (ProgressBar)findViewById(R.id.progressBar);

        // The bar is rotated half a turn so it drains in the opposite direction.
        progressBar.setRotation(180); //Gira 180 el progressbar
        textView = (TextView)findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity5.this);

        // 35 * 1000 = 35000 ms for the first run. Ticks arrive every 100 ms, and onFinish calls
        // onCountdownFinish.
        long durationMillis = duration*1000;

        // inicia el cuenta atrás
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Guardar el tiempo restante
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // The interstitial is loaded here so that it can be shown when the user leaves through the
        // exit dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Reloads the ad each time one is closed, so the next show call has a fresh ad to use.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }

    /**
     * Restarts the GIF on every start. If onStop interrupted a running count, a programmatic click
     * on the play button resumes it from timeRemaining.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running count is recorded for resuming. A count already paused or cancelled stays
        // that way when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    // Dialog para confirmar Salir de la Rutina
    private class DialogCerrarRutina {

        /**
         * Building this object creates and shows the dialog straight away, so callers do not keep
         * the reference. The close icon and the continue button only dismiss it.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Leaving opens the workout screen, shows the interstitial unless the monthly flag is
            // true, sets isCanceled so the paused timer cannot resume, and finishes this screen.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), Clase12ActivityEntreno15.class);
                    startActivity(intent);
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Back does not leave directly: it opens the same confirmation dialog as the close button and
     * pauses the count.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina CuadroDialogo = new DialogCerrarRutina(MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from either timer's onFinish. It zeroes the bar, plays the whistle if "pito" is on,
     * queues the next-exercise cue if "voz" is on, then replaces this screen with Pause_6.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String preparate = getResources().getString(R.string.pausa);
            String ExercisedName = ejercicioNext;

            ttsManager.initQueue(preparate + ExercisedName);
        }

        Intent intent = new Intent(MainActivity5.this, Pause_6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    //Para anuncios
    private void setUpBottomBanner() {
        // The banner is loaded before its listener is attached; both listener methods are empty,
        // so ad events cause no action here.
        final com.google.android.gms.ads.AdRequest bottombanneradRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(bottombanneradRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {

            }

        });
    }

    /**
     * The null checks guard the banner lifecycle calls in case the layout did not supply the view.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner!= null) {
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
     * Builds a new request each time and loads it into the single interstitial instance. It is
     * called once at creation and again after every close.
     */
    private void requestNewInterstitial() {
        com.google.android.gms.ads.AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);

    }
}
