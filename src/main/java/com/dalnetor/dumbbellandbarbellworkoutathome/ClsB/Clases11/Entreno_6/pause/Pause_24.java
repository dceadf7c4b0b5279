/*
 * Runs a 60-second rest countdown before the next exercise, showing that exercise's title, an
 * asset GIF, a timer text and a progress bar. A CountDownTimer ticks every 100 ms while the shared
 * isPaused and isCanceled flags stay false, and saves the remaining time in timeRemaining. When it
 * finishes, it plays a whistle and speaks the exercise name if the stored settings allow, then
 * opens MainActivity24. The pause, info, share and close controls only set isPaused; the timer
 * stops itself at its next tick, and the continue button starts a new timer from timeRemaining.
 * onStop and onStart pause and resume a running countdown through resumeOnStart, and a stored
 * subscription flag decides whether the bottom banner ad loads.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_6.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_6.Clase11ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_6.DialogInfoClase14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_6.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_6.workouts.MainActivity24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_24 extends AppCompatActivity {
    private TTSManager ttsManager = null;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private AdView mBottomBanner;
    /**
     * Private preference file whose boolean entries are keyed by subscription order id.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =  getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * An order id with no stored entry reads as false, so the banner ad shows.
     */
    public boolean getSubscribeItemValueFromPref(String orderId) {
        return getPreferenceObject().getBoolean(orderId, false);
    }
    /**
     * commit() writes to disk synchronously before returning, unlike apply().
     */
    public void saveSubscribeItemValueToPref(String orderId, boolean subscribeStatus) {
        getPreferenceEditObject().putBoolean(orderId, subscribeStatus).commit();
    }

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Rest length in seconds. It is also the divisor that turns the remaining milliseconds into
     * progress.
     */
    private int duration;

    private SharedPreferences sharedPref;

    /**
     * Once either flag is true, the next timer tick cancels the timer. isCanceled additionally
     * means the screen is being left and must not resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    
    /**
     * Milliseconds left at the last tick that ran unpaused; the continue button restarts from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only when onStop halts a running timer, so that onStart resumes it; a countdown the user
     * paused stays paused.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // set the screen to be portrait

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Name spoken when the left arrow goes back to the previous exercise screen.
        ejercicio0Name = getResources().getString(R.string.barra_m7_12);
        ejercicioName = getResources().getString(R.string.barra_m7_12);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_12);;
        ejercicioGif = "barra_m7_12.gif";
        ejercicioVideo = "5pr-9FUZFX0";

        // Titulo
        TextView nombreEjercicio;
        nombreEjercicio = (TextView) findViewById(R.id.titulo);
        nombreEjercicio.setText(ejercicioName);

        // GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The GIF is read fully into memory from the APK assets and handed to the view as
            // bytes.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // On a read failure the view stays without an image and the screen carries on.
            ;
        }

        ImageView icon;
        icon = (ImageView) findViewById(R.id.ejer24);
        icon.setImageResource(R.drawable.ic_ejercicios);
        icon.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // Imagen boton
        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_14);


        // Info Ejercicio
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        final LinearLayout showDialog = (LinearLayout) findViewById(R.id.info);
        showDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The running timer is not cancelled here. It sees the flag on its next tick and
                // cancels itself, so the time stored before that tick is what continue resumes
                // from.
                isPaused = true;

                Intent menuIntent = new Intent(Pause_24.this,DetailActCls.class);
                menuIntent.putExtra("titulo", titulo);
                menuIntent.putExtra("desc", desc);
                menuIntent.putExtra("gif", gif);
                menuIntent.putExtra("video", video);
                startActivity(menuIntent);

            }
        });

        // GONE ADS

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides between hiding the banner and loading an ad. The biyearly
        // and yearly checks run only inside it and set the same GONE state.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }

        } else {
            setUpBottomBanner();
        }

        // Pausa
        TextView textViewPausa;
        textViewPausa =  (TextView) findViewById(R.id.textPausa);
        textViewPausa.setText(R.string.preparate);

        // Sound
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Numero Clases Pausa
        duration = Integer.parseInt("60");

        // Progress Bar
        progressBar = findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes it empty from the other side as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Voz
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Int arithmetic gives 60 * 1000 = 60000 ms before widening to long.
        long millisInFuture = duration * 1000;

        // Info Clases
        final ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The countdown is paused before the info dialog opens. Nothing here resumes it,
                // so the user must press continue.
                DialogInfoClase14 dialog = new DialogInfoClase14(Pause_24.this);

            }
        });


        // Reloj: iniciar el cronómetro
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {

                    // Integer division truncates, so 59950 ms shows "59".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The divisor is duration * 10 = 600, so 60000 ms gives 100 and 30000 ms gives
                    // 50; progress runs from 100 down to 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    // Detener el cronómetro
                    cancel();
                }

            }

            @Override
            public void onFinish() {
                // El tiempo ha terminado

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text_to_speak = ejercicioName;
                    ttsManager.initQueue(text_to_speak);
                }

                progressBar.setProgress(0);
                Intent menuIntent = new Intent(Pause_24.this,MainActivity24.class);
                startActivity(menuIntent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so back
                // from MainActivity24 does not return to this rest screen.
                finishAffinity();

            }
        }.start();




        // Salir cuadro dialogo
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The exit dialog opens while the countdown is paused. Its close and continue
                // buttons only dismiss it, so the timer stays stopped until continue is pressed.
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_24.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Plain-text send through a chooser. The timer is paused first because the chooser
                // covers this screen.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareMessage = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });

        // Continuar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Announces resuming before the timer restarts, when voice is enabled.
                if(sharedPref.getBoolean("voz", true)){
                    String text_to_speak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text_to_speak);
                }

                gifImageView.startAnimation();
                isPaused = false;

                isCanceled = false;

                // Nuevo CountDownTimer con el valor restante
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from the saved remaining time, but the progress still divides by the full
                // duration. Resuming at 30000 ms therefore continues from 50 instead of refilling
                // the bar.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            // Detener el cronómetro
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // El tiempo ha terminado
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String textoVoz = ejercicioName;
                            ttsManager.initQueue(textoVoz);
                        }

                        progressBar.setProgress(0);
                        Intent menuIntent = new Intent(Pause_24.this, MainActivity24.class);
                        startActivity(menuIntent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }


        });

        // Pausa
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Halts both the GIF and, at its next tick, the countdown. The spoken cue depends
                // on the voice setting.
                isPaused = true;

                if(sharedPref.getBoolean("voz", true)){
                    String text_to_speak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text_to_speak);
                }

            }
        });

        // Ir a ejercicio anterior
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // isCanceled keeps the current timer from resuming or finishing into
                // MainActivity24 while this screen closes.
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String text_to_speak = ejercicio0Name;
                    ttsManager.initQueue(text_to_speak);
                }

                Intent menuIntent = new Intent(Pause_24.this,MainActivity23.class);
                startActivity(menuIntent);
                overridePendingTransition(0, 0);
                // Plain finish() here, unlike the timer's finishAffinity, so only this activity is
                // removed.
                finish();
            }
        });

        // Ir a ejercicio
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Skips the remaining rest and goes straight to the exercise, speaking its name
                // first.
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String text_to_speak = ejercicioName;
                    ttsManager.initQueue(text_to_speak);
                }

                Intent menuIntent = new Intent(Pause_24.this,MainActivity24.class);
                startActivity(menuIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }
    @Override
    protected void onStart() {
        super.onStart();
        // The GIF is restarted on every return to the foreground, even when the countdown stays
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick reuses the continue handler, so a resume also speaks the continue cue
            // when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is flagged for resume. One the user paused, or one being left,
        // stays stopped after the app returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never leaves directly; it pauses and asks through the exit
        // dialog instead.
        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_24.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialogCerrarRutina = new Dialog(context);
            dialogCerrarRutina.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap dismisses the dialog just like the close
            // button.
            dialogCerrarRutina.setCancelable(true);
            dialogCerrarRutina.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogCerrarRutina.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialogCerrarRutina.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialogCerrarRutina.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialogCerrarRutina.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogCerrarRutina.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled makes sure the timer cannot fire onFinish after this activity
                    // finishes and the class overview opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase11ActivityEntreno6.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogCerrarRutina.dismiss();
                }
            });

            dialogCerrarRutina.show();

        }

    }

    private void setUpBottomBanner(){

        // Requests sent from the device with this id are treated as test ads.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded(){
            }

            @Override
            public void onAdClosed(){
            }
        });
    }

    @Override
    public void onResume(){
        super.onResume();
        // Ad lifecycle calls are forwarded only when the banner view was found in onCreate.
        if(mBottomBanner != null){
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner != null){
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mBottomBanner != null){
            mBottomBanner.destroy();
        }
    }

}
