/*
 * Runs one timed exercise screen. It shows the exercise title, a GIF read from app assets, and a
 * 20-second countdown with a seconds label and progress bar, then moves on to P15 when the time
 * runs out. Pausing works through the shared isPaused and isCanceled flags: each timer's onTick
 * checks them and cancels itself. timeRemaining keeps the last ticked value so the resume button
 * can build a fresh timer from it. Spoken cues go through TTSManager and a whistle through
 * SoundPool, each switched by a default-preference flag. Ads load unless a subscription flag is
 * stored in a separate preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent4.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent4.Clase6Nivel1Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent4.DialogInfoClases6Nivel1Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent4.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent4.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M7 extends AppCompatActivity {

    /**
     * The five ejercicio strings are set once in onCreate; Name, Desc, Gif and Video become extras
     * for DetailActCls, and Next is spoken when moving on to P15.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private InterstitialAd mInterstitialAd;
    /**
     * Added to every ad request built in this class through addTestDevice, so the ad library
     * treats that device as a test device.
     */
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    private AdView mBottomBanner;

    /**
     * Subscription flags are kept in this file, opened with mode 0 (private); the voz and pito
     * switches come from the default shared preferences read in onCreate instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for a key that was never stored, so a device with no saved subscription is
     * treated as unsubscribed and gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously, so the flag is on disk when this returns.
        getPreferenceEditObject().putBoolean(key,value).commit();
    }

    private TTSManager ttsManager = null;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * isPaused makes the running timer cancel itself at its next tick and is cleared by the resume
     * button; isCanceled is set when leaving through the left or right buttons or the exit dialog,
     * and the resume button also clears it.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private GifImageView gifImageView;
    /**
     * Countdown length in seconds, fixed at 20 in onCreate; it also scales the progress value.
     */
    private int duration;
    /**
     * Milliseconds left as of the last tick that ran unpaused; zero until the first such tick, and
     * the starting length for the timer the resume button builds.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupts a running countdown, so onStart resumes it; a
     * countdown that was already paused stays paused.
     */
    private boolean resumeOnStart = false;

    /**
     * Wires the views and listeners, then starts the first countdown and interstitial loading;
     * textView, progressBar and ttsManager must be assigned before the timer starts, because its
     * callbacks use them.
     */
    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Freezes the GIF and sets isPaused so the timer cancels itself at its next tick;
                // only the resume button starts it again.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno4(M7.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z52);
        ejercicioDesc = getResources().getString(R.string.Desc_z52);
        ejercicioGif = "z52.gif";
        ejercicioVideo = "E0H8ps7zvb8";
        ejercicioNext = getResources().getString(R.string.z55);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        TextView title = (TextView) findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream;
        // If the asset cannot be opened or read, no GIF is set and the rest of onCreate still
        // runs.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) { }

        // Final copies so the anonymous click listener below can capture them as the detail
        // screen's extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView herr = (ImageView) findViewById(R.id.ejer7);
        herr.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M7.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 20 seconds, so the first timer in onCreate runs for 20 * 1000 = 20000 ms.
        duration = Integer.parseInt("20");

        //Banner start
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        //1º Mensual
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
            // With the monthly flag set the banner is hidden, and the nested biyearly and yearly
            // checks only hide it again, so the monthly flag alone decides whether
            // setUpBottomBanner runs.
            mBottomBanner.setVisibility(View.GONE);
            //2ª Bianual
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                mBottomBanner.setVisibility(View.GONE);
                //3º Anual
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        ImageView button1 = (ImageView) findViewById(R.id.continuar);
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resuming builds a new timer from timeRemaining instead of reusing the old one,
                // cancelling any earlier timer first so it cannot keep ticking alongside.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long durationInMillis = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(durationInMillis, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pausing never cancels a timer directly; the next tick sees the flag and
                        // cancels, leaving timeRemaining at the last unpaused tick.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 20 the divisor is 200, so 20000 ms left gives progress
                            // 100, 10000 ms gives 50, and the label's integer division shows 19999
                            // ms as 19.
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
                // voz defaults to true, so spoken cues play unless the user has turned them off.
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView button2 = (ImageView) findViewById(R.id.pausa);
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });

        ImageView button3 = (ImageView) findViewById(R.id.left);
        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before navigating, so the current timer cancels itself at its
                // next tick instead of finishing and also opening P15.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.pausa);
                    // Going back announces the current exercise's own name, while the right button
                    // and onCountdownFinish announce ejercicioNext.
                    final String ejercicioNext = ejercicioName;
                    ttsManager.initQueue(text + ejercicioNext);
                }
                Intent intent = new Intent(M7.this, P7.class);
                startActivity(intent);
                // overridePendingTransition(0, 0) switches screens without animation, and finish
                // removes this screen so Back does not return to it.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView button4 = (ImageView) findViewById(R.id.right);
        button4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.pausa);
                    final String ejercicioNext = M7.this.ejercicioNext;
                    ttsManager.initQueue(text + ejercicioNext);
                }
                Intent intent = new Intent(M7.this, P15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Constructing DialogCerrarRutina shows the dialog at once; the countdown pauses
                // behind it.
                new DialogCerrarRutina(M7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating 180 degrees flips the bar's direction as progress falls toward 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        //ttsManager
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //CountDown
        long durationInMillis = duration * 1000;
        // This first timer runs the full 20000 ms with 100 ms ticks; the resume button later
        // replaces it with one built from timeRemaining.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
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

        //Interstitial Ad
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
        // onStart also runs right after onCreate, so the GIF restarts every time the screen comes
        // back to the foreground.
        gifImageView.startAnimation();
        // Clicking the resume button reuses its logic: it builds a timer from timeRemaining and
        // speaks the resume cue when voz is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is marked for resuming; here the timer is
        // cancelled at once rather than at its next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not call super, so it never leaves directly; like the close button, it opens the
     * exit dialog and pauses.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(M7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from both timers' onFinish. It zeroes the bar and plays the whistle when pito is on
     * (default true). It then announces the next exercise and moves to P15, as the right button
     * does.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            final String text = getResources().getString(R.string.pausa);
            final String ejercicioNext = this.ejercicioNext;
            ttsManager.initQueue(text + ejercicioNext);
        }
        Intent intent = new Intent(M7.this, P15.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * The banner request includes the test device; both listener callbacks have empty bodies.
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
     * Passes the activity lifecycle on to the banner, so it pauses and resumes with the screen and
     * is destroyed with it.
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
     * Builds a new request on each call: once from onCreate and again after every closed
     * interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest2 = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest2);
    }

    /**
     * Builds and shows an exit dialog with no title and a transparent window background. None of
     * its buttons clears isPaused, so after Close or Continue the user restarts the countdown with
     * the resume button.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context mContext) {
            final Dialog dialog = new Dialog(mContext);                                                 // Initialize a new instance of Dialog.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);                         // Action bar for dialog go off.
            dialog.setCancelable(true);                                                                 // Dialog can be cancelled.
            ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
            dialog.getWindow().setBackgroundDrawable(colorDrawable);
            dialog.setContentView(R.layout.dialog_cerrar_rutina);          // Custom the layout.

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit opens Clase6Nivel1Entreno4 and shows the interstitial unless the
                    // monthly flag is set; the nested biyearly and yearly checks have empty
                    // bodies.
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel1Entreno4.class);
                    startActivity(intent);
                    //Intersticial start
                    //1º Mensual
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
                        //2ª Bianual
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                            //3º Anual
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // This stops the timer on its next tick so the countdown does not move on to
                    // P15 after leaving. This screen itself is then finished.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Continue only closes the dialog; the countdown stays paused.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
