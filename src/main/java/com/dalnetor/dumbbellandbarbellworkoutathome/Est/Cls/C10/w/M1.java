/*
 * Runs one timed exercise screen. It shows the exercise name and an animated GIF read from assets,
 * runs a 25-second countdown, and then opens the rest screen P2 when the time runs out or the user
 * skips. A CountDownTimer drives the countdown: each tick updates a text and a progress bar and
 * saves timeRemaining. Pausing, leaving and stopping work by setting isPaused or isCanceled, which
 * the next tick reads so the timer cancels itself, and the continue button builds a new timer from
 * timeRemaining. Spoken cues depend on the "voz" setting, and the ads load only when none of three
 * subscription flags in "MyPrfDB" is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C10.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C10.C10Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C10.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Each instance handles one exercise and hard-codes its texts, asset names and next screen in
 * onCreate.
 */
public class M1 extends AppCompatActivity {

    /**
     * Eight image slots of the shared layout, all hidden in onCreate.
     */
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    /**
     * Per-exercise values, set once in onCreate. The first four are copied into the detail
     * screen's extras, and ejercicioNext is spoken before the screen moves on.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private GifImageView gifImageView;
    private TTSManager ttsManager = null;

    /**
     * Default preferences. The "voz" key guards every spoken cue and "pito" guards the whistle,
     * and both read as on when unset.
     */
    private SharedPreferences sharedPref;

    private ProgressBar progressBar;
    private TextView textView;

    private InterstitialAd mInterstitialAd;

    /**
     * These flags are shared by the click handlers, the lifecycle callbacks and the running timer.
     * Either one being true makes the next tick cancel the timer, and only the continue button
     * clears both.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran. The continue button uses it as the starting
     * length of its new timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * onStop sets this when the countdown was running, so that onStart can restart it.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;

    /**
     * Exercise length in seconds. It is also the base of the progress divisor.
     */
    private int duration;

