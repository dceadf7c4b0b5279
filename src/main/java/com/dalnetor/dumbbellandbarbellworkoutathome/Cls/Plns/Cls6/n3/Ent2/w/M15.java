/*
 * Runs a single timed exercise screen: it shows a title, a GIF read from assets and a 45-second
 * countdown with a progress bar and a seconds label, and it can speak cues and play a whistle.
 * Pausing works through flags rather than by stopping the timer directly: pause, info, share, back
 * and close set isPaused, and the next tick cancels the timer, leaving the last value in
 * timeRemaining. The resume button then builds a new timer from that saved value. The back arrow
 * moves to P15, while the exit dialog ends the task and reopens Clase6Nivel3Entreno2. The banner
 * is loaded, and the interstitial shown, only when none of the three subscription flags kept in
 * "MyPrfDB" is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent2.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent2.Clase6Nivel3Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent2.DialogInfoClases6Nivel3Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent2.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M15 extends AppCompatActivity {

    /**
     * Private preferences file that holds the subscription flags; the voice and whistle settings
     * are read from the default preferences in sharedPref instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences sharedPref;

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref= getApplicationContext().getSharedPreferences(PREF_FILE, 0);

        return pref.edit();
    }

    /**
     * A key that was never stored reads as false, so a user with no subscription sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        return getPreferenceObject().getBoolean(key,false);
    }

    /**
     * commit() writes synchronously and returns only once the value is stored.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value){
        getPreferenceEditObject().putBoolean(key,value).commit();
    }

    /**
     * Filled in onCreate; final copies of these are what the info listener passes to DetailActCls.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private TTSManager ttsManager = null;

    /**
     * Both flags are polled by onTick; if either is true, the next tick cancels the running timer
     * instead of updating the views.
     */
    private boolean isPaused = false;

    private boolean isCanceled = false;

    /**
     * Milliseconds left as of the last tick that ran unpaused; the resume handler starts its
     * replacement timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds, also used as the progress divisor so the bar scales to 0–100.
     */
    private int duration;

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key opens the confirmation dialog instead of leaving; the timer stops on its
        // next tick because isPaused is set.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno2(M15.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z64);
        ejercicioDesc = getResources().getString(R.string.Desc_z64);
        ejercicioGif = "z64.gif";
        ejercicioVideo = "kJTcAzsC1Go";

        TextView titleTextView = findViewById(R.id.titulo);
        titleTextView.setText(ejercicioName);

        ImageView ejercicioImg = findViewById(R.id.image);
        ejercicioImg.setImageResource(R.drawable.clases_06);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole GIF is read into memory for the view; if the asset fails to open, the
            // catch leaves the view without animation and the rest of the screen still works.
            InputStream gifInputStream = getAssets().open(ejercicioGif);
            byte[] gifBytes = IOUtils.toByteArray(gifInputStream);
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout infoFrame = findViewById(R.id.info);
        infoFrame.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Opening the detail screen pauses the countdown; the user resumes it with the
                // continue button on return.
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(M15.this);
                isPaused = true;
                Intent actint1= new Intent(M15.this, DetailActCls.class);
                actint1.putExtra("titulo", title);
                actint1.putExtra("desc", desc);
                actint1.putExtra("gif", gif);
                actint1.putExtra("video", video);
                startActivity(actint1);
            }
        });

        ((ImageView) findViewById(R.id.ejer10)).setImageResource(R.drawable.ic_tool_8);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(M15.this);
        // The duration is fixed at 45 seconds, which gives a 45000 ms timer below.
        int checkBox_long = Integer.parseInt("45");
        duration = checkBox_long;

        ((ImageView) findViewById(R.id.ejer11)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ejer12)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ejer13)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ejer14)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ejer15)).setVisibility(View.GONE);

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // A true value for any one of the three subscription keys hides the banner; only when all
        // three are false does the banner load.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The old timer is cancelled before it is replaced so that two timers never tick
                // into the same views; the new one runs from the saved remainder at 100 ms ticks.
                final long AA = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(AA, 100) {
                    @Override
                    public void onTick(long millisUntilFinished){
                        if (!isPaused && !isCanceled) {
                            // Integer division truncates, so 44999 ms shows as 44.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 45 the divisor is 450: 45000 ms gives 100, 22500 gives
                            // 50, and anything under 450 gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }else{
                            cancel();
                        }

                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // Voice cues are on unless "voz" has been stored as false.
                if(sharedPref.getBoolean("voz", true)) {
                    String text20a = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text20a);
                }
            }
        });

        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz", true)) {
                    String text20b = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text20b);
                }
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Setting both flags makes the running timer cancel itself on its next tick; the
                // screen is then replaced by P15 with no transition, and finish() drops M15 from
                // the back stack.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String text20c = getResources().getString(R.string.pausa);
                    String text20c_1 = ejercicioName;
                    ttsManager.initQueue(text20c + text20c_1);
                }
                Intent intent = new Intent(M15.this, P15.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                finish();
            }
        });

        ((ImageView) findViewById(R.id.right)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(M15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        // The rotation flips the bar so it empties toward the opposite side as progress falls.
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // Created after the listeners are attached but still inside onCreate, so it exists before
        // any tap can reach initQueue.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 45 * 1000 = 45000 ms. progressBar and textView are assigned above because onTick writes
        // to them from the first tick.
        final long A = duration * 1000;
        countDownTimer = new CountDownTimer(A, 100) {
            @Override
            public void onTick(long millisUntilFinished){
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }else{
                    cancel();
                }

            }

            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // After each interstitial is closed, another is requested so the next exit has one ready;
        // the first request is made right below.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }

    /**
     * The constructor builds and shows the dialog, so creating an instance is its only use.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView close = dialog.findViewById(R.id.buttonCerrar);
            Button exit = dialog.findViewById(R.id.buttonSalir);
            Button yes = dialog.findViewById(R.id.buttonContinuar);
            close.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Dismissing leaves isPaused true, so the countdown stays stopped until
                    // continue is pressed.
                    dialog.dismiss();
                }
            });
            exit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // finishAffinity closes this activity and those below it in the task, and the
                    // plan screen is then started fresh.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno2.class));

                    // The interstitial is shown only when no subscription flag is set; isCanceled
                    // then makes any timer still running cancel on its next tick.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        // No Ads
                    } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                        // No Ads
                    } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                        // No Ads
                    } else {
                        mInterstitialAd.show();
                    }

                    isCanceled = true;
                }
            });
            yes.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Same as close: only dismisses, and the timer stays paused.
                    dialog.dismiss();
                }
            });
            dialog.show();

        }
    }

    /**
     * Called from onFinish of whichever timer is running, whether the first one or a resumed one;
     * it zeroes the views and gives the end cues.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();
        // The whistle plays unless "pito" has been stored as false, matching the default used for
        // voice.
        if(sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if(sharedPref.getBoolean("voz", true)) {
            String text21 = getResources().getString(R.string.end);
            ttsManager.initQueue(text21);
        }
    }

    /**
     * Called from onCreate only for users without a subscription.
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

    @Override
    public void onResume() {
        super.onResume();
        // The banner is looked up in onCreate, so it is non-null here; the check guards the
        // lifecycle calls anyway.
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
        // Cancels the timer so that no tick or onFinish touches views after the activity is gone.
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Used both at startup and after each interstitial is dismissed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
}
