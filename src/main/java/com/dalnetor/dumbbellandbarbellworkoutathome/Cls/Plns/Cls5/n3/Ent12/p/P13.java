/*
 * Runs one timed exercise step in a workout sequence. It shows the exercise title and a looping
 * animation from an asset, counts down 40 seconds on a progress bar and a seconds label, then
 * optionally whistles and speaks the exercise name before jumping to the M13 screen. Buttons and
 * lifecycle callbacks write the flags isPaused and isCanceled, and every timer tick reads them and
 * cancels its own timer when either is set. timeRemaining keeps the last running tick so the
 * continue button can build a fresh timer from that point. A banner ad is loaded unless a
 * subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent12.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent12.C5N3E12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent12.DialogInfoClases5Nivel3Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent12.w.M12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent12.w.M13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * One screen of the sequence; M12 is the step before it, M13 the step after, and C5N3E12 is where
 * leaving the routine returns.
 */
public class P13 extends AppCompatActivity {

    /**
     * Spoken when the left button moves back to M12; ejercicioName is instead shown as the title
     * and spoken on finish or on the right button.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    //
    //BANNER and PREFERENCES
    //
    private AdView mBottomBanner;

    /**
     * Passed to addTestDevice when setUpBottomBanner builds the ad request.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Preferences file that holds the subscription flags, opened in private mode 0 by both helpers
     * below.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for an id that was never stored, so without a saved subscription the banner is
     * shown.
     */
    public boolean getSubscribeItemValueFromPref(String subcribeId) {
        return getPreferenceObject().getBoolean(subcribeId, false);
    }

    public void saveSubscribeItemValueToPref(String subscribeId, boolean value) {
        // commit() writes synchronously on the calling thread.
        getPreferenceEditObject().putBoolean(subscribeId, value).commit();
    }

    //
    //MÀSTER TIME
    //
    private ProgressBar progressBar;
    /**
     * Created and initialised in onCreate; initQueue is later used for every spoken cue.
     */
    private TTSManager ttsManager = null;
    /**
     * Total seconds of this step, used only as the divisor in the tick progress formula.
     */
    private int duration;
    private TextView textView;
    /**
     * Set by the info, detail, share, pause, close, left and right handlers and by onStop and
     * back; cleared only by the continue handler.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left (left, right, dialog exit); once set, ticks stop the timer
     * and onStop does not arm a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last running tick; starts at 0 and is the length of the timer the
     * continue handler builds.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop when a running timer is interrupted, consumed by onStart to resume it.
     */
    private boolean resumeOnStart = false;
    /**
     * Default preferences, read for the "pito" (whistle) and "voz" (voice) switches, both treated
     * as on when absent.
     */
    private SharedPreferences sharedPref;

