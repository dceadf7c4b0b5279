/*
 * Runs a 10-second countdown screen before a giant-set exercise, then opens MainActivity12 when it
 * reaches zero; the screen shows the exercise title, its GIF and a progress bar. Pause, close,
 * info, share and back all set isPaused, which makes the running timer cancel itself on its next
 * tick, while timeRemaining keeps the last remaining time; the continue button builds a new timer
 * from that value. onStop and onStart use resumeOnStart to suspend and restart a running countdown
 * through that same continue path. The left and right buttons stop the countdown and jump to
 * MainActivity11 or MainActivity12. Subscription flags in the MyPrfDB preferences decide whether
 * ads show, and the whistle and voice cues follow "pito" and "voz" in the default preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.Clase13ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_12 extends AppCompatActivity {

    /**
     * Stopped by every action that pauses the countdown, and restarted by the continue button and
     * by onStart.
     */
    private GifImageView gifImageView;

    /**
     * Names the preference file that holds subscription flags keyed by sku; it is separate from
     * the default preferences read for the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Name of the previous exercise, spoken only when the left button returns to MainActivity11;
     * ejercicioName is spoken when moving forward to MainActivity12.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /* Reference to the sharedpreferences */
    private SharedPreferences getPreferenceObject()
    {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    /* Reference to the sharedpreferences editor */
    private SharedPreferences.Editor getPreferenceEditObject()
    {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,0);
        return pref.edit();
    }
    /* Get the preference of subscribe item pass the sku  */
    public boolean getSubscribeItemValueFromPref(String sku)
    {
        SharedPreferences pref = getPreferenceObject();
        // A sku that was never saved reads as false, so a missing flag counts as not subscribed
        // and ads are shown.
        return pref.getBoolean(sku,false);
    }
    /* Save the value to preference  */
    public void saveSubscribeItemValueToPref(String sku,boolean value)
    {
        SharedPreferences.Editor editor=getPreferenceEditObject();
        // commit writes synchronously; its boolean result is not checked here.
        editor.putBoolean(sku,value).commit();
    }
    /**
     * Passed to addTestDevice in both the banner request and the interstitial request.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private TTSManager ttsManager = null;

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; it also sets the divisor used to turn remaining milliseconds
     * into progress.
     */
    private int duration;
    private SharedPreferences sharedPref;
    /**
     * Checked on every tick of either timer; once true, the next tick cancels that timer instead
     * of updating the display.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is left through left, right or the exit dialog, so any timer still
     * ticking stops itself.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time a running tick recorded, in milliseconds, and the start value for the
     * timer built by the continue button.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the countdown was actually running, so a countdown the user paused
     * stays paused on return.
     */
    private boolean resumeOnStart = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicio0Name = getResources().getString(R.string.barra_m3_11);
        ejercicioName = getResources().getString(R.string.barra_m3_8);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_8);
        ejercicioGif =  "barra_m3_8.gif";
        ejercicioVideo = "s9szaaMkMdY";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        byte[] bytes = null;
        try {
            bytes = IOUtils.toByteArray((this).getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // The exercise is shown without animation if the asset cannot be read
        }

        ImageView iconoEjercicios = (ImageView) findViewById(R.id.ejer12);
        iconoEjercicios.setImageResource(R.drawable.ic_ejercicios);
        iconoEjercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_03);

        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoName = ejercicioVideo;

        LinearLayout ejercicio = findViewById(R.id.info);
        ejercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_12.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoName);
                startActivity(intent);
            }
        });

        //AdMob
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner loads only when the monthly subscription flag is false; when that flag is
        // true, the banner is hidden.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)==false){
            setUpBottomBanner();
        }
        else {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
            }}}

        //Giant_Set
        TextView textPause = (TextView) findViewById(R.id.textPausa);
        textPause.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixes the countdown at 10 seconds.
        duration = Integer.parseInt("10");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Flips the bar so that the shrinking progress value drains it from the opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // With duration 10, timeMilli is 10 * 1000 = 10000 ms.
        long timeMilli = duration * 1000;
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoGiantSet(Pause_12.this);
            }
        });


        // Counts down from timeMilli with ticks every 100 ms. Each tick either refreshes the text
        // and bar or, once paused or canceled, cancels itself.
        countDownTimer = new CountDownTimer(timeMilli, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division shows whole seconds: 9999 ms shows "9", so "10" appears
                    // only while the remaining time is at least 10000 ms.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // The divisor is duration * 10 = 100, so 10000 ms gives 100 and 4500 ms gives
                    // 45; the progress value is the percentage of the countdown still remaining.
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);
                    // Recorded only on running ticks, so after a pause it holds the remaining time
                    // from the last tick before the pause.
                    timeRemaining = millisUntilFinished;

                } else {
                    // The tick that sees the flag cancels this timer and does not update
                    // timeRemaining.
                    cancel();
                }
            }

            @Override
            public void onFinish() {

                // Both cue settings default to on when the user has never changed them.
                if(sharedPref.getBoolean("pito",true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if(sharedPref.getBoolean("voz",true)) {
                    String nombreEjercicio = ejercicioName;
                    ttsManager.initQueue(nombreEjercicio);
                }

                progressBar.setProgress(0);

                Intent i=new Intent(Pause_12.this,MainActivity12.class);
                startActivity(i);
                overridePendingTransition(0,0);
                // finishAffinity also closes the activities below this one in the task, so the
                // next exercise screen starts with the workout screens before it removed.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                    startActivity(Intent.createChooser(sharingIntent, "Share with"));

            }});

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(sharedPref.getBoolean("voz",true)) {
                    String weiter =getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Copies the value at click time; the field keeps being overwritten by the ticks
                // of whichever timer is running.
                final long timeRemaining1 = timeRemaining;
                // This replacement timer follows the same pause and cancel rules as the first one.
                // Like the first timer, its finish follows the pito and voz settings.
                if (countDownTimer != null) {
                    // Stops any earlier timer first. If continue is pressed while a countdown is
                    // still running, two timers would otherwise tick and both would reach onFinish
                    // and open MainActivity12.
                    countDownTimer.cancel();
                }
                // Resumes from the saved remaining time: a pause at 4500 ms restarts a 4500 ms
                // timer, and the bar continues from 45 because duration has not changed.
                countDownTimer = new CountDownTimer(timeRemaining1, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            int progress = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;

                        } else
                            cancel();
                    }

                    @Override
                    public void onFinish() {

                        if(sharedPref.getBoolean("pito",true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if(sharedPref.getBoolean("voz",true)) {
                            String nombreEjercicioActual = ejercicioName;
                            ttsManager.initQueue(nombreEjercicioActual);
                        }

                        progressBar.setProgress(0);

                        Intent i=new Intent(Pause_12.this,MainActivity12.class);
                        startActivity(i);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // No timer is cancelled directly here; the running timer stops itself on its next
                // tick, at most about 100 ms later.
                isPaused = true;

                if(sharedPref.getBoolean("voz",true)) {
                    String pausa =getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                // Setting both flags makes the running timer's next tick cancel it, so its
                // onFinish cannot open MainActivity12 after this screen has moved on.
                isCanceled = true;

                    if (sharedPref.getBoolean("voz", true)) {
                        String nombreEjercicioGiant = ejercicio0Name;
                        ttsManager.initQueue(nombreEjercicioGiant);
                    }

                    Intent i = new Intent(Pause_12.this, MainActivity11.class);
                    startActivity(i);
                    overridePendingTransition(0, 0);

                    // Only this activity is finished here, unlike the countdown's own finish,
                    // which calls finishAffinity.
                    finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz",true)) {
                    String nombreEjercicioGiant3 = ejercicioName;
                    ttsManager.initQueue(nombreEjercicioGiant3);
                }

                Intent i=new Intent(Pause_12.this,MainActivity12.class);
                startActivity(i);
                overridePendingTransition(0,0);

                finish();
            }
        });

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads a fresh interstitial after each one closes, so one is ready the next time
                // the exit dialog shows an ad.
                requestNewInterstitial();
            }

        });
        // Starts the first interstitial load while the countdown runs, so it can be ready before
        // the user leaves.
        requestNewInterstitial();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even when the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, so the return speaks the continue cue when voice is on
            // and restarts the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is suspended and marked to resume; cancelling here stops ticks
        // while the activity is not visible.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back opens the exit dialog and pauses the countdown; the activity is not finished
        // directly here.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Both ad requests add the same test device.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner .loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}

            @Override
            public void onAdClosed() {

            }
        });
    }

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

    /**
     * Builds and shows the exit-confirmation dialog from its constructor; callers keep no
     * reference to it, and its buttons act on the enclosing activity's fields.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing the dialog with back or an outside tap leaves the countdown paused, the
            // same as the close and continue buttons.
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
                }});

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the workout overview. The interstitial shows only when the monthly
                    // flag is false, and isCanceled stops any timer that is still ticking before
                    // this screen finishes.
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno3.class));

                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)==false){
                        mInterstitialAd.show();
                    }

                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }});

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses the dialog; isPaused stays true, so the countdown resumes
                    // only when the on-screen continue button is pressed.
                    dialog.dismiss();
                }});
            dialog.show();
        }
    }
}
