/*
 * A 60-second rest countdown screen shown before a workout exercise, with the exercise title, an
 * animated GIF from assets, and buttons for info, share, close, pause, continue, previous and
 * next. A countdown timer ticks every 100 ms, updating the seconds text and a progress bar, and
 * cancels itself when the shared isPaused or isCanceled flags are set. The last remaining time is
 * kept, so the Continue button, and onStart after an onStop, build a new timer from that point.
 * When time runs out it can whistle and speak the exercise name, then opens MainActivity18 and
 * finishes this task's earlier activities. A bottom ad banner is hidden when any stored
 * subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_7.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_7.Clase10ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_7.DialogInfoClase9Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_7.workouts.MainActivity17;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_7.workouts.MainActivity18;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_18 extends AppCompatActivity {

    /**
     * Private preference file that holds only the subscription flags; the sound and voice settings
     * are read from the default preferences into sharedPref instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    String ejercicio0Name;
    String ejercicioName ;
    String ejercicioDesc;
    String ejercicioGif ;
    String ejercicioVideo ;

    private SharedPreferences sharedPref;
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;

    /**
     * Set by every control that interrupts the countdown; each tick checks it and cancels the
     * running timer when it is true.
     */
    private boolean isPaused = false;
    /**
     * Set only when leaving this screen for good (previous, next, exit), so a tick stops the timer
     * and onStop does not arm a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick, used as the start value when Continue rebuilds the
     * timer; it stays 0 until the first tick arrives.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop when the countdown was running, so onStart can restart it once the screen is
     * visible again.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;

    /**
     * Mode 0 is MODE_PRIVATE, so the file is readable only by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for a key that was never stored, so a user with no subscription record gets
     * the banner.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously and returns whether it succeeded; that result is not
        // checked here.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Both names read the same string resource; the previous button speaks the first and every
        // other path speaks the second.
        ejercicio0Name = getResources().getString(R.string.barra_m3_17);
        ejercicioName = getResources().getString(R.string.barra_m3_17);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_17);
        ejercicioGif = "barra_m3_17.gif";
        ejercicioVideo = "Ty7tQLXEha4";


        TextView titulo = this.findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into memory before playing; if the asset is missing or unreadable
        // the exception is swallowed, the view stays blank and the countdown still runs.
        try
        {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException e)
        {
            // No hacer nada
        }
        ImageView ejer18 = (ImageView)findViewById(R.id.ejer18);
        ejer18.setImageResource(R.drawable.ic_ejercicios);
        ejer18.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);
        ImageView imagenFondo = (ImageView) findViewById(R.id.image);
        imagenFondo.setImageResource(R.drawable.clases_b_09);


        // Final copies let the anonymous click listener below capture the values.
        final String titu = ejercicioName ;
        final String des = ejercicioDesc ;
        final String g = ejercicioGif ;
        final String v = ejercicioVideo ;

        LinearLayout buttonIrInfo = (LinearLayout)findViewById(R.id.info);
        buttonIrInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Setting isPaused stops the countdown at its next tick; it only restarts through
                // the Continue button.
                isPaused=true;

                Intent siguiente = new Intent(Pause_18.this, DetailActCls.class);
                siguiente.putExtra("titulo", titu);
                siguiente.putExtra("desc", des);
                siguiente.putExtra("gif", g);
                siguiente.putExtra("video", v);

                startActivity(siguiente);
            }
        });

        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // Any active subscription removes the banner
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        TextView text = (TextView)findViewById(R.id.textPausa);
        text.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Rest length in seconds; 60 becomes 60000 ms in duration10 below.
        String segundos = "60";
        duration = Integer.parseInt(segundos);

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar so it drains in the opposite direction as the
        // progress value falls.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);
        long duration10 = duration * 1000;

        ImageView actClasesNivel10 = (ImageView)findViewById(R.id.buttonInfoClases);
        actClasesNivel10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused=true;
                new DialogInfoClase9Entreno3(Pause_18.this);

            }
        });


        // Ticks every 100 ms, so a pause or cancel flag is acted on within about one tick.
        countDownTimer = new CountDownTimer(duration10, 100) {

            public void onTick(long millisUntilFinished) {

                if (isPaused || isCanceled) {

                    cancel();

                } else {

                    // Integer division truncates, so 59999 ms shows as 59 and the last second
                    // shows as 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // duration * 10 is 600 for 60 seconds, so 60000 ms gives 100 at the start,
                    // 30000 ms gives 50, and values fall toward 0.
                    int progress = (int)(millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Saved only while running, so the value survives the timer being cancelled
                    // and seeds the next one.
                    timeRemaining = millisUntilFinished;

                }

            }

            public void onFinish() {


                // Both the whistle and the voice settings default to true when never set.
                if (sharedPref.getBoolean("pito",true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz",true)) {
                    // Habla cada ejercicio. - Inicio.
                    String f0 = ejercicioName;

                    ttsManager.initQueue(f0);
                    // Habla cada ejercicio. - Fin.
                }

                progressBar.setProgress(0);

                // The next exercise screen is started before finishAffinity so it sits above the
                // activities being closed and stays alive.
                Intent siguiente = new Intent(Pause_18.this, MainActivity18.class);
                startActivity(siguiente);
                overridePendingTransition(0,0);
                // Finishes this activity and the ones below it with the same affinity, so back
                // from the next exercise cannot return to this rest screen.
                finishAffinity();

            }

        }.start();

        ImageView buttonCerrar = (ImageView)findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The countdown stays paused while the dialog is open; dismissing it does not
                // resume, the user must press Continue.
                new DialogCerrarRutina(Pause_18.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Sharing pauses the countdown first, so the rest time does not run out while the
                // chooser is open.
                gifImageView.stopAnimation();
                isPaused=true;

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));

            }
        });

        ImageView buttonWeiter = (ImageView)findViewById(R.id.continuar);
        buttonWeiter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Announces the resume by voice only when the voz setting is on.
                if (sharedPref.getBoolean("voz",true)) {
                    // Habla continuar.
                    String f0 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(f0);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancelling the old timer first keeps two timers from ticking and both firing
                // onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from timeRemaining while the progress formula still divides by the full
                // duration, so the bar continues from where it stopped, for example 25000 ms gives
                // 41.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {

                            cancel();

                        } else {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            int progress = (int)(millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;

                        }

                    }

                    public void onFinish() {

                        if (sharedPref.getBoolean("pito",true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz",true)) {
                            // Habla cada ejercicio. - Inicio.
                            String f0 = ejercicioName;

                            ttsManager.initQueue(f0);
                            // Habla cada ejercicio. - Fin.
                        }

                        progressBar.setProgress(0);

                        // Same finish path as the first timer: whistle, voice, then the next
                        // exercise with the earlier activities cleared.
                        Intent siguiente = new Intent(Pause_18.this, MainActivity18.class);
                        startActivity(siguiente);
                        overridePendingTransition(0,0);
                        finishAffinity();

                    }

                }.start();

            }
        });

        ImageView buttonPausa = (ImageView)findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The timer is not cancelled here directly; the next tick sees isPaused and
                // cancels it.
                gifImageView.stopAnimation();
                isPaused=true;

                if (sharedPref.getBoolean("voz",true)) {
                    // Habla pausa.
                    String f0 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(f0);
                }

            }
        });

        ImageView buttonEjerPrev = (ImageView)findViewById(R.id.left);
        buttonEjerPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Setting both flags stops the running timer at its next tick and keeps onStop
                // from scheduling a resume.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz",true)) {
                    // Habla cada ejercicio. - Inicio.
                    String f0 = ejercicio0Name;
                    ttsManager.initQueue(f0);
                    // Habla cada ejercicio. - Fin.
                }

                // Jumps straight to the previous exercise screen without waiting for the
                // countdown.
                Intent siguiente = new Intent(Pause_18.this, MainActivity17.class);
                startActivity(siguiente);
                overridePendingTransition(0,0);
                // Only this activity is finished, unlike the countdown's end, which uses
                // finishAffinity.
                finish();

            }
        });

        ImageView buttonEjerNext = (ImageView)findViewById(R.id.right);
        buttonEjerNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz",true)) {
                    // Habla cada ejercicio. - Inicio.
                    String f0 = ejercicioName;
                    ttsManager.initQueue(f0);
                    // Habla cada ejercicio. - Fin.
                }

                // Skips the rest of the countdown and opens the next exercise at once.
                Intent siguiente = new Intent(Pause_18.this, MainActivity18.class);
                startActivity(siguiente);
                overridePendingTransition(0,0);
                finish();

            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // On first launch resumeOnStart is false, so only the animation starts and the timer
        // created in onCreate keeps running.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the Continue handler, so a resume after onStop also speaks the continue
            // prompt when voice is on and rebuilds the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is armed for resume; if the user had paused, the screen returns
        // still paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // isPaused is set before cancelling, so any tick that still arrives also sees the
            // pause.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never leaves directly; it pauses and asks through the close
        // dialog.
        new DialogCerrarRutina(Pause_18.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Inner class so its buttons can set the activity's isCanceled flag and finish the activity;
     * all work happens in the constructor, which builds and shows the dialog.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context ctx) {

            final Dialog dialog = new Dialog(ctx);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or back closes it the same way as the close and
            // continue buttons, leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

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

                    // isCanceled is set before finish so onStop does not arm resumeOnStart and any
                    // pending tick cancels the timer.
                    isCanceled = true;
                    finish();
                    // Returns to the workout's overview screen after this activity is finished.
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno7.class));

                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Only closes the dialog; the countdown stays paused until the Continue button
                    // is pressed.
                    dialog.dismiss();

                }
            });

            dialog.show();

        }
    }

    /**
     * Builds an ad request that also registers DEVICE_ID as a test device, then loads it into the
     * banner; the listener's callbacks do nothing.
     */
    private void setUpBottomBanner(){
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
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
    /**
     * Forwards the activity lifecycle to the banner so its ad refresh follows the screen's
     * visibility.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(mBottomBanner!=null){
            mBottomBanner.resume();
        }
    }
    /**
     * Pausing the banner stops its activity while this screen is not in the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner!=null){
            mBottomBanner.pause();
        }
    }
    /**
     * Destroying the banner releases its resources when the activity ends.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mBottomBanner!=null){
            mBottomBanner.destroy();
        }
    }

}
