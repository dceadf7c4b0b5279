/*
 * Runs a single timed exercise screen that shows the exercise title, a GIF read from the app
 * assets and a 35-second countdown with a progress bar, text and optional spoken cues. Click
 * handlers, lifecycle callbacks and both timer instances share the isPaused, isCanceled and
 * timeRemaining fields: pausing sets a flag, and the running timer cancels itself on its next
 * tick. Resuming builds a new timer from the last remaining time. When the countdown ends, or the
 * left or right arrow is tapped, the screen starts a rest screen and finishes itself. Banner and
 * interstitial ads are loaded unless a monthly subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_8.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_8.Clase12ActivityEntreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_8.DialogInfoClase15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_8.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_8.pause.Pause_9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {

    /**
     * Created near the end of onCreate, after the listeners that use it are attached; those
     * listeners only run on clicks, which come after onCreate returns.
     */
    private TTSManager ttsManager = null;
    /**
     * Read by every tick of the active timer; setting it true does not stop the timer directly,
     * the next tick sees it and calls cancel().
     */
    private boolean isPaused = false;
    /**
     * Set by the navigation buttons and the close dialog just before the screen is left; only the
     * continue button clears it again.
     */
    private boolean isCanceled = false;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Last millisUntilFinished seen while running, and the starting point of the timer built on
     * resume; it stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop only when the timer was actually running, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;
    /**
     * Exercise length in seconds; also the divisor base for the progress value.
     */
    private int duration;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Holds the subscription flags, separate from the default preferences that hold the "voz" and
     * "pito" sound toggles.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences sharedPref;

    private GifImageView gifImageView;

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * An absent key reads as false, so a device with no stored purchase is treated as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String productId) {
        return getPreferenceObject().getBoolean(productId, false);
    }

    /**
     * commit() writes synchronously and blocks until the value is stored.
     */
    public void saveSubscribeItemValueToPref(String productId, boolean value) {
        getPreferenceEditObject().putBoolean(productId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        //Nombre Ej.
        ejercicioName = getResources().getString(R.string.barra_m3_11);
        //Desc Ej.
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_11);
        //Gif Ej.
        ejercicioGif = "barra_m3_11.gif";
        // Clave Video
        ejercicioVideo = "zaeHcX6VDFU";

        //Ejercicio Siguiente
        ejercicioNext = getResources().getString(R.string.man_m3_5);

        //Image Class
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_15);

        //Titulo ejercicio
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {

            // Reads the whole GIF into memory; if the asset cannot be opened, the IOException is
            // swallowed and the screen runs without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ignored) {
        }

        //Import to DetailAct
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        //Tool image
        ImageView tool6_4 = findViewById(R.id.ejer9);
        tool6_4.setImageResource(R.drawable.ic_tool_8);

        //Set OnClick to LinearLayout
        LinearLayout info = findViewById(R.id.info);
        // Opening the detail screen pauses the countdown first, so the exercise does not keep
        // counting in the background.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                //Pausa
                isPaused = true;

                Intent myIntent = new Intent(MainActivity9.this, DetailActCls.class);
                // Titulo, Desc, Resource Gif
                myIntent.putExtra("titulo", title);
                myIntent.putExtra("desc", desc);
                myIntent.putExtra("gif", gif);
                myIntent.putExtra("video", video);
                startActivity(myIntent);
            }
        });

        // Both sound toggles default to true when the user has never set them.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 35 seconds, which onCreate turns into 35000 ms further down.
        duration = Integer.parseInt("35");

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                //Pausa
                isPaused = true;

                new DialogInfoClase15(MainActivity9.this);
            }
        });

        // Bottom Banner AdMob Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        //if user has not bought subscription
        if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // The banner loads only when the monthly flag is false.
            setUpBottomBanner();
        } else {
            // When the monthly flag is true the banner is hidden whatever the biyearly and yearly
            // flags hold.
            mBottomBanner.setVisibility(View.GONE);
            //if user has bought subscription
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                //if user has bought subscription
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }

        //Continuar
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears both flags, cancels the previous timer and builds a new one from
                // timeRemaining.
                gifImageView.startAnimation();
                //Continuar
                isPaused = false;
                isCanceled = false;

                // The old timer has normally cancelled itself already; cancelling again makes sure
                // only one timer updates the views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from the saved remaining time with a 100 ms tick, e.g. paused at 12400
                // ms, it restarts at 12400 and the text shows 12.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Scales remaining ms to 0–100: with duration 35 the divisor is 350,
                            // so 35000 ms gives 100 and 17500 ms gives 50.
                            progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Self-cancel means a pause takes effect within one 100 ms interval,
                            // and a cancelled timer never reaches onFinish.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // The spoken cue plays only when the "voz" toggle is on, the same rule used by
                // every voice message here.
                if (sharedPref.getBoolean("voz", true)) {

                    String mensaje = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(mensaje);
                }
            }
        });

        //Pausa
        final ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing only sets the flag; timeRemaining keeps the value from the last running
                // tick for the next resume.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {

                    String mensaje = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mensaje);
                }
                //Pausa
                isPaused = true;
            }
        });


        //Left
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Pausa
                isPaused = true;
                // Both flags are set so the running timer stops and onStop does not arm
                // resumeOnStart while this screen is being finished.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String mensaje = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(mensaje + ejercicio);
                }

                // Goes back to the rest screen before this exercise; the zero transition and
                // finish() replace this screen without animation and remove it from the back
                // stack.
                Intent myIntent = new Intent(MainActivity9.this, Pause_9.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Right
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Pausa
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String mensaje = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioNext;
                    ttsManager.initQueue(mensaje + ejercicio);
                }

                // Goes forward to the same rest screen that a finished countdown opens.
                Intent myIntent = new Intent(MainActivity9.this, Pause_10.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Close
        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog appears over a paused countdown; dismissing it leaves the timer
                // paused until the continue button is tapped.
                new DialogCerrarRutina(MainActivity9.this);
                gifImageView.stopAnimation();
                //Pausa
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View buttonShare) {
                gifImageView.stopAnimation();
                //Pausa
                isPaused = true;

                // Shares a plain-text store link through the system chooser, with the countdown
                // paused.
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));

            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the fill is drawn from the opposite end as it shrinks.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);


        // 35 s × 1000 = 35000 ms for the first run.
        int length = duration * 1000;

        // Same tick logic as the timer in the continue handler; that one replaces this instance
        // after any pause.
        countDownTimer = new CountDownTimer(length, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Reached only when the timer ran to zero without being cancelled by a pause or
                // navigation.
                onCountdownFinish();
            }
        };
        countDownTimer.start();


        //Anuncio intersticial.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        //When Interstitial ad closed.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        //Interstitial ad
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Reuses the continue button's path, so a resumed run also restarts the GIF and speaks the
        // resume cue when voice is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is auto-resumed; one the user paused stays paused after
        // returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation through the close dialog instead of leaving, and pauses the
        // countdown.
        new DialogCerrarRutina(MainActivity9.this);
        gifImageView.stopAnimation();
        //Pausa
        isPaused = true;
    }

    private void onCountdownFinish() {
        // Resets the bar, because the last tick usually leaves it slightly above zero.
        progressBar.setProgress(0);

        // The whistle plays only when the "pito" toggle is on, defaulting to true.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {

            String mensaje = getResources().getString(R.string.pausa);
            String ejercicio = ejercicioNext;
            ttsManager.initQueue(mensaje + ejercicio);
        }

        // Finishing is treated the same as tapping the right arrow.
        Intent myIntent = new Intent(MainActivity9.this, Pause_10.class);
        startActivity(myIntent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Registered as a test device in both ad requests built below.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private AdView mBottomBanner;

    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // The listener is set after loadAd; its callbacks are empty, so nothing here reacts to
        // banner events.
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
        // The banner is forwarded pause, resume and destroy even when it is hidden.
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

    private InterstitialAd mInterstitialAd;

    /**
     * Called once from onCreate and again from the close callback, so a fresh ad follows each one
     * shown.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * The constructor builds and shows the dialog itself; callers create an instance and keep no
     * reference to it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap closes the dialog and leaves the countdown
            // paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);
            final Button uno = dialog.findViewById(R.id.buttonSalir);
            final Button dos = dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            uno.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the routine screen; the dialog is dismissed and this one finished at
                    // the end. Setting isCanceled below stops this screen's timer on its next tick.
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno8.class));

                    //if user has not bought subscription
                    if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        // The interstitial is shown only to users without the monthly flag, right
                        // after the routine screen is started.
                        mInterstitialAd.show();
                    } else {
                        //if user has bought subscription
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }
                    // Set before finish() so that any tick still pending cancels instead of
                    // updating views.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Staying on the screen only closes the dialog; the countdown resumes through the
            // continue button.
            dos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
