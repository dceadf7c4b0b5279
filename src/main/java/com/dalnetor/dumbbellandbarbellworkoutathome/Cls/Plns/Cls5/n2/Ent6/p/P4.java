/*
 * Runs one timed exercise screen: it plays an exercise GIF read from assets and counts down 40
 * seconds on a text view and a progress bar. When the countdown ends it can play a whistle and
 * speak the exercise name, then opens M4 and calls finishAffinity. The pause, continue, left,
 * right, close, share and info controls coordinate through the shared isPaused and isCanceled
 * flags, which the timer checks on each tick to stop itself. Continue builds a fresh timer from
 * timeRemaining, and onStop/onStart use resumeOnStart to carry a running countdown across the
 * screen being hidden. Banner and interstitial ads load only when the monthly subscription flag in
 * "MyPrfDB" is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent6.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent6.C5N2E6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent6.DialogInfoClases5Nivel2Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent6.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent6.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P4 extends AppCompatActivity {

    private SharedPreferences sharedPref;
    private TextView textView;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private int duration;
    /**
     * When true, the running timer cancels itself on its next tick. Setting it is how every
     * control here stops the countdown; none of them cancels the timer directly.
     */
    private boolean isPaused = false;
    /**
     * Set together with isPaused by left, right and exit, so onStop does not schedule a resume.
     * Continue clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a tick that was not cancelled; Continue builds its new
     * timer from this value.
     */
    private long timeRemaining=0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a countdown that was still running; onStart consumes it
     * and resets it to false.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    String ejercicioName, ejercicio0Name, ejercicioGif, ejercicioDesc, ejercicioVideo;
    private InterstitialAd mInterstitialAd;

    private AdView mBottomBanner;
    /**
     * Subscription booleans live in this private preferences file, separate from the default
     * preferences that hold "pito" and "voz".
     */
    public final static String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE,0);
    }
    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,0);
        return pref.edit();
    }
    /**
     * Returns false for any key that was never written, so a missing flag counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemName){
        return getPreferenceObject().getBoolean(itemName,false);
    }
    /**
     * commit writes synchronously; its boolean result is discarded here.
     */
    public void saveSubscribeItemValueToPref(String itemName, boolean val){
        getPreferenceEditObject().putBoolean(itemName,val).commit();
    }

    /**
     * Passed to addTestDevice in both the interstitial and banner requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Info dialog: stops the GIF and sets isPaused so the countdown halts; nothing in this
        // handler restarts it.
        findViewById(R.id.buttonInfoClases).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases5Nivel2Entreno6(P4.this);

            }
        });

        // ejercicio0Name is spoken when stepping left to M3; ejercicioName is spoken on finish or
        // when stepping right.
        ejercicio0Name = getResources().getString(R.string.z63);
        ejercicioName = getResources().getString(R.string.z07);
        ejercicioDesc = getResources().getString(R.string.Desc_z07);
        ejercicioGif = "z07.gif";
        ejercicioVideo = "HPfyY8XATxo";

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole asset is read into memory before it is handed to the view; an IOException is
        // swallowed, leaving the view with no GIF bytes.
        try
        {
            byte[] gifbytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifbytes);
            gifImageView.startAnimation();
        }
        catch (IOException e)
        {}

        ImageView ejer = ((ImageView) findViewById(R.id.ejer4));
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_05);


        // Final locals captured by the listener below; they hold the values as of this point in
        // onCreate.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent(P4.this, DetailActCls.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        //subscription
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }
        //subscription

        //Pausa ProgressBar and Text
        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);
        // The "pito" and "voz" switches are read from here, each with a default of true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this); //para pito
        // Countdown length in seconds; later progress math also divides by it.
        duration = Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);
        // Turning the bar 180 degrees reverses the direction in which it drains.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 * 1000 = 40000 ms, with a tick requested every 100 ms.
        long durationMilliSec = duration *1000;
        countDownTimer = new CountDownTimer(durationMilliSec, 100) {
            public void onTick(long millisUntilFinished) {
                // Cancelling from inside the tick leaves timeRemaining at the last value shown,
                // which is what Continue resumes from.
                if(isPaused || isCanceled){
                    cancel();
                }else{
                    // Whole seconds by truncation, e.g. 39950 ms shows "39".
                    textView.setText(String.valueOf(millisUntilFinished/1000));
                    // Divides by duration*10 = 400, so 40000 ms gives 100, 20000 ms gives 50 and
                    // anything under 400 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration *10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }
            // End of the exercise: whistle and voice are optional, the bar is cleared, and M4
            // opens with no transition animation.
            public void onFinish() {
                if(sharedPref.getBoolean("pito",true)){
                    SoundPool.playWhistle(P4.this.getApplicationContext());
                }
                if(sharedPref.getBoolean("voz",true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent (P4.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, not only this screen.
                finishAffinity();
            }
        }.start();

        //Close
        findViewById(R.id.buttonClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The exit dialog opens while the countdown is paused; its dismiss buttons do not
                // resume it.
                new DialogCerrarRutina(P4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Share
        findViewById(R.id.buttonShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses first, then sends fixed plain text through the system chooser.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        //Continue
        findViewById(R.id.continuar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue: optionally speaks a resume cue, then restarts the GIF and the
                // countdown.
                if(sharedPref.getBoolean("voz",true)){
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                // Both flags must be cleared before the new timer starts, otherwise its first tick
                // would see them and cancel it.
                isPaused = false;
                isCanceled = false;

                // Example: paused at 23400 ms gives a new 23400 ms timer, whose first tick draws
                // progress 23400/400 = 58, continuing the bar where it stopped.
                long durationMilliSec = timeRemaining;
                if (countDownTimer != null) {
                    // Cancelling the old timer keeps two timers from ticking into the same views
                    // at once.
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, so a change to one must be made
                // in both.
                countDownTimer = new CountDownTimer(durationMilliSec, 100) {
                    public void onTick(long millisUntilFinished) {
                        if(isPaused || isCanceled){
                            cancel();
                        }else{
                            textView.setText(String.valueOf(millisUntilFinished/1000));
                            int progress = (int) (millisUntilFinished / (duration *10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    public void onFinish() {
                        if(sharedPref.getBoolean("pito",true)){
                            SoundPool.playWhistle(P4.this.getApplicationContext());
                        }
                        if(sharedPref.getBoolean("voz",true)){
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent (P4.this, M4.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //Pausa
        findViewById(R.id.pausa).setOnClickListener(new View.OnClickListener() {
            // Pause only sets the flag; the timer stops on its own next tick and keeps
            // timeRemaining for Continue.
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if(sharedPref.getBoolean("voz",true)){
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        //Left
        findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the countdown cancels itself and onStop will not schedule
                // a resume for this closing screen.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz",true)){
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(P4.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish() closes only this screen, unlike the finishAffinity call used at the end
                // of the countdown.
                finish();
            }
        });

        //Right
        findViewById(R.id.right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as left, but it speaks the current exercise name and opens M4.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz",true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent (P4.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Interstitial Ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed(){
                requestNewInterstitial();
            }
        });

        // First interstitial load, so an ad can be ready by the time the user leaves through the
        // exit dialog.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, whether or not the countdown is paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulates a Continue click, which resumes from timeRemaining, clears the flags and
            // may speak the resume cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is stopped and marked for resume. A user pause
        // stays paused after the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly here rather than waiting for the next tick to see isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never finishes the screen directly; it opens the same exit dialog as the close
        // button and pauses.
        new DialogCerrarRutina(P4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Building an instance creates and shows the dialog at once; the instance itself is not kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Exit: closes the affinity stack, opens C5N2E6, and shows the interstitial
                    // only when the monthly flag is false. The nested reads have no effect on this
                    // choice.
                    finishAffinity();
                    Intent intent = new Intent (getApplicationContext(), C5N2E6.class);
                    startActivity(intent);

                    //subscription
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else {
                        mInterstitialAd.show();
                    }
                    //subscription

                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    //Interstitial Ad
    private void requestNewInterstitial() {
        // Every request marks DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    //Set up Bottom Banner
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // The listener's callbacks are empty, so load and close events change nothing.
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }
            public void onAdClosed(){
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // These lifecycle calls reach the banner even when the subscription check hid it without
        // loading an ad.
        if(mBottomBanner != null){
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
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

}
