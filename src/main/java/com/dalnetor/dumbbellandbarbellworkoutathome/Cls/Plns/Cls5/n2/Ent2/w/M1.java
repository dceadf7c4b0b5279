/*
 * Runs one timed exercise screen. It plays a looping GIF from the app's assets, counts down forty
 * seconds on a text label and a progress bar, and then moves to the P2 screen. Every control that
 * interrupts the exercise sets isPaused, and the running timer cancels itself on its next tick;
 * the continue button later starts a new timer from timeRemaining. onStop and onStart use
 * resumeOnStart to pause a countdown that was running when the screen left view and to resume it
 * on return. Subscription flags in a private preferences file decide whether the banner and the
 * exit interstitial ad appear, while the default preferences switch spoken cues and the whistle.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent2.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent2.C5N2E2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent2.DialogInfoClases5Nivel2Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent2.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M1 extends AppCompatActivity {

    /**
     * Exercise length in seconds. It is set once in onCreate and also serves as the divisor that
     * turns remaining milliseconds into progress.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;

    private TTSManager ttsManager = null;

    /**
     * Both flags are read by each timer tick, so setting either one stops the countdown at its
     * next tick rather than at once. isCanceled marks that the exercise was left for good, so
     * onStop does not arm a resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    /**
     * Milliseconds left as of the last tick that ran unpaused; the continue button restarts from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Default preferences that hold the "voz" and "pito" switches; both are treated as on when the
     * key is absent.
     */
    private SharedPreferences sharedPref;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private GifImageView gifImageView;

    /**
     * A separate private file that holds the subscription flags.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private InterstitialAd mInterstitialAd;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so a user with no stored flag is treated as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously, and its success result is ignored.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        // The info button opens the plan's info dialog. The flag pauses the countdown while the
        // dialog is up, and the user resumes with the continue button.
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno2(M1.this);

            }
        });

        // Text, asset name and video id for this exercise, plus the name of the next exercise,
        // which is spoken when this one ends or is skipped.
        ejercicioName = getResources().getString(R.string.z11);
        ejercicioDesc = getResources().getString(R.string.Desc_z11);
        ejercicioGif = "z11.gif";
        ejercicioVideo = "FgA3zq0ygXE";

        ejercicioNext = getResources().getString(R.string.z15);

        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        ((TextView)findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // Loads the whole GIF asset into memory and starts playback. If the asset cannot be read,
        // the view is left without animation and the rest of the screen still works.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }

        // Final copies let the anonymous listener below capture these values and pass them to
        // DetailActCls as extras.
        final  String titulo = ejercicioName;
        final  String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer1 = (ImageView)findViewById(R.id.ejer1);
        ejer1.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M1.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // The layout has slots for more equipment icons, but this exercise uses only ejer1, so the
        // other five are removed from the layout.
        ImageView ejer11= (ImageView)findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ImageView ejer12 = (ImageView)findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ImageView ejer13 = (ImageView)findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ImageView ejer14 = (ImageView)findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ImageView ejer15 = (ImageView)findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 40, a forty-second exercise.
        String value = "40";
        duration = Integer.parseInt(value);

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly subscription decides whether the banner is shown
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);}
            }
        }

        else {
            setUpBottomBanner();
        }

        // The continue button restarts the animation, clears both flags and replaces any existing
        // timer with a new one that runs from timeRemaining, so resuming keeps the elapsed time.
        ImageView continuar = (ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // The old timer is cancelled before it is replaced, so only the new one keeps
                // writing to the views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if(isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is the remaining time as a percentage. With duration 40 the
                            // divisor is 400, so 40000 ms gives 100, 20000 ms gives 50, and
                            // anything under 400 ms gives 0 by integer division.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // ttsManager is created later in onCreate, but clicks can only arrive after
                // onCreate returns, so it is set by then.
                if (sharedPref.getBoolean("voz", true))
                {
                    String message = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(message);
                }
            }});

        // Pause only sets the flag. The timer sees it on its next tick (ticks are requested every
        // 100 ms), cancels itself and leaves timeRemaining at the last value shown.
        ImageView pausa = (ImageView)findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true))
                {
                    String message = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(message);
                }
                isPaused = true;

            }});


        // The left arrow, the close button and the back key all open the same exit dialog and
        // pause the countdown.
        ImageView left = (ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }});

        // Skipping ahead sets both flags, which stop the timer at its next tick. It then announces
        // the next exercise and opens P2 without a transition. Unlike onCountdownFinish, it does
        // not finish this activity.
        ImageView image3 = (ImageView)findViewById(R.id.right);
        image3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true))
                {
                    String nombreEjercicioPendiente = ejercicioNext;
                    String message = getResources().getString(R.string.pausa) + nombreEjercicioPendiente;
                    ttsManager.initQueue(message);
                }

                Intent intent = new Intent(M1.this, P2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }});

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });


        // Sharing pauses the exercise the same way, then sends the app's store page as plain text
        // through the system chooser.
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });


        progressBar = findViewById(R.id.progressBar);
        // The bar is rotated half a turn so it drains from the opposite end as progress falls.
        progressBar.setRotation(180.0f);
        textView = findViewById(R.id.timer);

        // Created before the first timer starts, so voice cues from onCountdownFinish or any later
        // click have an engine to use.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 seconds gives 40000 ms. The timer starts only after progressBar and textView are
        // assigned, because its ticks write to both.
        long durationMillis = duration * 1000;
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if(isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // This interstitial is shown from the exit dialog. The listener loads a new ad each time
        // one is closed, so another is ready for the next show.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }

        });

        // The first load, made once the listener is in place.
        requestNewInterstitial();

    }


    /**
     * Resumes a countdown that onStop interrupted by simulating a click on the continue button,
     * which rebuilds the timer from timeRemaining. The flag is cleared before the click, so a
     * later onStart does not resume a second time.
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

    /**
     * Only a running countdown is paused here. If the user had already paused or the exercise was
     * canceled, resumeOnStart stays false and the screen is still paused when it returns.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave the screen directly; it opens the exit dialog and pauses, as the close
     * buttons do.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from either timer's onFinish. It zeroes the bar, plays the whistle if "pito" is on,
     * announces the next exercise if "voz" is on, then replaces this screen with P2.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true))
        {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true))
        {
            String nombreEjercicioPendiente = ejercicioNext;
            String message = getResources().getString(R.string.pausa) + nombreEjercicioPendiente;
            ttsManager.initQueue(message);
        }

        // finish removes this screen, so going back from P2 does not return to a countdown that
        // has already ended.
        Intent intent = new Intent(M1.this, P2.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Requests a banner with the test device registered; the listener callbacks do nothing.
     */
    private void setUpBottomBanner() {
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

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
     * These three lifecycle methods pass resume, pause and destroy on to the banner view that
     * onCreate looks up, when it is not null.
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
     * The constructor builds and shows the exit dialog, so callers only need to create an
     * instance. As an inner class it reaches the activity's finish, flags and ad members directly.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back dismisses the dialog but leaves isPaused set, so the countdown resumes only
            // through the screen's continue button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Leaving calls finishAffinity, which closes this activity and those beneath it that
            // share its affinity, before C5N2E2 is opened.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N2E2.class));

                    // As with the banner, only the monthly flag decides; without it the
                    // interstitial is shown.
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }

                    else {
                        mInterstitialAd.show();
                    }

                    // Marks the exercise as canceled, so the onStop that follows as the activity
                    // goes away does not set resumeOnStart.
                    isCanceled = true;

                }
            });

            // Continue only dismisses the dialog; the exercise stays paused until the screen's
            // continue button is pressed.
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
     * Each load builds a new request with the test device registered. It is called once from
     * onCreate and again after every closed ad.
     */
    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
