/*
 * Runs one timed exercise of a workout sequence. It shows the exercise title and an asset GIF,
 * counts down 35 seconds on a text view and progress bar, and at the end plays a whistle, speaks
 * the next exercise and opens Pause_4. Every control that stops the countdown only sets isPaused
 * or isCanceled; the running timer sees the flag on its next tick and cancels itself, and the
 * continue button starts a new timer from timeRemaining. onStop and onStart use resumeOnStart to
 * pause and later resume. Subscription flags in MyPrfDB decide whether a banner loads and whether
 * an interstitial shows on exit.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_3.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_3.Clase8ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_3.pause.Pause_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_3.pause.Pause_4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * The timer state lives in fields because the click listeners, both anonymous timers and the
 * lifecycle callbacks all read and write the same flags.
 */
public class MainActivity3 extends AppCompatActivity {

    /**
     * Started in onCreate and onStart and stopped by every control that pauses and by onStop, so
     * the animation follows the countdown state.
     */
    private GifImageView gifImageView;

    /**
     * Exercise data is set once in onCreate: name and description from string resources, the GIF
     * asset file name, a video id handed to the detail screen, and the name of the exercise
     * announced after this one.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Created and initialised only near the end of onCreate; the listeners reach it when clicked,
     * after onCreate has returned.
     */
    private TTSManager ttsManager = null;
    private TextView textView;
    private ProgressBar progressBar;

    /**
     * Private preference file holding the subscription flags; the voice and whistle settings come
     * from the default preferences in sharedPref instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Pauses without leaving; when true, the next tick cancels its timer, and continue clears it.
     */
    private boolean isPaused = false;
    /**
     * Marks that the screen is being left; like isPaused it makes the next tick cancel, so a timer
     * still running cannot reach onFinish afterwards.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused; continue restarts from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Records across onStop and onStart that the app hid a running countdown, as opposed to a
     * pause the user chose.
     */
    private boolean resumeOnStart = false;
    /**
     * Total length in seconds; it scales both the first timer and the progress percentage.
     */
    private int duration;

    private SharedPreferences sharedPref;

