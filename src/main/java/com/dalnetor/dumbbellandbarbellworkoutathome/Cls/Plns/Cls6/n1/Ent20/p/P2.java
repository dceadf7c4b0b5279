/*
 * Runs a 40-second "get ready" countdown before one exercise, showing the exercise's name, an
 * animated GIF and a reversed circular progress bar. When the countdown ends, it can play a
 * whistle and speak the exercise name, depending on the "pito" and "voz" preferences, then opens
 * M2 and clears the task. The flags isPaused and isCanceled, the stored timeRemaining and the
 * current countDownTimer instance carry the pause state between the timer callbacks, the button
 * handlers and the lifecycle methods. A paused run is resumed by replacing the timer with a new
 * one started from timeRemaining. Subscription flags from a private preference file decide whether
 * the banner and interstitial ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent20.p;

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

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent20.Clase6Nivel1Entreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent20.DialogInfoClases6Nivel1Entreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent20.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent20.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Clase para el progreso de la cuenta atras de un determinado ejercicio y la preparación antes de ejecutarlo
 */

public class P2 extends AppCompatActivity {
    /* Declaraciones*/
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in whole seconds; it is both the timer's start value and the divisor for
     * the progress percentage.
     */
    private int duration;
    /**
     * Default shared preferences, read for the "pito" (whistle) and "voz" (voice) switches, each
     * defaulting to true when absent.
     */
    private SharedPreferences sharedPref;
    private com.felipecsl.gifimageview.library.GifImageView gifImageView;
    /**
     * Only ejer11 to ejer15 are looked up and hidden in onCreate; the other fields in this list
     * are never assigned here.
     */
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    /**
     * ejercicioName is announced when the countdown finishes and when moving forward to M2;
     * ejercicio0Name is announced when going back to M1.
     */
    String ejercicioGif, ejercicioVideo, ejercicioName, ejercicio0Name, ejercicioDesc;
    /* TTSManager */
    private TTSManager ttsManager = null;
    /* AdMob */
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    /**
     * Reloaded after every close through its listener, so an ad is usually ready when the exit
     * dialog shows it.
     */
    private InterstitialAd mInterstitialAd; //Clasicos
    private AdView mBottomBanner;
    /**
     * Name of the private preference file holding subscription flags, separate from the default
     * preferences used for sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /* Variables para saber el estado del temporizador */
    private boolean isPaused = false;
    /**
     * Set only when leaving through the left or right arrows or the exit dialog; the next tick
     * then stops the timer, and onStop will not schedule a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the most recent tick, so it lags the real remaining time by at most one
     * 100 ms interval; the continue button restarts from this value.
     */
    private long timeRemaining = 0;
    /**
     * Replaced each time the countdown is resumed, so onStop and the continue handler always act
     * on the latest instance.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a countdown was running, so onStart resumes only timers the system
     * interrupted, not ones the user paused.
     */
    private boolean resumeOnStart = false;

    /**
     * Mode 0 is the same value as Context.MODE_PRIVATE, so both helpers open the same private
     * file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return pref.edit();
    }

    /**
     * A subscription key that was never saved reads as false, which means ads are shown.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously and returns only after the value is stored on disk.
     */
    public void saveSubscribeItemValueToPref(String key, boolean val) {
        getPreferenceEditObject().putBoolean(key, val).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, which avoids an orientation-change recreation that would rebuild the
        // activity and start the countdown again from 40 seconds.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);/*PORTRAIT*/
        setContentView(R.layout.activity_clase_ejercicio);
        /*Llamada a info para el aviso start y resto de las clases*/
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        // Opening the info dialog pauses the countdown; it stays paused until the continue button
        // is pressed.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {/*Al pulsar la info*/
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel1Entreno20 pm = new DialogInfoClases6Nivel1Entreno20(P2.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z91);
        /*Declaraciones locales(ejercicio, imas, etc) para cada pasatiempo*/
        ejercicioName = getResources().getString(R.string.z79);
        ejercicioDesc = getResources().getString(R.string.Desc_z79);
        ejercicioGif = "z79.gif";
        ejercicioVideo = "p4_2zLcvmLY";
        /*Ejercicios secundarios*/
        ejer11 = (ImageView) findViewById(R.id.ejer11);
        // These secondary exercise slots are hidden because this screen shows a single exercise.
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);/*Establecemos el nombre del ejercicio*/

