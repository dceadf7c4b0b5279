/*
 * Runs a 60-second rest countdown before the next exercise of a workout, and shows that exercise's
 * title, an animated GIF read from assets and a draining progress bar. The timer and the buttons
 * share state through isPaused, isCanceled and timeRemaining. Buttons set the flags, the running
 * timer cancels itself on its next tick once either flag is set, and "continue" builds a new timer
 * from timeRemaining. When the countdown ends, or skip is pressed, MainActivity3 opens; back opens
 * MainActivity2. onStop and onStart pause and resume a running countdown through resumeOnStart,
 * and the banner is hidden when any of three subscription flags in MyPrfDB is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_4.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_4.Clase11ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_4.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_4.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_4.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_3 extends AppCompatActivity {

    /**
     * Default preferences that hold the "pito" (whistle) and "voz" (voice) toggles; every read
     * treats a missing key as true.
     */
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it also scales the progress value, so both timers depend on it
     * staying nonzero.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private com.felipecsl.gifimageview.library.GifImageView gifImageView;
    String ejercicioVideo;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    /**
     * Name spoken when going back; onCreate sets it from the same string resource as
     * ejercicioName, so back and skip announce the same text.
     */
    String ejercicio0Name;
    private TTSManager ttsManager = null;
    /**
     * Set by every button that interrupts the countdown; a running timer checks it on each tick
     * and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Marks that the screen is being left for good, so onStop does not arrange a resume.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecond count reported by a tick; continue restarts from here, and it stays 0 until
     * the first tick writes it.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown, telling onStart to resume it.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;
    /**
     * Separate preference file for the subscription flags, distinct from the default preferences
     * read for sound and voice.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * Returns false when the key was never stored, so a fresh install counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(item, false);
    }

    /**
     * commit() writes synchronously before returning; its success result is not checked.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(item, value);
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);

        ejercicio0Name = getResources().getString(R.string.man_m3_1);
        ejercicioName = getResources().getString(R.string.man_m3_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_1);
        ejercicioGif = "man_m3_1.gif";
        ejercicioVideo = "HApp2x3oACg";
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // gifImageView is assigned before the asset is opened, so the later stop and start calls
        // still reach the view if reading fails; an IOException is swallowed and the view is left
        // without frames.
        try {
            gifImageView = (GifImageView)findViewById(R.id.gifImageView);
            InputStream inputStream = getAssets().open(ejercicioGif);
            // The whole GIF is read into memory as one byte array before being handed to the view.
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejer = findViewById(R.id.ejer3);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_03);

        // Captured copies for the listener below; they hold the values as they are at this point.
        final String tit = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        //Mostrar información del ejercicio
        LinearLayout info = findViewById(R.id.info);

        // Opening the details pauses the countdown. Because isPaused is already true when onStop
        // runs, the timer does not resume on return and waits for continue.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_3.this, DetailActCls.class);
                intent.putExtra("titulo", tit);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        /////////// BANNER //////////
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // check if the user purchased a subscription
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Any one of the three subscription flags hides the banner; only when all are false is
            // an ad requested.
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }
        ///////////////////////////

        // Botones de ejercicio anterior y siguiente
        ImageView backButton = findViewById(R.id.left);
        ImageView nextButton = findViewById(R.id.right);

        ///////////////////////////////////
        // Control de tiempo
        ///////////////////////////////////

        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        // Preferencias de sonido y voz
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String duracion = "60";
        // Parses the fixed text to 60 seconds.
        duration = Integer.parseInt(duracion);

        progressBar = findViewById(R.id.progressBar);
        // Rotates the bar half a turn so it drains from the opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        //Duración en milisegundos
        long durationMillis = duration * 1000;

        //Mostrar información de clases
        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog is only constructed; the countdown stays paused until continue is
                // pressed.
                new DialogInfoWeider(Pause_3.this);
            }
        });

        //Temporizador
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            public void onTick(long millisUntilFinished) {
                // Once a flag is set the tick cancels instead of updating, so timeRemaining keeps
                // the last value shown.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 59999 ms shows as 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divisor is duration * 10 = 600: 60000 ms gives 100, 30000 gives 50, 599
                    // gives 0, so progress runs 100 down to 0 over the full duration.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            // On completion it plays the whistle and speaks the exercise name if enabled, empties
            // the bar, opens the next screen without a transition, and finishAffinity closes this
            // activity along with the others below it in the task that share its affinity.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        //Cerrar rutina
        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor; the countdown is paused
                // while it is open.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends the fixed store text through a system chooser; the countdown stays paused
                // afterwards.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String myMessage="https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, myMessage);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent,"Share with"));
            }
        });

        // Continuar
        ImageView buttonPlay = findViewById(R.id.continuar);
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Announces that the workout is continuing, when voice is enabled.
                if (sharedPref.getBoolean("voz", true)) {
                    String score = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(score);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The local copy shadows the field; the new timer writes its progress back through
                // Pause_3.this.timeRemaining.
                long timeRemaining = Pause_3.this.timeRemaining;

                //Temporizador
                if (countDownTimer != null) {
                    // The old timer is cancelled before it is replaced; with isPaused now false, a
                    // timer that had not yet reached a tick would otherwise keep running next to
                    // the new one.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same scaling as the first timer: progress is always measured against
                            // the full 60 seconds, not against the remaining time.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            Pause_3.this.timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        // Like the first timer's finish, this follows the "pito" and "voz"
                        // settings.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejercicioName);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        //Pause
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing only sets the flag; the timer stops on its next tick, at most about 100
                // ms later.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String score = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(score);
                }
            }
        });

        //Volver al anterior
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags stop the timer and keep onStop from scheduling a resume; finish()
                // closes only this activity, unlike the finishAffinity used when the countdown
                // ends.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicio0Name);
                }
                Intent intent = new Intent(Pause_3.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Saltar
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping leads to the same next screen as a finished countdown, but without the
                // whistle.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }
                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    } //////// FIN DEL ONCREATE /////////

    // Cierre rutina
    private class DialogCerrarRutina {
        /**
         * The dialog is built and shown in the constructor, and callers drop the instance.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it; dismissing does not restart the
            // countdown.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button Salir = dialog.findViewById(R.id.buttonSalir);
            Button Continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            Salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the session as ended, finishes this activity and opens
                    // Clase11ActivityEntreno4; the dialog is not dismissed explicitly.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase11ActivityEntreno4.class));
                }
            });

            Continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    } // End DialogCerrarRutina

    @Override
    protected void onStart() {
        super.onStart();
        // This restarts the animation even while isPaused is set. The timer resumes with it only
        // if onStop paused it.
        gifImageView.startAnimation();
        // Resumes through the continue button's click handler, which also speaks the continue
        // phrase when voice is enabled.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is interrupted and marked for resume; a user
        // pause survives leaving and returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back action with the close-routine dialog and pauses the countdown.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /////////////// ADMOB ////////////////
    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so ad load and close events cause no change here.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }
//////////////////////////////////////

    ////////// BANNER ACTIONS ///////////
    @Override
    public void onResume() {
        // Resumes the banner with the activity.
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        // Pauses the banner while the activity is not in the foreground.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        // Releases the banner when the activity is destroyed.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    //////////////////////////////////

}
