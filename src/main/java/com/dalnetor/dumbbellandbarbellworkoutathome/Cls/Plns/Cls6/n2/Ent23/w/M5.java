/*
 * Runs one timed exercise screen of a workout: it loads the exercise's text and an animated GIF,
 * then counts down 35 seconds on a label and progress bar before moving on to P6. Play, pause,
 * previous, next, close and back all work through the shared isPaused, isCanceled and
 * timeRemaining fields, which the countdown's tick checks to stop itself. A running countdown is
 * paused in onStop and restarted in onStart through resumeOnStart. Voice prompts and a whistle
 * follow the "voz" and "pito" preferences, and ads are shown unless the stored monthly
 * subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent23.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent23.Clase6Nivel2Entreno23;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent23.DialogInfoClases6Nivel2Entreno23;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent23.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent23.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Every exit path (previous, next, timer end, leave in the close dialog) starts another activity
 * and then calls finish(), so only one exercise screen stays on the back stack.
 */
public class M5 extends AppCompatActivity {

    /**
     * Default shared preferences, read for the "voz" (voice) and "pito" (whistle) switches, both
     * of which count as on when unset.
     */
    private android.content.SharedPreferences sharedPref;
    private TextView textView;
    /**
     * Exercise length in seconds, set in onCreate; it drives both the first timer's length and the
     * progress scaling in every tick.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds still left, written on each running tick and used by the play button as the new
     * timer's length, so play resumes from where the last tick stopped.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a countdown was running, so onStart restarts the timer only if the
     * user had not paused or left.
     */
    private boolean resumeOnStart = false;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private GifImageView gifImageView;

    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    private ProgressBar progressBar;

    /**
     * Subscription flags live in their own private preference file (mode 0), apart from the
     * default preferences that hold the voice and whistle switches.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so a device with no stored purchase is treated as not
     * subscribed and gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String prifItemName) {
        return getPreferenceObject().getBoolean(prifItemName, false);
    }

    public void saveSubscribeItemValueToPref(String prifItemName, boolean value) {
        // commit() writes synchronously, so the flag is on disk before this call returns.
        getPreferenceEditObject().putBoolean(prifItemName, value).commit();
    }

    @Override
    protected void onCreate(Bundle b) {
        // Orientation and layout are set before any findViewById call, because every lookup below
        // depends on the inflated layout.
        super.onCreate(b);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //boton info clases
        ImageView infoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        // Opening the info dialog stops the GIF and sets isPaused, so the countdown's next tick
        // cancels the timer; play must be pressed to resume.
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno23(M5.this);
            }
        });


        //El ejercicio actual
        ejercicioName = getResources().getString(R.string.z39) ;
        ejercicioDesc = getResources().getString(R.string.Desc_z39) ;
        ejercicioGif = "z39.gif";
        ejercicioVideo = "GzjEFH4ioqY";
        ejercicioNext = getResources().getString(R.string.z43) ;


        //pongo visibilidad gone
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


        ImageView imgView = findViewById(R.id.image);
        imgView.setImageResource(R.drawable.clases_06);

        final TextView textTitulo = findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);

        /* Loading the gif */
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF is read whole from the app's assets into a byte array; if opening or reading
        // fails the exception is swallowed and the view is left without animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies of the exercise fields, so the click listener below can pass them as extras
        // to the detail screen.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        final ImageView ejer5 = findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_tool_8);

        final LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent MainActivity = new Intent(M5.this, DetailActCls.class);
                MainActivity.putExtra("titulo", titulo);
                MainActivity.putExtra("desc", desc);
                MainActivity.putExtra("gif", gif);
                MainActivity.putExtra("video", video);
                startActivity(MainActivity);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed length of this exercise: 35 seconds, which the first timer turns into 35000 ms.
        duration = Integer.parseInt("35");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is true; the nested biyearly and yearly
        // checks only hide it again, so the outcome depends on the monthly flag alone, and when it
        // is false the banner is loaded.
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

