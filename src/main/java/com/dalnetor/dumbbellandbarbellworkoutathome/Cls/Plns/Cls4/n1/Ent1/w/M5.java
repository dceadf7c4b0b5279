/*
 * Runs one timed exercise screen: it shows the exercise title and an animated GIF read from
 * assets, then counts down 35 seconds with a text counter and a progress bar, and on reaching zero
 * starts P6. Each countdown is a helper CountDownTimer that ticks every 100 ms, saves
 * timeRemaining on each tick and cancels itself once isPaused or isCanceled is set, so the pause,
 * info, share, jump and close paths only need to flip those flags. The continuar button resumes by
 * building a new timer from timeRemaining, and onStop/onStart reuse that path through
 * resumeOnStart. Cues passed to ttsManager and the whistle follow the "voz" and "pito" settings,
 * and the ad banner and the exit interstitial are shown unless the monthly subscription flag is
 * stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent1.w;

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

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent1.C4N1E1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent1.DialogInfoClases4Nivel1Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent1.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent1.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M5 extends AppCompatActivity {

    /**
     * Assigned near the end of onCreate, after the click listeners are registered; the listeners
     * only read it when clicked, which happens after onCreate has set it.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by every path that halts the countdown; only the continuar button clears it, together
     * with isCanceled.
     */
    private boolean isPaused = false;
    /**
     * Marks that the screen is being left (jump or exit), so onStop will not schedule an automatic
     * resume.
     */
    private boolean isCanceled = false;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private com.felipecsl.gifimageview.library.GifImageView gifImageView;
    private ProgressBar progressBar;
    private int duration;
    private TextView textView;
    /**
     * Milliseconds left at the last tick that ran while not paused; continuar starts the new timer
     * from this value, so pausing must leave it untouched.
     */
    private long timeRemaining = 0;
    private com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was still running, so onStart can restart it through the
     * continuar button.
     */
    private boolean resumeOnStart = false;

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;

    /**
     * Subscription flags live in the "MyPrfDB" file opened with mode 0 (private), apart from the
     * default preferences that hold the voz and pito settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never stored reads as false, so a user with no saved purchase counts as
     * unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(item, false);
    }

    public void saveSubscribeItemValueToPref(String item, boolean isPurchased) {
        getPreferenceEditObject().putBoolean(item, isPurchased).commit();
    }

    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        final ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                // The timer is not cancelled here; setting isPaused makes it cancel itself on its
                // next tick.
                new DialogInfoClases4Nivel1Entreno1(M5.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";
        ejercicioNext = getResources().getString(R.string.z73);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04);
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        try {
            // The whole asset is read into memory and handed to the GIF view; an IOException
            // leaves the view without frames while the rest of the screen still sets up.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        android.widget.ImageView imageInstructions = findViewById(R.id.ejer5);
        imageInstructions.setImageResource(R.drawable.ic_tool_8);

        LinearLayout instructions = findViewById(R.id.info);
        instructions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                Intent gotoInfoClases = new Intent(M5.this, DetailActCls.class);
                gotoInfoClases.putExtra("titulo", title);
                gotoInfoClases.putExtra("desc", desc);
                gotoInfoClases.putExtra("gif", gif);
                gotoInfoClases.putExtra("video", video);
                startActivity(gotoInfoClases);
            }
        });

        // Default preferences hold the "voz" and "pito" settings; each reads as true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Length of the exercise in seconds; it also sets the progress scale used in every onTick.
        duration = Integer.parseInt("35");

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides: when it is true the banner is hidden (the inner checks
        // only hide it again), otherwise a banner ad is loaded.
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

        ImageView bContinuar = findViewById(R.id.continuar);
        bContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resuming cancels the old timer and makes a new one from the saved remaining
                // time.
                long millisInFuture = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick logic as the first timer built in onCreate, with a 100 ms interval.
                countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {

                            // Integer division floors the seconds, e.g. 34950 ms shows 34.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // The percentage is taken against the full duration, not the resumed
                            // span, so the bar continues from where it stopped.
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

                // The resume cue is queued after the timer has already started.
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String textWeiter = getResources().getString(R.string.sn_weiter);
                    String text = textWeiter;
                    ttsManager.initQueue(text);
                }

            } // onClick
        });

        ImageView bPausa = findViewById(R.id.pausa);
        bPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String textWeiter = getResources().getString(R.string.sn_pause);
                    String text = textWeiter;
                    ttsManager.initQueue(text);
                }

                // Setting the flag is enough: the running timer cancels itself within one 100 ms
                // tick, and timeRemaining keeps its last value for continuar.
                isPaused = true;

            } // onClick
        });

        ImageView bLeftjump = findViewById(R.id.left);
        bLeftjump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so the running timer stops and onStop, which follows finish,
                // does not mark the screen for resume.
                isPaused = true;
                isCanceled = true;

                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String textWeiter = getResources().getString(R.string.pausa);
                    String text = textWeiter + ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent gotoSerie01 = new Intent(M5.this, P5.class);
                startActivity(gotoSerie01);
                // Zero for both resources turns off the transition animation between the two
                // screens.
                overridePendingTransition(0, 0);
                finish();

            } // onClick
        });

        ImageView bRightjump = findViewById(R.id.right);
        bRightjump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String textWeiter = getResources().getString(R.string.pausa);
                    String text = textWeiter + ejercicioNext;
                    ttsManager.initQueue(text);
                }

                // The forward jump goes to the same screen the countdown reaches on its own in
                // onCountdownFinish.
                Intent gotoSerie01 = new Intent(M5.this, P6.class);
                startActivity(gotoSerie01);
                overridePendingTransition(0, 0);
                finish();

            } // onClick
        });

        ImageView bClose = findViewById(R.id.buttonClose);
        bClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog is shown first; the pause then stops the countdown behind it, and
                // dismissing the dialog does not resume it.
                new DialogCerrarRutina(M5.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView bShare = findViewById(R.id.buttonShare);
        bShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // The bar is drawn turned by half a turn, so its fill shrinks toward the opposite end from
        // the unrotated bar.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(M5.this);

        // With duration 35 this gives 35000 ms.
        long millisInFuture = duration * 1000;
        countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                if (isPaused || isCanceled) {
                    cancel();
                } else {

                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Dividing by duration * 10 turns milliseconds left into a percentage of the
                    // full length: with duration 35, 17500 ms gives 17500 / 350 = 50; fractions
                    // are truncated.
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

        // Loaded up front so the exit dialog can show it; after each close onAdClosed requests the
        // next one.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        if (mInterstitialAd.isLoaded()) {
        }
        mInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {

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
        // The flag is cleared before the click so a later onStart does not resume twice; the click
        // resets both flags and rebuilds the timer from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
        // Only a running countdown is marked for resume; one the user paused or left stays stopped
        // after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
    }

    /**
     * Back opens the exit dialog instead of finishing the screen, and pauses the countdown behind
     * it.
     */
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The dialog is built and shown inside the constructor; the created instance itself is not
     * kept by callers.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets back dismiss the dialog, which leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Closes this task's activities before starting C4N1E1 fresh.
                    finishAffinity();

                    startActivity(new Intent(getApplicationContext(), C4N1E1.class));

                    // The interstitial is shown only when the monthly flag is false; the inner
                    // reads do not change the outcome.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Marks the exercise as left so the following onStop does not schedule a
                    // resume.
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Natural end of the countdown: empties the bar, plays the whistle and queues the cue naming
     * the next exercise when enabled, then moves to P6 and finishes, as the forward jump does.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);

        boolean pito = sharedPref.getBoolean("pito", true);
        if (pito) {
            com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool.playWhistle(getApplicationContext());
        }

        boolean voz = sharedPref.getBoolean("voz", true);
        if (voz) {
            String textWeiter = getResources().getString(R.string.pausa);
            String text = textWeiter + ejercicioNext;
            ttsManager.initQueue(text);
        }

        Intent gotoSerie01 = new Intent(M5.this, P6.class);
        startActivity(gotoSerie01);
        overridePendingTransition(0, 0);
        finish();

    }

    /**
     * Called only for users without the monthly flag; the request lists DEVICE_ID as a test
     * device.
     */
    private void setUpBottomBanner() {

        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(request);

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
        // Forwards the activity lifecycle to the banner view when it exists.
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
     * A fresh request is built on each call, which happens once from onCreate and again after each
     * interstitial closes.
     */
    private void requestNewInterstitial() {
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(request);
    }

}
