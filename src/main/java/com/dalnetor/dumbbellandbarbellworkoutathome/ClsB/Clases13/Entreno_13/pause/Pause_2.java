/*
 * Shows a 60-second rest countdown between two workout steps: the exercise title, a GIF loaded
 * from assets, and a progress bar and seconds label that count down together. When the countdown
 * ends it plays a whistle and/or speaks the exercise name, then opens MainActivity2 and closes
 * this task stack. Pausing never stops the timer directly: every control sets the
 * isPaused/isCanceled flags, and the running timer cancels itself on its next tick. Continuar then
 * builds a new timer from timeRemaining. onStop and onStart use resumeOnStart to freeze and resume
 * only a countdown that was running. Subscription flags in a private preference file decide
 * whether the banner is loaded and whether the exit dialog shows the interstitial.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_13.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_13.Clase13ActivityEntreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_13.DialogInfoClase9Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_13.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_13.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Every button handler, both timer bodies, the lifecycle callbacks and the inner exit dialog read
 * and write the same fields below, so a change to any flag's meaning touches all of them.
 */
public class Pause_2 extends AppCompatActivity {

    /**
     * Same name as the literal used by the two preference helpers below. Subscription flags live
     * in this file, while the sound toggles are read from the default preferences in onCreate.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private InterstitialAd mInterstitialAd;
    private GifImageView gifImageView;
    private AdView mBottomBanner;

    /******** preference declare ********/
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0);
    }

    // for saving data in preference
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPrfDB", 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String itemId) {
        // A key that was never stored reads as false, so a user with no saved flag counts as not
        // subscribed.
        return getPreferenceObject().getBoolean(itemId, false);
    }

    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        // commit writes synchronously and returns a success flag, which this method ignores.
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }

    private ProgressBar progressBar;
    private TextView textView;

    private int duration;
    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;

    /**
     * Raised by any action that interrupts the countdown; a timer's next tick sees it and cancels
     * that timer.
     */
    private boolean isPaused = false;
    /**
     * Raised when leaving this screen, so both the timer and onStop treat the countdown as
     * finished for good.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a tick; Continuar restarts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop, and only when the countdown was running, so that onStart knows to resume
     * it.
     */
    private boolean resumeOnStart = false;

    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /******** preference declare ********/

    /******** ads banner declare ********/
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /******** ads banner declare ********/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Both names read the same string resource. ejercicio0Name is spoken by the left arrow,
        // and ejercicioName by the right arrow and at the end of the countdown.
        ejercicio0Name = getResources().getString(R.string.man_m2_1);
        ejercicioName = getResources().getString(R.string.man_m2_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_1);
        ejercicioGif = "man_m2_1.gif";
        ejercicioVideo = "EsdA3JnQwq8";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            // The whole GIF is read into memory because the view takes bytes, not a stream.
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // the animation is optional; ignore a missing asset
        }

        ImageView ejer2 = (ImageView) findViewById(R.id.ejer2);
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and paints its opaque pixels with the red color resource.
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView mImageView = (ImageView) findViewById(R.id.image);
        mImageView.setImageResource(R.drawable.clases_b_09);


        // Final copies so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // The countdown halts at its next tick while the detail screen is open. onStop
                // then sees isPaused already set and does not arm resumeOnStart, so on return the
                // timer stays paused until Continuar.
                isPaused = true;

                Intent intent = new Intent(Pause_2.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);

            }
        });

        /******** ads banner ********/
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here. When it is true the banner is hidden and the inner
        // checks set the same GONE state. When it is false the banner is requested whatever the
        // other two flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // Call unified ad loading for bottom banner
            setUpBottomBanner();
        }
        /******** ads banner ********/

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // The "pito" (whistle) and "voz" (voice) toggles come from the default preferences and
        // count as on when absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("60");

        //progressBar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar fill and drain from the opposite side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        //AVISOS
        ttsManager = new TTSManager();
        ttsManager.init(Pause_2.this);

        // 1000 * 60 = 60,000 ms for the first timer.
        final long millisInFuture = 1000 * duration;


        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Same pause as the info panel: the flag stops the countdown at its next tick.
                isPaused = true;
                DialogInfoClase9Entreno6 cdd = new DialogInfoClase9Entreno6(Pause_2.this);
            }
        });


        // Ticks every 100 ms, so a pause takes effect within about one interval after the flag is
        // set.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            // The pause button only sets a flag, and the next tick cancels the timer itself.
            // timeRemaining keeps the last value shown so Continuar can start a fresh timer from
            // there.
            public void onTick(long millisUntilFinished) {

                // Si el temporizador no está pausado, actualiza la interfaz de usuario.
                if (!isPaused && !isCanceled) {

                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration * 10 = 600, so the values run from 100 down to 0. For example,
                    // 45,300 ms left shows "45" and progress 45300 / 600 = 75.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;

                } else {
                    // Cancela el temporizador si está pausado o cancelado.
                    cancel();
                }

            }

            public void onFinish() {

                // Whistle and voice are independent. Either, both or neither can fire before the
                // next screen opens.
                if (sharedPref.getBoolean("pito", true)) {
                    // sound on
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    // sound on
                    final String ejer = ejercicioName;
                    ttsManager.initQueue(ejer);
                }

                progressBar.setProgress(0);
                // No transition animation, so the next exercise appears in place.
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the arrow buttons, which only finish this screen, this closes this
                // activity and the ones beneath it in the task, so Back from MainActivity2 cannot
                // return here.
                finishAffinity();

            }

        }.start();

        // cerrar activity
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself when constructed. Its own Continuar only dismisses it,
                // so the countdown stays paused until the on-screen Continuar is pressed.
                DialogCerrarRutina cdd = new DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                // Wrapped in a chooser so the user picks the app that receives the plain-text
                // link.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // pause (continuar)
        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (sharedPref.getBoolean("voz", true)) {
                    final String ejer1 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ejer1);
                }

                // Restaura el estado de pausa y cancelación.
                gifImageView.startAnimation();
                // Both flags are cleared before the new timer starts, so its first tick updates
                // the UI instead of cancelling itself.
                isPaused = false;
                isCanceled = false;

                // Reinicia el temporizador con el tiempo restante.
                long millisInFuture = timeRemaining;

                if (countDownTimer != null) {
                    // The replaced timer is cancelled so it cannot keep ticking, or reach its own
                    // finish, next to the new one.
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer; a change to one body has to be
                // mirrored in the other.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {

                    public void onTick(long millisUntilFinished) {

                        // Si el temporizador no está pausado, actualiza la interfaz de usuario.
                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor stays duration * 10 even on a restart, so the bar
                            // continues from its old level rather than refilling to 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;

                        } else {
                            // Cancela el temporizador si está pausado o cancelado.
                            cancel();
                        }
                    }

                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            // sound on
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String ejer = ejercicioName;
                            ttsManager.initQueue(ejer);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }

                }.start();

            }
        });

        // pause (btn pause)
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Only the flag changes here; timeRemaining keeps the last tick value, and the
                // running timer cancels itself on its next tick.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String ejer1 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ejer1);
                }

            }
        });

        // ejercicio anterior
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // Raising both flags stops the timer and also keeps onStop from arming
                // resumeOnStart as this screen goes away.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String ejer0 = ejercicio0Name;
                    ttsManager.initQueue(ejer0);
                }

                Intent intent = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Only this activity closes, so the ones beneath it in the task stay.
                finish();

            }
        });

        // siguiente ejercicio
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String ejer1 = ejercicioName;
                    ttsManager.initQueue(ejer1);
                }

                // Skipping ahead opens the same screen that the finished countdown opens, without
                // the whistle.
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        // Ad >>>>>>>>>
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            // Called when the interstitial ad is closed.
            @Override
            public void onAdClosed() {
                // Reloads as soon as an ad closes, so the next show() has a fresh request behind
                // it.
                requestNewInterstitial();
            }
        });
        // First load, started during onCreate so an ad may be ready before the exit dialog can
        // show it.
        requestNewInterstitial();

    }

    /* Called when the activity is started. */
    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts on return. A countdown paused by onStop resumes; one the user
        // paused stays paused until Continuar is pressed.
        gifImageView.startAnimation();
        // The flag is cleared before the click so that a later onStart cannot resume twice.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Runs the Continuar handler: the voice cue, clearing both flags and a new timer from
            // timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    /* Called when the activity is stopped. */
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is frozen and marked for resume. User pauses and
        // cancelled states are left as they are.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled at once instead of waiting for the next tick, because the screen is no
            // longer visible.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back shows the exit dialog and pauses instead of closing the screen.
        DialogCerrarRutina cdd = new DialogCerrarRutina(Pause_2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Create request for a new interstitial ad.
    private void requestNewInterstitial() {
        AdRequest adRequestInterstitial = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID) // AD Test device
                .build();
        mInterstitialAd.loadAd(adRequestInterstitial);
    }

    /******** ads banner ********/
    // Unified ad loading for bottom banner
    private void setUpBottomBanner() {
        AdRequest bottomRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID) // AD
                .build();
        mBottomBanner.loadAd(bottomRequest);
        // Both callbacks are empty; the listener is attached after loadAd has been called.
        mBottomBanner.setAdListener(new AdListener() {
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
            // Forwards the activity lifecycle to the banner. The null check guards a layout
            // without that view.
            mBottomBanner.resume();
        }
    }

    /** Called when leaving the activity */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
    /******** ads banner ********/

    // DialogCerrarRutina
    private class DialogCerrarRutina {
        /**
         * Builds and shows the dialog in its constructor, so callers only construct it and keep no
         * reference.
         */
        private DialogCerrarRutina(Context mContext) {
            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window lets the layout's own background shape show without the default
            // frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView mButtonCerrarDialogCerrarRutina = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            mButtonCerrarDialogCerrarRutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Salir opens the routine screen, shows the interstitial only when the monthly flag is
            // false, marks the countdown cancelled, dismisses the dialog and closes this screen.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The exit dialog is dismissed and this screen finished at the end of this
                    // handler.
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno13.class));

                    // Ad >>>>>>>>>
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // isPaused is already set by whoever opened the dialog. isCanceled also keeps
                    // onStop from arming a resume as this screen finishes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses the dialog; the countdown stays paused until the on-screen
                    // Continuar is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
    // DialogCerrarRutina

}
