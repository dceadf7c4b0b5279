/*
 * Runs a one-minute rest countdown that shows the next exercise (name, looping GIF from assets,
 * info screen) and then opens MainActivity8 when time runs out. The countdown is a CountDownTimer
 * with 100 ms ticks that stops itself on the next tick once isPaused or isCanceled is set. The
 * Continuar button rebuilds the timer from timeRemaining, and onStop and onStart use resumeOnStart
 * to pause and resume it across backgrounding. Subscription flags in the "MyPrfDB" file decide
 * whether banner and interstitial ads are shown. The default shared preferences "pito" and "voz"
 * control the whistle and spoken cues.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_11.pause;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_11.Clase13ActivityEntreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_11.DialogInfoClase9Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_11.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_11.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Every button handler and lifecycle callback here shares the isPaused, isCanceled and
 * timeRemaining fields, so a change to one handler's flag handling affects how the others resume.
 */
public class Pause_8 extends AppCompatActivity {

    private InterstitialAd mInterstitialAd;
    private GifImageView gifImageView;
    /**
     * Spoken cues for pause, resume and the next exercise are queued through this manager; it is
     * created and initialised in onCreate before any handler can use it.
     */
    private TTSManager ttsManager = null;
    /**
     * Read from the same string resource as ejercicio0Name; ejercicioName is spoken when the
     * countdown ends or the right arrow is used.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicio0Name;
    String ejercicioVideo;

    /**
     * Subscription flags live in this private file, kept apart from the default preferences that
     * hold the "pito" and "voz" sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice in both ad requests, so that device is sent test ads.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Holds the default preferences, read for "pito" (whistle) and "voz" (voice); both default to
     * true when unset.
     */
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it also scales the progress bar, so changing it keeps the bar
     * in step with the timer.
     */
    private int duration;

    // Vars for pause and resume functionality
    private boolean isPaused = false;
    /**
     * Set by leaving for another exercise or closing the routine; unlike a pause, onStop does not
     * arrange a resume once this is set.
     */
    private boolean isCanceled = false;
    /**
     * Last tick value in milliseconds, updated only while running; Continuar restarts the
     * countdown from it.
     */
    private long timeRemaining = 0;
    /**
     * Replaced each time Continuar is pressed, so this always refers to the most recently started
     * timer, which onStop cancels.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set only when onStop interrupts a running countdown, so onStart resumes it; a countdown
     * paused by the user stays paused on return.
     */
    private boolean resumeOnStart = false;

