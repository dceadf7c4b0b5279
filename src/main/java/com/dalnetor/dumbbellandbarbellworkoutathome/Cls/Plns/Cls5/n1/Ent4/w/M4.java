/*
 * Runs one timed exercise screen: it shows the exercise name and an animated GIF from assets,
 * counts 20 seconds down on a label and a progress bar, and then opens P5. A single CountDownTimer
 * field holds the first countdown started in onCreate and every later one rebuilt by the continue
 * button. Each tick checks the isPaused and isCanceled flags before it updates the views, and
 * timeRemaining carries the last ticked value into the next timer. onStop and onStart use
 * resumeOnStart to halt and restart a running countdown around the screen leaving the foreground.
 * Voice prompts and a whistle are gated by the default preferences "voz" and "pito", and a banner
 * ad loads unless a subscription flag is stored in a separate preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent4.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent4.C5N1E4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent4.DialogInfoClases5Nivel1Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent4.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent4.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M4 extends AppCompatActivity {
    private AdView mBottomBanner;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Length of the exercise in seconds. It sizes the first timer (duration * 1000 ms) and is the
     * divisor that scales remaining milliseconds into progress.
     */
    private int duration;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    /**
     * Name of the preference file that holds the subscription flags, separate from the default
     * preferences read into sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the exercise; the next tick of a running timer sees it
     * and cancels that timer, so the countdown stops at the last saved timeRemaining.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left for good (skip buttons, exit dialog), so no further tick
     * updates the views.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick; the continue button builds its new timer from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop halted a running countdown, so onStart knows to restart it.
     */
    private boolean resumeOnStart = false;




    /**
     * get preference object
     */
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is the private mode, so only this app reads the file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * get preference editor
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * get subscribe value from preference by key
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        SharedPreferences pref = getPreferenceObject();
        // A key that was never saved reads as false, so a user without a stored subscription is
        // treated as unsubscribed.
        return pref.getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean flag) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit writes synchronously, so the flag is on disk before the method returns.
        editor.putBoolean(key, flag).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opening the info dialog only pauses the countdown; nothing here resumes it, so
                // the user has to press continue afterwards.
                new DialogInfoClases5Nivel1Entreno4(M4.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z39);
        ejercicioDesc = getResources().getString(R.string.Desc_z39);
        ejercicioGif = "z39.gif";
        ejercicioVideo ="GzjEFH4ioqY";
        ejercicioNext = getResources().getString(R.string.z43);


        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory for the GIF view; if the file can't be opened, the
            // exception is swallowed and the screen runs with no animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }


        // Final copies so the anonymous click listener below can capture them for the detail
        // screen's extras.
        final String title = ejercicioName, description = ejercicioDesc, gif = ejercicioGif, video = ejercicioVideo;

        ImageView imageInfoEjercicio = findViewById(R.id.ejer4);
        imageInfoEjercicio.setImageResource(R.drawable.ic_tool_8);


        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(M4.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref =PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed at 20 seconds, giving a 20000 ms first countdown.
        duration = Integer.parseInt("20");

        //banner ad
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Whether the banner loads depends only on the monthly key; the nested biyearly and yearly
        // checks set the same GONE state again, and any user without the monthly flag gets
        // setUpBottomBanner.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);

            //hide bi yearly banner ads as per bi year subscription
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
            {
                mBottomBanner.setVisibility(View.GONE);

                //hide yearly banner ads as per yearly subscription
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                {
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
                // Resume path: the previous timer is cancelled first so two timers never tick into
                // the same views, then a new one starts from timeRemaining.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Starts a fresh countdown from the saved remaining time, after cancelling the
                // previous timer.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Scales remaining time to a 0 to 100 range when duration is 20: 20000
                            // / (20 * 10) = 100 at the start, 10000 / 200 = 50 halfway, and 0 at
                            // the end.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Saved on every live tick so a later pause or stop can resume from
                            // here.
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cuenta atrás está pausada o cancelada, liberar recursos
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Reached only if no pause or cancel caught the timer first, since a
                        // flagged tick cancels it.
                        onCountdownFinish();
                    }
                }.start();

                // The "voz" preference defaults to true, so prompts are spoken unless the user
                // turned them off.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
                // The flag is set after the spoken prompt is queued; the running timer stops at
                // its next tick.
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);;
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so any tick still delivered cancels the timer
                // instead of writing to the views.
                isPaused = true;
                isCanceled = true;

                //announce the current exercise
                if (sharedPref.getBoolean("voz", true)) {

                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicioName = M4.this.ejercicioName;

                    // The spoken text is the "pausa" string directly followed by the name of the
                    // exercise being returned to.
                    String texto = pausa+ejercicioName;

                    ttsManager.initQueue(texto);

                }

                Intent intent = new Intent(M4.this, P4.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finish with a zero transition removes this screen so the back stack doesn't keep
                // the old exercise.
                finish();

            }
        });

        final ImageView right = findViewById(R.id.right);;
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String pausa = getResources().getString(R.string.pausa);
                    // Unlike the left button, this announces ejercicioNext, matching the screen P5
                    // that is opened.
                    String ejercicioName = M4.this.ejercicioNext;

                    String texto = pausa+ejercicioName;

                    ttsManager.initQueue(texto);

                }
                Intent intent = new Intent(M4.this, P5.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself in its constructor; the reference isn't used after that.
                DialogCerrarRutina builder = new M4.DialogCerrarRutina(M4.this);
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

                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                // The shared text is the store page of this app's package.
                share.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });


        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar is drawn from the opposite side as progress drops toward
        // zero.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);


        // create the TTSManager
        ttsManager = new TTSManager();
        // Created before onCreate returns, so it exists by the time any click listener above can
        // run.
        ttsManager.init(this);

        // First countdown: 20000 ms with a 100 ms tick interval; the continue button replaces this
        // instance when the user resumes.
        countDownTimer = new CountDownTimer(duration*1000,100) {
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
        // Runs on first launch too, when resumeOnStart is false and the animation simply starts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler so the restart follows the same path as a
            // manual resume, from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a live countdown is marked for resumption; one the user paused stays paused when
        // the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back doesn't leave the screen directly: it pauses the countdown and asks through the
        // exit dialog.
        M4.DialogCerrarRutina builder = new M4.DialogCerrarRutina(M4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation as soon as it is constructed. Closing or continuing
     * only dismisses it and leaves the countdown paused, while the exit button ends the task's
     * activities and opens C5N1E4.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCanceled = true;
                    // finishAffinity closes this activity and the ones below it in the task before
                    // C5N1E4 is started from the application context.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N1E4.class));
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


    /**
     * Called from either timer's onFinish. It zeroes the bar, plays the whistle if "pito" allows
     * it (default true), announces the next exercise if "voz" allows it, and in both branches
     * opens P5 and finishes this screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {

            String pausa = getResources().getString(R.string.pausa);
            String ejercicioName = M4.this.ejercicioNext;

            String texto = pausa+ejercicioName;

            ttsManager.initQueue(texto);

            Intent intent = new Intent(M4.this, P5.class);
            startActivity(intent);
            overridePendingTransition(0,0);
            finish();

        } else {

            Intent intent = new Intent(M4.this, P5.class);
            startActivity(intent);
            overridePendingTransition(0,0);
            finish();

        }
    }


    private void setUpBottomBanner() {
        // The request includes the DEVICE_ID constant as a test device before the banner loads it.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    public void onResume() {
        super.onResume();
        // The banner's pause, resume and destroy follow the activity lifecycle; each call is
        // guarded because the field is null until onCreate assigns it.
        if (mBottomBanner != null) mBottomBanner.resume();
    }

    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) mBottomBanner.destroy();
    }

}
