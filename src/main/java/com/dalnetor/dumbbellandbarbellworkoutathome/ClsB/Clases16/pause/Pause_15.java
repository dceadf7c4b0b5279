/*
 * Runs a 60-second countdown screen for one exercise, showing its title, an animated GIF loaded
 * from assets and a progress bar, then opens MainActivity15 when the count reaches zero. Timer
 * state lives in the isPaused, isCanceled and timeRemaining fields. Pause-style actions only set
 * flags, and the running timer cancels itself on its next tick. The continue button builds a fresh
 * timer from the last recorded remaining time. onStop and onStart use resumeOnStart to halt and
 * later auto-resume a timer that was running when the screen left view. A banner ad appears unless
 * the stored monthly subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases16.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases16.ClaseB_16Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases16.DialogInfoClase16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases16.workouts.MainActivity14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases16.workouts.MainActivity15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {
   private AdView mBottomBanner;
    /**
     * Passed to addTestDevice when the banner request is built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Private preferences file holding the subscription booleans. It is separate from the default
     * preferences that sharedPref reads for "pito" and "voz".
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String key){
        // A key that was never stored reads as false, so the banner is loaded by default.
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value){
        // commit writes synchronously and returns a success flag, which is ignored here.
        getPreferenceEditObject().putBoolean(key,value).commit();
    }
    //**************************************************GIF*

    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onStart() {
        super.onStart();
        // onStop stops the GIF, so each return to the foreground restarts it.
        gifImageView.startAnimation();
        // Resumes by reusing the continue button's handler, which rebuilds the timer from
        // timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a timer still running is flagged for auto-resume. If a button already set isPaused,
        // for example the info panel, the user must press continue after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);
        String ejercicioMin;

        // Both names come from the same string resource. ejercicio0Name is spoken by the left
        // button before opening MainActivity14.
        ejercicio0Name = getResources().getString(
                R.string.man_m3_6);
        ejercicioName = getResources().getString(
                R.string.man_m3_6);
        ejercicioDesc = getResources().getString(
                R.string.Desc_man_m3_6);
        // Asset file name, read below and also forwarded as the "gif" extra.
        ejercicioGif = "man_m3_6.gif";
        // Forwarded unchanged as the "video" extra to DetailActCls.
        ejercicioVideo = "L47_4VQyXho";
        TextView ejerciciotxt_cab = findViewById(R.id.titulo);
        ejerciciotxt_cab.setText(ejercicioName);
        //********************GIF**************************
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory because GifImageView takes raw bytes. On
            // IOException the view gets no bytes and the rest of setup continues.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }
        //***********************COLOR_IMG*************************
        ImageView ejerciciotxt = findViewById(R.id.ejer15);
        ejerciciotxt.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and paints it entirely in the colorRojo colour.
        ejerciciotxt.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_16);
        //***********************INFO_EJERCICIO************************

        final String titu = ejercicioName;
        final String des=ejercicioDesc;
        final String g=ejercicioGif;
        final String v=ejercicioVideo;

        final LinearLayout liDesc= findViewById(R.id.info);
        // Opening the detail screen pauses the countdown first, so the exercise time does not run
        // out while the details are shown.
        liDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent= new Intent(Pause_15.this, DetailActCls.class);
                intent.putExtra("titulo",titu);
                intent.putExtra("desc",des);
                intent.putExtra("gif",g);
                intent.putExtra("video",v);
                startActivity(intent);
            }
        });
        //*******************ADMOB BANNER*************************************
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: when it is false the banner is loaded, otherwise it is
        // hidden. The biyearly and yearly checks run only inside the monthly branch.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId))
        {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
            {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }
        //************** VOZ ********************
        final String ejercicio = ejercicioName;
        final String ejercicio0 = ejercicio0Name;
        //**************TIMER*******************************
        final TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        // Default preferences supply the "pito" (whistle) and "voz" (speech) toggles, both treated
        // as true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        ejercicioMin = "60";
        // duration is in seconds and also scales the progress calculation in every onTick.
        duration = Integer.parseInt(ejercicioMin);
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar shrink from the opposite side as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // Initialised before either timer is created, because onFinish and the buttons queue
        // speech through it.
        ttsManager.init(this);
        // int multiplication widened to long: 60 * 1000 gives 60000 ms.
        final long millisInFuture = duration * 1000;
        ImageView closeInfo= findViewById(R.id.buttonInfoClases);
        closeInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase16(Pause_15.this);
            }
        });
        // Ticks every 100 ms. Pausing works by setting isPaused or isCanceled and letting
        // the next tick call cancel(), within about 100 ms.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled){
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps remaining time to 0–100. With duration 60 the divisor is 600, so 60000
                    // ms gives 100 and 30000 ms gives 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Recorded only on active ticks, so after a pause it holds the last value
                    // shown, which the continue button resumes from.
                    timeRemaining = millisUntilFinished;
                }else {
                    cancel();
                }
            }
            public void onFinish() {
                // Whistle and speech are both optional; the navigation below runs either way.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    final String toSpeak = ejercicio;
                    ttsManager.initQueue(toSpeak);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity finishes this activity and those below it in the task that share
                // its affinity, so back does not return to the finished rest.
                finishAffinity();
            }
        }.start();
        ImageView buttonClose =findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing here keeps the countdown from finishing behind the dialog. Dismissing
                // the dialog does not restart the timer.
                new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView buttonShare = (ImageView)  findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses first so the countdown holds while the share chooser is open.
                Intent i=new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                String url="https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                i.putExtra(android.content.Intent.EXTRA_TEXT,url);
                startActivity(Intent.createChooser(i,"Share with"));
            }
        });
        final ImageView buttonContinue = findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks a resume cue when speech is enabled.
                    String textoDescanso = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textoDescanso);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Copies the remaining time before cancelling the old timer, so that any further
                // tick from it cannot change the starting value.
                long timeRemainingRef = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but it starts at the saved
                // remainder. Progress still divides by duration * 10, so resuming at 25000 ms
                // shows 41 rather than restarting at 100.
                countDownTimer = new CountDownTimer(timeRemainingRef, 100) {
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled){
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }else {
                            cancel();
                        }
                    }

                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String toSpeak = ejercicio;
                            ttsManager.initQueue(toSpeak);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        //*************************BUTTON_PAUSA**********************************
        ImageView pausa =findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only flags the pause. The running timer cancels itself on its next tick, and the
                // continue button is the way to resume.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textopausa = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(textopausa);
                }
            }
        });
        //*******************************CONTROL***********************************
        ImageView leftimg= findViewById(R.id.left);
        leftimg.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                // isCanceled stays true, so a pending tick cancels the timer and onStop will not
                // flag it for resume while the next screen opens.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String toSpeak = ejercicio0;
                    ttsManager.initQueue(toSpeak);
                }
                // Plain finish, unlike onFinish, so the activities beneath this one remain in the
                // task.
                Intent intent = new Intent(Pause_15.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView rightimg= findViewById(R.id.right);
        rightimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown and opens MainActivity15 directly, speaking the
                // current exercise name when speech is enabled.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String toSpeak = ejercicio;
                    ttsManager.initQueue(toSpeak);
                }
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    /**
     * Created in onCreate; shared by both timers' onFinish and the button handlers.
     */
    private TTSManager ttsManager = null;

    @Override
    public void onBackPressed() {
        // Back never leaves directly. It opens the exit dialog and pauses the countdown.
        new DialogCerrarRutina(Pause_15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Builds and shows a transparent, untitled confirmation dialog in its constructor. Callers
     * only instantiate it and set the pause flags themselves.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marking the timer cancelled before finishing stops any pending tick from
                    // updating the views.
                    isCanceled = true;
                    finish();
                    // Starting ClaseB_16Activity after finish still works because the activity
                    // instance remains usable until it is destroyed.
                    startActivity(new Intent(getApplicationContext(), ClaseB_16Activity.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves isPaused true, so the countdown stays halted until the
                    // continue button is pressed.
                    dialog.dismiss();

                }
            });
            dialog.show();
        }
    }
    /**
     * Countdown length in seconds, fixed at 60 in onCreate.
     */
    private int duration;

    private SharedPreferences sharedPref;
    private TextView textView;

    private ProgressBar progressBar;
    /**
     * Set by every pausing action and cleared only by the continue button.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving via the left, right or exit buttons. Like isPaused, it makes the next tick
     * cancel the timer.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last active tick. It starts at 0 and is first set by the first
     * tick.
     */
    private long timeRemaining = 0L;
    /**
     * Replaced on each continue press, so it always refers to the most recently started timer.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop only for a running timer, and cleared in onStart when that timer is resumed.
     */
    private boolean resumeOnStart = false;
    /**
     * Loads the banner with a request that registers DEVICE_ID as a test device. The listener's
     * callbacks are empty, so load and close events change nothing.
     */
    private void setUpBottomBanner() {

        AdRequest testAdRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(testAdRequest);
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
        // The null check guards the banner lifecycle calls. Forwarding resume, pause and destroy
        // lets the AdView follow the activity lifecycle.
        if(mBottomBanner != null){
            mBottomBanner.resume();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner != null){
            mBottomBanner.pause();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mBottomBanner != null){
            mBottomBanner.destroy();
        }
    }


}
