/*
 * Runs one timed exercise screen: onCreate fills the title, animated gif and detail link from
 * string resources and assets, then starts a 45-second countdown that drives a text timer and a
 * progress bar. The timer callbacks, the pause, continue, left, right, close and back handlers and
 * the lifecycle methods coordinate only through the shared isPaused, isCanceled and timeRemaining
 * fields. Pausing just sets a flag, the next tick cancels the timer, and continuing builds a new
 * timer from the last remaining time. A finished countdown optionally whistles and speaks, opens
 * M6 and clears the task.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent6.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent6.Clase6Nivel1Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent6.DialogInfoClases6Nivel1Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent6.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent6.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P6 extends AppCompatActivity {
    /**
     * Created and initialised in onCreate; every spoken message in this screen goes through
     * initQueue and only when the "voz" preference is true.
     */
    private TTSManager ttsManager = null;

    // Declare private GifImageView instance variable
    private GifImageView gifImageView;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    // ESTABLECER TIEMPO DE EJERCICIO ENTRE SUS COMILLAS

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; also the divisor in the progress formula, so both timers scale
     * the bar against the full length.
     */
    private int duration;
    /**
     * Both flags are checked on every tick, and the timer cancels itself when either is set, so
     * handlers stop the countdown by setting a flag rather than calling cancel.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves the screen (left, right, exit dialog), which also keeps onStop from
     * scheduling a resume.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a running tick; starts at 0 and only ticks update it, and
     * the continue button restarts from it.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;

    /**
     * Default preferences holding the "pito" and "voz" sound switches, both read with a default of
     * true.
     */
    private SharedPreferences sharedPref;

    //AdMob Related
    private InterstitialAd mInterstitialAd;
    /**
     * Passed to addTestDevice in both the banner and the interstitial requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    // AdMob Banner
    private AdView mBottomBanner;

    /**
     * Subscription flags live in this separate private file (mode 0), not in the default
     * preferences used for the sound switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key was never written.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeId){
        boolean subscribeValue = getPreferenceObject().getBoolean(subscribeId,false);
        if(subscribeValue)
            return true;
        else
            return false;
    }

    /**
     * commit writes synchronously, so a read right after it sees the new value.
     */
    public void saveSubscribeItemValueToPref(String subscribeId,boolean subscribeValue){
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(subscribeId,subscribeValue);
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        // on click
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // The info dialog pauses the countdown and stops the gif; nothing here resumes them, so
        // the user must press continue.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno6(P6.this);
            }
        });

        // Spoken only by the left button, just before moving to M5.
        ejercicio0Name = getResources().getString(R.string.z28);

        ejercicioName = getResources().getString(R.string.z11);
        ejercicioDesc = getResources().getString(R.string.Desc_z11);
        // Asset file name, used both to load the animation below and as an extra for the detail
        // screen.
        ejercicioGif = "z11.gif";
        ejercicioVideo = "FgA3zq0ygXE";

        // titulo
        TextView txtTitulo = findViewById(R.id.titulo);
        txtTitulo.setText(ejercicioName);

        // gif
        // Get reference of the GifImageView
        gifImageView = findViewById(R.id.gifImageView);
        // Set the bytes of gif image as parameter
        try {
            // Reads the whole asset into memory; an IOException leaves the gif view empty while
            // the rest of the screen still works.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {}

        // ejercicios
        ImageView buttonEjercicio6 = findViewById(R.id.ejer6);
        buttonEjercicio6.setImageResource(R.drawable.ic_ejercicios);
        buttonEjercicio6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // imagen
        ImageView imagen6 = findViewById(R.id.image);
        imagen6.setImageResource(R.drawable.clases_06);

        // on click
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The detail screen opens with these four extras while this countdown stays
                // paused.
                Intent intent = new Intent(P6.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Banner AdMob Publicidad
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome: when it is stored the banner is hidden,
        // otherwise setUpBottomBanner loads an ad.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else
            setUpBottomBanner();

        TextView txtPausa = findViewById(R.id.textPausa);
        txtPausa.setText(R.string.preparate);

        // msg voz
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // progressBar
        duration = Integer.parseInt("45"); // seconds

        progressBar = findViewById(R.id.progressBar);
        // A 180-degree rotation mirrors the bar, so it shrinks toward the opposite end from its
        // default direction.
        progressBar.setRotation(180);

        // tiempo restante
        textView = findViewById(R.id.timer);

        // msg voz inicio
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 45 * 1000 = 45000 ms for the first countdown.
        long millisInFuture = duration * 1000; //1000 means 1 sec
        // ticks every 100 ms
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled){
                    // Integer division truncates, so 44999 ms shows "44".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divides by duration * 10 (450 for 45 s): 45000 ms gives 100, 22500 ms gives
                    // 50, falling to 0.
                    int increaseProgress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(increaseProgress);
                    timeRemaining = millisUntilFinished;
                } else
                    cancel();
            }

            public void onFinish() {

                // whistle
                if (sharedPref.getBoolean("pito", true)){
                    // The whistle plays when "pito" is on, here and in the restarted timer below.
                    SoundPool.playWhistle(getApplicationContext());
                }

                // title
                if (sharedPref.getBoolean("voz", true)){
                    String title = ejercicioName;
                    ttsManager.initQueue(title);
                }


                // Cleared explicitly because the last tick can leave the bar above zero.
                progressBar.setProgress(0);
                Intent intent = new Intent(P6.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity closes this screen and those below it in the task after M6
                // starts, so back from M6 does not return here.
                finishAffinity();
            }
        }.start();

        // buttonClose
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The exit dialog pauses the countdown; dismissing it does not restart the timer.
                new DialogCerrarRutina(P6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // buttonShare
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Sends a plain-text message through the system chooser.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");

                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // entrenamiento - continuar
        ImageView buttonPlay = findViewById(R.id.continuar);
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Announces the resume before the gif and timer restart.
                if (sharedPref.getBoolean("voz", true)){
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Holds 0 if continue is pressed before any tick has run.
                long millisInFuture = timeRemaining; //1000 means 1 sec
                // ticks every 100 ms
                if (countDownTimer != null) {
                    // Cancelling the old timer first stops two timers from both ticking and
                    // writing timeRemaining.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled){
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Still scaled by the full duration, so the bar continues from where
                            // it stopped: resuming at 20000 ms gives 44.
                            int increaseProgress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(increaseProgress);
                            timeRemaining = millisUntilFinished;
                        } else
                            cancel();
                    }

                    public void onFinish() {

                        // title
                        if (sharedPref.getBoolean("pito", true)){
                            // As on the first countdown, the whistle plays here when "pito" is on.
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)){
                            String title = ejercicioName;
                            ttsManager.initQueue(title);
                        }

                        // Same ending as the first countdown: clear the bar, open M6 and close the
                        // task.
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P6.this, M6.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // entrenamiento - pausa
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The running timer sees this flag on its next tick and cancels itself;
                // timeRemaining keeps the value for continue.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)){
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }

            }
        });

        // left
        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes the running timer cancel itself and stops onStop from
                // scheduling a resume.
                isPaused = true;
                isCanceled = true;

                // title
                if (sharedPref.getBoolean("voz", true)) {
                    String title = ejercicio0Name;
                    ttsManager.initQueue(title);
                }
                Intent intent = new Intent(P6.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finish closes only this screen, unlike the finishAffinity used when the
                // countdown ends.
                finish();
            }
        });

        //right
        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the left button but speaks ejercicioName and opens M6.
                isPaused = true;
                isCanceled = true;

                // title
                if (sharedPref.getBoolean("voz", true)) {
                    String title = ejercicioName;
                    ttsManager.initQueue(title);
                }

                Intent intent = new Intent(P6.this, M6.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        // AdMob Publicidad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit comes from a string resource.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Set the AdListener.
        mInterstitialAd.setAdListener(new AdListener() {
            // Reloads after each close so a later show has a fresh ad.
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // First load at creation, so the exit dialog's show has an ad to display.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {

        // Start animating the image
        super.onStart();
        // Restarts the gif on every start, even if the countdown is still paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, so resuming also speaks, restarts the gif and builds a
            // new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        // Stop animating the image
        super.onStop();
        // Only a running countdown is stopped and marked for resume; a paused one stays paused
        // when the user returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly because no tick may run while the screen is stopped to see the
            // flag.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back shows the exit dialog and pauses instead of leaving the screen.
        new DialogCerrarRutina(P6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // DialogCerrarRutina
    private class DialogCerrarRutina {

        /**
         * Builds and shows the dialog from the constructor; callers never keep the instance.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);

            // Transparent window background so only the layout's own shape shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing the dialog leaves the countdown paused.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the task and opens the Clase6Nivel1Entreno6 screen; the interstitial
                    // is shown only when the monthly flag is false.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno6.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){}
                        }
                    }else
                        mInterstitialAd.show();
                    // Set so that onStop, which runs as the screen closes, does not schedule a
                    // resume.
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Like the close icon, this only dismisses, so the countdown stays paused
                    // until continue is pressed.
                    dialog.dismiss();
                }
            });

            // Show the dialog
            dialog.show();
        }
    }

    // Request New Interstitial AdMob
    private void requestNewInterstitial() {
        // Builds a request that marks DEVICE_ID as a test device, then loads it into the shared
        // interstitial.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        // Same test-device request as the interstitial, here loaded into the banner.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // The listener's callbacks are empty, so loads and closes trigger nothing.
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // findViewById returns null when the layout lacks the view, so every banner lifecycle call
        // is guarded.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the banner whenever this screen leaves the foreground.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the banner when this screen is destroyed.
            mBottomBanner.destroy();
        }
    }
}
