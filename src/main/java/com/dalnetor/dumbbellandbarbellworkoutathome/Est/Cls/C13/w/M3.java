/*
 * Runs one timed exercise screen: it shows the exercise title and a looping GIF read from assets,
 * counts down 25 seconds with a number and a progress bar, and then moves on to P4. The countdown
 * state lives in the isPaused, isCanceled and timeRemaining fields. Most handlers only set these
 * flags, and the running CountDownTimer then cancels itself on its next tick. The continue button,
 * and onStart after an interrupted stop, build a fresh timer from the last remaining time. Spoken
 * cues and a whistle depend on default preferences, while the ads depend on subscription flags
 * kept in a separate preferences file.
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C13.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Est.Cls.C13.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M3 extends AppCompatActivity {
    /**
     * Eight views from the shared layout, all hidden by onCreate on this screen.
     */
    ImageView ejer8,ejer9,ejer10,ejer11,ejer12,ejer13,ejer14,ejer15;
    /**
     * Set once in onCreate; ejercicioNext is the name spoken by the right button and when the
     * countdown finishes.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioNext;
    String ejercicioVideo;
    private AdView mBottomBanner;
    /**
     * Private preferences file holding only the subscription flags; the voice and whistle switches
     * are read from the default preferences in sharedPref instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences sharedPref;
    private InterstitialAd mInterstitialAd;
    /**
     * Exercise length in seconds: the first timer runs duration * 1000 ms, and the progress math
     * divides by duration * 10 so that a full run maps to 100.
     */
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * isPaused is set by pause, info, share, the close dialog and onStop; isCanceled is set only
     * when leaving the screen. Either one makes the next tick cancel the timer, and only the
     * continue button clears both.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; continue restarts from it, so the
     * time between that tick and the pause is counted again.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was really running, so onStart resumes it; a screen the
     * user had already paused stays paused on return.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Keys that were never saved read as false, so a missing flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        getPreferenceEditObject().putBoolean(item, value).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so rotating the device never recreates the activity and starts a new
        // 25 second countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        ejercicioName=getResources().getString(R.string.est_22);
        ejercicioDesc=getResources().getString(R.string.Desc_est_22);
        // The asset name and the video id are also passed to the detail screen in the info intent.
        ejercicioGif="est_22.gif";
        ejercicioVideo="eDT5JzUUG2M";
        ejercicioNext=getResources().getString(R.string.est_24);
        ejer8=findViewById(R.id.ejer8);
        ejer8.setVisibility(View.GONE);
        ejer9=findViewById(R.id.ejer9);
        ejer9.setVisibility(View.GONE);
        ejer10=findViewById(R.id.ejer10);
        ejer10.setVisibility(View.GONE);
        ejer11=findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12=findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13=findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14=findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15=findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);
        ImageView imagen= findViewById(R.id.image);
        imagen.setImageResource(R.drawable.est_clases_13);
        TextView titulo= findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF is read fully into memory and handed to the view as bytes; if the asset cannot
        // be opened the view gets no bytes and the countdown still starts.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }
        // Final copies so the anonymous info listener can capture them.
        final String titu=ejercicioName;
        final String des= ejercicioDesc;
        final String gifName= ejercicioGif;
        final String videoId= ejercicioVideo;
        ImageView tools = findViewById(R.id.ejer3);
        tools.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info= findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the details pauses the countdown; because isPaused is already true when
                // onStop runs, the screen stays paused after returning until continue is pressed.
                gifImageView.stopAnimation();
                isPaused=true;
                Intent intent = new Intent(M3.this,DetailActCls.class);
                intent.putExtra("titulo",titu);
                intent.putExtra("desc",des);
                intent.putExtra("gif",gifName);
                intent.putExtra("video",videoId);
                M3.this.startActivity(intent);
            }
        });
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration=Integer.parseInt("25");
        mBottomBanner =  findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: when it is true the banner is hidden whatever the
        // other two flags hold, and when it is false an ad is loaded into the banner.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }}}else{
            setUpBottomBanner();
        }
        ImageView continuar=findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long timeRemaining = M3.this.timeRemaining;
                // The old timer is cancelled first so that two timers never tick at once and never
                // both reach onCountdownFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pause, navigation and the close dialog only set these flags, and the
                        // running timer stops itself on its next tick, at most 100 ms later. The
                        // last value seen here is kept in the timeRemaining field so the continue
                        // button can restart from it.
                        if (!isPaused && !isCanceled) {
                            // Both values come from millisUntilFinished: with duration 25, 12480
                            // ms shows "12" and sets progress to 12480 / 250 = 49.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // percentage of the full duration still remaining
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            M3.this.timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // The resume cue is spoken only when "voz" is on, which reads as true when it was
                // never set.
                if (M3.this.sharedPref.getBoolean("voz", true)) {
                    String mensaje = M3.this.getResources().getString(R.string.sn_weiter);
                    M3.this.ttsManager.initQueue(mensaje);
                }
            }
        });
        ImageView pausa=findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (M3.this.sharedPref.getBoolean("voz", true)) {
                    String mensaje = M3.this.getResources().getString(R.string.sn_pause);
                    M3.this.ttsManager.initQueue(mensaje);
                }
                // Only isPaused is set, leaving timeRemaining for continue to resume from.
                isPaused = true;
            }
        });
        ImageView left=findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so that any tick still delivered after finish() cancels the
                // timer instead of updating the views.
                isPaused = true;
                isCanceled = true;
                if (M3.this.sharedPref.getBoolean("voz", true)) {
                    String mensaje = getResources().getString(R.string.pausa);
                    // The left button announces this exercise's own name, while the right button
                    // and the finish path announce ejercicioNext.
                    String nameCl=ejercicioName;
                    ttsManager.initQueue(mensaje +nameCl);
                }
                Intent in;
                in = new Intent(M3.this, P3.class);
                startActivity(in);
                // Passing 0, 0 turns off the transition animation between the two activities.
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView right=findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (M3.this.sharedPref.getBoolean("voz", true)) {
                    String mensaje = getResources().getString(R.string.pausa);
                    String nameCl=ejercicioNext;
                    ttsManager.initQueue(mensaje +nameCl);
                }
                Intent in;
                in = new Intent(M3.this, P4.class);
                startActivity(in);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView buttonClose=findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor; the object is not kept.
                DialogCerrarRutina dialog= new DialogCerrarRutina(M3.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });
        ImageView buttonShare=findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                // Sharing pauses the countdown and, like the info button, leaves it paused after
                // returning.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar is drawn from the opposite end while progress falls from
        // 100 toward 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // Created after the listeners that use it are set, but before any of them can run and
        // before the first timer starts, since onCountdownFinish also speaks.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // First run: 25 * 1000 = 25000 ms, ticking every 100 ms; this local shadows the
        // timeRemaining field, which only ticks write.
        long timeRemaining = duration * 1000;
        countDownTimer = new CountDownTimer(timeRemaining, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // percentage of the full duration still remaining
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    M3.this.timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
        // The interstitial is loaded here and again each time one is closed, so a new ad is
        // requested for the next exit through the close dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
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
        // Restarts the animation, and resumes a countdown that onStop paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming reuses the continue handler, which also restarts the animation and speaks
            // the resume cue.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is paused and marked for resume; a screen already paused or
        // being left keeps its state.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialog= new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused=true;
    }
    /**
     * Shared end of both timers: it clears the bar, plays the whistle if "pito" is on, announces
     * the next exercise if "voz" is on, then opens P4 and finishes this screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String mensaje = getResources().getString(R.string.pausa);
            String nameCl=ejercicioNext;
            ttsManager.initQueue(mensaje +nameCl);
        }
        Intent inE;
        inE =new Intent(M3.this, P4.class);
        startActivity(inE);
        overridePendingTransition(0, 0);
        finish();
    }
    private void setUpBottomBanner() {
        // Both ad requests in this class mark DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd, and both of its callbacks are empty.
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
        // The banner's own resume, pause and destroy calls follow the activity lifecycle; the null
        // checks guard a layout without the banner view.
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
        if(mBottomBanner !=null){
            mBottomBanner.destroy();
        }
    }
    private class DialogCerrarRutina {
        /**
         * Builds a cancelable dialog with no title and a transparent window, so only the layout's
         * own background shows.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            // The corner icon and the continue button only dismiss the dialog; isPaused stays
            // true, so the countdown remains stopped until the screen's continue button is
            // pressed.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Goes back to C13Act; the interstitial is shown only when the monthly flag is
                    // false, and when it is true nothing else happens in this branch.
                    startActivity(new Intent(getApplicationContext(), C13Act.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Stops the timer on its next tick. C13Act is started on top of this activity,
                    // which is then finished.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
    /**
     * Test-device identifier passed to both the banner and the interstitial ad requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Builds a new request on each call; it is called from onCreate and from the interstitial's
     * onAdClosed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
