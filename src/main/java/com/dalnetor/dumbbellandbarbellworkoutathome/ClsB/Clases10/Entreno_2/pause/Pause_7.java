/*
 * Runs a 60-second rest screen before the next workout exercise. It shows that exercise's name and
 * a GIF loaded from assets, and counts down with a text label and a progress bar. When the
 * countdown ends, it plays a whistle and speaks the exercise name if the "pito" and "voz" settings
 * allow, then opens MainActivity7. The click handlers, the lifecycle callbacks and each
 * CountDownTimer all share the isPaused, isCanceled and timeRemaining fields. Pausing sets a flag
 * that makes the running timer cancel itself, and continuing starts a fresh timer from the last
 * recorded remaining time.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_2.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_2.Clase10ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_2.DialogInfoClase14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_2.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_2.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_7 extends AppCompatActivity {

    /**
     * Private preferences file that holds one boolean per subscription id; the "pito" and "voz"
     * switches are read from the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private ProgressBar progressBar;
    private TextView textView;

    private TTSManager ttsManager = null;

    /**
     * Both flags are read by every timer's onTick; setting either one stops the countdown, and
     * isCanceled additionally stops onStop from scheduling an automatic resume.
     */
    private boolean isPaused =false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; continuar builds its new timer from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart can resume it once.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences sharedPref;
    /**
     * Rest length in seconds; it is used both for the timer length and as the progress divisor.
     */
    private int duration;

    String ejercicio0Name;

    private GifImageView gifImageView;
    private AdView mBottomBanner;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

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

    /**
     * Returns false for an id that was never saved, so a fresh install shows the banner.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeItemId) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(subscribeItemId, false);
    }

    /**
     * commit writes synchronously, so a value saved here is visible to the next read.
     */
    public void saveSubscribeItemValueToPref(String subscribeItemId, boolean valStatus) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(subscribeItemId, valStatus);
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // ejercicio0Name is announced when going back to MainActivity6, while ejercicioName names
        // the upcoming exercise and is spoken when moving forward or when the timer finishes.
        ejercicio0Name = getResources().getString(R.string.man_m2_1);
        ejercicioName = getResources().getString(R.string.man_m6_3);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m6_3);
        ejercicioGif = "man_m6_3.gif";
        ejercicioVideo = "OARzmxR_B08";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        InputStream gifInputStream = null;
        // If the asset cannot be read, the exception is swallowed and the view stays without
        // frames; the later startAnimation calls still run.
        try {
            gifInputStream = getAssets().open(ejercicioGif);
            byte[] gifBytes = IOUtils.toByteArray(gifInputStream);
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException ignore) { }

        ImageView clases10 = findViewById(R.id.ejer7);
        clases10.setImageResource(R.drawable.ic_ejercicios);
        clases10.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN );

        ImageView imagenClase = findViewById(R.id.image);
        imagenClase.setImageResource(R.drawable.clases_b_14);

        // Final copies captured by the listener, which sends them as extras to the detail screen.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This pauses without setting isCanceled, so onStop will not set resumeOnStart;
                // after returning, the countdown stays stopped until continuar is tapped.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_7.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Any active subscription hides the banner; otherwise it is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Always 60, so timeInMillis below is 60 * 1000 = 60000, computed in int before widening
        // to long.
        duration = Integer.parseInt("60");

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar shrink from the opposite side as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);
        long timeInMillis = duration*1000;

        ImageView clases1 = findViewById(R.id.buttonInfoClases);
        clases1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase14(Pause_7.this);
            }
        });

        // Ticks every 100 ms, so a pause takes effect within about one tick.
        countDownTimer = new CountDownTimer(timeInMillis, 100){
            public void onTick(long l) {
                // The `&!` is a non-short-circuit AND with a negated operand, so this reads
                // "neither paused nor canceled". A timer cancels itself on the first tick after
                // either flag is set.
                if(!isPaused &! isCanceled){
                    textView.setText(String.valueOf(l/1000));
                    // The divisor is duration*10 = 600, so 60000 ms gives 100, 30000 ms gives 50
                    // and 599 ms gives 0.
                    int progress = (int) (l /(duration*10));
                    progressBar.setProgress(progress);
                    // Only running ticks update this value, so it keeps the time that was showing
                    // when the pause was requested.
                    timeRemaining = l;
                }
                else{
                    cancel();
                }
            }
            // Each sound is skipped when its setting is false; both default to on when the key is
            // missing.
            public void onFinish() {
                if(sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)){
                    String s = ejercicioName;
                    ttsManager.initQueue(s);
                }
                progressBar.setProgress(0);
                Intent i = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task, so Back
                // from MainActivity7 does not return to this rest screen.
                finishAffinity();
            }
        }.start();

        ImageView buttonclose = findViewById(R.id.buttonClose);
        buttonclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown and the countdown is paused; the dialog's dismiss buttons do
                // not unpause it.
                new DialogCerrarRutina(Pause_7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When "voz" is on, the continue prompt is spoken before the countdown restarts.
                if(sharedPref.getBoolean("voz", true)){
                    String s = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(s);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resuming builds a new timer after cancelling the old one.
                long remainingTime = timeRemaining;
                // Cancelling the old timer keeps two timers from running at once when continuar is
                // tapped while the countdown is already running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTime, 100){
                    public void onTick(long l) {
                        if(!isPaused &! isCanceled){
                            textView.setText(String.valueOf(l/1000));
                            int progress = (int) (l /(duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = l;
                        }
                        else{
                            cancel();
                        }
                    }
                    // Like the first timer's onFinish, this one follows the "pito" and "voz"
                    // settings.
                    public void onFinish() {
                        if(sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String s = ejercicioName;
                            ttsManager.initQueue(s);
                        }
                        progressBar.setProgress(0);
                        Intent i = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausar = findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // timeRemaining is left as the last running tick stored it, which is the value
                // continuar resumes from.
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)){
                    String s = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(s);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isCanceled makes the still-running timer cancel itself on its next tick
                // instead of later running onFinish and opening MainActivity7 from a finished
                // screen.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)){
                    String s = ejercicio0Name;
                    ttsManager.initQueue(s);
                }

                // Goes back to the previous exercise's screen; finish alone is used here, unlike
                // finishAffinity in onFinish.
                Intent i = new Intent(Pause_7.this, MainActivity6.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView siguiente = findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown and goes straight to the exercise that onFinish
                // would open.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)){
                    String s = ejercicioName;
                    ttsManager.initQueue(s);
                }

                Intent i = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Called on first launch too, when resumeOnStart is still false, so only the GIF restarts
        // then.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button's handler, which restarts the GIF, clears both
            // flags, speaks the continue prompt when "voz" is on, and starts a timer from
            // timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is auto-resumed later; a user pause or a
        // cancel leaves resumeOnStart false.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled directly here rather than waiting for its next tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the same close dialog as the close button instead of leaving the screen.
        new DialogCerrarRutina(Pause_7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Any ad events are ignored, because both listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder() .addTestDevice(DEVICE_ID)  .build();
        // build adRequest and load bottom banner.
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {}

            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner receives the activity's lifecycle calls even when a subscription has hidden
        // it, because the null checks only guard a missing view.
        if (mBottomBanner != null) mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) mBottomBanner.destroy();
    }

    /**
     * An inner class, so its handlers can set isCanceled and finish this activity; constructing it
     * builds and shows the dialog immediately.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, tapping outside it or pressing Back dismisses it
            // just like the two dismiss buttons, and the countdown stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonOk = dialog.findViewById(R.id.buttonCerrar);
            Button buttonsalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonsalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set first so the timer stops on its next tick and onStop does
                    // not schedule a resume while the workout list is opened.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno2.class));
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
}
