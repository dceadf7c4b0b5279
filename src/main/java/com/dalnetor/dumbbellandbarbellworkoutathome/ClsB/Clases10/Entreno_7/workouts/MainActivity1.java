/*
 * Runs one timed exercise screen of a workout: it shows the exercise title and a GIF from assets,
 * counts down 35 seconds with a number readout and a progress bar, then whistles, speaks the pause
 * phrase plus the next exercise name, and moves to the Pause_2 screen. Two shared flags, isPaused
 * and isCanceled, drive the countdown: buttons and lifecycle callbacks set them, and each timer
 * tick checks them and cancels the timer once either is set. timeRemaining keeps the last value
 * ticked while running, and resuming builds a fresh timer from it. Subscription flags stored in a
 * private preference file decide whether a banner ad loads and whether an interstitial appears on
 * leaving the routine.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_7.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_7.Clase10ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_7.DialogInfoClase9Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_7.pause.Pause_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity1 extends AppCompatActivity {

    /**
     * Exercise data for this screen, filled in onCreate from string resources and asset names; the
     * info click passes on final copies of these values.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds; the timer runs for duration*1000 ms, and the progress formula
     * divides by duration*10.
     */
    private int duration;

    private AdView mBottomBanner;
    /**
     * Passed to every ad request as a test device id.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Name of the private preference file that holds subscription booleans keyed by product id.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private InterstitialAd mInterstitialAd;

    private TTSManager ttsManager = null;

    /**
     * Set by the pause, info, share, close and back actions; a running timer cancels itself on its
     * next tick once this flag or isCanceled is true.
     */
    private boolean isPaused = false;
    /**
     * Set when the user skips ahead, exits through the dialog or taps the left arrow; the continue
     * button clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the continue button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart resumes it once.
     */
    private boolean resumeOnStart = false;

    /**
     * Default app preferences, read for the voice (voz) and whistle (pito) switches, each
     * defaulting to true.
     */
    SharedPreferences sharedPref;



    /**
     * Opens the subscription file in private mode (0).
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(
                PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {

        SharedPreferences pref = getApplicationContext().getSharedPreferences(
                PREF_FILE, 0);

        return pref.edit();
    }

    /**
     * Returns false when the key was never saved, so a missing entry counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {

        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes the value synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String productId, boolean value) {

        getPreferenceEditObject().putBoolean(productId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.man_m3_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_1);
        ejercicioGif = ("man_m3_1.gif");
        ejercicioVideo = ("HApp2x3oACg");
        ejercicioNext = getResources().getString(R.string.man_m3_1);


        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);

        TextView t = (TextView) findViewById(R.id.titulo);
        t.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);


        // The view takes raw bytes, so the whole asset is read into memory before the animation
        // starts.
        InputStream stream = null;
        try {
            stream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(stream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // Sin GIF se sigue con el resto de la pantalla
        }

        // Final copies so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;


        ImageView imageView2 = (ImageView) findViewById(R.id.ejer1);
        imageView2.setImageResource(R.drawable.ic_tool_8);

        LinearLayout layoutEj = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen pauses the countdown but does not cancel it, so the continue
        // button can resume from timeRemaining on return.
        layoutEj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(MainActivity1.this, DetailActCls.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);

            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 35 seconds; for example, the first timer below starts at 35000 ms.
        duration = Integer.parseInt("35");

        ImageView imageView1 = (ImageView) findViewById(R.id.buttonInfoClases);
        // Pausing here stops the countdown at its next tick; only the continue button restarts it.
        imageView1.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno3(MainActivity1.this);
            }

        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag changes the outcome: when it is true the banner is hidden whatever
        // the inner checks return, and otherwise the banner is loaded.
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


        ImageView imageView5 = (ImageView) findViewById(R.id.continuar);
        // Resumes by discarding any old timer and building a new one for timeRemaining ms, with
        // the same tick and finish logic as the first timer.
        imageView5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;


                long timeRemainingg = timeRemaining;
                // Cancelling first keeps two timers from updating the readout at the same time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemainingg, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        // A tick that arrives after a pause or cancel stops this timer instead of
                        // updating the display, so timeRemaining stays at the last live value.
                        if (!isPaused && !isCanceled) {


                            timeRemaining = millisUntilFinished;
                            int seconds = (int) (millisUntilFinished / 1000);
                            textView.setText(String.valueOf(seconds));

                            // Actualizar el progreso de la barra de progreso
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            // Progress is millisUntilFinished/(duration*10): with duration 35,
                            // 35000 ms gives 100, 17500 gives 50, and anything under 350 ms gives
                            // 0.
                            progressBar.setProgress(progress);
                        } else {
                            // Detener el cronómetro
                            cancel();
                        }

                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // Voice feedback is on unless the voz preference was saved as false.
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String alertaPausa = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(alertaPausa);
                }


            }
        });

        ImageView imageView6 = (ImageView) findViewById(R.id.pausa);
        // Pausing only sets the flag; the timer stops at its next tick, within 100 ms.
        imageView6.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();


                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String alertaPausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(alertaPausa);
                }

                isPaused = true;

            }
        });

        ImageView imageView7 = (ImageView) findViewById(R.id.left);
        // The left arrow cancels as well as pauses, so dismissing the exit dialog leaves the
        // countdown stopped until the continue image is tapped.
        imageView7.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
                isCanceled = true;
            }
        });

        ImageView imageView8 = (ImageView) findViewById(R.id.right);
        // Skipping marks the countdown cancelled and opens Pause_2 without finishing this
        // activity, and unlike onCountdownFinish it plays no whistle.
        imageView8.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;


                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String alertaPausa = getResources().getString(R.string.pausa);
                    String nextAlert = ejercicioNext;
                    ttsManager.initQueue(alertaPausa + nextAlert);
                }

                Intent a = new Intent(MainActivity1.this, Pause_2.class);
                startActivity(a);
                overridePendingTransition(0, 0);
            }
        });


        ImageView imageView9 = (ImageView) findViewById(R.id.buttonClose);
        // Opens the exit dialog and pauses the countdown, leaving isCanceled as it was.
        imageView9.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView imageView10 = (ImageView) findViewById(R.id.buttonShare);
        // Pauses before handing a plain-text store link to the system share chooser.
        imageView10.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        // These views must be bound before the first timer below starts, because every tick writes
        // to them.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so that a shrinking progress value empties the bar from the other
        // side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);


        // Created before the timer starts, because onCountdownFinish and the button handlers speak
        // through it.
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity1.this);


        // First countdown: 35000 ms with 100 ms ticks, using the same pause-aware tick logic as
        // the continue button's timer.
        long timeRemainingg = duration * 1000;
        countDownTimer = new CountDownTimer(timeRemainingg, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {


                    timeRemaining = millisUntilFinished;
                    int seconds = (int) (millisUntilFinished / 1000);
                    textView.setText(String.valueOf(seconds));

                    // Actualizar el progreso de la barra de progreso
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                } else {
                    // Detener el cronómetro
                    cancel();
                }

            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();


        //Interstitial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // After an interstitial is closed, a new one is requested so that a later exit can show a
        // loaded ad.
        mInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // The first load starts at creation, so an ad may be ready by the time the user exits.
        requestNewInterstitial();

    }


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
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(MainActivity1.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Called from either timer's onFinish: it empties the bar, plays the whistle and speaks the
     * pause phrase followed by the next exercise name according to the pito and voz switches, then
     * replaces this screen with Pause_2.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);

        boolean pito = sharedPref.getBoolean("pito", true);
        if (pito) {
            SoundPool.playWhistle(getApplicationContext());
        }


        boolean voz = sharedPref.getBoolean("voz", true);
        if (voz) {
            String alertaPausa = getResources().getString(R.string.pausa);
            String nextAlert = ejercicioNext;
            ttsManager.initQueue(alertaPausa + nextAlert);
        }


        Intent i = new Intent(this, Pause_2.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        // Finishing removes this screen from the back stack, so returning from the pause screen
        // does not land on a completed timer.
        finish();
    }


    /**
     * Loads the banner with a test-device request; the listener's callbacks do nothing.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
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
     * Builds and shows the exit dialog inside its constructor, so creating an instance is enough
     * to display it; it works directly on the activity's fields and methods.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a touch outside the dialog just dismisses it and leaves the
            // countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView btncerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            btncerrar.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Exit: opens the routine's list screen, shows the interstitial only when the monthly
            // flag is false, marks the countdown cancelled and finishes this activity.
            salir.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno7.class));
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

            // Dismisses without resuming; isPaused stays true, so the user still has to tap the
            // continue image to restart the timer.
            continuar.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }


    }

    /**
     * This method and the two after it forward the activity lifecycle to the banner, so it
     * resumes, pauses and is released along with the screen.
     */
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Each call builds a fresh request tagged with the test device id and starts loading; it runs
     * at creation and after every closed interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
}
