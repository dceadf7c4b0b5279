/*
 * Runs one timed exercise step of a workout routine: it shows the exercise's title and animated
 * GIF, counts 40 seconds down on a label and progress bar, and then moves on to the next step
 * screen. Pausing never stops the timer directly. Handlers set isPaused or isCanceled, and the
 * running timer cancels itself on its next tick, having stored the time left in timeRemaining. The
 * continue button resumes by starting a new timer from that stored value. onStop and onStart use
 * resumeOnStart so that a timer still running when the screen is hidden picks up again when it
 * returns.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls20.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls20.Cl20Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls20.DialogInfoClases20NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls20.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls20.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Each exercise comes from string resources and an asset file name set in onCreate, while its
 * neighbours are fixed as M2 (back) and M3 (forward).
 */
public class P3 extends AppCompatActivity {
    private ProgressBar progressBar;
    private int duration;
    private SharedPreferences sharedPref;
    private TextView textView;
    private TTSManager ttsManager = null;

    /**
     * isPaused means the timer should stop at its next tick but may be resumed; isCanceled means
     * the screen is being left, so no timer should keep running.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Updated on every running tick, this is the only record of progress the continue button uses
     * to build its replacement timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop, and only when a timer was running at that moment, so a timer the user
     * paused by hand is not restarted on return.
     */
    private boolean resumeOnStart = false;


