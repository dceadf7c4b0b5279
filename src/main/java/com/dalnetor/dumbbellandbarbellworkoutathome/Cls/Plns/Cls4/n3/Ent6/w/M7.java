/*
 * Runs one timed exercise screen: it shows the exercise name, an animated GIF read from assets and
 * a 40-second countdown with a progress bar, then moves on to P8 when time runs out. Pausing works
 * through flags: the buttons, dialogs and onStop set isPaused or isCanceled, and the next timer
 * tick sees the flag and cancels its own timer. The last remaining time stays in timeRemaining,
 * and the continue button restarts from it. The arrows jump to P7 or P8, and voice cues and the
 * whistle are switched by the default preferences. Banner and interstitial ads load unless the
 * monthly subscription flag is stored as bought in MyPrfDB.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent6.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent6.C4N3E6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent6.DialogInfoClases4Nivel3Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent6.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent6.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M7 extends AppCompatActivity {

    /**
     * Exercise details are set once in onCreate; ejercicioName and ejercicioNext are also spoken
     * in the voice cues when leaving the screen.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * isPaused stops the running timer at its next tick and is cleared by the continue button;
     * isCanceled is set when the screen is being left, so ticks stop then too.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds still left as of the last tick that ran unpaused; the continue button builds
     * its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it halts a running countdown, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;
    /**
     * Countdown length in seconds, also used as the base of the progress percentage.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;

    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;

    /**
     * Preferences file holding the subscription flags, separate from the default preferences read
     * through sharedPref.
     */
    public static final String PREF_FILE= "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE; the file is looked up by name on each call.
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
     * Get the value of bought status from preference
     * @param SKU
     * @return bought status
     */
    public boolean getSubscribeItemValueFromPref(String SKU) {
        // A SKU with no stored entry counts as not bought.
        return getPreferenceObject().getBoolean(SKU, false);
    }

    /**
     * Method will save the bought status to preference
     * @param SKU
     * @param status
     */
    public void saveSubscribeItemValueToPref(String SKU, boolean status) {
        // commit writes the change synchronously before returning.
        getPreferenceEditObject().putBoolean(SKU, status).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        //HEADER
        ImageView info = (ImageView)findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the GIF and sets the pause flag; the timer itself is cancelled at its next
                // tick.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel3Entreno6(M7.this);
            }
        });

        //DETALLES EJERCICIO

        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        // Asset file name, read below and also forwarded to the detail screen.
        ejercicioGif ="z102.gif";
        // Passed unchanged to DetailActCls as the "video" extra.
        ejercicioVideo ="qWGC6RQJqGk";
        // Name of the following exercise, spoken when moving forward to P8.
        ejercicioNext = getResources().getString(R.string.z37);

        ImageView image= (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04);

        TextView texttitu = (TextView) findViewById(R.id.titulo);
        texttitu.setText(ejercicioName);

        //Load animated gif
        try {
            // The whole GIF is read into memory and handed to the view as bytes; if the asset
            // cannot be opened or read, the exception is swallowed and the screen runs with no
            // animation while the timer continues.
            InputStream gifInputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(gifInputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }
        // Final copies so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView ejer7 = (ImageView) findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_tool_8);

        //INFORMACIÓN DEL EJERCICIO
        LinearLayout infoEjercicio = (LinearLayout) findViewById(R.id.info);
        infoEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing before the detail screen opens means onStop will not arm resumeOnStart,
                // so on return the countdown stays paused until continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M7.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        // The default preferences hold the sound settings: "voz" for spoken cues and "pito" for
        // the end whistle, both on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String sTime = "40";
        // Exercise length is fixed at 40 seconds.
        duration = Integer.parseInt(sTime);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: if it is set, the banner is hidden, and the nested
        // biyearly and yearly checks only set GONE again; otherwise the banner is loaded.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }
        ImageView continuar = (ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Resumes from timeRemaining, the last value written by a running tick, by
                // cancelling the stopped timer and starting a fresh one.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long SECOND = 1000;
                // The earlier timer is cancelled first, so two timers never write into the same
                // views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Built from timeRemaining with an interval argument of SECOND / 10, that is 100,
                // and with the same tick logic as the first timer in onCreate.
                countDownTimer = new CountDownTimer(timeRemaining, SECOND / 10) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / SECOND));
                            // Progress is a percentage of the full duration: with duration 40 the
                            // divisor is 400, so 40000 ms left gives 100, 20000 gives 50 and 399
                            // gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Stored only on unpaused ticks, so the value kept after a pause is
                            // the last one shown on screen.
                            timeRemaining = millisUntilFinished;
                        } else {
                            // A tick that finds the screen paused or being left cancels this
                            // timer, so a pause takes effect at the next tick, not when the flag
                            // is set.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // Spoken resume cue, played only when voice cues are enabled.
                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(voz);
                }
            }
        });

        ImageView pause = (ImageView)findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the flag is set here; the timer stops itself on its next tick, and
                // timeRemaining keeps the last unpaused value.
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(voz);
                }
                isPaused = true;
            }
        });

        /**LEFT & RIGHT**/
        ImageView left = (ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the timer and keeps onStop from arming a resume while
                // the activity finishes.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(voz);
                }
                // Goes back to P7 with no transition animation and finishes this screen, so it
                // does not stay on the back stack.
                Intent intent = new Intent(M7.this, P7.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView right = (ImageView)findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    // Same forward path as onCountdownFinish, without the whistle, announcing the
                    // next exercise.
                    String voz = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(voz);
                }
                Intent intent = new Intent(M7.this, P8.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the exit confirmation and pauses; dismissing it leaves the countdown
                // paused until continue is pressed.
                new DialogCerrarRutina(M7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text store link through the system chooser after pausing the
                // countdown.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        // The progress bar and timer text must be found before the first timer starts below,
        // because every tick writes to them.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar shrinks from the opposite end as time runs out.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Created before the timer starts, because onCountdownFinish speaks through it, and before
        // any click listener can run.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // duration*1000 is computed as an int before widening to long; 40 gives 40000 ms.
        long millisInFuture = this.duration*1000;

        long SECOND = 1000;
        // First run of the countdown from the full duration; ticks show whole seconds left, so
        // 39999 ms displays 39.
        countDownTimer = new CountDownTimer(millisInFuture, SECOND / 10) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / SECOND));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // The interstitial is shown only from the exit dialog's leave button, for users without
        // the monthly flag; the first request is made at the end of onCreate.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // set the ad unit ID
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // After each close a new ad is requested, so one can be ready the next time the exit
        // button is used.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Resumes a countdown that onStop interrupted by simulating a tap on the continue button,
        // which reuses its restart logic, voice cue included.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is halted and marked for resume, and here the timer is
        // cancelled directly rather than at the next tick; if the user had already paused, it
        // stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the same exit confirmation as the close button
        // and pauses.
        new DialogCerrarRutina(M7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // Resets the bar, plays the whistle and the next-exercise cue when enabled, then replaces
        // this screen with P8.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            final Context context = getApplicationContext();
            SoundPool.playWhistle(context);
        }
        if(sharedPref.getBoolean("voz", true)) {
            String voz = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(voz);
        }
        Intent intent = new Intent(M7.this, P8.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        finish();
    }

    /**SETUP AD**/
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Found in onCreate and loaded only for non-subscribers, but its lifecycle is forwarded in
     * onResume, onPause and onDestroy either way.
     */
    private AdView mBottomBanner;

    private void setUpBottomBanner (){

        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        // The listener is attached after loadAd, and both of its callbacks are empty.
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
        // Resumes the banner with the activity; onPause and onDestroy below pause and destroy it
        // in step.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner!= null) {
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
     * Builds a fresh request on each call; used at startup and after every interstitial close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Exit confirmation dialog that is built and shown from its constructor, so callers only
     * create it; no reference to it is kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialogView = new Dialog(context);
            // FEATURE_NO_TITLE has to be requested before setContentView.
            dialogView.requestWindowFeature(dialogView.getWindow().FEATURE_NO_TITLE);
            dialogView.setCancelable(true);
            // ColorDrawable(0) is fully transparent, so only the layout's own background shows.
            dialogView.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialogView.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialogView.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialogView.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialogView.findViewById(R.id.buttonContinuar);

            // The close icon and the continue button only dismiss the dialog; the countdown stays
            // paused because the caller set isPaused.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogView.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Clears this task's activities, then starts C4N3E6.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C4N3E6.class));

                    // As with the banner, only the monthly flag decides whether the interstitial
                    // is shown; the inner checks have empty bodies.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else{
                        mInterstitialAd.show();
                    }

                    // Marks the timer cancelled, so a pending tick stops it and onStop does not
                    // arm a resume.
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogView.dismiss();
                }
            });
            dialogView.show();
        }
    }
}
