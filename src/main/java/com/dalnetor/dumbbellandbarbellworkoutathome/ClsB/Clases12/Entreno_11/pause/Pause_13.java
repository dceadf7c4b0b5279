/*
 * Runs a 60-second rest screen before the next exercise, showing that exercise's title, an
 * animated GIF from assets, and links to its details. onCreate wires the views, the ad banner and
 * text-to-speech, then starts a countdown that ticks every 100 ms. The handlers share the isPaused
 * and isCanceled flags; a running timer cancels itself on its next tick once either flag is set.
 * The Continuar button builds a fresh timer from timeRemaining, and onStop/onStart use the same
 * path to pause and auto-resume. Finishing, or tapping right, opens MainActivity13; tapping left
 * opens MainActivity12; the exit dialog opens Clase12ActivityEntreno11.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_11.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_11.Clase12ActivityEntreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_11.DialogInfoClase9Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_11.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_11.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_13 extends AppCompatActivity {

    /**
     * Created and initialised in onCreate; every spoken cue (continue, pause, exercise names) is
     * queued through it.
     */
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Rest length in seconds; it sets the first timer's length and scales the progress bar in
     * every timer.
     */
    private int duration;
    private SharedPreferences sharedPref;
    /**
     * Set by every button that pauses or leaves the screen; each tick checks it, so the countdown
     * stops within one 100 ms tick.
     */
    private boolean isPaused = false;
    /**
     * Set only when leaving via the arrows or the exit dialog; together with isPaused it keeps
     * onStop from scheduling a resume.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a tick; Continuar starts its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart resumes it once and clears the
     * flag.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    /**
     * Holds the subscription flags; this file is separate from the default preferences that hold
     * the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    //Nombre del ej 0
    String ejercicio0Name;

    //Datos del ejercicio
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    //----------------------SHARED PREFERENCE----------------------
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never stored reads as false, so it counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously; its success result is discarded.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    //----------------------SHARED PREFERENCE----------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Vertical--------
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        //Titulo Ej 0
        ejercicio0Name = getResources().getString(R.string.barra_m3_9);

        //Ejercicio
        //Nombre
         ejercicioName = getResources().getString(R.string.man_m3_21);
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);
        // Used only as an extra for the detail screen, not shown here.
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_21);
        //Gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The same asset name is read below and passed to DetailActCls.
        ejercicioGif = "man_m3_21.gif";
        try {
            // The whole GIF is read into memory; on IOException the view stays empty and the
            // countdown is unaffected.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        //Image informativa
        ((ImageView) findViewById(R.id.ejer13)).setImageResource(R.drawable.ic_ejercicios);
        ((ImageView) findViewById(R.id.ejer13)).setColorFilter(ContextCompat.getColor(this.getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_09);
        //Video
        ejercicioVideo = "v7aAWNSzuS8";
        //Click boton info ejercicio
        final String titulo = ejercicioName, desc = ejercicioDesc, gif = ejercicioGif, video = ejercicioVideo;
        LinearLayout buttonInfoEjer = (LinearLayout) findViewById(R.id.info);
        // Opening details pauses the countdown through the flag; onStop then sees isPaused and
        // does not schedule a resume, so the user must tap Continuar on return.
        buttonInfoEjer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_13.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //--------iniciando pub PlayStore------
        //--------iniciando pub PlayStore------
        //--------iniciando pub PlayStore------
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides whether the banner is hidden; the nested checks set GONE
        // again, and a true biyearly or yearly flag alone still loads the ad.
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
        //--------iniciando pub PlayStore------
        //--------iniciando pub PlayStore------
        //--------iniciando pub PlayStore------

        //----------------------------Inicio del timer
        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);
        //Inicio Sonidos
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Rest length is fixed at 60 seconds here.
        final String defTiempo = "60";
        duration = Integer.parseInt(defTiempo);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating 180 degrees mirrors the bar, so it drains from the opposite side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Cast to long before multiplying; 60 * 1000 = 60000 ms.
        long timeout = (long) duration * 1000;

        //Info button
        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // custom dialog
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno3(Pause_13.this);
            }
        });

        // Ticks every 100 ms so the progress bar moves smoothly rather than once per second.
        countDownTimer = new CountDownTimer(timeout, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                // Pausing never stops the timer directly; the next tick sees a flag and cancels
                // this timer.
                if (isPaused || isCanceled) {
                    this.cancel();
                } else {
                    // Integer division truncates, so 59950 ms shows 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Smooth code
                    int i = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(i);
                    // Saved on every tick so a later Continuar resumes from the last shown point.
                    timeRemaining = millisUntilFinished;

                }
            }
            @Override
            public void onFinish() {
                //Inicio Sonidos
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also finishes the activities below this one in the task, so back
                // from the next exercise does not return here.
                finishAffinity();
            }
        }.start();

        //----------------------------Fin del timer

        //Cerrar rutina
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        // The dialog is shown and the countdown is paused by flag; dismissing the dialog does not
        // restart it.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // custom dialog
                new DialogCerrarRutina(Pause_13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Compartir
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Plain-text share of the store link through the system chooser.
                Intent sendIntent = new Intent();
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setAction(Intent.ACTION_SEND);
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //-----------------------------BOTONES----------------------------

        //Boton Continuar
        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        // Resumes the countdown. Voice and timer steps also run when onStart triggers this button
        // programmatically.
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                // Both flags must be cleared before the new timer starts, or its first tick would
                // cancel it.
                isPaused = false;
                isCanceled = false;
                final long l = timeRemaining;

                // Cancelling the old timer keeps a single timer updating the views and opening the
                // next screen.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Example: paused at 42300 ms, the new timer runs 42.3 s and the bar continues
                // from 70, because scaling still uses duration.
                countDownTimer = new CountDownTimer(l, 100) {

                    // Same tick logic as the first timer, so pause and cancel behave identically
                    // after a resume.
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            this.cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Smooth code
                            int i = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(i);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejercicioName);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //Boton Pause
        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        // Pause only sets the flag; timeRemaining keeps the last tick's value for Continuar.
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        //Boton Cambiar Ejercicio Anterior
        ImageView buttonAtras = (ImageView) findViewById(R.id.left);
        buttonAtras.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){

                // Setting both flags stops the timer on its next tick and keeps onStop from
                // requesting a resume.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicio0Name);
                }

                // Unlike the finish path, plain finish() keeps the activities below this one.
                Intent intent = new Intent(Pause_13.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Boton Cambiar Ejercicio Siguiente
        ImageView buttonSiguiente = (ImageView) findViewById(R.id.right);
        // Skips the rest of the pause; the announcement and target match the timer's finish, but
        // the stack below is kept.
        buttonSiguiente.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }

                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }
    /**
     * Restarts the GIF on each visible start; on the first start resumeOnStart is false, so the
     * timer from onCreate just keeps running.
     */
    @Override//-----------------------START
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming through performClick runs the same spoken cue and timer rebuild as a user
            // tap.
            findViewById(R.id.continuar).performClick();
        }
    }
    /**
     * Only a running timer is marked for resume; a screen the user paused stays paused on return.
     */
    @Override//-----------------------STOP
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly here instead of waiting for a tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    /**
     * Back does not leave directly; it opens the exit dialog and pauses the countdown.
     */
    @Override//-----------------------BACKPRESSED
    public void onBackPressed(){
        new DialogCerrarRutina(Pause_13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    //-----------------------------DIALOGOS----------------------------
    private class DialogCerrarRutina {
        /**
         * Builds and shows the dialog in the constructor; the instance is not kept anywhere.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap dismisses it like the close buttons, and the
            // countdown stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss(); }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Marks the rest as cancelled so onStop does not schedule a resume, then
                    // leaves to Clase12ActivityEntreno11.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno11.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) { dialog.dismiss(); }
            });
            dialog.show();
        }
    }

    //--------iniciando pub PlayStore------
    //--------iniciando pub PlayStore------
    //--------iniciando pub PlayStore------
    private void setUpBottomBanner() {
        // The request is built with DEVICE_ID registered as a test device.
        final AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(request);
        // The listener is attached after loadAd; both callbacks do nothing.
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
        // The banner follows the activity lifecycle even when hidden for subscribers, since the
        // view always exists.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pausing the banner while the activity is paused.
            mBottomBanner.pause();
        }
    }
    /**
     * Called before the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the banner when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }
    //--------iniciando pub PlayStore------
    //--------iniciando pub PlayStore------
    //--------iniciando pub PlayStore------
}
