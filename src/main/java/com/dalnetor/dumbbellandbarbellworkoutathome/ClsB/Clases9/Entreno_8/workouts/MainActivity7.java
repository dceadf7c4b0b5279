/*
 * Runs one timed exercise screen of a workout. It shows the exercise title and an animated GIF
 * from assets, then counts down 35 seconds with a text readout and a progress bar before handing
 * off to a rest screen. Pause, continue, back, close and lifecycle stops all go through the shared
 * isPaused and isCanceled flags. The tick callback checks these flags and cancels its own timer,
 * while timeRemaining keeps the last remaining time so continue can restart from it. Voice and
 * whistle cues follow the default preferences, and subscription flags in a separate preference
 * file decide whether ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_8.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_8.Clase9ActivityEntreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_8.DialogInfoClase9Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_8.pause.Pause_7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_8.pause.Pause_8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {

    /**
     * Created and initialised near the end of onCreate; the button listeners that call it can only
     * fire after that.
     */
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;

    /**
     * Exercise length in seconds, set to 35 in onCreate; it sets both the initial timer length and
     * the divisor used for the progress value.
     */
    private int duration;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioNext;
    String ejercicioGif;
    String ejercicioVideo;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private SharedPreferences sharedPref;
    /**
     * Set by pause, info, share, close, back and onStop; once true, the running timer cancels
     * itself on its next tick instead of updating the views.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for a pause screen or exiting the routine; only the continue button clears
     * it again, together with isPaused.
     */
    private boolean isCanceled = false;
    private InterstitialAd mInterstitialAd;
    /**
     * Milliseconds left as of the last tick that ran unpaused; continue builds a fresh timer from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Remembers that onStop interrupted a countdown that was running, so onStart can resume it.
     */
    private boolean resumeOnStart = false;

    /**
     * Private preference file holding the subscription flags, separate from the default
     * preferences that store the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(
                PREF_FILE, 0);
        return pref.edit();

    }

    /**
     * Missing keys read as false, so a user with no stored flag counts as not subscribed and sees
     * ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously and blocks until the value is stored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        //TITULO EJERCICIO//
        ejercicioName = getResources().getString(R.string.barra_m7_12);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_12);
        // Asset file name, read below and also passed to the detail screen.
        ejercicioGif = "barra_m7_12.gif";
        ejercicioVideo ="5pr-9FUZFX0";
        ejercicioNext = getResources().getString(R.string.barra_m7_12);

        // Imagen Tool
        ImageView imgentreno = (ImageView) findViewById(R.id.image);
        imgentreno.setImageResource(R.drawable.clases_b_09);

        // Titulo
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // GIF ANIMADO
        byte[] bytes = null;

        // If the asset cannot be opened or read, the exception is swallowed; the GIF view stays
        // empty while the rest of the screen still works.
        try {
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // boton info//
        final String titulo_v = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer = (ImageView) findViewById(R.id.ejer7);
        ejer.setImageResource(R.drawable.ic_tool_8);


        LinearLayout buttonInfo = (LinearLayout) findViewById(R.id.info);
        // Pauses and opens the detail screen with title, description, GIF name and video id as
        // extras. isPaused is already true when onStop runs, so returning here leaves the
        // countdown paused until continue is tapped.
        buttonInfo.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused= true;
                Intent intent = new Intent(MainActivity7.this, (DetailActCls.class));
                intent.putExtra("titulo", titulo_v);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        final String time = "35";
        // 35 seconds, so the first timer runs for 35000 ms.
        duration = Integer.parseInt(time); // segundos

        // Clic en boton para mostrar cuadro de dialogo informativo
        ImageView boton_clases_info_9 = (ImageView) findViewById(R.id.buttonInfoClases);
        // Only pauses; nothing in this listener resumes the countdown when the info dialog goes
        // away.
        boton_clases_info_9.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused= true;
                DialogInfoClase9Entreno8 dialog = new DialogInfoClase9Entreno8(MainActivity7.this);
            }
        });

        //BANNER LATERAL SI SUBS==FALSE
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome. When it is set, the banner is hidden and the
        // inner checks only hide it again; otherwise an ad is requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        // Clic en boton continuar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Handle the button click
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Reads the last stored remaining time before the old timer is cancelled, so the
                // restart begins where the last unpaused tick left off.
                long timeRemainingFinal = timeRemaining;
                // Cancelling any previous timer keeps two timers from ticking into the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemainingFinal, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration * 10 is 350, so the progress runs from 100 at the start
                            // down to 0. For example, 17500 ms left gives 17500 / 350 = 50 and a
                            // readout of 17.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // store the remaining time
                        } else {
                            cancel(); // cancel the current countdown timer
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Handle the countdown finish event
                        onCountdownFinish();
                    }
                }.start();

                // Voice cues default to on when the "voz" preference was never stored.
                if (sharedPref.getBoolean("voz", true)) {
                    String textContinuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textContinuar);
                }
            }
        });

        // CLIC EN BOTON PAUSA
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Handle the button click
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String textPausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textPausa);
                }
                // The flag is set after queuing speech. The timer is not cancelled here but on its
                // next tick, about 100 ms later, and that tick leaves timeRemaining unchanged.
                isPaused = true;


            }
        });

        // CLIC EN BOTON AZUL IZQUIERDA
        ImageView botonizquierda = (ImageView) findViewById(R.id.left);
        botonizquierda.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Handle the button click
                isPaused = true;
                // With both flags set, the timer cancels itself on its next tick instead of
                // counting on after this activity finishes.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textIzquierda = getResources().getString(R.string.pausa);
                    String nombreSiguiente = ejercicioName; // Obtenemos el nombre del ejercicio actual
                    ttsManager.initQueue(textIzquierda + nombreSiguiente);
                }


                // The left arrow goes to Pause_7, while the right arrow and the finished countdown
                // both go to Pause_8.
                Intent paginaizquierda = new Intent(MainActivity7.this, Pause_7.class);

                startActivity(paginaizquierda);
                //elimina la animación de transición de salida de la actividad actual.
                overridePendingTransition(0,0);
                //finaliza la ejecución de la actividad MainActivity7
                finish();
            }
        });

        // CLIC EN BOTON AZUL DERECHA
        ImageView botonderecha = (ImageView) findViewById(R.id.right);
        botonderecha.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Handle the button click
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textDerecha = getResources().getString(R.string.pausa);
                    String nombreSiguiente = ejercicioNext; // Obtenemos el nombre del siguiente ejercicio
                    ttsManager.initQueue(textDerecha + nombreSiguiente);
                }

                Intent paginaderecha2 = new Intent(MainActivity7.this, Pause_8.class);

                startActivity(paginaderecha2);
                //elimina la animación de transición de salida de la actividad actual.
                overridePendingTransition(0,0);
                //finaliza la ejecución de la actividad MainActivity7
                finish();
            }
        });

        // CLIC EN BOTON CERRAR
        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Pauses behind the exit dialog; choosing to continue there only dismisses it, so
                // the countdown stays paused until the continue button.
                DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused= true;
            }
        });
        // CLIC EN BOTON COMPARTIR
        ImageView shared = (ImageView) findViewById(R.id.buttonShare);
        shared.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused= true;
                // Plain-text share of the store listing through the system chooser; the countdown
                // stays paused afterwards.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent,"Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // With the value falling from 100 to 0, rotating the bar makes it drain from the opposite
        // end.
        progressBar.setRotation(180); // Rotar 180 grados
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity7.this);

        // Inicia la cuenta regresiva después de que la actividad se haya creado
        final long durationMillis = duration * 1000;

        // Same tick logic as the continue button, started at the full duration with a 100 ms
        // interval.
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {

                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // store the remaining time
                } else {
                    cancel(); // cancel the current countdown timer
                }
            }

            @Override
            public void onFinish() {
                // Handle the countdown finish event
                onCountdownFinish();
            }
        }.start();

        // ANUNCIOS
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each time an interstitial is closed, a new one is requested so one can be ready for the
        // next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();

            }
        });
        // Loads the first interstitial while the workout runs, ahead of any exit.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on the first start too; it restarts the GIF after onStop stopped it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue listener: clears both flags, restarts the GIF, rebuilds the
            // timer from timeRemaining and speaks the continue cue when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume, so a countdown the user paused stays
        // paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour: the activity is not finished, a confirmation dialog
        // is shown and the countdown pauses.
        DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity7.this);
        gifImageView.stopAnimation();
        isPaused= true;
    }

    // Inicializa el Dialog
    private class DialogCerrarRutina {
        /**
         * Building an instance is enough: the constructor wires the buttons and shows the dialog
         * itself.
         */
        private DialogCerrarRutina(Context context) {

            // Initialize a new instance of Dialog
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or tapping outside also dismisses it, and like continue this does not resume
            // the countdown.
            dialog.setCancelable(true);
            // Transparent window background so only the layout's own shape is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismiss the dialog
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit path: opens the routine screen, shows an interstitial unless the
                    // monthly flag is set, marks the timer cancelled and finishes this activity.
                    Intent inicio = new Intent(getApplicationContext(), Clase9ActivityEntreno8.class);
                    startActivity(inicio);
                    // Sin suscripción mensual se muestra el anuncio intersticial
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Makes sure any timer still running cancels itself on its next tick after the
                    // activity finishes.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismiss the dialog
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Called from either timer's onFinish once the full time has run out; it ends the exercise the
     * same way as the right arrow.
     */
    private void onCountdownFinish() {

        // Clears whatever value the last tick left on the bar.
        progressBar.setProgress(0);
        // Handle the countdown finish event

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());

        }

        if (sharedPref.getBoolean("voz", true)) {
            String textWeiter = getResources().getString(R.string.pausa);
            String nombreSiguiente = ejercicioNext; // Obtenemos el nombre del siguiente ejercicio
            ttsManager.initQueue(textWeiter + nombreSiguiente);

        }

        Intent paginaderecha2 = new Intent(MainActivity7.this, Pause_8.class);

        startActivity(paginaderecha2);
        //elimina la animación de transición de salida de la actividad actual.
        overridePendingTransition(0,0);
        //finaliza la ejecución de la actividad MainActivity7
        finish();

    }

    //ANUNCIO LATERAL//
    private void setUpBottomBanner() {
        // Each banner request carries the test device id.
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

    @Override
    public void onResume() {
        super.onResume();
        // The banner follows the activity lifecycle: it is resumed here, paused in onPause and
        // destroyed in onDestroy.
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

    // Request a new interstitial ad.
    private void requestNewInterstitial() {
        // Same value as DEVICE_ID.
        String android_id = "899ABEC6DA55F3824DEA401D5FBA9793";

        // Reloads the same ad unit set in onCreate; onAdClosed calls this method again after each
        // interstitial.
        AdRequest adRequesti = new AdRequest.Builder()
                .addTestDevice(android_id)
                .build();
        mInterstitialAd.loadAd(adRequesti);

    }
}
