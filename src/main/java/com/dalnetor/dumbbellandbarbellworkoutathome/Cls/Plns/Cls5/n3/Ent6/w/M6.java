/*
 * Runs one timed exercise screen of a workout. It shows the exercise title and an animated GIF
 * read from assets, counts down 45 seconds with a text counter and a progress bar, and moves on to
 * P7 when time runs out, or to P6 or P7 from the left and right arrows. The pause and continue
 * controls share the flags isPaused and isCanceled with the timer callbacks, which cancel the
 * running timer on its next tick, and timeRemaining lets a new timer pick up where the old one
 * stopped. onStop and onStart pause and resume a running countdown, voice and whistle cues follow
 * the default preferences, and a banner ad loads unless a subscription flag is saved.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent6.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent6.C5N3E6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent6.DialogInfoClases5Nivel3Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent6.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent6.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M6  extends AppCompatActivity {

    //Id du Gif
    private GifImageView gifImageView;
    //Id du ProgressBar
    private ProgressBar progressBar;
    //Id du Text Du Timer
    private TextView textView;

    /**
     * Created and initialised in onCreate before the first timer starts, because the control
     * listeners and onCountdownFinish queue spoken cues through it.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by every control that halts the exercise. The timer's onTick checks it and cancels
     * itself, so a pause takes effect on the next tick, within about 100 ms, rather than at the
     * click.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left (arrows or exit in the close dialog). Like isPaused, it
     * makes the next tick cancel the timer, and it keeps onStop from arming a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran. The continue button builds its new timer
     * from this value, so a pause loses at most one 100 ms interval.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, and cleared by onStart the one time it
     * acts on it.
     */
    private boolean resumeOnStart = false;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name of the following exercise, used only in spoken cues when moving forward.
     */
    String ejercicioNext;

    private SharedPreferences sharedPref;

    /**
     * Exercise length in seconds. The timer runs for duration*1000 ms, and the progress math
     * divides the remaining milliseconds by duration*10.
     */
    private int duration;

    //SHARED PREFERENCES
    public static final String PREF_FILE = "MyPrfDB";

    //GET INSTANCE OF SHARED PREFERENCES
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is private mode. This file holds only the subscription flags, apart from the
        // default preferences that hold the voice and whistle switches.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    //GET EDITOR OF SHARED PREFERENCES
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,
                0);
        return pref.edit();
    }

    /* Get the Subscription Status from SharedPreferences */
    public boolean getSubscribeItemValueFromPref(String item) {
        // Returns false for a key that was never saved, so a fresh install counts as not
        // subscribed.
        return getPreferenceObject().getBoolean(item, false);
    }

    /* Save the Subscription Status for an Item */
    public void saveSubscribeItemValueToPref(String item, boolean isSubscribe) {
        // commit writes synchronously, and its boolean result is ignored.
        getPreferenceEditObject().putBoolean(item, isSubscribe).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait so a rotation does not recreate the activity while it is
        // counting down.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //BOTON DE AYUDA EJERCICIO
        ImageView imageView = findViewById(R.id.buttonInfoClases);
        // Stops the GIF and sets isPaused before opening the help dialog, so the countdown cancels
        // on its next tick while the dialog is up.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                //Llamo al DialogInfoClases
                new DialogInfoClases5Nivel3Entreno6(M6.this);
            }
        });


        //NOMBRE EJERCICIO
        ejercicioName = getResources().getString(R.string.z11);
        //DESCRIPCION EJERCICIO
        ejercicioDesc = getResources().getString(R.string.Desc_z11);
        //GIF EJERCICIO
        ejercicioGif = "z11.gif";
        //ID VIDEO YOUTUBE
        ejercicioVideo ="FgA3zq0ygXE";
        //NEXT EJERCICIO
        ejercicioNext = getResources().getString(R.string.z15);

        //----------------------------------------------------------------------------//
        ImageView imagenClase = findViewById(R.id.image);
        imagenClase.setImageResource(R.drawable.clases_05);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        // Must be assigned here, before onStart calls startAnimation on it and before any listener
        // can touch it.
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        //ASSETS EJERCICIO
        InputStream inputStream = null;
        try {
            // Reads the whole GIF into a byte array. If the asset cannot be opened or read, the
            // IOException is swallowed, the view stays without animation, and the countdown still
            // runs.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {}

        //----------------------------------------------------------------------------//

        /**
         * INFO EJERCICIO.
         */
        final String title = ejercicioName;
        // These finals, together with title above, let the anonymous listener below capture the
        // exercise data.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer6 = findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Passes the title, description, GIF asset name and video id to the detail screen
                // as string extras under these keys. The countdown is paused first by the flag.
                Intent intent = new Intent(M6.this, DetailActCls.class);
                intent.putExtra("titulo",title);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        //----------------------------------------------------------------------------//

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        //Le aplico el valor de la duración del WOD
        duration = Integer.parseInt("45");

        //Boton Anuncio
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner is hidden if any one of the three subscription keys is true. Otherwise the ad
        // is requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        //Control Left y Right
        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Gif Continuar
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Start a countdown timer for the remaining time of the exercise
                long totalDuration = timeRemaining; // remaining time in milliseconds
                long interval = 100; // update interval in milliseconds

                // Cancels any earlier timer first, so two timers never update the same views at
                // once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same callbacks as the first timer in onCreate, but starting from timeRemaining
                // instead of the full duration.
                countDownTimer = new CountDownTimer(totalDuration, interval) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Update the text view with the remaining time
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Update the progress bar
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            // Progress is millisUntilFinished divided by duration*10. With 45
                            // seconds the divisor is 450, so 45000 ms gives 100, 22500 ms gives
                            // 50, and the last 449 ms give 0.
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                //Habilita la voz
                if (sharedPref.getBoolean("voz", true)) {
                    // Spoken only when the "voz" preference is true, which is the default when the
                    // key is absent.
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Gif Pausa
                gifImageView.stopAnimation();

                //Habilita la voz
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

                // The timer is not cancelled here. Its next onTick sees the flag and cancels it,
                // and timeRemaining keeps the value a later continue will use.
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before leaving, so any tick still delivered to the running
                // timer cancels it instead of updating views of a finishing screen.
                isPaused = true;
                isCanceled = true;

                //Habilita la voz
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String back = ejercicioName;
                    ttsManager.initQueue(text + back);
                }

                Intent intent = new Intent(M6.this, P6.class);
                startActivity(intent);
                // Passing 0 for both animations makes the switch to the previous exercise instant.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                //Habilita la voz
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(text + next);
                }

                Intent intent = new Intent(M6.this, P7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //----------------------------------------------------------------------------//

        //BOTON CERRAR
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the exit confirmation and pauses the countdown and the GIF while it is
                // shown.
                new DialogCerrarRutina(M6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //BOTON COMPARTIR
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                String desc = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome"; //How much description you want, add here.

                Intent intent2 = new Intent();
                intent2.setAction(Intent.ACTION_SEND);
                intent2.setType("text/plain");
                intent2.putExtra(Intent.EXTRA_TEXT, desc);
                // Sends the share text through the system chooser. The countdown stays paused
                // afterwards until the continue button is pressed.
                startActivity(Intent.createChooser(intent2, "Share with"));
            }
        });

        //----------------------------------------------------------------------------//
        // Initialize the progress bar
        progressBar = findViewById(R.id.progressBar);
        // Turns the bar 180 degrees, so as progress falls from 100 toward 0 it empties from the
        // opposite end.
        progressBar.setRotation(180);
        // Initialize the countdown timer text view
        textView = findViewById(R.id.timer);

        // Initialised before the timer below starts, since onCountdownFinish and the listeners
        // call initQueue on it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Start a countdown timer for the duration of the exercise
        long totalDuration = duration*1000; // Convertimos en milisegundos
        long interval = 100; // update interval in milliseconds

        // Counts 45 × 1000 = 45000 ms in 100 ms ticks. The exercise starts running as soon as the
        // screen is created.
        countDownTimer = new CountDownTimer(totalDuration, interval) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Update the text view with the remaining time
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Update the progress bar
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }
            }
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
    }

        //----------------------------------------------------------------------------//

    // Start and stop the Gif animation in onStart and onStop respectively
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Resumes only a countdown that onStop interrupted, not one the user had paused.
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the continue listener. That restarts the GIF, clears both flags,
            // starts a new timer from timeRemaining, and speaks the continue cue if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and marked for resume. A paused or cancelled one is
        // left as is, so it stays paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //----------------------------------------------------------------------------//

    @Override
    public void onBackPressed() {
        // Replaces the default back action with the exit confirmation and pauses the exercise
        // while it is shown.
        new DialogCerrarRutina(M6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // The last tick can leave the bar just above 0, so it is cleared explicitly here.
        progressBar.setProgress(0);

        //Habilita el pito
        if (sharedPref.getBoolean("pito", true)) {
            // The whistle plays only when the "pito" preference is true, which is the default when
            // the key is absent.
            SoundPool.playWhistle(getApplicationContext());
            }
            //Habilita la voz
            if (sharedPref.getBoolean("voz", true)) {
                String text = getResources().getString(R.string.pausa);
                String next = ejercicioNext;
                ttsManager.initQueue(text + next);
            }

            // Finishing the countdown always advances to P7, the same target as the right arrow.
            Intent intent = new Intent(M6.this, P7.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
        }

    //----------------------------------------------------------------------------//

        private AdView mBottomBanner;
        public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

        private void setUpBottomBanner() {

            // The request is built with a fixed test device id before being loaded into the
            // banner.
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(DEVICE_ID).build();
            mBottomBanner.loadAd(adRequest);
            mBottomBanner.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // Code to be executed when an ad finishes loading.
                }

                @Override
                public void onAdClosed() {
                    // Code to be executed when the ad is closed.
                }
            });
        }

        @Override
        public void onResume() {
            super.onResume();
            // The banner is forwarded the activity's resume, pause and destroy events so it can
            // manage its own loading. The null check covers a lifecycle call before onCreate has
            // looked it up.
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
         * Builds and shows a title-less dialog with a transparent window background as soon as it
         * is constructed. The exercise screen is already paused by the caller.
         */
        private class DialogCerrarRutina{
            private DialogCerrarRutina(Context context){
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setCancelable(true);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_cerrar_rutina);

                //Iniciamos los elementos
                final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
                final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
                final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

                buttonCerrar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                buttonSalir.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sets isCanceled so any pending tick stops the timer.
                        isCanceled = true;
                        // finishAffinity closes this activity and the ones below it in the task
                        // before the plan screen C5N3E6 is started fresh.
                        finishAffinity();
                        startActivity(new Intent(getApplicationContext(), C5N3E6.class));
                    }
                });

                buttonContinuar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismissing does not restart the countdown. The user resumes with the
                        // continue button, as with the close icon above.
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        }
    }
