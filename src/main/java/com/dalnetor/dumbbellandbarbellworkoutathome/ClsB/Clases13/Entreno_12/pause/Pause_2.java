/*
 * Runs a one-minute countdown screen for a single exercise, showing its title, an animated GIF
 * read from assets, a seconds counter and a progress bar. The countdown runs from onCreate, and
 * every control reads or changes the shared isPaused, isCanceled and timeRemaining fields. Pausing
 * lets the next tick cancel the timer, and resuming builds a new timer from the saved remaining
 * time. When the countdown ends, or Next is pressed, it opens MainActivity2; Back opens
 * MainActivity1. Banner and interstitial ads are loaded or skipped according to subscription flags
 * kept in a private preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_12.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_12.Clase13ActivityEntreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_12.DialogInfoClase9Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_12.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_12.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {
    /**
     * Spoken aloud by the Back button, while ejercicioName is shown as the title and spoken on
     * finish and Next.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;

    //Sound
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;

    /**
     * Checked on every tick: once either flag is true, the running timer cancels itself on its
     * next tick, within about 100 ms.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last remaining time seen by a running tick, in milliseconds; the continue button restarts
     * the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only in onStop when the countdown was running, so that onStart can resume it
     * automatically.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;

    /**
     * Holds the subscription flags; it is separate from the default preferences that hold the
     * sound and voice toggles.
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
     * A key that has never been saved reads as false, so without stored data the user is treated
     * as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit() writes synchronously, so the flag is on disk before this method returns.
     */
    public void saveSubscribeItemValueToPref(String itemName,
                                             boolean value) {
        SharedPreferences.Editor edit = getPreferenceEditObject();
        edit.putBoolean(itemName, value);
        edit.commit();
    }

    //Admob Inter - - -----
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Both names come from the same string resource, so the Back and Next announcements speak
        // the same text.
        ejercicio0Name = getResources().getString(R.string.barra_m1_4);
        ejercicioName = getResources().getString(R.string.barra_m1_4);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m1_4);
        ejercicioGif = "barra_m1_4.gif";
        ejercicioVideo ="8MSIKTs9b24";

        //Titulo
        final TextView titulo1 = findViewById(R.id.titulo);
        titulo1.setText(ejercicioName);

        //Animation----------------------------------------------------------
        gifImageView = findViewById(R.id.gifImageView);
        // If the GIF asset cannot be opened or read, the exception is swallowed and the screen
        // stays without animation.
        try
        {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ex)
        {
        }

        ImageView ejer = findViewById(R.id.ejer2);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints the icon's opaque pixels with the red color and leaves its transparent
        // areas untouched.
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        //Imagen Selected
        ImageView img = findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_b_09);

        //Video---------------------------------------------------------------------------------------------------------------
        final LinearLayout layout = findViewById(R.id.info);
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        // Opens the detail screen with this exercise's title, description, GIF name and video id.
        // It pauses the countdown first, and it only resumes when the continue button is pressed.
        layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v1) {
                gifImageView.stopAnimation();
                isPaused = true;
                final Intent detailAct = new Intent(Pause_2.this, DetailActCls.class);
                detailAct.putExtra("titulo", titu);
                detailAct.putExtra("desc", des);
                detailAct.putExtra("gif", g);
                detailAct.putExtra("video", v);
                Pause_2.this.startActivity(detailAct);
            }
        });

        //Admob Bottom------------------------------
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is loaded only when the monthly flag is false. When it is true, the banner is
        // hidden, and the biyearly and yearly reads that follow only hide it again.
        boolean isSubscribe = getSubscribeItemValueFromPref(SubsActivity.monthlyId);

        if (isSubscribe) {
            mBottomBanner.setVisibility(View.GONE);
            isSubscribe = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (isSubscribe) {
                mBottomBanner.setVisibility(View.GONE);
                isSubscribe = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (isSubscribe) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        //------------------------------------------------------------------------------------------------------------
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //Sound
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 60 seconds; with ticks every 100 ms this gives a 60000 ms countdown.
        duration = Integer.parseInt("60");
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips its fill direction, so the bar drains the other
        // way as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        //Sound
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The cast to long happens before multiplying, so the product cannot overflow int for any
        // duration.
        long startTimeInMilli = (long) duration * 1000;


        //Info
        final ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase9Entreno5 dialogInfoClase9Entreno5 = new DialogInfoClase9Entreno5(Pause_2.this);
            }
        });

        // The ticking and finishing logic here is repeated in the timer that the continue button
        // builds; a change to one should be made to both.
        countDownTimer = new CountDownTimer(startTimeInMilli, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division shows whole seconds rounded down, e.g. 59999 ms shows 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Maps remaining time to a 0–100 scale: the divisor is 60*10 = 600, so 60000
                    // ms gives 100, 30000 ms gives 50, and 599 ms gives 0.
                    int progress = (int) ((millisUntilFinished) / (duration *10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    // The timer stops itself here instead of in the pause handlers; timeRemaining
                    // keeps the value from the last running tick.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Plays the whistle and queues the exercise name for speech, each only if its
                // preference is on.
                if (sharedPref.getBoolean("pito", true)) {
                    com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = "" + ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity() closes this activity and every activity below it in the same
                // task, so MainActivity2 starts without this workout's back stack.
                finishAffinity();
            }
        }.start();


        //Close-------------------------------------------------------
        final ImageView closeRutina = findViewById(R.id.buttonClose);
        closeRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Share-------------------------------------------------------
        final ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        //Ejercicio Currente------------------------------------------------------
        ImageView continuar = findViewById(R.id.continuar);
        // Resumes the countdown: it clears both flags, cancels any existing timer, and starts a
        // new one of timeRemaining milliseconds, so that at most one timer runs at a time. For
        // example, pausing at 42300 ms restarts a 42300 ms countdown, and the bar resumes at
        // 42300/600 = 70.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                // isCanceled must be cleared too, or the new timer would cancel itself on its
                // first tick.
                isCanceled = false;

                long restartTimeInMilli = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(restartTimeInMilli, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            int progress = (int) ((millisUntilFinished) / (duration *10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = "" + ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //Pausa-------------------------------------------------------------------
        ImageView pausa = findViewById(R.id.pausa);
        // Pausing only sets the flag; the running timer sees it on its next tick and cancels
        // itself, keeping timeRemaining for the continue button.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        //Back--------------------------------------------------------------------
        final ImageView back = findViewById(R.id.left);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving so that a pending tick cancels the timer and
                // does not fire onFinish, which would open MainActivity2.
                isPaused = true;
                isCanceled = true; // Detener la cuenta regresiva

                if (sharedPref.getBoolean("voz", true)) {
                    String text = "" + ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //Next---------------------------------------------------------------------
        final ImageView next = findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike onFinish, Next uses finish() instead of finishAffinity(), so the
                // activities below this one stay in the task.
                isPaused = true;
                isCanceled = true; // Detener la cuenta regresiva

                if (sharedPref.getBoolean("voz", true)) {
                    String text = "" + ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Inter
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // Request new Interstitial Ad
        requestNewInterstitial();
    }

    /**
     * On first launch resumeOnStart is false, so this only restarts the GIF. After an onStop that
     * interrupted a running countdown, it resumes by triggering the continue button's handler.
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
        // Only a running countdown is marked for auto-resume; a countdown the user had already
        // paused stays paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the close-routine dialog and pauses, so leaving requires confirming in the
        // dialog.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Inter--------------------------------------------------------
    private void requestNewInterstitial() {
        // Each load builds a new request that lists DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * The listener callbacks are empty, so loading the banner has no side effects in this
     * activity.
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
        // The banner may not be shown, but the reference is set in onCreate either way; the null
        // checks guard calls made before it is assigned.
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

    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    //-------------------------------------------------------------------------------
    private class DialogCerrarRutina {
        /**
         * Builds and shows a title-less, cancelable dialog with a transparent window background.
         * The close icon and continue button only dismiss it; neither restarts the countdown,
         * which stays paused until the screen's continue button is pressed.
         */
        private DialogCerrarRutina(final Context c) {
            final Dialog dialog = new Dialog(c);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit opens the workout's main activity, shows an interstitial when the
                    // monthly subscription flag is false, marks the countdown canceled, and
                    // finishes this screen.
                    startActivity(new Intent(getApplicationContext(), com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_12.Clase13ActivityEntreno12.class));

                    //Inter------------
                    boolean isSubscribe = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    // Only the monthly flag decides whether the ad is shown; the other two reads
                    // do not change what happens next.
                    if (isSubscribe) {
                        isSubscribe = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (isSubscribe) {
                            isSubscribe = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    //------------

                    isCanceled = true; // Detener la cuenta regresiva
                    // isCanceled set just above makes any pending tick cancel the timer before
                    // finish(), so onFinish cannot start MainActivity2 after the exit.
                    dialog.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
    //-------------------------------------------------------------------------------
}
