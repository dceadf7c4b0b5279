/*
 * Runs a 60-second rest countdown before the next exercise, showing that exercise's title and
 * animated GIF, then opens MainActivity15. One CountDownTimer drives the seconds label and
 * progress bar. Pausing sets isPaused so the next tick cancels the timer, while timeRemaining
 * keeps the last ticked value; the continue button builds a fresh timer from that value. The info,
 * share, close and pause buttons all pause the countdown. The arrow buttons leave for the previous
 * or next screen, onStop and onStart pause and auto-resume the countdown, and an ad banner appears
 * unless a subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_10.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_10.Clase13ActivityEntreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_10.DialogInfoClase9Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_10.workouts.MainActivity14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_10.workouts.MainActivity15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {
    /**
     * Name of the private preferences file that holds subscription flags; it is separate from the
     * default preferences that hold the "pito" and "voz" sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    private int duration;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; only tick handlers write it and the
     * continue button restarts from it. It starts at 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it halts a running countdown, so that onStart resumes it exactly once.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;


    /**************************************************************************************
     *
     * COMPROBACION SI HA COMPRADO LA SUBSCRIPCION PARA ELIMINAR LOS ANUNCIOS
     *
     **************************************************************************************/

    //obtener la preferencia
    private SharedPreferences getPreferenceObject(){
        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
        return getApplicationContext().getSharedPreferences(PREF_FILE,0);
    }
    //Obtener el editor para guardar datos
    private SharedPreferences.Editor getPreferenceEditObject(){

        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,0);
        return pref.edit();

    }
    // Comprobacion de la subscripcion en el archivo de preferencias xml
    public boolean getSubscribeItemValueFromPref(String key){

        return getPreferenceObject().getBoolean(key,false);

    }

    // Guardar datos en el archivo de preferencias xml
    public void saveSubscribeItemValueToPref(String key, boolean value){

        // commit writes synchronously and returns a success flag, which is ignored here.
        getPreferenceEditObject().putBoolean(key,value).commit();

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.man_m3_21);
        ejercicioName = getResources().getString(R.string.man_m3_21);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_21);
        ejercicioGif = "man_m3_21.gif";
        ejercicioVideo = "v7aAWNSzuS8";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The GIF is read from assets as raw bytes; if the asset cannot be opened the
            // exception is swallowed and the view shows no animation.
            byte[] mybyte = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(mybyte);
            gifImageView.startAnimation();
        }catch (IOException e){}

        final ImageView ejer15 = findViewById(R.id.ejer15);
        ejer15.setImageResource(R.drawable.ic_ejercicios);
        ejer15.setColorFilter(ContextCompat.getColor(getApplicationContext(),
                R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        final ImageView bannerImg = findViewById(R.id.image);
        bannerImg.setImageResource(R.drawable.clases_b_09);


        // Locals captured by the listener below, so the detail screen receives the values as they
        // were at creation.
        String titulo1 = ejercicioName;
        String desc1 = ejercicioDesc;
        String gif1 = ejercicioGif;
        String video1 = ejercicioVideo;
        LinearLayout ejercicio1 = findViewById(R.id.info);
        ejercicio1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the details pauses the countdown: the flag makes the next tick cancel
                // the timer, and only the continue button starts a new one.
                gifImageView.stopAnimation();
                isPaused=true;
                Intent intent = new Intent(Pause_15.this, DetailActCls.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc1);
                intent.putExtra("gif", gif1);
                intent.putExtra("video", video1);
                startActivity(intent);
            }
        });


        //------------------------------------------------------------------
        // ANUNCIOS ADMOB
        //------------------------------------------------------------------

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly key decides visibility: when it is true the banner is hidden, and the
        // nested checks set the same GONE state again. When it is false an ad is requested,
        // whatever the other keys hold.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            //anuncios menu
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                //anuncios menu
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    //anuncios menu
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }


        //------------------------------------------------------------------
        // TEXTOS Y LOGOS DEL LAYOUT
        //------------------------------------------------------------------

        TextView preparate = findViewById(R.id.textPausa);
        preparate.setText(R.string.preparate);

        // Sound settings come from the default preferences, not from PREF_FILE.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_15.this);

        // Rest length in seconds; it is also the divisor base for the progress value below.
        duration = Integer.parseInt("60");

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so it drains in the opposite direction to its
        // normal fill.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager  = new TTSManager();
        ttsManager.init(Pause_15.this);


        // 60 * 1000 gives 60000 ms for the first timer.
        long durationMillis = duration*1000;

        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase9Entreno3 dialogInfo = new DialogInfoClase9Entreno3(Pause_15.this);
            }
        });


        // Ticks every 100 ms. The pause flags are polled inside onTick, so a pause takes effect on
        // the next tick, at most about 100 ms later.
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {

                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration * 10 (600) turns milliseconds into 0 to 100. For
                    // example, 30000 ms gives 50 and 59900 ms gives 99, while the label shows
                    // 59900 / 1000 = 59.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;

                } else {

                    // Cancelling from inside the tick stops this timer while leaving timeRemaining
                    // at the previous tick's value for the continue button.
                    cancel();

                }
            }

            public void onFinish() {
                // Both sound settings default to on when never saved.
                if (sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioSp = ejercicioName;
                    ttsManager.initQueue(ejercicioSp);
                }
                progressBar.setProgress(0);
                Intent pause = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(pause);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task, so backing
                // out of the next exercise does not return here.
                finishAffinity();

            }
        }.start();


        //*************************************************************************************
        //   BOTONES VARIOS
        //*************************************************************************************


        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor; the countdown is paused
                // while it is open.
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });

        ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView go = findViewById(R.id.continuar);
        go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    // Spoken prompt for resuming; it is also heard when onStart auto-resumes via
                    // performClick.
                    String ejercicioSp = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ejercicioSp);
                }
                gifImageView.startAnimation();
                isPaused = false;    // continue the time which is paused before
                // Clearing both flags first matters, because the new timer's ticks cancel
                // themselves if either flag is still set.
                isCanceled = false;

                // Reanudar el temporizador si se pausa
                long millisInFuture = timeRemaining;
                if (countDownTimer != null) {
                    // The old timer is cancelled before being replaced, so two timers never tick
                    // at once and write timeRemaining.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The full duration is still the divisor, so the bar continues from
                            // where it stopped rather than refilling.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;

                        } else {
                            cancel();
                        }
                    }
                    // Like the first timer's finish, this finish handler follows the "pito" and
                    // "voz" settings.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioSp = ejercicioName;
                            ttsManager.initQueue(ejercicioSp);
                        }
                        progressBar.setProgress(0);
                        Intent pause = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(pause);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set here; the timer is cancelled by its own next tick.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioSp = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ejercicioSp);
                }
            }
        });

        //*************************************************************************************
        //   BOTON ATRAS
        //*************************************************************************************

        ImageView atras = findViewById(R.id.left);
        atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // isCanceled is set as well as isPaused, so the running timer stops before this
                // screen is left.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    // ejercicio0Name holds the same string resource as ejercicioName, so both
                    // arrows speak the same exercise name.
                    String ejercicio = ejercicio0Name;
                    ttsManager.initQueue(ejercicio);
                }
                // The left arrow goes back to MainActivity14 and the right arrow skips ahead to
                // MainActivity15, both without waiting for the rest to end.
                Intent intent = new Intent(Pause_15.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        //*************************************************************************************
        //   BOTON ADELANTE
        //*************************************************************************************

        ImageView adelante = findViewById(R.id.right);
        adelante.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;  // pausa o cancela el timer creado anteriormente.
                if (sharedPref.getBoolean("voz", true)){
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }
                Intent intent = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

    }

    //*************************************************************************************
    //   GIF
    //*************************************************************************************

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replaying the continue handler restarts the GIF, speaks its prompt when voice is on,
            // and starts a new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The countdown is flagged for resume only if it was actually running. A countdown the
        // user paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // countDownTimer is assigned in onCreate, which runs before onStop, so it is non-null
            // here.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back navigation is replaced by the close-routine dialog, which pauses the countdown
        // instead of leaving.
        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_15.this);
        gifImageView.stopAnimation();
        isPaused=true;
    }


    /**
     * Built and shown entirely in its constructor; callers create it only for that effect and keep
     * no reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back only dismisses it, like the two
            // dismiss buttons.
            dialog.setCancelable(true);

            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button guardar = dialog.findViewById(R.id.buttonContinuar);


            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves isPaused set, so the countdown stays stopped until the
                    // continue button is pressed.
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the timer cancelled before leaving, then finishes this screen and
                    // opens the routine's main activity.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno10.class));
                }
            });

            guardar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same effect as the close icon: the dialog is dismissed and the countdown
                    // stays paused.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    //------------------------------------------------------------------
    // ANUNCIOS ADBANNER
    //------------------------------------------------------------------

    private void setUpBottomBanner() {

        // Registers DEVICE_ID as a test device, so ad requests from that device are served as test
        // ads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so loading and closing an ad trigger no extra behavior.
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

        // The banner lifecycle is forwarded to AdView. The null checks cover a layout in which
        // findViewById found no banner view.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {

        super.onPause();

        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
