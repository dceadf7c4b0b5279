/*
 * Runs one timed exercise screen of a giant-set workout. It shows the exercise GIF and name,
 * counts 35 seconds down on a text view and a progress bar, and then opens the next pause screen.
 * A CountDownTimer ticking every 100 ms shares the isPaused and isCanceled flags and timeRemaining
 * with the buttons. Setting either flag makes the timer cancel itself on its next tick, and the
 * continue button starts a new timer from timeRemaining. onStop and onStart use resumeOnStart to
 * halt a running countdown and resume it later. Spoken cues, the whistle and the ads depend on
 * stored preferences, and any of three subscription flags turns the ads off.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.Clase13ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.pause.Pause_14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity13 extends AppCompatActivity {

    /**
     * Bottom banner ad view. It is hidden when a subscription flag is set and loaded by
     * setUpBottomBanner otherwise, and the lifecycle methods forward pause, resume and destroy to
     * it.
     */
    private AdView mBottomBanner;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Exercise data set once in onCreate. The name goes to the title and speech, and ejercicioNext
     * is spoken when moving to the following exercise.
     */
    String ejercicioGif, ejercicioName, ejercicioDesc, ejercicioVideo, ejercicioNext;

    /**
     * Exercise length in seconds, not milliseconds. Timers multiply it by 1000 for their length
     * and by 10 for the progress divisor.
     */
    private int duration;
    private ProgressBar progressBar;

    private TextView textView;

    private TTSManager ttsManager = null;

    /**
     * Either flag set stops the running timer on its next tick. isCanceled also marks that this
     * screen is being left, so onStop will not arrange a resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last shown tick. The continue button builds its new timer from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so that onStart can press continue once
     * and resume it.
     */
    private boolean resumeOnStart = false;

    /**
     * Default preferences holding the user's "voz" (speech) and "pito" (whistle) switches, both
     * read with true as the default.
     */
    private SharedPreferences sharedPref;

    private GifImageView gifImageView;

    /**
     * Name of the separate preferences file that holds the subscription booleans, apart from the
     * default preferences used for sound settings.
     */
    public static final String PREF_FILE= "MyPrfDB";

    private InterstitialAd mInterstitialAd;

    /**
     * Mode 0 is the private mode, so the file is readable only by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref=getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so a user with no stored purchase is treated as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String strSubscibeItemId){
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(strSubscibeItemId, false);
    }
    /**
     * commit writes synchronously, so the value is stored before the method returns.
     */
    public void saveSubscribeItemValueToPref(String strSubscibeItemId, boolean value){
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(strSubscibeItemId, value);
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so the activity is not recreated by rotation while the
        // countdown is running.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicioName = this.getResources().getString(R.string.barra_m7_12);
        ejercicioDesc = this.getResources().getString(R.string.Desc_barra_m7_12);
        ejercicioGif = "barra_m7_12.gif";
        ejercicioVideo = "5pr-9FUZFX0";
        ejercicioNext = this.getResources().getString(R.string.barra_m7_5);

        ImageView imagenRutina = (ImageView) findViewById(R.id.image);
        imagenRutina.setImageResource(R.drawable.clases_b_04);

        TextView txtRutina = (TextView) findViewById(R.id.titulo);
        txtRutina.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF is read from assets into memory in one go. If the file cannot be opened, the
        // exception is swallowed and the view simply shows no animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Local final copies fix the values that the info-screen listener below passes on as
        // extras.
        final String ejercicioName = this.ejercicioName;
        final String ejercicioDesc = this.ejercicioDesc;
        final String ejercicioGif = this.ejercicioGif;
        final String ejercicioVideo = this.ejercicioVideo;
        ImageView ejercicioImg = (ImageView) findViewById(R.id.ejer13);
        ejercicioImg.setImageResource(R.drawable.ic_tool_8);

        // Opening the detail screen pauses the countdown, and it stays paused until the continue
        // button is pressed.
        LinearLayout detailActivity = (LinearLayout) findViewById(R.id.info);
        detailActivity.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent i0 = new Intent(MainActivity13.this, DetailActCls.class);
                i0.putExtra("titulo", ejercicioName);
                i0.putExtra("desc", ejercicioDesc);
                i0.putExtra("gif", ejercicioGif);
                i0.putExtra("video", ejercicioVideo);
                startActivity(i0);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // exercise length in seconds
        String timerDuration = "35";
        duration = Integer.parseInt(timerDuration);

        ImageView popupWindowInfoG = (ImageView) findViewById(R.id.buttonInfoClases);
        popupWindowInfoG.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoGiantSet(MainActivity13.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the monthly, biyearly or yearly flags hides the banner. Only when all three
        // are false is an ad requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }else {
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
            }else{
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }else {
                    setUpBottomBanner();
                }
            }
        }

        // Continue button: restarts the GIF and the countdown, and announces the resume when
        // speech is on.
        ImageView popupButtonContinuar = (ImageView) findViewById(R.id.continuar);
        popupButtonContinuar.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // This resumes from the stored remainder rather than the full duration. The old
                // timer is cancelled first, so only the new one runs. Both flags are
                // cleared first so the new timer's ticks are not cancelled at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if ((isPaused || isCanceled)) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor still uses the full duration, so a resumed bar continues
                            // from where it stopped instead of refilling to 100.
                            int porcentaje = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(porcentaje);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();


                // Spoken only when the "voz" preference is true or absent. ttsManager is created
                // later in onCreate, before any click can reach this line.
                if (sharedPref.getBoolean("voz", true)) {
                    final String spokenText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(spokenText);
                }
            }
        });

        // Pause only sets the flag. The timer notices it within 100 ms and cancels itself, leaving
        // timeRemaining for the continue button.
        ImageView popupButtonPausa = (ImageView) findViewById(R.id.pausa);
        popupButtonPausa.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    final String spokenText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(spokenText);
                }

                isPaused = true;
            }
        });

        // Moves back to the Pause_13 screen without a transition animation and finishes this
        // screen. Both flags are set first so the timer stops and onStop does not schedule a
        // resume.
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String spokenText = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(spokenText);
                }
                Intent rest1 = new Intent(MainActivity13.this, Pause_13.class);
                startActivity(rest1);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // The announcement names the next exercise, the same text the natural end of
                    // the countdown speaks.
                    final String spokenText = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(spokenText);
                }
                Intent rest2 = new Intent(MainActivity13.this, Pause_14.class);
                startActivity(rest2);
                overridePendingTransition(0,0);
                finish();
            }
        });

        // Closing does not leave at once: it pauses the countdown and shows the confirm dialog,
        // whose buttons decide whether to exit.
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Sharing pauses the countdown, so the user must press continue after returning from the
        // share chooser.
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The rotation flips the bar, so the shrinking progress empties from the opposite side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // TTS is set up before the first timer starts, so onCountdownFinish and the buttons always
        // find it created.
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity13.this);

        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            // This tick runs every 100 ms. Any button that sets isPaused or isCanceled stops the
            // timer on its next tick. After that, timeRemaining still holds the last value shown.
            public void onTick(long millisUntilFinished) {
                if ((isPaused || isCanceled)) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Progress is the percent of the full time still left. duration*10 is one
                    // hundredth of the length in ms, so with 35 s, 17500 ms left gives 17500 / 350
                    // = 50.
                    int porcentaje = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(porcentaje);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Reloading on close keeps an interstitial ready for the next exit through the close
        // dialog.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared before the click, so a later onStart does not resume twice.
        // performClick runs the continue listener, which rebuilds the timer from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown, with neither flag set, is halted here and marked for resume. A
        // countdown the user paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Confirm-exit dialog. Creating an instance builds and shows it immediately; the object itself
     * is not kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // Colour 0 is fully transparent, so only the dialog layout's own background is
            // visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView closeButton = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            // Dismissing through the close icon or Continuar leaves the countdown paused; the user
            // must press the continue button on the screen.
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            closeButton.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v) {
                    // Exit returns to the workout overview activity, then shows an interstitial
                    // only when none of the subscription flags is set.
                    Intent i = new Intent(getApplicationContext(), Clase13ActivityEntreno4.class);
                    startActivity(i);

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){

                    }else{
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){

                        }else{
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                            }else {
                                mInterstitialAd.show();
                            }
                        }

                    }
                    // Marks the screen as cancelled before finishing, so onStop will not set
                    // resumeOnStart for an activity that is going away.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {

        DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity13.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Called by either timer's onFinish when the count reaches zero. It clears the bar, plays the
     * whistle and the next-exercise announcement if enabled, and then replaces this screen with
     * Pause_14.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        // The whistle depends on the "pito" preference, with true as the default, separately from
        // speech.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            final String spokenText = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(spokenText);
        }

        Intent rest2 = new Intent(MainActivity13.this, Pause_14.class);
        // finish after startActivity removes this screen from the back stack, and the
        // zero-argument transition suppresses the animation.
        startActivity(rest2);
        overridePendingTransition(0,0);
        finish();
    }

    /**
     * Builds a request with DEVICE_ID added as a test device and loads it into the banner. The
     * listener callbacks do nothing.
     */
    private void setUpBottomBanner(){
        String deviceId = DEVICE_ID;
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(deviceId).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }
        });
    }

    /**
     * The banner is only paused, resumed and destroyed when the view exists. The countdown is
     * handled separately in onStart and onStop.
     */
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
     * Uses the same test-device request as the banner. It is called once in onCreate and again
     * after each interstitial is closed.
     */
    private void requestNewInterstitial() {
        String deviceId = DEVICE_ID;
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(deviceId).build();
        mInterstitialAd.loadAd(adRequest);
    }
}
