/*
 * Runs one timed exercise of a giant-set workout: it shows the exercise title and looping GIF,
 * counts down 35 seconds with a number and a progress bar, and moves on to a pause screen when
 * time runs out. The shared flags isPaused and isCanceled gate every timer tick. Buttons and
 * lifecycle callbacks set these flags, and resuming builds a fresh timer from timeRemaining, the
 * last value a tick recorded. Voice prompts go through TTSManager and the whistle through
 * SoundPool, each switched on or off by default-preference flags. Subscription flags in a separate
 * preference file decide whether the banner ad loads and whether leaving the routine shows an
 * interstitial ad.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.Clase13ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.pause.Pause_14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity13 extends AppCompatActivity {

    private TextView textView;
    private ProgressBar progressBar;
    private int duration;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share and close actions; a tick that sees it true cancels its timer
     * instead of updating the display.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left for another exercise or for the routine list, so a timer
     * still ticking stops on its next tick.
     */
    private boolean isCanceled = false;
    /**
     * Starts at 0 and changes only inside onTick, so it holds the milliseconds left at the last
     * tick before a pause; the continue button restarts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only between an onStop that interrupted a running countdown and the next onStart, which
     * restarts the countdown and clears it.
     */
    private boolean resumeOnStart = false;

    String ejercicioName, ejercicioGif, ejercicioVideo,  ejercicioDesc;
    String ejercicioNext;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Passed to addTestDevice in both the banner and the interstitial ad request.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Name of the private (mode 0) preference file that holds the subscription flags, kept apart
     * from the default preferences that hold the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never stored reads as false, so a user with no saved subscription counts as
     * not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously, and its boolean result is ignored here.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // The current exercise's name, description, asset GIF and video id are fixed here;
        // ejercicioNext is the name spoken when moving forward.
        ejercicioName = getResources().getString(R.string.barra_m3_5);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_5);
        ejercicioGif = "barra_m3_5.gif";
        ejercicioVideo = "_aokq5sk1fw";

        ejercicioNext = getResources().getString(R.string.barra_m3_11);

        final ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_03);

        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole asset is read into memory because GifImageView takes raw bytes; if the asset
        // can't be read, the exception is ignored and no GIF is shown.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}

        // Final copies so the anonymous click listener below can put them into the detail intent.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        final ImageView equipamiento = findViewById(R.id.ejer13);
        equipamiento.setImageResource(R.drawable.ic_tool_8);

        final LinearLayout botonInformacion = findViewById(R.id.info);
        botonInformacion.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing before leaving means onStop finds isPaused already true and does not
                // schedule an automatic resume, so the countdown stays paused after returning
                // until the user presses continue.
                isPaused = true;
                Intent intent = new Intent(MainActivity13.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Exercise length in seconds; the countdown runs duration * 1000 ms, e.g. 35000 ms, with a
        // tick every 100 ms.
        duration = Integer.parseInt("35");

        final ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoGiantSet(MainActivity13.this);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner loads only when the monthly subscription flag is false; otherwise it is
        // hidden, whatever the biyearly and yearly flags hold.
        boolean isSi = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (isSi == false) {
            setUpBottomBanner();
        }else {
            mBottomBanner.setVisibility(View.GONE);
            boolean isSiSe = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (isSiSe == false) {
            }else {
                mBottomBanner.setVisibility(View.GONE);
                boolean isSiSU = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (isSiSU == false) {
                }else {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }


        ImageView botonContinuar = findViewById(R.id.continuar);
        botonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Resumes by replacing the timer rather than restarting the stopped one, since
                // that one has already cancelled itself or been cancelled in onStop.
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Cancelling any earlier timer first keeps two timers from ticking and writing
                // timeRemaining at the same time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is the share of time left: with duration 35 the divisor is
                            // 350, so 35000 ms gives 100, 17500 ms gives 50 and 349 ms gives 0.
                            int percent = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(percent);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // The voice setting defaults to on when the "voz" key has never been stored.
                if(sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });

        ImageView botonPausa = findViewById(R.id.pausa);
        botonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                if(sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(voz);
                }

                isPaused = true;
            }
        });

        ImageView botonAnterior = findViewById(R.id.left);
        botonAnterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {

                // Both flags are set so any tick still pending cancels its timer rather than
                // updating views of a finishing activity.
                isPaused = true;
                isCanceled= true;

                if(sharedPref.getBoolean("voz", true)) {
                    String anterior = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(anterior+ejercicioName);
                }

                // The left arrow goes to the Pause_13 screen and the right arrow to Pause_14; both
                // pass zero animations and finish this activity so it does not stay on the back
                // stack.
                Intent intent = new Intent(MainActivity13.this, Pause_13.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView botonSiguiente = findViewById(R.id.right);
        botonSiguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {

                isPaused = true;
                isCanceled= true;

                if(sharedPref.getBoolean("voz", true)) {
                    String siguiente = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(siguiente+ejercicioNext);
                }

                Intent intent = new Intent(MainActivity13.this, Pause_14.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView botonCerrar = findViewById(R.id.buttonClose);
        botonCerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The dialog builds and shows itself in its constructor; the countdown pauses
                // while it is open and resumes only through the continue button.
                new DialogCerrarRutina(MainActivity13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView botonCompartir = findViewById(R.id.buttonShare);
        botonCompartir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                // The shared text is the app's store page, offered through the system chooser.
                sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it shrink from the other side as percent falls
        // toward 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // The listeners above call ttsManager, progressBar and textView only on a click or tick,
        // so assigning these after the listeners are set is enough.
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity13.this);

        // The first run starts as soon as the screen is created, over the full duration; later
        // runs come from the continue button and use timeRemaining.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int percent = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(percent);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();


        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Each time the interstitial is closed a new one is requested, so another is loading for
        // the next exit.
        final AdListener adListener = new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        };
        mInterstitialAd.setAdListener(adListener);

        requestNewInterstitial();

    }


    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // onStart also runs right after onCreate, but resumeOnStart is false then, so the
        // countdown started in onCreate is not doubled.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking the continue button reuses its logic: fresh timer from timeRemaining, GIF
            // restart and the spoken resume prompt.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was still running when the screen went into the background is
        // marked for automatic resume; one the user had paused stays paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Back does not call super, so it never closes the activity directly; it shows the exit
        // dialog and pauses.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Reached only when a timer runs to zero without being cancelled, and then behaves like the
     * right arrow, with the whistle added.
     */
    private void onCountdownFinish() {
        // Sets the bar to 0 explicitly because the last tick can leave a value above it.
        progressBar.setProgress(0);

        // The whistle setting, like the voice setting, defaults to on when "pito" is missing.
        if(sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if(sharedPref.getBoolean("voz", true)) {
            String siguiente = getResources().getString(R.string.pausa);
            ttsManager.initQueue(siguiente+ejercicioNext);
        }

        Intent intent = new Intent(MainActivity13.this, Pause_14.class);
        startActivity(intent);

        overridePendingTransition(0, 0);
        finish();
    }


    private void setUpBottomBanner() {
        // Crear le pide un anuncio.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // La publicidad se cargo.
            }

            @Override
            public void onAdClosed() {

            }
        });
    }

    // AdMob
    @Override
    public void onResume() {
        super.onResume();
        // The banner is always assigned in onCreate, even when hidden; pause, resume and destroy
        // are forwarded to it so its ad activity follows this screen's lifecycle.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    // AdMob
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    // AdMob
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Exit confirmation built and shown in its constructor; callers use new
     * DialogCerrarRutina(...) only for this side effect and keep no reference.
     */
    private class DialogCerrarRutina {
        final Dialog dialog;
        private DialogCerrarRutina(Context context) {

            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back closes it like the close and
            // continue buttons, leaving the activity paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView closeButton = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button guardar = dialog.findViewById(R.id.buttonContinuar);

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Leaving starts the routine's exercise list before this activity finishes.
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno3.class));


                    // The interstitial shows only when the monthly subscription flag is false;
                    // with it true, the biyearly and yearly flags are read but do not change
                    // anything.
                    boolean isSi = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if (isSi == false) {
                        mInterstitialAd.show();
                    }else {
                        boolean isSiSe = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (isSiSe == false) {
                        }else {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }

                    // Marks the countdown canceled so a tick that arrives before finish() takes
                    // effect stops its timer.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            guardar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

}
