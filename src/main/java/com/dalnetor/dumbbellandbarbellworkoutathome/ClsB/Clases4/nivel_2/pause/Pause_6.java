/*
 * Runs a 10-second get-ready countdown before an exercise in a workout sequence, shows that
 * exercise's animation from assets, and opens the next exercise screen when the countdown ends. A
 * CountDownTimer ticks every 100 ms and updates the text and progress bar only while the isPaused
 * and isCanceled flags are both false, saving the remaining milliseconds in the timeRemaining
 * field. Button handlers, the close dialog and onStop pause it just by setting these flags, and
 * the next tick then cancels the timer. Resuming always builds a new timer from the saved
 * timeRemaining. Subscription flags decide whether ads are loaded, and the default preferences
 * hold the whistle and voice toggles.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_2.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_2.Clase4ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_2.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_2.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {

    /**
     * Preferences file that holds the subscription booleans, opened in private mode (0) by both
     * accessors below.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * ejercicio0Name is announced when going back to MainActivity5; the other four describe the
     * upcoming exercise and are passed to the detail screen.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    /**
     * Fetches the preferences object on every call; no instance is kept in a field.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref;
        pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never stored, so an unknown subscription counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String KEY_FLAG) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(KEY_FLAG, false);
    }

    /**
     * commit() writes synchronously and returns only after the value is stored.
     */
    public void saveSubscribeItemValueToPref(String KEY_FLAG, boolean isSubscribed) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(KEY_FLAG, isSubscribed).commit();
    }
    private TextView textView;
    /**
     * Countdown length in seconds; the progress formula divides by duration * 10, so progress runs
     * from 100 down to 0.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    // Variables para el control del estado de la pausa
    private boolean isPaused = false;
    /**
     * Set when the user leaves the screen through an arrow or the exit dialog, and cleared only by
     * Continuar.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a running tick; Continuar restarts the countdown from this
     * value. It stays 0 until such a tick has run.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes a countdown the system
     * interrupted but leaves one the user paused alone.
     */
    private boolean resumeOnStart = false;



    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait regardless of device rotation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        ejercicio0Name = getResources().getString(R.string.barra_m7_4);
        ejercicioName = getResources().getString(R.string.barra_m7_19);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_19);
        ejercicioGif = "barra_m7_19.gif";
        ejercicioVideo = "-oDea5RXQwg";

        //el titulo
        TextView textTitulo = (TextView) findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);

        //gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF is read whole into a byte array; if the asset cannot be opened, the exception is
        // ignored and the view shows no animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        //el icono
        ImageView iconEjercicios = (ImageView) findViewById(R.id.ejer6);
        iconEjercicios.setImageResource(R.drawable.ic_ejercicios);
        iconEjercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //large icon
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_04);

        // Final locals captured by the info listener, holding the values the fields have at this
        // point.
        final String titulo = (ejercicioName), desc = (ejercicioDesc), gif = (ejercicioGif), video = (ejercicioVideo);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //detener el gif
                gifImageView.stopAnimation();
                // The countdown stops at its next tick. When the detail screen covers this one,
                // onStop sees isPaused already set and does not arm resumeOnStart, so on return
                // the countdown waits for Continuar.
                isPaused = true;
                Intent intent = new Intent(Pause_6.this, DetailActCls.class);
                intent.putExtra("titulo", (titulo) );
                intent.putExtra("desc", (desc) );
                intent.putExtra("gif", (gif) );
                intent.putExtra("video", (video) );
                startActivity(intent);
            }
        });

        //adbanner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);


        // The monthly flag alone decides between hiding and loading the banner; the nested
        // biyearly and yearly checks set the same GONE visibility again.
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

        TextView textoPausa = (TextView) findViewById(R.id.textPausa);
        textoPausa.setText(R.string.preparate);

        // Get shared Preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("10");

        // Progress bar counts down, so flip it
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // TTS Start
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Total time in milliseconds: 10 * 1000 = 10000. This local hides the timeRemaining field,
        // which the ticks update.
        final long timeRemaining = duration * 1000;


        ImageView infoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //detener el gif
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoSuperSet(Pause_6.this);
            }
        });

        // Ticks every 100 ms, so the seconds text and the progress bar change ten times a second.
        countDownTimer = new CountDownTimer(timeRemaining, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Verificar si la pausa está activa o si el temporizador fue cancelado
                if (!isPaused && !isCanceled) {
                    // Actualizar la UI con el tiempo restante
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 10 the divisor is 100: at 7500 ms left, progress is 75 and the
                    // text shows 7500 / 1000 = 7.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Guardar el tiempo restante
                    Pause_6.this.timeRemaining = millisUntilFinished;
                } else {
                    // Cancelling from inside onTick ends this timer; the time saved by the last
                    // running tick is kept for Continuar.
                    cancel(); // Cancelar el temporizador si está en pausa o cancelado
                }
            }

            // Plays the whistle, queues the next exercise name for speech, then opens
            // MainActivity6 with no transition animation; finishAffinity closes this activity
            // together with those below it in its task.
            @Override
            public void onFinish() {
                // Notify at end of pause
                if ((sharedPref.getBoolean("pito", true)))
                    SoundPool.playWhistle(getApplicationContext());

                // Text to speech
                if ((sharedPref.getBoolean("voz", true))) {
                    String nextExercise = ejercicioName;
                    ttsManager.initQueue(nextExercise);
                }

                // Reiniciar la barra de progreso
                progressBar.setProgress(0);
                // Abrir la pantalla de ejercicios
                Intent i = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(i);
                overridePendingTransition (0,0);
                finishAffinity();
            }
        }.start();

        //Crear botones
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's own Continuar only dismisses it, so the countdown stays paused
                // until this screen's Continuar is pressed.
                new DialogCerrarRutina(Pause_6.this);
                //detener el gif
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //detener el gif
                gifImageView.stopAnimation();
                // The countdown is paused while the share chooser is open and is not resumed on
                // return.
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //If Continuar button is clicked
        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text to speech
                if ((sharedPref.getBoolean("voz", true))) {
                    // Speaks the resume phrase before the countdown restarts.
                    String nextExercise = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(nextExercise);
                }
                // Reanudar el gif
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Reiniciar el contador
                final long timeRemaining = Pause_6.this.timeRemaining;
                // A new timer is started after the previous one is cancelled.
                if (countDownTimer != null) {
                    // Stops the old timer first so that two timers never update the same views.
                    countDownTimer.cancel();
                }
                // Tick handling matches the first timer, so a pause and resume can repeat any
                // number of times.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Verificar si la pausa está activa o si el temporizador fue cancelado
                        if (!isPaused && !isCanceled) {
                            // Actualizar la UI con el tiempo restante
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration is still the full length, so progress continues where it
                            // stopped: at 4300 ms left it shows 43.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Guardar el tiempo restante
                            Pause_6.this.timeRemaining = millisUntilFinished;
                        } else {
                            cancel(); // Cancelar el temporizador si está en pausa o cancelado
                        }
                    }

                    // Ends the same way as the first timer: whistle, voice, MainActivity6, then
                    // finishAffinity.
                    public void onFinish() {
                        // Iniciar el siguiente ejercicio
                        String nextExercise = ejercicioName;
                        // Text to speech
                        if ((sharedPref.getBoolean("pito", true)))
                            SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(nextExercise);
                        }
                        // Reiniciar la barra de progreso
                        progressBar.setProgress(0);
                        // Abrir la pantalla de ejercicios
                        Intent i = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(i);
                        overridePendingTransition (0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //If Pausa button is clicked
        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Detener el gif
                gifImageView.stopAnimation();
                // Only the flag is set here; the running timer cancels itself on its next tick.
                isPaused = true;

                if ((sharedPref.getBoolean("voz", true))) {
                    String nextExercise = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(nextExercise);
                }
            }
        });

        //If flecha left button is clicked
        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause timer
                isPaused = true;
                // Setting both flags makes any pending tick cancel and keeps onStop from arming
                // resumeOnStart while the screen is left.
                isCanceled = true;

                // Text to speech
                if ((sharedPref.getBoolean("voz", true))) {
                    // Announces the previous exercise, the one MainActivity5 shows.
                    String nextExercise = ejercicio0Name;
                    ttsManager.initQueue(nextExercise);
                }

                // Abrir la pantalla de ejercicios
                Intent i = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finish() closes only this activity, unlike the finishAffinity used when the
                // countdown completes.
                finish();
            }
        });


        //If flecha right button is clicked
        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause timer
                isPaused = true;
                isCanceled = true;

                // Text to speech
                if ((sharedPref.getBoolean("voz", true))) {
                    String nextExercise = ejercicioName;
                    ttsManager.initQueue(nextExercise);
                }

                // Skipping forward opens the same screen that completing the countdown opens.
                Intent i = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(i);
                overridePendingTransition (0,0);
                finish();
            }
        });

        // Interstitial ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // First load, so an ad may already be loaded when the exit dialog shows it.
        requestNewInterstitial();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation after returning to the screen and resumes a countdown paused by
        // onStop. One the user paused stays paused until Continuar is pressed.
        gifImageView.startAnimation();
        // performClick reuses Continuar's handler: voice phrase, cleared flags and a new timer
        // built from the saved timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Acts only on a running countdown; one already paused or cancelled is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once instead of waiting for the next tick to see the flag.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the close button: it shows the exit dialog and pauses the countdown
        // instead of leaving.
        new DialogCerrarRutina(Pause_6.this);
        //detener el gif
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Every request carries the DEVICE_ID test device; it is called at startup and after each
     * interstitial is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Called only when the monthly flag is false; both listener callbacks are empty.
     */
    private void setUpBottomBanner(){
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
        // Forwards the lifecycle to the banner so it resumes with the screen.
        if(mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the banner while the screen is not in the foreground.
        if(mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the banner's resources when the activity is destroyed.
        if(mBottomBanner != null)
            mBottomBanner.destroy();
    }

    /**
     * Creating an instance builds and shows the dialog at once; callers keep no reference to it.
     */
    private class DialogCerrarRutina
    {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // Ocultar titulo
            // Dismissing with Back, like the X button, leaves the countdown paused as the caller
            // left it.
            dialog.setCancelable(true); // Permitir cerrar con BACK
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the class screen and finishes this activity below. The countdown is
                    // halted only through isCanceled.
                    startActivity(new Intent(getApplicationContext(), Clase4ActivityNivel_2.class));
                    // Show Ad
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Any tick still pending cancels its timer, and finish() closes this screen
                    // above Clase4ActivityNivel_2, which was started just before.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog; the countdown resumes through this screen's
                    // Continuar button.
                    dialog.dismiss();
                }
            });
            // Displays the dialog on screen.
            dialog.show();
        }
    }
}
