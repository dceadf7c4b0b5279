/*
 * Runs one timed exercise step of a workout. It shows the exercise title, a GIF animation read
 * from assets and a 40-second countdown, then moves on to the next step screen P5 when the
 * countdown ends. The countdown is a CountDownTimer ticking every 100 ms, and each tick writes the
 * seconds left, a progress value and timeRemaining. Pausing only sets flags, so the next tick
 * cancels the timer and timeRemaining keeps the last ticked time. The continue button, and onStart
 * after an onStop that interrupted a running countdown, start a fresh timer from timeRemaining. A
 * banner ad is loaded unless a stored monthly subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent5.w;

import android.annotation.SuppressLint;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent5.C5N1E5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent5.DialogInfoClases5Nivel1Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent5.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent5.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M4 extends AppCompatActivity {

    /**
     * Registered with each banner ad request as a test device identifier.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Name of the private preferences file that holds the subscription flags read and written by
     * the helpers below; the voice and whistle settings live in the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private int duration;
    private AdView mBottomBanner;
    private GifImageView gifImageView;
    /**
     * Set by every action that leaves or interrupts the countdown; the running timer checks it on
     * each tick and cancels itself instead of updating the display.
     */
    private boolean isPaused = false;
    /**
     * Set when moving to another step or leaving the routine; the continue button clears it again,
     * and onStop skips its resume bookkeeping while it is set.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the continue button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that the next onStart resumes it
     * once by clicking the continue button.
     */
    private boolean resumeOnStart = false;


    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * Returns false for any subscription id that has never been saved.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeItem) {
        return getPreferenceObject().getBoolean(subscribeItem, false);
    }

    /**
     * commit writes synchronously, so the flag is stored before this method returns.
     */
    public void saveSubscribeItemValueToPref(String subscribeItem, boolean value) {
        getPreferenceEditObject().putBoolean(subscribeItem, value).commit();
    }

    @SuppressLint("WrongViewCast")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // The info icon stops the GIF and pauses the countdown before opening the info dialog; the
        // timer cancels itself on its next tick.
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno5(M4.this);
            }
        });


        // Fixed data for this step: title, description, asset GIF name, video id, and the name of
        // the following exercise, which is spoken when moving on.
        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        ejercicioGif = "z01.gif";
        ejercicioVideo = "qcRAk5ydfu0";
        ejercicioNext = getResources().getString(R.string.z38);
        ImageView ActivityClasesImagen =(ImageView)findViewById(R.id.image);
        ActivityClasesImagen.setImageResource(R.drawable.clases_05);

        TextView ActivityClasesName =(TextView)findViewById(R.id.titulo);
        ActivityClasesName.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);

        // The whole GIF asset is read into memory for the view; if it cannot be opened, the
        // IOException is dropped and the countdown still runs without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies let the click listener below pass the exercise details to the detail screen
        // as extras.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ImageView ActivityClasesImagen4 =(ImageView)findViewById(R.id.ejer4);
        ActivityClasesImagen4.setImageResource(R.drawable.ic_tool_8);

        // Opening the detail screen pauses the countdown, and returning does not resume it by
        // itself: isPaused stays true, so onStop schedules no resume and the user must press
        // continue.
        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent myIntent = new Intent(M4.this, DetailActCls.class);
                myIntent.putExtra("titulo", titulo);
                myIntent.putExtra("desc", desc);
                myIntent.putExtra("gif", gif);
                myIntent.putExtra("video", video);
                M4.this.startActivity(myIntent);
            }
        });


        // The default preferences hold voz (spoken cues) and pito (end whistle); both are treated
        // as on when missing.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Countdown length in seconds; with 40 the first timer starts at 40000 ms.
        duration = Integer.parseInt("40");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides. When it is true the banner is hidden, and when it is
        // false the banner is loaded whatever the biyearly and yearly flags hold; the nested
        // checks only repeat the hiding.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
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

        ImageView continuar =(ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Resuming builds a new timer from the stored remainder rather than reusing the
                // old one, and the old one is cancelled here so that only the new timer keeps
                // ticking.
                long remaining = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    if (isPaused == false && isCanceled == false) {
                        textView.setText(String.valueOf(millisUntilFinished/1000));
                        // duration * 10 is the number of milliseconds per progress point. With 40
                        // s it is 400, so 40000 ms gives 100, 20000 ms gives 50, and the last
                        // ticks approach 0.
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);
                        timeRemaining = millisUntilFinished;

                    }else{
                        cancel();
                    }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // ttsManager is assigned at the end of onCreate, before any click can be handled,
                // including the click that onStart performs.
                if (sharedPref.getBoolean("voz", true)) {
                    String nex = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(nex);
                }
            }
        });
        // Pause only sets the flag. The timer notices it on its next tick, cancels itself and
        // leaves timeRemaining at that tick's value.
        ImageView pausa =(ImageView)findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String speak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speak);
                }
                isPaused = true;
            }
        });
        // Going back a step stops the countdown through both flags and announces the pause text
        // followed by this exercise's name. It then replaces this screen with P4 without a
        // transition animation.
        ImageView prev =(ImageView)findViewById(R.id.left);
        prev.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String prev = getResources().getString(R.string.pausa);
                    String ejercicioPosicion = ejercicioName;
                    ttsManager.initQueue(prev + ejercicioPosicion);
                }

                Intent myIntent = new Intent(M4.this, P4.class);
                M4.this.startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        // Works like the previous button but announces the following exercise and opens P5, the
        // same screen onCountdownFinish opens.
        ImageView next =(ImageView)findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String next = getResources().getString(R.string.pausa);
                    String ejercicioPosicion = ejercicioNext;
                    ttsManager.initQueue(next + ejercicioPosicion);
                }
                Intent myIntent = new Intent(M4.this, P5.class);
                M4.this.startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        // The close icon behaves like the back button: it shows the exit dialog and pauses the
        // countdown.
        ImageView cerrar =(ImageView)findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                new DialogCerrarRutina(M4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        // Sharing pauses the countdown and hands a plain-text store link to the system chooser.
        ImageView compartir =(ImageView)findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                String sAux = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(android.content.Intent.EXTRA_TEXT, sAux);
                M4.this.startActivity(Intent.createChooser(i, "Share with"));
            }
        });


        // The bar is rotated 180 degrees, so as the progress value falls from 100 toward 0 it is
        // drawn from the opposite end.
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // The first countdown starts as soon as onCreate has set up the views, using the same tick
        // logic as the continue button's timer.
        ttsManager.init(this);
        // Create a timer that runs for the specified duration
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Ticks that arrive after a pause or cancel stop the timer without touching
                // timeRemaining, which preserves the value to resume from.
                if (isPaused == false && isCanceled == false) {
                    textView.setText(String.valueOf(millisUntilFinished/1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }else{
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Perform any final changes to the UI on finish
                onCountdownFinish();
            }
        }.start();
    }

    /**
     * onStart also runs right after onCreate, when resumeOnStart is still false, so only a restart
     * after onStop triggers the resume click.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }


    /**
     * Only a countdown that is actually running is stopped here and marked for resume; one the
     * user already paused stays paused after returning.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave directly. It pauses the countdown and shows DialogCerrarRutina, whose
     * exit button leaves the routine.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(M4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs when a timer reaches zero without being cancelled. It empties the bar, plays the
     * whistle and speaks the next exercise name when those settings are on, then replaces this
     * screen with P5.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String prev = getResources().getString(R.string.pausa);
            String ejercicioPosicion = ejercicioNext;
            ttsManager.initQueue(prev + ejercicioPosicion);

        }

        Intent myIntent = new Intent(this, P5.class);
        startActivity(myIntent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * The banner is told of activity resume, pause and destroy; the null checks skip these calls
     * when the layout gave no banner view.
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
     * Builds an ad request that registers DEVICE_ID as a test device and loads it into the banner;
     * the listener's callbacks do nothing.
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

    /**
     * Exit confirmation dialog that is built and shown from its constructor; callers only create
     * it and keep no reference.
     */
    private class DialogCerrarRutina {


        private DialogCerrarRutina(Context context) {
            final Dialog dialog;
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            // The X icon and the continue button both only dismiss the dialog. Neither resumes the
            // countdown, which stays paused until the on-screen continue control is used.
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Leaving sets isCanceled so that stray ticks cancel the timer. It then
                    // finishes this activity and those below it with the same affinity, and opens
                    // C5N1E5.
                    isCanceled = true;
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N1E5.class));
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

}
