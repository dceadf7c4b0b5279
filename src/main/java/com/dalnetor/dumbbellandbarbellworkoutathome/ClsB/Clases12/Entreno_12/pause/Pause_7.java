/*
 * Runs a 60-second rest screen before the next exercise: it shows the exercise title and animated
 * GIF, and counts down with a text label and a progress bar. At zero it can whistle and speak the
 * exercise name, then opens MainActivity7 and finishes this task's activities. Pause, info, share
 * and the close dialog set isPaused, so the next timer tick cancels itself. The continue button
 * builds a new timer from timeRemaining, the last value a running tick stored. onStop and onStart
 * use resumeOnStart to pause and resume across visibility changes.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.Clase12ActivityEntreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.DialogInfoClase9Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_7 extends AppCompatActivity {

    private GifImageView gifImageView;
    private TextView textView;
    private int duration;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private ProgressBar progressBar;
    /**
     * Default preferences holding the "pito" (whistle) and "voz" (voice) switches, both read with
     * true as the default.
     */
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that should halt the countdown; the timer is not stopped directly, but
     * the next onTick sees this flag and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving via back, next or exit. Unlike isPaused, it is not cleared unless continue
     * is pressed, so a leaving screen never updates its views again.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished written by a running tick; the continue button starts the
     * replacement timer from this value.
     */
    private long timeRemaining = 0;
    /**
     * Replaced by a new instance on each continue press, so any code that cancels it must read the
     * field at that moment.
     */
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop halted a running countdown, telling onStart to resume it.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences getPreferenceObject() {
        // Opens "MyPrfDB" with mode 0 (private), the store where subscription flags are read and
        // written.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String subscribeItem) {
        // Missing keys read as false, so a device that never saved a subscription counts as
        // unsubscribed and gets the banner.
        return getPreferenceObject().getBoolean(subscribeItem, false);
    }

    public void saveSubscribeItemValueToPref(String subscribeItem, boolean value) {
        // commit writes synchronously before returning; its boolean result is not checked here.
        getPreferenceEditObject().putBoolean(subscribeItem, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.man_m7_15);
        ejercicioName = getResources().getString(R.string.barra_m7_7);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_7);
        ejercicioGif = "barra_m7_7.gif";
        ejercicioVideo = "0PuG0p5MXMs";

        TextView ejerciciosTitulo = (TextView) findViewById(R.id.titulo);
        ejerciciosTitulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory, because GifImageView is fed raw bytes rather
            // than a stream or resource id.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // The GIF is left empty if the asset can't be read
        }

        // Tints the exercise icon red; SRC_IN keeps the icon's shape and replaces its colours with
        // the tint.
        ImageView ejer0 = (ImageView) findViewById(R.id.ejer7);
        ejer0.setImageResource(R.drawable.ic_ejercicios);
        int color = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
        ejer0.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        // Final locals captured by the info listener below, which Java requires for values used
        // inside an anonymous class.
        final String name = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout mostrarInfo = (LinearLayout) findViewById(R.id.info);
        mostrarInfo.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            gifImageView.stopAnimation();
            // Pausing before opening the detail screen stops the countdown while the user reads,
            // and it stays stopped on return until continue is pressed.
            isPaused = true;
            Intent intent = new Intent(Pause_7.this, DetailActCls.class);
            intent.putExtra("titulo", name);
            intent.putExtra("desc", desc);
            intent.putExtra("gif", gif);
            intent.putExtra("video", video);
            startActivity(intent);
        }
        });

        // Look up the AdView as a resource and load a request.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        //-------- For premium users ---------------
        if ((getSubscribeItemValueFromPref(SubsActivity.monthlyId))){
            // The banner stays hidden whenever the stored monthly flag is true; every other state
            // takes the else branch and loads an ad.
            mBottomBanner.setVisibility(View.GONE);
            if ((getSubscribeItemValueFromPref(SubsActivity.biyearlyId))) {
                mBottomBanner.setVisibility(View.GONE);
                if ((getSubscribeItemValueFromPref(SubsActivity.yearlyId))) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        TextView pausa = (TextView) findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        // Переменные из preferences----------------------------------------------------------------
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String timer0 = "60";

        // duration is in seconds and also scales the progress formula in both onTick methods.
        duration = Integer.parseInt(timer0);

        progressBar = findViewById(R.id.progressBar);
        // Rotating 180 degrees makes the bar shrink from the opposite side as its value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Started before the timer because onFinish and the buttons queue speech through this
        // manager.
        ttsManager.init(this);

        // Рассчитываем общее время в миллисекундах
        long totalTimeInMilliseconds = duration * 1000;

        ImageView infoButton = (ImageView) findViewById(R.id.buttonInfoClases);
        infoButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            gifImageView.stopAnimation();
            // The info dialog is shown by its constructor; only the pause flag matters here, and
            // the countdown resumes only through continue.
            isPaused = true;
            DialogInfoClase9Entreno4 dialidoAviso = new DialogInfoClase9Entreno4(Pause_7.this);
        }
        });

        // Создаем экземпляр вашего кастомного CountDownTimer
        countDownTimer = new CountDownTimer(totalTimeInMilliseconds, 100) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Здесь вы можете обновить значения прогресса и таймера
            if (!isPaused && !isCanceled) {
                // Integer division truncates, so 59,950 ms left shows "59".
                int seconds = (int) (millisUntilFinished / 1000);
                textView.setText(String.valueOf(seconds));

                // Maps remaining time onto 0–100 for the bar: with duration 60 the divisor is 600,
                // so 60,000 ms gives 100 and 30,000 ms gives 50.
                int progress =  (int) (millisUntilFinished / (duration * 10));
                progressBar.setProgress(progress);

                timeRemaining = millisUntilFinished;

            } else {
                // Если таймер на паузе, отменяем обратный отсчет
                cancel();
        }
        }

        @Override
        public void onFinish() {
            // Здесь вы можете выполнить действия при завершении обратного отсчета
            if (sharedPref.getBoolean("pito", true)) {
                SoundPool.playWhistle(getApplicationContext());
            }
            if (sharedPref.getBoolean("voz", true)) {
                String text = ejercicioName;
                ttsManager.initQueue(text);
            }
            progressBar.setProgress(0);
            Intent main = new Intent(Pause_7.this, MainActivity7.class);
            startActivity(main);
            overridePendingTransition(0, 0);
            // finishAffinity finishes this activity and those below it in the task with the same
            // affinity, so back from MainActivity7 cannot return through this sequence.
            finishAffinity();
        }
        };

        // Запускаем таймер
        countDownTimer.start();


        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The dialog shows itself from its constructor. Setting isPaused stops the countdown
            // behind it, and dismissing the dialog does not restart the timer.
            DialogCerrarRutina cuadroDialogoCerrarRutina = new DialogCerrarRutina(Pause_7.this);
            gifImageView.stopAnimation();
            isPaused = true;
        }
        });


        ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            gifImageView.stopAnimation();
            isPaused = true;
            Intent i = new Intent(android.content.Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            startActivity(Intent.createChooser(i, "Share with"));
        }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Announces the resume through TTS before the timer restarts, when voice is enabled.
            if (sharedPref.getBoolean("voz", true)) {
                String text = getResources().getString(R.string.sn_weiter);
                ttsManager.initQueue(text);
            }
            gifImageView.startAnimation();
            isPaused = false;
            isCanceled = false;

            // The old timer is cancelled before being replaced so two timers never tick and finish
            // at the same time.
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            // Starts from the remaining time, but progress still divides by the full duration:
            // resuming at 20,000 ms shows 33, not 100.
            countDownTimer = new CountDownTimer(timeRemaining, 100) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Здесь вы можете обновить значения прогресса и таймера
                    if (!isPaused && !isCanceled) {
                        int seconds = (int) (millisUntilFinished / 1000);
                        textView.setText(String.valueOf(seconds));

                        int progress =  (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);

                        timeRemaining = millisUntilFinished;

                    } else {
                        // Если таймер на паузе, отменяем обратный отсчет
                        cancel();
                    }
                }

                @Override
                public void onFinish() {
                    // Здесь вы можете выполнить действия при завершении обратного отсчета

                    if (sharedPref.getBoolean("pito", true)) {
                        SoundPool.playWhistle(getApplicationContext());
                    }
                    if (sharedPref.getBoolean("voz", true)) {
                        String text = ejercicioName;
                        ttsManager.initQueue(text);
                    }

                    progressBar.setProgress(0);
                    // Same finish path as the first timer: whistle and voice per preferences, then
                    // MainActivity7 and finishAffinity.
                    Intent main = new Intent(Pause_7.this, MainActivity7.class);
                    startActivity(main);
                    overridePendingTransition(0, 0);
                    finishAffinity();
                }
            };

            // Запускаем таймер
            countDownTimer.start();

            }
        });

        ImageView pausar = (ImageView) findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            gifImageView.stopAnimation();
            // Only the flag is set here; the running timer stops at its next tick, within about
            // 100 ms.
            isPaused = true;

            if (sharedPref.getBoolean("voz", true)) {
                String text = getResources().getString(R.string.sn_pause);
                ttsManager.initQueue(text);
            }
        }
        });

        ImageView back = (ImageView) findViewById(R.id.left);
        back.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            isPaused = true;
            // isCanceled keeps any remaining tick from touching the views while this screen closes
            // and MainActivity6 opens.
            isCanceled = true;
            if (sharedPref.getBoolean("voz", true)) {
                String text = ejercicio0Name;
                ttsManager.initQueue(text);
            }
            Intent main = new Intent(Pause_7.this, MainActivity6.class);
            startActivity(main);
            overridePendingTransition(0, 0);
            // finish current activity
            finish();
            }
        });

        ImageView next = (ImageView) findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            isPaused = true;
            // Skips the rest of the countdown; unlike onFinish this uses finish(), so only this
            // activity closes.
            isCanceled = true;
            if (sharedPref.getBoolean("voz", true)) {
                String text = ejercicioName;
                ttsManager.initQueue(text);
            }
            Intent main = new Intent(Pause_7.this, MainActivity7.class);
            startActivity(main);
            overridePendingTransition(0, 0);
            // finish current activity
            finish();
            }
        });

    }

    @Override
    protected void onStart(){
        super.onStart();
        // The GIF restarts each time the screen becomes visible, matching the stopAnimation in
        // onStop.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler, so an automatic resume also speaks the resume
            // phrase and rebuilds the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for automatic resume; one the user paused stays
        // paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back shows the exit dialog instead of leaving, and the countdown
        // is paused behind it.
        DialogCerrarRutina cuadroDialogoCerrarRutina = new DialogCerrarRutina(Pause_7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /*****************************************************************
     * About Bottom Banner
     *****************************************************************/
    public static final String PREF_FILE= "MyPrfDB";
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    private AdView mBottomBanner;

    /**
     * Builds an ad request tagged with DEVICE_ID as a test device and loads it into the bottom
     * banner; the listener callbacks do nothing.
     */
    private void setUpBottomBanner(){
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

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();

        // mBottomBanner comes from findViewById in onCreate; the null guard covers the case where
        // that lookup returned nothing.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /** Called when leaving the activity */
    @Override
    public void onPause() {
        super.onPause();
        // Pause the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroy the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // Кастомний діалог для повідомлення про відміну комплексу
    private class DialogCerrarRutina {

        /**
         * Building the dialog also shows it, so callers only construct an instance and discard the
         * reference.
         */
        private DialogCerrarRutina(Context context){

            Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable lets back or a tap outside dismiss it, which, like the close and continue
            // buttons, leaves the countdown paused.
            dialog.setCancelable(true);
            // A transparent window background lets the dialog layout's own shape and corners show.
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
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marking the screen canceled stops any further tick from updating views while
                    // the screen closes and the routine screen opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno12.class));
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

}
