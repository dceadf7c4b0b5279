/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title and an
 * animated GIF read from assets, counts down 35 seconds with a text readout and a progress bar,
 * and then hands off to the next pause screen. The shared flags isPaused and isCanceled drive the
 * timer: each pause path only sets a flag, the next tick sees it and cancels the timer, and the
 * continue button builds a fresh timer from the stored timeRemaining. onStop and onStart reuse
 * that path to freeze and resume the countdown. Spoken cues and the whistle are gated by the
 * default preferences "voz" and "pito", while subscription flags in a separate preference file
 * decide whether ads are loaded and shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases16.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases16.ClaseB_16Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases16.DialogInfoClase16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases16.pause.Pause_5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases16.pause.Pause_6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Screen controller whose countdown state lives in the fields below; the listeners built in
 * onCreate read and write those fields.
 */
public class MainActivity5 extends AppCompatActivity {
    /**
     * Full-screen ad, loaded in onCreate and loaded again each time it is closed, so that one can
     * be ready when the exit dialog shows it.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Name of the preference file that holds the subscription booleans; it is separate from the
     * default preferences that hold the voice and whistle switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;

    /**
     * Set by every action that should stop the countdown; the running timer cancels itself on its
     * next tick when this is true, so a pause takes effect within one 100 ms interval.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through the arrows or the exit dialog; like isPaused it stops the timer on
     * the next tick, and it also keeps onStop from arming a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the continue button restarts from
     * this value. It stays 0 until the first tick updates it.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop only when the countdown was running, so onStart resumes it once and then
     * clears the flag.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds; it sets the timer length and is the divisor that turns remaining
     * milliseconds into progress.
     */
    private int duration;
    private GifImageView gifImageView;

