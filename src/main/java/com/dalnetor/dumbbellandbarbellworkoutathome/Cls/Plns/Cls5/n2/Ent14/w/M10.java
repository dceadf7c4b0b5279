/*
 * Runs one timed exercise step: it shows the exercise's animated GIF from assets, counts down 35
 * seconds on a text label and progress bar, and then moves on to P11, with optional whistle and
 * spoken cues. The click handlers and the timer callbacks share the isPaused, isCanceled and
 * timeRemaining fields. A pause only sets a flag, and the running timer cancels itself on its next
 * tick. Resuming builds a new timer from the last remaining time. When the screen stops, onStop
 * pauses a running countdown and onStart resumes it. A bottom ad banner loads only when none of
 * the three subscription flags in the MyPrfDB preferences is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.C5N2E14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.DialogInfoClases5Nivel2Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Portrait activity for a single exercise in this routine; the previous button goes to P10, while
 * the next button and the end of the countdown both go to P11.
 */
public class M10 extends AppCompatActivity {

    /**
     * Share Preference Constant
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * The exercise title, description, asset file name, video id and next exercise title are all
     * set once in onCreate and read later by the click handlers and onCountdownFinish.
     */
    String  ejercicioName;
    String  ejercicioDesc;
    String  ejercicioGif;
    String  ejercicioVideo;
    String  ejercicioNext;

    /**
     * Testing Device ID
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /*##########################################################################################
     * #############################      PREFERENCE FUNCTION      ##############################
     * ##########################################################################################*/

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app; subscription
        // flags are read from here, not from the default preferences used for the voice and
        // whistle settings.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key that has never been stored, so the banner is shown until a
     * subscription flag is written as true.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes to disk synchronously and blocks until done, unlike apply.
     */
    @SuppressWarnings("UnusedDeclaration")
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, close, back, previous/next and onStop; while it is true, the next
     * onTick cancels the timer instead of updating the display.
     */
    private boolean isPaused = false;
    /**
     * Marks the countdown as abandoned because the screen is leaving; onStop checks it so that it
     * does not schedule a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that updated the display; the continue button starts
     * its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only when onStop pauses a countdown that was running, so onStart resumes it only in that
     * case and never one the user paused.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length of the exercise in seconds, used for the initial timer and as the divisor in the
     * progress calculation.
     */
    private int duration;
    private SharedPreferences sharedPref;

