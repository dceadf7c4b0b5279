/*
 * Runs one timed exercise screen in a workout sequence: it shows the exercise name, a looping GIF
 * loaded from assets and a 35-second countdown, then moves on to a pause screen. A single
 * CountDownTimer drives the seconds label and progress bar. The shared flags isPaused and
 * isCanceled let buttons and lifecycle callbacks stop it: the running timer cancels itself on its
 * next tick when either flag is set, and resuming builds a new timer from timeRemaining. Spoken
 * cues and a whistle follow default preferences, and a bottom ad banner is hidden when any of
 * three subscription flags is stored in a separate preferences file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.Clase10ActivityEntreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Only one countdown is meant to be live at a time; every path that replaces or stops it goes
 * through the countDownTimer field or the two flags below.
 */
public class MainActivity12 extends AppCompatActivity {
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TextView textView;
    private GifImageView gifImageView;
    /**
     * Exercise length in seconds. The same value scales the progress bar, so changing it changes
     * the progress divisor as well as the total time.
     */
    private int duration;

    private TTSManager ttsManager = null;

    /**
     * Any handler that only sets this flag does not stop the timer at once; the next onTick sees
     * it and calls cancel(), so up to one more tick interval can pass.
     */
    private boolean isPaused = false;
    /**
     * Set by the screen-leaving paths (previous, next, exit dialog), so a late tick cannot update
     * views of an activity that is finishing.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused. It starts at 0 and only a tick updates
     * it, so the continue button resumes from whatever the last tick recorded.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop only when the countdown was running, so onStart can resume it automatically; a
     * countdown the user paused stays paused after returning.
     */
    private boolean resumeOnStart = false;

    // Variables BBDD
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID"; // AdMob test device id
    public static final String PREF_FILE = "MyPrfDB"; // SharedPreferences file holding the subscription state

    //--------------------  Farbanzeige für Werbebanner --------------------

    private AdView mBottomBanner;

