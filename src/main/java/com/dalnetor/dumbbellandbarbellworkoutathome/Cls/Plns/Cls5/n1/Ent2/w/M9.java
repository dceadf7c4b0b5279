/*
 * Runs one timed exercise screen. It shows a looping GIF from assets, counts down 35 seconds with
 * a text readout and a progress bar, and on completion moves to P15. Each CountDownTimer tick
 * reads the shared isPaused and isCanceled flags and stores the remaining milliseconds in
 * timeRemaining, so pausing only sets a flag and resuming starts a new timer from the stored
 * value. The arrow buttons jump to P9 or P15, while the close button and the back key open
 * DialogCerrarRutina to confirm leaving. Voice cues, a whistle and ads depend on default
 * preferences and a subscription flag kept in a private preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent2.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent2.C5N1E2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent2.DialogInfoClases5Nivel1Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent2.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent2.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M9 extends AppCompatActivity {

    /**
     * Passed to addTestDevice in both the banner request and the interstitial request.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Name of the preference file that holds the subscription flags, which are read by
     * getSubscribeItemValueFromPref.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Exercise data filled in onCreate; the name and the next exercise's name are also spoken in
     * the voice cues.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file is visible only to this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }


    /**
     * Returns false when the key has never been stored, which this screen treats as "not
     * subscribed" and answers by showing ads.
     */
    public boolean getSubscribeItemValueFromPref(String subItemSku) {
        return getPreferenceObject().getBoolean(subItemSku, false);
    }

    /**
     * commit() writes synchronously, so a read right after this call sees the new value.
     */
    public void saveSubscribeItemValueToPref(String subItemSku, boolean value) {
        getPreferenceEditObject().putBoolean(subItemSku, value).commit();
    }


    /**
     * Countdown length in seconds; the timer runs for duration*1000 ms and the progress math
     * divides by duration*10.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Set by every control that should freeze the timer; the next tick sees it and cancels the
     * running timer.
     */
    private boolean isPaused = false;
    /**
     * Marks a timer that was stopped for navigation or exit rather than a pause; onStop uses it to
     * skip auto-resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick; the continue button restarts from this value, so a
     * pause loses at most one 100 ms tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the timer was running, so that onStart resumes it automatically.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Opening the info dialog pauses the GIF and the countdown, and the user resumes with the
        // continue button.
        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno2(M9.this);
            }
        });

        // Strings come from resources so they follow the device locale; the GIF name is an asset
        // path loaded below.
        ejercicioName = getResources().getString(R.string.z32);
        ejercicioDesc = getResources().getString(R.string.Desc_z32);
        ejercicioGif = "z32.gif";
        ejercicioVideo = "PCZJbQdYpsI";
        ejercicioNext = getResources().getString(R.string.z64);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole asset is read into memory because GifImageView takes a byte array. On
        // IOException the view stays without animation and the countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies let the click listener below capture the values for the detail screen's
        // extras.
        final String title = ejercicioName;
        final String description =ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView equ = (ImageView) findViewById(R.id.ejer9);
        equ.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info2 = (LinearLayout) findViewById(R.id.info);
        info2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M9.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Only the single equipment icon set above is used; the other icon slots are hidden.
        ImageView equ2 = (ImageView) findViewById(R.id.ejer11);
        equ2.setVisibility(View.GONE);
        ImageView equ3 = (ImageView) findViewById(R.id.ejer12);
        equ3.setVisibility(View.GONE);
        ImageView equ4 = (ImageView) findViewById(R.id.ejer13);
        equ4.setVisibility(View.GONE);
        ImageView equ5 = (ImageView) findViewById(R.id.ejer14);
        equ5.setVisibility(View.GONE);
        ImageView equ6 = (ImageView) findViewById(R.id.ejer15);
        equ6.setVisibility(View.GONE);

        // "voz" and "pito" live in the default preferences, not in PREF_FILE, so they are separate
        // from the subscription flags.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String dur = "35";
        duration = Integer.parseInt(dur);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: if it is set the banner is hidden, otherwise a
        // banner ad is loaded. The inner checks only hide it again.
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

        // Resume works by cancelling any old timer and starting a new one for the stored
        // timeRemaining, because a cancelled timer is not restarted.
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long timeRemaining = M9.this.timeRemaining;
                // Resumes the countdown from where it was paused
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // 100 ms ticks keep the progress bar smooth while the text shows whole seconds.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps the remaining time onto 0–100. With duration 35 the divisor is
                            // 350, so 35000 ms gives 100, 17500 ms gives 50 and 349 ms gives 0.
                            int progressUntilFinished = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressUntilFinished);
                            M9.this.timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // Voice cues default to on when "voz" has never been set.
                if (sharedPref.getBoolean("voz", true)) {
                    String txt = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(txt);
                }
            }
        });

        // Pausing does not cancel the timer directly; the flag makes the next tick cancel it, and
        // timeRemaining keeps the last value.
        ImageView pausar = (ImageView) findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String txt = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(txt);
                }

                isPaused = true;
            }
        });

        // Both flags are set before leaving so that any tick still pending cancels the timer
        // instead of updating views or finishing. The spoken cue joins the pause text with this
        // exercise's name.
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String txt0 = getResources().getString(R.string.pausa);
                    String txt = ejercicioName;
                    String txt2 = (txt0 + txt);
                    ttsManager.initQueue(txt2);
                }

                Intent intent = new Intent(M9.this, P9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        // Skips ahead to P15, the same target as a natural finish, and announces the next
        // exercise's name.
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String txt0 = getResources().getString(R.string.pausa);
                    String txt = ejercicioNext;
                    String txt2 = (txt0 + txt);
                    ttsManager.initQueue(txt2);
                }

                Intent intent = new Intent(M9.this, P15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // The dialog only pauses the screen; leaving happens only through its exit button.
        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new DialogCerrarRutina(M9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Sharing pauses the workout, because the chooser covers this activity.
        ImageView button = (ImageView) findViewById(R.id.buttonShare);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });

        // These views and ttsManager are assigned after the listeners above, which is safe because
        // clicks can only arrive after onCreate returns.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Flips the bar so that it drains from the opposite end as the progress value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Local variable that shadows the field; the first timer starts from the full 35000 ms,
        // and the field is first written by a tick.
        long timeRemaining = duration * 1000;

        // The first timer starts as soon as the screen is created, with no user action needed.
        countDownTimer = new CountDownTimer(timeRemaining, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progressUntilFinished = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressUntilFinished);
                    M9.this.timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // The interstitial is loaded in advance, so that the exit button in DialogCerrarRutina can
        // show it at once.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // After each shown ad is closed a new one is requested, so the next show call has an ad
        // ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }

        });
        requestNewInterstitial();

    }

    /**
     * On first launch resumeOnStart is false and only the GIF starts. After onStop it simulates a
     * continue click, which restarts the timer from timeRemaining and plays the resume cue.
     */
    @Override
    protected void onStart(){
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * The timer is stopped while the activity is hidden only if it was running; a user pause or a
     * navigation cancel is left as is, so it is not auto-resumed.
     */
    @Override
    protected void onStop(){
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back never leaves directly; it pauses and asks for confirmation through the same dialog as
     * the close button.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(M9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Called when the timer reaches zero: it clears the bar, plays the whistle and speaks the next
     * exercise when enabled, then replaces this screen with P15 without a transition animation.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        // The whistle defaults to on when "pito" has never been set.
        if(sharedPref.getBoolean("pito", true)){
            SoundPool.playWhistle(getApplicationContext());
        }

        if(sharedPref.getBoolean("voz", true)) {
            String txt0 = getResources().getString(R.string.pausa);
            String txt = ejercicioNext;
            String txt2 = (txt0 + txt);
            ttsManager.initQueue(txt2);
        }

        Intent intent = new Intent(M9.this, P15.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }


    /**
     * Loads the bottom banner; called only when the monthly subscription flag is false.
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
     * The banner is paused and resumed with the activity; the null checks cover the lifecycle
     * methods running without a banner view.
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
     * Confirmation dialog for quitting the routine, with a transparent background and no title.
     * Dismissing it leaves the timer paused, so the user must press continue.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonOK = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // finishAffinity closes this task's activities before C5N1E2 is started, so the
            // routine screens are not left on the back stack.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    finishAffinity();

                    Intent intent = new Intent(getApplicationContext(), C5N1E2.class);
                    startActivity(intent);

                    // Only the monthly flag matters: without it the preloaded interstitial is
                    // shown, and with it nothing more happens.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Stops any timer tick still pending from finishing the countdown and opening
                    // P15 after the user has left.
                    isCanceled = true;
                }
            });

            buttonOK.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }

    /**
     * Builds a fresh request each time; it is called once in onCreate and again after every
     * interstitial is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }


}
