/*
 * Runs one timed exercise screen. It shows the exercise title and a GIF read from assets, then
 * counts down 35 seconds with a text readout and a progress bar. When time runs out it plays a
 * whistle and a spoken cue and moves on to the Pause_2 screen. Pausing never stops the timer
 * directly: click handlers and lifecycle methods set the shared isPaused and isCanceled flags, the
 * next tick cancels the timer, and resuming builds a new timer from timeRemaining. Subscription
 * flags in a private preference file decide whether ads appear, while the default preferences
 * switch the voice and whistle cues.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_6.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_6.Clase10ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_6.DialogInfoClase9Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_6.pause.Pause_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity1 extends AppCompatActivity {

    /**
     * Length of the countdown in seconds. It sets the starting milliseconds and is also the
     * divisor in the progress formula of both timers.
     */
    private int duration;
    String ejercicioGif, ejercicioVideo, ejercicioName, ejercicioDesc, ejercicioNext;

    private GifImageView gifImageView;

    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    private boolean isPaused = false; // Variable to keep track of pause state
    private boolean isCanceled = false; // Variable to keep track of cancel state
    /**
     * Milliseconds left as of the last tick that ran while neither paused nor canceled; the
     * continue handler starts its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the timer was running, and cleared by onStart when it resumes the
     * timer.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Named file holding the subscription booleans, separate from the default preferences read
     * into sharedPref; mode 0 is MODE_PRIVATE.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }public boolean getSubscribeItemValueFromPref(String id) {
        return getPreferenceObject().getBoolean(id, false);
    }public void saveSubscribeItemValueToPref(String id, boolean value) {
        // commit writes to disk synchronously before returning.
        getPreferenceEditObject().putBoolean(id, value).commit();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        //Titulo del ejercicio
        ejercicioName  = getResources().getString(R.string.man_m2_1);
        ejercicioDesc  = getResources().getString(R.string.Desc_man_m2_1);
        // Asset file name, used both to load the GIF below and as the extra passed to the detail
        // screen.
        ejercicioGif   = "man_m2_1.gif";
        ejercicioVideo = "EsdA3JnQwq8";
        // Appended directly to the spoken pause cue when moving on to the next screen.
        ejercicioNext  = getResources().getString(R.string.man_m2_1);

        //Cambiar la imagen del fondo
        ImageView mImageView = (ImageView) findViewById(R.id.image);
        mImageView.setImageResource(R.drawable.clases_b_09);

        //Obtener el titulo del ejercicio
        TextView mTextViewTitulo = (TextView) findViewById(R.id.titulo);
        mTextViewTitulo.setText(ejercicioName);

        //Obtener el GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // GifImageView takes raw bytes, so the whole asset is read into memory; an IOException is
        // swallowed and the screen carries on without animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous click listener can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoUrl = ejercicioVideo;

        //Poner la imagen del ejercicio
        ImageView mImageView1 = (ImageView) findViewById(R.id.ejer1);
        mImageView1.setImageResource(R.drawable.ic_tool_8);

        // Get a reference to the LinearLayout
        LinearLayout infoLayout = (LinearLayout) findViewById(R.id.info);

        // Set an OnClickListener for the LinearLayout
        infoLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Because isPaused is already true when this activity stops, onStop leaves
                // resumeOnStart false, and on return the user must tap continue to restart the
                // timer.
                isPaused = true;
                Intent intent = new Intent(MainActivity1.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoUrl);
                startActivity(intent);
            }
        });

        //SharedPreferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Temporizador
        duration = Integer.parseInt("35");

        //Configurar Anuncios
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides: when it is true the banner is hidden (the nested checks
        // set the same GONE again), otherwise the banner is loaded.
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

        //Reanudar Temporzadir
        ImageView continuarView = (ImageView) findViewById(R.id.continuar);
        continuarView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false; // Reset cancel state
                // A new timer is needed because the old one cancelled itself in onTick; any
                // existing one is cancelled first so two timers never write to the same views.
                long countdownTime = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(countdownTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) { // Check if paused or canceled
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is the percentage of the full duration left: with duration
                            // 35 the divisor is 350, so 35000 ms gives 100, 17500 ms gives 50 and
                            // 349 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // The pause takes effect within one 100 ms interval, and timeRemaining
                            // keeps the value from the previous unpaused tick.
                            cancel(); // Stop the countdown and exit if paused or canceled
                        }
                    }

                    public void onFinish() {
                        // Countdown finished
                        onCountdownFinish();
                    }
                };

                countDownTimer.start();
                // The "voz" setting defaults to true, so voice cues play unless the user turned
                // them off.
                if (sharedPref.getBoolean("voz", true)) {
                    String body = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(body);
                }
            }
        });

        //Pausar Temporzador
        ImageView pausarView = (ImageView) findViewById(R.id.pausa);
        pausarView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pause the countdown
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String body = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(body);
                }
                // Only the flag is set; the running timer sees it on its next tick and cancels
                // itself.
                isPaused = true;
            }
        });

        //Cerrar Rutina
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Constructing the dialog builds and shows it, so the reference is not used
                // afterwards.
                DialogCerrarRutina dialogo1 = new DialogCerrarRutina(MainActivity1.this);

                gifImageView.stopAnimation();
                isPaused = true;
                // Also marks the timer canceled; the continue handler resets both flags.
                isCanceled = true;
            }
        });

        //Cerrar Rutina
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //siguiente ejercicio
                isPaused = true;
                // The flags stop the timer at its next tick. Unlike onCountdownFinish, this
                // handler opens Pause_2 without calling finish, so this activity stays on the back
                // stack.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String body = getResources().getString(R.string.pausa);
                    String get_name_pause = ejercicioNext;
                    ttsManager.initQueue(body+get_name_pause);
                }

                Intent intent = new Intent(MainActivity1.this, Pause_2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        });

        //Cerra View Clase
        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Unlike the left button, this sets only isPaused, not isCanceled.
                DialogCerrarRutina dialogo1 = new DialogCerrarRutina(MainActivity1.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Share link in social networks
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The shared text is the app's store listing link, offered through the system
                // chooser.
                String urlToShare = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, urlToShare);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        //Dialog Info Clase - Ex play
        ImageView infoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //create dialog
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClase9Entreno2 dialogo1 = new DialogInfoClase9Entreno2(MainActivity1.this);

            }
        });

        // Progress Bar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180); // Rotate the progress bar 180 degrees to start

        // Timer
        textView = (TextView) findViewById(R.id.timer);
        // Created before any handler that speaks can run, since those handlers fire only after
        // onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 1000 × 35 = 35000 ms; the timer ticks every 100 ms.
        long countdownTime = 1000 * duration;
        // Same tick and finish logic as the timer rebuilt by the continue handler.
        countDownTimer = new CountDownTimer(countdownTime, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) { // Check if paused or canceled
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel(); // Stop the countdown and exit if paused or canceled
                }
            }

            public void onFinish() {
                // Countdown finished
                onCountdownFinish();
            }
        };

        countDownTimer.start();

        //Anuncios interstiver
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // A fresh interstitial is requested after each close so one can be loaded for the next
        // exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        //Star Showing the ads
        requestNewInterstitial();

    }

    //gif
    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even when the timer stays paused.
        gifImageView.startAnimation();
        // Avvia l'animazione qui
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button's handler, reusing its timer rebuild and its
            // spoken cue.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is marked for resumption; a timer the user had paused stays paused
        // after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        // Ferma l'animazione qui
        gifImageView.stopAnimation();
    }

    //Cerrar Rutina con el boton del phone
    @Override
    public void onBackPressed() {
        // Pressing back shows the close dialog and pauses the timer instead of leaving the screen.
        DialogCerrarRutina dialogo1 = new DialogCerrarRutina(this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // The "pito" whistle setting defaults to true.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());

        }
        if (sharedPref.getBoolean("voz", true)) {
            String get_name_pause = ejercicioNext;
            String body = getResources().getString(R.string.pausa);
            // Speaks the pause string followed immediately by the next exercise's name.
            ttsManager.initQueue(body+get_name_pause);
        }

        Intent intent = new Intent(MainActivity1.this, Pause_2.class);
        startActivity(intent);
        overridePendingTransition(0, 0);

        // Finishing removes the completed exercise, so going back from the pause screen does not
        // return to it.
        finish();


    }


    private void setUpBottomBanner() {

        // The request registers DEVICE_ID as a test device before loading the banner.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // The banner's resume, pause and destroy follow the activity's lifecycle.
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

    //Anuncios interstiver
    public static final String DEVICE_ID= "TEST_DEVICE_ID_PLACEHOLDER";
    /**
     * Called once from onCreate and again after each interstitial is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
    //Dialogo para cerrar la rutina
    private class DialogCerrarRutina {
        /**
         * The constructor builds, wires and shows the dialog; the enclosing activity's fields and
         * methods are reached through the inner-class reference.
         */
        private DialogCerrarRutina(Context context) {
            //Dialog setup
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button exit = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Close and continue only dismiss the dialog; the timer stays paused until the
            // on-screen continue button is tapped.
            close.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            exit.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Opens the class screen and finishes this activity below.
                    Intent intent = new Intent(getApplicationContext(), Clase10ActivityEntreno6.class);
                    startActivity(intent);

                    // The interstitial is shown only when the monthly flag is false; the inner
                    // checks do not change the outcome.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marking the timer canceled makes any tick that arrives before the activity
                    // finishes stop the timer.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            // The dialog is shown last, after every button listener has been attached.
            dialog.show();

        }
    }
}
