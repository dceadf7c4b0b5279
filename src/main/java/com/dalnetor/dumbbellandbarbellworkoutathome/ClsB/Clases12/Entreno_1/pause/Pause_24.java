/*
 * Runs a ten-second rest countdown before the exercise screen MainActivity24 in a giant-set
 * routine, showing that exercise's title, animated GIF and a detail link while the time runs down.
 * One CountDownTimer updates the text and progress bar and records the milliseconds left in
 * timeRemaining. The pause, info, share, close and back actions only raise isPaused, and the next
 * tick then cancels the timer. The continue button, also triggered from onStart after an onStop
 * interruption, replaces the timer with a new one started from timeRemaining. When the countdown
 * ends or a skip button is used, the screen may whistle and hands a phrase to the TTS manager,
 * then opens the next or previous exercise screen.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.Clase12ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.workouts.MainActivity24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_24 extends AppCompatActivity {

    /**
     * Filled in onCreate from resources and fixed literals. ejercicioName is announced on finish
     * or skip-next, and ejercicio0Name is announced when skipping back.
     */
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private int duration;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Every tick reads isPaused and isCanceled, and either one being true makes the running timer
     * cancel itself on that tick, so they are stop requests rather than immediate stops.
     * isCanceled also keeps onStop from scheduling an automatic resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Remaining milliseconds as seen by the latest tick. It stays 0 until the first tick runs, and
     * the continue button starts its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart resumes it exactly
     * once.
     */
    private boolean resumeOnStart = false;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    public static final String PREF_FILE = "MyPrfDB";

    /**
     * GET SharedPreferences of PREF_FILE
     *
     * @return SharedPreferences object
     */
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE, so the subscription flags live in a file that only this app can
        // open.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String prefName) {

        // A key that was never saved reads as false, so the banner shows until a subscription flag
        // has been stored as true.
        return getPreferenceObject().getBoolean(prefName, false);
    }

    /**
     * Save value to sharedPreference
     */
    public void saveSubscribeItemValueToPref(String prefName, boolean value) {
        // commit writes synchronously on the calling thread, and its boolean result is ignored
        // here.
        getPreferenceEditObject().putBoolean(prefName, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicio0Name = getResources().getString(R.string.man_m1_21);
        ejercicioName = getResources().getString(R.string.barra_m1_13);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m1_13);
        ejercicioGif = "barra_m1_13.gif";
        ejercicioVideo = "MqrHz96JmvU";

        //TextView titulo del ejercicio
        TextView nombreEjercicio = (TextView) findViewById(R.id.titulo);
        nombreEjercicio.setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        byte[] bytes = null;
        // If the asset cannot be opened or read, the IOException is swallowed. The GIF view then
        // stays empty, while the screen and timer go on as normal.
        try {
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }


        //ImageView Icono ejercicios
        ImageView ejercicios = (ImageView) findViewById(R.id.ejer24);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        //ImageView bannerSup
        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_01);

        //Detalles del ejercicio
        final String finalNombreEjercicio = ejercicioName;
        final String finalDescripcion = ejercicioDesc;
        final String finalEjercicioGif = ejercicioGif;
        final String finalEjercicioVideo = ejercicioVideo;

        LinearLayout mLinearLayout = (LinearLayout) findViewById(R.id.info);
        mLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the detail screen only requests a pause. Because isPaused is already
                // true when this activity stops, onStop schedules no auto-resume, so the user must
                // press continue on return.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_24.this, DetailActCls.class);
                intent.putExtra("titulo", finalNombreEjercicio);
                intent.putExtra("desc", finalDescripcion);
                intent.putExtra("gif", finalEjercicioGif);
                intent.putExtra("video", finalEjercicioVideo);
                startActivity(intent);
            }
        });



        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any active subscription hides the banner
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Pause length in seconds. With 10, the first timer runs 10 * 1000 = 10000 ms and ticks
        // every 100 ms.
        duration = Integer.parseInt("10");
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn mirrored as its progress falls toward zero.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