    /**
     * Exercise data filled in onCreate; ejercicioName is spoken by the left arrow, and
     * ejercicioNext by the right arrow and on timeout.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Each call opens the subscription preference file in private mode (0).
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }

    /**
     * commit writes synchronously and returns whether the write succeeded; that result is
     * discarded here.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    /**
     * The first countdown starts at the end of onCreate, after the progress bar and timer text it
     * updates have been looked up; the click listeners wired earlier read those fields only when
     * clicked.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Información del ejercicio
        ejercicioName = getResources().getString(R.string.barra_m3_1);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_1);
        ejercicioGif = "barra_m3_1.gif";
        ejercicioVideo = "UXKtMxFOe6M";
        ejercicioNext = getResources().getString(R.string.barra_m3_1);

        // Poblar los campos de vista con la información del ejercicio
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_16);
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);
        // Mostrar imagen del ejercicio dentro de gifImageView
        gifImageView = findViewById(R.id.gifImageView);
        // The GIF is read fully into memory before being handed to the view; if the asset cannot
        // be opened, the exception is swallowed and the view shows nothing while the rest of the
        // screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Final copies let the anonymous click listener below capture these values.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // Cargar imagen ilustrativa
        ((ImageView) findViewById(R.id.ejer5)).setImageResource(R.drawable.ic_tool_8);

        LinearLayout infoLayout = findViewById(R.id.info);
        // isPaused is set before the detail screen covers this one, so onStop does not arm the
        // automatic resume and the timer stays stopped until continue is pressed.
        infoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Detener la animación del GIF
                gifImageView.stopAnimation();
                // Pausar el temporizador
                isPaused = true;
                // Crear un objeto Intent para iniciar la actividad de detalle
                Intent intent = new Intent(MainActivity5.this, DetailActCls.class);
                // Agregar la información del ejercicio
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                // Iniciar la actividad de detalle
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsed from a fixed string, so duration is always 35.
        duration = Integer.parseInt("35");

        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase16(MainActivity5.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the branch: when it is true the banner is hidden, and the
        // inner checks set the same visibility again; when it is false the banner ad is requested.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Use stored timeRemaining to restart the timer
                long timeRemaining = MainActivity5.this.timeRemaining;
                // The old timer is cancelled first so two timers never tick at once, for example
                // when continue is pressed while the countdown is still running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer covers only the stored remainder; for example, pausing at 20,400
                // ms left restarts a 20.4 s countdown whose ticks feed the same progress formula.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Remaining time as a percent of the full 35 s: duration*10 is 350, so
                            // 35,000 ms gives 100, 17,500 ms gives 50, and anything under 350 ms
                            // gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Store the remaining time
                            MainActivity5.this.timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // The voice switch counts as on when the preference has never been written.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause only raises the flag; the timer itself is cancelled by its own next tick.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so that the running timer cancels itself and onStop, which
                // follows finish, does not arm a resume.
                isPaused = true;
                isCanceled = true;  // This will cancel the timer

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String ejercicioNextTTS = ejercicioName;
                    ttsManager.initQueue(text + ejercicioNextTTS);
                }

                // The left arrow opens Pause_5 rather than Pause_6, which the right arrow and the
                // timeout use. finish removes this screen from the back stack, and the zero
                // transition swaps screens without animation.
                Intent pausaIntent = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(pausaIntent);
                MainActivity5.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;  // This will cancel the timer

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String ejercicioNextTTS = ejercicioNext;
                    ttsManager.initQueue(text + ejercicioNextTTS);
                }

                // Same hand-off as the timeout in onCountdownFinish, except that no whistle plays
                // and the progress bar is not reset.
                Intent pausaIntent = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(pausaIntent);
                MainActivity5.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's close and continue buttons only dismiss it, so the pause set here
                // holds until the main continue button is pressed.
                new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing pauses the exercise in the same way as the info buttons before handing
                // the text to the system chooser.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar shrink from the other side as progress falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // Created after the listeners that use it; they cannot run before onCreate ends, so the
        // field is set by then.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 s becomes 35,000 ms. The 100 ms interval gives finer progress steps than the text,
        // which drops fractions, so 34,900 ms shows 34.
        long timerDuration = duration * 1000;
        countDownTimer = new CountDownTimer(timerDuration, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // The listener reloads the ad after each close; the ad is shown only from the exit dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    /**
     * Runs on the first start too, but then resumeOnStart is false and only the animation starts.
     * After a stop that interrupted a running countdown, clicking continue in code rebuilds the
     * timer from timeRemaining and also speaks the resume cue.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * A countdown that is already paused or cancelled is left as is; a running one is paused and
     * cancelled at once rather than on a later tick, and is marked for resume.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave directly; it pauses and asks for confirmation through the exit dialog.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only when a timer runs out without being cancelled. Progress is forced to 0 because
     * the last tick may have left a small value, and the whistle switch counts as on when unset.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String ejercicioNextTTS = ejercicioNext;
            ttsManager.initQueue(text + ejercicioNextTTS);
        }

        Intent pausaIntent = new Intent(MainActivity5.this, Pause_6.class);
        startActivity(pausaIntent);
        MainActivity5.this.overridePendingTransition(0, 0);
        finish();
    }

    /**
     * The request registers DEVICE_ID as a test device, so that device receives test ads; the
     * listener callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(
                DEVICE_ID
        ).build();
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

    /**
     * The null checks guard these lifecycle calls in case the banner view was not found.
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Each call builds a fresh request with the same test device and starts a new load.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * The constructor builds and shows the exit confirmation at once; callers keep no reference to
     * it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            // Configurar el cuadro emergente
            final Dialog dialog = new Dialog(context);
            // Elimino título del cuadro emergente
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Permito cerrar el cuadro emergente
            dialog.setCancelable(true);
            // Quito el fondo
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Establezco la interfaz al cuadro emergente
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // Botones
            ImageView cerrarView = dialog.findViewById(R.id.buttonCerrar);
            Button salirView = dialog.findViewById(R.id.buttonSalir);
            Button continuarView = dialog.findViewById(R.id.buttonContinuar);

            // Configuración botones
            cerrarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cerrar el cuadro de dialogo
                    dialog.dismiss();
                }
            });

            // Configuración botones
            salirView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Leaving goes back to ClaseB_16Activity; the interstitial is shown only when
                    // the monthly subscription flag is false.
                    startActivity(new Intent(getApplicationContext(), ClaseB_16Activity.class));
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                            }
                        }
                    }else{
                        mInterstitialAd.show();
                    }
                    // Set before finish so that the lifecycle calls that follow do not arm an
                    // automatic resume.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Configuración botones
            continuarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cerrar el cuadro de dialogo
                    dialog.dismiss();
                }
            });
            // Mostar el cuadro de dialogo
            dialog.show();
        }
    }
}
