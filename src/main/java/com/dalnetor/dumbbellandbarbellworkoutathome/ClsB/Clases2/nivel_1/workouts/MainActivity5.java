/*
 * Runs one timed exercise screen: it shows the exercise title, an animated GIF read from the app
 * assets, and a 35-second countdown drawn on a text view and a progress bar, with optional spoken
 * cues and a whistle. Every countdown tick checks the shared isPaused and isCanceled flags and
 * cancels itself when either is set, otherwise saving the remaining milliseconds in timeRemaining
 * so the continue button can start a fresh timer from that point. The left and right buttons and
 * the natural end of the countdown open a pause screen and finish this one, while the close button
 * and back key open a confirmation dialog that can return to the level list. onStop and onStart
 * pause a running countdown and resume it automatically. The banner and interstitial ads are
 * loaded unless a monthly subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_1.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_1.Clase2ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_1.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_1.pause.Pause_5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_1.pause.Pause_6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity{

    /**
     * Passed to addTestDevice in both the banner and the interstitial requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Name of the private preferences file that holds the subscription flags; the "voz" and "pito"
     * settings are read from the default shared preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences sharedPref;
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Polled by every onTick; setting it stops the countdown at the next tick, up to 100 ms later,
     * rather than at once.
     */
    private boolean isPaused = false;
    /**
     * Set whenever the screen is being left, so a tick still pending cannot update views or save
     * time afterwards; the continue button clears it again.
     */
    private boolean isCanceled = false;
    private GifImageView gifImageView;
    /**
     * Only ticks update this value, so it always holds the last remaining time seen while the
     * countdown was running.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;
    String  ejercicioName, ejercicioGif, ejercicioVideo, ejercicioDesc, ejercicioNext;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    //-- Shared Preference
    private SharedPreferences getPreferenceObject() {

        return getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {

        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);

        return pref.edit();
    }

    /**
     * A key that was never stored reads as false, so a missing flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {

        return getPreferenceObject().getBoolean(key, false);
    }


    public void saveSubscribeItemValueToPref(String key, boolean value) {

        // commit writes synchronously, so the flag is on disk before this returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    //-- Shared Preference

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //No permitir cambio de Orientación
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The layout must contain every view id looked up below, or the casts and listener calls
        // fail.
        setContentView(R.layout.activity_clase_ejercicio_weider);

        //Variables
        ejercicioName = getResources().getString(R.string.man_m2_6);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_6);
        // File name inside the assets folder, read below and also forwarded to the detail screen.
        ejercicioGif = "man_m2_6.gif";
        // Sent unchanged to the detail screen as its "video" extra.
        ejercicioVideo = "OKmjt5j5oH4";
        ejercicioNext = getResources().getString(R.string.man_m2_6);

        ImageView parteCuerpo = (ImageView) findViewById(R.id.image); // id ImageView
        parteCuerpo.setImageResource(R.drawable.clases_b_02); //Cambiar imagen

        TextView title = (TextView) findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole asset is read into memory before it is handed to the view; on IOException the
        // view is left empty and the screen carries on without animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies let the anonymous click listener capture these values.
        final String   title_up = ejercicioName;
        final String   desc_up = ejercicioDesc;
        final String   gif_up = ejercicioGif;
        final String   video_up = ejercicioVideo;

        ImageView herramienta = (ImageView) findViewById(R.id.ejer5); // id ImageView
        herramienta.setImageResource(R.drawable.ic_tool_8); //Cambiar imagen

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isPaused stops the countdown at its next tick; it only restarts when the
                // user presses continue, or through onStart if onStop saw it running.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent newActivity = new Intent(MainActivity5.this, DetailActCls.class);
                newActivity.putExtra("titulo", title_up);
                newActivity.putExtra("desc", desc_up);
                newActivity.putExtra("gif", gif_up);
                newActivity.putExtra("video", video_up);
                startActivity(newActivity);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Duration in seconds. It gives 35000 ms for the first timer and a progress divisor of
        // 350, so 35000 ms maps to 100 and 17500 ms maps to 50.
        duration = Integer.parseInt("35");

        ImageView infoWeider = (ImageView) findViewById(R.id.buttonInfoClases); // id ImageView
        infoWeider.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoWeider dialog_info = new DialogInfoWeider(MainActivity5.this);
            }
        });

        // Banner Ad
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: when it is true the banner is hidden, and otherwise a
        // banner request is sent.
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


        ImageView continuar = (ImageView) findViewById(R.id.continuar); // id ImageView
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resumes by replacing the old timer rather than restarting it, because a
                // cancelled timer keeps no position; timeRemaining supplies the start point.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                //TIMER
                long totalTimeMillis = timeRemaining;
                // The running timer is kept in countDownTimer, so this resume cancels it and
                // starts a fresh one from the last saved timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // For example, paused at 20000 ms, the new timer shows 20 and sets progress to 57
                // on its first tick, because the divisor is still the full duration and not the
                // remaining time.
                countDownTimer = new CountDownTimer(totalTimeMillis, 100) {
                    public void onTick(long millisUntilFinished) {
                        if(isPaused == true || isCanceled == true) {
                            cancel(); // Cancela el temporizador si está en pausa o cancelado
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Guarda el tiempo restante
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                //TIMER

                if(sharedPref.getBoolean("voz", true)){
                    String textToSpeak = getResources().getString(R.string.sn_weiter);
                    // ttsManager is created later in onCreate, but clicks can only arrive after
                    // onCreate returns, so it is set by then.
                    ttsManager.initQueue(textToSpeak);
                }
            }
        });


        ImageView pausa = (ImageView) findViewById(R.id.pausa); // id ImageView
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The announcement is queued before the flag is set; the timer itself stops at its
                // next tick.
                if(sharedPref.getBoolean("voz", true)){
                    String textToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeak);
                }
                isPaused = true;
            }
        });


        ImageView izq = (ImageView) findViewById(R.id.left); // id ImageView
        izq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so that any tick still queued cancels the old timer instead
                // of writing to views after finish.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String ejer = getResources().getString(R.string.pausa);
                    String ejer2 = ejercicioName;
                    ttsManager.initQueue(ejer + ejer2);
                }
                // Going back leads to Pause_5, while going forward and the natural end of the
                // countdown lead to Pause_6.
                Intent pause = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(pause);
                // Zero resource ids turn off the transition animation between the two screens.
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView der = (ImageView) findViewById(R.id.right); // id ImageView
        der.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String ejer = getResources().getString(R.string.pausa);
                    String ejer2 = ejercicioNext;
                    ttsManager.initQueue(ejer + ejer2);
                }
                Intent pause = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(pause);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        //VENTANA MODAL DE CERRAR RUTINA
        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose); // id ImageView
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself in its constructor; pausing here means the countdown
                // stays stopped while it is open.
                DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare); // id ImageView
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Creo el Intent
                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                // Añado información extra
                i.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                i.putExtra(Intent.EXTRA_TEXT, shareBody);
                // The chooser lets the user pick the receiving app each time.
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });

        //----------------------------------------------------------------------------------------------------

        // Inicializar la ProgressBar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes it drain from the opposite side as progress falls
        // toward 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Voz Timer
        ttsManager = new TTSManager();
        ttsManager.init(this);


        //Crear el CountDownTimer
        long totalTimeMillis = duration * 1000;
        // This first countdown starts as soon as the screen is created, with no press of continue.
        countDownTimer = new CountDownTimer(totalTimeMillis, 100) {

            public void onTick(long millisUntilFinished) {
                if(isPaused == true || isCanceled == true) {
                    cancel(); // Cancela el temporizador si está en pausa o cancelado
                } else {
                    // Muestra el tiempo restante en el TextView.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Actualiza la ProgressBar.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Guarda el tiempo restante
                }
            }

            public void onFinish() {

                onCountdownFinish();

            }
        }.start();

        // One interstitial is loaded here and another is requested after each close, so one can be
        // ready when the exit dialog shows it.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    //Play gif when activity starts to run
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts only the animation; the countdown resumes only when onStop had saved a running
        // state.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Running the continue button's listener restarts the timer from timeRemaining and
            // repeats its spoken cue, so that logic is not duplicated here.
            findViewById(R.id.continuar).performClick();
        }
    }

    //Stop gif when activity has stopped to run in background
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resuming, so a countdown the user paused stays
        // paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly because no tick will run while the screen is stopped to notice
            // the flag.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * super is not called, so the back key never leaves the screen directly; only the dialog's
     * exit button does.
     */
    public void onBackPressed() {
        // Acciones cuando se presiona el botón de regresar
        DialogCerrarRutina dialog = new DialogCerrarRutina(MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // The last tick can leave a small value on the bar, so it is reset to empty here.
        progressBar.setProgress(0);

        // The whistle setting defaults to on when it has never been saved.
        if(sharedPref.getBoolean("pito", true)){
            SoundPool.playWhistle(getApplicationContext());
        }

        if(sharedPref.getBoolean("voz", true)){
            String ejer = getResources().getString(R.string.pausa);
            String ejer2 = ejercicioNext;
            ttsManager.initQueue(ejer + ejer2);
        }
        // Pause_6 follows the end of the countdown, the same target as the forward button.
        Intent pause = new Intent(this, Pause_6.class);
        startActivity(pause);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds and shows the confirm-exit dialog in its constructor. Its close and continue buttons,
     * and cancelling with back or an outside tap, only dismiss it, so the countdown stays paused
     * until the on-screen continue button is pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            //Asignamos el layout del diálogo
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            //Evento del botón Cerrar
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Cerramos la ventana de diálogo
                    dialog.dismiss(); //Volver
                }
            });
            //Evento del botón Salir
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The level list opens first; the interstitial is shown over it unless the
                    // monthly flag is stored.
                    startActivity(new Intent(getApplicationContext(), Clase2ActivityNivel_1.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Marking the screen cancelled keeps onStop from saving a resume state while
                    // this screen finishes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            //Evento del botón Continuar
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Cerramos la ventana de diálogo
                    dialog.dismiss(); //Volver
                }
            });

            //Mostramos el diálogo con el método show()
            dialog.show();
        }
    }


    //Banner Ads
    private void setUpBottomBanner() {

        // The banner is loaded here only for users without the monthly flag, so the lifecycle
        // methods below check mBottomBanner for null before forwarding calls.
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
        // The banner is paused, resumed and destroyed along with the activity, and only when it
        // was found in the layout.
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
     * Each call sends a fresh request; it runs once from onCreate and again from the listener each
     * time the interstitial is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
}
