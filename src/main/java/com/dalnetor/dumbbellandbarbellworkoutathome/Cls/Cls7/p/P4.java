/*
 * Runs a single timed exercise screen in a workout sequence. onCreate loads the exercise's strings
 * and an asset GIF, hides unused progress icons, uses stored subscription flags to decide whether
 * to show a banner ad, and starts a 40-second countdown that drives a text label and a progress
 * bar. The shared fields isPaused, isCanceled and timeRemaining let the pause, continue, lifecycle
 * and navigation handlers stop the running timer and later restart it from where it stopped. A
 * finished countdown or the next arrow leads to M4, the back arrow leads to M3, and the close
 * dialog exits to Cl7Act, showing an interstitial ad unless the monthly flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls7.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls7.Cl7Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls7.DialogInfoClases7NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls7.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls7.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P4 extends AppCompatActivity {
    /**
     * Created and initialised in onCreate; every spoken cue on this screen is queued through its
     * initQueue.
     */
    private TTSManager ttsManager = null;

    /**
     * Private preferences file that holds only the subscription flags; the sound and voice
     * switches are read from the default shared preferences instead.
     */
    public static final String PREF_FILE= "MyPrfDB";
    ImageView ejer11, ejer12, ejer13, ejer14, ejer15, ejer8, ejer9, ejer10;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private int duration;
    private TextView textView;
    /**
     * Set by the pause, info, share and close handlers and by onStop; every onTick checks it and
     * cancels the timer while it is true.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left (back, next, dialog exit) so that onStop does not schedule
     * a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; a restarted timer starts from
     * this value, and it stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupts a running countdown, and consumed by onStart to
     * restart it.
     */
    private boolean resumeOnStart = false;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String item) {
        // A flag that was never stored reads as false, so users with no saved purchase get ads.
        return getPreferenceObject().getBoolean(item, false);
    }

    public void saveSubscribeItemValueToPref(String item, boolean value) {
        // commit writes the preferences synchronously before returning.
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = this.getResources().getString(R.string.z17);
        ejercicioName = this.getResources().getString(R.string.z18);
        ejercicioDesc = this.getResources().getString(R.string.Desc_z18);

        // Asset file name, read from the assets folder below and also passed to the detail screen.
        ejercicioGif = "z18.gif";
        ejercicioVideo = "2lynchmmi9k";

        // Five of the exercise indicator icons are hidden on this screen.
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        // TITULO
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // GIF
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read, the IOException is caught and the view is left without an
        // animation.
        try{
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();}
        catch (IOException e){}

        // EJERCICIO ACTUAL
        ImageView i4 = findViewById(R.id.ejer4);
        i4.setImageResource(R.drawable.ic_ejercicios);
        i4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // TIPO DE CLASE

        ImageView s = findViewById(R.id.image);
        s.setImageResource(R.drawable.clases_07);

        // ACTIVITY INFO
        final String title = ejercicioName, description = ejercicioDesc, gifName = ejercicioGif, videoId = ejercicioVideo;
        LinearLayout buttonInfo = findViewById(R.id.info);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the animation and setting isPaused makes the running timer cancel
                // itself on its next tick, keeping the time left in timeRemaining for when
                // continuar is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P4.this, DetailActCls.class);
                intent.putExtra("titulo",title);
                intent.putExtra("desc",description);
                intent.putExtra("gif",gifName);
                intent.putExtra("video",videoId);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        //checking subscriptions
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
        // CONTADOR
        TextView p = findViewById(R.id.textPausa);
        p.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Countdown length in seconds; it is also the divisor base in the progress formula below.
        duration = Integer.parseInt("40");
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips its direction, so it visibly drains as the
        // remaining time shrinks.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 * 1000 = 40000 milliseconds, computed in int arithmetic.
        long millisInFuture = duration * 1000;

        // Info
        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases7NoEquip cdd = new DialogInfoClases7NoEquip(P4.this);
            }
        });

        // First countdown, started right away with the full 40000 ms and 100 as the tick argument.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                // Integer division truncates, so 39950 ms shows as 39.
                textView.setText(String.valueOf((int) (millisUntilFinished / 1000)));
                // Divides by duration * 10 = 400, so 40000 ms gives 100 and 20000 ms gives 50; the
                // bar tracks the share of time left.
                int progress = (int) ((millisUntilFinished / (duration * 10)));
                progressBar.setProgress(progress);
                timeRemaining = millisUntilFinished;
            } else {
                // A paused or canceled timer stops here rather than in the click handlers;
                // timeRemaining keeps the value from the last running tick.
                cancel();
            }
        }

            public void onFinish() {
                // Whistle and spoken exercise name each default to on when the "pito" or "voz"
                // keys were never saved.
                boolean isPitoActivated = sharedPref.getBoolean("pito", true);
                if (isPitoActivated) {SoundPool.playWhistle(getApplicationContext());}
                boolean isVozActivated = sharedPref.getBoolean("voz", true);
                if (isVozActivated) {
                    String finished = ejercicioName;
                    ttsManager.initQueue(finished);
                }
                progressBar.setProgress(0);
                Intent i = new Intent(P4.this, M4.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the same task, so the
                // sequence does not stack screens as it advances.
                finishAffinity();
            }
        }
        .start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {CloseRoutineDialog dialogBox = new CloseRoutineDialog(P4.this);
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
                // Opens the system chooser to share a plain-text link to the app; the countdown
                // pauses first.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView u = findViewById(R.id.continuar);
        u.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Speaks the resume phrase, restarts the GIF and clears both flags before building
                // a new timer.
                boolean isVozActivated = sharedPref.getBoolean("voz", true);
                if (isVozActivated) {
                    String empezar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(empezar);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Restarting from timeRemaining continues the count; for example, a pause at 23400
                // ms resumes at 23 seconds.
                long millisInFuture = timeRemaining; // Remaining time from where it left off

                // Cancels any previous timer so two timers never update the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first countdown, so both paths end by moving
                // to M4.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {

                        public void onTick(long millisUntilFinished) {
                            if (!isPaused && !isCanceled) {
                                textView.setText(String.valueOf((int) (millisUntilFinished / 1000)));
                                int progress = (int) ((millisUntilFinished / (duration * 10)));
                                progressBar.setProgress(progress);
                                timeRemaining = millisUntilFinished;
                            } else {
                                cancel();
                            }
                        }

                        public void onFinish() {
                            boolean isPitoActivated = sharedPref.getBoolean("pito", true);
                            if (isPitoActivated) {SoundPool.playWhistle(getApplicationContext());}
                            if (sharedPref.getBoolean("voz", true)) {
                                String finished = ejercicioName;
                                ttsManager.initQueue(finished);
                            }
                            progressBar.setProgress(0);
                            Intent i = new Intent(P4.this, M4.class);
                            startActivity(i);
                            overridePendingTransition(0, 0);
                            finishAffinity();
                        }
                    }
                        .start();
            }
        });

        ImageView p1 = findViewById(R.id.pausa);
        p1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only flips the flag; the running timer cancels itself on its next tick.
                isPaused = true;
                boolean isVozActivated = sharedPref.getBoolean("voz", true);
                if (isVozActivated) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        // Back
        ImageView back = findViewById(R.id.left);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Setting isCanceled as well keeps onStop from marking this screen for resume
                // after it is left.
                isCanceled = true;
                boolean isVozActivated = sharedPref.getBoolean("voz", true);
                if (isVozActivated) {
                    // Speaks the previous exercise's name, since the user is going back to M3.
                    String finished = ejercicio0Name;
                    ttsManager.initQueue(finished);
                }
                // Unlike onFinish, only this activity is finished.
                Intent intent = new Intent(P4.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Next
        ImageView next = findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Skipping ahead has the same flag handling as back but goes to M4 and speaks this
                // exercise's name.
                isCanceled = true;
                boolean isVozActivated = sharedPref.getBoolean("voz", true);
                if (isVozActivated) {
                    String finished = ejercicioName;
                    ttsManager.initQueue(finished);
                }
                Intent intent = new Intent(P4.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Interstitial set up once per activity; it is shown only from the close dialog's exit
        // button.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        boolean isLoaded = mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads a fresh ad each time one is closed, so a later show has content ready.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the animation on return; a countdown paused by onStop resumes, one the user
        // paused stays paused until continuar is pressed.
        gifImageView.startAnimation();
        // Reusing the continuar button's click handler restarts the timer from timeRemaining and
        // also plays its spoken cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown the user already paused is left alone, so it is not resumed automatically on
        // return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelling directly rather than waiting for the next tick stops the timer at once
            // while the screen is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    // OnBackPress
    @Override
    public void onBackPressed() {
        // Replaces default back navigation with the close-routine dialog and pauses the countdown.
        CloseRoutineDialog dialogBox = new CloseRoutineDialog(P4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Cierre de Rutina
    private class CloseRoutineDialog {
        private CloseRoutineDialog(Context context){
            final Dialog closeDialog = new Dialog(context);
            closeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap dismisses it; isPaused stays true, so the user
            // must press continuar to resume.
            closeDialog.setCancelable(true);
            closeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            closeDialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonClose = closeDialog.findViewById(R.id.buttonCerrar);
            Button buttonExit = closeDialog.findViewById(R.id.buttonSalir);
            Button buttonContinue = closeDialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeDialog.dismiss();
                }
            });

            buttonExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit opens Cl7Act and finishes this screen, marking it canceled first so
                    // onStop does not schedule a resume.
                    startActivity(new Intent(getApplicationContext(), Cl7Act.class));

                    // The interstitial is shown only when the monthly flag is false; the nested
                    // checks have no effect.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    closeDialog.dismiss();
                    finish();
                }
            });

            buttonContinue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeDialog.dismiss();
                }
            });

            closeDialog.show();
        }
    }

    // Anuncio Intersticial
    private void requestNewInterstitial() {
        // Both ad requests register DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // Called only when the monthly subscription flag is false.
        mBottomBanner.loadAd(request);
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
        // Forwards the activity lifecycle to the banner so it pauses, resumes and is destroyed
        // with this screen.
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
