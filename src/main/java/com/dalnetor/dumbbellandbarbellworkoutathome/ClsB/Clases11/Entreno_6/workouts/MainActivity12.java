/*
 * Runs one timed exercise step of a workout. It loads the exercise's text and an animated GIF from
 * assets, counts down 35 seconds on a progress bar and a seconds label, and when time runs out
 * plays a whistle, speaks the next exercise and moves to the next pause screen. The buttons, the
 * lifecycle callbacks and the dialogs all share the isPaused/isCanceled flags and timeRemaining.
 * Once either flag is set, a running timer cancels itself on its next tick, and resuming builds a
 * fresh timer from the last recorded remaining time. Voice and whistle cues follow
 * default-preference flags, and the ad banner loads only when no monthly subscription flag is
 * stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_6.workouts;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_6.Clase11ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_6.DialogInfoClase14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_6.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_6.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Screen for a single exercise, whose name, description, GIF, video id and following exercise are
 * fixed in onCreate.
 */
public class MainActivity12 extends AppCompatActivity {
    /**
     * Countdown bar, rotated 180 degrees in onCreate and driven by onTick with values from about
     * 100 down to 0.
     */
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds, set to 35 in onCreate; it both sizes the first timer and scales
     * the progress value.
     */
    private int duration;
    private TextView textView;
    private GifImageView gifImageView;
    /**
     * Exercise strings filled once in onCreate; ejercicioNext is what gets spoken when moving
     * forward or when the countdown ends.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    // Preference Strings
    public static final String PREF_FILE = "MyPrfDB";
    // DEVICE_ID: Para dispositivos Físicos copiar el Codigo que aparece al correr la aplicacion en Logcat (al principio de todo), sino no aparecerán los anuncios
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    // Ads
    private AdView mBottomBanner;
    /**
     * Default app preferences holding the "voz" (voice) and "pito" (whistle) switches, which both
     * count as on when missing; separate from the PREF_FILE store used for subscription flags.
     */
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by every action that leaves or interrupts the exercise, cleared only by the start
     * button; a running timer checks it on each tick and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen or quitting the routine, so onStop does not arrange an
     * automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining milliseconds seen by a live tick; the start button builds its new timer from
     * this value, so a pause at 12 400 ms resumes with 12 400 ms.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, and consumed by onStart to restart the
     * countdown automatically.
     */
    private boolean resumeOnStart = false;

