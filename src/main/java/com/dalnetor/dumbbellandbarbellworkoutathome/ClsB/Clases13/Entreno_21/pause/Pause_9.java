/*
 * Shows a 60-second rest countdown before the next exercise, with that exercise's title, animated
 * GIF and info, and opens MainActivity9 when time runs out. A CountDownTimer ticking every 100 ms
 * updates the seconds text and a progress bar and saves the milliseconds left. The shared isPaused
 * and isCanceled flags make whichever timer is running cancel itself on its next tick. Resuming
 * builds a new timer from the saved time, and onStop and onStart use resumeOnStart to pause and
 * resume around the activity leaving the screen. A bottom banner ad loads unless a subscription
 * flag is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_21.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_21.Clase13ActivityEntreno21;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_21.DialogInfoClase9Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_21.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_21.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_9 extends AppCompatActivity {

    /**
     * Spoken when the left button goes back to MainActivity8; it is loaded from the same string
     * resource as ejercicioName.
     */
    String ejercicio0Name;

    /**
     * These four values are passed unchanged to DetailActCls from the info area; ejercicioGif is
     * also the asset file name that is read into the GIF view.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;

    /**
     * Holds only the subscription flags. The whistle and voice settings come from the default
     * shared preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private TTSManager ttsManager = null;

    private TextView textView;
    private ProgressBar progressBar;

    /**
     * Rest length in seconds, and the fixed base for progress in both timers, so a resumed timer
     * fills the bar on the same scale.
     */
    private int duration;

    /**
     * Every timer reads these flags on each tick and cancels itself if either is set. Setting one
     * therefore stops the countdown within about 100 ms, and that timer object cannot run again.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    /**
     * The last millisUntilFinished shown; the continue button starts its new timer from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the countdown was running. onStart therefore resumes only a pause
     * the app made itself, never one the user chose.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences sharedPref;

    private AdView mBottomBanner;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key){
        // Absent keys read as false, so a device with no stored flags is treated as not subscribed
        // and shows the banner.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key,boolean value){
        // commit writes synchronously and returns only after the value is stored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.barra_m2_10);

        ejercicioName = getResources().getString(R.string.barra_m2_10);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m2_10);
        ejercicioGif = "barra_m2_10.gif";
        ejercicioVideo = "E_YTRdNN9Z8";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // The whole GIF asset is read into a byte array before being handed to the view. If
        // opening or reading throws IOException, the view is left without an animation and setup
        // carries on.
        InputStream stream = null;
        byte[] bytes = new byte[0];
        try {
            stream = getAssets().open(ejercicioGif);
            bytes = IOUtils.toByteArray(stream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejer1 = (ImageView) findViewById(R.id.ejer9);
        ejer1.setImageResource(R.drawable.ic_ejercicios);
        ejer1.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView foto0 = (ImageView)findViewById(R.id.image);
        foto0.setImageResource(R.drawable.clases_b_09);

        // Copied into effectively final locals so the anonymous click listener below can capture
        // them.
        String finalTitulo = ejercicioName;
        String finalDesc = ejercicioDesc;
        String finalGif = ejercicioGif;
        String finalVideo = ejercicioVideo;
        LinearLayout lInfo = (LinearLayout) findViewById(R.id.info);
        lInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the animation and setting isPaused freezes the countdown while the
                // detail screen is open; only the continue button restarts it.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_9.this, DetailActCls.class);
                intent.putExtra("titulo", finalTitulo);
                intent.putExtra("desc", finalDesc);
                intent.putExtra("gif", finalGif);
                intent.putExtra("video", finalVideo);
                startActivity(intent);
            }
        });

        //Banners
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner, and no ad is then requested.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }else{
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // These default preferences hold the "pito" and "voz" switches, each read with a default
        // of true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String duracion = "60";
        // 60 seconds, which gives durationValue = 60 * 1000 = 60,000 ms below.
        duration = Integer.parseInt(duracion); //en segundos

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain in the opposite direction as progress
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long durationValue = duration * 1000;

        //click listener
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno14(Pause_9.this);
            }
        });

        //iniciar cuenta regresiva

        countDownTimer = new CountDownTimer(durationValue, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                // Runs every 100 ms while active. If either flag is set, the timer cancels itself
                // instead of updating.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 45,999 ms left shows 45.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration * 10 turns milliseconds into hundredths of the full
                    // rest: 45,000 / (60 * 10) = 75, and the value reaches 0 at the end.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    //guardamos el tiempo restante
                    timeRemaining = millisUntilFinished;
                } else {
                    // A cancelled timer is not restarted; the continue handler always builds a
                    // fresh one.
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                // Whistle and voice cue are on unless the user turned them off in settings.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String textoAVoz = ejercicioName;
                    ttsManager.initQueue(textoAVoz);
                }

                progressBar.setProgress(0);
                Intent siguiente = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(siguiente);
                overridePendingTransition(0,0);
                // finishAffinity closes this activity and those below it in the task, so back from
                // MainActivity9 does not return to this rest screen.
                finishAffinity();
            }
        }.start();

        //boton cerrar actividad mostrar Dialogo
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog only offers leaving or dismissing. Dismissing leaves the countdown
                // paused until the continue button is pressed.
                new DialogCerrarRutina(Pause_9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //boton share
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The countdown pauses while the share chooser is open. The text shared is the
                // app's store listing.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //boton continuar
        ImageView bContinuar = (ImageView) findViewById(R.id.continuar);
        bContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Announces that the rest resumes before the new timer starts.
                if (sharedPref.getBoolean("voz", true)) {
                    String textoAVoz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textoAVoz);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // This local shadows the duration field, which is why the new timer reaches the
                // field through Pause_9.this.duration.
                long duration = timeRemaining;

                // A fresh timer replaces the old one, which is cancelled first. It shares the
                // same flags, so later pauses stop it the same way.
                if (countDownTimer != null) {
                    // Cancelling the old timer first keeps two timers from ticking at once and
                    // from both calling onFinish, which would open MainActivity9 twice.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duration, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is still measured against the full 60 s, not the time left,
                            // so the bar continues from where it stopped. With 30,000 ms left it
                            // reads 30000 / 600 = 50.
                            int progress = (int) (millisUntilFinished / (Pause_9.this.duration * 10));
                            progressBar.setProgress(progress);
                            //guardamos el tiempo restante
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same finish path as the first timer: optional whistle and spoken
                        // exercise name, then MainActivity9 replaces the task's stack.
                        String textoAVoz = ejercicioName;

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(textoAVoz);
                        }

                        progressBar.setProgress(0);
                        Intent siguiente = new Intent(Pause_9.this, MainActivity9.class);
                        startActivity(siguiente);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //pausa
        ImageView bPausa = (ImageView) findViewById(R.id.pausa);
        bPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sets the flag; the running timer cancels itself on its next tick, and
                // timeRemaining keeps the last value shown.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textoAVoz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textoAVoz);
                }
            }
        });

        //left
        ImageView bLeft = (ImageView) findViewById(R.id.left);
        bLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isCanceled is also set so that onStop, which runs as this screen is left, does
                // not mark the countdown for resuming.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textoAVoz = ejercicio0Name;
                    ttsManager.initQueue(textoAVoz);
                }
                Intent siguiente = new Intent(Pause_9.this, MainActivity8.class);
                startActivity(siguiente);
                overridePendingTransition(0,0);
                // Unlike the timer's finish, only this activity closes here.
                finish();
            }
        });

        //right
        ImageView bRight = (ImageView) findViewById(R.id.right);
        bRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the pause and goes straight to MainActivity9, speaking the
                // exercise name as the timer's finish does.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textoAVoz = ejercicioName;
                    ttsManager.initQueue(textoAVoz);
                }
                Intent siguiente = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(siguiente);
                overridePendingTransition(0,0);
                finish();
            }
        });




    }//fin del oncreate

    //ciclos de vida
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation on every return, even while the countdown is paused, for example
        // after the info screen. The timer resumes only through the continue button, which
        // onStart clicks itself when onStop paused the countdown.
        gifImageView.startAnimation();
        // The flag is cleared first, and the continue button's handler is reused. It cancels any
        // old timer, starts a new one from timeRemaining and speaks the resume cue if voice is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown already paused or cancelled by the user is left alone, so it is not resumed
        // when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly instead of waiting for the next tick. countDownTimer is always
            // set in onCreate, so it is not null here.
            countDownTimer.cancel();
        }
        // The GIF restarts in onStart on every return, even while the countdown stays paused.
        gifImageView.stopAnimation();
    }

    //BOTON ATRAS
    @Override
    public void onBackPressed() {
        // Back shows the exit dialog instead of closing the screen, and pauses the countdown.
        new DialogCerrarRutina(Pause_9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Cuadro Salir
    private class DialogCerrarRutina {

        /**
         * Builds and shows the dialog inside the constructor; the created object is not kept.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a touch outside dismisses the dialog and leaves the countdown paused, just
            // like the close and continue buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            //Salir
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown cancelled so that neither the timer's next tick nor
                    // onStop restarts anything while the activity closes.
                    isCanceled = true;
                    finish();
                    // finish only schedules closing, so this activity can still start the routine
                    // screen Clase13ActivityEntreno21 afterwards.
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno21.class));
                }
            });

            //Continuar
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }


//AD ONCREATE ($$ mBottomBanner $$)
    private void setUpBottomBanner() {
        // Built only for non-subscribers, from setUpBottomBanner in onCreate.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }
    //AD ON RESUME ($$ mBottomBanner $$)
    @Override
    public void onResume() {
        super.onResume();
        // mBottomBanner is assigned in onCreate even for subscribers, so a hidden banner still
        // gets resume, pause and destroy calls.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    //AD ON PAUSE ($$ mBottomBanner $$)
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pausing the banner here matches the resume in onResume for each time the activity
            // leaves the foreground.
            mBottomBanner.pause();
        }
    }
    //AD ON DESTROY ($$ mBottomBanner $$)
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the banner when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }



}//fin clase
