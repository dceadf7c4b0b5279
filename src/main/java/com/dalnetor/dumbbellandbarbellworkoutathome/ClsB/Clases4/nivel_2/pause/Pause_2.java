/*
 * Runs a ten-second rest countdown between two exercises of a superset screen, then opens the next
 * exercise screen. onCreate fills the title and GIF, shows or hides the banner from subscription
 * flags in a private preference file, and starts a CountDownTimer whose ticks update the number
 * and progress bar and record timeRemaining. Pause-like controls only set isPaused or isCanceled,
 * and the continue control builds a fresh timer from timeRemaining. onStop and onStart use
 * resumeOnStart to halt a running countdown while hidden and resume it on return.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_2.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_2.Clase4ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_2.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_2.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {

    //  PREFER
    public static final String PREF_FILE= "MyPrfDB";
    /**
     * Opens the subscription store by name; mode 0 is the same value as MODE_PRIVATE used by the
     * editor below, so both methods reach one file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
        return pref.edit();
    }
    /**
     * Reads a stored subscription flag; a key never saved reads as false, so a fresh install
     * counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeItem) {
        return getPreferenceObject().getBoolean(subscribeItem, false);
    }
    /**
     * Writes with commit, which blocks until the value is stored; its boolean result is not kept.
     */
    public void saveSubscribeItemValueToPref(String subscribeItem, boolean isSubscribe) {
        getPreferenceEditObject().putBoolean(subscribeItem, isSubscribe).commit();
    }

    /**
     * Name of the exercise before this rest, spoken when the left control returns to it.
     */
    String ejercicio0Name;
    /**
     * Name, description, asset GIF file and video id of the exercise after this rest; they fill
     * the title, the info screen extras and the name spoken at the end.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    /**
     * Rest length in seconds, also the base of the progress divisor.
     */
    private int duration;
    /**
     * Set by handlers to stop the running timer; ticks only update the display while both flags
     * are false.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving this screen (left, right, dialog exit), so onStop does not arm an automatic
     * resume.
     */
    private boolean isCanceled = false;
    private SharedPreferences sharedPref;
    /**
     * Milliseconds left at the last running tick; the continue control restarts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it halted a running countdown, so onStart resumes it; a countdown
     * the user paused stays paused.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is fixed, so turning the device does not recreate the activity and restart the
        // countdown from ten.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        ejercicio0Name = getResources().getString(R.string.barra_m7_4);

        ejercicioName = getResources().getString(R.string.barra_m7_19);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_19);
        ejercicioGif = "barra_m7_19.gif";
        ejercicioVideo = "-oDea5RXQwg";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // GIF and STORING IN BYTE[]
        try {
            // The asset is read whole into memory for GifImageView; if it can't be opened, the
            // catch leaves the view without an image and setup carries on.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer2 = findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_04);

        // VARIABLES PARA DEFINIR QUE OBJETIVO DEBEN TENER LOS DIALOGOS DE "INFORMACION DEL EJERCICIO"
        final String titulo1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video1 = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Pauses before opening the detail screen with the four exercise extras; isPaused is still
        // true on return, so onStop arms no resume and the user resumes with the continue control.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //  PAUSA
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_2.this, DetailActCls.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc1);
                intent.putExtra("gif", gif1);
                intent.putExtra("video", video1);

                startActivity(intent);
            }
        });

        //  ANUNCIO BANNER BOTTOM

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is true and loaded otherwise; the
        // biyearly and yearly flags are only read inside the monthly branch.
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

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Sound and voice settings come from the default preferences, not from the subscription
        // file; both keys default to true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Yields 10 seconds, so timerValue below becomes 10000 ms.
        duration = Integer.parseInt("10");

        /*DEFINICIONES DEL PROGRESSBAR*/
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turned half a circle, so the bar is drawn reversed as its progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // INICIAL TEXTTOSPEECH
        ttsManager = new TTSManager();
        // One TTSManager serves every spoken prompt on this screen.
        ttsManager.init(Pause_2.this);


        final long timerValue = duration * 1000;

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //  PAUSA
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoSuperSet(Pause_2.this);
            }
        });

        // Ticks every 100 ms over 10000 ms.
        countDownTimer = new CountDownTimer(timerValue, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                // Handlers only set isPaused or isCanceled, and the timer cancels itself on its
                // next tick.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Whole seconds, truncated: 7500 ms shows 7, and the last second shows 0.
                    textView.setText("" + millisUntilFinished / 1000);

                    // duration * 10 is 100 for a 10 s rest, so 7500 ms left gives 75, the time
                    // left in hundredths of the full rest.
                    int progress = (int) ((millisUntilFinished) / (duration * 10));

                    progressBar.setProgress(progress);

                    // Saved only while running, so after a pause it holds the last value shown,
                    // not the moment of the tap.
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {

                // Whistle and spoken name are each skipped when their setting is off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = ejercicioName;
                    ttsManager.initQueue(mensaje);
                }

                progressBar.setProgress(0); // This is just to reset the progress bar, so it starts with 0 next time it starts.

                // Opens the second exercise; finishAffinity closes this activity and the ones
                // below it in the task with the same affinity, unlike left and right, which only
                // finish this one.
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);

                startActivity(intent);
                // Passing 0, 0 removes the transition animation.
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        /*Elementos Principales de la Interfaz*/

        ImageView buttonClose = findViewById(R.id.buttonClose);
        // Shows the close-routine dialog and pauses; the dialog displays itself from its
        // constructor, so the reference is not used afterwards.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //  CERRAR RUTINA
                DialogCerrarRutina cerrarRutina = new DialogCerrarRutina(Pause_2.this);

                //  PAUSA
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        // Pauses, then offers the store link as plain text through the system chooser.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //  PAUSA
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        // Resumes by speaking a prompt, restarting the GIF, clearing both flags and replacing the
        // timer with one that starts at timeRemaining; onStart also reaches this handler through
        // performClick.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (sharedPref.getBoolean("voz", true)) {
                    Resources resources = getResources();
                    String mensaje = resources.getString(R.string.sn_weiter);
                    ttsManager.initQueue(mensaje);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

             // ULTIMO PROGRESO DEL TEMPORIZADOR
               final long timerValue = timeRemaining;

                // The old timer is cancelled first, so a tap while already running does not leave
                // two timers writing to the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Ticks and finish match the first timer; progress is still divided by the full
                // duration, so the bar resumes at the level where it paused: 6300 ms left gives
                // 63.
                countDownTimer = new CountDownTimer(timerValue, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);

                            int progress = (int) ((millisUntilFinished) / (duration * 10));

                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {

                        // This finish path reads the pito and voz settings before the whistle and
                        // the name.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String mensaje = ejercicioName;
                            ttsManager.initQueue(mensaje);
                        }

                        progressBar.setProgress(0); // This is just to reset the progress bar, so it starts with 0 next time it starts.

                        Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(intent);

                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // Only sets the flag; the timer stops on its next tick, and timeRemaining keeps the last
        // displayed value.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //  PAUSA
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    Resources resources = getResources();
                    String mensaje = resources.getString(R.string.sn_pause);
                    ttsManager.initQueue(mensaje);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        // Sets both flags so the timer stops and onStop arms no resume, speaks the earlier
        // exercise name, then returns to the first exercise screen.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // FINISH CURRENT
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = ejercicio0Name;
                    ttsManager.initQueue(mensaje);
                }

                Intent intent = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        // Skips the rest and opens the second exercise screen at once, as the countdown end does,
        // but with finish instead of finishAffinity and without the whistle.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // FINISH CURRENT
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String mensaje = ejercicioName;
                    ttsManager.initQueue(mensaje);
                }

                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                finish();
            }
        });

        // ANUNCIO INTERSTITIAL
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The interstitial is created for every user; only the dialog's exit path decides whether
        // to show it.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // ESCUCHA EL EVENTO DE CERRAR EL ANUNCIO
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // A shown interstitial can't be shown again, so each close loads the next one.
                requestNewInterstitial();
            }
        });
        // The first load starts during onCreate, so an ad may be ready when the user exits.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start, including the first after onCreate, when resumeOnStart is still
        // false.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, so a return from the background also speaks the resume
            // prompt when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is halted and marked for resume; one already paused or
        // cancelled is left alone.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //  CERRAR RUTINA ONBACK
    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the same dialog as the close button and pauses.
        DialogCerrarRutina cerrarRutina = new DialogCerrarRutina(Pause_2.this);

        //  PAUSA
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /*  DIALOGO DE CERRAR RUTINA   */

    private class DialogCerrarRutina {

        /**
         * Builds and shows a borderless, cancelable dialog; its close and continue buttons only
         * dismiss it, so the countdown stays paused until the screen's continue control is used.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //IDENTIFICO EL CONTROL DE AL ACTIVIDAD
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            //    Aqui implementamos el evento del boton.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    //  CONCLUIDO
                    dialog.dismiss();
                }
            });

            // Opens the level's class screen, shows the interstitial when the monthly flag is
            // false, and sets isCanceled before finishing, so onStop arms no resume.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // EXIT
                    startActivity(new Intent((getApplicationContext()), Clase4ActivityNivel_2.class));

                    //ANUNCIO INTERSTITIAL
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        // THIS BLOCK CODE IS RUNNED IF THIS ITEM IS SUBSCRIBED
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            // THIS BLOCK CODE IS RUNNED IF THIS ITEM IS SUBSCRIBED
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                                // THIS BLOCK CODE IS RUNNED IF THIS ITEM IS SUBSCRIBED
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    //  FINISH
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    //  CONCLUIDO
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    //---------------------------    CONFIGURACION DE ANUNCIOS AD-MOB    -------------------//


    private void requestNewInterstitial() {
        // Each request names DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Loads the banner, then attaches a listener whose callbacks do nothing.
     */
    private void setUpBottomBanner() {
        // Request a banner ad.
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

        // Resume the activity's AdView
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pause the activity's AdView
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Destroy the activity's AdView
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Test device identifier passed to both ad requests.
     */
    public static final String DEVICE_ID ="899ABEC6DA55F3824DEA401D5FBA9793";
}
