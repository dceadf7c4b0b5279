/*
 * Runs one timed exercise screen of a workout sequence. It loads an animated GIF from assets,
 * counts down 40 seconds with a text readout and a progress bar, and moves to P14 when the time
 * runs out or the right arrow is pressed; the left arrow moves to P13. Pause and continue share
 * the isPaused, isCanceled and timeRemaining fields: a pause makes the next tick cancel the timer,
 * and continue builds a new timer from the last remembered remaining time. onStop and onStart
 * reuse that path so the countdown resumes when the screen comes back. Voice prompts and the
 * whistle follow default-preference flags, and ads follow subscription flags kept in a separate
 * preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2.C7ActN2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2.DialogInfoClases7Nivel2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2.p.P14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M13 extends AppCompatActivity {

    private TTSManager ttsManager = null;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    /**
     * Set by pause, the info and share buttons, the exit dialog and onStop. A running timer
     * cancels itself on its next tick once this or isCanceled is true.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves through the arrows or the exit dialog; only the continue button
     * clears it.
     */
    private boolean isCanceled = false;
    /**
     * Remaining time in milliseconds from the last tick that ran while unpaused; continue restarts
     * the countdown from it. It stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Marks that onStop interrupted a running countdown, so onStart should resume it.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;

    /**
     * Private preference file holding the subscription flags, kept apart from the default
     * preferences used for the voice and whistle settings.
     */
    public static final String PREF_FILE= "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * A product ID that was never saved reads as false, meaning not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String PRODUCT_ID) {
        return getPreferenceObject().getBoolean(PRODUCT_ID, false);
    }

    public void saveSubscribeItemValueToPref(String PRODUCT_ID, boolean value) {
        // commit writes synchronously before it returns.
        getPreferenceEditObject().putBoolean(PRODUCT_ID, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //BARRA CLASE - BOTON INFO
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The countdown is paused here by isPaused, and closing the info dialog does not
                // resume it; only continue restarts the timer.
                DialogInfoClases7Nivel2 modal = new DialogInfoClases7Nivel2(M13.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z39);
        ejercicioDesc = getResources().getString(R.string.Desc_z39);
        ejercicioGif = "z39.gif";
        ejercicioVideo = "GzjEFH4ioqY";
        ejercicioNext = getResources().getString(R.string.z75);

        ImageView ejercicio_image = (ImageView) findViewById(R.id.image);
        ejercicio_image.setImageResource(R.drawable.clases_07);
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //TIPO EJERCICIO GIF
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // If the asset is missing or unreadable, the IOException is swallowed and the screen
            // runs without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //INFO EJERCICIO
        final String titulo_ejer = ejercicioName;
        final String desc_ejer = ejercicioDesc;
        final String video_ejer = ejercicioVideo;
        final String gif_ejer = ejercicioGif;
        ImageView iconInfo = (ImageView) findViewById(R.id.ejer13);
        iconInfo.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent goEjercicioName = new Intent(M13.this, DetailActCls.class);
                goEjercicioName.putExtra("titulo",titulo_ejer);
                goEjercicioName.putExtra("desc",desc_ejer);
                goEjercicioName.putExtra("gif",gif_ejer);
                goEjercicioName.putExtra("video",video_ejer);
                startActivity(goEjercicioName);
            }
        });

        // -- V:Pref
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Exercise length in seconds. The countdown runs duration*1000 ms and progress divides by
        // duration*10, so 40 gives 40000 ms and a starting progress of 100.
        duration = Integer.parseInt("40");

        // -- S: AdView SUBS
        mBottomBanner= (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true; the nested biyearly and yearly
        // checks only repeat the same hide. In every other case the banner is loaded.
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
        // --S: AdView SUBS
        // -- V:Pref

        //BTN-CONTINUE
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        // Restarts both the GIF and a fresh countdown; onStart also triggers this after an
        // interrupted countdown.
        continuar.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                //TIMER
                final long startTime = timeRemaining;
                // The old timer is told to cancel before its reference is replaced, because it can
                // no longer be reached afterwards.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(startTime, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Seconds are truncated, so 39950 ms shows 39.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Scales the remaining milliseconds to a fraction of the full length:
                            // 20000 / (40*10) = 50, which is halfway.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;

                        } else {
                            // Pausing does not stop the timer directly. The first tick after
                            // isPaused or isCanceled turns true stops it here, so timeRemaining
                            // keeps its last running value.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                //V:TextToSpeech - voz
                if (sharedPref.getBoolean("voz", true)) {
                    String btnPause = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(btnPause);
                }
            }
        });

        //BTN-PAUSA
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // Only stops the GIF and sets isPaused; the timer stops itself on its next tick.
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();

                //V:TextToSpeech - voz
                if (sharedPref.getBoolean("voz", true)) {
                    String btnPause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(btnPause);
                }
				isPaused = true;			
            }
        });

        //BTN-LEFT
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                //V:TextToSpeech - voz
                if (sharedPref.getBoolean("voz", true)) {
                    String btnPausa = getResources().getString(R.string.pausa);
                    // Speaks the pause string followed by the current exercise name before
                    // leaving.
                    ttsManager.initQueue(btnPausa + ejercicioName);
                }

                // Opens P13 with no transition animation and finishes this screen so it does not
                // stay on the back stack.
                Intent goP13 = new Intent(M13.this, P13.class);
                startActivity(goP13);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //BTN-RIGHT
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                //V:TextToSpeech - voz
                if (sharedPref.getBoolean("voz", true)) {
                    String btnPausa = getResources().getString(R.string.pausa);
                    // Announces the next exercise, the same prompt that onCountdownFinish uses.
                    ttsManager.initQueue(btnPausa + ejercicioNext);
                }

                Intent goP14 = new Intent(M13.this, P14.class);
                startActivity(goP14);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Modal BUTTON EXIT
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opening the exit dialog pauses the countdown, and dismissing it does not resume
                // it, so the user must press continue.
                DialogCerrarRutina modal = new DialogCerrarRutina(M13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //SHARE
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String text = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //TIMER
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar half a turn reverses the direction it fills.
        progressBar.setRotation(180.0F);
        textView = (TextView) findViewById(R.id.timer);

        // Created after the listeners are attached; no click is delivered until onCreate returns,
        // so the listeners never see it null.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Setup the countdown timer
        final long startTime = duration * 1000;
        countDownTimer = new CountDownTimer(startTime, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
                else
                {
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        // The interstitial is loaded now and reloaded after each close, so one is ready when the
        // exit dialog asks to show it.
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

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Resumes a countdown that onStop interrupted by replaying the continue button. This
        // rebuilds the timer from timeRemaining and plays the voice prompt again.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume; a countdown the user paused stays paused
        // when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        DialogCerrarRutina modal = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
        return;
    }

    /**
     * Reached when the timer runs out. It empties the bar, plays the whistle and the voice prompt
     * if each is enabled, then replaces this screen with P14.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        //V: Whistle - pito
        if(sharedPref.getBoolean("pito",true)){
            SoundPool.playWhistle(getApplicationContext());
        }
        //V:TextToSpeech - voz
        if (sharedPref.getBoolean("voz", true)) {
            String btnPausa = getResources().getString(R.string.pausa);
            ttsManager.initQueue(btnPausa + ejercicioNext);
        }
        //V: Next Activity
        Intent goP14 = new Intent(M13.this, P14.class);
        startActivity(goP14);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Loads the bottom banner; it is called only when the monthly subscription flag is false.
     */
    private void setUpBottomBanner(){
        //TEST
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

    //bottom
    @Override
    public void onResume() {
        super.onResume();
        // Passes the screen's lifecycle on to the banner, so it resumes, pauses and is released
        // together with the screen.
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
     * Builds a fresh request each time; it is called from onCreate and after every interstitial
     * close.
     */
    private void requestNewInterstitial() {

        //TEST
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Builds and shows the exit confirmation dialog inside its constructor, so callers only need
     * to create an instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside the dialog or pressing back dismisses it, the same as the close
            // icon.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Finishes this task's activities, then opens C7ActN2.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C7ActN2.class));

                    // Shows the interstitial only when the monthly flag is false; the nested
                    // checks have empty bodies.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        // -- S:Show an Interstitial
                        mInterstitialAd.show();
                        // --S: Show an Interstitial
                    }

                    // Marks the countdown canceled, so a pending tick stops the timer instead of
                    // updating the views.
                    isCanceled = true;
                }
            });

            // Only closes the dialog; the countdown stays paused until the screen's continue
            // button is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
