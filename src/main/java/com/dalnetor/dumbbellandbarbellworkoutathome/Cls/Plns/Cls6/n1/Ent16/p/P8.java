/*
 * Runs one timed exercise step of a workout. It shows the exercise title and a looping GIF from
 * assets, counts down 40 seconds with a text label and a progress bar, then whistles and/or speaks
 * according to user preferences and opens M8. The fields isPaused and isCanceled are shared by
 * every button, the lifecycle callbacks and the timer's onTick: pausing only sets a flag, the
 * running timer cancels itself on its next tick, and continuing builds a fresh timer from
 * timeRemaining. onStop and onStart work as a pair through resumeOnStart, pausing a running
 * countdown when the screen leaves and resuming it when it returns. A banner ad and an
 * interstitial ad are loaded only when the monthly subscription flag in MyPrfDB is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent16.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent16.Clase6Nivel1Entreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent16.DialogInfoClases6Nivel1Entreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent16.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent16.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P8 extends AppCompatActivity {

    /**
     * Set once in onCreate. ejercicioName is shown as the title and spoken when the step ends or
     * the user skips forward, while ejercicio0Name is spoken when going back.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    // TTS object
    private TTSManager ttsManager = null;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds, which is also the base of the progress divisor, so it must stay
     * nonzero.
     */
    private int duration;
    private SharedPreferences sharedPref;

    private GifImageView gifImageView;
    /**
     * Set by every control that halts the step; the timer does not stop at once but cancels itself
     * on the first tick that sees this flag.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the step (left, right or the exit dialog), so a tick still pending cancels
     * the timer instead of updating the views.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left at the last tick that ran while active; the continue button starts a new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Records that onStop paused a running countdown, so that onStart resumes it. A pause the user
     * chose leaves this false, so the step stays paused.
     */
    private boolean resumeOnStart = false;

    //ads
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    // device for testing ad
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    //Constant for Shared Preference file name
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so an item with no stored flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }

    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        // commit writes synchronously and blocks until the write is done, unlike apply.
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView button = (ImageView) findViewById(R.id.buttonInfoClases);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Stops the animation and flags the pause before the info dialog opens, so the
                // countdown halts on its next tick and resumes only through continue.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases6Nivel1Entreno16(P8.this);

            }
        });

        ejercicio0Name = getResources().getString(R.string.z102);

        ejercicioName = getResources().getString(R.string.z37);

        ejercicioDesc = getResources().getString(R.string.Desc_z37);

        // Asset name that is loaded below and also passed to the detail screen.
        ejercicioGif = "z37.gif";

        ejercicioVideo = "rOmAC7jScvU";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole GIF is read into memory because GifImageView takes raw bytes. If the asset
            // cannot be opened, the exception is swallowed and the view stays empty while the
            // countdown still runs.
            InputStream inputStream = this.getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer8 = (ImageView) findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_ejercicios);
        ejer8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        // Final copies so the anonymous click listener can capture them.
        final String  titulo2  = ejercicioName;
        final String  desc  = ejercicioDesc;
        final String  gif  = ejercicioGif;
        final String  video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // The step is paused before the detail screen opens. Because isPaused is already
                // true when onStop runs, resumeOnStart stays false, and on return only the GIF
                // restarts until continue is pressed.
                Intent index = new Intent(P8.this, DetailActCls.class);
                index.putExtra("titulo" , titulo2);
                index.putExtra("desc" , desc);
                index.putExtra("gif" , gif);
                index.putExtra("video" , video);
                startActivity(index);
            }
        });


        //ads
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is true, whatever the other two flags
        // hold. Only when the monthly flag is false is the banner loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // item is already subscribed
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                // item is already subscribed
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    // item is already subscribed
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else
        {
            //ads
            setUpBottomBanner();
        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Default preferences hold the toggles read later: "pito" for the whistle and "voz" for
        // spoken cues, both treated as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(P8.this);
        duration = Integer.parseInt("40");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated half a turn, so the bar's value, which falls from 100 to 0, drains from the
        // opposite side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(P8.this);

        // For example, 40 * 1000 = 40000 ms in total, with ticks requested every 100 ms.
        long millisInFuture = duration * 1000;
        long countDownInterval = 100;
        countDownTimer = new CountDownTimer(millisInFuture,countDownInterval) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Whole seconds left, rounded down: 12345 ms shows 12.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // progress as a percentage of the full duration
                    progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                    // Updated only while the step is active, so after a pause this keeps the value
                    // from the last active tick.
                    timeRemaining = millisUntilFinished;
                } else {
                    // This is where pausing or leaving takes effect: the timer stops itself on the
                    // first tick that sees either flag.
                    cancel();
                }

            }
            public void onFinish() {
                // The whistle and the voice are independent; with voz on, this step's exercise
                // name is spoken.
                if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                if (sharedPref.getBoolean("voz", true)) {
                    String statusVoz = ejercicioName;
                    ttsManager.initQueue(statusVoz);
                }
                progressBar.setProgress(0);

                Intent appInfo = new Intent(P8.this, M8.class);
                startActivity(appInfo);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it with the same affinity,
                // so back navigation from M8 does not return here.
                finishAffinity();
            }
        }.start();

        button = (ImageView) findViewById(R.id.buttonClose);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Opens the exit confirmation and pauses. Leaving the dialog with close or
                // continue keeps the step paused until the continue button is pressed.
                new DialogCerrarRutina(P8.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        button = (ImageView) findViewById(R.id.buttonShare);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Pauses, then offers a plain-text share of the app's store page through the
                // system chooser.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));

            }
        });

        button = (ImageView) findViewById(R.id.continuar);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Speaks the continue cue, then resumes the step.
                if (sharedPref.getBoolean("voz", true)) {
                    String statusVoz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(statusVoz);
                }

                gifImageView.startAnimation();
                isPaused = false;
                // Both flags are cleared so the new timer's ticks are accepted instead of
                // cancelling it.
                isCanceled = false;

                long millisInFuture = timeRemaining;
                long countDownInterval = 100;
                // The old timer is cancelled before it is replaced, so two timers never write to
                // the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same body as the first timer, but it starts from timeRemaining; the two must be
                // kept in step when either changes.
                countDownTimer = new CountDownTimer(millisInFuture,countDownInterval) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 40 the divisor is 400, so 20000 ms left gives 50 and
                            // 12345 ms gives 30 after integer division.
                            progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String statusVoz = ejercicioName;
                            ttsManager.initQueue(statusVoz);
                        }
                        progressBar.setProgress(0);

                        Intent appInfo = new Intent(P8.this, M8.class);
                        startActivity(appInfo);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        button = (ImageView) findViewById(R.id.pausa);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Pause only stops the GIF and sets the flag. The timer notices on its next tick,
                // and timeRemaining keeps the value that continue will use.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String statusVoz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(statusVoz);
                }

            }
        });

        button = (ImageView) findViewById(R.id.left);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The timer is not cancelled directly here; setting both flags makes its next tick
                // cancel it.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Going back speaks ejercicio0Name, while going forward speaks this step's
                    // name.
                    String statusVoz = ejercicio0Name;
                    ttsManager.initQueue(statusVoz);
                }

                Intent newActivity = new Intent(P8.this, M7.class);
                startActivity(newActivity);
                overridePendingTransition(0, 0);
                // finish closes only this activity, unlike the timer's finishAffinity.
                finish();

            }
        });

        button = (ImageView) findViewById(R.id.right);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String statusVoz = ejercicioName;
                    ttsManager.initQueue(statusVoz);
                }

                // Skipping forward opens the same screen the timer opens when it finishes.
                Intent newActivity = new Intent(P8.this, M8.class);
                startActivity(newActivity);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        //INICIA INTERSTITAL AD
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // When an interstitial is closed, another is requested at once so one can be ready for the
        // next show call.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // The first load starts here, before the exit dialog can call show.
        requestNewInterstitial();
        //TERMINA INTERSTITAL AD

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start, including the first one after onCreate; the countdown itself
        // resumes only through resumeOnStart.
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue handler, so the voice cue, the flag resets and the
            // timer restart stay in one place.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is remembered for resuming; if the user had paused, the step
        // stays paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly here rather than waiting for the next tick.
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {

        // Back does not leave directly; it pauses and asks for confirmation through the same
        // dialog as the close button.
        new DialogCerrarRutina(P8.this);

        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Builds and shows the dialog as a side effect of its constructor; callers do not keep the
     * instance.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            // The title is removed and the window background is made transparent so only the
            // layout's own shape shows.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog is cancelable, so back or a tap outside dismisses it just like close and
            // continue do, and the step stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    dialog.dismiss();

                }

            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // This activity and those below it with the same affinity are cleared, then
                    // the routine screen Clase6Nivel1Entreno16 is started.
                    finishAffinity();

                    Intent menuInf = new Intent(getApplicationContext(), Clase6Nivel1Entreno16.class);
                    startActivity(menuInf);

                    // An interstitial is shown only when the monthly flag is false; the inner
                    // checks do not change what happens.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        // item is already subscribed
                        if  (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }

                    } else {
                        mInterstitialAd.show();
                    }

                    // Makes any tick still pending cancel the timer.
                    isCanceled = true;


                }

            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    dialog.dismiss();

                }

            });

            dialog.show();
        }
    }

    //ads
    private void setUpBottomBanner() {
        // Every request built here carries the same test-device tag.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        // Load the ad data in the AdView.
        mBottomBanner.loadAd(adRequest);

        // Both listener callbacks are empty, so loading or closing the banner triggers nothing
        // here.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}

            @Override
            public void onAdClosed() { }

        });

    }

    //ads
    @Override
    public void onResume() {
        super.onResume();
        // mBottomBanner is set in onCreate; the null check skips the call when it was not set.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    //ads
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    //ads
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }

    //INTERSTITALS
    private void requestNewInterstitial() {
        // Called once from onCreate and again after each close, using the same test-device tag as
        // the banner requests.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

}
