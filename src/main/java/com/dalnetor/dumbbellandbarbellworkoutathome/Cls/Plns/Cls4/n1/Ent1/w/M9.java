/*
 * A timed exercise screen that shows an animated GIF from assets and runs a 35-second countdown
 * with a progress bar and spoken cues. It also offers navigation to the previous screen (P9) and
 * the next screen (P10). Pausing is done by setting isPaused or isCanceled; the running timer
 * cancels itself on its next tick, and timeRemaining holds the last ticked value. A later resume
 * builds a new timer from timeRemaining. onStop and onStart pause and resume through the same
 * continuar click handler. Subscription flags stored under PREF_FILE decide whether the bottom
 * banner loads and whether the interstitial is shown on exit.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent1.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent1.C4N1E1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent1.DialogInfoClases4Nivel1Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent1.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent1.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M9 extends AppCompatActivity {
    /**
     * Name of the private preferences file that holds the subscription flags, separate from the
     * default preferences read in onCreate.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Identifier registered as a test device in both ad requests built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file is only readable by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Opens a fresh editor on each call, so callers must finish their own put with commit or
     * apply.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any key never saved, which this screen treats as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously and its boolean result is ignored here.
     */
    public void saveSubscribeItemValueToPref(String key, boolean flag) {
        getPreferenceEditObject().putBoolean(key, flag).commit();
    }

    /**
     * Timer state shared by all click handlers, the lifecycle callbacks and both CountDownTimer
     * instances. isPaused and isCanceled make the timer stop itself on its next tick.
     * timeRemaining is the last millisUntilFinished seen while running.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was actually running, so onStart resumes only a timer
     * the system interrupted and not one the user paused.
     */
    private boolean resumeOnStart = false;

    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;

    /**
     * Exercise texts filled once in onCreate. ejercicioNext is only used to announce the following
     * exercise.
     */
    String ejercicioNext, ejercicioName, ejercicioVideo, ejercicioDesc, ejercicioGif;

    private TTSManager ttsManager = null;

    private SharedPreferences sharedPref;

    /**
     * Countdown length in seconds. It drives both the timer length (duration*1000 ms) and the
     * progress divisor (duration*10).
     */
    private int duration;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ImageView buttonInfoclases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoclases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the animation and the countdown before the info dialog appears. The timer
                // halts on its next tick because isPaused is now true.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases4Nivel1Entreno1 dialogInfoClases = new DialogInfoClases4Nivel1Entreno1(M9.this);
            }
        });

        // The GIF is read from assets by file name, while the title, description and next name
        // come from string resources.
        ejercicioName = getResources().getString(R.string.z32);
        ejercicioDesc = getResources().getString(R.string.Desc_z32);
        ejercicioGif =  "z32.gif";
        ejercicioVideo = "PCZJbQdYpsI";
        ejercicioNext =  getResources().getString(R.string.z64);


        ImageView iconoBg = (ImageView) findViewById(R.id.image);
        iconoBg.setImageResource(R.drawable.clases_04);

        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        ImageView imageView = (ImageView)findViewById(R.id.ejer9 );
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole asset is read into memory with IOUtils and handed to the view as raw bytes
        // before the animation starts.
        byte[] bytes = new byte[0];
        try {
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // a missing asset leaves the GIF view empty
        }
        // Final copies are needed so the anonymous click listener below can capture these values.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        imageView.setImageResource(R.drawable.ic_tool_8);

        LinearLayout instrucciones = (LinearLayout) findViewById(R.id.info);
        instrucciones.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                    // Pausing before opening DetailActCls means the countdown does not run out
                    // while the detail screen is showing.
                    Intent i = new Intent(M9.this, DetailActCls.class);
                    i.putExtra("titulo",titu);
                    i.putExtra("desc",des);
                    i.putExtra("gif", gif);
                    i.putExtra("video", video);
                    startActivity(i);
            }
        });

        // The default preferences hold the user's sound settings. "voz" and "pito" are both read
        // with a default of true, so voice and whistle are on until turned off.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // This yields 35 seconds.
        duration = Integer.parseInt("35");


        //AD////////////////////////////////////////////////////////////////////////////////////////
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome. When it is set, the banner is hidden, and the
        // nested biyearly and yearly checks only repeat the same GONE state. When it is unset, the
        // banner is loaded whatever the other two flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }

        } else {
            /* Setup the bottom banner  */
            setUpBottomBanner();


        }
        //FIN AD////////////////////////////////////////////////////////////////////////////////////

        ImageView inicio = (ImageView) findViewById(R.id.continuar);
        inicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resumes from the saved remainder. Both flags are cleared first so the new
                // timer's ticks are not cancelled at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer is cancelled so two timers never update the same views at the same
                // time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer starts from timeRemaining, not from the full duration. For
                // example, after a pause at 12400 ms it runs 12.4 s more and first shows 12.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Integer division gives a percentage of the time left. With duration
                            // 35 and 17500 ms left, 17500 / 350 = 50. At the start, 35000 / 350 =
                            // 100.
                            int progress = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancelling from inside onTick is how a pause takes effect, so up to
                            // one 100 ms interval can pass before the timer stops.
                            cancel();
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // A spoken cue is queued only when voice is enabled. ttsManager is created later
                // in onCreate, but no click can arrive before onCreate returns.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz",true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // This handler only sets the flag. The countdown is stopped by the timer's own
                // next tick, and timeRemaining keeps the last value for resume.
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so any tick still pending cancels the timer before this
                // activity finishes.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz",true)) {
                    String text1 = getResources().getString(R.string.pausa);
                    String ejercicioName1 = ejercicioName;
                    String textFinal = text1 + ejercicioName1;
                    // The announcement is the R.string.pausa text followed directly by the current
                    // exercise name, with no separator added here.
                    ttsManager.initQueue(textFinal);
                }
                // A transition of 0, 0 turns off the switch animation, and finish removes this
                // screen from the back stack.
                Intent intent = new Intent(M9.this, P9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                M9.this.finish();

            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;


                if (sharedPref.getBoolean("voz",true)) {
                    String text1 = getResources().getString(R.string.pausa);
                    // The right button announces the next exercise, not the current one.
                    String ejercicioName2 = ejercicioNext;
                    String textFinal = text1 + ejercicioName2;
                    ttsManager.initQueue(textFinal);
                }
                Intent intent = new Intent(M9.this, P10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                M9.this.finish();
            }
        });

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close dialog shows itself from its own constructor, so no reference is kept.
                new DialogCerrarRutina(M9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                    // A plain-text ACTION_SEND intent wrapped in a chooser lets the user pick any
                    // app that accepts shared text.
                    Intent i = new Intent(android.content.Intent.ACTION_SEND);
                    i.setType("text/plain");
                    String text = ("https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome" );
                    i.putExtra(Intent.EXTRA_TEXT, text);
                    startActivity(Intent.createChooser(i, "Share with"));
                }

        });


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // With the 180-degree rotation, the bar fills from the opposite end, so the shrinking
        // progress drains from that side.
        progressBar.setRotation(180f); // rotate by 180 degrees
        textView = (TextView) findViewById(R.id.timer);

        // Created before the first timer starts, because its ticks and finish path may call
        // initQueue.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // The first countdown starts as soon as the screen is created, after progressBar and
        // textView are assigned, because onTick writes to them. Its body matches the resume timer
        // above.
        countDownTimer = new CountDownTimer((duration*1000), 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            public void onFinish() {
                // The finish path runs whether the countdown began here or was resumed.
                onCountdownFinish();
            }
        }.start();

        //AD////////////////////////////////////////////////////////////////////////////////////////
        // Setup Interstitial ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // When an interstitial closes, another is requested, so a loaded ad is ready for the next
        // show.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // Prepare an interstitial ad request
        requestNewInterstitial();
        //FIN AD////////////////////////////////////////////////////////////////////////////////////
    }


    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts on every start, even when the countdown itself stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the continuar handler, so it reuses the timer rebuild and
            // voice cue from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is frozen and marked for resume. An already paused or cancelled
        // one stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave directly. It opens the close dialog and pauses the countdown.
     */
    public void onBackPressed() {
        new DialogCerrarRutina(M9.this);
        gifImageView.stopAnimation();
        isPaused=true;

    }

    /**
     * Reached only when a timer runs to zero without being cancelled. It resets the bar, plays the
     * optional whistle, announces the next exercise and then moves to P10.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito",true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String text1 = getResources().getString(R.string.pausa);
            String ejercicioName2 = ejercicioNext;
            String textFinal = text1 + ejercicioName2;
            ttsManager.initQueue(textFinal);
        }
        startActivity(new Intent(this, P10.class));
        overridePendingTransition(0, 0);
        finish();
    }

    //AD////////////////////////////////////////////////////////////////////////////////////////////
    /*
     *  Setup the bottom banner
     */
    private void setUpBottomBanner() {
        // The banner request registers DEVICE_ID as a test device, as the interstitial request
        // does.
        AdRequest adRequest =
                new AdRequest.Builder()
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

    /*
     *  Resume the ad
     */
    @Override
    public void onResume() {
        super.onResume();
        // The banner is only assigned in onCreate, so this null check covers lifecycle calls that
        // come before it is set.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /*
     *  Pause the ad
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /*
     * Destroy the ad
     */
    @Override
    public void onDestroy() {
        // Releases the banner's resources when the activity ends. The countdown is not cancelled
        // here.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // Request new Interstitial ad
    private void requestNewInterstitial() {
        AdRequest adRequest =
                new AdRequest.Builder()
                        .addTestDevice(DEVICE_ID)
                        .build();
        // Each call starts a new load, replacing whatever ad the interstitial held.
        mInterstitialAd.loadAd(adRequest);
    }
    //FIN AD/////////////////////////////////////////////////////////////////////////////////////////

    private class DialogCerrarRutina {
        /**
         * The parameter named AppCompatActivity is the Context the dialog is built on. Callers
         * pass M9.this.
         */
        private DialogCerrarRutina(final Context AppCompatActivity) {
            final Dialog dialog = new Dialog(AppCompatActivity);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, back or an outside tap dismisses it. The countdown
            // then stays paused until continuar is pressed on the main screen.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // finishAffinity closes this activity and the ones below it in the task, then
                    // C4N1E1 is started as the new entry point.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C4N1E1.class));
                    // As with the banner, only the monthly flag suppresses the interstitial. The
                    // inner lookups discard their results.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // isCanceled makes any remaining timer tick cancel itself, so
                    // onCountdownFinish does not start P10 after the user has left.
                    isCanceled = true;
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();

                }
            });

            // The dialog is shown at the end of the constructor, after all three buttons have
            // listeners.
            dialog.show();
        }

    }
}
