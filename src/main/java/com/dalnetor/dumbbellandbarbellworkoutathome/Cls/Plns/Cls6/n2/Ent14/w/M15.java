/*
 * Runs one timed exercise screen: it shows an exercise name, an animated GIF read from assets and
 * a 35-second countdown that drives a number, a progress bar and spoken cues. onCreate wires every
 * button and then starts the first timer. The timer callbacks and the click handlers share
 * isPaused, isCanceled, timeRemaining and countDownTimer: pausing only sets a flag, the running
 * timer cancels itself on its next tick, and resuming builds a fresh timer from the last saved
 * remaining time. The left arrow opens P15 and closes this screen, while the close button and Back
 * open an exit dialog that returns to Clase6Nivel2Entreno14. The banner is loaded, and the
 * interstitial is shown on exit, only when the monthly subscription flag in PREF_FILE is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent14.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent14.Clase6Nivel2Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent14.DialogInfoClases6Nivel2Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent14.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M15 extends AppCompatActivity {

    private GifImageView gifImageView;

    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    private ProgressBar progressBar;
    private TextView textView;

    private SharedPreferences sharedPref;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    /**
     * Private preferences file holding one boolean per subscription SKU; it is separate from the
     * default preferences in sharedPref, which hold the "voz" and "pito" settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Registered as a test device on every ad request built here.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Created near the end of onCreate. The click handlers read this field when clicked, which is
     * after onCreate has returned, so it is set by then.
     */
    private TTSManager ttsManager = null;

    /**
     * Countdown length in seconds. Both timers multiply or divide by it, so it must be non-zero
     * before the first tick.
     */
    private int duration;

    /**
     * Set by every action that covers or leaves the workout; a timer that sees it true cancels
     * itself on its next tick.
     */
    private boolean isPaused = false;
    /**
     * Set only when leaving the screen (left arrow or exit dialog); the resume button clears it
     * together with isPaused.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left as of the last tick that ran while neither flag was set. It starts at 0
     * and is the start value for the timer that the resume button builds.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so a SKU that was never saved counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemSKU) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(itemSKU, false);
    }

    public void saveSubscribeItemValueToPref(String itemSKU, boolean value) {
        // commit() writes synchronously on the calling thread; its boolean result is dropped.
        getPreferenceEditObject().putBoolean(itemSKU, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the animation and marks the screen paused so the countdown halts while the
                // info dialog is open; only the resume button restarts it.
                M15.this.gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno14(M15.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z64);
        ejercicioDesc = getResources().getString(R.string.Desc_z64);
        // Asset file name that is read into the GIF view below and also passed to the detail
        // screen.
        ejercicioGif = "z64.gif";
        ejercicioVideo = "kJTcAzsC1Go";

        // Only ejer10 gets an icon further down; these five thumbnails are hidden.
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

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // If the asset cannot be read, the exception is dropped and setBytes is never called; the
        // later start and stop calls still run on the view.
        try {
            byte[] bytes;
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {

        }

        // Final copies captured by the listener, so the extras carry the values set above.
        final String titulo1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video1 = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses before opening the detail screen. onStart restarts the GIF on return, but
                // the countdown stays stopped until resume is pressed.
                M15.this.gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(M15.this);
                isPaused = true;
                Intent intent = new Intent(M15.this, DetailActCls.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc1);
                intent.putExtra("gif", gif1);
                intent.putExtra("video", video1);
                startActivity(intent);
            }
        });

        ((ImageView) findViewById(R.id.ejer10)).setImageResource(R.drawable.ic_tool_8);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The length is fixed at "35", which gives 35 seconds, or 35000 ms at the first timer's
        // start.
        String durationSettings = "35";
        duration = Integer.parseInt(durationSettings);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is hidden when the monthly flag is true; when it is false, the banner is
        // loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }


        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                M15.this.gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resume restarts from the last recorded remaining time. For example, 20300 ms
                // left gives a new 20300 ms timer that shows 20 with the bar at 20300 / 350 = 58.
                long startTime = M15.this.timeRemaining;

                // Cancels any existing timer first so that two timers never tick against the same
                // views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(startTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            M15.this.textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration*10 is one percent of the full time in ms. With 35 * 10 =
                            // 350, 35000 ms left gives 100, 17500 gives 50 and 349 gives 0.
                            int progress = (int) (millisUntilFinished / (duration*10));
                            M15.this.progressBar.setProgress(progress);
                            M15.this.timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }

                };
                countDownTimer.start();

                // The "voz" setting (default true) gates every spoken cue.
                if (sharedPref.getBoolean("voz", true)) {
                    String item = getResources().getString(R.string.sn_weiter);
                    M15.this.ttsManager.initQueue(item);
                }


            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause only sets the flag. The timer cancels on its next tick, and timeRemaining
                // keeps the value from the last unpaused tick.
                M15.this.gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String item = getResources().getString(R.string.sn_pause);
                    M15.this.ttsManager.initQueue(item);
                }
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so that the running timer's next tick cancels it.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String item = getResources().getString(R.string.pausa);
                    String ejerName = M15.this.ejercicioName;
                    M15.this.ttsManager.initQueue(item + ejerName);
                }

                // Opens P15 with no transition animation and finishes this screen, so Back from
                // P15 does not return here.
                Intent intent = new Intent(M15.this, P15.class);
                startActivity(intent);
                M15.this.overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        // This screen has no forward arrow.
        right.setVisibility(View.GONE);

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the exit dialog and pauses. Dismissing the dialog leaves the countdown
                // stopped until resume is pressed.
                new DialogCerrarRutina(M15.this);
                M15.this.gifImageView.stopAnimation();
                isPaused  = true;
            }
        });

        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                M15.this.gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar is drawn reversed as the progress falls from 100 to 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Must be initialized before any handler queues speech; handlers only run after onCreate
        // returns.
        ttsManager = new TTSManager();
        ttsManager.init(M15.this);

        // 35 * 1000 = 35000 ms. The progressBar and textView lookups above must come before start,
        // because onTick writes to both.
        long startTime = duration * 1000;

        countDownTimer = new CountDownTimer(startTime, 100) {
            public void onTick(long millisUntilFinished) {
                // A set flag makes the timer cancel itself here. Clearing both flags alone does
                // not restart it; only the resume button starts a new timer.
                if (!isPaused && !isCanceled) {
                    M15.this.textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration*10));
                    M15.this.progressBar.setProgress(progress);
                    M15.this.timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }

        };
        countDownTimer.start();

        // onAdClosed loads the next ad, so one is ready if the exit dialog shows it again.
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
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
        // Restarts the animation each time the screen becomes visible, without checking isPaused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not close the screen directly; it opens the same exit dialog as the close
        // button and pauses.
        new DialogCerrarRutina(M15.this);
        M15.this.gifImageView.stopAnimation();
        isPaused  = true;
    }

    /**
     * Builds and shows its dialog in the constructor; callers keep no reference to the instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Closing and continuing only dismiss the dialog. The countdown stays paused by the
            // caller until resume is pressed.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The target screen is started before the interstitial is shown and before
                    // finish() runs.
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel2Entreno14.class);
                    startActivity(intent);

                    // The interstitial is shown only when the monthly flag is false.
                    if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        mInterstitialAd.show();
                    } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                        getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                    }

                    // Set so that a tick arriving before destruction cancels the timer; onDestroy
                    // also cancels it.
                    isCanceled  = true;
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

    private void onCountdownFinish() {
        // Sets the end state directly, so the display does not depend on the value of the last
        // tick.
        progressBar.setProgress(0);
        textView.setText(R.string.end);

        M15.this.gifImageView.stopAnimation();

        // The "pito" setting (default true) gates the whistle, and "voz" gates the spoken end cue.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String item = getResources().getString(R.string.end);
            ttsManager.initQueue(item);
        }
    }

    private void requestNewInterstitial() {

        // A new request is built for every load; this runs at startup and after each close of the
        // interstitial.
        AdRequest adIntersRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adIntersRequest);
    }

    private void setUpBottomBanner() {

        //Banner ads start here.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}

            @Override
            public void onAdClosed() {}
        });

    }

    @Override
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
        // Cancels so that no tick touches the views after destruction; countDownTimer is assigned
        // in onCreate, so it is non-null here.
        countDownTimer.cancel();
        if (null != mBottomBanner) {
            mBottomBanner.destroy();
        }
    }
}
