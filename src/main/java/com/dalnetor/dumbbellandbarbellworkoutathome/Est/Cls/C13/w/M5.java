/*
 * Runs one timed exercise screen. It loads the exercise text and a GIF from assets, counts 25
 * seconds down on a progress bar and a timer label, then opens P6 with an optional whistle and
 * spoken cue. Resuming cancels the current CountDownTimer and builds a new one. Pausing only sets
 * isPaused or isCanceled; the next tick sees the flag, cancels itself and keeps its last remaining
 * time in timeRemaining. onStop and onStart use resumeOnStart to halt a running countdown while
 * hidden and restart it on return. Subscription flags in MyPrfDB decide whether banner and
 * interstitial ads appear, while voice and whistle settings come from the default preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C13.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C13.C13Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C13.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C13.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M5 extends AppCompatActivity {
    /**
     * Shared preferences file holding the subscription flags
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Both helpers go through the application context, so they open the same MyPrfDB file
     * whichever activity calls them. This store is separate from the default preferences read into
     * sharedPref.
     */
    private SharedPreferences getPreferenceObject(){
        return this.getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        return this.getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).edit();
    }

    /**
     * Returns false for a key that was never written, so a user with no stored flag counts as not
     * subscribed and gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(key, false);
    }
    /**
     * commit() writes synchronously, before this method returns.
     */
    public void  saveSubscribeItemValueToPref(String key, boolean value){
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(key, value);
        editor.commit();
    }
    private ProgressBar progressBar;
    private TextView textView;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Passed to addTestDevice in both the banner and the interstitial ad requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Set once in onCreate: display name, description, GIF asset file name, video id and the name
     * of the following exercise. The following exercise's name is spoken whenever this screen
     * moves on to P6.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    ImageView ejer8, ejer9,ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Countdown length in seconds; also the base of the divisor that maps remaining milliseconds
     * to progress.
     */
    private int duration;
    /**
     * isPaused makes the running timer stop on its next tick, and the continue button clears it.
     * isCanceled is set before leaving through left, right or the exit dialog.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that updated the view; the continue button starts a
     * new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, so onStart restarts it once.
     */
    private boolean resumeOnStart = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = this.getResources().getString(R.string.est_25);
        ejercicioDesc = this.getResources().getString(R.string.Desc_est_25);
        ejercicioGif = "est_25.gif";
        ejercicioVideo ="wuLLSJ11SNY";
        ejercicioNext = this.getResources().getString(R.string.est_49);

        ejer8 = (ImageView) findViewById(R.id.ejer8);
        ejer8.setVisibility(View.GONE);
        ejer9 = (ImageView) findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);
        ejer10 = (ImageView) findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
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


        ImageView mImageView = (ImageView) findViewById(R.id.image);
        mImageView.setImageResource(R.drawable.est_clases_13);

        TextView mTextViewTitulo = (TextView) findViewById(R.id.titulo);
        mTextViewTitulo.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // GifImageView takes the whole GIF as a byte array, so the asset is read fully into
        // memory; the animation starts before the timer is created.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] byteArray = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(byteArray);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // The exercise is shown without animation if the asset can't be read
        }
        // Local copies captured by the info listener below.
        String title = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        ImageView mImageViewSvg5 = (ImageView) findViewById(R.id.ejer5);
        mImageViewSvg5.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen pauses through isPaused without setting resumeOnStart. onStop
        // then sees isPaused already true, so on return the timer stays paused until continue is
        // pressed.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i=new Intent(M5.this,DetailActCls.class);
                i.putExtra("titulo", title);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // With 25 seconds, millisInFuture becomes 25000 and each progress step below spans
        // duration*10 = 250 ms.
        duration = Integer.parseInt("25");
        mBottomBanner  = (AdView)findViewById(R.id.av_bottom_banner);
        // The banner stays hidden whenever the monthly flag is true, whatever the biyearly and
        // yearly flags hold; only without it is the banner loaded.
        if(this.getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(this.getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(this.getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }

        } else {
            setUpBottomBanner();
        }

        ImageView mImageView8 = (ImageView) findViewById(R.id.continuar);
        // Resume cancels any existing timer before building a new one from timeRemaining. If pause
        // and continue come within one tick, the old timer has not yet cancelled itself; without
        // this cancel, clearing isPaused would leave two timers updating the view.
        mImageView8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long l) {
                        // A tick arriving after pause or cancel stops the timer instead of
                        // updating, so the label, the bar and timeRemaining freeze at the previous
                        // tick's values.
                        if (!isPaused && !isCanceled) {
                            // Whole seconds, truncated: l = 24900 shows 24, and the last 999 ms
                            // show 0.
                            textView.setText(String.valueOf(l / 1000));
                            // Progress runs from 100 down to 0. With duration 25 the divisor is
                            // 250, so l = 25000 gives 100, l = 12500 gives 50 and l = 240 gives 0.
                            int seconds = (int) (l / (duration * 10));
                            progressBar.setProgress(seconds);
                            timeRemaining = l;
                        } else {
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // The voice cue plays unless the "voz" preference is stored as false.
                if (sharedPref.getBoolean("voz", true)) {
                    String s = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(s);
                }
            }
        });

        ImageView mImageView9 = (ImageView) findViewById(R.id.pausa);
        // Pause sets only isPaused. The timer cancels itself on its next tick, and timeRemaining
        // keeps the value from the tick before.
        mImageView9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {

                    String s = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(s);
                }
                isPaused = true;
            }
        });
        ImageView mImageView10 = (ImageView) findViewById(R.id.left);
        // Going back to P5 speaks the current exercise's name, while the forward paths speak the
        // next one.
        mImageView10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled=true;
                if (sharedPref.getBoolean("voz", true)) {
                    String s = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(s+ejercicioName);
                }
                Intent i=new Intent(M5.this,P5.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView mImageView11 = (ImageView) findViewById(R.id.right);
        // Skipping forward opens the same P6 screen as onCountdownFinish, with the same spoken
        // cue.
        mImageView11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled=true;
                if (sharedPref.getBoolean("voz", true)) {
                    String s = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(s+ejercicioNext);
                }
                Intent i=new Intent(M5.this,P6.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView mImageView12 = (ImageView) findViewById(R.id.buttonClose);
        // Shows the exit dialog and pauses. Dismissing the dialog does not resume, so the user
        // presses continue to go on.
        mImageView12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(M5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView mImageView13 = (ImageView) findViewById(R.id.buttonShare);
        // Sharing pauses the countdown the same way the info button does, without resumeOnStart.
        mImageView13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated by 180 degrees, the bar is drawn mirrored as it drains from 100 to 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);


        // Every listener that speaks runs only after onCreate returns, so creating the TTSManager
        // here, below them, is early enough. The initial timer is also created after it.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        int millisInFuture = duration * 1000;
        // Initial countdown of millisInFuture milliseconds, with the same tick and finish logic as
        // the resume timer. It starts here, before the interstitial setup.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long l) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(l / 1000));
                    int seconds = (int) (l / (duration * 10));
                    progressBar.setProgress(seconds);
                    timeRemaining = l;
                } else {
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        // The interstitial uses the application context. Its listener starts a fresh load after
        // each close, so another ad is requested for the next exit.
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        mInterstitialAd.setAdUnitId(this.getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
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
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(M5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Building an instance shows the dialog at once, and no reference to it is kept. The close
     * icon and continue button only dismiss it, leaving the countdown paused.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so Back or a touch outside also dismisses it without leaving the screen.
            dialog.setCancelable(true);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView oImageViewClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button oButtonCerrar = (Button) dialog.findViewById(R.id.buttonSalir);
            Button oButtonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            oImageViewClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            oButtonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens C13Act and finishes this activity. isCanceled then stops its timer, so
                    // it cannot move on to P6 in the background.
                    startActivity(new Intent(getApplicationContext(), C13Act.class));
                    // The interstitial is shown only when the monthly flag is false; the biyearly
                    // and yearly reads do not affect this choice.
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }

                    } else {
                        mInterstitialAd.show();
                    }
                    isCanceled=true;
                    dialog.dismiss();
                    finish();
                }
            });
            oButtonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

    }
    /**
     * Runs when the countdown ends without being cancelled. It clears the bar and plays the
     * whistle unless "pito" is stored as false. It then speaks the next exercise's name and
     * replaces this screen with P6 without a transition animation.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String s = getResources().getString(R.string.pausa);
            ttsManager.initQueue(s+ejercicioNext);
        }
        Intent i=new Intent(M5.this,P6.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Reached only when the monthly flag is false; both listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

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
    /** Called when leaving the activity */
    @Override
    public void onPause() {
        // The banner gets pause, resume and destroy calls even when hidden for subscribers, since
        // the view is still assigned in onCreate.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Called once from onCreate and again after each interstitial is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
}
