/*
 * Runs one timed exercise step of a workout. It shows the exercise title, an animated GIF read
 * from assets and a 35-second countdown. When the countdown ends it plays a whistle, speaks the
 * next exercise by text-to-speech and moves to P14. The fields isPaused, isCanceled and
 * timeRemaining hold the countdown state: handlers only set flags, each timer tick cancels itself
 * when a flag is set, and resuming builds a new timer from the last saved remaining time. onStop
 * and onStart use resumeOnStart to pause a running countdown while the screen is hidden and resume
 * it on return, by clicking the continue control. Banner and interstitial ads load unless the
 * monthly subscription flag is true, and an inner dialog class confirms leaving the routine.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.Clase6Nivel1Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.DialogInfoClases6Nivel1Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.p.P14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M13 extends AppCompatActivity {

    /**
     * Default shared preferences, read for the "voz" flag that gates speech and the "pito" flag
     * that gates the whistle.
     */
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    /**
     * Name of the private store that holds the subscription flags. It is separate from the default
     * preferences in sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to both AdRequest builders in this class through addTestDevice.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private ProgressBar progressBar;
    /**
     * Exercise length in seconds. The timer runs duration * 1000 ms, and the divisor duration * 10
     * maps the full time to a progress of 100.
     */
    private int duration;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private TextView textView;
    /**
     * The running timer checks this on every tick and cancels itself, so a pause takes effect on
     * the next tick rather than at once.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving by navigation or the exit dialog. Like isPaused, it stops the timer on its
     * next tick.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick. It stays frozen while paused and is the
     * start value for the timer that the continue control rebuilds.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only between an onStop that interrupted a running countdown and the next onStart, which
     * clears it and resumes.
     */
    private boolean resumeOnStart = false;

    // method to get the SharedPreference Data Object
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    // method to get the SharedPreference Editor Object
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any key never saved, so an unknown subscription reads as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously before returning.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so turning the device does not recreate the activity and restart the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The info dialog pauses both the animation and the countdown. Nothing in this
                // handler resumes them.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno19(M13.this);
            }
        });

        // The name and description come from string resources and the GIF from assets. The video
        // value is only forwarded to DetailActCls.
        ejercicioName = getResources().getString(R.string.z83);
        ejercicioDesc = getResources().getString(R.string.Desc_z83);
        ejercicioGif = "z83.gif";
        ejercicioVideo = "gRpViqO-H6M";

        // Name of the following exercise, spoken when moving on by the right control or when the
        // countdown ends.
        ejercicioNext = getResources().getString(R.string.z32);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);
        TextView textTitulo = findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        // An IOException here is caught, which leaves the GIF view without content. The timer and
        // controls are still set up.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {

        }

        // Final copies so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView imageEjer = findViewById(R.id.ejer13);
        imageEjer.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);

        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // isPaused is set before onStop runs, so returning from the detail screen does not
                // auto-resume. The user must press continue.
                isPaused = true;

                Intent detailIntent = new Intent(M13.this, DetailActCls.class);
                detailIntent.putExtra("titulo", title);
                detailIntent.putExtra("desc", description);
                detailIntent.putExtra("gif", gifName);
                detailIntent.putExtra("video", videoId);
                startActivity(detailIntent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses a constant, so duration is 35 seconds here.
        duration = Integer.parseInt("35");

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides whether the banner is loaded. The nested biyearly and
        // yearly checks apply only when it is already true, and they set the same GONE state.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onStart also triggers this handler through performClick, so a change here
                // changes automatic resume too.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resuming cancels the earlier timer and builds a fresh one from the last saved
                // remaining time.
                long newTime = timeRemaining;

                // Cancelling first stops two timers from both writing the label and timeRemaining
                // when continue is tapped while a timer is still ticking.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(newTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division truncates: 12,345 ms shows 12 and gives a progress
                            // of 12,345 / 350 = 35.
                            int secondsRemaining = (int) (millisUntilFinished / 1000);
                            textView.setText(String.valueOf(secondsRemaining));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };

                countDownTimer.start();
                // Speech uses ttsManager, which is created later in onCreate but before any click
                // can arrive.
                if (sharedPref.getBoolean("voz", true)) {
                    String texto3 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto3);
                }
            }
        });

        ImageView paus = findViewById(R.id.pausa);
        paus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
                // Only the flag is set. The timer cancels itself on its next tick, and
                // timeRemaining keeps the last ticked value.
                isPaused = true;
            }
        });

        ImageView atras = findViewById(R.id.left);
        atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set, so the current timer stops on its next tick and onStop does
                // not schedule an auto-resume.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String texto1 = getResources().getString(R.string.pausa);
                    String texto2 = ejercicioName;
                    ttsManager.initQueue(texto1 + texto2);
                }

                // overridePendingTransition(0, 0) removes the switch animation, and finish() takes
                // this screen off the back stack.
                Intent intent = new Intent(M13.this, P13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView siguiente = findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto1 = getResources().getString(R.string.pausa);
                    String texto2 = ejercicioNext;
                    ttsManager.initQueue(texto1 + texto2);
                }

                // Same path as onCountdownFinish, except there is no whistle and the progress is
                // not reset.
                Intent intent = new Intent(M13.this, P14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing the dialog without exiting leaves the countdown paused.
                new DialogCerrarRutina(M13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing pauses the countdown. As with the other pausing actions, only the
                // continue control resumes it.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // The 180-degree rotation flips the side the bar fills from.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 * 1000 = 35,000 ms, which maps to a progress of 35,000 / 350 = 100. The value falls
        // toward 0 as time runs out.
        long futureTime = duration * 1000;

        countDownTimer = new CountDownTimer(futureTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The pause, info, share, navigation and dialog handlers never cancel this timer
                // directly. This check makes it stop itself.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    int secondsRemaining = (int) (millisUntilFinished / 1000);
                    textView.setText(String.valueOf(secondsRemaining));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };

        countDownTimer.start();

        // The ad is reloaded after every close, so a fresh ad is requested for the next show()
        // from the exit dialog.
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
        gifImageView.startAnimation();
        // Skipped on the first start, because resumeOnStart begins false and the timer is already
        // running from onCreate.
        if (resumeOnStart) {
            resumeOnStart = false;
            // The click rebuilds the timer from timeRemaining and also speaks the resume phrase
            // when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown the user had not paused is auto-resumed. A user pause stays paused
        // after the screen comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly here, so the countdown stops now instead of at its next tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not call super, so it never leaves directly. It only opens the exit dialog and
     * pauses.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Shared end of the exercise. It resets the bar, may whistle and speak the next exercise, then
     * replaces this screen with P14 without animation.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        // Both settings default to true when unset, so the whistle and voice are on until turned
        // off.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String texto1 = getResources().getString(R.string.pausa);
            String texto2 = ejercicioNext;
            ttsManager.initQueue(texto1 + texto2);
        }

        Intent intent = new Intent(M13.this, P14.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * The constructor builds and shows the dialog, so callers only need to create an instance. It
     * uses the outer activity's fields and methods directly.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back cancels the dialog. Like the close and continue buttons, this only dismisses it
            // and leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView close = dialog.findViewById(R.id.buttonCerrar);
            Button cerrar = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno19.class));

                    // Mirrors the banner check: only the monthly flag decides. When it is false
                    // the interstitial is shown, and the nested branches take no action.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {

                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // isCanceled makes any timer still running stop on its next tick as the
                    // activity finishes.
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

    /**
     * Requests a banner with the test device registered. The listener's callbacks take no action.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // AdView.pause and resume tie the banner's ad work to the activity's lifecycle. This runs
        // even when the banner is hidden.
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
            // destroy releases the banner's resources whether or not an ad was ever loaded.
            mBottomBanner.destroy();
        }
    }

    /**
     * Called once from onCreate and again from onAdClosed, so each closed interstitial is followed
     * by a new load.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
