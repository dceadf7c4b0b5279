/*
 * Runs one timed exercise step of a workout routine. It shows the exercise's animated GIF, a
 * 35-second countdown and a reversed progress bar, and speaks cues through text-to-speech when the
 * "voz" preference is on. The flags isPaused, isCanceled and resumeOnStart, together with
 * timeRemaining, are shared by the click handlers, the lifecycle callbacks and the timer
 * callbacks, so pause, resume, skip and exit all work by changing those flags. When the countdown
 * ends, or the user taps right, the screen moves on to P14; tapping left goes to P13. Ads are
 * shown only when the stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.Clase6Nivel1Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.DialogInfoClases6Nivel1Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.p.P14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Single screen with no arguments: everything it shows is fixed in onCreate, and the only state it
 * carries between events is the timer bookkeeping fields.
 */
public class M13 extends AppCompatActivity {
    /**
     * Opens the private preference file PREF_FILE (mode 0 is MODE_PRIVATE), which is separate from
     * the default preferences held in sharedPref.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Missing keys read as false, so a user with no stored purchase is treated as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously on the calling thread, unlike apply().
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    public static final String PREF_FILE = "MyPrfDB";
    private TTSManager ttsManager = null;
    private TextView textView;
    private ProgressBar progressBar;

    private GifImageView gifImageView;

    /**
     * Timer control flags are only read inside onTick, so setting isPaused or isCanceled takes
     * effect on the next tick rather than at once.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last remaining time seen by a running tick, in milliseconds; the continue button builds its
     * new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart can resume it.
     */
    private boolean resumeOnStart = false;

    /**
     * Exercise length in seconds; the progress math below also depends on it.
     */
    private int duration;

    private SharedPreferences sharedPref;

