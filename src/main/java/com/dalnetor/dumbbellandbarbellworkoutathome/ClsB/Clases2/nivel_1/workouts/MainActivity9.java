/*
 * Runs one timed exercise screen: it shows the exercise name and an animated GIF read from assets,
 * counts 35 seconds down with a draining progress bar and optional spoken cues, then moves on to a
 * rest screen. A CountDownTimer ticking every 100 ms, the button handlers and the lifecycle
 * callbacks coordinate only through the shared flags isPaused, isCanceled and resumeOnStart and
 * the saved timeRemaining. Pausing never stops a timer directly; its next tick sees the flag and
 * cancels it, and play builds a fresh timer from timeRemaining. Subscription flags in a private
 * preference file decide whether the ads are shown.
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_1.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_1.pause.Pause_9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {

    /**
     * Created and initialised in onCreate before any timer or click can use it, so every handler
     * that queues speech finds it set.
     */
    private TTSManager ttsManager = null;

    /**
     * Exercise length in whole seconds; it feeds both the first timer's total and the progress
     * divisor, so changing it rescales the progress bar too.
     */
    private int duration;

    /**
     * Default preferences holding the "voz" (spoken cues) and "pito" (whistle) switches, both read
     * with true as the default, so cues are on until the user turns them off.
     */
    private SharedPreferences sharedPref;

    private GifImageView gifImageView;

    //variables de sharePreferences para subscripcion
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Opens the separate subscription preference file in mode 0, the private mode, and returns an
     * editor for it.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref;
        pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(
                PREF_FILE, 0);
    }
    /**
     * Reports whether a subscription key was stored as true; a key that was never saved reads as
     * false, so an unknown user counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        SharedPreferences.Editor edit = getPreferenceEditObject();
        edit.putBoolean(key, value);
        // commit writes synchronously and returns only after the value is stored, unlike apply.
        edit.commit();
    }

    public static final String DEVICE_ID = "89BEDEA68B70EB3ECB71E3F43E9D87A2";

    /**
     * True once the user or a navigation step has paused the exercise; a running timer cancels
     * itself on the next tick that sees it.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left for good, so no leftover tick updates views or records
     * time after navigation.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last active tick; play restarts the countdown from this value
     * instead of from the full duration.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart knows to restart it
     * automatically.
     */
    private boolean resumeOnStart = false;

    //variables dirigidas a la clase DetailActCls
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioName;
    String ejercicioNext;

    private TextView textView;
    private ProgressBar progressBar;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The screen is locked to portrait so the activity is not recreated by rotation, which
        // would restart the 35-second countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);



        // Datos del ejercicio
        ejercicioName = getResources().getString(R.string.barra_m2_14); //todo1 nombre ejercicio
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m2_14); //todo1 cambiar el string desc_
        ejercicioGif = "barra_m2_14.gif"; //todo1 cambiar el nombre del gif
        ejercicioVideo = "UGyjDScpfEQ"; //todo1 nombre video

        // Spoken after "pausa" when moving forward; here it reads the same string resource as the
        // exercise name.
        ejercicioNext = getResources().getString(R.string.barra_m2_14); //todo1 nombre ejercicio



        // Actualiza la imagen del ejercicio
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_02);

        // Actualiza el título del ejercicio
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // ------- LOGICA PARA ASIGNAR EL GIF A EL GIFIMAGEVIEW -------

        // Obtén una referencia al GifImageView
        gifImageView = findViewById(R.id.gifImageView);

        // Cargar el archivo GIF desde la carpeta assets
        try {
            // The whole GIF is read into memory because the view takes raw bytes; if the asset
            // cannot be opened the view simply stays without animation.
            byte[] gifBytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }

        // ------------------------------------------------------------------------------

        final String title = ejercicioName;
        // Final copies are needed because the anonymous listener below captures them.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // ------- LOGICA PARA ASIGNAR EL ICONO DE EJERCICIOS -------
        int imageResourceId = R.drawable.ic_tool_8; // todo1 asignar icono correspondiente
        ImageView ejercicioImageView = findViewById(R.id.ejer9);

        ejercicioImageView.setImageResource(imageResourceId);

        // ------------------------------------------------------------------------------

        LinearLayout info = findViewById(R.id.info);
        // Opening the details stops the GIF and sets isPaused before the new screen appears.
        // Because the flag is already set when onStop runs, no auto-resume is scheduled, and the
        // countdown stays paused after returning until play is pressed.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity9.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The length is parsed from a string; "35" gives 35 seconds, or 35000 ms for the first
        // timer.
        String str = "35";
        duration = Integer.parseInt(str);

        ImageView imageInfoClases = findViewById(R.id.buttonInfoClases);
        imageInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog manages itself after construction; only the pause state is set here.
                new DialogInfoWeider(MainActivity9.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription keys being true hides the banner; only when all three
        // are false is an ad requested. The view is still looked up in every case, so the
        // lifecycle methods always find it non-null.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true ) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true ) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }


        ImageView imagenPlay = findViewById(R.id.continuar);
        imagenPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Play always replaces the timer: the old one is cancelled first so two timers
                // never tick together, then a new one runs from timeRemaining.
                gifImageView.startAnimation();
                isPaused = false; // Detiene la pausa para poder continuar el cronómetro
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick logic as the first timer in onCreate; a change to one must be made to
                // the other.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) { // Verificar si la actividad está en pausa o cancelada
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 35 the divisor is 350, so 35000 ms left gives 100 and
                            // 17500 ms gives 50: the value falls from 100 to 0 as time runs out.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Saved on every active tick so a pause loses at most one 100 ms
                            // interval.
                            timeRemaining = millisUntilFinished;
                        } else {
                            // The tick that sees a pause or cancel stops this timer; resuming
                            // needs a new timer, which play creates.
                            cancel(); // Cancelar el temporizador si la actividad está en pausa o cancelada
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                if(sharedPref.getBoolean("voz", true)) {
                    String str = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(str);
                }
            }
        });

        ImageView imagenPausa = findViewById(R.id.pausa);
        imagenPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pause only sets the flag; the timer stops itself on its next tick and
                // timeRemaining keeps the last active value.
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz", true)) {
                    String str = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(str);
                }
                isPaused = true;
            }
        });

        // Going back and going forward each mark the screen as cancelled before starting the next
        // screen, so any tick still pending cancels its timer without touching views.
        ImageView imagenLeft = findViewById(R.id.left);
        imagenLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The spoken cue uses the current exercise name going back and the next name going
                // forward.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String str = getResources().getString(R.string.pausa);
                    String str2 = ejercicioName;
                    str = str + str2;
                    ttsManager.initQueue(str);
                }
                // Going back opens Pause_9, while going forward and the countdown finishing both
                // open Pause_10.
                Intent intent = new Intent(MainActivity9.this, Pause_9.class);
                startActivity(intent);
                overridePendingTransition(0, 0); // Para evitar la animación
                finish();
            }

        });

        ImageView imagenRight = findViewById(R.id.right);
        imagenRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String str = getResources().getString(R.string.pausa);
                    String str2 = ejercicioNext;
                    str = str + str2;
                    ttsManager.initQueue(str);
                }
                Intent intent = new Intent(MainActivity9.this, Pause_10.class);
                startActivity(intent);
                overridePendingTransition(0, 0); // Para evitar la animación
                finish();
            }

        });

        // ------- LOGICA PARA GENERAR UN CUADRO DE DIALOGO DE SALIDA -------
        ImageView imagenCerrarRutina = findViewById(R.id.buttonClose);

        // The exit dialog is only shown here; leaving the routine and cancelling the countdown
        // happen in its Salir button.
        imagenCerrarRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //compartir app
        ImageView sharebutton = findViewById(R.id.buttonShare);
        sharebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // A plain-text send intent wrapped in a chooser, so the user picks the target app;
                // the countdown is paused first.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // ----------------------------------------------------------------

        // Obtén una referencia a la ProgressBar
        progressBar = findViewById(R.id.progressBar);

        // Rota la ProgressBar 180 grados
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // -----------------TIEMPO DE EJERCICIO-----------------
        ttsManager = new TTSManager();
        // Initialised before the timer starts, since onFinish and the play handler both queue
        // speech through it.
        ttsManager.init(this);
        long milliSegundosTotales = duration * 1000;
        // The first countdown starts as soon as the screen is created, with no need to press play;
        // it ticks every 100 ms.
        countDownTimer = new CountDownTimer(milliSegundosTotales, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) { // Verificar si la actividad está en pausa o cancelada
                    // Integer division truncates, so 34900 ms left shows 34.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel(); // Cancelar el temporizador si la actividad está en pausa o cancelada
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }

        }.start();

        // The interstitial is created and first loaded here whether or not the user is subscribed;
        // whether it is shown is decided in the exit dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());

        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // When a shown ad is closed, the next one is requested at once so a later show has an ad
        // loaded.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    private AdView mBottomBanner;

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Restarts the countdown by clicking play, reusing its timer rebuild and spoken cue; the
        // flag is cleared first so this happens once per stop.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is paused here and marked for resume; one already paused by the
        // user stays paused after the screen comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    // Usa onBackPressed() para detectar cuando se presiona el botón de retroceso
    @Override
    public void onBackPressed() {
        // Realiza acciones adicionales cuando se presiona el botón de retroceso físico
        new DialogCerrarRutina(this);
        // Back does not leave the screen; it opens the exit dialog and pauses the exercise.
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only when a timer runs out without being cancelled; it plays the whistle and speaks
     * the next exercise when those preferences are on, then replaces this screen with Pause_10.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if(sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(MainActivity9.this.getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String str = getResources().getString(R.string.pausa);
            String str2 = ejercicioNext;
            str = str + str2;
            ttsManager.initQueue(str);
        }
        Intent intent = new Intent(this, Pause_10.class);
        startActivity(intent);
        overridePendingTransition(0, 0); // Para evitar la animación
        finish();
    }

    /*
       --- private void setUpBottomBanner  ---
       - carga el banner de inicio de la clase
     */
    private InterstitialAd mInterstitialAd;


    /**
     * Loads the bottom banner; it is called from onCreate only when no subscription flag is true.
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


    @Override
    public void onResume() {
        super.onResume();
        // The banner's pause, resume and destroy follow the activity's lifecycle so the ad view
        // does not keep running in the background.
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
     * Loads a fresh interstitial; it runs once at the end of onCreate and again after each one is
     * closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("89BEDEA68B70EB3ECB71E3F43E9D87A2")
                .build();

        // Load ads into Interstitial Ads
        mInterstitialAd.loadAd(adRequest);
    }

    // Logica para generar el cuadro de dialogo para salir de la rutina actual
    private class DialogCerrarRutina {
        /**
         * Builds and shows the exit dialog in its constructor, so creating the object is all a
         * caller does.
         */
        private DialogCerrarRutina(Context ctx) {
            final Dialog dialog = new Dialog(ctx);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can be dismissed by back or an outside tap, which leaves the
            // exercise paused just like the Continuar and close buttons do.
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout's own shape show instead of
            // the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This starts the class list screen and finishes this activity below.
                    Intent intent = new Intent(getApplicationContext(), Clase2ActivityNivel_1.class);
                    startActivity(intent);
                    // The interstitial is shown only when none of the three subscription keys is
                    // true, mirroring the banner check in onCreate.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true ) {
                        //do nothing
                    } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)==true) {
                        //do nothing
                    } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true ) {
                        //do nothing
                    } else {
                        mInterstitialAd.show();
                    }

                    // Marks the countdown cancelled before finishing, so a pending tick cancels
                    // its timer instead of updating views.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Continuar only closes the dialog; the countdown stays paused until play is pressed.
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
