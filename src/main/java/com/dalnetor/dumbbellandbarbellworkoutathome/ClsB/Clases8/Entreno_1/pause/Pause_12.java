/*
 * Runs a ten-second rest countdown before the next superset exercise, showing that exercise's
 * title and animated GIF, a draining progress bar and spoken or whistled cues. One CountDownTimer
 * at a time is held in countDownTimer, and every timer reads the shared isPaused and isCanceled
 * flags on each tick and cancels itself once either is set. timeRemaining records the last ticked
 * value so the continue button can rebuild a timer from it. When the countdown ends, it opens
 * MainActivity12; the arrows jump to MainActivity11 or MainActivity12. A banner and an
 * interstitial ad are shown only when the monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.Clase8ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_12 extends AppCompatActivity {

    /**
     * Sent through addTestDevice on both the banner and the interstitial ad requests built here.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; it also scales the progress value in every onTick.
     */
    private int duration;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    /**
     * ejercicio0Name is spoken when going back to MainActivity11; ejercicioName is the title, the
     * spoken cue for MainActivity12, and the detail screen's title.
     */
    String ejercicio0Name, ejercicioName, ejercicioGif, ejercicioVideo, ejercicioDesc;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Milliseconds left at the last accepted tick; it starts at 0 and is the start value for the
     * resumed timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so onStart can restart it once.
     */
    private boolean resumeOnStart = false;

    // Name for the SharedPreferences
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the subscription flags live in the app-private file named
     * by PREF_FILE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A missing key reads as false, so an item never saved counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemName){
        return getPreferenceObject().getBoolean(itemName, false);
    }
    public void saveSubscribeItemValueToPref(String itemName, boolean value){
        // commit writes synchronously, and its success result is dropped.
        getPreferenceEditObject().putBoolean(itemName, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        ejercicio0Name = getResources().getString(R.string.barra_m1_10);
        ejercicioName = getResources().getString(R.string.barra_m1_4);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m1_4);
        ejercicioGif = "barra_m1_4.gif";
        ejercicioVideo = "8MSIKTs9b24";
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Reconoce el gif
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory, because GifImageView takes raw bytes rather than
            // a stream.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejer = findViewById(R.id.ejer12);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        int colorId = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
        ejer.setColorFilter(colorId, PorterDuff.Mode.SRC_IN);
        ImageView diaClase = findViewById(R.id.image);
        diaClase.setImageResource(R.drawable.clases_b_08);

        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif2 = ejercicioGif;
        final String video2 = ejercicioVideo;

        LinearLayout iView = findViewById(R.id.info);
        iView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isPaused stops the timer at its next tick, and since onStop then sees it
                // paused, the countdown only restarts when the user presses continue.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent dialog = new Intent(Pause_12.this, DetailActCls.class);
                dialog.putExtra("titulo", titulo2);
                dialog.putExtra("desc", desc);
                dialog.putExtra("gif", gif2);
                dialog.putExtra("video", video2);
                startActivity(dialog);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here: when true, the banner is hidden and never loaded;
        // when false, setUpBottomBanner loads it. The inner checks only repeat the hide.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Already Subscribed.
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                // Already Subscribed.
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    // Already Subscribed.
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
        setUpBottomBanner();
        }

        TextView preparate = findViewById(R.id.textPausa);
        preparate.setText(R.string.preparate);

        // Preferencias por defecto (pito, voz)
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String durationText = "10";
        duration = Integer.parseInt(durationText);

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so it drains toward the opposite end as progress
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Must be initialised before any initQueue call made by the buttons or timers below.
        ttsManager.init(this);

        // The int product widens to long: 10 * 1000 gives 10000 ms.
        long timeInMilliseconds = duration * 1000;

        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses the gif and countdown before building DialogInfoSuperSet with this
                // activity; resuming needs the continue button.
                DialogInfoSuperSet myDiag = new DialogInfoSuperSet(Pause_12.this);
            }
        });

        // Initialize the countDownTimer
        countDownTimer = new CountDownTimer(timeInMilliseconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division floors, so 7999 ms shows 7, and the first tick just under
                    // 10000 ms already shows 9.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // With duration 10 the divisor is 100: 7500 ms left gives progress 75, and
                    // 10000 ms gives 100.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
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
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }

                progressBar.setProgress(0);
                // Moves on to the next exercise screen with no transition animation.
                // finishAffinity then closes this activity and the ones below it that share its
                // affinity in the task.
                Intent dialog = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(dialog);
                Pause_12.this.overridePendingTransition(0, 0);
                finishAffinity();
            }
        };

        countDownTimer.start();

        // Salir
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Building DialogCerrarRutina shows the exit dialog, and the countdown pauses
                // behind it.
                DialogCerrarRutina myDiag = new DialogCerrarRutina(Pause_12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Compartir
        ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing pauses the countdown like the other overlays, and a plain-text chooser
                // opens.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                Pause_12.this.startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //Continuar
        ImageView buttonContinue = findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Besides the button, onStart runs this handler through performClick, so the
                // spoken "continue" cue also plays after returning from the background.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                // Both flags must be cleared before the new timer starts, or its first tick would
                // see them and cancel it.
                isPaused = false;
                isCanceled = false;

                // Resume the timer from where it was paused
                long timeInMillisecondsResumed = timeRemaining;
                if (countDownTimer != null) {
                    // Cancels any timer still running, such as one paused by a flag that has not
                    // ticked yet, so that two timers never update the same views.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeInMillisecondsResumed, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Still divides by duration * 10 and not by the resumed length, so the
                            // bar carries on from where it stopped instead of refilling.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Like the first timer, this one follows the "pito" and "voz" settings.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String texto = ejercicioName;
                            ttsManager.initQueue(texto);
                        }

                        progressBar.setProgress(0);
                        Intent dialog = new Intent(Pause_12.this, MainActivity12.class);
                        startActivity(dialog);
                        Pause_12.this.overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };

                countDownTimer.start();
            }
        });

        //Pausa
        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only raises the flag; the running timer cancels itself on its next tick, keeping
                // timeRemaining for continue.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        //Left
        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes any live timer cancel on its next tick and keeps onStop
                // from scheduling a resume while this activity finishes.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicio0Name;
                    ttsManager.initQueue(texto);
                }
                Intent dialog = new Intent(Pause_12.this, MainActivity11.class);
                startActivity(dialog);
                Pause_12.this.overridePendingTransition(0, 0);
                // Unlike onFinish, this uses plain finish, so only this activity closes.
                finish();

            }
        });

        //Right
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }
                Intent dialog = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(dialog);
                Pause_12.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        // Interstitial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Queues the next interstitial as soon as one is dismissed, so a loaded ad may be
                // ready the next time one is shown.
                requestNewInterstitial();
            }
        });

        // The first load starts in onCreate, so an ad can be ready before the exit button is
        // pressed.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared before the click, so the resume runs only once for each onStop.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running gets resumeOnStart; one already paused by the
        // user stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels directly instead of waiting for a tick, because ticks may not be delivered
            // while the activity is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly: it shows the exit dialog and pauses, and leaving happens
        // only through that dialog's exit button.
        DialogCerrarRutina myDiag = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    private class DialogCerrarRutina {
        /**
         * The constructor does all the work: it builds, wires and shows the dialog, so creating an
         * instance is enough.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside tap also dismiss the dialog, and like the close and continue
            // buttons they leave the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView ibClose = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            ibClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the class screen. The dialog is then dismissed and this activity
                    // finished.
                    startActivity(new Intent(getApplicationContext(), Clase8ActivityEntreno1.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        // Already Subscribed.
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            // Already Subscribed.
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                                // Already Subscribed.
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // isCanceled makes any remaining tick cancel the timer and stops onStop from
                    // arming a resume while the activity finishes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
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

    private void setUpBottomBanner() {
        AdRequest ar = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // Called only from onCreate, and only when the monthly subscription flag is false.
        mBottomBanner.loadAd(ar);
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
        // The null checks cover a layout without the banner view; when the banner is hidden but
        // present, these calls still run on it.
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
}
