/*
 * Runs a 60-second get-ready countdown before the next exercise. It shows that exercise's title
 * and looping animation, then opens MainActivity16 when time runs out. A single CountDownTimer
 * drives the seconds text and progress bar. The flags isPaused and isCanceled are shared by the
 * button handlers and the lifecycle methods, and they make the running timer cancel itself on its
 * next tick. timeRemaining lets Continuar start a fresh timer from where the old one stopped, and
 * onStop and onStart use resumeOnStart to halt the countdown while the screen is hidden and resume
 * it afterward.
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_7.workouts.MainActivity15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_7.workouts.MainActivity16;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_16 extends AppCompatActivity {

    /**
     * Set by the pause, share, info, close and arrow controls, by back and by onStop; the timer
     * only notices it on its next tick, so the countdown can run up to 100 ms more before it
     * cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left for another screen; like isPaused, only the Continuar
     * button clears it.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a running tick; Continuar builds its new timer from this
     * value, so it lags the true remaining time by at most one 100 ms interval.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop only when the countdown was running, so onStart resumes it only then and a
     * countdown the user paused stays paused.
     */
    private boolean resumeOnStart = false;
    /**
     * Countdown length in seconds; it is also the base of the progress divisor, so changing it
     * rescales both the timer and the bar.
     */
    private int duration;

    String ejercicio0Name, ejercicioGif, ejercicioName, ejercicioDesc, ejercicioVideo;

    /**
     * Name of the preference file holding subscription flags, separate from the default
     * preferences that hold the whistle and voice settings.
     */
    public final static String PREF_FILE = "MyPrfDB";

    private GifImageView gifImageView;

    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;


    /**
     * Opened with mode 0 (private to the app) on every call instead of being cached.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Each call returns a new editor, so a put and its commit must be chained on the same returned
     * object, as saveSubscribeItemValueToPref does.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for an item that was never stored, which treats the user as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }

    /**
     * commit writes synchronously on the calling thread and returns only after the write finishes.
     */
    public void saveSubscribeItemValueToPref(String itemId, boolean purchased) {
        getPreferenceEditObject().putBoolean(itemId, purchased).commit();
    }

    /**
     * AdMob
     */
    // Constantes AdMob
    public final static String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    // AdMob
    private AdView mBottomBanner;



    /**
     * Fills in the exercise title and animation, hides or loads the banner, starts the first
     * 60-second timer and then wires the buttons; every button except Continuar works only by
     * setting the shared flags, never by touching the timer directly.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /**
         * Confirmamos que la orientación esté fijada como vertical/portrait
         */
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        /*
         * Layout a usar
         */
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // ejercicio0Name is spoken when going back to the previous exercise screen; ejercicioName
        // is spoken on finishing or skipping forward.
        ejercicio0Name = getResources().getString(R.string.barra_m3_20);

        ejercicioName = getResources().getString(R.string.man_m3_7);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_7);
        // Asset file name, read from the app's assets below and also passed on to the detail
        // screen.
        ejercicioGif = "man_m3_7.gif";
        ejercicioVideo = "W3dWc1p_JFs";

        TextView textviewTitulo = findViewById(R.id.titulo);
        textviewTitulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // The whole GIF is read into memory at once; a missing or unreadable asset is swallowed,
        // leaving the view empty while later startAnimation and stopAnimation calls still run.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView imgEijercicio = findViewById(R.id.ejer16);
        imgEijercicio.setImageResource(R.drawable.ic_ejercicios);
        imgEijercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imgBarra = findViewById(R.id.image);
        imgBarra.setImageResource(R.drawable.clases_b_09);

        // Final copies for the anonymous click listener below, which can only capture effectively
        // final locals.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // Opening the detail screen pauses the countdown without cancelling it; because isPaused
        // is already true when onStop runs, resumeOnStart stays false and the user must press
        // Continuar on return.
        LinearLayout linearLayoutinfo = findViewById(R.id.info);
        linearLayoutinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Pause_16.this, DetailActCls.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        /**
         * AdMob BannerPauseEjercicio
         */
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner loads only when the monthly flag is false; when it is true the nested checks
        // for the other two plans set the same GONE visibility, so they do not change the result.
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

        /**
         * Pause Ejercicio SOLO TEXTO
         */
        TextView pausa = (TextView) findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        /**
         * Temporizador
         */
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsed from a constant string, giving 60 seconds; durationInMillis below is then 60 *
        // 1000 = 60000.
        duration = Integer.parseInt("60");
        progressBar = findViewById(R.id.progressBar);
        /**
         * Se invierte la ProgressBar
         */
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        /**
         * TTSManager
         */
        ttsManager = new TTSManager();
        // The speech engine is set up before the timer starts, so onFinish and the button handlers
        // can queue speech on it.
        ttsManager.init(this);


        long durationInMillis = this.duration * 1000;
        /**
         * DIALOGO - CUADRO INFORMATIVO
         */
        ImageView buttonInfoDialog = findViewById(R.id.buttonInfoClases);
        buttonInfoDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog instance is not kept; the countdown stays paused after this until
                // Continuar is pressed.
                DialogInfoClase9Entreno7 mDialog = new DialogInfoClase9Entreno7(Pause_16.this);
            }
        });


        /**
         * Temporizador - Voz - Etc
         */

        countDownTimer = new CountDownTimer(durationInMillis, 100L) {
            // Fires every 100 ms; once either flag is set, the next tick cancels this timer
            // instead of updating the display, which is how pausing takes effect.
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division floors, so 59999 ms shows "59" and the last second shows
                    // "0".
                    textView.setText("" + millisUntilFinished / 1000);
                    //progress bar
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    //keeps the remaining time so Continuar can resume the countdown
                    timeRemaining = millisUntilFinished;
                } else {
                    //when paused or canceled, stop the countdown
                    cancel();

                }


            }

            // Runs only if no tick cancelled the timer first; plays the whistle and speaks the
            // next exercise name when enabled, both treated as on when unset, then opens
            // MainActivity16.
            public void onFinish() {

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());

                }

                if (sharedPref.getBoolean("voz", true)) {

                    String textoUno = ejercicioName;
                    ttsManager.initQueue(textoUno);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_16.this, MainActivity16.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so going
                // back from the exercise screen does not return to this countdown.
                finishAffinity();
            }
        }.start();

        /**
         * Cerrar Rutina
         */
        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses the countdown while the close dialog is open; choosing to keep going in
                // the dialog only dismisses it, so the countdown stays paused until Continuar.
                DialogCerrarRutina cuadroDialogo = new DialogCerrarRutina(Pause_16.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        /**
         * btnShare
         */
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        // Sharing pauses the countdown and the animation before opening the system chooser with a
        // plain-text message.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        /**
         * CONTINUAR
         */
        ImageView imgContinuar = (ImageView) findViewById(R.id.continuar);
        // Continuar is the only way a paused countdown restarts: it clears both flags, cancels any
        // current timer and starts a new one from timeRemaining, so the old timer stops before the
        // new one begins. onStart also triggers it to resume after the screen was hidden.
        imgContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true)) {
                    String textoUno = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textoUno);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Copied into a local before the new timer is built, because the new timer's ticks
                // overwrite the field.
                long timeRemaining = Pause_16.this.timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer; a change to one must be copied to
                // the other to keep fresh and resumed countdowns behaving alike.
                countDownTimer = new CountDownTimer(timeRemaining, 100L) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {

                            textView.setText("" + millisUntilFinished / 1000);
                            //progress bar
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            //keeps the remaining time so Continuar can resume the countdown
                            Pause_16.this.timeRemaining = millisUntilFinished;

                        } else {
                            //when paused or canceled, stop the countdown
                            cancel();

                        }
                    }

                    // Opens the same next screen with the same cues as the first timer's finish.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());

                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String textoUno = ejercicioName;
                            ttsManager.initQueue(textoUno);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_16.this, MainActivity16.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        /**
         * Pausa
         */

        ImageView pause = (ImageView) findViewById(R.id.pausa);
        // Pausing only sets the flag; the running timer cancels itself on its next tick and leaves
        // timeRemaining at its last value for Continuar.
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textoUno = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textoUno);
                }
            }
        });

        /**
         * Boton Izquierda
         */
        ImageView btnleft = (ImageView) findViewById(R.id.left);
        // Setting both flags makes the timer cancel on its next tick instead of later opening
        // MainActivity16; finish, unlike finishAffinity, keeps earlier screens in the task.
        btnleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textoUno = ejercicio0Name;
                    ttsManager.initQueue(textoUno);
                }
                Intent intent = new Intent(Pause_16.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        /**
         * Boton derecha
         */
        ImageView btnright = (ImageView) findViewById(R.id.right);
        // Skips the rest of the countdown and goes straight to MainActivity16, announcing the same
        // exercise name the timer would speak on finishing.
        btnright.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textoUno = ejercicioName;
                    ttsManager.initQueue(textoUno);
                }
                Intent intent = new Intent(Pause_16.this, MainActivity16.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    /**
     * Restarts the animation on every return to view. The countdown resumes only when onStop
     * stopped a running one, by simulating a tap on Continuar, which also speaks its cue when
     * voice is on.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is recorded for resumption; isPaused is set first so ticks
        // still pending from the cancelled timer do nothing.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave directly; it opens the same close dialog as the close button and pauses
     * the countdown.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina cuadroDialogo = new DialogCerrarRutina(Pause_16.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }


    /**
     * progress bar
     */
    private ProgressBar progressBar;
    /**
     * Assigned in onCreate before the first timer starts; both timers write to it and to
     * progressBar on each tick.
     */
    private TextView textView;


    /**
     * AdMob
     */
    /**
     * Caragamos AdMob Banners
     */
    private void setUpBottomBanner() {
        // Prepara la solicitud del Anuncio
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Inicia la carga del Anuncio
        mBottomBanner.loadAd(adRequest);

        // The listener is set after loadAd is called and both callbacks are empty, so ad events
        // have no effect on this screen.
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
     * Forwards the lifecycle to the banner even when it was hidden and never loaded; the null
     * check covers the case where onCreate did not reach findViewById.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

    /**
     * CuadroDialogoCerrrarRutina - Cuadro Dialogo para Cerrar Rutina o Cancelar etc...
     */
    private class DialogCerrarRutina {
        /**
         * Builds and shows a dialog with no title and a transparent window background; the caller
         * pauses the countdown around it, and the close icon and Continuar both just dismiss,
         * leaving the countdown paused.
         */
        private DialogCerrarRutina(Context context){

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it with the same effect as Continuar.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonClose = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir   = (Button)dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar   = (Button)dialog.findViewById(R.id.buttonContinuar);


            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled stops any timer still alive, so it cannot open the next exercise
                    // after the user has left for Clase9ActivityEntreno7.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno7.class));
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
}
