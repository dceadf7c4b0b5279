/*
 * Runs one timed exercise step of a workout as a portrait screen. It shows the exercise title and
 * looping GIF, counts down 40 seconds on a text view and a progress bar, then plays a whistle
 * and/or speaks according to default preferences and moves on to M10. Pause, close, share, info
 * and back all set isPaused, and the running timer's next tick cancels it. Continuar starts a new
 * timer from timeRemaining, and onStop/onStart use the same pair to pause and resume. Subscription
 * flags in a private preference file decide whether the banner and interstitial ads appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent19.p;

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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent19.Clase6Nivel3Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent19.DialogInfoClases6Nivel3Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent19.w.M10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent19.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P10 extends AppCompatActivity {

    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Length of the countdown in seconds. It also sets the scale for the progress value in each
     * tick.
     */
    private int duration;
    private com.google.android.gms.ads.AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    private GifImageView gifImageView;

    private TTSManager ttsManager = null;
    /**
     * Set by every control that halts the step. It is read by each timer tick and by onStop, and
     * cleared only by continuar.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the step through left, right or the exit dialog. Like isPaused, it makes
     * the next tick cancel the timer.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick. It starts at 0 and is the starting length
     * for every timer built by continuar.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Marks that onStop interrupted a running countdown, so that onStart resumes it. A step the
     * user paused on purpose is not resumed.
     */
    private boolean resumeOnStart = false;
    /**
     * ejercicio0Name is spoken when going back with left. ejercicioName is the title, and is
     * spoken on finish and on right.
     */
    String ejercicio0Name, ejercicioName, ejercicioGif, ejercicioDesc, ejercicioVideo;
    /**
     * Subscription flags live in this separate file in mode 0, apart from the default preferences
     * that hold the whistle and voice settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {

        return getApplicationContext().getSharedPreferences(PREF_FILE,0); }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,0);
        return pref.edit();
    }
    /**
     * A key that is absent reads as false, so a device with no stored purchase counts as
     * unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {

        return getPreferenceObject().getBoolean(key, false); }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously on the calling thread. Its boolean result is ignored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // The info icon halts the GIF and flags a pause before opening the workout overview. The
        // timer then stops on its next tick and stays stopped until continuar is pressed.
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases6Nivel3Entreno19(P10.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z64);
        ejercicioName=getResources().getString(R.string.z65);
        ejercicioDesc = getResources().getString(R.string.Desc_z65);
        // One asset name feeds both the GIF shown here and the gif extra passed to DetailActCls,
        // so the two always show the same file.
        ejercicioGif = "z65.gif";
        ejercicioVideo = "BCW8kgr8D9c";

        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        // A missing or unreadable asset is swallowed, and the screen runs without an animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        ImageView ejer10 = (ImageView)findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_ejercicios);
        ejer10.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView imageView2 = (ImageView)findViewById(R.id.image);
        imageView2.setImageResource(R.drawable.clases_06);

        // Final copies let the anonymous click listener below capture these values.
        final String titulo2 = ejercicioName;
        final String desc =ejercicioDesc;
        final String gif = ejercicioGif;
        final String video =ejercicioVideo;

        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent myIntent = new Intent(P10.this, DetailActCls.class);

                myIntent.putExtra("titulo", titulo2);
                myIntent.putExtra("desc", desc);
                myIntent.putExtra("gif", gif);
                myIntent.putExtra("video", video);

                startActivity(myIntent);
            }
        });

        mBottomBanner = (com.google.android.gms.ads.AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true. The nested biyearly and yearly
        // checks only set GONE again. When the monthly flag is false, the banner is loaded,
        // whatever the other two flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId))
        { mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
            { mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        TextView textView1 = (TextView)findViewById(R.id.textPausa);
        textView1.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String durationString = "40";
        // Parses to 40, so totalMillis below is 40 * 1000 = 40000. The multiplication is done in
        // int and fits easily.
        duration = Integer.parseInt(durationString);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // A 180 degree rotation draws the bar mirrored, so it shrinks from the opposite side as
        // progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // TTS is set up before the timer starts so that onFinish and the buttons can queue speech.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long totalMillis = duration * 1000;

        // Ticks every 100 ms. The pause button never stops this timer from outside. Instead the
        // next tick sees isPaused or isCanceled and cancels itself. timeRemaining keeps the value
        // from the last unpaused tick, so continuar can start a fresh timer from there.
        countDownTimer = new CountDownTimer(totalMillis, 100) {

            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The divisor is duration * 10 = 400. At 40000 ms this gives 100, at 20000 ms
                    // it gives 50, and near the end it reaches 0. The label above uses integer
                    // division, so 39950 ms displays as 39.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;

                } else {

                    this.cancel();

                }
            }

            public void onFinish() {

                // Both preferences default to true, so a fresh install gets the whistle and the
                // spoken name.
                if (sharedPref.getBoolean("pito", true)) {

                    SoundPool.playWhistle(getApplicationContext());

                }
                if (sharedPref.getBoolean("voz", true)) {

                    String Speech = ejercicioName;
                    ttsManager.initQueue(Speech);
                }
                progressBar.setProgress(0);

                // Passing 0, 0 right after startActivity removes the switch animation.
                // finishAffinity closes this screen and the ones below it in the task with the
                // same affinity, so back cannot return into the finished step.
                Intent myIntent = new Intent(P10.this, M10.class);
                P10.this.startActivity(myIntent);
                P10.this.overridePendingTransition(0, 0);
                finishAffinity();

            }

        }.start();

        // The confirmation dialog is shown first, then the step is halted. Its continue button
        // only dismisses it, so the timer remains paused.
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                new DialogCerrarRutina(P10.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        // Sharing pauses the step like the other controls, because the chooser covers this screen.
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                String sAux = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, sAux);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The resume phrase is spoken before the timer restarts, when voice is enabled.
                if (sharedPref.getBoolean("voz", true)) {
                    String Speech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(Speech);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Snapshot of the time left. It is the length of the new timer, so a resumed step
                // continues from the last shown value rather than from 40 seconds.
                long timeRemaining2 = timeRemaining;

                // The old timer is cancelled first, so two timers can never both update the label
                // and the bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The callbacks repeat the first timer's, including the progress scale based on
                // the full duration. A resumed step therefore keeps its place on the bar.
                countDownTimer = new CountDownTimer(timeRemaining2, 100) {

                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;

                        } else {

                            this.cancel();

                        }
                    }

                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {

                            SoundPool.playWhistle(getApplicationContext());

                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String Speech = ejercicioName;
                            ttsManager.initQueue(Speech);
                        }
                        progressBar.setProgress(0);

                        Intent myIntent = new Intent(P10.this, M10.class);
                        P10.this.startActivity(myIntent);
                        P10.this.overridePendingTransition(0, 0);
                        finishAffinity();

                    }

                }.start();
            }
        });

        // Pause only sets the flag. The timer notices it and cancels itself on the next tick,
        // while timeRemaining keeps the last shown value.
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String Speech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(Speech);
                }


            }
        });

        // Both flags are set so that any tick still pending cancels the timer. finish then closes
        // only this screen and opens M9 with no animation.
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String Speech = ejercicio0Name;
                    ttsManager.initQueue(Speech);
                }
                Intent myIntent = new Intent(P10.this, M9.class);
                P10.this.startActivity(myIntent);
                P10.this.overridePendingTransition(0, 0);
                finish();

            }
        });

        // Skips ahead to M10 in the same way as the natural finish, but through finish rather than
        // finishAffinity.
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String Speech = ejercicioName;
                    ttsManager.initQueue(Speech);
                }
                Intent myIntent = new Intent(P10.this, M10.class);
                P10.this.startActivity(myIntent);
                P10.this.overridePendingTransition(0, 0);
                finish();

            }
        });

        // The interstitial is set up here and shown only from the exit dialog.
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {

                // After each close a new ad is requested, so a later exit can show one again.
                requestNewInterstitial();

            }

        });

        requestNewInterstitial();

    }
    /**
     * This also runs on the first start, when resumeOnStart is still false, so there only the GIF
     * starts. After a stop, clicking continuar rebuilds the timer from timeRemaining.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is paused here and marked for resume. A step
        // already paused or cancelled is left alone.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * super is never called, so back never leaves directly. It opens the exit confirmation and
     * pauses, the same as the close icon.
     */
    @Override
    public void onBackPressed() {

        new DialogCerrarRutina(P10.this);
        gifImageView.stopAnimation();
        isPaused = true;

        return;
    }

    private void requestNewInterstitial() {
        // Every interstitial request marks the DEVICE_ID device as a test device.
        com.google.android.gms.ads.AdRequest adRequestInterstitial = new com.google.android.gms.ads.AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequestInterstitial);
    }

    private void setUpBottomBanner() {
        // The banner listener is set after loadAd, and both of its callbacks are empty.
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new com.google.android.gms.ads.AdListener() {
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
        // The null checks guard the ad lifecycle calls. mBottomBanner is assigned in onCreate
        // before these run.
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
     * This is an inner class, so its buttons can call the activity's finishAffinity, preference
     * helpers and interstitial, and set isCanceled.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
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
                    // finishAffinity runs first, then the workout's Clase6Nivel3Entreno19 screen
                    // is started from the application context.
                    finishAffinity();

                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel3Entreno19.class);
                    startActivity(intent);

                    {
                        // The interstitial is shown only when the monthly flag is false. The
                        // nested biyearly and yearly branches are empty.
                        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId))
                        { if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
                        {   if (getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                        {
                        }

                        }

                        }
                        else
                        { mInterstitialAd.show();

                        }}

                    // Setting the flag after the other calls still makes any pending tick cancel
                    // the timer.
                    isCanceled = true;

                }
            });

            // This dismisses the dialog only. The step stays paused until the continuar icon on
            // the main screen is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

}
