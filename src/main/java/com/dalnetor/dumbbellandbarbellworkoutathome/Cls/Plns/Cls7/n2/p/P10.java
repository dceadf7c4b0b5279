/*
 * Runs one timed exercise step: it shows a looping GIF, speaks cues through TTS, and drives a
 * 60-second countdown shown as text and a reversed progress bar. Control moves out through
 * onFinish or the left and right buttons, which start M10 or M9. The isPaused, isCanceled,
 * timeRemaining and resumeOnStart fields are the shared state between the timer, the button
 * handlers and the onStop and onStart lifecycle, which pauses a running timer and resumes it
 * later. Subscription flags in a private preferences file decide whether banner and interstitial
 * ads are loaded or shown. Sound and voice toggles come from the default preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2.C7ActN2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2.DialogInfoClases7Nivel2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2.w.M10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls7.n2.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * This is one exercise screen in a sequence. It shows exercise z63 with its gif and counts down 60
 * seconds, then opens M10. Left opens M9 and right opens M10. The buttons stop running timers
 * through the isPaused and isCanceled flags, which each timer checks on every tick.
 */
@SuppressWarnings("ALL")
public class P10 extends AppCompatActivity {

    /**
     * ejercicioName is spoken when the timer ends or right is pressed. ejercicio0Name is spoken
     * only when left is pressed.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    /**
     * Initialized in onCreate before the timer starts, so every later initQueue call has a live
     * manager.
     */
    private TTSManager ttsManager = null;

    /**
     * The total length in seconds, which is 60. It also scales the progress bar in every onTick,
     * including in resumed timers.
     */
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * The default preferences, read for the "pito" (whistle) and "voz" (voice) toggles, both of
     * which default to true when unset.
     */
    private SharedPreferences sharedPref;

