/*
 * Runs a one-minute rest countdown before a workout exercise, showing that exercise's name,
 * animated GIF and info, then opens MainActivity5 when time runs out. Play, pause, info, share,
 * close and back all steer one countdown through the shared flags isPaused and isCanceled, which
 * each tick reads before it updates the ring and the seconds text. Resuming builds a new timer
 * from the last remembered remaining time, and onStop/onStart pause and resume it around the
 * activity leaving the screen. Left and right buttons jump to MainActivity4 or MainActivity5, and
 * the bottom banner ad is loaded only when the stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_2.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_2.Clase11ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_2.DialogInfoClase9Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_2.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_2.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity {

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Pause and cancel are both read by every tick; either one makes the running timer cancel
     * itself on its next tick, so they must be set before any navigation or dialog that should
     * freeze the countdown.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Holds the millisecond value of the latest tick that actually updated the display; the play
     * button restarts the countdown from this value, so it stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the countdown was running, so that onStart resumes it once the
     * screen comes back.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;
    /**
     * Exercise data for the screen, filled in onCreate and passed to the detail screen and to
     * speech.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;

    // Test device for ad requests
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Name of the private preferences file where subscription flags are stored as booleans keyed
     * by product id.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String productId) {
        // An id that was never saved reads as false, which means "not subscribed" and so shows the
        // banner.
        return getPreferenceObject().getBoolean(productId, false /*default value*/);
    }

    public void saveSubscribeItemValueToPref(String productId, boolean value) {
        // commit() writes synchronously on the calling thread; its success result is ignored here.
        getPreferenceEditObject().putBoolean(productId, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Both names read the same string resource, so the left button announces the same name as
        // the right button and the finished countdown.
        ejercicio0Name = getResources().getString(R.string.barra_m2_3);
        ejercicioName = getResources().getString(R.string.barra_m2_3);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m2_3);
        ejercicioGif = "barra_m2_3.gif";
        ejercicioVideo = "HTWaWHZBueY";

        TextView exerciseName = findViewById(R.id.titulo);
        exerciseName.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // load image from bytes array
        InputStream inputStream;
        // Reads the whole GIF asset into memory and hands the bytes to the view; on an IOException
        // the view gets no bytes and the rest of onCreate still runs.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView iconoTiempo = findViewById(R.id.ejer5);
        iconoTiempo.setImageResource(R.drawable.ic_ejercicios);
        iconoTiempo.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView imagenEjercicio = findViewById(R.id.image);
        imagenEjercicio.setImageResource(R.drawable.clases_b_09);

        // Final copies so the info listener below can capture the current values and put them into
        // the intent extras.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent Intent = new Intent(Pause_5.this, DetailActCls.class);
                Intent.putExtra("titulo", titulo);
                Intent.putExtra("desc", desc);
                Intent.putExtra("gif", gif);
                Intent.putExtra("video", video);
                startActivity(Intent);
            }
        });

        //PUBLICIDAD
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides whether the banner is loaded; the biyearly and yearly
        // flags are read only inside the monthly branch and also just hide the banner.
        boolean firstItemStatus = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if(firstItemStatus == true) {
            mBottomBanner.setVisibility(View.GONE);

            boolean secondItemStatus = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if(secondItemStatus == true){
                mBottomBanner.setVisibility(View.GONE);

                boolean thirdItemStatus = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if(thirdItemStatus == true){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else {

            setUpBottomBanner();


        }

        TextView pausa = findViewById(R.id.textPausa);
        String pausa5 = getResources().getString(R.string.preparate);
        pausa.setText(pausa5);


        // Obtén la instancia de las preferencias compartidas
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Countdown length in seconds; it sets the start time (60 × 1000 = 60000 ms) and the
        // divisor used for the progress value.
        duration = Integer.parseInt("60");

        // Obtienes la referencia al ProgressBar y al TextView
        progressBar = findViewById(R.id.progressBar);
        // Turning the bar by 180 degrees makes it empty from the other end as the progress value
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        //VOZ
        ttsManager = new TTSManager();
        // Speech is set up once here and reused by every announcement on this screen.
        ttsManager.init(this);

        // Establece la duración del temporizador en milisegundos
        final long millisInFuture = duration * 1000;

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The info dialog pauses the countdown; nothing here resumes it, so the user has
                // to press play afterwards.
                new DialogInfoClase9Entreno2(Pause_5.this);
            }
        });

        // Crea y comienza el temporizador
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            // Ticks are requested every 100 ms; with a pause or cancel flag set, the tick cancels
            // this timer and leaves timeRemaining at its last value.
            public void onTick(long millisUntilFinished) {
                // Si se ha pausado, detén el temporizador
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Actualiza el TextView con el tiempo restante
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Actualiza el ProgressBar con el progreso actual
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // The progress value is millisUntilFinished / (duration × 10): with duration
                    // 60 the divisor is 600, so 60000 ms gives 100, 30000 ms gives 50 and 0 gives
                    // 0, which is a 0–100 percentage.
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            // Whistle and voice each default to on when their preference has never been saved; the
            // voice reads out the upcoming exercise name.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }

                // Asegúrate de que el ProgressBar llegue a 0
                progressBar.setProgress(0);

                Intent Intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(Intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with the ones below it in the same
                // task, so going back from MainActivity5 does not return to this rest screen.
                finishAffinity();
            }
        }.start();

        //BOTON CERRAR
        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Shows the close dialog and pauses the countdown; the dialog's "continue" only
                // dismisses it and does not resume the timer.
                new DialogCerrarRutina(Pause_5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //BOTON COMPARTIR
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown first so that it does not run out while the chooser
                // is open.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //BOTON PLAY
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Says a "continue" prompt before resuming, if voice is enabled.
                if (sharedPref.getBoolean("voz", true)) {
                    String play = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(play);
                }

                gifImageView.startAnimation();
                // Si estaba en pausa, reanuda el temporizador
                isPaused = false;
                // Both flags have to be cleared, or the new timer would cancel itself on its first
                // tick.
                isCanceled = false;

                // Resuming restarts from the last stored remaining time, so a pause loses at most
                // the time since the last tick (under 100 ms).
                long millisInFuture = timeRemaining;
                // Crea y comienza el temporizador
                if (countDownTimer != null) {
                    // The old timer is cancelled so that two timers never drive the same views at
                    // once.
                    countDownTimer.cancel();
                }
                // Builds a copy of the first timer, with the same tick and finish steps, starting
                // from the remaining time instead of the full minute.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {

                    public void onTick(long millisUntilFinished) {
                        // Si se ha pausado, detén el temporizador
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Actualiza el TextView con el tiempo restante
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Actualiza el ProgressBar con el progreso actual
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicio = ejercicioName;
                            ttsManager.initQueue(ejercicio);
                        }

                        // Asegúrate de que el ProgressBar llegue a 0
                        progressBar.setProgress(0);
                        Intent Intent = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(Intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });


        //BOTON PAUSA
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pausing only sets the flag; the countdown actually stops when the next tick sees
                // it.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String play = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(play);
                }
            }
        });

        //BOTON LEFT
        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags stops the timer on its next tick and keeps onStop from
                // arranging a resume while this activity is closing.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String anterior = ejercicio0Name;
                    ttsManager.initQueue(anterior);
                }

                // Goes back to the previous exercise screen and closes only this activity, unlike
                // onFinish, which uses finishAffinity.
                Intent Intent = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(Intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //BOTON RIGHT
        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skips the rest of the pause: the timer is stopped the same way as with the left
                // button, and the next exercise starts at once.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String siguiente = ejercicioName;
                    ttsManager.initQueue(siguiente);
                }
                Intent Intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(Intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF that onStop stopped; this also runs on the first start, just after
        // onCreate.
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the play button's own listener, so speech, flag clearing and the new
            // timer all follow one path.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running gets marked for resume; one that the user paused
        // or cancelled stays stopped when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // The back key does not leave the screen; like the close button it shows the confirmation
        // dialog and pauses.
        new DialogCerrarRutina(Pause_5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //CUADRO DE DIALOGO CERRAR RUTINA
    private class DialogCerrarRutina {
        /**
         * The dialog is transparent and untitled; tapping outside it also dismisses it, because it
         * is cancelable.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(dialog.getWindow().FEATURE_NO_TITLE);
            dialog.setCancelable(true); //Optional
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//transparente
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closing the dialog only dismisses it; the countdown stays paused until play
                    // is pressed.
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Marks the countdown as cancelled so that the next tick stops it and onStop
                    // does not schedule a resume, then leaves for Clase11ActivityEntreno2.
                    isCanceled = true;

                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase11ActivityEntreno2.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    // PUBLICIDAD

    private void setUpBottomBanner(){
        // The request lists one test device id, then the banner loads it and gets a listener with
        // no actions.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Load the banner ad.
        mBottomBanner.loadAd(adRequest);


        // Set an AdListener on the mBottomBanner to listen for
        // useful events.
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {


            }
        });
    }

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();



        if (mBottomBanner != null) {

            // The banner follows the activity's lifecycle; the null checks cover calls made before
            // onCreate assigns the view.
            mBottomBanner.resume();
        }


    }

    /** Called when leaving the activity */
    @Override
    public void onPause() {
        super.onPause();



        if (mBottomBanner != null) {


            // Pauses banner work while the activity is not in the foreground.
            mBottomBanner.pause();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        super.onDestroy();



        // Destroy the AdViews.
        if (mBottomBanner != null) {

            // Releases the banner's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }


}
