/*
 * Runs one timed exercise step. It shows the step's title, image and animated GIF, counts down 20
 * seconds with a text readout and a progress bar, and then moves on to the next step activity. The
 * pause, resume, previous, next, info, share and close controls all work through two flags,
 * isPaused and isCanceled, which the timer checks on each tick. A set flag makes the running timer
 * cancel itself, and resuming builds a fresh timer from the saved timeRemaining. Lifecycle
 * callbacks pause a running timer when the screen stops and resume it on restart, and they forward
 * pause, resume and destroy to the bottom ad banner, which is loaded only when the monthly
 * subscription flag is absent.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent4.w;

import android.annotation.SuppressLint;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent4.C4N1E4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent4.DialogInfoClases4Nivel1Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent4.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent4.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Activity for this step. Its state lives in the fields below and is shared by onCreate's
 * listeners, the two timer bodies and the lifecycle callbacks.
 */
@SuppressWarnings("deprecation")
public class M6 extends AppCompatActivity {

    /**
     * Created in onCreate after the click listeners are attached. Listeners read it only when
     * tapped, so it is set by then.
     */
    private TTSManager ttsManager = null;
    /**
     * Default preferences holding the "voz" and "pito" switches, which count as true when absent.
     * "voz" is checked before each spoken prompt and "pito" before the whistle.
     */
    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Step length in seconds. The progress formula divides by duration*10, so it must not be zero.
     */
    private int duration;
    /**
     * Pausing takes effect at the next tick, which cancels the timer instead of updating the
     * display.
     */
    private boolean isPaused = false; // Variable de control para saber si el temporizador está pausado
    /**
     * Set when leaving the step through previous, next or exit. Like isPaused, it makes the next
     * tick cancel the timer, and continuar clears it.
     */
    private boolean isCanceled = false;
    /**
     * Updated only on ticks that run unpaused, so after a pause it holds the last displayed value,
     * which continuar uses as the new timer length.
     */
    private long timeRemaining = 0; // Variable para almacenar el tiempo restante
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart resumes only a timer that the
     * lifecycle paused, not one the user paused.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView; // Variable global para el GifImageView

    /**
     * Bottom ad view. onResume, onPause and onDestroy guard it with null checks.
     */
    private AdView mBottomBanner;

    /**
     * Opens the PREF_FILE store in mode 0 (private), which is separate from the default
     * preferences in sharedPref.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * Reads a subscription flag. A missing key counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously and returns a success flag that is not used here.
     */
    public void saveSubscribeItemValueToPref(String key, boolean val) {
        getPreferenceEditObject().putBoolean(key, val).commit();
    }
    // Device ID
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    // Shared Pref
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Per-step content set in onCreate. ejercicioNext is spoken when moving forward.
     */
    String ejercicioName, ejercicioNext, ejercicioDesc, ejercicioGif, ejercicioVideo;

