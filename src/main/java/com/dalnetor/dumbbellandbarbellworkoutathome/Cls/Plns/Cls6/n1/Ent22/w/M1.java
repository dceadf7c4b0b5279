/*
 * Runs one timed exercise screen: it shows the exercise title and looping GIF, counts down 35
 * seconds on a label and a progress bar, then plays a whistle, speaks the next exercise's name and
 * opens P2. The buttons, dialogs and lifecycle callbacks stop a running countdown only through the
 * shared isPaused and isCanceled flags: they set a flag, and the timer cancels itself on its next
 * tick. The play button builds a new timer from timeRemaining, which holds the value of the last
 * tick that ran. onStop and onStart pause a running countdown and restart it. Banner and
 * interstitial ads are loaded unless the monthly subscription flag in the private preference file
 * is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.Clase6Nivel1Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.DialogInfoClases6Nivel1Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M1 extends AppCompatActivity {
    /**
     * Exercise texts and asset names, set once in onCreate. The name, description, GIF and video
     * values go to the detail screen, and ejercicioNext is spoken when moving on.
     */
    String ejercicioName,ejercicioDesc,ejercicioNext,ejercicioGif,ejercicioVideo;
    private GifImageView gifImageView;

    // Define a key for storing and retrieving shared preference.
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Opens a fresh editor on each call, so each save stands alone.
     */
    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,MODE_PRIVATE);
        return pref.edit();
    }


    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE,MODE_PRIVATE);
    }
    /**
     * Returns false for an id that was never stored, so a device with no saved purchase is treated
     * as unsubscribed and sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String id){
        return getPreferenceObject().getBoolean(id,false);
    }
    /**
     * commit() writes synchronously, so the flag is stored before this method returns.
     */
    public void saveSubscribeItemValueToPref(String id, boolean val){
        getPreferenceEditObject().putBoolean(id,val).commit();
    }
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    public static final String DEVICE_ID = "89BEDEA68B70EB3ECB71E3F43E9D87A2";

    /**
     * Default preferences with the user's settings: "voz" turns spoken cues on and "pito" turns on
     * the end whistle, and both count as on when unset.
     */
    private SharedPreferences sharedPref;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length of the exercise in seconds; also the divisor that scales milliseconds into
     * progress-bar units.
     */
    private int duration;
    private TTSManager ttsManager = null;

    /**
     * isPaused stops the countdown at its next tick, and isCanceled also marks that the exercise
     * is being left. Only the play button clears both.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran, and the starting point for a resumed timer;
     * stays 0 until a tick has run.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupted a running countdown, so that onStart knows to resume it.
     */
    private boolean resumeOnStart = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        // Info Button
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pausing here makes the running timer cancel itself on its next tick, and it
                // stays stopped until play is tapped.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno22(M1.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z63);
        ejercicioDesc = getResources().getString(R.string.Desc_z63);
        ejercicioGif = "z63.gif";
        ejercicioVideo = "W-whbDygCLM";
        ejercicioNext = getResources().getString(R.string.z28);

        ImageView ejerciciosImage = findViewById(R.id.image);
        int image = R.drawable.clases_06;
        ejerciciosImage.setImageResource(image);

        TextView ejerciciosName = findViewById(R.id.titulo);
        ejerciciosName.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // Final copies, so the click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView ejer1 = findViewById(R.id.ejer1);
        int dumbb1 = R.drawable.ic_tool_8;
        ejer1.setImageResource(dumbb1);

        //ImageInfo
        LinearLayout ejerciciosInfo = findViewById(R.id.info);
        ejerciciosInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(M1.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 35 seconds; the countdown created further down needs this value before it starts.
        duration = Integer.parseInt("35");
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The monthly flag alone decides here: when it is true the banner is hidden whatever the
        // other two flags hold, and otherwise the banner ad is requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        // continuar button
        ImageView buttonPlay = findViewById(R.id.continuar);
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resume the timer
                long timeRemainingInMilli = timeRemaining;
                // The old timer is cancelled, and a new one is built from the saved remaining time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Counts down from the saved remaining time with a 100 ms interval and the same
                // tick logic as the first timer built in onCreate.
                countDownTimer = new CountDownTimer(timeRemainingInMilli, 100) {
                    @Override
                    public void onTick(long l) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Whole seconds, truncated, so 34999 ms shows 34.
                            textView.setText(String.valueOf(l / 1000));
                            // With duration 35, 35000 ms gives 35000 / 350 = 100 and 17500 ms
                            // gives 50, so the bar value falls from 100 toward 0.
                            int prog = (int) (l / (duration * 10));
                            progressBar.setProgress(prog);
                            timeRemaining = l;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }

                }.start();

                //TTS
                if (sharedPref.getBoolean("voz", true)) {
                    // The resume cue is spoken only when the voice setting is on.
                    CharSequence text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text.toString());
                }
            }
        });

        // pausa button
        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                //TTS
                if (sharedPref.getBoolean("voz", true)) {
                    CharSequence text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text.toString());
                }

                // The flag is set last; the timer keeps running until its next tick sees it and
                // cancels.
                isPaused = true;
            }
        });

        // Left button
        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Dialog cerrar rutina
                new DialogCerrarRutina(M1.this);
                // The countdown is both paused and cancelled, so even after this dialog is
                // dismissed, only the play button can restart it.
                gifImageView.stopAnimation();

                isPaused = true;
                isCanceled = true;
            }
        });

        // Right button
        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling makes the running timer stop on its next tick, so it does not reach
                // onCountdownFinish later.
                isPaused = true;
                isCanceled = true;

                // TTS
                if (sharedPref.getBoolean("voz", true)) {
                    CharSequence sn_pause = getResources().getString(R.string.pausa);
                    CharSequence next = ejercicioNext;
                    ttsManager.initQueue(sn_pause + next.toString());
                }

                // Unlike onCountdownFinish, this path does not call finish(), so this screen stays
                // on the back stack. Passing 0, 0 to overridePendingTransition switches screens
                // without an animation.
                Intent intent = new Intent(M1.this, P2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

            }
        });

        // closeactualButton
        ImageView buttonCloseact = findViewById(R.id.buttonClose);
        buttonCloseact.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                //Dialog cerrar rutina
                new DialogCerrarRutina(M1.this);
                // Only pauses; isCanceled keeps whatever value it had.
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Share Button
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Sends a plain-text store link through the system share chooser.
                Intent sendIntent = new Intent();
                String share = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, share);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // ProgressBar and Timer
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain in the opposite direction on screen.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created after the button listeners are attached; they only reach ttsManager when
        // clicked, which is after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Create the countdown timer
        long millisInFuture = duration * 1000;
        long countDownInterval = 100;

        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A set flag stops the timer from inside its own tick, and timeRemaining keeps its
                // last value for resuming.
                if (isPaused || isCanceled) {
                    cancel();
                }
                else{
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


        //Reclame
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        boolean isInterstitialAdLoaded = mInterstitialAd.isLoaded();

        // Each closed ad triggers a new load, so a later show has a fresh ad.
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
        // Restarts the GIF on every start, even when the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the play button's handler, so coming back also rebuilds the timer from
            // timeRemaining and speaks the resume cue when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked for resuming; one the user paused
        // stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly rather than waiting for a tick to notice isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //boton atras.
    @Override
    public void onBackPressed(){
        //Dialog cerrar rutina
        new DialogCerrarRutina(M1.this);
        // Back does not leave the screen directly; it opens the exit dialog and pauses the
        // countdown.
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // The bar is set to 0 explicitly, because the last tick's value is not necessarily 0.
        progressBar.setProgress(0);

        // Sound
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        // TTS
        if (sharedPref.getBoolean("voz", true)) {
            CharSequence sn_pause = getResources().getString(R.string.pausa);
            CharSequence next = ejercicioNext;
            // Speaks the pause text followed directly by the next exercise's name.
            ttsManager.initQueue(sn_pause + next.toString());
        }

        Intent intent = new Intent(M1.this, P2.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        // Finishing removes this screen, so going back from P2 does not return to a completed
        // exercise.
        finish();
    }
    /**
     * Its constructor builds and shows the dialog; callers create it only for that effect and keep
     * no reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);

            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Close and Continue only dismiss the dialog; the countdown stays paused until the
            // play button is pressed.
            buttonClose.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Exit opens Clase6Nivel1Entreno22 and then finishes this screen.
                    Intent i = new Intent(getApplicationContext(), Clase6Nivel1Entreno22.class);
                    startActivity(i);

                    // As in onCreate, the interstitial is shown only when the monthly flag is
                    // false; the nested reads change nothing.
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else{
                        mInterstitialAd.show();
                    }

                    // Marks the exercise as left, so any tick that still runs cancels instead of
                    // updating the views.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
    //Reclame
    private void setUpBottomBanner(){
        // The request registers DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty; the listener is attached after loadAd has been called.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }
    //Reclame
    @Override
    public void onResume() {
        super.onResume();
        // Passes lifecycle changes on to the banner ad, so it can pause and resume its own work.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    //Reclame
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    //Reclame
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroys the banner along with the activity.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    private void requestNewInterstitial() {
        // Uses the same test-device id string as DEVICE_ID.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("89BEDEA68B70EB3ECB71E3F43E9D87A2")
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
