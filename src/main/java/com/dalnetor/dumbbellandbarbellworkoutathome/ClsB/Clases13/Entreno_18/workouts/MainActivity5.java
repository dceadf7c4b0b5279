/*
 * Runs one timed exercise screen: it shows the exercise title, an animated gif read from assets
 * and a 35-second countdown with a progress bar, then moves to a pause screen when time runs out
 * or the user skips. A CountDownTimer drives the display, and the shared isPaused, isCanceled and
 * timeRemaining fields let the pause, continue, info, share and close controls stop it and rebuild
 * it from where it left off. Spoken cues go through a TTSManager and a whistle through SoundPool,
 * each gated by flags in the default preferences. Subscription flags in a separate preference file
 * decide whether the banner is loaded and whether the interstitial is shown on exit.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_18.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_18.Clase13ActivityEntreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_18.DialogInfoClase9Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_18.pause.Pause_5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_18.pause.Pause_6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity {

    /**
     * Name of the preference file holding subscription flags; the voice and whistle settings are
     * read from the default preferences through sharedPref instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    String ejercicioName, ejercicioDesc, ejercicioNext, ejercicioGif, ejercicioVideo;
    private ProgressBar progressBar;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Exercise length in seconds; the first timer's length (times 1000) and the progress divisor
     * (times 10) are both derived from it.
     */
    private int duration;
    private TextView textView;
    /**
     * Set by every control that stops the timer; a running timer checks it on each tick and
     * cancels itself, so the controls need no direct cancel call.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen or the routine is closed; like isPaused it makes the
     * timer cancel on its next tick, and it also keeps onStop from arming a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; the continue button builds its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown; onStart then resumes it once and
     * clears the flag.
     */
    private boolean resumeOnStart = false;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Mode 0 is Context.MODE_PRIVATE; the application context is used, so the same file is read
     * whichever context calls.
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
     * A missing key reads as false, so a user with no stored flag is treated as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);
        // The name and ejercicioNext come from the same string resource; ejercicioNext is what the
        // skip-forward and finish cues speak.
        ejercicioName = getResources().getString(R.string.man_m8_15);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m8_15);
        ejercicioGif = "man_m8_15.gif";
        ejercicioVideo = "ClC3hbqmor0";
        ejercicioNext = getResources().getString(R.string.man_m8_15);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The gif is read fully into memory and handed to the view; if the asset can't be opened
        // the exception is swallowed and the view is left without an animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {}

        // Final copies let the anonymous listener below capture the values it passes as extras to
        // the detail screen.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer1 = findViewById(R.id.ejer5);
        ejer1.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info_cardview = findViewById(R.id.info);
        // Opening the detail screen only sets isPaused, so the timer stops on its next tick and
        // onStop won't arm a resume; the user restarts it with the continue button on return.
        info_cardview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent1 = new Intent(MainActivity5.this, DetailActCls.class);
                intent1.putExtra("titulo", title);
                intent1.putExtra("desc", desc);
                intent1.putExtra("gif", gif);
                intent1.putExtra("video", video);
                MainActivity5.this.startActivity(intent1);
            }
        });

        this.sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        int seconds = 35;
        // The round trip through a string leaves the value unchanged, so duration is 35.
        duration = Integer.parseInt(Integer.toString(seconds));

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno11(MainActivity5.this);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag chooses the branch: when it is true the banner is hidden and the
        // nested checks just hide it again; otherwise a banner ad is requested.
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

        ImageView continuar = findViewById(R.id.continuar);
        // Resumes by replacing the timer rather than restarting the old one; the old one is
        // cancelled first so two timers never tick together.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Built from timeRemaining: pausing with 20400 ms left restarts a 20400 ms timer
                // whose first tick shows 20 and a progress of 58 (20400 / 350).
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Porcentaje del tiempo que va
                            int progressDouble = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressDouble);
                            timeRemaining = millisUntilFinished;

                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // The default of true means the spoken cue plays unless the voz setting was turned
                // off.
                if(sharedPref.getBoolean("voz", true)){
                    String textomostrar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textomostrar);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        // Only flips isPaused; the running timer cancels itself on its next tick and timeRemaining
        // keeps the last running value for the continue button.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz", true)){
                    String textomostrar = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textomostrar);
                }
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        // Sets both flags so the timer stops and onStop won't arm a resume, speaks the pause
        // prompt plus this exercise's name, then replaces this screen with Pause_5 without a
        // transition animation.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String textomostrar = getResources().getString(R.string.pausa);
                    String textomostrar2 = ejercicioName;
                    ttsManager.initQueue(textomostrar + textomostrar2);
                }
                Intent intent3 = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(intent3);
                MainActivity5.this.overridePendingTransition(0, 0);
                MainActivity5.this.finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        // Same steps as the left control, but it speaks ejercicioNext and opens Pause_6, matching
        // what onCountdownFinish does when time runs out.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)){
                    String textomostrar = getResources().getString(R.string.pausa);
                    String textomostrar2 = ejercicioNext;
                    ttsManager.initQueue(textomostrar + textomostrar2);
                }
                Intent intent4 = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(intent4);
                MainActivity5.this.overridePendingTransition(0, 0);
                MainActivity5.this.finish();
            }
        });

        ImageView close = findViewById(R.id.buttonClose);
        // Shows the exit confirmation and pauses; if the dialog is dismissed without exiting, the
        // timer stays paused until continue is pressed.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView compartir = findViewById(R.id.buttonShare);
        // Pauses before handing the share text to the system chooser, so the countdown doesn't run
        // down while another app is in front.
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(i,"Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // Created after the listeners above are attached; they read the field only when clicked,
        // which can't happen before onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // Int multiplication, 35 * 1000 = 35000 ms, then widened to long.
        long millis = duration * 1000;

        // The first run of the countdown, with a 100 ms interval argument; the continue button
        // replaces it with a timer built from timeRemaining that uses the same tick logic.
        countDownTimer = new CountDownTimer(millis, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Porcentaje del tiempo que va
                    int progressDouble = (int) (millisUntilFinished / (duration * 10));
                    // Integer division by duration * 10 gives the remaining share as a percentage:
                    // with 35 s the divisor is 350, so 35000 ms gives 100, 17500 gives 50 and
                    // anything under 350 gives 0; the bar is drawn rotated by 180 degrees.
                    progressBar.setProgress(progressDouble);
                    timeRemaining = millisUntilFinished;

                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // Loaded here and again each time an ad closes, so a fresh request is made for the next
        // exit through the dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        /**
         * Reloads the interstitial once it has been closed.
         */
        AdListener adListener = new AdListener() {

            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        };

        // Set the AdListeners that was created above
        mInterstitialAd.setAdListener(adListener);
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the continue listener, which rebuilds the timer from timeRemaining
            // and speaks the resume cue if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown running at the moment is stopped and marked for resume; if a control
        // had already paused it, the user must press continue on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back doesn't leave directly; it opens the same exit dialog as the close button and
        // pauses the timer.
        new DialogCerrarRutina(MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached when a timer runs to zero; it empties the bar, plays the whistle and speaks the next
     * cue according to the pito and voz settings (both default true), then opens Pause_6 and
     * finishes this screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if(sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if(sharedPref.getBoolean("voz", true)){
            String textomostrar = getResources().getString(R.string.pausa);
            String textomostrar2 = ejercicioNext;
            ttsManager.initQueue(textomostrar + textomostrar2);
        }
        Intent intent2 = new Intent(this, Pause_6.class);
        startActivity(intent2);
        overridePendingTransition(0, 0);
        this.finish();
    }

    private void setUpBottomBanner() {
        // The listener's callbacks are empty, so a loaded or closed banner triggers nothing
        // further here.
        AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(request);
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
        // The banner is paused, resumed and destroyed with the activity even when the subscription
        // branch hid it.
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
     * Builds and shows the exit confirmation entirely in its constructor; callers create it and
     * keep no reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context mContex) {

            final Dialog dialog = new Dialog(mContex);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background leaves only the custom layout's own shape visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonSigir = dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the continue button only dismiss; isPaused stays true, so the
            // countdown doesn't resume by itself.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), Clase13ActivityEntreno18.class);
                    startActivity(intent);

                    // The interstitial is shown only when the monthly flag is false; the nested
                    // checks for the other plans take no action.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Setting the flag makes the running timer cancel on its next tick, so it never
                    // reaches onCountdownFinish. The dialog is then dismissed and this activity
                    // finished.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            buttonSigir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Uses the test device id; called once from onCreate and again from onAdClosed, so each closed
     * ad is followed by a new load.
     */
    private void requestNewInterstitial() {
        // Request a new ads
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

}
