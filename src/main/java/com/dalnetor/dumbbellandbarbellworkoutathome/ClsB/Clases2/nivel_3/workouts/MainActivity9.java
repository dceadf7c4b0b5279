/*
 * Runs one timed giant-set exercise screen. It shows the exercise title and its animated GIF from
 * assets, counts down 35 seconds with a 100 ms tick, and then hands off to the pause screen before
 * the next exercise. Pausing works through the shared isPaused and isCanceled flags: any tick that
 * sees either flag set cancels its own timer, and the last running tick has already stored the
 * remaining milliseconds in timeRemaining. The continue button starts a fresh timer from that
 * value, and onStop and onStart reuse that path to stop and later resume a running countdown.
 * Spoken cues and the whistle follow the "voz" and "pito" preferences, while a stored monthly
 * subscription flag decides whether the banner and the exit interstitial are shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.Clase2ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.pause.Pause_9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {

    /**
     * Registered as a test device on both the banner and the interstitial ad requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Created near the end of onCreate; every voice cue in the click handlers and in
     * onCountdownFinish goes through it, so those paths rely on onCreate having reached that
     * point.
     */
    private TTSManager ttsManager = null;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Countdown length in seconds; set once in onCreate and used both for the starting
     * milliseconds and as part of the divisor for the progress value.
     */
    private int duration;
    /**
     * Name of the private store holding the subscription flags, kept apart from the default
     * preferences that hold the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    private GifImageView gifImageView;

    /**
     * Set by every button that interrupts or leaves the exercise; the running timer checks it on
     * each tick and cancels itself instead of updating the screen.
     */
    private boolean isPaused = false;
    /**
     * Set when the exercise is left for another screen; like isPaused, it stops the timer on its
     * next tick, and only the continue button clears it.
     */
    private boolean isCanceled = false;
    private SharedPreferences sharedPref;

    /**
     * Milliseconds left as of the last tick that ran while not paused; once a timer is cancelled,
     * this is the only record of progress the continue button can restart from.
     */
    private long timeRemaining;
    private CountDownTimer countDownTimer;
    /**
     * Marks that onStop interrupted a running countdown, so onStart knows to resume it; a
     * countdown the user had already paused stays paused.
     */
    private boolean resumeOnStart = false;

    /**
     * Mode 0 is Context.MODE_PRIVATE; both helpers open the same named store.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * An id that was never saved reads as false, which counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }

    /**
     * commit writes synchronously, so a read made right after this call sees the new value.
     */
    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);




        // Until the first tick stores a value, timeRemaining stays 0.
        timeRemaining = 0;

        // Obtener información del ejercicio actual y del siguiente
        ejercicioName = getResources().getString(R.string.man_m2_3); // Obtener nombre del ejercicio actual
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_3); // Obtener descripción del ejercicio actual
        ejercicioGif = "man_m2_3.gif"; // Obtener nombre del archivo GIF del ejercicio actual
        ejercicioVideo = "IlJeJOsm86A"; // Obtener el identificador del video del ejercicio actual
        ejercicioNext = getResources().getString(R.string.man_m2_4); // Obtener nombre del ejercicio siguiente


        // Configurar elementos de la interfaz de usuario con la información del ejercicio actual y del siguiente
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_02);

        TextView textViewName = findViewById(R.id.titulo);
        textViewName.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // If the asset cannot be opened or read, the exception is dropped and the screen carries
        // on without the GIF.
        try {
            // Obtener el GIF desde la carpeta de recursos "assets"
            InputStream inputStream = getAssets().open(ejercicioGif);
            // Convertir el InputStream a un byte array
            byte[] bytes = IOUtils.toByteArray(inputStream);

            // Mostrar el GIF en el GifImageView
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Configurar OnClickListener para mostrar información adicional sobre el ejercicio actual


        String titulo = ejercicioName;
        // These locals hold the same values as the fields and are effectively final, so the info
        // listener below can capture them.
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        ImageView botonImage1 = findViewById(R.id.ejer9);
        botonImage1.setImageResource(R.drawable.ic_tool_8);

        LinearLayout botonEjercicio = findViewById(R.id.info);
        botonEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the detail screen pauses the countdown; because isPaused is already
                // true, onStop will not set resumeOnStart, so the user must press continue after
                // returning.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(MainActivity9.this, DetailActCls.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);

            }

        });
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);


        // 35 seconds; with the 100 ms tick, that is about 350 ticks per full run.
        duration = Integer.parseInt("35");


        // Asignar listener al botón de información
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Abrir el cuadro de diálogo DialogInfoGiantSet
                new DialogInfoGiantSet(MainActivity9.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome: when it is true, the banner is hidden and the
        // nested biyearly and yearly checks set the same GONE state; when it is false, the banner
        // loads an ad.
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


        ImageView Continuar = findViewById(R.id.continuar);
        Continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false; // Reanuda el temporizador
                isCanceled = false;

                // Iniciar la cuenta regresiva con el tiempo restante
                long remainingTime = timeRemaining;

                // Cancelling any earlier timer keeps two timers from writing to the same text and
                // progress bar, for instance when continue is pressed twice.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Whole seconds, truncated: 12340 ms shows
                            // "12", and the last second shows "0".
                            long time = millisUntilFinished / 1000;
                            textView.setText(String.valueOf(time));
                            // The divisor is duration * 10 = 350, so the value is the percentage
                            // of the full run still left: 35000 ms gives 100 and 17500 ms gives
                            // 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Guardar el tiempo restante en milisegundos
                            timeRemaining = millisUntilFinished;
                        } else {
                            // The timer cancels itself from inside the tick, so it stops at the
                            // first tick after a pause; timeRemaining keeps the value from the
                            // tick before.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // The "voz" preference defaults to true, so voice cues stay on until the user
                // turns them off.
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto); // Anuncia por voz que se reanuda el ejercicio
                }
            }
        });

        ImageView Pausar = (ImageView) findViewById(R.id.pausa);
        Pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
                // Only the flag is set here; the timer itself is cancelled by its next tick.
                isPaused = true;
            }
        });

        ImageView botonAnterior = (ImageView) findViewById(R.id.left);
        botonAnterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags are set before leaving, so the running timer stops on its next tick.
                isCanceled = true;
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.pausa);
                    texto += ejercicioName;
                    // Going back announces the current exercise's name, while going forward or
                    // finishing announces the next one.
                    ttsManager.initQueue(texto); // Reproduce la voz correspondiente al ejercicio actual
                }
                // Zero transition animations make the switch instant, and finish removes this
                // screen from the back stack.
                Intent intent = new Intent(MainActivity9.this, Pause_9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView botonSiguiente = (ImageView) findViewById(R.id.right);
        botonSiguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isCanceled = true;
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.pausa);
                    texto += ejercicioNext;
                    ttsManager.initQueue(texto); // Reproduce la voz correspondiente al ejercicio siguiente
                }
                Intent intent = new Intent(MainActivity9.this, Pause_10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonCerrarRutina = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrarRutina.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opening the close dialog pauses the countdown; the dialog's own continue button
                // only dismisses it, so the timer resumes only through the continue button on the
                // screen.
                new DialogCerrarRutina(MainActivity9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");

                // Sends the store listing address as plain text through the system chooser, after
                // pausing the countdown.
                intent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar mirrored, starting from the opposite end.
        progressBar.setRotation(180);
        // progressBar and textView must be assigned before the first timer starts, because its
        // ticks write to both.
        textView = findViewById(R.id.timer);

        // Inicializar TTSManager
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // Integer arithmetic, 35 * 1000 = 35000, then widened to long.
        long milisegundos = duration * 1000;


        // Iniciar la cuenta regresiva

        countDownTimer = new CountDownTimer(milisegundos, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Same tick logic as the continue button's timer, but starting from the full 35000
                // ms.
                if (!isPaused && !isCanceled) {
                    long time = millisUntilFinished / 1000;
                    textView.setText(String.valueOf(time));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Guardar el tiempo restante en milisegundos
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();


        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // After each close, a new interstitial is requested so the next exit has one loaded.
        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // First load, so an ad can be ready by the time the user exits through the close dialog.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the screen becomes visible, even if the countdown stays
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button's handler, which clears both flags and restarts
            // from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked for resume; it is cancelled directly
        // here instead of waiting for its next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back does not leave the screen; like the close button, it opens the close dialog and
        // pauses.
        new DialogCerrarRutina(MainActivity9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    private void onCountdownFinish() {


        // Empties the bar at the end, whatever value the last tick set.
        progressBar.setProgress(0);

        // The whistle plays when the "pito" preference is on, which it is by default.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String texto = getResources().getString(R.string.pausa);
            texto += ejercicioNext;
            ttsManager.initQueue(texto); // Reproduce la voz correspondiente al ejercicio siguiente
        }
        // Finishing goes to the same Pause_10 screen as the forward button.
        Intent intent = new Intent(MainActivity9.this, Pause_10.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();


    }



    private void setUpBottomBanner() {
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
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        // The banner is paused, resumed and destroyed along with the activity, even when it is
        // hidden for subscribers.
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
     * Builds a fresh request for each load; called once from onCreate and again after each
     * interstitial is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }


    /**
     * Builds and shows the close-routine dialog from its constructor, with no reference kept. It
     * is an inner class, so its listeners can reach the activity's flags, preferences and
     * interstitial.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets back or an outside tap dismiss the dialog like the cross does,
            // which leaves the countdown paused.
            dialog.setCancelable(true);
            // A transparent window background means only the layout's own content is drawn.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cruz = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button Continuar2 = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Si se hace clic en ImageView, cierra el menú
            cruz.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });

            // Si se hace clic en Salir, vuelve a la clase y muestra el anuncio intersticial si no hay suscripción
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Exit returns to the level screen, and the interstitial is shown only when
                    // the monthly flag is false.
                    startActivity(new Intent(getApplicationContext(), Clase2ActivityNivel_3.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;

                    dialog.dismiss();
                    // finish closes the exercise screen, so back from the level screen does not
                    // return to it.
                    finish();
                }
            });

            // Si se hace clic en Continuar, cierra el menú
            Continuar2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                }
            });

            //Finalmente se muestra el cuadro de diálogo
            dialog.show();
        }
    }
}
