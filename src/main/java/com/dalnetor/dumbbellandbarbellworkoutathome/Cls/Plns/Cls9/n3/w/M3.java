/*
 * Runs one timed exercise screen in a workout sequence. onCreate loads the exercise text and an
 * animated GIF from assets, starts a 40-second countdown that drives a timer label and a progress
 * bar, and wires the buttons for pause, continue, info, share, skip and close. Pausing works
 * through the shared isPaused and isCanceled flags: each timer tick checks them and cancels
 * itself, while timeRemaining keeps the last ticked value so continue can start a fresh timer from
 * it. When the countdown ends or the user skips forward, the screen can announce the next exercise
 * by speech and then opens P4; skipping back opens P3. Ads are shown only when the stored monthly
 * subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n3.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n3.C9ActN3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n3.DialogInfoClases9Nivel3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n3.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n3.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M3 extends AppCompatActivity {


    private TextView textView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private AdView mBottomBanner;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    /**
     * Name of the private preference file that holds subscription flags. The voice and whistle
     * settings are read from the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Exercise length in seconds. It also sets the divisor that scales remaining milliseconds to
     * progress.
     */
    private int duration;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    /**
     * Every onTick checks this flag, so setting it stops the running timer at its next tick rather
     * than at once.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused. The continue button restarts
     * the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart can resume it by
     * clicking continue.
     */
    private boolean resumeOnStart = false;
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";


    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for an item that was never saved, so a missing flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }
    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        final ImageView imageViewClases = (ImageView) findViewById(R.id.buttonInfoClases);
        imageViewClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stops the GIF and raises isPaused, so the countdown halts at its next tick while
                // the info dialog is open. Nothing here resumes it; the user has to press
                // continue.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases9Nivel3(M3.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z52);
        ejercicioDesc = getResources().getString(R.string.Desc_z52);
        ejercicioGif = "z52.gif";
        ejercicioVideo = "E0H8ps7zvb8";
        ejercicioNext = getResources().getString(R.string.z44);

        ImageView ivLevel = findViewById(R.id.image);
        ivLevel.setImageResource(R.drawable.clases_07);

        TextView eTitle = findViewById(R.id.titulo);
        eTitle.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory before passing it to the view. If the asset cannot
        // be opened or read, the exception is swallowed: the view stays empty and the rest of the
        // screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies let the anonymous click listener capture the values held at this point.
        final String titu = ejercicioName ;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ImageView iconoEjer = findViewById(R.id.ejer3);
        iconoEjer.setImageResource(R.drawable.ic_tool_8);
        final LinearLayout ejer = (LinearLayout) findViewById(R.id.info);
        ejer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M3.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String valor = "40";
        // Fixed length of 40 seconds for this exercise.
        duration = Integer.parseInt(valor);
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome. When it is true the banner is hidden whatever
        // the other flags hold; when it is false the banner is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                    mBottomBanner.setVisibility(View.GONE);
            }
        }
        else setUpBottomBanner();

        final ImageView imageViewContinue = (ImageView) findViewById(R.id.continuar);
        imageViewContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Resumes after a pause. It clears both flags, cancels any earlier timer so two
                // never tick at once, and starts a new one for timeRemaining milliseconds. For
                // example, a pause at 23400 ms restarts a 23.4 s countdown that is shown as 23.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // A paused or cancelled timer cancels itself here instead of updating the
                        // views, which leaves timeRemaining at its last value.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // For a duration of 40, remaining time maps to 0–100: 40000 / 400 =
                            // 100, 20000 / 400 = 50, and anything below 400 ms gives 0. Integer
                            // division truncates both this value and the seconds label, so 39999
                            // ms shows as 39.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // Voice prompts default to on when the key has never been saved.
                if(sharedPref.getBoolean("voz", true)) {

                    String descrip = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(descrip);
                }
            }
        });

        final ImageView imageViewPause = (ImageView) findViewById(R.id.pausa);
        imageViewPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // This only raises isPaused; the running timer stops itself on its next tick. The
                // spoken prompt is queued before the flag is set.
                gifImageView.stopAnimation();

                if(sharedPref.getBoolean("voz", true)) {

                    String descrip = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(descrip);
                }
                isPaused = true;
            }
        });

        final ImageView imageViewLeft = (ImageView) findViewById(R.id.left);
        imageViewLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags makes the running timer stop at its next tick instead of
                // updating views after this screen hands off to P3.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String type = getResources().getString(R.string.pausa);
                    // Speaks the pause phrase followed by this exercise's name.
                    String descrip = type + ejercicioName;
                    ttsManager.initQueue(descrip);
                }
                Intent intent = new Intent(M3.this, P3.class);
                startActivity(intent);
                // A zero animation makes the switch instant. finish removes this screen, so
                // pressing back from P3 does not return here.
                overridePendingTransition( 0, 0);
                finish();
            }
        });

        final ImageView imageViewRight = (ImageView) findViewById(R.id.right);
        imageViewRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {

                    String type = getResources().getString(R.string.pausa);
                    // Announces the next exercise, the same announcement made when the countdown
                    // ends.
                    String descrip = type + ejercicioNext;
                    ttsManager.initQueue(descrip);
                }
                Intent intent = new Intent(M3.this, P4.class);
                startActivity(intent);
                overridePendingTransition( 0, 0);
                finish();
            }
        });

        final ImageView imageViewButtonCerrar = (ImageView) findViewById(R.id.buttonClose);
        imageViewButtonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Shows the exit confirmation and pauses the countdown while it is open.
                new DialogCerrarRutina(M3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView imageViewButtonShare = (ImageView) findViewById(R.id.buttonShare);
        imageViewButtonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                // Sends a plain-text store link through the system chooser. The countdown stays
                // paused afterwards.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar is drawn from the opposite side while progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // The speech manager is created after the listeners that use it are registered. That is
        // fine because they run only on user clicks, which arrive after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 40 * 1000 = 40000 ms. This first timer uses the same tick logic as the one the continue
        // button creates.
        long time = duration * 1000;
        countDownTimer = new CountDownTimer(time, 100) {
            @Override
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

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            // Requests another ad each time one is closed, so a new one can load for the next
            // show.
            @Override
            public void onAdClosed() { requestNewInterstitial(); }
        });
        // The first load starts in onCreate so an ad has time to load before the user exits.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Also runs right after onCreate. In that case resumeOnStart is still false and only the
        // animation is restarted.
        gifImageView.startAnimation();
        // Clicking continue reuses its logic, starting a new timer from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is interrupted and marked for resume. A screen
        // the user already paused stays paused when it comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        new DialogCerrarRutina(M3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {

        // Empties the bar, because the last tick usually leaves a small nonzero value.
        progressBar.setProgress(0);

        // The whistle defaults to on when the key has never been saved.
        if(sharedPref.getBoolean("pito", true)) {

            SoundPool.playWhistle(getApplicationContext());
        }

        if(sharedPref.getBoolean("voz", true)) {

            String type = getResources().getString(R.string.pausa);
            String descrip = type + ejercicioNext;
            ttsManager.initQueue(descrip);
        }

        // Moving on to P4 is the same hand-off as the forward button.
        Intent intent = new Intent(M3.this, P4.class);
        startActivity(intent);
        overridePendingTransition( 0, 0);
        finish();
    }

    private void setUpBottomBanner() {

        // The banner is loaded only from the branch where the monthly flag is false.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID")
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


        // The banner is paused and resumed with the activity so it does not keep refreshing while
        // the screen is hidden.
        if(mBottomBanner != null) {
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
        // Releases the banner's resources when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds a fresh request each time; it is called from onCreate and after every closed
     * interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Creating an instance builds and shows the confirm-exit dialog at once. Callers keep no
     * reference to it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context mContext) {
            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // Colour 0 is fully transparent, so only the dialog layout's own shapes are visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            final ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonExit = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonCont = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Close and continue only dismiss the dialog. The countdown stays paused until
                    // the main continue button is pressed.
                    dialog.dismiss();
                }
            });

            buttonExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // finishAffinity finishes this activity and those below it that share its
                    // affinity, then the level's plan screen opens. The interstitial is shown only
                    // when the monthly flag is false, and isCanceled stops any leftover timer tick
                    // from updating views.
                    finishAffinity();
                    startActivity(new Intent(M3.this.getApplicationContext(), C9ActN3.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else
                        mInterstitialAd.show();
                    isCanceled = true;

                }
            });
            buttonCont.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }


}
