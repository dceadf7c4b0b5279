/*
 * A timed exercise screen for one workout step: it loads the step's text and animated GIF, runs a
 * 35-second countdown, and goes on to the next screen when the countdown ends. Pause, continue,
 * back, forward, info and quit controls all share the isPaused and isCanceled flags. A running
 * timer checks these flags on every tick and cancels itself when either is set. Continuing builds
 * a new timer from timeRemaining, the last value a tick stored. onStop and onStart use
 * resumeOnStart so that a countdown interrupted by leaving the screen starts again by itself.
 * Banner and interstitial ads load only when the stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent2.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent2.C4N1E2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent2.DialogInfoClases4Nivel1Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent2.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent2.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Counts down one exercise and moves to P8 when the time runs out, or to P7 or P8 at once when the
 * user taps the left or right control.
 */
public class M7 extends AppCompatActivity {
    //adview variables
    private com.google.android.gms.ads.AdView mBottomBanner;
    public static final String DEVICE_ID = "89BEDEA68B70EB3ECB71E3F43E9D87A2";

    private InterstitialAd mInterstitialAd;
    /**
     * Name of the private preferences file that holds the subscription flags; voice and whistle
     * settings are read from the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences sharedPref;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Length of the countdown in seconds; it is also used to scale the progress bar.
     */
    private int duration;//total time
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the most recent tick; continue restarts the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only when onStop interrupts a running countdown, so that onStart can resume it.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    /**
     * Mode 0 is Context.MODE_PRIVATE, so this file is visible only to this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        SharedPreferences.Editor editor = pref.edit();
        return editor;
    }
    /**
     * Returns false for a key that has never been stored, so a user counts as unsubscribed by
     * default.
     */
    public boolean getSubscribeItemValueFromPref(String pref) {
        return getPreferenceObject().getBoolean(pref, false);
    }
    /**
     * commit writes synchronously on the calling thread, unlike apply.
     */
    public void saveSubscribeItemValueToPref(String pref,
                                             boolean value) {
        getPreferenceEditObject().putBoolean(pref, value).commit();
    }
    /**
     * Wires every control, picks the ads shown by subscription state, then creates TTS and starts
     * the first countdown of duration seconds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        ImageView infoClase = (ImageView) findViewById(R.id.buttonInfoClases);
        // The info dialog stops the animation and sets isPaused, so the running timer cancels
        // itself on its next tick. It stays stopped until continue is tapped.
        infoClase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel1Entreno2(M7.this);
            }
        });
        // The name, description, asset GIF file name and video id for this step; ejercicioNext is
        // the name spoken before moving to the next screen.
        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc= getResources().getString(R.string.Desc_z102);
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";
        ejercicioNext = getResources().getString(R.string.z37);
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04);
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        //giff/////////////////
        gifImageView = findViewById(R.id.gifImageView);
        // The GIF is read whole from assets into memory before it plays. If reading fails, the
        // view is left empty and the countdown still runs.
        try {
            InputStream inputStream = this.getAssets().open(ejercicioGif);
            byte[] imageBytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(imageBytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }
// info////////
        final String tituloEjercicio = ejercicioName;
        final String descripcion = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ImageView ejer7 = findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = findViewById(R.id.info);
        // Opens the detail screen with the four values under the keys titulo, desc, gif and video,
        // after pausing the countdown so it does not run out in the background.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent activity2Intent = new Intent(M7.this, DetailActCls.class);
                activity2Intent.putExtra("titulo", tituloEjercicio);
                activity2Intent.putExtra("desc", descripcion);
                activity2Intent.putExtra("gif", gif);
                activity2Intent.putExtra("video", video);

                startActivity(activity2Intent);

            }
        });
        // This layout is shared across steps; the markers for positions 11 to 15 are hidden here.
        ImageView ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ImageView ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ImageView ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ImageView ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ImageView ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 35 seconds, which gives a 35000 ms countdown below.
        duration = Integer.parseInt("35");
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome: when it is true the banner stays hidden
        // whatever the other two flags hold, and when it is false the banner is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            //admods
            setUpBottomBanner();
        }
        ImageView continuar = findViewById(R.id.continuar);
        // Continue resumes both the animation and the countdown, then speaks the resume phrase if
        // voice prompts are on (the default when the setting is absent).
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resuming cancels the earlier timer and builds a fresh one from the last stored
                // tick.
                long resumeTime = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer has the same tick logic as the first one, so pausing it again
                // stores timeRemaining in the same way.
                countDownTimer = new CountDownTimer(resumeTime, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(isPaused || isCanceled)
                        {
                            cancel();
                        }
                        else{
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is milliseconds divided by duration×10. With duration 35
                            // and 17500 ms left, 17500/350 gives 50, so the bar falls from 100 to
                            // 0.
                            int progress = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // called when finished
                        onCountdownFinish();
                    }

                }.start();
                if(sharedPref.getBoolean("voz", true))
                {
                    String resumen = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(resumen);
                }
            }
        });
        ImageView pausa = findViewById(R.id.pausa);
        // Pausing only sets the flag; the timer notices it on its next tick, at most 100 ms later,
        // and timeRemaining keeps the last value stored.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz", true))
                {
                    String resumen = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(resumen);
                }
                isPaused = true;
            }
        });
        ImageView left = findViewById(R.id.left);
        // Back to the previous exercise, P7, with no transition animation. Both flags are set so
        // that any further tick of this timer cancels it rather than touching views.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true))
                {
                    String pausa = getResources().getString(R.string.pausa);
                    String next = ejercicioName;
                    ttsManager.initQueue(pausa + next);
                }
                Intent activity1Intent = new Intent(M7.this,P7.class);
                startActivity(activity1Intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView next = findViewById(R.id.right);
        // Skips ahead to P8 in the same way as the countdown finishing, but without the whistle.
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true))
                {
                    String pausa = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(pausa + next);
                }
                Intent activity1Intent = new Intent(M7.this,P8.class);
                startActivity(activity1Intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //quit////
        ImageView quit = (ImageView) findViewById(R.id.buttonClose);
        // The quit dialog shows itself from its constructor; the countdown stays paused after the
        // dialog is dismissed until continue is tapped.
        quit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        // Pauses, then offers the app's store link as plain text through the system chooser.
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


        //reloj//////
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar drains from the opposite side as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // The click listeners above use ttsManager, but they can only run after onCreate returns,
        // by which point it is set here.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long countDown = (duration*1000);
        // Ticks every 100 ms. The seconds label uses integer division, so 34999 ms shows as 34.
        countDownTimer = new CountDownTimer(countDown, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Cancelling from inside onTick is how every pause takes effect; onFinish is not
                // reached after a cancel.
                if(isPaused || isCanceled)
                {
                    cancel();
                }
                else{
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }

            }

            @Override
            public void onFinish() {
                // called when finished
                onCountdownFinish();
            }

        }.start();

        //to show full-screen video
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // Each time an interstitial is closed, a new one is requested, so one is loading ahead of
        // the next exit through the quit dialog.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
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
        // The animation restarts when the screen returns; a countdown paused by onStop resumes, one
        // the user paused waits until continue is tapped.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is marked for resuming; one that is already
        // paused or cancelled stays as it is when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly, because no further ticks may arrive to see the flag while the
            // screen is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Builds and shows the quit confirmation; the instance is not kept, and the dialog's buttons
     * act on the enclosing activity.
     */
    private class DialogCerrarRutina{
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            // The title bar is removed and the window background made transparent, so only the
            // custom layout is drawn.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            // Closing and continuing both only dismiss the dialog; the countdown stays paused.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Finishes this activity and those beneath it in the task, then opens C4N1E2.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C4N1E2.class));
                    // As with the banner, only a false monthly flag shows the interstitial here;
                    // show is called whether or not loading has finished.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Stops the paused timer from reacting to any later tick.
                    isCanceled = true;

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
    /**
     * Called from onFinish of either timer. It runs the end-of-step sequence: whistle and voice
     * prompt depending on their settings (both on when absent), then P8.
     */
    private void onCountdownFinish() {
        // The last tick may leave the bar at a small value such as 0 or 1, so it is set to 0
        // explicitly.
        progressBar.setProgress(0);
        if(sharedPref.getBoolean("pito", true))
        {
            SoundPool.playWhistle(getApplicationContext());
        }
        if(sharedPref.getBoolean("voz", true))
        {
            String pausa = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(pausa + next);
        }
        Intent activity1Intent = new Intent(M7.this,P8.class);
        startActivity(activity1Intent);
        overridePendingTransition(0, 0);
        finish();
    }
    //admob///////////////////////////

    private void setUpBottomBanner() {

        // Builds a request that marks the listed device as a test device, then loads it into the
        // bottom banner; the listener callbacks do nothing.
        AdRequest mAdRequestBottom = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(mAdRequestBottom);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }
            @Override
            public void onAdClosed() {
                //Ads close
            }
        });
    }

    /**
     * The three AdView lifecycle calls follow the activity's resume, pause and destroy; the null
     * checks guard a layout without the banner.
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
        // Pause the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroy the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    /**
     * Used both at startup and after each close, so the single InterstitialAd object is always
     * reloaded in place.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("89BEDEA68B70EB3ECB71E3F43E9D87A2")
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

}