        final ImageView play = findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The old timer is cancelled before a replacement is made, so pressing play twice
                // never leaves two timers updating the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pausing never stops the timer directly: it only sets a flag, and the
                        // next tick (at most 100 ms later) cancels the timer and leaves
                        // timeRemaining at the last running value.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division gives whole seconds, so 34999 ms shows as 34.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Divides by duration*10 to scale to 0..100: with duration 35 the
                            // divisor is 350, so 35000 ms gives 100, 17500 ms gives 50 and 349 ms
                            // gives 0.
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
                // ttsManager is created later in onCreate, but it is set before any click can run
                // this listener.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        final ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });

        final ImageView prev = findViewById(R.id.left);
        prev.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Both flags are set before leaving, so any tick still delivered to this
                // activity's timer cancels it and never updates views or moves to P6 through
                // onFinish.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent prevIntent = new Intent(M5.this, P5.class);
                startActivity(prevIntent);
                // Passing 0 for both animations swaps screens without a transition, so moving
                // between exercises looks like one screen changing.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView next = findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa) + ejercicioNext ;
                    ttsManager.initQueue(text);
                }
                Intent nextIntent = new Intent(M5.this, P6.class);
                startActivity(nextIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close dialog's continue and dismiss buttons only close it, so after this the
                // timer stays paused until play is pressed.
                new DialogCerrarRutina(M5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Builds a plain-text share intent holding this app's store page link and lets the
                // user pick the target app through a chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar mirrored, so as progress drops from 100 toward 0
        // it drains from the other side.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);
        // The text-to-speech helper is set up here, before the first countdown starts, since the
        // play, pause, previous, next and finish paths all queue speech through it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Seconds to milliseconds: 35 * 1000 = 35000, with a tick every 100 ms.
        long duration1 = duration * 1000;
        // This first timer starts on its own as the screen opens; later runs come from the play
        // button, which builds a new timer from timeRemaining.
        countDownTimer = new CountDownTimer(duration1, 100) {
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


        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(
                R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // After an interstitial is closed a new one is requested, so the next show() in the close
        // dialog has a fresh ad to display.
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
        // The GIF is restarted on every start, even when the timer is not resumed, so the
        // animation can play while the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            // The flag is cleared before the click, so restarting the timer runs once per
            // stop/start cycle; performClick goes through the same play listener and so resumes
            // from timeRemaining.
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is suspended; a screen that was already paused or cancelled
        // stays that way when shown again.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled right away, instead of waiting for a tick, so no tick or onFinish can
            // start P6 while the activity is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key does not close the screen; it opens the same
        // confirmation as the close button and pauses the countdown.
        new DialogCerrarRutina(M5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // Sets the bar to empty, because the last tick can stop just above zero, for example at
        // 349 ms it already shows 0 but at 350 ms it shows 1.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }


        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa) + ejercicioNext ;
            ttsManager.initQueue(text);
        }
        // With the timer ended the flow goes straight on to P6, the same target as the next
        // button, without user input.
        Intent mIntent = new Intent(M5.this, P6.class);
        startActivity(mIntent);
        overridePendingTransition(0, 0);
        finish();
    }


    private void setUpBottomBanner() {
        // Each banner and interstitial request is built with DEVICE_ID registered as a test
        // device.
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

    @Override
    public void onResume() {
        super.onResume();
        // The banner field is null-checked before each lifecycle call, and the ad view is resumed,
        // paused and destroyed along with the activity.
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

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Inner class so its buttons can reach the activity's fields and methods (finish, isCanceled,
     * the interstitial); all of its work happens in the constructor, which builds and shows the
     * dialog.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout's own shape show instead of
            // the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Leaving starts Clase6Nivel2Entreno23 before this screen finishes, so the
                    // user lands there.
                    Intent mIntent = new Intent(getApplicationContext(), Clase6Nivel2Entreno23.class);
                    startActivity(mIntent);
                    // As with the banner, the interstitial is skipped whenever the monthly flag is
                    // true; the inner checks only read the other flags and change nothing.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }

                    } else {
                        mInterstitialAd.show();
                    }
                    // Marking the screen cancelled keeps onStop from setting resumeOnStart while
                    // the activity is finishing.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

}
