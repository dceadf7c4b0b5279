/*
 * Runs a 60-second "get ready" countdown before an exercise. It shows the exercise's name and a
 * GIF read from assets, and a banner ad unless the monthly subscription flag is stored. The
 * countdown, the buttons and the lifecycle methods are linked only by the isPaused, isCanceled,
 * timeRemaining and resumeOnStart fields: pausing sets a flag, the timer cancels itself on its
 * next tick, and play builds a fresh timer from the last recorded remaining time. When a countdown
 * ends, it may whistle and speak, depending on the "pito" and "voz" preferences, and then opens
 * MainActivity8 and clears this task.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_7.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_7.Clase9ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_7.DialogInfoClase9Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_7.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_7.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_8 extends AppCompatActivity {

    /**
     * Passed to addTestDevice in both the interstitial and the banner ad requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Private preference file (mode 0) that holds the subscription flags, kept apart from the
     * default preferences that hold "pito" and "voz".
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return this.getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    /**
     * Each call returns a new editor, so a put and its commit must be chained on the same object,
     * as saveSubscribeItemValueToPref does.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = this.getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so a user with no stored flag is treated as unsubscribed and
     * sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }
    /**
     * commit writes synchronously and returns whether it succeeded; that result is dropped here.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    private int duration;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;

    /**
     * Set only inside onTick, so it holds the last value seen by a running timer and starts at 0;
     * the play button builds its new timer from it.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop only when the countdown was running, so that onStart can resume it.
     */
    private boolean resumeOnStart = false;
    /**
     * Every tick reads these two flags; a tick that finds either one true cancels its own timer
     * instead of updating the screen.
     */
    private boolean isPaused   = false;
    private boolean isCanceled = false;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // The left button announces this name; here it comes from the same resource as
        // ejercicioName.
        ejercicio0Name = getResources().getString(R.string.man_m3_5);

        ////////////////////////////////////////////////////////////////////////////////////////////
        ////////////////////////////////|--> EJERCICIO <--|\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\

        ejercicioName = getResources().getString(R.string.man_m3_5);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_5);
        // Used twice: as an asset file name opened below and as the "gif" extra sent to
        // DetailActCls.
        ejercicioGif = "man_m3_5.gif";
        ejercicioVideo = "i4hJLPsjNgU";

        //////////////////////////////|--> FIN EJERCICIO <--|\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\

        //Nombre Ejercicio
        TextView Nombre = findViewById(R.id.titulo);
        Nombre.setText(ejercicioName);

        //Gif
        gifImageView = findViewById(R.id.gifImageView);

        // The whole GIF is read into one byte array because GifImageView is fed bytes; the
        // animation starts only if reading succeeds.
        try {
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // without the asset the screen simply shows no animation
        }

        //IMAGENES
        ImageView ejer8 = findViewById(R.id.ejer8);

        ejer8.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and paints its opaque pixels red.
        ejer8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);

        image.setImageResource(R.drawable.clases_b_09);

        //////////////////////////////////////////////////////////////////////////////////////////////
        /////////////////////////////////|--> TITULO <--|\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\

        //Pasar información a DetailActCls

        final String titulo = ejercicioName;
        // Final local copies let the anonymous listener below capture these values.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opening the details screen pauses the countdown. Because isPaused is already
                // true when onStop runs, resumeOnStart stays false, so the countdown is still
                // paused on return until play is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_8.this, DetailActCls.class);
                intent.putExtra("titulo",titulo);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        ////////////////////////////////////////////////////////////////////////////////////////////
        /////////////////////////////////////|--> ADS <--|\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // When the monthly flag is true the banner is hidden; otherwise setUpBottomBanner requests
        // an ad.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Hide banner
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                // Hide banner
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    // Hide banner
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        ////////////////////////////////////////////////////////////////////////////////////////////
        /////////////////////////////////|--> TIMER <--|\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\

        //TEXTO
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //Parseo a entero la duración
        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_8.this);
        String value = "60";
        // Fixed at 60 seconds, so millisInFuture below is 60000.
        duration = Integer.parseInt(value);

        //Progress Bar
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar is drawn mirrored while its progress falls from 100
        // toward 0.
        progressBar.setRotation(180);

        //ProgressBar secundas
        textView = findViewById(R.id.timer);

        //TTS
        ttsManager = new TTSManager();
        // Initialised here, before any timer callback or button can call initQueue.
        ttsManager.init(Pause_8.this);

        final long millisInFuture = duration * 1000;

        ////////////////////////////////////////////////////////////////////////////////////////////
        ///////////////////////////////|--> BOTON INFO <--|\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The info dialog pauses the countdown the same way; resuming is left to the play
                // button.
                new DialogInfoClase9Entreno7(Pause_8.this);
            }
        });

        ////////////////////////////////////////////////////////////////////////////////////////////
        /////////////////////////////////|--> COUNTER <--|\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\

        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            // The text shows whole seconds, so 59999 ms displays "59". Progress is ms / (duration
            // * 10), which is ms / 600 when duration is 60: 60000 gives 100, 30000 gives 50 and
            // 599 gives 0. A paused or cancelled timer cancels itself here without touching
            // timeRemaining, which keeps the last shown value.
            public void onTick(long milisRemaining) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(milisRemaining / 1000));
                    int counter = (int) (milisRemaining / (duration * 10));
                    progressBar.setProgress(counter);
                    timeRemaining = milisRemaining;
                } else {
                    cancel();
                }
            }

            // finishAffinity closes this activity and those below it in the task, so Back from
            // MainActivity8 does not return here; passing 0, 0 to overridePendingTransition
            // removes the switch animation.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = Pause_8.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ////////////////////////////////////////////////////////////////////////////////////////////
        ////////////////////////////////////////|--> BOTON CERRAR <--|\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\

        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the exit dialog and pauses. Choosing continue there only dismisses it, so
                // the countdown stays paused until play is pressed.
                new DialogCerrarRutina(Pause_8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ////////////////////////////////////////////////////////////////////////////////////////////
        //////////////////////////////////////////////////////////|--> BOTON COMPARTIR|\\\\\\\\\\\\\\

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown before the chooser takes the foreground.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ////////////////////////////////////////////////////////////////////////////////////////////
        //////////////////////////////////////|--> BOTON PLAY <--|\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\

        ImageView play = findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Announces the resume phrase before restarting, when voice is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName1 = Pause_8.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ejercicioName1);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Starts a new timer for whatever was left. The earlier timer is
                // cancelled first.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Progress is still measured against the full duration, so the bar continues from
                // where it stopped: 42000 ms left gives 70.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long milisRemaining) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(milisRemaining / 1000));
                            int counter = (int) (milisRemaining / (duration * 10));
                            progressBar.setProgress(counter);
                            timeRemaining = milisRemaining;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        String ejercicioName = Pause_8.this.ejercicioName;
                        // Like the first timer, this end of the countdown follows the "pito" and
                        // "voz" preferences.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejercicioName);
                        }
                        // Same ending as the first timer: reset the bar, open MainActivity8
                        // without animation and clear the task.
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ////////////////////////////////////////////////////////////////////////////////////////////
        ///////////////////////////////////////|--> BOTON PAUSA <--|\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing only sets the flag; the running timer stops itself on its next tick.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = Pause_8.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ejercicioName);
                }
            }
        });

        ////////////////////////////////////////////////////////////////////////////////////////////
        ///////////////////////////////////////|--> BOTON LEFT <--|\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes the pending tick cancel the timer and keeps onStop from
                // arming resumeOnStart. Only finish is called, unlike the timer's finishAffinity,
                // so activities below this one stay in the task.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = Pause_8.this.ejercicio0Name;
                    ttsManager.initQueue(ejercicioName);
                }
                Intent intent = new Intent(Pause_8.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ////////////////////////////////////////////////////////////////////////////////////////////
        ///////////////////////////////////////|--> BOTON RIGHT <--|\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown and goes straight to MainActivity8 without the
                // whistle.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioName = Pause_8.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }
                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // One interstitial is kept for the activity's lifetime; each time it is closed a new ad is
        // requested, so another can be ready for the next show.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // The first load starts here, so an ad can be ready by the time the user leaves through
        // the exit dialog.
        requestNewInterstitial();
    }

    //GIF
    @Override
    protected void onStart() {
        // The GIF restarts on every start, including the first one, right after onCreate.
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes by clicking the play button, which rebuilds the timer from timeRemaining and
            // speaks the resume phrase when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resumption; one the user paused stays paused
        // after the activity returns to the foreground.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //Si pulsa botón atrás:
    public void onBackPressed() {
        // Back opens the exit dialog and pauses instead of closing the screen.
        new DialogCerrarRutina(Pause_8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////|--> INTERSTICIAL ADS <--|\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////|--> BOTTOM BANNER <--|\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // The listener callbacks are empty, so load results do not change the layout.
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
        // The banner is paused, resumed and destroyed with the activity, even when it is hidden.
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

    ////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////|--> DIALOG CERRAR RUTINA <--|\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\

    private class DialogCerrarRutina {
        /**
         * Building this object is the whole job: the constructor lays out the dialog, wires its
         * buttons and shows it, and callers keep no reference.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dg = new Dialog(context);
            dg.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dg.setCancelable(true);
            // A transparent window background lets the shape of the dialog layout show instead of
            // the default dialog frame.
            dg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dg.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dg.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dg.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dg.findViewById(R.id.buttonContinuar);

            // if button is clicked, close the custom dialog
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dg.dismiss();
                }
            });

            // Exiting opens the routine screen and shows the interstitial when the monthly flag is
            // false. isCanceled keeps a pending tick from updating the finishing screen.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno7.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    dg.dismiss();
                    finish();
                }
            });

            // Continue only closes the dialog; the countdown stays paused until play is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dg.dismiss();
                }
            });

            // Shown last, after every button listener is attached.
            dg.show();
        }
    }
}
