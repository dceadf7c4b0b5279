/*
 * Runs a 60-second rest screen before an exercise. It shows the exercise name and animated GIF,
 * counts down with a text timer and a progress bar, and at zero plays a whistle, speaks the
 * exercise name and opens MainActivity11 while finishing the task's earlier activities. The pause,
 * resume, back, forward, share, info and close controls act on two shared flags, isPaused and
 * isCanceled, which the running timer checks on each tick before cancelling itself. timeRemaining
 * keeps the last remainder so the resume control can build a fresh timer from it, and onStop and
 * onStart use resumeOnStart to hold a running countdown while hidden. Subscription flags in a
 * private preferences file decide whether the bottom ad banner loads.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_13.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_13.Clase12ActivityEntreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_13.DialogInfoClase9Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_13.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_13.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Actividad Pause muestra ejercicio actual
 * cuenta atrás para el  siguiente ejercicio
 * GIF del ejercicio detalle
 * botones cambiar ejercicio
 **/

public class Pause_11 extends AppCompatActivity {
    /**
     * Rest length in seconds, set to 60 in onCreate; it sets the timer length and also scales the
     * progress bar.
     */
    private int duration;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TextView textView;
    /**
     * Created and initialized in onCreate before any timer callback or button can queue speech.
     */
    private TTSManager ttsManager = null;
    /**
     * Controls that halt or leave the countdown set this; the tick handler then cancels the timer,
     * so the countdown stops at the next 100 ms tick rather than at once.
     */
    private boolean isPaused = false;
    /**
     * Set when moving to another screen or ending the routine; like isPaused it makes the next
     * tick cancel, and only the resume control clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last live tick, used as the length of the timer the resume control
     * builds; it stays 0 until the first tick arrives.
     */
    private long timeRemaining = 0;
    /**
     * The resume control replaces this field, so onStop always cancels whichever timer is current.
     */
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop paused a running countdown; onStart uses it once, so a countdown the
     * user paused stays paused.
     */
    private boolean resumeOnStart = false;

    /**
     * Private preferences file that stores subscription flags keyed by product id.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to the ad request builder as a test device id.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    /**
     * Mode 0 is MODE_PRIVATE, so only this app can read the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any product id that was never saved.
     */
    public boolean getSubscribeItemValueFromPref(String productId) {
        boolean isSubscribedItem = getPreferenceObject().getBoolean(productId, false);
        return isSubscribedItem;
    }

    /**
     * commit() writes synchronously and returns a success flag, which is not checked here.
     */
    public void saveSubscribeItemValueToPref(String productId, boolean value) {
        getPreferenceEditObject().putBoolean(productId, value).commit();
    }

    GifImageView gifImageView;

