/*
 * Runs one timed exercise step of a workout. It shows the exercise title and an animated GIF from
 * assets, counts down 35 seconds on a text field and a rotated progress bar, then moves on to the
 * next pause screen. Timers drive the countdown, and every tick reads the shared isPaused and
 * isCanceled flags; pause, info, share, close and back only set those flags, and continue builds a
 * fresh timer from the last recorded remaining time. The left and right arrows and the end of the
 * countdown each open a pause screen, can announce it by text to speech, and finish this one. Ads
 * appear only when the locally stored monthly subscription flag is false: a bottom banner on
 * creation, and an interstitial when the user exits through the close dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_5.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_5.Clase12ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_5.DialogInfoClase9Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_5.pause.Pause_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_5.pause.Pause_4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;

    private InterstitialAd mInterstitialAd;

    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Interval length in seconds, set once in onCreate. Both the start time (duration * 1000 ms)
     * and the progress divisor (duration * 10) derive from it.
     */
    private int duration;
    /**
     * Set by every control that halts the countdown. A running timer sees it on its next tick and
     * cancels itself, so the stop takes effect within about one 100 ms interval.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving toward a pause screen or out of the workout. Like isPaused, it makes the
     * next tick cancel the timer, and only the continue handler clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused. Continue starts its new timer from
     * this value, and it stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Records that onStop, not the user, halted a running countdown, so onStart knows to resume
     * it.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    String ejercicioName, ejercicioNext, ejercicioDesc, ejercicioVideo, ejercicioGif;

     /**
      * Name of the preferences file that holds the subscription flags. It is separate from the
      * default preferences that hold the sound settings.
      */
     public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String ITEM_ID_SUB) {
        return getPreferenceObject().getBoolean(ITEM_ID_SUB, false);
    }
    public void saveSubscribeItemValueToPref(String ITEM_ID_SUB,
                                             boolean value) {
        // commit writes synchronously, and its boolean result is ignored here.
        getPreferenceEditObject().putBoolean(ITEM_ID_SUB, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);
        // Lee el nombre del ejercicio y el gif de los ejercicios
        ejercicioName = getResources().getString(R.string.man_m7_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m7_1);
        ejercicioGif = "man_m7_1.gif";
        ejercicioVideo = "yqgVG9zGJmY";
        ejercicioNext =  getResources().getString(R.string.man_m7_15);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);
        // Carga el nombre del ejercicio
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Reads the whole GIF asset into memory for the view. If the asset cannot be opened, the
        // exception is swallowed and the view stays without animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Copied into effectively final locals so the anonymous click listener below can capture
        // them.
        String titu = ejercicioName;
        String des = ejercicioDesc;
        String g = ejercicioGif;
        String v = ejercicioVideo;

        ImageView ejer3 = (ImageView) findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_tool_8);

        // Info del ejercicio
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opens the detail screen with the same four values. The countdown is halted first so it
        // does not run out while the user reads, and onStop will not arm an automatic resume
        // because isPaused is already true.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Detiene la animación del GIF
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(MainActivity3.this, DetailActCls.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", g);
                i.putExtra("video", v);
                startActivity(i);
            }
        });

        // Carga la preferencia del sonido para activarlo o darle Stop después de pulsar el button
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);


        // Duración del intervalo (en segundos)
        duration = Integer.parseInt("35");

        // Info clases
        ImageView infoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        // Only halts the GIF and the countdown before opening the class info dialog. The user must
        // press continue to resume.
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Detiene la animación del GIF
                gifImageView.stopAnimation();
                // Actualiza el valor para cancelar el temporizador
                isPaused = true;
                new DialogInfoClase9Entreno12(MainActivity3.this);
            }
        });



        // Es para mostrar el banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides. When it is true the banner is hidden whatever the other
        // two flags hold; when it is false the banner is loaded even if the biyearly or yearly
        // flag is set.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                // Plan anual almacenado localmente
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }


       // Timer
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        // Resume handler, also triggered from onStart. It starts a replacement timer from
        // timeRemaining so the countdown continues where the last unpaused tick left it; for
        // example, 21400 ms shows 21 with progress 61.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long millisInFuture = timeRemaining;
                long countDownInterval = 100; // Cuenta cada 100 milisegundos
                // The previous timer is cancelled before it is replaced, so two timers never tick
                // on the same fields.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Integer division truncates, so 34900 ms shows 34.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // progress = remaining ms / (duration * 10). With duration 35 the
                            // divisor is 350, giving 100 at 35000 ms, 50 at 17500 ms and 0 in the
                            // last 350 ms.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel(); // Cancela el temporizador si está pausado o cancelado
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // The "voz" key in the default preferences enables spoken cues, and an absent key
                // counts as enabled.
                if (sharedPref.getBoolean("voz", true)) {
                    // Reproducir el sonido

                    //Texto que se va a leer en voz alta
                    String texto = (getResources().getString(R.string.sn_weiter));
                    ttsManager.initQueue(texto);
                }
            }

        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // Pause stops the GIF, speaks the cue and raises the flag. The timer then cancels itself
        // on its next tick, and timeRemaining keeps the value from the last tick before that.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    // Reproducir el sonido

                    //Texto que se va a leer en voz alta
                    String texto = (getResources().getString(R.string.sn_pause));
                    ttsManager.initQueue(texto);
                }
                isPaused = true;
            }
        });
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            // Goes back to the previous step: speaks the pause phrase followed by the current
            // exercise name, then opens Pause_3.
            @Override
            public void onClick(View v) {
                // Actualiza el valor para cancelar el temporizador
                isPaused = true;
                // Both flags are raised so the running timer cancels on its next tick instead of
                // reaching onFinish after this screen has finished.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Reproducir el sonido

                    //Texto que se va a leer en voz alta
                    String texto = (getResources().getString(R.string.pausa));
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(texto + ejercicio);
                }
                Intent clase = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(clase);
                // Zero animations make the switch to the pause screen instant, and finish removes
                // this screen from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            // Goes forward: works like the left arrow but announces the following exercise and
            // opens Pause_4, the same target a countdown reaches when it runs out.
            @Override
            public void onClick(View v) {
                // Actualiza el valor para cancelar el temporizador
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Reproducir el sonido

                    //Texto que se va a leer en voz alta
                    String texto = (getResources().getString(R.string.pausa));
                    String ejercicio = ejercicioNext;
                    ttsManager.initQueue(texto + ejercicio);
                }
                Intent clase = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(clase);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // Boton cerrar
        ImageView menu = (ImageView) findViewById(R.id.buttonClose);
        // Close shows the confirmation dialog and halts the countdown. It stays halted if the user
        // picks continue in the dialog, because that button only dismisses it.
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Muestra el cuadro de diálogo
                DialogCerrarRutina dialogRutina = new DialogCerrarRutina(MainActivity3.this);
                // Detiene la animación del GIF
                gifImageView.stopAnimation();
                // Actualiza el valor para cancelar el temporizador
                isPaused = true;
            }
        });

        //Boton compartir
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        // Halts the countdown, then sends a plain-text share intent through the system chooser.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Detiene la animación del GIF
                gifImageView.stopAnimation();
                // Actualiza el valor para cancelar el temporizador
                isPaused = true;

                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });


        // Rotate the progress bar by 180 degrees
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the shrinking progress value empties the bar from the opposite
        // side.
        progressBar.setRotation(180);

        // Reference to the text view
        textView = (TextView) findViewById(R.id.timer);
        // Creates an object for text to speech
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // Start the countdown timer

        long millisInFuture = duration * 1000; // Duración en milisegundos
        long countDownInterval = 100; // Cuenta cada 100 milisegundos
        // Initial 35 s countdown. Its tick body matches the continue handler's timer.
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    cancel(); // Cancela el temporizador si está pausado o cancelado
                }
            }
            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();



        // Prepare the Interstitial Ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // Insert the Ad Unit ID
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        //Prepare an Interstitial Ad Listener
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });
        // Loads the first interstitial right away so it can be ready by the time the user exits
        // through the close dialog.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF. A countdown paused by onStop resumes; one the user paused stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the continue handler, so the voice cue is spoken again and a fresh
            // timer starts from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running gets halted here and flagged for resume.
        // cancel is called directly so it stops at once instead of waiting for the next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        // Detiene la animación del GIF
        gifImageView.stopAnimation();
    }
    /**
     * super is not called, so back does not finish the screen. Instead it opens the same dialog as
     * the close button and halts the countdown.
     */
    @Override
    public void onBackPressed() {
        // Muestra el cuadro de diálogo
        DialogCerrarRutina dialogRutina = new DialogCerrarRutina(MainActivity3.this);
        // Detiene la animación del GIF
        gifImageView.stopAnimation();
        // Actualiza el valor para cancelar el temporizador
        isPaused = true;
    }

    /**
     * Called from onFinish of whichever timer is running. It empties the bar, plays the whistle if
     * "pito" is enabled (default true), announces the next exercise and opens Pause_4.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            // Reproducir el sonido
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            // Reproducir el sonido

            //Texto que se va a leer en voz alta
            String texto = (getResources().getString(R.string.pausa));
            String ejercicio = ejercicioNext;
            ttsManager.initQueue(texto + ejercicio);
        }

        Intent clase = new Intent(MainActivity3.this, Pause_4.class);
        startActivity(clase);
        overridePendingTransition(0, 0);
        finish();


    }

    /**
     * Loads the bottom banner with a request that lists DEVICE_ID as a test device.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        AdListener adListener = new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        };
        mBottomBanner.setAdListener(adListener);
    }
    @Override
    public void onResume() {
        super.onResume();
        // Keeps the banner in step with the activity lifecycle: resumed here, paused in onPause
        // and destroyed in onDestroy.
        if (null != mBottomBanner) {
            mBottomBanner.resume();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        if (null != mBottomBanner) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != mBottomBanner) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds a fresh request each time. It is called at creation and again after each interstitial
     * close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
    /**
     * Builds and shows the close dialog entirely in its constructor, so creating an instance is
     * what displays it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so pressing back dismisses the dialog and the countdown stays halted.
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Cerrar cuadro dialogo
            buttonClose.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Cerrar cuadro dialogo y salir a la actividad principal
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Exit starts the class overview screen and shows the interstitial only when
                    // the monthly flag is false. It then marks the countdown canceled, dismisses
                    // the dialog and finishes this screen.
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno5.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            // Plan anual almacenado localmente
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
            // Cerrar cuadro dialogo y continuar con el ejercicio
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Dismissing alone does not resume; the user must press continue on the main
                    // screen.
                    dialog.dismiss();

                }
            });
            dialog.show();
        }
    }
}