    /**
     * Mode 0 is Context.MODE_PRIVATE. The file name matches PREF_FILE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences.Editor edit = getApplicationContext().getSharedPreferences("MyPrfDB", 0).edit();
        return edit;
    }

    /**
     * Flags default to false, so an unset key counts as not subscribed and the ads are shown.
     */
    public boolean getSubscribeItemValueFromPref(String key) {

        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously, and its boolean result is ignored.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {

        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking portrait keeps rotation from recreating the activity, which would run onCreate
        // again and start a fresh countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = getResources().getString(R.string.est_04);
        ejercicioDesc = getResources().getString(R.string.Desc_est_04);
        ejercicioGif = "est_04.gif";
        ejercicioVideo = "ydIw8LBEdWA";
        ejercicioNext = getResources().getString(R.string.est_05);

        ejer8 = (ImageView) findViewById(R.id.ejer8);
        ejer8.setVisibility(View.GONE);
        ejer9 = (ImageView) findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);
        ejer10 = (ImageView) findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.est_clases_10);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole asset is read into memory because GifImageView takes the GIF as a byte array.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // the exercise animation stays empty if the asset can't be read
        }

        // Final copies so the anonymous listener can capture them.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView p1 = (ImageView) findViewById(R.id.ejer1);
        p1.setImageResource(R.drawable.ic_tool_8);
        LinearLayout informacion = (LinearLayout) findViewById(R.id.info);
        informacion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Setting isPaused stops the countdown at its next tick while the detail screen is
                // open. Because the countdown is already paused, onStop won't set up an automatic
                // resume on return.
                isPaused = true;

                Intent intent = new Intent(M1.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // This parses to 25, so a full exercise lasts 25 seconds.
        duration = Integer.parseInt("25");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // A true monthly, biyearly or yearly flag hides the banner. An ad is requested only when
        // all three are false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            } else {
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    setUpBottomBanner();
                }
            }
        }

        ImageView c = (ImageView) findViewById(R.id.continuar);
        c.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Resumes the exercise: it clears both flags and replaces any existing timer with
                // one that starts from timeRemaining, so two timers never tick at once. onStart
                // also reaches this handler through performClick.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        // Pausing and leaving only set these flags. The timer cancels itself on
                        // the next tick, up to 100 ms after a flag is set.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division truncates, so 24,950 ms left shows "24".
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // For 25 seconds the divisor is 25 * 10 = 250. With 25,000 ms left the
                            // progress is 100 and with 12,500 ms it is 50, so the value falls from
                            // 100 toward 0 as the time runs down.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // This is saved only on ticks that run. After a pause it holds the
                            // time of the last tick before the flag was seen.
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {

                        onCountdownFinish();
                    }
                }.start();

                // The "continue" cue plays unless "voz" has been set to false.
                if (sharedPref.getBoolean("voz", true)) {
                    String wMassage = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(wMassage);
                }
            }
        });

        ImageView p = (ImageView) findViewById(R.id.pausa);
        p.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pausing only stops the animation, speaks a cue and sets the flag. The timer
                // stops itself on its next tick, and timeRemaining is kept for continue.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {

                    String pText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pText);
                }

                isPaused = true;
            }
        });

        ImageView s = (ImageView) findViewById(R.id.left);
        s.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Constructing the dialog is enough to show it, so the instance isn't kept.
                DialogCerrarRutina dialog = new DialogCerrarRutina(M1.this);

                gifImageView.stopAnimation();

                // Both flags are set while the dialog is open. If the user stays, the continue
                // button clears them again.
                isPaused = true;
                isCanceled = true;
            }
        });

        ImageView sn = (ImageView) findViewById(R.id.right);
        sn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skips to the rest screen. The flags stop this countdown, but unlike
                // onCountdownFinish this path doesn't call finish(), so this activity stays behind
                // P2.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String sAusruhen = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    // The rest cue is the pausa string followed directly by the next exercise
                    // name.
                    ttsManager.initQueue(sAusruhen + next);
                }

                Intent intent = new Intent(M1.this, P2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DialogCerrarRutina dialog = new DialogCerrarRutina(M1.this);

                gifImageView.stopAnimation();

                // Unlike the left button, this sets only isPaused.
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sharing pauses the countdown first, so leaving for the chooser does not let time
                // run out.
                gifImageView.stopAnimation();

                isPaused = true;

                final String CompartirApp = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,CompartirApp);
                sendIntent.setType("text/plain");

                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain from the opposite end as the progress
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Set up before the first timer starts and before any handler can call initQueue.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 25 * 1000 = 25,000 ms, with a tick every 100 ms.
        long totalTime = duration * 1000;
        countDownTimer = new CountDownTimer(totalTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Same arithmetic as in the continue handler: 24,950 / 250 gives 99.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {

                onCountdownFinish();
            }
        }.start();

        // Built with the application context. After each close the listener requests a new ad, so
        // the next exit has one loading again.
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        boolean mInterstitialAdLoaded = mInterstitialAd.isLoaded();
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
        // Cleared before the click, so the resume runs only once per stop.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running gets marked for resume, so one the user paused or
        // left stays stopped on return. The timer is cancelled directly here instead of waiting
        // for the next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back shows the same exit dialog as the close button instead of leaving at once.
        DialogCerrarRutina dialog = new DialogCerrarRutina(M1.this);

        gifImageView.stopAnimation();

        isPaused = true;
    }

    /**
     * Ends the exercise. It clears the bar, plays the whistle if "pito" allows, speaks the rest
     * cue with the next exercise, then opens P2 without a transition and finishes this activity.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {

            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {

            String sAusruhen = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(sAusruhen + next);
        }

        Intent intent = new Intent(M1.this, P2.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Exit confirmation dialog, built and shown entirely by its constructor. The close icon and
     * the dialog's continue button only dismiss it, so the countdown stays paused until the
     * activity's continue button is tapped.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView imageView = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Goes back to the class list and sets isCanceled so any countdown still
                    // ticking stops, then closes the dialog and this activity.
                    Intent intent = new Intent(getApplicationContext(), C10Act.class);
                    startActivity(intent);

                    // subscribers of any plan get no interstitial
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    } else {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        } else {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            } else {
                                // The interstitial follows the same three-flag check as the banner
                                // in onCreate.
                                mInterstitialAd.show();
                            }
                        }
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
     * Loads the banner with a request that registers DEVICE_ID as a test device. The listener's
     * callbacks do nothing.
     */
    private void setUpBottomBanner() {

        AdRequest ad = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(ad);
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
        // Passes the lifecycle on to the banner view, including when it was hidden for subscribers
        // and never given a request.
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
     * Called once from onCreate and again from onAdClosed, building a fresh request each time.
     */
    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Same name as the literal used by the two preference helpers.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice in both ad requests.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
}
