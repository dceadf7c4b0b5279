/*
 * Runs a 60-second rest countdown before the next exercise. It shows the exercise's animated GIF
 * and title and speaks cues through TTSManager. The isPaused and isCanceled flags are shared by
 * the countdown, the buttons, the lifecycle callbacks and the close dialog: setting either one
 * makes the running timer cancel itself on its next tick. Continue starts a fresh timer from
 * timeRemaining. onStop and onStart pause and resume that timer through resumeOnStart. When the
 * countdown ends, the right arrow is pressed or the left arrow is pressed, the screen moves on to
 * MainActivity6 or back to MainActivity5. Ads appear only when the monthly subscription flag is
 * false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.Clase13ActivityEntreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.DialogInfoClase9Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {
    // your device id for test adds
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    // Name of Shared Preferences
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Bottom banner ad; it is hidden or loaded in onCreate, depending on the stored subscription
     * flags.
     */
    private AdView mBottomBanner;


    /**
     * The exercise fields are filled once in onCreate and read later by the listeners and by the
     * timers' onFinish.
     */
    String ejercicioGif;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioName;
    /**
     * Spoken when the left arrow is pressed; in this screen it holds the same string as
     * ejercicioName.
     */
    String ejercicio0Name;


    // Create an instance of the ttsManager
    private TTSManager ttsManager = null;

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private int duration;
    private TextView textView;
    private SharedPreferences sharedPref;
    //isPaused is a flag that tells us the timer is paused
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only if the countdown was running, so that onStart restarts it automatically.
     */
    private boolean resumeOnStart = false;

    private InterstitialAd mInterstitialAd;



    // Get Shared Preferences
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE; the subscription flags live in this file, not in the
        // default preferences used for sound settings.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    // Get Shared Preferences Value
    /**
     *
     * @param PREF_KEY preference key
     * @return Shared Preferences value
     */
    public boolean getSubscribeItemValueFromPref(String PREF_KEY){
        SharedPreferences pref = getPreferenceObject();
        // A key that was never saved reads as false, so the user counts as unsubscribed until a
        // true value is stored.
        return pref.getBoolean(PREF_KEY, false);
    }
    // Set Shared Prefereces Value
    /**
     *
     * @param PREF_KEY preference key
     * @param isSubscribed value to store
     */
    public void saveSubscribeItemValueToPref(String PREF_KEY, boolean isSubscribed){
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(PREF_KEY, isSubscribed);
        // commit writes synchronously, so the flag can be read back at once; its boolean result is
        // ignored.
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so rotation never recreates the activity and restarts the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = this.getResources().getString(R.string.barra_m1_7);
        ejercicioName = this.getResources().getString(R.string.barra_m1_7);
        ejercicioDesc = this.getResources().getString(R.string.Desc_barra_m1_7);
        // The GIF is read by this file name from the app's assets folder below.
        ejercicioGif = "barra_m1_7.gif";
        ejercicioVideo ="ECw9noQZVXE";

        TextView titulo_top = findViewById(R.id.titulo);
        titulo_top.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            // The whole asset is read into memory before GifImageView receives it; if opening or
            // reading fails, the animation simply does not show.
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        ImageView ejer4 = (ImageView) findViewById(R.id.ejer6);
        ejer4.setImageResource(R.drawable.ic_ejercicios);
        ejer4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // Get objects for the text view and image view
        ImageView img1View = (ImageView) findViewById(R.id.image);
        img1View.setImageResource(R.drawable.clases_b_09);

        // The listener below captures these final local copies and sends them as extras to the
        // detail screen.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout infoButton = (LinearLayout) findViewById(R.id.info);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pausing here leaves isPaused true when the user returns, and onStop then does
                // not set resumeOnStart, so the countdown stays stopped until Continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_6.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }

        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        /*
        Prüfen, ob die Abos aktiv sind
         */
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            // Monatliches Abo aktiv
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                // 6 Monats Abo aktive
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    // Jahres Abo aktive
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else{
            setUpBottomBanner();
        }




        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);


        //Get access to the default SharedPreferences using PreferenceManager
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // timer duration in seconds
        duration = Integer.parseInt("60");

    /* initially progress bar is full */
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The progress bar is turned half a turn, so as progress drops it shrinks from the
        // opposite end.
        progressBar.setRotation(180);
        textView = (TextView) this.findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // The TTS engine is created before any timer or button can queue speech.
        ttsManager.init(this);

        /* start our timer */
        long millisInFuture = 1000 * duration;//converting seconds to milliseconds
        long countDownInterval = 100; //time in millis, we're saying progress bar needs to update every 1/10th of a second, if you change interval then make sure you also change that in setProgress(int) method below

        // clase b info
        ImageView inpClaseB = (ImageView) findViewById(R.id.buttonInfoClases);
        inpClaseB.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog object shows itself from its constructor, so nothing else is done
                // with the reference; the countdown stays paused afterwards.
                DialogInfoClase9Entreno5 dialog = new DialogInfoClase9Entreno5(Pause_6.this);
            }
        });


        // The countdown pauses in onStop and resumes in onStart. Otherwise only isPaused or
        // isCanceled end it early.
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {

            @Override
            public void onTick(long millisRemaining) {
                // Timers cannot be paused, so pausing means cancelling here and later starting a
                // new timer from timeRemaining.
                if (!isPaused && !isCanceled) {

                    // progress runs from 1000 down to 0 over the whole duration
                    textView.setText(String.valueOf(millisRemaining / 1000));
                    // Integer division by duration*10 (600 for 60 s): 60000 ms gives 100, 30000 ms
                    // gives 50, 599 ms gives 0.
                    int progress = (int) (millisRemaining / (duration * 10));
                    progressBar.setProgress(progress);

                    // Saved only on ticks that run, so after a cancel it holds the last value
                    // shown on screen.
                    timeRemaining = millisRemaining;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {

                // The whistle plays first, then the exercise name is queued for speech, unless the
                // settings turned them off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String entreno = ejercicioName;
                    ttsManager.initQueue(entreno);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                // overridePendingTransition(0, 0) turns off the switch animation; finishAffinity
                // then closes this activity along with the activities below it in the task that
                // share its affinity.
                Pause_6.this.overridePendingTransition(0, 0);
                Pause_6.this.finishAffinity();

            }
        }.start();

        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the close dialog pauses the timer; dismissing it without exiting leaves
                // the timer paused.
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                // Shares the app's store page as plain text through the system chooser; the timer
                // stays paused afterwards.
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));

            }
        });


        ImageView buttonContinuar= (ImageView) findViewById(R.id.continuar);
        // Also triggered by onStart through performClick, so an automatic resume speaks the
        // continue phrase too.
        buttonContinuar.setOnClickListener(v -> {
            if (sharedPref.getBoolean("voz", true)) {
                String letsStart = getResources().getString(R.string.sn_weiter);
                ttsManager.initQueue(letsStart);
            }


            gifImageView.startAnimation();

            isPaused = false;
            isCanceled = false;
            // The remaining time is read before the old timer is cancelled; the new timer counts
            // down only from that point, e.g. 42300 ms left restarts at "42".
            long remaining = timeRemaining;
            if (countDownTimer != null) {
                // The old timer is cancelled so that two timers never write to the screen and to
                // timeRemaining at once.
                countDownTimer.cancel();
            }
            // This timer repeats the first one's tick and finish logic, but counts from the saved
            // remaining time instead of the full duration.
            countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(remaining, countDownInterval) {

                @Override
                public void onTick(long millisRemaining) {
                    if (!isPaused && !isCanceled) {
                        textView.setText(String.valueOf(millisRemaining / 1000));
                        int progress = (int) (millisRemaining / (duration * 10));
                        progressBar.setProgress(progress);

                        timeRemaining = millisRemaining;

                    } else {
                        cancel();
                    }
                }

                @Override
                public void onFinish() {
                    if (sharedPref.getBoolean("pito", true)) {
                        SoundPool.playWhistle(getApplicationContext());
                    }
                    if (sharedPref.getBoolean("voz", true)) {
                        String entreno = ejercicioName;
                        ttsManager.initQueue(entreno);
                    }
                    progressBar.setProgress(0);
                    Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                    startActivity(intent);
                    Pause_6.this.overridePendingTransition(0, 0);
                    Pause_6.this.finishAffinity();

                }
            }.start();
        });

        ImageView buttonPause= (ImageView) findViewById(R.id.pausa);
        // Only the flag is set; the timer cancels itself on its next tick, at most 100 ms later,
        // and timeRemaining keeps the value shown.
        buttonPause.setOnClickListener(v -> {
            gifImageView.stopAnimation();
            isPaused = true;

            if (sharedPref.getBoolean("voz", true)) {
                String stop = getResources().getString(R.string.sn_pause);
                ttsManager.initQueue(stop);}
        });

        ImageView btnLeft = (ImageView) findViewById(R.id.left);
        btnLeft.setOnClickListener(v -> {
            isPaused = true;
            // isCanceled stops the running timer at its next tick, so it cannot later update the
            // screen or start the next exercise after this screen is gone.
            isCanceled = true;

            if (sharedPref.getBoolean("voz", true)) {
                String entreno = ejercicio0Name;
                ttsManager.initQueue(entreno);
            }


            Intent intent = new Intent(Pause_6.this, MainActivity5.class);
            startActivity(intent);
            Pause_6.this.overridePendingTransition(0, 0);
            // finish closes only this activity, whereas the countdown's onFinish uses
            // finishAffinity.
            Pause_6.this.finish();
        });

        ImageView btnRight = (ImageView) findViewById(R.id.right);
        btnRight.setOnClickListener(v -> {
            isPaused = true;
            isCanceled = true;

            if (sharedPref.getBoolean("voz", true)) {
                String entreno = ejercicioName;
                ttsManager.initQueue(entreno);
            }

            Intent intent = new Intent(Pause_6.this, MainActivity6.class);
            startActivity(intent);
            Pause_6.this.overridePendingTransition(0, 0);
            Pause_6.this.finish();
        });


        // Create the InterstitialAd and set it up.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id comes from a string resource.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Once a shown interstitial is closed, another one is requested, so a loaded ad is
                // usually ready for the next show.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on the first start as well, so the GIF is started both here and in onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the Continue button's listener, which rebuilds the timer from
            // timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown the user had already paused is left paused; only a running one is marked for
        // automatic resume.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back does not call super, so it never leaves the screen directly; it pauses the
        // countdown and asks through the close dialog.
        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_6.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    private void requestNewInterstitial() {
        // Each request registers DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Load ads into Interstitial Ads
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // The banner is only loaded when the monthly flag is false; its listener callbacks do
        // nothing.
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
        // Forwards the activity lifecycle to the banner; the checks skip this when the banner view
        // was not found.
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
 * A confirmation dialog that is built and shown entirely inside its constructor; it is created
 * from the close button and from onBackPressed.
 */
private class DialogCerrarRutina {
    private DialogCerrarRutina(Context context) {

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Cancelable, so touching outside the dialog or pressing back dismisses it, just like the
        // close and continue buttons, and leaves the timer paused.
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


        ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
        final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
        final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        buttonSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Starts Clase13ActivityEntreno22 on top of this screen, which is finished below.
                Intent intent3 = new Intent(getApplicationContext(), Clase13ActivityEntreno22.class);
                startActivity(intent3);
                // The interstitial is shown only when the monthly flag is false; the nested checks
                // have no effect.
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    // Monatliches Abo aktiv
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        // 6 Monats Abo aktive
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            // Jahres Abo aktive
                        }
                    }
                } else {
                    mInterstitialAd.show();
                }
                // The flag stops the running countdown on its next tick. The dialog is then
                // dismissed and this activity is finished.
                isCanceled = true;

                // The dialog is dismissed before finish so that it does not stay attached to the
                // finishing activity.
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
}
