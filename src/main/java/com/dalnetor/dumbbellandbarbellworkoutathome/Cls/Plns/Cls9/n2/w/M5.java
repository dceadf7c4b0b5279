/*
 * Runs one timed exercise screen of a workout plan: it shows the exercise title and an animated
 * GIF from assets, counts down 30 seconds on a text readout and progress bar, then opens P6.
 * Pause, resume, skip back to P5, skip forward to P6 and close all work through the shared flags
 * isPaused and isCanceled, which the timer checks on every tick. Each running tick also stores
 * timeRemaining, so resuming can restart from where the countdown stopped. onStop and onStart
 * pause the countdown and later resume it by clicking the same resume button. Spoken cues and the
 * whistle follow default shared preferences, while subscription flags in a separate preference
 * file decide whether ads load and show.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n2.w;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n2.C9ActN2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n2.DialogInfoClases9Nivel2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n2.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n2.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M5 extends AppCompatActivity {

    /**
     * Passed to addTestDevice in both the banner request and the interstitial request.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Created in onCreate and reloaded after every close. It is shown only when leaving through
     * the close dialog while the monthly subscription flag is false.
     */
    private InterstitialAd mInterstitialAd;

    private GifImageView gifImageView;

    private AdView mBottomBanner;

    private SharedPreferences sharedPref;

    /**
     * Length of the countdown in whole seconds. It sets the start time (times 1000 ms) and is also
     * the divisor that scales remaining milliseconds to the progress bar.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;

    /**
     * Each tick tests both flags, and either one being true makes that tick cancel its own timer.
     * The resume button clears both; only leaving the screen or the exit button sets isCanceled.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    /**
     * Milliseconds left as of the last tick that ran unpaused; the resume button builds a new
     * timer from this value. It stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the countdown was running, so onStart resumes a countdown the user
     * did not pause themselves.
     */
    private boolean resumeOnStart = false;

    /**
     * Holds subscription flags only; the voice and whistle settings live in the default
     * preferences read in onCreate.
     */
    public static final String PREF_FILE= "MyPrfDB";

    /**
     * SharedPreferences get and set
     * */

    private SharedPreferences getPreferenceObject(){
        // Mode 0 is private to the app, and both the getter and the editor open the same file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String pref_name){
        return getPreferenceObject().getBoolean(pref_name,false);
    }
    /**
     * commit writes synchronously, so the flag is stored before this method returns.
     */
    public void saveSubscribeItemValueToPref(String pref_name,boolean flag){
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(pref_name,flag);
        editor.commit();
    }

    /**
     * Set once in onCreate. ejercicioNext is the name spoken when moving on to P6, whether by the
     * forward button or by the timer finishing.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioGif;

    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is built for portrait only, so rotation is locked before it is inflated.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        // Stopping the GIF and setting isPaused makes the next timer tick cancel the countdown
        // while the info dialog is open.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases9Nivel2(M5.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z23);
        ejercicioDesc = getResources().getString(R.string.Desc_z23);
        ejercicioGif = "z23.gif";
        ejercicioVideo = "hovRGLJPQtU";
        ejercicioNext = getResources().getString(R.string.z38);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_07);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // The whole GIF asset is read into memory and handed to the view. On IOException the view
        // gets no frames and the rest of the screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer5 = findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);

        // Opening the detail screen pauses first. Because isPaused is already true when onStop
        // runs, resumeOnStart stays false, and on return the user must press resume.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M5.this, DetailActCls.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Source of the "voz" (spoken cues) and "pito" (whistle) switches, both defaulting to true
        // when never set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String seconds = "30";

        duration = Integer.parseInt(seconds);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome: when it is true the banner is hidden and the
        // inner checks set the same GONE state; when it is false the banner is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                    mBottomBanner.setVisibility(View.GONE);

                }
            }
        } else { setUpBottomBanner(); }

        ImageView resume = findViewById(R.id.continuar);
        resume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Continue the countdown timer from the remaining time
                final long timeRemaining1 = timeRemaining;
                // Cancelling first keeps two timers from ticking at once when resume is pressed
                // while a countdown is still live.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(timeRemaining1, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress runs 0 to 100 for any duration, e.g. 15000 ms / (30 × 10) =
                            // 50, and the full 30000 ms gives 100.
                            int progressBarProgress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressBarProgress);

                            // Save the remaining time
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

                // ttsManager is assigned later in onCreate, which is safe because clicks only
                // arrive after onCreate finishes.
                if (sharedPref.getBoolean("voz", true)) {
                    String vozWeiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(vozWeiter);
                }
            }
        });

        ImageView stop = findViewById(R.id.pausa);
        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String vozPause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(vozPause);
                }

                // The timer is not cancelled here. Its next tick, within about 100 ms, sees the
                // flag, cancels itself, and leaves timeRemaining at the last shown value.
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags means any tick arriving before finish() takes effect cancels
                // the timer instead of updating views.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String exercise = getResources().getString(R.string.pausa);
                    String ejercicioName2 = ejercicioName;
                    // The spoken text is the "pausa" string directly followed by the exercise
                    // name, with no separator added.
                    ttsManager.initQueue(exercise + ejercicioName2);
                }

                Intent previousExercise = new Intent(M5.this, P5.class);
                startActivity(previousExercise);
                // Passing 0, 0 disables the enter and exit animations, so moving between exercise
                // screens looks like one view changing.
                overridePendingTransition(0,0);
                M5.this.finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String exercise = getResources().getString(R.string.pausa);
                    // Same announcement as the back button, but naming the following exercise.
                    String ejercicioName2 = ejercicioNext;
                    ttsManager.initQueue(exercise + ejercicioName2);
                }

                Intent nextExercise = new Intent(M5.this, P6.class);
                startActivity(nextExercise);
                overridePendingTransition(0,0);
                M5.this.finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(M5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare =  findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?" +
                                "id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating 180 degrees mirrors the bar, so it drains toward the opposite end as progress
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // Created before the countdown starts so the finish handler and the button handlers can
        // queue speech.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Start the countdown from the full duration
        long initialTime = duration * 1000;

        countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(initialTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    // Update the TextView and ProgressBar as normal
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With millisUntilFinished = 29950, the text shows 29 (integer division) and
                    // the progress is 29950 / 300 = 99.
                    int progressBarProgress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressBarProgress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancel the timer if it is paused or canceled
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();


        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Requesting a new ad after each close keeps one ready for the next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on first launch too, when resumeOnStart is still false, so only the GIF starts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming through the button's own click reuses its timer rebuild and its spoken cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was running is marked for auto-resume. It is cancelled directly
        // rather than waiting for a tick, which may not arrive before the activity stops.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it asks through the same dialog as the close button and
        // pauses the countdown.
        new DialogCerrarRutina(M5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only when a timer counts down with both flags clear, since a paused tick cancels its
     * timer first.
     */
    private void onCountdownFinish() {
        // Zeroed explicitly because the last tick may have left a value above 0.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String exercise = getResources().getString(R.string.pausa);
            String ejercicioName = ejercicioNext;
            ttsManager.initQueue(exercise + ejercicioName);
        }

        Intent nextExercise = new Intent(M5.this, P6.class);
        startActivity(nextExercise);
        overridePendingTransition(0,0);
        M5.this.finish();
    }

    /**********************Iklanc Bottom*********************/

    private void setUpBottomBanner() {
        // Requests the banner only when the monthly flag is false.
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

        // The banner's resume, pause and destroy follow the activity lifecycle, and the null check
        // protects each call.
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

    /***********************Full Iklanc*******************/

    private void requestNewInterstitial() {
        // Each call builds a fresh request; it is called once from onCreate and again after every
        // interstitial close.
        AdRequest mAdRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(mAdRequest);
    }

    /**
     * The constructor builds and shows the dialog; callers keep no reference to the object.
     */
    private class DialogCerrarRutina  {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so a tap outside or Back dismisses it just like the close icon, and the
            // countdown stays paused.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar =  dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir =  dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar =  dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears every activity in this task before opening the plan screen C9ActN2,
                    // so Back cannot return to the exercise.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C9ActN2.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the countdown as cancelled so any remaining tick stops the timer
                    // instead of reaching onFinish and opening P6.
                    isCanceled = true;
                }
            });

            // Continuing only closes the dialog; the countdown stays paused until the resume
            // button is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
