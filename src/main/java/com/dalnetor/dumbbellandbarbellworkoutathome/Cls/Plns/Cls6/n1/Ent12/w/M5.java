/*
 * Runs one timed exercise screen: it shows the exercise's name, picture and looping GIF and counts
 * down 35 seconds while a progress bar and seconds label follow. It then moves on to the next
 * screen with an optional whistle and spoken cue. Pause, info, share and close stop the countdown
 * by setting isPaused, which the running timer checks on each tick; continuing builds a fresh
 * timer from timeRemaining, the last value a tick stored. Left opens the previous screen, and
 * right or the end of the countdown opens the next, each finishing this one. Subscription flags in
 * a separate preferences file decide whether the banner loads and whether quitting shows an
 * interstitial ad.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent12.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent12.Clase6Nivel1Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent12.DialogInfoClases6Nivel1Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent12.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent12.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Activity for workout
 */

public class M5 extends AppCompatActivity{

    /**
     * Created and initialised near the end of onCreate, after the click listeners are set but
     * before any of them can run; every spoken cue goes through it.
     */
    private TTSManager ttsManager = null;

    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    private int duration;
    /**
     * Set by every control that interrupts or leaves the countdown; onTick reads it and cancels
     * the timer, and onStop uses it to tell a running countdown from a paused one.
     */
    private boolean isPaused = false;
    /**
     * Set when the user moves to another screen or quits, so a tick still pending cancels instead
     * of updating views.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick; the continue button starts its new timer from this
     * value. It stays 0 until the first tick has run.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes it; a countdown the
     * user paused stays paused when the screen returns.
     */
    private boolean resumeOnStart = false;
    /**
     * Default preferences holding the keys "voz", which gates spoken cues, and "pito", which gates
     * the whistle; both are read with true as the fallback.
     */
    private SharedPreferences sharedPref;
    /**
     * Copies of the current exercise's values kept for the handlers; ejercicioName feeds the
     * previous-screen cue and ejercicioNext the next-screen cues.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioNext,ejercicioVideo;

    /**
     * A file separate from the default preferences in sharedPref; it holds the subscription flags,
     * read with false as the fallback so a missing key counts as not subscribed.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously and blocks the calling thread until the value is stored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel1Entreno12 dialogInfoClases6Nivel1Entreno12 = new DialogInfoClases6Nivel1Entreno12(M5.this);
            }
        });

        String currentItemName = getResources().getString(R.string.z38);
        String currentItemDesc = getResources().getString(R.string.Desc_z38);

        // Asset name read below and also passed to the detail screen as the "gif" extra.
        String currentItemGif = "z38.gif";
        // Passed unchanged to the detail screen as the "video" extra; nothing in this class reads
        // it otherwise.
        String currentItemVideo = "8XToAM3I8YE";
        // Name of the exercise reached by the right button and by the end of the countdown; it is
        // spoken in those cues.
        String nextItemName = getResources().getString(R.string.z73);
        ejercicioName = currentItemName;
        ejercicioDesc=currentItemDesc;
        ejercicioGif=currentItemGif;
        ejercicioVideo=currentItemVideo;
        ejercicioNext=nextItemName;


        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(currentItemName);


        //GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        try {
            // The whole asset is read into memory because GifImageView takes a byte array; on an
            // IOException the view stays empty and the countdown runs anyway.
            inputStream = getAssets().open(currentItemGif);

            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}
        // Final copies so the anonymous listener below can capture them.
        final String title = currentItemName;
        final String  description = currentItemDesc;
        final String  gifName = currentItemGif;
        final String  videoId = currentItemVideo;

        ImageView imageHerramienta = findViewById(R.id.ejer5);
        imageHerramienta.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info=  findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Setting isPaused before the detail activity covers this one makes onStop skip
                // resumeOnStart, so on return the countdown stays paused until continue is
                // pressed.
                isPaused = true;
                Intent intent = new Intent(M5.this, DetailActCls.class);
                intent.putExtra("titulo",title);
                intent.putExtra("desc",description);
                intent.putExtra("gif",gifName);
                intent.putExtra("video",videoId);
                startActivity(intent);
            }
        });
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Exercise length in seconds; duration also scales the progress formula, so it must not be
        // 0 or every tick divides by zero.
        String ejercicioTime = "35";

        duration = Integer.parseInt(ejercicioTime);
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Visibility rests on the monthly flag alone: when it is true the inner checks only set
        // GONE again, and when it is false the banner loads whatever the other flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else
        {
            setUpBottomBanner();
        }

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long milliLeft = timeRemaining;
                // The earlier timer is cancelled first; otherwise both would tick and write to the
                // same label, bar and timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick logic as the timer in onCreate, but starting from the stored
                // remainder; after a pause at 20,400 ms the label shows 20 and the bar 20400 / 350
                // = 58.
                countDownTimer = new CountDownTimer(milliLeft, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration * 10 is the number of milliseconds per percent, so the
                            // result runs from 100 down to 0; with 35 seconds, 17,500 ms left
                            // gives 17500 / 350 = 50.
                            int percentage = (int)(millisUntilFinished / (duration * 10));
                            progressBar.setProgress(percentage);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                if (sharedPref.getBoolean("voz", true)) {
                    String nextVoice = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(nextVoice);
                }
            }
        });
        // Pause button
        ImageView PauseButton = findViewById(R.id.pausa);
        PauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();

                if(sharedPref.getBoolean("voz", true))
                {
                    String pauseVoice = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pauseVoice);
                }
                isPaused = true;
            }
        });

        // Left button
        ImageView LeftButton = findViewById(R.id.left);
        LeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before leaving, so a tick already queued cancels the timer
                // instead of touching the views of a finishing activity; isPaused also keeps
                // onStop from scheduling a resume.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String nextVoice = getResources().getString(R.string.pausa);
                    String currentItemName =ejercicioName;
                    ttsManager.initQueue(nextVoice + currentItemName);
                }
                // No transition animation, plus finish, makes the swap look like an in-place
                // change and keeps this screen off the back stack.
                startActivity(new Intent(M5.this, P5.class));
                overridePendingTransition(0, 0);
                finish();

            }
        });
        // Right button
        ImageView RightButton = findViewById(R.id.right);
        RightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String nextVoice = getResources().getString(R.string.pausa);
                    String nextItemName = ejercicioNext;


                    ttsManager.initQueue(nextVoice + nextItemName);
                }

                // Opens the same next screen as the end of the countdown, but without the whistle.
                startActivity(new Intent(M5.this, P6.class));
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows from its constructor; the countdown stops at the next tick that
                // sees isPaused.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Share button
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View first) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // Only the app's store listing link is shared, through the system chooser.
                String appUrl =
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(android.content.Intent.EXTRA_TEXT, appUrl);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });




        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains from the opposite side as progress falls from 100
        // to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Must be ready before any button can be pressed, since every cue path calls initQueue on
        // it without a null check.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // With duration 35 this is 35,000 ms, ticking every 100 ms.
        long milliLeft = duration * 1000;

        // Pause and leave stop it through isPaused and isCanceled, which each tick checks before it
        // cancels itself. A pause therefore takes effect on the next tick, up to 100 ms later.
        countDownTimer = new CountDownTimer(milliLeft, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division floors, so 34,999 ms shows as 34 and the label reads 0
                    // during the final second.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int percentage = (int)(millisUntilFinished / (duration * 10));
                    progressBar.setProgress(percentage);
                    timeRemaining = millisUntilFinished;
                }
            }
            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
        // Created on every visit to this screen and loaded at once, so it can be shown when the
        // user quits through the close dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));




        mInterstitialAd.isLoaded();
        // Each close loads a new ad, so a later show has fresh content.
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
        // The GIF restarts on every start, even when the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button's own handler, so the restart and voice cue
            // follow the same path as a tap.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and marked for resumption; a paused or cancelled one
        // is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly so that no tick or onFinish can run while the screen is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed(){
        // Back never leaves directly; it opens the same confirmation dialog as the close button
        // and pauses the countdown.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M5.this);
        gifImageView.stopAnimation();
        isPaused = true;
        return;
    }

    /**
     * Called from the onFinish of either timer.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        // Whistle and voice are independent settings, and both default to on.
        if(sharedPref.getBoolean("pito", true)){
            SoundPool.playWhistle(getApplicationContext());
        }

        if(sharedPref.getBoolean("voz", true))
        {
            String nextVoice = getResources().getString(R.string.pausa);
                    String nextItemName = ejercicioNext;
                    ttsManager.initQueue(nextVoice + nextItemName);
        }

        startActivity(new Intent(M5.this, P6.class));
        overridePendingTransition(0, 0);

        // Finishing keeps the completed exercise off the back stack, so back from the next screen
        // does not return here.
        finish();
    }

    /**
     * Builds and shows the quit confirmation from its constructor; callers keep no reference to
     * it.
     */
    private class DialogCerrarRutina {
        DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);

            // Colour 0 is fully transparent, so only the layout's own background shows.
            ColorDrawable cd = new ColorDrawable(0);
            dialog.getWindow().setBackgroundDrawable(cd);

            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // finishAffinity closes this activity and those below it in the task with the
                    // same affinity, so the Clase6Nivel1Entreno12 screen started next becomes the
                    // root of the back stack.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno12.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else {
                        // Reached only when the monthly subscription flag is false.
                        mInterstitialAd.show();
                    }

                    // A tick still pending then cancels the timer instead of advancing to the next
                    // exercise.
                    isCanceled = true;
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
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        // Both listener methods are empty, so load results and closes have no effect here.
        mBottomBanner.setAdListener(new AdListener(){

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
        // The reference is set in onCreate for every user, so a banner hidden for subscribers is
        // still resumed, paused and destroyed with the activity.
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
     * Called once from onCreate and again after every interstitial close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
            mInterstitialAd.loadAd(adRequest);
    }
}
