/*
 * Runs one timed exercise screen of a level-2 superset class: it shows the exercise GIF, counts
 * down 35 seconds on a text view and a progress bar, and then moves on to the Pause_10 screen. A
 * single set of flags (isPaused, isCanceled) and the timeRemaining field are shared by every
 * button, the lifecycle callbacks and the timer ticks. Any control that stops the exercise only
 * raises isPaused, and the timer cancels itself on its next tick. The continue button builds a new
 * timer from timeRemaining. Subscription flags in a private preference file decide whether a
 * banner is loaded and whether an interstitial is shown when the user exits.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_2.workouts;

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

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_2.Clase2ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_2.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_2.pause.Pause_9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {

    public static final String DEVICE_ID = "89BEDEA68B70EB3ECB71E3F43E9D87A2";
    /**
     * Name of the private preference file that holds the subscription flags; the voice and whistle
     * settings are read from the default shared preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private TTSManager ttsManager = null;
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    private InterstitialAd mInterstitialAd;
    /**
     * Raised by pause, info, share, close and back; each running timer checks it every 100 ms and
     * cancels itself instead of updating the display.
     */
    private boolean isPaused = false;
    /**
     * Raised only when the screen is being left (skip buttons or exit), so onStop will not arrange
     * a resume.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a tick; the continue button restarts the countdown from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was actually running, so onStart resumes just in that
     * case.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String pref_key) {
        return getPreferenceObject().getBoolean(pref_key, false);
    }

    public void saveSubscribeItemValueToPref(String pref_key, boolean pref_value) {
        // commit() writes synchronously before returning, unlike apply().
        getPreferenceEditObject().putBoolean(pref_key, pref_value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_superset);


        // The exercise texts come from string resources, while the GIF asset name and video id are
        // literals passed on to the detail screen.
        ejercicioName = getResources().getString(R.string.man_m2_9);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_9);
        ejercicioGif = "man_m2_9.gif";
        ejercicioVideo = "MbcGvCkS6js";
        ejercicioNext = getResources().getString(R.string.man_m2_9);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_02);

        TextView exercise_name = (TextView) findViewById(R.id.titulo);
        exercise_name.setText(ejercicioName);


        // Creacion del GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory for the view; if opening it throws IOException,
        // the catch ignores it and setup continues without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // Final copies so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // Se asocia la imagen a la R del layout
        final ImageView diagramaEjer = (ImageView) findViewById(R.id.ejer9);
        diagramaEjer.setImageResource(R.drawable.ic_tool_8);

        // informacion detallada del ejercicio
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen pauses the countdown; because isPaused is already true when
        // onStop runs, no automatic resume is set up, and the user taps continue on return.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(MainActivity9.this, DetailActCls.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        // Sharedpreference
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Se le pone la duracion al tiempo
        String time = "35";
        // 35 seconds, used both for the initial timer (35000 ms) and as the scale of the progress
        // bar.
        duration = Integer.parseInt(time);

        // informacion sobre el objetivo de la clase
        ImageView clickButtonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        clickButtonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoSuperSet popup = new DialogInfoSuperSet(MainActivity9.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Verifica las subscripciones y anuncia el banner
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


        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        // Resumes the exercise by cancelling any old timer and starting a fresh one from
        // timeRemaining; onStart also triggers this through performClick.
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Creando la animacion del GIF
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // continuar counter
                long milliseconds = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(milliseconds, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Dividing by duration*10 turns milliseconds into a 0–100 value, e.g.
                            // 35000/350 = 100 at the start and 17500/350 = 50 halfway.
                            int percentageComplete = (int) ((millisUntilFinished / (duration * 10)));
                            progressBar.setProgress(percentageComplete);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // voz
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ttsText);
                }
            }
        });

        ImageView pausedButton = (ImageView) findViewById(R.id.pausa);
        // Pausing only stops the GIF, speaks, and raises isPaused; the timer stops at its next
        // tick and timeRemaining keeps the value to resume from.
        pausedButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();

                // voz
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ttsText);
                }
                // pausa
                isPaused = true;

            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        // Skips back to the Pause_9 screen; both flags are raised so the timer cancels and onStop
        // does not schedule a resume, and finish() removes this screen from the back stack.
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                // voz
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsText = getResources().getString(R.string.pausa);
                    String nameEjerciio = ejercicioName;
                    ttsManager.initQueue(ttsText + nameEjerciio);
                }

                Intent intent = new Intent(MainActivity9.this, Pause_9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView siguiente = (ImageView) findViewById(R.id.right);
        // Skips forward to Pause_10, the same destination that a finished countdown reaches.
        siguiente.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                // voz
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsText = getResources().getString(R.string.pausa);
                    String nameEjerciio = ejercicioNext;
                    ttsManager.initQueue(ttsText + nameEjerciio);
                }

                Intent intent = new Intent(MainActivity9.this, Pause_10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Se cierra la activity
        ImageView closeButton = (ImageView) findViewById(R.id.buttonClose);
        // Shows the exit confirmation and pauses the exercise; both dialog buttons that stay on
        // the screen leave it paused.
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogCerrarRutina popup = new DialogCerrarRutina(MainActivity9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // compartir la app con otras redes
        ImageView clickButtonShare = (ImageView) findViewById(R.id.buttonShare);
        // Shares a plain-text link to the app through the system chooser and pauses the timer
        // while the user is away.
        clickButtonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar visually drain in the opposite direction as
        // progress falls from 100 to 0.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // Created before any listener can run, since clicks only arrive after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The view fields used in onTick are assigned above, before the timer starts; duration *
        // 1000 = 35000 ms with a tick every 100 ms.
        long milliseconds = duration * 1000;
        countDownTimer = new CountDownTimer(milliseconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int percentageComplete = (int) ((millisUntilFinished / (duration * 10)));
                    progressBar.setProgress(percentageComplete);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // The interstitial is created here and loaded at the end of onCreate, so an ad may be
        // ready by the time the exit button calls show().
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Reloads after each close so a later show() has a fresh ad.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();

    }

    /**
     * The animation restarts here, and a countdown that onStop paused resumes.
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
        // If the timer was running, it is cancelled and resumeOnStart is marked so that onStart
        // restarts it from timeRemaining; a screen that is already paused stays paused.
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key does not leave directly; it opens the same exit confirmation as the close
        // button and pauses the exercise.
        DialogCerrarRutina popup = new DialogCerrarRutina(MainActivity9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called when a countdown reaches zero: it empties the bar, plays the whistle if "pito" is on
     * (default true), announces the next exercise, and replaces this screen with Pause_10 without
     * a transition animation.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)){
            String ttsText = getResources().getString(R.string.pausa);
            String nameEjerciio = ejercicioNext;
            ttsManager.initQueue(ttsText + nameEjerciio);
        }
        startActivity(new Intent(this, Pause_10.class));
        overridePendingTransition(0, 0);
        finish();
    }

    //anuncio banner
    private void setUpBottomBanner() {
        // Create an ad request. Check logcat output for the hashed device ID to
        // get test ads on a physical device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("89BEDEA68B70EB3ECB71E3F43E9D87A2")
                .build();

        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so banner load and close events have no effect on the
        // screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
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
        // The banner is paused, resumed and destroyed together with the activity; it is always
        // found in onCreate, so these null checks pass even when it is hidden.
        super.onResume();
        // Resume the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroy the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // DialogOvelay Cerrar rutina
    private class DialogCerrarRutina {
        /**
         * Builds and shows the exit confirmation as soon as it is constructed; callers only need
         * to create an instance.
         */
        private DialogCerrarRutina(Context contexto) {
            // Se crea el dialogo
            final Dialog dialogo1 = new Dialog(contexto);

            //Se quita el titulo
            dialogo1.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // Se permite cancelar el dialogo
            dialogo1.setCancelable(true);

            // background del dialogo
            dialogo1.getWindow().setBackgroundDrawable(new ColorDrawable(0));

            // Se setea el contentview
            dialogo1.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialogo1.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialogo1.findViewById(R.id.buttonSalir);
            Button buttonSeguir = (Button) dialogo1.findViewById(R.id.buttonContinuar);


            // listener para el boton cerrar
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogo1.dismiss();
                }
            });

            // Exiting starts the level-2 class list and shows the interstitial only when the
            // monthly flag is false; isCanceled is set before finish() so onStop does not arrange
            // a resume.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), Clase2ActivityNivel_2.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    dialogo1.dismiss();
                    finish();
                }
            });

            // Continuing only closes the dialog; the exercise stays paused until the user taps the
            // continue button.
            buttonSeguir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogo1.dismiss();
                }
            });
            // mostrar el cuadro de dialogo
            dialogo1.show();
        }
    }

    private void requestNewInterstitial() {
        // Registers the test device id with the request, so that device receives test ads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("89BEDEA68B70EB3ECB71E3F43E9D87A2")
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

}
