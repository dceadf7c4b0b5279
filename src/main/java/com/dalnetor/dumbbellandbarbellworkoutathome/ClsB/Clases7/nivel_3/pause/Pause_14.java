/*
 * Runs a 10-second rest countdown before the next exercise of a giant set and shows that
 * exercise's name and looping animation while the time runs out. A CountDownTimer updates the
 * seconds label and progress bar on each tick and records timeRemaining; the isPaused and
 * isCanceled flags make the running timer cancel itself on its next tick. The continuar button
 * builds a fresh timer from timeRemaining, and onStop/onStart use resumeOnStart to pause and
 * resume around the activity leaving the screen. When the countdown ends it opens MainActivity14.
 * The left and right buttons leave early, to MainActivity13 or MainActivity14. Ads are shown only
 * when the monthly subscription flag in the private preference file is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_3.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_3.Clase7ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_3.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_3.workouts.MainActivity14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_14 extends AppCompatActivity{

    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private int duration;
    private TextView textView;
    String ejercicio0Name;
    private TTSManager ttsManager = null;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Set by every control that pauses the rest; read by each tick, which cancels the timer
     * instead of drawing once this is true.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves via left, right or the exit dialog, so that onStop does not
     * schedule a resume for a screen that is going away.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that drew; continuar restarts the countdown from this
     * value, so it must only be written while the timer is live.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Marks that onStop interrupted a running countdown, so onStart resumes it; a rest the user
     * paused by hand stays paused.
     */
    private boolean resumeOnStart = false;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo;

    /**
     * Subscription flags live in this private file (mode 0), apart from the default preferences
     * that hold the "pito" and "voz" sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return sharedPref.edit();
    }
    /**
     * Returns false when the id has never been stored, so a user with no saved purchase is treated
     * as not subscribed and sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String id) {
        return getPreferenceObject().getBoolean(id, false);
    }
    /**
     * Uses commit, so the flag is written to disk before the call returns.
     */
    public void saveSubscribeItemValueToPref(String id, boolean value) {
        getPreferenceEditObject().putBoolean(id, value).commit();
    }

    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // Name spoken when the user goes back with the left button.
        ejercicio0Name = getResources().getString(R.string.barra_m6_8);

        ejercicioName = getResources().getString(R.string.barra_m6_1);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m6_1);

        // The gif is read from the assets folder into a byte array before GifImageView can play
        // it; the same name is passed to the detail screen.
        ejercicioGif = "barra_m6_1.gif";
        ejercicioVideo = "sZkBV9rtU_k";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            InputStream gifName = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(gifName);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // TODO Handle exception
        }

        // Tints the ejer14 indicator red with SRC_IN, which keeps the icon's shape and replaces
        // its colour.
        ImageView ejecicio14 = (ImageView) findViewById(R.id.ejer14);
        ejecicio14.setImageResource(R.drawable.ic_ejercicios);
        ejecicio14.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_07);
        final String titulo1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video1 = ejercicioVideo;

        LinearLayout info = (LinearLayout)findViewById(R.id.info);

        // Stops the animation and pauses the countdown before the detail screen opens; because
        // isPaused is already true when onStop runs, no resume is scheduled, and the rest stays
        // paused after returning until continuar is tapped.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent info = new Intent(Pause_14.this, DetailActCls.class);
                info.putExtra("titulo",titulo1);
                info.putExtra("desc",desc1);
                info.putExtra("gif",gif1);
                info.putExtra("video",video1);
                startActivity(info);
            }

        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides: when it is true the banner is hidden and never loaded,
        // and the nested biyearly and yearly checks set the same visibility again; when it is
        // false the banner is requested.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else{
            setUpBottomBanner();
        }

        //Tiempo de descanso

        TextView text_pausa = (TextView) findViewById(R.id.textPausa);
        text_pausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Rest length in seconds; everything below derives from duration, e.g. 10 gives millis
        // 10000 and a progress divisor of 100.
        String time = "10";
        duration = Integer.parseInt(time);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the falling value drains the bar in the opposite visual
        // direction.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        //Text to Speech

        ttsManager = new TTSManager();
        ttsManager.init(this);
        final long millis = duration * 1000;

        //Clases-Información

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);

        // Pauses before opening the giant-set info dialog; the countdown resumes only through
        // continuar.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoGiantSet b = new DialogInfoGiantSet(Pause_14.this);

            }
        });

        // Ticks every 100 ms. Once a pause or cancel flag is set, the next tick cancels this timer
        // without touching the display, so timeRemaining keeps the last value shown.
        countDownTimer = new CountDownTimer(millis, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, e.g. 9950 ms shows "9" and 999 ms shows "0", so
                    // the label counts 9 down to 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps the time left to a 0–100 scale: with duration 10 the divisor is 100, so
                    // 10000 ms gives 100 and 4300 ms gives 43.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }
            }

            // Plays the whistle and speaks the next exercise name according to the "pito" and
            // "voz" settings, both on by default, before moving on.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    final String ejercicioInglés = ejercicioName;

                    ttsManager.initQueue(ejercicioInglés);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with the ones below it in the same
                // task, so going back from MainActivity14 does not return to this rest.
                finishAffinity();
            }
        }.start();

        ImageView close = (ImageView) findViewById(R.id.buttonClose);

        // Opens the exit dialog and pauses; the dialog's own continue button only dismisses it, so
        // the countdown stays stopped until continuar is tapped.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina c = new  DialogCerrarRutina(Pause_14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        // Pauses, then offers a plain-text store link built from the package name through the
        // system share chooser.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + "com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(i, "Share with"));
            }

        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);

        // Resumes after any pause: clears both flags and starts a new timer from timeRemaining,
        // because a cancelled CountDownTimer cannot be restarted.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (sharedPref.getBoolean("voz", true)) {
                    final String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // If no tick has drawn yet, this is still 0 and the new timer ends at once, which
                // moves straight to MainActivity14.
                final long millis =  timeRemaining;

                // Cancels any earlier timer so that two timers never update the same label and bar
                // or both open the next screen.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer; the progress divisor still uses
                // the full duration, so the bar continues from where it stopped rather than
                // refilling.
                countDownTimer = new CountDownTimer(millis, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }

                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String ejercicioInglés = ejercicioName;

                            ttsManager.initQueue(ejercicioInglés);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);

        // Only sets the flag; the timer stops itself on its next tick, at most 100 ms later.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);

        // Setting isCanceled before leaving stops the timer and keeps onStop from scheduling a
        // resume; plain finish leaves the activities below in place.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    final String ejercicio0Inglés = ejercicio0Name;

                    ttsManager.initQueue(ejercicio0Inglés);
                }

                Intent intent = new Intent(Pause_14.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);

        // Skips the rest of the pause and opens the next exercise at once, announcing its name
        // when voice is on.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    final String ejercicioInglés = ejercicioName;

                    ttsManager.initQueue(ejercicioInglés);
                }

                Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        //Anuncios

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The interstitial is requested once here and again each time it is closed, so a later
        // show can find a loaded ad.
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

    /**
     * On a normal first start resumeOnStart is false and only the animation starts; after an
     * interrupted countdown it clicks continuar, which resumes from timeRemaining.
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

    /**
     * Only a countdown that was actually running is marked for resume; one the user had already
     * paused or left stays as it was.
     */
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

    /**
     * Back does not leave directly; it goes through the same exit dialog as the close button and
     * pauses the countdown.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina c = new  DialogCerrarRutina(Pause_14.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit dialog as soon as it is constructed; callers keep no reference to
     * it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context c) {

            final Dialog dialog = new Dialog(c);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Opens the class screen, shows the interstitial when the monthly flag is false, and
            // sets isCanceled so the timer cannot fire onFinish and move to the next exercise
            // after this activity is finished.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent clases3 = new Intent(getApplicationContext(),Clase7ActivityNivel_3.class);
                    startActivity(clases3);

                    // As with the banner, only the monthly flag matters; the nested checks have
                    // empty bodies.
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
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

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

    /**
     * Builds a request that marks DEVICE_ID as a test device and starts loading into the shared
     * interstitial instance.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Loads the bottom banner with the same test-device request; its listener callbacks do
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

    /**
     * Forwards the activity lifecycle to the banner so it pauses and resumes its refreshing with
     * the screen; the null checks cover a layout without the banner view.
     */
    @Override
    public void onResume() {
        super.onResume();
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

}
