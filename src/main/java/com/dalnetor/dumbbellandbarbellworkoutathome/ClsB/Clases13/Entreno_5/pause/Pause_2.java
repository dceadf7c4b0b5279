/*
 * Runs the ten-second "get ready" pause before the next exercise of a giant-set workout, then
 * hands off to MainActivity2. It shows the upcoming exercise's name and GIF and counts down on a
 * text view and progress bar. When the countdown ends it may play a whistle and speak the name,
 * depending on preferences. Pause, continue, info, share, close and back all coordinate through
 * isPaused, isCanceled and timeRemaining: a running timer cancels itself on its next tick once
 * either flag is set, and continue starts a fresh timer from the last remaining time. onStop and
 * onStart use resumeOnStart to pause a running countdown while hidden and resume it on return.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.Clase13ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {

    /**
     * Reloaded after every close through its listener, so a fresh ad is loaded before the exit
     * dialog calls show().
     */
    private InterstitialAd mInterstitialAd;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;

    private TTSManager ttsManager = null;

    private GifImageView gifImageView;

    /**
     * Set by every control that interrupts the countdown; the running timer only notices it on its
     * next tick, within about 100 ms.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen, so a timer that is still ticking cancels itself instead of
     * reaching onFinish and opening MainActivity2 afterwards.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; continue builds its new timer from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown, so onStart resumes just that case and
     * leaves a user-paused screen paused.
     */
    private boolean resumeOnStart = false;

    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif;
    String ejercicioVideo;

    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is private mode; subscription flags live in this named file, not in the default
     * preferences read into sharedPref.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * A key that was never stored reads as false, so a user with no saved subscription flag is
     * treated as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(key, value);
        // commit() writes synchronously, so the flag is on disk before the method returns.
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // Name of the previous exercise, spoken only when the left arrow goes back to
        // MainActivity1.
        ejercicio0Name = getResources().getString(R.string.man_m8_1);

        ejercicioName = getResources().getString(R.string.man_m8_7);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m8_7);
        ejercicioGif = "man_m8_7.gif";
        ejercicioVideo = "3zouEtlijSo";

        TextView textViewTitulo = (TextView) findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The GIF is read from assets into a byte array because GifImageView animates from raw
        // bytes.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejercicios = (ImageView) findViewById(R.id.ejer2);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_05);

        // Final copies let the anonymous click listener below capture these values.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses the countdown while the detail screen is open; it resumes only through
                // the continue button.
                isPaused = true;

                Intent intent = new Intent(Pause_2.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner loads only when the monthly flag is false; with it true the banner is hidden
        // whatever the other two flags say.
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


        TextView textViewPausa = (TextView) findViewById(R.id.textPausa);
        textViewPausa.setText(R.string.preparate);

        // Sharedpreference
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String dur = "10";
        // duration is in seconds, so 10 gives millisInFuture = 10,000 ms below.
        duration = Integer.parseInt(dur);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn from the opposite end as it drains.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);


        long millisInFuture = duration * 1000;

        ImageView buttionInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttionInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoGiantSet(Pause_2.this);

            }
        });


        // Ticks every 100 ms, so the display and bar update ten times per second.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {

                    // Integer division shows whole seconds rounded down, so 9,950 ms shows 9 and
                    // the final second shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // With duration 10 the divisor is 100, so the bar runs from 100 at 10,000 ms
                    // down through 73 at 7,300 ms toward 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    // Stops this timer once any control paused or cancelled it; timeRemaining
                    // keeps the last unpaused tick for continue.
                    cancel();
                }
            }

            public void onFinish() {
                // Whistle and voice both default to on when the user never set the "pito" and
                // "voz" preferences.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);

                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the activities beneath it in the task, so
                // back from MainActivity2 does not return here.
                finishAffinity();

            }
        }.start();

        ImageView buttionFinalizar = (ImageView) findViewById(R.id.buttonClose);
        buttionFinalizar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opening the dialog also pauses the countdown; its close and continue buttons
                // only dismiss it, so the timer stays paused until continue is pressed.
                DialogCerrarRutina cerrarRutina = new DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });


        ImageView buttionShare = (ImageView) findViewById(R.id.buttonShare);
        buttionShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Pauses so the countdown does not run out and switch screens while the share
                // chooser is open.
                isPaused = true;

                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));


            }
        });


        ImageView buttionContinue = (ImageView) findViewById(R.id.continuar);
        buttionContinue.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                // Also used by onStart through performClick, so resuming after onStop speaks the
                // continue phrase too.
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    // Cancels any existing timer before making a new one, so only one countdown
                    // runs and only one can open MainActivity2.
                    countDownTimer.cancel();
                }
                // Starts from timeRemaining, not the full duration, so the bar and seconds pick up
                // where the last unpaused tick left off.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // The divisor still uses the full duration, so the bar keeps its place
                            // on the same 100-step scale after a resume.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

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
                            String text = ejercicioName;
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


        ImageView buttionPausa = (ImageView) findViewById(R.id.pausa);
        buttionPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Only sets the flag; the timer cancels itself on its next tick and timeRemaining
                // holds the point to resume from.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textP = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textP);
                }

            }
        });


        ImageView Atras = (ImageView) findViewById(R.id.left);
        Atras.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {


                // Both flags are set so the still-running timer cancels itself rather than opening
                // MainActivity2 after this screen has gone.
                isPaused = true;
                isCanceled = true;


                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Plain finish, unlike the countdown's finishAffinity, so only this screen is
                // closed.
                finish();
            }
        });

        ImageView Adelante = (ImageView) findViewById(R.id.right);
        Adelante.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {


                // Skips the rest of the countdown; cancelling the timer here keeps onFinish from
                // opening a second MainActivity2.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Built with the application context and loaded right away, so it can be ready when the
        // exit dialog asks to show it.
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

                // Requests a new ad after each close so a later exit can show another one.
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation(); // To start animation
        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulates the continue button, which restarts the timer from timeRemaining and
            // restarts the GIF.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Acts only on a countdown that is still running; a screen the user paused stays paused
        // and does not auto-resume.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // countDownTimer is always set in onCreate before the screen can stop, so no null
            // check is made here.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Builds and shows the exit-confirmation dialog from its constructor; callers just create an
     * instance.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            // Removing the title bar must happen before setContentView, which is why it comes
            // first.
            dialog.requestWindowFeature(dialog.getWindow().FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens the workout's class screen before the interstitial is shown and before
                    // this screen finishes.
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno5.class));


                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {
                        // The interstitial is shown only when the monthly flag is false, the same
                        // condition that keeps the banner visible.
                        mInterstitialAd.show();
                    }
                    // Marks the countdown cancelled so any tick still pending cannot reach
                    // onFinish after this screen closes.
                    isCanceled = true;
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

    /**
     * Does not call super, so back never closes the screen directly; it opens the exit dialog and
     * pauses the countdown.
     */
    public void onBackPressed() {
        DialogCerrarRutina cerrarRutina = new DialogCerrarRutina(Pause_2.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Every ad request is built with DEVICE_ID registered as a test device.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Called only from onCreate and only when the monthly flag is false; the listener callbacks do
     * nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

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
        // The banner view is always looked up in onCreate, and it is forwarded lifecycle calls
        // even when hidden for subscribers.
        if (null != mBottomBanner) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != mBottomBanner) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroying the banner when the activity is destroyed lets its ad view release what it
        // holds.
        if (null != mBottomBanner) {
            mBottomBanner.destroy();
        }
    }
}
