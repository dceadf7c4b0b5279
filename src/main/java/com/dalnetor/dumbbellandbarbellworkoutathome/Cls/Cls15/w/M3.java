/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise name and an animated
 * GIF from assets, counts down 40 seconds on a progress bar and a seconds label, and when the
 * count ends it plays a whistle, speaks the next exercise and replaces itself with P4. The
 * countdown is a CountDownTimer that checks the shared isPaused and isCanceled flags on each tick
 * and stops itself once either is set; resuming builds a new timer from the saved timeRemaining.
 * The left and right buttons jump to P3 or P4, and onStop and onStart pause and resume a running
 * countdown while the screen is hidden. Ads appear unless a monthly subscription flag is stored in
 * a private preference file, and the spoken and whistle cues follow the "voz" and "pito" flags in
 * the default preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls15.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls15.Cl15Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls15.DialogInfoClases15NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls15.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls15.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M3 extends AppCompatActivity {
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Copy of the countdown length in seconds; the timers in onCreate read the local of the same
     * name, which holds the same value.
     */
    private int duration;
    private AdView mBottomBanner;
    private TTSManager ttsManager = null;
    /**
     * Set by the pause, info, share and close actions and by the navigation buttons; a running
     * timer cancels itself on its next tick when this or isCanceled is true, and onStop leaves a
     * paused countdown paused instead of scheduling a resume.
     */
    private boolean isPaused = false;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    /**
     * Set when the screen is being left for good (left, right, or exit in the close dialog); like
     * isPaused it ends the timer, and it also keeps onStop from setting resumeOnStart.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused, zero until the first tick; the
     * continue button starts a new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, then read and cleared in onStart to
     * restart it by clicking the continue button.
     */
    private boolean resumeOnStart = false;
    /**
     * Shown from the close dialog's exit button for non-subscribers; its listener loads a new ad
     * after each close.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Registered as a test device on each AdRequest built in this class.
     */
    public static final String DEVICE_ID ="899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Name of the preferences file holding subscription flags, separate from the default
     * preferences read into sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Opens PREF_FILE with mode 0, the private mode, through the application context.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns the stored flag for a subscription id, or false when none was saved.
     */
    public boolean getSubscribeItemValueFromPref(String featureId) {
        return getPreferenceObject().getBoolean(featureId, false);
    }

    /**
     * Uses commit, which writes synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String featureId, boolean value) {
        getPreferenceEditObject().putBoolean(featureId, value).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //Details
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        // Asset file name, read from the app's assets folder below and passed on to the detail
        // screen.
        ejercicioGif = "z38.gif";
        // Video id passed to the detail screen under the "video" extra.
        ejercicioVideo = "8XToAM3I8YE";
        // Name spoken when the countdown ends or the right button is used; both paths then start
        // P4.
        ejercicioNext = getResources().getString(R.string.z39);
        //Imagen de fondo
        ImageView imageFondo = findViewById(R.id.image);
        imageFondo.setImageResource(R.drawable.clases_15);
        // Titulo del ejercicio
        TextView textViewTitulo = findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);
        //cargar gif
        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole asset into a byte array because GifImageView takes the encoded bytes; if
        // the asset can't be read, the exception is dropped and no animation is shown.
        try {
            InputStream is = getAssets().open(ejercicioGif);
            byte[] gifBytes = IOUtils.toByteArray(is);
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        //Detalles
        String title = ejercicioName;
        String description = ejercicioDesc;
        String gifName = ejercicioGif;
        String videoId = ejercicioVideo;
        //Detalles imagen
        ImageView imageView = findViewById(R.id.ejer3);
        imageView.setImageResource(R.drawable.ic_tool_8);
        //click imagen
        LinearLayout imageLayout = findViewById(R.id.info);
        // Opening the detail screen pauses the countdown, so isPaused is already true when onStop
        // runs; the countdown is then not resumed on return, and the user must press continue.
        imageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent DetailActCls = new Intent(M3.this, DetailActCls.class);
                DetailActCls.putExtra("titulo", title);
                DetailActCls.putExtra("desc", description);
                DetailActCls.putExtra("gif", gifName);
                DetailActCls.putExtra("video", videoId);
                startActivity(DetailActCls);
            }
        });

        // Default preferences hold the "voz" and "pito" cue flags; both count as on when absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Obtener temporizador
        String tiempo = "40";
        // Fixed at 40 s; this local shadows the field, and both timers below read it.
        int duration = Integer.parseInt(tiempo);

        this.duration = duration;
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // The class info dialog pauses the countdown in the same way as the detail screen.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases15NoEquip(M3.this);
            }
        });

        // Banner inferior, solo sin suscripción
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: when it is true the banner is hidden, otherwise an
        // ad is loaded whatever the biyearly and yearly flags hold.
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

        ImageView buttonContinuar = findViewById(R.id.continuar);
        // Resumes from timeRemaining with a new timer, cancelling any previous one first so two
        // timers never tick against the same views; onStart also triggers this listener through
        // performClick.
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reanudar la animación
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                long remainingTime = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Actualizar el texto del TextView con el tiempo restante en segundos
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Calcular el progreso para el progressBar
                            int progress = (int)(millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Guardar el tiempo restante
                            timeRemaining = millisUntilFinished;
                        } else {
                            // The pause button does not stop the timer directly. The timer ends
                            // itself on its first tick after isPaused or isCanceled is set.
                            cancel(); // Detener el temporizador si está en pausa o cancelado
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // anunciar reanudación por voz
                String ejNext = getResources().getString(R.string.sn_weiter);
                // Speaks the resume phrase only when "voz" is on; ttsManager is created in
                // onCreate before any click can arrive.
                boolean check = sharedPref.getBoolean("voz", true);
                if (check) {
                    String toSpeak = ejNext;
                    ttsManager.initQueue(toSpeak);
                }

            }
        });

        ImageView buttonPause = findViewById(R.id.pausa);
        // Only stops the animation and sets the flag; the seconds label and bar freeze once the
        // timer sees isPaused on its next tick.
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausar la animación
                gifImageView.stopAnimation();

                // anunciar pausa por voz
                String ejPause = getResources().getString(R.string.sn_pause);
                boolean check = sharedPref.getBoolean("voz", true);
                if (check) {
                    String toSpeak = ejPause;
                    ttsManager.initQueue(toSpeak);
                }

                isPaused = true;
            }
        });


        // Obtener referencias a los ImageView en el layout
        ImageView buttonLeft = findViewById(R.id.left);
        ImageView buttonRight = findViewById(R.id.right);

        // Establecer oyentes de clic para los ImageView
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so the old timer stops on its next tick and
                // onStop does not schedule a resume; the screen is then replaced by P3 with no
                // transition animation.
                isPaused = true;
                isCanceled = true;

                // Lógica para el botón de rebobinar
                String pausaText = getResources().getString(R.string.pausa);
                String ejercicio = ejercicioName;
                boolean check = sharedPref.getBoolean("voz", true);
                if (check) {
                    String toSpeak = pausaText + ejercicio;
                    ttsManager.initQueue(toSpeak);
                }

                Intent intent = new Intent(M3.this, P3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same sequence as the left button, but it speaks the next exercise's name and
                // goes to P4.
                isPaused = true;
                isCanceled = true;

                // Lógica para el botón de avanzar
                String pausaText = getResources().getString(R.string.pausa);
                String ejercicio = ejercicioNext;
                boolean check = sharedPref.getBoolean("voz", true);
                if (check) {
                    String toSpeak = pausaText + ejercicio;
                    ttsManager.initQueue(toSpeak);
                }

                Intent intent = new Intent(M3.this, P4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Obtener referencias a los ImageView en el layout
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);

        // Establecer oyentes de clics para los ImageView
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm dialog pauses the countdown; its close and continue buttons only
                // dismiss it, so the countdown stays paused until the screen's continue button is
                // pressed.
                new DialogCerrarRutina(M3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);

        // Establecer oyentes de clics para los ImageView
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing pauses the countdown before the chooser opens, so it is not resumed
                // automatically on return.
                gifImageView.stopAnimation();
                isPaused = true;

                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT,shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        // Seconds
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar is drawn from the opposite side as its progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Tts
        ttsManager = new TTSManager();
        // Created before the first timer starts because onCountdownFinish speaks through it.
        ttsManager.init(this);

        long milliseconds = duration * 1000;

        long remainingTime = milliseconds;
        // First run of the countdown, with a 100 ms tick; the label shows whole seconds by integer
        // division, so 39950 ms shows 39.
        countDownTimer = new CountDownTimer(remainingTime, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Actualizar el texto del TextView con el tiempo restante en segundos
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Calcular el progreso para el progressBar
                    int progress = (int)(millisUntilFinished / (duration * 10));
                    // The line above divides by duration * 10 = 400, so 40000 ms gives 100 at the
                    // start, 20000 ms gives 50 halfway, and values under 400 ms give 0.
                    progressBar.setProgress(progress);

                    // Guardar el tiempo restante
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel(); // Detener el temporizador si está en pausa o cancelado
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // Anuncio intersticial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The listener below reloads after each close, and the first load is requested at the end
        // of onCreate so the exit button has an ad to show.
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

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible; a countdown stopped by onStop is
        // restarted by replaying a click on the continue button, which also speaks the resume
        // phrase.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume; one paused by the user or cancelled for
        // navigation stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Does not call the superclass, so Back never closes the screen directly; it opens the
        // same confirm dialog as the close button and pauses the countdown.
        new DialogCerrarRutina(M3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from onFinish of either timer. It resets the bar, plays the whistle when "pito" is
     * on, and speaks the pause phrase followed by the next exercise's name when "voz" is on. It
     * then replaces this screen with P4 without a transition.
     */
    private void onCountdownFinish() {
        Class<?> targetActivity;

        progressBar.setProgress(0);
        String pitoAudio = "pito";
        boolean checkPito = sharedPref.getBoolean(pitoAudio, true);
        if (checkPito) {
            SoundPool.playWhistle(getApplicationContext()); // Reproducir sonido de pitido
        }

        // anunciar siguiente ejercicio por voz
        String ejNext = getResources().getString(R.string.pausa);
        String vozAudio = "voz";
        boolean checkVoz = sharedPref.getBoolean(vozAudio, true);
        if (checkVoz) {
            String toSpeak = ejNext + ejercicioNext;
            ttsManager.initQueue(toSpeak);
        }

        // cambiar a siguiente actividad
        targetActivity = P4.class;
        Intent intent = new Intent(M3.this, targetActivity);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Reached only for non-subscribers; the listener's callbacks below do nothing.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Se invoca cuando se completa la carga del anuncio.
            }


            @Override
            public void onAdClosed() {
                // Se invoca cuando el usuario cierra el anuncio.
            }
        });
    }

    @Override
    public void onResume() {
        // The banner is resumed, paused and destroyed along with the activity; the null checks
        // skip it when the layout lookup found none.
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
     * Builds a request with the test device and loads the next interstitial; called at startup and
     * after each close.
     */
    private  void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Building an instance shows the dialog at once; the object itself is not kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            // The no-title feature must be requested before setContentView, which follows in this
            // constructor.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView imageButtonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            imageButtonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit returns to Cl15Act, and the interstitial is shown only when the monthly
                    // flag is false; isCanceled keeps the following onStop from scheduling a
                    // resume before finish closes this screen.
                    startActivity(new Intent(getApplicationContext(), Cl15Act.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
