/*
 * Runs one timed exercise step of a workout sequence: it shows the exercise title and animated
 * GIF, counts down 40 seconds on a text view and a progress bar, and at the end plays a whistle,
 * speaks the next exercise name and opens the following screen. Pause, Continue, the arrows, the
 * exit dialog and the lifecycle callbacks all work through the shared isPaused, isCanceled,
 * timeRemaining and resumeOnStart fields. Pausing keeps the last remaining time, and Continue
 * replaces the timer with a new one started from that value. Voice and whistle cues come from
 * default shared preferences. Subscription flags in a separate preference file decide whether
 * banner and interstitial ads are shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent7.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent7.C4N1E7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent7.DialogInfoClases4Nivel1Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent7.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent7.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Activity for this exercise step: the left arrow leads to P9, while the right arrow and the end
 * of the countdown both lead to P15.
 */
public class M9 extends AppCompatActivity {

    /**
     * Created and initialised near the end of onCreate, so every handler that speaks relies on
     * onCreate having finished.
     */
    private TTSManager ttsManager = null;
    private TextView textView;
    /**
     * Countdown length in seconds, set to 40 in onCreate; it also scales remaining milliseconds
     * into the progress value.
     */
    private int duration;
    private ProgressBar progressBar;
    /**
     * Set by the pause, info, detail, share and exit actions; a tick that sees it true cancels the
     * timer instead of updating the views.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving by an arrow or the exit dialog; like isPaused, it stops the timer at its
     * next tick, and only Continue clears it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick; Continue builds its new timer from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only between an onStop that interrupted a running countdown and the following onStart,
     * which resumes it.
     */
    private boolean resumeOnStart = false;

    /**
     * Exercise-slot icons from the shared layout; onCreate hides ejer11 to ejer15 and gives the
     * ejer9 view its own image.
     */
    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    /**
     * Default preferences holding the "voz" (speech) and "pito" (whistle) switches, both read as
     * on when absent.
     */
    private SharedPreferences sharedPref;

    private GifImageView gifImageView;