    // Getting Preference object
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is the same value as MODE_PRIVATE, so this reads the same private file that
        // getPreferenceEditObject writes.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
        return pref.edit();
    }

    // Getting boolean to know if user has already purchased the removed ad item of not
    public boolean getSubscribeItemValueFromPref(String itemName) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(itemName, false);
    }

    /**
     * Stores a subscription flag with commit(), which writes synchronously and blocks until the
     * value is on disk.
     */
    public void saveSubscribeItemValueToPref(String itemName,
                                             boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(itemName, value);
        editor.commit();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Portrait is locked before inflating, so the layout is only ever built for that
        // orientation.
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Every piece of exercise data is taken from resources and constants here, so reusing this
        // screen for another exercise means changing only these lines and the neighbouring
        // screens.
        ejercicioName = getResources().getString(R.string.man_m7_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m7_1);
        ejercicioGif = "man_m7_1.gif";
        ejercicioVideo = "yqgVG9zGJmY";
        ejercicioNext = getResources().getString(R.string.barra_m8_1);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_14);

        TextView tituloView = (TextView) findViewById(R.id.titulo);
        tituloView.setText(ejercicioName);

        // Obtenga la vista GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Cargue los bytes de su GIF, seguido por la vista GifImage
        try {
            // The GIF is read fully into memory and handed to the view as bytes; if the asset
            // cannot be opened, the view is left without an animation and the screen carries on.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies let the anonymous click listener below put the exercise data into the
        // detail screen's intent.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView imageView2 = (ImageView) findViewById(R.id.ejer12);
        imageView2.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Detenga está el GIF
                gifImageView.stopAnimation();
                // Pausing before opening the detail screen means onStop will not set
                // resumeOnStart, so on return the countdown stays paused until the start button is
                // pressed.
                isPaused = true;
                Intent intent = new Intent(MainActivity12.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 35 seconds; onTick divides by duration * 10 = 350, so 35 000 ms shows 100 and 17 500 ms
        // shows 50.
        duration = Integer.parseInt("35");

        // Crea un cuadro de dialogo fullscreen
        ImageView imgButtonInfoClase = (ImageView) findViewById(R.id.buttonInfoClases);
        imgButtonInfoClase.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Detenga está el GIF
                gifImageView.stopAnimation();
                isPaused = true;

                // The constructor builds and shows the info dialog, so the reference is not kept;
                // the countdown stays paused after the dialog closes.
                DialogInfoClase14 dialogClase = new DialogInfoClase14(MainActivity12.this);
            }
        });

        // Load an ad into the AdMob banner view.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Check for Month Subscribe and update UI
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // The banner only loads when the monthly flag is false; the inner checks run only when
            // it is true, so they just hide an already hidden banner.
            mBottomBanner.setVisibility(View.GONE);
            // Check for Yearly Subscription
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // With no monthly subscription stored, an ad request is sent to the bottom banner.
            setUpBottomBanner();
        }

        ImageView imgButtonStart = (ImageView) findViewById(R.id.continuar);
        imgButtonStart.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Inicie el GIF
                gifImageView.startAnimation();
                // Clearing both flags lets the new timer's ticks update the UI instead of
                // cancelling at once.
                isPaused = false;
                isCanceled = false;

                // Actualización de la cuenta atrás
                if (countDownTimer != null) {
                    // Cancelling the old timer first keeps two timers from ticking and both
                    // calling onCountdownFinish.
                    countDownTimer.cancel();
                }
                // The resumed timer starts from timeRemaining, the last value written by a live
                // tick, rather than from the full duration.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        // Pausing happens at most one tick late: the flag is checked here and the
                        // timer cancels itself without touching the UI or timeRemaining.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            // Converts remaining milliseconds into the bar value, e.g. 7 000 ms /
                            // 350 = 20.
                            int deg = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(deg);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }

                }.start();

                // voz al iniciar el ejercicio
                if (sharedPref.getBoolean("voz", true)) {
                    // The voice cue is queued only when the "voz" preference is on; missing counts
                    // as on.
                    String con = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(con);
                }
            }
        });

        ImageView imgButtonPause = (ImageView) findViewById(R.id.pausa);
        imgButtonPause.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // detenga está el GIF
                gifImageView.stopAnimation();

                // Voz al hacer click en pausa para salir
                if (sharedPref.getBoolean("voz", true)) {
                    String con = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(con);
                }
                // Stopping here leaves timeRemaining at its last tick value, which the start
                // button resumes from.
                isPaused = true;
            }
        });

        ImageView imgButtomLeft = (ImageView) findViewById(R.id.left);
        imgButtomLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Setting both flags stops any live timer at its next tick, and its onFinish
                // cannot fire afterwards to open a second pause screen.
                isPaused = true;
                isCanceled = true;

                // voz al hacer click para ir a la pausa anterior
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejName = ejercicioName;
                    ttsManager.initQueue(pausa + ejName);
                }
                // Goes to the previous pause screen with no transition animation and finishes this
                // one, so back does not return to this exercise.
                Intent intent = new Intent(MainActivity12.this, Pause_12.class);
                startActivity(intent);
                // sin animacion al realizar la transicion de activity
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView imgButtomRight = (ImageView) findViewById(R.id.right);
        imgButtomRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same stop-and-leave steps as the left arrow, but it speaks and opens the
                // following pause screen.
                isPaused = true;
                isCanceled = true;

                // voz al hacer click para ir a la siguiente pausa
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejName = ejercicioNext;
                    ttsManager.initQueue(pausa + ejName);
                }
                // Same destination as when the countdown finishes, so skipping ahead and finishing
                // normally lead to the same place.
                Intent intent = new Intent(MainActivity12.this, Pause_13.class);
                startActivity(intent);
                // sin animacion al realizar la transicion de activity
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView imgButonClose = (ImageView) findViewById(R.id.buttonClose);
        imgButonClose.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The dialog shows itself from its constructor; the timer is paused while it is
                // open, and its continue option only dismisses it.
                DialogCerrarRutina dialogcerrar = new DialogCerrarRutina(MainActivity12.this);
                // Detenga está el GIF
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView imgButonShare = (ImageView) findViewById(R.id.buttonShare);
        imgButonShare.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Detenga está el GIF
                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a fixed plain-text store link through the system chooser; the countdown
                // stays paused afterwards.
                Intent Intent = new Intent(android.content.Intent.ACTION_SEND);
                Intent.setType("text/plain");
                String ShareSub = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent.putExtra(android.content.Intent.EXTRA_TEXT, ShareSub);
                startActivity(Intent.createChooser(Intent, "Share with"));
            }
        });

        // Obtenga el ProgressBar, girado 180 grados
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it drain from the opposite side as the value falls.
        progressBar.setRotation(180);

        // Obtenga el TextView, que usaremos para mostrar nuestro tiempo restante
        textView = (TextView) findViewById(R.id.timer);

        // Inicie el TTS
        ttsManager = new TTSManager();
        // The TTS manager is created before any button can be pressed, so every listener above can
        // queue speech.
        ttsManager.init(this);

        // Multiplique por 1000 porque estamos tratando con milisegundos
        long durationInMillis = duration * 1000L;

        // intervalo de tick de 100 milisegundos
        long tick = 100L;

        // Cree un CountDownTimer
        countDownTimer = new CountDownTimer(durationInMillis, tick) {

            // The first timer uses the same tick logic as the resumed timer in the start button; a
            // change to one should be made in both.
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000);
                    // duration * 10 is an int, and the long division gives values from 100 down to
                    // 0 for a 35-second run.
                    int deg = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(deg);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }

        }.start();
    }

    /**
     * Called both after onCreate and when returning from another screen; the GIF restarts each
     * time, even when the countdown is paused.
     */
    @Override
    protected void onStart() {
        super.onStart();

        // Comience el GIF
        gifImageView.startAnimation();
        // Only true when onStop interrupted a running timer, so returning from the background
        // resumes exactly what was running.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Restarts through the start button's listener, which rebuilds the timer from
            // timeRemaining and may speak the start cue again.
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * If the timer was running, it is paused and marked for an automatic resume; if it was already
     * paused or cancelled, it stays that way.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling here, rather than waiting for a tick, stops the countdown at once so it
        // cannot finish while the screen is hidden.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        // Detenga el GIF
        gifImageView.stopAnimation();
    }

    /**
     * Back does not close the screen directly; it pauses and asks for confirmation through the
     * quit dialog.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogcerrar = new DialogCerrarRutina(MainActivity12.this);
        // Detenga está el GIF
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs from the onFinish of whichever timer is live: it empties the bar, gives the whistle and
     * voice cues, then replaces this screen with the next pause screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        // The whistle plays only when the "pito" preference is on; missing counts as on.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(MainActivity12.this.getApplicationContext());
        }

        // Voz al finalizar el ejercicio
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String ejNext = ejercicioNext;
            ttsManager.initQueue(pausa + ejNext);
        }
        // Starts the next pause screen with no animation and finishes this one, ending the
        // exercise.
        Intent intent = new Intent(MainActivity12.this, Pause_13.class);
        startActivity(intent);
        // sin animacion al realizar la transicion de activity
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Quit confirmation built and shown entirely inside its constructor; the close icon and the
     * continue button only dismiss, so the timer stays paused until started again.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside also dismisses it with the same effect as
            // continuing.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            cerrar.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    // Stops the countdown and opens the routine screen, then dismisses the dialog
                    // and finishes this activity.
                    isCanceled = true;
                    // Returns to the routine screen through the application context; finishing
                    // afterwards removes this exercise from the back stack.
                    startActivity(new Intent(getApplicationContext(), Clase11ActivityEntreno6.class));
                    dialog.dismiss();
                    finish();
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    // AdMob SetUp Methods
    private void setUpBottomBanner() {
        // Initiate a generic request to load it with an ad
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID) //test adds
                .build();
        // The ad request marks DEVICE_ID as a test device; the listener callbacks below take no
        // action.
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The bottom banner is showed and visible
            }

            @Override
            public void onAdClosed() {
                //  The ad is closed
            }
        });
    }

    /**
     * Forwards lifecycle events to the banner, which is set in onCreate whether or not an ad was
     * requested.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Pauses banner activity while the screen is not in the foreground; the countdown is handled
     * separately in onStop.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Releases the banner's resources when the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
