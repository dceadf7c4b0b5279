/*
 * Runs one timed exercise screen of a workout. It shows a looping GIF from assets and counts down
 * 40 seconds with a text readout and a progress bar. When the countdown ends it can play a whistle
 * and speak the next exercise name, then moves on to P12. The pause, info, share and close
 * controls set the shared isPaused or isCanceled flags, and the running timer checks them on every
 * tick and cancels itself. timeRemaining keeps the last shown time, so the continue button and
 * onStart can start a fresh timer from it. Subscription flags in a private preference file decide
 * whether the bottom banner loads and whether an interstitial shows when the user leaves the
 * routine.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent1.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent1.Clase6Nivel3Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent1.DialogInfoClases6Nivel3Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent1.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent1.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M11 extends AppCompatActivity {

    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Stays null until near the end of onCreate; the button handlers that speak through it can
     * only run after onCreate returns, so they always see the instance.
     */
    private TTSManager ttsManager = null;
    private InterstitialAd mInterstitialAd;
    /**
     * Passed to both ad request builders so that this device is registered as a test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Name of the private preference file holding one boolean per subscription id from
     * SubsActivity, read to decide whether ads are shown.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A subscription id that was never saved reads as false, so a fresh install is treated as
     * unsubscribed and gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeItem){
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(subscribeItem, false);
    }

    public void saveSubscribeItemValueToPref(String subscribeItem,boolean value){
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(subscribeItem, value);
        // commit writes synchronously, so a read straight after this call sees the new value.
        editor.commit();
    }

    /**
     * Set by pause, info, share, close and back; the running timer sees it on its next tick and
     * cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen by the arrows or the exit button; like isPaused, it makes any
     * live timer cancel itself on its next tick.
     */
    private boolean isCanceled = false;
    /**
     * Updated only by ticks that pass the pause check, so it holds the last displayed remaining
     * time and is the start value for a resumed timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was really running, so onStart resumes it without
     * resuming one the user paused.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    /**
     * Length of the exercise in seconds; it sets the timer's total and the divisor that turns
     * milliseconds into progress.
     */
    private int duration;

    String ejercicioName, ejercicioDesc, ejercicioNext, ejercicioGif, ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView button =  findViewById(R.id.buttonInfoClases);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog object is not kept; pausing here makes the timer stop at its next
                // tick while the info is open.
                DialogInfoClases6Nivel3Entreno1 dialog = new DialogInfoClases6Nivel3Entreno1(M11.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z33);
        ejercicioDesc = getResources().getString(R.string.Desc_z33);
        ejercicioGif = "z33.gif";
        ejercicioVideo = "R4repvKqAmw";
        ejercicioNext = getResources().getString(R.string.z55);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        byte[] bytes = null;
        try {
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException e) {
        }

        // Final copies are needed because the anonymous click listener below captures them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView ej = findViewById(R.id.ejer11);
        ej.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Opens the detail screen with the name, description, GIF asset name and video id
                // as extras, after pausing so the countdown does not run behind it.
                Intent myIntent = new Intent(M11.this, DetailActCls.class);
                myIntent.putExtra("titulo", titu);
                myIntent.putExtra("desc", des);
                myIntent.putExtra("gif", gifName);
                myIntent.putExtra("video", videoId);
                M11.this.startActivity(myIntent);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 40, giving a 40000 ms countdown.
        duration = Integer.parseInt("40");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner loads only when the monthly flag is false; with it true the banner is hidden
        // whatever the other two flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            //Remove ads
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        ImageView buttonEmpezar = findViewById(R.id.continuar);

        buttonEmpezar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resume the gif
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Resuming cancels the old timer and starts a new one from the time stored by the
                // last running tick, so the remaining time is not lost.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Ticks every 100 ms from timeRemaining; for example a pause at 23400 ms restarts
                // a 23400 ms timer that shows 23 at once.
                countDownTimer = new CountDownTimer(timeRemaining,100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // duration * 10 is 400 ms per unit, so 40000 ms gives 100, 12000 ms
                            // gives 30, and the value falls to 0 at the end.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            // A paused or canceled flag makes the timer cancel itself rather than
                            // freeze, which is why resuming must build a new timer.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // The voice setting defaults to on when the user never changed it.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView buttonPausa =  findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // Only flags the pause; the timer is not cancelled here but stops itself on its
                // next tick, up to 100 ms later.
                isPaused = true;
            }
        });

        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Canceling before leaving makes any tick that arrives before the activity is gone
                // stop the timer instead of updating the views.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String text_merges = ejercicioName;
                    ttsManager.initQueue(text + text_merges);
                }

                Intent intent = new Intent(M11.this, P11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish removes this screen, so going back from P11 does not return to a stopped
                // timer.
                finish();
            }
        });

        ImageView buttonRight = findViewById(R.id.right);

        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String text_merges = ejercicioNext;
                    // Announces the next exercise, the same phrase the natural end of the
                    // countdown speaks.
                    ttsManager.initQueue(text + text_merges);
                }

                Intent intent = new Intent(M11.this, P12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                finish();
            }
        });

        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor, so creating it is enough.
                DialogCerrarRutina dialog = new DialogCerrarRutina(M11.this);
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

                String link_app = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, link_app);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        progressBar =  findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it drain from the other side as progress falls from
        // 100 to 0.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();

        ttsManager.init(this);

        // 40 * 1000 = 40000, well within int range before widening to long.
        long millisecond = duration * 1000;

        // Started only after textView, progressBar and ttsManager are assigned, because the tick
        // and finish callbacks use all three.
        countDownTimer = new CountDownTimer(millisecond,100) {

            @Override
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished/ 1000));

                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Store the remaining time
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

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        // The result of isLoaded is not used.
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener()
        {
            @Override
            public void onAdClosed()
            {
                // Loads a new ad after each one is closed, so one is ready if the user leaves
                // again.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start even if the countdown itself stays paused.
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler so a resume after onStop restarts the GIF,
            // clears the flags, starts a timer from timeRemaining and speaks the resume message.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is recorded for resumption; a user pause stays
        // paused after the app returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly rather than waiting for a tick, since ticks may not be delivered
            // while stopped.
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it pauses and asks through the close dialog instead.
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {

        // The last tick can leave the bar above 0, so it is cleared explicitly.
        progressBar.setProgress(0);
        // The whistle setting also defaults to on.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String text_merges = ejercicioNext;
            ttsManager.initQueue(text + text_merges);
        }

        // Called from both timers' onFinish; it is the natural path to the next exercise, matching
        // the right arrow.
        Intent intent = new Intent(M11.this, P12.class);
        startActivity(intent);
        overridePendingTransition(0, 0);

        finish();
    }

    /**
     * Inner class so its buttons can reach the activity's finishAffinity, preferences, ad and
     * isCanceled flag; constructing it builds and shows the dialog.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context){

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so touching outside or back closes it and leaves the countdown paused
            // until continue is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes this and the routine's other activities of the same affinity, then
                    // opens the routine screen anew.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(),Clase6Nivel3Entreno1.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else{
                        // Shown only for users without the monthly subscription, mirroring the
                        // banner rule in onCreate.
                        mInterstitialAd.show();
                    }
                    // Marks the countdown canceled so no tick or finish navigation follows once
                    // the user has left.
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing does not resume the timer; the user must press continue.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }

    }

    private void setUpBottomBanner() {
        AdRequest.Builder adRequestBottomBanner = new AdRequest.Builder();
        // Requests from this device are served as test ads under the AdMob SDK.
        adRequestBottomBanner.addTestDevice(DEVICE_ID);
        AdRequest adRequest = adRequestBottomBanner.build();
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
        // Forwarded to the banner so it pauses, resumes and is released together with the
        // activity; the null check guards a banner that was never found.
        if (mBottomBanner != null){
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        if (mBottomBanner != null){
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        if (mBottomBanner != null){
            mBottomBanner.destroy();
        }
    }

    /**
     * Each call builds a fresh request with the same test device and replaces whatever the
     * interstitial had loaded.
     */
    private void requestNewInterstitial() {
        AdRequest.Builder adRequestBuilderInterstitial = new AdRequest.Builder();
        adRequestBuilderInterstitial.addTestDevice(DEVICE_ID);
        AdRequest adRequestInterstitial = adRequestBuilderInterstitial.build();
        mInterstitialAd.loadAd(adRequestInterstitial);
    }

}
