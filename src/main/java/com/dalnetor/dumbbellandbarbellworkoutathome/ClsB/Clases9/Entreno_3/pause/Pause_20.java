/*
 * Runs the rest countdown before MainActivity20: onCreate fills the title, GIF and ad banner, then
 * starts a 60-second timer with a 100 ms tick that updates a text and a reversed progress bar.
 * When the timer ends it whistles and speaks ejercicioName, depending on the "pito" and "voz"
 * settings, then opens MainActivity20. Buttons and lifecycle callbacks only set the shared
 * isPaused and isCanceled flags, and the running timer stops itself. The continue button builds a
 * fresh timer from timeRemaining, and onStop and onStart use resumeOnStart to pause a hidden
 * countdown and restart it on return.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_3.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_3.Clase9ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_3.DialogInfoClase9Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_3.workouts.MainActivity19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_3.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Every listener and both timers are anonymous inner classes, so they read and write these fields
 * directly on the activity instance.
 */
public class Pause_20 extends AppCompatActivity {


    /**
     * Spoken by the left button; here it holds the same string resource as ejercicioName.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Default shared preferences, read for the "pito" and "voz" switches, which both count as on
     * when the key is missing.
     */
    private android.content.SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Countdown length in seconds. It also sets the progress scale, because ticks divide by
     * duration * 10.
     */
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that updated the UI. The continue button restarts from
     * this value, and it stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupted a running countdown. onStart consumes it once to
     * resume.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    private com.google.android.gms.ads.AdView mBottomBanner;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Both name fields come from the same resource, so the left button and the finish and
        // right paths announce the same text.
        ejercicio0Name = getResources().getString(R.string.man_m3_11);
        ejercicioName = getResources().getString(R.string.man_m3_11);
        ejercicioGif = "man_m3_11.gif";
        ejercicioVideo = "HzSHOATeY6s";
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_11);


        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into memory because the GIF view takes a byte array. On
            // IOException the view stays empty and the rest of onCreate still runs.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer = (ImageView) findViewById(R.id.ejer20);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colours with the red tint.
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView img = (ImageView) findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_b_09);

        // These final locals are the values the info listener copies into the detail intent.
        final String  titulo2       = ejercicioName;
        final String  desc          = ejercicioDesc;
        final String  gif           = ejercicioGif;
        final String  video         = ejercicioVideo;

        final LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //Detener animacion
                gifImageView.stopAnimation();
                // isPaused was already true before the detail screen hides this one, so onStop
                // does not set resumeOnStart and the countdown stays paused on return until
                // continue is tapped.
                isPaused = true;

                //Ir a detalles
                final Intent intent = new Intent(Pause_20.this, DetailActCls.class);
                intent.putExtra("titulo",titulo2);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });


        //ADVERTISE
        mBottomBanner =  findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome. When it is true the banner is hidden and no
        // ad request is made, and in every other case setUpBottomBanner loads an ad.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                    mBottomBanner.setVisibility(View.GONE);

                }
            }
        }
        else {

            setUpBottomBanner();

        }





        final String desPausa = getResources().getString(R.string.preparate);
        TextView text = (TextView) findViewById(R.id.textPausa);
        text.setText(desPausa);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 60 seconds, so time below is 60000 ms.
        duration   = Integer.parseInt("60");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so it drains in the opposite visual direction as
        // progress falls.
        progressBar.setRotation(180);
        textView    = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // Initialised here, before any timer or button can queue speech.
        ttsManager.init(this);
        long time = (duration*1000);



        //BUTTON INFO
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        //Abrir dialogo con informacion
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //Detener animacion
                gifImageView.stopAnimation();
                // Opening the info dialog pauses the countdown, and nothing in this class resumes
                // it when the dialog closes.
                isPaused = true;

                new DialogInfoClase9Entreno3(Pause_20.this);

            }
        });


        // The first countdown, started at once from the full 60000 ms with a 100 ms interval.
        countDownTimer = new CountDownTimer(time, 100) {
            public void onTick(long millisUntilFinished) {
                // Pausing works through these flags. The timer cancels itself on its first tick
                // after a flag is set, so up to 100 ms later. timeRemaining keeps the last value
                // that was shown.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 59999 ms shows "59" and the display reaches
                    // "0" during the last second.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Converts milliseconds to a 0–100 scale for a 60-second run. For example,
                    // 60000 / 600 = 100, 30000 / 600 = 50 and 599 / 600 = 0.
                    int progress = (int)(millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // Both sounds are on when the user never changed the settings, because the default
                // is true.
                if (sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)){
                    String myString = ejercicioName;
                    ttsManager.initQueue(myString);
                }
                // Cleared explicitly because the last tick can leave a small nonzero value.
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_20.this,  MainActivity20.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with the others below it in the
                // task that share its affinity, unlike the arrow buttons, which call only finish.
                finishAffinity();
            }
        }.start();

        // Dialogo: Terminar rutina
        final ImageView cerrarRutina = findViewById(R.id.buttonClose);
        cerrarRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog only pauses the timer. Its close and continue buttons dismiss it
                // without clearing isPaused, so the user must tap continue afterwards.
                new DialogCerrarRutina(Pause_20.this);
                gifImageView.stopAnimation();
                isPaused = true;




            }
        });

        //Compartir
        final ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //Detener animacion
                gifImageView.stopAnimation();
                // Sets the same pause as the info button before the share chooser covers the
                // screen.
                isPaused = true;

                //Compartir APP
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        final ImageView resume = findViewById(R.id.continuar);
        resume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The resume announcement is queued before the timer restarts.
                if (sharedPref.getBoolean("voz", true)) {
                    String myString = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(myString);
                }
                gifImageView.startAnimation();
                isPaused = false;
                // Both flags are cleared before the new timer starts, so its first tick updates
                // the UI instead of cancelling it.
                isCanceled = false;
                // If the user taps continue before any tick has stored a value, this is 0 and the
                // new timer starts with nothing left.
                long remainingTime = timeRemaining;
                if (countDownTimer != null) {
                    // Cancels the previous timer first so that two timers cannot both update the
                    // views or both run onFinish.
                    countDownTimer.cancel();
                }
                // Mirrors the first timer's callbacks, but starts from the saved remainder instead
                // of the full duration.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor still uses the full duration, so a resumed timer keeps
                            // the bar on the same 0–100 scale. For example, 15000 ms left shows
                            // 25.
                            int progress = (int)(millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String myString = ejercicioName;
                            ttsManager.initQueue(myString);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_20.this,  MainActivity20.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        final ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The running timer notices the flag on its next tick and cancels itself, leaving
                // timeRemaining at the last shown value.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)){
                    String myString = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(myString);
                }
            }
        });

        final ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // isCanceled also blocks onStop from scheduling a resume while this activity
                // finishes.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    String myString = ejercicio0Name;
                    ttsManager.initQueue(myString);
                }

                // Goes back to the previous exercise screen and closes only this activity.
                Intent intent = new Intent(Pause_20.this, MainActivity19.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Skipping forward opens the same screen as a completed countdown, but without the
                // whistle.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    String myString = ejercicioName;
                    ttsManager.initQueue(myString);
                }

                Intent intent = new Intent(Pause_20.this,  MainActivity20.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Runs on the first start as well as on every return. Only the timer restart depends on
        // resumeOnStart.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button's listener, so resuming also plays the
            // "continue" announcement when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running gets marked for resume. A user pause or a
        // cancellation is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels directly instead of waiting for a tick, because the screen is no longer
            // visible.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() { //Verificar dialogo cerrar entrenamiento
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * All the work happens in the constructor: it builds the confirm-exit dialog, wires its
     * buttons and shows it. The instance itself is never kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it just as the close
            // button does, and the timer stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button)   dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button)   dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marked as cancelled before finishing so that the stopped timer is not
                    // resumed by onStop or onStart.
                    isCanceled = true;

                    finish();
                    // Leaves the exercise flow for Clase9ActivityEntreno3.
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno3.class));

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

    //Obtener shared preference
    private android.content.SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE. This file holds only the subscription flags, separate
        // from the default preferences used for sound.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private android.content.SharedPreferences.Editor getPreferenceEditObject() {
        android.content.SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public static final String PREF_FILE = "MyPrfDB";
    public boolean getSubscribeItemValueFromPref(String itemName) {
        android.content.SharedPreferences pref = getPreferenceObject();
        // Returns false when the key is absent, so a user with no stored flag is treated as not
        // subscribed.
        return pref.getBoolean(itemName, false);
    }
    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        android.content.SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(itemName, value);
        // commit writes synchronously on the calling thread. Its boolean result is ignored.
        editor.commit();
    }


    // #ADS
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private void setUpBottomBanner()
    {
        // The request registers DEVICE_ID as a test device through
        // AdRequest.Builder.addTestDevice.
        AdRequest requestB = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(requestB);
        // The listener is attached after loadAd has been called, and both callbacks are empty.
        mBottomBanner.setAdListener(new AdListener()
        {
            @Override
            public void onAdLoaded()
            {
            }
            @Override
            public void onAdClosed()
            {
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // The banner forwards the activity's resume, pause and destroy events. The null checks
        // guard calls made before onCreate has assigned the field.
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
