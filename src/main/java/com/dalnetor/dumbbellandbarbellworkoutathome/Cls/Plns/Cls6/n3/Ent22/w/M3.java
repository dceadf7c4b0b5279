/*
 * Runs one timed exercise screen: it shows an exercise title and a looping GIF read from assets,
 * counts down 35 seconds on a mirrored progress bar with optional spoken cues, then moves on to
 * P4. The countdown starts in onCreate. Pausing only sets isPaused, and the running timer cancels
 * itself on its next tick. Resuming builds a fresh timer from the last saved timeRemaining. The
 * left and right buttons and the end of the countdown each start P3 or P4 and finish this
 * activity. Subscription flags in a private preference file decide whether ads are loaded or
 * shown, while voice and whistle cues follow the default preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent22.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent22.Clase6Nivel3Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent22.DialogInfoClases6Nivel1Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent22.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent22.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M3 extends AppCompatActivity {

    /**
     * Set by every control that halts or leaves the exercise. A running timer checks it on each
     * tick and cancels itself, so timeRemaining keeps the last value shown.
     */
    private boolean isPaused = false;

    /**
     * Set together with isPaused when leaving for P3 or P4 or exiting through the dialog. Continue
     * clears both flags.
     */
    private boolean isCanceled = false;

    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;

    /**
     * Created near the end of onCreate, after the click listeners are attached. The handlers that
     * speak reach it only when clicked.
     */
    private TTSManager ttsManager = null;

    /**
     * Milliseconds left as of the last tick that ran while unpaused. Continue restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop only when the timer was running, so onStart can resume it by clicking
     * Continue.
     */
    private boolean resumeOnStart = false;
    /**
     * Length of the exercise in seconds. It is multiplied by 1000 for the timer and by 10 for the
     * progress scale.
     */
    private int duration;
    private GifImageView gifImageView;

    private InterstitialAd mInterstitialAd;

    private AdView mBottomBanner;


    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Private file holding subscription flags. It is separate from the default preferences that
     * hold the "voz" and "pito" settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE. The file is looked up on every call rather than cached.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // A flag that was never written reads as false, which counts as not subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously and returns a success value, which is ignored here.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }



    /**
     * Filled in onCreate. ejercicioName is spoken when going back to P3, and ejercicioNext when
     * moving to P4.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait so the activity, and with it the timer, is not recreated on
        // rotation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Stops the GIF and pauses the countdown before the info dialog is built. Nothing here
        // resumes them, so the user resumes with Continue.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno22(M3.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z37);
        ejercicioDesc = getResources().getString(R.string.Desc_z37);
        ejercicioGif = "z37.gif";
        ejercicioVideo = "rOmAC7jScvU";

        ejercicioNext = getResources().getString(R.string.z39);

        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_06);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            // Reads the whole GIF into memory before handing it to the view. If the asset cannot
            // be read, the view gets no animation and the rest of setup continues.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies of the exercise fields, sent as extras to the detail screen.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView img = (ImageView) findViewById(R.id.ejer3);
        img.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses first, so the countdown does not run on while the detail screen is in
                // front.
                Intent detail = new Intent(M3.this, DetailActCls.class);
                detail.putExtra("titulo", titu);
                detail.putExtra("desc", des);
                detail.putExtra("gif", g);
                detail.putExtra("video", v);
                startActivity(detail);
            }
        });

        // Get Default Shared Preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 35 seconds, so the first timer runs for 35000 ms with a tick every 100 ms.
        duration = Integer.parseInt("35");

        // Bottom Banner
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);

        // Only the monthly flag chooses between the two branches. When it is set, the banner is
        // hidden and the nested checks hide it again. When it is clear, the banner loads
        // regardless of the other flags.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);

            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);

                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);

                }
            }

        } else {
            //NO ACTIVE SUBSCRIPTIONS
            // Load Google Banner Ad
            setUpBottomBanner();
        }

        // Botonera
        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                M3.this.gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Cancels any earlier timer so that two timers never both update timeRemaining and
                // both call onCountdownFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Maps the time left onto a 0 to 100 scale. With duration 35 the
                            // divisor is 350, so 35000 ms gives 100, 17500 ms gives 50 and 349 ms
                            // gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;

                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();

                    }

                }.start();
                // "voz" defaults to true, so cues are spoken until the user turns them off.
                if(sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = M3.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }
            }
        });

        // Only sets the flag. The timer stops itself on its next tick, within about 100 ms,
        // leaving the last value on screen.
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                M3.this.gifImageView.stopAnimation();

                if(sharedPref.getBoolean("voz", true)) {
                    String sn_pause = M3.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }

                isPaused = true;
            }
        });

        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Both flags make the running timer cancel itself, so it cannot fire
                // onCountdownFinish after this screen has moved on to P3.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String pausa = M3.this.getResources().getString(R.string.pausa);
                    String ejercicioName1 = M3.this.ejercicioName;
                    ttsManager.initQueue(pausa+ ejercicioName1);
                }

                Intent intent = new Intent(M3.this, P3.class);
                startActivity(intent);
                // Turns off the transition animation. finish then removes this screen, so Back
                // does not return to it.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Same as the left button, but the cue names the next exercise and the target is
                // P4, matching what happens when the countdown ends.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String pausa = M3.this.getResources().getString(R.string.pausa);
                    String ejercicioName1 = M3.this.ejercicioNext;
                    ttsManager.initQueue(pausa+ ejercicioName1);
                }

                Intent intent = new Intent(M3.this, P4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Cerrar
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Builds and shows the exit dialog, then pauses, so the countdown waits while the
                // dialog is open.
                new DialogCerrarRutina(M3.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        // Compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Pauses before the chooser opens. Sharing sends plain text through ACTION_SEND.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody="https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT,shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));

            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Mirror progress bar for countdown
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);

        // Set up before the first timer starts, because the finish handler and the buttons speak
        // through it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Countdown
        countDownTimer = new CountDownTimer((duration*1000), 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Same tick logic as the Continue timer. Pausing cancels the timer, while running
                // updates the seconds label (34999 ms shows 34), the progress bar and
                // timeRemaining.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;

                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();

            }

        }.start();


        // prepare the Interstitial Ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());

        // Insert the Ad Unit ID
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Each time an interstitial is closed, a new one is requested so that a later show has an
        // ad ready.
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                // Load the next interstitial
                requestNewInterstitial();
            }

        });

        // Load the first Ad
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        // Restarts the GIF on every start. The countdown resumes only when onStop recorded that it
        // had been running.
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the Continue handler, which rebuilds the timer from timeRemaining and speaks
            // the resume cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop(){
        super.onStop();
        // Only a running countdown is marked for resuming. One the user paused stays paused when
        // the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels right away instead of waiting for the next tick, so the timer does not
            // finish while the screen is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed(){
        new DialogCerrarRutina(M3.this);
        gifImageView.stopAnimation();

        isPaused = true;

    }

    private void onCountdownFinish() {
        // Sets the bar to zero because the last tick may have left it slightly above zero.
        progressBar.setProgress(0);

        // "pito" defaults to true, like "voz".
        if(sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if(sharedPref.getBoolean("voz", true)) {
            String pausa = M3.this.getResources().getString(R.string.pausa);
            String ejercicioName = M3.this.ejercicioNext;
            ttsManager.initQueue(pausa+ ejercicioName);
        }

        Intent intent = new Intent(M3.this, P4.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    // Dialog de salida
    private class DialogCerrarRutina {

        /**
         * Builds and shows the dialog at once. The caller pauses the countdown, so Continuar and
         * the close icon only dismiss the dialog, and the timer stays halted until Continue is
         * pressed on the screen.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog2;
            dialog2 = new Dialog(context);
            dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog2.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog2.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            dialog2.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog2.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog2.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog2.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog2.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Starts Clase6Nivel3Entreno22 before the interstitial is shown and this
                    // activity is finished.
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel3Entreno22.class);
                    startActivity(intent);

                    // As with the banner, only the monthly flag decides: the interstitial is shown
                    // only when that flag is clear.
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){

                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){

                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);

                        }
                    } else {
                        //NO ACTIVE SUBSCRIPTIONS
                        mInterstitialAd.show();
                    }

                    // The flag makes the timer cancel itself on the next tick, then the dialog is
                    // dismissed and this activity finished.
                    isCanceled = true;
                    dialog2.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog2.dismiss();
                }
            });

            dialog2.show();
        }
    }

    // Configure Google Banner Ad
    private void setUpBottomBanner() {

        // Build a request for a test banner, add the device's ID to the request
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        // Load Adview
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded(){
            }
            public void onAdClosed(){

            }
        });

    }

    // Resume Ad
    @Override
    public void onResume(){
        // Forwards activity lifecycle events to the banner view so it pauses, resumes and releases
        // its resources along with the screen.
        super.onResume();
        if(mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    // Pause Ad
    @Override
    public void onPause(){
        super.onPause();
        if(mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    // Destroy Ad
    @Override
    public void onDestroy(){
        super.onDestroy();
        if(mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    // Request Interstitial
    private void requestNewInterstitial() {

        // Build a request for a test Ad, add the device's ID to the request
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

}
