/*
 * Runs one timed step of a workout routine. It shows an exercise's name, its animated GIF and an
 * image, and counts down 20 seconds on a rotated progress bar and a text view. It speaks or
 * whistles according to the default preferences "voz" and "pito". The pause, continue, info,
 * detail, share, back and close controls share the isPaused and isCanceled flags, which each timer
 * tick checks before it updates the views. timeRemaining lets continue rebuild the timer from
 * where it stopped, while subscription flags in "MyPrfDB" decide whether the bottom banner and the
 * exit interstitial are used.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent10.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent10.C5N2E10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent10.DialogInfoClases5Nivel2Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent10.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M15 extends AppCompatActivity {

    /**
     * Name of the preferences file that holds the subscription flags; mode 0 in
     * getSharedPreferences is MODE_PRIVATE. This file is separate from the default preferences
     * that hold the sound settings.
     */
    public final static String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for any item never saved, so a user with no stored purchase is treated as
     * unsubscribed and gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }

    public void saveSubscribeItemValueToPref(String item, boolean value) {
        // commit() writes synchronously, blocking the calling thread until the flag is stored.
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    /**
     * Default app preferences holding the "voz" and "pito" switches; assigned in onCreate before
     * any listener or the countdown end can read it.
     */
    private SharedPreferences sharedPref;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private TextView textView;
    private ProgressBar progressBar;

    //Variables de los Ejercicios
    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    //Tiempo Descanso
    private int duration;

    private TTSManager ttsManager = null;

    /**
     * Set by every control that interrupts the session; the running timer's next tick sees it and
     * cancels itself instead of updating the display.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left through the left control or the exit dialog; only continue
     * clears it again.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left as of the last unpaused tick; continue uses it as the length of the
     * replacement timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //Set Portrait
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Freezes the GIF and pauses the timer while the info dialog is in front; the
                // session stays paused until continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel2Entreno10 infoClases = new DialogInfoClases5Nivel2Entreno10(M15.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z37);
        ejercicioDesc = getResources().getString(R.string.Desc_z37);
        // Asset name read below and also passed to the detail screen as the gif extra.
        ejercicioGif = "z37.gif";
        ejercicioVideo = "rOmAC7jScvU";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //General
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        gifImageView = findViewById(R.id.gifImageView);

        try {
            // If the asset cannot be opened or read, the exception is swallowed and the screen
            // runs with no animation; the timer and controls behave the same.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif)); //Se lee el GIF desde assets
            gifImageView.setBytes(bytes); //Se asigna un arreglo de bytes a la imagen
            gifImageView.startAnimation(); //Se muestra el GIF
        } catch (IOException e) {
            // Error al leer el GIF
        }

        // Final copies are needed because the anonymous click listener below captures them.
        final String titleValue = ejercicioName;
        final String descValue = ejercicioDesc;
        final String gifValue = ejercicioGif;
        final String videoValue = ejercicioVideo;

        LinearLayout detailsLayout = (LinearLayout) findViewById(R.id.info);
        detailsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //Stop GIF
                gifImageView.stopAnimation();


                //Check Sound Checkbox Settings
                sharedPref = PreferenceManager.getDefaultSharedPreferences(M15.this);

                //Stop Timer
                isPaused = true;

                // Opens the detail screen with title, description, GIF name and video id under the
                // keys titulo, desc, gif and video; on return the timer stays paused until
                // continue is pressed.
                Intent myIntent = new Intent(M15.this, DetailActCls.class);
                myIntent.putExtra("titulo", titleValue);
                myIntent.putExtra("desc", descValue);
                myIntent.putExtra("gif", gifValue);
                myIntent.putExtra("video", videoValue);
                startActivity(myIntent);

            }
        });

        ImageView ejer1 = (ImageView) findViewById(R.id.ejer8);
        ejer1.setImageResource(R.drawable.ic_tool_8);

        // Buscamos por ID en SharedPreferences el valor de SoundCheckBox guardado
        sharedPref = PreferenceManager.getDefaultSharedPreferences(M15.this);

        // Pasamos a Int el tiempo de descanso
        duration = Integer.parseInt("20");

        //AdMod
        mBottomBanner = (AdView)this.findViewById(R.id.av_bottom_banner);
        // Only the monthlyId flag decides here. When it is true the banner is hidden, and the
        // nested biyearly and yearly checks set the same GONE state again. When it is false,
        // setUpBottomBanner loads an ad whatever the other two flags hold.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else{
            setUpBottomBanner();
        }

        //Botón Continuar
        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //Iniciar GIF
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                //Logica Circulo de Tiempo
                // create a CountDownTimer object to start timer
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The replacement timer starts from timeRemaining, so after a pause at 12,400 ms
                // the text resumes at 12 and the bar at 62. The old timer is cancelled first so
                // two timers never update the views at once.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            // Scales the remaining time to the bar. With duration 20 the divisor
                            // is 200, so 20,000 ms gives 100, 10,000 ms gives 50, and the last 199
                            // ms give 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress); // Set the progress value
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Pausing does not stop the timer directly; the first tick after
                            // either flag is set cancels it, leaving timeRemaining at the value
                            // from the tick before.
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                //Voz al Continuar el Temporizador
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    // ttsManager is created later in onCreate, but this listener only runs after
                    // onCreate has returned, so it is already set.
                    ttsManager.initQueue(text);
                }
            }
        });

        //Botón Detener Timer
        ImageView button = (ImageView) findViewById(R.id.pausa);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //Detener GIF
                gifImageView.stopAnimation();

                //Voz al Detener el Temporizador
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

                // Only the flag changes here; the timer cancels itself on its next tick, about 100
                // ms later at most.
                isPaused = true;

            }
        });

        //Botón Siguiente Ejercicio
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                // Both flags make the current timer cancel on its next tick, so it stops touching
                // the views once this screen is finished below.
                isCanceled = true;

                //Voz al Detener el Temporizador
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String exercise =ejercicioName;
                    // The spoken text is the pausa string followed directly by the exercise name,
                    // with no separator added.
                    ttsManager.initQueue(text + exercise);
                }

                Intent intent = new Intent(M15.this, P15.class);
                startActivity(intent);
                // Passing 0 for both animations makes the switch to P15 instant.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Continuar vista en blanco a la derecha
        ImageView bt = (ImageView) findViewById(R.id.right);
        // The right control is hidden, so left is the only way forward from this step.
        bt.setVisibility(View.GONE);

        //Cerrar Ventana
        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows itself from its constructor. The GIF and timer stay paused
                // while it is open, and dismissing it does not resume them; continue must be
                // pressed.
                DialogCerrarRutina custom = new DialogCerrarRutina(M15.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });


        //Share
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String url = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT,url);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        //Temporizador ProgressBar y View
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar is drawn from the opposite side as progress falls toward
        // 0.
        progressBar.setRotation(180); // Rotate the ProgressBar by 180 degrees
        textView = (TextView) findViewById(R.id.timer);

        // init TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //Logica Circulo de Tiempo
        // create a CountDownTimer object to start timer
        countDownTimer = new CountDownTimer(duration*1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress); // Set the progress value
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        // Starts the first 20-second countdown when the screen is created. progressBar, textView
        // and sharedPref are assigned above because the ticks and onCountdownFinish use them.
        countDownTimer.start();


        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        //On Closed Ad
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads a fresh ad after each one is closed, so a later exit through the dialog
                // can show one again.
                requestNewInterstitial();

            }
        });

        // First load, so an ad can be ready by the time the user leaves through the exit dialog.
        requestNewInterstitial();


    }

    //Iniciar GIF
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again, for example back from the
        // detail or share screen; the timer is not resumed here.
        gifImageView.startAnimation();
    }

    //Detener GIF
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        //Antes de salir, te pregunta si estas seguro de salir del temporizor.
        DialogCerrarRutina custom = new DialogCerrarRutina(M15.this);
        gifImageView.stopAnimation();
        // Back never leaves directly; it opens the same confirmation dialog as the close control
        // and pauses the session.
        isPaused = true;
    }

    //On CountDown End
    private void onCountdownFinish() {
        //set the progress to 0
        progressBar.setProgress(0);
        // Shows the end text in place of the seconds count, with the bar at 0.
        textView.setText(R.string.end);

        //Detener GIF
        gifImageView.stopAnimation();

        //Sonido al Terminar Temporizador
        if (sharedPref.getBoolean("pito", true)) {
            // Whistle and voice each default to on when the setting has never been saved.
            SoundPool.playWhistle(getApplicationContext());
        }

        //Voz al Terminal el Temporizador
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.end);
            ttsManager.initQueue(text);
        }
    }

    //Interstitial
    private void requestNewInterstitial() {

        // The builder marks the given device id as a test device, so that device is served test
        // ads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();


        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        // Both listener callbacks are empty, and the listener is attached only after loadAd has
        // been called.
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
        // countDownTimer is always assigned in onCreate, so it is non-null here; cancelling stops
        // ticks from reaching views of a destroyed screen.
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    //Dialogo Alerta al Cerrar
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            // Builds and shows a titleless exit confirmation on a transparent window; the activity
            // stays paused whichever choice is made.
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a touch outside closes it the same way as the close and
            // continue buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    // Leaving starts C5N2E10 and shows the interstitial unless the monthlyId flag
                    // is true, since the nested checks have empty bodies. It then marks the
                    // session cancelled, dismisses the dialog and finishes this screen.
                    final Intent myIntent = new Intent(getApplicationContext(), C5N2E10.class);
                    startActivity(myIntent);
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    }else{
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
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


}
