/*
 * An Android screen that runs one timed exercise: it shows the exercise's name, picture and
 * animated GIF, counts down from 35 seconds, and then moves on to the next screen (P5). Pause,
 * continue, skip and close controls all work through the shared isPaused and isCanceled flags and
 * the CountDownTimer. The timer checks those flags on every tick. timeRemaining holds the last
 * remaining time seen by a tick, so that continuing can restart from it. onStop and onStart stop
 * and resume a running countdown across visibility changes. Optional spoken cues, a whistle and a
 * bottom ad banner are driven by stored preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent15.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent15.Clase6Nivel3Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent15.DialogInfoClases6Nivel3Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent15.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent15.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Holds the countdown state in fields, so every click listener and lifecycle callback reads and
 * changes the same timer and flags.
 */
public class M4 extends AppCompatActivity {

    /**
     * Passed to addTestDevice when the banner's ad request is built.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    /**
     * When true, the next timer tick cancels the countdown instead of updating the display; set by
     * every control that stops the exercise.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves the screen (skip, back to the list, or exit), so any tick still
     * running cancels itself and onStop does not arm a resume.
     */
    private boolean isCanceled = false;
    private ProgressBar progressBar;
    /**
     * Milliseconds left at the last tick that ran; the continue button starts its new timer from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a countdown was running, so onStart resumes only what the system
     * interrupted, not what the user paused.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    private TextView textView;

    private com.google.android.gms.ads.AdView mBottomBanner;
    /**
     * Subscription flags live in the named file PREF_FILE, kept apart from the default preferences
     * that hold the voice and whistle switches.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false when the flag was never stored, so a user with no saved purchase is treated as
     * not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String keyFlag) {
        return getPreferenceObject().getBoolean(keyFlag, false);
    }
    /**
     * commit writes synchronously, so the flag is on disk before the method returns.
     */
    public void saveSubscribeItemValueToPref(String keyFlag, boolean value) {
        getPreferenceEditObject().putBoolean(keyFlag, value).commit();
    }
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Countdown length in seconds; it also scales the progress bar in onTick.
     */
    private int duration;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Only the dialog object is built here; the GIF stop and the pause flag take effect
        // whatever the dialog does.
        ImageView buttonInfoList = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel3Entreno15 dialogInfoClases = new DialogInfoClases6Nivel3Entreno15(M4.this);
            }
        });

        // The exercise data is fixed for this screen: its name, text, GIF asset and video id, plus
        // the next exercise's name for the spoken cue.
        ejercicioName = getResources().getString(R.string.z07);
        ejercicioDesc = getResources().getString(R.string.Desc_z07);
        ejercicioGif = "z07.gif";
        ejercicioVideo = "HPfyY8XATxo";
        ejercicioNext = getResources().getString(R.string.z28);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);

        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Loads the whole GIF asset into memory as bytes for the view. If the asset can't be
        // opened, the exception is swallowed and the screen runs without an animation.
        try {
            InputStream ins = getAssets().open(ejercicioGif);
            byte[] b = IOUtils.toByteArray(ins);
            gifImageView.setBytes(b);
            gifImageView.startAnimation();
        } catch (IOException e) {}


        // Final copies, so that the anonymous listener below can read the values.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer4 = (ImageView) findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen pauses the countdown. The timer is not restarted on return;
        // the user must press continue.
        info.setOnClickListener(new LinearLayout.OnClickListener(){
            public void onClick(View view){
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M4.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 35, so the first countdown runs for 35 × 1000 = 35000 ms.
        int minu = Integer.parseInt("35");
        duration = minu;

        mBottomBanner = (com.google.android.gms.ads.AdView) findViewById(R.id.av_bottom_banner);

        // When the monthly flag is stored as true, the banner is hidden and no ad is requested.
        // Otherwise the ad is loaded. The biyearly and yearly checks are only reached inside the
        // monthly branch.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resumes from the saved timeRemaining. Any old timer is cancelled first, so two
                // timers never tick together.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long timeToFinish = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Ticks every 100 ms. Each tick checks the flags, so pausing takes effect within
                // about one tick without cancelling the timer directly.
                countDownTimer = new CountDownTimer(timeToFinish, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // update the UI with the new count down time
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // update the progress value based on the remaining time
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            // The divisor is duration × 10 = 350, so 35000 ms gives 100 and 17500
                            // ms gives 50: the percentage of time left.
                            progressBar.setProgress(progress);

                            // save the remaining time
                            timeRemaining = millisUntilFinished;
                        } else {
                            // The timer stops itself when the flags say it should; timeRemaining
                            // keeps the value from the previous tick.
                            cancel();
                        }
                    }
                    public void onFinish() {
                        // update the UI after the timer is up
                        onCountdownFinish();
                    }
                }.start();

                // Voice cues default to on when the "voz" preference was never saved. ttsManager
                // is only used from clicks, after onCreate has set it up.
                if (sharedPref.getBoolean("voz", true)) {
                    String vozInicio = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(vozInicio);
                }

            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String vozPausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(vozPausa);
                }

                // Pausing only sets the flag; the running timer cancels itself on its next tick.
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so a tick that is still pending cancels the
                // timer rather than updating views or calling onCountdownFinish.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String vozIntro = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    ttsManager.initQueue(vozIntro + name);
                }

                Intent intent = new Intent(M4.this, P4.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finish removes this screen, so back navigation does not return to a stale
                // countdown; overridePendingTransition(0,0) turns off the switch animation.
                finish();

            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String vozIntro = getResources().getString(R.string.pausa);
                    String name = ejercicioNext;
                    ttsManager.initQueue(vozIntro + name);
                }

                // Skipping forward leads to the same screen that onCountdownFinish opens when the
                // time runs out, but without the whistle.
                Intent intent = new Intent(M4.this, P5.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();

            }
        });

        ImageView closeButton = (ImageView) findViewById(R.id.buttonClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Constructing the dialog shows it. The countdown stays paused even if the dialog
                // is dismissed, until continue is pressed.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
//-------------------------------------------------------------------------------------------TIEMPO

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated by 180 degrees, so the bar shrinks from the opposite end as time runs down.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // Created here, after the listeners were registered; the listeners use it only when a
        // click happens.
        ttsManager = new TTSManager();
        ttsManager.init(M4.this);

        // 35 × 1000 = 35000 ms. This first timer starts as soon as the screen is created.
        long timeToFinish = duration * 1000;
        countDownTimer = new CountDownTimer(timeToFinish, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // update the UI with the new count down time
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // update the progress value based on the remaining time
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // save the remaining time
                    timeRemaining = millisUntilFinished;
                } else {
                    // Same self-cancelling rule as the timer built by the continue button.
                    cancel();
                }
            }

            public void onFinish() {

                // update the UI after the timer is up
                onCountdownFinish();

            }
        }.start();

    }

