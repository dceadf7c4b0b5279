/*
 * Runs a ten-second rest countdown before a superset exercise, showing that exercise's name and
 * looping gif, then opens MainActivity24 when the count reaches zero. The fields isPaused,
 * isCanceled and timeRemaining are shared by the timer and every button. The timer checks the two
 * flags on each 100 ms tick and cancels itself once either is set, after saving the time left. The
 * continue button builds a new timer from timeRemaining. onStop and onStart pause and resume a
 * running count across the screen being hidden, while the arrow buttons and the close dialog leave
 * this screen.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18.Clase10ActivityEntreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18.workouts.MainActivity24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Each pause source (pause, info, share, close, back) only sets isPaused and stops the gif; the
 * running timer notices on its next tick and cancels itself.
 */
public class Pause_24 extends AppCompatActivity {
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;

    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by every pause source and cleared only by the continue button; continue ignores clicks
     * while this is false, so only one timer runs at a time.
     */
    private boolean isPaused = false;
    /**
     * Marks that the screen is being left, so a tick still queued cannot update the views and
     * onStop does not arrange a resume.
     */
    private boolean isCanceled = false;
    /**
     * Last milliseconds-left value seen on an unpaused tick; continue restarts from here, so a
     * pause costs at most one 100 ms tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the count was running, so onStart resumes automatically after the
     * screen returns, but not after a pause the user chose.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    /**
     * Reads the "MyPrfDB" file, which holds the subscription flags; the sound and voice switches
     * come from the default preferences instead.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
        return pref.edit();
    }

    /**
     * Returns false for a key never saved, so an unknown subscription shows the banner.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit() writes to disk before returning, so a later read in this process sees the value.
     */
    public void saveSubscribeItemValueToPref(String key, boolean val) {
        getPreferenceEditObject().putBoolean(key, val).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);
        // ejercicio0Name is spoken by the left arrow and ejercicioName by the finish and right
        // arrow, matching the screens each one opens.
        ejercicio0Name = getResources().getString(R.string.barra_m6_5);
        ejercicioName = getResources().getString(R.string.barra_m6_10);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m6_10);
        ejercicioGif = "barra_m6_10.gif";
        ejercicioVideo = "2UcTzFrPGJ0";

        /*Pongo el nombre del ejercicio en el titulo de esta actividad*/
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        /*Pongo el gif del ejercicio en la imagen de esta actividad*/
        gifImageView = findViewById(R.id.gifImageView);
        // The whole gif is read into memory for GifImageView; if the asset cannot be opened the
        // exception is swallowed and the image stays empty while the countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) { }

        ImageView calenda = findViewById(R.id.ejer24);
        calenda.setImageResource(R.drawable.ic_ejercicios);
        calenda.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),
                PorterDuff.Mode.SRC_IN);

        ImageView inforesu = findViewById(R.id.image);
        inforesu.setImageResource(R.drawable.clases_b_07);

        // Final copies let the anonymous listener below read the values.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View view){
                gifImageView.stopAnimation();
                // Stops the count while DetailActCls is in front; because the flag is already set,
                // onStop will not arrange a resume, so the user must press continue on return.
                isPaused = true;
                Intent i = new Intent(Pause_24.this, DetailActCls.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the branch: when it is false the banner is loaded, and
        // when it is true every path inside leaves the banner GONE.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        /*Poner texto de preparate*/
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String durationStr = "10";
        int durationInt = Integer.parseInt(durationStr);
        duration = durationInt;
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar shrink from the opposite side as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Integer product 10 * 1000 = 10000 ms, well inside int range.
        long durationMillis = durationInt * 1000;

        /*Boton de información*/
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoSuperSet(Pause_24.this);
            }
        });

        /*Esto es para el tiempo que se va a hacer el ejercicio: COUNTDOWN*/
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division shows whole seconds rounded down, e.g. 9 950 ms shows 9.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 10 the divisor is 100, giving a 0–100 scale: 10000 ms gives
                    // 100 and 4 550 ms gives 45.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // This is how a pause takes effect; the timer stops from inside itself, and
                    // onFinish does not run.
                    cancel();
                }
            }

                /*Cuando 'millisUntilFinished == 0' Entonces:
                    progress = 0        La barra se pone a 0
                    iniciar nueva activity con la siguiente duration y el siguiente ejercicio*/
            @Override
            public void onFinish() {
                // "pito" and "voz" default to true, so the whistle and the spoken name play unless
                // the user switched them off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String prepara = ejercicioName;
                    ttsManager.initQueue(prepara);
                }
                progressBar.setProgress(0);
                Intent i = new Intent(Pause_24.this, MainActivity24.class);
                startActivity(i);
                overridePendingTransition(0,0);
                // finishAffinity closes this activity along with the ones below it in the task, so
                // back from MainActivity24 does not return to this rest screen.
                finishAffinity();
            }
        }.start();

        /*Boton de cerrar*/
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is modal but the countdown is paused here too, so the time does not
                // run out behind it; dismissing the dialog leaves it paused until continue.
                new DialogCerrarRutina(Pause_24.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        /*Boton de compartir*/
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The link is shared as plain text through the system chooser; the count stays
                // paused afterwards.
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        /*Boton de continuar*/
        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                /*Si el contador sigue corriendo no se inicia otro*/
                if (!isPaused) {
                    return;
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String title = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(title);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Rebuilds the timer instead of resuming, since the timer has no resume; the old
                // one is cancelled first in case it has not yet cancelled itself.
                long remainingTimeInMillis = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTimeInMillis, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration stays 10, so the bar keeps the same 0–100 scale as the
                            // first timer.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same finish as the first timer, so a resumed count also ends on
                        // MainActivity24.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String prepara = ejercicioName;
                            ttsManager.initQueue(prepara);
                        }
                        progressBar.setProgress(0);
                        Intent i = new Intent(Pause_24.this, MainActivity24.class);
                        startActivity(i);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        /*Boton de pausa*/
        ImageView buttonPausar = findViewById(R.id.pausa);
        buttonPausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The spoken "pause" plays even if the count was already paused.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String title = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(title);
                }
            }
        });

        /*Left & Right: icons*/
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set first so that a tick still pending stops the timer before the
                // screen closes, and onStop does not arrange a resume.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String prepara = ejercicio0Name;
                    ttsManager.initQueue(prepara);
                }
                Intent i = new Intent(Pause_24.this, MainActivity23.class);
                startActivity(i);
                overridePendingTransition(0,0);
                // finish alone closes only this screen, unlike the finishAffinity used when the
                // count finishes.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the rest of the count and opens the same next screen the timer would.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String prepara = ejercicioName;
                    ttsManager.initQueue(prepara);
                }
                Intent i = new Intent(Pause_24.this, MainActivity24.class);
                startActivity(i);
                overridePendingTransition(0,0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the gif on each return; a paused count stays paused unless resumeOnStart was
        // set.
        gifImageView.startAnimation();
        // The flag is cleared before the click, so the resume runs once; the click passes the
        // isPaused check because onStop set it.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running count is paused here; if it was already paused or cancelled, the user's
        // choice is kept.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(Pause_24.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /*Control de botón cerrar la rutina*/
    private class DialogCerrarRutina {
        /**
         * Building the object shows the dialog; no reference is kept, and both the X and the
         * continue button only dismiss it, leaving the count paused.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick (View view){
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick (View view){
                    // isCanceled stops a tick still pending from touching the views, and onStop
                    // from arranging a resume, before Clase10ActivityEntreno18 opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno18.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick (View view){
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /*Banner Ad*/
    private void setUpBottomBanner() {
        // The builder marks DEVICE_ID as a test device; the listener only calls the base methods.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }
}