// start manually
        ttsManager = new TTSManager();
        // Initialised here, before any timer callback or button can hand it text.
        ttsManager.init(this);


        long millisecond = duration * 1000;

        //Boton info
        ImageView bInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        bInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoGiantSet(Pause_24.this);
            }
        });

        // The progress formula millis / (duration * 10) maps the full duration onto 0–100. For
        // example, 10000 / 100 = 100 at the start, and 4500 / 100 = 45 with 4.5 s left.
        countDownTimer = new CountDownTimer(millisecond, 100) {
            @Override
            public void onTick(long millis) {
                if (!isPaused && !isCanceled) { // check for pause
                    // Integer division truncates, so 4500 ms is shown as 4.
                    textView.setText(String.valueOf(millis / 1000));
                    int progress = (int) (millis / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millis; // Track the remaining time
                } else {
                    // Cancelling from inside a tick is how every pause request actually stops this
                    // timer, and timeRemaining keeps the value from the previous tick.
                    cancel(); // Stop the timer
                }
            }

            @Override
            public void onFinish() {

                //Pito del final del ejercicio
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                //Voz del pitito al iniciar el ejercicio
                if (sharedPref.getBoolean("voz", true)) {
                    String charsequence = ejercicioName;
                    ttsManager.initQueue(charsequence);
                }


                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_24.this, MainActivity24.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also finishes the activities below this one in the task that
                // share its affinity, so going back from MainActivity24 does not land on this
                // pause screen.
                finishAffinity();
            }

        }.start();



        // button close
        ImageView bCerrrar = (ImageView) findViewById(R.id.buttonClose);
        bCerrrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing the dialog without leaving keeps the countdown stopped until continue
                // is pressed.
                new DialogCerrarRutina(Pause_24.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        //Boton compartir
        ImageView bCompartir = (ImageView) findViewById(R.id.buttonShare);
        bCompartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // isPaused is raised before the chooser opens, so onStop will not schedule an
                // auto-resume and the countdown stays paused on return.
                isPaused = true;


                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        // Boton continuar
        ImageView bContinuar = (ImageView) findViewById(R.id.continuar);
        bContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Voz al continuar
                if (sharedPref.getBoolean("voz", true)) {
                    String charsequence = Pause_24.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(charsequence);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Set the timer value to the remaining time
                long millisecond = timeRemaining;

                // Cancelling the old timer first keeps two timers from updating the same views and
                // timeRemaining when continue is pressed while the countdown is still running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer repeats the first one's tick and finish logic over the remaining
                // time only, while the progress formula still divides by the full duration. So
                // 4500 ms left resumes the bar at 45, and if no tick had run yet, timeRemaining is
                // 0 and the timer starts with no time left.
                countDownTimer = new CountDownTimer(millisecond, 100) {
                    @Override
                    public void onTick(long millis) {
                        if (!isPaused && !isCanceled) { // check for pause
                            textView.setText(String.valueOf(millis / 1000));
                            int progress = (int) (millis / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millis; // Track the remaining time
                        } else {
                            cancel(); // Stop the timer
                        }
                    }

                    @Override
                    public void onFinish() {
                        //Voz del pitito al iniciar el ejercicio
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String charsequence = ejercicioName;
                            ttsManager.initQueue(charsequence);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_24.this, MainActivity24.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //Boton pausa
        ImageView bPause = (ImageView) findViewById(R.id.pausa);
        bPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Pausing only raises the flag, and the running timer cancels itself on its next
                // tick.
                isPaused = true;

                //Voz al pausar
                if (sharedPref.getBoolean("voz", true)) {
                    String charsequence = Pause_24.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(charsequence);
                }


            }
        });

//Boton Siguiente prev // skip
        ImageView skip_prev = (ImageView) findViewById(R.id.left);
        skip_prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // Both flags are set, so any pending tick cancels the timer and onStop does not
                // schedule a resume. Unlike the finish path, finish() here closes only this
                // screen.
                isCanceled = true;

                //Voz del pitito al iniciar el ejercicio
                if (sharedPref.getBoolean("voz", true)) {
                    String charsequence = ejercicio0Name;
                    ttsManager.initQueue(charsequence);
                }


                Intent intent1 = new Intent(Pause_24.this, MainActivity23.class);
                startActivity(intent1);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Boton Siguiente next // skip
        ImageView skip_next = (ImageView) findViewById(R.id.right);
        skip_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // Skipping ahead reaches the same screen as a finished countdown, but it plays no
                // whistle and uses finish rather than finishAffinity.
                isCanceled = true;

                //Voz del pitito al iniciar el ejercicio
                if (sharedPref.getBoolean("voz", true)) {
                    String charsequence = ejercicioName;
                    ttsManager.initQueue(charsequence);
                }


                Intent intent1 = new Intent(Pause_24.this, MainActivity24.class);
                startActivity(intent1);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even while the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking continue in code reuses its resume path, so the continue phrase is also
            // handed to the TTS manager when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was running when the activity left the foreground is resumed
        // later. One already paused or cancelled stays as it was.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {

        // Back opens the close dialog instead of leaving, and pauses the countdown.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    //Clase del cuadro de dialogo de cerrar una rutina
    private class DialogCerrarRutina {

        /**
         * Constructing the object builds and shows a title-less dialog with a transparent window
         * background, and the instance itself is not kept.
         */
        private DialogCerrarRutina(Context mContext) {
            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView bCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            // buttonSalir leaves the routine, while buttonContinuar and bCerrar only dismiss.
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            bCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finish so that onStop does not schedule a resume.
                    // Clase12ActivityEntreno1 is then started.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno1.class));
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


    //Cargar el banner de publicidad en la par inferior de la pantalla.
    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device, and the listener's callbacks only call
        // their super methods.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();

            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // The ad view is resumed, paused and destroyed along with the activity, even when it is
        // hidden for subscribers.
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