        gifImageView = (com.felipecsl.gifimageview.library.GifImageView) findViewById(R.id.gifImageView);
        // The GIF is read from assets as raw bytes; if the file cannot be opened, the exception is
        // swallowed and the view stays without an animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }
        final ImageView ejer2 = (ImageView) findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        /* Cargamos el imagen del ejercicio central */
        ImageView ejer = (ImageView) findViewById(R.id.image);
        ejer.setImageResource(R.drawable.clases_06);//Establecemos la imagen del ejercicio central
        // Copied into final locals so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout linearLayoutInfo = findViewById(R.id.info);
        linearLayoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P2.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        /* AdMob */
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true, because all three nested
        // branches only set GONE. Ads are requested only when that flag is false.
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
        final TextView textViewPausa = (TextView) findViewById(R.id.textPausa);
        textViewPausa.setText(R.string.preparate);

        //Obtenemos las preferencias de sonido (pito) y voz
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses the fixed text "40", giving a 40-second countdown.
        duration = Integer.parseInt("40");
        /* Creamos el control y le damos la vuelta para que se cargue contrario a las agujas del reloj*/
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The 180-degree rotation makes the bar drain counterclockwise as progress falls from 100
        // toward 0.
        progressBar.setRotation(180);
        /*En éste tenemos el tiempo de conteo que se le asigna al ejercicio como tiempo anterior*/
        textView = (TextView) findViewById(R.id.timer);
        /*Inicializamos TTSManager*/
        ttsManager = new TTSManager();
        ttsManager.init(P2.this);
        /*Caso for pause*/
        final long[] millisUntilFinished = {duration * 1000};
        // Starts right away with 40000 ms and a 100 ms tick. millisUntilFinished is held in a
        // one-element array only as the initial length.
        countDownTimer = new CountDownTimer(millisUntilFinished[0], 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A pause is detected lazily: the next tick after the flag is set cancels this
                // instance, so the timer can run up to one more interval before it stops.
                if (isPaused || isCanceled) {
                    // If the user request to cancel or paused the
                    // CountDownTimer we will cancel the current instance
                    cancel();
                } else {
                    // Display the remaining seconds to app interface
                    // 1 second = 1000 milliseconds
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Put count down timer remaining duration in Progress Bar
                    int norm = (int) (millisUntilFinished / (duration * 10));
                    // norm = ms / (duration*10) gives a percentage. For example, 30000 ms / 400 =
                    // 75, and 40000 ms gives 100. The seconds shown above are truncated, so 39999
                    // ms displays as 39.
                    progressBar.setProgress(norm);
                    // Now update the LastTimeRemaining value with current value
                    P2.this.timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Do something when count down finished
                if (sharedPref.getBoolean("pito", true)) {
                    // The whistle and the voice announcement are separate settings; either, both
                    // or neither may fire.
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String start = ejercicioName;
                    ttsManager.initQueue(start);
                }
                progressBar.setProgress(0);
                // finishAffinity closes this activity and the ones below it in the task, so M2
                // becomes the only screen and Back will not return here.
                Intent m2 = new Intent(P2.this, M2.class);
                startActivity(m2);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();
        /* Cerrar */
        final ImageView imageButtonCerrar = (ImageView) findViewById(R.id.buttonClose);
        // Shows the exit dialog and pauses the countdown and animation together; closing the
        // dialog does not resume them.
        imageButtonCerrar.setOnClickListener(new View.OnClickListener() {/*Al pulsar la X*/
            @Override
            public void onClick(View v) {
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        /* Cargamos share */
        ImageView imageShare = (ImageView) findViewById(R.id.buttonShare);
        imageShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing pauses the countdown like the other dialogs; the user resumes it with
                // the continue button.
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        /*Llamada al botón continuar cuando ha habido un paro o pausa*/
        ImageView imageViewContinuar = (ImageView) findViewById(R.id.continuar);
        // Resumes a paused countdown by clearing both flags and building a fresh timer from
        // timeRemaining. Clearing isCanceled also lets a run restart after one of the navigation
        // buttons set it.
        imageViewContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true)) {
                    String prepare = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(prepare);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                /*Caso for continue*/
                if (countDownTimer != null) {
                    // The old instance is cancelled before the field is replaced, so two timers
                    // cannot tick at once and fight over the shared UI and timeRemaining.
                    countDownTimer.cancel();
                }
                // The new timer's length is the remaining time, while the progress formula still
                // divides by the full duration. For example, resuming at 20000 ms displays 50, not
                // 100.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            // If the user request to cancel or paused the
                            // CountDownTimer we will cancel the current instance
                            cancel();
                        } else {
                            // Display the remaining seconds to app interface
                            // 1 second = 1000 milliseconds
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Put count down timer remaining duration in Progress Bar
                            int norm = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(norm);
                            // Now update the LastTimeRemaining value with current value
                            P2.this.timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Like the first countdown, this finish plays the whistle and announces the
                        // exercise name under "pito" and "voz".
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String prepare = ejercicioName;
                            ttsManager.initQueue(prepare);
                        }
                        progressBar.setProgress(0);
                        Intent m2 = new Intent(P2.this, M2.class);
                        startActivity(m2);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        /* Cargamos el imageView pausa */
        ImageView imageViewPausa = (ImageView) findViewById(R.id.pausa);
        // Pausing only sets the flag. The running timer cancels itself on its next tick, and
        // timeRemaining keeps the last value for the continue button.
        imageViewPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String prepare = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(prepare);
                }
            }
        });
        /* Cargamos el imageView left */
        ImageView imageViewLeft = (ImageView) findViewById(R.id.left);
        imageViewLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the current timer cancels itself on its next tick, and
                // onStop does not arrange a resume for a screen that is closing.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String start = ejercicio0Name;
                    ttsManager.initQueue(start);
                }
                // Going back opens M1 and finishes only this activity, unlike the countdown's end,
                // which clears the whole task.
                Intent m1 = new Intent(P2.this, M1.class);
                startActivity(m1);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        /* Cargamos el imageView right */
        ImageView imageViewRight = (ImageView) findViewById(R.id.right);
        imageViewRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String start = ejercicioName;
                    ttsManager.initQueue(start);
                }
                // Skipping forward opens the same M2 screen the countdown leads to, but leaves
                // earlier activities in the task.
                Intent m3 = new Intent(P2.this, M2.class);
                startActivity(m3);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        /* Interstitial Ad */
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each close triggers a new load, so a fresh ad is prepared for the next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Also runs on the first start after onCreate, where the animation is already running.
        gifImageView.startAnimation();
        // Replays the continue button's click, which rebuilds the timer from timeRemaining,
        // announces "continue" if voice is on and restarts the animation.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only an actively running countdown is paused here and flagged for automatic resume; one
        // the user had already paused stays paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        // Stops the animation while the screen is hidden; a running countdown was paused above.
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave at once. It opens the same exit dialog as the close button and pauses
     * the countdown.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /* mInterstitialAd */
    private void requestNewInterstitial() {
        // The request is marked for a test device using the DEVICE_ID constant.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /* Bottom Banner */
    private void setUpBottomBanner() {
        // Called from onCreate only when the monthly subscription flag is false. The listener
        // callbacks are empty, so loading and closing have no side effects here.
        AdRequest adRequestB = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequestB);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    /* Cerrar Rutina */
    private class DialogCerrarRutina {
        /**
         * The dialog is built and shown inside the constructor, so just creating an instance
         * displays it.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialogCerrarRutina = new Dialog(context);/*Creamos el Dialogo*/
            dialogCerrarRutina.requestWindowFeature(Window.FEATURE_NO_TITLE);/*Dialogo sin titulo*/
            // Cancelable, so Back or an outside tap dismisses it like the X button, leaving the
            // countdown paused.
            dialogCerrarRutina.setCancelable(true);/*Cancelar con el botón atrás*/
            dialogCerrarRutina.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogCerrarRutina.setContentView(R.layout.dialog_cerrar_rutina);/*Cargamos el layout de cerrar rutina*/
            ImageView buttonCerrar = dialogCerrarRutina.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialogCerrarRutina.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialogCerrarRutina.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {/*Al pulsar la X*/
                @Override
                public void onClick(View v) {
                    dialogCerrarRutina.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {/*Al pulsar salir en el dialogo principal*/
                @Override
                public void onClick(View v) {
                    // The task is cleared first, then the routine's overview screen,
                    // Clase6Nivel1Entreno20, is started as the new root.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno20.class));
                    // The interstitial is shown only when the monthly flag is false; the inner
                    // checks have empty bodies.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the run as cancelled so a later onStop does not schedule a resume.
                    isCanceled = true;
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {/*Al pulsar continuar en el dialogo principal*/
                @Override
                public void onClick(View v) {
                    // Only closes the dialog. The countdown and animation stay paused until the
                    // continue button is pressed.
                    dialogCerrarRutina.dismiss();
                }
            });
            dialogCerrarRutina.show();
        }
    }

    /**
     * The banner is paused and resumed with the activity, which stops ad refreshes while the
     * screen is not in the foreground.
     */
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

    /**
     * Destroys the banner with the activity; the null check covers the case where the view was
     * never found.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
