/*
 * Runs one timed exercise screen in a workout sequence: it shows the exercise title and an
 * animated GIF from assets, counts down 20 seconds with a text display and a progress bar, then
 * moves on to P15. The countdown is driven by the shared fields isPaused, isCanceled and
 * timeRemaining: each tick cancels its own timer when either flag is set, and the play button
 * builds a new timer from the saved remaining time. Side buttons jump to P7 or P15, while the
 * close button and the back key open an exit dialog that returns to Cl19Act. Voice prompts and a
 * whistle follow the default preferences, and banner and interstitial ads depend on a subscription
 * flag kept in a private preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls19.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls19.Cl19Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls19.DialogInfoClases19NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls19.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls19.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M7 extends AppCompatActivity {

    /**
     * Added as a test device to every ad request built here, for both the banner and the
     * interstitial.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Created and initialised near the end of onCreate; the play, pause, side-button and finish
     * handlers all queue speech through it.
     */
    private TTSManager ttsManager = null;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds, and also the base of the divisor that turns remaining
     * milliseconds into progress.
     */
    private int duration;
    private SharedPreferences sharedPref;
    /**
     * Set by every action that halts the countdown; a running timer checks it on each tick and
     * cancels itself, so a pause takes effect within one 100 ms tick rather than instantly.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left for good, by the side buttons and the exit dialog, which
     * also keeps onStop from scheduling a resume.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time seen by a tick, in milliseconds; the play button restarts the countdown
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was still running, so onStart can resume automatically
     * after the app was sent to the background mid-countdown.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    String ejercicioName, ejercicioNext, ejercicioDesc, ejercicioGif, ejercicioVideo;
    /**
     * Private preference file holding the subscription flags, separate from the default
     * preferences that store the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    // SharedPreferences
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
        return pref.edit();
    }
    /**
     * Missing keys read as false, so a user counts as unsubscribed until a flag has been saved.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously and blocks until the value is stored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    // /SharedPreferences

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //Información ------------------------------------------------------------------------------
        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        // Asset file name read below as raw bytes for the GIF view; the video id is only passed on
        // to the detail screen.
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";
        // Spoken after the pausa string when the screen moves on to P15.
        ejercicioNext = getResources().getString(R.string.z15);
        // Hides the exercise-slot icons this screen does not use in the shared layout; ejer7 gets
        // its icon further down.
        ejer9 = findViewById(R.id.ejer9); ejer9.setVisibility(View.GONE);
        ejer10 = findViewById(R.id.ejer10); ejer10.setVisibility(View.GONE);
        ejer11 = findViewById(R.id.ejer11); ejer11.setVisibility(View.GONE);
        ejer12= findViewById(R.id.ejer12); ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13); ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14); ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15); ejer15.setVisibility(View.GONE);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_19);
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole GIF is loaded into memory; if the asset cannot be opened, the IOException
            // is swallowed and the screen shows no animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }
        // Final copies so the anonymous click listener can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        ImageView imageView7 = findViewById(R.id.ejer7); imageView7.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Because isPaused is set before leaving, onStop will not schedule an automatic
                // resume, so the user must press play on return.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M7.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });
        // Information -----------------------------------------------------------------------------

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 20 seconds, which gives a 20000 ms countdown.
        duration = Integer.parseInt("20");
        ImageView infoClase = findViewById(R.id.buttonInfoClases);
        infoClase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Constructing the dialog shows it; the countdown stays paused after the dialog
                // closes.
                new DialogInfoClases19NoEquip(M7.this);
            }
        });
        mBottomBanner = findViewById(R.id.av_bottom_banner); //Llamar banner
        // Only the monthly flag decides the outcome: when it is true the banner is hidden,
        // otherwise setUpBottomBanner loads an ad into it.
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

        ImageView playButton = findViewById(R.id.continuar);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                // Start the timer again
                isPaused = false;
                isCanceled = false;
                // This local copy shadows the field, which is why the tick writes back through
                // M7.this.timeRemaining.
                long timeRemaining = M7.this.timeRemaining;
                // Cancels any earlier timer so that two timers never tick at once after repeated
                // taps.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from the saved remaining time with the same 100 ms tick as the first
                // timer in onCreate.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            this.cancel();
                        } else {
                            // Integer division truncates, so 19950 ms shows as 19.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Scales milliseconds to a value from 0 to 100: with duration 20 the
                            // divisor is 200, so 20000 ms gives 100 and 7300 ms gives 36.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            M7.this.timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // Voice prompts default to on when the voz setting has never been saved.
                if (sharedPref.getBoolean("voz", true)) {
                    String contin = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(contin);
                }
            }
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The cue is spoken before isPaused is set; the running timer then cancels itself
                // on its next tick.
                if (sharedPref.getBoolean("voz", true)) {
                    String pau = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pau);
                }
                // Pause the timer
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause the timer
                isPaused = true;
                // Setting both flags stops any pending tick and keeps onStop from arranging a
                // resume, since this activity is finishing.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String go = getResources().getString(R.string.pausa);
                    String tw = ejercicioName;
                    // The pausa string is joined directly to the current exercise name, with no
                    // separator added here.
                    ttsManager.initQueue(go + tw);
                }
                Intent intent = new Intent(M7.this, P7.class);
                startActivity(intent);
                // Removes the transition animation between this screen and the next one.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView next2 = findViewById(R.id.right);
        next2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause the timer
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String go = getResources().getString(R.string.pausa);
                    // Announces the next exercise's name, whereas the left button announces the
                    // current one.
                    String tw = ejercicioNext;
                    ttsManager.initQueue(go + tw);
                }
                Intent intent = new Intent(M7.this, P15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView infoClose = findViewById(R.id.buttonClose);
        infoClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Pauses along with opening the dialog; closing the dialog does not resume the
                // timer.
                new DialogCerrarRutina(M7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView shareApp = findViewById(R.id.buttonShare);
        shareApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String link = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, link);
                // Wraps the send intent in a system chooser titled Share with.
                intent = Intent.createChooser(intent, "Share with");
                startActivity(intent);
            }
        });

        // Get a reference to the progressBar
        progressBar = findViewById(R.id.progressBar);
        // The 180 degree rotation draws the bar's fill from the opposite end as it shrinks.
        progressBar.setRotation(180);
        // Get a reference to the textView
        textView = findViewById(R.id.timer);

        // voz
        ttsManager = new TTSManager();
        // Initialised before the timer starts, so no tick or finish handler sees a null manager.
        ttsManager.init(this);

        // Calculate the total number of milliseconds
        long totalMilliseconds = duration * 1000;
        // Create a new countdown timer that counts down from the total number of milliseconds
        countDownTimer = new CountDownTimer(totalMilliseconds, 100) {

            // Fires every 100 ms; when paused or cancelled it cancels its own timer instead of
            // updating the views.
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    this.cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Uses the same 0 to 100 scaling as the play-button timer.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Recorded on every tick so that a resume continues from the last value shown.
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Moves on to P15 once the full time has run out.
                onCountdownFinish();
            }

        };

        // Start the countdown timer
        countDownTimer.start();

        //Ads --------------------------------------------------------------------------------------
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The unit id comes from resources, and the ad is requested right away so it may be ready
        // by the time the user exits.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Requests a fresh ad after each close so that another one is ready for a later
                // show.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
        //Ads --------------------------------------------------------------------------------------

    }

    protected void onStart(){
        super.onStart();
        // Also runs on first launch, when the GIF was already started in onCreate; its main effect
        // is restarting the animation after onStop.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the play button's handler, so an automatic resume follows the same path as a
            // manual one, including the spoken cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    protected void onStop(){
        super.onStop();
        // Only a running countdown is paused here; one the user paused stays paused after
        // returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once instead of waiting for the next tick to notice isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of closing the activity, and pauses the countdown in
        // the meantime.
        new DialogCerrarRutina(M7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // Clears the bar, since the last tick may have left a small nonzero value.
        progressBar.setProgress(0);
        // The whistle setting also defaults to on.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String next = getResources().getString(R.string.pausa);
            String stretch = ejercicioNext;
            ttsManager.initQueue(next + stretch);
        }
        // Same destination as the right button, so finishing the time and skipping forward lead to
        // the same screen.
        Intent intent = new Intent(M7.this, P15.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    // Banner ----------------------------------------------------------------------------------------
    private void setUpBottomBanner() {

        // Each banner request includes the test device id; the listener is attached after loadAd
        // and its callbacks are empty.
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
        // Passes the activity lifecycle on to the banner view, which AdView expects for pause,
        // resume and destroy.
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
    // Banner ----------------------------------------------------------------------------------------

    // Dialog al cerrar rutina -----------------------------------------------------------------------
    private class DialogCerrarRutina {
        /**
         * Builds and shows the exit dialog inside the constructor; callers do not keep the
         * instance.
         */
        private DialogCerrarRutina(Context c) {
            final Dialog dialog = new Dialog(c);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background leaves only the custom layout's own shape visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The close and continue buttons only dismiss the dialog; the countdown stays
                    // paused until play is pressed.
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Starts Cl19Act before showing the interstitial and finishing this screen.
                    Intent intent = new Intent(getApplicationContext(), Cl19Act.class);
                    startActivity(intent);
                    // Interstitial only for users without a subscription
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        // Reached when the monthly flag is false, matching the banner rule in
                        // onCreate.
                        mInterstitialAd.show();
                    }
                    // Marks the countdown as cancelled so that neither a pending tick nor onStop
                    // can restart it once this activity finishes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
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
    // /Dialog al cerrar rutina ----------------------------------------------------------------------

    // Interstitial publicity -------------------------------------------------------------------------------------------------
    private void requestNewInterstitial() {
        // Interstitial requests carry the same test device id as the banner.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
    // Interstitial -------------------------------------------------------------------------------------------------

}
