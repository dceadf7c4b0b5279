/*
 * Runs one timed exercise step of a workout. It shows the exercise title and looping animation,
 * counts down fifty seconds with a number and a progress bar, and on completion whistles, speaks
 * and jumps to the next step screen. The countdown and every control share the isPaused,
 * isCanceled and timeRemaining fields: a stopping control sets a flag, the running timer sees it
 * on its next tick and cancels itself, and resuming builds a fresh timer from the last recorded
 * remaining time. Left and right buttons skip to neighbouring step screens, while close and back
 * open a confirmation dialog. Subscription flags kept in a private preferences file decide whether
 * banner and interstitial ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.Cl24Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.DialogInfoClases24NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P4 extends AppCompatActivity {

    /**
     * Both helpers open the same private preferences file (mode 0), which holds the subscription
     * flags; it is separate from the default preferences read into sharedPref for the sound and
     * voice switches.
     */
    private SharedPreferences getPreferenceObject() {return getApplicationContext().getSharedPreferences(PREF_FILE, 0);}
    /**
     * Each call returns a new editor, so a change counts only if that same editor is committed, as
     * the save helper does synchronously.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();}

    //check if subscribed in pref
    public boolean getSubscribeItemValueFromPref(String keyName){ return this.getPreferenceObject().getBoolean(keyName, false); }

    //save if subscribed to pref
    public void saveSubscribeItemValueToPref(String keyName, boolean Status){ this.getPreferenceEditObject().putBoolean(keyName, Status).commit(); }

    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it is also the base of the progress divisor in both onTick
     * bodies.
     */
    private int duration;

    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that stops the exercise; the running timer checks it on each tick and
     * cancels itself when it is true.
     */
    private boolean isPaused = false;
    /**
     * Set only when leaving the screen (skip buttons or exit dialog), so onStop does not schedule
     * an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick; continue restarts from this value, so a
     * resume can replay up to one 100 ms tick.
     */
    private long timeRemaining = 0; // Tiempo restante del temporizador
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so onStart can restart it by clicking
     * continue.
     */
    private boolean resumeOnStart = false;

    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;


    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;

    /**
     * Registered as a test device on every ad request built below.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private AdView mBottomBanner;


    public static final String PREF_FILE = "MyPrfDB";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        // ejercicio0Name is only spoken by the left button before moving back; ejercicioName
        // titles this screen and is spoken when the step ends or is skipped forward.
        ejercicio0Name = getResources().getString(R.string.z49);
        ejercicioName = getResources().getString(R.string.z50);
        ejercicioDesc = getResources().getString(R.string.Desc_z50);
        ejercicioGif= "z50.gif";
        // Passed unchanged to the detail screen as the "video" extra.
        ejercicioVideo= "ZCYXlIwMCVw";


        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView =  findViewById(R.id.gifImageView);

        // The asset is read whole into memory and handed to the GIF view as bytes; if it cannot be
        // opened, no animation is shown and the rest of setup still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer4 =  findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_ejercicios);
        ejer4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image =  findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_24);

        // Local copies for the click listener below, which sends them as extras to the detail
        // screen.
        final String ejer1Name = ejercicioName;
        final String ejer1Desc = ejercicioDesc;
        final String ejer1Gif = ejercicioGif;
        final String ejer1Video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the detail screen pauses the countdown; because isPaused is already true
                // when onStop runs, resumeOnStart stays false and the countdown waits for the
                // continue button after returning.
                gifImageView.stopAnimation();

                isPaused = true;

                Intent intent = new Intent(P4.this, DetailActCls.class);
                intent.putExtra("titulo", ejer1Name);
                intent.putExtra("desc", ejer1Desc);
                intent.putExtra("gif", ejer1Gif);
                intent.putExtra("video", ejer1Video);
                startActivity(intent);

            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        //set banner ad based on user subscribe status
        if(this.getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(this.getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(this.getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);


        // Default preferences hold the "pito" and "voz" switches that gate the whistle and the
        // spoken text; both count as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("50");
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so it empties toward the opposite end as the
        // progress value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(P4.this);
        // 50 × 1000 = 50,000 ms for the first countdown.
        long millisInFuture = duration * 1000;
        ImageView btnInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses the countdown before opening the info dialog; only the continue button
                // restarts it.
                new DialogInfoClases24NoEquip(P4.this);
            }
        });


        countDownTimer = new CountDownTimer(millisInFuture, 100) { // tick every 100 ms so the progress bar updates smoothly
            @Override
            public void onTick(long millisUntilFinished) {
                // Stopping controls never cancel the timer themselves; this tick sees a flag and
                // cancels, so timeRemaining keeps the value from the last running tick.
                if(!isPaused && !isCanceled) {
                    // Integer division truncates, so 49,950 ms shows as 49.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration × 10 = 500 maps remaining milliseconds onto 0–100:
                    // 50,000 gives 100, 25,000 gives 50, 400 gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }else{
                    // Detener el temporizador si el estado de pausa es true
                    cancel();
                }

            }

            @Override
            public void onFinish() {

                // Whistle and speech each follow their own switch, and the spoken text is this
                // exercise's name.
                boolean pito = sharedPref.getBoolean("pito", true);
                if (pito) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                boolean voz = sharedPref.getBoolean("voz", true);
                if(voz) {
                    String ejercicioActual = ejercicioName;
                    ttsManager.initQueue(ejercicioActual);
                }

                progressBar.setProgress(0);

                // The next step opens with no transition, and finishAffinity removes this activity
                // along with those beneath it in the task sharing its affinity, so back from the
                // next screen does not return here.
                Intent intent = new Intent(P4.this, M4.class);
                startActivity(intent);

                overridePendingTransition(0, 0);

                finishAffinity();

            }
        }.start();


        final ImageView btnClose =  findViewById(R.id.buttonClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button and the back key both pause and open the exit dialog;
                // dismissing it with either stay button leaves the countdown paused.
                new DialogCerrarRutina(P4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView shareButton = findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a plain-text store link through the system chooser; the countdown is
                // paused first and is not resumed automatically.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String playStoreLink = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, playStoreLink);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });




        final ImageView btnContinuar = findViewById(R.id.continuar);
        btnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Continue announces the resume, restarts the animation and clears both flags
                // before building the new timer, since that timer's ticks check those flags.
                boolean voz = sharedPref.getBoolean("voz", true);
                if(voz) {
                    String ejercicioActualWeiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ejercicioActualWeiter);
                }

                gifImageView.startAnimation();

                isPaused = false;

                isCanceled = false;

                // resume the countdown from the remaining time
                if (countDownTimer != null) {
                    // The previous timer may still be live if continue is pressed before its next
                    // tick noticed the pause; cancelling it keeps two timers from both reaching
                    // onFinish and opening the next screen twice.
                    countDownTimer.cancel();
                }
                // The replacement runs for timeRemaining, while the progress formula still divides
                // by duration × 10, so the bar resumes at the level it paused at: 30,000 ms left
                // gives 60.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }else{
                            // Detener el temporizador si el estado de pausa es true
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {

                        boolean pito = sharedPref.getBoolean("pito", true);
                        if (pito) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioNameActual = ejercicioName;
                            ttsManager.initQueue(ejercicioNameActual);
                        }

                        progressBar.setProgress(0);

                        // Same end-of-step sequence as the first timer.
                        Intent intent = new Intent(P4.this, M4.class);
                        startActivity(intent);

                        overridePendingTransition(0, 0);

                        finishAffinity();
                    }
                }.start();
            }
        });



        final ImageView pausar = findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pause only sets the flag and stops the animation; the countdown halts at its
                // next 100 ms tick.
                gifImageView.stopAnimation();
                isPaused = true;

                boolean voz = sharedPref.getBoolean("voz", true);
                if(voz) {
                    String pausarActual = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausarActual);
                }

        }
        });


        final ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Setting both flags makes any pending tick cancel the timer and keeps onStop from
                // scheduling a resume as this screen goes away.
                isPaused = true;

                isCanceled = true;

                boolean voz = sharedPref.getBoolean("voz", true);
                if(voz) {
                    String ejercicioName0Actual = ejercicio0Name;
                    ttsManager.initQueue(ejercicioName0Actual);
                }

                // Moves to the previous step screen and finishes only this activity, unlike the
                // countdown's end, which uses finishAffinity.
                Intent intent = new Intent(P4.this, M3.class);
                startActivity(intent);

                overridePendingTransition(0, 0);

                finish();


            }

        });


        final ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;

                isCanceled = true;


                boolean voz = sharedPref.getBoolean("voz", true);
                if(voz) {
                    String ejercicioNameActual = ejercicioName;
                    ttsManager.initQueue(ejercicioNameActual);
                }

                // Skipping forward speaks the current exercise name and opens the same screen the
                // countdown opens on completion.
                Intent intent = new Intent(P4.this, M4.class);
                startActivity(intent);

                overridePendingTransition(0, 0);

                finish();


            }

        });

        // Requested now so it can be shown from the exit dialog; the listener loads a fresh one
        // each time one is closed.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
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
        // Reanudar la animación del GifImageView cuando la actividad comienza
        gifImageView.startAnimation();
        // True only after onStop interrupted a running countdown; clicking continue reuses its
        // restart logic, spoken cue included.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving while the countdown runs pauses it and remembers to resume; a countdown already
        // paused or canceled is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly because no further ticks will come to notice the flag while the
            // activity is stopped.
            countDownTimer.cancel();
        }
        // Detener la animación del GifImageView cuando la actividad se detiene
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        {
            // The default back handling is never called, so the activity closes only through the
            // dialog's exit button.
            new DialogCerrarRutina(P4.this);
            gifImageView.stopAnimation();
            isPaused = true;
        }
    }

    /**
     * Builds and shows a confirmation dialog from its constructor; only its exit button leaves the
     * workout.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background lets the custom layout draw its own shape instead
            // of the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit opens the class screen, shows the interstitial unless the monthly
                    // subscription flag is stored as true, then finishes this activity.
                    startActivity(new Intent(getApplicationContext(), Cl24Act.class));
                    //show interstitial ad based on user subscription status
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else{
                        mInterstitialAd.show();
                    }
                    // Keeps onStop from setting resumeOnStart while the activity finishes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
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
     * Each request carries DEVICE_ID as a test device; called once at creation and again after
     * every interstitial close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Called only when the monthly subscription flag is not set; the listener's callbacks do
     * nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener(){
            public void onAdLoaded(){}
            public void onAdClosed() {}
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner follows the activity lifecycle: resumed here, paused in onPause and destroyed
        // in onDestroy, even when it was hidden for subscribers.
        if(mBottomBanner != null){
            //Resume ads if they're available
            mBottomBanner.resume();
        }
    }

    /** Called when leaving the activity */
    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner != null){
            //pause the banner ad
            mBottomBanner.pause();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mBottomBanner != null){
            //executes before activity ends
            mBottomBanner.destroy();
        }
    }
}
