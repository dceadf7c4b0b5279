/*
 * Runs a 60-second rest countdown before one exercise of a workout, showing the exercise's
 * animation, title and a shrinking progress bar. A chain of self-cancelling countdown timers
 * shares the isPaused, isCanceled and timeRemaining fields with the click handlers and lifecycle
 * callbacks: pausing sets a flag that makes the running timer cancel itself on its next tick, and
 * resuming builds a fresh timer from the last remaining time. When the countdown ends it can
 * whistle and speak the exercise name, depending on stored preferences, then opens the next screen
 * and finishes this task's activities. A bottom ad banner is shown unless a subscription flag is
 * stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_10.pause;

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
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_10.Clase9ActivityEntreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_10.DialogInfoClase9Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_10.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_10.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_3 extends AppCompatActivity {

    //IdsPau
    private GifImageView gifImageView;
    /**
     * Default preferences; only the "pito" (whistle) and "voz" (voice) switches are read here,
     * both defaulting to true when absent.
     */
    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds, also used as the divisor base that scales remaining
     * milliseconds into progress-bar units.
     */
    private int duration;

    /**
     * ejercicio0Name is spoken when moving back, ejercicioName when the rest ends or the user
     * skips forward; desc, gif and video feed the detail screen.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private TTSManager ttsManager = null;

    /*CountDownTimer*/
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; it is the starting point of
     * every resumed timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it had to interrupt a running countdown, so onStart resumes it
     * rather than a countdown the user paused.
     */
    private boolean resumeOnStart = false;

    //Suscription
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 opens the file as private to the app; each call looks it up again instead of caching
     * it.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String key) {
        // A key never stored reads as false, so a fresh install counts as not subscribed and gets
        // the banner.
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously and blocks until the value is on disk.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.barra_m3_8);
        ejercicioName = getResources().getString(R.string.barra_m3_8);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_8);
        ejercicioGif = "barra_m3_8.gif";
        ejercicioVideo = "s9szaaMkMdY";

        TextView mExerciseName = findViewById(R.id.titulo);
        mExerciseName.setText(ejercicioName);

        //gif
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The asset name is the ejercicioGif value; the whole file is read into memory because
            // the GIF view takes a byte array.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //Esquina titulo ejercicio
        ImageView ejer3 = findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_ejercicios);
        ejer3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //Tarjeta Imagen izquierda
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        // Opens the detail screen with the four values as extras and sets isPaused, so the
        // countdown stays stopped on return until Continue is pressed; onStop then leaves
        // resumeOnStart false.
        info.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent myIntent = new Intent(Pause_3.this,
                        DetailActCls.class);
                myIntent.putExtra("titulo", titulo);
                myIntent.putExtra("desc", desc);
                myIntent.putExtra("gif", gif);
                myIntent.putExtra("video", video);
                Pause_3.this.startActivity(myIntent);
            }
        });

        //Admob
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Visibility hinges on the monthly flag: when it is true the banner is hidden and no ad is
        // requested, otherwise setUpBottomBanner loads one.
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

        //IdsPau************************************************************************************
        TextView desc2 = findViewById(R.id.textPausa);
        desc2.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String durationInSeconds = "60";
        // duration becomes 60, the parsed value of the string.
        duration = Integer.parseInt(durationInSeconds);
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain from the opposite side as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Computed in int arithmetic before widening to long: 60 * 1000 gives 60000 ms for the
        // first timer.
        long millisUntilFinished = duration * 1000;

        //Info
        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Showing the info dialog pauses the countdown; nothing here resumes it, so the
                // user must press Continue.
                new DialogInfoClase9Entreno10(Pause_3.this);
            }
        });

        //New Timer
        countDownTimer = new CountDownTimer(millisUntilFinished, 100) {
            public void onTick(long millisUntilFinished) {
                // Once either flag is set the timer cancels itself on its next tick, and resuming
                // builds a new timer from timeRemaining.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates the seconds shown, so 59999 ms remaining displays
                    // as 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 60 the divisor is 600, so 60000 ms maps to 100, 30000 ms to 50
                    // and 599 ms to 0.
                    progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Whistle and spoken exercise name are each skipped only when their preference was
                // explicitly stored as false.
                boolean isAlarm = sharedPref.getBoolean("pito", true);
                if (isAlarm) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                boolean isSetVoice = sharedPref.getBoolean("voz", true);
                if (isSetVoice) {
                    String message = ejercicioName;
                    ttsManager.initQueue(message);
                }
                progressBar.setProgress(0);
                Intent myIntent = new Intent(Pause_3.this, MainActivity3.class);
                Pause_3.this.startActivity(myIntent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task sharing its
                // affinity, so backing out of the next screen does not return to this rest.
                Pause_3.this.finishAffinity();
            }

        }.start();

        //Cerrar
        ImageView boton = findViewById(R.id.buttonClose);
        boton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Close and back both pause the countdown while the dialog is up; dismissing the
                // dialog does not resume it.
                new DialogCerrarRutina(Pause_3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });

        //Continuar
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The resume announcement is spoken before the new timer starts; onStart's
                // simulated click also passes through here.
                if (sharedPref.getBoolean("voz", true)) {
                    String message = Pause_3.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(message);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Shadows the outer local of the same name; the resumed timer starts from the last
                // ticked value, not from the full duration.
                long millisUntilFinished = timeRemaining;
                // Cancelling the old timer before replacing the reference keeps a second timer
                // from ticking and finishing alongside the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisUntilFinished, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same scaling as the first timer, so after a pause the bar continues
                            // from where it stopped rather than refilling.
                            progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        boolean isAlarm = sharedPref.getBoolean("pito", true);
                        if (isAlarm) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String message = ejercicioName;
                            ttsManager.initQueue(message);
                        }
                        progressBar.setProgress(0);
                        Intent myIntent = new Intent(Pause_3.this, MainActivity3.class);
                        Pause_3.this.startActivity(myIntent);
                        overridePendingTransition(0, 0);
                        // Same finishing path as the first timer's onFinish: optional whistle and
                        // voice, then the next screen and finishAffinity.
                        Pause_3.this.finishAffinity();
                    }
                };

                countDownTimer.start();
            }
        });

        //Pausa
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag changes here; the running timer notices it on its next tick and
                // cancels, leaving timeRemaining at the last value shown.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String message = Pause_3.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(message);
                }
            }
        });

        //Ejercicio anterior
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // isCanceled as well as isPaused keeps the old timer from updating the view and
                // stops onStop from arming resumeOnStart while this screen closes.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String message = ejercicio0Name;
                    ttsManager.initQueue(message);
                }
                Intent myIntent = new Intent(Pause_3.this, MainActivity2.class);
                Pause_3.this.startActivity(myIntent);
                overridePendingTransition(0, 0);
                // Unlike the end of the countdown, skipping back or forward finishes only this
                // activity.
                Pause_3.this.finish();
            }
        });

        //Ejercicio siguiente
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String message = ejercicioName;
                    ttsManager.initQueue(message);
                }
                Intent myIntent = new Intent(Pause_3.this, MainActivity3.class);
                // Skipping forward goes to the same screen the countdown would reach, without the
                // whistle.
                Pause_3.this.startActivity(myIntent);
                overridePendingTransition(0, 0);
                Pause_3.this.finish();
            }
        });
    }

    //GifImageView
    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts here; a countdown onStop paused resumes, one the user paused
        // stays as the pause flag left it.
        gifImageView.startAnimation();
        // The flag is cleared before the click so a later onStart does not resume twice.
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the Continue handler, which rebuilds the timer from timeRemaining
            // and may speak the resume message.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // A countdown already paused or cancelled is left alone, so returning to the app keeps a
        // user pause in force.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelling directly stops the timer at once rather than waiting for its next tick to
            // see the flag.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //BackPressed
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(Pause_3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Dialog cerrar
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable means back or an outside tap dismisses it, with the same effect as the
            // close and continue buttons: the countdown stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled keeps onStop from arming a resume before the activity closes and
                    // the workout screen opens.
                    isCanceled = true;
                    Pause_3.this.finish();
                    Pause_3.this.startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno10.class));
                }
            });

            buttonContinuar.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    //Admob
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    /**
     * Builds an ad request that registers DEVICE_ID as a test device and loads it into the banner;
     * both listener callbacks do nothing.
     */
    private void setUpBottomBanner() {
        com.google.android.gms.ads.AdRequest request = new com.google.android.gms.ads.AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(request);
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
        // The banner is only looked up in onCreate; the null checks guard the ad calls in these
        // lifecycle forwards.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pausing the ad view on pause and resuming it in onResume follows the activity's
            // visibility; destroy releases it when the activity ends.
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
