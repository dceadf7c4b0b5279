/*
 * Runs one timed exercise screen. It shows a GIF loaded from assets, counts down 35 seconds with a
 * number and a progress bar, then opens P10. Each CountDownTimer checks the shared isPaused and
 * isCanceled flags on every tick and cancels itself when either is set, saving the time left in
 * timeRemaining. The continue button builds a new timer from that saved value, so a pause is a
 * cancel followed by a rebuild. onStop and onStart use the same path to halt and later replay a
 * running countdown, and spoken cues go through TTSManager when the "voz" preference is on.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.Clase6Nivel1Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.DialogInfoClases6Nivel1Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M9 extends AppCompatActivity {
    /**
     * Banner at the bottom of the layout; it is hidden when the monthly subscription flag is set
     * and loaded by setUpBottomBanner otherwise.
     */
    private AdView mBottomBanner;
    // for in app subscription
    public final static String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is Context.MODE_PRIVATE; the file is looked up again on every call rather than
     * cached.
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
     * Returns false for any key that was never written, so a fresh install counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String value) {
        return getPreferenceObject().getBoolean(value, false);
    }

    /**
     * commit() writes to disk synchronously before returning, unlike apply().
     */
    public void saveSubscribeItemValueToPref(String value, boolean isBought) {
        getPreferenceEditObject().putBoolean(value, isBought).commit();
    }

    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds; it sets the timer length (times 1000 ms) and is also the divisor
     * base for the progress percentage (times 10).
     */
    private int duration;
    private TTSManager ttsManager = null;

    /**
     * Set by pause, info, share, close, back and onStop; the running timer reads it on its next
     * tick and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set only when the screen is being left (left, right, exit); it keeps onStop from arranging
     * an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the continue button starts its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop halted a running countdown, so onStart knows to resume it once.
     */
    private boolean resumeOnStart = false;


    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private InterstitialAd mInterstitialAd;

    //constants for ad
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    @Override
    protected void onStart() {
        super.onStart();
        // Replays the continue click, which rebuilds the timer from timeRemaining and speaks the
        // resume cue; a countdown paused by the user stays paused because onStop did not set the
        // flag.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is halted here; a paused or left screen is not
        // marked for resume.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the flag is set; the timer notices it on its next tick, within 100 ms, and
                // cancels itself.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel1Entreno22 dialogInfoClases6Nivel1Entreno22 = new DialogInfoClases6Nivel1Entreno22(M9.this);
            }
        });

        // Exercise data for this screen: display name, description, GIF asset file name, a video
        // identifier passed to the detail screen, and the name of the following exercise used in
        // spoken cues.
        ejercicioName = getResources().getString(R.string.z70);
        ejercicioDesc = getResources().getString(R.string.Desc_z70);
        ejercicioGif = "z70.gif";
        ejercicioVideo = "loYlX3awwt0";
        ejercicioNext = getResources().getString(R.string.z78);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // GifImageView takes raw bytes, so the whole asset is read into memory before
            // animation starts.
            final InputStream inputStream = this.getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer9 = findViewById(R.id.ejer9);
        ejer9.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Because isPaused is already true when this screen stops, onStop will not arrange
                // a resume and the user must press continue after returning.
                Intent activitydetail = new Intent(M9.this, DetailActCls.class);
                activitydetail.putExtra("titulo", title);
                activitydetail.putExtra("desc", desc);
                activitydetail.putExtra("gif", gif);
                activitydetail.putExtra("video", video);
                startActivity(activitydetail);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 35 seconds, i.e. a 35,000 ms countdown.
        duration = Integer.parseInt("35");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        //in app subscription check
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
            // Reached only when the monthly flag is true; in that case no banner ad request is
            // made on this screen.
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Clears both flags so the new timer's ticks are not immediately cancelled.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long timeRemainingCountDown = timeRemaining;
                // Second counter with the remaining time
                if (countDownTimer != null) {
                    // The previous timer is cancelled first so two timers never tick together and
                    // never both reach onFinish and open P10 twice.
                    countDownTimer.cancel();
                }
                // Ticks every 100 ms; the display and progress are refreshed on each tick.
                countDownTimer = new CountDownTimer(timeRemainingCountDown, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Integer division shows whole seconds, e.g. 34,950 ms shows "34".
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            //Convert milliseconds into percentage
                            int progressPercentage = (int) (millisUntilFinished / (duration * 10));
                            // duration * 10 is one percent of the full length in ms, so with 35
                            // seconds 17,500 / 350 gives 50 and 35,000 / 350 gives 100.
                            progressBar.setProgress(progressPercentage);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // The same finish path as the first timer: whistle, spoken cue, then P10.
                        onCountdownFinish();
                    }

                }.start();

                // play tts
                if (sharedPref.getBoolean("voz", true)) {
                    // Announces that the exercise is resuming.
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }

        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The remaining time survives in timeRemaining because the timer stops only on its
                // next tick, after the last unpaused tick stored it.
                gifImageView.stopAnimation();

                // play tts
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags stops the running timer on its next tick and stops onStop
                // from scheduling a resume while P9 opens.
                isPaused = true;
                isCanceled = true;
                // play tts
                if (sharedPref.getBoolean("voz", true)) {
                    String descanso = getResources().getString(R.string.pausa);
                    String ejercicioNName = ejercicioName;
                    // Speaks the rest cue followed by this exercise's own name.
                    ttsManager.initQueue(descanso + ejercicioNName);
                }
                Intent activity = new Intent(M9.this, P9.class);
                startActivity(activity);
                overridePendingTransition(0, 0);
                // finish() removes this screen from the back stack; overridePendingTransition(0,
                // 0) removes the switch animation.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same exit as the left button, but it goes forward to P10 and announces the next
                // exercise's name.
                isPaused = true;
                isCanceled = true;
                // play tts
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicioNname = ejercicioNext;
                    ttsManager.initQueue(pausa + ejercicioNname);
                }
                Intent activity = new Intent(M9.this, P10.class);
                startActivity(activity);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Creating the object builds and shows the dialog in its constructor; no reference
                // is kept.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M9.this);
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

                // Opens the system share chooser with a plain-text link to the app's store page.
                Intent intent = new Intent(Intent.ACTION_SEND);
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);

                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains toward the opposite end as the percentage falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // Assigned after the listeners are registered; they use ttsManager, progressBar and
        // textView only at click or tick time, after onCreate has finished.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 * 1000 = 35,000 ms; the multiplication fits in an int before it is widened to long.
        long durationCountDown = duration * 1000; //convert to milliseconds
        // The first timer starts automatically when the screen opens, using the full length rather
        // than timeRemaining.
        countDownTimer = new CountDownTimer(durationCountDown, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    //Convert milliseconds into percentage
                    int progressPercentage = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressPercentage);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }

        }.start();

        //Interstitial Ad Begin
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The interstitial is loaded even for subscribers, but the exit button shows it only when
        // the monthly flag is false.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Reloads after every close so a fresh ad is ready for the next show.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
        //Interstitial Ad End
    }

    /**
     * Runs when a timer reaches zero: it clears the bar, plays the whistle if "pito" is on
     * (default true), announces the next exercise, then replaces this screen with P10.
     */
    private void onCountdownFinish() {
        // The last tick can leave the bar just above zero, so it is reset explicitly.
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        // play tts
        if (sharedPref.getBoolean("voz", true)) {
            String descanso = getResources().getString(R.string.pausa);
            String ejercicioNName = ejercicioNext;
            ttsManager.initQueue(descanso + ejercicioNName);
        }

        Intent activity = new Intent(this, P10.class);
        startActivity(activity);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds a request with the test device ID and loads it into the banner; the listener
     * callbacks have no bodies.
     */
    private void setUpBottomBanner() {

        /* Request for Ads */
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(M9.DEVICE_ID).build();

        /* Load ads into Banner Ads */
        mBottomBanner.loadAd(adRequest);

        /* Set the adListener */
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }

        });
    }

    // Resumes the banner ad.
    @Override
    public void onResume() {
        super.onResume();

        if (mBottomBanner != null) mBottomBanner.resume();
    }


    // Pauses the banner ad.
    @Override
    public void onPause() {
        super.onPause();

        if (mBottomBanner != null) mBottomBanner.pause();
    }

    // Destroys the banner ad.
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mBottomBanner != null) mBottomBanner.destroy();
    }

    /**
     * Called once from onCreate and again each time the interstitial is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(M9.DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Confirmation dialog for leaving the routine; callers pause the exercise before or right
     * after creating it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it; the timer stays paused
            // until continue is pressed.
            dialog.setCancelable(true);
            // A transparent window background lets only the layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing does not resume the countdown; isPaused stays true.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This activity is finished at the end. Setting isCanceled below stops the
                    // timer, so it no longer advances to P10 behind the opened screen.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno22.class));

                    // The interstitial is shown only when the monthly flag is false.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    isCanceled = true;
                    dialog.dismiss();
                    // Closes this screen after the routine overview has been started.
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Like the close icon, this only hides the dialog; the user resumes the
                    // countdown with the continue button.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