    //
    //GIF
    //
    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //DIALOG INFO
        final ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);

        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer is paused before the info dialog opens and only restarts when continue
                // is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno12(P13.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z55);
        ejercicioName = getResources().getString(R.string.z49);
        ejercicioDesc = getResources().getString(R.string.Desc_z49);
        // Asset name used both to load the animation below and as the gif extra sent to the detail
        // screen.
        ejercicioGif = "z49.gif";
        ejercicioVideo = "P7nsub4t6AE";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GIF
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory; on IOException the view is left without animation
            // and the rest of setup still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignore) {

        }

        ImageView ejercicios = findViewById(R.id.ejer13);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and paints it in the red colour, marking this step's
        // indicator.
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo),
                PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        // Copies taken here are what the detail listener sends, whatever the fields hold later.
        final String titulo0 = ejercicioName;
        final String desc0 = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video0 = ejercicioVideo;

        final LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses first, then opens the detail screen with the extras keyed titulo, desc,
                // gif and video.
                Intent detail = new Intent(P13.this, DetailActCls.class);
                detail.putExtra("titulo", titulo0);
                detail.putExtra("desc", desc0);
                detail.putExtra("gif", gif);
                detail.putExtra("video", video0);
                startActivity(detail);
            }
        });

        // BANNER
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Any one of the three subscription flags hides the banner; only the final branch makes an
        // ad request.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        TextView textPause = findViewById(R.id.textPausa);
        textPause.setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Gives 40 seconds; duration keeps the same value for the progress formula.
        int durationInSeconds = Integer.parseInt("40");
        duration = durationInSeconds;
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn mirrored and empties toward the opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // Initialised up front so speech is available for the first cue.
        ttsManager.init(this);

        // 40 * 1000 = 40000 ms, computed in int and widened to long.
        long totalTimeCountInMilliseconds = durationInSeconds * 1000;

        // Built with the total length and 100 as the tick interval; onTick and onFinish below are
        // repeated in the continue handler.
        countDownTimer = new CountDownTimer(totalTimeCountInMilliseconds, 100) {
            @Override
            public void onTick(long leftTimeInMilliseconds) {
                // A paused or canceled state does not update the view; the tick cancels the timer
                // instead, and timeRemaining keeps the last running value so continue can pick up
                // from there.
                if(!isPaused && !isCanceled) {
                    long seconds = leftTimeInMilliseconds / 1000;
                    textView.setText(String.valueOf(seconds));
                    // Divides by duration * 10 = 400, giving a percentage of the 40-second span:
                    // 40000 ms gives 100, 20000 ms gives 50, 399 ms gives 0.
                    int progress = (int) (leftTimeInMilliseconds / (duration*10));
                    progressBar.setProgress(progress);

                    timeRemaining = leftTimeInMilliseconds;
                } else {
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                // Finish cues: whistle and then the exercise name, each gated by its own switch.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String speak = ejercicioName;
                    ttsManager.initQueue(speak);
                }

                progressBar.setProgress(0);

                // Opens the next step without animation; finishAffinity then closes this activity
                // and those below it in the task that share its affinity.
                Intent nextActivity = new Intent(P13.this, M13.class);
                startActivity(nextActivity);
                overridePendingTransition(0, 0);

                finishAffinity();
            }
        };
        countDownTimer.start();

        //BACK
        final ImageView buttonClose = findViewById(R.id.buttonClose);

        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Building the dialog shows it at once; the GIF and timer are paused so nothing
                // runs behind it.
                new DialogCerrarRutina(P13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //SHARE
        final ImageView buttonShare = findViewById(R.id.buttonShare);

        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses, then offers a plain-text message through the system chooser.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        //BUTTON CLICK
        final ImageView continuar = findViewById(R.id.continuar);

        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resumes the step: speaks the resume cue, restarts the animation and clears both
                // flags before the new timer's first tick reads them.
                if (sharedPref.getBoolean("voz", true)) {
                    String speak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speak);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // handle resume event
                long millisInFuture = timeRemaining;
                // Cancels the old timer so two timers never tick and finish at the same time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, with the same shared flags and
                // destination.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long leftTimeInMilliseconds) {
                        if(!isPaused && !isCanceled) {
                            long seconds = leftTimeInMilliseconds / 1000;
                            textView.setText(String.valueOf(seconds));
                            int progress = (int) (leftTimeInMilliseconds / (duration*10));
                            progressBar.setProgress(progress);

                            timeRemaining = leftTimeInMilliseconds;
                        } else {
                            // Stop
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String speak = ejercicioName;
                            ttsManager.initQueue(speak);
                        }

                        progressBar.setProgress(0);

                        Intent nextActivity = new Intent(P13.this, M13.class);
                        startActivity(nextActivity);
                        overridePendingTransition(0, 0);

                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        //PAUSA
        final  ImageView pausa = findViewById(R.id.pausa);

        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only sets the flag; the running timer cancels itself on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speak);
                }
            }
        });

        //LEFT
        final ImageView left = findViewById(R.id.left);

        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so any tick arriving during the move stops the timer;
                // finish() closes only this activity.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String speak = ejercicio0Name;
                    ttsManager.initQueue(speak);
                }

                Intent nextActivity = new Intent(P13.this, M12.class);
                startActivity(nextActivity);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //RIGHT
        final ImageView right = findViewById(R.id.right);

        // Skips ahead to M13, the same destination as a natural finish, but without the whistle.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String speak = ejercicioName;
                    ttsManager.initQueue(speak);
                }

                Intent nextActivity = new Intent(P13.this, M13.class);
                startActivity(nextActivity);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    //CIERRE
    private class DialogCerrarRutina {
        /**
         * The constructor builds and shows the dialog, so creating an instance is enough to
         * display it. Being cancelable, it can be dismissed by back or an outside tap. Close and
         * continue only dismiss it and leave the timer paused; the user resumes with the screen's
         * continue button.
         */
        private DialogCerrarRutina(Context activity) {
            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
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
                    // Exit marks the step canceled, closes this screen and starts C5N3E12 through
                    // the application context.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), C5N3E12.class));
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

    //Restart the GIF when the activity becomes visible
    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts on every return to view, even if the timer stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // The flag is cleared before the click so a later onStart does not resume twice;
            // performClick runs the continue handler, which rebuilds the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    //Stop the GIF while the activity is not visible
    @Override
    protected void onStop() {
        super.onStop();
        // Only a timer that was running is armed for resume; a step already paused by the user
        // stays paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //BLOCK BACK BUTTON
    @Override
    public void onBackPressed() {
        // Back opens the close dialog instead of leaving, pausing the step as the close button
        // does.
        new DialogCerrarRutina(P13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //BANNER
    private void setUpBottomBanner() {
        // Request built with DEVICE_ID registered as a test device, then loaded into the bottom
        // banner.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so ad load and close events change nothing here.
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

        // Forwards the activity's resume to the ad view when one was found.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Forwards the activity's pause to the ad view when one was found.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the ad view when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