//-------------------------------------------------------------------------------------------

    @Override
    protected void onStart() {
        super.onStart();
        // gifImageView is always set in onCreate, which runs before onStart.
        gifImageView.startAnimation();

        // Resuming reuses the continue button's click handler, so the timer rebuild and the voice
        // cue follow one path.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume. A user pause or a cancel stays as it is
        // when the screen comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // Back opens the close dialog instead of leaving, and pauses the countdown while it is
        // open.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

//----------------------------------------------------------------------------------------------------------------------------------
    // handle the behavior when the countdown is not paused or canceled
    private void onCountdownFinish() {
        progressBar.setProgress(0);


        // The whistle defaults to on when the "pito" preference was never saved.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String vozIntro = getResources().getString(R.string.pausa);
            String name = ejercicioNext;
            ttsManager.initQueue(vozIntro + name);
        }

        // Moves to the next exercise screen and finishes this one, so the countdown runs only once
        // per screen instance.
        Intent intent = new Intent(M4.this, P5.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        finish();



    }

//----------------------------------------------------------------------------------------------------------------------------------

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device. The listener callbacks below do
        // nothing.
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
        // The banner view is forwarded through the activity's resume, pause and destroy lifecycle;
        // the null check keeps these calls from failing when no banner view was found.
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

    //---------------------------------------------------------------------------------------------------------------------------------
    // Cuadro de dialogo para cerrar la rutina.

    private class DialogCerrarRutina {

        /**
         * The constructor builds and shows the dialog; callers keep no reference to it. It can be
         * cancelled with back or a touch outside, which, like both dismiss buttons, leaves the
         * countdown paused.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new Button.OnClickListener() {
                public void onClick(View view) {
                    // Stops any pending tick from acting, then finishAffinity closes this activity
                    // and those below it in the task before the routine's list screen is started.
                    isCanceled = true;
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno15.class));
                }
            });

            // Dismissing does not clear isPaused; the user resumes with the continue button.
            buttonContinuar.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }

    }

}
