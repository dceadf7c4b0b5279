/*
 * Runs a ten-second get-ready countdown before an exercise, showing the exercise name, its looping
 * GIF, a seconds counter and a draining progress bar. A CountDownTimer ticking every 100 ms
 * updates the display and records timeRemaining. The pause, info, share, close and back actions
 * only set isPaused; the next tick then cancels the timer, and the continue button builds a new
 * timer from timeRemaining. When a timer finishes, or the right arrow is tapped, the screen moves
 * to MainActivity8, while the left arrow moves to MainActivity7. onStop and onStart hand off
 * through resumeOnStart so that a countdown interrupted by leaving the screen picks up again on
 * return.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.Clase10ActivityEntreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_13.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_8 extends AppCompatActivity {
    /**
     * Default preferences holding the "pito" switch, which gates the whistle, and the "voz"
     * switch, which gates spoken text; both default to true when unset. Subscription flags live in
     * the separate PREF_FILE store.
     */
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it also scales the progress calculation in onTick.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    /**
     * Set by every action that should stop the countdown; a running timer checks it on each tick
     * and cancels itself, so a pause takes effect within about one 100 ms tick.
     */
    private boolean isPaused = false;
    /**
     * Set when this screen is being left for good, so pending ticks stop and onStop does not arm
     * resumeOnStart.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by an active tick, used as the start value of the timer that
     * continue builds; it stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown; onStart clears it and replays the
     * continue button.
     */
    private boolean resumeOnStart = false;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        // Name spoken when the left arrow is tapped; here it comes from the same string resource
        // as ejercicioName.
        ejercicio0Name = getResources().getString(R.string.man_m2_9);

        ejercicioName = getResources().getString(R.string.man_m2_9);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_9);
        ejercicioGif = "man_m2_9.gif";
        ejercicioVideo = "ZtcHYLIKiho";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole asset is read into memory because GifImageView is fed a byte array; if opening
        // or reading fails, the IOException is caught and onCreate carries on without setting
        // bytes.
        try {
            // Open the GIF from the assets
            InputStream stream = getAssets().open(ejercicioGif);

            // Read the entire stream
            byte[] bytes = IOUtils.toByteArray(stream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        ImageView ejer8 = (ImageView) findViewById(R.id.ejer8);
        ejer8.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape (its alpha) and replaces its colours with the red tint.
        ejer8.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView imagenBackgroundClase = (ImageView) findViewById(R.id.image);
        imagenBackgroundClase.setImageResource(R.drawable.clases_b_02);

        // Final copies so the anonymous click listener below can capture them.
        final String titulo1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video1 = ejercicioVideo;

        LinearLayout linear_EnlaceAEjercicios = (LinearLayout) findViewById(R.id.info);
        // Pauses the countdown and opens the detail screen with the title, description, GIF and
        // video extras. Because isPaused is already true when this screen stops, onStop does not
        // arm resumeOnStart, so the user must tap continue on return.
        linear_EnlaceAEjercicios.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent1 = new Intent(Pause_8.this, DetailActCls.class);
                intent1.putExtra("titulo", titulo1);
                intent1.putExtra("desc", desc1);
                intent1.putExtra("gif", gif1);
                intent1.putExtra("video", video1);
                startActivity(intent1);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides between hiding the banner and loading an ad into it.
        if (getSubscribeItemValueFromPref(com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 10 seconds, so the first timer is built with 10,000 ms.
        duration = Integer.parseInt("10");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Flipping the bar by 180 degrees makes the fill shrink toward the opposite side as
        // progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        long millis = duration * 1000;

        ImageView infoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        // Stops the GIF and pauses the countdown, then builds a DialogInfoSuperSet for this
        // activity; the countdown stays paused until continue is tapped.
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoSuperSet dialogo = new DialogInfoSuperSet(Pause_8.this);
            }
        });

        // Ticks update the text, the bar and timeRemaining; onFinish hands over to the next
        // screen.
        countDownTimer = new CountDownTimer(millis, 100) {//smaller number, make the progress bar go smoother,but it also more laggy :(

            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division shows whole seconds. For example, at 7,450 ms left the text
                    // reads 7 and the progress is 7450 / (10 * 10) = 74.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // progress runs from 100 down to 0 over the whole duration
                    int n = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(n);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Whistle and spoken exercise name are each gated by their own preference before
                // moving on.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejer = ejercicioName;
                    ttsManager.initQueue(ejer);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also finishes the activities below this one in the task that
                // share its affinity, so back from MainActivity8 does not return to earlier
                // workout screens.
                finishAffinity();
            }
        }.start();
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the close-routine dialog and pauses. Dismissing the dialog does not resume
                // the countdown.
                DialogCerrarRutina dialogo = new DialogCerrarRutina(Pause_8.this);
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
                // Pauses, then offers a plain-text share through the system chooser.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=" + "com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speaks the sn_weiter string if voice is enabled, then clears both flags so the
                // new timer's ticks are not cancelled.
                if (sharedPref.getBoolean("voz", true)) {
                    String cont = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(cont);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Because a pause flag makes the next tick cancel without recording, this is the
                // value from the last recorded tick before the pause.
                long millis = timeRemaining;

                // Resumes from the remaining time of the cancelled timer. Like the first timer,
                // its finish follows the "pito" and "voz" settings.
                if (countDownTimer != null) {
                    // Cancelling first keeps a tap on continue during a running countdown from
                    // leaving two timers updating the same views.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millis, 100) {//smaller number, make the progress bar go smoother,but it also more laggy :(

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // progress runs from 100 down to 0 over the whole duration
                            int n = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(n);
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
                            String ejer = ejercicioName;
                            ttsManager.initQueue(ejer);
                        }
                        progressBar.setProgress(0);
                        Intent intent1 = new Intent(Pause_8.this, MainActivity8.class);
                        startActivity(intent1);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // Only sets the flag; the running timer cancels itself on its next tick, and timeRemaining
        // keeps the last recorded value.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving so any pending tick cancels the timer; this
                // path uses finish(), not finishAffinity().
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejer = ejercicio0Name;
                    ttsManager.initQueue(ejer);
                }
                Intent intent1 = new Intent(Pause_8.this, MainActivity7.class);
                startActivity(intent1);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the timer finishing, except that no whistle plays and only this activity
                // is finished.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }
                Intent intent1 = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(intent1);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        // One interstitial is kept for the activity; closing it triggers a fresh load so another
        // ad can be ready.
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
        // On first start resumeOnStart is false, so this only restarts the GIF; after an
        // interrupted countdown it replays the continue click, which speaks and resumes from
        // timeRemaining.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running arms resumeOnStart, so a countdown the user
        // paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    private class DialogCerrarRutina {
        /**
         * Builds and shows the dialog in the constructor; the caller is expected to have paused
         * the countdown already.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap dismisses it like the close icon, leaving the
            // countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new
                    ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });
            // Exits to Clase10ActivityEntreno13. An interstitial is shown only when the monthly
            // subscription flag is false.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Pause_8.this.startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno13.class));
                    if (getSubscribeItemValueFromPref(com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // isCanceled stops any remaining ticks and keeps onStop from arming
                    // resumeOnStart before finish() runs.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Only dismisses; resuming still requires the main continue button.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogo = new DialogCerrarRutina(Pause_8.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds a request that marks DEVICE_ID as a test device, then loads it into the shared
     * interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest.Builder adRequest = new AdRequest.Builder();
        adRequest.addTestDevice(Pause_8.DEVICE_ID);
        mInterstitialAd.loadAd(adRequest.build());
    }

    /**
     * Loads an ad into the bottom banner with the same test-device setting; the listener callbacks
     * do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest.Builder adRequest = new AdRequest.Builder();
        adRequest.addTestDevice(Pause_8.DEVICE_ID);
        mBottomBanner.loadAd(adRequest.build());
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
        // The banner is resumed, paused and destroyed along with the activity so it only runs
        // while this screen is in the foreground.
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
     * Mode 0 is MODE_PRIVATE; the subscription flags are read from the PREF_FILE store here.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * An unset key reads as false, so the banner and interstitial are shown until a subscription
     * flag has been stored as true.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously and returns whether the write succeeded; that result is
        // dropped here.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /**
     * Preferences file name shared by the subscription read and write helpers.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
}
