/*
 * An Android screen that runs one timed exercise step. It shows an animated GIF from assets and
 * counts down 40 seconds with a text readout and a progress bar. When the countdown ends it
 * whistles, speaks the next exercise and hands off to the P2 screen. The buttons and lifecycle
 * callbacks steer the countdown through the shared isPaused and isCanceled flags: each timer tick
 * checks them and cancels itself when either is set, and Continue builds a new timer from
 * timeRemaining. Stored subscription flags decide whether banner and interstitial ads load.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent16.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent16.Clase6Nivel1Entreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent16.DialogInfoClases6Nivel1Entreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent16.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M1 extends AppCompatActivity {

    // steuerung

    private GifImageView gifImageView;
    /**
     * Assigned near the end of onCreate, before the first timer is created, so every tick can
     * write to it.
     */
    private TextView textView;
    private ProgressBar progressBar;

    //  Shared Preferences

    public static final String PREF_FILE = "MyPrfDB";


    /**
     * Default preferences, read for the "voz" (speech) and "pito" (whistle) toggles; separate from
     * the PREF_FILE store that holds subscription flags.
     */
    private SharedPreferences sharedPref;

    /**
     * Seconds for this step, used both to size the first timer and as the divisor that turns
     * remaining milliseconds into progress.
     */
    private int duration;

    /**
     * Null until onCreate calls init; the click handlers that queue speech can only run after
     * that.
     */
    private TTSManager ttsManager = null;


    // milliseconds

    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last millisecond count recorded by a running tick; stays 0 until the first tick, and
     * Continue restarts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when a countdown was running, so onStart knows to restart it.
     */
    private boolean resumeOnStart = false;

    // clase

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    // definition Pref

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key has never been stored, so a missing flag counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);

    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously and blocks until the value is stored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    // definition AD

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;


    // Inicio

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The screen is locked to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        // buttonInfoClases

        ImageView mInfoClasesButton = (ImageView) findViewById(R.id.buttonInfoClases);

        // Opening the info dialog only sets isPaused; the timer cancels on its next tick and stays
        // stopped until Continue is pressed.
        mInfoClasesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno16(M1.this);

            }
        });



        // clase

        ejercicioName = getResources().getString(R.string.z11);
        ejercicioDesc = getResources().getString(R.string.Desc_z11);
        ejercicioGif = "z11.gif";
        ejercicioVideo = "FgA3zq0ygXE";
        ejercicioNext = getResources().getString(R.string.z15);

        // imagen_clase

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_06);

        // titulo_clase

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        // ejercicio

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Starts as an empty array; if opening the asset fails, the exception is swallowed and the
        // screen works on without an animation.
        byte[] bytes = new byte[0];
        try {
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {

        }

        // titulo_Dialogo

        String titu = ejercicioName;
        // Effectively final locals, so the anonymous click listener below can capture them.
        String des = ejercicioDesc;
        String g = ejercicioGif;
        String v = ejercicioVideo;

        // icon_Ejercicio

        ((ImageView) findViewById(R.id.ejer1)).setImageResource(R.drawable.ic_tool_8);


        LinearLayout mButton2 = (LinearLayout) findViewById(R.id.info);

        mButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen receives the exercise under the keys "titulo", "desc", "gif"
                // and "video".
                Intent intent = new Intent(M1.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);


            }
        });

        // TEMP TIME

        // Accediendo a las preferencias
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses the literal, giving a 40-second step.
        duration = Integer.parseInt("40");

        // banner

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is loaded only when the monthly flag is false; the nested checks only hide it
        // again, so the biyearly or yearly flag alone never hides it.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){

            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){

                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                    mBottomBanner.setVisibility(View.GONE);

                }
            }

        } else {

            setUpBottomBanner();
        }


        /// Botones

        // Button_Continuar

        ImageView mButton = (ImageView) findViewById(R.id.continuar);
        // Continue restarts the animation, clears both flags and builds a fresh timer from the
        // saved remaining time.
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                long duracion = timeRemaining;

                // Cancelling the old timer first keeps two timers from running at once and both
                // reaching onCountdownFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duracion, 100) {

                    public void onTick(long millisUntilFinished) {

                        // A pause or cancel takes effect on the next tick, at most about 100 ms
                        // later, and the timer is cancelled rather than suspended; the remaining
                        // time lives on in timeRemaining.
                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor uses the full duration, so a resumed timer keeps the bar
                            // where it left off: with 12000 ms left, 12000 / (40 * 10) = 30.
                            int progreso = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progreso);
                            timeRemaining = millisUntilFinished;

                        } else {

                            cancel();

                        }
                    }

                    public void onFinish() {

                        onCountdownFinish();
                    }

                }.start();

                // Speech is on unless "voz" has been stored as false.
                if (sharedPref.getBoolean("voz", true)) {

                    String numero = getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(numero);

                }

            }
        });


        // Button_Pausar

        ImageView mButton3 = (ImageView) findViewById(R.id.pausa);
        mButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Pause stops only the animation and sets the flag; the timer cancels itself on
                // its next tick.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {

                    String numero = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(numero);

                }

                isPaused = true;

            }
        });



        // ButtonCerrarRutina

        ImageView left = (ImageView) findViewById(R.id.left);
        // The left arrow, the close button and Back all open the same confirm dialog and pause.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                new DialogCerrarRutina(M1.this);

                gifImageView.stopAnimation();

                isPaused = true;

            }
        });

        // Button_Skip

        ImageView right = (ImageView) findViewById(R.id.right);
        // Skip sets both flags, so the timer cancels and a later onStop will not arm
        // resumeOnStart. Unlike onCountdownFinish, it does not finish this screen, so it stays on
        // the back stack under P2.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String vor = getResources().getString(R.string.pausa);
                    String numero = ejercicioNext;

                    // The pause phrase and the next exercise name are joined with no separator.
                    ttsManager.initQueue(vor + numero);

                }

                // Open pause screen

                Intent intent2 = new Intent(M1.this, P2.class);
                startActivity(intent2);
                overridePendingTransition(0, 0);

            }
        });




        // buttonClose

        ImageView mButtonClose = (ImageView) findViewById(R.id.buttonClose);

        mButtonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                new DialogCerrarRutina(M1.this);

                gifImageView.stopAnimation();

                isPaused = true;

            }
        });


        // buttonShare

        ImageView mButtonShare = (ImageView) findViewById(R.id.buttonShare);

        mButtonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                gifImageView.stopAnimation();

                isPaused = true;

                // The Play Store link for this package is sent as plain text through the system
                // chooser.
                final String appPackageName = "com.dalnetor.dumbbellandbarbellworkoutathome";

                Intent shareIntent = new Intent(Intent.ACTION_SEND);

                shareIntent.setType("text/plain");

                String Body = "https://play.google.com/store/apps/details?id="+appPackageName;

                shareIntent.putExtra(Intent.EXTRA_TEXT, Body);

                startActivity(Intent.createChooser(shareIntent, "Share with"));



            }
        });

        // ProgressBar

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turns the progress bar 180 degrees.
        Float valorEntero = Float.valueOf(180);
        progressBar.setRotation(valorEntero);
        textView = (TextView) findViewById(R.id.timer);

        // init TTS manager
        ttsManager = new TTSManager();
        // TTS is initialised before the first timer starts, so speech is ready for any handler.
        ttsManager.init(this);



        // Temp

        long duration_millisecond = duration * 1000;

        // The first countdown starts as soon as the screen is created, ticking every 100 ms.
        countDownTimer = new CountDownTimer(duration_millisecond, 100) {

            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {

                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progreso = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progreso);
                    timeRemaining = millisUntilFinished;

                } else {

                    cancel();

                }
            }

            public void onFinish() {

                onCountdownFinish();
            }

        }.start();

        // AD interstitial

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Loading a new ad after each close means the next show call has one to display.
        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {

                requestNewInterstitial();
            }

        });

        requestNewInterstitial();

    }

    // Start AnimatedGIF

    @Override
    protected void onStart() {
        super.onStart();

        gifImageView.startAnimation();

        // The flag is cleared first, then a simulated Continue click rebuilds the timer from
        // timeRemaining and speaks the resume phrase.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    // Stop AnimatedGIF

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was running is marked for resume; a paused or skipped one stays
        // stopped after the app returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();

    }

    //  Show close dialog on back press

    @Override
    public void onBackPressed() {

        // Back does not leave the screen directly; it asks for confirmation and pauses the
        // countdown.
        new DialogCerrarRutina(M1.this);
        gifImageView.stopAnimation();

        isPaused = true;

    }

    // CountDownTimer finished

    private void onCountdownFinish() {

        // Zeroed here because the last tick can leave the bar slightly above zero.
        progressBar.setProgress(0);

        // The whistle plays unless "pito" has been stored as false.
        if (sharedPref.getBoolean("pito", true)){

            SoundPool.playWhistle(getApplicationContext());

        }

        if (sharedPref.getBoolean("voz", true)) {

            String vor = getResources().getString(R.string.pausa);
            String numero = ejercicioNext;

            ttsManager.initQueue(vor + numero);

        }

        Intent intent = new Intent(M1.this, P2.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        // Finishing keeps this exercise off the back stack, so Back from P2 does not return to a
        // stopped timer.
        finish();

    }


    // Start DialogCerrarRutina

    private class DialogCerrarRutina {

        /**
         * Builds and shows the dialog inside the constructor, so creating the object is all a
         * caller needs to do.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog can be dismissed by Back or an outside tap, leaving the countdown paused.
            dialog.setCancelable(true);

            // A transparent window background lets the layout's own shape show through.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.dialog_cerrar_rutina);


            // buttonClose

            ImageView mButtonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);


            mButtonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    dialog.dismiss();

                }
            });

            // Button Yes/ Ja

            Button mButton = (Button) dialog.findViewById(R.id.buttonSalir);

            mButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    // Clears every activity in the task, then opens the class overview screen.
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel1Entreno16.class);
                    startActivity(intent);

                    // IntAd

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){

                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);

                        }

                    } else {

                        mInterstitialAd.show();

                    }

                    // Isrunning

                    isCanceled = true;

                }
            });

            // Button No/ Nein

            Button mButtonNo = (Button) dialog.findViewById(R.id.buttonContinuar);

            mButtonNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    // Declining only closes the dialog; the timer stays paused until Continue is
                    // pressed.
                    dialog.dismiss();
                }
            });


            dialog.show();


        }

    }

    // banner

    private void setUpBottomBanner() {


        AdRequest.Builder builder = new AdRequest.Builder();

        // Requests from the listed device are served as test ads.
        builder.addTestDevice(DEVICE_ID);

        AdRequest adRequ = builder.build();

        mBottomBanner.loadAd(adRequ);

        // Both callbacks are empty, so the listener changes nothing.
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {

            }
        });
    }

    // banner lifecycle

    @Override
    public void onResume() {
        // The banner is paused and resumed with the activity and destroyed with it; the null
        // checks cover the field before onCreate assigns it.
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

    /**
     * Shared by onCreate and the close callback; it uses the same test-device setting as the
     * banner.
     */
    private void requestNewInterstitial() {

        AdRequest.Builder builder = new AdRequest.Builder();

        builder.addTestDevice(DEVICE_ID);

        AdRequest adRequest = builder.build();
        mInterstitialAd.loadAd(adRequest);
    }

}
