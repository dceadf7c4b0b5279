/*
 * Runs one timed exercise step: it shows the exercise title, a GIF read from the app's assets and
 * a countdown of `duration` seconds, drawn as whole seconds and as a progress bar. When the
 * countdown ends, or the right arrow is tapped, it opens P2, with an optional whistle and a spoken
 * line that names the next exercise. Pause, info, share, close and back all stop the GIF and set
 * `isPaused`; the running timer checks that flag on its next tick and cancels itself. The continue
 * button builds a new timer from `timeRemaining`, and `onStop`/`onStart` use the same path to
 * pause and resume a countdown that was running when the screen went away. Whether ads are loaded
 * or shown depends on boolean subscription flags kept in the `PREF_FILE` preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent1.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent1.Clase6Nivel2Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent1.DialogInfoClases6Nivel2Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent1.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M1 extends AppCompatActivity {

    private GifImageView gifImageView;

    /**
     * Exercise data is filled in `onCreate`; the title, description, GIF name and video id go to
     * `DetailActCls`, and `ejercicioNext` is appended to the spoken announcement.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Countdown length in seconds, used both to build the first timer and to scale the progress
     * value on every tick.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    /**
     * Both timers check these flags on each tick and cancel themselves if either is set;
     * `isCanceled` also tells `onStop` not to arrange a resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    /**
     * Milliseconds left as of the last tick that was handled; a timer cancelled by a flag leaves
     * this value in place, and continue starts its new timer from it.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by `onStop` only when it interrupted a running countdown, so `onStart` resumes just that
     * case.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is `MODE_PRIVATE`; this file holds the subscription flags, apart from the default
        // preferences that hold the sound settings.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // A missing key reads as false, so an unknown plan counts as not subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // `commit` writes to disk synchronously before returning.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView imageInfoClases = findViewById(R.id.buttonInfoClases);
        imageInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The info dialog class is only constructed here and its reference is discarded;
                // the countdown stays paused until continue is tapped.
                new DialogInfoClases6Nivel2Entreno1(M1.this);
            }
        });
        // EJERCICIO:
        ejercicioName = getResources().getString(R.string.z11);
        ejercicioDesc = getResources().getString(R.string.Desc_z11);
        ejercicioGif = "z11.gif";
        ejercicioVideo = "FgA3zq0ygXE";
        ejercicioNext = getResources().getString(R.string.z15);
        //FIN EJERCICIO
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // `setBytes` needs the whole GIF in memory. If the asset can't be opened, the
            // exception is swallowed, the view stays empty and setup carries on.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }
        // Final copies that the info button's anonymous listener captures and passes as intent
        // extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView imageView = findViewById (R.id.ejer1);
        imageView.setImageResource(R.drawable.ic_tool_8);

        LinearLayout button = (LinearLayout) findViewById(R.id.info);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent myIntent = new Intent(M1.this, DetailActCls.class);
                myIntent.putExtra("titulo", titu);
                myIntent.putExtra("desc", des);
                myIntent.putExtra("gif", g);
                myIntent.putExtra("video", v);
                startActivity(myIntent);
            }
        });

        // Default preferences hold the user's "voz" (speech) and "pito" (whistle) switches, both
        // read with a default of true.
        sharedPref  = PreferenceManager.getDefaultSharedPreferences(this);
        //duración del ejercicio en segundos
        duration = Integer.parseInt("40");

        //Anuncios
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is decided by the monthly flag alone: when it is true the banner is hidden,
        // and the nested biyearly and yearly checks only set the same GONE state again. When it is
        // false the banner is loaded.
        boolean subscribedMonthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if(subscribedMonthly) {
            mBottomBanner.setVisibility(View.GONE);
            boolean subscribedBiyearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if(subscribedBiyearly) {
                mBottomBanner.setVisibility(View.GONE);
                boolean subscribedYearly = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if(subscribedYearly) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else {
            setUpBottomBanner();
        }

        ImageView button2 = (ImageView) findViewById(R.id.continuar);
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The old timer is cancelled first so that two timers never tick at once and write
                // to the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer starts from the saved remaining time with 100 ms ticks; its tick
                // logic is the same as the first timer's.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Each tick checks these flags, so a pause or skip takes effect on the next
                        // tick, within about 100 ms.
                        if (isPaused||isCanceled) {
                            cancel();
                        } else {
                            int seconds = (int) (millisUntilFinished / 1000);
                            textView.setText(String.valueOf(seconds));
                            // Progress is milliseconds left divided by `duration*10`. With 40 s:
                            // 40000/400 = 100 at the start, 20000/400 = 50 halfway and 0 near the
                            // end.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // Announces the resume by speech unless the user turned "voz" off.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView button3 = (ImageView) findViewById(R.id.pausa);
        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing doesn't cancel the timer itself; the timer stops on its next tick,
                // within about 100 ms, and keeps the last `timeRemaining`.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });

        ImageView button4 = (ImageView) findViewById(R.id.left);
        button4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor, so this reference isn't
                // used afterwards.
                DialogCerrarRutina dialog = new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView button5 = (ImageView) findViewById(R.id.right);
        button5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags stop the current timer on its next tick. This activity isn't finished
                // here, so it stays under P2 in the back stack.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    // The spoken text is the pause string followed directly by the next exercise
                    // name; no separator is added.
                    text+=ejercicioNext;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(M1.this, P2.class);
                startActivity(intent);
                // Zero animation ids make the switch to P2 instant.
                overridePendingTransition(0, 0);
            }
        });

        ImageView imageClose = (ImageView) findViewById(R.id.buttonClose);
        imageClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina dialog = new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView imageShare = (ImageView) findViewById(R.id.buttonShare);
        imageShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing pauses the countdown and sends a fixed plain-text message through the
                // system chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, the bar drains from the opposite side as the progress value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Temporizador
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 40 s times 1000 gives 40000 ms, so the first tick shows 39 or 40 depending on tick
        // timing.
        long totalTimeInMillis = duration * 1000;

        // This first timer runs straight away when the screen opens; continue later replaces it.
        countDownTimer = new CountDownTimer(totalTimeInMillis,100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused||isCanceled) {
                    cancel();
                } else {
                    int seconds = (int) (millisUntilFinished / 1000);
                    textView.setText(String.valueOf(seconds));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // After an interstitial is closed, a new one is requested so another is ready for the next
        // exit.
        mInterstitialAd.setAdListener(new AdListener(){
            public void onAdClosed(){
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even when the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's logic, so the resume also cancels any old timer, starts
            // from `timeRemaining` and may speak the resume line.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown that the user had already paused or skipped is left alone, so it doesn't
        // resume on its own when the user comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once instead of waiting for the next tick; `timeRemaining` keeps the last
            // ticked value.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit confirmation instead of the default finish, and the countdown is
        // paused meanwhile.
        DialogCerrarRutina dialog = new DialogCerrarRutina(M1.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Exit confirmation built and shown in its constructor. The close icon and the continue button
     * only dismiss it and leave `isPaused` set, so the user must tap continue to resume the
     * countdown.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable( new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView imageviewClose = dialog.findViewById(R.id.buttonCerrar);
            Button buttonClose = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinue = dialog.findViewById(R.id.buttonContinuar);

            imageviewClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // `finishAffinity` closes this activity and those below it with the same
                    // affinity in the task, then the workout's entry screen is started fresh.
                    M1.this.finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno1.class));
                    // The interstitial is shown only when the monthly flag is false; the nested
                    // checks for other plans have no effect.
                    boolean subscribedMonthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if(subscribedMonthly) {
                        boolean subscribedBiyearly = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if(subscribedBiyearly) {
                            boolean subscribedYearly = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }
                    else {
                        mInterstitialAd.show();
                    }
                    // Marking the step cancelled keeps `onStop` from arranging a resume while the
                    // activity closes.
                    isCanceled = true;
                }
            });

            buttonContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void onCountdownFinish() {
        // The last tick can leave the bar above zero, so it is cleared explicitly.
        progressBar.setProgress(0);
        boolean withWhistleSound = sharedPref.getBoolean("pito", true);
        if(withWhistleSound) {
            // The whistle plays unless the user turned "pito" off.
            SoundPool.playWhistle(getApplicationContext());
        }
        if(sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            text+=ejercicioNext;
            ttsManager.initQueue(text);
        }
        Intent intent = new Intent(this, P2.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        // Unlike the right-arrow skip, natural completion removes this activity from the back
        // stack.
        finish();
    }


    //Anuncios
    private AdView mBottomBanner;
    /**
     * Passed to every ad request as a test device id.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Name of the preferences file that holds the subscription flags read through
     * `getSubscribeItemValueFromPref`.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private InterstitialAd mInterstitialAd;

    private void setUpBottomBanner() {
        // Loads the bottom banner only when `onCreate` found no monthly subscription; the listener
        // callbacks are empty.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }
            @Override
            public void onAdClosed() {}
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner's lifecycle follows the activity's; the null checks guard the calls when no
        // banner view has been set.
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
        // A new request is built each time an interstitial is loaded, at creation and after each
        // close.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
}
