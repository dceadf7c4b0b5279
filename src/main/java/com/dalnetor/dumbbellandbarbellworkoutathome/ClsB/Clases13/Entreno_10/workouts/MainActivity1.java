/*
 * Runs one timed exercise screen of a workout. It shows the exercise title and an animated GIF
 * from assets, counts down 35 seconds on a progress bar and a seconds label, and then moves on to
 * the Pause_2 screen. The buttons and lifecycle callbacks share the isPaused and isCanceled flags;
 * setting either one makes the running timer cancel itself on its next tick, and the Continue
 * button starts a new timer from timeRemaining. Spoken cues and a whistle are gated by the "voz"
 * and "pito" default preferences, while subscription flags in a separate preferences file decide
 * whether ads are shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_10.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_10.Clase13ActivityEntreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_10.DialogInfoClase9Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_10.pause.Pause_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity1 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private int duration;
    private InterstitialAd mInterstitialAd;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, close, back and the exit dialog paths, and cleared only by the
     * Continue button. A running timer checks it on each tick.
     */
    private boolean isPaused = false;
    /**
     * Marks the countdown as abandoned by the left or right buttons or the exit dialog. onStop
     * checks it so that a screen that was left on purpose is not resumed automatically.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time in milliseconds written by a running tick. Continue builds its new timer
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running at that moment. onStart then resumes through
     * the Continue button and clears the flag.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;

    private AdView mBottomBanner;

    public static final String DEVICE_ID = "89BEDEA68B70EB3ECB71E3F43E9D87A2";
    public static final String PREF_FILE= "MyPrfDB";

    /**
     * Reads a subscription flag from PREF_FILE. A key that was never saved reads as false, so a
     * user with no stored purchase is treated as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        return getPreferenceObject().getBoolean(key,false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean val){
        // commit() writes synchronously, so a read that follows this call already sees the new
        // value.
        getPreferenceEditObject().putBoolean(key,val).commit();
    }

    private  SharedPreferences.Editor getPreferenceEditObject() {

        // Mode 0 is the private mode, so the file can be read only by this app.
        SharedPreferences.Editor pref =
                getApplicationContext().getSharedPreferences(PREF_FILE,0).edit();
        return pref;

    }

    private SharedPreferences getPreferenceObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE,0);
        return pref;

    }

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        //set data
        ejercicioName = getResources().getString(R.string.man_m3_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_1);
        ejercicioGif = "man_m3_1.gif";
        ejercicioVideo = "HApp2x3oACg";
        ejercicioNext = getResources().getString(R.string.man_m3_1);

        ImageView img = findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_b_09);

        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        //gifImageView
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory and hands the bytes to the view. If the asset
        // can't be read, the exception is ignored and the screen carries on without the animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}

        // These final locals hold the values set just above, and the info listener passes them to
        // the detail screen as extras.
        final String title1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView imageTool = findViewById(R.id.ejer1);
        imageTool.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the animation and pauses the countdown before the detail screen opens. The
                // timer stays stopped until Continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(MainActivity1.this, DetailActCls.class);
                i.putExtra("titulo", title1);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The exercise lasts 35 seconds. The first timer runs 35 × 1000 = 35000 ms, and each tick
        // turns the remaining milliseconds into a percentage by dividing by duration × 10 = 350.
        duration = Integer.parseInt("35");


        //informacion de las clases
        ImageView info2 = findViewById(R.id.buttonInfoClases);
        info2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno3(MainActivity1.this);

            }
        });

        //banner
        mBottomBanner =  findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is set, and the nested checks only hide
        // it again. Without the monthly flag the banner ad is requested.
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

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Continue is the only path that clears both flags. onStart also uses it to resume
                // after the activity was stopped.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resuming always cancels the old timer and starts a new one from the saved
                // timeRemaining; isPaused and isCanceled are cleared first so the new timer's first
                // tick doesn't cancel it.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // A countdown paused or cancelled by a button stops itself on its next
                        // tick; timeRemaining keeps the value of the last running tick, so Continue
                        // resumes from there.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 35, 17500 ms remaining gives 17500 / 350 = 50, so the
                            // bar shows half. The label shows whole seconds, so 34999 ms displays
                            // as 34.
                            int progress = (int) (millisUntilFinished / ((duration * 10)));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Save the remaining time
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // Spoken cues default to on when the "voz" preference has never been set. The same
                // default applies to every other check of this key.
                if (sharedPref.getBoolean("voz", true)) {
                    //voz
                    String speechText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speechText);
                }
            }
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    //voz
                    String speechText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speechText);
                }

                // Only the flag is set here. The timer notices it on its next 100 ms tick and
                // cancels itself, keeping timeRemaining from the last running tick.
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the exit dialog and cancels the countdown. If the user picks Continue in
                // the dialog, the timer stays stopped until the screen's own Continue button is
                // pressed.
                new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
                isCanceled = true;
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the timer stops and onStop does not schedule an automatic
                // resume. This activity is not finished here, so it stays on the back stack under
                // Pause_2.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speechText = getResources().getString(R.string.pausa);
                    String nextWorkout = ejercicioNext;
                    ttsManager.initQueue(speechText+nextWorkout);
                }
                Intent i = new Intent(MainActivity1.this, Pause_2.class);
                startActivity(i);
                // Passing 0 for both animations switches to the pause screen without a transition.
                overridePendingTransition(0, 0);
            }
        });

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the left button, closing only pauses the timer. It is not marked
                // cancelled, so a later onStop/onStart still behaves as for a paused screen.
                new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // The progress bar and label must be assigned before the first timer starts, because its
        // onTick writes to both. Rotating the bar 180 degrees makes it drain from the opposite
        // side as the progress value falls.
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // ttsManager is created here, before onCreate returns. The click handlers that call
        // initQueue can only run after this point.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Initialize the countdown timer
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            // First countdown for the full duration. It follows the same pause and cancel rules as
            // the timers started by Continue.
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / ((duration * 10)));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Save the remaining time
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();


        // Create the InterstitialAd and set the adUnitId.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();


        // Create ad listener
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }

        });


        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF every time the screen becomes visible, including on return from the
        // detail or share screens. The countdown, however, resumes only when resumeOnStart is set.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was running when the screen went out of view is paused and marked
        // for resume. One already paused or cancelled by the user stays stopped when the screen
        // comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back doesn't leave the screen directly. It opens the exit dialog and pauses the
        // countdown.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // Clears the bar, because the last tick may have left a small nonzero value.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String speechText = getResources().getString(R.string.pausa);
            String nextWorkout = ejercicioNext;
            ttsManager.initQueue(speechText+nextWorkout);
        }
        Intent i = new Intent(this, Pause_2.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        // Finishing removes this exercise from the back stack, so going back from Pause_2 doesn't
        // return to a completed countdown.
        finish();
    }

    private class DialogCerrarRutina {
        /**
         * Builds and shows the exit dialog as soon as it is constructed. Callers just create an
         * instance and keep no reference to it.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable means a tap outside or the back key dismisses the dialog, just as the
            // close icon and Continue do. In each case the countdown remains paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView cerrarDialog = dialog.findViewById(R.id.buttonCerrar);

            Button buttonOk = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            cerrarDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the class screen; the dialog is dismissed and this one finished at the
                    // end.
                    Intent intent2 = new Intent(getApplicationContext(), Clase13ActivityEntreno10.class);
                    startActivity(intent2);



                    // With the monthly flag set, no interstitial is shown. Otherwise the
                    // interstitial is shown as the routine exits.
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){

                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){

                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                            }
                        }

                    }else {
                        mInterstitialAd.show();
                    }

                    // Marking the screen cancelled before finish keeps onStop from scheduling a
                    // resume while the activity is going away.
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

    /**
     * Loads the bottom banner. It is called only when the monthly subscription flag is false.
     */
    private void setUpBottomBanner() {

        // The request registers this device ID as a test device.
        final String NEXUS_7_TEST_DEVICE = "89BEDEA68B70EB3ECB71E3F43E9D87A2";
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(NEXUS_7_TEST_DEVICE)
                .build();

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
        // mBottomBanner is assigned in onCreate even when it is hidden. The banner is then only
        // paused and resumed without having loaded an ad.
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

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Request a new interstitial for the next time.
     */
    private void requestNewInterstitial() {
        // Builds the same test-device request as the banner. Each call starts a new load into the
        // single interstitial instance.
        final String NEXUS_7_TEST_DEVICE = "89BEDEA68B70EB3ECB71E3F43E9D87A2";

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(NEXUS_7_TEST_DEVICE)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

}
