/*
 * Runs one timed exercise screen: it loads the exercise's title, description and animated GIF,
 * then counts down 35 seconds in 100 ms ticks, updating a seconds label and a progress bar. The
 * flags isPaused and isCanceled are read on every tick, and once either is set the running timer
 * cancels itself, leaving timeRemaining for the continue button (or onStart after onStop) to
 * restart from. When the countdown ends, or an arrow is tapped, it optionally queues a spoken
 * phrase and replaces itself with P4 or P3. Subscription flags kept in a private preference file
 * decide whether banner and interstitial ads are requested.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent18.w;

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
import android.view.View.OnClickListener;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent18.Clase6Nivel3Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent18.DialogInfoClases6Nivel3Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent18.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent18.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M3 extends AppCompatActivity {


    /**
     * Created and initialised late in onCreate; the click handlers that call initQueue depend on
     * it, which holds because clicks only arrive after onCreate returns.
     */
    private TTSManager ttsManager = null;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name appended to spoken phrases when moving forward, by the right arrow or a finished
     * countdown.
     */
    String ejercicioNext;
    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it sets the start time (duration * 1000 ms) and also scales
     * progress, so the bar keeps a 100-to-0 range if it changes.
     */
    private int duration;
    /**
     * Both flags are polled by onTick instead of stopping timers directly; a timer that ticks with
     * either flag set cancels itself.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick; the continue handler starts a new timer from
     * this value, and it stays 0 until a first tick has run.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the timer was running, so that onStart resumes it.
     */
    private boolean resumeOnStart = false;
    /**
     * Private file for subscription flags, kept apart from the default preferences that hold the
     * voice and whistle switches.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A flag that was never saved reads as false, so a missing entry counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        return getPreferenceObject().getBoolean(itemName, false);
    }
    /**
     * commit() writes synchronously, so the value is stored before this returns.
     */
    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        getPreferenceEditObject().putBoolean(itemName, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        final ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stopping the GIF and setting isPaused makes the next tick cancel the timer while
                // the info dialog is up; only the continue button restarts it.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel3Entreno18 DialogInfoClasesClase6Nivel3Entreno18 = new DialogInfoClases6Nivel3Entreno18(M3.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z51);
        ejercicioDesc = getResources().getString(R.string.Desc_z51);
        ejercicioGif = "z51.gif";
        ejercicioVideo = "_GCwqq-gKc4";
        ejercicioNext = getResources().getString(R.string.z12);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory; if it cannot be opened the IOException is
            // swallowed and the view shows no animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex){}

        // Final copies so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView eq = (ImageView) findViewById(R.id.ejer3);
        eq.setImageResource(R.drawable.ic_tool_8);

        LinearLayout detailInfo = findViewById(R.id.info);
        detailInfo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M3.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Default preferences hold the "voz" (speech) and "pito" (whistle) switches, each treated
        // as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Yields 35 seconds, giving a start time of 35000 ms below.
        duration = Integer.parseInt("35");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome: when it is true the banner ends up hidden
        // whatever the other two flags hold, and otherwise a banner ad is requested.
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

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resumes by replacing the timer: the old one is cancelled first so two timers
                // never tick together, then a new one runs from timeRemaining with both flags
                // cleared.
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                long startTime = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(startTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is the percentage of full time left: 17500 ms / (35 * 10) =
                            // 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                if (sharedPref.getBoolean("voz", true)) {
                    String name = getResources().getString(R.string.sn_weiter);
                    String speech = name;
                    ttsManager.initQueue(speech);
                }
            }
        });

        ImageView pausar = (ImageView) findViewById(R.id.pausa);
        pausar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The GIF stops at once, but the timer stops only on its next tick (within about
                // 100 ms), and that tick does not overwrite timeRemaining.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String name = getResources().getString(R.string.sn_pause);
                    String speech = name;
                    ttsManager.initQueue(speech);
                }
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags before leaving makes any pending tick cancel the timer, so
                // its onFinish cannot also launch P4 after this screen has moved to P3.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String name = getResources().getString(R.string.pausa);
                    String name2 = ejercicioName;
                    String speech = name + name2;
                    ttsManager.initQueue(speech);
                }

                Intent intent = new Intent(M3.this, P3.class);
                startActivity(intent);
                // Zero resource ids switch screens with no transition animation.
                M3.this.overridePendingTransition(0, 0);
                M3.this.finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same sequence as the left arrow, but it uses the phrase and target of a finished
                // countdown.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String name = getResources().getString(R.string.pausa);
                    String name2 = ejercicioNext;
                    String speech = name + name2;
                    ttsManager.initQueue(speech);
                }

                Intent intent = new Intent(M3.this, P4.class);
                startActivity(intent);
                M3.this.overridePendingTransition(0, 0);
                M3.this.finish();
            }
        });

        ImageView closeDialog = (ImageView) findViewById(R.id.buttonClose);
        closeDialog.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // While this confirmation is open the timer stays paused; choosing to continue
                // only dismisses it, so the countdown resumes when the continue button is tapped.
                new DialogCerrarRutina(M3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView shareData = (ImageView) findViewById(R.id.buttonShare);
        shareData.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing first keeps the countdown from running out while the share chooser
                // covers the screen.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                String shareText = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                share.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Turned 180 degrees so the bar drains from the other side as progress falls from 100
        // toward 0.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);


        // Set up before the first timer starts, so onCountdownFinish and the handlers can queue
        // speech.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 * 1000 = 35000 ms; a tick at 34950 ms shows "34" (integer division by 1000) and
        // progress 99 (34950 / 350).
        long startTime = duration * 1000;

        
        countDownTimer = new CountDownTimer(startTime, 100) {

            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();


        // Built on the application context; the listener requests a fresh ad each time one is
        // closed, and the first request is made at the end of onCreate.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        String id = getResources().getString(R.string.interstitial_ad_unit_id);
        mInterstitialAd.setAdUnitId(id);
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    /**
     * onStart also runs right after onCreate, when resumeOnStart is still false, so only a return
     * after onStop calls performClick on the continue button, which rebuilds the timer from
     * timeRemaining.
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
        // Only a running timer is marked for resumption; if the user had paused, the screen stays
        // paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit confirmation and pauses instead of leaving at once.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Reached from the onFinish of whichever timer ran out; the bar is set to 0 because the last
     * tick may have left it above zero, and the activity finishes so it does not remain behind P4.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String name = getResources().getString(R.string.pausa);
            String name2 = ejercicioNext;
            String speech = name + name2;
            ttsManager.initQueue(speech);
        }

        startActivity(new Intent(this, P4.class));
        this.overridePendingTransition(0, 0);
        this.finish();
    }

    /**
     * Builds and shows the exit confirmation inside its constructor, so callers just create it and
     * drop the reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it like the continue button and
            // leaves the timer paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView closeDialog = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar2 = (Button) dialog.findViewById(R.id.buttonContinuar);

            closeDialog.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view2) {
                    // Leaving starts Clase6Nivel3Entreno18, then offers the interstitial and
                    // finishes this screen.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno18.class));
                    // As with the banner, only the monthly flag matters: when it is false the
                    // interstitial is shown, and the nested branches do nothing.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Stops the countdown so it does not advance to P4 after this screen is left.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            continuar2.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view3) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    //ad
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Forwards the activity lifecycle to the banner; the null checks cover a layout without that
     * view.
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
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    /**
     * Registered as a test device on every ad request built below.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Loads the banner once, only for users without the monthly flag; both listener callbacks are
     * empty.
     */
    private void setUpBottomBanner() {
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
    /**
     * Called at startup and after each interstitial is closed, so a new ad is loading for the next
     * exit.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }


}
