/*
 * Runs a 60-second rest countdown before the next exercise, showing that exercise's name, looping
 * GIF and a progress bar, and opening the next workout screen when time runs out. One running
 * CountDownTimer at a time ticks every 100 ms and reads the shared isPaused and isCanceled flags.
 * Any tick that sees either flag set cancels its own timer, so pausing, leaving or closing only
 * needs to set a flag. Continue builds a fresh timer from the last recorded timeRemaining. onStop
 * and onStart use resumeOnStart so that a countdown that was running when the screen was hidden
 * restarts when it comes back, while a user pause stays paused.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_1.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_1.Clase1ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_1.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_1.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_1.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Both timers and every click handler read and write the same instance fields, so the flags below
 * make up the whole pause and cancel state of the countdown.
 */
public class Pause_7 extends AppCompatActivity {
    /**
     * Created and initialised in onCreate; the timers and the pause, continue and navigation
     * handlers queue spoken text through it.
     */
    private TTSManager ttsManager = null;

    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds, set to 60 in onCreate; also used as the divisor when converting
     * remaining milliseconds to progress.
     */
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    private GifImageView gifImageView;

    /**
     * Set by pause, info, share, close and navigation actions and cleared only by Continue; the
     * next tick that sees it cancels the running timer.
     */
    private boolean isPaused = false;
    /**
     * Marks the countdown as abandoned because the user is leaving; it also stops onStop from
     * scheduling an automatic resume.
     */
    private boolean isCanceled = false;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private AdView mBottomBanner;
    /**
     * Milliseconds left at the last tick that ran while active; Continue starts its new timer from
     * this value. It stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    /**
     * Replaced by each Continue press, so it always points at the most recently started timer.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was actually running, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;

    /**
     * Name of the private preferences file that holds the subscription flags; the sound and voice
     * settings come from the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // A key that has never been stored reads as false, so the user counts as not subscribed by
        // default.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously; its boolean result is ignored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views and listeners are set up in order, and the countdown starts before the remaining
        // buttons are wired. The fields those buttons read are already set, so a click at any
        // point sees a consistent state.
        super.onCreate(savedInstanceState);

        //No girar a horizontal
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider);

        //Datos ejercicio actual
        ejercicio0Name = getResources().getString(R.string.man_m1_4);
        // ejercicio0Name and ejercicioName get the same string here, so the back and forward
        // navigation buttons announce the same name.
        ejercicioName = getResources().getString(R.string.man_m1_4);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_4);
        ejercicioGif = "man_m1_4.gif";
        ejercicioVideo = "LIIHDA4dnPM";

        //Nombre ejercicio
        TextView NomEjercicio = (TextView) findViewById(R.id.titulo);
        NomEjercicio.setText(ejercicioName);

        //set Gif
        gifImageView = findViewById(R.id.gifImageView);
        // The asset is read fully into memory and handed to the GIF view as bytes. If opening or
        // reading fails, the exception is swallowed and the view simply shows no animation.
        try {
            InputStream inputStream =getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // Ejercicio Weider Program
        ImageView iv8 = findViewById(R.id.ejer7);
        iv8.setImageResource(R.drawable.ic_ejercicios);
        iv8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //header
        ImageView iv9 = findViewById(R.id.image);
        iv9.setImageResource(R.drawable.clases_b_01);

        // Final copies are needed because the anonymous click listener below captures them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout notif = findViewById(R.id.info);
        // Pausing here, before DetailActCls opens, means onStop sees isPaused set and does not arm
        // resumeOnStart. The countdown therefore stays paused on return until Continue is pressed.
        notif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_7.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //Bottom Ad Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // When the monthly subscription key is true the banner is hidden and no ad is requested;
        // the nested checks only run in that case and also hide it. If the monthly key is false,
        // an ad is loaded.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);

            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);

                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }


        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);


        // Default preferences hold the user settings: "pito" for the whistle and "voz" for spoken
        // cues, both treated as on when absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("60");

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // The rotation makes the bar appear to drain from the opposite side as progress falls.
        progressBar.setRotation(180f);

        textView = (TextView)findViewById(R.id.timer);

        //TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 s × 1000 = 60000 ms for the initial countdown.
        long timeCountInMilliSeconds = duration * 1000;

        ImageView iv10 = findViewById(R.id.buttonInfoClases);
        // Pauses the countdown like the other overlays, then constructs DialogInfoWeider with this
        // activity.
        iv10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoWeider ck;
                ck = new DialogInfoWeider(Pause_7.this);
            }
        });

        countDownTimer = new CountDownTimer(timeCountInMilliSeconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The divisor is duration × 10 = 600 for 60 s, which maps remaining time onto
                    // 0–100. For example, 60000 ms gives 100, 30000 gives 50 and 599 gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelling from inside the tick lets any handler stop the countdown by
                    // setting a flag, without holding a reference to the current timer.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so Back from the next workout does not return here.
                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        //Dialogo cerrar clase
        ImageView iv99 = findViewById(R.id.buttonClose);
        iv99.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina ck;
                // Constructing the dialog shows it immediately. Pausing stops the countdown while
                // the user decides.
                ck = new DialogCerrarRutina(Pause_7.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //share
        ImageView iv999 = findViewById(R.id.buttonShare);
        iv999.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing before the chooser opens means onStop will not auto-resume, matching the
                // other overlay actions.
                isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // The shared text is a fixed store link for this application's package.
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView cont = findViewById(R.id.continuar);
        cont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue is also triggered programmatically from onStart, so this spoken cue
                // plays on an automatic resume too.
                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the last active tick rather than the full duration. If no tick has
                // run yet, 0 is passed to the new timer.
                long timeCountInMilliSeconds = timeRemaining;

                // Cancelling first prevents two timers from ticking together if Continue is
                // pressed while a countdown is already running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick logic as the initial timer; only the start time differs.
                countDownTimer = new CountDownTimer(timeCountInMilliSeconds, 100) {

                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz"
                    // settings.
                    public void onFinish() {
                        if(sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if(sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView paus = findViewById(R.id.pausa);
        paus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set; the running timer stops itself on its next tick, within
                // about 100 ms.
                isPaused = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        //cuadro 1
        ImageView lef = findViewById(R.id.left);
        lef.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes any running timer cancel on its next tick and keeps
                // onStop from arming a resume while this activity finishes.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                // Goes back to the previous workout screen and uses plain finish(), unlike the
                // timer's finishAffinity.
                Intent intent = new Intent(Pause_7.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //cuadro 3
        ImageView rig = findViewById(R.id.right);
        rig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                // Skips the rest of the pause and opens the same screen that the timer opens when
                // it finishes.
                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF that onStop halted, whether or not the countdown itself resumes.
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking the real view reuses the Continue logic, which restarts the timer from
            // timeRemaining and clears both flags.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is suspended and marked for automatic resume;
        // a paused or abandoned one is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() is not called, so Back asks for confirmation through the close
        // dialog instead of leaving.
        DialogCerrarRutina ck;
        ck = new DialogCerrarRutina(Pause_7.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }


    //dialogo
    private class DialogCerrarRutina {
        /**
         * Building the dialog also shows it, so callers create an instance only for that side
         * effect. The dialog can also be dismissed by touching outside it, because it is
         * cancelable.
         */
        private DialogCerrarRutina(Context c){
            final Dialog dialog;
            dialog= new Dialog(c);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView cruz = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button cerrar = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cruz.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing, here or through the continue button, does not restart the
                    // countdown; the user must press the on-screen Continue control.
                    dialog.dismiss();
                }
            });

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag makes any still-running timer cancel on its next tick, so it cannot
                    // fire onFinish and open the next workout after the user has left.
                    isCanceled = true;

                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase1ActivityNivel_1.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }


    //Bottom Ad Banner
    private void setUpBottomBanner(){
        // The request registers the device listed in DEVICE_ID as a test device before loading.
        AdRequest adRequest = new AdRequest.Builder()

                .addTestDevice("89BEDEA68B70EB3ECB71E3F43E9D87A2")
                .build();

        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd and both of its callbacks are empty.
        mBottomBanner.setAdListener(new AdListener(){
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
        // The null check protects the banner lifecycle calls, which also run when the banner is
        // hidden for subscribers.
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

    /**
     * Same value as the literal passed to addTestDevice in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "89BEDEA68B70EB3ECB71E3F43E9D87A2";
}
