/*
 * Runs the timed rest screen that comes before one exercise in a workout: it shows that exercise's
 * title, animated GIF and info links, and counts down 60 seconds on a text view and a progress
 * bar. The flags isPaused, isCanceled and timeRemaining are shared by every button and lifecycle
 * callback. A screen that pauses sets isPaused, and the running timer then cancels itself on its
 * next tick. Continuing builds a new timer from the last remaining time. When the countdown ends
 * it can play a whistle and speak the exercise name, depending on preferences, then opens
 * MainActivity14. Banner and interstitial ads are loaded unless the monthly subscription flag is
 * set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_12.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_12.Clase10ActivityEntreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_12.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_12.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_12.workouts.MainActivity14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_14 extends AppCompatActivity {

    /**
     * Name of the private preferences file that holds subscription flags, separate from the
     * default preferences that hold the sound settings.
     */
    public  static final String PREF_FILE ="MyPrfDB";
    /**
     * Passed as a test device to every ad request built in this class.
     */
    public static  final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Rest length in seconds; it sets both the timer length and the divisor for the progress
     * value.
     */
    private int duration;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref ;
    private TextView textView;
    private GifImageView gifImageView;
    /**
     * ejercicio0Name is what the left button speaks; here it is loaded from the same string
     * resource as ejercicioName.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif,ejercicioVideo, ejercicio0Name;

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Set by every overlay, dialog and pause action; an unpaused timer tests it on each tick and
     * cancels itself once it is true.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through the arrows or the exit dialog; like isPaused, it makes the next
     * tick cancel the timer.
     */
    private boolean isCanceled = false;
    /**
     * Remaining milliseconds from the last tick that ran while unpaused; continuar restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0L;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes only a timer that the
     * system paused and not one the user paused.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);
        ejercicio0Name = getResources().getString(R.string.barra_m1_10);
        ejercicioName = getResources().getString(R.string.barra_m1_10);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m1_10);
        ejercicioGif = "barra_m1_10.gif";
        ejercicioVideo = "yeTtpNDL0k8";

        TextView titulo =(TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset can't be read, the exception is swallowed and the rest of setup still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        ImageView es = (ImageView)findViewById(R.id.ejer14);
        es.setImageResource(R.drawable.ic_ejercicios);
        es.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView imagen = (ImageView)findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_01);

        // Final copies so the anonymous click listener can capture them.
        final String titulo0 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The countdown stays paused after returning from the detail screen. onStop saw
                // isPaused already true, so resumeOnStart stays false and the user must press
                // continuar.
                isPaused = true;
                Intent intent=new Intent (Pause_14.this, DetailActCls.class);
                intent.putExtra("titulo", titulo0);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: when it is set the banner ends up hidden, otherwise
        // an ad is loaded into it.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId) ){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else setUpBottomBanner();

        TextView textPause = (TextView)findViewById(R.id.textPausa);
        textPause.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("60");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar so it fills from the opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 60 × 1000 = 60000 ms in total, with a tick every 100 ms.
        long millisInFuture = (duration * 1000);
        final long countDownInterval = 100;

        ImageView buttonInfoClases =(ImageView)findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog is shown from its constructor. isPaused makes the timer cancel on its
                // next tick, and the user resumes it with continuar.
                new DialogInfoWeider(Pause_14.this);
            }
        });



        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long timeRemaining) {
                if(!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(timeRemaining / 1000));
                    // timeRemaining / 600 for a 60-second rest: 60000 ms gives 100 and 30000 ms
                    // gives 50, so the bar shrinks toward 0. The text shows whole seconds, so
                    // 59999 ms reads 59.
                    int progress = (int) (timeRemaining / (duration * 10));
                    progressBar.setProgress(progress);
                    Pause_14.this.timeRemaining = timeRemaining;
                } else {
                    // A pause takes effect here, within one 100 ms tick of the flag being set.
                    // timeRemaining keeps the value from the previous tick.
                    cancel();
                }

            }
            @Override
            public void onFinish() {
                // Both sound settings default to on when they were never saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String eName = ejercicioName;
                    ttsManager.initQueue(eName);
                }
                progressBar.setProgress(0);
                Intent i = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(i);
                overridePendingTransition( 0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so going
                // back from the next exercise does not return to this rest screen or earlier ones.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose =(ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same effect as the back key: the exit dialog opens and the countdown pauses.
                new DialogCerrarRutina (Pause_14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare =(ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends plain text through the system share chooser; the countdown stays paused
                // while it is open.
                String Texto = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT,Texto );
                startActivity(Intent.createChooser(intent,"Share with"));
            }
        });


        ImageView buttonContinuar =(ImageView)findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts a fresh timer from the stored remaining time, after the earlier timer is
                // cancelled.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resume the countdown from where it was paused
                long mTimeRemaining = timeRemaining;
                // Same tick and finish handling as the first timer.
                if (countDownTimer != null) {
                    // Cancelling first keeps a single timer running when continuar is pressed
                    // while the countdown is still going.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(mTimeRemaining, countDownInterval) {
                    @Override
                    public void onTick(long timeRemaining) {
                        if(!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(timeRemaining / 1000));
                            int progress = (int) (timeRemaining / (duration * 10));
                            progressBar.setProgress(progress);
                            Pause_14.this.timeRemaining = timeRemaining;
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
                            String eName = ejercicioName;
                            ttsManager.initQueue(eName);
                        }
                        progressBar.setProgress(0);
                        Intent i = new Intent(Pause_14.this, MainActivity14.class);
                        startActivity(i);
                        overridePendingTransition( 0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView buttonPausar =(ImageView)findViewById(R.id.pausa);
        buttonPausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The timer stops on its next tick. The remaining time is kept for continuar.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pause0 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause0);
                }
            }
        });


        ImageView buttonLeft =(ImageView)findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Both flags are set so the running timer cancels on its next tick instead of
                // reaching onFinish after this activity has finished.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String eName = ejercicio0Name;
                    ttsManager.initQueue(eName);
                }
                // Goes back to the previous exercise screen; plain finish() here, unlike
                // finishAffinity() when the timer ends.
                Intent intent=new Intent (Pause_14.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                finish();
            }
        });

        ImageView buttonRight =(ImageView)findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Skips the rest and goes to the same screen the finished countdown opens, without
                // the whistle.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String eName = ejercicioName;
                    ttsManager.initQueue(eName);
                }
                Intent intent=new Intent (Pause_14.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                finish();
            }
        });

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        String idInters = getResources().getString(R.string.interstitial_ad_unit_id);
        mInterstitialAd.setAdUnitId(idInters);
        mInterstitialAd.isLoaded();
        // Loads a new ad each time one is closed, so a later show() has one ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }

    /**
     * Mode 0 is MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Flags that were never saved read as false, so such a user is treated as not subscribed and
     * sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean bool){
        // commit() writes synchronously on the calling thread.
        getPreferenceEditObject().putBoolean(key, bool).commit();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, including the first one after onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the continuar button's listener, so it also speaks the resume
            // phrase when voice is on, and it builds a new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume. If the user had already paused it, or
        // left the screen, it stays stopped.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the screen directly; the exit dialog asks
        // first.
        new DialogCerrarRutina (Pause_14.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Loads the banner; its listener callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passes the activity lifecycle to the banner view so it pauses, resumes and releases with
        // the screen.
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
     * Builds and shows the exit confirmation dialog from its constructor, so creating an instance
     * is enough to display it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina (Context activity) {
            final Dialog dialogCerrarRutina = new Dialog(activity);
            dialogCerrarRutina.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogCerrarRutina.setCancelable(true);
            // A transparent window background lets only the custom layout's own shape show.
            dialogCerrarRutina.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogCerrarRutina.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrarDialog = (ImageView) dialogCerrarRutina.findViewById(R.id.buttonCerrar);
            Button buttonCerrar = (Button) dialogCerrarRutina.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialogCerrarRutina.findViewById(R.id.buttonContinuar);

            buttonCerrarDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing with the X only dismisses; the countdown stays paused until
                    // continuar.
                    dialogCerrarRutina.dismiss();
                }
            });
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts the class screen and finishes this activity. isCanceled stops
                    // the paused timer from resuming on its own.
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno12.class));
                    // The interstitial is shown only when the monthly flag is false; the nested
                    // checks leave any result unused.
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId) ){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }
                    else mInterstitialAd.show();
                    isCanceled = true;
                    dialogCerrarRutina.dismiss();
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses without resuming, so isPaused stays true and the countdown remains
                    // stopped until continuar is pressed.
                    dialogCerrarRutina.dismiss();


                }
            });
            dialogCerrarRutina.show();
        }
    }


}