    /**
     * ejercicio0Name is spoken when going to MainActivity10 and ejercicioName when going forward
     * or when the rest ends; here both come from the same string resource.
     */
    String ejercicio0Name,ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.man_m1_20);
        ejercicioName = getResources().getString(R.string.man_m1_20);

        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_20);
        // Asset name, read below for the GIF and also passed to the detail screen.
        ejercicioGif = "man_m1_20.gif";
        ejercicioVideo = "P_jkzJaUPWI";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF is read into a byte array because GifImageView takes bytes; if the asset
        // cannot be read, the view stays empty and the rest of the screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // sin GIF si el asset no se puede leer
        }

        ImageView ejer11 = findViewById(R.id.ejer11);
        ejer11.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN paints every opaque pixel of the icon in the red color.
        ejer11.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN );

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);
        // Final copies so the anonymous listener below can capture them.
        final String  titu = ejercicioName;
        final String  desc = ejercicioDesc;
        final String  gifs = ejercicioGif;
        final String  video = ejercicioVideo;
        LinearLayout enlace = findViewById(R.id.info);
        // Opening the detail screen pauses the countdown, and it does not resume on return,
        // because onStop only sets resumeOnStart for a countdown that is still running.
        enlace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent ii = new Intent(Pause_11.this, DetailActCls.class);
                ii.putExtra("titulo", titu);
                ii.putExtra("desc", desc);
                ii.putExtra("gif", gifs);
                ii.putExtra("video", video);
                startActivity(ii);
            } });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides whether an ad loads; the biyearly and yearly checks sit
        // inside it and hide the banner again.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }

            }
        } else{
            setUpBottomBanner();}

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        /** Valores Preferencias **/

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        /** Tiempo descanso **/

        duration = Integer.parseInt("60");

        /** BARRA PROGRESO **/

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so as the progress value falls it empties from
        // the opposite end.
        progressBar.setRotation(180);

        /** CUENTA ATRAS EJERCICIO **/

        textView = (TextView) findViewById(R.id.timer);

        /** VOZ DESCANSO **/

        ttsManager = new TTSManager();
        ttsManager.init(this);

        /** CUENTA ATRAS DESCANSO **/

        long duracion_progressBarBen = (duration*1000);

        // The info dialog pauses the countdown; it stays paused until the resume control is
        // pressed.
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno5(Pause_11.this);
            }
        });

        /** BARRA PROGRESO **/

        countDownTimer = new CountDownTimer(duracion_progressBarBen, 100) {

            // Called with the time left at the 100 ms interval given above; while either flag is
            // set it cancels instead of updating the views.
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 59,950 ms shows 59 and the last second shows
                    // 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // The divisor is duration times 10, which is 600 for a 60-second rest, so
                    // 60,000 ms gives 100, 30,000 gives 50 and anything under 600 gives 0.
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);

                    // Saved only on live ticks, so after a pause it holds the remainder from the
                    // last tick shown.
                    timeRemaining = millisUntilFinished;
                }
            }

            // The whistle and the voice depend on the "pito" and "voz" settings, both true when
            // unset, and the voice announces the exercise about to start.
            @Override
            public void onFinish() {

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String str =  ejercicioName;
                    ttsManager.initQueue(str);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity finishes this activity and the ones below it in the task that
                // share its affinity, so back from MainActivity11 does not return to this rest
                // screen.
                finishAffinity();
            }
        }.start();

        // Shows the close confirmation and pauses; if the dialog is dismissed, the countdown stays
        // paused.
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(v -> {
            new DialogCerrarRutina(Pause_11.this);
            gifImageView.stopAnimation();
            isPaused = true;
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(v -> {
            gifImageView.stopAnimation();
            isPaused = true;
            // Sends fixed plain text through the system chooser; the countdown stays paused
            // afterwards.
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
            startActivity(Intent.createChooser(shareIntent, "Share with"));
        });

        ImageView continuar = findViewById(R.id.continuar);
        // Resumes by clearing both flags and starting a new timer from timeRemaining; onStart also
        // reaches this code through performClick.
        continuar.setOnClickListener(v -> {
            if (sharedPref.getBoolean("voz", true)) {
                String str = getResources().getString(R.string.sn_weiter);
                ttsManager.initQueue(str);
            }

            gifImageView.startAnimation();
            isPaused = false;
            isCanceled = false;
            // Reanudar el temporizador
            long timeRemainingCopy = timeRemaining;
            if (countDownTimer != null) {
                // Cancelling the old timer keeps two countdowns from updating the same views.
                countDownTimer.cancel();
            }
            countDownTimer = new CountDownTimer(timeRemainingCopy, 100) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (isPaused || isCanceled) {
                        cancel();
                    } else {
                        textView.setText(String.valueOf(millisUntilFinished / 1000));

                        int progress = (int) (millisUntilFinished / (duration*10));
                        progressBar.setProgress(progress);

                        timeRemaining = millisUntilFinished;
                    }
                }

                // Same end steps as the first timer: sound, speech, MainActivity11 and
                // finishAffinity.
                @Override
                public void onFinish() {
                    if (sharedPref.getBoolean("pito", true)) {
                        SoundPool.playWhistle(getApplicationContext());
                    }
                    if (sharedPref.getBoolean("voz", true)) {
                        String str =  ejercicioName;
                        ttsManager.initQueue(str);
                    }
                    progressBar.setProgress(0);
                    Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finishAffinity();
                }
            }.start();
        });

        ImageView pausa = findViewById(R.id.pausa);
        // Pausing only sets the flag, so the timer cancels itself at its next tick, and
        // timeRemaining keeps the value from that tick.
        pausa.setOnClickListener(v -> {
            gifImageView.stopAnimation();
            isPaused = true;
            if (sharedPref.getBoolean("voz", true)) {
                String str = getResources().getString(R.string.sn_pause);
                ttsManager.initQueue(str);
            }
        });

        ImageView left = findViewById(R.id.left);
        // Setting both flags stops the timer before moving to MainActivity10; it speaks
        // ejercicio0Name.
        left.setOnClickListener(v -> {
            isPaused = true;
            isCanceled = true;
            if (sharedPref.getBoolean("voz", true)) {
                String str =  ejercicio0Name;
                ttsManager.initQueue(str);
            }
            Intent myIntent = new Intent(Pause_11.this, MainActivity10.class);
            startActivity(myIntent);
            overridePendingTransition(0, 0);
            // Only this activity finishes here, unlike the finishAffinity call when the rest runs
            // out.
            finish();
        });

        ImageView right = findViewById(R.id.right);
        // Skips the rest of the pause and goes to the same screen the timer opens at zero.
        right.setOnClickListener(v -> {
            isPaused = true;
            isCanceled = true;
            if (sharedPref.getBoolean("voz", true)) {
                String str =  ejercicioName;
                ttsManager.initQueue(str);
            }
            Intent myIntent = new Intent(Pause_11.this, MainActivity11.class);
            startActivity(myIntent);
            overridePendingTransition(0, 0);
            finish();
        });
    }

    /**
     * The constructor builds and shows the dialog, and no caller keeps the instance; as an inner
     * class, its buttons can set isCanceled and finish this activity.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background lets the layout's own shape show without the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonCancel = dialog.findViewById(R.id.buttonSalir);
            Button buttonOk = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Ends the routine: the cancel flag stops any timer tick, this activity finishes, and
            // Clase12ActivityEntreno13 opens.
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                 public void onClick(View v) {
                     isCanceled = true;
                     finish();
                     startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno13.class));

                }
            });

            // Only dismisses, so the countdown paused by the caller stays paused until the resume
            // control is pressed.
            buttonOk.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }


    /** GIF **/

    @Override
    protected void onStart() {
        super.onStart();
        // This restarts the GIF every time the activity becomes visible, regardless of isPaused.
        // A countdown paused by onStop resumes; one the user paused stays paused.
        gifImageView.startAnimation();
        // Resuming goes through the resume control, so it also speaks the resume prompt when "voz"
        // is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is held here; one that is already paused or cancelled is left
        // as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once rather than waiting for a tick to see the flag.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the close confirmation instead of leaving, and it pauses the countdown.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds a request that marks DEVICE_ID as a test device, loads it into the banner, and sets a
     * listener whose callbacks do nothing.
     */
    private void setUpBottomBanner() {
        String deviceId = DEVICE_ID;
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(deviceId)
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
        // Each lifecycle hook forwards to the banner and skips the call if the view was not found.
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
