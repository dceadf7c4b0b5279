/*
 * Runs one timed exercise screen. It shows the exercise GIF from assets, counts down a fixed 35
 * seconds with a text readout and a progress bar, and then moves on to P7. The buttons pause,
 * resume or skip the exercise, and the voice and whistle cues follow flags in the default
 * preferences. Pausing works through the shared isPaused and isCanceled flags, which the timer's
 * onTick checks. Resuming builds a new timer from timeRemaining, and onStop and onStart use the
 * same path when the app leaves and returns. A banner ad loads unless the monthly subscription
 * flag is set in the "MyPrfDB" preferences file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.Clase6Nivel2Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.DialogInfoClases6Nivel2Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M6 extends AppCompatActivity {

    /**
     * Opens the "MyPrfDB" file that holds the subscription flags in private mode (0). This is a
     * separate store from the default preferences that hold the voice and whistle switches.
     */
    private SharedPreferences getPreferenceObject() {
        return this.getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = this.getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for any key that has never been saved.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value){
        // commit() writes to storage synchronously before returning, so the flag can be read back
        // at once.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    public static final String PREF_FILE = "MyPrfDB";
    String ejercicioName;
    String ejercicioDesc ;
    String ejercicioGif;
    String ejercicioVideo ;
    String ejercicioNext ;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    /**
     * isPaused and isCanceled stop the running timer on its next tick, because onTick cancels it
     * instead of updating. isCanceled is set only when leaving the exercise.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private int duration;
    /**
     * Holds the last tick's milliseconds, so the continue button can start a new timer from where
     * the old one stopped.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoButton = findViewById(R.id.buttonInfoClases);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Creating the dialog object is enough to show it. isPaused halts the countdown on
                // its next tick.
                new DialogInfoClases6Nivel2Entreno22(M6.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z49);
        ejercicioDesc = getResources().getString(R.string.Desc_z49);
        ejercicioGif ="z49.gif" ;
        ejercicioVideo ="P7nsub4t6AE";
        ejercicioNext = getResources().getString(R.string.z55) ;
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory. If it can't be opened, the IOException is
            // ignored and the screen works without animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored){}
        // Variables de la descripcion corta
        final String titu = ejercicioName;
        // Final copies let the anonymous click listener below capture these values.
        final String  des = ejercicioDesc;
        final String  gifName = ejercicioGif;
        final String video = ejercicioVideo;
        // Bola de la herramienta en el ejercicio
        ImageView ejer6 = findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_tool_8);
        // Descripcion y Video
        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing before opening the detail screen keeps the countdown from running while
                // it is shown. The user must tap continue to resume.
                isPaused = true;
                Intent DetailAct = new Intent(M6.this, DetailActCls.class);
                DetailAct.putExtra("titulo", titu);
                DetailAct.putExtra("desc", des);
                DetailAct.putExtra ("gif",gifName);
                DetailAct.putExtra("video",video);
                startActivity(DetailAct);
            }
        });
        // Leer duration del ejercicio
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The length is fixed at 35 seconds, so both timers below work from 35000 ms.
        duration = Integer.parseInt("35");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome. When it is true, the banner is hidden and the
        // nested checks can only hide it again. When it is false, an ad is requested whatever the
        // other flags hold.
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


        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only the flag stops the timer. The tick that sees isPaused cancels it, leaving
                // timeRemaining at the last shown value.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause =  getResources().getString(R.string.sn_pause);
                    String sn_pausa = sn_pause;
                    ttsManager.initQueue(sn_pausa);
                }
                isPaused = true;
            }
        });
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // If no tick has run yet, timeRemaining is still 0 and the new timer is built with
                // 0 ms.
                long remainingTime = timeRemaining;
                if (countDownTimer != null) {
                    // Cancels any earlier timer so two timers never update the same views.
                    countDownTimer.cancel();
                }
                // Mirrors the initial timer in onCreate but starts from the saved remaining time.
                // Progress is still scaled by the full duration, so resuming with 17500 ms left
                // continues from 50.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Guarda el tiempo restante
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();




                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    String sn_continue = sn_weiter;
                    ttsManager.initQueue(sn_continue);
                }
            }
        });
        // Going back marks the exercise canceled before finishing, so a timer tick that comes late
        // cancels itself instead of touching the views.
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if ( sharedPref.getBoolean("voz",true)) {
                    String pausa =  getResources().getString(R.string.pausa);
                    String ejercicioName=pausa + M6.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }
                Intent intent = new Intent(M6.this, P6.class);
                startActivity(intent);
                // A zero transition makes the switch between exercise screens instant.
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skipping forward does the same as the countdown finishing, except there is no
                // whistle.
                isPaused = true;
                isCanceled = true;

                if ( sharedPref.getBoolean("voz",true)) {
                    String pausa =  getResources().getString(R.string.pausa);
                    String ejercicioNext=pausa+ M6.this.ejercicioNext ;
                    ttsManager.initQueue(ejercicioNext);
                }
                Intent intent = new Intent(M6.this, P7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView closeButton = findViewById(R.id.buttonClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Showing the dialog pauses the exercise. Closing it with the X or the continue
                // button only dismisses it, so the timer stays stopped until the continue icon is
                // tapped.
                DialogCerrarRutina dialog = new DialogCerrarRutina(M6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // Sends the store listing link as plain text through the system chooser.
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });
        // Initialize the progress bar and start the countdown
        progressBar = findViewById(R.id.progressBar);
        // Rotating 180 degrees makes the bar drain from the other side as progress drops from 100
        // to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // Init TTS
        ttsManager = new TTSManager();
        ttsManager.init(M6.this);
        // Valor en milisegundos
        long durationInMilliseconds = duration * 1000;
        countDownTimer = new CountDownTimer(durationInMilliseconds, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Shows whole seconds, truncated: 34999 ms shows "34".
                    textView.setText("" + millisUntilFinished / 1000);
                    // The divisor is duration * 10 = 350, so 35000 ms gives 100, 17500 gives 50
                    // and 349 gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Guarda el tiempo restante
                } else {
                    cancel(); // Si se pausa, cancela el temporizador
                }
            }
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();


    }
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF stopped in onStop. This also runs right after onCreate on first launch,
        // when resumeOnStart is false.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler to rebuild the timer from timeRemaining. This
            // also repeats the spoken "continue" cue when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Acts only on a running countdown. If the user had already paused, the exercise stays
        // paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels directly because no tick may come while stopped to see isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * The constructor builds and shows the dialog itself, so callers just instantiate it and keep
     * no reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background lets the layout draw its own shape.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView ButtonCerrar =  dialog.findViewById(R.id.buttonCerrar);
            Button ButtonSalir =  dialog.findViewById(R.id.buttonSalir);
            Button ButtonContinuar =  dialog.findViewById(R.id.buttonContinuar);

            ButtonCerrar.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            ButtonSalir.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // Setting isCanceled first stops any timer tick that is still pending.
                    // finishAffinity then closes this task's activities before the plan screen
                    // Clase6Nivel2Entreno22 starts.
                    isCanceled=true;
                    finishAffinity();

                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno22.class));


                }
            });
            ButtonContinuar.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Doesn't call super, so Back never closes the screen directly. It pauses the timer and
        // asks through the dialog instead.
        DialogCerrarRutina dialog = new DialogCerrarRutina(M6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // Sets the bar to empty, since the last tick may leave a small nonzero value.
        progressBar.setProgress(0);
        // Whistle-sound
        if (sharedPref.getBoolean("pito",true)) {
            // Whistles only when the "pito" switch is on (default true).
            SoundPool.playWhistle(getApplicationContext());
        }
        if ( sharedPref.getBoolean("voz",true)) {
            String pausa =  getResources().getString(R.string.pausa);
            String ejercicioNext=pausa+ M6.this.ejercicioNext ;
            ttsManager.initQueue(ejercicioNext);
        }
        // Pasar al sgt ej
        Intent intent = new Intent(M6.this, P7.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        // Finishing removes this screen, so Back from P7 won't return to a finished exercise.
        finish();
    }
    private void setUpBottomBanner() {
        // Builds the request with the DEVICE_ID constant registered as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so ad events change nothing on this screen.
        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
            }
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check covers calls where onCreate did not reach the banner lookup. The ad view
        // is resumed, paused and destroyed along with the activity.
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
