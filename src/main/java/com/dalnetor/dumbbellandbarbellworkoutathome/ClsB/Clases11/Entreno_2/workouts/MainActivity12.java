/*
 * Runs one timed exercise screen of a workout routine. It shows the exercise title and an animated
 * GIF read from assets, then counts down 35 seconds with a seconds label and a progress bar. When
 * the countdown ends it can play a whistle and speak the next exercise, then opens the following
 * pause screen. The isPaused and isCanceled flags are shared by every button, the lifecycle
 * methods and the timer's onTick, which cancels the timer on the first tick after either flag is
 * set. timeRemaining keeps the last ticked value, so the continue button can start a fresh timer
 * from that point. A bottom ad banner is loaded unless a subscription flag is stored in a separate
 * preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_2.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_2.Clase11ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_2.DialogInfoClase9Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_2.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_2.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity {
    /**
     * Stays null until it is created near the end of onCreate. Click handlers only run after
     * onCreate returns, so it is set before any of them can speak.
     */
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    /**
     * Length of the exercise in seconds. It also scales the progress value computed in onTick.
     */
    private int duration;
    private TextView textView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    /**
     * isPaused is set by pause, info, close and back, while isCanceled is set whenever the screen
     * is being left. Only the continue handler clears both.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while unpaused. It is 0 until the first such
     * tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running timer, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private AdView mBottomBanner;

    /**
     * A separate file from the default preferences read in onCreate, which hold the "voz" and
     * "pito" settings.
     */
    public static final String PREF_FILE= "MyPrfDB";

    private SharedPreferences getPreferenceObject(){
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref=getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String key){
        // An absent key reads as false, so an unrecorded subscription counts as none and the
        // banner is shown.
        return getPreferenceObject().getBoolean(key,false);
    }
    public void saveSubscribeItemValueToPref(String key,boolean value) {
        // commit writes synchronously, and its boolean result is discarded here.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The screen is locked to portrait, so a rotation never recreates the activity or restarts
        // the timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);
        ejercicioName = getResources().getString(R.string.barra_m2_17);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m2_17);
        ejercicioGif = "barra_m2_17.gif";
        ejercicioVideo = "bH4BnTbBrf0";
        ejercicioNext = getResources().getString(R.string.man_m9_3);

        final ImageView clase = findViewById(R.id.image);
        clase.setImageResource(R.drawable.clases_b_09);

        TextView textViewTi = findViewById(R.id.titulo);
        textViewTi.setText(ejercicioName);

        gifImageView =  findViewById(R.id.gifImageView);
        // The whole GIF is read into memory and handed to the view as bytes. If the asset cannot
        // be opened, the view is left empty and the screen carries on.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] byteArray = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(byteArray);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies that the info click listener captures and sends as extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView ejer12 = findViewById(R.id.ejer12);
        ejer12.setImageResource(R.drawable.ic_tool_8);

        LinearLayout ejerInfo = findViewById(R.id.info);
        ejerInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Setting isPaused also makes onStop skip the auto-resume, so on return the screen
                // stays paused until continue is pressed.
                isPaused = true;
                Intent intent = new Intent(MainActivity12.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String durationString = "35";
        // Gives 35, so the first timer runs for 35000 ms.
        duration = Integer.parseInt(durationString);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno2(MainActivity12.this);
            }
        });

        mBottomBanner =  findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly key is true, and the nested checks only set
        // GONE again. When the monthly key is false, an ad is loaded whatever the other two keys
        // hold.
        if(this.getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(this.getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(this.getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Resumes from the saved timeRemaining by building a new timer, since a cancelled
                // one is not restarted here. onStart also reaches this handler through
                // performClick.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long remaining = timeRemaining;

                // Cancelling any previous timer keeps two timers from ticking and both calling
                // onCountdownFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // For example, pausing with 12345 ms left makes this timer run 12345 ms at 100 ms
                // ticks.
                countDownTimer = new CountDownTimer(remaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The result is the percentage of time remaining. With duration 35 the
                            // divisor is 350, so 35000 ms gives 100 and 17500 ms gives 50. The
                            // seconds label floors, so 34999 ms shows 34.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                if (sharedPref.getBoolean("voz", true)) {
                    String clickedText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(clickedText);
                }
            }
        });

        ImageView pausa =  findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String clickedText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(clickedText);
                }
                // The timer is not cancelled here. The next onTick, within about 100 ms, sees the
                // flag and cancels it, leaving timeRemaining at its last value.
                isPaused = true;
            }
        });

        ImageView left =  findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so any tick still delivered after finish() cancels the timer
                // rather than running on. Going back opens Pause_12 and speaks the current
                // exercise's name.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String clickedText = getResources().getString(R.string.pausa);
                    String texto = ejercicioName;
                    ttsManager.initQueue(clickedText + texto
                    );
                }
                Intent intent = new Intent(MainActivity12.this, Pause_12.class);
                startActivity(intent);
                // Zero animation resources make the switch to the pause screen instant.
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView right =  findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping ahead opens the same Pause_13 screen and announcement as
                // onCountdownFinish, but without the whistle or the progress reset.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String clickedText = getResources().getString(R.string.pausa);
                    String texto = ejercicioNext;
                    ttsManager.initQueue(clickedText + texto
                    );
                }
                Intent intent = new Intent(MainActivity12.this, Pause_13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView buttonClose =  findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built and shown in its constructor. All of this runs on the main
                // thread, so setting the flags after the dialog opens makes no difference.
                new MainActivity12.DialogCerrarRutina(MainActivity12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare =  findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Sends a plain-text store link through the system chooser, with the timer already
                // paused.
                final Intent intent= new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent,"Share with"));
            }
        });

        progressBar =  findViewById(R.id.progressBar);
        // Rotating half a turn draws the fill from the opposite end of the bar.
        progressBar.setRotation(180);
        textView =  findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The first timer is started on entry. Its tick logic matches the continue handler's
        // timer, so a change to one must be made to both.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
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
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every onStart, even when the timer stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, which also speaks the continue phrase when voice is
            // enabled.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is interrupted and flagged for resumption. A screen already paused
        // by the user stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    /**
     * Confirms leaving the routine. Callers keep no reference to it, since construction also shows
     * it.
     */
    private class DialogCerrarRutina {
        final Dialog dialog;
        private DialogCerrarRutina(Context context) {

            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside tap dismisses it, leaving the timer paused until continue is
            // pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            // Closing or choosing to continue only dismisses the dialog. Neither one restarts the
            // timer.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stops the timer so onFinish does not open the pause screen behind the
                    // routine list. This activity itself is then finished.
                    isCanceled = true;
                    startActivity(new Intent(getApplicationContext(), Clase11ActivityEntreno2.class));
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

    @Override
    public void onBackPressed() {
        // Back opens the exit confirmation and pauses instead of leaving the screen directly.
        new MainActivity12.DialogCerrarRutina(MainActivity12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish()
    {
        // The last tick shows about 1 percent, so the bar is cleared here explicitly.
        progressBar.setProgress(0);
        // The whistle plays by default, and only a stored false for "pito" silences it.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String clickedText = getResources().getString(R.string.pausa);
            String texto = ejercicioNext;
            ttsManager.initQueue(clickedText + texto
            );
        }
        // Finishing this activity removes it from the back stack, so the pause screen cannot
        // return to a completed timer.
        Intent intent = new Intent(MainActivity12.this, Pause_13.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Requests from the device registered here are treated as test requests by the ads
        // library.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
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

        // Forwarding lifecycle calls lets the AdView pause and resume its own work along with the
        // activity.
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

        // The AdView is released when the activity is destroyed, after finish() or otherwise.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
