/*
 * Runs one timed step of a workout routine: it shows a title and a looping GIF, counts down 40
 * seconds on a text view and a progress bar, then whistles, speaks ejercicioName and moves on to
 * M14. Pause, info, share, close, back and the left/right arrows all work through two shared
 * flags, isPaused and isCanceled. The running timer checks these flags on each tick and cancels
 * itself, leaving the last remaining time in timeRemaining. Resuming, whether from the continuar
 * button or from onStart after onStop, builds a new timer from timeRemaining. A bottom banner is
 * loaded unless the monthlyId flag in MyPrfDB is set, and an interstitial is kept loaded for the
 * exit button.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M7.p;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M7.C1ActM7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M7.DC1ActM7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M7.w.M13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M7.w.M14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P14 extends AppCompatActivity {

    /**
     * ejercicio0Name is spoken when leaving by the left arrow, ejercicioName is the title spoken
     * on finish or the right arrow, ejercicioGif names an asset file, and ejercicioVideo is only
     * passed on to DetailActCls.
     */
    String ejercicio0Name, ejercicioName ,ejercicioDesc, ejercicioGif, ejercicioVideo;
    private GifImageView gifImageView;

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Registered on every AdRequest built here, for both the banner and the interstitial.
     */
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    /**
     * Subscription flags live in this private preferences file, apart from the default preferences
     * read into sharedPref for the sound settings.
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
     * Returns false when the key was never saved, so a missing flag counts as not subscribed and
     * ads are shown.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit() writes synchronously on the calling thread and returns once the value is stored.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    private TextView textView;
    private ProgressBar progressBar;

    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;

    /**
     * isPaused stops the running timer at its next tick and is cleared by continuar; isCanceled is
     * set when leaving by an arrow or the exit button, so the timer cannot finish and start M14.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused; a resumed timer starts from
     * this value, and it stays 0 until the first such tick.
     */
    private long timeRemaining=0;
    private CountDownTimer timer;
    /**
     * Set by onStop only when the timer was running, so onStart resumes it automatically but
     * leaves a user pause in place.
     */
    private boolean resumeOnStart = false;

    /**
     * Countdown length in seconds, also used as the divisor that scales the remaining time into
     * the 0 to 100 progress range.
     */
    private int duration;

    @Override
    protected void onCreate(Bundle savedInstanceStat) {
        super.onCreate(savedInstanceStat);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z91);

        ejercicioName = getResources().getString(R.string.z50);
        ejercicioDesc = getResources().getString(R.string.Desc_z50);
        ejercicioGif = "z50.gif";
        ejercicioVideo ="ZCYXlIwMCVw";

        TextView titulo= findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory because GifImageView takes raw bytes; if the asset
            // cannot be opened, the screen has no animation and the rest of onCreate still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejer14 = findViewById(R.id.ejer14);
        ejer14.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colours with the red tint.
        ejer14.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_01);

        // Final copies let the anonymous listener below read these values.
        final String ejercicioName1 = ejercicioName;
        final String ejercicioDesc1 = ejercicioDesc;
        final String ejercicioGif1 = ejercicioGif;
        final String ejercicioVideo1 = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Opening details sets isPaused, so the countdown cancels at its next tick and
                // stays stopped on return until continuar is tapped; onStop does not mark it for
                // resume.
                isPaused = true;
                Intent mainIntent = new Intent(P14.this, DetailActCls.class);
                mainIntent.putExtra("titulo", ejercicioName1);
                mainIntent.putExtra("desc", ejercicioDesc1);
                mainIntent.putExtra("gif", ejercicioGif1);
                mainIntent.putExtra("video", ejercicioVideo1);
                startActivity(mainIntent);
            }
        });

        final ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DC1ActM7(P14.this);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthlyId flag decides here: when it is true the banner is hidden and the
        // nested checks set the same GONE again, otherwise setUpBottomBanner loads an ad.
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

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses the fixed text to 40 seconds.
        duration = Integer.parseInt("40");

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees draws it mirrored, so it drains from the other side as
        // progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // For 40 seconds this gives 40000 ms; the multiplication is int arithmetic before it is
        // widened to long.
        long timerInMillis = duration * 1000;
        timer = new CountDownTimer(timerInMillis, 100) {

            @Override
            public void onTick(long millisUntilFinished) {

                // Pausing never stops the timer directly: the next tick that sees either flag
                // cancels it, and timeRemaining keeps the value from the tick before.
                if (!isPaused && !isCanceled){

                    // The code treats millisUntilFinished as milliseconds, and integer division
                    // truncates, so 39999 shows 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // progress runs from 100 down to 0 over the duration
                    int progress = (int) (millisUntilFinished / (duration*10));
                    // With duration 40 the divisor is 400, so 40000 ms gives 100, 20000 ms gives
                    // 50 and 399 ms gives 0.
                    progressBar.setProgress(progress);

                    // Handle Timer Pause Resume bcz resume start onTick again
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }

            }

            @Override
            public void onFinish() {
                // Both sound settings come from the default preferences and count as on when
                // unset.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);

                Intent mainIntent = new Intent(P14.this, M14.class);
                startActivity(mainIntent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the activities below it in the task that
                // share its affinity, unlike the arrows, which call finish().
                finishAffinity();
            }
        };
        timer.start();


        final ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown and the timer paused; closing it without exiting leaves
                // isPaused set, so the user resumes with continuar.
                new P14.DialogCerrarRutina(P14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView buttonShare= findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                // The text goes through the system chooser; the countdown is paused first and is
                // not resumed when the chooser returns.
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));

            }
        });

        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Announces the resume by voice before restarting.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                // Resumes from the last recorded tick, not the full duration: if paused at 23450
                // ms, the new timer runs 23450 ms and the bar restarts at 23450 / 400 = 58.
                long timerInMillis = timeRemaining;

                // Cancelling the old timer first keeps two timers from both updating the views and
                // both reaching onFinish.
                if (timer != null) {
                    timer.cancel();
                }
                // Same tick and finish logic as the first timer, so a change to one must be made
                // in both.
                timer = new CountDownTimer(timerInMillis, 100) {

                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled){

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);
                            // Handle Timer Pause Resume bcz resume start onTick again
                            timeRemaining = millisUntilFinished;

                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);

                        Intent mainIntent = new Intent(P14.this, M14.class);
                        startActivity(mainIntent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                timer.start();
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // Stops only the animation and sets the flag; the timer ends itself at its next
                // tick, and timeRemaining keeps the point to resume from.
                gifImageView.stopAnimation();

                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                    }
                }
            });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags are set before leaving so the timer cancels at its next tick and
                // cannot run onFinish after this screen has moved on.
                isPaused = true;
                isCanceled = true;

                String text = ejercicio0Name;
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(text);
                }

                Intent activity = new Intent(P14.this, M13.class);
                startActivity(activity);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                // Speaks the same text that onFinish speaks when it moves on to M14.
                String text = ejercicioName;
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(text);
                }

                Intent activity = new Intent(P14.this, M14.class);
                startActivity(activity);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // The interstitial is loaded now and reloaded in onAdClosed, so a new ad is requested
        // after each one is shown.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    //////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts on every start because onStop stopped it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continuar handler, so the resumed timer is built from timeRemaining in
            // one place; this also speaks the resume phrase when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is cancelled and marked for resume; a user pause or a cancel
        // leaves resumeOnStart false.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            timer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the same close dialog as buttonClose and pauses
        // the countdown.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Constructing this builds and shows the confirmation dialog; callers do not keep the object.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog mDialog = new Dialog(context);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back dismisses it the same way buttonCerrar does, leaving the
            // countdown paused.
            mDialog.setCancelable(true);
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mDialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = mDialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = mDialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = mDialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // C1ActM7 is started first, and the interstitial is shown over it unless the
                    // monthlyId flag is set.
                    startActivity(new Intent(getApplicationContext(), C1ActM7.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Exiting dismisses the dialog and finishes this screen. Setting isCanceled
                    // stops the countdown, so it cannot start M14 on top of C1ActM7.
                    isCanceled = true;
                    mDialog.dismiss();
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Continue only closes the dialog; the timer stays paused until continuar on
                    // the main screen is tapped.
                    mDialog.dismiss();
                }
            });
            mDialog.show();
        }
    }

    private void requestNewInterstitial() {
        // Each load uses a new request with the device ID registered.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner()
    {
        // The banner loads once here; its listener callbacks do nothing.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // The banner is paused and resumed with the activity and destroyed in onDestroy; the null
        // checks cover calls made when the field was never assigned.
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
