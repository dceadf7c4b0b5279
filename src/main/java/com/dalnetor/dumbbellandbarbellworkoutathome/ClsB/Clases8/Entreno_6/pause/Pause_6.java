/*
 * Runs a ten-second rest countdown in a giant-set workout, then opens the next exercise screen.
 * While it counts it shows the upcoming exercise's title, an animated GIF from assets and a
 * progress bar. Only one CountDownTimer drives the display at a time. Every button and lifecycle
 * callback shares the flags isPaused and isCanceled, and a ticking timer stops itself once either
 * is set. The continue button replaces the timer with a new one started from timeRemaining, which
 * the last tick saved, while onStop and onStart use resumeOnStart to halt and restart a countdown
 * that was running when the screen went away.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_6.pause;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_6.Clase8ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_6.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_6.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_6.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Keeps its countdown state in fields so that listeners, timers and lifecycle methods all read and
 * write the same values.
 */
public class Pause_6 extends AppCompatActivity {

    /**
     * Countdown length in seconds. It is also the base of the progress divisor, so millis /
     * (duration * 10) gives the percent still remaining.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;

    private TTSManager ttsManager = null;
    /**
     * Set by every control that halts the countdown and checked on each tick and in onStop. Only
     * the continue button clears it.
     */
    private boolean isPaused = false;
    /**
     * Marks the countdown as abandoned because the screen is leaving for another activity. Like
     * isPaused it stops ticks, and it also keeps onStop from scheduling a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused, and 0 until the first such tick.
     * The continue button restarts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop halted a running countdown. onStart consumes it once and resumes
     * through the continue button.
     */
    private boolean resumeOnStart = false;
    /**
     * Default preferences holding the "pito" and "voz" toggles, both read with true as the
     * default, so sound and speech are on unless turned off.
     */
    private SharedPreferences sharedPref;



    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Subscription flags live in this private file (mode 0), separate from the default preferences
     * that hold the sound toggles.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any item id never saved, so a flag that was never stored counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }

    /**
     * commit() writes synchronously, so the flag is stored before the method returns.
     */
    public void saveSubscribeItemValueToPref(String itemId, boolean val) {
        getPreferenceEditObject().putBoolean(itemId, val).commit();
    }


    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);
        //  Acceder a los datos
        ejercicio0Name = getResources().getString(R.string.man_m1_7);
        // Title, description, asset name and video id of the exercise this rest leads into. The
        // previous exercise's name is kept separately for the left button.
        ejercicioName = getResources().getString(R.string.man_m1_22);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_22);
        ejercicioGif = "man_m1_22.gif";
        ejercicioVideo = "CPpeyvKxMZY";
        //  Setear el nombre del ejercicio
        TextView nombre = findViewById(R.id.titulo);
        nombre.setText(ejercicioName);
        //  Colocar gif
        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory and hands it over as bytes. On IOException the
        // view is left without an image, but the later start and stop calls still happen.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        //  Colocar ejer
        ImageView ejer6 = findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_ejercicios);
        ejer6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        //  Colocar imagen
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_01);

        //  Info Exercise
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        // on click
        LinearLayout info = findViewById(R.id.info);
        // Opening the details stops the GIF and pauses the countdown. Because isPaused stays set,
        // onStop will not schedule a resume, so the user must press continue on return.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //  Gif
                gifImageView.stopAnimation();
                isPaused = true;
                Intent openNewActivity = new Intent(Pause_6.this, DetailActCls.class);
                openNewActivity.putExtra("titulo", titulo);
                openNewActivity.putExtra("desc", desc);
                openNewActivity.putExtra("gif", gif);
                openNewActivity.putExtra("video", video);
                startActivity(openNewActivity);
            }
        });


        //  AD Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome. When it is true the banner is hidden and no
        // ad is requested; the nested bi-yearly and yearly checks only set the same GONE
        // visibility again.
        boolean isSubscribedMonthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (isSubscribedMonthly ) {
            mBottomBanner.setVisibility(View.GONE);
            boolean isSubscribedBiYearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (isSubscribedBiYearly) {
                mBottomBanner.setVisibility(View.GONE);
                boolean isSubscribedYearly = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (isSubscribedYearly) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else
        {
            setUpBottomBanner();
        }


        /*   ---CLASE B---   */
        //  Colocar texto
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        //  Pasar el valor de duración a la actividad
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 10 seconds, so countdownMillis below is 10 * 1000 = 10000.
        String durationStr = "10";
        duration = Integer.parseInt(durationStr);

        //  ---PROGRESS BAR------
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar from the opposite end as the progress value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // --------------------------------------------------
        ttsManager = new TTSManager();
        ttsManager.init(this);
        //  Convertir en milisegundos
        long countdownMillis = duration * 1000;
        //  Acceder al botón
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        // on click
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                //  Cuadro de diálogo
                DialogInfoGiantSet dialogInfoGiantSet = new DialogInfoGiantSet(Pause_6.this);
            }
        });
        //  -----
        countDownTimer = new CountDownTimer(countdownMillis, 100) {
            // Runs every 100 ms. While running, each tick refreshes the seconds label, the
            // progress bar and timeRemaining together, so all three reflect the same tick.
            public void onTick(long millisUntilFinished) {
                // A running timer cancels itself on its next tick (within 100 ms) once isPaused
                // or isCanceled is set. Every button that leaves or halts the countdown relies on
                // this.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    //  Mostrar los segundos faltantes
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    //  La ejecución de onTick tarda 100 milisegundos
                    int i = (int) ((millisUntilFinished) / (duration * 10)); // calculate progress
                    // Progress is the percent of the full duration still left: with duration 10,
                    // 7300 ms gives 7300 / (10 * 10) = 73. The label above floors the seconds the
                    // same way: 7300 / 1000 = 7.
                    progressBar.setProgress(i);
                    //  Tiempo restante
                    timeRemaining = millisUntilFinished;
                }
            }
            /**
             * Llamado cuando el temporizador termina
             */
            public void onFinish() {
                // SonidoPool
                if (sharedPref.getBoolean("pito", true)) {
                    // Whistle and speech are each optional, and both default to on when their
                    // preferences were never set.
                    SoundPool.playWhistle(getApplicationContext());
                }
                // TTS
                if (sharedPref.getBoolean("voz", true)) {
                    //  Pasar a texto
                    String ejercicioNameNew = ejercicioName;
                    // Announces the upcoming exercise's name as the countdown ends.
                    ttsManager.initQueue(ejercicioNameNew);
                }
                progressBar.setProgress(0);
                //  Código para el Activity
                Intent openNewActivity = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(openNewActivity);
                // Zero animation ids switch to the exercise screen without a transition animation.
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity, so going back from the exercise does not return to this rest
                // screen.
                finishAffinity();
            }
        };
        //  Indicarle al cronómetro que inicie cada vez que cargue este Activity
        countDownTimer.start();
        /*   ----------   */

        //  Botón de cerrar
        ImageView buttonClose = findViewById(R.id.buttonClose);
        // on click
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opening the exit dialog pauses the countdown. The dialog's close and continue
                // buttons only dismiss it, so the countdown stays paused until the screen's
                // continue button is pressed.
                new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //  Botón de share
        ImageView buttonShare = findViewById(R.id.buttonShare);
        // on click
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses the countdown before the chooser opens. Because isPaused is set, leaving
                // for the share target does not trigger an automatic resume in onStart.
                gifImageView.stopAnimation();
                isPaused = true;
                //  Crear el intento con método ACTION_SEND y le digo que el tipo de datos que envio es texto
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });
        /*   ----------------------   */
        //  Botón de continuar
        ImageView continuar = findViewById(R.id.continuar);
        // on click
        continuar.setOnClickListener(new View.OnClickListener() {
            // Resumes by replacing the timer with one built from timeRemaining. onStart also
            // resumes through this listener via performClick, so an automatic resume speaks the
            // same phrase.
            public void onClick(View v) {
                // TTS
                if (sharedPref.getBoolean("voz", true)) {
                    //  Pasar a texto
                    String continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }
                //  Gif
                gifImageView.startAnimation();
                // Both flags are cleared before the new timer starts, because a flag left set
                // would make its first tick cancel it.
                isPaused = false;
                isCanceled = false ;
                // Copied before the replacement timer starts, because its ticks overwrite
                // timeRemaining. If no tick has run yet, this is 0 and the new timer is created
                // with a zero length.
                final long test = timeRemaining;
                //  Reanudar con el tiempo restante
                if (countDownTimer != null) {
                    // Cancelling the old timer first keeps two timers from ticking at once. Each
                    // would update the same bar and label, and each would open the next screen
                    // when it finished.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(test, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            //  Mostrar los segundos faltantes
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            //  La ejecución de onTick tarda 100 milisegundos
                            int i = (int) ((millisUntilFinished) / (duration * 10)); // calculate progress
                            // The divisor uses the full duration, not the resumed length, so the
                            // bar continues from where it stopped: 4200 ms left still gives 4200 /
                            // 100 = 42.
                            progressBar.setProgress(i);
                            //  Tiempo restante
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    /**
                     * Llamado cuando el temporizador termina
                     */
                    public void onFinish() {
                        // TTS
                        //  Pasar a texto
                        String my_texto = ejercicioName;
                        // Like the first timer, this finish follows the "pito" and "voz" settings.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(my_texto);
                        }
                        progressBar.setProgress(0);
                        //  Código para el Activity
                        Intent openNewActivity = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(openNewActivity);
                        overridePendingTransition(0, 0);
                        // Ends exactly like the first timer: optional whistle and speech, then the
                        // next exercise and finishAffinity.
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });
        /*   ----------------------   */
        //  Botón de pausar
        ImageView pausa = findViewById(R.id.pausa);
        // on click
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //  TTS
                gifImageView.stopAnimation();
                // Only sets the flag. The running timer sees it on its next tick and cancels
                // itself, leaving timeRemaining at the last ticked value.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textPausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textPausa);
                }
            }
        });
        // Seek previous
        ImageView left = findViewById(R.id.left);
        // on click
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting isCanceled along with isPaused stops the countdown and keeps onStop,
                // which runs as this screen is hidden, from scheduling a resume.
                isPaused = true;
                isCanceled = true;
                // TTS
                if (sharedPref.getBoolean("voz", true)) {
                    //  Pasar a texto
                    String ejercicioNameNew = ejercicio0Name;
                    // Speaks the previous exercise's name, since this button returns to that
                    // exercise's screen.
                    ttsManager.initQueue(ejercicioNameNew);
                }
                //  Código para el Activity
                Intent openNewActivity = new Intent(Pause_6.this, MainActivity5.class);
                // Unlike the timer's finish, the plain finish() below closes only this screen and
                // leaves earlier activities in the task.
                startActivity(openNewActivity);
                overridePendingTransition(0, 0);
                //  Finalizar la ejecución
                finish();
            }
        });
        // Seek next
        ImageView right = findViewById(R.id.right);
        // on click
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                // TTS
                if (sharedPref.getBoolean("voz", true)) {
                    //  Pasar a texto
                    String ejercicioNameNew = ejercicioName;
                    // Skips the rest of the countdown with the same destination and announcement
                    // as the timer's finish, but without the whistle.
                    ttsManager.initQueue(ejercicioNameNew);
                }
                //  Código para el Activity
                Intent openNewActivity = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(openNewActivity);
                overridePendingTransition(0, 0);
                //  Finalizar la ejecución
                finish();
            }
        });
        //  Cuadro de dialogo o Adds
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The interstitial is created and starts loading here, so it may be ready by the time the
        // exit dialog shows it.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        //  When AD closed Refresh ADD
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Each close starts loading a replacement ad for the next exit.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even while the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick reuses the continue listener, including its spoken phrase and the timer
            // replacement.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is halted and marked for resume. One paused
        // or cancelled by a button is left alone, so it is still paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels right away instead of waiting for a tick to notice isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly. It opens the same exit dialog as the close button and
        // pauses the countdown.
        new DialogCerrarRutina(Pause_6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    // -------------------------------ADS-----------------------
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    //  Activar banner
    private AdView mBottomBanner;
    //  Preparar el interstitial ad
    private InterstitialAd mInterstitialAd;
    // Interstitial add
    private void requestNewInterstitial() {
        // Both the interstitial and banner requests register DEVICE_ID through addTestDevice.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)                        // Test device
                .build();
        mInterstitialAd.loadAd(request);
    }
    //  Banner
    private void setUpBottomBanner() {
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)                        // Test device
                .build();
        mBottomBanner.loadAd(request);
        // Both listener callbacks are empty, so the banner's load and close events change nothing
        // here.
        mBottomBanner.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
            }
            @Override
            public void onAdClosed() { }
        });
    }
    //  Resume
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // The banner's resume, pause and destroy calls follow this activity's matching
            // lifecycle callbacks, whether or not an ad was requested.
            mBottomBanner.resume();
        }
    }
    //  Pause Banner
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }
    //  Destroy Banner
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // -------------------------------DIÁLOGO-----------------------
    private class DialogCerrarRutina {

        /**
         * Builds and shows the exit dialog as soon as it is constructed, so callers only need to
         * create it. Its layout holds a close icon, an exit button and a continue button.
         */
        private DialogCerrarRutina(Context fcontext) {
            final Dialog dialog = new Dialog(fcontext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key can also dismiss it, which again leaves the countdown
            // paused.
            dialog.setCancelable(true);
            //  Transparent background
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //  Botones
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button elButtonD = (Button) dialog.findViewById(R.id.buttonSalir);
            Button elButtonC = (Button) dialog.findViewById(R.id.buttonContinuar);

            //  Botón cerrar dialogo
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Like the dialog's continue button below, this only dismisses the dialog.
                    // isPaused stays true, so the countdown waits for the screen's continue
                    // button.
                    dialog.dismiss();

                }
            });

            //  Botón salir
            elButtonD.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //  Código para el Activity
                    Intent openNewActivity = new Intent(getApplicationContext(), Clase8ActivityEntreno6.class);
                    // Exiting opens the workout screen, then shows the interstitial to users
                    // without the monthly flag. The bi-yearly and yearly reads do not change which
                    // branch runs.
                    startActivity(openNewActivity);
                    // ADS
                    boolean isSubscribedMonthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if (isSubscribedMonthly ) {
                        boolean isSubscribedBiYearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (isSubscribedBiYearly) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else
                    {
                        mInterstitialAd.show();
                    }
                    // ---
                    isCanceled = true;
                    // By this point isCanceled is set along with the already-true isPaused,
                    // marking the countdown abandoned. finish() then closes only this screen.
                    dialog.dismiss();
                    finish();
                }
            });

            //  Botón continuar dialogo
            elButtonC.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            // Shown as the last step, after all three listeners are attached.
            dialog.show();

        }
    }
    // ----------------------------------------------------------------------
}