    /**
     * A separate preferences file that holds only the subscription booleans, apart from the
     * default preferences used for the sound toggles.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never saved, so a fresh install counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes to disk synchronously on the calling thread. Its boolean result is not
     * checked.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    private GifImageView gifImageView;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Setup order matters: views and TTS are created before the timer starts, because the first
     * tick and onFinish use textView, progressBar and ttsManager.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);



        //info
        ImageView imInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        // Opening the info dialog pauses the timer through the flag only. Dismissing the dialog
        // does not resume it; the user must tap continue.
        imInfo.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gifImageView.stopAnimation();
                        isPaused = true;

                        new DialogInfoClases7Nivel2(P10.this);
                    }
                });

        ejercicio0Name = getResources().getString(R.string.z88);
        ejercicioName = getResources().getString(R.string.z63);
        ejercicioDesc = getResources().getString(R.string.Desc_z63);
        ejercicioGif = "z63.gif";
        ejercicioVideo = "W-whbDygCLM";


        TextView tvnombre = (TextView) findViewById(R.id.titulo);
        tvnombre.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // If the asset fails to load, the view stays empty. Later startAnimation and stopAnimation
        // calls still run against it.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        //icon dumbbell
        ImageView dumbbell = (ImageView) findViewById(R.id.ejer10);
        dumbbell.setImageResource(R.drawable.ic_ejercicios);
        dumbbell.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //imagen
        ImageView imagen = (ImageView)findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_07);

        //info ejercicio
        final String titulo, desc, gif, video;
        titulo = ejercicioName;
        desc = ejercicioDesc;
        gif = ejercicioGif;
        video = ejercicioVideo;

        LinearLayout imInfoEj = (LinearLayout) findViewById(R.id.info);
        imInfoEj.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        gifImageView.stopAnimation();
                        // Because isPaused is already true when the detail screen covers this one,
                        // onStop will not arm resumeOnStart. Coming back leaves the timer paused
                        // until continue is tapped.
                        isPaused = true;

                        Intent intent = new Intent(P10.this, DetailActCls.class);

                        intent.putExtra("titulo", titulo );
                        intent.putExtra("desc", desc );
                        intent.putExtra("gif", gif );
                        intent.putExtra("video", video );
                        startActivity(intent);
                    }
                });


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the outcome. When it is set, the banner is hidden. When it
        // is not set, the banner is loaded, whatever the biyearly and yearly flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else {
            setUpBottomBanner();
        }












        TextView textViewTimer = (TextView) findViewById(R.id.textPausa);
        textViewTimer.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String durationString = "60";
        duration = Integer.parseInt(durationString);

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotating 180 degrees flips the bar, so it drains from the opposite side as progress
        // falls toward 0.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);


        // The timer runs 60 s at 100 ms ticks. Pause, exit and navigation stop it by setting a flag
        // that the next tick sees, so stopping takes effect within one tick.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // This converts the remaining time to a 0-100 scale of the full duration. For
                    // example, 30000 ms / (60 * 10) = 50, and 60000 ms gives 100.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Saved on every running tick, so a resume restarts from at most about 100 ms
                    // later than where the timer stopped.
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String textoVoz = ejercicioName;
                    ttsManager.initQueue(textoVoz);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(P10.this, M10.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);

                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so M10 starts fresh rather than on top of this step.
                finishAffinity();
            }
        }.start();






        ImageView imCerrar = (ImageView) findViewById(R.id.buttonClose);
        imCerrar.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The close button pauses just like back does. The dialog decides between
                        // exiting and continuing.
                        new DialogCerrarRutina(P10.this);
                        gifImageView.stopAnimation();
                        isPaused = true;
                    }
                });

        ImageView imCompartir = (ImageView) findViewById(R.id.buttonShare);
        imCompartir.setOnClickListener(
                new View.OnClickListener() {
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


        //continuar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Announces the resume before restarting, if voice is enabled.
                        if (sharedPref.getBoolean("voz", true)) {
                            String textoVoz = getResources().getString(R.string.sn_weiter);
                            ttsManager.initQueue(textoVoz);
                        }

                        gifImageView.startAnimation();
                        isPaused = false;
                        isCanceled = false;


                        // timeRemaining is read before the old timer is cancelled. The new timer
                        // then covers only what is left, for example 25000 ms, which shows 25 and
                        // a progress of 41.
                        long duracion = timeRemaining;
                        // Cancelling the old timer keeps two timers from ticking together, which
                        // would make both write the text and the bar.
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        countDownTimer = new CountDownTimer(duracion, 100) {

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
                                if (sharedPref.getBoolean("pito", true)) {
                                    SoundPool.playWhistle(getApplicationContext());
                                }
                                if (sharedPref.getBoolean("voz", true)) {
                                    String textoVoz = ejercicioName;
                                    ttsManager.initQueue(textoVoz);
                                }

                                progressBar.setProgress(0);

                                Intent intent = new Intent(P10.this, M10.class);
                                startActivity(intent);
                                overridePendingTransition( 0, 0);

                                finishAffinity();
                            }
                        }.start();
                    }
                });


        //pausa
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // Pausing sets only isPaused, not isCanceled. onStop then sees isPaused and does not arm
        // auto-resume.
        pausa.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        gifImageView.stopAnimation();
                        isPaused = true;

                        if (sharedPref.getBoolean("voz", true)) {
                            String textoVoz = getResources().getString(R.string.sn_pause);
                            ttsManager.initQueue(textoVoz);
                        }
                    }
                });


        //izquierda
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Both flags are set so the current timer cancels on its next tick and
                        // onStop skips the auto-resume path. Then finish() closes only this
                        // activity.
                        isPaused = true;
                        isCanceled = true;

                        if (sharedPref.getBoolean("voz", true)) {
                            String textoVoz = ejercicio0Name;
                            ttsManager.initQueue(textoVoz);
                        }

                        Intent intent = new Intent(P10.this, M9.class);
                        startActivity(intent);
                        overridePendingTransition( 0, 0);

                        finish();
                    }
                });


        //derecha
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Skips the rest of the countdown and goes straight to the same screen
                        // onFinish would open, without the whistle.
                        isPaused = true;
                        isCanceled = true;

                        if (sharedPref.getBoolean("voz", true)) {
                            String textoVoz = ejercicioName;
                            ttsManager.initQueue(textoVoz);
                        }

                        Intent intent = new Intent(P10.this, M10.class);
                        startActivity(intent);
                        overridePendingTransition( 0, 0);

                        finish();
                    }
                });








        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Reloads after each close, so an ad is loading again for the next exit from the close
        // dialog.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Playback restarts on every start, even when the timer stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // This replays the continue button's handler. It creates a new timer from
            // timeRemaining and also speaks the resume cue if voice is enabled.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // The resume flag is armed only when the timer is actually running. After a pause, or
        // after leaving by left or right, returning does not restart it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(P10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }



    /**
     * An inner class, so its handlers can reach the activity's finishAffinity, the preferences and
     * the interstitial. Building it shows the dialog at once.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView imCloseType = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btnSalir = (Button)dialog.findViewById(R.id.buttonSalir);
            Button btnContinuar = (Button)dialog.findViewById(R.id.buttonContinuar);
            imCloseType.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    }
            );
            btnSalir.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Clears this step and the screens below it, then opens C7ActN2.
                            finishAffinity();
                            startActivity(new Intent(getApplicationContext(), C7ActN2.class));

                            // The interstitial is shown only when the monthly flag is false. The
                            // nested checks lead to an empty block.
                            if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                                if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                                    if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                                    }
                                }
                            } else {
                                mInterstitialAd.show();
                            }

                            // Marks the run as ended, so any tick still pending cancels the timer.
                            isCanceled = true;
                        }
                    }
            );
            btnContinuar.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    }
            );


            dialog.show();
        }
    }

    /**
     * Called only for non-subscribers. Each request registers DEVICE_ID as a test device.
     */
    private void setUpBottomBanner() {
        AdRequest mAdRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(mAdRequest);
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
        // The null check guards the banner calls; mBottomBanner is assigned in onCreate.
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
     * Test device id passed to every banner and interstitial request built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";


    /**
     * Loads a new interstitial ad.
     */
    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }





    /**
     * isPaused stops ticks and marks a user pause. isCanceled marks a run that is leaving the
     * screen. onStop reads both to decide on auto-resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last running tick, in the range 0 to 60000; continue reads it to
     * start a new timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop for a running timer and cleared by onStart when it replays continue.
     */
    private boolean resumeOnStart = false;
}
