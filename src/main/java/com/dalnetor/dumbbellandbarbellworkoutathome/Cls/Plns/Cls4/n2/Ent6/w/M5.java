/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise's title and animated
 * GIF, counts down 40 seconds with a progress bar and spoken cues, then opens the next screen.
 * Every CountDownTimer tick reads the shared flags isPaused and isCanceled, so any button that
 * sets them stops the running timer at its next tick. The continue button builds a fresh timer
 * from timeRemaining. The previous and next buttons, and the end of the countdown, replace this
 * activity with P5 or P6. Subscription flags in a private preferences file decide whether the
 * bottom banner and the exit interstitial ad appear; voice and whistle switches come from the
 * default shared preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent6.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent6.C4N2E6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent6.DialogInfoClases4Nivel2Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent6.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent6.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M5 extends AppCompatActivity {
    /**
     * Exercise data set once in onCreate. The rewind cue speaks ejercicioName and the forward cue
     * speaks ejercicioNext.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Private preferences file holding the subscription flags, separate from the default
     * preferences read through sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";

    // Creating preference object.
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so only this app reads the file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    // Creating editor to store values to shared preferences.
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    // Get Subscribe Item State.
    public boolean getSubscribeItemValueFromPref(String key) {
        // Returns false for a key that was never saved, so a user with no stored state counts as
        // not subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    // Save Subscribe Item State To Shared Preference.
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously, and its boolean result is ignored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /**
     * Default shared preferences: the voz key gates every spoken cue and pito gates the whistle,
     * and both default to true when unset.
     */
    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length of the countdown in seconds, set to 40 in onCreate.
     */
    private int duration = 0;
    /**
     * Both flags are checked on every tick; while either is true the running timer cancels itself
     * instead of updating the display. isCanceled marks that the screen is being left.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; the continue button restarts from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so that onStart resumes it exactly once.
     */
    private boolean resumeOnStart = false;

    /**
     * Passed to addTestDevice on every ad request built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    //Admob
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting isPaused stops the timer at its next tick; the user resumes it only
                // through the continue button.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases4Nivel2Entreno6(M5.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";
        ejercicioNext = getResources().getString(R.string.z73);

        ImageView iv_image = findViewById(R.id.image);
        iv_image.setImageResource(R.drawable.clases_04);

        TextView tvRutina = findViewById(R.id.titulo);
        tvRutina.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole GIF asset is read into memory. If opening or reading fails, the view stays
            // empty while the countdown still runs.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ej = findViewById(R.id.ejer5);
        ej.setImageResource(R.drawable.ic_tool_8);

        LinearLayout loInfo = findViewById(R.id.info);
        loInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M5.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String durationStr = "40";
        // duration is in seconds: 40 here becomes a 40000 ms countdown further down.
        this.duration = Integer.parseInt(durationStr);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag chooses the branch. When it is true the banner is hidden whatever
        // the other two flags hold; otherwise an ad is loaded into it.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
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

        ImageView buttonGo = findViewById(R.id.continuar);

        buttonGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Each resume starts a new timer from the time left at the last tick. The old timer
                // is cancelled first, so only one counts at a time.
                long timeLeft = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Ticks every 100 ms, so the seconds text and the bar update about ten times a
                // second.
                countDownTimer = new CountDownTimer(timeLeft, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled){
                            M5.this.textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 40 the divisor is 400: 40000 ms left gives 100, 20000
                            // gives 50, and anything under 400 gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            M5.this.progressBar.setProgress(progress);

                            M5.this.timeRemaining = millisUntilFinished;
                        }
                        else{
                            // Cancelling from inside the tick ends this timer for good; a later
                            // resume always builds a new one.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // ttsManager is created later in onCreate, but click listeners only run after
                // onCreate returns.
                if(sharedPref.getBoolean("voz",true)){
                    String textToSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeak);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz",true)){
                    String textToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeak);
                }
                isPaused = true;
            }
        });

        ImageView rewind = findViewById(R.id.left);
        rewind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flags are set before navigating so the running timer stops at its next tick
                // instead of reaching onFinish after the screen is left.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)) {
                    String pause = getResources().getString(R.string.pausa);
                    String txt_ejer_prev = ejercicioName;
                    // The spoken text is the pausa string directly followed by this exercise's own
                    // name.
                    String textToSpeak = pause + txt_ejer_prev;
                    ttsManager.initQueue(textToSpeak);
                }
                // P5 replaces this screen: zero transition animations make the switch instant, and
                // finish removes this activity from the back stack.
                Intent intent = new Intent(M5.this, P5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView fast = findViewById(R.id.right);
        fast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)){
                    String pause = getResources().getString(R.string.pausa);
                    String txt_ejer_next = ejercicioNext;
                    String textToSpeak = pause + txt_ejer_next;
                    ttsManager.initQueue(textToSpeak);
                }

                // Same handover as onCountdownFinish: P6 takes over and this activity finishes.
                Intent intent = new Intent(M5.this, P6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows itself from its constructor. The timer stays paused while it is
                // open and only the continue button resumes it.
                new DialogCerrarRutina(M5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // A plain-text share intent opened through a chooser; the countdown pauses first.
                Intent intent1 = new Intent();
                intent1.setAction(Intent.ACTION_SEND);
                intent1.setType("text/plain");
                intent1.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent1, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar from the opposite side as it drains.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // Created here so that every listener calling initQueue finds it set.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // int arithmetic: 40 * 1000 = 40000 ms.
        long timeLeft = duration * 1000;
        // First timer, started directly. It uses the same tick logic as the one the continue
        // button builds, so both share timeRemaining and the flags.
        countDownTimer = new CountDownTimer(timeLeft, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled){
                    M5.this.textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    M5.this.progressBar.setProgress(progress);

                    M5.this.timeRemaining = millisUntilFinished;
                }
                else{
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        // Inicia el banner interstitial
        this.mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        this.mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        this.mInterstitialAd.isLoaded();
        this.mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                M5.this.requestNewInterstitial();
            }
        });
        this.requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible again.
        gifImageView.startAnimation();
        // Resuming goes through the continue button's click, so the same timer and voice logic
        // runs. The flag is cleared first so the resume happens once.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resumption. One paused by the user or cancelled
        // stays paused after the user returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back press opens the close dialog instead of leaving, and pauses the countdown.
        new DialogCerrarRutina(M5.this);
        gifImageView.stopAnimation();
        isPaused=true;
    }

    private void onCountdownFinish() {
        // Runs when a timer reaches zero: clears the bar, plays the whistle and voice cue if
        // enabled, then P6 replaces this screen.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true))
            SoundPool.playWhistle(getApplicationContext());
        if(this.sharedPref.getBoolean("voz",true)){
            String pause = getResources().getString(R.string.pausa);
            String txt_ejer_next = this.ejercicioNext;
            String textToSpeak = pause + txt_ejer_next;
            ttsManager.initQueue(textToSpeak);
        }
        Intent myIntent = new Intent(M5.this, P6.class);
        startActivity(myIntent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Assigned in onCreate and used by every listener and by onStart and onStop.
     */
    private GifImageView gifImageView;

    /**
     * Inicia el admob del banner inferior.
     */
    private void setUpBottomBanner() {
        // Loaded only for users without the monthly flag. The listener's callbacks do nothing.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        this.mBottomBanner.loadAd(adRequest);

        this.mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() { }

            @Override
            public void onAdClosed() { }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner view receives pause, resume and destroy with the activity, whether or not an
        // ad was loaded into it.
        if (this.mBottomBanner != null) {
            this.mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.mBottomBanner != null) {
            this.mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.mBottomBanner != null) {
            this.mBottomBanner.destroy();
        }
    }

    private void requestNewInterstitial() {
        // Each call builds a new request. onAdClosed calls this again so a fresh ad replaces the
        // one just shown.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Inner class so its listeners can reach the activity's flags and interstitial; constructing
     * it builds and shows the dialog.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            // Custom Alert Dialog.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(dialog.getWindow().FEATURE_NO_TITLE);
            // Cancelable, so the back key or a tap outside dismisses it like the close and
            // continue buttons, leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonExit = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinue = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // finishAffinity closes this activity and those below it in the task, then
                    // C4N2E6 is started fresh.
                    M5.this.finishAffinity();
                    Intent intent = new Intent(M5.this.getApplicationContext(), C4N2E6.class);
                    startActivity(intent);
                    // As in onCreate, only the monthly flag decides: users without it are shown
                    // the interstitial.
                    if (M5.this.getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (M5.this.getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (M5.this.getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {
                        M5.this.mInterstitialAd.show();
                    }
                    // Also stops any timer that still ticks while the activity is closing.
                    isCanceled = true;
                }
            });

            buttonContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
