/*
 * Runs a 60-second rest countdown before an exercise, showing that exercise's animated GIF, title
 * and an info box that opens its detail screen. A CountDownTimer ticks every 100 ms, updating the
 * seconds text and a rotated progress bar. When it finishes, it may whistle and speak the exercise
 * name, depending on the "pito" and "voz" default preferences, then opens MainActivity7 and calls
 * finishAffinity. Every button shares the flags isPaused and isCanceled, which each tick reads to
 * cancel itself. The remaining time survives in timeRemaining so that "continuar" can start a
 * fresh timer from it, and onStop/onStart use resumeOnStart to pause and resume around the
 * activity being hidden.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_9.pause;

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
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_9.Clase12ActivityEntreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_9.DialogInfoClase16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_9.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_9.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_7 extends AppCompatActivity{

    /**
     * Created and initialised in onCreate. Speaks the exercise name, the pause/continue cues and
     * the previous exercise name.
     */
    private TTSManager ttsManager = null;
    /**
     * Length of the rest in seconds. It scales both the first timer's length and the progress
     * formula in every tick.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Set by pause, info, class-info, share, close and back, and cleared only by "continuar". Any
     * running timer cancels itself on its next tick once this is true.
     */
    private boolean isPaused = false;
    /**
     * Set by the left/right buttons and the exit dialog, and also cleared only by "continuar". It
     * keeps ticks cancelling and stops onStop from arranging an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a running tick. It is the starting length of the timer that
     * "continuar" builds.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop paused a timer that was actually running, so onStart resumes just that
     * case and not a pause the user chose.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    // PREMIUM
    private com.google.android.gms.ads.AdView mBottomBanner;
    /**
     * Sent to AdRequest.Builder.addTestDevice in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    // subscription
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false when the key was never stored, so an unknown subscription counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously and its boolean result is ignored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /**
     * Name of the previous exercise, spoken only by the left button before it returns to
     * MainActivity6.
     */
    String ejercicio0Name;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


        ejercicio0Name = getResources().getString(R.string.barra_m3_1);

        ejercicioName = getResources().getString(R.string.man_m6_3);
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m6_3);
        // Asset file name read into the GIF view below and also passed to the detail screen.
        ejercicioGif = "man_m6_3.gif";
        // Passed as the "video" extra to the detail screen.
        ejercicioVideo = "OARzmxR_B08";


        // IMAGEN
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into memory from assets. On IOException the catch does nothing, so
        // the view stays empty and the rest of onCreate still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif );
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException e) {
        }


        // ICONO EJERCICIOS
        ImageView ejercicio1Image = (ImageView)findViewById(R.id.ejer7);
        ejercicio1Image.setImageResource(R.drawable.ic_ejercicios);
        ejercicio1Image.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN );



        // IMAGE
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_16);

        // INFO CUADRO DOS IMAGENES CON INFO
        final android.widget.LinearLayout info = (android.widget.LinearLayout) findViewById(R.id.info);
        // Local copies of the exercise fields, sent as extras by the info box listener.
        String finalTitulo1 = ejercicioName;
        String finalDesc1 = ejercicioDesc;
        String finalGif1 = ejercicioGif;
        String finalVideo1 = ejercicioVideo;
        info.setOnClickListener(new View.OnClickListener() {



            @Override            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Pausing here makes the next tick cancel the timer. Because isPaused is already
                // true when the detail screen hides this one, onStop does not set resumeOnStart,
                // so the user must press "continuar" on return.
                isPaused = true;


                Intent in1 = new Intent(Pause_7.this, com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls.class);
                in1.putExtra("titulo", finalTitulo1);
                in1.putExtra("desc", finalDesc1);
                in1.putExtra("gif", finalGif1);
                in1.putExtra("video", finalVideo1);
                startActivity(in1);

            }
        });




