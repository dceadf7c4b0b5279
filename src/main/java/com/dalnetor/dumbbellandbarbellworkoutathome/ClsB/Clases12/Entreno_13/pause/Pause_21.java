/*
 * Runs a 60-second rest countdown before the next exercise of a workout, showing that exercise's
 * name and looping GIF, and then opens the next exercise screen. A countdown timer drives the
 * on-screen seconds and a rotated progress bar. The flags isPaused and isCanceled are shared by
 * every button handler and lifecycle callback, and they decide whether each tick updates the
 * display or cancels the timer. Pausing only sets a flag, while resuming builds a new timer from
 * the last remaining time. Whistle and spoken cues follow the default preferences, and a bottom ad
 * banner shows unless a stored subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_13.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_13.Clase12ActivityEntreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_13.DialogInfoClase9Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_13.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_13.workouts.MainActivity21;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_21 extends AppCompatActivity {

    /**
     * Spoken when the left button goes back to the previous exercise, while ejercicioName is the
     * title and is spoken when moving forward or when the countdown ends.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    /**
     * Only passed on to the detail screen as the "video" extra.
     */
    String ejercicioVideo;

    private GifImageView gifImageView;
    private com.google.android.gms.ads.AdView mBottomBanner;
    /**
     * Countdown length in seconds, also used to scale the progress bar.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * While true, the next tick cancels the running timer instead of updating the display.
     */
    private boolean isPaused = false;
    /**
     * Marks that this screen is being left for good, so onStop does not arm an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Remaining milliseconds as of the last tick that ran unpaused, and the starting point for any
     * resumed timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupted a running countdown, so that onStart resumes it.
     */
    private boolean resumeOnStart = false;


    /**
     * Subscription flags live in this separate private file (mode 0), not in the default
     * preferences that hold "pito" and "voz".
     */
    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE,0);
    }

    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences.Editor editor = getApplicationContext()
                .getSharedPreferences(PREF_FILE,0).edit();
        return editor;
    }

    /**
     * A missing key reads as false, so with no stored subscription the banner is shown.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key , false);

    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously, and its success result is ignored.
        getPreferenceEditObject().putBoolean(key, value).commit();

    }

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


        //ejercicio comun
        ejercicio0Name = getResources().getString(R.string.barra_m8_5);
       //descansa ejercicio1 + info
        ejercicioName = getResources().getString(R.string.barra_m8_5);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m8_5);
        ejercicioGif = "barra_m8_5.gif";
        ejercicioVideo = "1mcKbZd7SlA";


        //Nombre
        TextView txtTit = findViewById(R.id.titulo);
        txtTit.setText(ejercicioName);

        //GIF
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory. On an IOException the GIF view stays empty and
            // setup continues.
            final byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (final IOException e) { }

        //Circulo / numero del ejercicio
        final ImageView circle = findViewById(R.id.ejer21);
        circle.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and fills it with the red colour.
        circle.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //HUMAN
        final ImageView human = findViewById(R.id.image);
        human.setImageResource(R.drawable.clases_b_09);


        //Variables para poder hacer las transfiencias al siguiente clase
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;


        //INFO - "TUTORIAL"
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Pausing before leaving means onStop does not arm resumeOnStart, so on return the
                // countdown stays paused until the continue button is pressed.
                isPaused = true;

                Intent intent = new Intent(Pause_21.this, DetailActCls.class);

                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);

            }
        });


        //ADVIEW BANNER
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Any one of the three subscription flags is enough to hide the banner and skip loading an
        // ad.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        }else {
            setUpBottomBanner();
        }


        TextView txtPausa = findViewById(R.id.textPausa);
        txtPausa.setText(R.string.preparate);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses the constant text, giving 60 seconds.
        duration = Integer.parseInt("60");

        progressBar = findViewById(R.id.progressBar);

        // Rotating by 180 degrees makes the bar drain from the opposite side as progress falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 * 1000 = 60000 ms.
        long millisInFuture = duration * 1000;

        //INFO las instrucciones del clase B09
        ImageView info_victory = findViewById(R.id.buttonInfoClases);
        info_victory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClase9Entreno5 cdd = new DialogInfoClase9Entreno5(Pause_21.this);

            }
        });


        // Ticks every 100 ms, so a pause takes effect within about one tick.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 45800 ms shows "45".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration * 10 is 600, so progress runs from 100 down to 0. For example,
                    // 30000 / 600 = 50.
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelling from inside the tick stops this timer and leaves timeRemaining at
                    // the last running tick's value.
                    cancel();
                }
            }

            @Override
            public void onFinish() {

                // Both cues default to on when the preference has never been set.
                if (sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)){
                    String speak = ejercicioName;
                    ttsManager.initQueue(speak);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_21.this, MainActivity21.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity closes this screen and the screens below it in the task, so back
                // does not return to the rest screen.
                finishAffinity();
            }
        }.start();


        //CERRAR
        ImageView cerrarVictory = findViewById(R.id.buttonClose);
        cerrarVictory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog builds and shows itself in its constructor, and the reference is not
                // kept. The countdown stays paused while it is open.
                DialogCerrarRutina  cdd = new DialogCerrarRutina(Pause_21.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //SHARE
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares a fixed text through the system chooser. The pause flag set above keeps
                // onStop from arming an automatic resume while the chooser is in front.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));


            }
        });

        //CONTINUAR
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Spoken before resuming. Because onStart resumes by clicking this button, an
                // automatic resume also speaks this cue.
                if (sharedPref.getBoolean("voz", true)){
                    String speak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speak);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // A cancelled timer is not restarted, so a new one is built from the saved time.
                // For example, pausing at 23400 ms resumes at 23400, with 23 shown and progress
                // 39.
                long remaining = Pause_21.this.timeRemaining;
                if (countDownTimer != null) {
                    // Stops any timer still ticking, so two timers never update the display at
                    // once.
                    countDownTimer.cancel();
                }
                // Repeats the first timer's tick and finish logic, so a change to one must be made
                // to both.
                countDownTimer = new CountDownTimer(remaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }

                    }

                    @Override
                    public void onFinish() {


                        if (sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String speak = ejercicioName;
                            ttsManager.initQueue(speak);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_21.this, MainActivity21.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        // Ends the same way as the first timer: cues, then the next exercise with
                        // no transition animation.
                        finishAffinity();
                    }
                }.start();

            }
        });


        //PAUSA
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Only sets the flag. The running timer cancels itself on its next tick.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)){
                    String speak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speak);
                }
            }
        });

        //LEFT
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Both flags stop the timer on its next tick and keep onStop from arming a resume.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    String speak = ejercicio0Name;
                    ttsManager.initQueue(speak);
                }

                Intent intent = new Intent(Pause_21.this, MainActivity20.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // Uses finish, not finishAffinity, so only this screen is removed.
                finish();
            }
        });

        //RIGHT
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    String speak = ejercicioName;
                    ttsManager.initQueue(speak);
                }

                Intent intent = new Intent(Pause_21.this, MainActivity21.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });


    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, even if the countdown is still paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Runs the continue handler, which rebuilds the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running gets marked for automatic resume. Screens
        // left while paused or cancelled stay as they are.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {

        // super is not called, so back opens the close dialog instead of leaving the screen, and
        // it pauses the countdown.
        DialogCerrarRutina  cdd = new DialogCerrarRutina(Pause_21.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Confirmation dialog for abandoning the routine, built and shown entirely in its constructor.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina( final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside tap also dismisses it, leaving the countdown paused.
            dialog.setCancelable(true);

            dialog.getWindow().setBackgroundDrawable( new ColorDrawable(android.graphics.Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar =  dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir =  dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Only dismisses the dialog, so the countdown stays paused until the continue
                    // button is pressed.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Set before leaving so onStop does not arm resumeOnStart for a screen that is
                    // finishing.
                    Pause_21.this.isCanceled = true;

                    finish();
                    // Returns to the routine's main screen.
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno13.class));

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
     * Passed to addTestDevice so that this device is served test ads.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    public static final String PREF_FILE = "MyPrfDB";


    private void setUpBottomBanner() {
        // Loads one ad when the banner is set up. The listener callbacks are empty.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        if (mBottomBanner != null) {
            // Forwards the activity lifecycle to the ad view. The banner is also resumed when it
            // was hidden.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pauses the ad view together with the activity.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the ad view when the activity is destroyed.
            mBottomBanner.destroy();
        }

    }

}
