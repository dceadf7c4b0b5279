/*
 * A timed exercise screen that shows one exercise's name and its animated GIF from the app assets,
 * then runs a 40-second countdown that updates a seconds label and a progress bar. When the
 * countdown ends it plays a whistle, speaks the next exercise's name and moves on to P4. The click
 * handlers share the isPaused and isCanceled flags with the timer: they set the flags, and the
 * next tick that sees either one cancels the timer. The continue button then builds a fresh timer
 * from timeRemaining. onStop and onStart use resumeOnStart to halt a running countdown when the
 * screen is hidden and restart it on return, while subscription flags in the MyPrfDB preferences
 * decide whether ads are requested.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M7.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M7.C1ActM7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M7.DC1ActM7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M7.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M7.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

public class M3 extends AppCompatActivity {
    /**
     * Created in onCreate and reloaded after every close; it is shown only when the user exits
     * through the close dialog.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Countdown length in seconds; it sets the first timer's length (duration * 1000 ms) and is
     * the divisor in the progress formula.
     */
    private int duration;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name of the following exercise, spoken after the "pausa" string when moving forward or when
     * the countdown ends.
     */
    String ejercicioNext;
    private AdView mBottomBanner;

    private TTSManager ttsManager = null;

    /**
     * Set by the pause, info, share, help and close handlers; a tick that sees it true cancels the
     * timer, so counting stops within about 100 ms.
     */
    private boolean isPaused = false;
    /**
     * Set only when this screen is being left for good; it also stops onStop from arming an
     * automatic resume.
     */
    private boolean isCanceled = false;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Last millisUntilFinished seen by a tick; the continue button starts its new timer with this
     * length, so it stays 0 until the first tick has run.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop when the countdown was still running, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;
    /**
     * Default preferences holding the "voz" (speech) and "pito" (whistle) switches, kept apart
     * from the subscription file PREF_FILE.
     */
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;

    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app can read the subscription flags.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        // 0 - for private mode
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref=getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }


    /**
     * Returns false when the product key was never stored, which means a new install counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String productID) {


        return getPreferenceObject().getBoolean(productID, false);
    }

    /**
     * commit() writes synchronously, so the flag is on disk before the call returns.
     */
    public void saveSubscribeItemValueToPref(String productID, boolean value) {


        getPreferenceEditObject().putBoolean(productID, value).commit();
    }


    /**
     * Registered as a test device in both the banner request and the interstitial request.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    public static final String PREF_FILE = "MyPrfDB";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so a rotation does not recreate the activity and restart the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        ejercicioName = getResources().getString(R.string.z08);
        ejercicioDesc = getResources().getString(R.string.Desc_z08);
        // Asset file name, loaded just below and also handed to the detail screen.
        ejercicioGif = "z08.gif";
        ejercicioVideo = "OzBfHyk3uvc";
        ejercicioNext = getResources().getString(R.string.z11);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_01);


        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);


        gifImageView = findViewById(R.id.gifImageView);



        try {
            // Reads the whole asset into memory for GifImageView; if opening fails, the
            // IOException is caught and the screen works without the animation.
            byte[] bytes = org.apache.commons.io.IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }



        // Final copies so the anonymous click listener below can capture them.
        final String titu = ejercicioName ;
        final String des = ejercicioDesc ;
        final String g = ejercicioGif ;
        final String v = ejercicioVideo ;

        ImageView ejer = findViewById(R.id.ejer3);
        ejer.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stopping the animation and setting isPaused freezes the countdown before the
                // detail screen opens; it only resumes through the continue button or onStart.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M3.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);

            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        int t = 40;
        // Always 40; the parse of its own string form returns the same number.
        duration =  Integer.parseInt(String.valueOf(t));
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The countdown is paused before DC1ActM7 is built with this activity.
                gifImageView.stopAnimation();
                isPaused = true;
                DC1ActM7 Dialog = new DC1ActM7(M3.this);
            }
        });

        // Only the monthly flag decides: when it is true the banner is hidden and no ad is
        // requested, and the nested biyearly and yearly checks can only hide it again; when it is
        // false a banner ad is loaded.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Check subscription status


            if (getSubscribeItemValueFromPref(SubsActivity.monthlyId))

            {
                // Subscribed: hide ad
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId))

                {
                    // Subscribed: hide ad
                    mBottomBanner.setVisibility(View.GONE);
                    if (getSubscribeItemValueFromPref(SubsActivity.yearlyId))

                    {
                        // Subscribed: hide ad
                        mBottomBanner.setVisibility(View.GONE);

                    }

                }

            } else {
                // Not subscribed: show ad
                setUpBottomBanner();

            }


        ImageView startButton = findViewById(R.id.continuar);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                // Cancelling the old timer first keeps two timers from writing to the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from the saved remaining time with 100 ms ticks; for example, a pause
                // at 23,400 ms gives a new 23.4 s countdown.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // millis / (40 * 10) = millis / 400, so 40,000 ms gives 100, 20,000
                            // gives 50 and values near the end give 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // Speech is on unless "voz" was stored as false.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView pauseButton = findViewById(R.id.pausa);
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String word = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(word);
                }
                // The timer is not cancelled here; its next tick sees the flag and cancels itself,
                // and timeRemaining keeps the last tick's value.
                isPaused = true;
            }
        });


        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Setting both flags stops any running tick and keeps onStop from arming a resume
                // while the activity finishes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the "pausa" string joined to the current exercise name, then replaces
                    // this screen with P3 without a transition animation.
                    String word = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(word);
                }

                Intent intent = new Intent(M3.this, P3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Same as the left arrow, but it speaks the next exercise name and goes to P4.
                    String word = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(word);
                }

                Intent intent = new Intent(M3.this, P4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The constructor builds and shows the dialog itself; the countdown is paused
                // right after.
                M3.DialogCerrarRutina dialog = new M3.DialogCerrarRutina(M3.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }
        });


        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses the countdown and shares the app's store page address as plain text
                // through the system chooser.
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                String text = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
                startActivity(Intent.createChooser(intent,"Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn, so the bar appears to drain from the opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created before any click can run, so the handlers above can safely call initQueue.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // First countdown: 40,000 ms with 100 ms ticks, started as soon as the screen is created.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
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
        };
        countDownTimer.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Loading a new ad after each close keeps one ready for the next show.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }

        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();

        // The flag is cleared before the simulated click on continue, which restarts from
        // timeRemaining and speaks the resume phrase if speech is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Acts only on a running countdown, so a user pause or an exit does not auto-resume when
        // the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {

            // Back does not leave the screen directly; it opens the close dialog and pauses the
            // countdown.
            M3.DialogCerrarRutina dialog = new M3.DialogCerrarRutina(this);

        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Has no state; its constructor builds the confirmation dialog, wires its three buttons and
     * shows it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside tap dismisses the dialog; like the close and continue buttons,
            // this leaves the countdown paused until continue is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    // Exit opens C1ActM7, shows the interstitial only when the monthly flag is
                    // false, then marks this screen canceled and finishes it.
                    startActivity(new Intent(getApplicationContext(), C1ActM7.class));


                    // The nested biyearly and yearly checks have empty bodies, so the monthly flag
                    // alone decides whether the ad is shown.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId))

                    {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId))

                        {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId))

                            {

                            }

                        }

                    } else {
                        mInterstitialAd.show();
                    }

                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });


            dialog.show();
        }
    }

    private void onCountdownFinish() {
        // Set to 0 explicitly because the last tick can leave the bar above zero.
        progressBar.setProgress(0);
        // Whistle is on unless "pito" was stored as false.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String word = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(word);
        }

        // Going forward ends this activity, so its timer and views are not reused.
        startActivity(new Intent(M3.this, P4.class));
        overridePendingTransition(0, 0);
        finish();
    }



    /**
     * Builds a request that marks DEVICE_ID as a test device and loads it into the banner; both
     * listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        // Request a banner ad
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(request);

        // Set an AdListener on the banner ad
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

        // Forwarding the lifecycle to the banner pauses its refresh while the screen is not in the
        // foreground; the null check covers a layout without the banner view.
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
            // Releases the banner's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }

    /**
     * Called once from onCreate and again after every interstitial close, each time with a fresh
     * request that marks DEVICE_ID as a test device.
     */
    private void requestNewInterstitial() {
        AdRequest newAdRequestInterstitial = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        AdRequest adRequest = newAdRequestInterstitial;
        mInterstitialAd.loadAd(adRequest);
    }
}
