/*
 * Runs one timed exercise screen. It shows the exercise's title and looping GIF, counts down a
 * fixed 35 seconds on a text field and a progress bar, and on finish moves on to the next screen
 * with an optional whistle and spoken cue. The pause, resume, back, forward, close, share and info
 * controls all work through the shared isPaused, isCanceled and timeRemaining fields, which the
 * running CountDownTimer checks on every 100 ms tick. Subscription flags in a private preference
 * file decide whether a banner is loaded and whether an interstitial is shown when the user leaves
 * the routine. The default preferences hold the voice and whistle switches.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.Clase6Nivel2Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.DialogInfoClases6Nivel2Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent22.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M7 extends AppCompatActivity {
    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    private int duration;
    /**
     * isPaused makes the timer stop at its next tick while timeRemaining keeps its value.
     * isCanceled also stops it and marks the screen as leaving. onStop auto-pauses only when
     * neither flag is set.
     */
    private boolean isPaused = false, isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused. The resume button builds its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart can resume it once by
     * clicking the resume button.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    /**
     * Name of the private preference file that holds the subscription flags, kept apart from the
     * default preferences used for the sound switches.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String itemSKUName) {
        SharedPreferences pref = getPreferenceObject();
        // An unknown SKU key reads as false, so a device with no stored purchase counts as not
        // subscribed.
        return pref.getBoolean(itemSKUName, false);
    }

    public void saveSubscribeItemValueToPref(String itemSKUName, boolean value) {
        SharedPreferences.Editor editPref = getPreferenceEditObject();
        // commit writes synchronously, so the flag is stored before the call returns.
        editPref.putBoolean(itemSKUName, value).commit();
    }

    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Only the flag is set here. The running timer cancels itself on its next tick,
                // and the last remaining time stays in timeRemaining for resume.
                isPaused = true;

                DialogInfoClases6Nivel2Entreno22 dialogInfo = new DialogInfoClases6Nivel2Entreno22(M7.this);
            }
        });

        // The display values are fixed for this screen: the current name, its description, its GIF
        // asset, a video identifier, and the name of the following exercise, which the forward and
        // finish cues speak.
        ejercicioName               = getResources().getString(R.string.z55);
        ejercicioDesc               = getResources().getString(R.string.Desc_z55);
        ejercicioGif                = "z55.gif";
        ejercicioVideo              = "yadSyxuu0DA";
        ejercicioNext               = getResources().getString(R.string.z62);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_06);
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole GIF is read into memory because the view takes a byte array. On
            // IOException the catch leaves the view without frames and nothing else changes.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies let the anonymous click listener below capture these values.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ((ImageView) findViewById(R.id.ejer7)).setImageResource(R.drawable.ic_tool_8);
        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // The detail screen receives the title, description, GIF name and video id as
                // string extras under these keys.
                Intent i = new Intent(M7.this, DetailActCls.class);

                i.putExtra("titulo", title);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);

                startActivity(i);
            }
        });

        // The default preferences hold the 'voz' and 'pito' switches, each read with a default of
        // true, so sound cues stay on until turned off.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Exercise length in seconds. The timer gets duration*1000 ms, and the progress divisor
        // duration*10 depends on it.
        duration = Integer.parseInt("35");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome. When it is true the banner is hidden whatever
        // the other two flags hold; when it is false the banner is loaded.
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

        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Resume clears both flags before the new timer starts; otherwise its first tick
                // would cancel it at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resuming cancels the earlier timer and builds a new one from the saved
                // timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // For example, after pausing with 12,400 ms left, the new timer runs 12.4 s and
                // the bar continues from 12400 / 350 = 35, not from 100.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // remaining time as a percentage of the full duration
                            progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // The spoken cue is queued only when the 'voz' switch is on. ttsManager is created
                // later in onCreate, but before any click can run.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // Setting isPaused lets the timer keep timeRemaining and cancel itself on the next
                // tick. Because onStop checks this flag, a paused screen is not auto-resumed on
                // return.
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set before leaving, so this screen's timer stops at its next tick
                // and onStop does not mark it for resume.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String next = ejercicioName;
                    // The spoken text joins the pause string and the current exercise name with no
                    // separator.
                    ttsManager.initQueue(text + next);
                }

                // Back goes to P7 and forward goes to P8. The zero transition animations and
                // finish() replace this screen instead of stacking it.
                Intent intent = new Intent(M7.this, P7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    // Forward announces the next exercise, the same cue the finished countdown
                    // gives.
                    String next = ejercicioNext;
                    ttsManager.initQueue(text + next);
                }

                Intent intent = new Intent(M7.this, P8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor, so the reference is not kept. The
                // countdown is paused while it is open, and dismissing it through close or
                // continue leaves the timer paused until resume is pressed.
                DialogCerrarRutina rutinaFinalizada = new DialogCerrarRutina(M7.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Sharing pauses the workout first, then sends a fixed plain-text link through the
                // system chooser.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating 180 degrees draws the bar reversed, so it empties from the opposite end as
        // progress falls from 100 to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // TTS is initialised before the first timer starts because onFinish and the buttons queue
        // speech through it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // First run: 35 s in 100 ms steps. With 17,500 ms left the bar shows 17500 / 350 = 50 and
        // the label reads 17.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                    timeRemaining = millisUntilFinished;
                }
            }
            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // The interstitial is reloaded each time it is closed, so the next exit from the close
        // dialog can show another one.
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

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, while the countdown resumes only if onStop had
        // interrupted it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking the resume button reuses its logic: it clears the flags and builds a timer
            // from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown already paused or cancelled by the user is left as it is. A running one is
        // stopped and flagged, so leaving the app does not let it finish in the background.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed(){
        // Back does not leave the screen directly. It pauses and opens the same close dialog as
        // the close button.
        DialogCerrarRutina rutinaFinalizada = new DialogCerrarRutina(this);

        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Forces the bar to empty, then plays the whistle and the voice cue if their switches are on,
     * and moves to P8 as the forward button does.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(text + next);
        }

        Intent i = new Intent(M7.this, P8.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Banner requests register DEVICE_ID as a test device, the same builder setup the
        // interstitial requests use.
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
        // The banner view is resumed, paused and destroyed along with the activity, even when it
        // is hidden for subscribers.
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

    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Confirmation dialog for leaving the routine. Building an instance shows it at once.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a touch outside only dismisses it and the workout stays
            // paused.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {

                    // The list screen is started with the application context. The interstitial,
                    // if shown, comes up after that intent is sent.
                    Context mContext = getApplicationContext();

                    Intent i = new Intent(mContext, Clase6Nivel2Entreno22.class);
                    startActivity(i);

                    // As with the banner, only the monthly flag decides: subscribers skip the
                    // interstitial and everyone else gets show().
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Setting isCanceled stops its countdown on the next tick; the dialog is then
                    // dismissed and this activity finished.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });

            // Continue only dismisses the dialog. Resuming the countdown is left to the resume
            // button.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
