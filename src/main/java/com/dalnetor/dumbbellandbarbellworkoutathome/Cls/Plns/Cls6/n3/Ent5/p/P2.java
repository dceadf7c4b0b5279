/*
 * Runs one timed exercise screen: it shows the exercise title, an animated GIF read from assets
 * and a 55-second countdown that drives a text label and a rotated progress bar. The countdown,
 * the pause and resume buttons and the lifecycle callbacks share isPaused, isCanceled and
 * timeRemaining. A tick updates the screen only while both flags are false and otherwise cancels
 * its timer, and resuming builds a new timer from timeRemaining. When the countdown ends, or on
 * the right arrow, it moves to M2; the left arrow opens M1. A whistle and spoken prompts depend on
 * the "pito" and "voz" default preferences, and the ads depend on the monthly subscription flag.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent5.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent5.Clase6Nivel3Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent5.DialogInfoClases6Nivel3Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent5.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent5.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P2 extends AppCompatActivity {
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds, set once in onCreate; every tick also divides by it to scale
     * the progress bar.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private InterstitialAd mInterstitialAd;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    /**
     * Set by pause, info, share, close and back; any tick that sees it true cancels the running
     * countdown.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving via the arrows or the exit dialog, so a pending tick cancels the timer
     * instead of letting onFinish start M2 after navigation.
     */
    private boolean isCanceled = false;
    /**
     * Updated only by ticks that run while the timer is active; the resume button restarts from
     * this value, so it stays 0 until the first such tick.
     */
    private long timeRemaining = 0; // Inicializar a 0
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes only a timer the
     * system interrupted, not one the user paused.
     */
    private boolean resumeOnStart = false;
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Subscription flags live in this named file, apart from the default preferences that hold the
     * sound and voice switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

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
     * A missing key reads as false, so a user with no stored flag is treated as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously and returns only after the value is stored.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bloque de orientación de pantalla fija en vertical
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);


        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stopping the GIF and setting isPaused makes the next tick cancel the countdown;
                // only the continue button starts it again.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno5(P2.this);
            }
        });


        // Spoken when the left arrow leads back to M1.
        ejercicio0Name = getResources().getString(R.string.z11);

        /***** INICIO GESTION INTERFAZ *****/

        final ImageView img;
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";

        // Final copies so the anonymous click listener below can capture them for the detail
        // screen extras.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        // Título del ejercicio
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        gifImageView = findViewById(R.id.gifImageView);

        // The whole GIF is read into memory before animating; if the asset cannot be opened, the
        // exception is ignored and the countdown runs without animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        img = findViewById(R.id.ejer2);
        img.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints the icon's opaque pixels with the red colour resource.
        img.setColorFilter(ContextCompat.getColor(P2.this.getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView img2 = findViewById(R.id.image);
        img2.setImageResource(R.drawable.clases_06);

        LinearLayout layoutInfo = (LinearLayout) findViewById(R.id.info);
        layoutInfo.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P2.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc",description);
                intent.putExtra("gif",gifName);
                intent.putExtra("video",videoId);
                startActivity(intent);
            }
        });

        /***** INICIO GESTION SUBS Y ADSMOB *****/

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // El banner de admobs solo aparece a los usuarios No Premium
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Only the monthly flag decides here: the nested checks only repeat GONE, so a user
            // with just the biyearly or yearly flag still reaches setUpBottomBanner.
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

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        /***** INICIO RELOJ CRONO *****/

        String txt = "55";
        // 55 seconds.
        duration = Integer.parseInt(txt);

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so it drains toward the opposite end as time runs
        // out.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        long countDownInterval = 100;
        // 55 × 1000 = 55000 ms, ticking every 100 ms.
        long durationInMillis = (duration * 1000);
        countDownTimer = new CountDownTimer(durationInMillis, countDownInterval) {
            public void onTick(final long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 54999 ms shows "54" and the last second shows
                    // "0".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps the remaining time onto 0 to 100 of the full duration: 55000 / (55 ×
                    // 10) = 100, and 27500 / 550 = 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Actualiza el tiempo restante cada vez que el temporizador se activa
                    timeRemaining = millisUntilFinished;
                } else {
                    // The timer is cancelled rather than kept running idle; resuming creates a new
                    // one.
                    cancel();
                }
            }

            public void onFinish() {
                // Both switches default to true, so the whistle and speech are on until the user
                // turns them off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if(sharedPref.getBoolean("voz", true)) {
                    final String ejercicioName1 = ejercicioName;
                    // Speaks the title from R.string.z15.
                    ttsManager.initQueue(ejercicioName1);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(P2.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one with the same affinity,
                // so going back from M2 does not return to a finished countdown.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog's continue and close buttons only dismiss it, so after this the user
                // must press the continue icon to resume the timer.
                new DialogCerrarRutina(P2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent=new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody="https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(android.content.Intent.EXTRA_TEXT,shareBody);
                // Sharing pauses the countdown the same way, because the chooser covers this
                // screen.
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView goOn = findViewById(R.id.continuar);
        goOn.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(sharedPref.getBoolean("voz", true)) {
                    final String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }

                // Both flags must be cleared before the new timer starts; otherwise its first tick
                // would cancel it at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Each resume cancels the paused countdown, which cannot be restarted, and starts a
                // fresh one from the saved remaining time.
                long duracionRestante = timeRemaining;

                // Iniciar una nueva cuenta atrás con la duración restante
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The divisor still uses the full duration, so the bar resumes at the right place:
                // 20000 ms gives 20000 / 550 = 36.
                countDownTimer = new CountDownTimer(duracionRestante, 100) {
                    public void onTick(final long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Actualizar el tiempo restante cada vez que se repita el contador
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String ejercicioName1 = ejercicioName;
                            ttsManager.initQueue(ejercicioName1);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P2.this, M2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting the flag does not stop the timer at once; it is cancelled on the next
                // tick, within about 100 ms, and timeRemaining keeps the value from the last
                // active tick.
                gifImageView.stopAnimation();
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)) {
                    final String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener( new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                // Both flags are set before leaving so that a tick arriving before this activity
                // is destroyed cancels the timer instead of running onFinish.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    final String ejercicioName1 = ejercicio0Name;
                    ttsManager.initQueue(ejercicioName1);
                }
                Intent intent = new Intent(P2.this, M1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish() closes only this screen, unlike finishAffinity in onFinish.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener( new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                // Skipping forward goes to the same screen as a finished countdown, but without
                // the whistle.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    final String ejercicioName1 = ejercicioName;
                    ttsManager.initQueue(ejercicioName1);
                }
                Intent intent = new Intent(P2.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // A single interstitial is reused; the listener loads a fresh ad each time one is closed,
        // so one is ready for the next exit.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();

    }

    /***** INICIO GESTION INTERFAZ *****/

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start, including the first one, so the GIF also restarts after returning
        // from the detail or share screens.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Calling performClick reuses the continue button's whole resume path, including its
            // voice prompt and the new timer built from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A timer the user had already paused is left alone, so it stays paused when the screen
        // returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key opens the exit dialog and pauses the countdown instead of leaving the
        // screen.
        new DialogCerrarRutina(P2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /***** INICIO GESTION DIALOG *****/

    private class DialogCerrarRutina {

        /**
         * The constructor builds and shows the dialog itself, so creating an instance is all a
         * caller needs to do; cancelable(true) lets a tap outside dismiss it without resuming.
         */
        private DialogCerrarRutina(final Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable((true));
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina); // LAYOUT A USAR DENTRO DEL DIALOG

            // These ids must exist in dialog_cerrar_rutina, or the listener setup below throws a
            // NullPointerException.
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closes this task's activities, opens Clase6Nivel3Entreno5 and, for a user
                    // whose monthly flag is false, shows the interstitial.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno5.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Stops any countdown that is still running, so its next tick cancels it
                    // before onFinish could start M2.
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }

    /***** INICIO GESTION ADSMOB *****/

    private void setUpBottomBanner() {
        // Requests from the device registered with addTestDevice get test ads.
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
        // These forward the activity lifecycle to the banner; the check protects the calls if the
        // view is missing from the layout.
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

    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // The load is asynchronous, so the ad may still be loading when show() is called at exit.
        mInterstitialAd.loadAd(adRequest);
    }

}