    /**
     * Preferences
     */

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A subscription id that was never saved reads as false, which keeps ads enabled.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeItemId) {
        return getPreferenceObject().getBoolean(subscribeItemId, false);
    }

    public void saveSubscribeItemValueToPref(String subscribeItemId, boolean value) {
        // commit() writes synchronously and blocks until the value is stored.
        getPreferenceEditObject().putBoolean(subscribeItemId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait orientation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ///// EJERCICIO_0 ////
        // Nombre
        ejercicio0Name = getResources().getString(R.string.barra_m7_7);

        // Nombre
        ejercicioName = getResources().getString(R.string.barra_m7_7);
        // Final copies let the anonymous click listeners below capture these values.
        final String titulo = ejercicioName;
        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        // Descripcion
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_7);
        final String desc = ejercicioDesc;

        // Gif
        ejercicioGif = "barra_m7_7.gif";
        final String gif = ejercicioGif;

        // Video
        ejercicioVideo = "0PuG0p5MXMs";
        final String video = ejercicioVideo;

        ///// GIF IMAGEN /////
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF from assets into memory; if the asset cannot be opened, the view
        // simply shows no animation.
        try {
            InputStream is = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(is);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}

        ///// EJERCICIOS /////
        ImageView ejer8 = (ImageView) findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_ejercicios);
        ejer8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ///// IMAGEN BACKGROUND /////
        ImageView background = (ImageView) findViewById(R.id.image);
        background.setImageResource(R.drawable.clases_b_09);

        ///// BOTON INFO /////
        LinearLayout buttonInfo = (LinearLayout) findViewById(R.id.info);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation(); // Stop GIF
                isPaused = true;
                Intent info = new Intent(Pause_8.this, DetailActCls.class);
                info.putExtra("titulo", titulo);
                info.putExtra("desc", desc);
                info.putExtra("gif", gif);
                info.putExtra("video", video);
                startActivity(info);
            }
        });

        ///// ADS - ANUNCIOS /////
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome: when it is true the banner is hidden, and the
        // biyearly and yearly checks nested inside it only hide it again; when it is false the
        // banner is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // If user subscribed to remove ads or is pro user, then we should remove ads
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                // If user subscribed to remove ads or is pro user, then we should remove ads
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    // If user subscribed to remove ads or is pro user, then we should remove ads
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // Init Bottom banner
            setUpBottomBanner();
        }

        ///////////////// PAUSA ////////////////////////

        TextView textoPausa = (TextView) findViewById(R.id.textPausa);
        textoPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Always 60, so totalMillis below is 60 000 ms.
        duration = Integer.parseInt("60");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain from the opposite side as the progress
        // value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // TTS init
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The multiplication is done in int before widening to long; with duration 60 the result
        // is 60 000.
        final long totalMillis = duration * 1000;

        ///// INFO CLASES /////
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();//stop gif
                isPaused = true;
                new DialogInfoClase9Entreno4(Pause_8.this);
            }
        });

        ///// TIMER /////
        countDownTimer = new CountDownTimer(totalMillis, 100) {
            @Override
            public void onTick(long l) {
                // Pausing never stops the timer directly: the next tick sees the flag and cancels,
                // so up to one 100 ms interval passes first, and timeRemaining keeps the value
                // from the last unpaused tick.
                if(!isPaused && !isCanceled)
                {
                    // Integer division truncates, so 59 999 ms shows as 59.
                    textView.setText(String.valueOf(l/1000));
                    // Dividing by duration*10 maps the remaining time to 0–100: 60 000 / 600 = 100
                    // at the start, and 30 000 / 600 = 50 halfway.
                    int i = (int) (l / (duration * 10));
                    progressBar.setProgress(i);
                    // If the timer is not paused or canceled, update the time remaining
                    timeRemaining = l;
                }
                else
                    // If the timer is paused or canceled, stop the countdown
                    cancel();
            }

            @Override
            public void onFinish() {
                // Runs only if the countdown was never cancelled, since a cancelled timer does not
                // finish.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String utteranceText = ejercicioName;
                    ttsManager.initQueue(utteranceText);
                }
                progressBar.setProgress(0);
                // Ejercicio 8
                Intent ejer8 = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(ejer8);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so back
                // from MainActivity8 does not return to this rest screen.
                finishAffinity();
            }
        }.start();

        ///// CERRAR RUTINA /////
        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dialog
                DialogCerrarRutina infoSalirRutina = new DialogCerrarRutina(Pause_8.this);
                // The dialog is shown from its constructor; the countdown pauses underneath it and
                // resumes only when Continuar is pressed.
                gifImageView.stopAnimation();//stop gif
                isPaused = true;
            }
        });

        ///// COMPARTIR /////
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation(); // Stop GIF
                isPaused = true;
                // Opens a system chooser to share a plain-text store link; the countdown stays
                // paused when the user returns.
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(android.content.Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        ///// BOTON CONTINUAR /////
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each press clears both flags, so Continuar also revives a countdown stopped by
                // onStop or by a dialog.
                if (sharedPref.getBoolean("voz", true)) {
                    String utteranceText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(utteranceText);
                }
                gifImageView.startAnimation(); // Init GIF
                isPaused = false;
                isCanceled = false;

                // Start CountDownTimer when the Continuar button is clicked
                long millisInFuture = timeRemaining;
                // Cancelling the old timer first keeps a single timer ticking, so two callbacks
                // never race on timeRemaining or both reach onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer starts from the saved remaining time; for example, a pause at 42
                // 000 ms restarts a 42-second countdown with the bar at 70.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisInFuture) {
                        if (!isPaused && !isCanceled) {
                            // If the timer is not paused or canceled, update the time remaining
                            textView.setText(String.valueOf(millisInFuture / 1000));
                            // duration stays 60, so the bar keeps the same 0–100 scale as the
                            // first timer: 42 000 / 600 = 70.
                            int i = (int) (millisInFuture / (duration * 10));
                            progressBar.setProgress(i);
                            timeRemaining = millisInFuture;
                        } else {
                            // If the timer is paused or canceled, stop the countdown
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String utteranceText = ejercicioName;
                            ttsManager.initQueue(utteranceText);
                        }
                        progressBar.setProgress(0);
                        // Ejercicio 8
                        Intent ejer8 = new Intent(Pause_8.this, MainActivity8.class);
                        startActivity(ejer8);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ///// BOTON PAUSA /////
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation(); // Stop GIF
                // Only the flag is set here; the running timer cancels itself on its next tick.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String utteranceText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(utteranceText);
                }
            }
        });

        ///// LEFT /////
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isCanceled stops this screen's timer on its next tick and keeps onStop
                // from scheduling a resume.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String utteranceText = ejercicio0Name;
                    ttsManager.initQueue(utteranceText);
                }
                // Ejercicio 7
                Intent ejer8 = new Intent(Pause_8.this, MainActivity7.class);
                startActivity(ejer8);
                overridePendingTransition(0, 0);
                // Unlike onFinish, this uses finish(), so only this activity is removed from the
                // back stack.
                finish();
            }
        });

        ///// RIGHT /////
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String utteranceText = ejercicioName;
                    ttsManager.initQueue(utteranceText);
                }
                // Ejercicio 8
                Intent ejer8 = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(ejer8);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Publicidad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id comes from a string resource; the interstitial is shown only from the
        // dialog's exit button.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        if(mInterstitialAd.isLoaded()){
        }
        // Each closed interstitial triggers a new load, so one may be ready the next time the
        // routine is exited.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed () {
                // Request a new interstitial when the current one is closed
                requestNewInterstitial();
            }
        });
        // Loaded early so an ad can be ready by the time the user exits the routine.
        requestNewInterstitial();
    }

    /**
     * GIF
     */
    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even if the countdown stays paused.
        gifImageView.startAnimation();
        // The flag is cleared before the click so a later onStart cannot resume twice;
        // performClick runs the Continuar handler, including its voice cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Stop playing gif resource when in background
     */
    @Override
    protected void onStop() {
        super.onStop();
        // A running countdown is paused and marked for resume; one already paused or cancelled is
        // left as is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        // The GIF is stopped in every case, so it does not animate in the background.
        gifImageView.stopAnimation();
    }

    // Cerrar Dialog
    private class DialogCerrarRutina {
        /**
         * The dialog is built and shown inside the constructor, so creating an instance is enough
         * to display it.
         */
        private DialogCerrarRutina(Context context_main) {
            final Dialog dialog = new Dialog(context_main);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap dismisses it like the X or Continuar buttons,
            // leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ///// ITEMS /////
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            ///// CERRAR X /////
            buttonCerrar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                }
            });

            ///// SALIR /////
            salir.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Returns to the routine screen before the interstitial is shown, so the ad
                    // appears over that screen.
                    Intent CerrarRutina = new Intent(getApplicationContext(), Clase13ActivityEntreno11.class);
                    startActivity(CerrarRutina);
                    // As in onCreate, only the monthly flag decides: the nested checks do nothing,
                    // and the interstitial is shown only when the monthly flag is false.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        // If user subscribed to remove ads or is pro user, then we should remove ads
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            // If user subscribed to remove ads or is pro user, then we should remove ads
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                                // If user subscribed to remove ads or is pro user, then we should remove ads
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the timer as cancelled so onStop does not schedule a resume while this
                    // activity finishes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            ///// CONTINUAR /////
            continuar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Only closes the dialog; the countdown stays paused until the main Continuar
                    // button is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Back press opens the close-routine dialog
     */
    @Override
    public void onBackPressed() {
    // Dialog
    DialogCerrarRutina infoSalirRutina = new DialogCerrarRutina(Pause_8.this);
    // Back never leaves the screen directly; it pauses the countdown and GIF and asks for
    // confirmation through the dialog.
    gifImageView.stopAnimation();//stop gif
    isPaused = true;
    }

    /**
     * Publicidad
     */
    private void requestNewInterstitial () {
        // Each call builds a new request and starts loading the next interstitial into the same
        // object.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * This method Initiates the Bottom Ads Banner
     * and adds the adListener to it.
     */
    private void setUpBottomBanner () {
        // Called only when the monthly subscription flag is false; otherwise the banner stays
        // hidden and never loads.
        AdRequest bottomBanner = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(bottomBanner);
        // Both callbacks are empty, so loading and closing the banner trigger no extra action.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed () {
            }

            @Override
            public void onAdLoaded () {
            }
        });
    }

    // Resume the bottom banner ad view.
    @Override
    public void onResume () {
        super.onResume();
        // mBottomBanner is assigned in onCreate even when hidden, so the banner is resumed whether
        // or not an ad was loaded.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    // Pause the bottom banner ad view.
    @Override
    public void onPause () {
        super.onPause();
        if (mBottomBanner != null) {
            // Pauses the banner whenever the activity leaves the foreground, including while the
            // dialog's exit is finishing it.
            mBottomBanner.pause();
        }
    }

    // Destroy the bottom banner ad view.
    @Override
    public void onDestroy () {
        super.onDestroy();
        // Releases the banner's resources when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
