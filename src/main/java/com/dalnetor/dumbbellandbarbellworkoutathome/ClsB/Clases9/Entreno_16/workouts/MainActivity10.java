/*
 * Runs one timed exercise screen: it shows a looping GIF and a 35-second countdown with a progress
 * bar, and speaks cues through TTS when the "voz" preference allows. The countdown is driven by
 * two shared flags, isPaused and isCanceled, which every timer tick checks before updating the
 * text, progress and timeRemaining. Pausing only sets a flag, and the next tick stops the timer
 * itself; resuming builds a new timer from timeRemaining. When the countdown ends, or the right
 * arrow is pressed, it moves on to Pause_11; the left arrow goes to Pause_10; the close dialog
 * leaves for the routine screen.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_16.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_16.Clase9ActivityEntreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_16.DialogInfoClase9Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_16.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_16.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity10  extends AppCompatActivity {

    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last running tick; the continue button restarts the countdown
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so that onStart resumes it automatically;
     * a countdown the user paused stays paused after returning.
     */
    private boolean resumeOnStart = false;

    /**
     * Countdown length in whole seconds, also used to scale the progress bar.
     */
    private int duration;

    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    public static final String PREF_FILE = "MyPrfDB";
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;


    /**
     * Subscription flags live in the private PREF_FILE store, separate from the default
     * preferences that hold the "voz" and "pito" toggles.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for any item ID that was never saved, so a missing flag counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemID){
        return getPreferenceObject().getBoolean(itemID,false);
    }
    public void saveSubscribeItemValueToPref(String itemID,boolean value){
        // commit() writes synchronously and blocks until the value is stored.
        getPreferenceEditObject().putBoolean(itemID, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ImageView imageViewFull = findViewById(R.id.image);
        TextView RutinaTitulo = findViewById(R.id.titulo);

        ejercicioName = getResources().getString(R.string.barra_m7_14);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_14);
        // The GIF is read by this file name from the app's assets, not from resources.
        ejercicioGif = "barra_m7_14.gif";
        ejercicioVideo = "kP3lsV51r_w";
        // Both the current and the next exercise name come from the same string resource, so the
        // spoken "next" cue repeats this exercise's name.
        ejercicioNext = getResources().getString(R.string.barra_m7_14);

        imageViewFull.setImageResource(R.drawable.clases_b_09);
        RutinaTitulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // Loads the whole GIF into memory before handing it to the view; if the asset can't be
        // opened, the exception is swallowed and the view just stays empty.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);

            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView ejer10 = findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayoutInfo = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen sets isPaused, so the timer stops at its next tick; when this
        // screen comes back, onStart won't resume it because it was already paused, and the user
        // must press continue.
        linearLayoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity10.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                MainActivity10.this.startActivity(intent);
            }
        });

        // The default preferences hold the user's voice ("voz") and whistle ("pito") toggles, both
        // read with a default of true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("35");

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog is created only for its side effect; its constructor is expected to
                // show it.
                new DialogInfoClase9Entreno4(MainActivity10.this);
            }
        });


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any active subscription hides the banner
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }


        ImageView Pvolver = (ImageView) findViewById(R.id.continuar);
        Pvolver.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The continue button resumes from timeRemaining: it clears both flags, cancels
                // any old timer, and starts a new one with the same tick logic as onCreate.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long milliseconds = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(milliseconds, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Once a flag is set, the timer cancels itself on the next tick (within
                        // 100 ms), and timeRemaining keeps the last value it saw while running.
                        if (!isPaused&&!isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is a percentage of the full duration: the divisor is
                            // 1000*35/100 = 350 ms per percent, so 17500 ms left gives 50.
                            int progress = (int) (millisUntilFinished / (1000 * duration / 100));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                if (sharedPref.getBoolean("voz",true)) {
                    String WeiterString = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(WeiterString);
                }
            }
        });

        ImageView Ppause = (ImageView) findViewById(R.id.pausa);
        Ppause.setOnClickListener(new View.OnClickListener() {
            // Pausing doesn't cancel the timer here; it only sets the flag that the running timer
            // checks on its next tick.
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz",true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
                isPaused = true;
            }
        });

        ImageView imgLeft = (ImageView) findViewById(R.id.left);
        imgLeft.setOnClickListener(new View.OnClickListener() {
            // Setting isCanceled as well as isPaused makes sure any tick still pending cancels the
            // timer before this activity finishes.
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String NextString = getResources().getString(R.string.pausa);
                    String NextString2 = ejercicioName;
                    // The spoken cue joins the "pausa" string straight onto the exercise name,
                    // with no separator added here.
                    ttsManager.initQueue(NextString + NextString2);
                }
                Intent intent = new Intent(MainActivity10.this,Pause_10.class);
                startActivity(intent);
                // Passing 0,0 turns off the transition animation, so the switch to the next screen
                // looks seamless.
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView imgRight = (ImageView) findViewById(R.id.right);
        imgRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String NextString = getResources().getString(R.string.pausa);
                    String NextString2 = ejercicioNext;
                    ttsManager.initQueue(NextString + NextString2);
                }
                Intent intent = new Intent(MainActivity10.this,Pause_11.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView imgCerrar = (ImageView) findViewById(R.id.buttonClose);
        imgCerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog shows itself from its constructor, so the local variable is never
                // used afterwards.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(android.content.Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        // These views and the TTS manager are set up after the listeners are registered but still
        // inside onCreate, before any click can be handled.
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees mirrors it, so the fill shrinks from the other side as
        // progress falls from 100 to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 seconds becomes 35000 ms, ticking every 100 ms; the first tick shows 34 or 35
        // depending on how the division by 1000 truncates.
        long milliseconds = duration*1000;
        countDownTimer = new CountDownTimer(milliseconds, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused&&!isCanceled) {
                    // Integer division truncates the seconds, so 34950 ms is shown as 34.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (1000 * duration / 100));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        // The GIF restarts on every return to the screen, even if the countdown stays paused.
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming by clicking the continue button reuses its logic and also speaks the resume
            // cue when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is flagged for auto-resume; canceling it here stops it right
        // away instead of waiting for a tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back doesn't call super, so the activity only closes through the dialog's exit button.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows a confirm-exit dialog when constructed; its only effects are through the
     * enclosing activity's fields and methods.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog mDialog = new Dialog(context);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by tapping outside, like the close and continue buttons, leaves the
            // countdown paused, so the user has to press the screen's continue button to resume.
            mDialog.setCancelable(true);
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mDialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonClose = (ImageView) mDialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) mDialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) mDialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mDialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marking the countdown as canceled keeps any pending tick from updating views
                    // while the activity finishes.
                    isCanceled = true;
                    Intent instant = new Intent(getApplicationContext(), Clase9ActivityEntreno16.class);
                    startActivity(instant);
                    mDialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });
            mDialog.show();
        }
    }

    /**
     * Called from the timer's onFinish in both the first and the resumed countdown; it plays the
     * whistle and voice cue as the preferences allow, then replaces this screen with Pause_11.
     */
    private void onCountdownFinish() {
        // The last tick may leave a small value, so the bar is set to 0 explicitly.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito",true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz",true)) {
            String NextString = getResources().getString(R.string.pausa);
            String NextString2 = ejercicioNext;
            ttsManager.initQueue(NextString + NextString2);
        }

        Intent intent = new Intent(MainActivity10.this,Pause_11.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        finish();
    }

    private void setUpBottomBanner() {
        // The request registers a test device before being built, and the banner loads it right
        // away.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd and both callbacks are empty, so ad events have no
        // effect on this screen.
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
        // mBottomBanner is assigned in onCreate, so this check only matters if the layout lacks
        // the banner view.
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
        // Destroying the banner releases its resources when the activity ends, including after the
        // finish() calls in the navigation handlers.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
