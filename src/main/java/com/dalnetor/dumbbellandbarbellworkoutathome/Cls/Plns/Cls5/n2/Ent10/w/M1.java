/*
 * Runs one timed exercise screen: it shows a looping GIF of the exercise, counts down from twenty
 * seconds with a progress bar and seconds label, and then opens P2. The start-up timer and the
 * resume timer both write timeRemaining on each tick, and the shared isPaused and isCanceled flags
 * make either timer stop itself on its next tick. Pause, continue, lifecycle stops and the exit
 * dialog all coordinate through those three fields. Ads appear only when the stored subscription
 * flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent10.w;

import android.annotation.SuppressLint;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent10.C5N2E10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent10.DialogInfoClases5Nivel2Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent10.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Every entry to or exit from the countdown passes through the isPaused, isCanceled and
 * timeRemaining fields, so a new path must set them the same way the existing buttons do.
 */
public class M1 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    String ejercicioNext, ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Registered as a test device in every banner and interstitial request built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private SharedPreferences sharedPref;
    private int duration;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last millisecond value reported by a running timer; the continue button restarts from here,
     * so a pause loses at most one 100 ms tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the countdown was running, and consumed by onStart to resume it
     * automatically.
     */
    private boolean resumeOnStart = false;
    private TTSManager ttsManager = null;
    /**
     * Subscription flags live in this private preferences file, separate from the default
     * preferences that hold the voice and whistle switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * Unknown or never-saved product ids read as false, which counts as not subscribed and lets
     * ads show.
     */
    public boolean getSubscribeItemValueFromPref(String productId){
        return getPreferenceObject().getBoolean(productId, false);
    }

    /**
     * Uses commit, which writes synchronously, so a read right after this call sees the new value.
     */
    public void saveSubscribeItemValueToPref(String productId, boolean value){
        getPreferenceEditObject().putBoolean(productId, value).commit();
    }
    @SuppressLint("CommitPrefEdits")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is forced before inflating so the layout is never built for landscape.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Setting isPaused makes the running timer cancel itself on its next tick while
                // the info dialog is open.
                isPaused = true;

                new DialogInfoClases5Nivel2Entreno10(M1.this);
            }
        });

        // Exercise data is fixed here; ejercicioNext is only spoken, never shown, as the name of
        // the upcoming exercise.
        ejercicioName = getResources().getString(R.string.z11);
        ejercicioDesc = getResources().getString(R.string.Desc_z11);
        ejercicioGif = "z11.gif";
        ejercicioVideo = "FgA3zq0ygXE";
        ejercicioNext = getResources().getString(R.string.z15);
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_05);

        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // The whole GIF asset is read into memory and handed to the view; if the asset cannot be
        // opened the exception is swallowed and the view simply shows no animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}


        ImageView imageView2 = findViewById(R.id.ejer1);
        imageView2.setImageResource(R.drawable.ic_tool_8);

        // Final local copies let the click listener below pass the values current at creation time
        // to the detail screen under the keys titulo, desc, gif and video.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout info2 = findViewById(R.id.info);
        info2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M1.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);

            }
        });

        // Default preferences hold the user's voice ("voz") and whistle ("pito") switches, both
        // treated as on when never set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String duracion = "20";
        // The duration is in seconds; the first timer runs for 20 × 1000 = 20000 ms and the
        // progress formula divides by 10 × 20 = 200.
        duration = Integer.parseInt(duracion);

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // When the monthly flag is true the banner is hidden and no banner request is made;
        // otherwise setUpBottomBanner loads one.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else {
            setUpBottomBanner();
        }

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancelling any earlier timer first keeps two timers from updating the label and
                // progress at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from timeRemaining rather than the full duration, so after a pause at
                // 12400 ms the new timer counts only those 12.4 seconds.
                countDownTimer = new CountDownTimer(timeRemaining, 100) { // Starts a timer that ticks every 100 milliseconds.

                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            // Integer division truncates, so 19500 ms shows as 19.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Maps remaining time to 0–100 percent: 10000 ms / (10 × 20) gives 50.
                            int progress = (int) (millisUntilFinished / (10 * duration));

                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // A paused or cancelled state stops this timer from inside its own
                            // tick, leaving timeRemaining at the last running value.
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                if (M1.this.sharedPref.getBoolean("voz", true)) {
                    final String startText = getResources().getString(R.string.sn_weiter);
                    // Voice feedback is queued only when the voice switch is on.
                    ttsManager.initQueue(startText);
                }
            }
        });

        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if (M1.this.sharedPref.getBoolean("voz", true)) {
                    final String startText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(startText);
                }

                // The flag is set after the spoken message is queued; the timer notices it on its
                // next tick, within about 100 ms.
                isPaused = true;
            }
        });

        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The dialog shows itself from its constructor, so creating it is enough.
                DialogCerrarRutina dialog = new M1.DialogCerrarRutina(M1.this);


                gifImageView.stopAnimation();
                isPaused = true;
                // Unlike the close button, this also marks the routine cancelled; only the
                // dialog's continue path leaves it, and the timer restarts only through the
                // continue button.
                isCanceled = true;
            }
        });

        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set before leaving so the running timer stops itself instead of
                // firing onCountdownFinish later.
                isPaused = true;
                isCanceled = true;

                if (M1.this.sharedPref.getBoolean("voz", true)) {
                    final String startText = getResources().getString(R.string.pausa);

                    String next = ejercicioNext;

                    ttsManager.initQueue(startText + next);
                }

                // Skips straight to P2; unlike onCountdownFinish this path does not call finish,
                // so this screen stays on the back stack.
                Intent intent = new Intent(M1.this, P2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                DialogCerrarRutina dialog = new M1.DialogCerrarRutina(M1.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView buttonCompartir = findViewById(R.id.buttonShare);
        buttonCompartir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                String sAux = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                i.putExtra(android.content.Intent.EXTRA_TEXT, sAux);
                // The share chooser opens with the countdown already paused so no time is lost
                // while sharing.
                startActivity(Intent.createChooser(i, "Share with"));
            }

        });

        progressBar = findViewById(R.id.progressBar);

        // Rotating the bar half a turn makes it fill from the opposite end, so the shrinking
        // percentage drains visually in that direction.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // The speech helper must be initialised before any button or timer callback queues text.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The first countdown starts immediately on create with the full duration; later resumes
        // build a fresh timer from timeRemaining.
        countDownTimer = new CountDownTimer(duration * 1000, 100) { // Starts a timer that ticks every 100 milliseconds.

            @Override
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    int progress = (int) (millisUntilFinished / (10 * duration));

                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // After each interstitial closes, another is requested so one is ready for the next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // Loads the first interstitial so it can be shown when the user leaves through the exit
        // dialog.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();

        gifImageView.startAnimation();
        // The flag is cleared before the click so the restart cannot repeat on a later onStart.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only an actively running countdown is remembered for resumption; a user pause or cancel
        // stays as it was after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back is replaced by the exit confirmation dialog; super is not called, so this activity
        // does not close here.
        DialogCerrarRutina dialog = new M1.DialogCerrarRutina(M1.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called when a timer reaches zero: it clears the bar, plays the optional whistle and spoken
     * cue, then replaces this screen with P2.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            final String startText = getResources().getString(R.string.pausa);

            String next = ejercicioNext;

            // Speaks the rest cue followed by the next exercise's name as a single utterance.
            ttsManager.initQueue(startText + next);
        }

        Intent intentpr = new Intent(M1.this, P2.class);
        startActivity(intentpr);
        // Passing 0, 0 removes the transition animation so the switch to P2 looks immediate.
        overridePendingTransition(0, 0);
        // Finishing here removes this screen from the back stack, so back from P2 does not return
        // to a finished countdown.
        finish();
    }

    /**
     * Requests a banner ad; the listener callbacks are left empty, so loading and closing need no
     * extra handling.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the banner ad is closed.
            }
        });
    }

    /**
     * Builds and shows a confirmation dialog from its constructor; the caller only creates it and
     * does not keep a reference.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Touching outside or pressing back dismisses it like the close button, leaving the
            // countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);

            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });

            // Exit returns to C5N2E10, shows the interstitial to unsubscribed users, marks the
            // routine cancelled and finishes this screen.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), C5N2E10.class);
                    startActivity(intent);

                    // Only a false monthly flag leads to showing the interstitial; any other
                    // combination skips the ad.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Setting isCanceled keeps any still-running timer from finishing into P2
                    // after this screen has gone.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Continue only closes the dialog; the countdown stays paused until the screen's own
            // continue button is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check covers a banner that was never found; the ad view follows the activity's
        // resume, pause and destroy.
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
     * Each call builds a fresh request with the test device and reloads the same interstitial
     * object.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }


}
