/*
 * Runs one timed exercise screen in a workout sequence: it shows the exercise title and an
 * animated GIF from assets, counts down 40 seconds with a text readout and progress bar, then
 * whistles and/or speaks according to the default preferences and moves on to M7. The pause,
 * resume, back, skip, info, share and close controls share two flags, isPaused and isCanceled,
 * which every timer tick checks and which make the running timer cancel itself. timeRemaining,
 * updated on each accepted tick, is the point a resume restarts from. onStop and onStart use
 * resumeOnStart to halt the countdown while the screen is hidden and restart it by clicking the
 * resume control. A bottom ad banner is loaded only when none of three subscription flags in a
 * private preference file is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent16.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent16.Clase6Nivel2Entreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent16.DialogInfoClases6Nivel2Entreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent16.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent16.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P7 extends AppCompatActivity {

    private GifImageView gifImageView;
    /**
     * Set by the pause, info, detail, share, close and back actions and by onStop; cleared only by
     * the resume control.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through the back/skip arrows or the exit dialog, so any live timer stops on
     * its next tick; cleared by the resume control.
     */
    private boolean isCanceled = false;

    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private int duration;
    private TTSManager ttsManager = null;

    /**
     * Milliseconds left as of the last accepted tick; a resume builds its new timer from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop only when the countdown was running, and consumed by the next onStart.
     */
    private boolean resumeOnStart = false;

    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is the private mode; this file holds subscription flags and is separate from the
     * default preferences that hold the sound settings.
     */
    private android.content.SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private android.content.SharedPreferences.Editor getPreferenceEditObject() {
        android.content.SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String itemName){
        return getPreferenceObject().getBoolean(itemName, false);
    }
    public void saveSubscribeItemValueToPref(String itemName, boolean val){
        // commit writes synchronously and returns only after the value is stored.
        getPreferenceEditObject().putBoolean(itemName, val).commit();
    }

    private AdView mBottomBanner;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno16(P7.this);
            }
        });

        // The previous exercise's name is kept only for the speech played when stepping back to
        // M6.
        ejercicio0Name = getResources().getString(R.string.z73);
        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        ImageView ejer = findViewById(R.id.ejer7);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(),
                R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        final String titleT = ejercicioName;
        final String descT = ejercicioDesc;
        final String gifT = ejercicioGif;
        final String videoT = ejercicioVideo;
        LinearLayout infoEj = (LinearLayout) findViewById(R.id.info);
        infoEj.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P7.this, DetailActCls.class);
                intent.putExtra("titulo", titleT);
                intent.putExtra("desc", descT);
                intent.putExtra("gif", gifT);
                intent.putExtra("video", videoT);
                startActivity(intent);
            } });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Any one of the three subscription keys hides the banner; an ad is requested only when
        // all three read false (the default for a missing key).
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
        } else {
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
            } else {
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    setUpBottomBanner();
                }
            }
        }

        TextView textPausa = (TextView)findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Length of this exercise in seconds; it sets the timer length and the divisor used for
        // the progress scale.
        duration = Integer.parseInt("40");

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        progressBar.setRotation(180F);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Countdown for this exercise
        long millis = duration *1000;
        // 40 s becomes 40000 ms, with a tick every 100 ms.
        countDownTimer = new CountDownTimer(millis, 100) {

            public void onTick(long millisUntilFinished) {
                // A paused or canceled state makes the timer cancel itself instead of updating.
                // timeRemaining keeps the last accepted value, so a pause loses at most one 100 ms
                // interval.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, e.g. 39950 ms shows as 39.
                    long seconds = millisUntilFinished / 1000;
                    textView.setText(String.valueOf(seconds));
                    // Maps the remaining time onto 0–100: the divisor is 40 * 10 = 400, so 40000
                    // ms gives 100 and 20000 ms gives 50.
                    int counter = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(counter);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {

                // Both sound settings default to on when the preference has never been written.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String interContent = ejercicioName;
                    ttsManager.initQueue(interContent);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(P7.this, M7.class);
                startActivity(intent);
                P7.this.overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the ones below it in the task, unlike the
                // arrow buttons, which use finish and close only this screen.
                finishAffinity();
            }
        };
        countDownTimer.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // isPaused is set right after the dialog opens, so the countdown stops within one
                // tick. Dismissing the dialog does not restart it; only the resume control does.
                new DialogCerrarRutina(P7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) { gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Spoken before the restart, and only when the "voz" setting is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String interContent = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(interContent);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resuming cancels the old timer and makes a new one. Both flags are cleared first
                // so that the new ticks are not rejected.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The replacement timer repeats the original tick and finish logic but starts from
                // the saved timeRemaining instead of the full duration.
                countDownTimer = new CountDownTimer(timeRemaining, 100){
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            long seconds = millisUntilFinished / 1000;
                            textView.setText(String.valueOf(seconds));
                            int counter = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(counter);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String interContent = ejercicioName;
                            ttsManager.initQueue(interContent);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(P7.this, M7.class);
                        startActivity(intent);
                        P7.this.overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) { gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String interContent = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(interContent);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Setting both flags stops the current timer on its next tick and keeps onStop
                // from arming resumeOnStart while this screen closes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String interContent = ejercicio0Name;
                    ttsManager.initQueue(interContent);
                }
                Intent intent = new Intent(P7.this, M6.class);
                startActivity(intent);
                P7.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Skipping forward goes to the same next screen as a finished countdown but skips
                // the whistle, and closes with finish only.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String interContent = ejercicioName;
                    ttsManager.initQueue(interContent);
                }
                Intent intent = new Intent(P7.this, M7.class);
                startActivity(intent);
                P7.this.overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // On the first start the flag is false, so only a return after onStop triggers the
        // automatic resume.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the resume control's handler, so the restart follows the same path, including
            // the spoken resume phrase.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown the user paused, or a screen being left, is not armed, so it stays paused
        // when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is canceled directly here because no further ticks are wanted while the
            // screen is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it opens the exit dialog and pauses the countdown.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    private void setUpBottomBanner() {
        // The request is built with the test device id attached. The listener callbacks are empty,
        // so loading the ad has no other effect on this screen.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}

            @Override
            public void onAdClosed() {}
        });
    }

    private class DialogCerrarRutina {
        /**
         * Building the helper shows the dialog straight away; no reference to it is kept by the
         * callers.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, back or an outside tap also dismisses it, leaving
            // the countdown paused like the close and continue buttons do.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finish so that any pending tick cancels and the
                    // later onStop does not arm an automatic resume. The workout overview screen
                    // is then opened in place of this one.
                    isCanceled = true;
                    finish();
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel2Entreno16.class);
                    startActivity(intent);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }

    @Override
    public void onResume(){
        super.onResume();
        // The banner lifecycle follows the activity: resumed here, paused in onPause and destroyed
        // in onDestroy.
        if (mBottomBanner != null) mBottomBanner.resume();
    }

    @Override
    public void onPause(){
        super.onPause();
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        if (mBottomBanner != null) mBottomBanner.destroy();
    }
}
