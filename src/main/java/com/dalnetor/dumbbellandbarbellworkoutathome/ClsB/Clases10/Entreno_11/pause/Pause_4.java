/*
 * Runs a 60-second countdown shown before a barbell exercise, with an animated GIF of the
 * exercise, spoken cues and optional ads. A single CountDownTimer drives a seconds label and a
 * progress bar and records the time left on each tick. Pausing only raises the isPaused or
 * isCanceled flags; the next tick sees them and cancels the timer, and the continue button later
 * builds a fresh timer from the stored remaining time. When the countdown ends, or the user skips
 * forward or back, the screen speaks an exercise name and hands over to the next or previous
 * workout activity. Subscription flags kept in a private preference file decide whether banner and
 * interstitial ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_11.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_11.Clase10ActivityEntreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_11.DialogInfoClase9Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_11.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_11.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Screen state is shared between lifecycle callbacks and anonymous click listeners through the
 * fields below, so every handler that stops the countdown does so by setting isPaused or
 * isCanceled rather than by touching the timer directly.
 */
public class Pause_4 extends AppCompatActivity {

    /**
     * Passed to every AdRequest builder in this class as a test device identifier.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Name spoken when the user steps back to the previous exercise; ejercicioName is spoken when
     * moving forward or when the countdown completes.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; it also scales the progress bar value in onTick.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, close and back actions; the running timer cancels itself on its
     * next tick once this is true.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen (skip left, skip right, exit dialog) so that no later tick
     * updates views that are being torn down.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecond value seen by onTick, used as the starting length of the replacement timer
     * when the countdown resumes.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Records that onStop interrupted a running countdown, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;
    /**
     * Default shared preferences, read for the "pito" (whistle) and "voz" (voice) switches, both
     * treated as on when the key is missing.
     */
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Subscription flags live in this named file, separate from the default preferences used for
     * sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB"; //PREFERENCE
    //Get Preference Object
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE, so the file is readable only by this app.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    //Get Preference Edit Object
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false when the key was never stored, which the ad logic treats as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit() writes synchronously before returning, so a later read in the same flow sees the
     * new value.
     */
    public void saveSubscribeItemValueToPref(String key, boolean mBoolean) {
        getPreferenceEditObject().putBoolean(key, mBoolean).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is forced so the activity is not recreated on rotation, which would restart the
        // countdown from the full duration.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.man_m3_1);
        ejercicioName = getResources().getString(R.string.barra_m3_1);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_1);
        ejercicioGif = "barra_m3_1.gif";
        ejercicioVideo = "UXKtMxFOe6M";

