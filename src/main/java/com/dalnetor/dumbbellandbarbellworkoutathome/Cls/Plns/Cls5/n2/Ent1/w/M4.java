/*
 * Runs one timed exercise step of a workout sequence. onCreate loads the exercise's name,
 * description and GIF asset, then starts a countdown whose ticks update a seconds label and a
 * progress bar and store timeRemaining. The pause, info, share, close and back handlers stop the
 * GIF and set isPaused instead of cancelling the timer; a tick that sees isPaused or isCanceled
 * cancels its own timer, and the continue button starts a fresh timer from timeRemaining. When a
 * timer finishes, or the right arrow is pressed, the screen hands over to P5, and the left arrow
 * goes to P4. onStop and onStart use resumeOnStart to pause a running countdown while the screen
 * is hidden and resume it on return.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent1.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent1.C5N2E1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent1.DialogInfoClases5Nivel2Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent1.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent1.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M4 extends AppCompatActivity {
    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Created and initialised in onCreate before the first countdown starts, so every click
     * handler and onCountdownFinish see a non-null manager.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by every pausing action and cleared only by the continue button; ticks update the screen
     * only while this and isCanceled are both false.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves through an arrow or the exit dialog, so a pending tick cancels its
     * timer instead of touching the screen.
     */
    private boolean isCanceled = false;
    /**
     * Starts at 0 and is overwritten on each running tick, so it is the start value the continue
     * button gives its new timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only between an onStop that interrupted a running countdown and the next onStart, which
     * clears it and resumes.
     */
    private boolean resumeOnStart = false;

    String ejercicioGif;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioNext;
    String ejercicioVideo;

    /**
     * Exercise length in seconds, used both for the timer start value and as the divisor for
     * progress.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is a private store; subscription flags live here, apart from the default preferences
     * that hold the voice and whistle settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so a user with no stored flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously; its success result is ignored.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stopping the GIF and setting isPaused before opening the info dialog lets the
                // next tick cancel the countdown while the dialog is up.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel2Entreno1 alert = new DialogInfoClases5Nivel2Entreno1(M4.this);
            }
        });

        // The exercise shown here is fixed in code; ejercicioNext is the name announced when
        // moving forward to P5.
        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        ejercicioGif = "z01.gif";
        ejercicioVideo = "qcRAk5ydfu0";
        ejercicioNext = getResources().getString(R.string.z38);

        ImageView img = findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_05);

        TextView titu = findViewById(R.id.titulo);
        titu.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            // The whole GIF asset is read into memory; if it cannot be opened the exception is
            // swallowed, the image stays empty and the countdown still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies of the exercise data for the info listener below to pass as extras to
        // DetailActCls.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer = findViewById(R.id.ejer4);
        ejer.setImageResource(R.drawable.ic_tool_8);

        LinearLayout infoEjer = findViewById(R.id.info);
        infoEjer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M4.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Default preferences supply the "voz" and "pito" switches read by the handlers and
        // onCountdownFinish, each defaulting to true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Duration is 40 seconds, so the first timer below starts at 40 * 1000 = 40000
        // milliseconds.
        duration = Integer.parseInt("40");

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthlyId flag decides here: if it is true the banner is hidden, and the nested
        // checks only hide it again; if it is false, an ad is requested.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);

            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);

                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }


            }

        }

        else{
            setUpBottomBanner();
        }

        ImageView contin = findViewById(R.id.continuar);
        contin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This resumes from timeRemaining, the last value a tick stored, with a new timer.
                // The old timer is cancelled first, so only the new one runs.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // A paused or cancelled timer stops itself here; the pause and close
                        // handlers only set the flags.
                        if(!isPaused && !isCanceled){
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration * 10 is 400, so 30000 ms left gives 30000 / 400 = 75 and
                            // 40000 gives 100, the same percentage scale as the first timer.
                            int progress = (int)(millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // The spoken cue is queued after the timer starts; with "voz" unset, voice is on.
                if(sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(pausa);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing only stops the animation and sets the flag; the running timer stops
                // itself on its next tick.
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
                isPaused = true;
            }

        });

        ImageView anterior = findViewById(R.id.left);
        anterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are raised before leaving so any tick still arriving from the old
                // timer cancels it rather than updating a closing screen.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String Name = ejercicioName;
                    ttsManager.initQueue(pausa + Name);
                }

                // The zero transition animations make the switch to the previous step instant, and
                // finish removes this step from the back stack.
                Intent intent = new Intent(M4.this, P4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView siguiente = findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same shutdown as the left arrow, but the voice announces the next exercise and
                // the target is P5.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String Name = ejercicioNext;
                    ttsManager.initQueue(pausa + Name);
                }
                Intent intent = new Intent(M4.this, P5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog object shows itself from its constructor; the countdown stays paused
                // until continue is pressed.
                DialogCerrarRutina alert = new  DialogCerrarRutina(M4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing sends a plain-text store link through the system chooser after pausing
                // the exercise.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));

            }
        });

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it fill from the opposite end, so the bar shrinks
        // from that side as progress falls toward 0.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);

        // The TTS manager must be initialised here, before the countdown starts and before any
        // click can queue speech.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Multiplied as int and then widened; 40 * 1000 = 40000 fits easily.
        long startTime = duration * 1000;

        // The first countdown starts from the full duration; later ones come from the continue
        // button and start from timeRemaining.
        countDownTimer = new CountDownTimer(startTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled){
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // remaining time as a percentage of the full duration
                    int progress = (int)(millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }
            }
            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every onStart, even when the countdown itself stays paused.
        gifImageView.startAnimation();

        // Resuming goes through the continue button's handler so the same new-timer logic and
        // voice cue are used.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked for resume; one the user paused
        // stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }


    @Override
    public void onBackPressed() {
        // Back never leaves directly: it pauses the exercise and asks through the exit dialog,
        // without calling the superclass.
        DialogCerrarRutina alert = new  DialogCerrarRutina(M4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs when either timer completes: resets the bar, optionally whistles and announces the next
     * exercise, then replaces this step with P5.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // The whistle plays unless the "pito" preference is false; with no stored value it plays.
        if(sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if(sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String Name = ejercicioNext;
            ttsManager.initQueue(pausa + Name);
        }
        startActivity(new Intent(M4.this, P5.class));
        overridePendingTransition(0, 0);
        finish();
    }

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private void setUpBottomBanner() {
        // The request is built with DEVICE_ID passed to addTestDevice; the listener below has
        // empty callbacks.
        AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // mBottomBanner is found in onCreate, so the null checks here and below only cover a
        // layout without the banner view.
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
     * Builds and shows the exit confirmation from its constructor; callers keep no reference to
     * the instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can also be dismissed by back or an outside touch, which, like
            // the close and continue buttons, leaves the exercise paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView imageViewClose = dialog.findViewById(R.id.buttonCerrar);
            Button buttonDelete = dialog.findViewById(R.id.buttonSalir);
            Button buttonCancel = dialog.findViewById(R.id.buttonContinuar);
            imageViewClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marking the countdown cancelled stops any pending tick before all activities
                    // of the task are finished and C5N2E1 is opened.
                    isCanceled = true;
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N2E1.class));

                }
            });

            // Continuing only closes the dialog; the timer resumes only when the on-screen
            // continue button is pressed.
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

}
