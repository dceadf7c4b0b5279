/*
 * Runs one timed exercise screen in a workout sequence. It plays the exercise GIF from assets and
 * counts down 40 seconds on a text view and a rotated progress bar. It moves to P6 when time runs
 * out, or to P5 or P6 from the arrow buttons. Pausing, resuming and leaving work through the
 * isPaused and isCanceled flags, which each CountDownTimer created here checks on every 100 ms
 * tick, cancelling itself when either is set. onStop and onStart use resumeOnStart to suspend a
 * running countdown and restart it by clicking the resume button in code. The banner is set up,
 * and the interstitial shown on exit, only when the stored monthly subscription flag is false.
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent2.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent2.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M5 extends AppCompatActivity {

    /**
     * Created in onCreate after the click listeners are registered; the listeners read it only
     * when clicked, by which time it is assigned.
     */
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * isPaused halts the countdown at its next tick and is set by pause, info, detail, share,
     * close and back. isCanceled is also set by leaving actions (the arrows and exit), and onStop
     * checks both before arranging a resume.
     */
    private boolean isPaused = false, isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran; the resume button builds a new timer
     * starting from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown; onStart clears it and triggers a
     * resume.
     */
    private boolean resumeOnStart = false;
    /**
     * Exercise length in seconds. It is used both to build the initial timer (converted to
     * milliseconds) and to scale the progress bar.
     */
    private int duration;
    /**
     * Default shared preferences, read for "voz" (spoken cues) and "pito" (whistle), both
     * defaulting to true. Kept separate from the PREF_FILE store that holds subscription flags.
     */
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;

    /**
     * Filled in onCreate. ejercicioNext is the name spoken before moving forward, and ejercicioGif
     * is an asset file name.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    //shared prefs file name
    public static final String PREF_FILE = "MyPrfDB";

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;


    /**
     * Opens the named file in mode 0 (Context.MODE_PRIVATE) on each call rather than caching it.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key was never saved, so a user with no stored subscription is treated
     * as unsubscribed and gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously and returns a success flag, which is not checked here.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation is fixed before the layout is inflated, so the screen is built only in
        // portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView btnInfo = (ImageView) findViewById(R.id.buttonInfoClases);

        // Stops the GIF and sets isPaused so the timer halts on its next tick while the info
        // dialog is open. Closing the dialog does not resume; the user must press the resume
        // button.
        btnInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno2(M5.this);
            }
        });


        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";
        ejercicioNext = getResources().getString(R.string.z73);

        ImageView Img = (ImageView) findViewById(R.id.image);
        Img.setImageResource(R.drawable.clases_05);

        TextView TitleExercice = (TextView) findViewById(R.id.titulo);
        TitleExercice.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole asset into memory for GifImageView. If the asset cannot be opened, the
        // exception is swallowed: the view stays empty while the timer still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) { }



        // Final copies so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;
        ImageView requiredEquipment = (ImageView) findViewById(R.id.ejer5);
        requiredEquipment.setImageResource(R.drawable.ic_tool_8);
        LinearLayout toDetailActivity = (LinearLayout) findViewById(R.id.info);
        // Pauses before opening the detail screen. When this activity stops, onStop sees isPaused
        // already true and does not set resumeOnStart, so on return the countdown stays paused
        // until resume is pressed.
        toDetailActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M5.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        // Hides five equipment icons; of the icons touched here, only ejer5 is given an image.
        ImageView ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ImageView ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ImageView ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ImageView ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ImageView ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The duration comes from a constant string: "40" parses to 40 seconds, which becomes
        // 40000 ms.
        String n = "40";

        duration = Integer.parseInt(n);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here. If it is true, the banner is hidden and the nested
        // biyearly and yearly checks hide it again. If it is false, the banner loads whatever the
        // other two flags hold.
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

        ImageView resume = (ImageView) findViewById(R.id.continuar);
        // Resume clears both flags, cancels any existing timer, then starts a fresh one from
        // timeRemaining. Cancelling first matters because this click has just cleared the flags,
        // so an old timer would no longer stop itself and two timers would drive the same views.
        resume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long millisToFinish = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisToFinish, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pausing only sets flags; the timer stops itself on its next tick, up to
                        // 100 ms later. timeRemaining is saved only on ticks that run, so a resume
                        // picks up from the last tick reached.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps the time left onto a 0 to 100 scale. With duration 40 the
                            // divisor is 400: 40000 ms gives 100 and 30000 ms gives 75.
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

                // The resume cue is spoken only when voice is enabled; a missing preference counts
                // as enabled.
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(pausa);
                }
            }
        });

        ImageView pause = (ImageView) findViewById(R.id.pausa);
        // Pause only stops the GIF, queues the spoken cue and sets the flag. The running timer
        // notices the flag on its next tick.
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        // Setting both flags makes the running timer cancel itself and keeps onStop from arranging
        // a resume. The spoken cue joins the pause text with the current exercise name, then P5
        // opens with no transition and this screen finishes.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String preview = ejercicioName;
                    ttsManager.initQueue(pausa + preview);
                }
                Intent intent = new Intent(M5.this, P5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        // Same as the left arrow, but it speaks the next exercise name and opens P6, the same
        // screen reached when the countdown ends.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String preview = ejercicioNext;
                    ttsManager.initQueue(pausa + preview);
                }
                Intent intent = new Intent(M5.this, P6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        // Shows the exit confirmation and pauses. Dismissing the dialog leaves the exercise
        // paused.
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                new DialogCerrarRutina(M5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        // Pauses, then opens a system chooser to share a plain-text store link.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
        // Rotated 180 degrees, so as progress drops from 100 toward 0 the bar empties from the
        // opposite side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        //init TTS
        ttsManager = new TTSManager();
        // The TTS helper is ready long before the 40-second countdown can finish and call
        // onCountdownFinish, which queues speech through it.
        ttsManager.init(this);

        // duration * 1000 is computed as an int and then widened: 40 gives 40000 ms, split into
        // ticks every 100 ms.
        long millisInFuture = duration * 1000;
        long countDownInterval = 100;
        // The first timer uses the same tick logic as the resume timer. It updates timeRemaining,
        // so a pause during this first run can later resume from the right point.
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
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

        // Start  InterstitialAd
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The interstitial is requested whatever the subscription state. After each close a new
        // one is requested, so one is usually loaded for the next exit.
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

    /**
     * Exit confirmation; building it shows it at once. It is cancelable, so back or an outside tap
     * dismisses it, leaving the exercise paused.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });


            // finishAffinity closes this task's activities, then C5N2E2 is started. The
            // interstitial is shown only when the monthly flag is false; the nested checks take no
            // action. Setting isCanceled keeps any timer stopped and blocks a resume from onStop.
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finishAffinity();
                    startActivity(new Intent(M5.this.getApplicationContext(), C5N2E2.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }

                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }


    /**
     * Restarts the GIF every time the screen becomes visible. When resumeOnStart is set,
     * performClick runs the resume listener exactly like a user tap, including its spoken cue.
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
     * Only a countdown that is actually running is suspended. It is cancelled at once rather than
     * on its next tick, and marked for resume. A countdown the user had paused stays paused on
     * return.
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
     * Back does not leave directly; it shows the same confirmation dialog as the close button and
     * pauses.
     */
    @Override
    public void onBackPressed() {
            new DialogCerrarRutina(M5.this);
            gifImageView.stopAnimation();
            isPaused = true;
    }

    /**
     * Runs when the timer ends. It zeroes the bar, plays the whistle if "pito" is on and speaks
     * the next exercise if "voz" is on. Then it opens P6 without a transition and finishes, like
     * the right arrow.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(this.getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(pausa + next);
        }

        startActivity(new Intent(this, P6.class));
        overridePendingTransition(0, 0);
        finish();
    }


    /**
     * The request registers DEVICE_ID as a test device. The ad starts loading before the listener
     * is attached, and both listener callbacks are empty.
     */
    private void setUpBottomBanner() {

        // Create an ad request.

        AdRequest.Builder adBuider = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID);

        AdRequest adRequestBottom = adBuider.build();

        mBottomBanner.loadAd(adRequestBottom);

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
     * Forwards lifecycle events to the banner whether or not an ad was loaded into it; a hidden
     * banner still receives them.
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
     * Builds a request with the same test device and loads it. It is called once from onCreate and
     * again after every interstitial close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

}
