/*
 * Shows one timed exercise screen: it loads the exercise's title and description from string
 * resources, plays its animated GIF from assets, and runs a 35-second countdown that updates a
 * number and a progress bar every 100 ms. The click handlers, the two countdown timers and the
 * onStart/onStop callbacks share the isPaused, isCanceled, timeRemaining and resumeOnStart fields.
 * Ticks stop through these flags, and resuming builds a new timer from the last saved tick. When
 * the countdown finishes, or the right arrow is pressed, the screen moves to Pause_6, and the left
 * arrow moves to Pause_5. Voice prompts and a whistle follow the "voz" and "pito" settings, and a
 * subscription flag in a separate preference file decides whether ads are shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_1.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_1.Clase1ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_1.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_1.pause.Pause_5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_1.pause.Pause_6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * The activity that runs the exercise; each forward or back move ends it with finish(), so it
 * never stays on the back stack.
 */
public class MainActivity5 extends AppCompatActivity {

    /**
     * Created near the end of onCreate, after the click listeners are registered; those listeners
     * use it only when clicked, by which point it exists.
     */
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length of the countdown in seconds, set to 35 in onCreate; it is also the divisor in the
     * progress calculation.
     */
    private int duration;
    /**
     * Checked on every tick of either timer; setting it makes the running timer cancel itself on
     * its next tick instead of stopping at once.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left (arrows or exit dialog), so a tick that arrives afterwards
     * cancels rather than touching views.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, and cleared by onStart when it
     * resumes it.
     */
    private boolean resumeOnStart = false;
    //ads
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private GifImageView gifImageView;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    String ejercicioNext;
    /**
     * Private preference file that holds the subscription flags; it is separate from the default
     * preferences read for "voz" and "pito".
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private SharedPreferences sharedPref;

    /**
     * Mode 0 is private to this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key was never stored, so a missing flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {

        return getPreferenceObject().getBoolean(key, false);

    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {

        // commit writes to disk synchronously before returning.
        getPreferenceEditObject().putBoolean(key, value).commit();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);


        ejercicioName = getResources().getString(R.string.man_m1_4);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_4);
        ejercicioGif = "man_m1_4.gif";
        ejercicioVideo = "LIIHDA4dnPM";
        // Spoken after the "pausa" string when moving forward to Pause_6, both from the right
        // arrow and when the countdown ends.
        ejercicioNext = getResources().getString(R.string.man_m1_4);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_01);

        TextView nombre = (TextView) findViewById(R.id.titulo);
        nombre.setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory; if the asset cannot be opened, the catch
            // below leaves the view without an animation and the rest of onCreate still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // When an Exception happens, you can decide to do nothing, or
            // handle the error yourself.
        }

        // Final copies captured by the info click listener and passed as extras to the detail
        // screen.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer5 = (ImageView) findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The countdown stops on its next tick. When the detail screen covers this one,
                // onStop sees isPaused already set, so resumeOnStart stays false and the timer
                // waits for "continuar" after the user returns.
                isPaused = true;
                final Intent actividad = new Intent(MainActivity5.this, DetailActCls.class);
                actividad.putExtra("titulo", title);
                actividad.putExtra("desc", desc);
                actividad.putExtra("gif", gif);
                actividad.putExtra("video", video);
                startActivity(actividad);
            }
        });

        // Default preferences, read on each use for "voz" and "pito"; both count as on when never
        // set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        int seconds = 35; // Duración del temporizador en segundos
        // Stores 35, so durationMillis below is 35 * 1000 = 35000.
        duration = Integer.parseInt(String.valueOf(seconds));

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Like the info button, this pauses the countdown until "continuar" is pressed.
                isPaused = true;
                final DialogInfoWeider dialogInfoWeider = new DialogInfoWeider(MainActivity5.this);
            }

        });


                //AdCardview
                mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

                // In app purchase
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                    // Only the monthly flag decides the outcome: when it is set the banner is
                    // hidden, and the nested checks hide it again; when it is not set the banner
                    // ad is requested, whatever the other two flags hold.
                    mBottomBanner.setVisibility(View.GONE);
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                        mBottomBanner.setVisibility(View.GONE);
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                            mBottomBanner.setVisibility(View.GONE);
                        }
                    }
                } else {
                    //AdCardview
                    setUpBottomBanner();
                }

        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Restarts the GIF that the pause, info, share, close and back actions stop.
                gifImageView.startAnimation();
                isPaused = false; // Reanuda la cuenta regresiva
                isCanceled = false;
                // Resuming cancels the old timer and builds a new one from the last saved tick. The
                // copy is taken when the click happens.
                final long timeRemaining = MainActivity5.this.timeRemaining; // Obtiene el valor de la variable final

                // Inicia la cuenta regresiva nuevamente
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long l) {
                        if (!isPaused && !isCanceled) {
                            // Actualiza el valor del contador visual
                            textView.setText(String.valueOf(l / 1000));
                            // Actualiza el ProgressBar
                            int progress = (int) (l / (duration * 10)); // Calcula la progresión en función del tiempo restante
                            // The divisor is duration * 10 = 350, so 35000 ms gives 100, 17500 ms
                            // gives 50 and 0 ms gives 0; the bar's value falls from 100 toward 0
                            // as time runs out.
                            progressBar.setProgress(progress);
                            MainActivity5.this.timeRemaining = l; // Actualiza el tiempo restante en la variable
                        } else {
                            cancel(); // Cancela la cuenta regresiva anterior
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };

                // Inicia la cuenta regresiva desde el punto restante
                countDownTimer.start();
                if (sharedPref.getBoolean("voz", true)) {
                    String queueText = getResources().getString(R.string.sn_weiter);
                    // Spoken only when the voice setting is on; the prompt is queued through
                    // TTSManager.
                    ttsManager.initQueue(queueText);
                }

            }
        });

        final ImageView stop = (ImageView) findViewById(R.id.pausa);
        stop.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Lógica a realizar cuando se hace clic en el botón "stop"
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String queueText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(queueText);
                }
                // The timer is not cancelled here; the next tick sees the flag and cancels itself,
                // and timeRemaining keeps the value from the tick before that.
                isPaused = true; // Pausa la cuenta regresiva
            }
        });

        //Cambiando actividades

        final ImageView anterior = (ImageView) findViewById(R.id.left);
        anterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Setting both flags makes any running timer cancel on its next tick, so onFinish
                // never fires for a screen that is being left.
                isCanceled = true; // Detiene la cuenta regresiva

                if (sharedPref.getBoolean("voz", true)) {
                    String queueText = getResources().getString(R.string.pausa);
                    String namePauseQueue = ejercicioName;
                    ttsManager.initQueue(queueText + namePauseQueue);
                }

                final Intent actividad = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(actividad);
                // A zero transition switches straight to the pause screen, and finish() keeps this
                // screen off the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });


        final ImageView siguiente = (ImageView) findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true; // Detiene la cuenta regresiva

                if (sharedPref.getBoolean("voz", true)) {
                    String queueText = getResources().getString(R.string.pausa);
                    String namePauseQueue = ejercicioNext;
                    ttsManager.initQueue(queueText + namePauseQueue);
                }

                // The same target that onCountdownFinish opens, so skipping forward and finishing
                // the countdown lead to the same pause screen.
                final Intent actividad = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(actividad);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                DialogCerrarRutina dialogo1 = new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                // The countdown stays paused while the exit dialog is shown, and the dialog's own
                // continue button does not resume it.
                isPaused = true;
            }

        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // A plain-text send intent, offered through a system chooser; the share screen
                // also pauses the countdown.
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String ShareSub = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, ShareSub);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }

        });


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar drains from the opposite side as the value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

// Inicializa el objeto TTSManager y el idioma
        ttsManager = new TTSManager();
        // Initialised before the first timer starts, because onCountdownFinish may speak through
        // it.
        ttsManager.init(this);

// Configura la duración en milisegundos
        long durationMillis = duration * 1000;

// Crea el temporizador CountDown Timer
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            // First timer, running the full 35000 ms at 100 ms intervals; its tick logic matches
            // the resume timer built in the "continuar" listener.
            @Override
            public void onTick(long l) {
                // Pausing works through these flags. The timer stops itself on its first tick after
                // a flag is set, up to 100 ms later. While it runs, timeRemaining holds its last
                // tick so a later resume can start from that point.
                if (!isPaused && !isCanceled) {
                    // Actualiza el valor del contador visual
                    textView.setText(String.valueOf(l / 1000));
                    // Actualiza el ProgressBar
                    int progress = (int) (l / (duration * 10)); // Calcula la progresión en función del tiempo restante
                    progressBar.setProgress(progress);
                    timeRemaining = l; // Actualiza el tiempo restante en la variable
                } else {
                    cancel(); // Cancela la cuenta regresiva anterior
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
// Inicia el temporizador
        countDownTimer.start();


        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Each time an interstitial is closed, the next one starts loading, so one may be ready
        // for the next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });

        // First load, so an interstitial may be ready by the time the exit dialog is used.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // This restarts the animation. A countdown paused before onStop stays paused until
        // "continuar" is pressed; one paused by onStop resumes.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the "continuar" listener: it restarts the GIF, clears both flags, builds a
            // new timer from timeRemaining and speaks the resume prompt if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked for resume. For example, after the
        // pause button isPaused is already true, so leaving and returning keeps it paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled at once rather than waiting for the next tick, because ticks must not run
            // while the activity is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Builds and shows the exit dialog entirely inside its constructor; callers do not need to
     * keep the instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the dialog layout's own shape show without the
            // default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView closeButton = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Returns to Clase1ActivityNivel_1 before this activity finishes below.
                    startActivity(new Intent(getApplicationContext(), Clase1ActivityNivel_1.class));

                    // As with the banner, only the monthly flag decides: without it the
                    // interstitial is shown, and with it the nested calls change nothing.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        //Anuncio
                        mInterstitialAd.show();
                    }

                    //parar la ejecucion del timer
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Only closes the dialog; the countdown remains paused until the screen's own
                    // "continuar" button is pressed.
                    dialog.dismiss();

                }
            });


            dialog.show();

        }
    }

    @Override
    public void onBackPressed() {
        // The back key opens the exit dialog and pauses instead of leaving the screen directly.
        DialogCerrarRutina Modal3 = new DialogCerrarRutina(MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached from onFinish of whichever timer is current; a timer cancelled through the flags
     * does not get here.
     */
    private void onCountdownFinish() {
        // Ticks come every 100 ms, so the last one can leave the bar slightly above 0; this
        // empties it.
        progressBar.setProgress(0);
        //pito
        if (sharedPref.getBoolean("pito", true)) {
            // The whistle plays first, then the voice prompt, then the screen changes.
            SoundPool.playWhistle(getApplicationContext());
        }
        //anuncio de voz next excercise
        if (sharedPref.getBoolean("voz", true)) {
            String queueText = getResources().getString(R.string.pausa);
            String nameNextQueue = ejercicioNext;
            ttsManager.initQueue(queueText + nameNextQueue);
        }
        // After the countdown the flow always continues to Pause_6 with no transition animation,
        // and finish() drops this screen.
        Intent intent = new Intent(MainActivity5.this, Pause_6.class);
        startActivity(intent);
        overridePendingTransition(0, 0); // Desactivar animación de transición
        finish();
    }

    private void setUpBottomBanner() {
        // The request marks DEVICE_ID as a test device; loading begins as soon as it is built.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

            }

            public void onAdLoaded() {

            }
        });
    }

    /**
     * Forwards the activity's lifecycle to the banner so it resumes, pauses and is destroyed
     * together with the screen; the null check covers the case where the banner view is not found.
     */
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //mInterstitialAd
    private void requestNewInterstitial() {
        // A new request is built for each load, tagged with the same test device as the banner.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

}
