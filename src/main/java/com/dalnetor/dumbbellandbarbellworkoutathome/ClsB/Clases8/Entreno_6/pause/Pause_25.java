/*
 * Runs a 70-second countdown before a workout exercise, showing the exercise's looping GIF, its
 * title and a banner ad for users without the monthly subscription flag. A CountDownTimer ticks
 * every 100 ms, writing seconds and progress to the views and saving the remaining time in
 * timeRemaining. The pause, info, share, close and skip controls set the isPaused and isCanceled
 * flags, which make the running timer cancel itself on its next tick. Resuming builds a new timer
 * from timeRemaining, and onStop and onStart use resumeOnStart to do the same when the screen is
 * hidden and shown again. When the countdown ends it plays a whistle and speaks the exercise name,
 * as the user's preferences allow, then opens MainActivity25 and finishes the task's activities.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_6.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_6.Clase8ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_6.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_6.workouts.MainActivity24;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_6.workouts.MainActivity25;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_25 extends AppCompatActivity {
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private ProgressBar progressBar;
    private int duration;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * isPaused stops countdown updates; the timer cancels itself on its next tick, and only the
     * continuar button or onStart can clear this flag again.
     */
    private boolean isPaused = false;
    /**
     * isCanceled is set when the user leaves this screen through skip or exit, so that onStop does
     * not schedule an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last running tick; the continuar handler uses it as the length
     * of the replacement timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart knows to restart it.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * ejercicio0Name is the name spoken when the user goes back to the previous exercise; the
     * others describe the exercise this pause leads into.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;

    /**
     * Subscription flags live in their own private file (mode 0), separate from the default
     * preferences that hold the whistle and voice settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that has never been saved reads as false, so a user counts as unsubscribed until a
     * flag is stored.
     */
    public boolean getSubscribeItemValueFromPref(String constantValue) {
        return (getPreferenceObject().getBoolean(constantValue, false));

    }

    public void saveSubscribeItemValueToPref (String key, boolean value) {
        // commit() writes synchronously, so the flag is on disk before the call returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_giantset);
        ejercicio0Name = getResources().getString(R.string.man_m1_5);
        ejercicioName = getResources().getString(R.string.man_m1_16);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_16);
        // Asset file name, read from the assets folder below and also passed to the detail screen.
        ejercicioGif = "man_m1_16.gif";
        ejercicioVideo = "9JRRe3zgWZE";

        TextView tituloEjercicio = (TextView) findViewById(R.id.titulo);
        tituloEjercicio.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole GIF is read into memory because the view takes raw bytes; if the asset
            // cannot be read, the exception is swallowed and the screen runs without animation.
            InputStream inputStream = getAssets().open(ejercicioGif);

            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView iconEjercicio = (ImageView) findViewById(R.id.ejer25);
        iconEjercicio.setImageResource(R.drawable.ic_ejercicios);
        iconEjercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagePausa = (ImageView) findViewById(R.id.image);
        imagePausa.setImageResource(R.drawable.clases_b_01);

        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opening details pauses the countdown; because isPaused is already true when this screen
        // stops, onStop does not set resumeOnStart, and the user must press continuar on return.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent detailScreen = new Intent(Pause_25.this, DetailActCls.class);
                detailScreen.putExtra("titulo", title);
                detailScreen.putExtra("desc", description);
                detailScreen.putExtra("gif", gifName);
                detailScreen.putExtra("video", videoId);
                startActivity(detailScreen);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here: with it set, the banner is hidden (the inner checks
        // hide it again), and without it an ad is loaded even if the biyearly or yearly flag is
        // set.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);

                }
            }
        } else {
            setUpBottomBanner();
        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Countdown length in seconds; it also scales the progress bar in each onTick.
        duration = Integer.parseInt("70");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated so that the bar's fill visibly drains as the remaining time falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Whole countdown in milliseconds, here 70 * 1000 = 70000.
        long time = duration * 1000;

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoGiantSet(Pause_25.this);
            }
        });

        countDownTimer = new CountDownTimer(time, 100) {
            @Override public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled){

                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Remaining ms divided by duration*10 maps the countdown onto 0–100: 70000 /
                    // 700 = 100 at the start, 35000 / 700 = 50 halfway, and 0 at the end.
                    int progress= (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;

                }else{
                    // A paused or canceled timer stops itself here instead of in each button
                    // handler, so it may run up to one more 100 ms interval after the flag is set.
                    cancel();
                }
            }
            @Override public void onFinish() {

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                Intent h = new Intent(Pause_25.this, MainActivity25.class);
                startActivity(h);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so going
                // back from the exercise does not return to this pause.
                finishAffinity();

            }
        }.start();

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Opening the exit dialog pauses the timer; dismissing it does not resume, so the
                // user presses continuar afterwards.
                new DialogCerrarRutina(Pause_25.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener(){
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

        ImageView continuar = (ImageView)findViewById(R.id.continuar);
        // Resuming cancels any timer still held and starts a fresh one covering only
        // timeRemaining, with the same tick and finish behaviour as the first timer.
        continuar.setOnClickListener(new View.OnClickListener() { public void onClick(View v){
            if (sharedPref.getBoolean("voz", true)) {
                String text = getResources().getString(R.string.sn_weiter) ;
                ttsManager.initQueue(text);
            }

            gifImageView.startAnimation();
            isPaused = false;
            // Both flags must be cleared before the new timer starts, or its first tick would
            // cancel it immediately.
            isCanceled = false;

            long time = timeRemaining;

            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            countDownTimer = new CountDownTimer(time, 100) {
                @Override public void onTick(long millisUntilFinished) {
                    if(!isPaused && !isCanceled){

                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        int progress= (int) (millisUntilFinished / (duration*10));
                        progressBar.setProgress(progress);
                        timeRemaining = millisUntilFinished;

                    }else{
                        cancel();
                    }
                }
                @Override public void onFinish() {

                    if (sharedPref.getBoolean("pito", true)) {
                        SoundPool.playWhistle(getApplicationContext());
                    }
                    if (sharedPref.getBoolean("voz", true)) {
                        String text = ejercicioName;
                        ttsManager.initQueue(text);
                    }

                    progressBar.setProgress(0);
                    Intent h = new Intent(Pause_25.this, MainActivity25.class);
                    startActivity(h);
                    overridePendingTransition(0, 0);
                    finishAffinity();

                }
            }.start();
        }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() { public void onClick(View v){
            gifImageView.stopAnimation();
            isPaused = true;

            if (sharedPref.getBoolean("voz", true)) {
                String text = getResources().getString(R.string.sn_pause) ;
                ttsManager.initQueue(text);
            }
        }

        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() { public void onClick(View v){
            // Setting both flags stops the timer and keeps onStop from scheduling a resume while
            // this screen closes.
            isPaused = true;
            isCanceled = true;

            if (sharedPref.getBoolean("voz", true)) {
                String text = ejercicio0Name;
                ttsManager.initQueue(text);
            }

            // Goes back to the previous exercise's screen; unlike the finish path, only this
            // activity is finished.
            Intent h = new Intent(Pause_25.this, MainActivity24.class);
            startActivity(h);
            overridePendingTransition(0, 0);
            finish();
        }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() { public void onClick(View v){
            isPaused = true;
            isCanceled = true;

            if (sharedPref.getBoolean("voz", true)) {
                String text = ejercicioName;
                ttsManager.initQueue(text);
            }

            // Skips the rest of the pause and opens the same exercise screen that the countdown
            // would open on finishing.
            Intent h = new Intent(Pause_25.this, MainActivity25.class);
            startActivity(h);
            overridePendingTransition(0, 0);
            finish();
        }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start, including the first, so the GIF animates again after onStop halted
        // it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continuar handler so a restart after onStop rebuilds the timer from
            // timeRemaining and speaks the resume phrase if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is stopped and marked to resume; one the user
        // paused or left stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it pauses the countdown and asks for confirmation through
        // the same dialog as the close button.
        new DialogCerrarRutina(Pause_25.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation dialog from its constructor, so creating an instance
     * is all a caller needs to do.
     */
    private class DialogCerrarRutina{
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or pressing back dismisses the dialog like the close and continue
            // buttons, leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
                // isCanceled is set before finishing so that onStop does not mark the countdown
                // for resumption.
                isCanceled = true;
                finish();
                startActivity(new Intent(getApplicationContext(), Clase8ActivityEntreno6.class));
            }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private AdView mBottomBanner;

    private void setUpBottomBanner() {

        // The request registers the given device id as a test device before loading the banner.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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

    @Override
    public void onResume() {
        super.onResume();
        // The null check covers the lifecycle callbacks that forward to the banner, in case its
        // view was not found in the layout.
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

}
