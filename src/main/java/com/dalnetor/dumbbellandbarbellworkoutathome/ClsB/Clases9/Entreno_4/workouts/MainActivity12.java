/*
 * Screen for one timed exercise in a workout sequence: it shows the exercise's looping GIF and
 * runs a 35-second countdown with a text readout and a progress bar. Every control that leaves or
 * interrupts the exercise sets isPaused (and sometimes isCanceled); the running CountDownTimer
 * sees those flags on its next 100 ms tick and cancels itself, while timeRemaining keeps the last
 * remaining time so Continuar can restart from there. When the countdown ends, or Right is tapped,
 * the screen moves on to Pause_13, and Left goes to Pause_12. Voice prompts and a whistle depend
 * on the default preferences "voz" and "pito", both on by default, and the bottom banner is loaded
 * only when the monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_4.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_4.Clase9ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_4.DialogInfoClase9Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_4.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_4.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity {

    /**
     * Looping exercise animation; it is stopped whenever the screen is paused or covered, and
     * restarted in onStart and on Continuar.
     */
    private GifImageView gifImageView;

    private ProgressBar progressBar;
    /**
     * Set to 35 in onCreate; both the starting time in milliseconds and the progress scale are
     * derived from it.
     */
    private int duration;// Duración del temporizador en segundos

    private TextView textView;
    private TTSManager ttsManager = null;

    /**
     * Pause and cancel are read only by the timers' onTick, which cancels the timer on its next
     * tick once either flag is true.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; Continuar builds its new timer
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running when the screen was hidden, so onStart resumes
     * it; a timer already paused by the user stays paused.
     */
    private boolean resumeOnStart = false;

    /**
     * Default app preferences holding the "voz" (voice) and "pito" (whistle) switches; the
     * subscription flags live in the separate PREF_FILE store.
     */
    private SharedPreferences sharedPref;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    public static final String PREF_FILE= "MyPrfDB";

    private AdView mBottomBanner;


    String ejercicioName, ejercicioDesc;

    String ejercicioNext;

    String ejercicioGif, ejercicioVideo;

    /**
     * Private preference store where each subscription product id maps to a purchased boolean.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
        return pref.edit();
    }
    /**
     * Missing keys read as false, so a product never saved counts as not purchased.
     */
    public boolean getSubscribeItemValueFromPref(String purchaseItem) {
        return getPreferenceObject().getBoolean(purchaseItem, false);
    }

    public void saveSubscribeItemValueToPref(String productId, boolean purchased) {
        // commit() writes synchronously, so the flag is stored before this method returns.
        getPreferenceEditObject().putBoolean(productId, purchased).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait.
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        //Ejercicio
        ejercicioName = getResources().getString(R.string.barra_m7_14);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_14);

        // Asset file name read through the AssetManager below, not a drawable resource.
        ejercicioGif = "barra_m7_14.gif";
        ejercicioVideo = "kP3lsV51r_w";

        ejercicioNext = getResources().getString(R.string.man_m6_3);
        ImageView preview = findViewById (R.id.image);
        preview.setImageResource(R.drawable.clases_b_09);
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);

        // If the asset cannot be read, the exception is ignored and the view stays without an
        // animation while the timer still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open( ejercicioGif ));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //detalles del ejercicio
        final String titulo1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video1 = ejercicioVideo;

        ImageView imagenEjer = findViewById (R.id.ejer12);
        imagenEjer.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {

            // Opening the detail screen pauses the countdown; when this screen comes back,
            // resumeOnStart is false because it was already paused, so the user must tap
            // Continuar.
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent detailIntent = new Intent (MainActivity12.this, DetailActCls.class);
                detailIntent.putExtra("titulo", titulo1);
                detailIntent.putExtra("desc", desc1);
                detailIntent.putExtra("gif", gif1);
                detailIntent.putExtra("video", video1);
                startActivity(detailIntent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Countdown length in seconds; 35 gives a starting time of 35000 ms.
        duration = Integer.parseInt("35");

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The info dialog is built after pausing, so the timer stays stopped until
                // Continuar is tapped.
                DialogInfoClase9Entreno4 infoClase2Entreno4 = new DialogInfoClase9Entreno4(MainActivity12.this);
            }
        });

        //anuncios
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag chooses between hiding the banner and loading an ad; the nested
        // checks set the same GONE visibility again.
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

        //Boton Continuar
        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {

            // Resume: clears both flags and starts a fresh timer from timeRemaining, cancelling
            // any earlier instance so two timers never update the views at once.
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long millisInFuture = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled)
                        {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps remaining time to a 0–100 value: with duration 35, 17500 ms /
                            // 350 gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                        else
                        {
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // ttsManager is created later in onCreate, but this handler only runs after
                // onCreate has finished, so it is set by then.
                if (sharedPref.getBoolean("voz", true)) {
                    String intro = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(intro);
                }
            }
        });


        //Boton Pausa
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing only sets the flag; the timer itself is cancelled by its own next tick,
                // within about 100 ms.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String intro = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(intro);
                }
                isPaused = true;
            }
        });

        //Boton Left
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {

            // Previous: marks the timer paused and cancelled, announces the pause with the current
            // exercise name, and replaces this screen with Pause_12 without a transition
            // animation.
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String intro = getResources().getString(R.string.pausa);
                    String background = ejercicioName;
                    ttsManager.initQueue(intro + background);
                }

                Intent probar = new Intent(MainActivity12.this, Pause_12.class);
                startActivity(probar);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Boton Right
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {

            // Next: same as Previous but announces the following exercise and goes to Pause_13,
            // the same target as a completed countdown.
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String intro = getResources().getString(R.string.pausa);
                    String background = ejercicioNext;
                    ttsManager.initQueue(intro + background);
                }

                Intent probar = new Intent(MainActivity12.this, Pause_13.class);
                startActivity(probar);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Boton Close
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {

            // The dialog shows from its constructor; the countdown is paused meanwhile and stays
            // paused if the dialog is dismissed.
            @Override
            public void onClick(View view) {
                DialogCerrarRutina closeDialog = new DialogCerrarRutina(MainActivity12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Boton Share
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {

            // Pauses the workout before opening the system share chooser with the app's store
            // address as plain text.
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                String link = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, link);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        //Temporizador
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar empty in the opposite direction as progress falls
        // from 100 to 0.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // The voice engine is initialised before the first timer starts, since the finish handler
        // may speak through it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 seconds times 1000 gives 35000 ms; the first tick draws 35 and progress 100.
        long millisInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled)
                {
                    // Integer division truncates, so 34900 ms shows 34.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
                else
                {
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
    }

    /**
     * Runs after onCreate as well, where resumeOnStart is still false, so only a return from
     * onStop can trigger an automatic resume.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the Continuar handler so resuming rebuilds the timer from timeRemaining and
            // replays its voice cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is recorded for automatic resume; the timer is cancelled
        // directly because no tick may arrive while the screen is stopped.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not call the superclass, so the screen is never closed directly; it shows the exit
     * dialog and pauses the workout instead.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina closeDialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from onFinish of either timer: zeroes the bar, optionally whistles and announces the
     * next exercise, then replaces this screen with Pause_13.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true))
        {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String intro = getResources().getString(R.string.pausa);
            String background = ejercicioNext;
            ttsManager.initQueue(intro + background);
        }
            startActivity(new Intent(this, Pause_13.class));
            overridePendingTransition(0, 0);
            finish();
    }

    /**
     * Exit confirmation built and shown entirely in its constructor; callers keep no reference to
     * it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context contexto) {
            final Dialog dialog = new Dialog(contexto);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back also dismisses it and leaves the
            // workout paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            // Leaving marks the countdown cancelled, opens the workout's list screen and closes
            // this exercise screen.
            salir.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    isCanceled = true;
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno4.class));

                    dialog.dismiss();
                    finish();
                }
            });
            // Continuar here only closes the dialog; the countdown resumes only through the
            // screen's own Continuar button.
            continuar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    // Funciones de Anuncios
    private void setUpBottomBanner() {
        // Registers the listed device id as a test device before loading the banner request.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(request);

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
     * The banner is paused and resumed with the activity; the null check covers a view that was
     * never found.
     */
    @Override
    public void onResume() {
        super.onResume();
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
