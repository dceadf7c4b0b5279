/*
 * Runs a 60-second rest countdown before the next exercise screen. It shows the upcoming
 * exercise's title and looping gif, and when time runs out it plays a whistle and speaks the
 * exercise name, each gated by a preference that defaults to true, then opens MainActivity2. The
 * buttons share the isPaused, isCanceled and timeRemaining fields: a pause only raises a flag, the
 * running timer cancels itself on its next 100 ms tick, and the continue button builds a fresh
 * timer from the last stored remaining time. onStop and onStart use resumeOnStart to suspend and
 * later resume a running countdown. Banner and interstitial ads load only when the monthly
 * subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_5.pause;

import android.annotation.SuppressLint;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_5.Clase9ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_5.DialogInfoClase9Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_5.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_5.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private GifImageView gifImageView;
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences sharedPref;
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by every button that leaves or interrupts the countdown; the timer only reads it inside
     * onTick, so a pause takes effect at the next tick, up to 100 ms later.
     */
    private boolean isPaused = false;
    /**
     * Set by the left, right and exit paths, which leave the screen; like isPaused it makes onTick
     * cancel the timer, and it also stops onStop from scheduling a resume.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time seen by onTick, in milliseconds; the continue button restarts from this
     * value, so the countdown picks up where the last tick left it.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop cut off a running countdown; onStart then resumes it once and clears
     * the flag.
     */
    private boolean resumeOnStart = false;

    //region memory preference
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is private mode, so only this app reads the subscription flags stored here.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0); // 0 - for private mode
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0); // 0 - for private mode
        return pref.edit();
    }

    /**
     * A key that was never saved reads as false, so an unknown subscription item counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String Item) {
        return getPreferenceObject().getBoolean(Item, false);
    }

    public void saveSubscribeItemValueToPref(String storeItem, boolean value) {
        // commit writes synchronously, so the flag is stored before this method returns.
        getPreferenceEditObject().putBoolean(storeItem, value).commit();
    }
    //endregion

    @SuppressLint("CutPasteId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is locked to portrait, so a rotation never recreates the activity and
        // restarts the timer from 60 seconds.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.barra_m1_4);
        // Both names come from the same string resource; ejercicio0Name is what the left button
        // speaks, ejercicioName what the finish and right paths speak.
        ejercicioName = getResources().getString(R.string.barra_m1_4);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m1_4);
        ejercicioGif = "barra_m1_4.gif";
        ejercicioVideo = "8MSIKTs9b24";

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole gif asset into memory for the view; if the asset cannot be opened,
            // the exception is swallowed and the screen shows no animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejer2 = findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_09);

        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String titulo = ejercicioName;
                String desc = ejercicioDesc;
                String gif = ejercicioGif;
                String video = ejercicioVideo;
                gifImageView.stopAnimation();
                // Only flags the pause; the timer stops itself on its next tick. When the detail
                // screen covers this one, onStop sees isPaused already set and schedules no
                // resume, so after returning the user must tap continue.
                isPaused = true;
                Intent j = new Intent(Pause_2.this, DetailActCls.class);
                j.putExtra("titulo", titulo);
                j.putExtra("desc", desc);
                j.putExtra("gif", gif);
                j.putExtra("video", video);
                startActivity(j);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides: when it is false the banner is loaded whatever the other
        // two flags hold, and the nested checks run only when the banner is already hidden.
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

        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);

        //region TIMER PAUSE
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String string60 = "60";
        // The rest length is fixed at 60 seconds; duration is also the divisor base for the
        // progress bar scale.
        int seconds = Integer.parseInt(string60);
        duration = seconds;

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it fill from the opposite side, so it visibly drains
        // as progress drops.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 seconds times 1000 gives a 60000 ms countdown.
        long millisecondsToCompletion = duration * 1000;

        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Creating the dialog object shows the info dialog; the countdown stays paused
                // after it closes until continue is tapped.
                DialogInfoClase9Entreno5 DialogInfoClase9Entreno5 = new DialogInfoClase9Entreno5(Pause_2.this);

            }
        });

        // Ticks every 100 ms, so the shown seconds and the stored remaining time move in
        // tenth-of-a-second steps.
        countDownTimer = new CountDownTimer(millisecondsToCompletion, 100) {

            @Override
            public void onTick(long millisecondsRemaining) {
                // Cancelling from inside the tick is what actually stops the countdown after a
                // pause or a navigation away.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division floors the value, e.g. 59950 ms shows 59.
                    long seconds = millisecondsRemaining / 1000;
                    textView.setText(String.valueOf(seconds));
                    // Scales the remaining time to 0 to 100: the divisor is 60 * 10 = 600, so
                    // 60000 ms gives 100 and 30000 ms gives 50.
                    long progressPercentage = millisecondsRemaining / (duration * 10);
                    progressBar.setProgress((int) progressPercentage);
                    timeRemaining = millisecondsRemaining;
                }
            }

            @Override
            public void onFinish() {
                // Both "pito" and "voz" default to true, so the whistle and speech play unless the
                // user turned them off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = ejercicioName;
                    ttsManager.initQueue(textToSpeak);
                }

                progressBar.setProgress(0);

                Intent i = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the activities beneath it in the task, so
                // back from MainActivity2 does not return here.
                finishAffinity();
            }
        };
        countDownTimer.start();

        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor; dismissing it with close or
                // continue leaves isPaused set, so the timer stays stopped.
                DialogCerrarRutina DialogCerrarRutina = new DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeak);
                }
                // Clears both flags before the new timer starts; otherwise its first tick would
                // cancel it again.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long remainingMilliseconds = timeRemaining; // Utiliza el tiempo restante almacenado
                // A new timer replaces the previous one, which is cancelled first. It
                // uses the same pause and cancel flags and the same progress scale as the first
                // timer.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer runs only for the stored remaining time. Progress still divides by
                // the full duration, so a resume at 30000 ms starts the bar at 50 rather than
                // refilling it.
                countDownTimer = new CountDownTimer(remainingMilliseconds, 100) {
                    @Override
                    public void onTick(long millisecondsRemaining) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            long seconds = millisecondsRemaining / 1000;
                            textView.setText(String.valueOf(seconds));
                            long progressPercentage = millisecondsRemaining / (duration * 10);
                            progressBar.setProgress((int) progressPercentage);
                            timeRemaining = millisecondsRemaining; // Actualiza los milisegundos restantes
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String textToSpeak = ejercicioName;
                            ttsManager.initQueue(textToSpeak);
                        }
                        progressBar.setProgress(0);
                        // Mirrors the first timer's finish: optional whistle and speech, then
                        // MainActivity2 with no transition animation, closing the task's
                        // activities beneath.
                        Intent i = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing also stops the gif; the countdown halts on its next tick and keeps
                // timeRemaining for continue.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeak);
                }
            }
        });

        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so that neither the running timer nor onStop can resume the
                // countdown after this screen is left.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = ejercicio0Name;
                    ttsManager.initQueue(textToSpeak);
                }
                Intent i = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // Unlike the finish path this uses finish(), so only this screen is closed.
                finish();
            }
        });

        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest and goes to MainActivity2 at once, speaking the upcoming exercise
                // name if speech is on.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = ejercicioName;
                    ttsManager.initQueue(textToSpeak);
                }
                Intent i = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //endregion

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        boolean isLoaded = mInterstitialAd.isLoaded();
        // After each close a new ad is requested, so a loaded interstitial is ready the next time
        // the exit dialog shows one.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }

    //region START - STOP GIF
    @Override
    protected void onStart() {
        super.onStart();
        // onStart also runs right after onCreate, when resumeOnStart is still false, so only the
        // gif animation starts then.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button's handler, which rebuilds the timer from
            // timeRemaining and also speaks the continue phrase if speech is enabled.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is suspended and marked for resume; one already
        // paused by a button stays paused when the screen comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    //endregion

    //region BackPressed
    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it pauses the countdown and asks through the exit dialog
        // instead.
        DialogCerrarRutina DialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    //endregion

    //region INTERTICIAL SOLO USUARIOS FREE
    private void requestNewInterstitial() {
        // The builder registers DEVICE_ID as a test device before loading the interstitial.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    //endregion

    //region ADD BANNER BAJO SÓLO usuario FREE
    private void setUpBottomBanner() {
        //Banner Settings
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // The ad listener methods are empty, so a load or close changes nothing on this screen.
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
        if (mBottomBanner != null) {
            // Forwards the activity lifecycle to the banner view: resume here, pause in onPause
            // and destroy in onDestroy.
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

    //endregion

    //region cuadro_dialogo_cerrar_rutina
    private class DialogCerrarRutina {
        /**
         * The constructor builds, wires and shows the dialog, so callers only need to create an
         * instance; the dialog is cancelable by touching outside or pressing back.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout's own shape show instead of
            // the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts the workout overview before closing this screen. The application
                    // context is used, so the new activity starts from a context outside this
                    // activity.
                    Intent intent = new Intent(Pause_2.this.getApplicationContext(), Clase9ActivityEntreno5.class);
                    startActivity(intent);
                    // Same monthly-flag rule as the banner: the interstitial shows only when the
                    // monthly flag is false.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) ;
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Setting isCanceled before finish() keeps onStop from scheduling a resume of
                    // the countdown.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog; the countdown stays paused until the screen's
                    // continue button is tapped.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
    //endregion

}
