/*
 * Runs one timed exercise screen of a workout sequence. onCreate fills in the exercise texts and
 * asset GIF, wires the buttons and starts a 40-second countdown that updates a seconds label and a
 * progress bar every 100 ms. The flags isPaused and isCanceled are shared by every button handler
 * and both timer instances; setting either makes the running timer cancel itself on its next tick,
 * and resuming builds a fresh timer from timeRemaining. When the countdown ends, or the user steps
 * forward or back, the activity speaks a cue, opens P10 or P9 and finishes itself. Stored
 * subscription flags decide whether banner and interstitial ads are loaded and shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls2.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls2.Cl2Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls2.DialogInfoClases2NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls2.P.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls2.P.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M9 extends AppCompatActivity {


    /**
     * Name of the preference file, opened with mode 0, that holds purchase flags keyed by
     * subscription id; it is separate from the default preferences read into sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false when the id was never stored, so a user with no recorded purchase counts as
     * unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String SubScribedId) {
        return getPreferenceObject().getBoolean(SubScribedId, false);
    }
    /**
     * commit() writes synchronously and returns only after the value is stored.
     */
    public void saveSubscribeItemValueToPref(String SubScribedId,boolean value) {
        getPreferenceEditObject().putBoolean(SubScribedId,value).commit();
    }


    private ProgressBar progressBar;
    /**
     * Length of the exercise in seconds; it also scales the remaining milliseconds to a 0 to 100
     * progress value.
     */
    private int duration;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by every handler that interrupts the exercise; the running timer checks it on each tick
     * and cancels itself, so the count stops within about 100 ms.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen or quitting; only the start button clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the start button builds its new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown, telling onStart to restart it.
     */
    private boolean resumeOnStart = false;
    /**
     * Default preferences holding the user's switches "voz" for spoken cues and "pito" for the
     * whistle, both read as on when absent.
     */
    private SharedPreferences sharedPref;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name of the following exercise, spoken when moving on to P10.
     */
    String ejercicioNext;
    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;

    private com.google.android.gms.ads.AdView mBottomBanner;
    /**
     * Id passed to addTestDevice on every ad request built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // The exercise texts come from string resources and the GIF from the assets folder; the
        // video id is only passed on to the detail screen.
        ejercicioName = getResources().getString(R.string.z60);
        ejercicioDesc = getResources().getString(R.string.Desc_z60);
        ejercicioGif = "z60.gif";
        ejercicioVideo = "dfI5p6mjDFo";
        ejercicioNext = getResources().getString(R.string.z61);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_02);

        TextView textViewTitulo = findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // Reads the whole GIF into memory for GifImageView; if the asset cannot be opened the
        // exception is swallowed, the view stays empty and the rest of the screen still works.
        try {
            InputStream gifInputStream = getAssets().open(ejercicioGif);
            byte[] gifBytes = IOUtils.toByteArray(gifInputStream);
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Local copies that the anonymous info listener below captures; they must stay effectively
        // final.
        String titu = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        ImageView ejerInfo = findViewById(R.id.ejer9);
        ejerInfo.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        // Opening the details stops the GIF and pauses the countdown before the new activity
        // starts, so onStop sees isPaused and does not schedule a resume; on return onStart
        // restarts only the GIF and the user resumes with the start button.
        info.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        gifImageView.stopAnimation();
                        isPaused = true;
                        Intent intent = new Intent(M9.this, DetailActCls.class);
                        intent.putExtra("titulo", titu);
                        intent.putExtra("desc", desc);
                        intent.putExtra("gif", gif);
                        intent.putExtra("video", video);
                        startActivity(intent);
                    }
                });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The exercise lasts 40 seconds; every timing value below is derived from this.
        duration = Integer.parseInt("40");

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        gifImageView.stopAnimation();
                        isPaused = true;
                        // isPaused is set before the info dialog is built, so the countdown stops
                        // on its next tick while the dialog is open.
                        new DialogInfoClases2NoEquip(M9.this);
                    }
                });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: when it is set the banner is hidden and never
        // loaded, otherwise an ad is requested; the biyearly and yearly checks are reached only
        // inside the monthly branch and hide a view that is already hidden.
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

        ImageView buttonStart = findViewById(R.id.continuar);
        buttonStart.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        gifImageView.startAnimation();
                        isPaused = false;
                        isCanceled = false;
                        // The previous timer is cancelled first so two timers never update the
                        // same fields at once.
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        // Resumes from timeRemaining rather than the full duration; for example,
                        // from 23400 ms the label reads 23 and progress reads 58 (23400 / 400,
                        // truncated).
                        countDownTimer = new CountDownTimer(timeRemaining, 100) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                if (!isPaused && !isCanceled) {
                                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                                    int progress = (int) (millisUntilFinished / (duration * 10));
                                    progressBar.setProgress(progress);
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

                        // The resume cue is spoken only when voice is enabled; ttsManager is
                        // created later in onCreate, but clicks are handled only after onCreate
                        // returns.
                        if (sharedPref.getBoolean("voz", true)) {
                            String weiter = getResources().getString(R.string.sn_weiter);
                            ttsManager.initQueue(weiter);
                        }
                    }
                });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {

                        gifImageView.stopAnimation();

                        if (sharedPref.getBoolean("voz", true)) {
                            String pause = getResources().getString(R.string.sn_pause);
                            ttsManager.initQueue(pause);
                        }

                        // Only the flag is set here; the timer cancels itself on its next tick and
                        // timeRemaining keeps the value from the last unpaused tick.
                        isPaused = true;
                    }
                });

        ImageView buttonBack = findViewById(R.id.left);
        buttonBack.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {


                        // Both flags are set so the current timer stops and onStop does not
                        // schedule a resume while this screen finishes.
                        isPaused = true;
                        isCanceled = true;

                        if (sharedPref.getBoolean("voz", true)) {
                            String pause = getResources().getString(R.string.pausa);
                            String voz = ejercicioName;
                            // The spoken text is the pause phrase joined directly to this
                            // exercise's name, with no separator added here.
                            ttsManager.initQueue(pause + voz);
                        }

                        // Opens P9 without a transition animation and finishes this activity, so
                        // it is not left on the back stack.
                        Intent intent = new Intent(M9.this, P9.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finish();

                    }
                });

        ImageView buttonForward = findViewById(R.id.right);
        buttonForward.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {


                        isPaused = true;
                        isCanceled = true;

                        if (sharedPref.getBoolean("voz", true)) {
                            String pause = getResources().getString(R.string.pausa);
                            String voz = ejercicioNext;
                            ttsManager.initQueue(pause + voz);
                        }

                        // Same as going back, but opens P10 and announces the next exercise's name
                        // instead of this one's.
                        Intent intent = new Intent(M9.this, P10.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finish();

                    }
                });


        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        // Opens the quit confirmation and pauses the countdown while it is shown.
                        new DialogCerrarRutina(M9.this);
                        gifImageView.stopAnimation();
                        isPaused = true;
                    }
                });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        gifImageView.stopAnimation();
                        isPaused = true;
                        // Sends a plain-text share through the system chooser; the countdown is
                        // paused first.
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                        sendIntent.setType("text/plain");
                        startActivity(Intent.createChooser(sendIntent, "Share with"));
                    }
                });

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes the shrinking progress value drain from the opposite
        // end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 × 1000 = 40000 ms, ticking every 100 ms.
        int timerMilliseconds = duration * 1000;

        countDownTimer = new CountDownTimer(timerMilliseconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                // The running timer stops itself here: any pause, navigation or dialog sets a
                // flag, and the next tick cancels instead of updating, so timeRemaining keeps the
                // last unpaused value.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration * 10 is 400 for 40 seconds, so 40000 ms maps to 100 and 10000 ms to
                    // 25, the percentage of time still left.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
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


        // The listener loads a fresh ad each time one is closed, so the next quit can show
        // another.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // The first ad is requested right away so one may be ready by the time the user quits.
        requestNewInterstitial();


    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared before performClick, which runs the start handler and resumes from
        // timeRemaining exactly once.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked for resume; a countdown the user
        // had paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly; it opens the quit dialog and pauses the
        // countdown.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Called from either timer's onFinish; it clears the bar, plays the whistle and speaks the
     * next exercise as the preferences allow, then replaces this screen with P10.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(this.getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String voz = getResources().getString(R.string.pausa);
            String voz2 = ejercicioNext;
            ttsManager.initQueue(voz + voz2);
        }

        startActivity(new Intent(M9.this, P10.class));
        overridePendingTransition(0,0 );
        finish();

    }

    private void setUpBottomBanner(){
        // Every banner request carries the test device id.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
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
    public void onResume(){
        super.onResume();
        // Lifecycle calls are forwarded to the banner so it pauses while the screen is not in
        // front and is released in onDestroy.
        if(mBottomBanner != null){
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        if(mBottomBanner != null){
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mBottomBanner != null){
            mBottomBanner.destroy();
        }
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // loadAd works asynchronously; the quit dialog's show() only displays an ad if this load
        // has completed by then.
        mInterstitialAd.loadAd(adRequest);


    }

    /**
     * A non-static inner class, so its listeners can reach the activity's preferences,
     * interstitial and finish(); building an instance shows the dialog at once.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside just dismisses it and leaves the countdown
            // paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Quitting opens Cl2Act, shows the interstitial to users without the monthly flag,
            // marks the run cancelled and finishes this screen.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    startActivity(new Intent(getApplicationContext(), Cl2Act.class));

                    // Subscribers only reach empty nested checks, so the monthly flag alone
                    // decides whether the interstitial is shown.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }

                    } else {
                        mInterstitialAd.show();
                    }

                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Continuing only dismisses the dialog; the countdown stays paused until the start
            // button is pressed.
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
