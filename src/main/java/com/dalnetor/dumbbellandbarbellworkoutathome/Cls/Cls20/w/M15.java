/*
 * Runs one timed exercise screen: it loads an exercise name, description and looping GIF, then
 * counts down 40 seconds with a progress bar, a seconds label and optional spoken cues. Every
 * control changes the shared isPaused and isCanceled flags, and the running timer checks those
 * flags on each 100 ms tick and cancels itself when either is set. Resuming builds a new timer
 * from timeRemaining, the value the last live tick stored. Subscription flags in a private
 * preference file decide whether banner and interstitial ads are shown, while the default
 * preferences switch the voice and whistle cues.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls20.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls20.Cl20Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls20.DialogInfoClases20NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls20.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M15 extends AppCompatActivity {



    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app can read the file; it holds the
     * subscription flags, separate from the default preferences that hold "voz" and "pito".
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref;
        pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }


    /**
     * Stays null until late in onCreate, but it is only used from click handlers and timer
     * callbacks, which run after onCreate returns.
     */
    private TTSManager ttsManager = null;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    /**
     * Either flag being true makes the active timer cancel itself on its next tick, about 100 ms
     * later; isCanceled also marks that the screen is being left.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Updated on every live tick, so after a pause it holds the milliseconds that were left and
     * seeds the resumed timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Length of the exercise in seconds; every progress calculation divides by duration * 10.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * An unknown key reads as false, so a user with no stored purchase counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String str) {
        return getPreferenceObject().getBoolean(str, false);
    }

    /**
     * commit writes synchronously; its boolean result is ignored.
     */
    public void saveSubscribeItemValueToPref(String str, boolean z) {
        getPreferenceEditObject().putBoolean(str, z).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so rotation does not rebuild the activity and restart the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        this.ejercicioName = getResources().getString(R.string.z47);
        this.ejercicioDesc = getResources().getString(R.string.Desc_z47);
        this.ejercicioGif = "z47.gif";
        this.ejercicioVideo = "D7rwphgy1kY";

        ((TextView) findViewById(R.id.titulo)).setText(this.ejercicioName);
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_20);

        this.gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole asset into memory for the GIF view; if the read fails, the exception is
        // swallowed and the view stays empty.
        try {
            byte[] byteArray = IOUtils.toByteArray(getAssets().open(this.ejercicioGif));
            this.gifImageView.setBytes(byteArray);
            this.gifImageView.startAnimation();
        } catch (IOException unused) {
        }

        // Final copies let the anonymous listener below put these values into the detail intent.
        final String titulo = this.ejercicioName;
        final String desc = this.ejercicioDesc;
        final String gif = this.ejercicioGif;
        final String video = this.ejercicioVideo;

        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            // Setting isPaused stops the countdown while the detail screen is open; the user
            // resumes it with the continue button.
            public void onClick(View v) {
                M15.this.gifImageView.stopAnimation();
                M15.this.sharedPref = PreferenceManager.getDefaultSharedPreferences(M15.this);
                M15.this.isPaused = true;
                Intent intent = new Intent(M15.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                M15.this.startActivity(intent);
            }
        });

        ImageView instrumentos = (ImageView) findViewById(R.id.ejer15);
        instrumentos.setImageResource(R.drawable.ic_tool_8);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses the fixed text "40", giving a 40-second exercise.
        duration = Integer.parseInt("40");

        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            // Pauses the GIF and the timer; the constructor call alone is enough to show the info
            // dialog, so its result is not kept.
            public void onClick(View v) {
                M15.this.gifImageView.stopAnimation();
                M15.this.isPaused = true;
                DialogInfoClases20NoEquip dialogInfoClases = new DialogInfoClases20NoEquip(M15.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is hidden only when the monthly flag is stored true; the inner checks set the
        // same GONE value, and in every other case a banner ad is requested.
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



        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {

            // Clears both flags before the new timer starts; otherwise its first tick would see a
            // stale flag and cancel it at once.
            public void onClick(View v) {


                M15.this.gifImageView.startAnimation();

                M15.this.isPaused = false;
                M15.this.isCanceled = false;

                // Resuming cancels the old timer and builds a fresh one from the remaining time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Counts down from the remaining time rather than the full duration; for example,
                // pausing at 12,400 ms resumes from 12,400 ms.
                countDownTimer = new CountDownTimer(M15.this.timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Cancelling inside the tick is how pause and leave take effect; the
                        // label, the bar and timeRemaining stay at the last values shown.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {

                            M15.this.textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // With duration 40 the divisor is 400, so 40,000 ms gives 100, 20,000
                            // ms gives 50 and values under 400 ms give 0, so the bar drains from
                            // 100 to 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            M15.this.progressBar.setProgress(progress);


                            M15.this.timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();

                    }

                };
                countDownTimer.start();


                // Voice cues are on unless "voz" is stored false.
                if (sharedPref.getBoolean("voz", true)){

                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });


        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {

            // Only sets the flag; the running timer notices it on its next tick and cancels
            // itself.
            public void onClick(View v) {

                M15.this.gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)){

                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

                M15.this.isPaused = true;

            }
        });


        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {

            // Both flags are set so the timer stops, and timeRemaining is not needed afterward
            // because this screen finishes.
            public void onClick(View v) {

                M15.this.isPaused = true;

                M15.this.isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String desc = M15.this.ejercicioName;

                    ttsManager.initQueue(text + desc);

                }

                // Opens the previous-step screen without a transition animation and finishes this
                // one, so back does not return here.
                Intent intent = new Intent(M15.this, P15.class);
                M15.this.startActivity(intent);
                M15.this.overridePendingTransition(0, 0);
                M15.this.finish();

            }
        });


        ((ImageView) findViewById(R.id.right)).setVisibility(View.GONE);

        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            // Opening the dialog pauses both the GIF and the timer; choosing to continue in the
            // dialog does not clear isPaused, so the user must press the continue button.
            @Override
            public void onClick(View v) {
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M15.this);

                M15.this.gifImageView.stopAnimation();

                M15.this.isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            // Pauses before the system chooser appears so the countdown does not run on unseen.
            @Override
            public void onClick(View v) {

                M15.this.gifImageView.stopAnimation();
                M15.this.isPaused = true;

                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });


        this.progressBar = findViewById(R.id.progressBar);
        // Flips the bar 180 degrees so that it empties in the other direction as progress falls.
        progressBar.setRotation(180);

        this.textView = findViewById(R.id.timer);

        // Creating and initialising the TTS manager here, before the first timer starts, is needed
        // before any cue can be queued.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 seconds times 1000 gives 40,000 ms; the int product is widened to long.
        long totalDoubleMillis = duration * 1000;


        // The first run has the same tick logic as the resumed timer, built from the full
        // duration.
        countDownTimer = new CountDownTimer(totalDoubleMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {

                    M15.this.textView.setText(String.valueOf(millisUntilFinished / 1000));

                    int progress = (int) (millisUntilFinished / (duration * 10));

                    M15.this.progressBar.setProgress(progress);

                    M15.this.timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();


        // The interstitial is requested at creation so it can be ready when the user leaves
        // through the close dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Requests a new ad after each one closes, so another is loading for a later show.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();



    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF when the activity becomes visible again; the pause flags are not
        // changed here.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // Back opens the same confirm dialog as the close button instead of leaving at once, and
        // it pauses the timer meanwhile.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);

        M15.this.gifImageView.stopAnimation();

        M15.this.isPaused = true;

    }

    /**
     * Called by either timer when it reaches zero; it resets the bar to 0, shows the end text and
     * gives the whistle and voice cues.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);
        textView.setText(R.string.end);


        gifImageView.stopAnimation();

        // The whistle is on unless "pito" is stored false.
        if (sharedPref.getBoolean("pito", true)){SoundPool.playWhistle(getApplicationContext());}

        if (sharedPref.getBoolean("voz", true)){

            String text = getResources().getString(R.string.end);
            ttsManager.initQueue(text);
        }

    }

    /**
     * Each request marks DEVICE_ID as a test device, so that device gets test ads.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Loads the banner and then attaches a listener whose callbacks only delegate to the base
     * class.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest2 = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest2);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            public void onAdClosed() {
                super.onAdClosed();
            }
        });
    }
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
        // Stops the timer so no callback touches the views after the activity is gone.
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * The constructor builds, wires and shows a modal confirm dialog; nothing is kept in the
     * object after construction.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView ButtonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button ButtonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button ButtonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            ButtonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();

                }

            });
            // Leaving opens the class list, shows an interstitial when appropriate, marks the run
            // as canceled and finishes this activity.
            ButtonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    Intent it = new Intent(getApplicationContext(), Cl20Act.class);
                    startActivity(it);

                    // As with the banner, the interstitial is shown only when the monthly flag is
                    // not stored true; the nested checks do nothing.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {

                        mInterstitialAd.show();
                    }

                    // Keeps any timer that is still running from ticking on after the activity
                    // finishes.
                    isCanceled = true;



                    dialog.dismiss();
                    finish();
                }
            });

            // Only closes the dialog; the timer stays paused until the continue button is pressed.
            ButtonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });
            dialog.show();


        }
    }


}
