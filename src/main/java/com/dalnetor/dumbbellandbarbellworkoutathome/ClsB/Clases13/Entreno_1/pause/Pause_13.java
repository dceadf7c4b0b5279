/*
 * Runs a 70-second rest countdown before the next exercise in a giant set. It shows the upcoming
 * exercise's name and looping GIF, and when time runs out it whistles, speaks the name, opens
 * MainActivity13 and calls finishAffinity. The controls share two flags, isPaused and isCanceled:
 * a timer tick that sees either one cancels its timer, and only the resume button clears them,
 * building a new timer from timeRemaining, the value saved by the last live tick. onStop halts a
 * running timer and sets resumeOnStart so onStart can restart it. Subscription flags in a private
 * preference file decide whether the banner ad loads.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.Clase13ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_13 extends AppCompatActivity {

    /**
     * Set true by the pause, info, share, close, back and navigation actions. Only the resume
     * button sets it back to false.
     */
    private boolean isPaused = false;
    /**
     * Set by previous, next and the exit dialog. Like isPaused, it makes the next tick cancel the
     * timer.
     */
    private boolean isCanceled=false;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Rest length in seconds. It sets the timer's total milliseconds and also scales the progress
     * bar in onTick.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Name spoken when the user jumps back to the previous exercise; ejercicioName is spoken when
     * moving forward.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private AdView mBottomBanner;
    // BILLING
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    /**
     * Holds subscription booleans keyed by SKU. This file is separate from the default
     * preferences, which hold the "voz" and "pito" toggles.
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

    public boolean getSubscribeItemValueFromPref(String itemSku) {
        // Returns false for any SKU that was never saved, so a fresh install counts as
        // unsubscribed.
        return getPreferenceObject().getBoolean(itemSku, false);
    }

    public void saveSubscribeItemValueToPref(String itemSku, boolean purchased) {
        // commit() writes synchronously, so the flag is on disk before this returns.
        getPreferenceEditObject().putBoolean(itemSku, purchased).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // Previous exercise
        ImageView left = (ImageView) findViewById(R.id.left);
        // sharedPref and ttsManager are assigned further down in onCreate, which is fine because
        // clicks cannot arrive until onCreate has returned.
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused= true;
                isCanceled= true;
                if (sharedPref.getBoolean("voz", true)) {
                    String tts0 = ejercicio0Name;
                    ttsManager.initQueue(tts0);
                }
                Intent intent = new Intent(Pause_13.this, MainActivity12.class);
                startActivity(intent);
                // Passing 0 for both animations switches the screen with no transition.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Next exercise
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String tts = ejercicioName;
                    ttsManager.initQueue(tts);
                }

                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        // These fields are set after the listeners above are registered; the listeners read them
        // only at click time, so they see these values.
        ejercicio0Name = getResources().getString(R.string.barra_m1_7);
        ejercicioName = getResources().getString(R.string.barra_m1_2);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m1_2);
        ejercicioGif = "barra_m1_2.gif";
        ejercicioVideo = "Pq9ggVDsro4";
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole GIF is read into memory before the view starts it. If the asset cannot be
            // opened, the empty catch leaves the view with no animation.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setImageResource(R.drawable.ic_ejercicios);
        ejer13.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_01);

        // Final copies let the anonymous listener below capture the values.
        final String titleText = ejercicioName;
        final String descText = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        LinearLayout good_info = (LinearLayout) findViewById(R.id.info);
        good_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer is not cancelled here; its next tick sees isPaused and cancels itself.
                // Because isPaused is already true when onStop runs, returning from the detail
                // screen leaves the countdown paused until resume is tapped.
                gifImageView.stopAnimation();
                isPaused = true;
                final Intent intent = new Intent(Pause_13.this, DetailActCls.class);
                intent.putExtra("titulo", titleText);
                intent.putExtra("desc", descText);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });


        // ADS
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // BILLING: subscribers get no banner
        boolean monthly_subscribed = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        // Checks monthly, then biyearly, then yearly; the first true flag hides the banner, and
        // only when all three are false is an ad requested.
        if (monthly_subscribed) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            boolean biyearly_subscribed = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (biyearly_subscribed) {
                mBottomBanner.setVisibility(View.GONE);
            } else {
                boolean yearly_subscribed = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (yearly_subscribed) {
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    setUpBottomBanner();
                }
            }
        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("70");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating 180 degrees makes the bar drain from the opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 70 * 1000 = 70000 ms, computed in int before widening to long.
        long minuteMillis  = duration*1000;

        // Info dialog
        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoGiantSet alertDialog1 = new DialogInfoGiantSet(Pause_13.this);
            }
        });
                // Ticks every 100 ms, so a pause takes effect within about a tenth of a second.
                countDownTimer = new CountDownTimer(minuteMillis , 100) {

                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled){
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // Maps the remaining time onto 0–100. For example, 35000 ms left gives
                        // 35000 / 700 = 50, and the full 70000 gives 100.
                        int i = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(i);
                        //Update
                        timeRemaining = millisUntilFinished;
                    }else {
                            // Any pause or cancel stops this timer from inside its own tick; the
                            // text and bar keep their last values.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // "pito" controls the whistle and defaults to on, as "voz" does for
                        // speech.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(Pause_13.this.getApplicationContext());
                        }

                        //TTS Sonido
                        if (sharedPref.getBoolean("voz", true)) {
                            String tts = ejercicioName;
                            ttsManager.initQueue(tts);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        // finishAffinity also closes the activities below this one in the task, so
                        // going back from MainActivity13 does not return to this rest screen.
                        finishAffinity();
                    }
                }
                        // END TIMER

                .start();

        // Close routine
        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                DialogCerrarRutina alertDialog;
                // The dialog shows itself from its constructor, so creating it is enough to
                // display it.
                alertDialog = new DialogCerrarRutina(Pause_13.this);
                gifImageView.stopAnimation();
                isPaused= true;
            }
        });

        ImageView shareButton = (ImageView) findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text store link through the system chooser.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // Resume
        ImageView continuar = (ImageView) findViewById(R.id.continuar);

        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
                public void onClick(View v) {

                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

                // Continue the countdown timer
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancelling the old timer before building a new one keeps two timers from ticking
                // and finishing at once.
                long millisInFuture = timeRemaining; // Get the last recorded remaining time
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This body duplicates the first timer's, so any change to tick or finish
                // behaviour must be made in both places.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled){
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int i = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(i);
                            //Update
                            timeRemaining = millisUntilFinished;
                        }else {
                            cancel();
                        }
                    }
                        public void onFinish() {

                            // Same end sequence as the first timer: whistle, spoken name, then
                            // MainActivity13 and finishAffinity.
                            if (sharedPref.getBoolean("pito", true)) {
                                SoundPool.playWhistle(Pause_13.this.getApplicationContext());
                            }
                            if (sharedPref.getBoolean("voz", true)) {
                                String tts = ejercicioName;
                                ttsManager.initQueue(tts);
                            }

                            progressBar.setProgress(0);
                            Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                            startActivity(intent);
                            overridePendingTransition(0, 0);
                            finishAffinity();
                        }
                    }
                            // END TIMER

                    .start();

                }

        });


        // Pause
        ImageView pause = (ImageView) findViewById(R.id.pausa);

        pause.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set here; the running timer cancels itself on its next tick,
                // and timeRemaining keeps the value that tick last saved.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                //Pause the countdown timer
            }

        });
    }


    @Override
    protected void onStart(){
        super.onStart();

        // Runs on every start, including the first one after onCreate, so the GIF also restarts
        // after returning from another screen.
        gifImageView.startAnimation();

        // performClick runs the resume listener, which also speaks the resume word when voice is
        // on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop(){
        super.onStop();
        // Acts only while the timer is running, so a countdown the user paused stays paused on
        // return instead of being resumed automatically.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // countDownTimer is always non-null by now because onCreate starts one.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of leaving, and the countdown pauses while it is
        // shown.
        DialogCerrarRutina alertDialog;
        alertDialog = new DialogCerrarRutina(Pause_13.this);
        gifImageView.stopAnimation();
        isPaused= true;
    }

    // CUADRO EXIT

    private class DialogCerrarRutina {

        /**
         * Builds, wires and shows the dialog in the constructor; the instance is not kept by
         * callers.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // Color 0 is fully transparent, so only the layout's own background is visible.
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(0));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves isPaused true, so the user must still tap resume to
                    // restart the countdown.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting isCanceled before finishing stops any pending tick from updating
                    // views while the routine screen opens.
                    isCanceled=true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno1.class));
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


    private void setUpBottomBanner() {
        // Registers DEVICE_ID as a test device in the ad request.
        AdRequest adRequest = new AdRequest.Builder()// Request for ad banner from google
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

        // Forwards lifecycle events to the banner; the null check covers every case, including
        // subscribers whose banner is hidden but still assigned.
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
     * Written on every live tick and read only by the resume button.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running timer, and cleared by onStart once it
     * triggers the resume.
     */
    private boolean resumeOnStart = false;
}
