/*
 * Runs one timed exercise screen of a workout sequence: it shows the exercise title and a looping
 * GIF, counts down 40 seconds on a text label and a progress bar, and then moves on to the next
 * screen. Two flags, isPaused and isCanceled, are shared by every button handler and by both
 * countdown timers. Handlers only set the flags, and the running timer cancels itself on its next
 * 100 ms tick. The field timeRemaining is refreshed on each tick, and the continue button and
 * onStart use it to restart from where the count stopped. The details screen, info dialog, share
 * chooser and close dialog pause the count, while the arrows and the end of the count finish this
 * activity and open the previous or next screen; ads appear only when the stored monthly
 * subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls16.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls16.Cl16Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls16.DialogInfoClases16NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls16.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls16.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M3 extends AppCompatActivity {

    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    String ejercicioName, ejercicioNext, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private    TTSManager ttsManager = null;
    /**
     * isPaused stops the running countdown at its next tick, and only the continue handler clears
     * it. isCanceled marks that the screen is being left, so ticks stop and onStop arranges no
     * resume.
     */
    private boolean isPaused = false, isCanceled = false;
    /**
     * Milliseconds left in the exercise, written by every tick that is not paused or canceled; it
     * is the start point whenever the count is restarted.
     */
    private long timeRemaining = 0;//timeInMilliseconds;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the count was running at that moment; onStart consumes it once and
     * then clears it.
     */
    private boolean resumeOnStart = false;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private InterstitialAd mInterstitialAd;

    public static final String PREF_FILE="MyPrfDB";
    /**
     * Subscription flags live in the private file MyPrfDB (mode 0), separate from the default
     * preferences that hold the voice and whistle toggles.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref=getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String item){
        return getPreferenceObject().getBoolean(item, false);
    }
    /**
     * commit writes synchronously and returns a success flag, which is ignored here.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value){
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Exercise data for this screen: display name, description, GIF asset name and video id
        // are passed on to the details screen, and ejercicioNext is the name announced when
        // leaving forward.
        ejercicioName = getResources().getString(R.string.z74);
        ejercicioDesc = getResources().getString(R.string.Desc_z74);
        ejercicioGif = "z74.gif";
        ejercicioVideo = "RbeZLKiAk50";
        ejercicioNext = getResources().getString(R.string.z70);

        // The shared layout has more exercise icons than this screen uses, so ejer11 to ejer15 are
        // removed from the layout.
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

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_16);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // GifImageView takes raw bytes, so the whole asset is read into memory first; if opening
        // or reading fails, the view gets no animation and setup continues.
        try {
            // get input stream
            InputStream ims = getAssets().open(ejercicioGif);

            byte[] bytes = IOUtils.toByteArray(ims);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch(IOException ex)
        {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView herr = (ImageView) findViewById(R.id.ejer3);
        herr.setImageResource(R.drawable.ic_tool_8);

        LinearLayout detalle = (LinearLayout) findViewById(R.id.info);
        detalle.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Pausing here means the timer cancels on its next tick while the details screen
                // is open. Because isPaused is already true when onStop runs, no automatic resume
                // is arranged, and the user must press continue on return.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M3.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        // Default preferences hold the "voz" (spoken cues) and "pito" (whistle) toggles, and both
        // count as enabled when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Exercise length in seconds, used as duration * 1000 ms for the timer and as the divisor
        // duration * 10 when converting milliseconds to progress.
        duration = Integer.parseInt("40");

        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases16NoEquip(M3.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // A true monthly flag hides the banner, and the nested checks also end up hiding it.
        // Otherwise a banner ad is requested.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            //THIS IS FOR USER WHO HAS SUBSCRIBED
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                //THIS IS FOR USER WHO HAS SUBSCRIBED
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    //THIS IS FOR USER WHO HAS SUBSCRIBED
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();//calling test banner
        }

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Local snapshot that shadows the field, taken before the new timer starts writing
                // the field again.
                long timeRemaining = M3.this.timeRemaining;
                // Resumes from the position saved by the last tick before the pause, not from the
                // full duration. Each press cancels any older timer and starts a new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the timer built at the end of onCreate, but
                // starting from the saved remainder instead of the full 40000 ms.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        // Countdown is counting down...
                        if (isPaused || isCanceled) {
                            cancel();
                        }else{
                            textView.setText(String.valueOf(millisUntilFinished/1000));
                            // Progress is from 0 -> max, hence we decrement 100 -> 0
                            int progress = (int) (millisUntilFinished/(duration * 10));
                            progressBar.setProgress(progress);

                            // Recorded only on live ticks, so after a pause this holds the last
                            // value shown, which is at most 100 ms ahead of where the count really
                            // stopped.
                            M3.this.timeRemaining = millisUntilFinished;
                        }

                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                if (sharedPref.getBoolean("voz",true))

                {
                    String txt = getResources().getString(R.string.sn_weiter);

                    // Spoken only when "voz" is on; the text goes to ttsManager, which onCreate
                    // creates before any click can happen.
                    ttsManager.initQueue(txt);
                }

            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                    // The timer is not cancelled directly. Setting isPaused below makes it cancel
                    // itself on its next tick, and the timeRemaining saved by the previous tick
                    // becomes the resume point.
                    gifImageView.stopAnimation();
                    // Play the voice if enabled in settings.
                    if (sharedPref.getBoolean("voz",true))

                    {
                        String txt = getResources().getString(R.string.sn_pause);

                        ttsManager.initQueue(txt);
                    }
                isPaused = true;
            }
        });

        ImageView izq = (ImageView) findViewById(R.id.left);
        izq.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                isPaused = true;
                // Setting isCanceled as well keeps any pending tick from touching the views and
                // stops onStop from arranging a resume on a screen that is finishing.
                isCanceled = true;

                // Play the voice if enabled in settings.
                if (sharedPref.getBoolean("voz",true))
                {
                    String txt1 = getResources().getString(R.string.pausa);
                    String txt2 = ejercicioName;
                    String txt = txt1 + txt2;

                    ttsManager.initQueue(txt);
                }

                // Going back opens P3. The zero transition makes the swap look in place, and
                // finish removes this screen from the back stack, so back does not return here.
                Intent intent = new Intent(M3.this, P3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView der = (ImageView) findViewById(R.id.right);
        der.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                isPaused = true;
                isCanceled = true;

                // Play the voice if enabled in settings.
                if (sharedPref.getBoolean("voz",true))
                {
                    String txt1 = getResources().getString(R.string.pausa);
                    String txt2 = ejercicioNext;
                    String txt = txt1 + txt2;

                    ttsManager.initQueue(txt);
                }

                // Going forward opens P4, the same target as when the countdown ends on its own.
                Intent intent = new Intent(M3.this, P4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only shows the close dialog. If the user dismisses it, the count stays paused
                // until continue is pressed.
                new M3.DialogCerrarRutina(M3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Pauses the count and the GIF before opening a plain-text share chooser.
                isPaused = true;

                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";

                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);

                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotated 180 degrees, the bar is drawn mirrored, so the filled part shrinks toward the
        // opposite side as progress falls.
        progressBar.setRotation(180);//rotating 180 degree
        textView = (TextView)findViewById(R.id.timer);

        // Created after the listeners are registered. That order works because the listeners and
        // the timer callbacks only use ttsManager once they run.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // First run of the count from the full duration: 40 * 1000 = 40000 ms, ticking every 100
        // ms.
        long timeRemaining = duration * 1000;//timeInMilliseconds;
        countDownTimer = new CountDownTimer(timeRemaining, 100) {

            public void onTick(long millisUntilFinished) {
                // Countdown is counting down...
                if (isPaused || isCanceled) {
                    cancel();
                }else{
                    // Whole seconds left, truncated: 39950 ms shows 39.
                    textView.setText(String.valueOf(millisUntilFinished/1000));
                    // Progress is from 0 -> max, hence we decrement 100 -> 0
                    int progress = (int) (millisUntilFinished/(duration * 10));
                    progressBar.setProgress(progress);

                    M3.this.timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // Defined in res/values/strings.xml
        mInterstitialAd.setAdUnitId(getResources()
                .getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Reloading after every close keeps a fresh interstitial ready for the next time the close
        // dialog's exit button is used.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // Begin loading your interstitial.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every return to the foreground, but the count resumes only if onStop
        // stopped it while it was running. Resuming reuses the continue handler through
        // performClick.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running count is stopped and flagged for resume. A count that was paused or
        // canceled before the screen was hidden stays that way.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the close confirmation and pauses instead of leaving the screen.
        new M3.DialogCerrarRutina(M3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Building an instance creates and shows the dialog. No reference is kept, and the buttons'
     * listeners hold everything they need.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the dialog layout's own shape show without the
            // default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Leaving opens Cl16Act. The interstitial is shown only when the monthly flag
                    // is false. isCanceled stops the count for good before this activity finishes.
                    startActivity(new Intent(getApplicationContext(), Cl16Act.class));
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else{
                        mInterstitialAd.show();
                    }

                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    // Called when the countdown is completed.
    private void onCountdownFinish() {
        // Empties the bar, since the last tick can leave it above zero.
        progressBar.setProgress(0);

        // The whistle plays only when "pito" is on, which it is by default.
        if (sharedPref.getBoolean("pito",true)) {
            // If play whistle in settings is enabled, play it.
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz",true))
        {
            String txt1 = getResources().getString(R.string.pausa);
            String txt2 = ejercicioNext;
            String txt = txt1 + txt2;

            ttsManager.initQueue(txt);
        }

        // Always continues to P4 and finishes this screen, the same as the right arrow.
        startActivity(new Intent(M3.this, P4.class));
        overridePendingTransition(0, 0);
        finish();
    }

    // This is required to show test banner
    private void setUpBottomBanner()
    {
        // Create an ad request. Check logcat output for the hashed device ID to
        // get test ads on a physical device. e.g.
        // "Use AdRequest.Builder.addTestDevice("ABCDEF0123456") to get test ads on this device."
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so load and close events change nothing on this screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded()
            {
            }

            @Override
            public void onAdClosed()
            {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // These lifecycle overrides forward pause, resume and destroy to the banner AdView.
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

    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        // Destroy the AdView.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Each call builds a request that includes the DEVICE_ID test device and starts loading.
     * onCreate and each ad close call it, so show() in the close dialog uses whatever was loaded
     * last.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
}
