/*
 * Runs one timed exercise screen of a level-2 superset routine: it shows the exercise's animated
 * GIF and title, counts 35 seconds down on a text timer and a rotated progress bar, and then moves
 * on to a pause screen. The play, pause, close, info and share buttons and the lifecycle callbacks
 * all coordinate through the shared isPaused and isCanceled flags. Pausing is cooperative: a flag
 * is set, and the running timer cancels itself on its next tick. The remaining time it last stored
 * is used to build a fresh timer when play is pressed. Spoken cues and a whistle depend on the
 * "voz" and "pito" default preferences, and the bottom ad banner is shown only when no
 * subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_2.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_2.Clase2ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_2.pause.Pause_21;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_2.pause.Pause_22;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity21 extends AppCompatActivity {
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the exercise; each running timer checks it on every
     * tick and cancels itself when it is true.
     */
    private boolean isPaused = false;
    /**
     * Marks the exercise as abandoned (left, right or exit), so onStop does not arrange an
     * automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick, updated about every 100 ms; the play button starts
     * its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart restarts it by simulating a press
     * on the play button.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    private AdView mBottomBanner;

    /**
     * Default preferences, holding the "voz" (voice) and "pito" (whistle) switches; both are
     * treated as on when absent.
     */
    private SharedPreferences sharedPref ;
    /**
     * Exercise length in seconds; it sets the initial timer length and also scales the progress
     * value.
     */
    private int duration ;
    //textos
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;


    /**
     * Private preference file, separate from the default preferences, that stores the subscription
     * flags read below.
     */
    public static final String PREF_FILE = "MyPrfDB";
    // test device id for ads
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    //Obteniendo nuestras preferencias
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    //get our preference file to make some changes
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A flag that was never saved reads as false, so a missing key counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(item, false);
    }

    public void saveSubscribeItemValueToPref(String item, boolean value) {
        SharedPreferences.Editor edit = getPreferenceEditObject();
        edit.putBoolean(item, value);
        // commit() writes synchronously, so a later read through getSubscribeItemValueFromPref
        // sees the new value.
        edit.commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_superset);


        //Variables con los datos del ejercicio
        ejercicioName = getResources().getString(R.string.man_m2_5);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_5);
        // Asset file name, read as raw bytes below rather than as a drawable resource.
        ejercicioGif = "man_m2_5.gif";
        ejercicioVideo = "X7u6Itq9aTI";
        ejercicioNext = getResources().getString(R.string.barra_m2_4);

        //pre rellenamos los datos del ejercicio en la pantalla
        ImageView bkgnd = (ImageView) findViewById(R.id.image);
        bkgnd.setImageResource(R.drawable.clases_b_02);

        TextView myTitle = (TextView) findViewById(R.id.titulo);
        myTitle.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // If the asset cannot be read, the exception is swallowed and the screen works without the
        // animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous click listener can capture them for the detail bundle.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;


        ImageView ejer21 = (ImageView) findViewById(R.id.ejer21);
        ejer21.setImageResource(R.drawable.ic_tool_8);


        LinearLayout titleDet = (LinearLayout) findViewById(R.id.info);
        titleDet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Opens the detail screen with this exercise's data; isPaused was set just before,
                // so the timer stops on its next tick and waits for play.
                Intent t = new Intent(MainActivity21.this, DetailActCls.class);
                //Create the bundle
                Bundle bundle = new Bundle();
                bundle.putString("titulo", titulo);
                bundle.putString("desc", desc);
                bundle.putString("gif", gif);
                bundle.putString("video", video);
                //Add the bundle to the intent
                t.putExtras(bundle);
                //start the TitleDetail class
                startActivity(t);

            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Example: 35 gives a 35000 ms first run and a progress divisor of 350.
        duration = Integer.parseInt("35");

        //********** (Boton Info) **********
        ImageView mButtonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        mButtonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoSuperSet(MainActivity21.this);
            }
        });

        // Display Google AdMob Banners (Check subscribe state)
        mBottomBanner = ((AdView) findViewById(R.id.av_bottom_banner));
        // Any one of the three subscription flags hides the banner; ads are requested only when
        // all three are false.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId))      // monthly subscription
            mBottomBanner.setVisibility(View.GONE);
        else if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) // biyearly subscription
            mBottomBanner.setVisibility(View.GONE);
        else if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) // yearly subscription
            mBottomBanner.setVisibility(View.GONE);
        else{
            setUpBottomBanner();
        }


        ImageView playTimerButton = (ImageView) findViewById(R.id.continuar);
        playTimerButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last stored tick rather than the full duration, e.g. a pause at
                // 20400 ms restarts a 20400 ms timer.
                long durationMs = timeRemaining;


                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // A new timer is created because the old one cancelled itself; any previous
                // instance is cancelled first so two timers never update the screen at once.
                countDownTimer = new CountDownTimer(durationMs, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress equals ms / (duration*10), which runs from 100 down to 0;
                            // e.g. 17500 ms / 350 = 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Only ticks that pass the flag check store time, so a paused timer
                            // leaves the value at the moment of pause.
                            timeRemaining = millisUntilFinished; // Tiempo queda, se guarda cada 100ms
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };

                // Contar el tiempo restante
                countDownTimer.start();

                // Anunciar por voz
                if (sharedPref.getBoolean("voz", true)) {
                    // ttsManager is created later in onCreate, but a click can only arrive after
                    // onCreate ends, so it is set by then.
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

            }
        });


        ImageView stopTimerButton = (ImageView) findViewById(R.id.pausa);
        stopTimerButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

                // Only the flag is set here; the timer cancels itself on its next tick and keeps
                // timeRemaining for play.
                isPaused = true;
            }
        });

        //********** (BOTON DESLIZAR IZQUIERDA) **********
        ImageView botonLeft = (ImageView) findViewById(R.id.left);
        botonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags stops the timer and keeps onStop from scheduling a resume
                // while this screen finishes.
                isPaused = true;
                isCanceled = true;

                // Anunciar por voz
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String nextThing = ejercicioName;
                    ttsManager.initQueue(text + nextThing);
                }

                // The left button announces the current exercise name and goes to Pause_21;
                // finish() removes this screen from the back stack.
                Intent intent = new Intent(MainActivity21.this, Pause_21.class);
                MainActivity21.this.startActivity(intent);
                MainActivity21.this.overridePendingTransition(0, 0);
                MainActivity21.this.finish();
            }
        });

        //********** (BOTON DESLIZAR DERECHA) **********
        ImageView botonRight = (ImageView) findViewById(R.id.right);
        botonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                // Anunciar por voz
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String nextThing = ejercicioNext;
                    ttsManager.initQueue(text + nextThing);
                }

                // The right button announces the next exercise and goes to Pause_22, the same
                // target used when the countdown ends.
                Intent intent = new Intent(MainActivity21.this, Pause_22.class);
                MainActivity21.this.startActivity(intent);
                MainActivity21.this.overridePendingTransition(0, 0);
                MainActivity21.this.finish();
            }
        });

        ImageView mButtonClose = (ImageView) findViewById(R.id.buttonClose);
        mButtonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The exercise is paused while the dialog is open; dismissing it leaves isPaused
                // true, so the user must press play to continue.
                new DialogCerrarRutina(MainActivity21.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView mButtonShare = (ImageView) findViewById(R.id.buttonShare);
        mButtonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                final Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");

                shareIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                // Launch sharing dialog
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });



        // These views and the TTS manager must be set before the first timer starts, because
        // onTick and the voice cues use them.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Hauptprogramm

        long durationMs = duration * 1000;

        // First run of the countdown, from the full duration; its tick logic mirrors the play
        // button's timer.
        countDownTimer = new CountDownTimer(durationMs, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Tiempo queda, se guarda cada 100ms
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };


        // Contar el tiempo del ejercicio
        countDownTimer.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Resumes only if onStop interrupted a running timer, not if the user had paused or left.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is interrupted here; it is cancelled directly because no further
        // tick may come while stopped.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Back does not leave directly; it pauses and asks for confirmation through the close
        // dialog.
        new DialogCerrarRutina(MainActivity21.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The constructor builds and shows the dialog at once, so creating an instance is enough to
     * display it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView mButtonCerrarDialogo = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button mButtonSalirDialogo = (Button) dialog.findViewById(R.id.buttonSalir);
            Button mButtonContinuarDialogo = (Button) dialog.findViewById(R.id.buttonContinuar);

            mButtonCerrarDialogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            mButtonSalirDialogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting isCanceled before finishing keeps onStop from marking a resume for a
                    // screen that is going away.
                    isCanceled = true;
                    startActivity(new Intent(getApplicationContext(), Clase2ActivityNivel_2.class));
                    dialog.dismiss();
                    finish();
                }
            });

            // Dismissing, either here or with the close icon, only hides the dialog and does not
            // restart the timer.
            mButtonContinuarDialogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();

        }
    }


    /**
     * Reached when a countdown runs out while not paused; it clears the bar, plays the optional
     * whistle and voice cue, and advances.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);

        // Pitido final
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String nextThing = ejercicioNext;
            ttsManager.initQueue(text + nextThing);
        }


        // start the pause screen before the next exercise
        startActivity(new Intent(MainActivity21.this, Pause_22.class));
        // A zero transition makes the switch to the pause screen instant.
        overridePendingTransition(0, 0);
        finish();
    }


    /**
     * Called only for users without a stored subscription flag; otherwise mBottomBanner stays
     * hidden and never loads an ad.
     */
    private void setUpBottomBanner() {
        // Request for Ads
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Load ads into Banner Ads
        mBottomBanner.loadAd(adRequest);

        // Set an AdListener for the Banner ads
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
        // The null checks guard these callbacks, although onCreate assigns the banner in every
        // case, even when it is hidden.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }


}
