/*
 * Runs one timed exercise screen in a workout sequence: it shows an exercise GIF from the app
 * assets, counts down 40 seconds with a seconds readout and a progress bar, and then opens the P14
 * screen. The flags isPaused and isCanceled link the buttons, lifecycle callbacks and timers:
 * handlers set them, and each timer tick checks them and cancels its own timer when either is set.
 * Resuming builds a new timer from timeRemaining, which every running tick overwrites. Spoken cues
 * and a whistle depend on the "voz" and "pito" preferences, and banner and interstitial ads depend
 * on a subscription flag kept in "MyPrfDB".
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent16.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent16.Clase6Nivel2Entreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent16.DialogInfoClases6Nivel2Entreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent16.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent16.p.P14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M13 extends AppCompatActivity {
    /**
     * Exercise data set once in onCreate; ejercicioNext is only spoken, and the screen it names is
     * reached through P14.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app; the subscription
     * getters and setters below share it.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Reads a subscription flag keyed by the SKU string, which is false when the key has never
     * been stored.
     */
    public boolean getSubscribeItemValueFromPref(String sku) {
        return getPreferenceObject().getBoolean(sku, false);
    }
    /**
     * commit() writes synchronously and blocks the calling thread until the file is saved.
     */
    public void saveSubscribeItemValueToPref(String sku, boolean value) {
        getPreferenceEditObject().putBoolean(sku, value).commit();
    }

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * isPaused stops the current timer at its next tick and is cleared by the start button;
     * isCanceled marks that the screen is being left or closed.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private int duration;
    /**
     * Milliseconds still to run, copied from the last tick that was not paused; the start button
     * builds its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop when a running timer is interrupted, so that onStart can restart it once.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        final ImageView buttonInfoRutina = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog pauses both the GIF and the countdown; only the start
                // button restarts them.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno16(M13.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z49);
        ejercicioDesc = getString(R.string.Desc_z49);
        ejercicioGif = "z49.gif";
        ejercicioVideo = "P7nsub4t6AE";
        ejercicioNext = getResources().getString(R.string.z43);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        final TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is caught and the screen continues with no
        // animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] gifbytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(gifbytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies are needed because the anonymous listener below captures them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video= ejercicioVideo;

        ImageView ejer13 = findViewById(R.id.ejer13);
        ejer13.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen gets the title, description, GIF name and video id as extras;
                // the countdown stays paused while it is open.
                Intent i = new Intent(M13.this, DetailActCls.class);
                i.putExtra("titulo", title);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);

            }
        });

        // Initialize shared preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Timer duration in seconds
        duration = Integer.parseInt("40");

        // Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Whether the banner is shown depends only on the monthly flag: if it is true the banner
        // is hidden, and the biyearly and yearly checks only hide it again; otherwise the ad
        // loads.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)==true){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)==true){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)==true){
                    mBottomBanner.setVisibility(View.GONE);
                } }
            else{
            }
        }else{
            setUpBottomBanner();
        }

        // Set up start button
        ImageView btnStart = findViewById(R.id.continuar);
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Works as both start and resume, because the timer is rebuilt from timeRemaining
                // each time and both flags are cleared.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Start or resume the countdown timer
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Ticks every 100 ms; the old timer was cancelled just before, so only one timer
                // at a time updates the views.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // A paused or canceled tick cancels the timer without touching
                        // timeRemaining, so the value from the last live tick is kept for
                        // resuming.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Converts the remaining time to a percentage of the full duration:
                            // with duration 40 the divisor is 400, so 40000 ms gives 100 and 20000
                            // ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // Voice cues are on unless the "voz" preference was stored as false.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });

        // Set up pause button
        ImageView btnPause = findViewById(R.id.pausa);
        // Pausing only sets the flag; the running timer stops at its next tick, up to 100 ms
        // later.
        btnPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)){
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                isPaused = true;
            }
        });

        // Both flags are set before leaving so the old timer cancels itself on its next tick and
        // does not fire onCountdownFinish after this screen has moved on.
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String previous = ejercicioName;
                    ttsManager.initQueue(pausa+previous);
                }
                // Zero transition animations and finish() swap the screens in place, so this
                // screen is not kept on the back stack.
                Intent bk = new Intent(M13.this, P13.class);
                startActivity(bk);
                overridePendingTransition(0,0);
                finish();
            }
        });

        // Skips forward to P14 in the same way the timer does when it runs out, but without the
        // whistle.
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(pausa+next);
                }
                Intent s = new Intent(M13.this, P14.class);
                startActivity(s);
                overridePendingTransition(0,0);
                finish();

            }
        });

        // Constructing DialogCerrarRutina shows the dialog; the countdown stays paused until the
        // start button is pressed.
        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new M13.DialogCerrarRutina(M13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Sharing pauses the countdown as well, because the chooser puts this screen in the
        // background.
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });

        // Set up progress bar and text view
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotate here
        progressBar.setRotation(180);
        // The views and ttsManager must be assigned before the first tick runs; the button
        // handlers above only use them once clicked, after onCreate has finished.
        textView = (TextView) findViewById(R.id.timer);

        // Set up TTS manager
        ttsManager = new TTSManager();
        // Created after the click handlers are set up; they use ttsManager only when clicked, and
        // by then it exists.
        ttsManager.init(this);

        // Start the countdown timer
        long totalTime = duration * 1000;

        // The first run uses the full duration (40 * 1000 = 40000 ms) rather than timeRemaining,
        // which is still 0 at this point.
        countDownTimer = new CountDownTimer(totalTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Running to zero goes straight on to the next screen with no user input.
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        //InterstitialAd
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The interstitial is shown only from the close dialog's exit button.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        if (mInterstitialAd.isLoaded() == false) { }
        // Reloading on close keeps an ad ready for the next time the exit button is used.
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }

    /**
     * Also runs on first launch, when resumeOnStart is still false, so it only restarts the GIF.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulating the start button reuses its logic: it clears the flags and builds a timer
            // from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a timer that was actually running is marked for automatic resume; a countdown the
        // user had already paused stays paused after the app returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave directly; it pauses and asks for confirmation through the close dialog.
     */
    @Override
    public void onBackPressed() {
        new M13.DialogCerrarRutina(M13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

//NextExercise
    private void onCountdownFinish() {
        // Set progress to 0 and play sound when countdown is finished
        progressBar.setProgress(0);
        // The whistle plays unless the "pito" preference was stored as false.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String nextt = ejercicioNext;
            String pauza = getResources().getString(R.string.pausa);
            ttsManager.initQueue(pauza+nextt);
        }
        // Leads to the same screen as the right button; finish() removes this screen so Back from
        // P14 does not return here.
        Intent intent = new Intent(M13.this, P14.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Called only when the monthly subscription flag is false; the request is built with the
     * DEVICE_ID test device.
     */
    private void setUpBottomBanner() {
        // Create an ad request. Check logcat output for the hashed device ID to
        // get test ads on a physical device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() { }

            @Override
            public void onAdClosed() {  }
        });
    }

    /**
     * Banner pause, resume and destroy follow the activity lifecycle; the null checks are there
     * because the banner field is assigned in onCreate.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause the banner adView.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroy the banner adView.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    //InterstitialAd
    private void requestNewInterstitial() {
        // Uses the same test-device request as the banner.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Modal confirm-exit dialog; it works only through its constructor, which builds and shows it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside the dialog or pressing Back dismisses it and leaves the countdown
            // paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView exit = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            exit.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }});

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //InterstitialAd
                    finishAffinity();
                    // finishAffinity() closes this task's activities, then the routine screen
                    // Clase6Nivel2Entreno16 is opened fresh.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno16.class));
                    // The interstitial is shown only when the monthly flag is false; with it set,
                    // the nested checks read the other flags and the call does nothing more.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)==true){
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)==true){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else{
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                }
            });

            // Continue only closes the dialog; the countdown stays paused until the start button
            // is pressed.
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
    //close dialog cerrarRutina
}
