/*
 * Runs a 60-second rest countdown before an exercise: it shows the exercise title and animated
 * GIF, drains a reversed progress bar, and when time runs out plays a whistle and speaks the
 * exercise name (each only if enabled in the default preferences) before opening MainActivity4 and
 * closing the task below it. Pausing works through flags: handlers set isPaused or isCanceled, and
 * the running timer's own onTick cancels it, while timeRemaining keeps the last tick so the
 * Continuar button can build a new timer from that point. onStop and onStart reuse that same flag
 * and Continuar path to hold the countdown while the screen is hidden. Subscription flags in a
 * private preferences file decide whether the bottom banner and the exit interstitial are shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_4.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_4.Clase9ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_4.DialogInfoClase9Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_4.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_4.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {

    /**
     * Written on every tick by whichever timer is current, together with textView.
     */
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length of the rest in seconds; also the divisor in the progress formula, so a resumed timer
     * keeps the same scale as the first one.
     */
    private int duration;
    /**
     * Default preferences, read for the "pito" and "voz" switches; these are separate from the
     * subscription flags kept in PREF_FILE.
     */
    private SharedPreferences sharedPref;

        /**
         * Name of the private preferences file that holds one boolean per subscription SKU.
         */
        public static final String PREF_FILE= "MyPrfDB";
        private SharedPreferences getPreferenceObject() {
            return getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
        }
        private SharedPreferences.Editor getPreferenceEditObject(){
            SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,MODE_PRIVATE);
            return pref.edit();
        }
        /**
         * Returns false for a SKU that was never stored, so a fresh install counts as not
         * subscribed.
         */
        public boolean getSubscribeItemValueFromPref(String sku){
            return getPreferenceObject().getBoolean(sku, false);
        }
        /**
         * commit writes synchronously, so a read right after this call sees the new value.
         */
        public void saveSubscribeItemValueToPref(String sku,boolean value){
            getPreferenceEditObject().putBoolean(sku,value).commit();
        }
    private TTSManager ttsManager = null;
    /**
     * Set by every handler that covers or leaves the screen; the running timer sees it on its next
     * tick, at most 100 ms later, and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Marks the screen as being left, so onStop does not schedule a resume and Continuar must
     * clear it before a new timer can run.
     */
    private boolean isCanceled = false;
    /**
     * Last milliseconds value seen by a live tick; paused ticks do not write it, so it holds the
     * point at which Continuar resumes.
     */
    private long timeRemaining = 0;
    /**
     * Replaced by each Continuar press; only the newest timer is referenced, and that is the one
     * onStop cancels.
     */
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a countdown that was still running.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;

    /**
     * Spoken when the left button moves to MainActivity3; the other name is spoken on finish and
     * on the right button.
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
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name= getResources().getString(R.string.man_m7_1);
        ejercicioName= getResources().getString(R.string.man_m7_15);
        ejercicioDesc= getResources().getString(R.string.Desc_man_m7_15);
        // Asset file name, read below for the animation and also passed to DetailActCls as the
        // "gif" extra.
        ejercicioGif= "man_m7_15.gif";
        ejercicioVideo= "WjL79fO2YF4";


        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory before handing it to the view; if the asset cannot
        // be read, the view is left without animation and the rest of the screen is still set up.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        ImageView ejer4 = (ImageView) findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_ejercicios);
        ejer4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView icoWorkout = (ImageView) findViewById (R.id.image);
        icoWorkout.setImageResource(R.drawable.clases_b_09);

        // Final copies captured by the info click listener and sent as intent extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        final LinearLayout layoutInfo = (LinearLayout) findViewById(R.id.info);
        layoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing before leaving matters: because isPaused is already true when onStop
                // runs, resumeOnStart stays false, so after returning from the detail screen the
                // GIF restarts but the countdown waits for Continuar.
                isPaused = true;

                Intent intent = new Intent(Pause_4.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        // CONFIGURACIÓN DEL BANNER INFERIOR
        mBottomBanner   = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here: when true the banner is hidden and the nested checks
        // just hide it again; when false the banner ad is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else { setUpBottomBanner(); }


        // TEXTO DE LA PAUSA
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);


        // Get the preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Get the timer duration
        duration = Integer.parseInt("60");

        // Get the progress bar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains from the opposite side as progress falls from 100
        // toward 0.
        progressBar.setRotation(180);

        // Get the text view
        textView = (TextView) findViewById(R.id.timer);

        // INICIALIZACIÓN DE LA VOZ
        ttsManager = new TTSManager();
        // Initialised before the timer starts because onFinish and several buttons speak through
        // it.
        ttsManager.init(this);

        // Convert the seconds to milliseconds
        final long durationMillis = duration * 1000;


        // Click to IngoClase
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The info dialog pauses the countdown; closing the dialog does not resume it.
                isPaused = true;
                new DialogInfoClase9Entreno4(Pause_4.this);
            }
        });

        // Create the count down timer
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            // Called every 100 ms; once a flag is set, the tick cancels the timer without touching
            // timeRemaining, so the last stored value is kept for resuming.
            @Override
            public void onTick(long millisUntilFinished) {

                // Check if the timer was paused
                if (isPaused || isCanceled) {
                    // Cancel the timer
                    cancel();
                } else {
                    // Update the progress bar and display the current value in the text view
                    textView.setText(String.valueOf(millisUntilFinished/1000));
                    // With duration 60 the divisor is 600: 60000 ms gives 100, 30000 ms gives 50,
                    // 599 ms gives 0; the text shows whole seconds truncated, so 59999 ms shows
                    // "59".
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Store the time remaining so the timer can be resumed
                    timeRemaining = millisUntilFinished;
                }
            }

            // Preference lookups default to true, so whistle and voice are on when the keys were
            // never saved.
            @Override
            public void onFinish() {

                // Check if sound is turned on
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                // Check if voice is turned on
                if (sharedPref.getBoolean("voz", true)) {
                    String sentence = ejercicioName;
                    // Speak the sentence
                    ttsManager.initQueue(sentence);
                }

                // Set the progress bar to zero
                progressBar.setProgress(0);

                    // finishAffinity closes this activity and those below it in the task, so going
                    // back from MainActivity4 does not return to this rest screen.
                    Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finishAffinity();

            }
        }.start();

        // Close workout
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

               // Only Salir in this dialog leaves; its close and Continuar buttons just dismiss
               // it, so the countdown stays paused until this screen's Continuar is pressed.
               new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // COMPARTIR
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Sends a fixed text through the system share chooser; pausing first keeps the
                // rest from running out while the chooser is open.
                Intent sentIntent = new Intent();
                sentIntent.setAction(Intent.ACTION_SEND);
                sentIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sentIntent.setType("text/plain");
                startActivity(Intent.createChooser(sentIntent, "Share with"));
            }
        });

        // BOTÓN CONTINUAR
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        // Speaks the resume phrase when voice is on, then restarts the countdown from
        // timeRemaining; onStart also triggers this handler through performClick.
        continuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Check if voice is turned on
                if (sharedPref.getBoolean("voz", true)) {
                    String sentence = getResources().getString(R.string.sn_weiter);
                    // Speak the sentence
                    ttsManager.initQueue(sentence);
                }

                // START INLINE VOLVER
                if (true) {

                    gifImageView.startAnimation();

                    // Both flags are cleared so the new timer's first tick is not cancelled; this
                    // also undoes isCanceled left over from an earlier action.
                    isPaused = false;
                    isCanceled = false;

                    // Resume from the stored remaining time
                    final long remaining = timeRemaining;

                    // Create the count down timer
                    if (countDownTimer != null) {
                        // Cancelling first means a press while the countdown is already running
                        // still leaves one timer, so views are not updated twice and onFinish does
                        // not open the next screen twice.
                        countDownTimer.cancel();
                    }
                    // Starts from the stored value and keeps the full-duration divisor; e.g.
                    // paused at 42350 ms, the bar resumes at 42350 / 600 = 70 and the text at 42.
                    countDownTimer = new CountDownTimer(remaining, 100) {
                        @Override
                        public void onTick(long millisUntilFinished) {

                            // Check if the timer was paused
                            if (isPaused || isCanceled) {
                                // Cancel the timer
                                cancel();
                            } else {
                                // Update the progress bar and display the current value in the text view
                                textView.setText(String.valueOf(millisUntilFinished/1000));
                                int progress = (int) (millisUntilFinished / (duration * 10));
                                progressBar.setProgress(progress);

                                // Store the time remaining so the timer can be resumed
                                timeRemaining = millisUntilFinished;
                            }
                        }

                        // Same end as the first timer: optional whistle and spoken exercise name,
                        // then MainActivity4 with finishAffinity.
                        @Override
                        public void onFinish() {

                                String sentence = ejercicioName;
                                // Speak the sentence
                                if (sharedPref.getBoolean("pito", true)) {
                                    SoundPool.playWhistle(getApplicationContext());
                                }
                                if (sharedPref.getBoolean("voz", true)) {
                                    ttsManager.initQueue(sentence);
                                }


                            // Set the progress bar to zero
                            progressBar.setProgress(0);

                            Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                            startActivity(intent);
                            overridePendingTransition(0, 0);
                            finishAffinity();

                        }
                    }.start();

                }
                // END INLINE VOLVER
            }
        });

        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                gifImageView.stopAnimation();
                // Stops the countdown through the flag at its next tick; timeRemaining keeps the
                // paused value.
                isPaused = true;
                // Check if voice is turned on
                if (sharedPref.getBoolean("voz", true)) {
                    String sentence = getResources().getString(R.string.sn_pause);
                    // Speak the sentence
                    ttsManager.initQueue(sentence);

                }

            }
        });

        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so the current timer cancels itself and onStop does not
                // schedule a resume; finish() closes only this screen, unlike the finishAffinity
                // used when the countdown ends.
                isPaused = true;
                isCanceled = true;

                // Check if voice is turned on
                if (sharedPref.getBoolean("voz", true)) {
                    String sentence = ejercicio0Name;
                    // Speak the sentence
                    ttsManager.initQueue(sentence);
                }

                     Intent intent = new Intent(Pause_4.this, MainActivity3.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();

            }
        });

        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skips the rest of the pause and goes straight to MainActivity4, speaking the
                // exercise name first when voice is on.
                isPaused = true;
                isCanceled = true;

                // Check if voice is turned on
                if (sharedPref.getBoolean("voz", true)) {
                    String sentence = ejercicioName;
                    // Speak the sentence
                    ttsManager.initQueue(sentence);
                }

                    Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
            }
        });

        // ANUNCIO INTERSTICIAL
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        String interstitialID = getResources().getString(R.string.interstitial_ad_unit_id);
        mInterstitialAd.setAdUnitId(interstitialID);
        mInterstitialAd.isLoaded();
        // Each close requests a new ad, so another interstitial is loading for the next exit
        // through the close dialog.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed(){
                requestNewInterstitial();
            }
        });
        // First load, so an ad can be ready by the time the user exits.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF and resumes a countdown onStop paused. One the user paused stays paused.
        gifImageView.startAnimation();
        // The flag is consumed before the click, so one onStop leads to at most one resume; the
        // click runs the Continuar handler, which also speaks the resume phrase when voice is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is flagged: if the user pressed Pausa and then left the app,
        // isPaused is already true, resumeOnStart stays false and the countdown waits for
        // Continuar on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once instead of waiting for the next tick to notice the flag.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back shows the close dialog instead of leaving, and pauses the countdown while it is
        // open.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_4.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    // DIÁLOGO CERRAR RUTINA
    private class DialogCerrarRutina {

        /**
         * Builds, wires and shows the dialog within the constructor, so callers only need to
         * create the object.
         */
        private DialogCerrarRutina(final Context context){

            final Dialog dialog = new Dialog(context);

            //Quitar barra título
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            //Fondo transparente
            dialog.setCancelable(true);
            // The window background is made transparent so only the layout's own shapes are
            // visible; setCancelable(true) lets back or an outside tap dismiss it, which also
            // leaves the countdown paused.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            //Establecer layout
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //Capturar elementos del layout
            ImageView buttonCancelar =  (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir =  (Button)dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar =  (Button)dialog.findViewById(R.id.buttonContinuar);

            //Eventos botón cancelar
            buttonCancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    //Establecer un Intent y arrancar la actividad usando el Intent
                    Intent intentExplicito = new Intent(getApplicationContext(), Clase9ActivityEntreno4.class);
                    startActivity(intentExplicito);

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    }else {
                        mInterstitialAd.show();
                    }

                    // Set before finish so the onStop that follows does not schedule a resume.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();

        }
    }

    // ANUNCIO INTERSTICIAL
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Added as a test device to every ad request built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Builds a request with the test device and loads it into the interstitial; called once from
     * onCreate and again after every close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Called from onCreate only when the monthly flag is false, so subscribers never request a
     * banner.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener(){

            @Override
            public void onAdLoaded(){

            }

            @Override
            public void onAdClosed(){

            }
        });

    }
    /**
     * Called when returning to the activity
     */
    @Override
    public void onResume() {
        // Resumes the banner together with the activity; the null check covers a lifecycle call
        // made before the banner field is set.
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        // Pauses the banner while the activity is not in the foreground.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        // Releases the banner when the activity is destroyed.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }



}
