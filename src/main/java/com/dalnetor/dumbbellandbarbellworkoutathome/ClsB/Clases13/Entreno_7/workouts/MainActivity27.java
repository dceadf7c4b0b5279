/*
 * Runs one timed exercise of a giant-set routine: it shows the exercise title, picture and looping
 * GIF, then counts down 35 seconds on a text label and a progress bar. Pause, info, share and
 * close actions set isPaused, and the running timer cancels itself on its next tick. Continue then
 * builds a new timer from timeRemaining. Subscription flags stored in preferences decide whether a
 * banner is loaded and whether an interstitial is shown on exit. Spoken cues and a whistle depend
 * on the "voz" and "pito" settings, both defaulting to on.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.Clase13ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.pause.Pause_27;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity27 extends AppCompatActivity {

    /**
     * Name of the private preferences file that holds the subscription flags read by
     * getSubscribeItemValueFromPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Added as a test device to both the banner and the interstitial ad requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Created near the end of onCreate; every click handler that speaks uses it, which works
     * because clicks can only arrive after onCreate returns.
     */
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds; both the initial timer length (duration * 1000 ms) and the
     * progress divisor (duration * 10) come from it.
     */
    private int duration;
    private boolean isPaused = false;
    /**
     * Set by the exit paths so that a timer still running cancels itself even if isPaused is later
     * cleared.
     */
    private boolean isCanceled = false;
    /**
     * Continue reads this value, which onTick updates, to restart the countdown where it stopped.
     */
    private long timeRemaining = 0; // Tiempo que quedaba cuando se pausó
    /**
     * Only one timer should run at a time; continue cancels the previous one before replacing it,
     * and onDestroy cancels whichever is current.
     */
    private CountDownTimer countDownTimer;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    /**
     * Exercise title, description, GIF asset name and video id, filled in onCreate; the info
     * screen receives the same values as intent extras.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }

    /**
     * commit() writes synchronously, so a read right after sees the new value.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Establecer la orientación de la pantalla a vertical
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // Título del ejercicio
        String titulo = getResources().getString(R.string.man_m6_5);
        ejercicioName = titulo;
        // Descripción del ejercicio
        String desc = getResources().getString(R.string.Desc_man_m6_5);
        ejercicioDesc = desc;
        // Gif del ejercicio
        String gif = "man_m6_5.gif";
        ejercicioGif = gif;
        // Vídeo del ejercicio
        String video = "oDUJ_NeYJXw";
        ejercicioVideo = video;
        
        //Ponemos el título al ejercicio
        TextView titleTextView = (TextView) findViewById(R.id.titulo);
        titleTextView.setText(titulo);

        // Ponemos la imagen correspondiente al Giantset
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_07);

        //GIF del ejercicio
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is swallowed and the GIF view stays empty
        // while the rest of the screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //Intent para ver los detalles del ejercicio
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen stops the GIF and pauses the countdown; the four values
        // captured from onCreate are passed as extras.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity27.this);
                isPaused = true;
                Intent intent = new Intent(MainActivity27.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //Pone imagen de la máquina del ejercicio
        ImageView maquina = (ImageView) findViewById(R.id.ejer27);
        maquina.setImageResource(R.drawable.ic_tool_8);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 35 seconds.
        duration = Integer.parseInt("35");

        //Intent para ver información acerca del Giantset
        ImageView buttonInfoGiantSet = (ImageView) findViewById(R.id.buttonInfoClases);
        // Showing the giant-set info also pauses the timer; the user resumes it with the continue
        // button.
        buttonInfoGiantSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoGiantSet(MainActivity27.this);
            }
        });

        //Verificación si el usuario ha comprado la opción "Suscribirse" a la aplicación y mostrar u ocultar el banner de anuncio acordemente
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is loaded only when the monthly flag is false. When it is true, the banner is
        // hidden whatever the biyearly and yearly flags hold.
        boolean IsSubscribed = getSubscribeItemValueFromPref(SubsActivity.monthlyId);

        if (IsSubscribed) {
            mBottomBanner.setVisibility(View.GONE);
            boolean IsSubscribed2 = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);

            if (IsSubscribed2) {
                mBottomBanner.setVisibility(View.GONE);
                boolean IsSubscribed3 = getSubscribeItemValueFromPref(SubsActivity.yearlyId);

                if (IsSubscribed3) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        //Botón para continuar con el ejercicio al hacer click
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        // Resumes the countdown: it clears both flags and restarts the animation, then starts a
        // fresh timer of length timeRemaining.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancelling first stops two timers from updating the label and bar at once if
                // continue is pressed while counting.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        // A paused timer stops on its first tick after the flag is set and returns
                        // before writing timeRemaining, so the saved value is the last one seen
                        // while running.
                        if (isPaused || isCanceled) {
                            cancel();
                            return;
                        }
                        // Integer division truncates the label, so 34,950 ms remaining shows as
                        // 34.
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // Calculate the progress based on the remaining time
                        int progress = (int) ((millisUntilFinished) / (duration * 10));
                        // Set the progress on the ProgressBar
                        progressBar.setProgress(progress);
                        timeRemaining = millisUntilFinished;
                    }

                    @Override
                    public void onFinish() {
                        // This method will be called when the countdown is finished
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // "voz" is the voice-cue setting from the default preferences; a missing key
                // counts as on.
                if (sharedPref.getBoolean("voz", true)) {
                    // Construct messages
                    String messageSound = getResources().getString(R.string.sn_weiter);
                    // Sound
                    ttsManager.initQueue(messageSound);
                }
            }
        });

        //Botón para pausar el tiempo del ejercicio, detener la animación gif y avisar por voz
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // Pausing only stops the GIF, speaks the cue and sets isPaused. The timer stops itself on
        // its next tick.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    // Construct messages
                    String messageSound = getResources().getString(R.string.sn_pause);
                    // Sound
                    ttsManager.initQueue(messageSound);
                }
                // Continue reads timeRemaining as written by the last running tick.
                isPaused = true;
            }
        });

        //Botón para salir del ejercicio
        ImageView left = (ImageView) findViewById(R.id.left);
        // Leaving to the rest screen sets both flags so the timer stops, then opens Pause_27.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Construct pause messages
                    String messagePause = getResources().getString(R.string.pausa) + ejercicioName;
                    // Sound
                    ttsManager.initQueue(messagePause);
                }
                Intent intent = new Intent(MainActivity27.this, Pause_27.class);
                startActivity(intent);
                // Zero animation ids make the switch to the rest screen instant.
                overridePendingTransition(0,0);
                // Finishing removes this screen from the back stack, and onDestroy cancels the
                // timer.
                finish();
            }
        });

        //Botón oculto
        ImageView right = (ImageView) findViewById(R.id.right);
        // Only backward navigation is offered on this screen.
        right.setVisibility(View.GONE);

        //Botón para cerrar la rutina
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        // Closing asks for confirmation through DialogCerrarRutina and pauses the countdown
        // meanwhile.
        buttonClose.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new DialogCerrarRutina(MainActivity27.this);
                        gifImageView.stopAnimation();
                        isPaused = true;
                    }
                }
        );
        //Botón para compartir un enlace de la aplicación en Play Store
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Sends a plain-text store link through the system chooser; the countdown is
                // paused first.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain in the opposite direction as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Must be initialised before any click handler or onCountdownFinish can speak.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Función principal del cronómetro (contador)
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            // Progress is millisUntilFinished divided by duration * 10. With 35 s, 35,000 ms gives
            // 100, 17,500 ms gives 50, and 0 gives 0, so the bar runs from 100 down to 0.
            @Override
            public void onTick(long millisUntilFinished) {

                // Same self-cancel rule as the timer built by continue, so pausing works the same
                // before and after a resume.
                if (isPaused || isCanceled) {
                    cancel();
                    return;
                }
                textView.setText(String.valueOf(millisUntilFinished / 1000));
                // Calculate the progress based on the remaining time
                int progress = (int) ((millisUntilFinished) / (duration * 10));
                // Set the progress on the ProgressBar
                progressBar.setProgress(progress);
                timeRemaining = millisUntilFinished; // Actualiza el tiempo restante
            }

            @Override
            public void onFinish() {
                // This method will be called when the countdown is finished
                onCountdownFinish();
            }
        };

        // The countdown starts as soon as the screen is created, without waiting for a tap.
        countDownTimer.start();

        // Anuncio intersticial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The interstitial is loaded here but shown only by the exit button of the close dialog.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Carga un nuevo anuncio cuando se cierra el actual
        mInterstitialAd.setAdListener(new AdListener() {
            // Loads a new ad after each close, so the interstitial is ready again the next time it
            // is shown.
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again, for example after returning
        // from the detail screen. The timer stays paused until continue.
        gifImageView.startAnimation(); // Iniciar la animación GIF al inicio de la actividad
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation(); // Detener la animación GIF cuando la actividad no esté en primer plano
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the same close dialog as the close button and
        // pauses the timer.
        new DialogCerrarRutina(MainActivity27.this);
        gifImageView.stopAnimation(); // Detener la animación GIF cuando el usuario presione el botón de retroceso
        isPaused = true;
    }

    /**
     * Runs from the timer's onFinish. It sets the bar to 0, shows the end text, stops the GIF, and
     * plays a whistle and a spoken cue according to the settings.
     */
    private void onCountdownFinish() {
        // Update UI when countdown is finished
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();

        // "pito" is the whistle setting; a missing key counts as on.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            // Construct messages
            String messageSound = getResources().getString(R.string.end);
            // Sound
            ttsManager.initQueue(messageSound);
        }
    }

    /**
     * Builds a request marked with the test device and loads it into the interstitial. It is
     * called once from onCreate and again after each close.
     */
    private void requestNewInterstitial() {
        //Cargar un nuevo anuncio intersticial
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Called only from onCreate when the monthly subscription flag is false. Its listener
     * callbacks are empty.
     */
    private void setUpBottomBanner() {
        //Ejecutar anuncios para los usuarios que no hayan comprado la opción "Suscribirse" a la aplicación
        AdRequest bannerAdRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(bannerAdRequest);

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

        // The null check keeps this safe if the activity pauses or resumes before onCreate has
        // assigned the banner.
        if (mBottomBanner != null ) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mBottomBanner != null ) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // countDownTimer is always assigned in onCreate, so it is not null here.
        countDownTimer.cancel();

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //Diálogo para cerrar rutina
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            // Removing the features of Normal Dialogs
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or pressing back dismisses the dialog, the same as the close icon
            // and the continue button. The countdown stays paused until the user presses continue
            // on the main screen.
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Confirms leaving: it opens the routine screen and shows the interstitial when the
            // monthly flag is false. It then stops the timer and closes both the dialog and this
            // activity.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the routine screen; the dialog is dismissed and this one finished
                    // below.
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno7.class));

                    // Only the monthly flag decides the ad. The nested reads change nothing when
                    // it is true.
                    boolean IsSubscribed = getSubscribeItemValueFromPref(SubsActivity.monthlyId);

                    if (IsSubscribed) {
                        boolean IsSubscribed2 = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);

                        if (IsSubscribed2) {
                            boolean IsSubscribed3 = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        // Shown while the routine screen is starting, so the ad appears over it.
                        mInterstitialAd.show();
                    }

                    // Stops any timer that is still running on its next tick.
                    isCanceled = true;
                    dialog.dismiss();
                    // Dismissing before finish() removes the dialog window before the activity
                    // that owns it goes away.
                    finish();
                }
            });
            // Only dismisses the dialog; the countdown stays paused until the main continue button
            // is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
