/*
 * One timed exercise screen: it shows a looping GIF from assets, counts 40 seconds down on a text
 * view and progress bar, and then opens the next screen (P2) with an optional whistle and a spoken
 * cue. The timer is driven by two flags, isPaused and isCanceled, which the button handlers and
 * lifecycle methods set. Each tick checks those flags. It cancels the timer when either is set,
 * and otherwise records timeRemaining so that the resume button can rebuild the timer from that
 * point. Subscription flags read from a private preference file decide whether the banner ad and
 * the exit interstitial are used.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls15.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls15.Cl15Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls15.DialogInfoClases15NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls15.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * The layout, the exercise texts and the timer are all set up in onCreate. onStart and onStop
 * pause the countdown and restart it when the activity is hidden and shown again.
 */
public class M1 extends AppCompatActivity {
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds. It is the total for the first timer and also the divisor for the
     * progress percentage, including in resumed timers.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    /**
     * Text spoken after the pause cue when moving on, whether on timeout or on the skip button.
     */
    String ejercicioNext;
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Returns false when the key was never stored, so a user with no saved subscription is treated
     * as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        return getPreferenceObject().getBoolean(itemName, false);
    }
    public void saveSubscribeItemValueToPref(String itemName, boolean check) {
        // commit() writes to storage synchronously before it returns.
        getPreferenceEditObject().putBoolean(itemName, check).commit();
    }
    /**
     * Mode 0 is Context.MODE_PRIVATE. This file is separate from the default preferences that hold
     * the voice and whistle switches.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * The pause and cancel flags are separate because only the resume button clears both. The skip
     * and exit paths set isCanceled, so the lifecycle auto-resume in onStop does not apply to
     * them.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Updated on every running tick. A resumed timer starts from the last value seen, so up to one
     * 100 ms interval can be lost.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was actually running. It makes onStart resume
     * automatically instead of leaving the screen paused.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;

    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = getResources().getString(R.string.z03);
        ejercicioDesc = getResources().getString(R.string.Desc_z03);
        ejercicioGif = "z03.gif";
        // Only passed on to the detail screen in an intent extra. It is not used on this screen.
        ejercicioVideo ="x08sjIS7Q-Y";
        ejercicioNext = getResources().getString(R.string.z33);


        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_15);

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be opened or read, the exception is swallowed and the screen shows
        // no animation. The timer still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // These are copied into final locals so that the anonymous click listener below can
        // capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView proDesc = (ImageView) findViewById(R.id.ejer1);
        proDesc.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The timer is not cancelled here. The next onTick sees the flag and cancels
                // itself. Because the flag is now set, onStop will not arrange an automatic resume
                // when the detail screen returns.
                isPaused = true;
                Intent intent = new Intent(M1.this, DetailActCls.class);
                intent.putExtra("titulo",titulo);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String workoutDuration = "40";
        // The duration is fixed at 40 seconds here. The default preferences are loaded only for
        // the voice and whistle switches.
        duration = Integer.parseInt(workoutDuration);


        ImageView buttonInfoHome = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog is created only for its side effect; the reference is never used.
                DialogInfoClases15NoEquip dialogInfoHome = new DialogInfoClases15NoEquip(M1.this);
            }
        });


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        boolean isSubscribedUser = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        // The banner is hidden as soon as the monthly flag is true. The nested biyearly and yearly
        // checks only hide it again. When the monthly flag is false, the banner is loaded instead.
        if (isSubscribedUser) {
            mBottomBanner.setVisibility(View.GONE);
            boolean isSubscribedUser2 = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (isSubscribedUser2) {
                mBottomBanner.setVisibility(View.GONE);
                boolean isSubscribedUser3 = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (isSubscribedUser3) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }


        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resuming clears both flags, so it also restarts after the left button cancelled
                // the timer. The old timer is cancelled first so that two timers never update the
                // same views.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long totalTimeInMillis = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The tick interval matches the original timer, so the displayed seconds and
                // progress look the same after a resume.
                countDownTimer = new CountDownTimer(totalTimeInMillis, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // remaining time as a percentage of the exercise duration
                            int progress = (int) ((millisUntilFinished/10) / duration);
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
                if (sharedPref.getBoolean("voz",true)) {
                    String exercise = getResources().getString(R.string.sn_weiter);
                    // ttsManager is assigned later in onCreate, but a click can only arrive after
                    // onCreate has finished.
                    ttsManager.initQueue(exercise);
                }
            }
        });

        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String exercise = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(exercise);
                }
                // The flag is set after the voice cue is queued. The timer stops itself on its
                // next tick, within about 100 ms.
                isPaused = true;
            }
        });

        ImageView buttonIzquierda = (ImageView) findViewById(R.id.left);
        buttonIzquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The left button also cancels, so closing the dialog with "continue" leaves the
                // timer stopped until the resume button is pressed.
                new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
                isCanceled = true;
            }
        });

        ImageView buttonDerecha = (ImageView) findViewById(R.id.right);
        buttonDerecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so that this timer stops and onStop will not schedule a
                // resume. The activity is not finished, so it stays on the back stack below P2.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String exercise = ejercicioNext;
                    // The pause phrase and the next exercise name are concatenated with no
                    // separator and queued as one utterance.
                    ttsManager.initQueue(pausa + exercise);
                }
                Intent intent = new Intent(M1.this, P2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the left button, this only pauses, so the timer can later be resumed from
                // where it stopped.
                new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so it appears to drain from the opposite side as
        // the value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created before the first timer starts, so the voice calls in onCountdownFinish and in
        // the button handlers have an initialised manager.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 * 1000 = 40000 ms. In the first tick, 40000/10/40 = 100, which shows a full bar.
        long totalTimeInMillis = duration * 1000;
        countDownTimer = new CountDownTimer(totalTimeInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // remaining time as a percentage of the exercise duration
                    int progress = (int) ((millisUntilFinished/10) / duration);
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

        // The interstitial is built with the application context, not the activity. A new ad is
        // requested immediately and again each time one is closed, so one is usually ready for the
        // exit dialog.
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        // The result is stored in a local variable that is not read again.
        boolean interstitialLoad = mInterstitialAd.isLoaded();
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
        // The GIF is restarted on every return, even when the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking the resume button reuses its handler, so the timer is rebuilt from
            // timeRemaining with the same cancel-and-recreate logic.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is stopped here. A timer the user already paused or cancelled keeps
        // that state, and onStart will not resume it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly. It opens the confirmation dialog and pauses the timer, and
        // leaving happens only through the dialog's exit button.
        new DialogCerrarRutina(M1.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from onFinish of either timer. It zeroes the bar, plays the whistle and speaks the
     * cue according to the default preferences "pito" and "voz" (both on when unset), then
     * replaces this activity with P2.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String exercise = ejercicioNext;
            ttsManager.initQueue(pausa + exercise);
        }

        Intent intent = new Intent(this, P2.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        // Unlike the skip button, timeout finishes this activity, so Back from P2 does not return
        // to a completed exercise.
        finish();

    }

    /**
     * A confirmation dialog with three controls. Two of them, the close icon and continue, only
     * dismiss it. The exit button leaves to Cl15Act, showing the interstitial first for users
     * without the monthly flag.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable means a back press or an outside tap also dismisses the dialog and leaves
            // the timer paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonCancelar = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonCancelar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The class screen is started before the interstitial is shown and before
                    // finish(), so the ad, if shown, appears over the newly started screen.
                    Intent intent = new Intent(getApplicationContext(), Cl15Act.class);
                    startActivity(intent);

                    boolean isSubscribedUser = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if (isSubscribedUser) {
                        boolean isSubscribedUser2 = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (isSubscribedUser2) {
                            boolean isSubscribedUser3 = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Setting isCanceled before finish() keeps onStop from scheduling a resume.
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
            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // Every banner request registers the fixed DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd is called. Both callbacks only call the superclass
        // methods.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();

        // The banner view is always bound in onCreate, even when it is hidden for subscribers. Its
        // lifecycle is forwarded here and in onPause and onDestroy.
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
     * Called from onCreate and again from onAdClosed, so a fresh interstitial is loaded after each
     * one is shown.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }


}