    /**
     * Mode 0 is MODE_PRIVATE, so only this app can read the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getPreferenceObject().edit();
    }
    /**
     * Returns false for a key never stored, so a device with no recorded purchase is treated as
     * not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String pref) {
        return getPreferenceObject().getBoolean(pref, false);
    }
    /**
     * commit writes synchronously and returns a success result, which is not used here.
     */
    public void saveSubscribeItemValueToPref(String pref, boolean val) {
        getPreferenceEditObject().putBoolean(pref, val).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so rotating the device does not recreate the activity, which would
        // begin a new full countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // IMAGEN, TITULO y GIF
        ejercicioName = getResources().getString(R.string.man_m3_22);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_22);
        ejercicioGif = "man_m3_22.gif";
        ejercicioVideo = "N2RsY3175lM";
        ejercicioNext = getResources().getString(R.string.man_m3_1);
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_08);
        TextView tituloName = findViewById(R.id.titulo);
        tituloName.setText(ejercicioName);
        // Gif del ejercicio
        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory for setBytes; if the asset cannot be opened or
        // read, the exception is caught with no action and the view shows no animation while the
        // rest of the screen still works.
        InputStream inputStream = null;
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Variables DialogInfo
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String imgGif = ejercicioGif;
        final String videoId = ejercicioVideo;
        ImageView ejer3 = findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_tool_8);
        // Setting isPaused makes the running timer cancel on its next tick. Because isPaused is
        // already true when onStop runs for the detail screen, returning does not auto-resume; the
        // user taps continue.
        LinearLayout berty1 = findViewById(R.id.info);
        berty1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent mIntent = new Intent(MainActivity3.this, DetailActCls.class);
                mIntent.putExtra("titulo", title);
                mIntent.putExtra("desc", description);
                mIntent.putExtra("gif", imgGif);
                mIntent.putExtra("video", videoId);
                startActivity(mIntent);
            }
            }
        );

        // Configurar los ajustes de la aplicación
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // A 35-second exercise: duration * 1000L gives 35000 ms for the first timer and duration *
        // 10 gives a progress divisor of 350.
        duration = Integer.parseInt("35");

        //DIALOGO DE INFO CLASES
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // The info dialog pauses the countdown the same way; nothing here resumes it, so the user
        // taps continue afterwards.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View v) {
                                               gifImageView.stopAnimation();
                                               isPaused = true;
                                               new DialogInfoGiantSet(MainActivity3.this);
                                           }
                                       }
        );

        ///////////////////////////// Banner ////////////////////////////////////////////
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: when true the banner is hidden and never loaded, whatever
        // the biyearly and yearly flags hold, and the nested checks set the same GONE visibility
        // again; when false the banner is loaded.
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
        ///////////////////////////// Banner ////////////////////////////////////////////

        //Continuar rutina
        ImageView continuar = findViewById(R.id.continuar);
        // Builds a new timer from timeRemaining rather than restarting the cancelled one; both
        // flags are cleared first so the new timer's first tick is not cancelled.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long secondsRemaining = timeRemaining;
                // Cancelling the old timer before replacing the reference keeps a still-running
                // one from ticking alongside the new one, for example when continue is tapped
                // while not paused.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick logic as the first timer in onCreate, so a change to one belongs in
                // the other too.
                countDownTimer = new CountDownTimer(secondsRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pause, info, share, close and the skip buttons only set the flags, and
                        // the timer stops itself on its next tick, up to 100 ms later. Resuming
                        // starts a fresh timer from the last saved tick.
                        if (!isPaused && !isCanceled) {
                            // Actualizar el TextView con el tiempo restante
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Actualizar el progreso de la barra
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            // With duration 35 the divisor is 350, so 35000 ms gives 100, 17500 ms
                            // gives 50 and anything under 350 ms gives 0: the bar shows the share
                            // of the full exercise left, also after a resume.
                            progressBar.setProgress(progress);
                            // Guardar el tiempo restante para poder reanudarlo
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancelar el temporizador si se hace clic en el botón "Pausa"
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        // Llamar al método para realizar las tareas al finalizar
                        onCountdownFinish();
                    }
                }.start();

                // The "voz" setting defaults to true, so speech stays on until the setting is
                // stored as false; on resume it hands the sn_weiter string to the TTS manager.
                if (sharedPref.getBoolean("voz", true)) {
                    String locale = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(locale);
                }
            }
        });

        //Pausar rutina
        ImageView pausa = findViewById(R.id.pausa);
        // Only stops the GIF, speaks and sets the flag; the timer notices on its next tick, and
        // timeRemaining keeps the value of the last tick for continue.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String locale = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(locale);
                }
                isPaused = true;
            }
        });

        //Cuenta hacia atras y Pausa
        ImageView left = findViewById(R.id.left);
        // Steps back: both flags stop the countdown, the pausa string followed by this exercise's
        // name is spoken, and Pause_3 replaces this screen. overridePendingTransition(0, 0)
        // removes the switch animation, and finish drops this activity so back does not return to
        // it.
        left.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              isPaused = true;
              isCanceled = true;
              if (sharedPref.getBoolean("voz", true)) {
                  String locale = getResources().getString(R.string.pausa);
                  String textToSpeak = locale + ejercicioName;
                  ttsManager.initQueue(textToSpeak);
              }
              Intent iIcon = new Intent(MainActivity3.this, Pause_3.class);
              startActivity(iIcon);
              overridePendingTransition(0, 0);
              finish();
          }
        });
        //Cuenta hacia adelante y arribete
        ImageView right = findViewById(R.id.right);
        // Skips forward like the natural finish but without the whistle: announces the pausa
        // string and the next exercise, then replaces this screen with Pause_4.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String locale = getResources().getString(R.string.pausa);
                    String nextEjercicio = ejercicioNext;
                    String textToSpeaks = locale + nextEjercicio;
                    ttsManager.initQueue(textToSpeaks);
                }
                Intent iIcon = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(iIcon);
                overridePendingTransition(0,0);
                finish();
            }

        });
        //Cerrar rutina
        ImageView buttonClose = findViewById(R.id.buttonClose);
        // Opens the exit confirmation; isPaused holds the countdown while it is open.
        buttonClose.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View v) {
                                               new DialogCerrarRutina(MainActivity3.this);
                                               gifImageView.stopAnimation();
                                               isPaused = true;
                                           }
                                       }
        );
        //Compartir rutina
        ImageView buttonShare = findViewById(R.id.buttonShare);
        // Pauses and opens the system share chooser with a plain-text store link; returning keeps
        // the countdown paused.
        buttonShare.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View v) {
                                               gifImageView.stopAnimation();
                                               isPaused = true;

                                               Intent sendIntent = new Intent();
                                               sendIntent.setAction(Intent.ACTION_SEND);
                                               sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                                               sendIntent.setType("text/plain");

                                               Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                                               startActivity(shareIntent);
                                           }
                                       }
        );

        // These views and the TTS manager are assigned before the timer below starts, because its
        // first tick writes to textView and progressBar; the listeners above reach them only when
        // clicked.
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar is drawn mirrored as the percentage falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The long literal makes the multiplication use long arithmetic: 35 * 1000L = 35000 ms.
        long millisInFuture = duration * 1000L;
        // The 100 argument is the tick interval in milliseconds for the app's CountDownTimer
        // helper; each tick either updates the display or cancels this timer.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates the seconds shown: 34999 ms displays 34, and the
                // display reads 0 during the last second before onFinish.
                if (!isPaused && !isCanceled) {
                    // Actualizar el TextView con el tiempo restante
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Actualizar el progreso de la barra
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Guardar el tiempo restante para poder reanudarlo
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelar el temporizador si se hace clic en el botón "Pausa"
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                //Llamar al método para realizar las tareas al finalizar
                onCountdownFinish();

            }
        }.start();

        ///////////////////// Anuncios experiencia inmersiva ///////////////////////////
        //Instanciamos un objeto InterstitialAd
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        //Añadimos el codigo de nuestro interstitial alojado en los archivos values/strings.xml
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        //Nos aseguramos de que el anuncio interstitial tenga el listener apropiado
        //para que se muestre fullscreen el anuncio intertitiial al tocar en el boton
        boolean isLoaded = mInterstitialAd.isLoaded();
        // After an interstitial is closed a new one is requested, so the next exit has an ad to
        // show.
        mInterstitialAd.setAdListener(new AdListener() {
                                          //Nos aseguramos tambien de que ante el evento 
                                          //de cerrado del anuncio, volvamos a realizar una nueva
                                          //peticion para cargar el siguiente anuncio que mostrar
                                          @Override
                                          public void onAdClosed() {
                                              requestNewInterstitial();
                                          }
                                      }
        );
        //Realizamos la peticion de un nuevo anuncio
        requestNewInterstitial();
    }

    //Sincronizar el Gif con la actividad
    @Override
    protected void onStart() {
        // The GIF restarts on every start, even while the countdown stays paused.
        super.onStart();
        gifImageView.startAnimation();
        // Resumes only when onStop paused a running countdown; the flag is cleared first, and
        // performClick runs the continue listener, which also announces resuming when voice is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown the user paused is left alone; a running one is marked for resume and
        // cancelled at once instead of waiting for its next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back is redirected to the exit dialog and super is not called, so back never closes the
        // activity directly; the dialog's exit button does that.
        new MainActivity3.DialogCerrarRutina(MainActivity3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Evento tic-tac de temporizador
    private void onCountdownFinish() {
        //Configuracion de los efectos tic-tac del temporizador
        progressBar.setProgress(0);
        // The bar is reset to 0 because the last tick may have left a small value such as 1; the
        // whistle plays when the "pito" setting is on, which is its default.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        //Configuracion de describir mediante voz la siguiente acción
        if (sharedPref.getBoolean("voz", true)) {
            // Speaks the pausa string followed by the next exercise name, the same text the
            // skip-forward button uses.
            String locale = getResources().getString(R.string.pausa);
            String nextEjercicio = ejercicioNext;
            String textToSpeaks = locale + nextEjercicio;
            ttsManager.initQueue(textToSpeaks);
        }

        // Moves on to Pause_4 without animation and finishes, so this exercise is not left on the
        // back stack.
        Intent iIcon = new Intent(this, Pause_4.class);
        startActivity(iIcon);
        overridePendingTransition(0, 0);
        finish();
    }

    ///////////////////////////// Banner ////////////////////////////////////////////
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    /**
     * Called only when the monthly flag is false; the listener callbacks are empty, so load
     * results do not change the screen.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest =
                new AdRequest.Builder()
                        .addTestDevice(DEVICE_ID)
                        .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
                                        @Override
                                        public void onAdClosed() {
                                            // Code to be executed when the ad is closed.
                                        }

                                        @Override
                                        public void onAdLoaded() {
                                            // Code to be executed when an ad finishes loading.
                                        }
                                    }
        );
    }
    @Override
    public void onResume() {
        super.onResume();
        // mBottomBanner is assigned in onCreate for every user, subscribers included, so these
        // callbacks forward resume, pause and destroy to the AdView whenever findViewById found
        // it.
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
    ///////////////////////////// Banner ////////////////////////////////////////////

    ///////////////////////////////////////////////////////////////////////////////////
    ////        Aqui se ejecuta el anuncio interstitial en lugar de banner        /////
    ///////////////////////////////////////////////////////////////////////////////////
    private InterstitialAd mInterstitialAd;
    //Generamos el metodo para ejecutar el anuncio interstitial
    private void requestNewInterstitial() {
        //Construimos una AdRequest con el código de los dispositivos para el testeo
        AdRequest adRequest =
                new AdRequest.Builder()
                        .addTestDevice(DEVICE_ID)
                        .build();
        //Cargamos en el objeto mInterstitialAd la configuración de anuncio especificada en adRequest
        mInterstitialAd.loadAd(adRequest);
    }

    //Creacion de DialogoMenu / referencia de los Ids de la imagenes y txt del cuadro de dialogo.
    private class DialogCerrarRutina {
        /**
         * Builds and shows the exit confirmation as soon as it is constructed, so callers use new
         * only for its effect and keep no reference. The dialog has no title bar, can be
         * cancelled, and has a transparent window background so the layout's own shape shows.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            // The close icon and the continue button only dismiss; the countdown stays paused
            // until the continue control on the main screen is tapped.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    dialog.dismiss();
                                                }
                                            });

            //Configuracion de listener del boton buttonSalir
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Opens the class screen; this one is finished below.
                    startActivity(new Intent(getApplicationContext(), Clase8ActivityEntreno3.class));
                    // The interstitial is shown only when the monthly flag is false; with it true
                    // nothing more happens, whatever the other two flags hold.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show(); //Mostramos el anuncio
                    }
                    // isCanceled makes a timer still running cancel on its next tick rather than
                    // reach onFinish and open Pause_4 after this screen has been left.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            //Configuracion de listener del boton buttonContinuar
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                                                   public void onClick(View v) {
                                                       dialog.dismiss();
                                                   }
                                               }
            );
            dialog.show();
        }
    }
}
