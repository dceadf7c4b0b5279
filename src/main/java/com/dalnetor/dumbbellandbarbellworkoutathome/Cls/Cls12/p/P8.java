/*
 * Runs one timed exercise step: onCreate loads the exercise texts and GIF, starts a 40-second
 * countdown and wires every button, and the countdown's onFinish moves on to M8. The timer shares
 * state with the buttons and lifecycle callbacks only through isPaused, isCanceled and
 * timeRemaining: a handler sets a flag, the next tick cancels the timer, and continuar builds a
 * fresh timer from timeRemaining. Whistle and voice cues are read from the default preferences,
 * while subscription flags in a separate private preferences file decide whether the bottom banner
 * and the exit interstitial appear. The nested close dialog can leave the routine for Cl12Act.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls12.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls12.Cl12Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls12.DialogInfoClases12NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls12.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls12.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Timed exercise screen: a 40-second countdown with a looping GIF, spoken cues, and buttons to
 * pause, resume, skip back to M7 or ahead to M8. The countdown is paused through the isPaused and
 * isCanceled flags; continue and onStop also cancel it through its timer reference.
 */
public class P8 extends AppCompatActivity {

    /**
     * Default shared preferences, read for the "pito" whistle flag and the "voz" voice flag, both
     * treated as on when absent.
     */
    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Full countdown length in seconds (40); every timer, including one restarted from a shorter
     * remaining time, scales the progress bar against it.
     */
    private int duration;
    /**
     * Either flag makes the next onTick cancel its timer; isCanceled also marks that the screen is
     * being left, so onStop will not schedule a resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused; continuar restarts from
     * this value. It stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    private GifImageView gifImageView;

    /**
     * Private preferences file holding the subscription flags, separate from the default
     * preferences used for the cues.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any key never written, so a user with no stored purchase is treated as
     * unsubscribed and gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String KEY_ID) {
        return getPreferenceObject().getBoolean(KEY_ID, false);
    }

    /**
     * commit() writes synchronously on the calling thread; its success result is discarded.
     */
    public void saveSubscribeItemValueToPref(String KEY_ID, boolean bool) {
        getPreferenceEditObject().putBoolean(KEY_ID, bool).commit();
    }

