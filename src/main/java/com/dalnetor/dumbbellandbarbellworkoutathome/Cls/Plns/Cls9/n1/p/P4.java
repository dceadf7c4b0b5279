/*
 * Runs one timed step of a workout: it shows an exercise name, a looping GIF read from the app
 * assets and a 35-second countdown that opens M4 when it runs out. Pause, continue, skip, close
 * and share controls all steer the countdown through two shared flags, isPaused and isCanceled,
 * which every timer tick reads before it does anything else. timeRemaining keeps the last tick's
 * value so that continuing starts a fresh timer from that point. onStop and onStart use the same
 * pause-then-continue path so a running count survives the screen going to the background. A
 * bottom banner and an interstitial ad load unless the stored monthly subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n1.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n1.C9ActN1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n1.DialogInfoClases9Nivel1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n1.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls9.n1.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Keeps all step state in fields because the anonymous listeners, both timer instances and the
 * lifecycle callbacks read and write the same values.
 */
public class P4 extends AppCompatActivity {

    /**
     * This file is opened with mode 0, Context.MODE_PRIVATE. It is separate from the default
     * preferences that hold the sound and voice switches.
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
     * Returns false when the key has never been stored, so an unknown subscription counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously on the calling thread and returns only after the value is
     * persisted.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /**
     * ejercicio0Name is spoken when moving back to M3, and ejercicioName is spoken when moving
     * forward to M4 or when the countdown ends.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * isPaused stops the current timer on its next tick. isCanceled also marks the step as left,
     * so onStop will not schedule an automatic resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * This is the milliseconds left as of the most recent tick that ran while neither flag was
     * set. The continue button uses it as the length of the replacement timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * This is set only by onStop when the count was still running. onStart then clears it and
     * replays the continue button.
     */
    private boolean resumeOnStart = false;
    private int duration;
    private GifImageView gifImageView;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView clases = findViewById(R.id.buttonInfoClases);
        clases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the GIF and setting isPaused freezes the step while the info dialog is
                // open. Nothing resumes it until continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases9Nivel1(P4.this);
            }
        });


        ejercicio0Name = getResources().getString(R.string.z52);
        ejercicioName = getResources().getString(R.string.z44);
        ejercicioDesc = getResources().getString(R.string.Desc_z44);
        ejercicioGif = "z44.gif";
        ejercicioVideo = "47MsLuknI1w";

        TextView textTitulo = findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);

        // If the asset cannot be read, the exception is swallowed and the screen stays without
        // animation; the timer still starts.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejer4 = findViewById(R.id.ejer4);
        ejer4.setImageResource(R.drawable.ic_ejercicios);
        ejer4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imgFoto = findViewById(R.id.image);
        imgFoto.setImageResource(R.drawable.clases_07);

        // These final copies let the anonymous click listener capture the values. The four extras
        // keys are what DetailActCls is handed.
        final String exerciseTitle = ejercicioName;
        final String exerciseDesc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;
        LinearLayout description = findViewById(R.id.info);
        description.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(P4.this, DetailActCls.class);
                intent.putExtra("titulo", exerciseTitle);
                intent.putExtra("desc", exerciseDesc);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        //admob
        mBottomBanner = this.findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is true. It is loaded only when that flag
        // is false, whatever the other two flags hold.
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

        final TextView textPausa =  findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The duration is in seconds. It is multiplied by 1000 for the timer and by 10 for the
        // percentage divisor.
        duration = Integer.parseInt("35");
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar upside down, so it drains from the other end as
        // progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The tick interval is 100 ms, so the digits and bar update ten times a second.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long milliSecondsLeft) {
                // Each tick checks the flags and the timer cancels itself, so a pause takes effect
                // within one 100 ms tick, and timeRemaining keeps the last value recorded before
                // it.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 17,900 ms left shows as 17.
                    textView.setText(String.valueOf(milliSecondsLeft / 1000));
                    // Dividing by duration*10 turns milliseconds into a percentage of the full
                    // step. For example, 17,500 ms left of 35 s gives 17500 / 350 = 50.
                    int percent = (int) (milliSecondsLeft / (duration*10));
                    progressBar.setProgress(percent);
                    timeRemaining = milliSecondsLeft;
                }
            }

            public void onFinish() {
                // The whistle and the spoken name are each gated by a default preference that
                // counts as on when unset.
                if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                if (sharedPref.getBoolean("voz", true)) {
                    String sName = ejercicioName;
                    ttsManager.initQueue(sName);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P4.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this task's activities below it too, unlike the skip
                // buttons, which only finish this one.
                finishAffinity();
            }
        }.start();

        ImageView clasesCerrar = findViewById(R.id.buttonClose);
        clasesCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built and shown in its constructor. The step is paused under it,
                // and dismissing the dialog does not resume it.
                new DialogCerrarRutina(P4.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView pulsarContinuar = findViewById(R.id.continuar);
        pulsarContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spoken cue is queued before the timer restarts, so it plays while the count
                // is already running.
                if (sharedPref.getBoolean("voz", true)) {
                    String sWeiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sWeiter);
                }

                // Both flags must be cleared before the new timer starts, or its first tick would
                // cancel it at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // resume the countdown from where it was paused
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The replacement gets the same tick body and finish path as the first timer. Only
                // its start length differs: timeRemaining instead of the full duration.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long milliSecondsLeft) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(milliSecondsLeft / 1000));
                            // duration, not timeRemaining, stays the divisor, so the bar continues
                            // from the level it had at the pause instead of refilling.
                            int percent = (int) (milliSecondsLeft / (duration * 10));
                            progressBar.setProgress(percent);
                            timeRemaining = milliSecondsLeft;
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String sName = ejercicioName;
                            ttsManager.initQueue(sName);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P4.this, M4.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });


        ImageView pulsarPausa = findViewById(R.id.pausa);
        pulsarPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Setting only isPaused leaves isCanceled false. The timer stops on its next tick,
                // and continue can restart from timeRemaining.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String sPause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sPause);
                }
            }
        });

        ImageView pulsarL = findViewById(R.id.left);
        pulsarL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the running timer cancels itself on its next tick. The
                // later onStop also sees isCanceled and does not arm resumeOnStart.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String sName = ejercicio0Name;
                    ttsManager.initQueue(sName);
                }

                Intent intent = new Intent(P4.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish() here removes only this activity, while the countdown's own finish path
                // uses finishAffinity.
                finish();
            }
        });

        ImageView pulsarR = findViewById(R.id.right);
        pulsarR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String sName = ejercicioName;
                    ttsManager.initQueue(sName);
                }

                Intent intent = new Intent(P4.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // interstitial ads
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        // The ad listener reloads a fresh interstitial after each one is closed, so a later show
        // has a new ad to display.
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // The first load starts during onCreate, so an ad may be ready before the close dialog's
        // exit button calls show().
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, including after a manual pause. The countdown restarts
        // only when resumeOnStart was set.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the continue listener: it speaks the continue cue if voice is on
            // and rebuilds the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The automatic resume is armed only when the count was actually running. A manual pause
        // or a skip stays as it was when the user returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly. It shows the close dialog and pauses the step, like the
        // close button.
        new DialogCerrarRutina(P4.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * This is a wrapper whose constructor builds, wires and shows a title-less dialog with a
     * transparent window. The instance itself is never kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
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
                    // The close icon and the continue button only dismiss the dialog. The step
                    // stays paused until the screen's own continue control is pressed.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This closes the task, opens C9ActN1 and then, when the monthly flag is
                    // false, shows the interstitial. isCanceled is set last so a later onStop does
                    // not arm a resume.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C9ActN1.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Builds a banner request that includes DEVICE_ID as a test device and attaches a listener
     * whose callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest;

        adRequest = new AdRequest.Builder()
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

    /**
     * onResume, onPause and onDestroy forward the activity lifecycle to the banner view so its ad
     * loading follows the screen's state. Each skips the call when the view is null.
     */
    @Override
    public void onResume() {
        super.onResume();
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
     * The same request shape as the banner is used. Each call starts a new load on the single
     * shared interstitial instance.
     */
    private void requestNewInterstitial() {
        AdRequest iadRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(iadRequest);
    }
}
