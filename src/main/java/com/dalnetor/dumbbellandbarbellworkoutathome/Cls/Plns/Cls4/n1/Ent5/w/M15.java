/*
 * Runs one timed exercise screen: it shows the exercise title, an animated GIF read from assets,
 * and a 40-second countdown drawn as whole seconds plus a rotated progress bar. The countdown is a
 * CountDownTimer whose unpaused ticks store the remaining millis in timeRemaining. Most controls
 * stop the countdown by setting isPaused so the next tick cancels the timer, and the continue
 * button builds a new timer from timeRemaining. Spoken cues go through TTSManager and the end
 * whistle through SoundPool, gated by the "voz" and "pito" default preferences. Banner and
 * interstitial ads appear only when the monthly subscription flag in "MyPrfDB" is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent5.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent5.C4N1E5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent5.DialogInfoClases4Nivel1Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent5.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Every listener below runs after onCreate returns, so fields such as ttsManager, progressBar and
 * textView are already assigned when a click or tick reaches them.
 */
public class M15 extends AppCompatActivity {

    /**
     * Built in onCreate, reloaded after each close, and shown only from the exit button of the
     * close dialog when the monthly flag is false.
     */
    private InterstitialAd mInterstitialAd;

    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length of the exercise in seconds. It is used both to build the first timer's millis and as
     * the progress divisor, so changing it rescales both.
     */
    private int duration;
    private GifImageView gifImageView;
    /**
     * Read by every onTick. When either flag is true at a tick, that timer cancels itself, so a
     * pause lands within one 100 ms tick.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Holds 0 until the first unpaused tick, then the last seen millis; the continue button
     * restarts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Default shared preferences holding the "voz" and "pito" switches, both treated as on when
     * absent.
     */
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Separate private preferences file (mode 0) that holds the subscription booleans read by the
     * ad checks.
     */
    public static final String PREF_FILE= "MyPrfDB";
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * An id that was never stored reads as false, which counts as not subscribed and keeps the ads
     * on.
     */
    public boolean getSubscribeItemValueFromPref(String p) {
        return getPreferenceObject().getBoolean(p, false);
    }

