/*
 * Runs a single timed exercise screen. It shows the exercise's title and looping GIF, counts down
 * a fixed duration with a progress bar and a seconds label, and starts P15 and finishes when the
 * countdown ends. The shared flags isPaused and isCanceled are checked by every countdown tick:
 * setting either one makes the running timer cancel itself on its next tick, and timeRemaining
 * keeps the last ticked value so the continue button can start a fresh timer from there. Lifecycle
 * callbacks pause and resume the countdown, the GIF and the banner ad, and subscription flags in a
 * private preferences file decide whether the banner loads at all.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent5.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent5.C4N2E5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent5.DialogInfoClases4Nivel2Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent5.p.P14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent5.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M14 extends AppCompatActivity {

    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    /**
     * Set by every control that leaves or interrupts the exercise. A running timer does not stop
     * at once; it cancels itself on its next tick, which is at most 100 ms later.
     */
    private boolean isPaused = false;
    /**
     * Marks an exercise that is being abandoned. onStop leaves a canceled countdown stopped
     * instead of scheduling a resume.
     */
    private boolean isCanceled = false;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    /**
     * Milliseconds left at the last tick that was not paused. This is where the continue button
     * restarts; it stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, so that onStart resumes only a
     * countdown the user did not pause.
     */
    private boolean resumeOnStart = false;
    /**
     * Countdown length in seconds. It sets the timer length in milliseconds and the divisor for
     * the progress percentage.
     */
    private int duration;
    private TextView textView;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Name of the preferences file that holds the subscription flags. This is separate from the
     * default preferences that hold the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {

        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Retrieve subscription status from SharedPreferences.
     *
     * @param productId item passed for retrieval
     * @return Value stored in SharedPreferences, if not found, return false
     */
    public boolean getSubscribeItemValueFromPref(String productId) {
        return getPreferenceObject().getBoolean(productId, false);
    }

    /**
     * Save subscription status to SharedPreferences.
     *
     * @param productId Id to be saved
     * @param value     True or false
     */
    public void saveSubscribeItemValueToPref(String productId, boolean value) {
        // commit writes synchronously, so a following read in this process sees the new value.
        getPreferenceEditObject().putBoolean(productId, value).commit();
    }

    /**
     * Registered as a test device in every banner request built by setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Locks portrait orientation. Without this, a rotation would recreate the activity and
        // build a new countdown from the full duration.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        findViewById(R.id.buttonInfoClases).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the animation and pauses the countdown, which halts on its next tick. The
                // countdown stays paused after the dialog closes until continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel2Entreno5(M14.this);
            }
        });

        ejercicioName = getString(R.string.z43);
        ejercicioDesc = getString(R.string.Desc_z43);
        ejercicioGif = "z43.gif";
        ejercicioVideo = "4h8Kr1iYGqs";
        ejercicioNext = getString(R.string.z75);

        ((ImageView)findViewById(R.id.image)).setImageResource(R.drawable.clases_04);

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // An asset that is missing or unreadable is ignored, which leaves the GIF view empty while
        // the countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies let the anonymous click listener below capture the current values.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ((ImageView) findViewById(R.id.ejer14)).setImageResource(R.drawable.ic_tool_8);

        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // The countdown is only flagged as paused here, so returning from the detail
                // screen leaves it stopped until continue is pressed.
                Intent intent = new Intent(M14.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });




        //************************************TEMPORIZADOR****************************************//

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Duration is 45 seconds, so the timer runs 45000 ms and the progress divisor is 45 * 10 =
        // 450.
        String duracion = "45";
        duration = Integer.parseInt(duracion);

        //***************************************INICIO ANUNCIOS*********************************************

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);


        // Subscribers of any plan get no banner
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {

            setUpBottomBanner();
        }

        //*****************************************PLAY*****************************************************
        findViewById(R.id.continuar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing both flags before the new timer starts keeps its first tick from
                // cancelling it.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels any earlier timer so that only one timer updates the views and
                // timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from timeRemaining and not from the full duration. For example, a
                // countdown paused at 22500 ms restarts with 22.5 s left.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Flags that change during the run stop this timer too.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Gives a 0 to 100 value. For example, 45000 / 450 = 100 at the start
                            // and 22500 / 450 = 50 halfway through; integer division rounds down.
                            int progressPercentage = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressPercentage);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // Voice prompts are on unless the default preferences hold false under "voz".
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

            }
        });

        findViewById(R.id.pausa).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // The flag is what stops the countdown: the timer sees it on its next tick and
                // cancels itself.
                isPaused = true;
            }
        });
        findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags are set so that onStop, which runs after finish, does not mark the
                // countdown for resume.
                isPaused = true;
                isCanceled = true;



                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(text + ejercicioName);
                }



                // No animation plays between the two exercise screens, and this one is finished so
                // it does not stay on the back stack.
                Intent intent = new Intent(M14.this, P14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        findViewById(R.id.right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                // Announces the name of the next exercise, in the same way as the automatic move
                // when the countdown ends.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(text + ejercicioNext);
                }

                Intent intent = new Intent(M14.this, P15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // The countdown pauses while the close dialog is open. Closing the dialog with its close
        // or continue button does not restart the countdown.
        findViewById(R.id.buttonClose).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {


                new DialogCerrarRutina(M14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        // Shares a fixed plain-text store address through the system chooser, after pausing the
        // countdown.
        findViewById(R.id.buttonShare).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String sAux = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, sAux);

                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });
        // These views must be assigned before the countdown starts below, because every tick
        // writes to them.
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it fill from the opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // The TTS manager is created here, after the listeners that use it. It is ready before any
        // click can arrive.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // For 45 seconds this gives 45000 ms, ticking every 100 ms.
        int DurMils = duration * 1000;
        countDownTimer = new CountDownTimer(DurMils, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    int progressPercentage = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressPercentage);

                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };


        // The first countdown starts as soon as the screen is created, with no press of play.
        countDownTimer.start();


        //**************************************FIN TEMPORIZADOR************************************//
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation. A countdown paused by onStop resumes; one the user paused stays
        // paused.
        gifImageView.startAnimation();
        // The flag is cleared first, so a later onStart does not resume twice. performClick reuses
        // the continue handler, so it also speaks the continue prompt when voice is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is interrupted. It is cancelled at once instead of waiting for
        // a tick, and its last timeRemaining is kept.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {

        // Back never leaves directly. It opens the confirmation dialog and pauses the countdown in
        // the same way as the close button.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;

    }



    /**
     * Builds and shows a confirmation dialog as soon as it is constructed. It is an inner class
     * because its exit button sets the activity's isCanceled flag and calls its methods.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context mContext) {

            final android.app.Dialog dialog = new android.app.Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside the dialog or pressing back dismisses it and leaves
            // the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Setting isCanceled stops onStop from scheduling a resume while this activity
                    // is torn down.
                    isCanceled = true;

                    // Finishes this activity and every activity below it in the same task, then
                    // starts C4N2E5.
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), C4N2E5.class);
                    startActivity(intent);

                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }



    /**
     * Called by whichever timer reaches zero. It empties the bar, plays the whistle and voice cues
     * according to preferences, then moves on to the next screen.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);

        // The whistle plays unless the default preferences hold false under "pito".
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            ttsManager.initQueue(text + ejercicioNext);
        }

        // Leads to the same screen as the right arrow, with no transition animation.
        Intent intent = new Intent(M14.this, P15.class);
        startActivity(intent);
        overridePendingTransition(0, 0);

        // Finishing this activity prevents back navigation from returning to a completed
        // countdown.
        finish();
    }

    /**
     * Loads a banner ad into the bottom view. It is only reached when none of the three
     * subscription flags is set; the listener callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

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

    /**
     * Forwards lifecycle events to the banner. The null checks cover the case where onCreate has
     * not yet assigned the view.
     */
    @Override
    public void onResume() {
        super.onResume();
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

    /**
     * Releases the banner's resources when the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