    private TTSManager ttsManager = null;

    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        // ejercicio0Name is only spoken when moving back to M7; ejercicioName is the title, the
        // detail screen title and the cue spoken when advancing to M8.
        ejercicio0Name = getResources().getString(R.string.z53);
        ejercicioName = getResources().getString(R.string.z62);
        ejercicioDesc = getResources().getString(R.string.Desc_z62);
        ejercicioGif = "z62.gif";
        ejercicioVideo = "8bOE-awwvdc";

        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        try
        {
            // The GIF is read fully from the assets into a byte array and handed to the view,
            // which then animates it; if the asset cannot be opened, the view gets no bytes and
            // onCreate carries on.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ex)
        {
        }

        ImageView ejer8 = findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_ejercicios);
        ejer8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_12);

        final String titulos = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stops the animation and sets isPaused before opening the detail screen, so the
                // countdown cancels itself on its next tick instead of running on behind it.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(P8.this, DetailActCls.class);
                intent.putExtra("titulo", titulos);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //***************** Google ADMOB START *****************//

        //BottomBanner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

            // If the monthly subscription flag is set the banner is hidden; if it is not,
            // setUpBottomBanner loads an ad into it.
            if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                mBottomBanner.setVisibility(View.GONE);

                if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                    mBottomBanner.setVisibility(View.GONE);

                    if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                        mBottomBanner.setVisibility(View.GONE);
                    }
                }
            }else{
                setUpBottomBanner();
            }

        //***************** Google ADMOB END *****************//

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 40 seconds gives 40,000 ms for the first timer.
        int seconds = Integer.parseInt("40");
        duration = seconds;
        int milliseconds = seconds * 1000;

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so it drains in the opposite direction as the
        // percentage falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // TTS //
        ttsManager = new TTSManager();
        // Every spoken cue on this screen is queued through initQueue on this one instance.
        ttsManager.init(this);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);

        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClases12NoEquip dialogInfoClases = new DialogInfoClases12NoEquip(P8.this);
            }
        });

        // COUNTDOWN

        countDownTimer = new CountDownTimer(milliseconds, 100) {
            // Ticks are requested every 100 ms, so a pause set by any handler is acted on within
            // about that interval.
            public void onTick(long millisUntilFinished) {

                // While running, a tick updates the seconds label, the bar and timeRemaining; once
                // a flag is set it cancels instead, leaving timeRemaining at the last running
                // value.
                if (!isPaused && !isCanceled){

                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration*10 is 400 for 40 s, so 40,000 ms gives 100, 20,000 ms gives 50, and
                    // 399 ms gives 0 through integer division.
                    int percent = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(percent);
                    timeRemaining = millisUntilFinished;
                }else{
                    cancel();
                }
            }

            // The whistle and the spoken exercise name play unless their preference is set to
            // false.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)){
                    final String ttsCommand = ejercicioName;
                    ttsManager.initQueue(ttsCommand);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(P8.this, M8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task that share
                // its affinity, so back navigation from M8 does not return to the earlier screens.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's constructor shows it; the countdown is paused meanwhile, and the
                // dialog buttons that only dismiss it leave it paused.
                new DialogCerrarRutina(P8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a plain-text store link through the system chooser.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String ShareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, ShareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Speaks the continue cue first; this also runs when onStart resumes the countdown
                // through performClick.
                if (sharedPref.getBoolean("voz", true)){
                    final String ttsCommand = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ttsCommand);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resuming builds a new timer whose length is the saved remaining time, for
                // example 23,400 ms after pausing 16.6 s into the 40 s step.
                long timeRemainings = timeRemaining;

                // COUNTDOWN

                if (countDownTimer != null) {
                    // Cancelling the old timer first keeps two timers from ticking at once and
                    // both reaching onFinish.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemainings, 100) {
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled){

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor still uses the full 40 s, so a resumed timer starting at
                            // 23,400 ms shows the bar at 58, not 100.
                            int percent = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(percent);
                            timeRemaining = millisUntilFinished;
                        }else{
                            cancel();
                        }
                    }

                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)){
                            final String ttsCommand = ejercicioName;
                            ttsManager.initQueue(ttsCommand);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(P8.this, M8.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        // Same finish path as the first timer: cues, an emptied bar, then M8 with
                        // no transition animation and the task's earlier screens closed.
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Pause only sets the flag; the running timer cancels itself on its next tick and
                // timeRemaining keeps the last value for continuar.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)){
                    final String ttsCommand = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ttsCommand);
                }
            }
        });

        // LEFT
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting isCanceled as well as isPaused lets the timer cancel itself and keeps
                // onStop from scheduling a resume on a screen that is finishing.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    final String ttsCommand = ejercicio0Name;
                    ttsManager.initQueue(ttsCommand);
                }

                // Uses finish rather than finishAffinity, so only this screen closes when moving
                // back to M7.
                Intent intent = new Intent(P8.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // RIGHT

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skipping ahead stops the timer the same way as going back; unlike onFinish, no
                // whistle is played and only this screen is finished.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    final String ttsCommand = ejercicioName;
                    ttsManager.initQueue(ttsCommand);
                }

                Intent intent = new Intent(P8.this, M8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //***************** Google ADMOB START *****************//

        // Interstitial ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad unit id comes from string resources.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Reloading after each close keeps a fresh ad requested for the next exit through the
        // close dialog.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // The first load is requested at once so an ad may be ready before the user exits.
        requestNewInterstitial();

        //***************** Google ADMOB END *****************//

    }

    @Override protected void onStart() {
        super.onStart();
        // The GIF restarts on every start; isPaused is cleared here only for a countdown that
        // onStop paused. After returning from the detail screen or the share chooser, the countdown
        // stays stopped until continuar is pressed.
        gifImageView.startAnimation();
        // performClick runs the continuar handler, which restarts the timer from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Leaving the screen while the countdown runs pauses and cancels it and flags it for onStart;
     * if it was already paused or cancelled, it stays stopped.
     */
    @Override protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        // The GIF stops on every stop; onStart starts it again.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves the screen directly; it opens the close dialog and pauses, the same as
        // the close button.
        new DialogCerrarRutina(P8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //***************** Google ADMOB START *****************//

    public static final String DEVICE_ID= "899ABEC6DA55F3824DEA401D5FBA9793";

    private void requestNewInterstitial() {

        // Each request registers DEVICE_ID as a test device; the banner request is built the same
        // way.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner(){

        final AdRequest AdRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(AdRequest);
        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded(){
            }

            @Override
            public void onAdClosed(){
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // mBottomBanner comes from findViewById in onCreate; these null checks guard the banner
        // lifecycle calls here and in onPause and onDestroy.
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

    //***************** Google ADMOB END *****************//

    private class DialogCerrarRutina {

        /**
         * The constructor builds, wires and shows the dialog; callers keep no reference to the
         * instance.
         */
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back dismisses it just like Cerrar and Continuar, leaving the
            // countdown paused.
            dialog.setCancelable(true);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Exit opens Cl12Act, shows the interstitial unless the monthly subscription
                    // flag is set, marks the step cancelled so the timer stops and onStop
                    // schedules no resume, then finishes this screen.
                    Intent intent = new Intent(getApplicationContext(), Cl12Act.class);
                    startActivity(intent);

                    //Subscriptions//
                    //*************** Google ADMOB START ***************//

                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                            }
                        }
                    }else{

                        //Ads Launch
                        mInterstitialAd.show();
                    }
                    //*************** Google ADMOB END ***************//

                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Only dismisses; the countdown stays paused until the screen's continuar
                    // button is pressed.
                    dialog.dismiss();
                }
            });

            // Shown only after all three listeners are attached.
            dialog.show();
        }
    }
}
