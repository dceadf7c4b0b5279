/*
 * Runs one timed exercise screen. It plays an animated GIF from assets, counts down 40 seconds on
 * a label and a progress bar, and speaks cues through TTSManager when the "voz" preference is on.
 * When the countdown ends, or the right arrow is pressed, it opens P6; the left arrow opens P5.
 * The pause, continue, dialog and lifecycle handlers coordinate through the isPaused and
 * isCanceled flags and through timeRemaining, from which continue rebuilds the timer. A banner ad
 * and an interstitial ad are used only when the monthly subscription flag in PREF_FILE is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent7.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent7.Clase6Nivel3Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent7.DialogInfoClases6Nivel3Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent7.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent7.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M5 extends AppCompatActivity{

    private GifImageView gifImageView;
    /**
     * Length of the countdown in seconds, set to 40 in onCreate. It gives the start time in
     * milliseconds and the divisor that turns the time left into a percentage.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, share, close and back; any tick that sees it true cancels the running
     * timer instead of updating the display.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is left through the arrows or the exit dialog, so the timer stops on its
     * next tick and onStop does not schedule an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused; the continue button starts
     * its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, and read once by onStart to restart it.
     */
    private boolean resumeOnStart = false;
    ImageView ejer8,ejer9,ejer10,ejer11,ejer12,ejer13,ejer14,ejer15;

    /**
     * Holds the subscription booleans; voice and whistle settings are read from the default
     * preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo,ejercicioNext;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE, so the file belongs to this app alone.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    // Get Editor Object
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    // Get Preference Value
    public boolean getSubscribeItemValueFromPref(String key) {
        // A key that was never saved reads as false, which the ad checks treat as not subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    // Save Value in Preference
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously; its boolean result is not checked.
        getPreferenceEditObject().putBoolean(key, value).commit();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView imageView = (ImageView)findViewById(R.id.buttonInfoClases);
        // Stops the GIF and marks the timer paused before the info dialog opens, so the countdown
        // halts on its next tick.
        imageView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno7(M5.this);
            }
        });

        // Content for this screen; ejercicioNext is the name spoken just before the next screen is
        // opened.
        ejercicioName = getResources().getString(R.string.z39);
        ejercicioDesc = getResources().getString(R.string.Desc_z39);
        ejercicioGif = "z39.gif";
        ejercicioVideo = "GzjEFH4ioqY";
        ejercicioNext = getResources().getString(R.string.z43);

        // Hides the icons ejer11 through ejer15; ejer8, ejer9 and ejer10 are declared but never
        // looked up.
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

        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //get the gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory for GifImageView. On an IOException the view gets
            // no frames and the rest of the setup still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException e) {
        }

        // Final copies let the anonymous info listener capture the current values.
        final String title = ejercicioName ;
        final String desc = ejercicioDesc ;
        final String gif = ejercicioGif ;
        final String video = ejercicioVideo ;

        ImageView ejer5 = (ImageView) findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // The detail screen receives title, description, GIF asset name and video as
                // string extras under these four keys.
                Intent activity2Intent = new Intent(M5.this, DetailActCls.class);

                activity2Intent.putExtra("titulo", title);
                activity2Intent.putExtra("desc", desc);
                activity2Intent.putExtra("gif", gif);
                activity2Intent.putExtra("video", video);
                startActivity(activity2Intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsed to the int 40, so durationInMillis below is 40000.
        String plan = "40";
        duration = Integer.parseInt(plan);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Check Preference value for subscribe status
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

        ImageView continuar=(ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancelling the old timer first means only one timer ever ticks. Without it, two
                // timers would both write to the label, the bar and timeRemaining.
                long remainingTime = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Ticks every 100 ms. A pause therefore takes effect within about one tick, while
                // the label shows whole seconds.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // millis / (duration * 10) equals the percent of the full duration
                            // still left. For example, 30000 ms left of 40 s gives 30000 / 400 =
                            // 75.
                            int percent = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(percent);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // The timer cancels itself from inside its own tick, so timeRemaining
                            // keeps the last value recorded while running.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // The "voz" preference defaults to true, so announcements are on unless turned
                // off.
                if (sharedPref.getBoolean("voz", true)) {
                    String originalText = getResources().getString(R.string.sn_weiter);
                    String textToAnnounce = originalText;
                    ttsManager.initQueue(textToAnnounce);
                }
            }
        });

        ImageView pausa=(ImageView)findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sets only isPaused, so the countdown stops on the next tick rather than at once;
                // timeRemaining is left for continue to resume from.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String originalText = getResources().getString(R.string.sn_pause);
                    String textToAnnounce = originalText;
                    ttsManager.initQueue(textToAnnounce);
                }

                isPaused = true;
            }
        });

        ImageView left=(ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags make the timer stop on its next tick. They also keep onStop from
                // setting resumeOnStart while this activity is finishing.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String originalText = getResources().getString(R.string.pausa);
                    String NameExe = ejercicioName;
                    // Joins the R.string.pausa text directly in front of the exercise name, with
                    // no separator added here.
                    String textToAnnounce = originalText + NameExe;
                    ttsManager.initQueue(textToAnnounce);
                }

                Intent intent = new Intent(M5.this, P5.class);
                startActivity(intent);
                // Passing 0 for both animations makes the switch between exercise screens instant.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right=(ImageView)findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String originalText = getResources().getString(R.string.pausa);
                    String NextExe = ejercicioNext;
                    String textToAnnounce = originalText + NextExe;
                    ttsManager.initQueue(textToAnnounce);
                }

                Intent intent = new Intent(M5.this, P6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView stop=(ImageView)findViewById(R.id.buttonClose);
        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows itself from its constructor, so the instance is never used
                // after creation.
                DialogCerrarRutina dialog = new DialogCerrarRutina(M5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share=(ImageView)findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Sends a plain-text store link through the system chooser; the timer is paused
                // first and stays paused after returning.
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String link = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT,link);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain from the opposite end as the percentage
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // Created after the listeners are wired, but the listeners only use it when clicked, which
        // happens after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long durationInMillis = duration * 1000;

        // Same tick logic as the continue button's timer, but it starts from the full
        // durationInMillis rather than timeRemaining.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    int percent = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(percent);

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

        // Built with the application context. The listener loads a fresh ad each time one is
        // closed, so show() in the exit dialog can find a loaded ad.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

                // Load the next interstitial.
                requestNewInterstitial();
            }
        });

        // Starts loading the first interstitial straight away, so one can be ready by the time the
        // exit dialog asks for it.
        requestNewInterstitial();

    }
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, even when the timer stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Running the continue click rebuilds the timer from timeRemaining and speaks the
            // resume cue, just as a user tap would.
            findViewById(R.id.continuar).performClick();
        }
    }

    //===== ON STOP METHOD =====//
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is paused and marked for resume; a screen the user had paused or
        // cancelled stays that way on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels directly instead of waiting for a tick, so no tick runs while the activity
            // is not visible.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back asks for confirmation in the exit dialog instead of finishing the activity.
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit dialog inside its constructor. Close and continue only dismiss it
     * and leave isPaused true, so the countdown stays stopped until the continue button is
     * pressed.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button)dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button)dialog.findViewById(R.id.buttonContinuar);
            close.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Opens the workout screen, then shows the interstitial only when the monthly
                    // flag is false. It sets isCanceled before finishing, so onStop does not queue
                    // a resume.
                    startActivity(new Intent(getApplicationContext(),Clase6Nivel3Entreno7.class));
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
            continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Called from onFinish of either timer. It empties the bar, plays the whistle when "pito"
     * (default true) is on, and announces the next exercise. It then replaces this screen with P6,
     * the same target as the right arrow.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String originalText = getResources().getString(R.string.pausa);
            String NextExe = ejercicioNext;
            String textToAnnounce = originalText + NextExe;
            ttsManager.initQueue(textToAnnounce);
        }

        Intent intent = new Intent(M5.this, P6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Loads the banner with a request built by addTestDevice using DEVICE_ID; the listener
     * callbacks do nothing.
     */
    private void setUpBottomBanner() {

        AdRequest testRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(testRequest);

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
        // Forwards the activity's pause, resume and destroy events to the AdView, which is paused
        // and resumed even when hidden.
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
     * Builds a new request each time and loads it into the same InterstitialAd; it is called from
     * onCreate and after every close.
     */
    private void requestNewInterstitial() {
        AdRequest interstitialRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(interstitialRequest);
    }

}
