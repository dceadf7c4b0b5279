/*
 * Runs one timed exercise screen. It shows the exercise's animated GIF and title, counts 35
 * seconds down on a text view and progress bar, and then moves to P5 with an optional whistle and
 * spoken announcement. Pause, resume and navigation share the isPaused, isCanceled and
 * timeRemaining fields. A paused timer cancels itself on its next tick, and resuming builds a new
 * timer from the last stored remaining time. onStop and onStart use the same pause and resume
 * path, and a custom dialog gates leaving the routine. Subscription flags in a named preferences
 * file decide whether a bottom ad banner loads.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent18.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent18.Clase6Nivel1Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent18.DialogInfoClases6Nivel1Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent18.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent18.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M4 extends AppCompatActivity {
    /**
     * Exercise data set once in onCreate; the name is spoken by the left button, and the next name
     * is spoken on finish or by the right button.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;

    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * When true, the next tick cancels the running timer instead of updating the display; most
     * buttons and dialogs set it.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen (left, right, exit). Like isPaused, it makes the next tick
     * cancel the timer.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick. It stays 0 until the first tick, so resuming
     * before then starts a zero-length timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Records that onStop interrupted a running countdown, so that onStart resumes it.
     */
    private boolean resumeOnStart = false;
    /**
     * Countdown length in seconds. Besides setting the start time, it is the divisor base that
     * scales ticks into progress.
     */
    private int duration;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    /**
     * Named preferences file that holds only the subscription flags. The voice and whistle
     * settings live in the default preferences.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Missing keys read as false, so a flag never written counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item_name) {
        return getPreferenceObject().getBoolean(item_name, false);
    }

    /**
     * commit() writes synchronously, so a read made right after sees the new value.
     */
    public void saveSubscribeItemValueToPref(String item_name, boolean item_status) {
        getPreferenceEditObject().putBoolean(item_name, item_status).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so rotation never recreates the activity and restarts the countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClase6Nivel1 = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClase6Nivel1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel1Entreno18 dialogInfoClases6Nivel1Entreno18 = new DialogInfoClases6Nivel1Entreno18(M4.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z12);
        ejercicioDesc = getResources().getString(R.string.Desc_z12);
        ejercicioGif = "z12.gif";
        ejercicioVideo = "voRLqCVuFsA";
        ejercicioNext = getResources().getString(R.string.z45);

        final ImageView ejercicioImage = (ImageView) findViewById(R.id.image);
        final TextView ejercicioTitulo = (TextView) findViewById(R.id.titulo);

        ejercicioImage.setImageResource(R.drawable.clases_06);

        ejercicioTitulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is swallowed and the view is left without
        // frames; the rest of setup still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}

        // Final copies captured by the info listener below, which passes them to DetailActCls.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;


        ImageView ejer4 = (ImageView) findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opening the detail screen pauses the countdown, and it stays paused until the
                // continue button is pressed.
                Intent intent = new Intent(M4.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });


        // Default preferences supply the "voz" (speech) and "pito" (whistle) switches, both read
        // with true as the default.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsed as seconds: 35 becomes a 35000 ms timer below, and a progress divisor of 350.
        duration = Integer.parseInt(/*  TIEMPO PREOSITIVO */ "35");
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides whether ads load. The nested checks apply the same GONE
        // visibility again, so a user with only the biyearly or yearly flag still gets
        // setUpBottomBanner().
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // función de desactivar el banner
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                // función de desactivar el banner
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    // función de desactivar el banner
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner(); // Función de banner
        }

        /*  LÓGICA DE COMPONENTES  */

        // CABEZERA  ---  1. BOTON CONTINUAR  1.1. REANUDA LOS EJERCICIOS
        ImageView buttonComenzar = (ImageView) findViewById(R.id.continuar);
        buttonComenzar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resuming cancels the old timer and builds a new one from the saved remaining
                // time.
                long duration = timeRemaining;
                // Cancelling the previous instance keeps two timers from ticking and both reaching
                // onCountdownFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duration, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // A paused or abandoned timer stops itself on its next tick, so up to 100
                        // ms can pass before it does.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is the remaining time scaled by duration*10. With 35 s,
                            // 35000 ms gives 100, 17500 ms gives 50 and 349 ms gives 0, because
                            // the division truncates.
                            int progress = (int) (millisUntilFinished / (M4.this.duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // ttsManager is created near the end of onCreate, after this listener is attached,
                // so it exists by the time any click runs.
                if (sharedPref.getBoolean("voz", true)) {
                    String sContinuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sContinuar);
                }
            }
        });

        // CABEZERA  ---  2. BOTON PAUSA  2.1. PAUSA LOS EJERCICIOS
        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pause only sets a flag; the timer keeps running until its next tick sees
                // isPaused and cancels itself, while timeRemaining keeps the value for the
                // continue button.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String sPausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sPausa);
                }
                isPaused = true;
            }
        });

        // CABEZERA  ---  3. BOTON IZQUIERDO  3.1. PAUSA LOS EJERCICIOS Y TE VAN A LA FUNCIÓN QUE NECESITAS
        ImageView buttonIzquierdo = (ImageView) findViewById(R.id.left);
        buttonIzquierdo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags before finish() means any tick still queued cancels the timer
                // instead of touching the views.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sPausa = getResources().getString(R.string.pausa);
                    String sEjercicioName = ejercicioName;
                    ttsManager.initQueue(sPausa + sEjercicioName);
                }
                // P4 is the previous step. The transition is disabled, and this activity finishes
                // so that back does not return to a stopped timer.
                Intent intent = new Intent(M4.this, P4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // CABEZERA  ---  4. BOTON DERECHO  4.1. PAUSA LOS EJERCICIOS Y TE VAN A LA FUNCIÓN QUE NECESITAS
        ImageView buttonDerecho = (ImageView) findViewById(R.id.right);
        buttonDerecho.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sPausa = getResources().getString(R.string.pausa);
                    String sEjercicioNext = ejercicioNext;
                    ttsManager.initQueue(sPausa + sEjercicioNext);
                }
                // Same exit as the timer finishing (onCountdownFinish), minus the whistle and the
                // progress reset.
                Intent intent = new Intent(M4.this, P5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // CABEZERA  ---  5. BOTON CERRAR  5.1. PAUSA LOS EJERCICIOS Y SALE LA ALERTE DIALOG FUNCION
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor. The countdown stays paused after
                // it is dismissed until the continue button is pressed.
                DialogCerrarRutina dialogInit = new DialogCerrarRutina(M4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // CABEZERA  ---  6. BOTON COMPARTIR  6.1. PAUSA LOS EJERCICIOS Y PERMITE COMPARTIR LA APP
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Plain-text ACTION_SEND with the app's store page, routed through a chooser so
                // the user picks the sharing app.
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                String link = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, link);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so it drains from the opposite end as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);


        // Speech starts only after init(this); the listeners above call initQueue only when "voz"
        // is enabled.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // Initial timer with 100 ms ticks. Its onTick and onFinish match the resume timer, and
        // both end in onCountdownFinish.
        long duration = this.duration * 1000;
        countDownTimer = new CountDownTimer(duration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (M4.this.duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared before performClick so that the resume happens once. The click also
        // speaks the continue prompt when voice is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is interrupted and marked for resume. A countdown the user
        // already paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    // 8. PERMITE LA SALIDA O APARICIÓN DE LA FUNCION ALERTDIALOG
    private class DialogCerrarRutina {
        /**
         * Builds and shows a titleless dialog with a transparent window background. Close and
         * Continue only dismiss it, leaving the countdown paused, while Exit leaves the routine.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView closeButton = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            closeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // finishAffinity() closes this activity and those below it in the task. The
                    // routine overview screen is then started fresh, so back cannot return to this
                    // exercise.
                    isCanceled = true;
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno18.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    // 9. Al terminar el tiempo, anuncia y pasa al siguiente ejercicio
    private void onCountdownFinish() {
        // Reached only when a timer runs to zero without being cancelled by a pause or exit on a
        // tick.
        progressBar.setProgress(0);
        // The whistle ("pito") and the spoken next exercise ("voz") are switched independently;
        // both default to on.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String sPausa = getResources().getString(R.string.pausa);
            String sEjercicioNext = ejercicioNext;
            ttsManager.initQueue(sPausa + sEjercicioNext);
        }
        // The next step is always P5, matching the right button.
        Intent intent = new Intent(this, P5.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /* BANNER A SI COMO TODAS LAS FUNCIONES */
    private void setUpBottomBanner() {
        // The request is built with a registered test device ID; the listener's callbacks have no
        // bodies and do nothing.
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
        // The banner reference comes from findViewById in onCreate, and it also exists when
        // subscribed but hidden, so these lifecycle forwards run either way.
        if (mBottomBanner != null){
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null){
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null){
            mBottomBanner.destroy();
        }
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit confirmation and pauses the countdown instead of leaving, so leaving
        // needs the dialog's Exit button.
        DialogCerrarRutina dialogInit = new DialogCerrarRutina(M4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


}
