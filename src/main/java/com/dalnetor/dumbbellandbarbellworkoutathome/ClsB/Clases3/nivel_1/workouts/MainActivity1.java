/*
 * Runs one timed exercise screen. It plays an exercise GIF from the app assets and counts down 35
 * seconds on a text label and a rotated progress bar. When the count ends it plays a whistle and
 * speaks a prompt, then moves to Pause_2. Each timer tick reads the shared isPaused and isCanceled
 * flags, and setting either flag stops the running timer at its next tick. The Continue button
 * builds a new timer from timeRemaining, and onStop and onStart use resumeOnStart to restart a
 * countdown that was cut off by leaving the screen. The banner is loaded, and the interstitial
 * shown on exit, only when the monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_1.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_1.Clase3ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_1.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_1.pause.Pause_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity1 extends AppCompatActivity {

    private TextView textView;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Setting either flag makes the current timer cancel itself on its next tick instead of
     * updating the UI. Continue clears both flags.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as recorded by the last tick. It stays 0 until a tick stores a value, and
     * Continue uses it as the length of the new timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a countdown was running, and cleared by onStart after it resumes, so
     * one stop gives at most one automatic resume.
     */
    private boolean resumeOnStart = false;
    String ejercicioName ;
    String ejercicioDesc;
    String ejercicioGif ;
    String ejercicioNext;
    String ejercicioVideo;

    /**
     * Holds the subscription flags. This file is separate from the default preferences that hold
     * the voz and pito settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice in both the banner and the interstitial requests.
     */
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
     * A key that was never saved reads as false, so a user counts as unsubscribed by default.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes the value synchronously before it returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks this screen to portrait whatever the device rotation.
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);

        ejercicioName = getResources().getString(R.string.man_m3_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_1);
        ejercicioGif = "man_m3_1.gif";
        ejercicioVideo = "HApp2x3oACg";
        // Appended to the pausa string in the prompt spoken when the exercise ends or the right
        // arrow is pressed.
        ejercicioNext = getResources().getString(R.string.man_m3_1);



        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_03);
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into memory before it is handed to the view. If the asset cannot
        // be read, the exception is swallowed and the screen goes on without animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView ejer1 = (ImageView) findViewById(R.id.ejer1);
        ejer1.setImageResource(R.drawable.ic_tool_8);;


        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing here means a countdown left running would stop while the detail screen
                // is open. The user resumes it with Continue.
                isPaused = true;
                Intent intent = new Intent(MainActivity1.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });






        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Countdown length in seconds. Both the millisecond total and the progress scale come from
        // it.
        duration =Integer.parseInt("35");

        ImageView btn_prnitInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        btn_prnitInfo.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoWeider dialog_2 = new DialogInfoWeider(MainActivity1.this);
            }
        });

        //AdView
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Check our shared preference value for automatically managed
        // subscription. Default is NO. If the subscription is automatically
        // managed then don't load the banner ad.

        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            // Only the monthly flag decides this branch. The nested biyearly and yearly checks
            // also just hide the banner, so they do not change the result.
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }

        }else {
            // Without a monthly subscription, the banner request is built and loaded.
            setUpBottomBanner();

        }


        //Continuar
        ImageView btn_Continuar = (ImageView) findViewById(R.id.continuar);
        btn_Continuar.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the last tick's value. For example, a pause at 12,400 ms starts a
                // new 12,400 ms timer.
                long resumeMillis = timeRemaining;
                // Cancels the old timer first so that two timers never write to the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(resumeMillis, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            this.cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Dividing by duration*10 maps the full 35,000 ms to 100. For example,
                            // 17,500 / 350 = 50, so the bar moves from 100 toward 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                if (sharedPref.getBoolean("voz", true)) {
                    final String textToSpeech = getResources().getString(R.string. sn_weiter);
                    // ttsManager is created later in onCreate, but before any click can be
                    // handled, so it is set by the time this runs.
                    ttsManager.initQueue(textToSpeech);
                }

            }
        });

        //Pausa
        ImageView btn_Pausa = (ImageView) findViewById(R.id.pausa);
        btn_Pausa.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    final String textToSpeech = getResources().getString(R.string. sn_pause);
                    ttsManager.initQueue(textToSpeech);
                }
                // Only sets the flag. The timer cancels itself on its next tick and leaves
                // timeRemaining at the last recorded value.
                isPaused = true;
            }
        });

        //Left
        ImageView left = (ImageView) findViewById(R.id.left);
        View.OnClickListener leftListener = new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Creating the dialog object shows it, and no reference to it is needed
                // afterwards.
                DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
                // isCanceled is set as well, so onStop will not arm the automatic resume if the
                // user then leaves the screen.
                isCanceled = true;
            }
        };
        left.setOnClickListener(leftListener);

        //Right
        ImageView right = (ImageView) findViewById(R.id.right);
        View.OnClickListener rightListener = new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                isPaused = true;
                // Both flags stop the running timer before the pause screen opens.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String textToSpeech = getResources().getString(R.string. pausa) + ejercicioNext;
                    ttsManager.initQueue(textToSpeech);
                }
                Intent intent = new Intent(MainActivity1.this, Pause_2.class);
                startActivity(intent);
                // Passing 0 for both animations removes the transition between screens. Unlike
                // onCountdownFinish, this path does not call finish.
                overridePendingTransition(0, 0);
            }
        };
        right.setOnClickListener(rightListener);

        //Boton Salir
        ImageView btn_close = (ImageView) findViewById(R.id.buttonClose);
        btn_close.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                // Unlike the left arrow, this sets only isPaused. If the activity then stops,
                // onStop sees a paused state and does not arm resume.
                isPaused = true;
            }
        });

        //Boton Compartir
        ImageView btn_share = (ImageView) findViewById(R.id.buttonShare);
        btn_share.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                // Add data to the intent, the receiving app will decide
                // what to do with it.
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain from the opposite end as the value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);


        // 35 × 1000L = 35,000 ms. Using long arithmetic keeps larger durations from overflowing
        // int.
        long durationInMillis = (long) duration * 1000L;

        // The first countdown starts as soon as the screen is created, with a tick every 100 ms.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                if (isPaused || isCanceled) {
                    this.cancel();
                } else {
                    // Integer division shows whole seconds, so 12,400 ms is shown as 12.
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }

            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }

        }.start();


        //MInist
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Requests a new ad after each close, so the next show has a fresh one to use.
        mInterstitialAd.setAdListener(new AdListener() {
            //Admob will request new ad when ad is dismissed
            @Override
            public void onAdClosed() {
                requestNewInterstitial();

            }
        });

        // The first interstitial load runs whatever the subscription state. Only showing it is
        // gated by the flag.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starts the GIF on every start, because onStop stops it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the Continue handler. It rebuilds the timer from timeRemaining and speaks the
            // resume prompt when voz is enabled.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running arms resume, so a screen the user paused stays
        // paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once rather than waiting for the next tick while the activity is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the exit confirmation instead of leaving, and it pauses the countdown while
        // the dialog is up.
        DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity1.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {

        // Zeroes the bar, since the last tick can leave a small value showing.
        progressBar.setProgress(0);
        // The whistle follows the pito preference, which is on by default.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            final String textToSpeech = getResources().getString(R.string. pausa) + ejercicioNext;
            ttsManager.initQueue(textToSpeech);
        }
        startActivity(new Intent(this, Pause_2.class));
        overridePendingTransition(0, 0);
        // Finishing removes this screen, so going back from the pause screen does not return to a
        // finished countdown.
        finish();
    }

    //Bottom Banner
    private void setUpBottomBanner() {

        //AdView
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Start loading the ad for the bottom banner.
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so banner load and close events have no effect here.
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
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        // The null check covers a pause that arrives before onCreate has assigned the banner.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Lets the banner pick up again after onPause paused it.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

    }
    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the banner's resources when the activity ends.
            mBottomBanner.destroy();
        }
    }

    /**
     * The constructor builds and shows the dialog. Callers only create an instance and never keep
     * it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context activity) {
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by tapping outside or pressing back does not resume the timer; the user
            // must press Continue on the main screen.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show through without a
            // rectangular frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //Boton cerrar
            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btnSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btn_Continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            //======================  CONFIG SWITCH|BUTTONS  =========================

            cerrar.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            btnSalir.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // Opens the level screen. This activity is finished below.
                    startActivity(new Intent(getApplicationContext(), Clase3ActivityNivel_1.class));
                    // As with the banner, only the monthly flag matters here. The interstitial is
                    // shown just for users without a monthly subscription.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                            }
                        }
                    }else {
                        mInterstitialAd.show();
                    }

                    // Set before finish so that the onStop that follows does not arm
                    // resumeOnStart.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Only closes the dialog. The countdown stays paused until Continue on the main screen
            // is pressed.
            btn_Continuar.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Builds a request tagged with the test device and loads it. This runs once in onCreate and
     * again after every interstitial close.
     */
    private void requestNewInterstitial() {

        // create ad request
        AdRequest adRequest2 = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest2);
    }
}
