/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise's animated gif and
 * title, counts down 40 seconds on a text label and a reversed progress bar, then plays a whistle
 * and a spoken cue and moves on to the P14 screen. Playback state lives in the isPaused,
 * isCanceled and timeRemaining fields, which every click handler and both countdown timers read or
 * write; a timer stops itself on its next tick once either flag is set. Pause only sets a flag,
 * while resume builds a new timer from timeRemaining, and onStop and onStart use the same pair to
 * suspend and restart. Banner and interstitial ads are loaded unless the monthly subscription flag
 * is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent6.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent6.C4N2E6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent6.DialogInfoClases4Nivel2Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent6.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent6.p.P14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M13 extends AppCompatActivity {

    /**
     * Passed as a test device to both the banner and the interstitial ad requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793"; // adv id, For testing.
    private AdView mBottomBanner ;
    private InterstitialAd mInterstitialAd;
    /**
     * Subscription flags live in this private preferences file, whereas the voice and whistle
     * switches are read from the default shared preferences held in sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Set once in onCreate; ejercicioNext is the name spoken when moving on to P14.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext ;

    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;

    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused. The resume handler seeds its new
     * timer with this value, so time already counted is not repeated.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart restarts it; a countdown the
     * user paused stays paused after returning.
     */
    private boolean resumeOnStart = false;
    /**
     * Length of the exercise in seconds; it also scales the progress bar value in each onTick.
     */
    private int duration;

    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;

    /**
     * Mode 0 opens the file privately to this app; the object is looked up on each call rather
     * than held in a field.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for an item that was never stored, so a user with no saved flags is treated as
     * not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }

    /**
     * commit writes the flag synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Stopping the gif and setting isPaused makes the countdown cancel itself on its
                // next tick while the info dialog is open; the user restarts it with the continue
                // button.
                new DialogInfoClases4Nivel2Entreno6(M13.this);

            }
        });

        ejercicioName = getResources().getString(R.string.z49);
        ejercicioDesc = getResources().getString(R.string.Desc_z49);
        ejercicioGif = "z49.gif";
        ejercicioVideo = "P7nsub4t6AE";
        ejercicioNext = getResources().getString(R.string.z43);

        ImageView Background = findViewById(R.id.image);
        Background.setImageResource(R.drawable.clases_04);

        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        // If the asset cannot be read, the IOException is swallowed and the screen carries on with
        // an empty gif view; the timer and controls work regardless.
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies so the anonymous click handler below can capture them for the detail
        // intent.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView icon = findViewById(R.id.ejer13);
        icon.setImageResource(R.drawable.ic_tool_8);

        LinearLayout informacion = findViewById(R.id.info);
        informacion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen gets the name, description, gif file and video id as extras.
                // On return the countdown stays paused, because onStop only marks resumeOnStart
                // when the timer was running and isPaused is already true here.
                Intent intent = new Intent(M13.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);

            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The duration is fixed at 40 seconds, so timeInMilliseconds below becomes 40 * 1000 =
        // 40000.
        String tiempo = "40";
        duration = Integer.parseInt(tiempo);

        //抓到底部横幅广告
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        //订阅用户隐藏横幅广告
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Only the monthly flag decides. When it is stored as true, the banner is hidden and
            // the nested biyearly and yearly checks set the same GONE state again; when it is
            // false, the banner is requested through setUpBottomBanner.
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        ImageView resume = findViewById(R.id.continuar);
        resume.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // A fresh timer is built on every resume, after the old one is cancelled.
                long remaining = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from timeRemaining rather than from duration, so after a pause at 23400
                // ms the new timer counts only the last 23.4 seconds, with a 100 ms tick interval.
                countDownTimer = new CountDownTimer(remaining, 100){
                    @Override
                    public void onTick(long millisUntilFinished){
                        if(isPaused || isCanceled) {
                            cancel();
                        }
                        else{
                            // Whole seconds are truncated, so 19950 ms shows 19.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 40 the divisor is 400, so 40000 ms gives 100, 20000 ms
                            // gives 50 and 399 ms gives 0; the integer division keeps the value
                            // between 0 and 100 for any positive duration.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish(){
                        onCountdownFinish(); // onFinish
                    }
                }.start();
                //播放音频
                if (sharedPref.getBoolean("voz",true)) {
                    String inicio =  getResources().getString(R.string.sn_weiter);
                    // Voice cues are gated by the voz setting, which defaults to true when it has
                    // never been saved.
                    ttsManager.initQueue(inicio);
                }

            }
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) {
                // Pausing does not cancel the timer directly. isPaused makes it cancel itself on
                // its next onTick, and timeRemaining keeps the value from the tick before.
                gifImageView.stopAnimation();
                //播放自定义语音
                if (sharedPref.getBoolean("voz",true)) {
                    String descanso = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(descanso);
                }
                isPaused = true;
            }
        });

        ImageView previous = findViewById(R.id.left);
        previous.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) {
                // Setting both flags makes the running timer's onTick call cancel and stop
                // updating the views before this activity is finished.
                isPaused = true; isCanceled = true;
                //语音
                if (sharedPref.getBoolean("voz",true)) {
                    String descanso = getResources().getString(R.string.pausa);
                    String siguiente = ejercicioName;
                    ttsManager.initQueue(descanso + siguiente);
                }
                // Goes back to P13 with the transition animation turned off; finish removes this
                // screen, so the back stack does not grow as the user steps through exercises.
                Intent i = new Intent(M13.this, P13.class);
                startActivity(i);
                overridePendingTransition(0,0);
                finish();
                }

        });

        ImageView next = findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) {
                isPaused = true; isCanceled = true;
                //语音
                if (sharedPref.getBoolean("voz",true)) {
                    String descanso = getResources().getString(R.string.pausa);
                    String siguiente = ejercicioNext;
                    ttsManager.initQueue(descanso + siguiente);
                }
                // Same pattern as previous, but moving forward to P14 and announcing
                // ejercicioNext.
                Intent i = new Intent(M13.this, P14.class);
                startActivity(i);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) {
                // Opens the exit confirmation and pauses; if the user dismisses it, the countdown
                // stays stopped until continue is pressed.
                new DialogCerrarRutina(M13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses and offers the app's store page as plain text through the system chooser.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                String link = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                share.putExtra(Intent.EXTRA_TEXT,link);
                startActivity(Intent.createChooser(share,"Share with"));
            }
        });

        // The bar is rotated 180 degrees so it drains in the opposite direction as progress falls.
        // These views and ttsManager are assigned here, before the timer below starts ticking,
        // because both the timers and the click handlers dereference them.
        progressBar = (ProgressBar) findViewById(R.id.progressBar); progressBar.setRotation(180f);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // init receives this activity as context before any initQueue call from a click or from
        // onCountdownFinish.
        ttsManager.init(this);

        long timeInMilliseconds = duration * 1000;

        // The first timer runs the full duration; the resume handler replaces it whenever the user
        // continues after a pause.
        countDownTimer = new CountDownTimer(timeInMilliseconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if(isPaused || isCanceled) {
                    cancel();
                }
                else{
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish(); // onFinish
            }
        }.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each time an interstitial is closed a new one is requested, so one is normally loading
        // or ready for the next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }

        });

        // Loads the first interstitial right away, so it can be ready by the time the user leaves
        // through the exit dialog.
        requestNewInterstitial();

    }

    @Override protected void onStart() {
        super.onStart();
        // performClick routes the restart through the continue handler, so onStart uses the same
        // timer rebuild and voice cue as a manual resume.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override protected void onStop() {
        super.onStop();
        // Only a running countdown is suspended and flagged; if it is already paused or canceled,
        // the flags stay as they are.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it shows the exit dialog and pauses, as the close button
        // does.
        new DialogCerrarRutina(M13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached from either timer's onFinish. It zeroes the bar, plays the whistle when pito is on,
     * announces the next exercise when voz is on, and moves to P14.
     */
    private void onCountdownFinish(){
        progressBar.setProgress(0);
        //播放自定义音频
        if (sharedPref.getBoolean("pito",true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz",true)) {
            String descanso = getResources().getString(R.string.pausa);
            String siguiente = ejercicioNext;
            ttsManager.initQueue(descanso + siguiente);
        }

        Intent i = new Intent(M13.this, P14.class);
        startActivity(i);
        overridePendingTransition(0,0);
        finish();
    }

    /**
     * The dialog is built and shown entirely inside the constructor; callers only create the
     * object with new and keep no reference to it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button)dialog.findViewById(R.id.buttonSalir);
            Button buttonContinar = (Button)dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // finishAffinity closes this activity and the ones below it in the same task
                    // before C4N2E6 is started as the new screen.
                    M13.this.finishAffinity();
                    Intent i = new Intent(getApplicationContext(), C4N2E6.class);
                    startActivity(i);
                    // fm ends up true only when the monthly flag is false, so the interstitial is
                    // shown just in that case, matching the banner rule in onCreate.
                    boolean fm = false;
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId )) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                            }
                        }
                    }else{
                        fm = true;
                    }
                    if (fm) {
                        mInterstitialAd.show();
                    }
                    // Marks the countdown canceled so any timer still ticking cancels itself.
                    isCanceled = true;
                }
            });

            buttonContinar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    //底部横幅广告系统
    private void setUpBottomBanner() {

        // Built with the test device id before loading into the banner; the listener callbacks are
        // empty.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() { }
            @Override
            public void onAdClosed() { }
        });
    }

    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        // Releases the banner when the activity is destroyed.
        super.onDestroy();
        // Destroy the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause the AdView.
        if (mBottomBanner != null) {
            // The banner follows the activity lifecycle: it is paused here and resumed in
            // onResume.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onResume() {
        // Resume to AdView after activity resume.
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }


    //全屏广告
    private void requestNewInterstitial()
    {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Each call issues a fresh request with the test device id; it is called once from
        // onCreate and again after every closed interstitial.
        mInterstitialAd.loadAd(adRequest);
    }
}
