/*
 * Shows a 10-second rest screen before the next exercise of a giant-set workout: it displays that
 * exercise's title and animated GIF, and runs a countdown with a progress bar. When the countdown
 * ends it plays a whistle and speaks the exercise name, according to the "pito" and "voz"
 * preferences, then opens MainActivity14. All timer control goes through the shared isPaused,
 * isCanceled and timeRemaining fields: buttons, dialogs and onStop set the flags, the running
 * CountDownTimer cancels itself on its next tick, and the resume button builds a new timer from
 * timeRemaining. Left and right arrows jump straight to MainActivity13 or MainActivity14, and the
 * close dialog leaves for Clase12ActivityEntreno1. The bottom banner is loaded, and the
 * full-screen ad shown on exit, only when the stored monthly subscription flag is false.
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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.Clase12ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.workouts.MainActivity14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_14 extends AppCompatActivity {
    // Preferencias
    public static final String PREF_FILE = "MyPrfDB";
    // DEVICE ID de los dispositivos de prueba para los anuncios
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Default shared preferences holding the "pito" and "voz" sound switches, separate from the
     * PREF_FILE store used for subscription flags.
     */
    private SharedPreferences sharedPref;
    String ejercicioName,
            ejercicioDesc,
            ejercicioGif,
            ejercicioVideo,
            ejercicio0Name;

    /**
     * Rest length in whole seconds; it also scales the progress value in both timers.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that leaves or interrupts the countdown; a running timer sees it on its
     * next 100 ms tick and cancels itself, while timeRemaining keeps the last value shown.
     */
    private boolean isPaused = false;
    /**
     * Unlike isPaused, marks the countdown as abandoned because the screen is being left; only the
     * resume button clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; the resume button starts its
     * new timer from this value.
     */
    private long timeRemaining = 0;
    /**
     * Replaced by a new instance each time the user resumes, so later cancel calls reach the
     * current timer.
     */
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown, so onStart knows to resume it; a
     * countdown the user paused leaves it false.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;


    // Tomar y guardar preferencias
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is the same as Context.MODE_PRIVATE used by the editor below, so reads and writes
        // go to the same private store.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).edit();
    }
    public boolean getSubscribeItemValueFromPref(String subscribeItemId) {
        // Missing keys read as false, so a user with no stored subscription is treated as not
        // subscribed.
        return getPreferenceObject().getBoolean(subscribeItemId, false);
    }
    public void saveSubscribeItemValueToPref(String subscribeItemId, boolean value) {
        // commit writes synchronously; its success result is ignored.
        getPreferenceEditObject().putBoolean(subscribeItemId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // ejercicio asignado

        ejercicio0Name = getResources().getString(R.string.barra_m1_2);
        ejercicioName = getResources().getString(R.string.man_m1_4);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_4);
        // Name of a file in the assets folder, read as raw bytes below; the same name is passed on
        // to the detail screen.
        ejercicioGif = "man_m1_4.gif"; //GIF Assets
        ejercicioVideo = "LIIHDA4dnPM"; // Clave video youtube


        //Titulo
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory because GifImageView takes a byte array; if the
            // file cannot be opened, the catch leaves the view blank and setup continues.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException e) {
            // Ha ocurrido un error de entrada/salida
        }

        //imagenes
        ImageView image14 = (ImageView) findViewById(R.id.ejer14);
        image14.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but replaces all its colours with red.
        image14.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_01);

        //Click info ejercicios
        // Final es para utilizarlo dentro del intent
        final String titulo2 = ejercicioName;
        final String desc2 = ejercicioDesc;
        final String gif2 = ejercicioGif;
        final String video2 = ejercicioVideo;
        LinearLayout info2 = (LinearLayout) findViewById(R.id.info);
        // Stops the GIF and pauses the countdown before opening the detail screen. Because
        // isPaused is already true when onStop runs, resumeOnStart stays false, so on return the
        // countdown is still paused until the resume button is tapped.
        info2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent info = new Intent(Pause_14.this, DetailActCls.class);
                info.putExtra("titulo", titulo2);
                info.putExtra("desc",desc2);
                info.putExtra("gif",gif2);
                info.putExtra("video",video2);
                startActivity(info);
            }
        });


        // Anuncios
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true, whatever the other two flags
        // hold; only a false monthly flag loads the banner.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {

            // iniciar anuncios
            setUpBottomBanner();
        }


        //Pausa
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);



        String duration2 = "10"; // Segundos pause
        duration = Integer.parseInt(duration2);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turns the bar by 180 degrees, so its fill runs from the opposite end as it empties.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // With duration 10 this is 10000 ms; the product is computed as an int and then widened to
        // long.
        long millisInFuture = duration * 1000;

        // Boton info explicacion
        ImageView btnInfo = findViewById(R.id.buttonInfoClases);
        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoGiantSet(Pause_14.this);
            }
        });

        // contar pausa
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division drops the fraction, so 7500 ms left shows 7 and the final
                    // partial second shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration times 10 maps the remaining time onto 0 to 100: with
                    // duration 10 the divisor is 100, so 7500 ms gives 75 and the full 10000 ms
                    // gives 100.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Because the timer stops from inside its own tick, a paused or cancelled
                    // timer never reaches onFinish and cannot open the next exercise.
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                // Both switches default to true, so the whistle and speech play until the user
                // turns them off.
                if (sharedPref.getBoolean("pito",true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz",true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);

                Intent clase = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(clase);
                overridePendingTransition(0,0);
                // finishAffinity closes this screen together with the activities below it in the
                // task that share its affinity, so Back from MainActivity14 does not return here.
                finishAffinity();

            }
        }.start();

        //Click
        // Cerrar rutina
        ImageView exit = (ImageView) findViewById(R.id.buttonClose);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's continue button only dismisses it, so after this click the timer
                // stays paused until the resume button is tapped.
                new DialogCerrarRutina(Pause_14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        // Compartir
        final ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The countdown is paused first, so it does not finish and switch screens while
                // the share chooser is open.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        // Resumes by building a fresh timer of timeRemaining length, after cancelling the current
        // one so that two timers never tick at once. For example, if paused at 6300 ms, the new
        // timer runs 6300 ms and finishes just as the first would have. It also clears isCanceled,
        // and onStart reuses this listener after onStop.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Si es Seguir
                if (sharedPref.getBoolean("voz",true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long remainingTime = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress still divides by the full duration, not by remainingTime,
                            // so the bar continues from where it stopped instead of refilling:
                            // 6300 ms left still gives 63.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Al finalizar

                        if (sharedPref.getBoolean("pito",true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        Intent clase = new Intent(Pause_14.this, MainActivity14.class);
                        startActivity(clase);
                        overridePendingTransition(0,0);
                        finishAffinity();

                    }
                }.start();

            }
        });

        // Pausa
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // Only sets the flag; the running timer stops itself on its next tick, and speech
        // announces the pause when "voz" is on.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz",true)) {
                    String text = getResources().getString(R.string.sn_pause); // Pausa
                    ttsManager.initQueue(text);
                }
            }
        });

        // Botones
        ImageView Left = (ImageView) findViewById(R.id.left);
        // Setting both flags stops the countdown before leaving, so it cannot also open
        // MainActivity14. The previous exercise's name is spoken, and the screen closes with
        // finish rather than finishAffinity.
        Left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_14.this, MainActivity13.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        // Skips the rest: the countdown is stopped and MainActivity14 opens at once, with the same
        // announcement onFinish would make.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_14.this, MainActivity14.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        //anuncios pantalla completa
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();

    }

    //inicia gif
    @Override
    protected void onStart(){
        super.onStart();
        // Restarts the GIF. A countdown paused by onStop resumes; one the user paused stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick reuses the resume button's listener, so resuming here also speaks the
            // resume phrase when "voz" is on.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop(){
        super.onStop();
        // Only a running countdown is interrupted here. If a button or dialog already paused or
        // cancelled it, for example while the info screen is open, the flags are left alone so
        // onStart does not restart it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    //dialogo al hacer click en atras
    @Override
    public void onBackPressed() {
        // super is not called, so Back never closes the screen directly; it shows the close dialog
        // and pauses the countdown, like the close button.
        new DialogCerrarRutina(Pause_14.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Anuncios

    private void requestNewInterstitial() {
        // addTestDevice marks requests from the device with DEVICE_ID as test requests; the same
        // builder setup is used for the banner.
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
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Ad Loaded
            }

            @Override
            public void onAdClosed() {
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // Forwarding resume, pause and destroy keeps the banner in step with the activity
        // lifecycle; the null checks cover a layout without the banner view.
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

    // Dialogo cerrar rutina *******************/
    private class DialogCerrarRutina {

        /**
         * Builds and shows the confirm dialog as soon as it is constructed; callers keep no
         * reference to the instance and pause the countdown themselves.
         */
        private DialogCerrarRutina(Context context){

            //Dialogo personalizado
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // Cancelable, so Back dismisses it like the close and continue buttons, leaving the
            // countdown paused.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


            //asigno contenido
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The class list is started before this screen finishes, and the interstitial
                    // is shown only when the monthly flag is false, matching the banner rule in
                    // onCreate.
                    Intent nav_clases = new Intent(getApplicationContext(), Clase12ActivityEntreno1.class);
                    startActivity(nav_clases);


                    // Si no hay suscripcion muestra anuncio pantalla completa
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // This flag makes the countdown cancel itself on its next tick, so it cannot
                    // later open MainActivity14. The dialog is then dismissed and the activity
                    // finished.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing alone does not clear isPaused, so the countdown resumes only
                    // through the resume button.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

}
