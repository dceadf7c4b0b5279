/*
 * Runs one timed exercise screen of a workout routine: it shows the exercise title and an animated
 * GIF read from assets, counts down 50 seconds with a progress bar and a number, and then opens
 * the next exercise screen. One CountDownTimer drives the display, and the shared flags isPaused
 * and isCanceled make it cancel itself from its own tick. timeRemaining lets the continue button
 * rebuild the timer where it stopped. Other buttons lead to the previous or next exercise, an info
 * screen, sharing, or a close dialog that can return to the routine list. Spoken cues and a
 * whistle follow user settings, and ads appear only when the monthly subscription flag is not set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls22.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls22.Cl22Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls22.DialogInfoClases22NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls22.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls22.p.P14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M13 extends AppCompatActivity {

    /**
     * Default shared preferences, read for the voice ("voz") and whistle ("pito") settings;
     * subscription flags live in the separate PREF_FILE store instead.
     */
    private SharedPreferences sharedPref;
    private InterstitialAd mInterstitialAd; //ad
    private AdView mBottomBanner; //banner ad unit
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    public static final String PREF_FILE = "MyPrfDB";

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds; it also sets the divisor that turns remaining milliseconds into
     * progress.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts or leaves the exercise; the timer does not stop at once
     * but cancels itself on its next tick, about 100 ms later, when either flag is true.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen; with isPaused, it makes onStop skip recording a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; the continue button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private GifImageView gifImageView;

    // Get Shared Preference Object
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is private mode; subscription flags are read from this named store, not from the
        // default preferences.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    // Get Shared Editor Object
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    // check subscribe item
    public boolean getSubscribeItemValueFromPref(String keySubscribe) {
        // A key that was never written counts as not subscribed.
        return getPreferenceObject().getBoolean(keySubscribe, false);
    }

    // set value for subscribe item
    public void saveSubscribeItemValueToPref(String keySubscribe, boolean isSubscribed) {
        // commit writes synchronously on the calling thread.
        getPreferenceEditObject().putBoolean(keySubscribe, isSubscribed).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait Mode
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = getResources().getString(R.string.z76);
        ejercicioDesc = getResources().getString(R.string.Desc_z76);
        ejercicioGif = "z76.gif";
        ejercicioVideo = "5P_54Ds7-D4";
        ejercicioNext = getResources().getString(R.string.z77);

        //Imagen
        ImageView iv2 = findViewById(R.id.image);
        //Change image
        iv2.setImageResource(R.drawable.clases_22);

        //Titulo
        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        try {
            // GifImageView takes a byte array, so the whole asset is read into memory; if opening
            // or reading fails, the screen goes on without an animation.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the click listener below can capture them.
        final String titulo_final = ejercicioName;
        final String desc_final = ejercicioDesc;
        final String gif_final = ejercicioGif;
        final String video_final = ejercicioVideo;

        //Informacion
        ImageView iv3 = findViewById(R.id.ejer13);
        //Change image
        iv3.setImageResource(R.drawable.ic_tool_8);

        //Boton Informacion
        LinearLayout myButton = findViewById(R.id.info);
        myButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Because isPaused is already true when onStop runs, the countdown is not resumed
                // automatically on return; the user must press continue.
                isPaused = true;
                Intent intent = new Intent(M13.this, DetailActCls.class);
                intent.putExtra("titulo", titulo_final);
                intent.putExtra("desc", desc_final);
                intent.putExtra("gif", gif_final);
                intent.putExtra("video", video_final);
                startActivity(intent);
            }
        });

        //timer
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String mTiempo= "50";
        // Fixed at 50 seconds here, which gives 50 * 1000 = 50000 ms for the first timer.
        duration = Integer.parseInt(mTiempo);

        // info dialog
        ImageView buttonInfoDialog = findViewById(R.id.buttonInfoClases);
        buttonInfoDialog.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases22NoEquip(M13.this);
            }
        });

        //bottom banner ad
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides: when it is true the banner is hidden whatever the other
        // two flags hold, and when false a banner is requested.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {


            public void onClick(View v) {

                // Clearing both flags lets the new timer's ticks update the views again.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // A fresh timer is built from the saved remainder, and any existing one is
                // cancelled first so it stops updating the same views.
                long startDuration = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(startDuration, 100) {

                    public void onTick(long millisUntilFinished) {

                        if(isPaused || isCanceled){
                            cancel();
                        }else{
                            textView.setText("" + millisUntilFinished / 1000);

                            // Gives the percentage of time left: with duration 50 the divisor is
                            // 500, so 50000 ms gives 100, 25000 ms gives 50 and 400 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }

                }.start();

                // The voice setting counts as on when it was never saved.
                if (sharedPref.getBoolean("voz", true) == true) {
                    String  mStringWeiterMachen = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(mStringWeiterMachen);
                }
            }
        });

        //Boton Pausa Timer
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true) == true) {
                    String  mStringPausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mStringPausa);
                }
                // Only the flag is set here; the running timer notices it on its next tick and
                // cancels, keeping timeRemaining at its last value.
                isPaused = true;

            }
        });

        //Ejercicio anterior
        ImageView buttonPrevious = findViewById(R.id.left);
        buttonPrevious.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                isPaused = true;
                // Setting both flags stops the countdown and keeps onStop from marking a resume
                // while this screen finishes.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true) == true) {
                    String  mStringVorbei = getResources().getString(R.string.pausa);
                    String ejercicioName = M13.this.ejercicioName;
                    ttsManager.initQueue( mStringVorbei + ejercicioName);
                }
                // No transition animation is used when moving between exercise screens, and
                // finishing this one keeps it off the back stack.
                Intent intent = new Intent(M13.this, P13 .class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Proximo ejercicio
        ImageView buttonNext = findViewById(R.id.right);
        buttonNext.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true) == true) {
                    String  mStringVorbei = getResources().getString(R.string.pausa);
                    String ejercicioNext = M13.this.ejercicioNext;
                    ttsManager.initQueue( mStringVorbei + ejercicioNext);
                }
                Intent intent = new Intent(M13.this, P14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Boton cerrar DialogCerrarRutina
        final ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is shown first and the pause takes effect on the timer's next tick.
                new DialogCerrarRutina(M13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Boton Compartir
        final ImageView mShareWithFriends = findViewById(R.id.buttonShare);
        mShareWithFriends.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing before the chooser keeps the countdown from running while the user is in
                // another app.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String msg = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar is drawn from the opposite side as progress falls toward
        // 0.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);
        // The speech engine is created here, before any callback or click can queue a spoken cue.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long startDuration = duration * 1000;

        // First countdown with a 100 ms tick; its tick and finish logic match the timer built by
        // the continue button.
        countDownTimer = new CountDownTimer(startDuration, 100) {

            public void onTick(long millisUntilFinished) {

                if(isPaused || isCanceled){
                    cancel();
                }else{
                    textView.setText("" + millisUntilFinished / 1000);

                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }

        }.start();

        // interstitial ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The interstitial uses the ad unit id from resources and is loaded right away so it can
        // be shown when the user leaves through the close dialog.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        if (!mInterstitialAd.isLoaded()) {
        }

        // Each time an interstitial is closed a new one is requested, so a later show has an ad to
        // display.
        mInterstitialAd.setAdListener(new AdListener() {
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
        // Restarts the GIF whenever the screen becomes visible, even when the countdown stays
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler so the countdown resumes from timeRemaining
            // with the same flags reset and voice cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was running is stopped and marked for resume; one paused by the
        // user stays paused after return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back never leaves directly; it opens the close dialog and pauses the countdown until the
        // user chooses.
        new DialogCerrarRutina(M13.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Called when the countdown reaches zero: sets the bar empty, plays the optional whistle and
     * speech cue, then replaces this screen with the next exercise.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        // The whistle setting also counts as on when never saved.
        if(sharedPref.getBoolean("pito", true) == true){
            SoundPool.playWhistle(getApplicationContext());
        }

        if(sharedPref.getBoolean("voz", true) == true){
            String  mStringVorbei = getResources().getString(R.string.pausa);
            String ejercicioNext = this.ejercicioNext;
            ttsManager.initQueue( mStringVorbei + ejercicioNext);
        }

        Intent intent = new Intent(M13.this, P14 .class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    //---------------set up banner ad---------------
    private void setUpBottomBanner(){
        //setting up bottom banner ad
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // The request registers DEVICE_ID as a test device before the banner loads.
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

    //---------------banner ad Life Cycle---------------
    @Override
    public void onResume() {
        super.onResume();
        // The banner follows the activity lifecycle: resumed, paused and destroyed along with it,
        // and skipped while the view is not yet found.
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

    //---------------codes for ads---------------
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    // dialog for cerrar rutina
    private class DialogCerrarRutina {

        /**
         * Builds and shows the dialog inside the constructor, so callers only write new
         * DialogCerrarRutina(...) and keep no reference to it.
         */
        private DialogCerrarRutina(Context context) {
            // custom dialog
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout supply the dialog's visible
            // shape.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            // set the custom dialog components - image and buttons
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // if button is clicked, close the custom dialog
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves isPaused as the caller set it, so the countdown stays
                    // stopped until continue is pressed.
                    dialog.dismiss();
                }
            });

            // if button is clicked, navigate to Cl22Act
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens Cl22Act and finishes this activity. The timer is stopped through
                    // isCanceled.
                    startActivity(new Intent(getApplicationContext(), Cl22Act .class));
                    // show the interstitial only when not subscribed
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                            }
                        }
                    }else{
                        // As with the banner, only the monthly flag decides; when it is set
                        // nothing is shown whatever the other two flags hold.
                        mInterstitialAd.show();
                    }

                    isCanceled = true;

                    dialog.dismiss();
                    // Finishing after starting Cl22Act removes this exercise screen, so going back
                    // from Cl22Act does not return to it.
                    finish();
                }
            });

            // if button is clicked, close the custom dialog
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Like the close icon, this only hides the dialog; the exercise stays paused.
                    dialog.dismiss();
                }
            });

            // Shown right after the listeners are attached, so every button works on first
            // display.
            dialog.show();

        }

    }
}
