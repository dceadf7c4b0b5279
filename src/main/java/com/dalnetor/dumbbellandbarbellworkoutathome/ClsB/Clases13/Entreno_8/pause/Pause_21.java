/*
 * A one-minute rest screen that shows the next exercise's title, looping GIF and images, then
 * counts down. When the countdown ends it plays a whistle, speaks the exercise name and opens
 * MainActivity21. The shared isPaused and isCanceled flags are the only way the timers stop: every
 * button that leaves or interrupts the screen sets one of them, and the running CountDownTimer
 * cancels itself on its next tick. timeRemaining records progress, so the continue button, and
 * onStart after the app returns from the background, rebuild the timer from where it stopped.
 * Subscription flags in a private preferences file decide whether the bottom banner ad loads.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_8.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_8.Clase13ActivityEntreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_8.DialogInfoClase9Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_8.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_8.workouts.MainActivity21;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_21 extends AppCompatActivity {
    /**
     * Opens the PREF_FILE preferences with mode 0 (private), so subscription flags stay separate
     * from the default preferences used for sound and voice.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit() writes synchronously and returns only after the value is stored, so a read that
     * follows sees it.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;
    /**
     * Passed to AdRequest.Builder.addTestDevice when the banner is requested.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private TextView textView;
    /**
     * Countdown length in whole seconds; also the divisor that scales the progress bar.
     */
    private int duration;
    private ProgressBar progressBar;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused. The continue button starts its
     * new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the countdown was running, so onStart resumes it automatically.
     */
    private boolean resumeOnStart = false;
    public static final String PREF_FILE = "MyPrfDB";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Both names read the same string resource. The left arrow speaks ejercicio0Name and the
        // right arrow and finish speak ejercicioName, so either way the same text is spoken.
        ejercicio0Name = getResources().getString(R.string.man_m8_10);
        ejercicioName = getResources().getString(R.string.man_m8_10);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m8_10);
        ejercicioGif = "man_m8_10.gif";
        ejercicioVideo = "Gxc29CO1BUQ";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory. An IOException is swallowed, which leaves the
            // view without an animation but the screen still works.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}

        ImageView ejer21 = (ImageView) findViewById(R.id.ejer21);
        ejer21.setImageResource(R.drawable.ic_ejercicios);
        ejer21.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView grafico = (ImageView) findViewById(R.id.image);
        grafico.setImageResource(R.drawable.clases_b_09);

        // Final copies let the anonymous click listener below capture the current values.
        final String titulo0 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        final LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing before opening the detail screen means onStop will not set
                // resumeOnStart. The countdown stays stopped after returning until the user
                // presses continue.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_21.this,DetailActCls.class);
                intent.putExtra("titulo", titulo0);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);}
        });

        /* AdView */
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides between hiding the banner and loading an ad. The biyearly
        // and yearly checks run only when monthly is already true, and they only hide the banner
        // again.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {mBottomBanner.setVisibility(View.GONE);}}}
        else {
            setUpBottomBanner();
        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        /* Timer */
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String milliS = "60";
        // Parses the constant to 60 seconds, giving millis = 60000 below.
        duration = Integer.parseInt(milliS);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain in the opposite direction as progress
        // falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // The TTS manager is created before any timer or button that may queue speech.
        ttsManager.init(this);

        long millis = duration * 1000;

        /* DialogInfoClase9Entreno1 */
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {gifImageView.stopAnimation(); isPaused = true;
                // The dialog class is expected to show itself from its constructor, because the
                // reference is never used again.
                final DialogInfoClase9Entreno1 dialog = new DialogInfoClase9Entreno1(Pause_21.this);}
        });

        /* onCreate CountDown */
        countDownTimer = new CountDownTimer(millis, 100){
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {cancel();} else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 60 the divisor is 600, so 60000 ms gives 100, 30000 ms gives
                    // 50, and 0 ms gives 0. The bar therefore moves from 100 down to 0 over the
                    // minute.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;}}
            @Override
            public void onFinish() {
                // The sound and voice switches come from default preferences and default to true
                // when they are unset.
                boolean sonido = sharedPref.getBoolean("pito", true);
                if (sonido) {SoundPool.playWhistle(getApplicationContext());}
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {String tapCountText = ejercicioName; ttsManager.initQueue(tapCountText);}
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_21.this, MainActivity21.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so
                // MainActivity21 is left as the only screen to return from.
                finishAffinity();}}.start();

        /* Close */
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isPaused stops the countdown while the dialog is open. Closing the dialog does
                // not restart it; only the continue button does.
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_21.this); gifImageView.stopAnimation(); isPaused = true;}});

        /* Share */
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {gifImageView.stopAnimation(); isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String body = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, body);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));}
        });

        /* Continuar */
        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {String tapCountText = String.valueOf(getResources().getString(R.string.sn_weiter)); ttsManager.initQueue(tapCountText);}

                // Clears both flags first, so the new timer's ticks are not cancelled straight
                // away.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the last recorded tick. For example, a pause at 42300 ms restarts a
                // 42.3 s countdown, and the bar continues from 70 because 42300 / 600 = 70.
                long millis = timeRemaining;
                /* Timer count */
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Has the same tick and finish behaviour as the timer started in onCreate, so a
                // resumed countdown ends the same way.
                countDownTimer = new CountDownTimer(millis, 100){
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {cancel();} else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;}}
                    @Override
                    public void onFinish() {
                        boolean sonido = sharedPref.getBoolean("pito", true);
                        if (sonido) {SoundPool.playWhistle(getApplicationContext());}
                        if (sharedPref.getBoolean("voz", true)) {
                            String tapCountText = ejercicioName;
                            ttsManager.initQueue(tapCountText);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_21.this, MainActivity21.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();}}.start();
            }
        });

        /* Pausa */
        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sets the flag. The running timer sees it on its next tick and cancels
                // itself, keeping timeRemaining for a later continue.
                gifImageView.stopAnimation();
                isPaused = true;

                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {String tapCountText = String.valueOf(getResources().getString(R.string.sn_pause)); ttsManager.initQueue(tapCountText);}
            }
        });

        /* FLECHA LEFT */
        ImageView buttonFlechaLeft = (ImageView) findViewById(R.id.left);
        buttonFlechaLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {isPaused = true; isCanceled = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {String tapCountText = ejercicio0Name; ttsManager.initQueue(tapCountText);}
                // Goes back to the previous exercise screen. Only this activity is finished here,
                // not the whole task.
                Intent intent = new Intent(Pause_21.this, MainActivity20.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();}});

        /* FLECHA RIGHT */
        ImageView buttonFlecharight = (ImageView) findViewById(R.id.right);
        buttonFlecharight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {isPaused = true; isCanceled = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {String tapCountText = ejercicioName; ttsManager.initQueue(tapCountText);}
                Intent intent = new Intent(Pause_21.this, MainActivity21.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();}});

        /* FIN onCreate */}

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF that onStop stopped, whether or not the countdown resumes.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, so an automatic resume also speaks R.string.sn_weiter
            // when voice is enabled and rebuilds the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked for auto-resume. A user pause or a
        // cancel stays as it is after the app comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // The back key opens the same confirmation as the close button instead of leaving
        // directly, and it pauses the countdown while the dialog is shown.
        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_21.this); gifImageView.stopAnimation(); isPaused = true;
    }

    //Dialog
    private class DialogCerrarRutina{
        /**
         * Builds and shows a transparent, untitled dialog as soon as it is constructed. Callers
         * only need to create an instance.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {dialog.dismiss();}});
            // Marks the screen cancelled so no pending tick restarts work, finishes it, and
            // returns to the routine screen Clase13ActivityEntreno8.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCanceled = true;
                    finish();
                    Intent go = new Intent(getApplicationContext(), Clase13ActivityEntreno8.class);
                    startActivity(go);
                }});
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }});
            dialog.show();}}

    //Ads
    private void setUpBottomBanner() {
        // The banner listener callbacks are empty, so loading and closing the ad change nothing on
        // this screen.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null checks guard the ad callbacks. mBottomBanner is assigned in onCreate even when
        // the banner is hidden, so resume, pause and destroy still reach it then.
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
    public void onDestroy(){
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
