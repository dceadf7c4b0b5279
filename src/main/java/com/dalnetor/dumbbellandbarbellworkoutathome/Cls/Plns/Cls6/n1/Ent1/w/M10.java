/*
 * Runs one timed exercise step of a workout sequence. It shows the exercise title, a looping GIF
 * read from assets and a 35-second countdown on a text view and progress bar. When the time runs
 * out it whistles, speaks the next exercise and replaces itself with the next screen. Pausing,
 * resuming, skipping, leaving and backgrounding all work through the shared flags isPaused and
 * isCanceled, which every timer tick checks before it touches the UI, and through timeRemaining,
 * from which the resume button builds a fresh timer. A bottom ad banner is shown unless a
 * subscription flag is stored in a private preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent1.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent1.Clase6Nivel1Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent1.DialogInfoClases6Nivel1Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent1.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent1.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M10 extends AppCompatActivity {

    private TextView textView;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    /**
     * Length of the exercise in seconds; the tick handlers also use it to scale the progress bar.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share and close actions and by onStop; only the resume button clears it,
     * so dialogs that merely dismiss leave the countdown stopped.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left, so a tick that is still pending stops instead of writing
     * to views that are going away.
     */
    private boolean isCanceled = false;
    /**
     * Holds milliseconds, written only by running ticks; it stays 0 until the first tick and keeps
     * the last running value after a pause, since paused ticks return before the assignment.
     */
    private long timeRemaining = 0; // variable para guardar el tiempo restante
    private CountDownTimer countDownTimer;
    /**
     * Remembers that onStop, not the user, paused a running countdown, so onStart knows to resume
     * it.
     */
    private boolean resumeOnStart = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);

        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno1(M10.this);
            }
        });



        // The name, description, GIF asset, video key and next-exercise name fixed for this step;
        // the skip buttons and the finish handler reuse them.
        ejercicioName = getResources().getString(R.string.z64);
        ejercicioDesc = getResources().getString(R.string.Desc_z64);
        ejercicioGif = "z64.gif";
        ejercicioVideo = "kJTcAzsC1Go";
        ejercicioNext = getResources().getString(R.string.z33);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);

        TextView titulodetalle2 = (TextView) findViewById(R.id.titulo);
        titulodetalle2.setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into memory because GifImageView takes raw bytes; if it
            // can't be read the view stays empty and the screen carries on.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Local copies are needed because the anonymous listener below can only capture
        // effectively final locals; they hold the values as they are now.
        String titulo2 = ejercicioName;
        String desc2 = ejercicioDesc;
        String gif2 = ejercicioGif;
        String video2 = ejercicioVideo;


        ImageView ejer10 = (ImageView) this.findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Hands the four exercise values to the detail screen under fixed extra keys; the
                // countdown is left paused when the user comes back.
                Intent intent = new Intent(M10.this,DetailActCls.class);
                intent.putExtra("titulo",titulo2);
                intent.putExtra("desc",desc2);
                intent.putExtra("gif", gif2);
                intent.putExtra("video", video2);
                M10.this.startActivity(intent);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 35 seconds, so the first timer runs 35000 ms.
        duration = Integer.parseInt("35");
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides which branch runs; the biyearly and yearly checks inside
        // it hide the same banner again. A missing key reads false, so the ad loads by default.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);

            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);

                }

            }


        }else{
            setUpBottomBanner();

        }

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resuming cancels the earlier timer and builds a new one from timeRemaining.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long millisInFuture = timeRemaining;
                long countDownInterval = 100;
                // Cancelling the old timer first keeps two timers from ticking at once and both
                // driving the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick logic as the first timer, but it starts from the saved milliseconds,
                // not the full duration.
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval){

                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            // detener el contador si está pausado o cancelado
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 35 the divisor is 350, so 35000 ms gives 100, 17500 ms
                            // gives 50 and the value falls to 0 as time runs out.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // guardar el tiempo restante en la variable
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }

                }.start();
                // The "voz" preference, true when unset, turns every spoken cue on this screen on
                // or off.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });

        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                // The running timer isn't cancelled here; its next tick, at most 100 ms away, sees
                // the flag and cancels itself.
                isPaused = true;
            }
        });


        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so that any tick still pending cancels before the screen
                // changes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicioName2 = ejercicioName;
                    // Speaks the pause phrase followed by this exercise's own name, while the
                    // forward button speaks the next one.
                    ttsManager.initQueue(pausa + ejercicioName2);
                }
                // Goes back to the P10 screen with no transition animation and finishes this one,
                // so it leaves the back stack.
                Intent intent = new Intent(M10.this,P10.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicioNext2 = ejercicioNext;
                    ttsManager.initQueue(pausa + ejercicioNext2);
                }
                // Goes forward to the P11 screen, the same target the finish handler uses.
                Intent intent = new Intent(M10.this,P11.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The constructor builds and shows the dialog itself, so the object needs no
                // further use.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });



        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                Intent chooserIntent = Intent.createChooser(shareIntent, "Share with");
                startActivity(chooserIntent);
            }
        });



        // Configurar ProgressBar y Textview
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating 180 degrees flips the bar, so it drains from the other side as progress drops.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // Iniciar texto a voz
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // Configurar temporizador
        long millisInFuture = duration * 1000;
        long countDownInterval = 100;
        // Ticks every 100 ms, but the text shows whole seconds rounded down, so 34999 ms displays
        // 34.
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {


            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    // detener el contador si está pausado o cancelado
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // guardar el tiempo restante en la variable
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }

        }.start();



    }

    /**
     * The animation follows the lifecycle, and a countdown that onStop paused resumes here; one the
     * user paused is left as it is.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the continue button's own handler, so it rebuilds the timer
            // from timeRemaining and speaks the resume cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is paused and marked for resume; a user pause
        // or a cancel is left alone.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // super isn't called, so back doesn't close the screen; it pauses and asks through the
        // close dialog instead.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the close-workout dialog in its constructor; closing or continuing only
     * dismisses it, so the countdown stays paused until resume is pressed.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog can also be dismissed by back or an outside touch, with the same effect
            // as the close icon.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);

            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);

            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown cancelled so pending ticks stop, then finishAffinity
                    // closes this task's activities before the workout's start screen is opened.
                    isCanceled = true;
                    M10.this.finishAffinity();
                    M10.this.startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno1.class));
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


    // Cuenta regresiva
    private void onCountdownFinish() {
        // Forces the bar to 0 because the last tick may have been up to 100 ms earlier.
        progressBar.setProgress(0);
        // The "pito" preference, true when unset, controls the whistle at the end of the exercise.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        // Leer comando siguiente ejercicio
        if (sharedPref.getBoolean("voz", true)) {
            String pause = getResources().getString(R.string.pausa);
            String ejercicioNext2 = ejercicioNext;
            ttsManager.initQueue(pause + ejercicioNext2);
        }

        // Moves on automatically, the same way the forward button does.
        Intent intent = new Intent(M10.this,P11.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        finish();
    }

    private AdView mBottomBanner;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Name of the private preference file holding subscription flags, separate from the default
     * preferences that hold "voz" and "pito".
     */
    public static final String PREF_FILE = "MyPrfDB";

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any product id that has never been stored, which lets the ad load.
     */
    public boolean getSubscribeItemValueFromPref(String productId){
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(productId, false);
    }

    public void saveSubscribeItemValueToPref(String productId, boolean value) {
        SharedPreferences.Editor prefEditor = getPreferenceEditObject();
        // commit writes synchronously, so the flag is on disk before this returns.
        prefEditor.putBoolean(productId, value).commit();
    }

    private void setUpBottomBanner() {
        // addTestDevice marks the device with this id as a test device for the ad request.
        AdRequest adRequestBottom = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequestBottom);
        // Both callbacks are empty, so loading and closing the ad change nothing on this screen.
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
        // The banner is found in onCreate even when it is hidden, so these calls forward the
        // lifecycle to the AdView in both cases.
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
        // Releases the AdView's resources when the activity is destroyed.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
