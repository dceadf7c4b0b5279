/*
 * Runs a 60-second rest countdown before the next exercise, showing that exercise's name and GIF
 * with controls to pause, resume, share, open details, jump to the previous or next screen, or
 * quit the routine. onCreate builds the first timer, and every control talks to it only through
 * the shared isPaused and isCanceled flags, which each tick checks before cancelling itself. The
 * resume button builds a fresh timer from timeRemaining, and onStop and onStart reuse that button
 * through resumeOnStart. When a timer finishes, it whistles, speaks the exercise name, and opens
 * MainActivity2. Banner and interstitial ads run unless the monthly subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_15.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_15.Clase9ActivityEntreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_15.DialogInfoClase9Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_15.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_15.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_2  extends AppCompatActivity {

    /**
     * ejercicio0Name is spoken when going back, and ejercicioName is the title, spoken on finish
     * or next; desc, gif and video are forwarded to the detail screen.
     */
    String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    public static final String PREF_FILE = "MyPrfDB";

    private int duration;
    private ProgressBar progressBar;
    private TextView textView;

    private GifImageView gifImageView;

    /**
     * Shared by every click handler, onStop and both timers; a timer reads them only inside
     * onTick, so setting either one stops the countdown at most 100 ms later.
     */
    private boolean isPaused = false, isCanceled = false;
    /**
     * Last millisecond value a tick displayed; it is the starting length of each timer the resume
     * button creates.
     */
    private long timeRemaining = 0;
    /**
     * Replaced on every resume; onStop and the resume handler cancel whichever instance is
     * current.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the countdown was actually running, and consumed once by the next
     * onStart.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    /**
     * Mode 0 is a private file named PREF_FILE, separate from the default preferences in
     * sharedPref that hold the voice and whistle switches.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never stored reads as false, so a user with no recorded subscription gets
     * ads.
     */
    public boolean getSubscribeItemValueFromPref(String subscriptionName) {
        return getPreferenceObject().getBoolean(subscriptionName, false);
    }

    /**
     * commit writes synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String itemName,
                                             boolean isSubscribed) {
        getPreferenceEditObject().putBoolean(itemName, isSubscribed).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


        //EJERCICIO RUTINA ACTUAL
        ejercicio0Name =  getResources().getString(R.string.barra_m1_4);
        //EJERCICIO RUTINA SIGUIENTE
        ejercicioName =  getResources().getString(R.string.barra_m1_4);
        ejercicioDesc =  getResources().getString(R.string.Desc_barra_m1_4);
        ejercicioGif = "barra_m1_4.gif";
        ejercicioVideo = "8MSIKTs9b24";

        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Final copies so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        //GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Reads the whole GIF asset into memory; on IOException the setBytes and startAnimation
        // calls are skipped and setup continues.
        try {
            InputStream in = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(in);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        ImageView ejercicio2 = (ImageView)findViewById(R.id.ejer2);
        ejercicio2.setImageResource(R.drawable.ic_ejercicios);
        ejercicio2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //CATEGORIA
        ImageView CatImg = (ImageView)findViewById(R.id.image);
        CatImg.setImageResource(R.drawable.clases_b_09);


        LinearLayout ejerDet = (LinearLayout)findViewById(R.id.info);
        // The detail row sets isPaused before opening the detail screen, so the following onStop
        // leaves resumeOnStart false and the countdown stays paused on return until resume is
        // pressed.
        ejerDet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Pause_2.this, DetailActCls.class);
//传值，可传多个值
                i.putExtra("titulo", title);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });


        // Only the monthly flag decides here: when it is false the banner is loaded, whatever the
        // biyearly or yearly flags hold, and the nested checks merely repeat GONE.
        mBottomBanner =  findViewById(R.id.av_bottom_banner);
        // load BottomBanner
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // user subscribed. so hide ad
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                // user subscribed. so hide ad
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    // user subscribed. so hide ad
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }


        TextView textPausa = (TextView)findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Keys "pito" (whistle) and "voz" (spoken prompts) both default to true when never set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Seconds of rest, used both for the timer length (60 × 1000 = 60000 ms) and as the
        // progress divisor.
        duration =  Integer.parseInt("60");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated half a turn, so the shrinking progress drains from the opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Initialised before any handler or onFinish queues speech.
        ttsManager.init(Pause_2.this);

        //* duration = 60 segundos
        long durationMilliseconds = duration * 1000;



        ImageView info = (ImageView)findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase9Entreno5 dialog = new DialogInfoClase9Entreno5(Pause_2.this);
            }
        });

        // Counts 60000 ms down in 100 ms ticks, updating the label, the bar and timeRemaining.
        countDownTimer = new CountDownTimer(durationMilliseconds,100) {


            public void onTick(long millisUntilFinished) {

                // Every pause source sets isPaused or isCanceled, and the next tick (at most 100 ms
                // later) cancels this timer. timeRemaining keeps the last ticked value so
                // "continuar" can start again from it.
                if(!isPaused && !isCanceled) {
                    // Integer division: 59999 ms shows "59", and the last second shows "0".
                    textView.setText("" + millisUntilFinished/1000);

                    // Divisor is duration × 10 = 600, so 60000 ms gives 100 and 30000 ms gives 50,
                    // a percentage of the full rest.
                    int progress = (int) (millisUntilFinished/( duration * 10));

                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else
                    this.cancel();

            }

            // Plays the whistle and speaks the upcoming exercise when enabled, then opens
            // MainActivity2. finishAffinity closes this screen and the activities beneath it with
            // the same affinity, so back does not return here.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }


                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }


                progressBar.setProgress(0);

                Intent myIntent = new Intent
                        (Pause_2.this, MainActivity2.class);
                startActivity(myIntent);
                // Zero animations make the switch to the next screen instant.
                overridePendingTransition(0,0);
                finishAffinity();
            }

        }.start();


        //CERRAR
        ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog itself never clears isPaused, so closing it with its close or
                // continue button leaves the countdown stopped until resume is pressed.
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

//COMPARTIR
        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses before the chooser opens; the share text is a fixed store page address.
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }

        });

//REANUDAR
        ImageView continuar = (ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Resume: speaks the resume phrase if voice is on, clears both flags, and restarts
                // the GIF before a new timer is built.
                if(sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancelling first prevents two timers from ticking together and both reaching
                // onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from the last ticked value, while progress still divides by the full
                // duration, so the bar continues at the same level (30000 ms → 50).
                countDownTimer = new CountDownTimer(timeRemaining,100) {

                    public void onTick(long millisUntilFinished) {

                        if(!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished/1000);
                            int progress = (int) (millisUntilFinished/((duration) * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else
                            this.cancel();

                    }

                    // Same finish sequence as the first timer, since the restarted timer replaces
                    // it entirely.
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        Intent finish = new Intent
                                (Pause_2.this, MainActivity2.class);
                        startActivity(finish);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }

                }.start();


            }
        });


//PAUSAR
        ImageView Pausa = (ImageView)findViewById(R.id.pausa);
        Pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only sets the flag; the running timer cancels itself on its next tick, and
                // timeRemaining keeps the value resume will use.
                isPaused = true;

                if(sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        //EJERCICIO ANTERIOR
        ImageView left2 = (ImageView)findViewById(R.id.left);
        left2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so the running timer cancels itself on its next tick instead
                // of counting on after this screen leaves.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)){
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent finish = new Intent
                        (Pause_2.this, MainActivity1.class);
                startActivity(finish);
                overridePendingTransition(0, 0);
                // Plain finish closes only this screen, unlike the finishAffinity used when the
                // countdown ends.
                finish();

            }
        });

        //SIGUIENTE EJERCICIO
        ImageView right2 = (ImageView)findViewById(R.id.right);
        right2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent finish = new Intent
                        (Pause_2.this, MainActivity2.class);
                startActivity(finish);
                overridePendingTransition(0,0);
                finish();
            }
        });


        // Create an ad.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        // Each time the ad is closed a new one is requested, so the next show call has one
        // loading.
        mInterstitialAd.setAdListener(new AdListener(){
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
        // Runs on the first start too, when resumeOnStart is still false.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the resume handler, so the timer restarts from timeRemaining and the resume
            // phrase is spoken if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was running gets auto-resumed; one the user paused stays paused
        // after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Replaces the default back action, so back opens the quit dialog instead of leaving
        // directly.
        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Built and shown entirely in its constructor; callers create an instance only for that side
     * effect.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it, and the countdown
            // stays paused like the other dismiss paths.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);

            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Quit order: open the workout screen, show the interstitial unless the
                    // monthly flag is stored, mark the countdown cancelled, dismiss, then finish
                    // this screen.
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno15.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        // user subscribed. so no ad

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }

                        }

                    } else {
                        mInterstitialAd.show();
                    }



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


    //Interstitials
    private void requestNewInterstitial() {
        // Marks the configured test device on the request and loads it; called once from onCreate
        // and again after every close.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        // Called only when the monthly flag is false; the listener callbacks do nothing.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() { }

            @Override
            public void onAdLoaded() { }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards lifecycle to the banner even when it was hidden and never loaded.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        } }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        } }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the banner's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }

    }


}