    /**
     * commit writes synchronously, so a read right after this sees the new value.
     */
    public void saveSubscribeItemValueToPref(String p , boolean v) {
        getPreferenceEditObject().putBoolean(p, v).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView btnInfo;
        btnInfo = findViewById(R.id.buttonInfoClases);
        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses the GIF and the countdown before showing the info dialog; only the
                // continue button restarts them.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel1Entreno5(M15.this);

            }
        });


        // These four values describe the exercise and are handed to the detail screen as intent
        // extras.
        ejercicioName  = getResources().getString(R.string.z75);
        ejercicioDesc  = getResources().getString(R.string.Desc_z75);
        ejercicioGif = "z75.gif";
        ejercicioVideo = "sFNgGBd9M7w";


        // Local copies so the anonymous info listener can capture them.
        String titu = ejercicioName;
        String des = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        TextView titulo;
        titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        LinearLayout info;
        info = findViewById(R.id.info);
        ImageView img, mano;
        img = findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_04);
        mano = findViewById(R.id.ejer15);
        mano.setImageResource(R.drawable.ic_tool_8);


        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF into memory. On IOException the view stays empty, and the timer and
        // buttons still work.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Reassigns the same default preferences already set below, so it does not change
                // which switches are read.
                sharedPref = PreferenceManager.getDefaultSharedPreferences(M15.this);
                isPaused = true;
                Intent i = new Intent(M15.this, DetailActCls.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Gives 40 seconds, which later becomes 40 000 ms for the first timer.
        duration = Integer.parseInt("40");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        //Check if Consumed for not display AD.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            //hide ads here.
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                //hide ads here.
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    //hide ads here.
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            //Load normal ad if user unsubscribed or doesn't purchase.
            setUpBottomBanner();
        }


        ImageView continuar;
        continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resumes the animation and clears both flags before the new timer exists, so its
                // first tick is not cancelled.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false; // Reset cancel flag
                // A new timer picks up from the millis saved by the previous one, which is
                // cancelled first.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // For example, pausing at 23 400 ms restarts a timer of 23 400 ms, so the display
                // continues from 23.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) { // Check if not paused and not canceled
                            // Integer division truncates, so 39 999 ms shows 39 and anything below
                            // 1 000 ms shows 0.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 40 the divisor is 400, so 40 000 ms gives 100, 20 000
                            // ms gives 50 and 0 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();

                    }
                };
                countDownTimer.start();


                    // The resume cue is spoken only when the "voz" switch is on or unset.
                    if (sharedPref.getBoolean("voz", true)) {
                        String resumen = getResources().getString(R.string.sn_weiter);

                        ttsManager.initQueue(resumen);
                    }


            }
        });

        ImageView pausa;
        pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String resumen = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(resumen);
                }

                // Does not cancel the timer directly. The next tick sees the flag and cancels,
                // leaving timeRemaining at the last unpaused value.
                isPaused = true;
            }
        });

        final ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set flags indicating that the activity is paused and canceled
                isPaused = true;
                // Makes the running timer cancel itself on its next tick, so it stops updating
                // views while this screen is being left.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String resumen = getResources().getString(R.string.pausa);
                    String Nombre = ejercicioName;
                    ttsManager.initQueue(resumen + Nombre);
                }

                // Go back to P15
                Intent intent = new Intent(M15.this, P15.class);
                // Opens P15 with no transition, and finish removes this screen so back does not
                // return to it.
                startActivity(intent);

                // Finish the current activity
                overridePendingTransition(0, 0);

                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        // The forward arrow is hidden on this screen, leaving only the backward one.
        right.setVisibility(View.GONE);
        ImageView buttonClose;

        buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the exit confirmation and pauses the countdown behind it.
                new DialogCerrarRutina(M15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent=new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // Shares a plain-text store link through the system chooser after pausing the
                // workout.
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));

            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so it drains from the opposite side as progress
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Created before the timer starts, so the first onFinish or voice cue finds an initialised
        // manager.
        ttsManager.init(M15.this);

        // Initialize CountDownTimer
        long durationMillis = duration * 1000;
        // Ticks every 100 ms. Its tick body matches the one built by the continue button.
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) { // Check if not paused and not canceled
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        };
        // The countdown begins as soon as the screen is created, with no separate start action.
        countDownTimer.start();

        //initialize AD
        mInterstitialAd = new InterstitialAd(getApplicationContext());

        //set AD unit id
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        // Requesting a new ad on close keeps one loading for the next exit.
        AdListener adListener = new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        };
        mInterstitialAd.setAdListener(adListener);
        requestNewInterstitial();
    }
    @Override
    protected void onStart() {
        super.onStart();
        // onStart and onStop touch only the animation. The countdown keeps ticking while the
        // screen is not visible.
        gifImageView.startAnimation();
    }
    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();

    }
    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour: back opens the exit dialog and pauses instead of
        // leaving.
        new M15.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Reached from either timer's onFinish. It empties the bar, shows the end text, and plays the
     * whistle and voice cue, each per its switch, defaulting to on.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String resumen = getResources().getString(R.string.end);
            ttsManager.initQueue(resumen);
        }
    }
    /**
     * Non-static inner class so its buttons can call the activity's finishAffinity, startActivity
     * and preference helpers. Constructing it shows the dialog.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap dismisses it. isPaused stays true, so the
            // countdown stays stopped until continue is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar;
            Button buttonSalir, buttonContinuar;
            buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            buttonSalir = dialog.findViewById(R.id.buttonSalir);
            buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Closes this task's activities, then opens the C4N1E5 screen.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C4N1E5.class));

                    //Check if Consumed for not display AD.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        //Display ad in case of unscribed.
                        mInterstitialAd.show();
                    }

                    // Makes any running timer cancel itself at its next tick once the screen is
                    // being left.
                    isCanceled = true; // Set flag to cancel countdown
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
    private void setUpBottomBanner() {
        // Each banner load builds a request that registers DEVICE_ID as a test device.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdLoaded() {

            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // mBottomBanner is assigned in onCreate, so this check covers lifecycle calls reached
        // before that assignment.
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
        // Stops the current timer so no tick or finish callback touches views after destruction.
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    private void requestNewInterstitial() {
        // Uses the same test-device request as the banner and is called once from onCreate and
        // again after each close.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
}
