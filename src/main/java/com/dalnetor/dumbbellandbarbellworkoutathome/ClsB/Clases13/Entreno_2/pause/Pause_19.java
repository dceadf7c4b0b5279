/*
 * Runs the timed rest screen before one exercise in a workout sequence. It shows that exercise's
 * name and gif, counts 90 seconds down on a text view and a progress bar, then plays a whistle
 * and/or speaks the exercise name before opening MainActivity19. The countdown is never stopped
 * directly: handlers set the shared isPaused or isCanceled flags, which the next onTick checks,
 * and resuming builds a fresh timer from timeRemaining. onStop and onStart pause and resume
 * automatically. A banner ad loads unless the stored monthly subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.Clase13ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.workouts.MainActivity18;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_2.workouts.MainActivity19;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Holds one live CountDownTimer in countDownTimer at a time; pause handlers only flip flags, and
 * the timer cancels itself on its next tick, scheduled every 100 ms.
 */
public class Pause_19 extends AppCompatActivity {

    private TextView textView;
    /**
     * Rest length in seconds, also the base of the progress divisor.
     */
    private int duration;
    /**
     * ejercicio0Name is spoken when the back arrow leads to the previous exercise, ejercicioName
     * when moving on to the coming one.
     */
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Default shared preferences holding the "pito" and "voz" sound switches, a separate store
     * from PREF_FILE, which holds subscription flags.
     */
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;

    // for banner
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793"; // Testgerät List
    private AdView mBottomBanner;

    /**
     * Private preferences file (mode 0) storing one boolean per subscription product id.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    /**
     * isPaused stops the timer and is cleared by continuar; isCanceled marks that the screen is
     * being left, so the timer should not resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    /**
     * Milliseconds left as of the last unpaused tick; continuar restarts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart resumes it automatically while a
     * manual pause stays paused.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Missing keys read as false, so a product never saved counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String productId) {
        return getPreferenceObject().getBoolean(productId, false);
    }
    /**
     * commit writes synchronously, so the value is stored when this returns.
     */
    public void saveSubscribeItemValueToPref(String productId, boolean isSubscribe) {
        getPreferenceEditObject().putBoolean(productId, isSubscribe).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait so rotation does not recreate the activity, which would rerun
        // onCreate and restart the count from 90 seconds.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicio0Name = getResources().getString(R.string.barra_m2_10);
        ejercicioName = getResources().getString(R.string.barra_m2_14);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m2_14);
        ejercicioGif = "barra_m2_14.gif";
        ejercicioVideo = "UGyjDScpfEQ";

        TextView title = (TextView) findViewById(R.id.titulo);
        title.setText(ejercicioName);

        // Gif
        gifImageView = findViewById(R.id.gifImageView);

        // The gif is read whole from assets into memory; if the asset cannot be read the exception
        // is swallowed and the screen runs without animation.
        try {
            final byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        ImageView ejercicio = (ImageView) findViewById(R.id.ejer19);
        ejercicio.setImageResource(R.drawable.ic_ejercicios);
        ejercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagen = ((ImageView) findViewById(R.id.image));
        imagen.setImageResource(R.drawable.clases_b_02);

        // Final locals hold the strings handed to the detail screen from inside the listener.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses before opening the detail screen; on return it stays paused until
                // continuar is pressed, because onStop sees isPaused already set and does not arm
                // resumeOnStart.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_19.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // for banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: when true the banner is hidden, and the nested biyearly
        // and yearly checks set the same visibility again; when false an ad is requested whatever
        // the other two flags hold.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else {
            setUpBottomBanner();
        }

        TextView pausa = (TextView) findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String dur = "90";
        // "90" gives duration 90, so the first timer runs 90 * 1000 = 90000 ms.
        duration = Integer.parseInt(dur);

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar empties toward the opposite side as the value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long millisInFuture = duration * 1000;
        // A 100 ms tick bounds how fast a pause flag takes effect and how often timeRemaining is
        // refreshed.
        long countDownInterval = 100;

