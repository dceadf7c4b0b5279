/*
 * A timed rest screen shown between exercises: it shows the coming exercise's title, animated GIF
 * and icons, counts down sixty seconds, then plays a whistle and/or speaks the exercise name and
 * opens the next exercise screen. The fields isPaused, isCanceled and timeRemaining hold the timer
 * state shared by the handlers. Pause-style actions only set flags; the running timer cancels
 * itself on its next tick, and the play icon builds a fresh timer from the saved milliseconds.
 * onStop and onStart reuse that same path. The arrows jump backward or forward, close and back
 * open a confirmation dialog, and a banner ad loads only when no subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_16.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_16.Clase12ActivityEntreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_16.DialogInfoClase9Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_16.workouts.MainActivity17;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_16.workouts.MainActivity18;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Activity that owns the countdown, the GIF view and the banner; every listener is an anonymous
 * class created in onCreate that reads and writes the fields below.
 */
public class Pause_18 extends AppCompatActivity {

    /**
     * Exercise texts and asset names resolved in onCreate. ejercicio0Name is spoken by the left
     * arrow and ejercicioName by the timer finish and the right arrow.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private AdView mBottomBanner;
    /**
     * Passed to the ad request builder as a test device id in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Private preference file (mode 0) that holds the subscription booleans, separate from the
     * default preferences that hold the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Opens the subscription preference file through the application context, so the result does
     * not depend on this activity instance.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false when the key was never stored, so a fresh install counts as unsubscribed and
     * shows the banner.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit() writes synchronously and blocks until the value is on disk.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /**
     * Default preferences, read for the "pito" (whistle) and "voz" (voice) switches; both default
     * to true when unset.
     */
    private SharedPreferences sharedPref;
    /**
     * Pause length in seconds; it is also the divisor scale for the progress value.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by every pause-like action; a tick that sees it cancels the timer instead of updating
     * the views.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through the arrows or the exit button, so onStop does not arm a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran; the play icon restarts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop only when the timer was running, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // The preparation title and the name spoken on finish both come from the same string
        // resource here.
        ejercicio0Name = getResources().getString(R.string.man_m6_7);
        ejercicioName = getResources().getString(R.string.man_m6_7);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m6_7);
        ejercicioGif = "man_m6_7.gif"; //GIF
        ejercicioVideo = "AETP48Un85M";//VIDEO - LINK DE YOUTUBE https://www.youtube.com/watch?v=…  LO UNICO QUE VA AQUI ES LO QUE HAY DESPUES DE '=' !!!!!!

        //PONER TITULO DEL EJERCICIO !!! IMPORTANTE !!!
        TextView title = (TextView) findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory before handing it to the view; on an
            // IOException the animation is left unset and the icon below stays visible.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException e) {
        }

        //POR SI NO SE PUEDE CARGAR EL GIF ICONO DE MUSCULO !!! IMPORTANTE !!!
        ImageView ejer18 = findViewById(R.id.ejer18);
        ejer18.setImageResource(R.drawable.ic_ejercicios);
        ejer18.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);//COLOR ICONO

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        // Final copies let the anonymous listener put these exact values into the detail intent
        // extras.
        final String titleText = ejercicioName;
        final String descText = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Tapping the info area pauses the countdown and opens the detail screen with title,
        // description, GIF asset name and video id as extras.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent detailIntent = new Intent(Pause_18.this, DetailActCls.class);
                detailIntent.putExtra("titulo", titleText);
                detailIntent.putExtra("desc", descText);
                detailIntent.putExtra("gif", gifName);
                detailIntent.putExtra("video", videoId);
                startActivity(detailIntent);
            }
        });

        /////////////////////////////////////////////////////////////////////////////////////////////////////////////
        //ADVIER !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden if any of the three subscription keys is true, and is loaded only
        // when all three are false.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }
        /////////////////////////////////////////////////////////////////////////////////////////////////////////////
        ///////////////////////////////////////////////////////////////////////////////////////////////////////////
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        final TextView textPause = findViewById(R.id.textPausa);
        textPause.setText(R.string.preparate);
        String valor = "60";
        // duration becomes 60, so the timer below starts at 60 * 1000 = 60000 ms.
        duration = Integer.parseInt(valor);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar half a turn makes it fill and drain from the opposite side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // The TTS manager is set up before any handler or timer queues speech.
        ttsManager.init(this);

        long timeInSeconds = duration;
        long timeInMs = timeInSeconds * 1000;

        //INFO EJERCICIO (ICON)
        final ImageView info2 = findViewById(R.id.buttonInfoClases);
        // The info icon pauses the countdown; building the dialog object is all the handler does
        // after that.
        info2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase9Entreno8 infoC1 = new DialogInfoClase9Entreno8(Pause_18.this);
            }
        });


        ///////ON START/////////////////
        countDownTimer = new CountDownTimer(timeInMs, 100) {
            // Ticks every 100 ms from 60000 ms. The seconds label uses integer division, so 59950
            // ms shows 59.
            @Override
            public void onTick(long millisUntilFinished) {
                // The flags are checked on each tick, and a tick that sees either flag calls
                // cancel(). timeRemaining therefore holds the value from the last tick that ran
                // before the pause.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration * 10 is 600, so 60000 ms gives 100 and 30000 ms gives 50: the share
                    // of the full pause left, in percent.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Whistle and voice each follow their own preference, so either, both or neither
                // may play before moving on.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String textoVoz = ejercicioName;
                    ttsManager.initQueue(textoVoz);
                }
                // Reset progress to 0
                progressBar.setProgress(0);
                // Handle timer finish event
                Intent intent = new Intent(Pause_18.this, MainActivity18.class);
                // finishAffinity() after starting the next screen clears this activity and those
                // below it with the same affinity, so back cannot return into the finished rest.
                startActivity(intent);
                // Desactivar la animación de transición de la actividad
                overridePendingTransition(0, 0);
                // Cerrar la actividad anterior para evitar volver a ella
                finishAffinity();
            }
        }.start();
        /////////////////////////////

        //CERRAR RUTINA (ICON X)
        ImageView salir = findViewById(R.id.buttonClose);
        // The close icon opens the exit dialog and pauses; dismissing the dialog leaves the timer
        // paused until play is tapped.
        salir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_18.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //COMPARTIR (ICON)
        ImageView compartir = findViewById(R.id.buttonShare);
        // Sharing pauses the countdown first, so it does not run out behind the chooser.
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome"); //ENLACE DIRECTO AL MARKET !!!
                sendIntent.setType("text/plain");

                // The chooser lets the user choose the target app each time instead of using a
                // default handler.
                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        //CONTINUAR (ICON PLAY)
        ImageView continuar = findViewById(R.id.continuar);
        // Resumes the countdown. It is also triggered by onStart after onStop stopped a running
        // timer.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String textoVoz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textoVoz);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The old timer is cancelled before the field is replaced, so two timers cannot
                // both tick and both finish. Both flags are already cleared above, so the new
                // timer's ticks are not cancelled at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from timeRemaining; for example, a pause seen at 42300 ms resumes at
                // 42300 ms. The handlers are the same as in the first timer, so the progress scale
                // and the finish path match.
                countDownTimer = new CountDownTimer(timeRemaining, 100) { //INFO PAUSA CONTADOR
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String textoVoz = ejercicioName;
                            ttsManager.initQueue(textoVoz);
                        }

                        // Reset progress to 0
                        progressBar.setProgress(0);
                        // Handle timer finish event
                        Intent intent = new Intent(Pause_18.this, MainActivity18.class);
                        startActivity(intent);
                        // Desactivar la animación de transición de la actividad
                        overridePendingTransition(0, 0);
                        // Cerrar la actividad anterior para evitar volver a ella
                        finishAffinity();

                    }

                }.start();
            }
        });

        //PAUSAR (ICON II)
        ImageView pause = findViewById(R.id.pausa);
        // Pausing only sets the flag; the current timer stops on its next tick and keeps
        // timeRemaining from the tick before.
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    gifImageView.stopAnimation();
                    isPaused = true;

                    // The spoken cue follows the voice setting, like the play and finish cues.
                    if (sharedPref.getBoolean("voz", true)) {
                        String textoVoz = getResources().getString(R.string.sn_pause);
                        ttsManager.initQueue(textoVoz);
                    }

                }
        });

        //FLECHA IZQUIERDA (ATRAS)
        final String eje0name = ejercicio0Name;
        ImageView left = findViewById(R.id.left);
        // The left arrow goes back to the previous exercise screen. It sets both flags so the old
        // timer cancels on its next tick and onStop does not arm a resume.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause the timer
                isPaused = true;
                // isCanceled distinguishes leaving the screen from a user pause in onStop.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textoVoz = eje0name;
                    ttsManager.initQueue(textoVoz);
                }

                // Handle left button click event
                Intent intent = new Intent(Pause_18.this, MainActivity17.class);
                // Unlike the finish path, this uses finish(), which ends only this activity.
                startActivity(intent);
                // Desactivar la animación de transición de la actividad
                overridePendingTransition(0, 0);
                // Cerrar la actividad anterior
                finish();
            }
        });

        //FLECHA DERECHA (SALTAR)
        ImageView right = findViewById(R.id.right);
        // The right arrow skips the rest of the pause and opens the same next screen that the
        // timer finish opens.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause the timer
                isPaused = true;
                // Both flags stop the old timer and keep onStop from arming a resume after this
                // activity is left.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textoVoz = ejercicioName;
                    ttsManager.initQueue(textoVoz);
                }

                // Handle right button click event
                Intent intent = new Intent(Pause_18.this, MainActivity18.class);
                startActivity(intent);
                // Desactivar la animación de transición de la actividad
                overridePendingTransition(0, 0);
                // Cerrar la actividad anterior
                finish();
            }
        });

    }//FIN ONCREATE!

    /**
     * The GIF restarts each time the screen becomes visible again, since onStop stops it.
     */
    @Override
    protected void onStart() {
        super.onStart();

        gifImageView.startAnimation();
        // The flag is cleared before the click, so one stop leads to one resume.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Stopping the timer while hidden keeps it from finishing and opening the next screen in the
     * background.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Only a timer that is running is stopped here; if the user already paused, it stays
        // paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }

    /**
     * Back opens the exit confirmation and pauses instead of leaving the screen straight away.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(Pause_18.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Creating an instance builds and shows the dialog; the caller keeps no reference to it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or pressing back dismisses the dialog like the close and continue
            // buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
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

            // Exit marks the pause as cancelled, so onStop does not arm a resume, then ends this
            // screen and opens the workout overview activity.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without this flag, onStop would see a paused-but-not-cancelled state, and a
                    // later onStart could resume the timer.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno16.class));
                }
            });

            // Continue only closes the dialog; the countdown stays paused until the play icon is
            // tapped.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Builds an ad request that marks DEVICE_ID as a test device and loads it into the banner;
     * both listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                //Here we can decide what to do when banner is Loaded
                //We can show a Toast message if we want
            }

            @Override
            public void onAdClosed() {
                //What we want to do when Ads is closed
            }
        });
    }

    /**
     * The next three overrides pass the activity's resume, pause and destroy events to the banner
     * view; the null checks cover a banner that was never looked up.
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


}
