/*
 * Runs one timed exercise screen: it shows an exercise title, description and animated GIF taken
 * from string resources and assets, then starts a countdown that drives a seconds readout and a
 * progress bar. The pause, info, share, back and close handlers set the shared isPaused and
 * isCanceled flags, and every timer tick checks them and cancels the timer when either is true.
 * The continue button builds a new timer from the last saved timeRemaining. Spoken cues go through
 * TTSManager and an end whistle through SoundPool, each gated by default preferences, while
 * subscription flags in a separate preference file decide whether the banner and exit interstitial
 * ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls7.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls7.Cl7Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls7.DialogInfoClases7NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls7.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M15 extends AppCompatActivity {
    /**
     * Added to every ad request built in requestNewInterstitial and setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Default preferences holding the "voz" (speech) and "pito" (whistle) switches; assigned in
     * onCreate before any click handler or timer callback can read it.
     */
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds; the timer total is duration*1000 ms and the progress divisor is
     * duration*10.
     */
    private int  duration;
    /**
     * Read on every tick of whichever timer is running; setting it true stops that timer within
     * one 100 ms tick.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    private GifImageView gifImageView;
    /**
     * Last millisUntilFinished stored by a tick, so the continue button can restart from where the
     * countdown stopped.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    ImageView ejer8, ejer9, ejer10, ejer11,ejer12,ejer13,ejer14,ejer15;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    // preference file name
    public static final String PREF_FILE = "MyPrfDB";

    // get preference object here
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    // get preference editor object to save or update values in shared preference
    private SharedPreferences.Editor getPreferenceEditObject() {

        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
        return editor;
    }

    /**
     * Any item id never saved reads as false, so a user with no stored subscription is treated as
     * unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }

    public void saveSubscribeItemValueToPref(String itemId, boolean state) {
        // commit writes synchronously before returning.
        getPreferenceEditObject().putBoolean(itemId, state).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so a rotation cannot recreate the activity and restart the
        // timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName=getResources().getString(R.string.z50);
        ejercicioDesc=getResources().getString(R.string.Desc_z50);
        ejercicioGif="z50.gif";
        ejercicioVideo="ZCYXlIwMCVw";

        // Hides the ejer11 to ejer15 slots; ejer10 is kept and gets its icon further down.
        ejer11 = findViewById(R.id.ejer11); ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12); ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13); ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14); ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15); ejer15.setVisibility(View.GONE);

        ((TextView)findViewById(R.id.titulo)).setText(ejercicioName);
        ((ImageView)findViewById(R.id.image)).setImageResource(R.drawable.clases_07);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        byte[] bytes = null;
        try {
            // Reads the whole GIF asset into memory. If the asset cannot be opened, the exception
            // is swallowed, the GIF view stays empty, and the rest of the screen still works.
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }


        // Final copies so the anonymous click listener below can capture them.
        final String titu=ejercicioName;
        final String des=ejercicioDesc;
        final String gif=ejercicioGif;
        final String video=ejercicioVideo;
        LinearLayout buttonInfo = (LinearLayout) findViewById(R.id.info);
        buttonInfo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                gifImageView.stopAnimation();
                // Setting isPaused makes the running timer cancel on its next tick while the
                // detail screen is open. The user resumes with the continue button.
                sharedPref = PreferenceManager.getDefaultSharedPreferences(M15.this);
                isPaused = true;
                M15.this.startActivity(new Intent(M15.this, DetailActCls.class)
                        .putExtra("titulo", titu)
                        .putExtra("desc", des)
                        .putExtra("gif", gif)
                        .putExtra("video", video));

            }
        });

        ejer10= findViewById(R.id.ejer10); ejer10.setImageResource(R.drawable.ic_tool_8);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 40 seconds, so the first timer runs 40000 ms and the progress divisor is 400.
        duration=Integer.parseInt("40");

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases7NoEquip InfoApp;
                // The reference is not kept; only the constructor call with this activity has any
                // effect here.
                InfoApp = new DialogInfoClases7NoEquip(M15.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only monthlyId decides the outcome: when it is true the banner is hidden whatever the
        // nested checks return, and otherwise the banner is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else{
            setUpBottomBanner();
        }

        ImageView buttonContinue = (ImageView) findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled=false;
                // A local copy of the saved remaining time, in ms, which becomes the new timer's
                // total.
                long timeRemaining=M15.this.timeRemaining;
                // Resuming cancels the earlier timer, if any, and starts a new one.
                if (countDownTimer != null) {
                    // Without this cancel, a second press would leave two timers ticking and both
                    // would write timeRemaining and the views.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    // This method is called on each tick.
                    @Override
                    public void onTick(long millisUntilFinished)
                    {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps the remaining ms to a 0 to 100 scale. With duration 40 the
                            // divisor is 400: 40000 ms gives 100, 20000 gives 50 and 399 gives 0.
                            int progress = (int) (millisUntilFinished /(duration*10));
                            progressBar.setProgress(progress);
                            // Saved on each live tick so a later resume starts from here.
                            M15.this.timeRemaining = millisUntilFinished;
                        }
                    }

                    // This method is called when the countdown timer has finished.
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // Speech is on unless the "voz" preference has been explicitly stored as false.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiterTxt = getResources().getString(R.string.sn_weiter);
                    // ttsManager is created later in onCreate, but a click can only run after
                    // onCreate returns, so it is set by then.
                    ttsManager.initQueue(weiterTxt);
                }


            }
        });

        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pauseTxt = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pauseTxt);
                }
                // The timer sees this flag on its next tick and cancels itself. timeRemaining
                // keeps its last value for the continue button.
                isPaused = true;
            }
        });

        ImageView buttonAtras=findViewById(R.id.left);
        buttonAtras.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Both flags are set so any running timer cancels before the screen is replaced by
                // P15. Passing zero to overridePendingTransition suppresses the switch animation,
                // and finish removes this screen from the back stack.
                isCanceled=true;
                if ( sharedPref.getBoolean("voz", true))
                {
                    String pauseTxt = getResources().getString(R.string.pausa);
                    String changeTxt=ejercicioName;

                    // The pause string and the exercise name are joined with no separator and
                    // queued as one utterance.
                    ttsManager.initQueue(pauseTxt+changeTxt);
                }
                Intent intent = new Intent(M15.this, P15.class);
                M15.this.startActivity(intent);
                M15.this.overridePendingTransition(0, 0);
                M15.this.finish();
            }
        });

        ImageView buttonPasar=findViewById(R.id.right);
        // There is no forward navigation from this screen, so the next arrow is hidden.
        buttonPasar.setVisibility(View.GONE);


        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                DialogCerrarRutina CerrarRut;
                // The dialog builds and shows itself in its constructor. Pausing here keeps the
                // countdown from running while the user decides.
                CerrarRut=new DialogCerrarRutina(M15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick (View v)
            {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text store link through the system chooser and pauses the timer
                // first.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                M15.this.startActivity(Intent.createChooser(sendIntent, "Share with"));
            }

        });

        progressBar = findViewById(R.id.progressBar);
        // Turned 180 degrees so the bar drains from the opposite side as progress falls from 100
        // to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created after the listeners are wired but still inside onCreate, before any listener can
        // run.
        ttsManager = new TTSManager();

        ttsManager.init(M15.this);

        // This value is in milliseconds and is the timer total duration.
        long timerDuration = duration*1000;//ms
        // The first countdown starts as soon as the screen is created. Its tick logic matches the
        // timer built by the continue button.
        countDownTimer = new CountDownTimer(timerDuration, 100) {

            // This method is called on each tick.
            @Override
            public void onTick(long millisUntilFinished)
            {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished /(duration*10));
                    progressBar.setProgress(progress);
                    M15.this.timeRemaining = millisUntilFinished;

                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        // Prepare the Interstitial Ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // Insert the Ad Unit ID
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Loads a fresh interstitial each time one is closed, so a later show has an ad ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }
        });

        //Request for ad
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Only the animation follows visibility. The pause flags and the timer are left untouched,
        // so a paused countdown stays paused.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit confirmation instead of leaving, and pauses the countdown while it
        // is shown.
        DialogCerrarRutina CerrarRut;
        CerrarRut=new DialogCerrarRutina(M15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * A confirmation dialog that is fully built and shown by its constructor. Only the exit button
     * leaves the screen; the close icon and the continue button just dismiss it and leave the
     * countdown paused.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background lets the dialog layout's own shape show without
            // the default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            //inflate view
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            //find layout elements in dialog and modify as needed.
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the class list first. As with the banner, only monthlyId decides
                    // whether the interstitial is skipped; otherwise it is shown.
                    M15.this.startActivity(new Intent(getApplicationContext(), Cl7Act.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Stops any live timer before finish, so no tick writes to the views of a
                    // closing screen.
                    isCanceled=true;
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
     * Shared by both timers' onFinish: it zeroes the bar, shows the end text and stops the GIF. It
     * then plays the whistle if "pito" is on and speaks the end string if "voz" is on; both
     * default to on.
     */
    private void onCountdownFinish() {
        // Perform the actions that should occur after the timer has finished here.
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();
        // play the end sound
        if (sharedPref.getBoolean("pito", true))
        {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true))
        {
            String endTxt = getResources().getString(R.string.end);
            ttsManager.initQueue(endTxt);
        }

    }

    // Request a new ad
    private void requestNewInterstitial() {
        // Each interstitial request is rebuilt with the test device added.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        // The banner only reaches this when monthlyId is false.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        // The listener is attached after loadAd is called, and both overrides only defer to the
        // superclass.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // The banner reference is set in onCreate, and the null check guards the lifecycle calls
        // anyway.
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

    /**
     * Called before the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // countDownTimer always holds a timer after onCreate. Cancelling it stops ticks from
        // touching views of a destroyed activity.
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            // Destroying the banner ends its ad loading.
            mBottomBanner.destroy();
        }
    }
}