        ImageView exTips = findViewById(R.id.buttonInfoClases);
        exTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same pause pattern as the info button: the timer stays stopped after the dialog
                // until continuar is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoGiantSet(Pause_19.this);
            }
        });

        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long l) {

                // The flag check runs on the next tick, which cancels this timer; the text, bar
                // and timeRemaining keep the last unpaused values.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 89950 ms shows 89 and the final second shows
                    // 0.
                    textView.setText(String.valueOf(l / 1000));
                    // Scales to a percentage: with duration 90 the divisor is 900, so 90000 ms
                    // gives 100, 45000 gives 50 and 899 gives 0.
                    int prog = (int) (l / (duration * 10));
                    progressBar.setProgress(prog);
                    timeRemaining = l;
                }
            }

            @Override
            public void onFinish() {

                // Both sound switches default to on when the key was never written.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String ejer = ejercicioName;
                    ttsManager.initQueue(ejer);
                }

                progressBar.setProgress(0);
                Intent i = new Intent(Pause_19.this, MainActivity19.class);
                startActivity(i);
                overridePendingTransition( 0, 0);
                // finishAffinity closes this activity and those below it in the task, so back from
                // the exercise screen does not return here; the back and next arrows use plain
                // finish instead.
                finishAffinity();

            }

        }.start();

        ImageView button_close = (ImageView) findViewById(R.id.buttonClose);
        button_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the exit dialog and pauses; dismissing the dialog leaves the timer paused.
                new DialogCerrarRutina(Pause_19.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends a fixed plain-text string through the system chooser; the timer remains
                // paused afterwards.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));

            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The resume phrase is spoken on every resume, including the automatic one
                // triggered from onStart.
                if (sharedPref.getBoolean("voz", true)) {
                    String next = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(next);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Captured before the old timer is cancelled; paused at 42300 ms, the new timer
                // runs 42300 ms and its first progress value is 42300 / 900 = 47.
                long timer = timeRemaining;
                // Cancelling first keeps two timers from running when continuar is pressed while
                // the countdown is still live, since cleared flags would let the old one keep
                // ticking.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Repeats the original timer's tick and finish logic; a change to one must be
                // mirrored in the other.
                countDownTimer = new CountDownTimer(timer, countDownInterval) {
                    @Override
                    public void onTick(long l) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(l / 1000));
                            int prog = (int) (l / (duration * 10));
                            progressBar.setProgress(prog);
                            timeRemaining = l;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejer = ejercicioName;
                            ttsManager.initQueue(ejer);
                        }
                        progressBar.setProgress(0);
                        Intent i = new Intent(Pause_19.this, MainActivity19.class);
                        startActivity(i);
                        overridePendingTransition( 0, 0);
                        finishAffinity();

                    }
                }.start();
            }
        });

        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing here also speaks the pause phrase when the "voz" switch is on; the gif
                // and timer restart only through continuar.
                isPaused = true;
                if(sharedPref.getBoolean("voz",true)){
                    String next = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(next);
                }
            }
        });

        ImageView back = (ImageView) findViewById(R.id.left);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags stops the timer on its next tick and keeps onStop from
                // scheduling a resume while leaving for MainActivity18.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)){
                    String next = ejercicio0Name;
                    ttsManager.initQueue(next);
                }

                Intent i = new Intent(Pause_19.this, MainActivity18.class);
                startActivity(i);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView next = (ImageView) findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the rest of the countdown: the whistle is not played, only the coming
                // exercise name is spoken, and MainActivity19 opens at once.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)){
                    String next = ejercicioName;
                    ttsManager.initQueue(next);
                }

                Intent i = new Intent(Pause_19.this, MainActivity19.class);
                startActivity(i);
                overridePendingTransition(0,0);
                finish();
            }
        });

    }

    @Override
    protected void onStart(){
        super.onStart();
        gifImageView.startAnimation ();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick reuses the continue handler, so the automatic resume also restarts the
            // gif, speaks the resume phrase and continues from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop(){
        super.onStop();
        // Only a running countdown is frozen and marked for resume; a manual pause or cancel is
        // left as is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of closing the screen, and pauses the countdown.
        new DialogCerrarRutina(Pause_19.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation in its constructor; the instance itself is not kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable (android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled is set before finishing so the next tick cancels the countdown
                    // while the screen is left for Clase13ActivityEntreno2.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno2.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing keeps the timer paused; the user resumes with continuar.
                    dialog.dismiss();

                }
            });

            dialog.show();
        }
    }

    /**
     * banner
     */
    private void setUpBottomBanner(){

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so load and close events change nothing on this screen.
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
        // Forwarding each lifecycle step lets the ad view pause, resume and be released along with
        // the activity.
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
