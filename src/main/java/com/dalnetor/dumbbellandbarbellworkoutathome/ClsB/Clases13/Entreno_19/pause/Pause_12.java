/*
 * Runs a 60-second rest countdown before the next exercise, showing that exercise's title,
 * animated GIF and description. It then opens MainActivity12 and closes the task's activities
 * below it. A CountDownTimer ticking every 100 ms updates the seconds text, the circular progress
 * bar and timeRemaining. Every button that halts or leaves the screen sets isPaused or isCanceled,
 * and the next tick cancels the timer. Continue builds a fresh timer from timeRemaining, and
 * onStop and onStart use resumeOnStart to pause and resume across backgrounding. Subscription
 * flags in the "MyPrfDB" preferences decide whether the banner and interstitial ads are loaded or
 * shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_19.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_19.Clase13ActivityEntreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_19.DialogInfoClase9Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_19.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_19.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_12 extends AppCompatActivity {
    private TTSManager ttsManager = null;
    private TextView textView;
    /**
     * Length of the rest in seconds, set in onCreate; it also sets the divisor that scales
     * remaining milliseconds into progress-bar units.
     */
    private int duration;
    /**
     * Checked on every tick; once true, the running timer cancels itself on its next tick, so
     * stopping is lazy by up to 100 ms.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves through left, right or the exit dialog, so onStop does not schedule
     * an automatic resume for a screen being left.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a tick that ran while not paused; the continue button
     * starts its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the countdown was running at that moment; onStart clears it and
     * restarts the countdown.
     */
    private boolean resumeOnStart = false;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo,ejercicio0Name;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    public static final String PREF_FILE= "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Opens the subscription preference file with mode 0, the private mode.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A missing key reads as false, so a device with no stored flag is treated as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean b) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit writes synchronously, so the flag is on disk before this method returns.
        editor.putBoolean(key, b).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Voice cue spoken when moving back with the left button; it is loaded from the same
        // string resource as ejercicioName.
        ejercicio0Name = getResources().getString(R.string.barra_m7_22);
        ejercicioName = getResources().getString(R.string.barra_m7_22);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_22);
        ejercicioGif = "barra_m7_22.gif";
        ejercicioVideo = "G82bd1oOk1E";
        TextView Titulo = findViewById(R.id.titulo);
        Titulo.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Loads the GIF from assets into memory; on an IOException the view stays without
        // animation and the rest of setup still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        ImageView icono;
        icono = findViewById(R.id.ejer12);
        icono.setImageResource(R.drawable.ic_ejercicios);
        icono.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);
        ImageView imageBg = findViewById(R.id.image);
        imageBg.setImageResource(R.drawable.clases_b_09);
        // Local copies captured by the info listener below and passed to the detail screen as
        // extras.
        String titulo = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        final String video = ejercicioVideo;
        //---------------INFORMACION---------------------------------------------------
        LinearLayout infoButton = findViewById(R.id.info);
        // Pauses the GIF and the countdown before opening the detail screen; the timer only
        // resumes when continue is pressed.
        infoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_12.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        //------------------ADMOB-------------------------------------------------------------
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here: when it is true the banner is hidden, and the inner
        // biyearly and yearly checks just hide it again. Otherwise the banner ad is requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }
        TextView textPausa ;
        textPausa =findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed rest length of 60 seconds.
        duration = Integer.parseInt("60");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180);  //Convierte el sentido en el que se ejecuta el circulo de la barra circular
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 60 seconds times 1000 gives 60000 ms for the first timer.
        long millisInFuture = (duration * 1000);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses the countdown and GIF, then opens the class information dialog.
                DialogInfoClase9Entreno12 mCustomDialog = new DialogInfoClase9Entreno12(Pause_12.this);
            }
        });
