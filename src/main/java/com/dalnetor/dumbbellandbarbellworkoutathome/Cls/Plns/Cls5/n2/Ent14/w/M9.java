/*
 * Runs one timed exercise screen of a workout sequence: it shows the exercise title and an
 * animated GIF, counts down 35 seconds on a label and a progress bar, then whistles, announces the
 * next exercise and opens the following screen. Info, pause, share, close and back actions set
 * isPaused, and the running timer cancels itself on its next tick, leaving the last remaining time
 * in timeRemaining. The continue button then starts a fresh timer from that value. onStop and
 * onStart use resumeOnStart to stop and later restart a running countdown. Banner and interstitial
 * ads load unless the monthly subscription flag in a private preferences file is set, while voice
 * and whistle cues follow flags in the default preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.C5N2E14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.DialogInfoClases5Nivel2Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent14.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M9 extends AppCompatActivity {

    /**
     * Private preferences file that holds the subscription flags; it is separate from the default
     * preferences read for the "voz" and "pito" settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never saved, so a device with no stored flags counts as
     * unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(key, false);
    }

    /**
     * commit() writes synchronously, so a read made right after this call sees the new value.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value){
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(key, value);
        editor.commit();
    }

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref ;
    /**
     * Countdown length in seconds; it is also the base of the progress divisor in onTick.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;
    /**
     * isPaused and isCanceled are polled on every timer tick; either one being true makes the
     * timer cancel itself instead of updating the views.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick; it is the start value when the continue button builds
     * a new timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, and cleared by onStart before the
     * countdown resumes.
     */
    private boolean resumeOnStart = false;
    private InterstitialAd mInterstitialAd;


    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;


    /**
     * Passed to addTestDevice in both the banner and the interstitial requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        final Context context = this;
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the GIF and setting isPaused halts the countdown at its next tick; it
                // stays stopped until the continue button is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                /* Dialog */
                new DialogInfoClases5Nivel2Entreno14(context);
            }
        });

        // Exercise data for this screen: gif names an asset file, and video is only forwarded to
        // the detail screen.
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";
        ejercicioNext = getResources().getString(R.string.z38);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read from assets into memory; if an IOException occurs, the view is
        // left without frames and setup continues.
        try {
            InputStream inputStream2 = getAssets().open(ejercicioGif);
            byte[] bytes2 = IOUtils.toByteArray(inputStream2);
            gifImageView.setBytes(bytes2);
            gifImageView.startAnimation();
        } catch (IOException ex) {}

        // Final copies so the anonymous click listener below can capture them.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ImageView ejer1 = (ImageView) findViewById(R.id.ejer9);
        ejer1.setImageResource(R.drawable.ic_tool_8);
        LinearLayout lay1 = (LinearLayout) findViewById(R.id.info);
        lay1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Hands the title, description, GIF asset name and video id to the detail screen
                // as string extras.
                Intent intent = new Intent(M9.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 35 seconds, giving a 35000 ms first countdown.
        duration = Integer.parseInt("35");

        /********Bottom Banner******/
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Every branch that hides the banner requires the monthly flag, so the banner is hidden
        // exactly when that flag is stored as true; otherwise an ad is requested.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId) ) {
            mBottomBanner.setVisibility(View.GONE);
        }else if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)&& getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        }else if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)&& getSubscribeItemValueFromPref(SubsActivity.biyearlyId)&& getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        }else {
            setUpBottomBanner();
        }

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resumes from the pause state: it clears both flags so that the new timer's ticks
                // are not cancelled.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long remainingTime = timeRemaining;
                // Cancelling any previous timer keeps a single countdown writing to the label, the
                // bar and timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division truncates, so 34999 ms shows 34.
                            long second = (millisUntilFinished / 1000);
                            textView.setText(String.valueOf(second));
                            // Progress is milliseconds divided by duration times 10, which is 350
                            // here: 35000 ms gives 100, 17500 ms gives 50, and anything under 350
                            // ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // Voice cues default to on when the "voz" setting was never saved.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The timer is not cancelled here; the next tick, within 100 ms, sees isPaused and
                // cancels it, so timeRemaining keeps the value from the last completed tick.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
                isPaused = true;
            }
        });


        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags stops the running timer, and because isPaused is already true
                // when this activity stops, onStop does not schedule a resume.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    // The previous-screen cue speaks this screen's own exercise name, not the next
                    // one.
                    String ejercicioNext = ejercicioName;
                    ttsManager.initQueue(pausa + ejercicioNext);
                }
                Intent intent = new Intent(M9.this, P9.class);
                startActivity(intent);
                // Passing 0, 0 suppresses the transition animation, so the screens swap in place;
                // finish() removes this screen from the back stack.
                M9.this.overridePendingTransition(0, 0);
                M9.this.finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same as the left arrow, but it announces and opens the next exercise screen,
                // matching what happens when the countdown ends.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicioNext = M9.this.ejercicioNext;
                    ttsManager.initQueue(pausa + ejercicioNext);
                }
                Intent intent = new Intent(M9.this, P10.class);
                startActivity(intent);
                M9.this.overridePendingTransition(0, 0);
                M9.this.finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor, so creating the object is
                // enough; the countdown is paused behind it.
                DialogCerrarRutina dialog = new DialogCerrarRutina(M9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares a fixed store-page text through the system chooser; the countdown stays
                // paused until the user presses continue.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String body = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, body);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees flips the direction in which it fills and drains.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // The TTS manager is created before onCreate returns, so the click handlers above find it
        // set when they call initQueue.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 × 1000 = 35000 ms with a tick every 100 ms; this first timer uses the same tick logic
        // as the one built by the continue button.
        long timerDuration = duration*1000;
        countDownTimer = new CountDownTimer(timerDuration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    long second = (millisUntilFinished / 1000);
                    textView.setText(String.valueOf(second));
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }
            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        /* Full Ads  */
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Reloading on close gives the next show() call a new ad.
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
        gifImageView.startAnimation();
        // The flag is cleared first, then the continue click is simulated, which rebuilds the
        // timer from timeRemaining and speaks the resume cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked for resume; a countdown the user
        // paused or cancelled stays stopped after the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the close-routine confirmation instead of leaving, and pauses the countdown
        // meanwhile.
        DialogCerrarRutina dialog = new DialogCerrarRutina(M9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // The last tick can leave a value above zero (for example 1 at 400 ms left), so the bar is
        // zeroed explicitly.
        progressBar.setProgress(0);
        // Whistle and voice each default to on when their setting was never saved.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String ejercicioNext = M9.this.ejercicioNext;
            ttsManager.initQueue(pausa + ejercicioNext);
        }
        // Countdown completion leads to the same next screen as the right arrow.
        Intent intent = new Intent(M9.this, P10.class);
        startActivity(intent);
        M9.this.overridePendingTransition(0, 0);
        M9.this.finish();
    }

    /**
     * Method used to Set Bottom Banner
     */
    private void setUpBottomBanner() {
        // Built only when the subscription check in onCreate falls through to its final branch.
        AdRequest adRequest1 = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest1);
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
        // The banner lifecycle calls are forwarded only when the banner view was found.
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
     * Create Full Ad request
     */
    private void requestNewInterstitial() {
        // Called once from onCreate and again after each interstitial is closed.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Confirmation dialog for leaving the routine; the constructor wires up the three buttons and
     * shows the dialog immediately.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable means back or a touch outside dismisses the dialog, like the close and
            // continue buttons; in each of these cases the countdown stays paused.
            dialog.setCancelable(true);
            // A transparent window background lets the shape of the custom layout show instead of
            // the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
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

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the routine's overview screen, shows the interstitial under the same
                    // monthly-flag rule as the banner, then finishes this screen.
                    context.startActivity(new Intent(getApplicationContext(), C5N2E14.class));
                    /* Interstitial only without a subscription */
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId) ) {
                    }else if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)&& getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                    }else if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)&& getSubscribeItemValueFromPref(SubsActivity.biyearlyId)&& getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    }else {
                        mInterstitialAd.show();
                    }
                    // isCanceled stops the timer for good and keeps onStop from scheduling a
                    // resume while the screen finishes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog; the countdown restarts only when the user presses
                    // the continue button.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

}
