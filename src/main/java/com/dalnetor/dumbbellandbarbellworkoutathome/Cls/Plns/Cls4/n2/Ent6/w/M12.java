/*
 * Runs one timed exercise screen in a workout sequence, showing the exercise title, an animated
 * GIF read from assets and a 40-second countdown with a text readout and a progress bar. The
 * countdown is coordinated through the shared fields isPaused, isCanceled and timeRemaining: pause
 * actions only set the flags, the running timer cancels itself on its next tick, and Continue
 * builds a new timer from the last remaining time. When the timer finishes or the right arrow is
 * pressed the screen starts P13 and finishes; the left arrow does the same with P12, and close or
 * back opens an exit confirmation dialog. Voice cues and the whistle follow the "voz" and "pito"
 * default preferences, and the banner ad is loaded only when the monthly subscription flag is
 * unset.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent6.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent6.C4N2E6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent6.DialogInfoClases4Nivel2Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent6.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent6.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M12 extends AppCompatActivity {
    /**
     * Private preferences file holding subscription flags keyed by product id, kept apart from the
     * default preferences that sharedPref reads for the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Registered as a test device on every ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID ="899ABEC6DA55F3824DEA401D5FBA9793";
    private SharedPreferences sharedPref;

    private com.felipecsl.gifimageview.library.GifImageView gifImageView;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds; it sets the initial timer length and is the base of the
     * progress divisor.
     */
    private int duration;

    private TTSManager ttsManager = null;

    /**
     * Pause and cancel flags are checked inside onTick, so setting either one stops the running
     * timer at its next tick rather than at once.
     */
    private boolean isPaused = false;
    private boolean isCanceled =false;
    /**
     * Milliseconds left as of the last tick that ran while not paused; Continue restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes it without overriding
     * a pause the user chose.
     */
    private boolean resumeOnStart = false;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private AdView mBottomBanner;

    /**
     * Mode 0 is MODE_PRIVATE, so only this app can read the subscription flags.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any product id that was never stored, so a device with no saved flags is
     * treated as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String productId){
        return getPreferenceObject().getBoolean(productId, false);
    }
    public void saveSubscribeItemValueToPref(String productId, boolean value){
        // commit writes synchronously, so the flag is on disk before this method returns.
        getPreferenceEditObject().putBoolean(productId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info dialog stops the animation and pauses the countdown; nothing
                // here resumes it, so the user must press Continue.
                gifImageView.stopAnimation();
                isPaused=true;
                new DialogInfoClases4Nivel2Entreno6(M12.this);

            }
        });

        ejercicioName = getResources().getString(R.string.z55);
        ejercicioDesc = getResources().getString(R.string.Desc_z55);
        // Asset file name opened below and also passed to the detail screen under the "gif" extra.
        ejercicioGif = "z55.gif";
        ejercicioVideo = "yadSyxuu0DA";
        // Name of the following exercise, spoken when the screen moves forward to P13.
        ejercicioNext = getResources().getString(R.string.z49);
        ImageView background = findViewById(R.id.image);
        background.setImageResource(R.drawable.clases_04);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole asset is read into memory and handed to the view as bytes; if reading fails
        // the empty catch leaves the GIF blank and the rest of the screen still loads.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException e) {
        }

        //pasando data a siguiente activity
        final String titu = ejercicioName; //data Titulo
        final String des = ejercicioDesc; //data desc
        final String g = ejercicioGif; //data gif
        final String v = ejercicioVideo; //data video

        ImageView ejer1 = findViewById(R.id.ejer12);
        ejer1.setImageResource(R.drawable.ic_tool_8);

        //pasando a siguiente activity con intent
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused=true;
                // Passes title, description, GIF file name and video id as string extras; the
                // countdown stays paused while the detail screen is open.
                Intent intent = new Intent( M12.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });


        //leer configuracion
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 40 seconds, so the initial timer below runs for 40 * 1000 = 40000 ms.
        duration = Integer.parseInt("40");

        //Admob banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides whether an ad is loaded; the nested biyearly and yearly
        // checks run only when monthly is already true and just set the same GONE visibility
        // again.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId))
        {
            //hide ads for subscribers
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
            {
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else
        {
            setUpBottomBanner();
        }

        ImageView btnContinuar = findViewById(R.id.continuar);
        btnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The old timer is cancelled first so two timers never update the same views at
                // once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer starts from timeRemaining with a 100 ms interval, so a countdown
                // paused at 23400 ms resumes showing 23 seconds.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Update the TextView with the countdown value
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Update the ProgressBar progress
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            // Progress is milliseconds divided by duration * 10; with duration 40
                            // the divisor is 400, so 40000 ms gives 100 and 20000 ms gives 50,
                            // draining to 0.
                            progressBar.setProgress(progress);

                            // Keep track of the time remaining
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Reached on the first tick after a pause or cancel; timeRemaining
                            // still holds the value from the previous tick.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // Countdown finished
                        onCountdownFinish();

                    }
                }.start();
                // The "voz" preference defaults to true, so the cue is queued unless the user has
                // turned voice off.
                if (sharedPref.getBoolean("voz", true)) {
                    String sound = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sound);
                }

            }
        });

        ImageView btnPausa = findViewById(R.id.pausa);
        btnPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing sets only the flag; the timer cancels itself on its next tick, within
                // one 100 ms interval.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String sound = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sound);
                }
                isPaused = true;

            }
        });

        ImageView btnLeft = findViewById(R.id.left);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the running timer stops itself and onStop will not arm
                // resumeOnStart for this finishing screen.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String sound = getResources().getString(R.string.pausa);
                    String ejerName = ejercicioName;

                    ttsManager.initQueue(sound + ejerName);

                }
                Intent intent = new Intent(M12.this, P12.class);
                startActivity(intent);
                // Passing 0 for both animations switches screens without a transition.
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView btnRigth = findViewById(R.id.right);
        btnRigth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String sound = getResources().getString(R.string.pausa);
                    String ejerNext = ejercicioNext;

                    ttsManager.initQueue(sound + ejerNext);

                }
                Intent intent = new Intent(M12.this, P13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown first, then the countdown is paused; it stays paused after
                // the dialog closes until Continue is pressed.
                new DialogCerrarRutina(M12.this);
                gifImageView.stopAnimation();
                isPaused=true;

            }
        });

        // Plain-text link sent through the system share chooser below.
        final String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;

                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);

                startActivity(Intent.createChooser(sharingIntent, "Share with"));

            }
        });


        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees reverses the direction it drains on screen.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // Created before any button can be pressed, since every voice cue goes through
        // ttsManager.initQueue.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        long dur = duration*1000;
        // Started last, after progressBar and textView are assigned, because onTick writes to
        // both.
        countDownTimer = new CountDownTimer(dur, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Update the TextView with the countdown value
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Update the ProgressBar progress
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Keep track of the time remaining
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // Countdown finished
                onCountdownFinish();

            }
        }.start();
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation, and a countdown paused by onStop resumes. After returning from
        // the detail screen or a dialog, the countdown stays paused until Continue is pressed.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is paused here and marked for resume; one already paused or
        // cancelled is left alone.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Builds and shows the exit confirmation dialog inside its constructor, so creating an
     * instance is enough to display it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it like the close icon and
            // Continue button, all of which leave the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);


            ImageView sluitenbtn = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salirbtn = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuarbtn = (Button) dialog.findViewById(R.id.buttonContinuar);


            sluitenbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salirbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set so no further tick updates views while the task is torn
                    // down; finishAffinity closes this and the screens below it in the task before
                    // C4N2E6 is started.
                    isCanceled = true;
                    finishAffinity();
                    Intent MainActivity0 = new Intent(getApplicationContext(), C4N2E6.class);
                    startActivity(MainActivity0);
                }
            });

            continuarbtn.setOnClickListener(new View.OnClickListener() {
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
        // Back never leaves the screen directly; it always asks through the exit dialog and pauses
        // the countdown.
        new DialogCerrarRutina(M12.this);
        gifImageView.stopAnimation();
        isPaused=true;

    }

    /**
     * Runs when the timer reaches zero: the bar is set to 0, the whistle and voice cue play if
     * enabled, and the screen advances to P13 the same way the right arrow does.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            // The "pito" preference defaults to true, so the whistle plays unless turned off.
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String sound = getResources().getString(R.string.pausa);
            String ejerNext = ejercicioNext;

            ttsManager.initQueue(sound + ejerNext);

        }


        Intent intent = new Intent(this, P13.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Called only for users without the monthly flag; the listener attached below has empty
        // callbacks, so load results change nothing on screen.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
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
        // Lifecycle calls are forwarded to the banner so it pauses with the activity, resumes with
        // it and releases its resources on destroy.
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
