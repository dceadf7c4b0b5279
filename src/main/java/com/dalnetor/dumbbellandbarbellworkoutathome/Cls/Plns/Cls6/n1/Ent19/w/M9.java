/*
 * Runs one timed exercise step of a workout. It shows a title and an animated GIF read from
 * assets, counts down 35 seconds with a seconds readout and a progress bar, then plays a whistle,
 * speaks the next exercise's name and moves on to P10 (each sound only if enabled). The pause,
 * continue, previous and next buttons and the lifecycle callbacks share the isPaused, isCanceled
 * and timeRemaining fields. A running timer cancels itself on its next tick once either flag is
 * set, and continue starts a fresh timer from the saved remaining time. Stored subscription flags
 * decide whether ads appear, and leaving goes through a confirmation dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.Clase6Nivel1Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.DialogInfoClases6Nivel1Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M9 extends AppCompatActivity {

    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Step length in seconds, used both to build the first timer and as the divisor for
     * progress-bar values.
     */
    private int duration;
    private TTSManager ttsManager = null;
    String ejercicioNext;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Set by pause, info, share, close and onStop; the running timer checks it on each tick and
     * cancels itself, so pausing takes effect within one 100 ms tick rather than at once.
     */
    private boolean isPaused = false;
    /**
     * Set when the activity is leaving (previous, next, exit), so a timer still ticking stops
     * instead of reaching onFinish and starting another screen.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the continue button restarts from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Records that onStop interrupted a running countdown, so onStart resumes it but leaves a
     * countdown the user paused still paused.
     */
    private boolean resumeOnStart = false;
    private InterstitialAd mInterstitialAd;
    /**
     * Private preference file holding subscription flags, separate from the default preferences
     * that hold the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);

    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never saved reads as false, so unknown subscriptions count as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes to disk synchronously on the calling thread; its success result is ignored.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking to portrait keeps rotation from recreating the activity, which would otherwise
        // rebuild the timer from the full duration.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);



        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info dialog stops the GIF and pauses the countdown; nothing here
                // resumes it, so the user must press continue.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel1Entreno19 details = new DialogInfoClases6Nivel1Entreno19(M9.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z64);
        ejercicioDesc = getResources().getString(R.string.Desc_z64);
        ejercicioGif = "z64.gif";
        ejercicioVideo = "kJTcAzsC1Go";

        ejercicioNext = getResources().getString(R.string.z65);

        ImageView ej_image = (ImageView)findViewById(R.id.image);
        ej_image.setImageResource(R.drawable.clases_06);

        TextView title = (TextView)findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) { }

        // Final copies let the anonymous click listener below pass these values as extras to
        // DetailActCls under the keys titulo, desc, gif and video.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView gifE = (ImageView)findViewById(R.id.ejer9);
        gifE.setImageResource(R.drawable.ic_tool_8);

        LinearLayout ejer = (LinearLayout) findViewById(R.id.info);
        ejer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent ejer = new Intent(M9.this, DetailActCls.class);
                ejer.putExtra("titulo",titulo);
                ejer.putExtra("desc",desc);
                ejer.putExtra("gif",gifName);
                ejer.putExtra("video",video);
                startActivity(ejer);
            }
        });

        // Default preferences supply the "voz" (speech) and "pito" (whistle) switches, both read
        // with a default of true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String durationStr = "35";
        duration = Integer.parseInt(durationStr);

        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is stored true, and the inner checks only
        // set the same GONE state. With the flag false or missing, a banner ad is requested
        // instead.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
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

        ImageView c = (ImageView)findViewById(R.id.continuar);
        c.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Any earlier timer is cancelled before a new one is created, so two timers never
                // tick at once and write the same views.
                long remainingTime = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but starting from the saved
                // timeRemaining instead of the full duration.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor is duration * 10 ms, which maps the remaining time to a
                            // 0–100 scale. For 35 s the divisor is 350, so 35000 ms gives 100,
                            // 17500 gives 50, and 12345 gives 35 by integer division.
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

                // Speaks the resume prompt only when the voice setting is on, which is also the
                // default.
                if (sharedPref.getBoolean("voz", true)) {
                    String nextTts = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(nextTts);
                }
            }
        });

        ImageView p = (ImageView)findViewById(R.id.pausa);
        p.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pause only sets the flag; the timer keeps its own reference and cancels itself
                // on the next tick, leaving timeRemaining at the last value shown.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String nextTts = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(nextTts);
                }

                isPaused = true;
            }
        });

        ImageView left = (ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags before leaving stops the old timer's next tick, so onFinish
                // cannot also start P10 after this screen has started P9.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String nextTts = getResources().getString(R.string.pausa);
                    String nextTts2 = nextTts + ejercicioName;
                    ttsManager.initQueue(nextTts2);
                }
                // Starts P9 with no transition animation and finishes this activity, so it does
                // not remain in the back stack.
                Intent r = new Intent(M9.this, P9.class);
                startActivity(r);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView right = (ImageView)findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String nextTts = getResources().getString(R.string.pausa);
                    String nextTts2 = nextTts + ejercicioNext;
                    ttsManager.initQueue(nextTts2);
                }
                // Same as the previous button, but the spoken prompt names ejercicioNext and the
                // target is P10.
                Intent r = new Intent(M9.this, P10.class);
                startActivity(r);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Constructing the dialog shows it at once. Its close and continue buttons only
                // dismiss it, so the countdown stays paused until continue is pressed on the
                // screen.
                final DialogCerrarRutina details = new DialogCerrarRutina(M9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                String shareBody ="https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                i.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(i,"Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it fill and drain from the opposite side as the
        // progress value falls from 100 toward 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created before the timer starts; the button handlers and onCountdownFinish all assume
        // ttsManager is non-null.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        int millisInFuture = duration * 1000;
        // First countdown for the full 35000 ms, firing a tick every 100 ms.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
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

        // After each close, onAdClosed requests a fresh ad, so another can be ready for the next
        // exit.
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

        // The GIF restarts on every return to the foreground, even when the countdown itself stays
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulating a click on continue reuses its restart path, which also plays the spoken
            // resume prompt if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running gets flagged for automatic resume. Its timer
        // is cancelled directly here instead of waiting for a tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back never closes the screen directly; it opens the exit
        // confirmation and pauses the step.
        final DialogCerrarRutina details = new DialogCerrarRutina(M9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // Whistle and speech are separate settings and either can be off. The spoken text joins
        // the pause prompt with the next exercise's name.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String nextTts = getResources().getString(R.string.pausa);
            String nextTts2 = nextTts + ejercicioNext;
            ttsManager.initQueue(nextTts2);
        }

        // Reaching zero leads to the same screen as the next button, again with no transition
        // animation.
        Intent c = new Intent(M9.this, P10.class);
        startActivity(c);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // addTestDevice marks requests from that device ID as test requests.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(request);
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
        // Forwards lifecycle events to the banner. The null check covers the case where the
        // callback runs without an assigned banner.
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
     * Loads an ad into the interstitial, which the exit button shows later; it is called once in
     * onCreate and again after each close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Modal confirmation for leaving the workout. The constructor builds and shows it, so callers
     * only need to create an instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context1){
            final Dialog dialog = new Dialog(context1);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, it can also be dismissed with Back or an outside touch, and that
            // leaves the step paused as well.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button buttonExit = (Button)dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button)dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Starts the workout screen and finishes this one at the end; isCanceled keeps
                    // its timer from resuming.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno19.class));
                    // The interstitial is shown only when the monthly flag is not stored true; the
                    // nested checks under it do nothing.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Continue in the dialog only closes it and does not restart the countdown or
                    // the GIF animation.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
