/*
 * Runs one timed exercise screen of a workout plan: it shows the exercise's animated GIF from
 * assets, a 35-second countdown with a seconds label and a progress bar, and optional spoken and
 * whistle cues. Pausing and resuming share the isPaused and isCanceled flags and timeRemaining.
 * Each timer cancels itself on its next tick once a flag is set, and resuming builds a new timer
 * from the last saved remaining time. When the countdown ends, or the next or previous arrows are
 * pressed, the screen announces the change, starts P4 or P3 and finishes itself. Banner and
 * interstitial ads depend on the monthly subscription flag kept in a private preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent6.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent6.Clase6Nivel1Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent6.DialogInfoClases6Nivel1Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent6.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent6.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M3 extends AppCompatActivity {

    /**
     * Name of the private preference file holding subscription flags; it is separate from the
     * default preferences read into sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Default app preferences, read for the "voz" (spoken cues) and "pito" (whistle) switches;
     * both count as true when unset.
     */
    private SharedPreferences sharedPref;

    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; it also sets the divisor used to turn remaining milliseconds
     * into a progress value.
     */
    private int duration;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    private TTSManager ttsManager = null;

    /**
     * Every control that leaves or interrupts the exercise sets one of these. The running timer
     * checks them on each tick and cancels itself, so the countdown stops within about one 100 ms
     * tick.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    /**
     * Milliseconds left as of the last unpaused tick; the continue button restarts from this
     * value. It stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart knows to resume it.
     */
    private boolean resumeOnStart = false;

    /**
     * Mode 0 is MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,0);
        return pref.edit();
    }

    /**
     * Returns false for any key that was never stored.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(key,false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value){
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit writes synchronously before returning.
        editor.putBoolean(key, value).commit();
    }

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;


    /**
     * Wires the controls, then starts the first countdown. The listeners read textView,
     * progressBar and ttsManager, which are assigned further down; no click can arrive before
     * onCreate returns, so they are set by then.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView btnInfo = findViewById(R.id.buttonInfoClases);
        btnInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opening the info dialog pauses the timer and animation; only the continue button
                // restarts the countdown.
                new DialogInfoClases6Nivel1Entreno6(M3.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z63);
        ejercicioDesc = getResources().getString(R.string.Desc_z63);
        ejercicioGif = "z63.gif";
        ejercicioVideo = "W-whbDygCLM";
        ejercicioNext = getResources().getString(R.string.z07);

        ImageView img = (ImageView) findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_06);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is swallowed and the view stays empty; the
        // rest of the screen still works.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        // Final copies so the anonymous listener below can capture them.
        final String titulo2 = ejercicioName;
        final String desc2 = ejercicioDesc;
        final String gif2 = ejercicioGif;
        final String video2 = ejercicioVideo;

        ImageView img2 = (ImageView) findViewById(R.id.ejer3);
        img2.setImageResource(R.drawable.ic_tool_8);

        LinearLayout detalles = (LinearLayout) findViewById(R.id.info);
        detalles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // DetailActCls receives the name, description, GIF asset name and video id under
                // these extra keys.
                Intent intent = new Intent(M3.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc2);
                intent.putExtra("gif", gif2);
                intent.putExtra("video", video2);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses the literal, giving 35 seconds.
        duration = Integer.parseInt("35");

        // bottom banner ads
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly key decides the outcome. When it is true the banner is hidden, whatever
        // the nested biyearly and yearly checks return; when it is false, a banner ad is
        // requested.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else{
            setUpBottomBanner();
        }

        final ImageView btnContinuar = (ImageView) findViewById(R.id.continuar);
        btnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Restarts the countdown from the saved remaining time. Any earlier timer is
                // cancelled first, so two timers never tick together and both write timeRemaining.
                long timeRemainingNew = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick logic as the first timer in onCreate; keep the two in step when
                // changing either.
                countDownTimer = new CountDownTimer(timeRemainingNew, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division truncates, so 34900 ms shows "34".
                            textView.setText("" + millisUntilFinished / 1000);
                            // With duration 35 the divisor is 350. So 35000 ms gives 100, 17500 ms
                            // gives 50, and the integer division floors anything in between.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                if (sharedPref.getBoolean("voz", true)) {
                    String Text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(Text);
                }
            }
        });

        // Pause only stops the animation and sets the flag. The timer itself stops on its next
        // tick, keeping timeRemaining from the tick before.
        final ImageView btnPausa = (ImageView) findViewById(R.id.pausa);
        btnPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String Text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(Text);
                }
                isPaused = true;
            }
        });

        // Cancels the countdown and speaks the pause phrase with this exercise's name. It then
        // switches to P3 without a transition animation and finishes this screen, so it is not
        // left on the back stack.
        final ImageView btnprevius = (ImageView) findViewById(R.id.left);
        btnprevius.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String Text = getResources().getString(R.string.pausa)+ ejercicioName;
                    ttsManager.initQueue(Text);
                }
                Intent intent = new Intent(M3.this, P3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Works like the previous button but announces ejercicioNext and opens P4, matching what
        // happens when the countdown ends.
        final ImageView btnnext = (ImageView) findViewById(R.id.right);
        btnnext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String Text = getResources().getString(R.string.pausa)+ ejercicioNext;
                    ttsManager.initQueue(Text);
                }
                Intent intent = new Intent(M3.this, P4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Asks for confirmation through DialogCerrarRutina and pauses the timer meanwhile.
        // Choosing to continue in the dialog only dismisses it and does not restart the countdown.
        final ImageView btnClose = (ImageView) findViewById(R.id.buttonClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(M3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Sharing pauses the exercise and sends a fixed plain-text message through the system
        // chooser.
        final ImageView btnShare = (ImageView) findViewById(R.id.buttonShare);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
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

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn in the opposite direction as it drains.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Created after the listeners above, but before any of them can run.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // First countdown: duration * 1000 ms (35000) with 100 ms ticks. Each running tick updates
        // the seconds text and progress and saves timeRemaining. Once a flag is set, the next tick
        // cancels instead, so the display freezes at the last running value.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled){
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // interstitial ads
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Each time an interstitial is closed a new one is requested, so a later show has a
        // freshly loaded ad.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // Loads the first interstitial, so it can be ready when the exit button in
        // DialogCerrarRutina shows it.
        requestNewInterstitial();
    }
    /**
     * Also runs on first launch; there resumeOnStart is false and only the animation restarts.
     */
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button's listener, so the restart logic lives in one
            // place. This also replays the spoken resume cue when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }
    /**
     * Only a countdown still running, with neither flag set, is marked for resuming. An exercise
     * the user paused stays paused after returning.
     */
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    /**
     * Back opens the close confirmation instead of leaving straight away.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(M3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows a confirmation dialog in its constructor; the instance itself is not kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing Back simply dismisses it, like the close
            // and continue buttons.
            dialog.setCancelable(true);
            ColorDrawable back = new ColorDrawable(Color.TRANSPARENT);
            // Transparent window background, so only the layout's own shape is visible.
            dialog.getWindow().setBackgroundDrawable(back);
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView btnClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonDone = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonDone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the plan screen and then finishes this one. The interstitial is shown
                    // only when the monthly key is false, and isCanceled stops the countdown on its
                    // next tick.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno6.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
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

    /**
     * Called from either timer's onFinish. It plays the whistle and voice cue according to the
     * settings, then moves to P4 the same way as the next button.
     */
    private void onCountdownFinish() {
        // The last tick can leave a small nonzero value, so the bar is cleared explicitly.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String Text = getResources().getString(R.string.pausa)+ ejercicioNext;
            ttsManager.initQueue(Text);
        }
        startActivity(new Intent(M3.this, P4.class));
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Requests a banner ad tagged with DEVICE_ID; both listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest bannerRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(bannerRequest);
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
     * Loads a new interstitial; it is called once at creation and again after each one is closed.
     */
    private void requestNewInterstitial() {
        AdRequest interstitialRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(interstitialRequest);
    }
    /**
     * Forwards resume to the banner, so its ad refreshing restarts with the screen.
     */
    public void onResume() {
        super.onResume();
        if (null != mBottomBanner) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != mBottomBanner) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != mBottomBanner) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Device id passed to addTestDevice in both the banner and interstitial requests.
     */
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
}
