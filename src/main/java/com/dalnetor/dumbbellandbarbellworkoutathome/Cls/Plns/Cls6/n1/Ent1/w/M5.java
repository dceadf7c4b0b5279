/*
 * A portrait, timed single-exercise screen. It shows the exercise's text and an animated GIF, then
 * counts down `duration` seconds, updating a number and a progress bar on each 100 ms tick. The
 * play, pause, info, share and close controls and the lifecycle callbacks all share the
 * `isPaused`/`isCanceled` flags, which every running timer checks on each tick so that it can
 * cancel itself. The screen moves on to P6 when the countdown ends or right is pressed, and to P5
 * when left is pressed. Spoken cues depend on the "voz" preference, and ads are shown only when
 * the monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent1.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent1.Clase6Nivel1Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent1.DialogInfoClases6Nivel1Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent1.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent1.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M5 extends AppCompatActivity {
    /**
     * Test-device identifier added to both the banner request and the interstitial request built
     * below.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Assigned and initialised in onCreate after the click listeners are registered, so it is
     * ready before any listener can run.
     */
    private TTSManager ttsManager = null;
    /**
     * The timers read this pair on each tick and cancel themselves when either is true;
     * `isCanceled` is set only when leaving this screen.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by an unpaused tick; the play button starts a new timer from
     * this value, so a pause keeps the remaining time.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when a countdown was running, so that onStart can resume it by clicking play.
     */
    private boolean resumeOnStart = false;
    /**
     * Default preferences hold the "voz" and "pito" switches, which are separate from the
     * PREF_FILE store used for subscription flags.
     */
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    /**
     * Countdown length in seconds, used both for the timer length and for progress scaling.
     */
    private int duration;
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Opens the named file with mode 0 (private), where the subscription booleans live.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(
                PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false when the key was never saved, which is treated as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String value) {
        return getPreferenceObject().getBoolean(value, false);
    }
    public void saveSubscribeItemValueToPref(String value, boolean status) {
        // `commit()` writes synchronously and returns a success flag that is ignored here.
        getPreferenceEditObject().putBoolean(value, status).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoclase = findViewById(R.id.buttonInfoClases);
        infoclase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The info button pauses by flag only: the timer stops at its next tick, and only
                // play restarts it.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno1(M5.this);
            }
        });

        // `ejercicioNext` is spoken when leaving forward; the name and description also go to the
        // detail screen.
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif  = "z38.gif";
        ejercicioVideo ="8XToAM3I8YE";
        ejercicioNext = getResources().getString(R.string.z73);


        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory; on IOException the view stays empty and no
        // animation starts.
        byte[] gifResource = null;
        try {
            gifResource = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifResource);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        //DettalActClases
        final String titu = ejercicioName;
        // Final copies so that the anonymous listener below can capture them.
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejercicioList = findViewById(R.id.ejer5);
        ejercicioList.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen receives the exercise under the keys "titulo", "desc", "gif"
                // and "video".
                Intent intent = new Intent(M5.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc",  des);
                intent.putExtra("gif",  gif);
                intent.putExtra("video",  video);
                startActivity(intent);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Yields 35, so the first timer runs for 35000 ms.
        duration = Integer.parseInt("35");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is loaded only when the monthly flag is false; when it is true the banner is
        // hidden whatever the other two flags hold.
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

        ImageView play = (ImageView)findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the time recorded by the last unpaused tick, not from the full
                // duration.
                long m = timeRemaining;
                // Cancels any older timer so that two timers never tick into the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(m, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished/1000));
                            // Gives the percent of the full duration remaining; e.g. 17500 ms /
                            // (35*10) = 50, and at start 35000 / 350 = 100.
                            int pr = (int) (millisUntilFinished / ((duration*10)));
                            progressBar.setProgress(pr);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // A paused or canceled timer stops here; `timeRemaining` keeps its
                            // value from the previous tick.
                            this.cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // The spoken resume cue plays only when the "voz" preference is on (default true).
                if (sharedPref.getBoolean("voz", true)) {
                    String frase1 =  getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(frase1);
                }

            }
        });

        final ImageView pausa = (ImageView)findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String frase1 =  getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(frase1);
                }
                // Pause only sets the flag, so the countdown halts within one 100 ms tick.
                isPaused = true;
            }
        });

        final ImageView left = (ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before leaving, so the timer cancels and onStop does not arm
                // `resumeOnStart`.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String frase1 =  getResources().getString(R.string.pausa);
                    String frase2 = ejercicioName;
                    ttsManager.initQueue(frase1 + frase2);
                }

                // Goes to P5 with no transition animation and finishes this screen, so back does
                // not return here.
                Intent main = new Intent(M5.this, P5.class);
                startActivity(main);
                M5.this.overridePendingTransition(0, 0);
                M5.this.finish();

            }
        });

        final ImageView right = (ImageView)findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String frase1 =  getResources().getString(R.string.pausa);
                    String frase2 = ejercicioNext;
                    ttsManager.initQueue(frase1 + frase2);
                }

                // Forward navigation, the same path that onCountdownFinish takes.
                Intent main = new Intent(M5.this, P6.class);
                startActivity(main);
                M5.this.overridePendingTransition(0, 0);
                M5.this.finish();
            }
        });


        ImageView cerrar = (ImageView)findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opening the exit dialog pauses the countdown; closing the dialog does not resume
                // it, which needs play.
                new DialogCerrarRutina(M5.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        final ImageView Compartir = (ImageView) findViewById(R.id.buttonShare);
        Compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                gifImageView.stopAnimation();
                isPaused = true;


                // Shares a plain-text message through the system chooser.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");

                startActivity(Intent.createChooser(share, "Share with"));

            }
        });


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so that the bar is drawn mirrored as its value falls from 100 to 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // `int` arithmetic, 35 * 1000 = 35000 ms, with ticks every 100 ms.
        long millisInFuture = duration * 1000;
        // The first countdown starts as soon as the screen is created, without pressing play.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int pr = (int) (millisUntilFinished / ((duration * 10)));
                    progressBar.setProgress(pr);
                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();



        // The interstitial is built from the application context, and its ad unit comes from
        // resources.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Reloads after each close, so a later show has a fresh ad.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // Starts the first load, so the ad may be ready by the time the exit dialog shows it.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF every time the screen becomes visible, even when the countdown stays
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Runs the play listener, which restarts the timer from `timeRemaining` and speaks the
            // resume cue if "voz" is on.
            findViewById(R.id.continuar).performClick();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Acts only on a countdown that is actually running; a user pause survives the stop/start
        // cycle unchanged.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Back opens the exit confirmation instead of finishing the activity.
        new DialogCerrarRutina(M5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit dialog inside its constructor; callers keep no reference to it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){
            final Dialog d = new Dialog(context);
            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap dismisses the dialog, leaving the countdown
            // paused.
            d.setCancelable(true);
            // Colour 0 is fully transparent, so only the layout's own background shows.
            d.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            d.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) d.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) d.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) d.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    d.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Finishes this activity and the ones below it in the same affinity, then
                    // starts the plan screen.
                    M5.this.finishAffinity();
                    Intent startrun = new Intent(getApplicationContext(), Clase6Nivel1Entreno1.class);
                    startActivity(startrun);
                    // The interstitial is shown only when the monthly flag is false, matching the
                    // banner rule.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the countdown canceled so that no running timer updates the views
                    // afterwards.
                    isCanceled = true;
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    d.dismiss();
                }
            });
            d.show();
        }
    }

    /**
     * Zeroes the bar, plays the whistle when "pito" is on, and speaks the next exercise when "voz"
     * is on. It then opens P6 and finishes this screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {

            String frase1 =  getResources().getString(R.string.pausa);
            String frase2 = ejercicioNext;
            ttsManager.initQueue(frase1 + frase2);

        }

        Intent countend = new Intent(this, P6.class);
        startActivity(countend);
        this.overridePendingTransition(0, 0);
        this.finish();
    }


    /**
     * Loads the banner with the test-device request; the listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest1 = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest1);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }
            public void onAdClosed() {
            }
        });
    }

    /**
     * Forwards resume, pause and destroy to the banner; the null checks cover calls before the
     * banner view is looked up.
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
     * Builds the same test-device request as the banner and starts an asynchronous load of the
     * interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequestBuilder = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequestBuilder);
    }

}
