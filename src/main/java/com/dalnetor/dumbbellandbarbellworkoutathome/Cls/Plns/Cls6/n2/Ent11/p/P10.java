/*
 * Runs one timed exercise step as an activity. It shows the exercise GIF and title, then counts
 * down 40 seconds with a progress bar, and on finish whistles and speaks if the default-preference
 * flags "pito" and "voz" allow it, then jumps to M10. Pausing works through two shared flags,
 * isPaused and isCanceled, that every timer tick checks. The continuar button rebuilds the timer
 * from timeRemaining, and onStop/onStart use resumeOnStart to pause and resume across visibility
 * changes. Banner and interstitial ads are loaded unless the monthly subscription flag is stored
 * in "MyPrfDB". An inner exit dialog leads back to the routine screen.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent11.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent11.Clase6Nivel2Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent11.DialogInfoClases6Nivel2Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent11.w.M10;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P10 extends AppCompatActivity {

    /**
     * Started and stopped together with the countdown by every pause, resume and lifecycle path
     * below.
     */
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Subscription flags live in this file, separate from the default preferences that hold "pito"
     * and "voz".
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * isPaused stops the timer at its next tick and can be undone by continuar; isCanceled marks
     * the step as left, for navigation or exit. onStop arms an automatic resume only when both are
     * false.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private SharedPreferences sharedPref;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Last millisUntil value seen by a running tick; continuar restarts from it, and it stays 0
     * until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupted a running countdown, so that onStart resumes only
     * that case.
     */
    private boolean resumeOnStart = false;
    private int duration;

    /**
     * Mode 0 is MODE_PRIVATE. A missing key reads as false, so a device with no stored purchase
     * counts as unsubscribed.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String subscribeItem) {
        return getPreferenceObject().getBoolean(subscribeItem, false);
    }

    /**
     * commit() writes synchronously and returns once the value is stored.
     */
    public void saveSubscribeItemValueToPref(String subscribeItem, boolean valueToBeSaved) {
        getPreferenceEditObject().putBoolean(subscribeItem, valueToBeSaved).commit();
    }

    /**
     * Added as the test device in both ad requests built below.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Opening the exercise-list dialog pauses the GIF and sets isPaused, so the countdown
        // stops at its next tick and only continuar restarts it.
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                DialogInfoClases6Nivel2Entreno11 dialogInfoClases6Nivel2Entreno11 = new DialogInfoClases6Nivel2Entreno11(P10.this);
            }
        });

        // ejercicio0Name is spoken when going back to M9, while ejercicioName is spoken on finish
        // or when skipping forward to M10.
        ejercicio0Name = getResources().getString(R.string.z64);
        ejercicioName = getResources().getString(R.string.z65);
        ejercicioDesc = getResources().getString(R.string.Desc_z65);
        ejercicioGif = "z65.gif";
        ejercicioVideo = "BCW8kgr8D9c";

        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer10 = findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_ejercicios);
        ejer10.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        final ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_06);

        // Final copies let the info listener capture the values passed as the "titulo", "desc",
        // "gif" and "video" extras to DetailActCls.
        final String titulo9 = ejercicioName;
        final String desc9 = ejercicioDesc;
        final String gif9 = ejercicioGif;
        final String video9 = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent11.p.P10.this, DetailActCls.class);
                intent.putExtra("titulo", titulo9);
                intent.putExtra("desc", desc9);
                intent.putExtra("gif", gif9);
                intent.putExtra("video", video9);
                startActivity(intent);

            }

        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides: if it is false, the banner loads whatever the other flags
        // hold (monthly false and yearly true still loads it). The nested biyearly and yearly
        // checks only set GONE again when monthly is already true.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                    mBottomBanner.setVisibility(View.GONE);
                }

            }

        } else {
            setUpBottomBanner();
        }

        TextView prep = findViewById(R.id.textPausa);
        prep.setText(R.string.preparate);

        // "pito" and "voz" are read from the default preferences and default to true, so both
        // whistle and speech are on until switched off.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("40");

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain in the opposite direction as progress falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 seconds becomes 40000 ms, well within int range.
        long miliseconds = duration*1000;

        // Ticks every 100 ms. A tick that sees either flag calls cancel() on its own timer, so
        // pausing takes effect within one tick and timeRemaining keeps the last running value.
        // Otherwise the label shows whole seconds and progress is millisUntil / 400: 40000 ms
        // gives 100, 25300 ms gives "25" and 63.
        countDownTimer = new CountDownTimer(miliseconds, 100) {
            @Override
            public void onTick(long millisUntil) {
                if (isPaused || isCanceled) {
                    cancel();

                } else {
                    textView.setText(String.valueOf(millisUntil/1000));
                    int progress = (int) (millisUntil / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntil;
                }
            }

            @Override
            public void onFinish() {

                // The whistle plays before the speech is queued, so both cues start before the
                // next screen is launched.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if(sharedPref.getBoolean("voz",true)){
                    String next = ejercicioName;
                    ttsManager.initQueue(next);

                }

                progressBar.setProgress(0);
                Intent intent = new Intent(P10.this, com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent11.w.M10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity clears this step and the activities below it in the task, so the
                // back key from M10 does not return here.
                finishAffinity();
            }

        }.start();

        ImageView  buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The exit dialog opens and the countdown pauses; its close and continue buttons
                // only dismiss it, so the timer stays paused until continuar is pressed.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent11.p.P10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView  buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing pauses first, so the countdown does not run on while the chooser is
                // open.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Speech is queued before the timer restarts.
                if(sharedPref.getBoolean("voz",true)){
                    String contin = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(contin);

                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The old timer is cancelled before a new one is built, so two timers never update
                // the bar together, even if continuar is pressed while already running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from the saved value with the same duration, so the bar continues
                // smoothly: paused at 25300 ms, the new timer starts at 25300 and the first tick
                // shows "25" and 63. The tick and finish logic match the first timer.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long millisUntil) {

                        if (isPaused || isCanceled) {
                            cancel();

                        } else {

                            textView.setText(String.valueOf(millisUntil/1000));
                            int progress = (int) (millisUntil / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntil;

                        }

                    }

                    @Override
                    public void onFinish() {

                        // Like the first timer's, this onFinish checks "voz" before speaking and
                        // "pito" before the whistle.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String next = ejercicioName;
                            ttsManager.initQueue(next);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(P10.this, M10.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                }.start();
            }

        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the flag and animation change here; the running timer notices isPaused at
                // its next tick and cancels itself.
                gifImageView.stopAnimation();
                isPaused = true;

                if(sharedPref.getBoolean("voz",true)){
                    String pausar = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausar);
                }

            }

        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting isCanceled as well as isPaused stops the timer and keeps onStop from
                // arming an automatic resume while this activity is being replaced.
                isPaused=true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz",true)){
                    String next = ejercicio0Name;
                    ttsManager.initQueue(next);
                }

                Intent intent = new Intent(com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent11.p.P10.this, com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent11.w.M9.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finish() closes only this step, unlike the timer's finishAffinity, so earlier
                // activities stay in the task.
                finish();
            }

        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused=true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz",true)){
                    String next = ejercicioName;
                    ttsManager.initQueue(next);
                }

                Intent intent = new Intent(com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent11.p.P10.this, com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent11.w.M10.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }

        });

        // The listener requests a new ad after each close, so a later show() has a fresh one, and
        // the first request is made right away.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        if (mInterstitialAd.isLoaded()) {
        }

        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }

        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF is restarted on every start, including the first, but the countdown resumes only
        // when onStop had interrupted a running one.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // The resume goes through the continuar click, so it also speaks sn_weiter when "voz"
            // is on and restarts from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown the user already paused or left is not armed for resume, so it stays paused
        // after the app comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the activity directly; it shows the exit
        // dialog and pauses instead.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * The banner is loaded only from the unsubscribed branch of onCreate.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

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
        // mBottomBanner is set in onCreate, so the check only guards a failed lookup; pause,
        // resume and destroy are forwarded even when the banner is hidden.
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

    /**
     * Being a non-static inner class lets it call P10's finishAffinity, startActivity, preference
     * helpers and flags directly.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context){

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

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
                    // The routine screen is started after finishAffinity clears the task stack,
                    // and the interstitial is shown only when the monthly flag is false; the
                    // nested biyearly and yearly checks do nothing.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno11.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Marks the step as left, so neither a timer tick nor onStop treats it as
                    // still running.
                    isCanceled = true;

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

}
