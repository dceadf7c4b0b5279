/*
 * Runs a ten-second "get ready" countdown before the next exercise of a giant set, showing that
 * exercise's title and looping GIF. When the countdown ends it plays a whistle, speaks the
 * exercise name and opens MainActivity8. Countdown state lives in isPaused, isCanceled and
 * timeRemaining: pause paths only raise a flag, the ticking timer cancels itself, and the continue
 * button builds a new timer from timeRemaining. onStop and onStart use resumeOnStart to pause a
 * running countdown while the screen is hidden and resume it on return. Info, share, pause and
 * close actions leave the countdown paused until continue is tapped. Left and right buttons jump
 * to MainActivity7 or MainActivity8, and the exit dialog returns to Clase13ActivityEntreno7, with
 * ads depending on subscription flags in the MyPrfDB file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.pause;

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
import android.view.View.OnClickListener;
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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.Clase13ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_8 extends AppCompatActivity {

    /**
     * Registered as a test device on every ad request built here, in requestNewInterstitial and
     * setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it also sets the progress scale, since ticks divide the
     * milliseconds left by duration*10.
     */
    private int duration;


    /**
     * Resource string spoken when the left button goes back to MainActivity7; the fields below
     * describe the upcoming exercise and feed the title, the info screen and the spoken
     * announcements.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String  ejercicioGif;
    String  ejercicioVideo;

    private GifImageView gifImageView;

    //AD
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    //Subscribe Cls
    public static final String PREF_FILE = "MyPrfDB";

    //INicio para el Texto to Speech
    private TTSManager ttsManager = null;


    //para pausar Pause_8
    private boolean isPaused = false;
    // para cancelar el temporizador
    private boolean isCanceled = false;

    //Timer
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Last millisecond value seen by a running tick, which the continue button restarts from. It
     * stays 0 until the first tick. Because a paused timer cancels on its next tick, it can lag
     * the real pause by up to one 100 ms interval.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a countdown that was running, so onStart knows to
     * resume it; user-initiated pauses leave it false and stay paused.
     */
    private boolean resumeOnStart = false;

    /**
     * Mode 0 is MODE_PRIVATE; subscription flags live in this MyPrfDB file, separate from the
     * default preferences that hold the sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // A missing key reads as false, so a user with no stored purchase is treated as
        // unsubscribed and gets ads.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously and returns only after the value is stored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        //Inicio para el Texto to Speech
        ejercicio0Name = getResources().getString(R.string.man_m6_13);
        ejercicioName = getResources().getString(R.string.man_m6_7);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m6_7);
        ejercicioGif  = "man_m6_7.gif";
        ejercicioVideo = "AETP48Un85M";

        //Titulo
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //Gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory before handing it to the view; if the asset cannot
            // be opened, the exception is swallowed and the view shows no animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }catch (IOException ex){ }

        //Ajustes del Menu
        ImageView ejer8 = (ImageView) findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_ejercicios);
        ejer8.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_07);

        // Final copies so the anonymous info listener can capture them.
        final  String titulo1 = ejercicioName;
        final  String desc    = ejercicioDesc;
        final  String gif     = ejercicioGif;
        final  String video   = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Raising the flag makes the running countdown cancel itself. Because isPaused is
                // already true when onStop runs, returning from the detail screen does not
                // auto-resume; the user has to tap continue.
                isPaused = true;

                Intent i = new Intent(Pause_8.this, DetailActCls.class);
                i.putExtra("titulo", titulo1);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        //Ads
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides. When it is true, the banner is hidden and never loaded,
        // and the biyearly and yearly checks run only in that case and also hide it. When it is
        // false, the banner is loaded whatever the other two flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }

        } else {
            setUpBottomBanner();
        }

        //Definir Texto
        TextView pausa = (TextView) findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        // get the sharedPreferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Obtener la duraci√≥n del Tiempo del Ejercicio
        duration = Integer.parseInt("10");

        //Init the ProgressBar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated half a turn so the bar drains from the opposite end as progress falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        //Init Textospeech Engine
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //CountDown for the Pause
        long countDownTime = duration * 1000;
    // Agregar OnClickListener en la imagen
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog builds and shows itself, so constructing it is enough; the countdown
                // stays paused after the dialog closes.
                new DialogInfoGiantSet(Pause_8.this);
            }
        });
        // Started at once in onCreate, with a tick every 100 ms; onTick keeps timeRemaining
        // current for the continue button.
        countDownTimer = new CountDownTimer(countDownTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Once either flag is set, the timer cancels itself on its next tick, within
                // 100 ms, so onFinish does not run.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    //Update the ProgressBar
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished; // guardar el tiempo restante
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // The whistle and voice settings default to on when never set; the resumed
                // countdown's finish reads them the same way.
                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());}

                //Texto to Speach
                if(sharedPref.getBoolean("voz", true)) {
                    // Passes the upcoming exercise name to the TTS manager when voice is on or
                    // unset.
                    String ejercicio12 = ejercicioName;
                    ttsManager.initQueue(ejercicio12); }

                progressBar.setProgress(0);

                // For opening the Activity
                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Closes this activity together with the activities below it in the task that
                // share its affinity, so pressing back in MainActivity8 does not return here.
                finishAffinity();
            }
        }.start();

        //Cerrrar Ejercio
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses while the user chooses. Salir ends the screen, while the dialog's close
                // and continue buttons only dismiss it and leave the countdown paused.
                new DialogCerrarRutina(Pause_8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Share Ejercio
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pauses so the countdown cannot finish and navigate away while the chooser is
                // open.
                isPaused = true;
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        //Continuar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The continue prompt is spoken only when the "voz" setting is on or unset.
                if(sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }


                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false; // definir en falso para permitir el nuevo temporizador
                // Snapshot taken before the old timer is cancelled. The new timer counts down from
                // it rather than from 10 seconds, and progress keeps the same scale because
                // duration is unchanged.
                long remainingTime = timeRemaining;
                if (countDownTimer != null) {
                    // Cancelling first means tapping continue while a countdown is already running
                    // replaces it, instead of leaving two timers updating the same views and
                    // finishing twice.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTime, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            //Update the ProgressBar
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished; // Almacenar el tiempo restante

                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {

                        if(sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());}
                        if(sharedPref.getBoolean("voz", true)) {
                            String ejercicio13 = ejercicioName;
                            ttsManager.initQueue(ejercicio13);
                        }

                        progressBar.setProgress(0);

                        // Same finish path as the first countdown, so resumed and uninterrupted
                        // countdowns end the same way.
                        Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        //Pause Ejercio
        ImageView pausa_button = (ImageView) findViewById(R.id.pausa);
        pausa_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set; the running timer cancels on its next tick, and
                // timeRemaining keeps the last ticked value for continue.
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
            }
        });

        //PAUSA Click izquierda
        ImageView button_a = findViewById(R.id.left);
        button_a.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags stop the timer, so it cannot finish and open MainActivity8 after this
                // screen is gone.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String ejercicio10 = ejercicio0Name;
                    ttsManager.initQueue(ejercicio10); }
                // Goes back to the previous exercise screen after announcing ejercicio0Name.
                // finish here closes only this activity, unlike the finishAffinity used when the
                // countdown ends.
                Intent intent = new Intent(Pause_8.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });
        //PAUSA Click Derecha
        ImageView button_b = findViewById(R.id.right);
        button_b.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String ejercicio12 = ejercicioName;
                    ttsManager.initQueue(ejercicio12); }
                // Skips the rest of the countdown and goes straight to the upcoming exercise, the
                // same destination as onFinish.
                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Init Interstitial Ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each closed interstitial triggers a new request, so one is ready the next time the exit
        // dialog shows it.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // Preloads the first interstitial so that Salir in the exit dialog can show it.
        requestNewInterstitial();
    }
    //Gif
    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the first one after onCreate, restarting the GIF that
        // onStop halted.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the continue button's listener. It therefore also speaks the
            // continue prompt when voice is enabled, and rebuilds the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is marked for resumption; one the user already
        // paused or cancelled stays that way when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly rather than on the next tick, so no tick runs while the screen is
            // hidden; timeRemaining keeps the last ticked value.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back never leaves directly; it opens the exit dialog and pauses the countdown.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        //Bottom Banner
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

    @Override
    public void onResume() {
        super.onResume();
        // Forwards resume to the banner, matching the pause sent in onPause.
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

    /**
     * Destroy the bottom banner
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the banner along with the activity.
            mBottomBanner.destroy();
        }

    }

    /**
     * Exit confirmation opened by the close button and by back. Constructing it displays it at
     * once, and nothing keeps a reference to it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            //custom dialog
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it just like its close and continue
            // buttons, leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens the workout's class screen before finishing; the interstitial below is
                    // shown only when the monthly flag is false.
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno7.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }

                    } else {
                        mInterstitialAd.show();
                    }
                    // establecer isCanceled en verdadero para cancelar el temporizador
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Shown from the constructor, which is why callers only need to write new
            // DialogCerrarRutina(...).
            dialog.show();

        }
    }
}
