/*
 * Runs one timed exercise screen of a giant-set workout. It shows the exercise title and an
 * animated GIF read from assets, counts down 35 seconds on a text view and a progress bar, and
 * then moves on to the next pause screen. The countdown, the pause and continue buttons and the
 * lifecycle callbacks share the flags isPaused and isCanceled and the stored timeRemaining. A
 * running timer cancels itself on its first tick after a flag is set, and continue starts a fresh
 * timer from timeRemaining. Spoken cues go through a TTSManager and the whistle through SoundPool,
 * each gated by a preference that defaults to on. Subscription flags in a private preference file
 * decide whether the bottom banner and the exit interstitial are shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.Clase1ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.pause.Pause_5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.pause.Pause_6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Name of the private preference file (mode 0) that holds the subscription flags; it is
     * separate from the default preferences that hold the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences mSharedPref= this.getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        SharedPreferences.Editor e=mSharedPref.edit();
        return e;
    }
    private SharedPreferences getPreferenceObject() {
        SharedPreferences mSharedPref = this.getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return mSharedPref;
    }
    /**
     * Reads a subscription flag by SKU id; an id that was never saved reads as false, so the ad
     * paths are the ones taken by default.
     */
    public boolean getSubscribeItemValueFromPref(String skuId) {
        return getPreferenceObject().getBoolean(skuId, false);
    }
    /**
     * commit writes synchronously, and its boolean result is not used here.
     */
    public void saveSubscribeItemValueToPref(String skuId, boolean isPurchased) {
        getPreferenceEditObject().putBoolean(skuId, isPurchased).commit();
    }

    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length of one exercise in seconds; the progress math divides by duration * 10, so it must
     * not be zero.
     */
    private int duration;

    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left, as saved by the last tick of a running timer; the continue button
     * restarts from this value. It stays 0 until the first tick has run.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart can resume it by
     * clicking the continue button.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    //region [ON CREATE]===========================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        //region [EJERCICIO]

        ejercicioName = getResources().getString(R.string.man_m1_7);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_7);
        ejercicioGif = "man_m1_7.gif";
        ejercicioVideo = "tS0dRJl1nf0";
        ejercicioNext = getResources().getString(R.string.man_m1_22);

        ImageView img = (ImageView)findViewById(R.id.image); img.setImageResource(R.drawable.clases_b_01);

        TextView title = (TextView)findViewById(R.id.titulo); title.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            InputStream inputStream = null;
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Copies of the exercise fields that the info button passes as extras to the detail
        // screen.
        String titu = ejercicioName;
        String des = ejercicioDesc;
        String g = ejercicioGif;
        String v = ejercicioVideo;

        //region [BOTON INFO] ------------------------
        LinearLayout info = (LinearLayout)findViewById(R.id.info);

        // Cargar imagenes Botones ==============================
        ImageView ejer5 = (ImageView)findViewById(R.id.ejer5); ejer5.setImageResource(R.drawable.ic_tool_8);
        // Opening the detail screen pauses the countdown. When the user returns, onStop found
        // isPaused already true and did not set resumeOnStart, so the timer stays paused until
        // continue is pressed.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(MainActivity5.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });
        //endregion

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 35 seconds; the first timer below therefore runs 35 * 1000 = 35000 ms.
        String seg = "35" ;
        int num = Integer.parseInt(seg);
        duration = num;
        //endregion

        // INFO EJERCICIOS  ----------------------------------------------------------------------------
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoGiantSet dialogoInfo = new DialogInfoGiantSet(MainActivity5.this);
            }
        });

        // ANUNCIOS BOTTOM ==============================
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is stored as true; the nested biyearly
        // and yearly checks only set the same visibility again. In every other case a banner is
        // loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)== true){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)== true){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)== true){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        ImageView start = (ImageView) findViewById(R.id.continuar);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the last value saved by a running timer's onTick. The paused timer
                // is cancelled first, so only this new one keeps counting.
                long countdownTime = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // If continue is pressed before any tick has saved a value, timeRemaining is still
                // 0, and the new timer starts with no time left.
                countDownTimer = new CountDownTimer(countdownTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Pausing works by setting flags. Each timer checks the flags every 100 ms
                        // and cancels itself on the first tick after a pause or navigation.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division shows whole seconds rounded down, so 34999 ms shows
                            // 34.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Worked example with duration 35: 35 * 10 = 350, so 35000 ms gives
                            // 100, 17500 ms gives 50 and 349 ms gives 0. The value falls from 100
                            // to 0 over the exercise.
                            int progressPercentage = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressPercentage);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // The voice cue defaults to on when the "voz" preference has never been saved.
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeak);
                }
            }
        });
        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause only sets the flag. The running timer sees it on its next tick and cancels
                // itself, and the timeRemaining stored by the previous tick is kept for continue.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeak);
                }
                isPaused = true;
            }
        });

        // TRANSICIONES ==============================
        ImageView left = (ImageView) findViewById(R.id.left);
        // Going back cancels the countdown, speaks the pause word followed by this exercise's name
        // and opens Pause_5. Calling finish removes this screen, so it is not left on the back
        // stack.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String teil = getResources().getString(R.string.pausa);
                    String text = ejercicioName;
                    String textToSpeak = teil + text;
                    ttsManager.initQueue(textToSpeak);
                }
                Intent intent = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView right = (ImageView) findViewById(R.id.right);
        // Skipping forward announces the next exercise and opens Pause_6, the same screen that
        // onCountdownFinish opens.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String teil = getResources().getString(R.string.pausa);
                    String text = ejercicioNext;
                    String textToSpeak = teil + text;
                    ttsManager.initQueue(textToSpeak);
                }
                Intent intent = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Cerrar rutina -------------------------------------------------------------------------------------
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        // The close dialog pauses the countdown. Its own buttons never clear isPaused, so closing
        // it without leaving keeps the timer paused until continue is pressed.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Compartir aplicación -------------------------------------------------------------------------------------
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated by 180 degrees, the bar fills from the opposite end, so it empties toward that
        // side as the value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // ttsManager is created only here, after the click listeners are set. The listeners read
        // the field when they are clicked, so they see this instance.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //region [TIEMPO y FINISH]
        long countdownTime = duration * 1000;
        // The first countdown starts as soon as the screen is created. progressBar and textView
        // must already be assigned above, since its ticks write to them.
        countDownTimer = new CountDownTimer(countdownTime, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progressPercentage = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressPercentage);
                    timeRemaining = millisUntilFinished;
                }
            }
            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
        //endregion

        // ANUNCIOS INTERSTICIALES===============================
        mInterstitialAd = new InterstitialAd(getApplicationContext());

        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        boolean isLoaded = mInterstitialAd.isLoaded();

        // Each closed interstitial triggers a new load, so a later show finds a fresh ad.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // Starts the first load at creation, so an ad can be ready by the time the exit dialog is
        // confirmed.
        requestNewInterstitial();
    }

    @Override
    protected void onStart(){
        super.onStart();
        // start()
        gifImageView.startAnimation();
        // Resuming by clicking continue reuses that button's logic: a new timer from
        // timeRemaining, the GIF restarted and the spoken cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop(){
        super.onStop();
        // Only a countdown that is actually running is interrupted and marked for resume. One the
        // user already paused stays paused when the screen comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels directly instead of waiting for the next tick to notice the flag.
            countDownTimer.cancel();
        }
        // stop()
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back opens the close dialog instead of finishing. The countdown
        // is paused while the dialog is shown.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //region [COUNTDOWN (onCountdownFinish)]======================
    private void onCountdownFinish() {
        // Called only from a timer's onFinish. It sets the bar to 0 and plays the whistle and the
        // next-exercise announcement when their preferences allow (both default to true). It then
        // replaces this screen with Pause_6 without a transition animation.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String teil = getResources().getString(R.string.pausa);
            String text = ejercicioNext;
            String textToSpeak = teil + text;
            ttsManager.initQueue(textToSpeak);
        }
        startActivity(new Intent(MainActivity5.this, Pause_6.class));
        overridePendingTransition(0, 0);
        finish();
    }
    //endregion

    //region [ANUNCIOS BOTTOM]==========================================
    private AdView mBottomBanner ;
    private void setUpBottomBanner() {
        // Each ad request here and in requestNewInterstitial registers DEVICE_ID as a test device.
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
        // The banner view follows the activity lifecycle: it resumes here, pauses in onPause and
        // is destroyed in onDestroy.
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
    //endregion

    //region [ANUNCIOS INTERSTICIALES]==================================
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
    //endregion

    // dialogo Cerrar-Rutina
    private class DialogCerrarRutina {
        /**
         * Builds and shows the dialog from within the constructor; callers only create it and keep
         * no reference.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSI = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonNO = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            // Leaving the routine opens Clase1ActivityNivel_3 and shows the interstitial unless
            // the monthly flag is true. It then marks the countdown cancelled and finishes this
            // screen.
            buttonSI.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getApplicationContext(), Clase1ActivityNivel_3.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)== true){
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)== true){
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)== true){
                            }
                        }
                    }else {
                        mInterstitialAd.show();
                    }
                    // isCanceled makes any timer still alive cancel itself on its next tick, so it
                    // cannot reach onFinish and open Pause_6 after this screen has closed.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            buttonNO.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Continuing only dismisses the dialog, and the user resumes with the continue
                    // button.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
