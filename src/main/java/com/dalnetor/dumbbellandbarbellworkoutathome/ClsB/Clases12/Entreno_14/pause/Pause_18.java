/*
 * Runs a 60-second rest countdown before the next exercise, showing the exercise title, a GIF
 * loaded from assets and a progress bar, then opens the next workout screen when time runs out.
 * The countdown is steered through two shared flags, isPaused and isCanceled, which buttons,
 * dialogs and lifecycle callbacks set and which each timer tick checks before cancelling itself.
 * timeRemaining keeps the last tick's value so the continue button can build a fresh timer from
 * that point. If the screen is left while the timer runs, onStop pauses it and onStart restarts it
 * by clicking continue. Whistle and voice cues follow the default preferences, and the bottom ad
 * banner is loaded only when none of three subscription flags is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_14.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_14.Clase12ActivityEntreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_14.DialogInfoClase9Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_14.workouts.MainActivity17;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_14.workouts.MainActivity18;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_18 extends AppCompatActivity {

    /**
     * Registered as a test device in every ad request built by setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Name of the preferences file holding subscription flags, separate from the default
     * preferences that hold the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private android.content.SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE; the application context is used, so the preferences are
        // not tied to this activity's lifetime.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private android.content.SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }
    public boolean getSubscribeItemValueFromPref(String itemName) {
        android.content.SharedPreferences pref = getPreferenceObject();
        // An item that was never saved reads as false, so a missing flag counts as not subscribed.
        return pref.getBoolean(itemName, false);
    }
    public  void saveSubscribeItemValueToPref(String itemName, boolean value)
    {
        android.content.SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(itemName, value);
        // commit writes synchronously before returning; its boolean result is ignored.
        editor.commit();
    }

    /**
     * ejercicio0Name is spoken when going back; ejercicioName is the title and is spoken on finish
     * and on going forward.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;

    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private int duration;
    private AdView mBottomBanner;

    /**
     * Set by every button that stops the countdown; ticks check it and cancel their own timer.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving this screen, so any tick still pending stops its timer.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran; stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown; onStart reads it once and clears
     * it.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //bloquear vertical
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        //TODO variables
        {
            ejercicio0Name = getResources().getString(R.string.man_m9_7);

            // Both names come from the same string resource, so the back and forward buttons
            // announce the same text.
            ejercicioName = getResources().getString(R.string.man_m9_7);

            ejercicioDesc = getResources().getString(R.string.Desc_man_m9_7);

            ejercicioGif = "man_m9_7.gif";

            ejercicioVideo = "P0K-WxUm-OA";

        }

        //TODO Nombre del Ejercicio
        final TextView text_view = findViewById(R.id.titulo);
        text_view.setText(ejercicioName);

        //TODO Gif animation
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // If the asset cannot be read, the IOException is caught and setup goes on without an
            // animated GIF.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        //TODO Icono de ejercicios
        ImageView imageView = findViewById(R.id.ejer18);
        imageView.setImageResource(R.drawable.ic_ejercicios);
        imageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //TODO Image
        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_09);

        //TODO Boton para información del ejercicio
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout buttonInfo = findViewById(R.id.info);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The timer stops at its next tick; onStop then finds isPaused already true and
                // does not arm resumeOnStart, so the user must press continue after returning.
                isPaused = true;

                //Intent para mostrar información del ejercicio
                Intent infoActivity = new Intent(Pause_18.this, DetailActCls.class);
                infoActivity.putExtra("titulo",titu);
                infoActivity.putExtra("desc",des);
                infoActivity.putExtra("gif",g);
                infoActivity.putExtra("video",v);
                startActivity(infoActivity);
            }
        });

        //anuncio publicidad
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        //pregunta si eres premium, de ser positivo quita la publicidad
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        }
        // if another subscription is active, remove ads

        else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
            //anuncio publicidad
            mBottomBanner.setVisibility(View.GONE);
        }
        // if another subscription is active, remove ads

        else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            //anuncio publicidad
            mBottomBanner.setVisibility(View.GONE);
        }
        else {
            setUpBottomBanner();
        }


        //TODO Título segun el ejercicio
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //TODO Preferences Counter
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //TODO timer segundos

            duration = Integer.parseInt("60");

            progressBar = (ProgressBar)findViewById(R.id.progressBar);
            // Rotating the bar by 180 degrees flips it visually, so it drains in the opposite
            // direction.
            progressBar.setRotation(180);
            textView = (TextView)findViewById(R.id.timer);

            ttsManager = new TTSManager();
            // The manager is set up here once; later cues go through initQueue.
            ttsManager.init(this);

            // 60 seconds becomes 60000 ms, the length of the first timer.
            long durationMs = duration * 1000;

        //TODO Informacion rutinas
        ImageView infoclases = findViewById(R.id.buttonInfoClases);
        infoclases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClase9Entreno6(Pause_18.this);

            }
        });

        //TODO time transcurrido
            countDownTimer = new CountDownTimer(durationMs, 100) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Pausing works by this check rather than by cancelling the timer directly, so
                    // a stop takes effect at the next tick.
                    if (isPaused || isCanceled) {
                        cancel();
                    } else {
                        // Integer division truncates, so 59950 ms shows as 59.
                        textView.setText(String.valueOf(millisUntilFinished / 1000));
                        // The divisor is duration * 10 = 600, so 60000 ms gives 100, 30000 ms
                        // gives 50 and anything under 600 ms gives 0.
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);
                        // Saved so the continue button can restart from this point.
                        timeRemaining = millisUntilFinished;
                    }

                }

                @Override
                public void onFinish() {

                    // The whistle and the spoken exercise name both play before moving on.
                    if (sharedPref.getBoolean("pito",true)) {
                        SoundPool.playWhistle(getApplicationContext());
                    }
                    if (sharedPref.getBoolean("voz",true)) {
                        String getTexto = ejercicioName;
                        ttsManager.initQueue(getTexto);
                    }
                    progressBar.setProgress(0);

                    Intent mainIntent = new Intent(Pause_18.this, MainActivity18.class);
                    startActivity(mainIntent);
                    overridePendingTransition(0, 0);
                    // finishAffinity closes this activity and those below it in the task with the
                    // same affinity, so going back from MainActivity18 does not return here.
                    finishAffinity();
                }
            }.start();

        //TODO Cerrar rutina anticipadamente
        ImageView close = findViewById(R.id.buttonClose);
        // Opening the exit dialog also pauses the countdown; the dialog's continue button only
        // dismisses it, so the timer stays stopped until continue is pressed here.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Cerrar rutina anticipadamente
                new DialogCerrarRutina(Pause_18.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //TODO Share social networks
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Sends a plain-text message through the system share chooser; the countdown is
                // paused first.
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");

                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");

                startActivity(Intent.createChooser(intent, "Share with"));

            }
        });

        //TODO Boton continuar
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Speaks the resume cue when voice is enabled.
                if (sharedPref.getBoolean("voz",true)) {
                    String getTexto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(getTexto);
                }

                gifImageView.startAnimation();
                isPaused = false;
                // Both flags are cleared so the new timer's ticks are not cancelled at once.
                isCanceled = false;

                // Example: paused at 42300 ms, the new timer runs 42300 ms, and the text and bar
                // continue from 42 and 70.
                long remainingTime = timeRemaining;
                if (countDownTimer != null) {
                    // The old timer is cancelled so two timers cannot tick and both fire onFinish
                    // and open the next screen.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {

                        // Like the first timer's finish, this path follows the "pito" and "voz"
                        // settings.
                        if (sharedPref.getBoolean("pito",true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String getTexto = ejercicioName;
                            ttsManager.initQueue(getTexto);
                        }

                        progressBar.setProgress(0);
                        Intent mainIntent = new Intent(Pause_18.this, MainActivity18.class);
                        startActivity(mainIntent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //TODO Boton pausa
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // The timer stops at its next tick; timeRemaining keeps the value to resume from.
                isPaused = true;

                if (sharedPref.getBoolean("voz",true)) {
                    String getTexto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(getTexto);
                }
            }
        });

        //TODO Boton anterior
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                // Both flags are set so the running timer cancels itself and onStop does not arm a
                // resume.
                isCanceled = true;

                if (sharedPref.getBoolean("voz",true)) {
                    String getTexto = ejercicio0Name;
                    ttsManager.initQueue(getTexto);
                }
                Intent intent = new Intent(Pause_18.this, MainActivity17.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // Only this activity is finished here, unlike the finishAffinity call at the end
                // of the countdown.
                finish();
            }
        });

        //TODO Boton siguiente
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz",true)) {
                    String getTexto = ejercicioName;
                    ttsManager.initQueue(getTexto);
                }
                Intent intent = new Intent(Pause_18.this, MainActivity18.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs after onCreate and on every return to the foreground, so the GIF restarts even when
        // the countdown is paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking continue restarts the countdown from timeRemaining and speaks the resume
            // cue if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is remembered; countDownTimer is always set in
        // onCreate before this runs.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //TODO Cerrar rutina anticipadamente con boton atras
    public void onBackPressed() {
        //Cerrar rutina anticipadamente
        new DialogCerrarRutina(Pause_18.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {

        // Runs only when no subscription flag is stored.
        AdRequest adBRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adBRequest);
        // The listener is attached after loadAd; both callbacks do nothing.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }


        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner view exists even when hidden for subscribers, so it is still resumed, paused
        // and destroyed with the activity.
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

    //TODO Cerrar rutina
    private class DialogCerrarRutina {

        /**
         * The constructor builds and shows the dialog; the created object itself is not kept.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a touch outside dismisses it, leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            //cancelar
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            //salir de la rutina
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Set before finishing so any pending tick cancels the timer and onStop does
                    // not arm a resume.
                    isCanceled = true;
                    finish();
                    // Opens the routine screen; calling it after finish still works because the
                    // activity is not yet destroyed.
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno14.class));

                }
            });
            //continuar con la rutina
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only closes the dialog; the countdown stays paused until continue is
                    // pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }
}
