/*
 * Runs one timed exercise step of a workout: it shows the exercise GIF and title, counts down 35
 * seconds on a progress bar and a seconds label, then whistles, speaks the next exercise name and
 * moves on to P8. The flags isPaused and isCanceled are shared by every button and lifecycle
 * callback. The running CountDownTimer checks them on each 100 ms tick and cancels itself when
 * either is set, while timeRemaining keeps the last unpaused value so that the continue button can
 * start a fresh timer from it. Subscription flags in a private preference file decide whether the
 * banner and the exit interstitial are shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent20.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent20.Clase6Nivel2Entreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent20.DialogInfoClases6Nivel2Entreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent20.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent20.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M7 extends AppCompatActivity {


    /**
     * Passed to addTestDevice on every ad request built in this class, for both the banner and the
     * interstitial.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";


    private AdView mBottomBanner;

    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;
    private GifImageView gifImageView;
    String ejercicioName, ejercicioDesc, ejercicioGif,  ejercicioNext;
    public static final String PREF_FILE = "MyPrfDB";

    String ejercicioVideo;

    /**
     * Mode 0 is MODE_PRIVATE. This file holds only the subscription flags, while the voice and
     * whistle settings come from the default preferences stored in sharedPref.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key was never written, so a user with no stored subscription gets the
     * ad branches.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously and returns a success flag, which is discarded here.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    private ProgressBar progressBar;
    private TextView textView;

    private InterstitialAd mInterstitialAd;
    private SharedPreferences sharedPref;
    private int duration;
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left, updated only by ticks that run while neither flag is set. It starts at 0
     * until the first such tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart can restart the
     * countdown from timeRemaining.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases6 =  (ImageView)findViewById(R.id.buttonInfoClases);
        buttonInfoClases6.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Pauses through the shared flag instead of cancelling the timer directly. The
                // timer stops itself on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno20(M7.this);
            }

        });

        // ejercicioNext is the name spoken by the right button and by onCountdownFinish, both of
        // which lead to P8.
        ejercicioName = getResources().getString(R.string.z53);
        ejercicioDesc = getResources().getString(R.string.Desc_z53);
        ejercicioGif = "z53.gif";
        ejercicioVideo = "aKRixbyS1wE";
        ejercicioNext = getResources().getString(R.string.z43);

        ejer11 = (ImageView)findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);

        ejer12 = (ImageView)findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);

        ejer13 = (ImageView)findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ejer14 = (ImageView)findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ejer15 = (ImageView)findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        ImageView plan = ((ImageView)findViewById(R.id.image));
        plan.setImageResource(R.drawable.clases_06);

        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF is read fully from assets into a byte array. If it cannot be opened, the view is
        // simply left without an animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        // These are final local copies, so the anonymous info listener can capture the exercise
        // data for the detail screen's extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        ImageView s = ((ImageView)findViewById(R.id.ejer7));
        s.setImageResource(R.drawable.ic_tool_8);


        LinearLayout button3 =  (LinearLayout)findViewById(R.id.info);
        button3.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M7.this, DetailActCls.class);

                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The step length in seconds. It is used as 35 * 1000 ms for the first timer and as the
        // progress divisor in every onTick.
        duration = Integer.parseInt("35");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag picks the branch. When it is true the banner is hidden, and
        // otherwise setUpBottomBanner loads an ad.
        if (getSubscribeItemValueFromPref(
                SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(
                    SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(
                        SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);

                }
            }
        } else {
            setUpBottomBanner();
        }

        ImageView continuar = findViewById(R.id.continuar);

        continuar.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // This clears both flags before the new timer starts. Otherwise its first tick
                // would see a set flag and cancel it at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // resume the countdown from where it was paused
                if (countDownTimer != null) {
                    // Cancels any timer still held, so at most one timer drives the label and the
                    // bar.
                    countDownTimer.cancel();
                }
                // The new timer starts from the remaining time saved by the last unpaused tick,
                // not from the full duration. This handler also runs from onStart when
                // resumeOnStart is set.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled){

                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // With duration 35 the divisor is 350, so 35000 ms gives 100, 17500 ms
                            // gives 50 and anything under 350 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            // A paused or canceled timer ends here, one tick after the flag was
                            // set. timeRemaining keeps its earlier value.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                if (sharedPref.getBoolean("voz", true)){
                    String vozText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(vozText);
                }
            }
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)){
                    String vozText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(vozText);
                }
                // Only the flag is set, so the running timer cancels itself on its next tick, up
                // to 100 ms later.
                isPaused = true;
            }

        });


        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Both flags are set so the old timer stops on its next tick. The spoken text
                // joins the pause phrase with the current exercise name.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String vozText = getResources().getString(R.string.pausa);
                    vozText = vozText+ejercicioName;
                    ttsManager.initQueue(vozText);
                }
                Intent myIntent = new Intent(M7.this, P7.class);
                M7.this.startActivity(myIntent);
                // disable activity animation
                M7.this.overridePendingTransition(0, 0);
                // finish is called after the transition is overridden, so the switch to P7 has no
                // animation.
                finish();
            }
        });

        ImageView right = (ImageView)findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                isPaused = true;
                // This mirrors the left button but speaks ejercicioNext and opens P8, the same
                // target as onCountdownFinish.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String vozText = getResources().getString(R.string.pausa);
                    vozText = vozText+ejercicioNext;
                    ttsManager.initQueue(vozText);
                }
                Intent myIntent = new Intent(M7.this, P8.class);
                M7.this.startActivity(myIntent);
                // disable activity animation
                M7.this.overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView buttonClose =  (ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The constructor builds and shows the dialog itself, so the instance is not kept.
                // The countdown stays paused until continue is pressed.
                DialogCerrarRutina dialog = new DialogCerrarRutina(M7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }



        });

        ImageView buttonShare =  (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares a plain-text store link through the system chooser.
                sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome" );
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }

        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // Turning the bar by 180 degrees makes the falling progress value drain from the other
        // end.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // The TTS manager is created before any click can run, since listeners only fire after
        // onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(M7.this);

        // The first run lasts 35000 ms with a tick every 100 ms, so the label goes from 34 down to
        // 0 as the milliseconds are divided by 1000.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled){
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

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each time the interstitial is closed, a new one is loaded for the next exit.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // This runs on every start, including the first, so the GIF restarts after onStop has
        // stopped it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Restarting through the continue button clears the flags, builds a timer from
            // timeRemaining and speaks the continue phrase when voice is enabled.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was really running is marked for resuming, so a user pause or
        // cancel stays in place after a return from the background.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of leaving, and the countdown is paused while the
        // dialog is up.
        DialogCerrarRutina dialog = new DialogCerrarRutina(M7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private class DialogCerrarRutina{
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Closing with the X, with continue or by cancelling the dialog only dismisses it.
            // isPaused stays true until the continue button is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView dialogButtonCerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button dialogButtonSalir = (Button)dialog.findViewById(R.id.buttonSalir);
            Button dialogButtonContinuar = (Button)dialog.findViewById(R.id.buttonContinuar);
            dialogButtonCerrar.setOnClickListener(new View.OnClickListener(){

                public void onClick(View v) {
                    dialog.dismiss();

                }

            });

            dialogButtonSalir.setOnClickListener(new View.OnClickListener(){

                public void onClick(View v) {
                    // Opens the plan screen. The isCanceled flag below is what stops its countdown;
                    // this activity is finished at the end.
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel2Entreno20.class);
                    startActivity(intent);
                    // As in onCreate, only the monthly flag decides whether the interstitial is
                    // shown before this activity finishes.
                    if (getSubscribeItemValueFromPref(
                            SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(
                                SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(
                                    SubsActivity.yearlyId)) {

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

            dialogButtonContinuar.setOnClickListener(new View.OnClickListener(){

                public void onClick(View v) {
                    dialog.dismiss();
                }

            });
            dialog.show();
        }
    }

    private void onCountdownFinish() {
        // The bar is zeroed here because the last tick can leave it at a small value above 0.
        progressBar.setProgress(0);

        // Both the whistle and the voice default to on when the user never set the "pito" or "voz"
        // preference.
        if (sharedPref.getBoolean("pito", true)){
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)){
            String vozText = getResources().getString(R.string.pausa);
            vozText = vozText+ejercicioNext;
            ttsManager.initQueue(vozText);
        }

        // Reaching zero leads to the same screen as the right button, with no transition
        // animation.
        Intent myIntent = new Intent(M7.this, P8.class);
        M7.this.startActivity(myIntent);
        // disable activity animation
        M7.this.overridePendingTransition(0, 0);
        finish();
    }

    private void requestNewInterstitial() {
        // Each call builds a new request. It is called once from onCreate and again after every
        // close.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    // BOTTOM BANNER
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // The banner is loaded only for users without the monthly flag. Otherwise it stays hidden
        // and is never loaded.
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is always assigned in onCreate, even when it is hidden, so lifecycle
        // forwarding also reaches a banner that was never loaded.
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

}