    /**
     * Builds the screen, wires every control to the shared pause and cancel flags, and chooses
     * whether to load the ad. It starts the first countdown at the end, after the progress bar,
     * readout and TTS manager exist, because ticks write to them.
     */
    @SuppressLint("MissingInflatedId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfoClases= findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the GIF and setting isPaused halts the countdown at its next tick. It
                // stays paused until continuar is tapped.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases4Nivel1Entreno4 dialogInfoClases = new DialogInfoClases4Nivel1Entreno4(M6.this);
            }
        });
        ejercicioName = getResources().getString(R.string.z49);
        ejercicioDesc = getResources().getString(R.string.Desc_z49);
        ejercicioGif = "z49.gif";
        ejercicioVideo = "P7nsub4t6AE";

        ejercicioNext = getResources().getString(R.string.z52);

        // Obtén una referencia al ImageView en tu diseño XML
        ImageView imageView = findViewById(R.id.image);

        // Cargar la imagen específica desde el directorio drawable
        imageView.setImageResource(R.drawable.clases_04);

        TextView titulo =  findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Animación gif
        gifImageView =findViewById(R.id.gifImageView);

        // Carga el archivo GIF desde la carpeta assets
        try {
            // The whole asset is read into memory because the GIF view takes a byte array. If
            // opening or reading fails, the view is left without an animation.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] gifBytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Copies into effectively final locals so the anonymous listener below can capture them.
        String Titulo= ejercicioName;
        String des= ejercicioDesc;
        String gif= ejercicioGif;
        String video= ejercicioVideo;

        ImageView ejer6 = findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_tool_8);

        // Intent a detalle
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent myIntent = new Intent(M6.this, DetailActCls.class);
                myIntent.putExtra("titulo", Titulo);
                myIntent.putExtra("desc", des);
                myIntent.putExtra("gif", gif);
                myIntent.putExtra("video", video);
                startActivity(myIntent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsed to 20, giving a 20-second countdown.
        String durationString = "20";
        duration = Integer.parseInt(durationString);

        // Ad bottom
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the outcome. When it is true the banner is hidden, and the
        // nested checks set the same GONE value again. When it is false the banner is loaded,
        // whatever the other two flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        // If they havent bought premium yet.
        else {
            setUpBottomBanner();
        }

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resumes from timeRemaining. Both flags are cleared first so the new timer's
                // ticks update the display, and the old timer is cancelled so two timers never
                // write to the same views.
                gifImageView.startAnimation();
                isPaused = false; // Despausamos el temporizador
                isCanceled = false; // Quitamos la cancelación del temporizador

                long remainingTime = timeRemaining; // Establecer el tiempo restante

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the initial timer in onCreate, so a change to one
                // must be mirrored in the other.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 20 the divisor is 200, so 20000 ms gives 100 and 10000
                            // ms gives 50. The bar value falls toward 0 as the step ends.
                            int val = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(val);
                            timeRemaining = millisUntilFinished; // Guardamos el tiempo restante

                        } else {
                            cancel(); // Cancelamos el CountDownTimer si está en pausa o cancelado
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                if (sharedPref.getBoolean("voz", true)) {
                    // Texto inicial
                    String prep = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(prep);
                }

            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sets the flag. The running timer cancels itself on its next tick, leaving
                // timeRemaining at the last shown value.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String prep = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(prep);
                }
                isPaused = true; // Pausamos el temporizador
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the still-running timer cancels itself on its next tick
                // rather than keep updating this finishing screen.
                isPaused = true; // Pausamos el temporizador
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {

                    String prep = getResources().getString(R.string.pausa);
                    // Speaks the R.string.pausa text joined directly with this exercise's name.
                    // The next button speaks the following exercise's name instead.
                    ttsManager.initQueue(prep+ejercicioName);
                }
                Intent myIntent= new Intent(M6.this, P6.class);
                startActivity(myIntent);
                // Zero animation ids disable the transition, so the step change appears instant.
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same exit as the previous button, but going forward to P7, which
                // onCountdownFinish also opens.
                isPaused = true; // Pausamos el temporizador
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {

                    String prep = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(prep+ejercicioNext);
                }

                Intent myIntent= new Intent(M6.this, P7.class);
                startActivity(myIntent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        // Cerrar Rutina
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The constructor builds and shows the dialog itself, and no reference to it is
                // kept.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a fixed store-page text through the system chooser. The timer stays
                // paused afterward.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));


            }
        });

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotated 180 degrees so the falling progress value drains the bar from the opposite end.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);
        ttsManager = new TTSManager();

        ttsManager.init(this);

        // Inicia el temporizador
        long millisUntilFinished = duration * 1000;
        countDownTimer = new CountDownTimer(millisUntilFinished, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int val = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(val);
                    timeRemaining = millisUntilFinished; // Guardamos el tiempo restante

                } else {
                    cancel(); // Cancelamos el CountDownTimer si está en pausa o cancelado
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();



    }

    /**
     * Restarts the GIF on every start, including the first. The continuar click is replayed only
     * after onStop has paused a running timer.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Inicia la animación del GIF
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the continuar listener, so resuming takes the same path as a user
            // tap, including the spoken prompt.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A timer the user already paused or left stays paused. Only a running one is marked for
        // automatic resume.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        // Detén la animación del GIF
        gifImageView.stopAnimation();
    }

    /**
     * Back shows the close dialog instead of leaving, and the timer stays paused until continuar.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called when the countdown completes. It zeroes the bar, plays the whistle and speaks the
     * next exercise if those switches are on, then replaces this step with P7 without animation.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            // Texto final
            String prep = getResources().getString(R.string.pausa);
            ttsManager.initQueue(prep+ejercicioNext);
        }

        Intent myIntent= new Intent(M6.this, P7.class);
        startActivity(myIntent);
        overridePendingTransition(0,0);
        finish();
    }

    /**
     * Confirm-exit dialog, built and shown entirely in its constructor.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            // Custom Dialog
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets back or an outside touch dismiss it, as the close and continue
            // buttons do, leaving the timer paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView btnCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button btnSalir = dialog.findViewById(R.id.buttonSalir);
            Button btnContinuar = dialog.findViewById(R.id.buttonContinuar);

            btnCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the step cancelled, then finishAffinity closes this activity and those
                    // below it with the same affinity before C4N1E4 is started.
                    isCanceled = true;
                    finishAffinity();
                    final Intent myIntent = new Intent(getApplicationContext(), C4N1E4.class);
                    startActivity(myIntent);
                }
            });

            btnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    // Set Bottom Banner
    private void setUpBottomBanner() {
        // Create an ad request. Check logcat output for the hashed device ID to
        // get test ads on a physical device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequest);

        // The listener callbacks are empty, so load and close events trigger nothing here.
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }

        });
    }

    @Override
    public void onResume() {
        // Passes resume on to the banner view. It is assigned in onCreate for subscribers too, so
        // a hidden banner also receives these calls.
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        // Pauses the banner along with the activity. The countdown is paused separately, in
        // onStop.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        // Destroys the banner view as the activity is torn down, so its loading stops with the
        // screen.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
