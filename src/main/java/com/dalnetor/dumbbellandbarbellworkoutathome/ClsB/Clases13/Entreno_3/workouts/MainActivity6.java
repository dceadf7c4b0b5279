/*
 * Runs one timed exercise of a workout. It shows the exercise's animation and name, counts down 35
 * seconds with a shrinking progress bar and a seconds label, then opens the next pause screen. The
 * timer built in onCreate and those built by the continue button share timeRemaining, isPaused and
 * isCanceled. Pause, info, close and back only set flags, and a running timer cancels itself on
 * its next tick. Skipping back, skipping forward or finishing each may speak through TTS, open a
 * pause activity and finish this one; onStop and onStart resume a countdown that was interrupted
 * by leaving the screen.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.Clase13ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.pause.Pause_6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.pause.Pause_7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity6 extends AppCompatActivity {

    /**
     * Name of the private preferences file where subscription flags are stored as booleans keyed
     * by item id.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;


    private ProgressBar progressBar;
    private TextView textView;
    private int duration; // en segundos
    /**
     * Milliseconds still left, saved on every live tick; the continue button starts its new timer
     * from this value, so it must reflect the last tick before a pause.
     */
    private long timeRemaining;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart knows to resume it; a
     * countdown the user had already paused stays paused after returning.
     */
    private boolean resumeOnStart = false;

    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Checked on every tick: once true, the running timer cancels itself within about 100 ms.
     */
    private boolean isPaused = false;
    /**
     * Set by skip, exit and finish paths; like isPaused, it makes the next tick cancel the timer.
     */
    private boolean isCanceled = false;
    private AdView mBottomBanner;

    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app reads the file.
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
     * A missing key reads as false, so an item that was never saved counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(itemName, false);
    }

    public void saveSubscribeItemValueToPref(String item, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(item, value);
        // commit writes synchronously and blocks until the value is on disk.
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // The current exercise and the next one are fixed here; ejercicioNext is only used in
        // spoken announcements when moving forward.
        ejercicioName = getResources().getString(R.string.man_m3_22);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_22);
        ejercicioGif  = "man_m3_22.gif";
        ejercicioVideo = "N2RsY3175lM";
        ejercicioNext = getResources().getString(R.string.man_m3_1);


        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_03);
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The GIF is read from the app's assets into memory; if the asset cannot be opened,
            // the IOException is ignored and the screen runs without animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies so the anonymous click listener below can capture the values.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;


        ImageView ejer6 = findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view){
                gifImageView.stopAnimation();
                // Opening the detail screen pauses the timer; because isPaused is already true
                // when onStop runs, the countdown is not resumed automatically on return and the
                // user must press continue.
                isPaused = true;
                Intent i = new Intent(MainActivity6.this, DetailActCls.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", g);
                i.putExtra("video", v);
                startActivity(i);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String stringValue = "35";
        // Exercise length in seconds: 35, giving 35000 ms for the first timer.
        duration = Integer.parseInt(stringValue);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoGiantSet(MainActivity6.this);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner visibility depends only on the monthly flag: when it is true the banner is
        // hidden, whatever the nested biyearly and yearly checks find; otherwise an ad is
        // requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // hide bottom ads.
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                // hide bottom ads
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    // hide bottom ads
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancelling any earlier timer first keeps two timers from updating the same views
                // at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from the saved timeRemaining, e.g. 17400 ms if paused at that tick, so
                // the countdown continues instead of restarting at 35 seconds.
                countDownTimer = new CountDownTimer(timeRemaining, 100) { // 100ms de intervalo
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Dividing by duration*10 turns milliseconds into a percentage of the
                            // full length: with 35 s, 35000/350 = 100 at the start and 17500/350 =
                            // 50 halfway.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // Speak the message for the resume button
                if(sharedPref.getBoolean("voz", true)) {
                    String waitText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(waitText);
                }

            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz", true)) {
                    String pauseText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pauseText);

                }
                // The timer is not cancelled here; it stops itself on the next tick, and
                // timeRemaining keeps the value from the last live tick.
                isPaused = true;

            }
        });


        ImageView anterior = findViewById(R.id.left);
        anterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true; // Pausar el temporizador
                // Both flags are set so the running timer cancels itself instead of firing
                // onFinish after this activity has moved on.
                isCanceled = true; // Cancelar el temporizador

                if (sharedPref.getBoolean("voz", true)) {
                    String pausaText = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioName;
                    // The announcement joins the localized pause text with the name of the current
                    // exercise.
                    ttsManager.initQueue(pausaText + ejercicio);
                }

                // Cancelar el temporizador y cambiar a la actividad anterior
                Intent i = new Intent(MainActivity6.this, Pause_6.class);
                startActivity(i);
                // Passing 0, 0 disables the transition animation, so switching between exercise
                // and pause screens appears instant.
                overridePendingTransition(0, 0);
                // Finishing removes this exercise from the back stack, so back from the pause
                // screen does not return here.
                finish();
            }
        });

        ImageView siguiente = findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true; // Pausar el temporizador
                isCanceled = true;// Cancelar el temporizador

                if (sharedPref.getBoolean("voz", true)) {
                    String pausaText = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioNext;
                    // Unlike the back button, this announces the next exercise, matching what
                    // onCountdownFinish says when time runs out.
                    ttsManager.initQueue(pausaText + ejercicio);
                }

                // Cancelar el temporizador y cambiar a la actividad siguiente
                Intent i = new Intent(MainActivity6.this, Pause_7.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog only sets isPaused; if it is dismissed without exiting, the timer
                // stays stopped until the continue button is pressed.
                new DialogCerrarRutina(MainActivity6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing pauses the countdown like the info screen, so it is not resumed
                // automatically when the user comes back.
                gifImageView.stopAnimation();
                isPaused = true;
                // Create the intent for sharing the app
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain"); // Set the type of data being shared
                String appLink = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                String shareMessage = appLink;
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage); // Add the message with the link to the intent

                // Start the sharing activity
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, the bar drains in the opposite direction as the progress value
        // falls from 100 toward 0.
        progressBar.setRotation(180); // Invertir la orientación del progressBar
        textView = findViewById(R.id.timer);

        // The TTS manager is created after the listeners are set, which works because those
        // listeners and the timer callbacks only run after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Conversión de duración a milisegundos
        long millisInFuture = duration * 1000;

        countDownTimer = new CountDownTimer(millisInFuture, 100) { // 100ms de intervalo
            public void onTick(long millisUntilFinished) {
                // Every pause, skip, close and info action stops this timer through these
                // flags.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 34999 ms shows as 34.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared before the click so the resume happens only once per return to the
        // screen.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler, so the resume also restarts the GIF, builds a
            // new timer from timeRemaining and may speak the resume text.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still live is recorded for resuming; a paused or cancelled one
        // is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled at once instead of waiting for the next tick, so no tick runs while the
            // activity is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit confirmation instead of leaving directly.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Building an instance creates and shows the exit confirmation dialog; nothing else holds the
     * object.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets a tap outside or back dismiss the dialog, with the same effect
            // as the close and continue buttons.
            dialog.setCancelable(true);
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
                public void onClick(View view) {
                    // Setting isCanceled makes the paused timer's next tick cancel it rather than
                    // calling onCountdownFinish after exit.
                    isCanceled = true;
                    // Exit returns to the workout's main activity and finishes this screen.
                    Intent i = new Intent(getApplicationContext(), Clase13ActivityEntreno3.class);
                    startActivity(i);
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

    private void onCountdownFinish() {
        // The last tick can fire with up to 100 ms still left, so the bar is reset to empty
        // explicitly.
        progressBar.setProgress(0);

        // Reproducir el sonido del pito
        if(sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        // Decir el nombre del ejercicio
        if (sharedPref.getBoolean("voz", true)) {
            String pausaText = getResources().getString(R.string.pausa);
            String ejercicio = ejercicioNext;
            ttsManager.initQueue(pausaText + ejercicio);
        }

        // Continuar con el siguiente paso
        Intent i = new Intent(MainActivity6.this, Pause_7.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // The DEVICE_ID constant is registered as a test device, so requests from that device are
        // served test ads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequest);

        // Both listener callbacks are empty, so load and close events change nothing on screen.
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
        // The null checks cover the time before mBottomBanner is assigned in onCreate; a hidden
        // banner is still paused, resumed and destroyed with the activity.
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

    /**
     * Called before the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Destroying the banner when the activity is destroyed releases its ad resources.
            mBottomBanner.destroy();
        }
    }

}
