/*
 * Runs one timed exercise step of a workout. The screen shows the exercise title, a looping GIF
 * loaded from assets, a countdown label with a progress bar, and a bottom ad banner unless a
 * subscription flag is stored. A CountDownTimer ticks every 100 ms and shares the isPaused,
 * isCanceled and timeRemaining fields with the click handlers. Pausing only sets a flag, so the
 * next tick cancels the timer, and continuar builds a new timer from the remaining time. When the
 * countdown ends, or the right arrow is tapped, the screen moves on to M15; the left arrow opens
 * M14.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent1.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent1.C5N1E1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent1.DialogInfoClases5Nivel1Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent1.w.M14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent1.w.M15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Each button that interrupts the exercise sets isPaused instead of cancelling the timer directly,
 * so its state changes must go through these flags.
 */
public class P15 extends AppCompatActivity {

    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;
    /**
     * When true, the next onTick of the running timer cancels it; continuar clears it again.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves the screen by arrow or exit, so a pending tick stops the timer.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick; continuar restarts from this value, so a resume
     * can lose up to one 100 ms interval.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when a running countdown was interrupted by leaving the screen, and consumed
     * once by onStart.
     */
    private boolean resumeOnStart = false;
    private TextView textView;
    private ProgressBar progressBar;

    /**
     * Exercise length in seconds; it sets the timer length and the progress divisor.
     */
    private int duration;
    private GifImageView gifImageView;

    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private AdView mBottomBanner;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE. This file holds the subscription flags and is separate from
     * the default preferences read into sharedPref.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(final String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }

    /**
     * commit writes synchronously, so the flag is on disk before the call returns.
     */
    public void saveSubscribeItemValueToPref(final String itemId, boolean value) {
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){

                // Every interrupting handler stops the GIF together with setting isPaused, so the
                // animation and the countdown stay in step.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases5Nivel1Entreno1(P15.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z43);
        ejercicioName = getResources().getString(R.string.z75);
        ejercicioDesc = getResources().getString(R.string.Desc_z75);
        // The GIF name serves both to load the asset here and, through the info screen's intent,
        // to pass it to DetailActCls.
        ejercicioGif = "z75.gif";
        ejercicioVideo = "sFNgGBd9M7w";

        //Initialize views
        TextView tit = findViewById(R.id.titulo);
        tit.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // The GIF is read fully into memory before it is handed to the view. If the asset cannot
        // be opened, the view is left empty and the countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // The exercise animation is optional; ignore a missing asset
        }

        ImageView iconoMiniatura = findViewById(R.id.ejer15);
        iconoMiniatura.setImageResource(R.drawable.ic_ejercicios);
        iconoMiniatura.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView backgroundImg = findViewById(R.id.image);
        backgroundImg.setImageResource(R.drawable.clases_05);

        // Final copies let the anonymous click listener below capture these values.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(P15.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Any active subscription hides the banner
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        TextView pause= (TextView)findViewById(R.id.textPausa);
        pause.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The duration is parsed from a fixed string. A non-numeric value would throw
        // NumberFormatException here, inside onCreate.
        String time = "45";
        this.duration =  Integer.parseInt(time);

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain from the other end as the progress value
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // duration is an int, so duration * 1000 is computed in int arithmetic before widening: 45
        // gives 45000 ms.
        long timer = duration * 1000;

        countDownTimer = new CountDownTimer(timer, 100) {
            public void onTick(long millisUntilFinished) {

                // The timer cannot be stopped from outside by the flags alone, so each tick checks
                // them and cancels itself.
                if(isPaused || isCanceled){
                    cancel();
                }
                else{
                    // Integer division truncates the label, so 44999 ms shows "44".
                    textView.setText(String.valueOf((millisUntilFinished) / 1000));
                    // The divisor duration * 10 maps the full time to 100. With duration 45, 45000
                    // / 450 = 100 and 22500 / 450 = 50, so the progress runs down from 100 to 0
                    // over the countdown.
                    int progress = (int) ((millisUntilFinished) / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // The "pito" and "voz" preferences default to true, so the whistle and speech play
                // unless the user turned them off.
                if (sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)){
                    String sn_text = ejercicioName;
                    // The next exercise's name is spoken as the screen hands over to M15.
                    ttsManager.initQueue(sn_text);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(P15.this, M15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the same task, so back
                // from M15 does not return into the finished sequence.
                finishAffinity();
            }
        }.start();

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The close dialog leaves isPaused set even when it is dismissed, so the countdown
                // stays stopped until continuar is tapped.
                new DialogCerrarRutina(P15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // onStart also reaches this handler via performClick, so resuming after the app
                // returns to view also speaks this cue when voice is on.
                if (sharedPref.getBoolean("voz", true)){
                    String sn_text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long timerContinuar = timeRemaining;

                // Any earlier timer is cancelled before it is replaced, so two timers never tick
                // against the same fields.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This timer repeats the tick and finish logic of the first one but starts from
                // timeRemaining; the progress formula still divides by the full duration, so the
                // bar continues from where it stopped.
                countDownTimer = new CountDownTimer(timerContinuar, 100) {
                    public void onTick(long millisUntilFinished) {

                        if(isPaused || isCanceled){
                            cancel();
                        }
                        else{
                            textView.setText(String.valueOf((millisUntilFinished) / 1000));
                            int progress = (int) ((millisUntilFinished) / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)){
                            String sn_text = ejercicioName;
                            ttsManager.initQueue(sn_text);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(P15.this, M15.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Pause only sets the flag; the running timer stops itself on its next tick, within 100
        // ms.
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                if(sharedPref.getBoolean("voz", true)){
                    String sn_text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_text);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Both flags are set so the timer cancels itself on its next tick after this
                // activity finishes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    // ejercicio0Name holds the string z43, which is spoken before M14 opens.
                    String sn_text = ejercicio0Name;
                    ttsManager.initQueue(sn_text);
                }
                Intent intent = new Intent(P15.this, M14.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                // Plain finish closes only this activity, unlike finishAffinity in onFinish.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){

                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String sn_text = ejercicioName;
                    ttsManager.initQueue(sn_text);
                }
                Intent intent = new Intent(P15.this, M15.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // onStart runs after onCreate too, where the animation is already started; calling
        // startAnimation again restarts it after onStop stopped it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // A resume goes through the continuar handler, so it builds a new timer from
            // timeRemaining exactly as a user tap would.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked for resume, so a screen paused by
        // the user stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly; it pauses and asks through the close dialog.
        new DialogCerrarRutina(P15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * An inner class, so its button handlers can set isCanceled and call finish and startActivity
     * on the enclosing activity. The constructor builds and shows the dialog in one step.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can also be dismissed by the back key or an outside tap; like
            // the two dismiss buttons, this leaves the exercise paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cancelButton = dialog.findViewById(R.id.buttonCerrar);
            Button continuarButton = dialog.findViewById(R.id.buttonContinuar);
            Button salirButton = dialog.findViewById(R.id.buttonSalir);

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {dialog.dismiss();
                }
            });

            salirButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // isCanceled is set first so that any tick still pending cancels the timer
                    // after the activity finishes.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), C5N1E1.class));
                }
            });

            continuarButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void setUpBottomBanner(){

        String deviceId = DEVICE_ID;
        // Every request built here registers DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(deviceId).build();

        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so loading or closing an ad changes nothing on this
        // screen.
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
    public void onResume(){
        super.onResume();
        // The null checks cover a failure in onCreate before mBottomBanner was assigned; the
        // banner is paused, resumed and destroyed with the activity even when it is hidden.
        if(mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        if(mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
