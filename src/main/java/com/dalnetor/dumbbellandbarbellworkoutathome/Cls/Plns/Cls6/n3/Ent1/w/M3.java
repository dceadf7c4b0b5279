/*
 * Runs one timed exercise screen of a workout: it shows the exercise title and an animated GIF
 * read from assets, counts down 40 seconds on a rotated progress bar and timer text, and then
 * starts P4. Pausing works through the isPaused and isCanceled flags, which the countdown checks
 * on each 100 ms tick. Continue replaces the timer with a new one built from timeRemaining, and
 * onStop and onStart use resumeOnStart to stop and restart a countdown that was still running.
 * Spoken cues through TTSManager and a whistle depend on the "voz" and "pito" default preferences.
 * Ads appear unless the monthly subscription flag stored in the MyPrfDB preference file is true.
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent1.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent1.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M3 extends AppCompatActivity {

    private TextView textView;
    private ProgressBar progressBar;

    private int duration;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;

    /**
     * isPaused stops the countdown on its next tick and is cleared only by the Continue button;
     * isCanceled marks that the screen is being left, and together they tell onStop whether a
     * countdown was still running.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that updated the display; Continue restarts from this
     * value, so it can lag the real remaining time by up to one 100 ms tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, so onStart restarts only timers
     * the user had not paused.
     */
    private boolean resumeOnStart = false;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private GifImageView gifImageView;


    /**
     * Name of the preference file holding the subscription flags, separate from the default
     * preferences used for the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private AdView mBottomBanner;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private InterstitialAd mInterstitialAd;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // A flag that was never stored reads as false, so ads show until a subscription is saved.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously, so the value is stored before this returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView btn = (ImageView) findViewById(R.id.buttonInfoClases);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog stops the GIF and sets isPaused, so the timer halts on
                // its next tick and only the Continue button restarts it.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno1(M3.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        // Asset file name later opened through getAssets; the video value goes unchanged to the
        // detail screen.
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";
        ejercicioNext = getResources().getString(R.string.z01);

        ImageView im = (ImageView) findViewById(R.id.image);
        im.setImageResource(R.drawable.clases_06);

        TextView tit = (TextView) findViewById(R.id.titulo);
        tit.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // A missing or unreadable asset is swallowed, leaving the GIF view empty while the rest of
        // the screen still works.
        try {
            // Get GIFByteArray from GIF file and set it on GifImageView
            byte[] gifByteArray = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifByteArray);
            gifImageView.startAnimation();
        } catch (IOException ignored) { }

        // Local copies captured by the info listener below.
        String titu = ejercicioName;
        String des = ejercicioDesc;
        String g = ejercicioGif;
        String v = ejercicioVideo;


        ImageView imPrepa = (ImageView) findViewById(R.id.ejer3);
        imPrepa.setImageResource(R.drawable.ic_tool_8);

        LinearLayout in = (LinearLayout) findViewById(R.id.info);
        in.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M3.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }

        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Exercise length in seconds; the first timer runs duration*1000 ms, 40000 here, and the
        // progress formula divides by duration*10.
        duration = Integer.parseInt("40");

        mBottomBanner = (AdView) this.findViewById(R.id.av_bottom_banner);

        // Banner visibility depends only on the monthly flag: each nested check sets the same GONE
        // state, and setUpBottomBanner loads an ad only when that flag is false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            // ad codes here
            setUpBottomBanner();

        }



        ImageView im2 = (ImageView) findViewById(R.id.continuar);
        im2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancelling the old timer before replacing it keeps two timers from both updating
                // the display and both calling onCountdownFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer starts from the value saved by the last tick; for example, 23400
                // ms shows 23 and sets progress to 58 on its first update.
                countDownTimer = new CountDownTimer(timeRemaining,100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pausing only sets a flag, so a paused or cancelled timer stops here, on
                        // its next tick, at most 100 ms after the flag is set. Every pause path
                        // relies on this, and the Continue button then starts a fresh timer from
                        // timeRemaining.
                        if(isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division truncates, so 39999 ms shows 39.
                            textView.setText(String.valueOf(millisUntilFinished / 1000L));
                            // Maps milliseconds to a 0–100 value: with duration 40 the divisor is
                            // 400, so 40000 gives 100 and 20000 gives 50.
                            int progress = (int) (millisUntilFinished/(duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // Voice cues are on by default when the voz preference was never set.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

            }
        });


        ImageView im3 = (ImageView) findViewById(R.id.pausa);
        im3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing here leaves timeRemaining as of the last tick; resuming needs the
                // Continue button.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String say = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(say);
                }
                isPaused = true;
            }
        });


        ImageView im4 = (ImageView) findViewById(R.id.left);
        im4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting isCanceled before leaving makes the running timer cancel on its next
                // tick, so it does not finish and start P4 after this screen has moved on; it also
                // keeps onStop from arranging a resume.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String say = getResources().getString(R.string.pausa);
                    String ejer = ejercicioName;
                    // The spoken cue is the pausa string followed directly by the exercise name,
                    // with no separator added here.
                    ttsManager.initQueue(say+ejer);
                }
                Intent intent = new Intent (M3.this, P3.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }

        });

        ImageView im5 = (ImageView) findViewById(R.id.right);
        im5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works like the left button but announces ejercicioNext and starts P4, the same
                // screen the countdown starts on its own.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String say = getResources().getString(R.string.pausa);
                    String ejer = ejercicioNext;
                    ttsManager.initQueue(say+ejer);
                }
                Intent intent = new Intent (M3.this, P4.class);
                startActivity(intent);
                overridePendingTransition(0,0);

                finish();
            }
        });

        ImageView bx = (ImageView) findViewById(R.id.buttonClose);
        bx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is only constructed here, and its constructor builds and shows it;
                // isPaused stops the timer while the dialog is open.
                new M3.DialogCerrarRutina(M3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView bs = (ImageView) findViewById(R.id.buttonShare);
        bs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");

                M3.this.startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        // Rotated by 180 degrees, the bar is mirrored and shrinks toward its other end as progress
        // falls.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // flip progress bar to -180 degrees
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);
        // Created after the button listeners are registered; they read ttsManager only when
        // clicked, which happens after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // count down timer

        countDownTimer = new CountDownTimer(duration * 1000,100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Uses the same flag check as the Continue timer; this first timer starts
                // automatically when the screen is created.
                if(isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000L));
                    int progress = (int) (millisUntilFinished/(duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // The interstitial is loaded up front and reloaded after each close, so one can be ready
        // when the user exits through the close dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();

    }



    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF that onStop stopped; the countdown restarts only when resumeOnStart was
        // set.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking Continue reuses its whole restart path: a new timer from timeRemaining,
            // cleared flags and the spoken resume cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop(){
        super.onStop();
        // Only a running countdown is marked for resume; a screen already paused by the user or
        // being left stays stopped after returning, for example from the info or share screens.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not call super, so the activity stays open until the dialog's exit button is
        // used.
        new M3.DialogCerrarRutina(M3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }



    // countdown finish
    private void onCountdownFinish() {
        // Forces the bar to empty, since the last tick may still have shown a small value.
        progressBar.setProgress(0);
        // The whistle is on by default when the pito preference was never written.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String say = getResources().getString(R.string.pausa);
            String ejer = ejercicioNext;
            ttsManager.initQueue(say+ejer);
        }

        Intent intent = new Intent (M3.this, P4.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        finish();
    }

    /**
     * Building an instance shows a dialog with no title and a transparent background. The close
     * icon and the continue button only dismiss it and leave isPaused set, so the countdown stays
     * stopped until the screen's Continue button is used.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // finishAffinity closes this activity and those below it in the task before
                    // the plan screen is started.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno1.class));
                    // Show interstitial ad when exiting Activity
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else{
                        // ad codes here
                        mInterstitialAd.show();
                    }
                    // isCanceled keeps onStop from arranging a resume and makes the running timer
                    // cancel on its next tick.
                    isCanceled = true;

                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // The request marks DEVICE_ID as a test device.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(request);

        //Set a listener for monitoring the loading of the view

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
        // mBottomBanner is assigned in onCreate even for subscribers, so pause and resume also
        // reach a hidden banner.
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
            // Releases the banner's resources once the activity is destroyed.
            mBottomBanner.destroy();
        }
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Also called from onAdClosed, so each closed interstitial triggers a fresh load.
        mInterstitialAd.loadAd(adRequest);
    }



}
