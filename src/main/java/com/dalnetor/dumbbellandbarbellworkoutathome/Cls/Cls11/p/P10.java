/*
 * Runs one timed exercise of a routine. It shows the exercise title and GIF and counts down 40
 * seconds on a label and a progress bar. At zero it optionally whistles and speaks the exercise
 * name, depending on the default-preference keys "pito" and "voz", then replaces the task with
 * M10. onCreate wires everything together: the CountDownTimer callbacks, the buttons and the
 * lifecycle methods all share the isPaused, isCanceled and timeRemaining fields. Pausing only sets
 * a flag, and the next tick cancels the timer. Continuing builds a new timer from the last stored
 * remaining time. Ads are loaded unless the subscription booleans in the "MyPrfDB" preference file
 * say otherwise.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.Cl11Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.DialogInfoClases11NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.w.M10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Each step of the routine lives in its own activity; this one links back to M9 and forward to
 * M10.
 */
public class P10 extends AppCompatActivity {

    /**
     * Holds the subscription booleans read by the ad checks. The sound and voice settings live
     * elsewhere, in the default shared preferences.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Passed to addTestDevice in both the banner and interstitial ad requests built below.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private TextView textView;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private int duration;
    /**
     * Set by every control that halts the countdown (info, pause, close, share, back, onStop). The
     * running timer notices it on its next tick and cancels itself.
     */
    private boolean isPaused =false;
    /**
     * Set only when leaving this screen (left, right, exit in the close dialog). Continue clears
     * it again.
     */
    private boolean isCanceled = false;
    /**
     * Last milliseconds-left value seen by a tick while running, and the start value of the timer
     * rebuilt by the continue button. It stays 0 until the first tick, so continuing before any
     * tick starts a timer of 0 ms.
     */
    private long timeRemaining =0;
    private CountDownTimer timer;
    /**
     * Set by onStop only when the timer was actually running, so onStart resumes automatically
     * after backgrounding, while a pause the user chose survives it.
     */
    private boolean resumeOnStart = false;


    /**
     * Mode 0 is Context.MODE_PRIVATE; the application context is used so the preferences are not
     * tied to this activity.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A key that was never written reads as false, so a user with no stored subscription is
     * treated as unsubscribed and sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        return getPreferenceObject().getBoolean(itemName, false);
    }

    /**
     * commit() writes synchronously and blocks the calling thread until the value is on disk.
     */
    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        getPreferenceEditObject().putBoolean(itemName, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so rotation never recreates the activity and restarts the countdown
        // from 40.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        // The previous exercise's name, spoken only by the left button before it opens M9;
        // ejercicioName is spoken both on finish and by the right button before M10.
        ejercicio0Name = getResources().getString(R.string.z18);
        ejercicioName = getResources().getString(R.string.z21);
        ejercicioDesc = getResources().getString(R.string.Desc_z21);
        ejercicioGif = "z21.gif";
        ejercicioVideo = "MXCiTkb6AOU";

        TextView textTitle = (TextView) findViewById(R.id.titulo);
        textTitle.setText(ejercicioName);


        // If reading the asset fails, the exception is ignored and the screen runs with an empty
        // GIF view; onStart still calls startAnimation on it.
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            byte[] decode = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(decode);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // Tints the tenth routine-position icon red with SRC_IN, which keeps the icon's shape and
        // replaces its colours.
        ImageView bar10 = (ImageView)findViewById(R.id.ejer10);
        bar10.setImageResource(R.drawable.ic_ejercicios);
        bar10.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagePortada = (ImageView)findViewById(R.id.image);
        imagePortada.setImageResource(R.drawable.clases_11);

        // Final copies so the anonymous listener below can capture them for the detail screen's
        // extras.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        LinearLayout containerInfoEj = (LinearLayout)findViewById(R.id.info);
        // Opening the details halts both the GIF and the countdown; on return the user has to
        // press continue, because onStart only resumes when onStop found the timer running.
        containerInfoEj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused=true;
                Intent intent = new Intent(P10.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });


        // Set up the bottom banner ad view
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: when it is true the banner is hidden and the nested
        // checks just hide it again; when it is false the banner loads regardless of the other two
        // flags.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        TextView textPausa = (TextView)findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);


        // Keys "pito" (whistle) and "voz" (voice) are read from here with a default of true, so
        // both cues play until the user turns them off.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("40");

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain from the opposite side as the progress value
        // falls toward 0.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // Initialised before the timer starts, because every speaking path below calls initQueue
        // on this instance.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // This value is in milliseconds: 40 * 1000 = 40000.
        long millisInFuture = duration * 1000;

