/*
 * Runs a 60-second countdown screen for one exercise, showing its title, an animated GIF from
 * assets and a link to a detail screen. When the countdown ends it moves on to M2; the arrows jump
 * straight to M1 or M2 instead. Pause, continue, the lifecycle callbacks and both timers share
 * three fields: isPaused, isCanceled and timeRemaining. A running timer cancels itself on its
 * first tick after either flag is set, and continue builds a fresh timer from the last saved
 * remainder. Optional whistle and voice cues come from default preferences, and banner and
 * interstitial ads appear only when no subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n1.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n1.C8ActN1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n1.DialogInfoClases8Nivel1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n1.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n1.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P2 extends AppCompatActivity {

    /**
     * Name of the private preferences file that holds the per-plan subscription booleans, separate
     * from the default preferences used for sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID= "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Default preferences, read for the "pito" (whistle) and "voz" (voice) switches, which both
     * default to true when unset.
     */
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    String ejercicioName, ejercicioDesc, ejercicioGif,
            ejercicioVideo, ejercicio0Name;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that leaves or stops the countdown; a running timer checks it on each
     * tick and cancels itself once it is true.
     */
    private boolean isPaused = false;
    /**
     * Set only when the screen is left through the arrows or the exit dialog, so that a timer
     * whose tick is still pending stops instead of finishing.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last counted tick; continue restarts from this value rather than
     * from the full duration.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Marks that onStop interrupted a running countdown, so that onStart resumes it once.
     */
    private boolean resumeOnStart = false;
    /**
     * Countdown length in seconds; the progress arithmetic also uses it to scale milliseconds onto
     * a 0–100 bar.
     */
    private int duration;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        // Mode 0 is MODE_PRIVATE, the same file and mode as getPreferenceObject.
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String itemID) {
        return getPreferenceObject().getBoolean(itemID, false);
    }
    /**
     * commit writes synchronously, so the value is on disk before this returns.
     */
    public void saveSubscribeItemValueToPref(String itemID, boolean isSubscribe) {
        getPreferenceEditObject().putBoolean(itemID, isSubscribe).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking to portrait keeps a rotation from recreating the activity and restarting the
        // countdown from 60.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Setting the flag makes the running timer cancel on its next tick; only the
                // continue button restarts it.
                isPaused = true;
                new DialogInfoClases8Nivel1(P2.this);
            }
        });

        // Name spoken when the left arrow leads back to M1.
        ejercicio0Name = getResources().getString(R.string.z02);

        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";

        TextView t = findViewById(R.id.titulo);
        t.setText(ejercicioName);

        gifImageView=findViewById(R.id.gifImageView);
        byte[] byteArray;
        try {
            // Reads the whole GIF asset into memory for the view. If the asset can't be read, the
            // exception is swallowed and the screen runs without an animation.
            byteArray = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(byteArray);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejer  = findViewById(R.id.ejer2);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_07);

        // Final copies let the click listener below capture these values.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoName = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P2.this, DetailActCls.class);
                intent.putExtra("titulo",titu);
                intent.putExtra("desc",des);
                intent.putExtra("gif",gifName);
                intent.putExtra("video",videoName);
                startActivity(intent);
            }
        });

        mBottomBanner =  findViewById(R.id.av_bottom_banner);

        // Any one of the three stored plan flags hides the banner; the ad is requested only when
        // all three are false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref  = PreferenceManager.getDefaultSharedPreferences(P2.this);
        duration = Integer.parseInt("60");

        progressBar =  findViewById(R.id.progressBar);
        // Rotated half a turn, so the bar visually drains from the opposite end.
        progressBar.setRotation(180);
        textView =  findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(P2.this);

        // 60 * 1000 = 60000 ms, computed in int and widened to long; ticks fire every 100 ms.
        long timerDurationInMilliseconds = duration * 1000;
        countDownTimer = new CountDownTimer(timerDurationInMilliseconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 59950 ms shows as "59".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // progress runs from 100 down to 0 over the full duration
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress( progress );
                    timeRemaining = millisUntilFinished;
                } else {
                    // Ticks that arrive while paused or canceled stop the timer without updating
                    // timeRemaining, so the last counted value is kept for continue.
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                // Whistle and spoken name fire only when their preference is on.
                if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P2.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the same task, so
                // Back from M2 does not return to this countdown.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(P2.this);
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
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels any old timer before replacing it, so two timers never tick at the same
                // time.
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The new timer runs only for the remaining milliseconds. The progress formula
                // still divides by the full duration, so the bar resumes at its old level: 30000
                // ms left gives 30000 / 600 = 50.
                long timerDurationInMilliseconds = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timerDurationInMilliseconds, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress( progress );
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            final String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P2.this, M2.class);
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
                // Stops the GIF and flags the pause. The timer notices on its next tick, within
                // 100 ms, and cancels itself.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView izquierdo = findViewById(R.id.left);
        izquierdo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so that the current timer cancels on its next tick and cannot
                // reach onFinish after the user has left.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(P2.this, M1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike onFinish this uses finish(), which closes only this activity.
                finish();
            }
        });

        ImageView derecho = findViewById(R.id.right);
        derecho.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips ahead to M2 at once, with the same cancel-on-next-tick handling as the
                // left arrow.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(P2.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Built with the application context. The listener requests a new ad after each close, so
        // an ad can be ready for the exit dialog.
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
        // Restarts the GIF whenever the screen becomes visible again, including the first start
        // after onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the continue button's handler, so the voice cue and the
            // remaining-time restart behave as if the user had tapped it.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is remembered for resume; one the user paused
        // stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // countDownTimer is always assigned in onCreate before any onStop can run.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never closes the screen directly; it pauses and asks through the exit dialog.
        new DialogCerrarRutina(P2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();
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
        // The banner is assigned in onCreate, but it is loaded only for non-subscribers; these
        // lifecycle calls forward to it either way.
        if(mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
    /**
     * Builds and shows the exit confirmation as a side effect of construction; callers only
     * instantiate it. The countdown stays paused when the dialog is dismissed, until continue is
     * pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing Back dismisses it, like the close and
            // continue buttons.
            dialog.setCancelable(true);
            // A ColorDrawable with color 0 is fully transparent, so only the layout's own shape
            // shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) { dialog.dismiss(); }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears this task's activities, then opens the plan screen C8ActN1. The
                    // interstitial is shown only when no subscription flag is set.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C8ActN1.class));
                    // subscribers of any plan get no interstitial
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                    } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    } else {
                        mInterstitialAd.show();
                    }
                    // Stops any timer tick still pending, so onFinish cannot navigate to M2 after
                    // the user has chosen to exit.
                    isCanceled = true;
                }
            });
            // Only closes the dialog; the countdown is restarted by the screen's own continue
            // button.
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) { dialog.dismiss(); }
            });
            dialog.show();
        }
    }

}
