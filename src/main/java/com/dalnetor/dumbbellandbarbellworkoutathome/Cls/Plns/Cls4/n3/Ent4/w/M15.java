/*
 * Runs one timed exercise screen: it shows the exercise's animated picture from the app assets and
 * counts down from duration seconds, with a shrinking progress bar, a seconds readout and optional
 * spoken cues and a whistle at the end. The button handlers and the countdown ticks share
 * isPaused, isCanceled and timeRemaining. Pausing only sets a flag, so the next tick cancels the
 * timer. Starting again builds a new timer from the last remaining time. Subscription flags kept
 * in a private preferences file decide whether ads load and show, while the voice and whistle
 * options come from the default preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent4.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent4.C4N3E4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent4.DialogInfoClases4Nivel3Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent4.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M15 extends AppCompatActivity {
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Length of the exercise in seconds; the timer runs for 1000 times this in milliseconds, and
     * the progress bar scale is derived from it.
     */
    private int duration;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    /**
     * Read by every tick of whichever timer is running: while either flag is set, the next tick
     * cancels that timer instead of updating the screen.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused. It stays 0 until such a tick, and
     * the start button builds its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private TTSManager ttsManager = null;
    /**
     * Name of the private preferences file that holds the subscription flags, separate from the
     * default preferences used for the voice and whistle options.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to every banner and interstitial request as a test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
    }
    /**
     * Each call opens a new editor, so a change must be committed on the editor returned by the
     * same call.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
        return pref.edit();
    }

    /**
     * A subscription id never saved here reads as false, which counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String ProItemId) {
        return getPreferenceObject().getBoolean(ProItemId, false);
    }
    /**
     * Uses commit, so the flag is written before this returns.
     */
    public void saveSubscribeItemValueToPref(String ProItemId, boolean value) {
        getPreferenceEditObject().putBoolean(ProItemId, value).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        // The click handlers below use gifImageView, progressBar, textView and ttsManager, which
        // are only assigned further down. This works because a click can only run after onCreate
        // has finished.
        ImageView infoButtonN = (ImageView) findViewById(R.id.buttonInfoClases);
        infoButtonN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused =true;
                new DialogInfoClases4Nivel3Entreno4(M15.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z55);
        ejercicioDesc = getResources().getString(R.string.Desc_z55);
        ejercicioGif = "z55.gif";
        ejercicioVideo = "yadSyxuu0DA";

        TextView ejercicio = (TextView) findViewById(R.id.titulo);
        ejercicio.setText(ejercicioName);
        ImageView ejercicio_image = (ImageView) findViewById(R.id.image);
        ejercicio_image.setImageResource(R.drawable.clases_04);

        // If the asset cannot be read, the exception is swallowed and the screen stays without an
        // animation, while the countdown still runs.
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }
        // Final copies let the anonymous listener below pass the exercise data to the detail
        // screen as intent extras.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout detailB = (LinearLayout) findViewById(R.id.info);
        detailB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(M15.this);
                isPaused = true;
                Intent intent = new Intent(M15.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        ImageView ejercicio_3 = (ImageView) findViewById(R.id.ejer8);
        ejercicio_3.setImageResource(R.drawable.ic_tool_8);

        // Default preferences hold the voice ("voz") and whistle ("pito") switches. Both read as
        // on when they were never set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses to 20, so the first timer runs for 20000 ms.
        duration = Integer.parseInt("20");

        // Get the AdView from the Activity layout.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true, whatever the other two flags
        // hold. Only when it is false does the banner get loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        // Resumes the countdown. Any running timer is cancelled first so two timers never write to
        // the same views.
        ImageView start = (ImageView) findViewById(R.id.continuar);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from timeRemaining, not from the full duration. For example, a pause with
                // 7300 ms left restarts a 7300 ms countdown that shows 7 seconds.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            // Divides by duration times 10, which is 200 for a 20 second exercise.
                            // This maps the remaining time to 0..100: 20000 ms gives 100 and 7300
                            // ms gives 36.
                            int secondsLeft = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(secondsLeft);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                if(sharedPref.getBoolean("voz", true)) {
                    String name = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(name);
                }
            }
        });

        // Only sets the flag and stops the animation. The timer stops at its next tick, and the
        // readout and bar keep their last values.
        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz", true)) {
                    String name = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(name);
                }
                isPaused = true;
            }
        });

        // Marks the countdown cancelled so ticks stop, then replaces this screen with P15 without
        // a transition animation. Finishing removes this screen from the back stack.
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String name = getResources().getString(R.string.pausa);
                    String name2 = ejercicioName;
                    // The pause string and the exercise name are joined with no separator before
                    // being spoken.
                    ttsManager.initQueue(name+name2);
                }

                Intent intent = new Intent(M15.this, P15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // No next-exercise navigation is offered on this screen.
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setVisibility(View.GONE);

        // The close button and the back key both open the same confirm dialog and pause the
        // countdown while it is shown.
        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(M15.this);
                gifImageView.stopAnimation();
                isPaused =true;
            }
        });
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                String appname = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                share.putExtra(Intent.EXTRA_TEXT, appname);
                startActivity(Intent.createChooser(share,"Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated half a turn so the bar visibly empties in the opposite direction as the progress
        // value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Created after the listeners are registered but before any click can arrive, so the voice
        // cues in the handlers find it set.
        ttsManager = new TTSManager();
        ttsManager.init(M15.this);

        // This first timer starts the full duration as soon as the screen is created. Its ticks
        // follow the same rules as the one the start button builds.
        countDownTimer = new CountDownTimer(1000 * duration, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    int secondsLeft = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(secondsLeft);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();
        // Create the InterstitialAd and set the adUnitId.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Loads a fresh interstitial each time one is closed, so one is being fetched for the next
        // time the screen is left.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    /**
     * The animation follows visibility: it runs while the screen is started and stops when it
     * stops, independent of the pause flag.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    /**
     * Back no longer leaves directly; it opens the confirm dialog and pauses, and leaving happens
     * only through the dialog's exit button.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(M15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * All of its work happens in the constructor: it builds, wires and shows a dialog, so creating
     * an instance is enough to display it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            // The close icon and the continue button both just dismiss the dialog. The countdown
            // stays paused until start is tapped.
            ImageView cancelButton = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button closeButton = (Button) dialog.findViewById(R.id.buttonSalir);
            Button nextButton = (Button) dialog.findViewById(R.id.buttonContinuar);

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Exit goes to C4N3E4, sets isCanceled so no later tick touches the views, and
            // finishes this screen.
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(getApplicationContext(), C4N3E4.class));
                    // An interstitial is shown only when the monthly flag is false. The inner
                    // checks read the other flags but change nothing.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else{
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Called when a timer runs out without a pause. It forces the bar to 0 and the readout to the
     * end text, since the last tick may have left a small value shown.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();
        // The whistle and the spoken end cue are each skipped only when their preference has been
        // switched off.
        if(sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if(sharedPref.getBoolean("voz", true)) {
            String name = getResources().getString(R.string.end);
            ttsManager.initQueue(name);
        }
    }
    /**
     * Each call builds a new request and starts loading in the background. Showing happens only in
     * the dialog's exit handler.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();

        // Start loading the ad in the background.
        mInterstitialAd.loadAd(adRequest);
    }
    /**
     * The listener callbacks are empty, so loading the banner has no effect on the rest of the
     * screen.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();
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
    /**
     * Banner pause and resume follow the activity lifecycle. The null checks cover a layout
     * without the banner view.
     */
    @Override
    public void onResume() {
        super.onResume();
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
    /**
     * Cancels the timer so no tick or finish callback runs against this screen's views after it is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
