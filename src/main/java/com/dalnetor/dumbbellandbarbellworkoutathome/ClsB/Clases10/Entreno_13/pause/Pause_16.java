/*
 * Shows a ten-second rest screen before the next exercise of a workout sequence, then whistles,
 * speaks the exercise name and opens MainActivity16. It loads that exercise's title and GIF from
 * resources and assets, and counts down with a progress bar. The flags isPaused and isCanceled are
 * shared by every button handler, the lifecycle callbacks and each CountDownTimer: handlers only
 * set the flags, and the running timer cancels itself on its next tick. timeRemaining keeps the
 * last tick so the continuar handler can build a new timer from that point, and onStart reuses
 * that handler after onStop. Subscribers, read from PREF_FILE, get no banner ad.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.pause;

import android.annotation.SuppressLint;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.Clase10ActivityEntreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.workouts.MainActivity15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.workouts.MainActivity16;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_16 extends AppCompatActivity {
    public static final String PREF_FILE = "MyPrfDB";
    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Length of the rest in seconds. It also scales the progress value in both onTick bodies, so
     * changing it keeps the bar's range the same.
     */
    private int duration;
    /**
     * Milliseconds left at the last tick that ran unpaused. The continuar handler starts its new
     * timer from this value, so it must be updated on every live tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, so onStart knows to resume it
     * rather than leave a user pause in place.
     */
    private boolean resumeOnStart = false;
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Mode 0 is the private mode, so the subscription flags are kept in an app-private file
     * separate from the default preferences that hold the pito and voz settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String item) {
        return this.getPreferenceObject().getBoolean(item, false);
    }

    /**
     * commit writes synchronously before returning, so a read straight afterwards sees the new
     * value.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        this.getPreferenceEditObject().putBoolean(item, value).commit();
    }

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The orientation is fixed before the layout is inflated, so the activity is not recreated
        // on rotation and the countdown is not restarted from scratch.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_superset);

        // ejercicio0Name is spoken only when the user goes back with the left button.
        // ejercicioName is spoken when moving forward or when the countdown ends.
        this.ejercicio0Name = getResources().getString(R.string.barra_m2_15);
        this.ejercicioName = getResources().getString(R.string.man_m2_1);
        this.ejercicioDesc = getResources().getString(R.string.Desc_man_m2_1);
        this.ejercicioGif = "man_m2_1.gif";
        this.ejercicioVideo = "EsdA3JnQwq8";

        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // The GIF is read whole from assets into a byte array for the view. If the asset can't be
        // opened, the exception is swallowed and the screen simply shows no animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }

        ImageView I16 = findViewById(R.id.ejer16);
        I16.setImageResource(R.drawable.ic_ejercicios);
        I16.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView IMG = findViewById(R.id.image);
        IMG.setImageResource(R.drawable.clases_b_02);

        // Final local copies let the anonymous click listener below pass the exercise data to the
        // detail screen as intent extras.
        final String titulo = this.ejercicioName;
        final String desc = this.ejercicioDesc;
        final String gif = this.ejercicioGif;
        final String video = this.ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set here. The countdown stops on its next tick, within 100 ms,
                // and stays stopped until continuar is pressed.
                isPaused = true;

                Intent actividad_detail = new Intent(Pause_16.this, DetailActCls.class);

                actividad_detail.putExtra("titulo",titulo);
                actividad_detail.putExtra("desc",desc);
                actividad_detail.putExtra("gif",gif);
                actividad_detail.putExtra("video",video);

                startActivity(actividad_detail);

            }
        });

        /*

        LOS ANUNCIOS
         */
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags being true is enough to hide the banner. When
        // none is set, an ad is requested instead.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }
        else {
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate );

        // Sound and voice switches come from the default preferences, and each defaults to on when
        // never set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String durationString = "10";
        duration = Integer.parseInt(durationString);
        progressBar = findViewById(R.id.progressBar);

        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 10 seconds gives 10000 ms, counted down in 100 ms ticks.
        long totalTimeCountInMilliseconds = 1000 * duration;

        ImageView info_clases = findViewById(R.id.buttonInfoClases);
        info_clases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoSuperSet(Pause_16.this);
            }
        });

        // The first countdown starts as soon as onCreate runs. Any later start replaces this timer
        // through the continuar handler.
        countDownTimer = new CountDownTimer(totalTimeCountInMilliseconds, 100) { // adjust the milli seconds here
            @SuppressLint("SetTextI18n")
            public void onTick(long millisecondsUntilFinished)
            {
                if (!isPaused && !isCanceled) {
                    textView.setText("" + (millisecondsUntilFinished / 1000));
                    // With duration 10 the divisor is 100, so 10000 ms gives 100 and 5000 ms gives
                    // 50, running the bar toward 0. The label uses whole seconds, so 9950 ms shows
                    // 9.
                    int param = (int) (millisecondsUntilFinished / (duration * 10));
                    progressBar.setProgress(param);
                    timeRemaining = millisecondsUntilFinished;
                } else {
                    // A pause or cancel from any handler takes effect here, and the timer stops
                    // itself from inside its own callback.
                    cancel();
                }
            }

            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)){
                    String nombre = ejercicioName;
                    ttsManager.initQueue (nombre);
                }
                progressBar.setProgress(0);
                Intent next_exercise = new Intent(Pause_16.this, MainActivity16.class);
                startActivity(next_exercise);
                overridePendingTransition(0,0);
                // finishAffinity closes this screen together with the activities below it in the
                // task that share its affinity, so back navigation does not return to the rest
                // screen.
                finishAffinity();
            }
        }.start();

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_16.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent,"Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resuming announces itself by voice when voz is on, the same way pausing does.
                if (sharedPref.getBoolean("voz", true)){
                    String nombre = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue (nombre);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The new timer covers only the time left at the last live tick, so a pause at
                // 6400 ms resumes with 6400 ms.
                long totalTimeCountInMilliseconds = timeRemaining;

                // The old timer is cancelled before being replaced so that two timers never tick
                // onto the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(totalTimeCountInMilliseconds, 100) { // adjust the milli seconds here
                    @SuppressLint("SetTextI18n")
                    public void onTick(long millisecondsUntilFinished)
                    {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + (millisecondsUntilFinished / 1000));
                            // Uses the same scaling as the first timer, because duration, not the
                            // shortened total, sets the divisor and keeps the bar in step with the
                            // time left.
                            int param = (int) (millisecondsUntilFinished / (duration * 10));
                            progressBar.setProgress(param);
                            timeRemaining = millisecondsUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    public void onFinish()
                    {
                        if (sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String nombre = ejercicioName;
                            ttsManager.initQueue (nombre);
                        }
                        progressBar.setProgress(0);
                        Intent next_exercise = new Intent(Pause_16.this, MainActivity16.class);
                        startActivity(next_exercise);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike continuar, this only sets the flag, and the timer cancels itself on its
                // next tick.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)){
                    String nombre = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue (nombre);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isCanceled is set as well as isPaused so the running timer stops even if
                // continuar is not pressed again before this activity finishes.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    String nombre = ejercicio0Name;
                    ttsManager.initQueue (nombre);
                }

                Intent next_exercise = new Intent(Pause_16.this, MainActivity15.class);
                startActivity(next_exercise);
                overridePendingTransition(0,0);
                // Plain finish is used here, unlike the countdown's end, so only this screen is
                // removed before the previous exercise opens.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    String nombre = ejercicioName;
                    ttsManager.initQueue (nombre);
                }

                Intent next_exercise = new Intent(Pause_16.this, MainActivity16.class);
                startActivity(next_exercise);
                overridePendingTransition(0,0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts here. A countdown paused by onStop resumes; one the user paused
        // stays stopped until continuar starts a new timer.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Running the continuar handler speaks sn_weiter when voz is on and builds a new timer
            // from timeRemaining, the same as a tap by the user.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked for resumption. A user pause or a
        // cancel is left alone, so returning to the app does not override it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled here right away instead of waiting for a tick, because ticks
            // may keep arriving while the screen is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the leave-routine dialog and pauses the countdown instead of leaving at once.
        new DialogCerrarRutina(Pause_16.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Constructing the object builds and shows the dialog right away, and callers keep no
     * reference to it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina (Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Closing or choosing continue only dismisses the dialog. isPaused stays true, so the
            // countdown stays stopped until continuar is tapped on the screen.
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set first so a tick already queued cancels the timer instead
                    // of updating views of a finishing activity.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno13.class));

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

    private void setUpBottomBanner(){
        // The request marks DEVICE_ID as a test device so that device receives test ads.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // The banner is null only if these callbacks run before onCreate has looked it up. A
        // hidden banner for a subscriber is still forwarded these calls.
        if(mBottomBanner != null) {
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