        // Opens the exercise list dialog over the screen and halts the countdown via isPaused;
        // closing the dialog does not resume it.
        ImageView info = (ImageView)findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused=true;
                DialogInfoClases11NoEquip dialogInfoClases11NoEquip = new DialogInfoClases11NoEquip(P10.this);
            }
        });

        // Ticks every 100 ms, so a pause is applied within about one tenth of a second.
        timer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division floors the seconds, e.g. 39950 ms left shows "39".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Gives a 0–100 value: 40000 / (40 * 10) = 100 at the start, 20000 / 400 = 50
                    // halfway, and 0 at the end.
                    int i = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(i); // Changes values
                    timeRemaining =millisUntilFinished;
                }else {
                    // Cancelling here, instead of in the button handlers, lets the tick keep
                    // timeRemaining at its last running value for the continue button.
                    cancel();
                }
            }

            public void onFinish() {

                // Whistle and voice cues are independent; either, both or neither may play before
                // the screen changes.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }


                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }

                progressBar.setProgress(0); // Changes values
                Intent intent = new Intent(P10.this, M10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task, so pressing
                // back from M10 cannot return into the finished routine step.
                finishAffinity();
            }

        };
        timer.start();

        ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The exit confirmation is shown and the timer is halted whatever the user picks.
                // Choosing to stay only dismisses the dialog, so the countdown waits for continue.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P10.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });

        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                // Shares a fixed plain-text message through the system chooser, after pausing so
                // the countdown does not run out while the chooser is open.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        // Resumes by building a new timer, since the existing one has cancelled itself. Any old
        // instance is cancelled first so two timers never tick at once.
        ImageView continuar = (ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ejercicio);
                }
                gifImageView.startAnimation();
                isPaused=false;
                isCanceled = false;
                // Captured before the new timer exists, because its ticks overwrite timeRemaining
                // as soon as it runs.
                long timeRemaining2 = timeRemaining;
                if (timer != null) {
                    timer.cancel();
                }
                // Repeats the first timer's tick and finish logic. Progress still divides by the
                // full duration, so the bar resumes where it stopped: 25000 ms left gives 25000 /
                // 400 = 62.
                timer = new CountDownTimer(timeRemaining2, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int i = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(i); // Changes values
                            timeRemaining =millisUntilFinished;
                        }else {
                            cancel();
                        }
                    }

                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicio = ejercicioName;
                            ttsManager.initQueue(ejercicio);
                        }

                        progressBar.setProgress(0); // Changes values
                        Intent intent = new Intent(P10.this, M10.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                timer.start();
            }
        });

        ImageView pausa = (ImageView)findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Stops the GIF and flags the pause for the next tick; the spoken "pause" cue
                // follows the voice setting.
                gifImageView.stopAnimation();
                isPaused=true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ejercicio);
                }
            }
        });
        ImageView left = (ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Both flags are set so any pending tick cancels the timer instead of finishing
                // and opening M10 on top of M9.
                isPaused=true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicio0Name;
                    ttsManager.initQueue(ejercicio);
                }
                Intent intent = new Intent(P10.this, M9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish() rather than finishAffinity, so activities below this one in the task
                // stay in place.
                finish();
            }
        });

        ImageView right = (ImageView)findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Skips ahead to M10 like a finished countdown but without the whistle, and with
                // finish() instead of finishAffinity.
                isPaused=true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }
                Intent intent = new Intent(P10.this, M10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        mInterstitialAd = new InterstitialAd(getApplicationContext());

        // set the ad unit ID
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();


        // After the interstitial is closed a new one is requested, so a fresh ad is ready the next
        // time exit is chosen.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // Initiate a generic request to load it with an ad
        requestNewInterstitial();
    }


    /**
     * The GIF restarts on every start even when paused. Automatic resume goes through the continue
     * button's own handler, so it also speaks the continue cue and rebuilds the timer.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
        // Only a running countdown is marked for resume; a screen already paused or cancelled
        // stays as it was.
        if (!isPaused && !isCanceled && timer != null) {
            resumeOnStart = true;
            isPaused = true;
            timer.cancel();
        }
    }

    /**
     * Back never closes the screen directly; it opens the exit confirmation and halts the
     * countdown like the close icon.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused=true;
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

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
     * Inner, non-static class so the buttons can reach the activity's preferences, interstitial,
     * isCanceled and finish().
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button)dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button)dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The routine's overview activity is started before this one finishes. The
                    // interstitial is shown only when the monthly flag is false; the other two
                    // checks have no effect.
                    Intent WI = new Intent(getApplicationContext(), Cl11Act.class);
                    startActivity(WI);

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Setting isCanceled makes any tick still pending cancel the timer, so
                    // onFinish cannot launch M10 after the user has left.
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

    /**
     * Forwards the activity lifecycle to the banner; the null check covers a lifecycle call
     * arriving before onCreate has assigned it.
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps a live timer from reaching onFinish and starting M10 after this
        // screen is destroyed.
        if (timer != null) {
            timer.cancel();
        }
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
