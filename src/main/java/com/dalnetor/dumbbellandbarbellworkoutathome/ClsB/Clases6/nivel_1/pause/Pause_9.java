/*
 * Runs a 90-second countdown screen for one exercise. It shows the exercise title, an animated GIF
 * loaded from assets and a shrinking progress bar. When the countdown ends it plays a whistle and
 * speaks the exercise name if those preferences are on, then opens MainActivity9 and closes the
 * task's activities. Buttons, timer callbacks and lifecycle methods share the isPaused and
 * isCanceled flags: setting either one stops the timer on its next tick, and resuming builds a new
 * timer from timeRemaining. A bottom banner ad loads unless the monthly subscription flag is
 * stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_1.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_1.Clase6ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_1.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_1.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_1.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_9 extends AppCompatActivity {

    /**
     * Text-to-speech helper used for every spoken cue; it is initialised once in onCreate before
     * any timer or button can queue a phrase.
     */
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    /**
     * When either flag is true, the next timer tick cancels the running timer. Only the exercise
     * arrows and the exit button set isCanceled, so onStop does not arm an automatic resume after
     * them.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    private TextView textView;
    /**
     * Countdown length in seconds, fixed at 90 in onCreate. Both timers also use it as the divisor
     * when converting remaining milliseconds to bar progress.
     */
    private int duration;
    private ProgressBar progressBar;
    /**
     * Updated only by ticks that run while not paused, so it holds the last remaining time seen
     * before a pause. It stays 0 until the first tick, so resuming before any tick starts a 0 ms
     * timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when a running timer was interrupted. onStart clears it and replays the
     * continue button.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    String ejercicio0Name, ejercicioName, ejercicioGif, ejercicioDesc, ejercicioVideo;

    /**
     * Name of the private preferences file that holds subscription booleans, keyed by subscription
     * id.
     */
    public static final String PREF_FILE= "MyPrfDB";

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =getApplicationContext().getSharedPreferences(PREF_FILE,0);
        return pref.edit();
    }

    //Método para obtener estado de subscripción
    public boolean getSubscribeItemValueFromPref(String iD) {
        SharedPreferences prefs = getPreferenceObject();
        // A missing key reads as false, so an id that was never saved counts as not subscribed.
        return prefs.getBoolean(iD, false);
    }

    //Método para guardar estado de subscripción
    public void saveSubscribeItemValueToPref(String iD, boolean value) {
        SharedPreferences.Editor prefEditor = getPreferenceEditObject();
        // commit writes synchronously and returns a success flag, which is not checked here.
        prefEditor.putBoolean(iD, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);

        ejercicio0Name = getResources().getString(R.string.man_m9_4);
        ejercicioName = getResources().getString(R.string.barra_m9_8);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m9_8);
        // Asset file name read below to fill the GIF view; it is also passed to the detail screen.
        ejercicioGif = "barra_m9_8.gif";
        ejercicioVideo = "ZKWJK4TNk4k";

        TextView title = (TextView) findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // On an IOException the view is left without a GIF and the rest of the screen still
        // builds.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView image = (ImageView) findViewById(R.id.ejer9);
        image.setImageResource(R.drawable.ic_ejercicios);
        image.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_06);

        // Final local copies so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing here stops the countdown but nothing restarts it on return. Because
                // isPaused is already true, onStop will not arm resumeOnStart, so the user must
                // press continue.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_9.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //Implementación ADMOB
        // Look up the AdView as a resource and load a request.
        mBottomBanner=(AdView)findViewById(R.id.av_bottom_banner);

        //Método para obtener estado de subscripción Mensual
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            // Only the monthly flag decides whether the banner loads. The biyearly and yearly
            // checks run only when monthly is true and repeat the same GONE, so a biyearly or
            // yearly flag on its own still loads the banner.
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else {
            setUpBottomBanner();
        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String time = "90";
        // The parsed value is 90, giving a 90-second countdown.
        duration = Integer.parseInt(time);

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar mirrored, so it drains from the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        final long interval = 1000; // 1 Second
        // 90 × 1000 = 90000 ms; the long interval makes the product a long.
        final long milisegundos = duration * interval;

        ImageView infoWeider = (ImageView) findViewById(R.id.buttonInfoClases);
        infoWeider.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // custom dialog
                new DialogInfoWeider(Pause_9.this);
            }

        });


        // Ticks every 100 ms
        countDownTimer = new CountDownTimer(milisegundos, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / interval));
                    //Reduce progressBar
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // The timer stops on the first tick after a pause, up to 100 ms later.
                    // timeRemaining keeps the value from the last unpaused tick.
                    cancel();
                }
            }

            public void onFinish() {
                // Both the "pito" and "voz" preferences default to true when unset, so the whistle
                // and voice play unless they were turned off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                //Sonido
                if (sharedPref.getBoolean("voz", true)) {
                    //Reproducir sonido
                    String phrase = ejercicioName;
                    ttsManager.initQueue(phrase);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Closes this activity and those below it in the same task, so Back from
                // MainActivity9 does not return to this countdown.
                finishAffinity();
            }
        }.start();

        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dialog.show does not block, so the pause below takes effect while the dialog is
                // on screen.
                new DialogCerrarRutina(Pause_9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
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

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resumes the countdown; onStart also calls this handler through performClick
                // after the screen comes back from being stopped.
                if (sharedPref.getBoolean("voz", true)) {
                    //Reproducir sonido
                    String phrase = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(phrase);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Snapshot of the last remaining time; the new timer counts down from it rather
                // than from the full 90 seconds.
                long milisegundosrestantes = timeRemaining;

                if (countDownTimer != null) {
                    // Cancels the previous timer so two timers never update the text and bar at
                    // once; it may already be cancelled by a paused tick.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(milisegundosrestantes, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / interval));
                            //Reduce progressBar
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        //Sonido
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String phrase = ejercicioName;
                            ttsManager.initQueue(phrase);
                        }
                        progressBar.setProgress(0);
                        // Same ending as the first timer: sound cues, then MainActivity9, then
                        // finishAffinity.
                        Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();

            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only sets the flag; the timer cancels itself on its next tick, and continue
                // resumes it from timeRemaining.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    //Reproducir sonido
                    String phrase = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(phrase);
                }
            }
        });

        ImageView ejercicioAnterior = (ImageView) findViewById(R.id.left);
        ejercicioAnterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Both flags are set so the running timer cancels on its next tick and onStop does
                // not arm resumeOnStart while this screen is left behind.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    //Reproducir sonido
                    String phrase = ejercicio0Name;
                    ttsManager.initQueue(phrase);
                }

                Intent intent = new Intent(Pause_9.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the end of the countdown, this finishes only this activity, not the whole
                // task.
                finish();
            }
        });

        ImageView ejercicioSiguiente = (ImageView) findViewById(R.id.right);
        ejercicioSiguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    //Reproducir sonido
                    String phrase = ejercicioName;
                    ttsManager.initQueue(phrase);
                }
                // Skipping goes to the same screen the countdown leads to, without the whistle and
                // with finish instead of finishAffinity.
                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even when the countdown itself stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replays the continue handler: it speaks the resume phrase when voice is on and
            // builds a new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a timer that was actually running is armed for resume, so a user's pause stays in
        // effect after the app returns to the foreground.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // countDownTimer is assigned in onCreate, which always runs before onStop, so it is
            // non-null here.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the exit confirmation instead of closing the screen, and pauses the countdown
        // while the dialog is shown.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Implementación de método para AdMob
    private void setUpBottomBanner() {
        // The request is tagged with DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener(){

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.

            }

            @Override
            public void onAdClosed(){
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // Resume ads
        if(mBottomBanner != null){
            // Forwards the activity lifecycle to the banner, with the null check guarding against
            // a missing banner view.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause ads
        if(mBottomBanner != null){
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroy ads
        if(mBottomBanner != null){
            mBottomBanner.destroy();
        }
    }

    /**
     * The constructor builds and shows the exit-confirmation dialog; no reference to the instance
     * is kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside tap dismisses the dialog, leaving the countdown paused until
            // continue is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing keeps isPaused true, so the countdown does not resume by itself.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled stops onStop from arming a resume before this screen is replaced
                    // by the class screen.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6ActivityNivel_1.class));

                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

}
