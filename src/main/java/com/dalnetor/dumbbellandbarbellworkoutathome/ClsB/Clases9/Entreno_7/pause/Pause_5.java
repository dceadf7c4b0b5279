/*
 * Runs a 60-second rest countdown between two exercise screens of a workout, showing the upcoming
 * exercise's title, looping GIF and a link to its details, then opens the next exercise screen. A
 * CountDownTimer ticking every 100 ms updates a seconds label and a progress bar and records the
 * time left. Pausing only sets the isPaused or isCanceled flag, which the next tick checks before
 * cancelling itself; resuming builds a fresh timer from the recorded time. The pause, continue,
 * close, share, info and previous/next handlers, the back key and onStop/onStart all steer the
 * countdown through those same flags. Whistle and spoken cues depend on the "pito" and "voz"
 * default preferences, and an ad banner loads unless the stored monthly subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_7.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_7.Clase9ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_7.DialogInfoClase9Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_7.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_7.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity {

    /**
     * Name of the preferences file that holds the subscription flags; it is read and written only
     * through the helpers below, apart from the default preferences that hold the sound settings.
     */
    public final static String PREF_FILE = "MyPrfDB";

    /**
     * Passed to the ad request builder in setUpBottomBanner as a test device id.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * ejercicio0Name is spoken when moving back and ejercicioName when moving forward or when the
     * rest ends; onCreate sets both from the same string resource.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;

    private AdView mBottomBanner;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Rest length in seconds; it sets the timer length and is also the divisor that scales the
     * progress bar.
     */
    private int duration;

    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;

    /**
     * Either flag being true makes the next tick cancel the running timer; the continue handler
     * clears both before starting a new one.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a tick that was still running, so a resumed timer starts
     * from where the display stopped.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it halted a running countdown, so onStart resumes that case and
     * never undoes a pause the user chose.
     */
    private boolean resumeOnStart = false;


    /**
     * Mode 0 opens the file as private to the app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }


    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }


    /**
     * A key that was never written reads as false, so an unknown subscription counts as not
     * bought.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(itemId, false);
    }


    public void saveSubscribeItemValueToPref(String itemId, boolean purchased) {
        // commit writes synchronously; its boolean success result is ignored.
        getPreferenceEditObject().putBoolean(itemId, purchased).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name=getResources().getString(R.string.barra_m3_1);
        ejercicioName=getResources().getString(R.string.barra_m3_1);
        ejercicioDesc=getResources().getString(R.string.Desc_barra_m3_1);
        ejercicioGif="barra_m3_1.gif";
        ejercicioVideo="UXKtMxFOe6M";


        TextView titulo =findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        //GIF
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory; if the asset can't be opened, the view stays
            // empty and setup carries on.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }
        ImageView ejer=findViewById(R.id.ejer5);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image=findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);
        //INFO

        final String titulo2=ejercicioName;
        // Final copies so the anonymous click listener can capture them.
        final String desc=ejercicioDesc;
        final String gif=ejercicioGif;
        final String video=ejercicioVideo;

        LinearLayout infoEjercicio=(LinearLayout) findViewById(R.id.info);
        infoEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The flag is set before the detail screen covers this one, so onStop sees a
                // paused timer and doesn't set resumeOnStart; on return the rest stays paused
                // until continue is pressed.
                isPaused = true;
                Intent intent = new Intent(Pause_5.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: when it is true the banner is hidden (the inner checks
        // hide it again), and when it is false the ad loads whatever the other two flags hold.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }
        TextView textPausa =findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String time = "60";
        // Parses "60" to 60 seconds.
        duration = Integer.parseInt(time);

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar empties from the opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 * 1000 gives 60000 ms for the first timer.
        long durationInMillis = duration * 1000;

        // INFO CLASES
        ImageView info =findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno7(Pause_5.this);

            }
        });


        // TIMER
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            // Example: at 30000 ms left the label shows 30 and progress is 30000 / 600 = 50; at
            // 59950 ms it shows 59 and progress 99. Once a flag is set, the following tick cancels
            // instead of updating, so timeRemaining keeps the last running value.
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelar el temporizador si está en pausa o cancelado
                    cancel();
                }
            }

            // Plays the whistle, speaks the next exercise's name, clears the bar and opens the
            // next exercise screen with no transition animation; finishAffinity closes this
            // activity and those below it in the task, so back can't return into the rest.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String voz = ejercicioName;
                    ttsManager.initQueue(voz);
                }
                progressBar.setProgress(0);
                Intent launchNewIntent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(launchNewIntent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        // CERRAR
        ImageView buttonClose =findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog only pauses the countdown; its close and continue buttons just
                // dismiss it, leaving the timer stopped.
                new DialogCerrarRutina(Pause_5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        // COMPARTIR
        ImageView buttonShare =findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                String url = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, url);
                // Shows the system chooser so the user picks the app that sends the store link.
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        // CONTINUAR
        ImageView continuar =findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Speaks the resume cue when voice is enabled.
                if (sharedPref.getBoolean("voz", true)) {
                    String vozWeiter  = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(vozWeiter);
                }

                gifImageView.startAnimation();
                isPaused = false;
                // Both flags must be false or the new timer would cancel itself on its first tick.
                isCanceled = false;
                // Resuming starts a new timer from the last saved remaining time, after the old
                // one is cancelled.
                long continuarDurationMillis = timeRemaining;
                // Iniciar el nuevo contador con el tiempo restante
                if (countDownTimer != null) {
                    // Cancels the previous timer so two timers never tick and write timeRemaining
                    // at once.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(continuarDurationMillis, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor still uses the full 60 s, so a resumed bar stays on the
                            // same scale: resuming from 24000 ms shows 40.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancelar el temporizador si está en pausa o cancelado
                            cancel();
                        }
                    }

                    // Same end-of-rest path as the first timer: cues, then the next screen and
                    // finishAffinity.
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String vozEjercicio = ejercicioName;
                            ttsManager.initQueue(vozEjercicio);
                        }

                        // Realizar acciones cuando finaliza el segundo contador
                        progressBar.setProgress(0);
                        Intent launchNewIntent = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(launchNewIntent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // PAUSA
        ImageView pausa =findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Stops the GIF and sets the flag; the timer cancels itself on its next tick,
                // within about 100 ms.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String vozPause  = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(vozPause);
                }
            }
        });


        // LEFT
        ImageView left =findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set before leaving so the timer cancels at its next tick and
                // onStop doesn't arrange a resume; finish closes only this screen on the way back
                // to the previous exercise.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String voz = ejercicio0Name;
                    ttsManager.initQueue(voz);
                }
                Intent launchNewIntent = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(launchNewIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // RIGHT
        ImageView right =findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Skips the rest of the countdown and opens the same screen the timer would open
                // at the end, but closes only this activity.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String voz = ejercicioName;
                    ttsManager.initQueue(voz);
                }
                Intent launchNewIntent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(launchNewIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });




    }

    // DIALOG CERRAR RUTINA
    private class DialogCerrarRutina {
        /**
         * The dialog is built and shown inside the constructor, so callers create an instance only
         * for that effect and keep no reference.
         */
        private DialogCerrarRutina(final Context context) {

            Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView close=dialog.findViewById(R.id.buttonCerrar);
            final Button salir=dialog.findViewById(R.id.buttonSalir);
            final Button continuar=dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the screen as leaving so the onStop that follows won't schedule a
                    // resume, then opens the class overview screen.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(),Clase9ActivityEntreno7.class));

                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing only closes the dialog; the countdown stays paused until the
                    // continue control is used.
                    dialog.dismiss();
                }
            });


            dialog.show();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF follows visibility: it runs while started and stops once the activity is no
        // longer visible. A countdown onStop paused resumes here.
        gifImageView.startAnimation();
        // Resumes by clicking the continue control in code, which reuses its restart logic and
        // also speaks its resume cue when voice is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Acts only when the countdown is running: it records that onStart should resume, sets the
        // pause flag and cancels at once instead of waiting for the next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    /**
     * Without a super call the back key never leaves directly; it always opens the confirmation
     * dialog and pauses the countdown.
     */
    public void onBackPressed() {
        new DialogCerrarRutina(Pause_5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    private void setUpBottomBanner() {

        // The request is built with the test device id and passed to the banner; both listener
        // callbacks are empty, so loading and closing need no extra handling.
        final AdRequest adRequest = new AdRequest.Builder()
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
                                    }
        );
    }


    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity's resume, pause and destroy to the banner so it follows the
        // screen's lifecycle.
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
