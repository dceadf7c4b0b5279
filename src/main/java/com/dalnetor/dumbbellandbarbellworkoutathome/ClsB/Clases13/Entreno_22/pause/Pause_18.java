/*
 * Runs a 60-second countdown before a workout step. The screen shows the exercise GIF from assets,
 * its title, control buttons, and a bottom ad banner unless a subscription flag is saved. The
 * timer updates the seconds text and progress bar on each tick. When it reaches zero it whistles
 * and speaks according to preferences, opens MainActivity18 and closes the task's earlier screens.
 * Pausing works through flags: buttons and onStop set isPaused or isCanceled, the next tick
 * cancels the timer, and the continue button builds a new timer from timeRemaining. onStop and
 * onStart use resumeOnStart so a countdown stopped by leaving the screen picks up again, while one
 * the user paused stays paused.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.Clase13ActivityEntreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.DialogInfoClase9Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.workouts.MainActivity17;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.workouts.MainActivity18;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_18 extends AppCompatActivity {

    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds. It also divides tick time into progress, so it must stay
     * nonzero.
     */
    private int duration;

    private TTSManager ttsManager = null;
    /**
     * Makes the running timer cancel itself on its next tick. Every button that leaves or overlays
     * the screen sets it, and only the continue button clears it.
     */
    private boolean isPaused = false;
    /**
     * Marks that the screen is being left for good (previous, skip, exit). Like isPaused it stops
     * the timer, and it also keeps onStop from scheduling a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused. The continue button restarts from this
     * value, so the countdown resumes where it stopped instead of at 60 s.
     */
    private long timeRemaining = 0;
    /**
     * Replaced by a new instance on every continue, so handlers must use the field rather than a
     * captured timer.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart resumes it. A countdown the user
     * paused stays paused after returning.
     */
    private boolean resumeOnStart = false;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;


    //MEMORIA:
    public static final String PREF_FILE= "MyPrfDB";
    /**
     * Subscription flags live in their own private preference file (mode 0), apart from the
     * default preferences that hold the whistle and voice settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }
    public boolean getSubscribeItemValueFromPref(String sptItem) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(sptItem, false); //Its subscription related item.So, "false" if the item not found in preference
    }
    public void saveSubscribeItemValueToPref(String skuItem, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit() writes synchronously, so a read right after this sees the new value.
        editor.putBoolean(skuItem, value).commit();
    }

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fixed to portrait, so a device rotation does not recreate the activity and restart the
        // countdown from 60 s.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // ejercicio0Name is what the previous button announces; here both names are read from the
        // same string resource.
        ejercicio0Name = getResources().getString(R.string.man_m8_14);
        ejercicioName = getResources().getString(R.string.man_m8_14);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m8_14);
        ejercicioGif = "man_m8_14.gif";
        ejercicioVideo = "srnTNb93xU4";

        TextView viewTextName = (TextView) findViewById(R.id.titulo);
        viewTextName.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Loads the whole GIF into memory. If opening or reading throws, the exception is
            // swallowed and the screen runs without animation.
            byte[] byteArray = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(byteArray);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejer18 = (ImageView) findViewById(R.id.ejer18);
        ejer18.setImageResource(R.drawable.ic_ejercicios);
        ejer18.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_09);


        //ENVIO DATOS AL BOTÓN INFO PARA QUE MUESTRE IMAGEN GIF DESDE ASSETS:
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        //BOTÓN INFO LLEVA:
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The countdown stays stopped after returning from the detail screen, because
                // onStop finds isPaused already true and leaves resumeOnStart false.
                isPaused = true;
                Intent intent = new Intent(Pause_18.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        //ANUNCIOS-SUBSCRIPCIÓN:----------------------------------------------
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        //Comprobando si el usuario está suscrito, todas las comprobaciones para eliminar los anuncios:
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
            //El dispositivo usuario está suscrito. El anuncio no se cargará y el espacio del anuncio se contraerá:
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                //El dispositivo usuario está suscrito. El anuncio no se cargará y el espacio del anuncio se contraerá:
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                    //El dispositivo usuario está suscrito. El anuncio no se cargará y el espacio del anuncio se contraerá:
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            //El dispositivo usuario no está suscrito. El anuncio se cargará.
            //Anunciar datos:
            setUpBottomBanner();
        }


        //INFO EJERCICIO SIGUIENTE:
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);


        // SoundPool:
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // ProgressBar:
        duration = Integer.parseInt("60");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Drawn rotated a half turn, so the bar empties from the opposite side as progress falls.
        progressBar.setRotation(180);
        // Load View:
        textView = (TextView) findViewById(R.id.timer);
        // TextToSpeech:
        ttsManager = new TTSManager();
        // Set up once with the activity as context. Every spoken cue in this screen goes through
        // this instance.
        ttsManager.init(this);
        // Tiempo contador antes de abrir la siguiente clase:
        long timerTime = duration * 1000;



        //BOTÓN-INFO:-----------------------------

        //BOTÓN INFO CLASES:
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Only the continue button clears isPaused, so the countdown stays stopped after
                // this dialog.
                new DialogInfoClase9Entreno5(Pause_18.this);
            }
        });



        //CONTADOR + ACTIVAR PAUSAR + CAMBIAR DE CLASE AL FINALIZAR:-----------------------------
        countDownTimer = new CountDownTimer(timerTime, 100) {

            @Override
            public void onTick(long millisUntilFinished) {

                // The buttons do not cancel the timer directly. The tick that sees a flag cancels
                // it and leaves timeRemaining at the previous tick's value.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 59950 ms shows 59 and the final second shows
                    // 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 60 the divisor is 600, so 60000 ms gives 100, 30000 gives 50
                    // and 599 gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Whistle and voice count as on when the preference has never been set.
                if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                if (sharedPref.getBoolean("voz", true)) {
                    String tts_textOk = ejercicioName;
                    ttsManager.initQueue(tts_textOk);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_18.this, MainActivity18.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task that share
                // its affinity, so back from MainActivity18 does not lead to this screen or
                // earlier steps.
                finishAffinity();
            }
        };
        countDownTimer.start();




        //---------------------------------------------

        //BOTÓN CERRAR:
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog appears first, then the timer is flagged. It stays stopped whether or
                // not the dialog is dismissed, until continue is pressed.
                new DialogCerrarRutina(Pause_18.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //BOTÓN COMPARTIR:
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                // Plain-text share through the system chooser. The countdown stays paused
                // afterwards because onStop finds isPaused set.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        //BOTÓN CONTINUAR:
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(sharedPref.getBoolean("voz",true)){
                    String tts_textOk= getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(tts_textOk);
                }

                gifImageView.startAnimation();
                isPaused = false;
                // Both flags must be cleared before the new timer starts, or its first tick would
                // cancel it at once.
                isCanceled = false;

                // Copied before the old timer is cancelled. For example, 42300 ms left restarts
                // showing 42 with the bar at 70.
                long tiempoRestante = timeRemaining;
                if (countDownTimer != null) {
                    // Cancelling the previous instance keeps two timers from ticking on the same
                    // fields when continue is pressed while one is still running.
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, so any change must be made in
                // both.
                countDownTimer = new CountDownTimer(tiempoRestante, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String tts_textOk = ejercicioName;
                            ttsManager.initQueue(tts_textOk);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_18.this, MainActivity18.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });


        //BOTÓN PAUSA:
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // PAUSE
                gifImageView.stopAnimation();
                // Only flags the pause; the timer stops on its next tick and timeRemaining keeps
                // the last value for continue.
                isPaused = true;
                if(sharedPref.getBoolean("voz",true)){
                    String tts_textOk= getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(tts_textOk);
                }
            }
        });


        //BOTÓN ANTERIOR:
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // isCanceled also keeps onStop from marking the timer for resume while the next
                // activity opens.
                isCanceled= true;
                if(sharedPref.getBoolean("voz",true)){
                    String tts_textOk= ejercicio0Name;
                    ttsManager.initQueue(tts_textOk);
                }
                // Goes back to MainActivity17 and finishes only this activity.
                Intent intent = new Intent(Pause_18.this, MainActivity17.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });


        //BOTÓN SALTAR:
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled= true;
                if(sharedPref.getBoolean("voz",true)) {
                    String tts_textOk= ejercicioName;
                    ttsManager.initQueue(tts_textOk);
                }
                // Skips the rest of the countdown. It reaches the same screen as a finished run,
                // but without the whistle and with finish() instead of finishAffinity().
                Intent intent = new Intent(Pause_18.this, MainActivity18.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });
    }

    @Override
    protected void onStart(){
        super.onStart();
        // Restarts the GIF on every return, even when the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue handler so the timer is rebuilt from timeRemaining.
            // This also speaks the resume cue when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop(){
        super.onStop();
        // Only a running countdown is stopped and marked for resume; one already paused or
        // cancelled is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed(){
        // Back opens the exit dialog instead of leaving. The countdown stops and stays stopped
        // until continue.
        new DialogCerrarRutina(Pause_18.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // Called only when the monthly flag is false. The request registers DEVICE_ID as a test
        // device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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

    @Override
    public void onResume() {
        super.onResume();
        // The banner pauses, resumes and is destroyed along with the activity.
        if (mBottomBanner != null) mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) mBottomBanner.destroy();
    }

    /**
     * Builds and shows the exit dialog inside its constructor, so creating an instance is the
     * whole call. Its buttons act on the enclosing activity's flags.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            //Buton Cerrar:
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing does not resume the countdown, because isPaused stays set by the
                    // caller.
                    dialog.dismiss();
                }
            });

            //Button Salir:
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Makes the pending tick stop the timer and keeps onStop from scheduling a
                    // resume.
                    isCanceled=true;
                    finish();
                    // finish() removes only this activity, not those below it in the task, before
                    // Clase13ActivityEntreno22 opens.
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno22.class));
                }
            });

            //Button Continuar:
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
