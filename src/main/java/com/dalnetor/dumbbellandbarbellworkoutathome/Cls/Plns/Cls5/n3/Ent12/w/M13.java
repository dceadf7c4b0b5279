/*
 * Runs one timed exercise screen in a workout sequence: it shows the exercise name and looping GIF
 * and counts down 40 seconds on a text timer and progress bar, then moves on to the next screen. A
 * custom countdown helper drives the timer. The timer stops itself on the next tick once the
 * shared isPaused or isCanceled flags are set, and the continue button and onStart rebuild it from
 * timeRemaining. Voice prompts, a whistle and ads depend on stored preferences. Leaving through
 * prev, next, timeout or the exit dialog finishes this activity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent12.w;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent12.C5N3E12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent12.DialogInfoClases5Nivel3Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent12.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent12.p.P14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Activity for one exercise step, whose neighbours in the sequence are P13 before it and P14 after
 * it.
 */
public class M13 extends AppCompatActivity {

    /**
     * Exercise texts filled in onCreate; ejercicioNext is the name spoken when moving forward.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that halts the exercise; running timers read it on each tick and cancel
     * themselves, so stopping takes effect within one 100 ms tick.
     */
    private boolean isPaused = false;
    /**
     * Marks that the user is leaving the screen, so onStop does not arm an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick; the continue button restarts the countdown
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop when the countdown was running, and consumed once by onStart to resume it.
     */
    private boolean resumeOnStart = false;
    /**
     * Total exercise length in seconds; also scales the progress bar value in each tick.
     */
    private int duration;
    private AdView mBottomBanner;
    /**
     * Default preferences holding the "voz" (voice) and "pito" (whistle) switches, both read with
     * a default of true.
     */
    private SharedPreferences sharedPref;
    /**
     * Separate preference file that stores the subscription flags read through the helpers below.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private InterstitialAd mInterstitialAd;

    /**
     * Both helpers open PREF_FILE in private mode (0), so subscription flags never mix with the
     * default preferences in sharedPref.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Missing keys read as false, so a user with no stored subscription is treated as not
     * subscribed and sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * Uses commit, so the write finishes before this method returns.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /**
     * Listeners are attached before progressBar, textView and ttsManager are assigned further
     * down, which works because no click can run until onCreate returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Encontrar la referencia al botón de información
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Establecer un OnClickListener al botón de información
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel3Entreno12 dialog = new DialogInfoClases5Nivel3Entreno12(M13.this);
            }
        });

        // The GIF name doubles as the asset file name opened below and as the extra passed to the
        // detail screen.
        ejercicioName = getResources().getString(R.string.z49);
        ejercicioDesc = getResources().getString(R.string.Desc_z49);
        ejercicioGif = "z49.gif";
        ejercicioVideo = "P7nsub4t6AE";
        ejercicioNext = getResources().getString(R.string.z43);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_05);

        TextView tituloTextView = findViewById(R.id.titulo);
        tituloTextView.setText(ejercicioName);

        // Obtén una referencia al GifImageView
        gifImageView = findViewById(R.id.gifImageView);
        // A missing or unreadable asset is swallowed, so the screen still runs its timer with no
        // animation.
        try {
            // Lee el GIF del ejercicio desde la carpeta assets
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] gifBytes = IOUtils.toByteArray(inputStream);
            // Configura el GifImageView con el gif desde los bytes
            gifImageView.setBytes(gifBytes);
            // Inicia la animación del gif
            gifImageView.startAnimation();
        } catch (IOException e) {
            // Si el GIF no se puede leer, se continúa sin animación
        }

        // Define una variable final para cada valor
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer = (ImageView) findViewById(R.id.ejer13);
        ejer.setImageResource(R.drawable.ic_tool_8);



        // Opening the detail screen only pauses; when the user returns, the continue button must
        // be pressed to resume.
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M13.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        // Voice and whistle settings come from default preferences, not from PREF_FILE.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses to 40, so the exercise lasts 40 seconds.
        duration = Integer.parseInt("40");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden when the monthly flag is stored as true; otherwise
        // setUpBottomBanner requests an ad.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // non ads
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                // non ads
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    // non ads
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // ads
            setUpBottomBanner();
        }

        // Encontrar la referencia al botón de continuar
        ImageView buttonContinuar = findViewById(R.id.continuar);
        // Establecer un OnClickListener al botón de continuar
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Resumes by building a new timer from timeRemaining, since a cancelled one is not
                // restarted. Any old instance is cancelled first so two timers never tick at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Reanudar el CountDownTimer desde el tiempo restante
                long startTime = timeRemaining;

                // Crear una nueva instancia de CountDownTimer con el tiempo restante y el intervalo actual
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(startTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        // The flags are cleared just above, so this only trips if a pause arrives
                        // while the new timer runs.
                        if (isPaused || isCanceled) {
                            cancel(); // Cancelar el temporizador si está en pausa
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same percentage formula as the first timer: remaining ms divided by
                            // duration*10 (400), so 40000 gives 100 and 20000 gives 50.
                            int i = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(i);
                            timeRemaining = millisUntilFinished; // Almacenar el tiempo restante actual
                        }

                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish(); // Llamar al método cuando el temporizador finaliza
                    }
                };

                countDownTimer.start(); // Iniciar el temporizador

                // Voice prompts are on unless the "voz" preference was set to false.
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }

            }
        });

        // Encontrar la referencia al botón de pausa
        ImageView buttonPausa = findViewById(R.id.pausa);
        // Establecer un OnClickListener al botón de pausa
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            // Pausing only sets the flag; the timer cancels itself on its next tick, leaving
            // timeRemaining at the last value shown.
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
                isPaused = true;
            }
        });

        ImageView prev = (ImageView) findViewById(R.id.left);
        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting isCanceled as well as isPaused stops the timer and keeps onStop from
                // arming a resume while this activity finishes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.pausa);
                    String textn = ejercicioName;
                    ttsManager.initQueue(texto+textn);
                }
                Intent intent = new Intent(M13.this, P13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView next = (ImageView) findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Forward navigation announces the next exercise name, then replaces this screen
                // with P14 without a transition animation.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.pausa);
                    String textn = ejercicioNext;
                    ttsManager.initQueue(texto+textn);
                }
                Intent intent = new Intent(M13.this, P14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // Encontrar la referencia al botón de cierre
        ImageView buttonClose = findViewById(R.id.buttonClose);
        // Establecer un OnClickListener al botón de cierre
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pauses while the exit dialog is open; choosing continue in it only dismisses, so
                // the user resumes with the continue button.
                new DialogCerrarRutina(M13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView buttonShare = findViewById(R.id.buttonShare);
        // Establecer un OnClickListener al botón de compartir
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // Texto personalizado que deseas compartir
                String customText = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, customText);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });


        // Obtener una referencia al ProgressBar y al TextView
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain from the opposite side as the progress value
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Inicializar el TTSManager
        ttsManager = new TTSManager();
        // Must be ready before any button can queue speech, since the listeners above call
        // initQueue without a null check.
        ttsManager.init(this);


        // 40 * 1000 = 40000 ms for the first run.
        long startTime = duration * 1000; // 40 segundos


        // The first countdown ticks every 100 ms; the seconds label uses integer division, so
        // 39999 ms shows 39.
        countDownTimer = new CountDownTimer(startTime, 100) {

            public void onTick(long millisUntilFinished) {

                // Si no está en pausa, actualiza el progreso y el tiempo
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Calcula el porcentaje del tiempo restante
                    int i = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(i);
                    timeRemaining = millisUntilFinished; // Almacenar el tiempo restante actual
                }

            }

            public void onFinish() {
                onCountdownFinish(); // Llamar al método cuando el temporizador finaliza
            }

        };

        // Starts at once in onCreate, so the exercise begins counting as soon as the screen is
        // created.
        countDownTimer.start(); // Iniciar el temporizador

        // The interstitial is loaded here but only shown from the exit dialog for users without
        // the monthly flag.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // set the ad unit ID
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        boolean isLoaded = mInterstitialAd.isLoaded();

        // Requests a fresh ad after each close so a later show has one to display.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }

    /**
     * On first launch resumeOnStart is false, so only the GIF starts; after an onStop that
     * interrupted a running timer, a simulated continue click rebuilds the countdown from
     * timeRemaining.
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
     * Only a countdown that was actually running is marked for resume; a screen the user had
     * paused stays paused after returning.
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
     * super is not called, so Back never leaves directly; it opens the exit dialog and pauses
     * instead.
     */
    @Override
    public void onBackPressed() {
        // Crea y muestra tu diálogo de cerrar rutina
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Runs when a countdown reaches zero without having been cancelled, and advances to P14 just
     * as the next button does.
     */
    private void onCountdownFinish() {


        progressBar.setProgress(0);


        // Whistle plays unless the "pito" preference was set to false.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String texto = getResources().getString(R.string.pausa);
            String textn = ejercicioNext;
            ttsManager.initQueue(texto+textn);
        }

        // The transition is suppressed and this activity is finished, so Back from P14 does not
        // return here.
        Intent intent = new Intent(this, P14.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }

    /**
     * Builds an ad request that also registers DEVICE_ID as a test device. The listener callbacks
     * are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });

    }

    /**
     * The null checks guard these lifecycle calls; the banner is found in onCreate even when it is
     * hidden.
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
     * Shared by onCreate and the interstitial close listener; it uses the same test device as the
     * banner.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID) // An example device ID
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Inner class, so its listeners can call the activity's finishAffinity and startActivity and
     * set isCanceled. All work is done in the constructor, which builds and shows the dialog.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context activity) {

            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            // Cancelable, so tapping outside or pressing Back dismisses it like the close and
            // continue buttons.
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = ((ImageView) dialog.findViewById(R.id.buttonCerrar));
            Button buttonSalir = ((Button) dialog.findViewById(R.id.buttonSalir));
            Button buttonContinuar = ((Button) dialog.findViewById(R.id.buttonContinuar));

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cerrar todas las actividades actuales y volver a la pantalla del entreno
                    finishAffinity();

                    // Iniciar la pantalla del entreno nuevamente
                    Intent intent = new Intent(getApplicationContext(), C5N3E12.class);
                    // Reopens the workout overview after finishAffinity has closed the activities
                    // in this task.
                    startActivity(intent);

                    // The interstitial is shown only when the monthly flag is not stored as true.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        // non ads
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            // non ads
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                                // non ads
                            }
                        }
                    } else {
                        // ads
                        mInterstitialAd.show();
                    }

                    // Keeps onStop from arming a resume, since this activity is being closed.
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Shown at once; callers do not keep the instance.
            dialog.show();
        }
    }
}
