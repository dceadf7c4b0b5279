/*
 * Runs a ten-second rest countdown before the next exercise and shows that exercise's name, an
 * animated GIF from the assets, and a banner ad unless a subscription flag is stored. One
 * CountDownTimer at a time drives the seconds label and the progress bar. Pause, info, share,
 * close and back set isPaused, and the running timer cancels itself on its next tick. Continue, or
 * onStart after an onStop that interrupted a running count, builds a new timer from the saved
 * timeRemaining. The countdown ends with an optional whistle and spoken name, then opens
 * MainActivity26; the left and right buttons jump straight to MainActivity25 or MainActivity26.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.Clase12ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.workouts.MainActivity25;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.workouts.MainActivity26;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_26 extends AppCompatActivity {



    /**
     * Named preference file, opened with mode 0 (private), where subscription flags are stored as
     * booleans keyed by subscription id.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never saved, so a device with no stored purchase counts as
     * unsubscribed and gets the banner.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously, so the flag is on disk before this returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }




    /**
     * Upcoming exercise's display name, description, asset GIF file name and video id; the last
     * four are forwarded to the detail screen.
     */
    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo;
    String ejercicio0Name;
    private TextView textView;
    private ProgressBar progressBar;

    private SharedPreferences sharedPref;

    private int duration;

    private TTSManager ttsManager = null;

    /**
     * isPaused marks a user pause and makes the running timer cancel at its next tick; isCanceled
     * marks the screen as being left, so late ticks also cancel.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    /**
     * Last millisecond count recorded by a live tick; continuing restarts a fresh timer from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes it automatically; a
     * countdown the user paused before leaving stays paused on return.
     */
    private boolean resumeOnStart = false;

    //Gif
    private GifImageView gifImageView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Establecer la orientación en modo vertical
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // Name spoken when the left button returns to the previous exercise.
        ejercicio0Name = getResources().getString(R.string.man_m1_16);

        ejercicioName = getResources().getString(R.string.man_m1_21);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_21);
        ejercicioGif = "man_m1_21.gif";
        ejercicioVideo = "HOXAjee0ASw";

        //-------------------titulo----------------//
        String titulo_ejercicio = (ejercicioName);
        TextView titulo_ejercicioName = (TextView) findViewById(R.id.titulo);
        titulo_ejercicioName.setText("" + titulo_ejercicio);

        //Gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into a byte array before playback; if the asset can't be opened,
        // the view shows no animation and setup continues.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
       }
        //-------------------El orden de uno de los ejercicios----------------//
        ImageView ejer = (ImageView) findViewById(R.id.ejer26);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        //Cambiar el color a una imagen
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //-------------------Set image----------------//
        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_01);

        //informacion sobre el ejercicio
        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        // Final copies so the anonymous listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                // Because isPaused is already true when onStop runs, the countdown will not resume
                // by itself on return from the detail screen.
                isPaused = true;

                Intent intent = new Intent(Pause_26.this, DetailActCls.class);
                intent.putExtra("titulo",titulo);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        //ads
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // If any one of the three subscription flags is true, the banner is hidden; an ad is
        // requested only when all three are false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
            mBottomBanner.setVisibility(View.GONE);

        }
        else {
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                mBottomBanner.setVisibility(View.GONE);

            }else {
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true){
                    mBottomBanner.setVisibility(View.GONE);
                }else {
                    setUpBottomBanner();


                }

            }

        }



        TextView textPausa = (TextView)findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // User settings "pito" (whistle) and "voz" (voice) are read from the default preferences,
        // not from MyPrfDB, and both default to true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Rest length in seconds; all timer and progress arithmetic below derives from it.
        duration = Integer.parseInt("10");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so it drains from the opposite end as the count
        // falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);


        ttsManager = new TTSManager();
        ttsManager.init(Pause_26.this);

        // Example: 10 s gives 10000 ms for the first timer.
        long totalTime = duration*1000;

        //Info
        ImageView buttonInfoClases = (ImageView)findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoGiantSet sampleClass = new DialogInfoGiantSet(Pause_26.this);
            }
        });



        // The second argument is the 100 ms tick interval. Each live tick shows whole seconds by
        // truncation (9999 ms shows 9) and sets progress to millis / (duration*10), which for 10 s
        // is millis / 100: 10000 ms gives 100 and 4350 ms gives 43.
        countDownTimer = new CountDownTimer(totalTime, 100) {
            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled){

                    textView.setText(""+ millisUntilFinished / 1000);
                    int progress = (int)(millisUntilFinished/(duration*10));
                    progressBar.setProgress(progress);
                    long timeRemain = millisUntilFinished;
                    timeRemaining = timeRemain;
                }
                else
                {
                    // A paused or canceled tick does not update timeRemaining, so the value from
                    // the last live tick is kept for resuming.
                    cancel();
                }
            }
            // Reached only if no tick saw a pause or cancel: whistle and voice follow their
            // settings, then the next exercise screen opens.
            public void onFinish() {
                if(sharedPref.getBoolean("pito", true))
                {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if(sharedPref.getBoolean("voz", true)) {

                    String resume = ejercicioName;
                    ttsManager.initQueue(resume);

                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_26.this, MainActivity26.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so back from the next screen does not return to this rest.
                finishAffinity();


            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The dialog shows itself from its constructor; pausing here keeps the countdown
                // stopped whether the user exits or dismisses it.
                DialogCerrarRutina sampleClass = new DialogCerrarRutina(Pause_26.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                // Counting pauses while the share chooser is open and needs continue to restart.
                isPaused = true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        ImageView continuar = (ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if(sharedPref.getBoolean("voz", true)) {

                    String resume = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(resume);

                }
                gifImageView.startAnimation();
                isPaused = false;
                // Both flags are cleared so ticks of the new timer are treated as live.
                isCanceled = false;

                // The saved time is copied before the old timer is canceled; e.g. a pause seen at
                // 6420 ms makes the new timer count down from 6420 ms.
                long intentTimeRemaining = timeRemaining;
                if (countDownTimer != null) {
                    // Canceling first stops the previous timer from ticking alongside the new one.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(intentTimeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled){

                            textView.setText(""+ millisUntilFinished / 1000);
                            int progress = (int)(millisUntilFinished/(duration*10));
                            progressBar.setProgress(progress);
                            long timeRemain = millisUntilFinished;
                            timeRemaining = timeRemain;
                        }
                        else
                        {
                            cancel();
                        }
                    }
                    // Like the first timer's finish, this one follows the "pito" and "voz"
                    // settings.
                    public void onFinish() {

                        if(sharedPref.getBoolean("pito", true))
                        {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String resume = ejercicioName;
                            ttsManager.initQueue(resume);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_26.this, MainActivity26.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();


                    }
                }.start();

            }
        });

        ImageView pausa = (ImageView)findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                // Only flags are set here; the timer cancels itself on its next tick, within one
                // interval.
                isPaused = true;

                if(sharedPref.getBoolean("voz", true)) {

                    String resume = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(resume);

                }

            }
        });


        /*=========================================================== Left    =========================================================*/

        ImageView left = (ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Setting both flags makes the running timer cancel on its next tick instead of
                // reaching onFinish after this screen has left.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {

                    String resume = ejercicio0Name;
                    ttsManager.initQueue(resume);
                }
                // Goes back to the previous exercise screen; plain finish() closes only this
                // activity.
                Intent intent = new Intent(Pause_26.this, MainActivity25.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });



        /*=========================================================== Right    =========================================================*/

        ImageView right = (ImageView)findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Skips the rest of the countdown and goes straight to the upcoming exercise.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {

                    String resume = ejercicioName;
                    ttsManager.initQueue(resume);
                }
                Intent intent = new Intent(Pause_26.this, MainActivity26.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }


    //Gif
    @Override
    protected void onStart(){
        super.onStart();
        // The GIF restarts every time the screen becomes visible, even when the countdown stays
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's path: it speaks the resume phrase if voice is on and
            // builds a new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop(){
        super.onStop();
        // Only an actually running countdown is recorded for resuming; a user pause or a departure
        // is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // countDownTimer is assigned in onCreate, so it exists by the time onStop can run.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        /*=====================================================Dialogo para Salir===============================*/

        DialogCerrarRutina sampleClass = new DialogCerrarRutina(Pause_26.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Exit confirmation dialog built and shown from its constructor, using this activity's flags
     * and navigation.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            // Definir un diálogo
            final Dialog dialog = new Dialog(context);
            // Sin barra de título
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Se puede cancelar
            dialog.setCancelable(true);
            // Establecer el color de fondo para eliminar los bordes negros.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            // Inicializar el botón Cerrar
            ImageView cerrarButton = (ImageView) dialog.findViewById(R.id.buttonCerrar);

            Button salirButton = (Button) dialog.findViewById(R.id.buttonSalir);

            Button continuarButton = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            salirButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the screen as left before it closes and the routine overview opens.
                    isCanceled = true;

                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno1.class));
                }
            });

            continuarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Only dismisses; the countdown stays paused until the screen's own continue
                    // button is pressed.
                    dialog.dismiss();

                }
            });

            dialog.show();
        }
    }



    /*=====================================================ADS===============================================*/
    //ads
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;

    private void setUpBottomBanner() {
        AdRequest adRequest;
        // The request registers DEVICE_ID as a test device before loading the banner.
        adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }

        });
    }


    /**
     * Forwards the activity lifecycle to the banner; the null check covers the case where
     * findViewById found no banner view.
     */
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Pauses the banner's activity while the activity is in the background.
     */
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    public void onDestroy() {
        super.onDestroy();
        // Releases the banner when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


}