    /**
     * Private preference file holding subscription flags keyed by product id.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioNext;
    String ejercicioVideo;

    //Shared Preferences
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String key) {
        // Any product id that was never stored reads as false, so the user counts as unsubscribed
        // until a flag is saved.
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String productId, boolean value) {
        // commit writes synchronously, so the value is stored before this returns.
        getPreferenceEditObject().putBoolean(productId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        //Dialog info
        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The countdown is paused along with the GIF; dismissing the info dialog does not
                // resume it, so the user must press Continue.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel1Entreno7(M9.this);
            }
        });

        //Ejercicio
        ejercicioName = getResources().getString(R.string.z89);
        ejercicioDesc = getResources().getString(R.string.Desc_z89);
        // The same asset name is used to load the GIF below and is passed on to the detail screen.
        ejercicioGif = "z89.gif";
        ejercicioVideo = "io7QFa_4zgk";
        // The next exercise's name, spoken when moving on by the right arrow or when the countdown
        // ends.
        ejercicioNext = getResources().getString(R.string.z55);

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

        ImageView imgView = (ImageView) findViewById(R.id.image);
        imgView.setImageResource(R.drawable.clases_04);

        TextView Title = (TextView)findViewById(R.id.titulo);
        Title.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        try {
            // The whole asset is read into memory because the GIF view takes a byte array; if
            // opening or reading fails, the view is left without an animation and the rest of
            // onCreate still runs.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            // Set bytes to the GifImageView widget
            gifImageView.setBytes(bytes);
            // Start the animation
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies so that the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ic = (ImageView) findViewById(R.id.ejer9);
        ic.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens the detail screen with the title, description, GIF asset name and video id
                // under the keys "titulo", "desc", "gif" and "video"; the countdown stays paused
                // when the user returns.
                Intent i = new Intent(M9.this, DetailActCls.class);
                i.putExtra("titulo", title);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(M9.this);

        // Forty seconds, which later becomes a 40,000 ms countdown.
        int contador_ejerciciocls = Integer.parseInt("40");
        duration = contador_ejerciciocls;

        //Ads
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        //Subscribers get no banner
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // The monthly flag alone decides here: when it is set the banner is hidden whatever
            // the other two flags hold, and when it is not set a banner ad is loaded.
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            //Ads Banner
            setUpBottomBanner();
        }

        //Continuar
        ImageView  btnContinuar = (ImageView) findViewById(R.id.continuar);
        btnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears both flags and starts a fresh timer from timeRemaining. For example, a
                // pause at 23,400 ms restarts a 23,400 ms countdown that first shows 23.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Start the countdown timer with the remaining time when continue clicked
                long remainingTime = timeRemaining;
                if (countDownTimer != null) {
                    // Cancelling the old timer keeps only one timer writing to the text view and
                    // the progress bar.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            timeRemaining = millisUntilFinished;
                            // Integer division truncates, so 39,950 ms shows as 39.
                            int seconds = (int) (millisUntilFinished / 1000);
                            textView.setText(String.valueOf(seconds));

                            // With duration 40 the divisor is 400: 40,000 ms gives 100, 20,000
                            // gives 50 and 399 gives 0, so the value falls from 100 to 0.
                            int progress = (int) (millisUntilFinished / (10 * duration));
                            progressBar.setProgress(progress);
                        } else {
                            // timeRemaining keeps the value from the last unpaused tick, and
                            // Continue resumes from there.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // Speech is on unless "voz" has been stored as false.
                if (sharedPref.getBoolean("voz", true)) {
                    String con = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(con);
                }
            }
        });
        //Pausa
        ImageView btnPausa = (ImageView) findViewById(R.id.pausa);
        btnPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer is not cancelled here; it stops itself at its next tick, leaving
                // timeRemaining at the last recorded value.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pau = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pau);
                }
                isPaused = true;
            }
        });
        //Left Arrow
        ImageView btnLeft = (ImageView) findViewById(R.id.left);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so a tick that arrives before finish takes
                // effect cancels the timer instead of touching the views. This speaks the pause
                // phrase followed by the current exercise's name, then opens P9 with no transition
                // animation.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pau = getResources().getString(R.string.pausa);
                    String next = ejercicioName;
                    ttsManager.initQueue(pau + next);
                }
                Intent lft = new Intent(M9.this, P9.class);
                startActivity(lft);
                overridePendingTransition(0, 0); //0 for no animation
                finish();
            }
        });
        //Right Arrow
        ImageView btnRigth = (ImageView) findViewById(R.id.right);
        btnRigth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works like the left arrow, but speaks the next exercise's name and opens P15.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pau = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(pau + next);
                }
                Intent rgt = new Intent(M9.this, P15.class);
                startActivity(rgt);
                overridePendingTransition(0, 0); //0 for no animation
                finish();
            }
        });

        //DialogExit
        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Constructing the dialog shows it at once; however the dialog is closed, the
                // countdown stays paused until Continue is pressed on this screen.
                new DialogCerrarRutina(M9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Dialog share
        ImageView btnSend = (ImageView) findViewById(R.id.buttonShare);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a fixed text through the system chooser after pausing the GIF and the
                // countdown.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The rotation makes the bar's fill draw from the opposite end.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);
        // Must exist before any click handler or onCountdownFinish calls initQueue.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // 40 * 1000 = 40,000 ms; the int product is widened to long.
        final long millisInFuture = duration * 1000;
        // Initial countdown with the same tick logic as the one Continue creates, so pausing and
        // resuming behave the same before and after a restart.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    timeRemaining = millisUntilFinished;
                    int seconds = (int) (millisUntilFinished / 1000);
                    textView.setText(String.valueOf(seconds));

                    int progress = (int) (millisUntilFinished / (10 * duration));
                    progressBar.setProgress(progress);
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // Ads Interstitial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id comes from resources; the ad is requested now and again each time one is
        // closed, so the exit dialog can show one.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Set the adListener.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Requesting again after each close makes a new ad available for the next show.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    protected void onStart() {
        // The GIF restarts on every start even while isPaused is set. A timer paused by onStop
        // resumes; one the user paused waits for Continue.
        super.onStart(); gifImageView.startAnimation();
        // performClick runs the Continue handler, so the countdown restarts from timeRemaining and
        // the continue phrase is spoken; on the first start the flag is false and nothing is
        // resumed.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    protected void onStop() {
        super.onStop(); gifImageView.stopAnimation();
        // Only a running countdown is interrupted and marked for resuming; one the user already
        // paused or cancelled stays that way after return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled at once rather than at the next tick.
            countDownTimer.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the exit dialog and pauses, just like the close
        // button.
        new DialogCerrarRutina(M9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from onFinish of whichever timer is running. It clears the bar, whistles if "pito" is
     * on, speaks the pause phrase plus the next exercise name if "voz" is on, then opens P15 and
     * finishes.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String next = getResources().getString(R.string.pausa);
            String ejercicio2 = ejercicioNext;
            ttsManager.initQueue(next + ejercicio2);
        }
        Intent nextIntent = new Intent(M9.this, P15.class);
        startActivity(nextIntent);
        overridePendingTransition(0, 0); //0 for no animation
        finish();
    }

    //Ads
    private void setUpBottomBanner() {
        // Requesting Ad
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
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
        // Forwards the activity lifecycle to the banner so it pauses, resumes and is destroyed
        // along with the screen.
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
        // Built the same way as the banner request, with the same test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    //Dialog Exit Routine
    private class DialogCerrarRutina {

        /**
         * Creating an instance builds and shows the dialog, and callers keep no reference. Because
         * it is cancelable, back or an outside tap dismisses it just like the close icon.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView btnCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btnSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btnContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            btnCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaving the routine opens C4N1E7, shows the interstitial unless the monthly
                    // flag is set, and sets isCanceled before finishing so the paused countdown is
                    // never resumed.
                    Intent main = new Intent(getApplicationContext(), C4N1E7.class);
                    startActivity(main);
                    //Ads
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            btnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses the dialog; the countdown stays paused until Continue on the
                    // main screen restarts it.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
