/*
 * Runs one timed exercise screen: it shows the exercise title and a GIF read from assets, then
 * counts down 40 seconds on a label and a progress bar. When the countdown ends it may whistle and
 * speak, depending on settings, and then opens M9. Pause, info, share, close and back set
 * isPaused, and each timer checks isPaused and isCanceled on its next tick and cancels itself,
 * keeping the last remaining time in timeRemaining. Continuar starts a new timer from that stored
 * time, and onStop and onStart reuse that path to suspend and resume a running countdown. A bottom
 * banner ad loads unless the monthly subscription flag is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls4.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls4.Cl4Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls4.DialogInfoClases4NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls4.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls4.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P9 extends AppCompatActivity {

    private com.felipecsl.gifimageview.library.GifImageView gifImageView;

    //PUBLICIDAD
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Assigned in onCreate whether or not an ad is loaded, so the lifecycle methods below always
     * have a view to resume, pause and destroy.
     */
    private AdView mBottomBanner;
    //PUBLICIDAD

    //PROGRESSBAR
    private ProgressBar progressBar;
    /**
     * Shows whole seconds left, truncated: 12500 ms remaining displays "12".
     */
    private TextView textView;//cuandoesta en count
    /**
     * Default preferences, read for the "pito" whistle and "voz" speech flags; each is treated as
     * on when it was never saved.
     */
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; also the divisor that scales remaining milliseconds to
     * progress.
     */
    private int duration;
    //PROGRESSBAR

    //TTS
    private TTSManager ttsManager = null;
    //TTS

    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;

    //OPCIONES
    private boolean isPaused = false;
    /**
     * Set by the left, right and Salir actions; like isPaused it makes the running timer cancel on
     * its next tick, and it stops onStop from arranging an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran; it starts at 0, so Continuar pressed before
     * any tick starts a 0 ms timer.
     */
    private long timeRemaining = 0;
    /**
     * Each press of Continuar replaces this timer, after cancelling the old one.
     */
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a countdown that was running, so onStart resumes that one
     * and no other.
     */
    private boolean resumeOnStart = false;
    //OPCIONES

    //SUSCRIPCION
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is MODE_PRIVATE; the subscription flags live in this separate file, apart from the
     * default preferences.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * getBoolean falls back to false, so an item that was never saved counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeItem) {
        return getPreferenceObject().getBoolean(subscribeItem, false);
    }
    /**
     * commit writes synchronously; its success result is not checked.
     */
    public void saveSubscribeItemValueToPref(String subscribeItem, boolean value) {
        getPreferenceEditObject().putBoolean(subscribeItem, value).commit();
    }
    //SUSCRIPCION

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //VARIABLES
        ejercicio0Name = getResources().getString(R.string.z62);
        ejercicioName = getResources().getString(R.string.z70);
        ejercicioDesc = getResources().getString(R.string.Desc_z70);
        ejercicioGif = "z70.gif";
        ejercicioVideo = "loYlX3awwt0";
        //VARIABLES

        TextView resumen = findViewById(R.id.titulo);
        resumen.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try
        {
            // If the asset cannot be opened or read, the empty catch leaves the view without an
            // animation and the rest of the screen still sets up.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ex)
        {
        }

        ImageView icon = findViewById(R.id.ejer9);
        icon.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps only the icon's shape and paints it fully in the red color.
        icon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04);

        // Final locals so the anonymous info listener can capture the values it sends to the
        // detail screen.
        final String
                finalTitulo = ejercicioName,
                finalDesc = ejercicioDesc,
                finalGif = ejercicioGif,
                finalVideo = ejercicioVideo;

        LinearLayout intinfo = findViewById(R.id.info);
        intinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Because isPaused is already true when onStop runs, onStart restarts only the GIF
                // on return, and the countdown waits for Continuar.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P9.this, DetailActCls.class);
                intent.putExtra("titulo", finalTitulo);
                intent.putExtra("desc", finalDesc);
                intent.putExtra("gif", finalGif);
                intent.putExtra("video", finalVideo);
                startActivity(intent);
            }
        });

        //PUBLICIDAD
        mBottomBanner = (com.google.android.gms.ads.AdView) findViewById(R.id.av_bottom_banner);
        // Whether the ad loads depends on the monthly flag alone; when it is true, each nested
        // branch sets the same GONE state.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else{
            setUpBottomBanner();
        }
        //PUBLICIDAD

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses to 40, so the countdown lasts 40 seconds.
        duration = Integer.parseInt("40");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar fills and drains in the opposite direction.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Set up before the timer starts, since the clicks and the finish handler speak through
        // this manager.
        ttsManager.init(this);

        // 40 * 1000 = 40000 ms for the first timer.
        final long millis = duration*1000;

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                // The constructor is called for its effect; the countdown stays paused after the
                // dialog closes.
                new DialogInfoClases4NoEquip(P9.this);
            }
        });

        //TIMER
        countDownTimer = new CountDownTimer(millis, 100) {

            // Runs every 100 ms. A pause is never applied directly; the next tick sees the flag
            // and cancels, so the timer stops within one interval.
            public void onTick(long millisUntilFinished) {

                if(isPaused || isCanceled){
                    cancel();
                }
                else{
                    textView.setText(String.valueOf((millisUntilFinished / 1000)));
                    // Divides by 40 * 10 = 400, mapping 40000 ms to 100 and 20000 ms to 50.
                    int currentProgress = (int)(millisUntilFinished/(duration*10));
                    progressBar.setProgress(currentProgress);
                    // Recorded only on ticks that were not paused, so this holds the time to
                    // resume from.
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {

                // The whistle and the spoken name can each be switched off on their own.
                if (sharedPref.getBoolean("pito", true) ) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(P9.this, M9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task with the
                // same affinity, so M9 stays as the only one of them.
                finishAffinity();
            }
        }.start();
        //TIMER

        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //CERRAR LA RUTINA
                P9.DialogCerrarRutina dialog = new P9.DialogCerrarRutina(P9.this);
                // The dialog shows itself from its constructor; stopping the GIF and pausing
                // happen right after.
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Sends the store link as plain text through the system chooser; the countdown
                // stays paused afterwards.
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView Continuar = (ImageView) findViewById(R.id.continuar);
        Continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Spoken on every resume, including the one that onStart starts through
                // performClick.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The local copy shadows the field, so the field is written below as
                // P9.this.timeRemaining.
                final long timeRemaining = P9.this.timeRemaining;
                // Cancels the old timer so two timers never tick at once when Continuar is pressed
                // while counting.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Counts from the stored remaining time, not the full duration: pausing at 23400
                // ms resumes with 23 shown and progress 58.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {

                        if(isPaused || isCanceled){
                            cancel();
                        }
                        else{
                            textView.setText(String.valueOf((millisUntilFinished / 1000)));
                            int currentProgress = (int)(millisUntilFinished/(duration*10));
                            progressBar.setProgress(currentProgress);
                            // Updates the shared field so a later pause and resume starts from
                            // this tick.
                            P9.this.timeRemaining = millisUntilFinished;
                        }
                    }

                    // Like the first timer, this path follows the "pito" and "voz" preferences.
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true) ) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        Intent intent1 = new Intent(P9.this, M9.class);
                        startActivity(intent1);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });


        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Only sets the flag; the remaining time is kept, and Continuar or onStart later
                // builds a new timer from it.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });


        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Both flags are set so the old timer cancels itself and can never run its finish
                // handler, which would open M9.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the name of the exercise held in ejercicio0Name before opening M8.
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                // finish closes only this screen, unlike the countdown end, which uses
                // finishAffinity.
                Intent intent = new Intent(P9.this, M8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Skips ahead the same way the left button does; it opens the same M9 screen that
                // the countdown end opens.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(P9.this, M9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Restarts the animation on every return to the foreground, even while the countdown is
        // paused. A timer paused by onStop resumes; one the user paused stays cancelled until
        // Continuar.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicks Continuar in code, so the resume follows the same steps and speech as a
            // manual press.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Acts only on a running countdown; a paused or cancelled one stays as it is and is not
        // resumed.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once instead of waiting for the next tick, because ticks may not arrive
            // while the screen is stopped.
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it pauses and asks through the dialog instead.
        P9.DialogCerrarRutina dialog = new P9.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {

        // Built with the test device id in DEVICE_ID; the listener callbacks below do nothing.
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
        // Forwards the activity lifecycle to the ad view; pause and destroy below follow the same
        // pattern.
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

    //DIALOG CERRAR RUTINA
    private class DialogCerrarRutina {
        /**
         * Builds and shows the dialog in the constructor; callers do not use the instance.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a touch outside can dismiss the dialog too, which also leaves the countdown
            // paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView Cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button Salir = dialog.findViewById(R.id.buttonSalir);
            Button Continuar = dialog.findViewById(R.id.buttonContinuar);

            Cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Only closes the dialog; the countdown resumes only through Continuar on the
                    // main screen.
                    dialog.dismiss();
                }
            });

            Salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Marks the countdown as cancelled, closes this exercise and returns to
                    // Cl4Act.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Cl4Act.class));
                }
            });

            Continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Same as the close icon: dismisses without resuming the timer.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
