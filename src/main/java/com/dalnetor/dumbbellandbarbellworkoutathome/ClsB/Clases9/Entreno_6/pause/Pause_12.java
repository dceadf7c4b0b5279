/*
 * Runs a 60-second rest countdown before a workout step: a GIF and text show the next exercise,
 * and a circular progress bar and a seconds label count down. One `CountDownTimer` drives the
 * screen. Every button or lifecycle event that should stop it sets `isPaused` or `isCanceled`, and
 * the timer then cancels itself on its next tick, keeping the last value in `timeRemaining`.
 * Resuming builds a fresh timer from that value. When time runs out, the screen optionally
 * whistles and speaks the exercise name, then opens `MainActivity12` and closes the task.
 * Subscription flags read from `PREF_FILE` decide whether banner and interstitial ads are shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_6.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_6.Clase9ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_6.DialogInfoClase9Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_6.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_6.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_12 extends AppCompatActivity {
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793"; //see logcat for device hash id
    /**
     * Name of the private preferences file that holds the subscription booleans; it is separate
     * from the default preferences used for the `pito` and `voz` switches.
     */
    public static final String PREF_FILE = "MyPrfDB";

    //InterstitialAd
    private InterstitialAd mInterstitialAd;

    //BannerAd
    private AdView mBottomBanner;

    private GifImageView gifImageView;

    //voz
    private TTSManager ttsManager = null;

    //auto
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Default app preferences, read for the `pito` (whistle) and `voz` (speech) switches; both
     * default to true when unset.
     */
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds, also the divisor base for the progress value.
     */
    private int duration;
    /**
     * Set by every control that interrupts the countdown; the running timer checks it on each tick
     * and cancels itself while it is true.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen for good, so the timer stops and `onStop` does not arrange an
     * automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that was not interrupted; the resume button restarts from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by `onStop` only when it interrupted a running countdown, so `onStart` resumes just in
     * that case.
     */
    private boolean resumeOnStart = false;

    /**
     * Spoken when going back to the previous step; it is filled with the same string as
     * `ejercicioName`.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Mode 0 is `MODE_PRIVATE`, so the file is readable only by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any id that was never saved, so users without a stored flag are treated as
     * not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String sub_item_id) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(sub_item_id, false);
    }

    public void saveSubscribeItemValueToPref(String sub_item_id, boolean status) {
        SharedPreferences.Editor edit = getPreferenceEditObject();
        edit.putBoolean(sub_item_id, status);
        // `commit` writes synchronously before returning, unlike `apply`.
        edit.commit(); //return edit.commit() if need ack.
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Fixed content for this step: both names, the description, the GIF asset file and the
        // video id are all passed on to the detail screen.
        ejercicio0Name = getResources().getString(R.string.barra_m2_2);
        ejercicioName = getResources().getString(R.string.barra_m2_2);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m2_2);
        ejercicioGif = "barra_m2_2.gif";
        ejercicioVideo = "MEdbLbPm65E";

        ((TextView)findViewById(R.id.titulo)).setText(ejercicioName);


        //GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory for the view; if the asset can't be opened, the
        // image simply stays empty.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView iconIcon = findViewById(R.id.ejer12);
        iconIcon.setImageResource(R.drawable.ic_ejercicios); //Sets ImageView to icon.
        iconIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN); //Sets color

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);




        // Final copies are needed because the anonymous click listener below captures them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout botonInfo = (LinearLayout) findViewById(R.id.info);
        botonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Opening the detail screen pauses the countdown; it resumes only through the
                // continue button.
                isPaused = true;
                Intent intent = new Intent(Pause_12.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);
            }
        });

        //BannerAd
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: when it is true the banner is hidden, and the nested
        // biyearly and yearly checks only hide it again. When it is false the banner ad is
        // requested.
        boolean isSub = getSubscribeItemValueFromPref(SubsActivity.monthlyId);

        if(isSub){
            mBottomBanner.setVisibility(View.GONE);
            isSub = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if(isSub) {
                mBottomBanner.setVisibility(View.GONE);
                isSub = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (isSub) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }

        }else{
            setUpBottomBanner();
        }


        //auto
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Pull in resources
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 60 seconds, so the timer below starts at 60 × 1000 = 60000 ms.
        duration = Integer.parseInt("60") ;

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the decreasing progress drain counter-clockwise.
        progressBar.setRotation(180); // make it counter clock wise

        textView = (TextView) findViewById(R.id.timer);

        // The speech engine is set up before any timer callback or button can queue text to it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //duration
        long duree = duration * 1000;


        //boton informacion clases
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase9Entreno6 dialog = new DialogInfoClase9Entreno6(Pause_12.this);


            }
        });


        // Ticks every 100 ms, so an interrupt flag stops the countdown within about a tenth of a
        // second.
        countDownTimer = new CountDownTimer(duree, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pause the timer if either button is clicked
                if(isPaused || isCanceled) {
                    // Cancelling inside the tick stops later ticks and `onFinish`, while
                    // `timeRemaining` keeps the value from the previous tick.
                    this.cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps remaining time onto 100..0: with duration 60 the divisor is 600, so
                    // 60000 ms gives 100, 30000 ms gives 50 and 599 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // update time remaining
                }
            }

            @Override
            public void onFinish() {
                // The whistle and speech are each gated by their own preference, so either can be
                // off on its own.
                if (sharedPref.getBoolean("pito", true)) // check if enabled
                    SoundPool.playWhistle(getApplicationContext());
                if (sharedPref.getBoolean("voz", true)){ // check if enabled
                    final String DESCRICAO = ejercicioName;
                    ttsManager.initQueue(DESCRICAO);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // `finishAffinity` closes this activity and the others below it in the task,
                // leaving `MainActivity12` as the live screen.
                finishAffinity();

            }
        };
        // start countdown timer
        countDownTimer.start();


        //boton cerrar
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The dialog shows itself from its constructor; the countdown is paused while it
                // is open and stays paused if the dialog is dismissed.
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });




        //boton share
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown and sends a plain-text message through the system
                // chooser.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });




        //continuar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // Announces the resume by speech when `voz` is enabled, before the timer restarts.
                if (sharedPref.getBoolean("voz", true)){ // check if enabled
                    String DESCRICAO = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(DESCRICAO);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Restart from the last recorded remaining time. If the countdown was already
                // running, this restarts it from its latest tick.
                long time = timeRemaining;

                // Cancels any old timer first so two timers never tick and finish at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but its length is the remaining
                // time; `duration` stays 60, so the progress picks up where it left off.
                countDownTimer = new CountDownTimer(time, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                        // Pause the timer if either button is clicked
                        if(isPaused || isCanceled) {
                            this.cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished/1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // update time remaining
                        }
                    }

                    @Override
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) // check if enabled
                            SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            final String DESCRICAO = ejercicioName;
                            ttsManager.initQueue(DESCRICAO);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();
            }
        });

        //pausa
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                gifImageView.stopAnimation();
                // Only sets the flag; the running timer notices it on its next tick and cancels
                // itself.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) { // check if enabled
                    String DESCRICAO = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(DESCRICAO);
                }


            }
        });


        //BOTON PARA ATRAS
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                isPaused = true;
                // Both flags are set so the timer stops and `onStop` will not schedule a resume
                // for this closing screen.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){ // check if enabled
                    final String DESCRICAO = ejercicio0Name;
                    ttsManager.initQueue(DESCRICAO);
                }
                // Goes back to `MainActivity11`; `finish` closes only this screen, unlike the
                // `finishAffinity` used when time runs out.
                Intent intent = new Intent(Pause_12.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //BOTON PARA ELANTE
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){ // check if enabled
                    final String DESCRICAO = ejercicioName;
                    ttsManager.initQueue(DESCRICAO);
                }
                // Skips the rest and opens the next step, speaking its name first when `voz` is
                // on.
                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();


            }
        });



        //InterstitialAd
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Requesting a new ad on close keeps one loaded for the next exit through the dialog.
        mInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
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
        // On first start `resumeOnStart` is false, so the timer started in `onCreate` runs on its
        // own. After an automatic pause, a simulated tap on the continue button restarts it from
        // `timeRemaining`.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is paused and marked for auto-resume; one the
        // user paused or cancelled stays paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly: it opens the exit dialog and pauses the
        // countdown.
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Requests are tagged with `DEVICE_ID` as a test device.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Called only for users without the monthly flag; the listener callbacks do nothing.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest
                .Builder()
                .addTestDevice(DEVICE_ID).build();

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
        // The banner's lifecycle calls are forwarded only if the view was found; it is paused,
        // resumed and destroyed along with the activity.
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
     * Exit confirmation for the routine. The constructor builds and shows the dialog, so creating
     * an instance is all that callers do.
     */
    private class DialogCerrarRutina{


        private DialogCerrarRutina(final Context context) {


            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back just dismisses it and leaves the
            // countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);



            buttonCerrar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {

                    dialog.dismiss();
                }
            });





            buttonSalir.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno6.class));

                    // As with the banner, only the monthly flag decides here: the interstitial is
                    // shown only when that flag is false.
                    boolean isSub = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if (isSub) {
                        isSub = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (isSub) {
                            isSub = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                            if (isSub) {

                            }
                        }
                    } else {
                        //InterstitialAd
                        mInterstitialAd.show();
                    }

                    // Marks the screen cancelled before it finishes, so `onStop` does not set up
                    // an automatic resume.
                    isCanceled = true;


                    dialog.dismiss();
                    finish();
                }
            });


            buttonContinuar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {

                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }
}
