/*
 * Runs one timed exercise step of a workout: it shows the exercise title, an animated GIF read
 * from assets, and a 35-second countdown with a seconds readout and a progress bar. The first
 * countdown and any replacement made by the continue button share the fields isPaused, isCanceled
 * and timeRemaining, and each tick cancels its own timer once either flag is set. When the
 * countdown ends, or the user taps next or previous, the activity may speak a cue, opens P8 or P7
 * and finishes itself. Banner and interstitial ads depend on a stored subscription flag, and
 * onStop/onStart pause and resume a running countdown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent9.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent9.Clase6Nivel1Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent9.DialogInfoClases6Nivel1Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent9.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent9.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M7 extends AppCompatActivity {

    private GifImageView gifImageView;

    /**
     * Length of the countdown in seconds, set to 35 in onCreate; it gives the timer's start in
     * milliseconds and the divisor for the progress value.
     */
    private int duration;
    /**
     * Set by pause, info, detail, share, close and back; a running timer sees it on its next tick
     * and cancels itself, so only the continue button restarts counting.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen through previous, next or the exit dialog, so any timer still
     * running stops on its next tick.
     */
    private boolean isCanceled = false;
    /**
     * Updated only inside a running tick, so after a pause it holds the milliseconds left at the
     * last tick, which the continue button restarts from.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes it without resuming a
     * countdown the user paused.
     */
    private boolean resumeOnStart = false;
    private ProgressBar progressBar;
    private TextView textView;

    // preference name
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Default shared preferences hold the "voz" (spoken cues) and "pito" (whistle) switches; both
     * default to true when unset. Subscription flags live in the separate PREF_FILE store.
     */
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;


    ImageView ejer8;
    ImageView ejer9;
    ImageView ejer10;
    ImageView ejer11;
    ImageView ejer12;
    ImageView ejer13;
    ImageView ejer14;
    ImageView ejer15;

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
     */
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
     * commit() writes to storage synchronously on the calling thread.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //set portrait mode
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        // Opening the info dialog stops the GIF and sets isPaused, so the countdown halts until
        // continue is pressed.
        ImageView infoProgram = (ImageView) findViewById(R.id.buttonInfoClases);
        infoProgram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
               new DialogInfoClases6Nivel1Entreno9(M7.this);
            }
        });

        // Title, description, asset GIF name, video id and the name of the next exercise, which is
        // spoken when moving on.
        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        ejercicioGif = "z102.gif";

        ejercicioVideo = "qWGC6RQJqGk";
        ejercicioNext = getResources().getString(R.string.z37);
        //setup
        ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer12 = (ImageView) findViewById(R.id.ejer12);
        ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer15 = (ImageView) findViewById(R.id.ejer15);

        ejer11.setVisibility(View.GONE);
        ejer12.setVisibility(View.GONE);
        ejer13.setVisibility(View.GONE);
        ejer14.setVisibility(View.GONE);
        ejer15.setVisibility(View.GONE);

        ImageView ejercicioImage = (ImageView) findViewById(R.id.image);
        ejercicioImage.setImageResource(R.drawable.clases_06);

        TextView ejercicioText = (TextView) findViewById(R.id.titulo);
        ejercicioText.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory before handing it to the view; on IOException the
        // view is left without an animation and the rest of the screen still works.
        try {
            byte[] bytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException e) {

        }

        // Final copies let the anonymous click listener below capture these values for the detail
        // screen's extras.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer7 = (ImageView) findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_tool_8);

        // Tapping the info area pauses the step and opens the detail screen with the title,
        // description, GIF and video keys it reads.
        LinearLayout linearlayout = (LinearLayout) findViewById(R.id.info);
        linearlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M7.this, DetailActCls.class);

                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(M7.this);

        // Gives duration = 35, so the first timer runs 35000 ms.
        duration = Integer.parseInt("35");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden when the monthly flag is true; otherwise it is loaded by
        // setUpBottomBanner.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            /*User has subscribed so remove banner*/
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                /*User has subscribed so remove banner*/
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    /*User has subscribed so remove banner*/
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {

            //Banner at the bottom
            setUpBottomBanner();
        }

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        // Resumes the countdown: both flags are cleared first so the new timer's ticks are not
        // cancelled at once.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long interval = 100;
                // A pause never holds the timer. The old timer is cancelled here, and this new
                // one restarts from the last timeRemaining it saved.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, interval) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps the remaining milliseconds onto a 100-to-0 scale: with duration
                            // 35 the divisor is 350, so 35000 ms gives 100 and 17500 ms gives 50.
                            int duration3 = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(duration3);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // The spoken "continue" cue plays only while the "voz" preference is on, which is
                // its default.
                if (sharedPref.getBoolean("voz", true)) {
                    String text18 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text18);
                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing does not cancel the timer directly; setting isPaused makes its next tick
                // call cancel(), leaving timeRemaining at the last shown value.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text18 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text18);
                }
                isPaused = true;
            }

        });


        ImageView anterior = (ImageView) findViewById(R.id.left);
        anterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so the running timer stops on its next tick
                // instead of reaching onCountdownFinish and opening P8 after this screen is gone.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text15 = getResources().getString(R.string.pausa);
                    String text14 = ejercicioName;
                    ttsManager.initQueue(text15 + text14);
                }
                // Opens the previous step P7 with no transition animation and finishes this one,
                // so steps replace each other rather than stacking.
                Intent myIntent = new Intent(M7.this, P7.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView siguiente = (ImageView) findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the previous button, but announces and opens the next step P8.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text15 = getResources().getString(R.string.pausa);
                    String text14 = ejercicioNext;
                    ttsManager.initQueue(text15 + text14);
                }
                Intent myIntent = new Intent(M7.this, P8.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView exit = (ImageView) findViewById(R.id.buttonClose);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Shows the confirm-exit dialog and pauses the step; the dialog decides whether to
                // leave.
                new DialogCerrarRutina(M7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text store link through the system chooser, pausing the step
                // first.
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                String url = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(android.content.Intent.EXTRA_TEXT, url);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain toward the opposite side as the value
        // falls to 0.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // Created after the listeners are registered; that is enough because their clicks are
        // handled only after onCreate returns and ttsManager is set.
        ttsManager = new TTSManager();
        ttsManager.init(M7.this);

        long interval = 100;
        // Starts counting immediately with a 100 ms tick, so the readout and bar update ten times
        // a second while running.
        countDownTimer = new CountDownTimer(duration * 1000, interval) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int duration2 = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(duration2);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // The interstitial is created for every user, but the exit dialog shows it only when the
        // monthly flag is false.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Requests a fresh ad after each close so a loaded ad is ready for the next show.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        // The GIF restarts on every start, even when the countdown itself stays paused.
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking the continue button rebuilds the timer from timeRemaining, the same path as
            // a manual resume.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and marked for resuming; a paused or cancelled one
        // is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back opens the same confirm-exit dialog as the close button instead of leaving directly.
     */
    public void onBackPressed() {
        new DialogCerrarRutina(M7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Confirm-exit dialog built and shown from its constructor; its three buttons close it, leave
     * the workout, or keep going.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);

            // A transparent window background lets only the dialog layout's own drawing show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Leaving opens the routine screen, may show an interstitial, then marks the step
            // cancelled and finishes this activity.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Goes to the routine screen. This activity is finished below.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno9.class));


                    /*Show ads when exiting the training.*/

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        //Show the ad if the user is not subscribed
                        mInterstitialAd.show();
                    }
                    // Set so a still-running timer cancels itself on its next tick instead of
                    // reaching onCountdownFinish and opening P8.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            // Only dismisses the dialog; isPaused stays true, so the countdown stays stopped until
            // the continue button is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            dialog.show();
        }
    }

    private InterstitialAd mInterstitialAd;

    /**
     * Builds an ad request with a registered test device and starts loading; show() in the exit
     * dialog uses whatever ad has loaded.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("89BEDEA68B70EB3ECB71E3F43E9D87A2")
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    //region Banner Ad Code
    public static final String DEVICE_ID = "89BEDEA68B70EB3ECB71E3F43E9D87A2";

    /**
     * Loads the bottom banner with the same test device; the listener callbacks take no action.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
     * Forwards the activity lifecycle to the banner; the null check covers the case where onCreate
     * did not finish assigning it.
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

    /**
     * Destroys the banner with the activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //region timer

    private void onCountdownFinish() {
        // Clears the bar explicitly instead of relying on the value set by the last tick.
        progressBar.setProgress(0);
        // The whistle plays when the "pito" preference is on, then the next exercise is announced
        // if "voz" is on.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String text15 = getResources().getString(R.string.pausa);
            String text14 = ejercicioNext;
            ttsManager.initQueue(text15 + text14);
        }
        // Moves on to P8, the same target as the next button, and finishes this step without a
        // transition.
        startActivity(new Intent(M7.this, P8.class));
        overridePendingTransition(0, 0);
        finish();
    }
}
