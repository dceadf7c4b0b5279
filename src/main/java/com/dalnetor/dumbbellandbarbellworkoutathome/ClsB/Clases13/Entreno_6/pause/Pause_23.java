package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.Clase13ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.workouts.MainActivity22;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen shown before exercise 23 of the giant set. It counts down, plays the whistle and
 * speaks the exercise name if those settings are on, then opens MainActivity23. The user can
 * pause, resume, skip back to MainActivity22, skip ahead, or quit the routine.
 */
public class Pause_23 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private int duration;

    String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioGif, ejercicioVideo;

    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private TTSManager ttsManager = null;

    private boolean isPaused=false;
    private boolean isCanceled = false;
    private long timeRemaining = 0L;
    private CountDownTimer countDownTimer;
    private boolean resumeOnStart = false;

    //Objects for saving Subscription status in preference. Also provides methods to save in pref and get from Preference
    private SharedPreferences getPreferenceObject() {
        // Subscription flags live in their own preference file, separate from the default
        // preferences that hold the sound settings.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }

    public void saveSubscribeItemValueToPref(String itemId, boolean valueToSave) {
        // commit() writes synchronously, so the flag can be read back as soon as this returns.
        getPreferenceEditObject().putBoolean(itemId, valueToSave).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicio0Name = getResources().getString(R.string.man_m9_6);
        ejercicioName = getResources().getString(R.string.man_m9_9);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m9_9);
        ejercicioGif = "man_m9_9.gif";
        ejercicioVideo = "aS9nScsjqZk";
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        TextView txtTitulo = (TextView) findViewById(R.id.titulo);
        txtTitulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        InputStream inputStream = null;
        // If the GIF asset cannot be read, the exception is dropped and the screen works without
        // the animation.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        ImageView ejer23 = (ImageView) findViewById(R.id.ejer23);//ejercicio 23
        //cambio de icono de color del ejercicio 23
        ejer23.setImageResource(R.drawable.ic_ejercicios);
        ejer23.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        final ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

        //evento click para informacion de cada ejercio

        final LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            // Opening the detail screen pauses the countdown. It only continues when the user
            // presses the continue button.
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused=true;

                Intent intent1 = new Intent(Pause_23.this, DetailActCls.class);
                intent1.putExtra("titulo", titulo);
                intent1.putExtra("desc", desc);
                intent1.putExtra("gif", gif);
                intent1.putExtra("video", video);
                startActivity(intent1);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

//Verify subscription status
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }


        TextView textPausa = (TextView) findViewById(R.id.textPausa);//texto animado pausa
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The duration is in seconds. Both the total time (duration * 1000) and the progress
        // divisor (duration * 10) come from it, so changing it keeps the bar on the same 0–100
        // scale.
        duration = Integer.parseInt("10"); // Replace "10" with the default sets_tv duration you want
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees mirrors it, so the shrinking fill drains from the
        // opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(Pause_23.this);

        // 10 s gives 10,000 ms, ticking every 100 ms.
        long millisInFuture = duration * 1000;

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);//boton info clases
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused=true;
                // The dialog keeps the countdown paused while it is open.
                new DialogInfoGiantSet(Pause_23.this);
            }
        });

        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing never stops this timer directly. The next tick, at most 100 ms later,
                // sees the flag and cancels it, so timeRemaining keeps the value from the last
                // running tick.
                if(!isPaused && !isCanceled) {
                    // if the code reach this block of code the timer will keep running
                    // else means that the user hit pause button
                    textView.setText(String.valueOf(millisUntilFinished / 1000)); // convert millisecond start time and display it
                    // Integer division maps the remaining time onto a 0–100 scale for any
                    // duration: with duration 10, 4,550 ms left gives 4550 / 100 = 45.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    //saving time remaining in order to play from the same time in case of pause
                    timeRemaining = millisUntilFinished;
                }else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // "pito" (whistle) and "voz" (voice) default to true, so both sounds play until
                // the user turns them off in the default preferences.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);// last progressbar value
                Intent intent = new Intent(Pause_23.this, MainActivity23.class); // to go to next activity we have used intent
                startActivity(intent);
                overridePendingTransition(0,0);
                finishAffinity(); // user will not be able to go back after jumping to next activity
            }
        }.start(); // timer will start

        //cerrar activity
        final ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);//cerrar actividad
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The countdown is paused while the confirm dialog is shown. Choosing to continue
                // in the dialog only closes it, and the timer stays paused until the continue
                // button is pressed.
                new DialogCerrarRutina(Pause_23.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);//boton compartir
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Sharing pauses the countdown so it does not run out while the chooser is open.
                gifImageView.stopAnimation();
                isPaused=true;
                Intent myIntent = new Intent(Intent.ACTION_SEND);
                myIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                myIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(myIntent, "Share with"));
            }
        });

        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);//continuar reproceso
        buttonContinuar.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
              gifImageView.startAnimation();
                isPaused=false;
                isCanceled = false;
                // The earlier timer is cancelled first, then resuming builds a new one from
                // the last saved remaining time, e.g. 6,300 ms left gives a 6.3 s countdown.
                long timeRemainingCopy = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemainingCopy, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
                            // if the code reach this block of code the timer will keep running
                            // else means that user hit pause button
                            textView.setText(String.valueOf(millisUntilFinished / 1000)); // convert millisecond start time and display it
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            //saving time remaining in order to play from the same time in case of pause
                            timeRemaining = millisUntilFinished;
                        }else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        String text = ejercicioName;
                        // The next exercise name is spoken here when the "voz" setting is on, after
                        // the whistle when "pito" is on.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);// last progressbar value
                        Intent intent = new Intent(Pause_23.this, MainActivity23.class); // to go to next activity we have used intent
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity(); // user will not be able to go back after jumping to next activity
                    }
                }.start(); // timer will start


            }
        });

        // pause button starts at here
        ImageView pausa = (ImageView) findViewById(R.id.pausa);//pausa reproceso
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

            }
        }); // pause button ends at here

        // skip to previous button starts at here

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused=true;
                // isCanceled makes the running timer cancel itself on its next tick, so its
                // onFinish does not open MainActivity23 after this screen has moved on.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_23.this, MainActivity22.class); // to go to previous activity we have used intent
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();

            }
        }); // skip to previous button ends at here

        // skip to next button starts at here

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused=true;
                // The countdown is cancelled here so the skip does not also trigger onFinish,
                // which would start the same next screen a second time.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_23.this, MainActivity23.class); // to go to next activity we have used intent
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();

            }
        }); // skip to next button ends at here
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF animates only while the activity is visible.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(Pause_23.this);
        gifImageView.stopAnimation();
        isPaused=true;
    }

    private void setUpBottomBanner() {

        // The fixed device id is registered as an ad test device for this request.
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

    // Called when leaving the activity
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    // Called when returning to the activity
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    // Called before the activity is destroyed
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Building an instance shows the close-routine dialog right away. No reference is kept, and
     * the dialog lives until it is dismissed or the activity finishes.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);

            //quitar barra superior del dialogo
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // Tapping outside or pressing back only dismisses the dialog, and the countdown stays
            // paused.
            dialog.setCancelable(true);

            //hacer transparente el fondo del dialogo
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            //Asocia un contenedor con el fichero xml que define el dialogo
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // The timer is cancelled before leaving so it cannot later jump into
                    // MainActivity23 on top of the class screen.
                    isCanceled = true;
                    finish();
                    // The activity finishes first, then the routine's class screen opens.
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno6.class));

                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();

                }
            });

            //muestra el dialogo en pantalla
            dialog.show();
        }


    }
}
