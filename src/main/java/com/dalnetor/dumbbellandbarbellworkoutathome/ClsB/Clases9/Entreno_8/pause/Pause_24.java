/*
 * Runs a 60-second rest countdown before the next exercise, then opens MainActivity24 with a
 * whistle and a spoken exercise name. onCreate loads the exercise GIF, title and buttons, and
 * starts a CountDownTimer that ticks every 100 ms. The fields isPaused and isCanceled are shared
 * by the timers, the buttons and the lifecycle methods. The buttons only set these flags, and the
 * running timer cancels itself on its next tick. Continuing builds a new timer from timeRemaining,
 * and onStop and onStart pause and resume a running countdown. A banner ad is loaded unless the
 * monthly subscription flag is stored in the preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_8.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_8.Clase9ActivityEntreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_8.DialogInfoClase9Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_8.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_8.workouts.MainActivity24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_24 extends AppCompatActivity {

    private ProgressBar progressBar;
    /**
     * Length of the rest in seconds, set to 60 in onCreate; the tick code also uses it as the
     * divisor that turns milliseconds into progress.
     */
    private int duration;


    private GifImageView gifImageView;
    private TextView textView;


    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    /**
     * Set by every button that pauses, leaves or opens an overlay. Each tick checks it and cancels
     * the timer, and only the continuar button clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is left for another activity or closed from the dialog; ticks treat it
     * the same as isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a running tick, which is the starting length of a resumed
     * timer. It stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown, so that onStart knows to resume it.
     */
    private boolean resumeOnStart = false;

// SUBSCRIPTION
    private AdView mBottomBanner ;
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";


    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

// SUBSCRIPTION
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE; both helpers below read and write this same file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // The false default means a key that was never saved counts as not subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously, so a read right after this call sees the new value.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.barra_m6_10);

        ejercicioName = getResources().getString(R.string.barra_m6_10);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m6_10);
        // The GIF asset name is read here and also passed as the "gif" extra; the video id is only
        // forwarded to DetailActCls.
        ejercicioGif = "barra_m6_10.gif";
        ejercicioVideo = "2UcTzFrPGJ0";

        TextView mytitulo = (TextView)findViewById(R.id.titulo);
        mytitulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        byte[] bytes;
        try {
            // If the asset cannot be opened, the empty catch leaves the GIF view without content
            // and the rest of the screen is still set up.
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ignored) {
        }

        ImageView ejercicio = findViewById(R.id.ejer24);
        ejercicio.setImageResource(R.drawable.ic_ejercicios);

        // SRC_IN tints the icon in the red colour while keeping its transparent areas.
        ejercicio.setColorFilter(
                ContextCompat.getColor(
                        getApplicationContext(),
                        R.color.colorRojo
                ),
                PorterDuff.Mode.SRC_IN
        );
        ImageView myImage = findViewById(R.id.image);
        myImage.setImageResource(R.drawable.clases_b_09);

        //        TITULO EJERCICIO
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

//        DETALLE INFO APP
        LinearLayout info = findViewById(R.id.info);
        // isPaused is set before leaving, so onStop will not mark the countdown for resuming. Back
        // on this screen, the user resumes with continuar.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_24.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

// SUBSCRIPTION
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Whether the banner shows depends on the monthly key alone: true hides it, and false
        // loads an ad. The inner checks only run when the monthly key is already true.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
// RELEASE Version
            setUpBottomBanner();// RELEASE VERSION SHOW BANNER
        }
// SUBSCRIPTION COMPLETED

        TextView text = findViewById(R.id.textPausa);
        text.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
// Duracion 1 min
        duration = Integer.parseInt("60");
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so it drains from the opposite end as progress
        // drops.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
//        TEXTTOSPEECH
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 * 1000 gives 60000 ms for the first timer.
        long milliSeconds = duration * 1000;

