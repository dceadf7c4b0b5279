/*
 * A one-minute rest screen that sits between two workout screens: it loops an exercise GIF from
 * assets, counts down sixty seconds on a text view and a progress bar, and then opens the next
 * exercise activity. Pausing works through the shared isPaused and isCanceled flags. Each tick
 * checks them and cancels its own timer, while the continue control builds a fresh timer from
 * timeRemaining. Stopping the activity records resumeOnStart, so that starting it again replays
 * the continue click. Stored subscription flags decide whether the banner and the exit
 * interstitial are shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_3.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_3.Clase11ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_3.DialogInfoClase9Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_3.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_3.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Activity for the rest before the next exercise. All countdown state lives in its fields, so the
 * listeners and lifecycle callbacks coordinate only through them.
 */
public class Pause_12 extends AppCompatActivity {

    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds. It is also the divisor that scales milliseconds left into the
     * progress value.
     */
    private int duration;
    private SharedPreferences sharedPref;
    /**
     * Name of the preference file that holds the subscription flags. The "pito" and "voz" sound
     * settings are read from the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * isPaused stops a running timer at its next tick. isCanceled marks that the screen is being
     * left, and onStop uses it so it won't arrange a resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused. The continue control
     * restarts the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Reads a subscription flag by item id. An id that was never stored reads as false, which
     * counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }

    /**
     * commit writes synchronously, so the flag is on disk when this returns.
     */
    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }

    /**
     * Exercise data shared by the listeners. ejercicio0Name is spoken when moving back, and
     * ejercicioName when the countdown ends or when moving forward.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios );

        // Both names are loaded from the same string resource, so the backward and forward
        // announcements say the same text.
        ejercicio0Name = getResources().getString(R.string.man_m1_8);
        ejercicioName = getResources().getString(R.string.man_m1_8);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_8);
        ejercicioGif = "man_m1_8.gif";
        // Passed unchanged to the detail screen as the "video" extra.
        ejercicioVideo = "92NOG_GGx1Y";

        final TextView EjercicioName = findViewById(R.id.titulo);
        EjercicioName.setText(ejercicioName);

        /////////////////////////// Gif View  //////////////////////////////
        gifImageView = findViewById(R.id.gifImageView);
        // The whole asset is read into a byte array before it goes to the view, so the GIF is held
        // fully in memory.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}

        ImageView ejer12 = findViewById(R.id.ejer12);
        ejer12.setImageResource(R.drawable.ic_ejercicios);
        int actColor2= ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
        ejer12.setColorFilter(actColor2, PorterDuff.Mode.SRC_IN);

        //////////////////////////// Imagen inferior  //////////////////////////////
        ImageView entreno = findViewById(R.id.image);
        entreno.setImageResource(R.drawable.clases_b_09);

        // Final copies that the anonymous info listener can capture.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opening the details stops the GIF and sets isPaused, so the countdown cancels at
                // its next tick and stays stopped until the continue control is used.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_12.this,DetailActCls.class);
                intent.putExtra("titulo",titulo);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        /////////////////////////// PARTE GOOGLE ADS  //////////////////////////////

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner is hidden when the monthly flag is stored true. The nested checks only set
        // the same visibility again. In every other case a banner ad is requested.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }}
            } else {
                setUpBottomBanner();
        }

        /////////////////////////// TEXT PREPAPRATE  //////////////////////////////
        final TextView para = findViewById(R.id.textPausa);
        para.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 60, which makes the countdown sixty seconds long.
        duration = Integer.parseInt("60");
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips the direction in which it drains on screen.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        ////////////////////////// INFO CLASES ENTRENAMIENTO  ///////////////////////////////
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno1(Pause_12.this);

            }
        });

        ////////////////////////// TIMER DE LA CLASE  ///////////////////////////////
        long time = duration * 1000;
        // Ticks every 100 ms, while the text shows whole seconds, so each number stays up for
        // about ten ticks.
        countDownTimer = new CountDownTimer(time, 100) {
            @Override
            public void onTick(long done) {
                // When a flag is set, the tick leaves the text, the bar and timeRemaining
                // untouched and stops the timer, so timeRemaining keeps the last value shown.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(done / 1000));
                    // Maps the milliseconds left onto 0–100. For example, 30000 / (60 × 10) = 50,
                    // and a full 60000 gives 100.
                    int AnguloProgresBar = (int) (done / (duration * 10));
                    progressBar.setProgress(AnguloProgresBar);
                    timeRemaining = done;
                } else {
                    cancel();
                }
            }

            /** Termina Contador */
            @Override
            public void onFinish() {
                // The whistle and the voice are both on by default when the user has never set
                // "pito" or "voz".
                if (sharedPref.getBoolean("pito", true)) { // preferencia pito
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) { // preferencia voz
                    String ejercicioName1 = ejercicioName;
                    ttsManager.initQueue(ejercicioName1);
                }
                progressBar.setProgress(0);

                // The countdown ending moves forward to the same activity as the right arrow.
                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so going
                // back does not return to this rest screen.
                finishAffinity();
            }
        }.start();

        ///////////////////////// DIALOGO CERRAR CONTENIDO  ///////////////////////////////
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) { // DIALOGO CERRAR RUTINA
                // Shows the exit dialog and pauses. Dismissing the dialog does not resume the
                // countdown; only the continue control does.
                new DialogCerrarRutina(Pause_12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ///////////////////////// DIALOGO COMPARTIR CONTENIDO  ///////////////////////////////
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Sends a plain text store page address through the system share chooser, and
                // pauses first so no time passes while sharing.
                String shareText = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                String shareBody = "Share with";
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
                startActivity(Intent.createChooser(sharingIntent, shareBody));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Announces the resume only when voice prompts are enabled.
                if (sharedPref.getBoolean("voz", true)) { // preferencia voz
                    String sn_continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_continuar);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resume the countdown from the remaining time
                if (countDownTimer != null) {
                    // Cancels the old timer first so that two timers never tick at once and both
                    // update the shared views and timeRemaining.
                    countDownTimer.cancel();
                }
                // Starts from timeRemaining rather than the full duration. For example, a pause at
                // 42300 ms resumes showing 42. The tick and finish logic repeat the original
                // timer.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long done) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(done / 1000));
                            int AnguloProgresBar = (int) (done / (duration * 10));
                            progressBar.setProgress(AnguloProgresBar);
                            timeRemaining = done;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) { // preferencia pito
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioName1 = ejercicioName;
                            ttsManager.initQueue(ejercicioName1);
                        }
                        progressBar.setProgress(0);

                        final Intent intent = new Intent(Pause_12.this, MainActivity12.class);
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
            public void onClick(View v) {
               // Only sets the flag. The running timer sees it at its next tick, at most 100 ms
               // later, and cancels itself.
               gifImageView.stopAnimation();
                isPaused = true;
              if (sharedPref.getBoolean("voz", true)) { // preferencia voz
                   String sn_pause = getResources().getString(R.string.sn_pause);
                   ttsManager.initQueue(sn_pause);
                }
            }
        });

        ImageView buttonAnterior = findViewById(R.id.left);
        buttonAnterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the timer at its next tick and stops onStop from
                // arranging a resume while this activity winds down.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) { // preferencia voz
                    String ejercicioName = ejercicio0Name;
                    ttsManager.initQueue(ejercicioName);
                }

                // Moves back to the previous exercise. Plain finish is used here, unlike
                // finishAffinity when the countdown ends.
                final Intent intent = new Intent(Pause_12.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonSiguiente2 = findViewById(R.id.right);
        buttonSiguiente2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) { // preferencia voz
                    // Qualified with Pause_12.this because the local variable has the same name as
                    // the field.
                    String ejercicioName = Pause_12.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }

                final Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ////////////////////////////////// PARTE INTERSTICIAL ADS  ///////////////////////////////////
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The interstitial is loaded in advance so the exit dialog can show it without waiting.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed(){
                // Requests a new ad as soon as one is closed, so a later show has a loaded ad.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }
    ////////////////////////////////////  ANIMATED GIF ///////////////////////////////////////////
    @Override
    protected void onStart() {
        super.onStart();
        // The GIF is restarted whenever the screen becomes visible again, because onStop always
        // stops it.
        gifImageView.startAnimation();
        // Resumes only a countdown that onStop interrupted. A countdown the user paused stays
        // paused after returning.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is remembered. The timer is cancelled directly here, since the
        // paused flag would only stop it at its next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back opens the same exit dialog as the close control instead of leaving at once, and
        // pauses the countdown meanwhile.
        new DialogCerrarRutina(Pause_12.this);
        gifImageView.stopAnimation();
        isPaused = true;}

    /**
     * Builds a request that registers DEVICE_ID as a test device and loads it into the shared
     * interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest1 = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest1);
    }

    //////////////////////////////// PARTE GOOGLE ADS  /////////////////////////////////////
    /** Bottom banner */
    private void setUpBottomBanner() {
        // Called only when the monthly subscription flag is false.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}

            @Override
            public void onAdClosed() {}
        });
    }
    @Override
    public void onResume() {
        super.onResume();

        // The banner's pause, resume and destroy follow the activity lifecycle. The null checks
        // cover the case where no banner view was found.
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
    /////////////////////////// CLASE INNER DIALOG  //////////////////////////////////////
    private class DialogCerrarRutina {

        /**
         * Builds and shows the exit dialog as soon as it is constructed; callers only need to
         * create it. The close and continue buttons only dismiss it.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Leaving opens the workout overview, and the interstitial is shown only when
                    // the monthly flag is false.
                    startActivity(new Intent(getApplicationContext(), Clase11ActivityEntreno3.class));
                    // PARTE INTERSTICIAL ADS
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show(); }
                    // Marks the screen as left so that onStop won't arrange a resume before finish
                    // takes effect.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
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
