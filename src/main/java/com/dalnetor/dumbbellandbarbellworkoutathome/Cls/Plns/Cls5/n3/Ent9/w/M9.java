/*
 * Runs one timed exercise screen of a workout sequence. onCreate shows the exercise title, a GIF
 * read from assets and a 45-second countdown, and wires buttons that pause, resume, open details,
 * share, or jump to the P9 or P15 screen. Every countdown is steered only through the shared
 * isPaused and isCanceled flags, which each onTick checks before it updates the text and progress
 * bar; timeRemaining keeps the last tick so play can restart from it. When a countdown ends,
 * onCountdownFinish may whistle and speak, then opens P15 and finishes this activity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent9.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent9.C5N3E9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent9.DialogInfoClases5Nivel3Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent9.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent9.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M9 extends AppCompatActivity {

    /**
     * Stays null until near the end of onCreate; the click handlers only reach it when a button is
     * pressed, after it has been created and initialised.
     */
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Set by pause, info, detail, share, close and back-press; a running countdown checks it on
     * each tick and stops itself, so the flag acts at the next tick rather than at once.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen (back, next, or exit from the close dialog), so a timer still
     * ticking stops instead of updating or navigating.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the most recent tick; play builds its new timer from this value. It is
     * 0 until the first tick, so a timer made from it before then has zero length.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, and consumed by onStart to
     * resume it.
     */
    private boolean resumeOnStart = false;
    /**
     * Countdown length in seconds; it is multiplied by 1000 for the timer and by 10 for the
     * progress divisor.
     */
    private int duration;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Named preference file holding the subscription flags; separate from the default preferences
     * kept in sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice in both the banner and interstitial requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";


    /**
     * Mode 0 is the private mode, so only this app reads the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /*****
     * Get Preference Edit object
     ****/

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Get boolean value information for given item from preference
     *
     * @param item Key to get boolean Value in preference
     * @return respective boolean value of key , by default false
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }

    /**
     * commit writes synchronously, so the value is stored before the method returns.
     */
    public void saveSubscribeItemValueToPref(String item,boolean value) {
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so rotation cannot recreate the activity mid-countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoButton = (ImageView) findViewById(R.id.buttonInfoClases);
        infoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Stops the GIF and pauses the countdown before the info dialog opens; the
                // countdown stays paused until play is pressed.
                new DialogInfoClases5Nivel3Entreno9(M9.this);

            }
        });
        //Declaramos las variables
            ejercicioName = getResources().getString(R.string.z32);
            ejercicioDesc = getResources().getString(R.string.Desc_z32);
            // Asset file name; it is read into the GIF view below and also passed to the detail
            // screen.
            ejercicioGif = "z32.gif";
            ejercicioVideo = "PCZJbQdYpsI";
            ejercicioNext = getResources().getString(R.string.z64);

            // Hides the step icons ejer11 to ejer15 for this routine; ejer9 gets its own image
            // below.
            ejer11 = (ImageView)findViewById(R.id.ejer11);
            ejer11.setVisibility(View.GONE);
            ejer12 = (ImageView)findViewById(R.id.ejer12);
            ejer12.setVisibility(View.GONE);
            ejer13 = (ImageView)findViewById(R.id.ejer13);
            ejer13.setVisibility(View.GONE);
            ejer14 = (ImageView)findViewById(R.id.ejer14);
            ejer14.setVisibility(View.GONE);
            ejer15 = (ImageView)findViewById(R.id.ejer15);
            ejer15.setVisibility(View.GONE);
            ImageView imageee = (ImageView)findViewById(R.id.image);
            imageee.setImageResource(R.drawable.clases_05);

            TextView titulo = findViewById(R.id.titulo);
            titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // The whole asset is read into memory, because the GIF view takes a byte array. An
        // IOException is caught and ignored, so the screen still runs without animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }

            ImageView imageejer = (ImageView)findViewById(R.id.ejer9);
            imageejer.setImageResource(R.drawable.ic_tool_8);

     // Final copies so the anonymous click listener below can capture these values.
     final String titu = ejercicioName;
     final String des = ejercicioDesc;
     final String g = ejercicioGif;
     final String v = ejercicioVideo;

        LinearLayout btnbtn = (LinearLayout) findViewById(R.id.info);
        btnbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M9.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        // Default preferences supply the "voz" (speech) and "pito" (whistle) switches; both are
        // treated as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses the fixed text "45", so duration is 45 seconds and the first timer runs 45000 ms.
        int time = Integer.parseInt("45");
        duration = time;

        // Only the monthly flag decides the ad: when it is stored as true the banner is hidden,
        // otherwise setUpBottomBanner loads it. The biyearly and yearly checks sit inside that
        // branch and change nothing further.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);


        /***** Check Purches Item for update ads view **/
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        ImageView btnPlay = (ImageView) findViewById(R.id.continuar);
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false; // Reset the isCanceled flag
                // Create a new CountDownTimer to start the timer with the remaining time
                long millisInFuture = timeRemaining;
                // Any earlier timer is cancelled before it is replaced, so only one timer writes
                // to the text, progress bar and timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer starts from timeRemaining with 100 ms ticks and shares
                // onCountdownFinish with the first timer, so finishing after a resume also moves
                // on to P15.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel(); // Stop the timer if it is paused or canceled
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same scaling as the first timer: each tick maps the remaining
                            // milliseconds onto the 0–100 range of the progress bar.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Save the remaining time in case of pause
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // Speaks the resume cue through TTSManager unless "voz" is stored as false.
                if (sharedPref.getBoolean("voz", true)) {
                    String s = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(s);
                }
            }
        });

        ImageView btnPause = (ImageView) findViewById(R.id.pausa);
        btnPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String s = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(s);
                }
                // The flag is set after the spoken cue. The running timer cancels itself at its
                // next tick, leaving timeRemaining at the last value shown.
                isPaused = true;
            }
        });

        ImageView back = (ImageView) findViewById(R.id.left);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before navigating, so the old timer cannot fire
                // onCountdownFinish and open P15 after P9 is shown.
                isPaused = true; // Pause the timer
                isCanceled = true; // Set the isCanceled flag to stop the timer

                if (sharedPref.getBoolean("voz", true)) {
                    String s = getResources().getString(R.string.pausa);
                    String w = ejercicioName;
                    ttsManager.initQueue(s + w);
                }
                // Opens P9 with no transition animation and finishes this screen, so it does not
                // stay on the back stack.
                Intent intent = new Intent(M9.this, P9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView next = (ImageView) findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true; // Pause the timer
                isCanceled = true; // Set the isCanceled flag to stop the timer

                if (sharedPref.getBoolean("voz", true)) {
                    String s = getResources().getString(R.string.pausa);
                    String w = ejercicioNext;
                    ttsManager.initQueue(s + w);
                }
                // Same hand-off as an ended countdown: opens P15 without animation, then finishes.
                Intent intent = new Intent(M9.this, P15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is shown first, then the GIF and countdown are paused behind it.
                new DialogCerrarRutina(M9.this);
                gifImageView.stopAnimation();
                isPaused = true; // Pause the timer
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true; // Pause the timer

                    // Pauses the exercise, then offers a plain-text share through the system
                    // chooser.
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                    startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        // Look up the ProgressBar and TextView
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turn the progress direction.
        progressBar.setRotation(180f);
        // Views are looked up here, before the first timer starts, because its onTick writes to
        // them.
        textView = (TextView) findViewById(R.id.timer);

        // Created after the click handlers are wired but before the first timer starts, so speech
        // is ready before anything in onCreate needs it.
        ttsManager = new TTSManager();
        ttsManager.init(M9.this);

        // Start the countdown
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel(); // Stop the timer if it is paused or canceled
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Worked example with duration 45: the divisor is 450, so 45000 ms gives
                    // progress 100, 22500 ms gives 50, and the text shows 45000 / 1000 = 45
                    // seconds.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Save the remaining time in case of pause
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // The interstitial is used only by the exit button of the close dialog, when the monthly
        // flag is not set.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id)); // GET THIS STRING FROM GOOGLE ADMOB
        // Interstitial ad events
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Starts loading a fresh ad each time one is closed, so a later show has one to
                // display.
                requestNewInterstitial();
            }

        });
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts when the activity becomes visible again. A countdown paused by onStop
        // resumes; one the user paused stays paused until play is pressed.
        gifImageView.startAnimation();
        // Reuses the play button's handler, which restarts from timeRemaining and speaks the
        // resume cue; the flag is cleared first so it runs once.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Acts only on a countdown that is actually running. A user pause or a cancel leaves
        // resumeOnStart false, so returning to the screen keeps it stopped.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly here, rather than by waiting for the next tick to see isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // Show the close-routine dialog instead of leaving directly
        new DialogCerrarRutina(M9.this);
        // Same steps as the close button: the dialog opens and the countdown pauses instead of the
        // activity closing.
        gifImageView.stopAnimation();
        isPaused = true; // Pause the timer
    }

    private void onCountdownFinish() {
        // Empties the bar, since the last tick leaves it at a small non-zero value.
        progressBar.setProgress(0);
        // Whistle and speech are each skipped only when their preference is stored as false.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String s = getResources().getString(R.string.pausa);
            String w = ejercicioNext;
            ttsManager.initQueue(s + w);
        }
        // The next screen is always P15, the same target as the next button.
        Intent intent = new Intent(M9.this, P15.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /*****
     * Set up bottom banner ad
     ****/
    private void setUpBottomBanner() {
        // Loads the banner with DEVICE_ID registered as a test device; both listener callbacks do
        // nothing.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Do Nothing
            }

            @Override
            public void onAdClosed() {
                // Do Nothing
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards lifecycle events to the banner; the null checks guard against its lookup in
        // onCreate returning null.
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
     * Called once from onCreate and again after every interstitial close, each time with the same
     * test-device request.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);

    }

    /**
     * Has no members of its own: constructing it builds, wires and shows the close-routine dialog
     * at once.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A fully transparent background, so only the layout's own shapes are visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            // The close icon and the continue button both only dismiss the dialog; the countdown
            // stays paused until play is pressed.
            ImageView buttonCancel = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonDelete = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });


            buttonDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Exiting opens C5N3E9, then shows the interstitial unless the monthly flag is
                    // stored as true, then stops the timer, dismisses the dialog and finishes this
                    // screen.
                    Intent intent = new Intent(getApplicationContext(), C5N3E9.class);
                    startActivity(intent);
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                            }}
                    } else {
                        mInterstitialAd.show();
                    }
                    // The timer is stopped through its flag on the next tick. The dialog is then
                    // dismissed and this screen finished.
                    isCanceled = true; // Set the isCanceled flag to stop the timer
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing does not reset isPaused, so the user resumes with the play
                    // button.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

}
