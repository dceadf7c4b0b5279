/*
 * Runs one timed exercise screen of a workout. It shows the exercise title and an animated GIF
 * from assets, counts down 35 seconds with a reversed progress bar and a seconds label, and then
 * moves on to a pause screen. The pause, continue, info, close, share and back actions all work
 * through two shared flags, isPaused and isCanceled. Each timer tick reads these flags and cancels
 * the timer when either is set, while timeRemaining, saved on every tick, lets Continue start a
 * fresh timer where the old one stopped. onStop and onStart use resumeOnStart to suspend and
 * resume a running countdown. Voice cues and a whistle follow the "voz" and "pito" settings, and
 * ads load only when the stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.Clase10ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.DialogInfoClase16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.pause.Pause_5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.pause.Pause_6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity{
    /**
     * Exercise data set in onCreate. ejercicioNext comes from the same string resource as
     * ejercicioName and is what forward navigation and the finish announce.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private TTSManager ttsManager                               = null;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * isPaused stops the countdown at its next tick. isCanceled also marks the screen as left, so
     * onStop will not arm an automatic resume.
     */
    private boolean isPaused                                    = false;
    private boolean isCanceled                                  = false;
    private int duration;
    /**
     * Milliseconds left as of the last tick that ran, and the length Continue restarts from. It
     * stays 0 until the first tick, so Continue pressed before then starts a zero-length timer
     * that finishes at once.
     */
    private long timeRemaining                                  = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, and consumed once by the next onStart.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    private com.google.android.gms.ads.AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Subscription flags live in this named file, separate from the default preferences that hold
     * the voice and whistle settings.
     */
    public final static String PREF_FILE                        = "MyPrfDB";
    public final static String DEVICE_ID                        = "899ABEC6DA55F3824DEA401D5FBA9793";
    private SharedPreferences sharedPref;

    /**
     * Mode 0 is the private mode, so the reader and editor helpers use the same file of this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,
                0);
        return pref.edit();
    }

    /**
     * An item never saved reads as false, meaning not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        return getPreferenceObject().getBoolean(itemName, false);
    }

    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        // commit writes synchronously, so the flag is stored when this returns.
        getPreferenceEditObject().putBoolean(itemName, value).commit();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.barra_m3_1);
        ejercicioDesc=getResources().getString(R.string.Desc_barra_m3_1);
        // Asset name loaded below. ejercicioVideo is only passed on to the detail screen.
        ejercicioGif = "barra_m3_1.gif";
        ejercicioVideo = "UXKtMxFOe6M";
        ejercicioNext = getResources().getString(R.string.barra_m3_1);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_16);

        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF is read into memory and handed to the view as bytes. If the asset can't be
        // opened, the view stays empty and the rest of the screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Final copies so the anonymous listener can capture them.
        final String titulo = ejercicioName;
        final String desc=ejercicioDesc;
        final String gif=ejercicioGif;
        final String video=ejercicioVideo;

        ImageView tool = findViewById(R.id.ejer5);
        tool.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info =  findViewById(R.id.info);
        // Opening the details only sets the pause flag, and the timer cancels itself on its next
        // tick. Because isPaused is already set, onStop won't arm a resume, so on return the user
        // restarts with Continue.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent myintent = new Intent(MainActivity5.this, DetailActCls.class);
                myintent.putExtra("titulo", titulo);
                myintent.putExtra("desc", desc);
                myintent.putExtra("gif", gif);
                myintent.putExtra("video", video);
                startActivity(myintent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Exercise length in seconds; 35 gives a 35000 ms countdown below.
        duration = Integer.parseInt("35");

        ImageView InfoB=findViewById(R.id.buttonInfoClases);
        InfoB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClase16(MainActivity5.this);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag picks the branch. When it is true the banner is hidden; otherwise
        // a banner ad is requested. The nested checks set the same visibility again.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        ImageView continuar= findViewById(R.id.continuar);
        // Resumes by building a new timer of length timeRemaining rather than restarting the old
        // one. onStart also triggers this for auto-resume.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                final long remainingTime = timeRemaining;

                // Cancelling the previous timer keeps two timers from ticking and writing
                // timeRemaining at the same time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTime, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration * 10 is one percent of the full length in ms. With 35 s
                            // that is 350 ms per percent, so 17500 ms left gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // Voice cues default to on when the setting was never stored.
                boolean isAllowed = sharedPref.getBoolean("voz", true);
                if (isAllowed){
                    String myString =getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(myString);
                }
            }
        });

        ImageView pausa= findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pause doesn't cancel the timer itself. The next onTick, within about 100 ms,
                // sees isPaused and cancels, and the last saved timeRemaining is what Continue
                // resumes from.
                gifImageView.stopAnimation();

                boolean isAllowed = sharedPref.getBoolean("voz", true);
                if (isAllowed){
                    String myString =getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(myString);
                }

                isPaused = true;
            }
        });

        ImageView left= findViewById(R.id.left);
        // Goes back: both flags are set so the timer cancels itself, then Pause_5 replaces this
        // screen with no transition animation.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                boolean isAllowed = sharedPref.getBoolean("voz", true);
                if (isAllowed) {
                    String prev=getResources().getString(R.string.pausa);
                    String myString = ejercicioName;
                    // The pause phrase and exercise name are joined with no separator added.
                    ttsManager.initQueue(prev+myString);
                }

                Intent intent=new Intent(MainActivity5.this, Pause_5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right= findViewById(R.id.right);
        // Skips forward to Pause_6, the same target as a natural finish but without the whistle.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                boolean isAllowed = sharedPref.getBoolean("voz", true);
                if (isAllowed) {
                    String prev=getResources().getString(R.string.pausa);
                    String myString = ejercicioNext;
                    ttsManager.initQueue(prev+myString);
                }

                Intent intent=new Intent(MainActivity5.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView cerrarR= findViewById(R.id.buttonClose);
        cerrarR.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog is built and shown by its constructor and does not block, so the
                // flags below are set while it is on screen.
                new DialogCerrarRutina(MainActivity5.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share= findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // The 180-degree rotation makes the bar shrink from the other side as progress falls from
        // 100 to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created before any click can arrive. Every listener that speaks relies on it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 * 1000 = 35000 ms for the default duration.
        int timeDurationCountdown_milli = duration * MainActivity5.MILLIS_OF_A_SECOND;

        // Ticks every 100 ms. The views used in the callbacks are assigned above this point, so
        // the first tick can use them.
        countDownTimer = new CountDownTimer(timeDurationCountdown_milli, 100) {
            public void onTick(long millisUntilFinished) {

                if (isPaused || isCanceled) {
                    cancel();
                } else {

                    // Seconds are truncated, so 34999 ms shows 34.
                    textView.setText(String.valueOf(millisUntilFinished / MILLIS_OF_A_SECOND));
                    // remaining time as a percentage of the full duration
                    int progress = (int) (millisUntilFinished /(duration * MILLIS_OF_A_SECOND/100));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // One interstitial is kept loading. After each one closes, a new one is requested, so the
        // exit dialog has one to show.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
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
        // This also runs on the first start, when resumeOnStart is false, so only the animation
        // starts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the Continue listener, which restarts from timeRemaining and speaks the
            // resume cue if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown still running is armed for resume. One the user paused or left stays
        // paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back never closes the screen directly; leaving goes through the dialog's exit button.
        new DialogCerrarRutina(MainActivity5.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from onFinish of either timer. It empties the bar, plays the whistle and voice cue
     * per settings, then replaces this screen with Pause_6.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        boolean isWhistleAllowed = sharedPref.getBoolean("pito", true);
        if (isWhistleAllowed) {
            SoundPool.playWhistle(getApplicationContext());
        }

        boolean isAllowed = sharedPref.getBoolean("voz", true);
        if (isAllowed) {
            String prev=getResources().getString(R.string.pausa);
            String myString = ejercicioNext;
            ttsManager.initQueue(prev+myString);
        }

        Intent intent=new Intent(MainActivity5.this, Pause_6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * The request registers DEVICE_ID as a test device. The listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }
        });
    }

    public void onResume() {
        super.onResume();
        // The banner is looked up in onCreate before these callbacks run, so it is null only if
        // the layout lacks that view.
        if (this.mBottomBanner != null) {
            this.mBottomBanner.resume();
        }
    }

    public void onPause() {
        super.onPause();
        if (this.mBottomBanner != null) {
            this.mBottomBanner.pause();
        }
    }

    public void onDestroy() {
        super.onDestroy();
        if (this.mBottomBanner != null) {
            this.mBottomBanner.destroy();
        }
    }

    /**
     * Also called from onAdClosed, so a fresh ad starts loading after each one is shown.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Used by the first timer. The Continue timer folds the same factor into duration * 10.
     */
    private static final int MILLIS_OF_A_SECOND = 1000;

    /**
     * Confirmation dialog for leaving the workout. The close icon and the continue button only
     * dismiss it, which leaves the timer paused until the screen's Continue control is used.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView imageView=dialog.findViewById(R.id.buttonCerrar);
            Button exit=dialog.findViewById(R.id.buttonSalir);
            Button ok=dialog.findViewById(R.id.buttonContinuar);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit opens the workout overview, shows the interstitial unless the monthly
                    // flag is set, then marks the screen canceled and finishes it.
                    Intent intent = new Intent(getApplicationContext(), Clase10ActivityEntreno3.class);
                    startActivity(intent);

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Setting isCanceled keeps onStop from arming a resume while the activity
                    // finishes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
