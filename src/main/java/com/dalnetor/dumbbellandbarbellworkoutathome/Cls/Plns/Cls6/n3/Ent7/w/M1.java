/*
 * Runs one timed exercise screen of a workout: it shows the exercise title and a looping GIF,
 * counts down 40 seconds with a text timer and a progress bar, then moves on to P2. The isPaused
 * and isCanceled flags are shared by the buttons, the dialogs and the lifecycle callbacks. The
 * pause, skip and close actions do not cancel the timer themselves; they set a flag so the next
 * tick cancels it. timeRemaining keeps the last tick, so the continue button can start a new timer
 * from that point, and onStop and onStart use resumeOnStart to pause and resume a running
 * countdown. Voice prompts and a whistle follow the default preferences, and ads are shown unless
 * the stored monthly subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent7.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent7.Clase6Nivel3Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent7.DialogInfoClases6Nivel3Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent7.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M1 extends AppCompatActivity {

    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds, set to 40 in onCreate; both the timers and the progress math
     * derive from it.
     */
    private int duration;
    /**
     * isPaused makes the next timer tick cancel the timer while timeRemaining is kept for
     * resuming; isCanceled does the same and also stops onStop from arming an automatic resume.
     */
    private boolean isPaused = false, isCanceled = false;
    /**
     * Milliseconds left as of the last tick, updated about every 100 ms; the continue button
     * restarts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes it once and clears it.
     */
    private boolean resumeOnStart = false;
    /**
     * Default preferences holding the voice (voz) and whistle (pito) switches, both treated as on
     * when absent; this is a separate store from PREF_FILE below.
     */
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    /**
     * Exercise content, set once in onCreate and read later by the listeners.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    String ejercicioNext;

    private InterstitialAd mInterstitialAd;

    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Subscription flags live in a private (mode 0) store named PREF_FILE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for an item never saved, so a fresh install counts as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }
    /**
     * commit writes synchronously; its success result is ignored.
     */
    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }

    ImageView ejer8,ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    /**
     * Wires every control, then starts the first countdown and the ad loading; the listeners set
     * here run only after this method returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Opening the info dialog pauses the countdown; nothing here resumes it, so the
                // user must press continue.
                gifImageView.stopAnimation(); isPaused = true;
                new DialogInfoClases6Nivel3Entreno7(M1.this); }
        });

        ejercicioName = getResources().getString(R.string.z11);
        ejercicioDesc = getResources().getString(R.string.Desc_z11);
        ejercicioGif = "z11.gif";
        ejercicioVideo = "FgA3zq0ygXE";

        // Name of the following exercise, spoken after the pause phrase when this one ends or is
        // skipped.
        ejercicioNext = getResources().getString(R.string.z15);

        // Slots ejer11 to ejer15 of the shared layout are removed from view for this screen.
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The GIF is read from assets in full and handed to the view; on an IOException the view
        // stays empty and the timer still runs.
        try { byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes); gifImageView.startAnimation();
        } catch (IOException ex) { }

        // Effectively final copies captured by the info listener, so the extras carry the values
        // read above.
        String titu = ejercicioName, des = ejercicioDesc, gif = ejercicioGif, video = ejercicioVideo;

        ImageView ejer1 = findViewById(R.id.ejer1);
        ejer1.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation(); isPaused = true;
                Intent btnmensaje = new Intent(M1.this,DetailActCls.class);
                btnmensaje.putExtra("titulo", titu);
                btnmensaje.putExtra("desc",des);
                btnmensaje.putExtra("gif",gif);
                btnmensaje.putExtra("video",video);
                startActivity(btnmensaje); }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(M1.this);

        duration = Integer.parseInt("40");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is only loaded for users without the monthly subscription
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Only the monthly flag decides here: when it is set the banner is hidden and the
            // nested checks just hide it again; when it is not set an ad is requested, whatever
            // the other flags hold.
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {mBottomBanner.setVisibility(View.GONE);}
            }
        } else {setUpBottomBanner();}

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Resuming clears both flags and starts a new timer from timeRemaining; the old
                // timer is cancelled first so two timers never write to the same views.
                gifImageView.startAnimation(); isPaused = false; isCanceled = false;
                long millisInFuture = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    // Each tick checks the flags first, and a paused or canceled run cancels
                    // itself without touching the display.
                    @Override public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {cancel();
                        } else {textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Percent of the exercise left: the divisor is duration*10 = 400, so
                            // 40000 ms gives 100, 20000 ms gives 50 and 399 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                                                    progressBar.setProgress(progress);
                                                                    timeRemaining = millisUntilFinished; }
                    }
                    @Override public void onFinish() {onCountdownFinish();}
                };
                countDownTimer.start();
                // ttsManager is created near the end of onCreate, before any click can arrive, so
                // it is set whenever this runs.
                if (sharedPref.getBoolean("voz",true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter); }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Pausing only sets the flag; the running timer cancels itself on its next tick,
                // within about 100 ms, leaving timeRemaining at that tick's value.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz",true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause); }
                isPaused = true; }
        });

        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // isCanceled is set as well, so leaving the app while this dialog is open does not
                // arm the resume in onStop; the continue button later clears both flags.
                DialogCerrarRutina buttonLeftDialog = new DialogCerrarRutina (M1.this);
                gifImageView.stopAnimation();
                isPaused = true; isCanceled = true;
            }});

        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Skipping speaks the pause phrase joined to the next exercise name and opens P2
                // with no transition; unlike onCountdownFinish, it does not finish this activity.
                isPaused = true; isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(pausa+next); }
                Intent myIntent = new Intent(M1.this, P2.class);
                M1.this.startActivity(myIntent); overridePendingTransition(0, 0);
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                DialogCerrarRutina buttonLeftDialog = new DialogCerrarRutina (M1.this);
                // Unlike the left button, closing only pauses, so isCanceled stays false.
                gifImageView.stopAnimation(); isPaused = true;
            }});

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                gifImageView.stopAnimation(); isPaused = true;
                // Sends the store link as plain text through the system chooser.
                Intent sendIntent = new Intent();
                       sendIntent.setAction(Intent.ACTION_SEND);
                       sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                       sendIntent.setType("text/plain");
                M1.this.startActivity(Intent.createChooser(sendIntent, "Share with")); }
        });

        // Rotated 180 degrees, so the fill runs from the opposite end as progress falls from 100
        // to 0.
        progressBar = findViewById(R.id.progressBar); progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager(); ttsManager.init(M1.this);

        // The first run covers the full duration, 40000 ms; its tick logic matches the timer built
        // by the continue button.
        long millisInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {cancel();} else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress); timeRemaining = millisUntilFinished; }
            }
            @Override public void onFinish() {onCountdownFinish();}
        };
        countDownTimer.start();

        // The interstitial is shown by the exit dialog; when a shown ad is closed, the next one is
        // requested so another is loading for a later exit.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override public void onAdClosed() { requestNewInterstitial(); }
        });
        requestNewInterstitial();
    }

    /**
     * Also runs after onCreate, when resumeOnStart is false, so only the animation starts; after
     * onStop has interrupted a running countdown, the simulated continue click resumes from
     * timeRemaining and replays its voice prompt.
     */
    @Override protected void onStart() { super.onStart(); gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override protected void onStop() {super.onStop();
        // Only a running countdown (neither paused nor canceled) is remembered for resuming; one
        // the user paused stays paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();}

    /**
     * Back does not leave directly: super is not called, so the exit dialog is shown and the
     * countdown pauses.
     */
    @Override public void onBackPressed() {
        DialogCerrarRutina DialogCerrarRutina = new DialogCerrarRutina (M1.this);
        gifImageView.stopAnimation(); isPaused = true;
    }

    /**
     * Ends the exercise: empties the bar, plays the whistle and voice prompt if enabled, opens P2
     * without animation and finishes this activity.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito",true)) {SoundPool.playWhistle(getApplicationContext());}
        if (sharedPref.getBoolean("voz",true)) {
            String pausa = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(pausa+next); }
        Intent myIntent = new Intent(M1.this, P2.class);
        M1.this.startActivity(myIntent); overridePendingTransition(0, 0);
        finish();
    }

    private AdView mBottomBanner;
    /**
     * Requests a banner ad tagged with a test device; the listener's callbacks do nothing.
     */
    private void setUpBottomBanner() {
        String testDeviceId = "89BEDEA68B70EB3ECB71E3F43E9D87A2";
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(testDeviceId)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override public void onAdLoaded() {}
            @Override public void onAdClosed() {}
        });
    }
    /**
     * Forwards the activity lifecycle to the banner view found in onCreate.
     */
    @Override public void onResume() {super.onResume(); if (mBottomBanner != null) {mBottomBanner.resume();}}
    @Override public void onPause() {super.onPause(); if (mBottomBanner != null) {mBottomBanner.pause();}}
    @Override public void onDestroy() { super.onDestroy(); if (mBottomBanner != null) {mBottomBanner.destroy();}}

    /**
     * Called from onCreate and after each closed interstitial; loadAd returns at once and the ad
     * loads in the background.
     */
    private void requestNewInterstitial() {
        String testDeviceId = "89BEDEA68B70EB3ECB71E3F43E9D87A2";
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(testDeviceId)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    public static final String DEVICE_ID = "89BEDEA68B70EB3ECB71E3F43E9D87A2";

    /**
     * Building an instance shows the exit dialog; callers keep no reference, so construction is
     * the whole action.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context activityContext) {
            Dialog dialog;
            dialog = new Dialog(activityContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it like the close and continue
            // buttons; none of these resume the countdown.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
                // Exit returns to Clase6Nivel3Entreno7, shows the interstitial unless the monthly
                // flag is set, marks the countdown canceled and finishes this activity.
                Intent myIntent = new Intent(getApplicationContext(), Clase6Nivel3Entreno7.class);
                startActivity(myIntent);
                if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    mInterstitialAd.show();}
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {}
                if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {}
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {}
                isCanceled = true;
                dialog.dismiss();
                finish();
            }});
            buttonContinuar.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
                dialog.dismiss();
            }});
            dialog.show();
        }
    }
}
