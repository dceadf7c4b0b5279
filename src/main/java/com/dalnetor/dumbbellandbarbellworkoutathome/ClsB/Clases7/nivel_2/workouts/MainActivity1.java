/*
 * Runs one timed exercise screen of a superset workout. It shows the exercise title and an
 * animated GIF read from assets, counts down a fixed 35 seconds with a text readout and a progress
 * bar, and then moves on to the pause screen. Pausing and resuming rely on the flags isPaused and
 * isCanceled plus timeRemaining: handlers only set the flags, the running timer cancels itself on
 * its next tick, and the continue button builds a fresh timer from the stored time. Spoken cues
 * and a whistle follow default preferences, and ads appear unless a monthly subscription flag is
 * stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.Clase7ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_2.pause.Pause_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity1 extends AppCompatActivity {

    //Banner Bottom
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Hidden when the monthly subscription flag is stored; otherwise it is loaded in
     * setUpBottomBanner. It also receives the activity lifecycle calls in onResume, onPause and
     * onDestroy.
     */
    private AdView mBottomBanner;
    /**
     * Registered as a test device on both ad requests built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Shown when the user leaves through the exit dialog without the monthly flag; a new ad is
     * requested each time one closes.
     */
    private InterstitialAd mInterstitialAd ;
    /**
     * Stays null until late in onCreate, after the listeners are attached; those listeners can
     * only fire once onCreate has returned, so they always see the instance.
     */
    private TTSManager ttsManager = null;

    /**
     * Default preferences: key "voz" gates the spoken cues and key "pito" gates the whistle, and
     * both count as true when unset.
     */
    private SharedPreferences sharedPref;

    private TextView textView;
    private android.widget.ProgressBar progressBar;
    /**
     * Exercise length in seconds; it also scales the progress value computed on each tick.
     */
    private int duration;

    /**
     * Set by the pause, info, help, dialog, back and skip actions; every running timer checks it
     * on each tick.
     */
    private boolean isPaused = false;
    /**
     * Set when the user skips or leaves, and cleared again only by the continue button.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left as of the last tick that ran while unpaused; the continue button restarts
     * the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart resumes it
     * automatically.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;

    /**
     * Fixed per-exercise data: the title, description, asset file name of the GIF, video id passed
     * to the detail screen, and the name spoken as the next exercise.
     */
    String  ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    //Banner Bottom
    private SharedPreferences getPreferenceObject() {
        // Mode 0 opens the subscription flag file as private to the app.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for a product id whose flag was never stored, which leaves ads enabled.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject()
                .getBoolean(itemId, false);
    }
    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(itemId, value);
        // commit writes synchronously before returning.
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        ejercicioName = getResources().getString(R.string.man_m6_2);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m6_2);
        ejercicioGif = "man_m6_2.gif";
        ejercicioVideo = "upB97ldQdbM";
        ejercicioNext = getResources().getString(R.string.man_m6_3);

        ((ImageView) this.findViewById(R.id.image)).setImageResource(R.drawable.clases_b_07);
        ((TextView) this.findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into memory before it is handed to the view; if the asset cannot
        // be read, the exception is swallowed and the view stays without animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Final copies let the info listener pass fixed values to the detail screen.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ((ImageView) this.findViewById(R.id.ejer1)).setImageResource(R.drawable.ic_tool_8);

        ((LinearLayout) this.findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                gifImageView.stopAnimation();

                // The timer cancels on its next tick. Because the countdown is already paused when
                // onStop runs, returning from the detail screen does not resume it, so the user
                // must press continue.
                isPaused = true;

                Intent intent = new Intent(MainActivity1.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Always 35 seconds; the readout, the progress scale and the initial timer all derive from
        // this.
        duration = Integer.parseInt("35");

        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                gifImageView.stopAnimation();

                isPaused = true;

                new DialogInfoSuperSet(MainActivity1.this);
            }
        });

        //Banner Bottom
        mBottomBanner = this.<AdView>findViewById(R.id.av_bottom_banner);

        // Any stored monthly flag hides the banner whatever the other two flags hold; the banner
        // is requested only when the monthly flag is absent.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }

        } else {
            setUpBottomBanner();
        }

        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                //Continue GifImageView
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Resuming always starts a new timer, because a paused timer has already cancelled
                // itself on its tick.
                long milisegundosRestantes = timeRemaining;

                // Cancelling any previous timer keeps two timers from ticking at once and both
                // writing timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(milisegundosRestantes, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps the remaining time onto 0–100 for the 35-second length: 35000 /
                            // 350 = 100 at the start and 17500 / 350 = 50 halfway through.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished; // Almacenar el tiempo restante
                        } else {
                            // A pause or cancel requested between ticks takes effect here, so
                            // timeRemaining keeps the value from the last unpaused tick, which is
                            // at most about 100 ms old.
                            cancel(); // Cancelar la cuenta regresiva si se presiona el botón "Pausa"
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };

                countDownTimer.start();

                // Spoken cues use the TTS helper only when the "voz" preference is on.
                if(sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue( sn_weiter );
                }
            }
        });

        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                gifImageView.stopAnimation();

                if(sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue( sn_pause );
                }

                // Only the flag changes here; the timer notices it on its next tick and cancels
                // itself.
                isPaused = true;

            }
        });

        ((ImageView) findViewById( R.id.left)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The dialog shows itself from its constructor; the timer stays stopped whether
                // the user stays or leaves.
                new DialogCerrarRutina(MainActivity1.this);

                //Stop GifImageView
                gifImageView.stopAnimation();

                isPaused = true;
                // Also marks the countdown cancelled, so a later onStop will not arrange an
                // automatic resume.
                isCanceled = true;
            }
        });

        ((ImageView) this.findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            // Skips straight to the pause screen without a whistle. Unlike onCountdownFinish, this
            // activity is not finished, so it stays in the back stack.
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String siguiente = ejercicioNext;
                    ttsManager.initQueue( pausa + siguiente );
                }

                Intent intent = new Intent(MainActivity1.this, Pause_2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        });

        ((ImageView) findViewById( R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                new DialogCerrarRutina(MainActivity1.this);

                //Stop GifImageView
                gifImageView.stopAnimation();

                // Unlike the left button, this leaves isCanceled unchanged.
                isPaused = true;
            }
        });

        ((ImageView) this.findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                //Stop GifImageView
                gifImageView.stopAnimation();

                // The countdown pauses while the share chooser is open, and the user must press
                // continue afterwards.
                isPaused = true;

                String message = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, message);
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated so the bar drains from the opposite side as progress falls toward 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(MainActivity1.this);

        // 35 * 1000 = 35000 ms, computed as an int and then widened to long.
        final long milisegundos = duration * 1000;

        // The first countdown uses the same tick logic as the continue button, with a 100 ms tick
        // interval.
        countDownTimer = new CountDownTimer(milisegundos, 100) {

            @Override
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished; // Almacenar el tiempo restante
                } else {
                    cancel(); // Cancelar la cuenta regresiva si se presiona el botón "Pausa"
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };

        countDownTimer.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Requests the next ad as soon as one is closed, so a loaded ad may be ready the next time
        // the exit dialog is used.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // The first interstitial load starts here, so one may be ready before the user reaches the
        // exit dialog.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();

        //Start GifImageView
        gifImageView.startAnimation();
        // After an automatic pause in onStop, resuming goes through the continue button's handler,
        // which builds a timer from timeRemaining and replays the spoken cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was running gets an automatic resume; a user pause or cancel stays
        // in place after the app returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        //Stop GifImageView
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the exit dialog and pauses instead of leaving directly.
        new DialogCerrarRutina(MainActivity1.this);

        //Stop GifImageView
        gifImageView.stopAnimation();

        isPaused = true;
    }

    /**
     * Called from onFinish of either timer. It clears the bar, optionally whistles and announces
     * the next exercise, opens the pause screen without animation and finishes this activity.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if(sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String siguiente = ejercicioNext;
            ttsManager.initQueue(pausa + siguiente);
        }

        Intent intent = new Intent(MainActivity1.this, Pause_2.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Only called when the monthly flag is absent, so the banner is never requested for
        // monthly subscribers.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when an ad closes
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null checks cover the lifecycle calls if the banner view was not found in the
        // layout.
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
     * Building an instance creates and shows the exit confirmation dialog; the close and continue
     * buttons only dismiss it, leaving the countdown paused until continue is pressed.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside touch dismisses the dialog just like the close button.
            dialog.setCancelable(true);
            // A transparent background lets the dialog layout draw its own shape.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Opens the class list; the dialog is dismissed and this activity finished
                    // at the end.
                    startActivity( new Intent(getApplicationContext(), Clase7ActivityNivel_2.class) );

                    // The interstitial is shown only when the monthly flag is absent; the nested
                    // checks for the other flags take no action.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                            }
                        }

                    } else {
                        // Shown after the class list has been started, so it appears over that
                        // screen.
                        mInterstitialAd.show ();
                    }

                    // Marks the countdown cancelled so onStop does not arrange a resume while the
                    // activity finishes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void requestNewInterstitial() {
        // Each load builds a fresh request with the test device registered.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
}