    /*##########################################################################################
     * ##################################   BOTTOM BANNER   ####################################
     * ##########################################################################################*/

    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoclases = (ImageView) findViewById(R.id.buttonInfoClases);
        infoclases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stops the GIF and sets the pause flag before opening the info dialog, so the
                // countdown halts at its next tick while the dialog is up.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno14(M10.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";
        ejercicioNext = getResources().getString(R.string.z22);

        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_05);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole asset is read into memory and handed to the view as bytes; if the read fails,
        // the countdown still runs with an empty animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // the GIF view stays empty if the asset can't be read
        }

        // Final local copies, so the anonymous click listener below can capture them and pass them
        // as extras to the detail screen.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView ejer = (ImageView) findViewById(R.id.ejer10);
        ejer.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opening the detail screen pauses the countdown; the user has to press continue
                // afterwards, because nothing resumes it automatically.
                Intent intent = new Intent(M10.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsed to 35, so the first timer runs for 35 * 1000 = 35000 ms.
        String timeSecond = "35";
        int timeSecondInt = Integer.parseInt(timeSecond);
        duration = timeSecondInt;

        /*##########################################################################################
         * #####################################   BOTTOM BANNER   ##################################
         * ##########################################################################################*/

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // If any one of the monthly, biyearly or yearly flags is true, the banner is hidden and no
        // ad request is made.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Resume: clears both flags, cancels any old timer so that two timers cannot both
                // drive the display, and starts a new one from timeRemaining with a 100 ms tick
                // interval.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Integer division truncates, so 34999 ms shows as 34.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps the remaining time to a value from 100 down to 0: with duration
                            // 35 the divisor is 350, so 35000 ms gives 100, 17500 ms gives 50 and
                            // 349 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // A pause takes effect here, at the first tick after the flag is set;
                            // timeRemaining keeps the value from the last tick that updated the
                            // display.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // The voice setting "voz" lives in the default preferences and counts as on when
                // it has never been set; the same default applies to every spoken cue here.
                if (sharedPref.getBoolean("voz", true)) {
                    String sWeiterN = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sWeiterN);
                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String sStopN = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sStopN);
                }
                // The spoken cue is queued before the flag is set; the timer itself stops only at
                // its next tick.
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Both flags are set so that the timer still running cancels itself on its next
                // tick, instead of updating the display or reaching onFinish after this activity
                // has started P10.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sStop = getResources().getString(R.string.pausa);
                    String ejercicioName2 = ejercicioName;
                    ttsManager.initQueue(sStop + ejercicioName2);
                }
                // No transition animation, and finish removes this step from the back stack, so
                // stepping back and forth does not pile up exercise screens.
                Intent intent = new Intent(M10.this, P10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Same teardown as the previous button, but this one announces the next exercise's
                // name and opens P11, just as the natural end of the countdown does.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sStop = getResources().getString(R.string.pausa);
                    String text = ejercicioNext;
                    ttsManager.initQueue(sStop + text);
                }
                Intent intent = new Intent(M10.this, P11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Builds and shows the exit dialog, then pauses the countdown and the animation; closing
        // the dialog does not resume them.
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogCerrarRutina dialogDialogCerrarRutina = new DialogCerrarRutina(M10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown so that it does not run down while the share
                // chooser is in front.
                isPaused = true;
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turned 180 degrees so that the bar drains from the opposite end as progress falls toward
        // 0.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // Created after all listeners are registered; the listeners use it only when clicked, by
        // which point onCreate has finished.
        ttsManager = new TTSManager();
        ttsManager.init(M10.this);

        // The first countdown starts at once with duration * 1000 ms; its tick and finish logic
        // matches the timer the continue button builds.
        countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(duration * 1000, 100) {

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
        // Runs after onCreate too, so the animation restarts whenever the screen comes back into
        // view.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replays the continue button's handler, which rebuilds the timer from timeRemaining
            // and queues the spoken resume cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
        // Only a countdown that was actually running gets paused here and flagged for resume; one
        // that the user had paused stays paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it shows the exit dialog and pauses instead, and the
        // dialog's exit button is what leaves.
        DialogCerrarRutina dialogDialogCerrarRutina = new DialogCerrarRutina(M10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Creating an instance builds and shows the dialog at once; callers never use the returned
     * object.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog can be cancelled with back or an outside touch, which simply dismisses it
            // and leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }//onClick
            });//setOnClickListener

            // Exit: marks the countdown as cancelled, finishes this activity and the ones below it
            // with the same affinity, then opens C5N2E14.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCanceled = true;
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), C5N2E14.class);
                    startActivity(intent);
                }  //onClick
            });  //setOnClickListener

            // Continue only closes the dialog; the countdown stays paused until the screen's own
            // continue button is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }//onClick
            });//setOnClickListener
            dialog.show();
        }
    }

    /**
     * Called from the finish callback of either timer: it zeroes the bar, plays the whistle if
     * "pito" is on (default on), announces the next exercise if voice is on, then replaces this
     * screen with P11.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String sStop = getResources().getString(R.string.pausa);
            String text = ejercicioNext;
            ttsManager.initQueue(sStop + text);
        }
        Intent finishIntent = new Intent(M10.this, P11.class);
        startActivity(finishIntent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * The request is built with the DEVICE_ID constant registered as a test device, and the
     * listener's two callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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
        // Null check guards these lifecycle calls in case the banner field was never assigned; for
        // a subscriber the view is hidden but still paused, resumed and destroyed.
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
        // Releases the banner's resources when the activity is destroyed, including after finish
        // from navigation or exit.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
