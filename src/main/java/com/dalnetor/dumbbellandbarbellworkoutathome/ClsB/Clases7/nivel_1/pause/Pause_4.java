/*
 * Runs a 60-second rest screen between workout steps: it shows the next exercise's title and GIF,
 * counts down with a progress bar, and at the end plays a whistle and speaks the exercise name
 * before opening MainActivity4. The whistle and the voice each have their own switch in the
 * default preferences. Pausing is cooperative: buttons, dialogs and onStop set isPaused or
 * isCanceled, and the running timer cancels itself on its next tick, leaving timeRemaining as the
 * point to resume from. Play builds a fresh timer from timeRemaining, and onStop/onStart use
 * resumeOnStart to restart only a countdown that was running when the screen was hidden. Ads are
 * loaded unless the monthly subscription flag in MyPrfDB is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_1.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_1.Clase7ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_1.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_1.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_1.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Created and initialised in onCreate; it speaks exercise names and the pause and resume
     * phrases.
     */
    private TTSManager ttsManager = null;
    /**
     * Rest length in seconds; it sets the timer length and is also the base of the progress
     * divisor.
     */
    private int duration;
    private SharedPreferences sharedPref;
    /**
     * Text and asset data for the exercise shown and announced; here both names load the same
     * string resource.
     */
    String ejercicio0Name,ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo;

    private GifImageView gifImageView;
    /**
     * Set by every pause source; each tick reads it and cancels the active timer when it is true.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves by the arrow buttons or the exit dialog, so a timer still ticking
     * stops instead of reaching onFinish.
     */
    private boolean isCanceled = false;
    /**
     * Written on every running tick, so Play restarts at most one 100 ms interval later than the
     * true remaining time.
     */
    private long timeRemaining = 0; // Variable para almacenar el tiempo restante del temporizador
    /**
     * The timer currently in use; Play replaces it, so this is the one that Play and onStop
     * cancel.
     */
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown; onStart consumes it once and resets
     * it.
     */
    private boolean resumeOnStart = false;

    /**
     * Private preference file holding the subscription flags, kept apart from the default
     * preferences used for sound and voice.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice in both the interstitial and the banner ad requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /* method to get preference file object */
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /* method to get shared preference edit object */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /* get value from preference file */
    public boolean getSubscribeItemValueFromPref(String subscribeItem) {
        // A key that was never written reads as false, so a missing subscription flag counts as
        // not subscribed.
        return getPreferenceObject().getBoolean(subscribeItem, false);
    }

    /* save values into preference file */
    public void saveSubscribeItemValueToPref(String subscribedName, boolean realPurchase) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit() writes synchronously, so the flag is on disk before this method returns.
        editor.putBoolean(subscribedName, realPurchase).commit();
    }

    @Override
    //Tiempo de recuperacion de tu ejercicio luego de la ejcución. Se puede tener la opción de revisar el ejercicio por video en caso de haber errores, cuenta con un temporizador y GIF animado de la siguiente rutina a realizar. En la parte inferior cuenta con botones como regresar/Adelantar el ejercicio, Videos,compartir, pausar y play/reanudar el ejercicio.
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so rotation does not recreate the activity and restart the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider);

        // Both names come from the same resource, so the back button and the finish announce the
        // same text.
        ejercicio0Name = getResources().getString(R.string.barra_m6_8);
        ejercicioName = getResources().getString(R.string.barra_m6_8);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m6_8);
        ejercicioGif = "barra_m6_8.gif";
        // Video id handed to the detail screen together with the title, description and GIF name.
        ejercicioVideo = "w8tq3-9aLWc";

        //Mostrar Titulo del ejercicio
        TextView ejercicio = findViewById(R.id.titulo);
        ejercicio.setText(ejercicioName);

        //Mostramos GIF con ejercicio
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole GIF asset is read into memory; if it cannot be opened, the exception is
        // dropped and the view stays without animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        //Indicador de pagina de ejercicios
        ImageView circulo = findViewById(R.id.ejer4);
        circulo.setImageResource(R.drawable.ic_ejercicios);
        // Tints the ejer4 page indicator red to mark this position in the sequence.
        circulo.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // Imagen de la clase
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_07);

        //Aqui empieza onclick del ejercicio para ver video
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);

        // Opening the details pauses the countdown; because isPaused is already true when onStop
        // runs, no automatic resume is arranged, and the user must press Play on returning.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;

                //Pasamos por Intet informacion a la siguiente actividad
                Intent intent = new Intent(Pause_4.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });

        // Banner De Anuncios
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: when it is true the banner is hidden (the nested checks
        // only hide it again), and when it is false the banner is loaded whatever the other two
        // flags hold.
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

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);


        // Default preferences hold the "pito" (whistle) and "voz" (voice) switches; both read as
        // true when they were never set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String time = "60"; // Aquí puedes establecer el tiempo deseado
        // "60" parses to 60, which gives 60000 ms below.
        duration = Integer.parseInt(time);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180); // Para que la barra de progreso se vacíe de izquierda a derecha
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        final CountDownTimer counter;
        // duration * 1000 is computed in int before widening to long; 60 gives 60000.
        long millisInFuture = duration * 1000; // Convertir el tiempo a milisegundos
        // Ticks every 100 ms so the bar moves smoothly, while the text shows only whole seconds.
        long countDownInterval = 100; // Intervalo de cuenta regresiva en milisegundos

        ImageView buttonInfoCllaes = (ImageView) findViewById(R.id.buttonInfoClases);
        // The info dialog pauses the countdown and the GIF; it resumes only through Play.
        buttonInfoCllaes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                DialogInfoWeider saludo = new DialogInfoWeider(Pause_4.this );
            }});

        counter = new CountDownTimer(millisInFuture, countDownInterval) {
            public void onTick(long millisUntilFinished) {

                // Any pause source is noticed on the next tick, within about 100 ms, and cancel()
                // stops this timer from inside its own callback.
                if (!isPaused && !isCanceled) {

                    // Integer division floors, so 59950 ms shows 59 and 999 ms shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Percentage of the full rest: the divisor is duration * 10 = 600 for 60 s, so
                    // 60000 ms gives 100, 30000 gives 50 and 599 gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Actualizar el tiempo restante
                    timeRemaining = millisUntilFinished;
                } else {
                    // Detener la cuenta regresiva
                    cancel();
                }
            }

            // Runs only for a timer that was not cancelled, so paused or left screens never reach
            // it.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    //Activar cuando cambie de ejercicio
                    ttsManager.initQueue(ejercicioName);
                }
                // Reiniciar la barra de progreso al finalizar el temporizador
                progressBar.setProgress(0);

                Intent i = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task that share
                // its affinity, so Back from MainActivity4 does not return here or to earlier
                // steps.
                finishAffinity();
            }
        };
        counter.start();
        // Kept so that Play and onStop can cancel this timer later.
        countDownTimer = counter;


        ImageView buttonCerrarRutina = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrarRutina.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The exit dialog shows itself from its constructor; the countdown is paused while
                // it is open.
                DialogCerrarRutina test = new DialogCerrarRutina(Pause_4.this );
                gifImageView.stopAnimation();
                isPaused=true;
            }});


        //Boton de compartir
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;

                // Sharing pauses the countdown first, because the chooser covers the screen and
                // onStop would otherwise arrange an automatic resume.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }});

        ImageView buttonPlay = (ImageView) findViewById(R.id.continuar);
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Play always resets both flags and restarts from timeRemaining, even when the
                // timer was not paused.
                if (sharedPref.getBoolean("voz", true)) {
                    String fortsetzen = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(fortsetzen);
                }
                //Reanudar video y timer
                gifImageView.startAnimation();

                // Reiniciar valores de pausa y cancelación
                isPaused = false;
                isCanceled = false;

                // Obtener el tiempo restante del temporizador
                long timeRemaining = Pause_4.this.timeRemaining;

                // Crear un nuevo temporizador con el tiempo restante
                if (countDownTimer != null) {
                    // Cancelling the previous timer keeps a single countdown running, even when
                    // Play is pressed twice in a row.
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but starting from the saved
                // remaining time while still measuring progress against the full duration.
                final CountDownTimer counter = new CountDownTimer(timeRemaining, countDownInterval) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Actualizar el tiempo restante
                            Pause_4.this.timeRemaining = millisUntilFinished;
                        } else {
                            // Detener la cuenta regresiva
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejercicioName);
                        }
                        // Reiniciar la barra de progreso al finalizar el temporizador
                        progressBar.setProgress(0);
                        Intent i = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                counter.start();
                countDownTimer = counter;
            }});

        // Pausing only sets the flag and stops the GIF; the timer cancels itself on its next tick,
        // and timeRemaining keeps its last value.
        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pausar la cuenta regresiva
                if (sharedPref.getBoolean("voz", true)) {
                    String pausiert = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausiert);
                }
            }
        });

        //Boton para regresar
        ImageView buttonL = (ImageView) findViewById(R.id.left);
        buttonL.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Detener la cuenta regresiva
                isPaused = true;
                // isCanceled also stops the ticks; finish() closes only this screen, unlike
                // finishAffinity on timeout.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    //Activar cuando cambie de ejercicio
                    ttsManager.initQueue(ejercicio0Name);
                }
                // The left arrow goes back to MainActivity3, the previous step.
                Intent i = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Boton de adelantar
        ImageView buttonR = (ImageView) findViewById(R.id.right);
        buttonR.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Detener la cuenta regresiva
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    //Activar cuando cambie de ejercicio
                    ttsManager.initQueue(ejercicioName);
                }
                // Avanzar a la siguiente actividad hacia adelante
                Intent i = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        //Anucios
        // Crear el InterstitialAd y establecer el ID de unidad de anuncio
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // configurar el detector para recibir comentarios sobre el ciclo de vida del anuncio.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Si el usuario cierra el anuncio, cargar uno nuevo.
                requestNewInterstitial();
            }
        });
        // The first load happens here so that an ad can be ready when the user exits.
        requestNewInterstitial();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the screen becomes visible, even while the countdown stays
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses Play's handler, so an automatic resume also speaks the resume phrase when
            // voice is enabled.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
        // Only a running countdown is interrupted and marked; when it is already paused or
        // cancelled, resumeOnStart stays false and no automatic resume follows.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // countDownTimer is always set by the end of onCreate, so it is non-null here.
            countDownTimer.cancel();
        }
    }

    //Preguntar si quiere abandonar el ejercicio
    @Override
    public void onBackPressed() {
        // Back never leaves directly; it opens the exit dialog and pauses the countdown.
        DialogCerrarRutina test = new DialogCerrarRutina(this );
        gifImageView.stopAnimation();
        isPaused=true;
    }

    /**
     * Building an instance creates and shows the exit dialog; callers keep no reference to it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog;
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Touching outside or pressing Back dismisses the dialog just as the close icon does.
            dialog.setCancelable(true);
            // A transparent window background lets the layout draw its own shape.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView cancel = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btnSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btnContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing or continuing only dismisses the dialog; the countdown stays paused
                    // until Play is pressed.
                    dialog.dismiss();
                }
            });
            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The class screen is started first, so the interstitial, when shown, appears
                    // over it.
                    startActivity(new Intent(getApplicationContext(), Clase7ActivityNivel_1.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Stops the countdown so it cannot open MainActivity4 over the class screen;
                    // this activity itself is then finished.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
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

    private InterstitialAd mInterstitialAd;

    private AdView mBottomBanner;

    /**
     * Builds a request marked with the test device and loads it into the interstitial; it runs
     * once at start and again after each ad is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Used only when the monthly flag is false; the listener's callbacks take no action.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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

    //Lifecycle stuff
    @Override
    public void onResume() {
        super.onResume();
        // Resume adview
        if (mBottomBanner != null) {
            // The banner follows the activity lifecycle: it resumes here, pauses in onPause and is
            // destroyed in onDestroy; the null checks guard each call.
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // pause adview
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroy the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