//        DETALLE INFO SPORT
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick (View view){
                gifImageView.stopAnimation();
                isPaused = true;
                // The timer is paused before the dialog opens, and nothing in this listener
                // resumes it.
                new DialogInfoClase9Entreno8(Pause_24.this);
            }
        });

        // Ticks every 100 ms, so a pause takes effect at most one interval after a button sets the
        // flag.
        countDownTimer = new CountDownTimer(milliSeconds, 100) {
            public void onTick(long millisUntilFinished) {
                // A tick that finds either flag set cancels this timer without updating
                // timeRemaining, so the value from the previous running tick is kept for resuming.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The divisor is duration * 10 = 600, so 60000 ms gives 100 and 30000 ms gives
                    // 50, a percentage of the full rest.
                    int seconds = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(seconds);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {

                // "pito" and "voz" both default to true, so the whistle and the spoken name play
                // unless the user turned them off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String message = ejercicioName;
                    ttsManager.initQueue(message);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_24.this, MainActivity24.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity finishes this activity and the ones below it in the task that
                // share its affinity, so Back from MainActivity24 does not return to this rest
                // screen.
                finishAffinity();
            }

        };

        countDownTimer.start();

//        BOTON CERRAR RUTINA
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Opens the confirm-exit dialog and pauses. Dismissing the dialog does not resume
                // the countdown.
                new DialogCerrarRutina(Pause_24.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
//    BOTON COMPARTIR APP
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses before handing a plain-text share intent to the system chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);

            }
        });
//        BOTON CONTINUAR
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
             public void onClick(View view) {

//        VOZ SI VOZ CONTINUAR
                if (sharedPref.getBoolean("voz", true)) {
                    // Announces that the workout continues, if voice is on.
                    String message = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(message);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resuming builds a new timer from the time saved at the last tick, because the
                // paused timer is cancelled first and cannot restart.
                long milliSeconds = timeRemaining;

                // Cancelling the current timer first keeps two timers from running at once, for
                // example when continuar is tapped while the countdown is still running, or is
                // triggered from onStart.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // If no tick has run yet, timeRemaining is still 0 and the new timer starts with 0
                // ms.
                countDownTimer = new CountDownTimer(milliSeconds, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same conversion as in the first timer, still based on the full 60
                            // seconds, so a resumed bar continues from where it stopped.
                            int seconds = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(seconds);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Like the first timer, this one follows the "pito" and "voz" settings when it
                    // ends.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String message = ejercicioName;
                            ttsManager.initQueue(message);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_24.this, MainActivity24.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };

                countDownTimer.start();
            }
        });
//    BOTON PAUSA
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing sets only isPaused and not isCanceled. The running timer stops on its
                // next tick, and continuar can resume it.
                isPaused = true;

//        VOZ SI VOZ PAUSA
                if (sharedPref.getBoolean("voz", true)) {
                    String message = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(message);
                }
            }
        });
//    BOTON PREVIOS
        ImageView left =  findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Both flags are set so the running timer cancels itself and onStop does not
                // schedule a resume. Only this activity is finished before MainActivity23 opens.
                isPaused = true;
                isCanceled = true;

//        VOZ SI VOZ PREVIOS
                if (sharedPref.getBoolean("voz", true)) {
                    String message = ejercicio0Name;
                    ttsManager.initQueue(message);
                }
                Intent intent = new Intent(Pause_24.this, MainActivity23.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
//    BOTON SIGUIENTES



        ImageView right =  findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Skips the rest and opens the same screen as when the countdown ends, but
                // finishes only this activity instead of calling finishAffinity.
                isPaused = true;
                isCanceled = true;
//        VOZ SI VOZ SIGUIENTES
                if (sharedPref.getBoolean("voz", true)) {
                    String message = ejercicioName;
                    ttsManager.initQueue(message);
                }
                Intent intent = new Intent(Pause_24.this, MainActivity24.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


    }

// ON GIFIMAGE START AND STOP

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts every time the screen becomes visible, even when the countdown stays
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the continuar listener, which resumes from timeRemaining and also
            // speaks the continue message if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is saved for resuming. A screen that was already paused or
        // cancelled stays that way when it comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

//        DIALOGO BACK
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can also be dismissed with Back or a tap outside, which, like
            // the close and continue buttons, leaves the countdown paused.
            dialog.setCancelable(true);
            // The transparent window background lets the shape defined in the dialog layout show.
            dialog.getWindow().setBackgroundDrawable(new  ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir =  dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar =  dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled stops the countdown at its next tick, then the screen closes and
                    // the routine's class activity opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno8.class));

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

//BACK
    @Override
    public void onBackPressed() {
        // super is not called, so Back never leaves directly and always goes through the exit
        // dialog, which pauses the countdown.
        new DialogCerrarRutina(Pause_24.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Loads the bottom banner ad
     */
    private void setUpBottomBanner() {
        // addTestDevice marks the device with DEVICE_ID so it receives test ads instead of live
        // ones.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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

    /**
     * Resumes the bottom banner
     */
    @Override
    public void onResume() {
        super.onResume();
        // The null check covers the case where findViewById found no banner view in the layout.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Pauses the bottom banner
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Destroys the bottom banner
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }



}
