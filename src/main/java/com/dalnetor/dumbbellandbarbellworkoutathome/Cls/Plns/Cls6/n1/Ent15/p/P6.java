/*
 * Runs one timed exercise step of a workout screen: it shows the exercise name and an animated GIF
 * loaded from assets, then counts down 45 seconds with a numeric label and a progress bar. When
 * the countdown ends it can whistle and speak the exercise name, then opens M6 and clears the
 * task. The flags isPaused and isCanceled are shared by every timer tick, the buttons and the
 * lifecycle callbacks. Pausing keeps timeRemaining, and resuming builds a fresh timer from it,
 * because the timer itself is never resumed. Ads are loaded only when no subscription flag is set
 * in the PREF_FILE preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent15.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent15.Clase6Nivel1Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent15.DialogInfoClases6Nivel1Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent15.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent15.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P6 extends AppCompatActivity{

    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Subscription flags live in this named preference file, while the "pito" and "voz" switches
     * are read from the default preferences in sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Checked on every tick: while true, the running timer cancels itself and the label and bar
     * freeze at their last values.
     */
    private boolean isPaused = false;
    /**
     * Set once the user leaves this step (left, right or exit), so a late tick cancels the timer
     * and onStop does not schedule a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick; the continue button starts its replacement
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart restarts the countdown
     * exactly once.
     */
    private boolean resumeOnStart = false;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioGif;
    String ejercicio0Name;

    /**
     * Mode 0 opens the file as private to this app.
     */
    private SharedPreferences getPreferenceObject() {

        return getApplicationContext().getSharedPreferences(PREF_FILE,
                0);
    }

    /**
     * Each call opens a new editor, so the caller must commit it in the same chain.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {

        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A subscription id never stored reads as false, which counts as not subscribed and lets ads
     * load.
     */
    public boolean getSubscribeItemValueFromPref(String SubscribeItemId) {

        return getPreferenceObject().getBoolean(SubscribeItemId, false);
    }

    /**
     * commit() writes synchronously, so a read made right after this call sees the new value.
     */
    public void saveSubscribeItemValueToPref(String SubscribeItemId,
                                             boolean value) {

        getPreferenceEditObject().putBoolean(SubscribeItemId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locking to portrait avoids a rotation recreating the activity, which would start a
        // second countdown from onCreate.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);
        final ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClases6Nivel1Entreno15 dialog = new DialogInfoClases6Nivel1Entreno15(P6.this);
            }
        });
        // Only the left button uses this name, announcing it as it goes back to M5.
        ejercicio0Name = getResources().getString(R.string.z28);
        ejercicioName = getResources().getString(R.string.z11);
        ejercicioDesc = getResources().getString(R.string.Desc_z11);
        ejercicioGif = "z11" + ".gif";
        ejercicioVideo = "FgA3zq0ygXE";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //Añadir gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF is read fully into memory from assets by its file name before the view animates
        // it.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // without the asset the gif view simply stays empty
        }
        ImageView ejer = (ImageView) findViewById(R.id.ejer6);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // Opens the detail screen with the final copies captured above and pauses the countdown
        // first.
        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent detailActivity = new Intent(P6.this, DetailActCls.class);
                detailActivity.putExtra("titulo", title);
                detailActivity.putExtra("desc", desc);
                detailActivity.putExtra("gif", gif);
                detailActivity.putExtra("video", video);
                startActivity(detailActivity);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Any one of the three subscription flags hides the banner; only when all three are false
        // is a banner ad requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            } else {
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    setUpBottomBanner();
                }
            }
        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // These default preferences hold the "pito" and "voz" switches, both treated as on when
        // never set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Duration in seconds; every progress and timer figure below derives from it.
        duration = Integer.parseInt("45");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The 180-degree rotation makes the bar drain in the opposite direction as the value
        // falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 45 seconds becomes 45000 ms; the timer ticks every 100 ms.
        float maxTime = duration * 1000;
        countDownTimer = new CountDownTimer((long) maxTime, 100) {

            @Override
            public void onTick(long millisUntilFinished) {

                // A tick that arrives after pausing or leaving cancels this timer rather than
                // updating the view.
                if (!isPaused && !isCanceled) {

                    // Integer division floors the seconds, so 44999 ms shows "44" and the final
                    // second shows "0".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Percent of time left: with duration 45 the divisor is 450, so 45000 ms gives
                    // 100, 22500 ms gives 50 and 449 ms gives 0.
                    int progressBar_status = (int) (millisUntilFinished / (duration * 10));

                    progressBar.setProgress(progressBar_status);
                    timeRemaining = millisUntilFinished;

                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {

                // The sound and the voice are gated separately, so either one can play alone.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                // clear the progressbar for next round
                progressBar.setProgress(0);
                // M6 is also where the right button leads, so running out of time and skipping
                // both reach the same next screen.
                Intent detailActivity = new Intent(P6.this, M6.class);
                startActivity(detailActivity);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task, so back from
                // M6 does not return here.
                finishAffinity();
            }
        }.start();

        final ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog only shows itself; the countdown stays paused after it is dismissed
                // until continue is tapped.
                DialogCerrarRutina dialog = new DialogCerrarRutina(P6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }

        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                String message = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, message);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The spoken cue plays before the timer is rebuilt, whether or not the countdown
                // was running.
                if (sharedPref.getBoolean("voz", true)) {
                    String txt = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(txt);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The new timer starts from the last recorded tick, so the label and bar go on
                // from where they froze.
                long preTime = ((long) (timeRemaining));
                // Cancelling the old timer first keeps two timers from ticking and both firing
                // onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(preTime, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            int progressBar_status = (int) (millisUntilFinished / (duration * 10));

                            progressBar.setProgress(progressBar_status);
                            timeRemaining = millisUntilFinished;

                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        // clear the progressbar for next round
                        progressBar.setProgress(0);
                        Intent detailActivity = new Intent(P6.this, M6.class);
                        startActivity(detailActivity);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // Pausing only sets the flag; the timer cancels itself at its next tick, at most 100 ms
        // later.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String txt = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(txt);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags are set before navigating, so the current timer cancels itself and
                // cannot open M6 later.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                // finish() rather than finishAffinity keeps the earlier screens in the task when
                // going back to M5.
                Intent detailActivity = new Intent(P6.this, M5.class);
                startActivity(detailActivity);
                overridePendingTransition(0, 0);

                finish();
            }
        });
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Skipping forward speaks this step's own exercise name, the same cue that
                // onFinish gives.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent detailActivity = new Intent(P6.this, M6.class);
                startActivity(detailActivity);
                overridePendingTransition(0, 0);

                finish();
            }
        });

        // The interstitial is created on every launch but is only shown from the exit dialog, and
        // only to users without a subscription.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Requesting a new ad once one closes means a loaded ad is ready the next time show() is
        // called.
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
        gifImageView.startAnimation();
        // The flag is cleared before the simulated click, so later onStart calls do nothing unless
        // onStop sets it again.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is running is marked for resume, so a manual pause stays paused
        // after the app returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it pauses and asks through the exit dialog instead.
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void requestNewInterstitial() {
        // Every ad request registers DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // The null check covers the case where onCreate did not get as far as finding the banner
        // view.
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
     * Building an instance shows the exit dialog; the object is not kept, and the dialog's own
     * listeners carry out the user's choice.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            // With no title and a transparent window background, only the custom layout is
            // visible.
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
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // finishAffinity runs first, so the new workout screen starts after this
                    // step's task has been closed.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno15.class));
                    // The interstitial shows only when all three subscription flags are false,
                    // matching the banner rule in onCreate.
                    if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                            && !getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                            && !getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                        mInterstitialAd.show();
                    }
                    // Marking the step as left makes any tick still pending cancel its timer.
                    isCanceled = true;
                }

            });
            // Dismissing leaves isPaused true, so the countdown resumes only through the continue
            // image on the screen.
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
