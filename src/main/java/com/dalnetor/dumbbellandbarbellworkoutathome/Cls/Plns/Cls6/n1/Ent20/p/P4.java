/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise title and a GIF read
 * from assets, then counts 40 seconds down on a text view and a progress bar; at zero it can
 * whistle and speak, then opens M4 and closes its task stack. Pause, continue, close, back and the
 * stop/start lifecycle all work through the shared isPaused, isCanceled and timeRemaining fields.
 * A running timer cancels itself on its next tick once either flag is set, and continuing builds a
 * fresh timer from the last remembered remaining time. A bottom banner and an interstitial shown
 * on quitting appear only when no subscription flag is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent20.p;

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
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent20.Clase6Nivel1Entreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent20.DialogInfoClases6Nivel1Entreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent20.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent20.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Exercise activity in portrait orientation; every listener is wired in onCreate, and the timer
 * state below is shared by those listeners and the lifecycle callbacks.
 */
public class P4 extends AppCompatActivity {
    /**
     * Name of the private preferences file holding the subscription flags; the whistle and voice
     * settings live in the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Added as a test device to both the banner and the interstitial ad requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; it is also the divisor that scales remaining milliseconds to
     * the progress value.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by any action that should stop the countdown; the timer checks it only on its next tick,
     * not at once.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through the arrow buttons or the quit dialog, so a pending tick cancels the
     * timer and onStop does not arrange a resume.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a live tick; continuing restarts the timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, and consumed by onStart to resume it.
     */
    private boolean resumeOnStart = false;
    ImageView ejer8,ejer9,ejer10,ejer11,ejer12,ejer13,ejer14,ejer15;

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file is visible only to this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getPreferenceObject().edit();
    }

    /**
     * Reads a stored subscription flag; a key that was never written counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously, unlike apply.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicio0Name, ejercicioVideo;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoWeights = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoWeights.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info dialog freezes the animation and flags the timer, which then
                // cancels itself on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel1Entreno20 dialog = new DialogInfoClases6Nivel1Entreno20(P4.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z74);

        ejercicioName = getResources().getString(R.string.z55);

        ejercicioDesc = getResources().getString(R.string.Desc_z55);

        ejercicioGif = "z55.gif";

        ejercicioVideo = "yadSyxuu0DA";
        
        // ejer8 to ejer10 are declared but never looked up here; only ejer11 to ejer15 are
        // fetched, and all five are hidden below.
        ejer11 = (ImageView)findViewById(R.id.ejer11);

        ejer12 = (ImageView)findViewById(R.id.ejer12);

        ejer13 = (ImageView)findViewById(R.id.ejer13);

        ejer14 = (ImageView)findViewById(R.id.ejer14);

        ejer15 = (ImageView)findViewById(R.id.ejer15);
        
        ejer11.setVisibility(View.GONE);
        
        ejer12.setVisibility(View.GONE);

        ejer13.setVisibility(View.GONE);
        
        ejer14.setVisibility(View.GONE);
        
        ejer15.setVisibility(View.GONE);
        
        TextView titulo = (TextView) findViewById(R.id.titulo);
        
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into memory because GifImageView takes a byte array. An
        // IOException is ignored, and setup carries on without the animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        ImageView Ejercicios = (ImageView) findViewById(R.id.ejer4);
        Ejercicios.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but replaces its colours with the red tint.
        Ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_06);

        // Final local copies so the anonymous click listener can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        LinearLayout buttonInfo = (LinearLayout) findViewById(R.id.info);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P4.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Checks the monthly, biyearly and yearly flags in turn; the first one found true hides
        // the banner, and the ad is requested only when all three are false.
        boolean mIsAlreadyUpgraded = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (mIsAlreadyUpgraded) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            mIsAlreadyUpgraded = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (mIsAlreadyUpgraded) {
                mBottomBanner.setVisibility(View.GONE);
            } else {
                mIsAlreadyUpgraded = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (mIsAlreadyUpgraded) {
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    setUpBottomBanner();
                }
            }
        }

        TextView Entrenamiento = (TextView) findViewById(R.id.textPausa);
        Entrenamiento.setText(R.string.preparate);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 40, so the countdown lasts 40 seconds.
        duration = Integer.parseInt("40");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated half a turn, so the bar is drawn mirrored as it empties.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        int x = duration;
        // 40 × 1000 = 40000 ms, with a tick every 100 ms.
        long milis = x * 1000;
        countDownTimer = new CountDownTimer(milis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A paused or canceled state stops the timer from inside its own tick; the display
                // and timeRemaining keep their last values.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 39950 ms shows as 39.
                    textView.setText("" + millisUntilFinished / 1000);
                    // Divides by duration × 10 = 400, so 40000 ms gives 100, 20000 ms gives 50 and
                    // 399 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Both the whistle ("pito") and voice ("voz") settings default to on when never
                // stored.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String speak = ejercicioName;
                    ttsManager.initQueue(speak);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P4.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task that share
                // its affinity, so M4 becomes the screen left on top.
                finishAffinity();
            }
        }.start();

        ImageView buttonBack = (ImageView) findViewById(R.id.buttonClose);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The constructor builds and shows the dialog itself; the reference is not used
                // afterwards.
                DialogCerrarRutina dCerrar = new DialogCerrarRutina(P4.this);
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
                // Shares a fixed plain-text store link through the system chooser, after pausing
                // the workout.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String ShareSub = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, ShareSub);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Announces the resume cue before restarting, when voice is enabled.
                if (sharedPref.getBoolean("voz", true)) {
                    String speak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speak);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last tick's remaining time rather than the full duration.
                long milis = timeRemaining;
                // The old timer is canceled before it is replaced, so two timers cannot both reach
                // onFinish and open M4 twice.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, built for the remaining time
                // only.
                countDownTimer = new CountDownTimer(milis, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Like the first timer's, this finish speaks only when the "voz" setting
                        // allows it.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String speak = ejercicioName;
                            ttsManager.initQueue(speak);
                        }
                        // Clears the bar, because the last tick before finishing may have left a
                        // small nonzero value.
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P4.this, M4.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView buttonPausar = (ImageView) findViewById(R.id.pausa);
        buttonPausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing only sets the flag; the timer stops on its next tick, at most 100 ms
                // later, and timeRemaining keeps that tick's value for continue.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speak);
                }
            }
        });

        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the old timer cancels on its next tick and onStop does not
                // mark this screen for resuming.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speak = ejercicio0Name;
                    ttsManager.initQueue(speak);
                }
                // Goes back to M3 and announces ejercicio0Name; finish closes only this activity,
                // unlike the finishAffinity used when the timer ends.
                Intent intent = new Intent(P4.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speak = ejercicioName;
                    ttsManager.initQueue(speak);
                }
                // Skips ahead to M4 at once, announcing ejercicioName just as the natural finish
                // does.
                Intent intent = new Intent(P4.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // The interstitial is set up here, but it is shown only from the quit dialog for users
        // with no subscription.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Loads a fresh ad each time one is closed, so another is ready for the next quit.
        mInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }

        });

        // First load, so an ad may be ready before the user quits.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on the first start too; resumeOnStart is false then, so only the animation starts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler, including its voice cue, to rebuild the timer
            // from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked for resuming; one already paused
        // stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once rather than waiting for the next tick, since the activity is leaving
            // the screen.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation through the quit dialog instead of leaving, and pauses the
        // countdown while it is shown.
        DialogCerrarRutina dCerrar = new DialogCerrarRutina(P4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Quit confirmation dialog, built and shown entirely by its constructor.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside tap dismisses the dialog; isPaused stays true either way.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                    android.graphics.Color.TRANSPARENT));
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
                    // Closes this activity's stack and opens the workout's overview screen.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno20.class));
                    // Same three-flag check as the banner: the interstitial is shown only when
                    // every subscription flag is false.
                    boolean monthlyUpgraded = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if (monthlyUpgraded) {
                    } else {
                        boolean biyearlyUpgraded = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (biyearlyUpgraded) {
                        } else {
                            boolean yearlyUpgraded = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                            if (yearlyUpgraded) {
                            } else {
                                mInterstitialAd.show();
                            }
                        }
                    }
                    // Marks the countdown canceled so any pending tick stops it for good.
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses the dialog; the countdown stays paused until the screen's
                    // continue button is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Each interstitial load builds a new request that includes the test device.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Called from onCreate only when no subscription flag is set; otherwise the banner stays
     * hidden and unloaded.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {

            }
        });
    }

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();

        if (mBottomBanner != null) {
            // Passes the activity's resume on to the banner so it restarts its refresh.
            mBottomBanner.resume();
        }
    }

    /** Called when leaving the activity */
    @Override
    public void onPause() {
        super.onPause();

        if (mBottomBanner != null) {
            // Passes the activity's pause on to the banner so it stops refreshing in the
            // background.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mBottomBanner != null) {
            // Releases the banner's resources together with the activity.
            mBottomBanner.destroy();
        }
    }
}
