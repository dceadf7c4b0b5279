/*
 * Runs a sixty-second rest countdown before the next exercise, showing that exercise's name,
 * looping animation and description. A timer ticks every 100 ms to update the seconds label and a
 * progress bar. When it ends, it optionally whistles and speaks the name, then opens
 * MainActivity12 and clears the task. Pausing sets isPaused, and the next tick cancels the timer;
 * resuming builds a new timer from timeRemaining, the last ticked value. onStop and onStart reuse
 * that path to suspend and resume a running countdown. Users without the monthly subscription flag
 * get a banner ad, and the exit dialog may show an interstitial.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_15.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_15.Clase9ActivityEntreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_15.DialogInfoClase9Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_15.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_15.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

@SuppressWarnings("ALL")
public class Pause_12 extends AppCompatActivity {

    /**
     * Created and initialised in onCreate; it speaks the exercise names and the pause and continue
     * phrases when the "voz" preference is on.
     */
    private TTSManager ttsManager = null;

    private TextView textView;

    private ProgressBar progressBar;

    /**
     * Rest length in seconds; it sets the initial timer length and the divisor that scales ticks
     * to progress.
     */
    private int duration;

    /**
     * The default shared preferences, read for the "pito" (whistle) and "voz" (voice) switches,
     * both defaulting to true. These are not the subscription flags, which live in PREF_FILE.
     */
    private SharedPreferences sharedPref;

    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Added to every ad request in this class as a test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private GifImageView gifImageView;

    private AdView mBottomBanner;

    private InterstitialAd mInterstitialAd;

    String ejercicioDesc, ejercicioGif, ejercicioVideo;

    String ejercicioName, ejercicio0Name;

    /**
     * isPaused stops the countdown at its next tick. isCanceled also marks the screen as leaving,
     * so onStop will not arm an automatic resume.
     */
    private boolean isPaused = false, isCanceled = false;

    /**
     * Milliseconds left at the last tick; continue restarts from here. It stays 0 until the first
     * tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupted a running countdown, so that onStart resumes it
     * exactly once.
     */
    private boolean resumeOnStart = false;

    /**
     * Mode 0 is the private mode; this file holds the boolean subscription flags keyed by
     * SubsActivity ids.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Any key never written reads as false, so a missing flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String spKey) {
        return getPreferenceObject().getBoolean(spKey, false);
    }

    /**
     * commit writes synchronously, so the flag is on disk before the call returns.
     */
    public void saveSubscribeItemValueToPref(String spKey, boolean value) {
        getPreferenceEditObject().putBoolean(spKey, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Both names come from the same resource here, so going back and going forward announce
        // the same text.
        ejercicio0Name = getResources().getString(R.string.man_m1_20);

        ejercicioName = getResources().getString(R.string.man_m1_20);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_20);
        ejercicioGif = "man_m1_20.gif";
        ejercicioVideo = "P_jkzJaUPWI";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The animation is read whole from assets. A read failure leaves the view without frames
        // and the screen still works.
        try {
            final byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView imagenEjercicio = (ImageView) findViewById(R.id.ejer12);
        imagenEjercicio.setImageResource(R.drawable.ic_ejercicios);
        imagenEjercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagenClase = (ImageView) findViewById(R.id.image);
        imagenClase.setImageResource(R.drawable.clases_b_09);

        // Final copies are needed because the anonymous listener below captures them.
        final String finalTitulo = ejercicioName, finalDesc = ejercicioDesc, finalGif = ejercicioGif, finalVideo = ejercicioVideo;

        LinearLayout buttonInfo = (LinearLayout) findViewById(R.id.info);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing before leaving for the detail screen stops the countdown at its next
                // tick. onStop then sees isPaused and does not auto-resume, so the user must tap
                // continue on return.
                isPaused = true;
                Intent intent = new Intent(Pause_12.this, DetailActCls.class);
                intent.putExtra("titulo", finalTitulo);
                intent.putExtra("desc", finalDesc);
                intent.putExtra("gif", finalGif);
                intent.putExtra("video", finalVideo);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here. With it true the banner is hidden whatever the
        // nested checks return; with it false the banner loads regardless of the other two flags.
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

        TextView textoPausa = (TextView) findViewById(R.id.textPausa);
        textoPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Gives a 60 s rest, so the timer starts at 60 × 1000 = 60000 ms.
        duration = Integer.parseInt("60");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is turned upside down, so it drains in the opposite direction to its normal
        // fill.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);
        long timeInMilliseconds = duration * 1000;
        ImageView buttonInfoClase = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Building the dialog object shows it. isPaused is already set, so the countdown
                // halts while it is open.
                new DialogInfoClase9Entreno5(Pause_12.this);

            }
        });

        // One tick every 100 ms keeps the label and bar smooth. The continue handler repeats this
        // same body for its replacement timer.
        countDownTimer = new CountDownTimer(timeInMilliseconds, 100) {

            @Override
            public void onTick(long leftTimeInMilliseconds) {
                if (!isPaused && !isCanceled) {

                    // Integer division shows whole seconds, e.g. 59950 ms displays "59".
                    textView.setText(String.valueOf(leftTimeInMilliseconds / 1000));

                    // With duration 60 the divisor is 600, so 60000 ms gives 100 and 30000 ms
                    // gives 50, falling to 0 at the end.
                    int progress = (int) (leftTimeInMilliseconds / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = leftTimeInMilliseconds;
                } else {
                    // A pause takes effect here, on the first tick after the flag is set.
                    // timeRemaining keeps the previous tick's value.
                    cancel();
                }
            }

            @Override
            public void onFinish() {

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text_tts = ejercicioName;
                    ttsManager.initQueue(text_tts);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the activities beneath it in the task, so
                // back from the next exercise does not return here. The arrow buttons below only
                // finish this one.
                finishAffinity();
            }
        }.start();

        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back and the close icon share this dialog. They pause first, and the dialog's
                // stay buttons do not unpause, so the countdown waits for the continue icon.
                new DialogCerrarRutina(Pause_12.this);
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
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The spoken cue plays even when the countdown was not paused, since this handler
                // is also driven by onStart.
                if (sharedPref.getBoolean("voz", true)) {
                    String text_tts = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text_tts);
                }

                gifImageView.startAnimation();
                isPaused = false;
                // Both flags must be cleared, or the new timer's first tick would cancel it at
                // once.
                isCanceled = false;

                // Resume the countdown from where it was paused
                long timeInMilliseconds = timeRemaining;
                // A fresh timer is started from the last ticked time after the first one is
                // cancelled.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // If this runs before any tick, timeRemaining is still 0 and the new timer starts
                // with no time left.
                countDownTimer = new CountDownTimer(timeInMilliseconds, 100) {

                    @Override
                    public void onTick(long leftTimeInMilliseconds) {
                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(leftTimeInMilliseconds / 1000));

                            int progress = (int) (leftTimeInMilliseconds / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = leftTimeInMilliseconds;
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
                            String text_tts = ejercicioName;
                            ttsManager.initQueue(text_tts);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sets the flag; the running timer cancels itself on its next tick and the
                // remaining time is kept for continue.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text_tts = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text_tts);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isCanceled as well stops the timer at its next tick and keeps onStop
                // from arming resumeOnStart as this screen goes away.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text_tts = ejercicio0Name;
                    ttsManager.initQueue(text_tts);
                }
                // Returns to the previous exercise; finish drops only this rest screen.
                Intent intent = new Intent(Pause_12.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text_tts = ejercicioName;
                    ttsManager.initQueue(text_tts);
                }
                // Skips the rest and opens the next exercise at once, the same target the timer
                // reaches on finish.
                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Built on the application context with the unit id from resources; the exit dialog shows
        // it to non-subscribers.
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());

        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // A new request after each close keeps an ad loading for the next time the exit
                // dialog needs one.
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // This restarts the animation and resumes a countdown onStop paused; one the user paused
        // stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Going through the continue button reuses its restart logic and also speaks its cue
            // when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is suspended and marked for resume. A user
        // pause or a cancel is left as it is, so returning does not restart it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelling directly instead of waiting for a tick stops it at once while the screen
            // is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so back never leaves directly; it opens the exit dialog and pauses
        // like the close icon.
        new DialogCerrarRutina(Pause_12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void requestNewInterstitial() {
        // Builds each request with the test device, then starts loading; show only works once a
        // load has completed.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Called from onCreate only when the monthly flag is false.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest =
                new AdRequest.Builder()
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

    @Override
    public void onResume() {
        super.onResume();
        // The banner follows the activity lifecycle: resumed here, paused in onPause and destroyed
        // in onDestroy.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

    /**
     * Constructing this builds and shows the exit prompt. Nothing is kept in the object, so each
     * instance is discarded after use.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, tapping outside or back dismisses it like the stay buttons; the
            // countdown stays paused either way.
            dialog.setCancelable(true);

            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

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

                    // Opens the session overview before this screen finishes, so the interstitial,
                    // when shown, appears above it.
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno15.class));

                    // As with the banner, only the monthly flag matters; the nested calls change
                    // nothing, and the ad shows only when that flag is false.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Marks the screen as leaving so no tick resumes and onStop does not arm an
                    // automatic resume.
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
}
