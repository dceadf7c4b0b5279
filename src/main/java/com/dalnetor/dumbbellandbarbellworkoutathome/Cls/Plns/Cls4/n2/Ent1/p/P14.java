/*
 * Runs one timed exercise screen: it shows the exercise title and an animated GIF read from
 * assets, then counts down 40 seconds on a progress bar and a seconds label before opening M14 and
 * closing the stacked activities of its task. Pause, info, share, close and back all set isPaused,
 * which the running timer reads on its next tick and then cancels itself, leaving timeRemaining as
 * the point to restart from. The continue button, and onStart after an interrupting onStop, build
 * a fresh timer from that value. Whistle and text-to-speech follow the "pito" and "voz" flags in
 * the default preferences, while the banner and the exit interstitial depend on a subscription
 * flag stored in a separate preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent1.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent1.C4N2E1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent1.DialogInfoClases4Nivel2Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent1.w.M13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent1.w.M14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P14 extends AppCompatActivity {

    /**
     * Its animation is stopped on every pause-like action and restarted by continue and onStart,
     * so it moves only while the countdown runs.
     */
    private GifImageView gifImageView;

    /**
     * Spoken only when the left arrow leads back to M13; ejercicioName is spoken when leaving
     * forward to M14.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Holds the subscription flags, kept apart from the default preferences in sharedPref that
     * hold the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Updated only inside a tick that was not cancelled, so it stays 0 until the first such tick
     * and otherwise holds the last value shown, which is the restart point.
     */
    private long timeRemaining;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the timer was still running, so returning to the foreground resumes
     * an interrupted countdown but not one the user paused.
     */
    private boolean resumeOnStart = false;
    /**
     * Seconds in the full countdown, also used as the scale for the progress value, including for
     * restarted timers.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Raised by pause, info, share, close and back, and cleared only by continue.
     */
    private boolean isPaused = false;
    /**
     * Raised when leaving the screen, so that onStop does not arrange a resume and any pending
     * tick stops the timer.
     */
    private boolean isCanceled = false;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private InterstitialAd mInterstitialAd;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key){
        // Returns false when the key has never been written, so a missing flag counts as not
        // subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value){
        // commit writes synchronously and its success result is ignored here.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Stopping here only raises the flag; the timer cancels itself at its next 100 ms
                // tick.
                gifImageView.stopAnimation();
                isPaused = true;

                // The dialog object is created only to show its window; the countdown stays paused
                // after it closes until continue is pressed.
                new DialogInfoClases4Nivel2Entreno1(P14.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z49);
        ejercicioName = getResources().getString(R.string.z43);
        ejercicioDesc = getResources().getString(R.string.Desc_z43);
        ejercicioGif = "z43.gif";
        ejercicioVideo = "4h8Kr1iYGqs";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Starts empty, so if the asset cannot be opened the view gets no data and no animation
        // starts while the rest of the screen still works.
        byte[] bytes = new byte[0];
        try {
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // Error Occurred
        }

        ImageView ejer14 = (ImageView)findViewById(R.id.ejer14);
        ejer14.setImageResource(R.drawable.ic_ejercicios);
        ejer14.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04);

        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Passes the four values under the keys titulo, desc, gif and video; any change in
                // the keys must match what DetailActCls reads.
                Intent i = new Intent(P14.this, DetailActCls.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", g);
                i.putExtra("video", v);
                startActivity(i);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: when it is true the banner is hidden, with the nested
        // biyearly and yearly checks hiding it again; when it is false the banner is loaded.
        boolean isSubscribed = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (isSubscribed) {
            mBottomBanner.setVisibility(View.GONE);
            boolean isSubscribed2 = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (isSubscribed2) {
                mBottomBanner.setVisibility(View.GONE);
                boolean isSubscribed3 = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (isSubscribed3) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String duracion = "40";
        // Parsing the fixed string "40" gives 40 seconds.
        duration = Integer.parseInt(duracion);

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotated half a turn, so the bar is drawn flipped as its value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 × 1000 = 40,000 ms, ticking every 100 ms.
        long durationInMillis = duration * 1000;
        countDownTimer = new CountDownTimer(durationInMillis, 100) {

            public void onTick(long millisUntilFinished) {
                // Other handlers cannot stop this timer directly; they set the flags and the timer
                // cancels itself here.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Whole seconds by truncation, e.g. 39,950 ms shows 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration × 10 = 400, so 40,000 ms gives 100, 20,000 ms gives 50 and the
                    // value falls to 0 at the end.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }
            public void onFinish() {
                // Both sound flags default to true, so whistle and speech are on until a setting
                // says otherwise.
                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);

                Intent h = new Intent(P14.this, M14.class);
                startActivity(h);
                overridePendingTransition(0, 0);
                // Closes this activity along with the ones below it that share its affinity, so
                // back from M14 does not return here.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The dialog opens before the pause flag is set, but both happen in the same
                // click, so the next tick already sees the pause.
                new DialogCerrarRutina(P14.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Sharing pauses the countdown first, because the chooser sends this screen to the
                // background.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                // A fresh timer is started from timeRemaining after the previous one is cancelled.
                // isCanceled is cleared too, since otherwise the new timer would cancel on its
                // first tick.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Pausing at 12,300 ms gives a new 12,300 ms timer; progress is still divided by
                // 400, so the bar resumes at 30 instead of jumping back to 100.
                long durationInMillis = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(durationInMillis, 100) {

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

                    public void onFinish() {
                        if(sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);

                        Intent h = new Intent(P14.this, M14.class);
                        startActivity(h);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                // Sets the flag only; the timer stops on its next tick, so timeRemaining holds
                // that last tick's value.
                isPaused = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Both flags are raised so a pending tick cancels the timer before it can finish
                // and open M14, and so onStop does not mark the timer for resuming.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent h = new Intent(P14.this, M13.class);
                startActivity(h);
                overridePendingTransition(0, 0);
                // finish closes only this activity, unlike finishAffinity when the countdown ends.
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent h = new Intent(P14.this, M14.class);
                startActivity(h);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Loaded once here and reloaded after each close, so an ad can be ready each time the exit
        // dialog shows it.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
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
        // Also runs right after onCreate; then resumeOnStart is false and only the animation
        // starts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, so a resume also speaks the continue phrase when "voz"
            // is on and restarts from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is interrupted and remembered; one already paused or cancelled is
        // left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // countDownTimer is always assigned in onCreate, so it is set by the time onStop runs.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it asks for confirmation and pauses the countdown meanwhile.
        new DialogCerrarRutina(P14.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    //**********************************ENTRENAMIENTO - AREA ************************************//
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog10 = new Dialog(context);
            dialog10.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog10.setCancelable(true);
            dialog10.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog10.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView close = (ImageView) dialog10.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog10.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog10.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog10.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The current task stack is finished and C4N2E1 started in its place.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C4N2E1.class));

                    // The interstitial is shown only when the monthly flag is false; the other two
                    // flags are read but do not change what happens.
                    boolean isSubscribed = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if (isSubscribed) {
                        boolean isSubscribed2 = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (isSubscribed2) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Makes any pending tick cancel the timer so it cannot later open M14, and
                    // keeps onStop from scheduling a resume.
                    isCanceled = true;
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog10.dismiss();
                }
            });

            dialog10.show();
        }
    }

    private void setUpBottomBanner() {
        // The same builder is used for the interstitial; requests from the device given by
        // DEVICE_ID are marked as test requests.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}
            @Override
            public void onAdClosed() {}
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is looked up in onCreate even when it is hidden, so it is also paused,
        // resumed and destroyed in that case.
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
     * Called once from onCreate and again from onAdClosed, so each shown ad is followed by a new
     * load.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
}