//----------Progress Bar---------------------------
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division drops the fraction, so 59900 ms shows as 59.
                    textView.setText("" + millisUntilFinished / 1000);
                    // With duration 60 the divisor is 600: 60000 ms gives 100, 30000 ms gives 50
                    // and values below 600 ms give 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Stops this timer for good; resuming always creates a new one from
                    // timeRemaining.
                    cancel();
                }
            }
            public void onFinish() {
                // Whistle and voice announcement are each on unless the "pito" or "voz" setting is
                // turned off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String textTS = ejercicioName;
                    ttsManager.initQueue(textTS);
                }
                progressBar.setProgress(0);
                Intent next = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(next);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones beneath it in the task, so back
                // from MainActivity12 does not return here. overridePendingTransition(0, 0)
                // removes the transition animation.
                finishAffinity();
            }
        }.start();
        //-----------------VISUALIZACION DE BOTONES--------------------------------------------------------------
        ImageView Close = findViewById(R.id.buttonClose);
        // Opens the exit confirmation dialog and halts the countdown while it is shown.
        Close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogCerrarRutina Custom = new DialogCerrarRutina(Pause_12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
//-------------------Compartir--------------------------------------------------
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                // Plain-text share through the system chooser; the countdown is halted first.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        //------------------------Botón Continuar------------------------------------------------
        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Resumes the countdown, announcing it by voice unless "voz" is off. It also runs
                // through performClick from onStart after the screen comes back.
                if (sharedPref.getBoolean("voz", true)) {
                    String textTS = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textTS);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Restarts from the last time a running tick recorded, for example 42300 ms if
                // paused at 42 seconds.
                long millisInFuture = (timeRemaining);

                //----------Progress Bar---------------------------
                if (countDownTimer != null) {
                    // Cancels any previous timer so that two timers never update the views or both
                    // reach onFinish.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    // Like the first timer's finish, this finish path follows the "pito" and "voz"
                    // settings.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String textTS = ejercicioName;
                            ttsManager.initQueue(textTS);
                        }
                        progressBar.setProgress(0);
                        Intent back = new Intent(Pause_12.this, MainActivity12.class);
                        startActivity(back);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        //----------Botón pausa--------
        ImageView Pause = findViewById(R.id.pausa);
        // Halts the GIF and countdown, and speaks the pause cue unless "voz" is off.
        Pause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textTS = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textTS);

                }
            }
        });

        //-----------------------Botton Left--------------------------------
        ImageView left = findViewById(R.id.left);
        // Leaves for MainActivity11. isCanceled stops the timer on its next tick and keeps onStop
        // from scheduling a resume. finish closes only this activity.
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textTS = ejercicio0Name;
                    ttsManager.initQueue(textTS);
                }
                Intent back = new Intent(Pause_12.this, MainActivity11.class);
                startActivity(back);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //-----------------------Botton Right--------------------------------
        ImageView right = findViewById(R.id.right);
        // Skips the rest and opens MainActivity12 at once, with the same announcement the
        // countdown's end would make, but closes only this activity.
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textTS = ejercicioName;
                    ttsManager.initQueue(textTS);
                }
                Intent next = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(next);
                overridePendingTransition(0, 0);
                finish();
            }
        });
//----------------------Show interstitial------------------------------------
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // After each close, a new ad is requested so that the next show has one ready.
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                requestNewInterstitial();  //lo vuelve a cargar para el siguiente show
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected  void onStart(){
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible, including the first start.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Goes through the continue button's handler, so the restart also cancels the old
            // timer and speaks the continue cue.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected  void onStop(){
        super.onStop();
        // Only a countdown that was actually running is marked for resume; a screen the user had
        // paused stays paused when it comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }
    @Override
    public void onBackPressed() {
        // Back does not call super: it opens the exit confirmation dialog and halts the countdown
        // instead of leaving.
        DialogCerrarRutina Custom = new DialogCerrarRutina(Pause_12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    //------------------------------------------clase DialogCerrarRutina-----------------------------------------------
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            // Custom layout
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back and outside taps dismiss the dialog.
            dialog.setCancelable(true);  //habilita el boton back
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing the dialog leaves isPaused set, so the countdown stays halted until
                    // the screen's continue button is pressed.
                    dialog.dismiss();
                }
            });
            // -------Se Sale de la Rutina--------------
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts the routine screen; the dialog is dismissed and this activity finished
                    // at the end.
                    Intent intent = new Intent(getApplicationContext(), Clase13ActivityEntreno19.class);
                    Pause_12.this.startActivity(intent);
                    // As with the banner, only the monthly flag decides; users without it see the
                    // interstitial if one has loaded.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // isCanceled is set before finish so that the coming onStop does not schedule
                    // a resume.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            // ---------Continuar el entrenamiento----------------
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Like close, this only dismisses the dialog, and the countdown remains
                    // paused.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
    /**
     * Builds a request that marks DEVICE_ID as a test device and loads it into the shared
     * interstitial.
     */
    private void requestNewInterstitial(){
        final AdRequest adRequest =new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
    /**
     * Loads the bottom banner using the same test-device request; the listener callbacks do
     * nothing.
     */
    private void setUpBottomBanner() {
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
            }
            @Override
            public void onAdLoaded() {
            }
        });
    }
    /** Called when leaving the activity */
    @Override
    public void onPause() {
        super.onPause();
        // Forwards lifecycle changes to the banner so that it pauses its loading and refreshing
        // while the screen is in the background.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the banner's resources along with the activity.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
