/*
 * Runs a 60-second rest countdown before the next exercise of a workout sequence, showing that
 * exercise's name, animated GIF and a progress bar, then moves on to MainActivity4 when time runs
 * out. onCreate wires everything: a CountDownTimer ticks every 100 ms, and any control that pauses
 * sets isPaused so the next tick cancels the timer while timeRemaining keeps its last reading. The
 * continue arrow builds a fresh timer from timeRemaining, and onStop and onStart reuse that same
 * pair to freeze and resume the count while the screen is hidden. Subscription flags in a private
 * preference file decide whether the banner and the interstitial on leaving are shown, while the
 * default preferences' "pito" and "voz" switch the whistle and spoken cues.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.pause;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.Clase13ActivityEntreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.DialogInfoClase9Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_15.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {

    /**
     * Loaded once in onCreate and reloaded after each close, so a fresh ad is ready when the close
     * dialog's leave button shows it.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Default app preferences, read for the "pito" whistle and "voz" voice switches; both count as
     * on when the key has never been written.
     */
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioName;
    String ejercicioVideo;

    private GifImageView gifImageView;

    public static final String PREF_FILE = "MyPrfDB";

    private AdView mBottomBanner;


    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Checked by every tick: once true, the running timer cancels itself on its next tick, so
     * pausing takes effect within about 100 ms.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through the arrows or the close dialog; unlike isPaused, the continue arrow
     * clears it only when pressed again, and onStop skips its resume bookkeeping while it is true.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; the continue arrow starts its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running count, so onStart resumes just that case
     * and never a count the user paused on purpose.
     */
    private boolean resumeOnStart = false;
    /**
     * Rest length in seconds; it also scales the progress value, so changing it keeps the bar's
     * 100-to-0 range.
     */
    private int duration;


    //PREFERENCE RELATED  CODE START
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE; this file holds the subscription flags, separate from the
        // default preferences used for sound settings.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {

        // A key never saved reads as false, so a user without stored purchases is treated as
        // non-subscribed and sees ads.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously, so a following read from this file already sees the new
        // value.
        getPreferenceEditObject().putBoolean(key, value).commit();

    }






    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so a rotation never recreates the activity and restarts the
        // 60-second count.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


        //OBTENER NOMBRE del EJERCICIO de inicio
        ejercicio0Name = (getResources().getString(R.string.man_m7_1));




        //OBTENER NOMBRE EJERCICIO SEGUN LA RUTINA

        ejercicioName = (getResources().getString(R.string.man_m7_34));

        //Descripcion del ejercicio OBTENER
        ejercicioDesc = (getResources().getString(R.string.Desc_man_m7_34));

        // Imagen GIF del ejercicio
        ejercicioGif = "man_m7_34.gif";

        //Video ejercicio
        ejercicioVideo  = "LyRT_si_a7k";

        // NOMBRE DEL EJERCICIO

        TextView tit =  findViewById(R.id.titulo);
        tit.setText(this.ejercicioName);



        //CARGAR GIF DEL EJERCICIO
        gifImageView =  findViewById(R.id.gifImageView);
        // The name is an asset path; a missing or unreadable file lands in the empty catch and the
        // GIF view simply stays blank while the timer still runs.
        String path = ejercicioGif;

        try {
            InputStream inputStream = getAssets().open(path);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }


        //Colores del punto del ejercicio 4
        ImageView ejer4 =findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN replaces the icon's pixels with red while keeping its shape, marking the fourth
        // dot of the routine's progress row.
        ejer4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        //MOSTRAR IMAGEN DE FONDO

        ImageView img = findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_b_09);

        final String titulo = ejercicioName;
        final  String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;


        LinearLayout info1 =   findViewById(R.id.info);
        info1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing before opening details means the next tick cancels the timer, so the
                // rest does not run out behind the detail screen; the user resumes with the
                // continue arrow.
                isPaused = true;


                Intent detalles = new Intent(Pause_4.this, DetailActCls.class);
                detalles.putExtra("titulo", titulo);
                detalles.putExtra("desc", desc);
                detalles.putExtra("gif", gif);
                detalles.putExtra("video", video);
                startActivity(detalles);
            }
        });



        //ANUNCIOS MOSTRAR oculatar

        mBottomBanner = findViewById(R.id.av_bottom_banner);



        // Only the monthly flag decides the banner: when it is true the banner is hidden whatever
        // the nested checks return, and when it is false the banner is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            //do premium stuff
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                //do premium stuff
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    //do premium stuff
                    mBottomBanner.setVisibility(View.GONE);
                }
            }

        }else{
            //do non premium stuff with ads
            setUpBottomBanner();
        }

        TextView temPausa = findViewById(R.id.textPausa);
        temPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);


        // Parsed from a string, giving duration = 60 seconds.
        final String durationInSeconds1 = "60";
        duration= Integer.parseInt(durationInSeconds1);


        progressBar = findViewById(R.id.progressBar);
        // Turned 180 degrees so the bar drains in the opposite direction as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        //  Progressbar Text to spech
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Computed in int before widening to long: 60 × 1000 = 60000 ms.
        long durationInMillis = duration * 1000;


        //CUADRO DIALOGO
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;


                // The dialog class's constructor builds and shows the dialog itself, so no
                // reference is kept.
                new DialogInfoClase9Entreno8(Pause_4.this);
            }
        });






        // Counter Clases primero  INICIO

        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division shows whole seconds: 59999 ms reads as 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divides by duration × 10 = 600, mapping the remaining time onto 0 to 100:
                    // 60000 ms gives 100, 30000 ms gives 50 and 599 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Stored only while running, so after a pause the value is the last unpaused
                    // reading.
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelling here rather than in the pause handlers means any code that just
                    // sets isPaused or isCanceled stops the count.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Both cues play before the next screen starts, so the exercise name is announced
                // as the workout moves on.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String voiceText = ejercicioName;
                    ttsManager.initQueue(voiceText);

                }

                progressBar.setProgress(0);

                Intent intent1 = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent1);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so back from the next exercise does not return to this rest.
                finishAffinity();
            }
        }.start();



        //  CERRAR RUTINA
        ImageView  btcerrar  = findViewById(R.id.buttonClose);
        btcerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens first, then the count is paused; its continue button only
                // dismisses, so the timer stays stopped until the continue arrow is pressed.
                new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        //  compartir
        ImageView btshare = findViewById(R.id.buttonShare);
        btshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing keeps the rest from ending while the share chooser covers the screen.
                isPaused = true;
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });

        //BOTON FLECHA
        ImageView btcontinuar = findViewById(R.id.continuar);
        btcontinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String voiceText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(voiceText);

                }

                gifImageView.startAnimation();

                // Both flags are cleared before the new timer starts, or its first tick would see
                // them set and cancel it at once.
                isPaused = false;
                isCanceled = false;


                // The old timer is cancelled in case it is still running, so that two timers never
                // both update the views and both fire onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from the saved remainder, yet progress still divides by the full
                // duration, so the bar resumes at the level it showed when paused: 24000 ms gives
                // 40.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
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

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String voiceText = ejercicioName;
                            ttsManager.initQueue(voiceText);
                        }
                        progressBar.setProgress(0);

                        Intent intent1 = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(intent1);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });


        //PAUSAR EL PROGRESSBAR INICIO
        ImageView btpausar = findViewById(R.id.pausa);
        btpausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only sets the flag; the running timer stops on its next tick, and timeRemaining
                // keeps the value the continue arrow will reuse.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String voiceText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(voiceText);

                }

            }
        });


        //FECHA ATRAS
        ImageView btAtras =  findViewById(R.id.left);
        btAtras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // Setting isCanceled as well makes onStop skip its resume bookkeeping as this
                // activity goes away.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String voiceText = ejercicio0Name;
                    ttsManager.initQueue(voiceText);

                }


                Intent intent = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish rather than finishAffinity, so only this rest screen is removed on going
                // back.
                finish();
            }
        });

        //FECHA ADELANTE
        ImageView btAdelante = (ImageView)findViewById(R.id.right);
        btAdelante.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String voiceText = ejercicioName;
                    ttsManager.initQueue(voiceText);

                }

                Intent intent = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Skips the rest of the count and opens the next exercise screen directly, without
                // the whistle.
                finish();
            }
        });


        // ----ADMOD  starting en start

        mInterstitialAd = new InterstitialAd(this.getApplicationContext());

        mInterstitialAd.setAdUnitId((getResources().getString(R.string.interstitial_ad_unit_id)));

        // The return value is not used; the ad shows only if a load has completed by the time the
        // leave button calls show.
        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Reloading after each close keeps an ad loaded for the next exit.
                requestNewInterstitial();

            }
        });

        requestNewInterstitial();
    }


    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // onStart also runs right after onCreate; the flag is false then, so only a return after
        // onStop resumes the count.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the continue arrow's listener, so it rebuilds the timer from
            // timeRemaining and also speaks the resume cue when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a count that is actually running is frozen and marked for resume; a count the user
        // already paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed()
    {

        // Back does not leave directly; it asks through the close dialog and pauses the count
        // meanwhile.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    // iNTERTICIAL
    private void requestNewInterstitial() {
        // The builder marks DEVICE_ID as a test device, so that device receives test ads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }


//BANNER ANUNCIO ABAJO START

    private void setUpBottomBanner() {

        AdRequest adRequest =
                new AdRequest.Builder().addTestDevice(DEVICE_ID) .build();
        // Called only for users without the monthly flag; the listener callbacks are empty.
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

    //BANNER ANUNCIO ABAJO END


    @Override
    public void onResume() {
        super.onResume();
        // The null check covers a layout without the banner view; pause, resume and destroy follow
        // the activity so the banner does no work while hidden.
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


/**
 * An inner, non-static class, so its handlers can call the activity's methods, startActivity and
 * finish, and set isCanceled directly.
 */
private class DialogCerrarRutina {

    /**
     * All work happens in the constructor: it builds the dialog, wires its buttons, and shows it
     * at the end.
     */
    private DialogCerrarRutina(Context mContext) {
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // The transparent window background lets the layout's own shape show instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));

        dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

        ImageView dialogButton = (ImageView) dialog
                .findViewById(R.id.buttonCerrar);
        Button Button1 = (Button) dialog.findViewById(R.id.buttonSalir);
        Button Button2 = (Button) dialog.findViewById(R.id.buttonContinuar);


        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        Button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Leaving opens the routine screen, and non-monthly users then see the
                // interstitial. Only isCanceled stops this activity's timer; the dialog is then
                // dismissed and the activity finished.
                Intent menu1 = new Intent(getApplicationContext(), Clase13ActivityEntreno15.class);
                startActivity(menu1);
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                    //do premium stuff
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                        //do premium stuff
                        getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                    }
                }else{
                    //do non premium stuff with ads
                    mInterstitialAd.show();
                }
                // Set so that onStop, reached as the activity finishes, does not mark the count
                // for resuming.
                isCanceled = true;

                dialog.dismiss();
                finish();
            }
        });
        Button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing leaves isPaused true, so the count stays stopped until the continue
                // arrow is pressed.
                dialog.dismiss();

            }
        });

        dialog.show();
    }



}


}
