/*
 * Runs one timed exercise of a superset workout: it shows the exercise title and an animated GIF
 * from assets, counts down 35 seconds with a progress bar and a seconds label, then opens the
 * Pause_8 screen. Every countdown timer built here shares isPaused, isCanceled and timeRemaining:
 * any pause-like action sets isPaused, the running timer cancels itself on its next tick, and the
 * continue button builds a new timer from timeRemaining. onStop and onStart use resumeOnStart to
 * halt a running count and restart it when the screen returns. Voice prompts and a whistle follow
 * flags in the default shared preferences, while subscription flags in a private preference file
 * decide whether ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_2.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_2.Clase6ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_2.pause.Pause_7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_2.pause.Pause_8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {

    /**
     * Opens the subscription preference file; mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /* See if a given content type is subscribed. */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        // get value for this content id
        Boolean value = getPreferenceObject().getBoolean(itemId, false);
        // A missing key yields false, so an item id that was never saved counts as not subscribed.
        return value;
    }

    /* Save a subscription locally. */
    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        // commit writes synchronously, so a later getSubscribeItemValueFromPref call in this
        // process sees the new flag.
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(itemId, value);
        editor.commit();
    }
    /**
     * Name of the preference file that holds one boolean per subscription item id, read by both ad
     * decisions below.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds; it sets the first timer's span and scales the progress value on
     * every tick.
     */
    private int duration;
    /**
     * Set by info, pause, close, share, back and skip actions; a running timer reads it on each
     * tick and cancels itself when true.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left, so a timer that is still scheduled stops on its next tick
     * instead of updating views.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; it starts at 0 and only ticks
     * change it, and the continue button restarts from it.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a count was running, so onStart resumes it without a user tap.
     */
    private boolean resumeOnStart = false;
    /**
     * Default preferences holding the "voz" (voice) and "pito" (whistle) flags, each read with a
     * default of true.
     */
    private SharedPreferences sharedPref;

    private InterstitialAd mInterstitialAd;

    private GifImageView gifImageView;

    // Bottom Banner Ad.
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    /**
     * Title, description, GIF asset name and video id of this exercise, passed to the detail
     * screen and the voice prompts.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Name of the following exercise, spoken when skipping forward or when the count ends.
     */
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        // All exercise content is fixed here, so this screen always shows the same exercise.
        ejercicioName = getResources().getString(R.string.man_m9_8);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m9_8);
        ejercicioGif = "man_m9_8.gif";
        ejercicioVideo = "mHP-xpV4-7M";

        ejercicioNext = getResources().getString(R.string.man_m9_5);

        // Cambiar icono del navegador.
        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_06);

        // Cambiar texto del ejercicio.
        TextView txt_titulo = (TextView) findViewById(R.id.titulo);
        txt_titulo.setText(ejercicioName);

        // Iniciar GIF.
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory for the view; if the asset can't be read, the
        // exception is ignored and no animation plays.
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
        final String g = ejercicioGif;
        final String v = ejercicioVideo;


        // Cambiar icono del ejercicio.
        ImageView imagenC = (ImageView) findViewById(R.id.ejer7);
        imagenC.setImageResource(R.drawable.ic_tool_8);

        // Ver detalle del ejercicio.
        final LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Detener GIF.
                gifImageView.stopAnimation();

                // Pausing before leaving makes the running timer cancel itself, and onStop then
                // skips setting resumeOnStart, so the user must press continue on return.
                isPaused = true;

                // Enviar a la otra actividad.
                Intent intent = new Intent(MainActivity7.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                MainActivity7.this.startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Get time allocated for this Activity.
        duration = Integer.parseInt("35");

        // Mostrar este cuadro con InfoClases.
        final ImageView imgBtnInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        imgBtnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                isPaused = true;

                new DialogInfoSuperSet(MainActivity7.this);
            }
        });

        // Bottom Banner Ad.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome: when it is true the banner is hidden whatever
        // the other two flags hold, and when it is false the banner is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) { // item 1
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) { // item 2
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) { // item 3
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else { // show ad
            setUpBottomBanner();
        }

        // Continuar.
        ImageView imageC = (ImageView) findViewById(R.id.continuar);
        imageC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Iniciar GIF.
                gifImageView.startAnimation();

                // Clearing both flags lets the new timer's ticks update the views again.
                isPaused = false;

                // Count Down Timer
                isCanceled = false;
                // Cancels any earlier timer so two timers never write to the same views and
                // timeRemaining at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from the last recorded remaining time with 100 ms ticks, using the same
                // tick and finish logic as the first timer.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps remaining time onto 100..0; with duration 35 the divisor is
                            // 350, so 35000 ms gives 100 and 17500 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            // A tick after a pause or cancel stops this timer; timeRemaining keeps
                            // its last unpaused value.
                            cancel();
                        }

                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // TTS.
                if (sharedPref.getBoolean("voz", true) == true) {
                    String message = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(message); // iniciar TTS.
                }
            }
        });

        // Pausa
        ImageView imageP = (ImageView) findViewById(R.id.pausa);
        imageP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Detener GIF.
                gifImageView.stopAnimation();

                // TTS.
                if (sharedPref.getBoolean("voz", true) == true) {
                    String message = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(message); // iniciar TTS.
                }

                // The flag is set after the prompt; the timer stops on its next tick, at most
                // about 100 ms later.
                isPaused = true;
            }
        });


        // Boton Hacia atrás .
        ImageView buttonAtras = (ImageView) findViewById(R.id.left);
        buttonAtras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags stop the running timer, since this screen finishes right after
                // opening the previous pause screen.
                isPaused = true;
                isCanceled = true;


                // TTS.
                if (sharedPref.getBoolean("voz", true) == true) {
                    // Speaks the pause prefix followed by this exercise's own name, as Pause_7
                    // leads back to it.
                    String message = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(message); // iniciar TTS.
                }
                Intent intent = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Boton Adelante .
        ImageView buttonAdelante = (ImageView) findViewById(R.id.right);
        buttonAdelante.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                // TTS.
                if (sharedPref.getBoolean("voz", true) == true) {
                    // Speaks the pause prefix followed by the next exercise's name, matching the
                    // spoken message when the count ends.
                    String message = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(message); // iniciar TTS.
                }

                Intent intent = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Boton cerrar.
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog constructor builds and shows itself, so the object is not kept; the
                // timer is paused while it is open.
                MainActivity7.DialogCerrarRutina myDiag = new DialogCerrarRutina(MainActivity7.this);

                // Detener GIF.
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Boton Compartir.
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses the exercise before handing off to the share chooser with a plain-text
                // store link.
                gifImageView.stopAnimation();
                isPaused = true;

                String play_url = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, play_url);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it drain in the opposite direction as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // init TTS
        ttsManager = new TTSManager();
        // TTS is initialised here, before any prompt can be queued by a button or by
        // onCountdownFinish.
        ttsManager.init(MainActivity7.this);

        // 35 * 1000 = 35000 ms for the first run; later runs come from the continue button and
        // timeRemaining.
        long millisInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division floors, so 34999 ms shows 34.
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
                onCountdownFinish();
            }
        }.start();

        // Interstitial Ad.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Reloads after each close, so a later show has a fresh ad.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Iniciar GIF.
        gifImageView.startAnimation();
        // Clicking continue restarts the timer from timeRemaining and plays the resume prompt when
        // voice is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a count that was actually running gets paused and marked for automatic resume.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        // Detener GIF.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the exit dialog and pauses the exercise.
        MainActivity7.DialogCerrarRutina myDiag = new MainActivity7.DialogCerrarRutina(MainActivity7.this);

        // Detener GIF.
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows a borderless exit-confirmation dialog; constructing it is all that is
     * needed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back just dismisses it and leaves the
            // exercise paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the continue button only dismiss the dialog; the user resumes
            // with the screen's continue button.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Exits to the class screen, may show an interstitial, then finishes this activity.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Salir y regresar.
                    startActivity(new Intent(getApplicationContext(), Clase6ActivityNivel_2.class));

                    // Interstitial Ad.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) { // item 1
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) { // item 2
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) { // item 3

                            }
                        }
                    } else { // show ad
                        // Reached only when the monthly flag is false; the other two flags do not
                        // change whether the ad is shown.
                        mInterstitialAd.show();
                    }
                    // Marks the screen as cancelled so no timer tick updates views after finish.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            // Shown at the end of the constructor, after every button has a listener.
            dialog.show();
        }
    }

    /**
     * Called by whichever timer reaches its end; resets progress, plays cues, and moves to the
     * next pause screen.
     */
    private void onCountdownFinish() {
        MainActivity7.this.progressBar.setProgress(0);

        // Play the whistle if turned on.
        if (sharedPref.getBoolean("pito", true) == true) {
            // Plays only when the "pito" flag is true, which is also the default.
            SoundPool.playWhistle(getApplicationContext());
        }
        // TTS.
        if (sharedPref.getBoolean("voz", true) == true) {
            String message = getResources().getString(R.string.pausa);
            ttsManager.initQueue(message + ejercicioNext); // iniciar TTS.
        }

        // No transition animation, and finish removes this screen from the back stack.
        startActivity(new Intent(MainActivity7.this, Pause_8.class));
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Loads the bottom banner; called only when the monthly subscription flag is false, and the
     * listener callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // The null checks cover the case where the banner view was not found in the layout.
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

    // Interstitial Ad.
    private void requestNewInterstitial() {
        // Builds a new request and loads it into the single interstitial; called from onCreate and
        // after each close.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("TEST_DEVICE_ID_PLACEHOLDER")
                .build();

        mInterstitialAd.loadAd(adRequest);

    }
}
