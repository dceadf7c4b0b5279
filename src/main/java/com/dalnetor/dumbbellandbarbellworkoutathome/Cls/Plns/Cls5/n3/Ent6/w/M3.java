/*
 * Runs one timed exercise screen: it shows the exercise title, an animated GIF read from assets
 * and a 45-second countdown that drives a seconds label and a progress bar. The isPaused and
 * isCanceled flags are read by every timer tick, and once either is set the tick cancels its own
 * timer, while the continue button starts a new timer from the saved timeRemaining. When the
 * countdown ends, or the right arrow is tapped, it opens P4; the left arrow opens P3 and leaving
 * the routine opens C5N3E6. Subscription flags in the MyPrfDB preferences decide whether the
 * banner and interstitial ads appear, and the default preferences' "voz" and "pito" flags turn on
 * spoken cues and the whistle. onStop and onStart pause a running countdown and resume it when the
 * screen returns.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent6.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent6.C5N3E6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent6.DialogInfoClases5Nivel3Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent6.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent6.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M3 extends AppCompatActivity {
    /**
     * Opens the private MyPrfDB preferences file and returns a new editor, so nothing is stored
     * until the caller commits.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref;
        pref = getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return pref.edit();
    }

    /**
     * Reads the same file as the editor above; mode 0 has the same value as Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Returns the stored subscription flag for the given key, or false when the key was never
     * written.
     */
    public boolean getSubscribeItemValueFromPref(String itemPurchased) {

        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(itemPurchased, false);
    }

    /**
     * commit writes synchronously, so the flag is on disk before this method returns.
     */
    public void saveSubscribeItemValueToPref(String itemPurchased, boolean isSubscribed) {
        SharedPreferences.Editor prefEditor = getPreferenceEditObject();
        prefEditor.putBoolean(itemPurchased, isSubscribed).commit();
    }

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Assigned in onCreate after the listeners are attached; the handlers that speak use it when
     * tapped.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the exercise; a tick that sees it set cancels its timer
     * instead of updating the display.
     */
    private boolean isPaused = false;
    /**
     * Set when the user moves to another exercise or leaves the routine; continue clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining milliseconds recorded by a tick, and the starting length of the timer that
     * continue creates; it stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was actually running, so onStart resumes only that
     * case.
     */
    private boolean resumeOnStart = false;
    String ejercicioVideo,ejercicioDesc,ejercicioName,ejercicioGif;
    String ejercicioNext;
    /**
     * Countdown length in seconds, also the base of the progress calculation.
     */
    private int duration;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        // The info icon freezes the GIF and the countdown before the info dialog opens; both stay
        // stopped until continue is pressed.
        ImageView Info =findViewById(R.id.buttonInfoClases);
        Info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno6(M3.this);
            }
        });
        // Exercise data: name and description from resources, the GIF asset name, the video id and
        // the next exercise's name, which is spoken before moving on.
        ejercicioName = this.getResources().getString(R.string.z63);
        ejercicioDesc = this.getResources().getString(R.string.Desc_z63);
        ejercicioGif = "z63.gif";
        ejercicioVideo = "W-whbDygCLM";
        ejercicioNext = this.getResources().getString(R.string.z07);

        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_05);
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Loads the whole GIF into memory; if the asset cannot be opened the view stays empty
            // and the rest of the screen still works.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }
        // Final copies so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        ImageView ejer = findViewById(R.id.ejer3);
        ejer.setImageResource(R.drawable.ic_tool_8);

        LinearLayout Info1 =findViewById(R.id.info);
        Info1.setOnClickListener(new View.OnClickListener() {
         @Override
        public void onClick(View view) {
             gifImageView.stopAnimation();
             isPaused = true;
             // Pauses the exercise and passes the four values to the detail screen under the keys
             // titulo, desc, gif and video.
             Intent i = new Intent(M3.this, DetailActCls.class);
             i.putExtra("titulo", titu);
             i.putExtra("desc", des);
             i.putExtra("gif", g);
             i.putExtra("video", v);
             startActivity(i);
         }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        int res = Integer.parseInt("45");
        // 45 seconds, which the first timer turns into 45000 ms.
        duration = res;

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden only when the monthly flag is true; when it is false an ad is
        // loaded whatever the biyearly and yearly flags hold.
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
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resuming cancels the live timer and starts a fresh one from the last saved
                // remaining time, not the full duration.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Ticks every 100 ms; the timer runs for the saved remaining time, not the full 45
                // seconds.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long timeRemaining) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(timeRemaining / 1000));
                            // remaining time as a percentage of the full duration
                            int progress = (int) (timeRemaining / (duration * 10));
                            // With duration 45 the divisor is 450, so 45000 ms left gives 100,
                            // 22500 ms gives 50 and 449 ms gives 0.
                            progressBar.setProgress(progress);
                            // The tick parameter shadows the field, so the field is named through
                            // M3.this.
                            M3.this.timeRemaining = timeRemaining;
                        } else {
                            // Once a pause or cancel flag is set, this timer stops at its next
                            // tick and the label and bar keep their last values.
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // "voz" defaults to true, so the resume cue is spoken unless the user has turned
                // voice off.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The running timer is not cancelled here; it cancels itself at its next tick,
                // leaving timeRemaining where continue will pick it up.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String sn = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn);
                }
                isPaused = true;
            }
        });
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags stop the running timer at its next tick; the spoken cue joins the
                // pause string with the current exercise's name.
                isPaused = true;isCanceled=true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sn = M3.this.getResources().getString(R.string.pausa);
                    String v = ejercicioName;
                    ttsManager.initQueue(sn + v);
                }
                // Opens P3 with no transition animation and finishes this screen so it does not
                // stay on the back stack.
                Intent restart = new Intent(M3.this, P3.class);
                startActivity(restart);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same as the left arrow but announces the next exercise and opens P4, the screen
                // the countdown would reach at its end, without the whistle.
                isPaused = true;isCanceled=true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sn = M3.this.getResources().getString(R.string.pausa);
                    String v = ejercicioNext;
                    ttsManager.initQueue(sn + v);
                }
                Intent restart = new Intent(M3.this, P4.class);
                startActivity(restart);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView Close = findViewById(R.id.buttonClose);
        Close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for confirmation instead of leaving; the exercise is paused while the
                // dialog is open and only restarts through continue.
                new DialogCerrarRutina(M3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView Share = findViewById(R.id.buttonShare);
        Share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses the exercise and sends a plain-text store link through the system
                // chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + "com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                M3.this.startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn, so the bar is drawn mirrored as it drains from 100 to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // Created before the first timer starts and before any speaking button can be tapped.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // Computed as an int and then widened: 45 * 1000 = 45000 ms.
        final long millis = duration * 1000;
        // The first countdown starts as soon as the screen is created, over the full duration and
        // with no spoken cue.
        countDownTimer = new CountDownTimer(millis, 100) {
            @Override
            public void onTick(long timeRemaining) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(timeRemaining / 1000));
                    int progress = (int) (timeRemaining / (duration * 10));
                    progressBar.setProgress(progress);
                    M3.this.timeRemaining = timeRemaining;
                } else {
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId( getResources().getString( R.string.interstitial_ad_unit_id ) );
        mInterstitialAd.isLoaded();
        // Each time the interstitial is closed a new one is requested, so another ad is loading
        // for the next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }
    @Override
    protected void onStart() {
        super.onStart();
        // If onStop interrupted a running countdown, a simulated continue click restarts it from
        // timeRemaining and speaks the resume cue.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resuming; if the user had already paused, the
        // screen comes back still paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back does not leave directly; it shows the same confirmation as the close button and
        // pauses the exercise.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    private void onCountdownFinish() {
        // Clears the bar, whistles if "pito" is on (default true), announces the next exercise if
        // voice is on, then opens P4 and finishes this screen.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = M3.this.getResources().getString(R.string.pausa);
            String v = ejercicioNext;
            ttsManager.initQueue(pausa + v);
        }
            Intent restart = new Intent(M3.this, P4.class);
            startActivity(restart);
            overridePendingTransition(0, 0);
            finish();
    }
    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device; the listener's callbacks are empty.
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
    @Override
    public void onResume() {
        super.onResume();
        // Passes the activity's resume, pause and destroy to the banner so it follows this
        // screen's lifecycle.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }
    private void requestNewInterstitial() {

        // Each call builds a new request with the same test device and starts loading a fresh
        // interstitial.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mInterstitialAd.loadAd(adRequest);
    }
    /**
     * Building an instance shows the dialog at once; it has no title and a transparent window
     * background, so the layout draws its own shape.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            // The close icon and the continue button only dismiss the dialog; the countdown stays
            // paused until the screen's continue button is pressed.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens C5N3E6, shows the interstitial when the monthly flag is false, marks
                    // the countdown as canceled and finishes this screen.
                    Intent intent = new Intent(getApplicationContext(), C5N3E6.class);
                    startActivity(intent);
                        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                                getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                            }
                        } else {
                            mInterstitialAd.show();
                        }
                    // Keeps any timer that is still running from updating the display after this
                    // screen is left.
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
}