// ----------------------------------------------------- Initiate Ads  ---------------------------------------------------------- //

        mBottomBanner = (com.google.android.gms.ads.AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides. When it is true the banner is hidden and the nested
        // biyearly/yearly checks only hide it again. When it is false the banner is loaded
        // whatever the other two flags say.
        if (this.getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (this.getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (this.getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // Initiate Ads
            setUpBottomBanner();
        }
// -------------------------------------------------------------------------------------------------------------------------- //




        ((TextView)findViewById(R.id.textPausa)).setText(R.string.preparate);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);


        duration = Integer.parseInt("60");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it drain from the opposite end as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager. init(Pause_7.this);

        // Tick period in milliseconds. The same value is reused by the timer that "continuar"
        // creates.
        final long interval = 100;
        // int arithmetic: 60 * 1000 gives 60000 ms.
        long millisInFuture = duration * 1000;


        // boton de Clases Informacion
        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Only constructed; the instance is not kept, and the timer is already flagged to
                // stop.
                DialogInfoClase16 mensaje_dialog = new DialogInfoClase16(Pause_7.this);

            }
        });

        // Aqui comienza el contador
        countDownTimer = new CountDownTimer(millisInFuture, interval) {

            @Override
            public void onTick(long millisUntilFinished) {
                // While running, each tick shows whole seconds left and stores the remaining time.
                // Once either flag is set, the tick cancels instead and leaves timeRemaining at
                // its last running value.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Remaining time as a percentage of duration: 45000 / (60 * 10) = 75, and
                    // 60000 / 600 = 100.
                    int m = (int) ((millisUntilFinished) / (duration * 10));
                    progressBar.setProgress(m);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {


                // Both sound options default to on when the preference key has never been set.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String textNameEjercicio = ejercicioName;
                    ttsManager.initQueue(textNameEjercicio);
                }

                progressBar.setProgress(0);
                // abrimos MainActivity7
                Intent in = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(in);
                Pause_7.this.overridePendingTransition(0, 0);
                // finishAffinity, unlike finish, also closes the earlier activities of this task
                // with the same affinity, so the pause and previous screens are not left behind
                // MainActivity7.
                finishAffinity();
            }
        }.start();

        // icono cerrar rutina
        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows itself from its constructor. The timer is flagged paused so the
                // countdown stops while the user decides.
                new DialogCerrarRutina(Pause_7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // icono compartir app
        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                gifImageView.stopAnimation();
                isPaused = true;


                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });


        // icono continuar
        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Restarts the countdown from timeRemaining. onStart also calls this through
                // performClick, so the "continue" speech plays on an automatic resume as well.
                if (sharedPref.getBoolean("voz", true)) {
                    // voz continuar
                    String txt = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(txt);
                }

                gifImageView.startAnimation();
                isPaused = false;
                // Both flags must be cleared, or the new timer's first tick would cancel it
                // straight away.
                isCanceled = false;


                long millisInFuture = timeRemaining;

                // Cancelling the old timer first keeps two timers from ticking and finishing at
                // once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, interval) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Scales by the full duration, not the resumed length, so the bar
                            // continues from where it stopped. For example, resuming at 30000 ms
                            // shows 50.
                            int m = (int) ((millisUntilFinished) / (Pause_7.this.duration * 10));
                            progressBar.setProgress(m);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {

                        // Same finish path as the first timer: optional whistle and speech, zero
                        // progress, then open MainActivity7 and call finishAffinity.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String textNameEjercicio = ejercicioName;
                            ttsManager.initQueue(textNameEjercicio);
                        }

                        progressBar.setProgress(0);
                        // abrimos MainActivity7
                        Intent in = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(in);
                        Pause_7.this.overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }

        });


        // icono pausar
        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Only the flag changes; the timer cancels itself on its next tick, keeping
                // timeRemaining for "continuar".
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String txt = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(txt);
                }

            }
        });



        // left btn
        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Setting both flags stops any timer on its next tick and keeps onStop from
                // setting resumeOnStart. Nothing in that timer is left to fire its onFinish
                // navigation.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // voz nombre del ejercicio anterior
                    String textRoutineName = ejercicio0Name;
                    ttsManager.initQueue(textRoutineName);
                }

                // volver a MainActivity6
                Intent in = new Intent(Pause_7.this, MainActivity6.class);
                startActivity(in);
                Pause_7.this.overridePendingTransition(0, 0);
                // Uses finish, not finishAffinity, so only this screen closes before MainActivity6
                // shows.
                finish();
            }
        });

        // right btn
        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Skips the rest period: stops the timer the same way as the left button, then
                // goes straight to MainActivity7.
                isPaused = true;
                isCanceled = true;


                if (sharedPref.getBoolean("voz", true)) {
                    // voz nombre del ejercicio
                    String textRoutineName = ejercicioName;
                    ttsManager.initQueue(textRoutineName);
                }             // abrimos MainActivity7
                Intent in = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(in);
                Pause_7.this.overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, even when the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the "continuar" handler so that resuming rebuilds the timer from
            // timeRemaining and clears both flags.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Acts only when a timer is running. It cancels the timer directly, because ticks may not
        // arrive while the activity is hidden.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed(){
          // Replaces the default back behaviour with the exit-confirmation dialog and pauses the
          // countdown.
          new DialogCerrarRutina(Pause_7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit-confirmation dialog from its constructor, so callers only write
     * new DialogCerrarRutina(...).
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context activity){
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by back, outside touch, the close icon or "continuar" leaves isPaused
            // true, so the countdown stays stopped until the "continuar" icon is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override            public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener(){
                @Override            public void onClick(View v) {
                    // Flags the timer cancelled, closes this screen and opens
                    // Clase12ActivityEntreno9.
                    isCanceled = true;
                    Pause_7.this.finish();
                    startActivity(new Intent(Pause_7.this.getApplicationContext(), Clase12ActivityEntreno9.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener(){
                @Override            public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    // function for Google Ads Banner
    private void setUpBottomBanner() {
        // load test ad
        AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // Loads one banner request built with the test device id; both listener callbacks are
        // empty.
        mBottomBanner.loadAd(request);
        mBottomBanner.setAdListener(new AdListener() {
            @Override            public void onAdLoaded() {

            }
            @Override            public void onAdClosed() {

            }
        });
    }

    /**
     * Resumes the banner's activity only if onCreate found it.
     */
    @Override    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Pauses the banner while the activity is not in the foreground.
     */
    @Override    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Releases the banner's resources when the activity is destroyed.
     */
    @Override    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }



}
