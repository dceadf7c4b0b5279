/*
 * Runs a 60-second countdown screen before an exercise, showing that exercise's name, its GIF
 * loaded from assets and links to details and sharing. A CountDownTimer drives the timer text and
 * progress bar. Pausing works through the shared isPaused and isCanceled flags: handlers and
 * lifecycle callbacks set them, the next tick cancels the timer, and continuing builds a fresh
 * timer from the saved timeRemaining. When a timer finishes it plays a whistle and speaks the
 * exercise name according to the "pito" and "voz" default preferences, then opens MainActivity14
 * and clears the task; the arrow buttons jump to MainActivity13 or MainActivity14 at once. A
 * bottom banner and an interstitial shown on exit are skipped when the stored monthly subscription
 * flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_3.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_3.Clase11ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_3.DialogInfoClase9Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_3.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_3.workouts.MainActivity14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_14 extends AppCompatActivity {

    /**
     * Name of the private preferences file that holds the subscription flags, read and written
     * through the helpers below; it is separate from the default preferences used for the sound
     * and voice settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Passed to addTestDevice on every AdRequest built here, for both the banner and the
     * interstitial.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Created and initialised in onCreate before any timer callback or button can queue speech
     * through it.
     */
    private TTSManager ttsManager = null;

    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it also scales the progress value, so with 60 the progress is
     * millis / 600, giving 100 at 60000 ms and 50 at 30000 ms.
     */
    private int duration;
    /**
     * Read on every tick; a handler that sets it does not stop the timer at once, it makes the
     * running timer cancel itself on its next tick.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen for good; together with isPaused it keeps onStop from arming an
     * automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished written by a running tick; the continue handler restarts from this
     * value, so it only changes while a timer is running.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop only when a countdown was running, and consumed once by onStart to resume
     * it.
     */
    private boolean resumeOnStart = false;
    String ejercicioName;
    String ejercicioDesc;
    private GifImageView gifImageView;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Returns a new editor on each call; the caller has to commit it for the change to be stored.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    // subscription

    public boolean getSubscribeItemValueFromPref(String key) {
        // A key that was never saved reads as false, so a user with no stored flag counts as
        // unsubscribed and is shown ads.
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit writes synchronously, so the value is stored before this method returns.
        editor.putBoolean(key, value).commit();
    }

    /**
     * Builds the whole screen (fixed exercise data, the GIF, click handlers, ad setup) and starts
     * the first countdown at once, without waiting for a tap.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Both names come from the same string resource here, so the left and right arrows
        // announce the same text.
        ejercicio0Name = getResources().getString(R.string.barra_m8_7);
        ejercicioName = getResources().getString(R.string.barra_m8_7);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m8_7);
        ejercicioGif = "barra_m8_7.gif";
        ejercicioVideo = "ArEkpNtyN3k";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Reads the whole asset into memory for GifImageView; if the asset cannot be opened, the
        // exception is swallowed and the screen runs without animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setImageResource(R.drawable.ic_ejercicios);
        int colorInt = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
        // SRC_IN keeps the icon's shape but replaces its colour with the red tint.
        ejer14.setColorFilter(colorInt, PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        final LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sets the pause flag before opening the detail screen, so the timer halts on its
                // next tick; on return it stays paused because onStop sees isPaused and leaves
                // resumeOnStart false.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent detallesEjercicio = new Intent(Pause_14.this, DetailActCls.class);
                detallesEjercicio.putExtra("titulo", titu); //Optional parameters
                detallesEjercicio.putExtra("desc", des); //Optional parameters
                detallesEjercicio.putExtra("gif", g); //Optional parameters
                detallesEjercicio.putExtra("video", v); //Optional parameters
                startActivity(detallesEjercicio);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the outcome: when it is true the banner is hidden, and the
        // nested biyearly and yearly checks set the same GONE state; otherwise a banner ad is
        // requested.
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

        TextView pausa = (TextView) findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("60");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so it drains from the other side as the remaining
        // time falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 × 1000 gives 60000 ms, the starting length of the first timer.
        long durationMillis = duration * 1000;

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                // Only the constructor is called; the created object is not used afterwards.
                DialogInfoClase9Entreno1 dialogInfoEntreno = new DialogInfoClase9Entreno1(Pause_14.this);
            }
        });

        countDownTimer = new CountDownTimer(durationMillis, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing is done from inside the tick: once either flag is set, the next tick
                // cancels this timer and leaves timeRemaining at the last value written.
                if (!isPaused && !isCanceled) {

                    // Shows whole seconds, truncated, so 59950 ms displays 59; the progress below
                    // divides by duration*10, which maps 60000 ms to 100.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    //convert millis to appropriate time
                    int progress = (int) (millisUntilFinished / (duration * 10));

                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Both sound preferences default to true, so whistle and voice play until the user
                // turns them off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    final String bola4 = ejercicioName;
                    ttsManager.initQueue(bola4);
                }

                progressBar.setProgress(0);

                // finishAffinity closes this activity and the ones below it in the task, so the
                // workout goes on from MainActivity14 with no back stack; passing 0, 0 to
                // overridePendingTransition suppresses the switch animation.
                Intent repetir8 = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(repetir8);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        final ImageView close1 = (ImageView) findViewById(R.id.buttonClose);
        close1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The exit dialog opens while the timer is flagged as paused; its continue button
                // only dismisses the dialog, so the countdown stays halted until the on-screen
                // continue control is tapped.
                new DialogCerrarRutina(Pause_14.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Sharing pauses the countdown the same way, and it is not resumed automatically
                // when the chooser closes.
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Announces the resume when voice is on; onStart replays this click after an
                // interrupted countdown, so that path speaks too.
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Restarts from the saved remaining time, not from the full duration, and cancels
                // the old timer first so it cannot keep ticking and writing timeRemaining
                // alongside the new one.
                long durationMillis = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer; assigning it to countDownTimer
                // lets onStop cancel this newer instance.
                countDownTimer = new CountDownTimer(durationMillis, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            //convert millis to appropriate time
                            int progress = (int) (millisUntilFinished / (duration * 10));

                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }

                    }

                    @Override
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String bola4 = ejercicioName;
                            ttsManager.initQueue(bola4);
                        }

                        progressBar.setProgress(0);

                        Intent repetir8 = new Intent(Pause_14.this, MainActivity14.class);
                        startActivity(repetir8);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        final ImageView pausa1 = findViewById(R.id.pausa);
        pausa1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Only sets the flag; the timer text freezes at the last tick value until continue
                // is tapped.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });


        final ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags stops the running timer at its next tick and keeps onStop
                // from arming resumeOnStart while this activity finishes.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String texto = ejercicio0Name;
                    ttsManager.initQueue(texto);
                }

                Intent bomAbminuten = new Intent(Pause_14.this, MainActivity13.class);
                startActivity(bomAbminuten);
                overridePendingTransition(0, 0);
                // Unlike the finish callbacks, plain finish removes only this activity from the
                // task.
                finish();

            }
        });

        final ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String bola4 = ejercicioName;
                    ttsManager.initQueue(bola4);
                }

                Intent bomAbminuten = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(bomAbminuten);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Prepare an Interstitial Ad Listener
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The interstitial is loaded now but shown only from the exit dialog, and only to users
        // whose monthly flag is false.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Requests a new ad after each close, so one can be loaded for a later exit.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }

    /**
     * Also runs on first start, when resumeOnStart is still false; after a stop that interrupted a
     * running countdown, it clicks continue in code to resume from timeRemaining.
     */
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for auto-resume; if the user had already paused or
        // left, the timer stays stopped after return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly: it opens the exit dialog and pauses, just like the close
        // button.
        new DialogCerrarRutina(this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void requestNewInterstitial() {

        // A new request each time, since the interstitial is reloaded after every close.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so the banner needs no handling when an ad loads or closes.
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
        // The banner view exists even when it is hidden for subscribers, so its lifecycle is
        // forwarded in both cases.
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
     * Builds and shows the exit-confirmation dialog from its constructor, so callers only
     * instantiate it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context contexto) {

            final Dialog dialog = new Dialog(contexto);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside touch dismisses it the same way as its continue button, leaving
            // the timer paused.
            dialog.setCancelable(true);
            // The transparent window background lets the layout's own shape and corners show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView exitdialog = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            exitdialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();

                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Opens the class screen first; the interstitial then shows only when the
                    // monthly flag is false, and the nested biyearly and yearly checks have no
                    // effect.
                    Intent clases = new Intent(getApplicationContext(), Clase11ActivityEntreno3.class);
                    startActivity(clases);
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // isCanceled keeps onStop from arming resumeOnStart while this activity
                    // finishes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Only closes the dialog; resuming the countdown needs the on-screen continue
                    // control.
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }
}
