/*
 * Runs a timed rest screen before one exercise and then hands off to the next workout screen. The
 * exercise's title, description, GIF asset and video id are fixed values set in onCreate. Every
 * button shares two flags, isPaused and isCanceled, with the countdown; any tick that sees either
 * flag cancels its own timer and keeps timeRemaining at the last value it showed. Resuming never
 * restarts a stopped timer: the continue button builds a new timer from timeRemaining. onStop and
 * onStart use resumeOnStart to stop a running countdown when the screen leaves view and to resume
 * it on return, and a subscription flag in a private preferences file decides whether the ad
 * banner loads.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_11.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_11.Clase9ActivityEntreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_11.DialogInfoClase9Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_11.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_11.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Pre-exercise rest screen. A sixty-second countdown runs, and when it ends the activity opens
 * MainActivity3. Pausing stops the running timer through isPaused and isCanceled, which it
 * checks on every tick.
 */
public class Pause_3 extends AppCompatActivity {
    /**
     * Countdown length in seconds; it both sets the starting milliseconds and acts as the divisor
     * that turns remaining milliseconds into a progress value.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    // текст звука
    private TTSManager ttsManager = null;
    /**
     * Set by the pause, info, share and close actions, cleared only by the continue button; a tick
     * that sees it true cancels the timer.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through the arrows or the exit dialog, and cleared by continue; together
     * with isPaused it tells onStop whether a countdown is still running.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecond value a live tick displayed; the continue button starts its new timer from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupted a running countdown, so onStart resumes that
     * countdown but never one the user paused.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Separate from the default preferences read into sharedPref; it stores one subscription
     * boolean per SubsActivity id.
     */
    public static final String PREF_FILE = "MyPrfDB";


    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE).edit();
    }


    /**
     * A key that was never saved reads as false, so with no stored subscription the banner is
     * loaded.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }

    /**
     * commit() writes synchronously; its success result is ignored.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        getPreferenceEditObject().putBoolean(item, value).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


//EJERCICIO
        ejercicio0Name = getResources().getString(R.string.man_m8_1);
        ejercicioName = getResources().getString(R.string.man_m8_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m8_1);
        ejercicioGif = "man_m8_1.gif";
        ejercicioVideo = "pepNEunDZx4";


        //TITULO
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Загрузить нашу анимацию gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole GIF asset is read into memory; if it cannot be opened the exception is
            // swallowed and the view stays empty while the screen still works.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }
//Ejercicios Semana
        ImageView ejer3 = (ImageView) findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_ejercicios);
        ejer3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
//Imagpagina
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);
//Detalles
        final String titleText = ejercicioName;
        final String descText = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;
        LinearLayout button2 = (LinearLayout) findViewById(R.id.info);
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // останавливаем гифку
                gifImageView.stopAnimation();
                // Only the flag is set; the running timer stops on its next tick, and the
                // countdown stays stopped after returning until continue is pressed.
                isPaused = true;

                Intent intent = new Intent(Pause_3.this, DetailActCls.class);
                intent.putExtra("titulo", titleText);
                intent.putExtra("desc", descText);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });
        // BANNER ///////////////////////////////////
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: the nested biyearly and yearly checks set the same
        // GONE again, and when monthly is false the banner loads whatever the other two flags
        // hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // удалить рекламу
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                // удалить рекламу
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    // удалить рекламу
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }
        // ////////////////////////////////////////////////

        //Texsto
        TextView textpausa = (TextView) findViewById(R.id.textPausa);
        textpausa.setText(R.string.preparate);
        // Получить значения из настроек
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 60, so startTime below is 60 * 1000 = 60000 ms.
        duration = Integer.parseInt("60");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating 180 degrees mirrors the bar, changing the side from which the remaining time is
        // drawn.
        progressBar.setRotation(180);// Разворот на 180°
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        //  CountDownTimer
        final long startTime = duration * 1000;
        // Ticks every 100 ms, so the seconds text is refreshed ten times a second although it only
        // changes once a second.
        final long interval = 100;

        // Boton de informacion
        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Paras la animación de la imagen
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno11(Pause_3.this);
            }
        });

        countDownTimer = new CountDownTimer(startTime, interval) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 59950 ms shows "59".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divisor is duration * 10 = 600, so 60000 ms gives 100, 30000 gives 50 and
                    // 600 gives 1, the percentage of the full duration left.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Stops this timer from inside its own tick; timeRemaining keeps the value
                    // from the last live tick.
                    cancel();
                }
            }

            public void onFinish() {
                // Settings are read when the countdown ends, so a change made during the rest
                // takes effect.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                // The last tick can leave a small value on the bar, so it is cleared before
                // leaving.
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task, so back from
                // MainActivity3 does not return to this rest screen.
                finishAffinity();
            }
        }.start();

        // Clase de los dialogos en la corrutina de entrenamiento.
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog's continue button only dismisses it, so the countdown stays stopped
                // until the screen's own continue button is pressed.
                new DialogCerrarRutina(Pause_3.this);
                // останавливаем гифку
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // останавливаем гифку
                gifImageView.stopAnimation();
                isPaused = true;

                // Plain-text share of the store page through the system chooser; the countdown is
                // paused first.
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        //// continuar
        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);

        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The voice cue is queued before the new timer starts.
                if (sharedPref.getBoolean("voz", true)) {
                    String text_ready = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text_ready);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                final long interval = 100;
                // Example: paused at 42300 ms, the new timer runs 42300 ms while progress still
                // divides by the full 600, so the bar resumes at 70.
                final long startTime = timeRemaining;

                // Pressing continue while a timer is live cancels it first, so two timers never
                // tick and update the views together.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, rebuilt here because a cancelled
                // timer is not reused.
                countDownTimer = new CountDownTimer(startTime, interval) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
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
        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // останавливаем гифку
                gifImageView.stopAnimation();
                // Stops on the next tick, up to 100 ms later; the GIF stops at once.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text_ready = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text_ready);
                }

            }
        });

        // Anterior ejercicio
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Setting both flags makes onStop treat the countdown as ended, so no resume is
                // scheduled for this closing screen.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                // finish() closes only this screen, unlike the countdown's natural end, which uses
                // finishAffinity.
                Intent intent = new Intent(Pause_3.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Skips the rest of the countdown and opens the same next screen as onFinish.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


    }


    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every return to view, even when the countdown is still paused.
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, so resuming also speaks the cue and builds a new timer
            // from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a live countdown is stopped and marked for resume; one the user paused stays
        // paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled immediately instead of waiting for a tick, since the screen is leaving
            // view.
            countDownTimer.cancel();
        }
        // останавливаем гифку
        gifImageView.stopAnimation();

    }


    @Override
    public void onBackPressed() {
        // Back asks for confirmation instead of leaving, and pauses the countdown while the dialog
        // is open.
        new DialogCerrarRutina(this);
        // останавливаем гифку
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit dialog inside its constructor; callers keep no reference to it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            // Android requires window features to be requested before content is set, so this must
            // precede setContentView.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); //before
            dialog.setCancelable(true);
            // Transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // останавливаем таймер
                    isCanceled = true;

                    finish();
                    // Leaves this screen and opens the routine's overview screen; the dialog is
                    // not dismissed explicitly.
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno11.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only closes the dialog; the countdown stays paused until continue is
                    // pressed.
                    dialog.dismiss();
                }
            });
            dialog.show();

        }
    }
    // РЕКЛАМА


    private void setUpBottomBanner() {
        // Configurar anuncio publicitario inferior

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Called only when the monthly subscription flag is false; the request registers DEVICE_ID
        // as a test device.
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so ad events never affect the countdown or navigation.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {
                // Respuesta cuando el usuario cierra el anuncio completo

            }
        });


    }

    @Override
    public void onResume() {
        super.onResume();
        // Reanudar AdvView
        if (mBottomBanner != null) {
            // The banner's resume, pause and destroy follow the activity lifecycle even when it is
            // hidden by a subscription.
            mBottomBanner.resume();
        }

    }

    /**
     * Call when activity is paused
     */
    @Override
    public void onPause() {
        // Pausar AdvView
        super.onPause();
        if (mBottomBanner != null) {
            // Pauses the banner after the activity's own pause.
            mBottomBanner.pause();
        }
    }

    /**
     * Call when activity is destroyed
     */
    @Override
    public void onDestroy() {
        // Dale salida AdvView
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the banner's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }
}
