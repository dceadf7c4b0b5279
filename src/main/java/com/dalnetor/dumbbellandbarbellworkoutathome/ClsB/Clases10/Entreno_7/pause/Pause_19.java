/*
 * Runs a 60-second rest countdown before the next exercise of a workout sequence. The screen shows
 * that exercise's name, an animated GIF read from assets, a seconds counter and a draining
 * progress bar. A CountDownTimer ticks every 100 ms while the shared isPaused and isCanceled flags
 * are both false. Any handler that sets either flag makes the next tick cancel the timer, and the
 * continuar button builds a fresh timer from timeRemaining. When a timer finishes it may whistle
 * and speak the exercise name, then opens MainActivity19; onStop and onStart pause and auto-resume
 * a running countdown, and the banner ad appears only without a stored subscription flag.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_7.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_7.Clase10ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_7.DialogInfoClase9Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_7.workouts.MainActivity18;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_7.workouts.MainActivity19;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_19  extends AppCompatActivity {

    private AdView mBottomBanner;
    /**
     * Registered with addTestDevice in setUpBottomBanner when the ad request is built.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private GifImageView gifImageView;

    /**
     * Subscription flags are read from this named file, while the "pito" and "voz" sound settings
     * come from the default shared preferences.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE.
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
     * Returns false for a key that was never stored, so without any saved subscription the banner
     * is loaded.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously and returns whether the write succeeded.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;
    private int duration;

    /**
     * Set by every interaction that halts the countdown; only the continuar handler clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves the screen by an arrow or the exit dialog; ticks then stop, and
     * onStop will not arm an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a running tick; continuar restarts the countdown from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop only when the countdown was running, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Name of the previous exercise, spoken when the left arrow goes back to MainActivity18.
        ejercicio0Name = getResources().getString(R.string.barra_m3_17);

        ejercicioName = getResources().getString(R.string.man_m3_11);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_11);
        // The asset file name is used both to load the GIF here and as the "gif" extra for the
        // detail screen.
        ejercicioGif = "man_m3_11.gif";
        ejercicioVideo = "HzSHOATeY6s";

        final TextView titulo_ejercicio = findViewById(R.id.titulo);
        titulo_ejercicio.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read the IOException is ignored; the screen and countdown
        // continue without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer = findViewById(R.id.ejer19);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints the icon's opaque pixels with colorRojo.
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(),
                R.color.colorRojo), PorterDuff.Mode.SRC_IN );

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        // Final copies so the anonymous click listener can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        final LinearLayout info_ejercicio = findViewById(R.id.info);
        info_ejercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Because isPaused is already true when this activity stops, onStop does not arm
                // resumeOnStart; after returning, the countdown stays halted until continuar is
                // pressed.
                isPaused = true;

                Intent intent;
                intent = new Intent(Pause_19.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //Anuncios
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Any one of the monthly, biyearly or yearly flags hides the banner; an ad is requested
        // only when all three are false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }else{
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
            }else{
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }else{
                    setUpBottomBanner();
                }
            }
        }

        final TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        /////ACA VA TODO EL DEL COUNTDOWNE !

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Rest length in seconds, parsed from a fixed string.
        String time = "60";
        duration = Integer.parseInt(time);

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains toward the opposite end.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // Initialize text to speech.
        ttsManager = new TTSManager();
        ttsManager.init(Pause_19.this);

        // 60 * 1000 = 60000 ms; the product is computed as an int and widened to long.
        long MILLIS = duration*1000;

        final ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno3(Pause_19.this);
            }
        });

        countDownTimer = new CountDownTimer(MILLIS, 100) {
            public void onTick(long millisUntilFinished) {

                // A pause does not stop the timer at once: the next tick, at most about 100 ms
                // later, sees the flag and cancels it, and timeRemaining keeps the value from the
                // last running tick.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished/1000));
                    // Divides by duration*10 to map the remaining time to a 0-100 scale; with
                    // duration 60 the divisor is 600, so 60000 ms gives 100 and 45300 ms gives 75.
                    int progress = (int) (millisUntilFinished/(duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelar el temporizador si la actividad está pausada o cancelada
                    cancel();
                }

            }
            public void onFinish() {
                // Both sound settings default to on when never stored.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String nextActivity = ejercicioName;
                    ttsManager.initQueue(nextActivity);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_19.this, MainActivity19.class);
                Pause_19.this.startActivity(intent);
                Pause_19.this.overridePendingTransition(0,0);
                // Starts MainActivity19 first, then finishes this activity and those below it in
                // the task that share its affinity, so back does not return to earlier screens.
                Pause_19.this.finishAffinity();
            }
        }.start();

        final ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the exit dialog also halts the countdown; dismissing the dialog does not
                // restart it.
                new DialogCerrarRutina(Pause_19.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing pauses the countdown because the chooser covers this screen.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true)){
                    String nextActivity = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(nextActivity);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Reanude el temporizador con el tiempo restante que se almacenó en la variable timeRemaining
                long timeToResume = timeRemaining;

                // Inicie un nuevo temporizador con el tiempo restante
                if (countDownTimer != null) {
                    // The old timer is cancelled before the replacement is created, so two timers
                    // cannot both tick and both reach onFinish.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeToResume, 100) {

                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished/1000));
                            // The divisor still uses the full duration, so the bar continues from
                            // where it stopped; for example 24000 ms resumes at 24000/600 = 40.
                            int progress = (int) (millisUntilFinished/(duration*10));
                            progressBar.setProgress(progress);

                            // Guardar el tiempo restante en una variable para su uso posterior
                            timeRemaining = millisUntilFinished;

                        } else {

                            cancel();
                        }

                    }
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String nextActivity = ejercicioName;
                            ttsManager.initQueue(nextActivity);
                        }
                        progressBar.setProgress(0);

                        // Same ending as the first timer: go to MainActivity19 and close the
                        // screens below.
                        Intent intent = new Intent(Pause_19.this, MainActivity19.class);
                        Pause_19.this.startActivity(intent);
                        Pause_19.this.overridePendingTransition(0,0);
                        Pause_19.this.finishAffinity();
                    }
                }.start();
            }
        });

        final ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only sets the flag; the running timer cancels itself on its next tick.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)){
                    String nextActivity = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(nextActivity);
                }
            }
        });

        final ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Setting both flags stops the timer and keeps onStop from arming a resume while
                // this activity closes.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String nextActivity = ejercicio0Name;
                    ttsManager.initQueue(nextActivity);
                }
                Intent intent = new Intent(Pause_19.this, MainActivity18.class);
                Pause_19.this.startActivity(intent);
                Pause_19.this.overridePendingTransition(0,0);
                // Uses finish() rather than finishAffinity(), so earlier activities in the task
                // stay in place.
                Pause_19.this.finish();
            }
        });

        final ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Skips the remaining rest and opens the next exercise straight away.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String nextActivity = ejercicioName;
                    ttsManager.initQueue(nextActivity);
                }
                Intent intent = new Intent(Pause_19.this, MainActivity19.class);
                Pause_19.this.startActivity(intent);
                Pause_19.this.overridePendingTransition(0,0);
                Pause_19.this.finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF every time the screen becomes visible, because onStop stops it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continuar handler, so resuming also speaks sn_weiter and builds a new
            // timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was running gets auto-resumed; one the user paused stays paused
        // after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled here directly so it does not keep ticking while the screen is not visible.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the exit dialog and halts the countdown.
        new DialogCerrarRutina(Pause_19.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner(){

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // The listener callbacks are empty, so load and close events have no effect on this
        // screen.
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
    public void onResume()
    {
        super.onResume();
        // The AdView is forwarded pause, resume and destroy even when it was hidden for a
        // subscriber.
        if (mBottomBanner != null)
        {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (mBottomBanner != null)
        {
            mBottomBanner.pause();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (mBottomBanner != null)
        {
            mBottomBanner.destroy();
        }
    }

    private class DialogCerrarRutina{
        private DialogCerrarRutina(final Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside touch dismisses the dialog, leaving the countdown halted until
            // continuar is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir= dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar= dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closing the dialog does not restart the countdown.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Setting isCanceled first keeps any further tick from updating the views
                    // while this activity finishes and Clase10ActivityEntreno7 opens.
                    isCanceled = true;
                    Pause_19.this.finish();
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno7.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Like the close icon, this only dismisses; the user resumes with the
                    // continuar control.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

}