    private GifImageView gifImageView;
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    /**
     * Subscription flags are stored in this file, opened with mode 0 (private). The "pito" and
     * "voz" sound settings are read separately, from the default preferences in sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * An absent key reads as false, so a purchase that was never recorded counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously, so the flag is on disk before this method returns.
     */
    public void saveSubscribeItemValueToPref(String key, boolean val) {
        getPreferenceEditObject().putBoolean(key, val).commit();
    }





    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z05);
        ejercicioName = getResources().getString(R.string.z06);
        ejercicioDesc = getResources().getString(R.string.Desc_z06);
        ejercicioGif = "z06.gif";
        ejercicioVideo = "setxD5B4_Sk";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // If the asset can't be read, the exception is swallowed and the screen carries on with no
        // animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView iconEquip = (ImageView) findViewById(R.id.ejer3);
        iconEquip.setImageResource(R.drawable.ic_ejercicios);
        iconEquip.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_20);


        // Final copies of the exercise details are captured by the info click listener and passed
        // as the "titulo", "desc", "gif" and "video" extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // The listener pauses before opening the detail screen. Because isPaused is already true
        // when onStop runs, resumeOnStart stays false and the countdown does not resume by itself
        // on return.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent detailIntent = new Intent(P3.this, DetailActCls.class);
                detailIntent.putExtra("titulo", titu);
                detailIntent.putExtra("desc", des);
                detailIntent.putExtra("gif", g);
                detailIntent.putExtra("video", v);
                startActivity(detailIntent);
            }
        });

        //ADMOB

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true. The biyearly and yearly checks
        // are reached only inside that branch. If the monthly flag is false, an ad is requested
        // and the other flags are not read.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        //FIN ADMOB


        final TextView Pausetext = (TextView) findViewById(R.id.textPausa);
        Pausetext.setText(R.string.preparate);

        // The default preferences hold the "pito" (whistle) and "voz" (spoken cue) switches. Both
        // default to true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Duration is in seconds and also serves as the divisor for progress: 40 s gives 40000 ms,
        // and each tick divides by 40 * 10 = 400.
        duration = Integer.parseInt("40");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);


        ttsManager = new TTSManager();
        ttsManager.init(this);

        int durationInSeconds = duration;
        long durationInMillis = 1000 * durationInSeconds;

        ImageView infoEj = (ImageView) findViewById(R.id.buttonInfoClases);
        infoEj.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The pause is set before the info dialog is built, so the countdown stops on its
                // next tick while the dialog is up.
                DialogInfoClases20NoEquip dialog = new DialogInfoClases20NoEquip(P3.this);
            }
        });

        // Ticks arrive every 100 ms. The label shows whole seconds rounded down, so 39950 ms
        // displays 39, and progress runs from 40000 / 400 = 100 down to 0.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {

            public void onTick(long millisUntilFinished) {
                // A paused or canceled timer stops here on its own tick. timeRemaining keeps the
                // value from the last running tick, so at most about 100 ms of progress is lost.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }


            // On natural completion the whistle and spoken name are queued, the bar is zeroed, and
            // M3 is opened.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                Intent next = new Intent(P3.this, M3.class);
                startActivity(next);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so Back from M3 does not return to a finished step.
                finishAffinity();

            }
        }.start();

        // The close button builds and shows the confirm dialog, then pauses; the timer stops
        // whichever dialog button is chosen.
        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                new P3.DialogCerrarRutina(P3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView buttonShare1 = (ImageView) findViewById(R.id.buttonShare);
        buttonShare1.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });


        // Continue is also triggered by onStart through performClick, so any change here affects
        // automatic resumption as well.
        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {


                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;


                // The remaining time is read before the old timer is cancelled. The new timer
                // starts from this value, so a pause at 25300 ms resumes with 25 on the label and
                // progress 63.
                long remainingTime = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The replacement timer uses the same tick logic as the first one, so later pauses
                // and resumes again save and restore timeRemaining.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Like the first timer's finish, this path follows the "pito" and "voz"
                    // settings.
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);

                        Intent next = new Intent(P3.this, M3.class);
                        startActivity(next);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();
            }
        });

        // Pause only sets the flag and speaks a cue; the timer keeps timeRemaining and stops on
        // its next tick.
        ImageView buttonpausa = (ImageView) findViewById(R.id.pausa);
        buttonpausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();

                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

            }
        });

        // Setting isCanceled as well as isPaused keeps onStop from scheduling a resume. finish()
        // here, unlike finishAffinity on completion, removes only this screen before M2 opens.
        ImageView buttonleft = (ImageView) findViewById(R.id.left);
        buttonleft.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent previous = new Intent(P3.this, M2.class);
                startActivity(previous);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // Skips ahead to M3 without waiting for the countdown, announcing this exercise's name
        // when voice is on, the same text spoken on completion.
        ImageView buttonright = (ImageView) findViewById(R.id.right);
        buttonright.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent next = new Intent(P3.this, M3.class);
                startActivity(next);
                overridePendingTransition(0, 0);
                finish();

            }
        });

    }


    /**
     * onStart also runs after onCreate. The GIF restarts on every return, but the countdown
     * restarts only when onStop set resumeOnStart.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();

        // The flag is cleared before the click, so a single stop produces only one automatic
        // resume.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * A running timer is cancelled here and not merely flagged, so no tick fires while the screen
     * is hidden.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Only a timer that is truly running (neither paused nor canceled) is marked for
        // resumption.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }


    /**
     * Back does not leave the screen directly. It opens the confirm dialog and pauses, so only the
     * dialog's exit button finishes the activity.
     */
    @Override
    public void onBackPressed() {
        P3.DialogCerrarRutina dialog = new P3.DialogCerrarRutina(P3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    ///////////////ADMOB


    private AdView mBottomBanner;
    /**
     * Each banner request registers this identifier as a test device through addTestDevice.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";


    /**
     * Runs only for users without the monthly flag. The listener overrides only call their super
     * methods.
     */
    private void setUpBottomBanner() {
        AdRequest bottomBannerRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(bottomBannerRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });
    }

    /**
     * The banner is forwarded the activity's resume, pause and destroy events. The null check
     * guards against mBottomBanner not having been set.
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }




    /**
     * The constructor both builds and shows the dialog, and callers discard the instance. Close
     * and continue only dismiss it, leaving the exercise paused until the screen's continue button
     * is pressed.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // isCanceled is set before finishing so that onStop, which follows finish(), does not
            // schedule a resume. The app then returns to Cl20Act.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Cl20Act.class));
                }
            });

            // Dismissing does not restart the timer; the paused state set by the caller remains
            // until the screen's continue button runs.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