    //-------------------------------------

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE; the application context is used so the same file is read
        // whatever activity calls this.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Absent keys read as false, so a device with nothing stored is treated as not subscribed and
     * gets the banner.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously; the boolean it returns is ignored here.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /**
     * The exercise data is fixed in onCreate rather than received through the Intent, so this
     * activity always shows the same exercise.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Force Portrait mode
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_superset);

        ejercicioName = getResources().getString(R.string.man_m9_5);

        ejercicioDesc = getResources().getString(R.string.Desc_man_m9_5);

        // Asset file name, opened with getAssets() below and also passed to the detail screen as
        // the "gif" extra.
        ejercicioGif = "man_m9_5.gif";

        ejercicioVideo = "SvMKXlMRVh0";

        // Name of the following exercise, spoken when the countdown ends or the user skips
        // forward.
        ejercicioNext = getResources().getString(R.string.barra_m9_11) ;

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_06);

        // Muestro el nombre del ejercicio
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Animación del ejercicio
        gifImageView = findViewById(R.id.gifImageView);
        // The GIF is read fully into memory as a byte array before being handed to GifImageView;
        // if the asset cannot be opened, the view is simply left without an animation and the rest
        // of the screen still loads.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView image = (ImageView) findViewById(R.id.ejer12);
        image.setImageResource(R.drawable.ic_tool_8);

        // --------------- Muestro más inf del ejercicio ---------------

        LinearLayout linearLayout1 = findViewById(R.id.info);
        // Opening the detail screen pauses the countdown through isPaused; it does not restart by
        // itself when the user comes back, only through the continue button or the onStop/onStart
        // path.
        linearLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(MainActivity12.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        // Default preferences hold the user settings read later: "voz" for spoken cues and "pito"
        // for the end whistle, both on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity12.this);

        String tiempo = "35";

        // 35 seconds here, so the countdown starts at 35000 ms.
        duration = Integer.parseInt(tiempo); // Duración en segundos

        // --------------- Muestro más inf ---------------

        ImageView imageView3 = (ImageView) findViewById(R.id.buttonInfoClases);
        // Like the detail link, showing the info dialog only sets isPaused, so the countdown halts
        // on its next tick and waits for the continue button.
        imageView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View view )  {

                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoSuperSet c = new DialogInfoSuperSet(MainActivity12.this);

            }
        });

        // -----------------------------------------------------------------------------------/
        // -    ^^^^                                                                  ^^^^    -/
        // -      ^                                                                    ^      -/
        // - --- Farbanzeige für Werbebanner-Funktionsaufrufe(startet von unten) ---        -/
        // -      ^                                                                    ^      -/
        // -    ^^^^                                                                  ^^^^    -/
        // -----------------------------------------------------------------------------------/

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags is enough to hide the banner; setUpBottomBanner
        // is only called when all three read false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            // Anzeigen ausblenden
            mBottomBanner.setVisibility(View.GONE);

        } else {
            // Rufen Sie die Methode auf und laden Sie das Banner-Werbeobjekt mit der Anzeigenanforderung
            setUpBottomBanner();
        }

        // -----------------------------------------------------------------------------------\
        // -    ^^^^                                                                  ^^^^    \
        // -      ^                                                                    ^      \
        // - --- Farbanzeige für Werbebanner-Funktionsaufrufe(endet von oben) ---          \
        // -      ^                                                                    ^      \
        // -    ^^^^                                                                  ^^^^    \
        // -----------------------------------------------------------------------------------\

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        // Resume handler, also triggered from onStart through performClick, so any change here
        // also changes how the screen resumes after being stopped.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();

                isPaused = false;
                // Both flags must be cleared, or the new timer's first tick would see them and
                // cancel itself.
                isCanceled = false;

                // Reanuda el contador con el tiempo restante
                long millisInFuture = timeRemaining;
                // Resuming cancels the paused timer and builds a new one from the saved
                // timeRemaining rather than restarting the old one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This body copies the one built at the end of onCreate; both must keep the same
                // tick logic and finish call.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Integer division floors the value, e.g. 34999 ms shows as 34.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 35 the divisor is 350, so 35000 ms gives 100 and 17500
                            // ms gives 50; the bar runs from 100 down toward 0 for any duration.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Actualiza el valor de timeRemaining
                            timeRemaining = millisUntilFinished;
                        } else {
                            // El contador se ha detenido o se ha cancelado
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Acción a realizar cuando se completa el tiempo
                        onCountdownFinish();
                    }
                };

                countDownTimer.start();

                // The spoken cue is queued after the timer starts, so speech and countdown run
                // together.
                if (sharedPref.getBoolean("voz", true)) {
                    String t = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(t);
                }
            }

        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // Pausing relies on the next tick seeing isPaused and cancelling the timer; timeRemaining
        // keeps the last ticked value for the continue button.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String t = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(t);
                }
                isPaused = true;
            }
        });

        // ----------------- Previous -----------------

        ImageView left = (ImageView) findViewById(R.id.left);
        // Going back to the previous exercise sets both flags so the current countdown dies,
        // announces this exercise's name after the pause phrase, and replaces this activity with
        // Pause_12.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String t = getResources().getString(R.string.pausa);
                    String p = ejercicioName;
                    // The two strings are joined with no separator, so any spacing must come from
                    // the string resources.
                    ttsManager.initQueue(t+p);
                }

                Intent intent = new Intent(MainActivity12.this, Pause_12.class);
                startActivity(intent);
                // Zero animations make the switch to the pause screen instant; finish() then
                // removes this screen from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // ----------------- Next -----------------

        ImageView right = (ImageView) findViewById(R.id.right);
        // Skipping forward follows the same steps as the natural end of the countdown, except for
        // the whistle: it goes to Pause_13 and announces the next exercise.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String t = getResources().getString(R.string.pausa);
                    String p = ejercicioNext;
                    ttsManager.initQueue(t+p);
                }

                Intent intent = new Intent(MainActivity12.this, Pause_13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView imageView2 = (ImageView) findViewById(R.id.buttonClose);
        imageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View view )  {

                // The dialog shows itself from its constructor, so creating it is enough; the
                // countdown is then halted through isPaused.
                DialogCerrarRutina c = new DialogCerrarRutina(MainActivity12.this);

                gifImageView.stopAnimation();

                isPaused = true;

            }
        });

        // --------------- Compartir Actividad/Ejercicio ---------------

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);

        // Sharing also pauses the countdown, since the chooser covers the screen.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v ) {

                gifImageView.stopAnimation();

                isPaused = true;

                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);

                sharingIntent.setType("text/plain");

                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";

                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);

                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        // progressBar and textView must be assigned before the timer starts, because every tick
        // writes to them.
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar reversed, so it visibly shrinks from the other end
        // as the progress value falls.
        progressBar.setRotation(180f);

        textView = findViewById(R.id.timer);

        // Iniciar el objeto TextToSpeech
        ttsManager = new TTSManager();
        // Created before either countdown can finish or a button can speak, since those paths call
        // ttsManager.initQueue.
        ttsManager.init(this);

        // Iniciar el contador
        long millisInFuture = duration * 1000;
        // Initial countdown, built with a 100 ms interval argument; the full duration is used
        // here, not timeRemaining.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Actualiza el valor de timeRemaining
                    timeRemaining = millisUntilFinished;
                } else {
                    // El contador se ha detenido o se ha cancelado
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Acción a realizar cuando se completa el tiempo
                onCountdownFinish();
            }
        };

        // The countdown starts as soon as the screen is created, without waiting for user input.
        countDownTimer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // GifImageView inicia la animación
        gifImageView.startAnimation();
        // onStart also runs right after onCreate, when resumeOnStart is still false, so the first
        // start does not build a second timer.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler, which rebuilds the timer from timeRemaining
            // and clears both flags.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is stopped and marked for resume; a paused or
        // cancelled one is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        // GifImageView detiene la animación
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back never closes the screen directly, since super.onBackPressed() is not called; it
        // opens the exit dialog and pauses the countdown.
        DialogCerrarRutina c = new DialogCerrarRutina(MainActivity12.this);

        gifImageView.stopAnimation();

        isPaused = true;

    }

    /**
     * Builds and shows the exit confirmation entirely from its constructor; it holds no state of
     * its own and works on the outer activity's fields.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog can also be dismissed by tapping outside or with back; like the close and
            // continue buttons, this leaves isPaused set.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown as cancelled before leaving, then returns to the routine
                    // screen and finishes this one.
                    isCanceled = true;
                    Intent menu = new Intent(getApplicationContext(), Clase10ActivityEntreno17.class);
                    startActivity(menu);
                    dialog.dismiss();
                    finish();
                }
            });

            // Dismissing does not clear isPaused, so the countdown stays stopped until the
            // continue button is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Called from onFinish of either timer. The sequence is reset the bar, optionally whistle,
     * optionally announce the next exercise, then replace this activity with Pause_13.
     */
    private void onCountdownFinish() {
        // Realiza las acciones aquí cuando el cronómetro llegue a cero

        progressBar.setProgress(0); // Resetea la barra de progreso a cero

        // "pito" controls the whistle and defaults to on when never set.
        if (sharedPref.getBoolean("pito", true)) {
            // Sonido Pitido
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String t = getResources().getString(R.string.pausa);
            String p = ejercicioNext;
            ttsManager.initQueue(t+p);
        }

        Intent intent = new Intent(MainActivity12.this, Pause_13.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    // -----------------------------------------------------------------------------------/
    // -      ^^^^                                                              ^^^^     -/
    // -        ^                                                                ^       -/
    // - ------- Farbanzeige für Werbebanner-Funktionen(startet von unten) ------        -/
    // -        ^                                                                ^       -/
    // -      ^^^^                                                              ^^^^     -/
    // -----------------------------------------------------------------------------------/

    private void setUpBottomBanner() {

        // .addTestDevice(DEVICE_ID) - markiert dieses Gerät als Testgerät

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // The listener is attached after loadAd; both of its callbacks are empty, so load events
        // cause no action.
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


    /**
     * Forwards the activity's resume to the banner; the null check covers the banner field not
     * being set.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    /**
     * Pauses the banner together with the activity.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    /**
     * Releases the banner when the activity is destroyed, including after the finish() calls in
     * the navigation handlers.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
