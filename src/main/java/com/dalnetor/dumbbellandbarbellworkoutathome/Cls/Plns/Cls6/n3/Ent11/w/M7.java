/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise name, an animated
 * GIF from assets and a countdown of duration seconds, then moves to the next screen when time
 * runs out. The flags isPaused and isCanceled are shared by every button, the lifecycle callbacks
 * and the timer. On each tick the timer checks them and cancels itself, while timeRemaining keeps
 * the last ticked value so the continue button can start a fresh timer from there. Ads appear
 * unless a subscription flag is stored in a private preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent11.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent11.Clase6Nivel3Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent11.DialogInfoClases6Nivel3Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent11.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M7 extends AppCompatActivity {
    /**
     * Preference file holding the subscription flags; the voice and whistle settings come from the
     * default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice on both ad requests built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Set once in onCreate; the first four go to the detail screen, and ejercicioNext is spoken
     * when moving forward.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioNext, ejercicioVideo;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by every button that interrupts the exercise and by onStop; only the continue button
     * clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through left, right or the exit dialog; the timer treats it like a pause,
     * and continue clears it as well.
     */
    private boolean isCanceled = false;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    /**
     * Milliseconds left as of the last tick that ran unpaused; continue restarts from this value.
     */
    private long timeRemaining = 0;
    private com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer countDownTimer;
    /**
     * Marks that onStop, not the user, paused a running timer, so onStart can resume it.
     */
    private boolean resumeOnStart = false;
    /**
     * Length of the exercise in seconds; it sets both the starting time and the progress scale.
     */
    private int duration;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * An ID never stored reads as false, so a missing flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item_id) {
        return getPreferenceObject().getBoolean(item_id, false);
    }

    public void saveSubscribeItemValueToPref(String item_id, boolean purchased) {
        // commit writes to disk synchronously before returning.
        getPreferenceEditObject().putBoolean(item_id, purchased).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        final ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing here keeps the countdown from running while the info dialog is open.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel3Entreno11 cdd = new DialogInfoClases6Nivel3Entreno11(M7.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z52);
        ejercicioDesc = getResources().getString(R.string.Desc_z52);
        // Asset file name that is loaded below and also passed to the detail screen.
        ejercicioGif = "z52" + ".gif";
        ejercicioVideo = "E0H8ps7zvb8";
        ejercicioNext = getResources().getString(R.string.z55);

        ImageView img = (ImageView) findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_06);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is swallowed, the GIF view stays empty and
        // the countdown still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous click listener can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView img2 = (ImageView) findViewById(R.id.ejer7);
        img2.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses first because the detail activity covers this one while the timer would
                // otherwise keep counting.
                Intent intent = new Intent(M7.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                M7.this.startActivity(intent);
            }
        });

        // Default preferences hold "voz" (spoken cues) and "pito" (whistle), and both default to
        // true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 40 seconds, giving 40000 ms for the first timer.
        duration = Integer.parseInt("40");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden only when the monthly flag is true; the inner checks set the same
        // visibility again, and the ad is loaded only in the else branch.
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

        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Local snapshot of the field taken before the old timer is cancelled; the new
                // timer starts from it.
                long timeRemaining = M7.this.timeRemaining;
                // Cancelling the previous timer keeps two timers from updating the same views when
                // continue is pressed while already running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            // With duration 40 the divisor is 400, so 40000 ms gives 100 and 20000
                            // ms gives 50, making progress a 0–100 share of the full time.
                            int progress = (int)(millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Only ticks that ran unpaused update the saved value, so a later
                            // resume starts from the last displayed time.
                            M7.this.timeRemaining = millisUntilFinished;
                        } else {
                            // A pause or cancel takes effect at the next tick, when the timer
                            // stops itself.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // Speaks the resume cue only when voice is enabled or the setting was never
                // stored.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = M7.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = M7.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }

                // The flag is set after the speech; the running timer cancels itself on its next
                // tick.
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving so the timer still running cancels itself on
                // its next tick.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = M7.this.getResources().getString(R.string.pausa);
                    String sp = ejercicioName;
                    // Announces the current exercise name after the pausa string when going back.
                    ttsManager.initQueue(pausa + sp);
                }

                Intent intent = new Intent(M7.this, com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent11.p.P7.class);
                M7.this.startActivity(intent);
                // Passing 0 for both animations switches screens without a transition; finish
                // removes this screen from the back stack.
                M7.this.overridePendingTransition(0, 0);
                M7.this.finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Same stop-and-leave sequence as the left button, but it announces and opens the
                // next exercise.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = M7.this.getResources().getString(R.string.pausa);
                    String sp = ejercicioNext;
                    ttsManager.initQueue(pausa + sp);
                }

                Intent intent = new Intent(M7.this, com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent11.p.P8.class);
                M7.this.startActivity(intent);
                M7.this.overridePendingTransition(0, 0);
                M7.this.finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor; the timer is paused while it is
                // open.
                DialogCerrarRutina cdd = new M7.DialogCerrarRutina(M7.this);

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

                // Opens the system chooser with a plain-text store link; the timer is paused first
                // because the share target covers the screen.
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // A 180 degree rotation flips the bar so it drains toward the opposite end as progress
        // falls from 100.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // duration * 1000 = 40000 ms for the default of 40.
        long timeLeft = duration * 1000;
        // The first countdown starts as soon as the screen is created, with the same tick logic
        // the continue button uses.
        countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(timeLeft, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int)(millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // The interstitial is shown only from the exit dialog in this class.
        this.mInterstitialAd = new InterstitialAd(getApplicationContext());
        String mAdmobMainBackUnitId = getResources().getString(R.string.interstitial_ad_unit_id);
        this.mInterstitialAd.setAdUnitId(mAdmobMainBackUnitId);
        this.mInterstitialAd.isLoaded();
        // Reloading after each close readies a fresh ad for the next show call.
        this.mInterstitialAd.setAdListener(new AdListener() {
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
        // Resumes by clicking the continue view, which rebuilds the timer from timeRemaining; the
        // flag is cleared first so this happens once per stop.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a timer that was actually running is marked for resume, so one the user paused
        // stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        DialogCerrarRutina cdd = new M7.DialogCerrarRutina(M7.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from either timer's onFinish; it zeroes the bar, plays the whistle and voice cues per
     * preferences, then replaces this screen with P8.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // Whistle preference "pito" defaults to true when never stored.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pausa = M7.this.getResources().getString(R.string.pausa);
            String sp = ejercicioNext;
            ttsManager.initQueue(pausa + sp);
        }

        // The same target as the right button, so finishing and skipping forward lead to the same
        // screen.
        Intent intent = new Intent(this, P8.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Builds the banner request; it runs only when the monthly flag is false.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // Both listener methods are empty, so load and close events cause no action.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards lifecycle changes to the banner; the null check covers a call before the view
        // lookup in onCreate.
        if (mBottomBanner != null) mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) mBottomBanner.destroy();
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Exit confirmation dialog; creating the object builds and shows it, and no reference is kept
     * afterward.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back press or a tap outside dismisses the dialog without leaving, the same as the
            // close and continue buttons.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returns to the workout's overview activity before this screen finishes.
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel3Entreno11.class);
                    M7.this.startActivity(intent);

                    // The interstitial is shown only when the monthly flag is false; with it true,
                    // the nested checks do nothing.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Marks the timer canceled so its next tick stops it instead of letting it
                    // reach onCountdownFinish after the screen closes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses; isPaused stays true, so the countdown resumes only after the
                    // continue view is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

}
