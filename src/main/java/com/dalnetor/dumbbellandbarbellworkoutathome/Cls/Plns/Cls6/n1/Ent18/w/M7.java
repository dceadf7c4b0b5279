/*
 * Runs one timed exercise of a workout. It shows an animated GIF from assets and counts down 35
 * seconds with a seconds readout and a progress bar. When the count reaches zero it can play a
 * whistle and speak the next exercise, then replaces itself with P8. The play, pause, previous and
 * next buttons share the isPaused and isCanceled flags and timeRemaining with the countdown, whose
 * onTick reads and writes them every 100 ms. Lifecycle callbacks stop and resume the countdown
 * through the play button, and banner and interstitial ads appear only when the stored monthly
 * subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent18.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent18.Clase6Nivel1Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent18.DialogInfoClases6Nivel1Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent18.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent18.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M7 extends AppCompatActivity {

    /**
     * Preferences file holding the subscription flags; mode 0 passed below is
     * Context.MODE_PRIVATE.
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
     * Returns false when the key was never stored, so a device with no saved purchase is treated
     * as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String CONSTantName) {
        return getPreferenceObject().getBoolean(CONSTantName, false);
    }
    /**
     * commit() writes synchronously; its boolean result is not checked.
     */
    public void saveSubscribeItemValueToPref(String CONSTantName, boolean Value) {
        getPreferenceEditObject().putBoolean(CONSTantName, Value).commit();
    }

    /**
     * Exercise texts and asset names, set once in onCreate; ejercicioNext is the name announced
     * when moving on to P8.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private ProgressBar progressBar;
    private InterstitialAd mInterstitialAd;
    private TextView textView;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds, used both for the timer length (duration * 1000 ms) and to
     * scale the progress bar.
     */
    private int duration;

    private TTSManager ttsManager = null;
    private AdView mBottomBanner;

    /**
     * Any countdown tick that sees isPaused or isCanceled set cancels its own timer, so setting
     * either flag stops the count within about 100 ms.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran; the play button restarts a fresh timer from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so that onStart can restart it.
     */
    private boolean resumeOnStart = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = findViewById(R.id.buttonInfoClases);
        // Pauses the GIF and the countdown before opening the info dialog; the count stays stopped
        // until play is pressed.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno18(M7.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";
        ejercicioNext = getResources().getString(R.string.z78);

        ImageView mimagen = findViewById(R.id.image);
        mimagen.setImageResource(R.drawable.clases_06);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // GifImageView takes raw bytes, so the whole asset is read into memory; on an IOException
        // the view stays empty and setup goes on.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }

        // Local copies that the detail-screen click listener captures.
        String titu = ejercicioName; String des = ejercicioDesc; String g = ejercicioGif;
        String v = ejercicioVideo;

        ImageView itool7 = findViewById(R.id.ejer7);
        itool7.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen gets the exercise under the keys "titulo", "desc", "gif" and
                // "video".
                Intent intent = new Intent(M7.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

                sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("35");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true; the nested biyearly and yearly
        // checks set the same GONE state, so only the monthly flag changes the outcome here.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            //we have premium
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            //load ads
            setUpBottomBanner();
        }



        ImageView play = findViewById(R.id.continuar);
        // Resumes from timeRemaining with a new timer; any existing timer is cancelled first so
        // that two timers never update the views or both call onCountdownFinish.
        play.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {

                        gifImageView.startAnimation();

                        isPaused = false;
                        isCanceled = false;

                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                        // Ticks every 100 ms, with the same onTick logic as the timer started at
                        // the end of onCreate.
                        countDownTimer = new CountDownTimer(timeRemaining, 100 ) {
                            public void onTick(long millisUntilFinished) {
                                if (isPaused || isCanceled) {
                                    cancel();
                                } else {
                                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                                    // Progress is millis / (duration * 10), so with 35 seconds
                                    // 35000 ms gives 100, 17500 gives 50 and the bar ends near 0.
                                    progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                                    timeRemaining = millisUntilFinished;
                                }
                            }
                            public void onFinish() {
                                onCountdownFinish();
                            }
                        }.start();
                        // "voz" is read from the default shared preferences and counts as true
                        // when it was never set.
                        if(sharedPref.getBoolean("voz", true)){
                            String weiter = getResources().getString(R.string.sn_weiter);
                            ttsManager.initQueue(weiter);
                        }
                    }
                });

        ImageView pause = findViewById(R.id.pausa);
        // Only sets isPaused; the timer cancels itself on its next tick and timeRemaining keeps
        // the last value, ready for play.
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if(sharedPref.getBoolean("voz", true)){
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        // Goes back to P7: both flags are set so the running timer cancels on its next tick
        // instead of reaching onCountdownFinish. The switch has no transition animation and this
        // screen finishes.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)){
                    String sig = getResources().getString(R.string.pausa);
                    String ejer = ejercicioName;
                    ttsManager.initQueue(sig + ejer);
                }

                Intent intent = new Intent(M7.this, P7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView right = findViewById(R.id.right);
        // Skips ahead to P8 by hand, taking the same route as a finished countdown but without the
        // whistle and with the timer cancelled.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)){
                    String sig = getResources().getString(R.string.pausa);
                    String ejer = ejercicioNext;
                    ttsManager.initQueue(sig + ejer);
                }

                Intent intent = new Intent(M7.this, P8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView close = findViewById(R.id.buttonClose);
        // Opens the leave-workout dialog and pauses both GIF and countdown while it is shown.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(M7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        // Pauses, then offers the store page link as plain text through the system share chooser.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));

            }
        });

                progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees flips it, so it fills from the opposite end as it drains.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // The button listeners above use ttsManager, but they can run only after onCreate returns,
        // by which point it exists.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Starts the countdown at once: 35 * 1000 = 35000 ms with a 100 ms interval.
        countDownTimer = new CountDownTimer(duration * 1000, 100 ) {
            //miliis, interval
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                }  else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));    //cuantos segundos faltan
                    progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                    timeRemaining = millisUntilFinished;
                }
            }
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();


        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each time the interstitial is closed a new one is requested, so a later show() has a
        // fresh ad; the first request follows below.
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
        // The GIF runs only while the screen is visible. A running countdown pauses with it and
        // resumes on return.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown, with neither flag set, is marked for resume; a countdown the
        // user paused stays paused on return. The timer is cancelled directly because no tick may
        // run before the screen comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(M7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The last tick can leave the bar above 0, so it is cleared first. "pito" controls the whistle
     * and defaults to true. The screen then moves on to P8 and finishes.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if(sharedPref.getBoolean("pito", true)){
            SoundPool.playWhistle(getApplicationContext());
        }
        if(sharedPref.getBoolean("voz", true)){
            String sig = getResources().getString(R.string.pausa);
            String ejercicio = ejercicioNext;
            ttsManager.initQueue(sig + ejercicio);
        }

        Intent intent = new Intent(M7.this, P8.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Loads the bottom banner with a request that registers DEVICE_ID as a test device; both
     * listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest;

        adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

    /**
     * A new request is built for each load, including after every interstitial close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }


    /**
     * Creating an instance builds and shows the dialog; no reference to the instance is kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap dismisses it like the close icon, leaving the
            // countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);    Button salir = dialog.findViewById(R.id.buttonSalir);  Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                // The close icon and the continue button only dismiss; the countdown resumes only
                // when play is pressed.
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This screen is finished at the end. isCanceled below stops its timer so the
                    // countdown does not move on to P8 afterwards.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno18.class));
                    // The interstitial is shown only when the monthly flag is false; it is shown
                    // after the workout screen has been started.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        //we have premium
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

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Nothing runs after show(); the result of the dialog is handled only inside the
            // button listeners.
            dialog.show();
        }
    }


}
