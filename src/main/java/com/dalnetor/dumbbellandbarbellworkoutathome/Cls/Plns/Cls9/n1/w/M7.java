/*
 * Runs one timed exercise screen. It plays an animated gif from assets, shows the exercise title,
 * and counts down 25 seconds with a progress bar and a seconds label, speaking status messages
 * when the "voz" preference is on. The click handlers and lifecycle callbacks share countdown
 * state through isPaused, isCanceled and timeRemaining: pausing only sets a flag that the running
 * timer checks on its next tick, and continuing starts a new timer from the milliseconds left.
 * When the countdown ends or the right arrow is tapped, P15 opens; the left arrow opens P7, and a
 * close dialog lets the user leave for C9ActN1.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n1.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n1.C9ActN1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n1.DialogInfoClases9Nivel1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n1.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n1.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M7 extends AppCompatActivity {

    /**
     * Name of the preferences file that holds the subscription flags; the "voz" and "pito"
     * settings are read from the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds; it also scales remaining milliseconds into progress units.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Each timer checks this on every tick and cancels itself when it is true, so a pause takes
     * effect within about 100 ms rather than at once.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves through the arrows or the exit button; it stops the timer like
     * isPaused and keeps onStop from arranging a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick, which the continue handler uses as the new timer's
     * length.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only while a countdown that onStop interrupted waits to be resumed by onStart.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 opens the file as private to the app, through the application context.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never stored.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }

    /**
     * commit writes synchronously, so the call returns only after the value is stored.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stops the gif and sets isPaused so the countdown halts while the info is shown;
                // the user resumes it with the continue button.
                gifImageView.stopAnimation();   //stop gif
                isPaused=true;

                DialogInfoClases9Nivel1 dialogClase = new DialogInfoClases9Nivel1(M7.this);
            }
        });

        // Exercise data for this screen: title and description from string resources, the gif
        // asset name, a video identifier handed to the detail screen, and the next exercise's name
        // that is spoken on finish.
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";
        ejercicioNext = getResources().getString(R.string.z93);

        ((ImageView)findViewById(R.id.image)).setImageResource(R.drawable.clases_07);
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // Loads the whole gif asset into memory before animating it; if the asset cannot be opened
        // nothing is shown and the screen goes on without the animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String titulo= ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ((ImageView)findViewById(R.id.ejer7)).setImageResource(R.drawable.ic_tool_8);

        LinearLayout mHeader;
        mHeader = findViewById(R.id.info);
        mHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();   //stop gif
                isPaused=true;

                // Hands the exercise data to DetailActCls under the keys titulo, desc, gif and
                // video; the countdown stays paused while that screen is open.
                Intent intent = new Intent(M7.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Being ADS
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Evaluates to 25 seconds; the multiplication by 1 leaves the value unchanged.
        duration = Integer.parseInt("25")*1; // 5 = 5sec

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // When the monthly flag is stored as true the banner is hidden; otherwise it is loaded,
        // whatever the biyearly and yearly flags hold.
        if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            setUpBottomBanner();
        }
        else{
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }

        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restarts from timeRemaining, not from the full duration: if the last tick saw
                // 12,400 ms, the new timer runs 12,400 ms.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long start = timeRemaining;

                // Cancelling the previous timer first keeps two timers from ticking and updating
                // the same views at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(start, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        // A flag set after this timer started ends it here, leaving timeRemaining
                        // at the value of the previous tick.
                        if (isPaused || isCanceled) {
                            this.cancel();
                            return;
                        }

                        // Integer division truncates, so 24,950 ms shows 24.
                        textView.setText(String.valueOf(millisUntilFinished / 1000));

                        // duration * 10 is 250, so 25,000 ms gives 100, 12,500 ms gives 50 and
                        // anything under 250 ms gives 0.
                        int progress = (int)(millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);

                        timeRemaining = millisUntilFinished;

                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // Defaults to true, so the message is spoken when the "voz" setting was never
                // stored.
                if (sharedPref.getBoolean("voz", true)) {
                    final String txtMsg = getResources().getString(R.string.sn_weiter);
                    // ttsManager is assigned later in onCreate, but listeners only fire after
                    // onCreate returns, so it is set by then.
                    ttsManager.initQueue(txtMsg);
                }
            }
        });

        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Timer
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    final String txtMsg = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(txtMsg);
                }

                // Only the flag is set; the timer stops itself on its next tick, and continue
                // resumes from the last stored value.
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving so the old timer cancels on its next tick
                // instead of calling onCountdownFinish after this screen is gone.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String txtMsg = getResources().getString(R.string.pausa);
                    final String txtMsgB = ejercicioName;
                    ttsManager.initQueue(txtMsg + txtMsgB);
                }

                // Passing 0, 0 to overridePendingTransition turns off the switch animation, and
                // finish takes this screen off the back stack.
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
                    final String txtMsg = getResources().getString(R.string.pausa);
                    final String txtMsgB = ejercicioNext;
                    ttsManager.initQueue(txtMsg + txtMsgB);
                }

                // Skipping forward opens the same screen that a finished countdown opens.
                Intent intent = new Intent(M7.this, P15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }

        });

        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog's continue and close buttons only dismiss it, so the countdown stays
                // paused until the continue button on the screen is tapped.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M7.this);

                //Timer
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Timer
                gifImageView.stopAnimation();
                isPaused = true;

                // Shares the app's store page link as plain text through the system chooser.
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                String appLink = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, appLink);
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes its fill run in the opposite direction.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Created after the listeners are registered but before any of them can run.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 25 × 1000 = 25,000 ms, ticking every 100 ms; this first timer starts as soon as the
        // screen is created.
        long start = duration * 1000;
        countDownTimer = new CountDownTimer(start, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                if (isPaused || isCanceled) {
                    cancel();
                    return;
                }

                textView.setText(String.valueOf(millisUntilFinished / 1000));

                int progress = (int)(millisUntilFinished / (duration * 10));
                progressBar.setProgress(progress);

                timeRemaining = millisUntilFinished;
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // Prepare an intersitial ad.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id comes from a string resource.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // After an interstitial is closed a new one is requested so the next show has an ad ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // First interstitial load, made as the screen opens.
        requestNewInterstitial();
        // End ADS
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the gif on return and resumes a countdown paused by onStop; one the user paused
        // stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick reuses the continue handler, so the resume starts from timeRemaining
            // and, with voice on, speaks the resume message.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume; cancel stops it at once, and isPaused
        // also stops any timer still ticking.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly; it opens the close dialog and pauses the
        // countdown and gif.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M7.this);
        //Timer
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Finish Timer
    private void onCountdownFinish() {
        // Clears the bar once the countdown finishes, then plays the whistle when "pito" is true,
        // which is also its default.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true))
            SoundPool.playWhistle(getApplicationContext());

        // Announces the next exercise by name before moving on to P15.
        if (sharedPref.getBoolean("voz", true)) {
            final String txtMsg = getResources().getString(R.string.pausa);
            final String txtMsgB = ejercicioNext;
            ttsManager.initQueue(txtMsg + txtMsgB);
        }

        Intent intent = new Intent(M7.this, P15.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    // Show bottom banner
    private void setUpBottomBanner() {
        // Builds the request with the test device id and loads the banner; the listener callbacks
        // do nothing.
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

    @Override
    public void onResume() {
        super.onResume();

        // Forwards the activity's resume, pause and destroy to the banner; each step checks for
        // null before calling it.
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
     * Request a new  interstitial ad.
     */
    private void requestNewInterstitial() {
        // Uses the same request setup as the banner.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    ////Cerrar rutina
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context ctx) {
            final Dialog dialog_cerrar_rutina = new Dialog(ctx);
            // No title bar and a transparent window background, so only the custom layout is
            // drawn.
            dialog_cerrar_rutina.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog_cerrar_rutina.setCancelable(true);
            dialog_cerrar_rutina.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog_cerrar_rutina.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView)dialog_cerrar_rutina.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog_cerrar_rutina.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog_cerrar_rutina.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses the dialog; the countdown stays paused as the opening handler
                    // left it.
                    dialog_cerrar_rutina.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // finishAffinity closes this activity and those below it in the same task
                    // before C9ActN1 starts.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C9ActN1.class));

                    // Show Intersitial Ads
                    if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        mInterstitialAd.show();
                    }
                    else{
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }
                    // Setting isCanceled stops the timer on its next tick and keeps onStop from
                    // arranging a resume.
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog_cerrar_rutina.dismiss();
                }
            });

            dialog_cerrar_rutina.show();
        }
    }
}
