/*
 * Runs one timed exercise screen in a workout sequence: it shows an exercise title and an animated
 * GIF from assets, then counts down 35 seconds with a progress bar and optional spoken and whistle
 * cues. The pause, continue, navigation and dialog handlers and the lifecycle callbacks share the
 * isPaused, isCanceled and timeRemaining fields. A running CountDownTimer checks the two flags on
 * every tick and cancels itself when either is set, and continue restarts it from timeRemaining.
 * When the countdown ends, or the user taps left or right, the screen announces a step, opens a
 * rest screen and finishes itself. Subscription flags in a private preferences file decide whether
 * the bottom banner loads and whether the exit path shows an interstitial ad.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7.Clase11ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7.DialogInfoClase15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7.pause.Pause_9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {

    /**
     * Name of the private preferences file that holds subscription booleans keyed by item id. It
     * is a different file from the default preferences that hold the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Registered as a test device on every ad request built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    /**
     * These are set once in onCreate. The info screen receives the name, description, GIF and
     * video values, and ejercicioNext is spoken before the rest screens opened by the right button
     * and by the end of the countdown.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Mode 0 is the same value as Context.MODE_PRIVATE, so this reads the same file that the
     * editor below writes to.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).edit();
    }

    /**
     * A key that was never saved reads as false, so an item with no stored value counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item_id) {
        return getPreferenceObject().getBoolean(item_id, false);
    }

    /**
     * commit() writes synchronously on the calling thread before it returns.
     */
    public void saveSubscribeItemValueToPref(String item_id, boolean value) {
        getPreferenceEditObject().putBoolean(item_id, value).commit();
    }

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds. Tick handlers compute progress as millisUntilFinished /
     * (duration * 10); with 35 that is 35000 / 350 = 100 at the start and 17500 / 350 = 50 halfway
     * through.
     */
    private int duration;
    /**
     * isPaused makes the running timer cancel itself but allows a later resume; isCanceled is set
     * when the screen is being left through navigation or the exit dialog.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that was processed. The continue button builds its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart resumes it once.
     */
    private boolean resumeOnStart = false;

    /**
     * Default preferences: "voz" turns the spoken cues on or off and "pito" the whistle. Both
     * default to true when they are unset.
     */
    private SharedPreferences sharedPref;

    /**
     * It is assigned near the end of onCreate, after the click listeners are attached. Those
     * listeners can only fire once onCreate has returned, so it is set by the time they use it.
     */
    private TTSManager ttsManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.barra_m3_11);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_11);
        ejercicioGif = "barra_m3_11.gif";
        ejercicioVideo = "zaeHcX6VDFU";
        ejercicioNext = getResources().getString(R.string.man_m3_5);

        ImageView mImageView = findViewById(R.id.image);
        mImageView.setImageResource(R.drawable.clases_b_15);
        TextView mTextView = findViewById(R.id.titulo);
        mTextView.setText(ejercicioName);
        gifImageView =  findViewById(R.id.gifImageView);

        // The whole GIF is read into memory and handed to the view. If the asset cannot be opened
        // or read, the animation stays empty and setup carries on.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies, so the anonymous info listener can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView mImageView10 =  findViewById(R.id.ejer9);
        mImageView10.setImageResource(R.drawable.ic_tool_8);

        LinearLayout mLinearLayout = findViewById(R.id.info);
        mLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Setting only the flag is enough to stop the countdown: the timer cancels at its
                // next tick, and continue must be tapped to resume.
                isPaused = true;
                Intent intent = new Intent(MainActivity9.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed at 35 seconds. The value also drives the progress divisor used in both tick
        // handlers.
        String durationString = "35";
        duration = Integer.parseInt(durationString);

        ImageView MButton = findViewById(R.id.buttonInfoClases);
        MButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase15(MainActivity9.this);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides this branch: when it is true the banner is hidden and no
        // ad is requested, and the nested checks set the same GONE state. When it is false the
        // banner is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        ImageView CButton = findViewById(R.id.continuar);
        CButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Continue clears both flags, so ticks of the new timer update the UI again.
                // Without this step the new timer would cancel itself on its first tick.
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                // Resumes from the last saved tick with a fresh timer. The earlier timer is
                // cancelled first, so only the new one runs. timeRemaining starts at 0 and
                // only changes on ticks.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining,100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same formula as the first timer. For example, resuming at 12000 ms
                            // shows "12" and a progress of 12000 / 350 = 34.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // Spoken "continue" cue, given only when voice cues are enabled.
                if (sharedPref.getBoolean("voz", true)){
                    String sn_continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_continuar);
                }

            }
        });

        ImageView pButton = findViewById(R.id.pausa);
        pButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pause only stops the GIF and sets the flag. The timer cancels on its next tick,
                // about 100 ms later, and timeRemaining keeps that last tick's value for continue.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)){
                    String sn_pausa= getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pausa);
                }

                isPaused = true;

            }
        });

        ImageView btnLeft = findViewById(R.id.left);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so the running timer stops and onStop will not schedule a
                // resume after finish(). The cue is the pause prefix followed by the current
                // exercise name, then Pause_9 opens with no transition animation.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicioNameVV = ejercicioName;
                    String veces = pausa+ ejercicioNameVV;
                    ttsManager.initQueue(veces);
                }

                Intent intent = new Intent(MainActivity9.this, Pause_9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView btnRight = findViewById(R.id.right);
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Mirrors the left button but announces the next exercise and opens Pause_10. This
                // is the same screen the countdown reaches when it finishes on its own.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicioNextVV = ejercicioNext;
                    String veces = pausa+ ejercicioNextVV;
                    ttsManager.initQueue(veces);
                }

                Intent intent = new Intent(MainActivity9.this, Pause_10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView XButton = findViewById(R.id.buttonClose);
        XButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The close button only shows the confirmation dialog and pauses. If the dialog is
                // dismissed, the countdown stays paused until continue is tapped.
                new DialogCerrarRutina(MainActivity9.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView SButton = findViewById(R.id.buttonShare);
        SButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Plain-text share of the app's store link, sent through the system chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips the direction in which it drains as progress falls
        // from 100 toward 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The first countdown runs 35 * 1000 = 35000 ms and ticks every 100 ms. It starts as soon
        // as the screen is created, with no separate start button.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // The interstitial is requested here and requested again after each close, so an ad can be
        // ready when the exit dialog calls show().
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        String interstitialAdUnitId = getResources().getString(R.string.interstitial_ad_unit_id);
        mInterstitialAd.setAdUnitId(interstitialAdUnitId);
        mInterstitialAd.isLoaded();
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

        // Resuming goes through the continue button's handler. That restarts the GIF, clears the
        // flags, starts a timer from timeRemaining and speaks the continue cue if voice is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running gets flagged for resume. A screen that was paused
        // or navigated away stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly. It asks for confirmation through the dialog and
        // pauses the countdown meanwhile.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();

        isPaused = true;
    }

    /**
     * Builds and shows the dialog inside its constructor, so callers only create an instance. The
     * close and continue buttons just dismiss it, which leaves the countdown paused.
     */
    private class DialogCerrarRutina{
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView closeButton = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salirButton = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuarButton = (Button) dialog.findViewById(R.id.buttonContinuar);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            salirButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Exit returns to Clase11ActivityEntreno7 and shows the interstitial only when
                    // the monthly subscription flag is false. It then marks the screen canceled
                    // and finishes it.
                    startActivity(new Intent(getApplicationContext(), Clase11ActivityEntreno7.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                            }
                        }

                    }else{
                        mInterstitialAd.show();
                    }

                    // With isCanceled set, onStop does not schedule a resume for this finishing
                    // screen.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            continuarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Reached from a timer's onFinish. It zeroes the bar, plays the whistle and speaks the next
     * exercise if those settings are on, then replaces this screen with Pause_10 without a
     * transition animation.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)){

            SoundPool.playWhistle(getApplicationContext());

        }

        if (sharedPref.getBoolean("voz", true)) {

            String pausa = getResources().getString(R.string.pausa);
            String ejercicioNextVoz = ejercicioNext;
            String veces = pausa+ ejercicioNextVoz;
            ttsManager.initQueue(veces);
        }

        Intent intent = new Intent(MainActivity9.this, Pause_10.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }

    private void setUpBottomBanner() {

        // Each banner request registers the test device. The listener callbacks attached below do
        // nothing.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {

            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onResume() {
        // These overrides forward the activity lifecycle to the banner so it resumes, pauses and
        // is released together with the screen.
        super.onResume();
        if (mBottomBanner!= null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner!= null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

    /**
     * Builds a fresh request on each call. It runs once in onCreate and again after every
     * interstitial close.
     */
    private void requestNewInterstitial() {

        AdRequest adRequest =  new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }


}