    // Ejercicio Activity
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioNext;
    String ejercicioVideo;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        // dialog Info
        ImageView infobtn = (ImageView) findViewById(R.id.buttonInfoClases);
        // Stopping the animation and setting isPaused makes the next tick cancel the countdown,
        // and the user must press continue to resume it.
        infobtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases6Nivel1Entreno22(M13.this);
            }
        });

        // ejercicios Selected
        ejercicioName = this.getResources().getString(R.string.z95);
        // These five values describe the one exercise this screen shows and the name of the
        // exercise that follows it.
        ejercicioDesc = this.getResources().getString(R.string.Desc_z95);
        ejercicioGif = "z94.gif";
        ejercicioVideo = "CtCXpxIJpZs";
        ejercicioNext = this.getResources().getString(R.string.z76);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Show Gif
        gifImageView = findViewById(R.id.gifImageView);
        // The GIF is read from the app assets as a byte array; if it cannot be opened, the view is
        // simply left without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // final String para pasar las variables al Detail
        final String title    = ejercicioName;
        // Final copies let the anonymous click listener below pass these values to the detail
        // screen.
        final String desc  = ejercicioDesc;
        final String gif  = ejercicioGif;
        final String video  = ejercicioVideo;

        ImageView infoEjer = (ImageView) findViewById(R.id.ejer13);
        infoEjer.setImageResource(R.drawable.ic_tool_8);

        LinearLayout infoDesc = (LinearLayout) findViewById(R.id.info);
        infoDesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(M13.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Pref
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsed to 35, so the first countdown runs 35 * 1000 = 35000 ms.
        duration = Integer.parseInt("35");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly key is true, and the inner checks only set the
        // same visibility again. With the monthly key false, the banner ad is loaded regardless of
        // the other two keys.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // If user has purchased monthly plan
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                // If user has purchased half-yearly plan
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    // If user has purchased yearly plan
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        // Continuar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                // Resumes from the time stored by the last running tick; a paused timer has
                // already cancelled itself, and any earlier timer is cancelled here so that two
                // never tick at once.
                long millisUntilFinished = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisUntilFinished, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // A paused or cancelled state makes the timer cancel itself on its next
                        // tick, which leaves timeRemaining at the last value shown.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps the remaining time to 0..100: with duration 35 the divisor is
                            // 350, so 35000 ms gives 100 and 17500 ms gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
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

                // The "voz" key defaults to true, so spoken cues are on until the user turns them
                // off.
                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(voz);
                }
            }
        });


        // Pausa
        ImageView pause = (ImageView) findViewById(R.id.pausa);
        // The timer is not cancelled here; it stops itself on its next tick once it sees isPaused.
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(voz);
                }
                isPaused = true;
            }
        });

        // Ejercicio anterior
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                // Both flags are set so that any pending tick cancels the timer and onStop does
                // not arrange a resume.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.pausa);
                    String current = ejercicioName;
                    ttsManager.initQueue(voz + current);
                }

                // A zero transition makes the switch to the previous step instant, and finish()
                // removes this step from the back stack.
                Intent intent = new Intent(M13.this, P13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Ir a proximo ejercicio
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping forward follows the same path as a natural finish, except that no
                // whistle plays and the progress bar is not reset.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(voz + next);
                }

                Intent intent = new Intent(M13.this, P14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        // boton Cerrar (X)
        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the exit confirmation and pauses, so the countdown stops while the dialog
                // is up; the dialog's continue button only closes it, so the user must still press
                // continue to resume.
                new DialogCerrarRutina(M13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Share Details
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a fixed plain-text store link through the system chooser.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // Progress inverted
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the shrinking progress drain from the opposite end of the
        // bar.
        progressBar.setRotation(180);

        // Duracion del ejercicio
        textView = (TextView) findViewById(R.id.timer);

        // Created before the first timer starts and before any click can run, since every spoken
        // cue goes through this manager.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Start Count Down Timer
        long millisInFuture = duration * 1000;
        // First countdown, ticking every 100 ms; its tick logic matches the one the continue
        // button builds.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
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

        // Admob Intersticial (Back)
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The interstitial is loaded now and loaded again each time it is closed, so the exit
        // dialog can show it without waiting.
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
        // Restarts the GIF on every start; if onStop interrupted a running countdown, this replays
        // the continue button's click to resume from timeRemaining.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is running (neither paused nor cancelled) is marked for resume; a
        // screen the user paused stays paused when it comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it goes through the same exit confirmation as the close
        // button.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Contador igual a 0
    private void onCountdownFinish() {
        // Runs when the timer reaches zero; the whistle and the spoken "next" cue each depend on
        // their own preference, and both default to on.
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String voz = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(voz + next);
        }
        // Advances to the next step screen without animation and finishes this one.
        Intent intent = new Intent(M13.this, P14.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }

    /**
     * Set up Bottom Banner Ad.
     */
    private void setUpBottomBanner() {

        // The request is built with the DEVICE_ID test device; the listener callbacks are empty.
        AdRequest testAdRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(testAdRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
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
        // The banner field may be null if onCreate did not finish, so each lifecycle call checks
        // for it before passing resume, pause or destroy on.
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
     * Builds a fresh request each time; it is called from onCreate and again from the
     * interstitial's onAdClosed.
     */
    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    // Dialog Salir
    private class DialogCerrarRutina {
        /**
         * The dialog is built and shown in the constructor, so creating an instance is all a
         * caller needs to do.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background lets the layout's own shape show in place of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            // Iniciar controles
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir  = (Button)dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar  = (Button)dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Returns to the routine screen; the interstitial is shown after that start
                    // only when the monthly key is false, and the nested reads have no further
                    // effect.
                    Intent rutina = new Intent(getApplicationContext(), Clase6Nivel1Entreno22.class);
                    startActivity(rutina);

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        // No monthly plan purchased
                        mInterstitialAd.show();
                    }
                    // Marking the countdown cancelled makes any remaining tick stop the timer
                    // before this screen finishes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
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

}
