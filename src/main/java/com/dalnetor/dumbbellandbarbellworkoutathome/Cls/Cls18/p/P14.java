/*
 * A single timed exercise screen in a workout sequence. It loads an animated GIF from assets and
 * runs a 40-second countdown that updates a text label and a progress bar. When the countdown
 * ends, it plays a whistle and speaks the exercise name if the preferences allow, then opens M14
 * and clears the task. Pause, info, share and close all set isPaused, and the running timer
 * cancels itself on its next tick; continue starts a fresh timer from timeRemaining. Subscription
 * flags in the "MyPrfDB" preference file decide whether the bottom banner loads and whether an
 * interstitial shows on exit.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.Cl18Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.DialogInfoClases18NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.w.M13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.w.M14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P14 extends AppCompatActivity {

    /**
     * Mode 0 is Context.MODE_PRIVATE, and each call reopens the same named file. The subscription
     * flags live here, apart from the default preferences that hold the sound settings.
     */
    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref=getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for any item id never stored, so a fresh install counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemId){
        return getPreferenceObject().getBoolean(itemId, false);
    }
    /**
     * commit() writes synchronously; its boolean result is dropped.
     */
    public void saveSubscribeItemValueToPref(String itemId, boolean value){
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }


    /**
     * Set once in onCreate. The listeners and timers read them later for speech and for the detail
     * screen's extras.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private GifImageView gifImageView;

    /**
     * Both timers check these flags on every tick and cancel themselves when either is true.
     * isCanceled additionally marks that the user is leaving this screen.
     */
    private boolean isPaused = false, isCanceled = false;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds. It is also the divisor base that scales milliseconds into
     * progress units.
     */
    private int duration;
    private SharedPreferences sharedPref;

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Milliseconds left at the last tick taken while running. The continue button starts its
     * replacement timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a running countdown was interrupted, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;
    private TTSManager ttsManager = null;
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z08);
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";

        final TextView titu = findViewById(R.id.titulo);
        titu.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole asset is read into memory before it is handed to the view. An IOException is
        // swallowed, leaving no bytes set on the view.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored){}

        ImageView ejer14 = findViewById(R.id.ejer14);
        ejer14.setImageResource(R.drawable.ic_ejercicios);
        ejer14.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView img = findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_18);

        // Local copies taken now so the anonymous click listener below can capture them.
        final String t = ejercicioName;
        final String d = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opening details pauses the countdown. The timer stops within one 100 ms tick,
                // and timeRemaining keeps its value for a later resume.
                gifImageView.stopAnimation();
                isPaused = true;

                final Intent detail = new Intent(P14.this, DetailActCls.class);
                detail.putExtra("titulo", t);
                detail.putExtra("desc", d);
                detail.putExtra("gif", g);
                detail.putExtra("video", v);
                startActivity(detail);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner ends up GONE whenever the monthlyId flag is true, whatever the other two
        // flags hold. Only when that flag is false does setUpBottomBanner load an ad.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else
        {
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsed from a fixed string, so duration is 40 seconds and amount below is 40000 ms.
        String countdown = "40";
        duration = Integer.parseInt(countdown);

        progressBar = findViewById(R.id.progressBar);
        // The bar is rotated half a turn, which reverses the direction in which its progress is
        // drawn.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The int product is widened to long after multiplying, e.g. 40 * 1000 = 40000.
        long amount = duration * 1000;

        ImageView buttonInfoMain = findViewById(R.id.buttonInfoClases);
        buttonInfoMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases18NoEquip(P14.this);
            }
        });

        // Ticks every 100 ms. Progress k = millis / (duration * 10), so with duration 40 the
        // divisor is 400: 40000 ms gives 100 and 20000 ms gives 50. The label shows truncated
        // seconds, so 39999 ms reads 39.
        countDownTimer = new CountDownTimer(amount, 100) {

            @Override
            public void onTick(long millis) {
                // Pausing never stops the timer directly; it stops here on the next tick.
                // timeRemaining is not updated on that tick, so it keeps the last running value.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millis / 1000));
                    int k = (int) (millis / (duration * 10));
                    progressBar.setProgress(k);
                    timeRemaining = millis;
                }

            }

            @Override
            public void onFinish() {
                //Mueve a la siguiente actividad cuando se estableció como progreso completo
                if (sharedPref.getBoolean("pito",true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String name_exe = ejercicioName;
                    ttsManager.initQueue(name_exe);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P14.this, M14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();


        // Constructing DialogCerrarRutina shows the dialog. The countdown is paused while it is
        // open.
        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogCerrarRutina dialogCerrar = new DialogCerrarRutina(P14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Sends a plain-text share through the system chooser. The countdown stays paused
                // afterwards.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView buttoncontinuar = findViewById(R.id.continuar);
        buttoncontinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Speaks a cue, restarts the GIF and clears both flags before the new timer is
                // built, so its first tick is not cancelled.
                if (sharedPref.getBoolean("voz", true)) {
                    String text_speech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text_speech);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The new timer resumes from the saved time. For example, pausing at 25300 ms left
                // gives a 25300 ms timer whose first progress is 25300 / 400 = 63.
                long time = timeRemaining;
                // A fresh timer replaces the cancelled one. Like the first timer, its onFinish
                // follows the "pito" and "voz" settings.
                if (countDownTimer != null) {
                    // Cancelling before replacing keeps two timers from writing to the same views.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(time, 100) {
                    @Override
                    public void onTick(long millis) {
                        // Same tick rule as the first timer, with the condition inverted.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millis / 1000));
                            int k = (int) (millis / (duration * 10));
                            progressBar.setProgress(k);
                            timeRemaining = millis;
                        } else {
                            cancel();
                        }

                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito",true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String name_exe = ejercicioName;
                            ttsManager.initQueue(name_exe);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P14.this, M14.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses without cancelling, so continue can resume from timeRemaining.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }

        });

        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags makes the running timer cancel itself. Only this activity is
                // finished, and M13 opens in its place.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent2 = new Intent(P14.this, M13.class);
                startActivity(intent2);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips straight to M14 without waiting for the countdown. Unlike onFinish, it
                // uses finish() rather than finishAffinity().
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent1 = new Intent(P14.this, M14.class);
                startActivity(intent1);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Interstitial shown only from the exit dialog. Its listener requests a fresh ad after
        // each close, so one can be loaded for the next exit.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial
                requestNewInterstitial();
            }
        });
        // The first load starts here, so an ad may be ready before the user ever exits.
        requestNewInterstitial();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // The GIF stopped in onStop is restarted. If onStop interrupted a running countdown, the
        // continue click is replayed, which includes its spoken cue and a new timer from
        // timeRemaining.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume; one the user paused stays paused on
        // return. The timer is cancelled directly rather than waiting for its next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit confirmation instead of finishing, and pauses the countdown like the
        // close button.
        DialogCerrarRutina dialogCerrar = new DialogCerrarRutina(P14.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

        private void requestNewInterstitial() {
        // Every request registers DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
    /**
     * Creates and loads bottom banner to the banner holder on the layout.
     * Called when purchase not detected
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so the load outcome changes nothing on screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return to the app after tapping on an ad.
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // Banner lifecycle calls follow the activity's resume, pause and destroy.
        if(mBottomBanner!=null){
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner!=null){
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mBottomBanner!=null){
            mBottomBanner.destroy();
        }
    }
    /**
     * Its constructor builds and shows the dialog. Being an inner class, it reaches the activity's
     * flags, preferences and interstitial.
     */
    private class  DialogCerrarRutina {
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // When cancelable, Back or an outside tap dismisses it. The countdown then stays
            // paused until the screen's continue button is tapped.
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view){
                    // The routine screen is opened, and this activity is finished at the end.
                    startActivity(new Intent(getApplicationContext(), Cl18Act.class));

                    // The interstitial is shown only when the monthlyId flag is false. When that
                    // flag is true, nothing further happens here.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Setting isCanceled stops any running timer on its next tick. This activity is
                    // then finished.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }

            });
            // Like the close icon, it only dismisses. The timer is not restarted until the main
            // continue button is pressed.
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
