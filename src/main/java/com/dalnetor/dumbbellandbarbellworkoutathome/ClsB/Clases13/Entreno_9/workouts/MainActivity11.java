/*
 * Runs one timed exercise step of a workout: it shows the exercise title and an animated GIF read
 * from assets, counts down 35 seconds with a progress bar and a seconds label, then opens the next
 * pause screen. Every button and lifecycle callback shares the flags isPaused and isCanceled; a
 * running CountDownTimer checks them on each 100 ms tick and cancels itself, while timeRemaining
 * keeps the last ticked value so the continue button can start a fresh timer from there. onStop
 * and onStart pair up through resumeOnStart to halt and restart the count while the screen is
 * hidden. Subscription flags in a private preference file decide whether ads are shown, and the
 * default preferences decide whether speech and a whistle accompany each step.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_9.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_9.Clase13ActivityEntreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_9.DialogInfoClase9Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_9.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_9.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity11 extends AppCompatActivity {

    /**
     * Seconds label, updated on every tick with the whole seconds left.
     */
    private TextView textView;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    public static final String PREF_FILE = "MyPrfDB";
    private TTSManager ttsManager = null;
    /**
     * Set by every button that interrupts the exercise; the next tick of the running timer sees it
     * and cancels the timer.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen for good, so a timer still ticking stops instead of touching the
     * finished activity.
     */
    private boolean isCanceled = false;
    /**
     * Exercise length in seconds; the progress formula divides by duration * 10, so it must be
     * above zero.
     */
    private int duration;
    /**
     * Overwritten on every unpaused tick, so after a pause it holds the milliseconds still to run
     * and the continue button restarts from that point.
     */
    private long timeRemaining = 0; //in ms
    private CountDownTimer countDownTimer;
    /**
     * Marks that onStop interrupted a running count, so onStart restarts it; a pause chosen by the
     * user leaves it false.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    //Conexion con el Recurso de Preference de su Dominio Completo
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is a private file; subscription flags live here, apart from the default
        // preferences used for voice and whistle.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    //Conexion con el Recurso de Editor Preference de su Dominio Completo
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    //Obtenemos o Leemos el valor
    public boolean getSubscribeItemValueFromPref(String item) {
        // An absent key reads as false, so a user with no saved flag is treated as not subscribed.
        return getPreferenceObject().getBoolean(item, false);
    }

    //Guardamos el valor segun la activacion del producto
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        // commit writes synchronously; its boolean result is not checked.
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Mantenemos la orientacion de forma Vertical:
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // The title and the name spoken for the next step come from the same string resource.
        ejercicioName=getResources().getString(R.string.barra_m2_17);
        ejercicioDesc=getResources().getString(R.string.Desc_barra_m2_17);
        ejercicioGif="barra_m2_17.gif";
        ejercicioVideo="bH4BnTbBrf0";
        ejercicioNext=getResources().getString(R.string.barra_m2_17);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);

        TextView txtTitulo= findViewById(R.id.titulo);
        txtTitulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // The whole GIF asset is read into memory and handed to the view; on an IOException the
        // view just stays without animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes;
            bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        // Final copies so the click listener below can pass them to the detail screen.
        final String title=ejercicioName;
        final String desc=ejercicioDesc;
        final String gif=ejercicioGif;
        final String video=ejercicioVideo;

        //Imagenes de los implementos
        ImageView implementos = findViewById(R.id.ejer11);
        implementos.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing stops the timer on its next tick; coming back from the detail screen
                // does not resume it, because onStop sees isPaused already set and leaves
                // resumeOnStart false.
                isPaused = true;
                //Abrir el detalle del ejercicio
                Intent ir = new Intent(MainActivity11.this, DetailActCls.class);
                ir.putExtra("titulo", title);
                ir.putExtra("desc", desc);
                ir.putExtra("gif", gif);
                ir.putExtra("video", video);
                startActivity(ir);
            }
        });
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 35 seconds; the first timer below runs for 35 * 1000 = 35000 ms.
        duration = Integer.parseInt("35");

        //Informacion del entrenamiento en un Dailog
        final ImageView buttonRutinasInfo = findViewById(R.id.buttonInfoClases);
        buttonRutinasInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase9Entreno2 dialogInfoClase9Entreno2= new DialogInfoClase9Entreno2(MainActivity11.this);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome: when it is true the banner is hidden whatever
        // the other flags hold, otherwise a banner ad is requested.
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

        final ImageView btCont = findViewById(R.id.continuar);
        btCont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();

                // Contadores
                isPaused = false;
                isCanceled = false;
                // Starts a new timer from the last ticked remaining time, e.g. 12400 ms left gives
                // a 12.4 s count.
                final long play = timeRemaining;
                // The old timer is cancelled first so two timers never tick against the same views
                // and timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(play, 100) {
                    @Override
                    public void onTick(long msUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(msUntilFinished / 1000));
                            // Remaining milliseconds over duration * 10 gives the percentage still
                            // left: with 35 s, 35000 / 350 = 100 at the start and 17500 / 350 = 50
                            // at halfway.
                            int progress = (int) (msUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = msUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // Speech defaults to on when the "voz" preference has never been saved.
                if (sharedPref.getBoolean("voz", true)) {
                    String warning = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(warning);
                }
            }
        });

        final ImageView btPause = findViewById(R.id.pausa);
        btPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String warning = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(warning);
                }
                // Only the flag is set; the timer cancels itself on its next tick, at most 100 ms
                // later.
                isPaused = true;
            }
        });

        final ImageView ant = findViewById(R.id.left);
        ant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // isCanceled as well as isPaused, so the timer stops for good before this activity
                // finishes.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String siguiente = getResources().getString(R.string.pausa);
                    String name=ejercicioName;
                    ttsManager.initQueue(siguiente+name);
                }
                // The previous button leads to Pause_11, while the next button and the natural end
                // of the count both lead to Pause_12.
                Intent ir = new Intent(MainActivity11.this, Pause_11.class);
                startActivity(ir);
                // Zero animations make the switch to the pause screen instant.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView sig = findViewById(R.id.right);
        sig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String siguiente = getResources().getString(R.string.pausa);
                    String name=ejercicioNext;
                    ttsManager.initQueue(siguiente+name);
                }
                Intent ir = new Intent(MainActivity11.this, Pause_12.class);
                startActivity(ir);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Cerrar Ejercicios:
        final ImageView buttonCerrarEntrenamiento = findViewById(R.id.buttonClose);
        buttonCerrarEntrenamiento.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor; the timer is paused while the user
                // decides, and choosing continue only dismisses the dialog, so the count resumes
                // only through the continue button.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Vamos a compartir la Aplicación:
        final ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                //Vamos a construir el mensaje que se enviara
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");

                //Iniciamos el activity seleccionado
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Timer
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips it, so the falling percentage drains it from the
        // other side.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // Created here, after the listeners are set, but before any spoken prompt can be queued by
        // the timer finishing.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 * 1000 = 35000 ms counted down in 100 ms ticks.
        final long time = duration * 1000;
        countDownTimer = new CountDownTimer(time, 100) { // adjust the milli seconds here
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Same percentage formula as the continue button's timer, so both timers draw
                    // the bar the same way.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // Interstitial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id comes from a string resource.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        // listener
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loading again after each close keeps an ad ready for the next exit through the
                // close dialog.
                requestNewInterstitial(); // always start loading a new ad here
            }
        });

        // The first interstitial is requested at creation so it may be loaded by the time the user
        // exits.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();

        // The GIF restarts on every start, even when the count stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler, so the timer restarts from timeRemaining and
            // the resume prompt is spoken.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a count that is actually running is stopped and marked for resume; a screen the
        // user paused or left stays paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }

    //FINALIZAR ENTRENAMIENTO(DESDE EL BOTON "DE REGRESO" DEL CELULAR)
    @Override
    public void onBackPressed() {
        // The back key opens the same close dialog as the close button instead of leaving straight
        // away, and pauses the count meanwhile.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Dialog Cerrar Entrenamiento:
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so a tap outside or the back key dismisses it just like the close icon
            // and the continue button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Close
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            //Salir Total del Activity:
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Goes back to the workout's list screen before this activity finishes.
                    Intent intent = new Intent(getApplicationContext(), Clase13ActivityEntreno9.class); //Volver a la Ventana de Temas del Grupo
                    startActivity(intent);

                    // As with the banner, only the monthly flag decides: a user without it is
                    // shown the interstitial.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Set before finishing so any timer still running cancels on its next tick.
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

    // Timer Done!:
    private void onCountdownFinish() {
        // Empties the bar, since the last tick may have left a small value.
        progressBar.setProgress(0);
        // The whistle defaults to on when the "pito" preference has never been saved.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String siguiente = getResources().getString(R.string.pausa);
            String name=ejercicioNext;
            // Announces the next exercise's name after the pause prompt, as the next button does.
            ttsManager.initQueue(siguiente+name);
        }

        final Intent intent = new Intent(MainActivity11.this, Pause_12.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        // Finishing removes this exercise from the back stack, so back from the pause screen does
        // not return to it.
        finish();
    }

    //Buscar Publicidad o Ads:
    private void setUpBottomBanner() {
        // The request names a device id so that device receives test ads.
        AdRequest adRequestAV = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequestAV);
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
     * Forwards the activity lifecycle to the banner, which is paused in onPause and destroyed in
     * onDestroy; the null checks cover the case where the layout lacks the banner view.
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

    // Interstitial
    private void requestNewInterstitial() {

        // Built the same way as the banner request, with the same device id for test ads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

            mInterstitialAd.loadAd(adRequest);
    }
}