        TextView textViewTitulo = this.findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole GIF asset is read into memory and handed to the view; if the asset cannot
            // be opened the exception is swallowed and the screen simply shows no animation.
            byte[] master = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(master);
            gifImageView.startAnimation();
        } catch (IOException ignored) {

        }
        ImageView colorCambioEntreno7 = findViewById(R.id.ejer4);
        colorCambioEntreno7.setImageResource(R.drawable.ic_ejercicios);
        int colorRojo = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
        colorCambioEntreno7.setColorFilter(colorRojo, PorterDuff.Mode.SRC_IN);
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);

        LinearLayout info = findViewById(R.id.info);
        // Final local copies let the anonymous listener pass the exercise data as it stood when
        // onCreate ran.
        final String finalTitulo = ejercicioName;
        final String finalDescripcion = ejercicioDesc;
        final String finalGif = ejercicioGif;
        final String finalVideo = ejercicioVideo;
            info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing before opening the detail screen stops the countdown while the user
                // reads; onStop does not resume it later because isPaused is already true.
                isPaused = true;
                Intent intent = new Intent(Pause_4.this, DetailActCls.class);
                intent.putExtra("titulo", finalTitulo);
                intent.putExtra("desc", finalDescripcion);
                intent.putExtra("gif", finalGif);
                intent.putExtra("video", finalVideo);
                startActivity(intent);
            }
        });

        mBottomBanner  = this.findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: when it is set the banner is hidden, otherwise a
        // banner ad is requested.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();

        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String durationString = "60";
        // Parsed once; with "60" the first timer runs for 60000 ms.
        duration = Integer.parseInt(durationString);

        // Setzen Sie die Start-Rotation für den ProgressBar
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180f); // Dreht den ProgressBar um 180 Grad

        // TextView initialisieren
        textView = findViewById(R.id.timer);

        // TTS Engine starten
        ttsManager = new TTSManager();
        // The TTS engine is initialised early so it can be ready by the time onFinish or a button
        // queues speech.
        ttsManager.init(this);

        // Timer starten, diese Zahl multiplicieren um die Zeit für den ersten Timer zu setzen.
        long totalTime = duration * 1000;

        /* BOTONES */

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno7(Pause_4.this);
            }
        });

        // Ticks every 100 ms so the progress bar moves smoothly while the label changes once per
        // second.
        countDownTimer = new CountDownTimer(totalTime, 100) { // Timer-Intervall auf 100ms.
            public void onTick(long millisUntilFinished) {
                // Both flags are checked on each tick because pause and cancel never stop the
                // timer directly.
                if (!isPaused && !isCanceled) {
                    // Timer zeigt Zeit in Sekunden an
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Der ProgressBar wird gleichzeitig zurückgespult
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // millisUntilFinished / (duration * 10) maps the remaining time onto 0 to 100;
                    // with duration 60, 45300 ms left gives 45300 / 600 = 75, while the label
                    // shows 45.
                    progressBar.setProgress(progress);

                    // Stored only while running, so after a pause it holds the value from the last
                    // tick before the pause.
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelling from inside the tick is what actually halts the countdown after a
                    // pause or skip.
                    cancel();
                }
            }
            public void onFinish() {
                // The whistle and spoken name both default to on when the user has never changed
                // the settings.
                if (sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = ejercicioName;
                    ttsManager.initQueue(toSpeak);
                }
                progressBar.setProgress(0);
                // Moves on to the next workout screen without an animation, so the transition
                // looks continuous.
                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity removes this activity and those beneath it in the task, so back
                // navigation does not return to the pause screen.
                finishAffinity();
            }
        };
        countDownTimer.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() { //OnClickListener para buttonClose
            @Override
            public void onClick(View view) {
                // The dialog is non-blocking; the flag set just after it still pauses the
                // countdown while the dialog is open.
                new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;//Pause the countdown
            }
        });
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() { //OnClickListener para buttonShare
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;//Pause the countdown
                // Opening the share chooser pauses the countdown first so time does not run out
                // while the user is in another app.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Announces resuming when the voice setting is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(toSpeak);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Starte einen neuen Timer mit der verbleibenden Zeit
                if (countDownTimer != null) {
                    // Any previous timer is cancelled so two timers never tick at once and race on
                    // timeRemaining.
                    countDownTimer.cancel();
                }
                // The replacement timer starts from the stored remaining time but keeps the same
                // progress formula, so the bar continues from where it stopped instead of
                // refilling.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Timer zeigt Zeit in Sekunden an
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Der ProgressBar wird gleichzeitig zurückgespult
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String toSpeak = ejercicioName;
                            ttsManager.initQueue(toSpeak);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                // This handler is also triggered by onStart through performClick, so resuming
                // after the app returns to the foreground goes through the same path and speech.
                countDownTimer.start();
            }
        });
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pause only sets the flag; the timer stops on its next tick, at most 100 ms
                // later.
                gifImageView.stopAnimation();
                isPaused = true;//Pause the countdown
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(toSpeak);
                }
            }
        });
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Cancelling as well as pausing keeps onStop from flagging a resume while this
                // activity is being finished.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = ejercicio0Name;
                    ttsManager.initQueue(toSpeak);
                }
                // Steps back to the previous exercise screen; finish() removes only this activity.
                Intent intent = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = ejercicioName;
                    ttsManager.initQueue(toSpeak);
                }
                // Skips the rest of the pause and goes straight to the next exercise, the same
                // target onFinish uses.
                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        /*MY ADD INTERSTITIAL*/
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id must be set before any load request is made.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // After an interstitial is closed a new one is loaded, so one can be ready for the next
        // exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // Preloads the first interstitial so the exit dialog can show it.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF is restarted every time the screen becomes visible, including the first start
        // after onCreate.
        gifImageView.startAnimation();
        // resumeOnStart is cleared before clicking continue so a later start does not resume a
        // second time.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked for resuming; one the user paused
        // stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled at once rather than waiting for the next tick, so it cannot
            // reach onFinish and navigate while the screen is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        //Mostrar Dialogo mas abajo
        new DialogCerrarRutina(Pause_4.this);
        // Back opens the exit dialog and pauses instead of leaving directly.
        gifImageView.stopAnimation();
        isPaused = true;//Pause the countdown
    }

    /**
     * Each call builds a new request and starts loading into the same interstitial instance.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /* ADD BOTTOM BANNER FUNCTION */
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // The banner is loaded only on the unsubscribed path in onCreate; the listener below adds
        // no behaviour.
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

    /* RESUME */
    @Override
    public void onResume() {
        // Banner lifecycle calls are forwarded here and in onPause and onDestroy so the ad view
        // follows the activity.
        super.onResume();

        if (null != mBottomBanner) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (null != mBottomBanner) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the banner's resources when the activity is destroyed.
        if (null != mBottomBanner) {
            mBottomBanner.destroy();
        }
    }

    //Finish Dialog
    private class DialogCerrarRutina {
        /**
         * Building the object shows the dialog right away; callers keep no reference to it.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable means tapping outside or pressing back just closes the dialog, which
            // leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener(){ //OnClickListener para buttonCerrar
                @Override
                public void onClick(View view)
                {
                    // Closing the dialog does not resume the timer; the user has to press the
                    // continue button on the main screen.
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener(){ //OnClickListener para buttonSalir
                @Override
                public void onClick(View view)
                {
                    // The dialog is dismissed and this activity finished at the end of this
                    // handler.
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno11.class));
                    // An interstitial is shown only when the monthly flag is not set; the nested
                    // reads change nothing.
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else {
                        mInterstitialAd.show();
                    }
                    // Marks the countdown cancelled so no tick or finish handler runs while the
                    // activity closes.
                    isCanceled = true;
                    dialog.dismiss();
                    // Only this activity is finished; the routine screen started above stays on
                    // top.
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener(){ //OnClickListener para buttonContinuar
                @Override
                public void onClick(View view)
                {
                    // Like the close icon, this only dismisses the dialog, leaving the countdown
                    // paused until the main continue button is used.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
