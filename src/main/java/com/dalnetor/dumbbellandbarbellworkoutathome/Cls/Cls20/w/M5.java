/*
 * Runs one timed exercise step of a routine: it shows the exercise title and an animated gif
 * loaded from assets, counts down 40 seconds with a number and a progress bar, and then moves on
 * to P6. One countdown timer drives the screen. The isPaused and isCanceled flags it reads on each
 * tick are what the pause, navigation, dialog and lifecycle code set to stop it. timeRemaining
 * carries the last ticked value so the resume button can build a fresh timer from there. Voice
 * prompts and a whistle depend on the default preferences, while subscription flags in a separate
 * preference file decide whether banner and interstitial ads are used.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls20.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls20.Cl20Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls20.DialogInfoClases20NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls20.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls20.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M5 extends AppCompatActivity {

    /**
     * Name of the private preference file that holds the subscription flags, kept apart from the
     * default preferences that hold the "voz" and "pito" settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private TTSManager ttsManager = null;

    private GifImageView gifImageView;

    private int duration;

    /**
     * Set by every button that interrupts the exercise; a running timer only stops when its next
     * tick sees this flag or isCanceled, so setting it is how a pause takes effect.
     */
    private boolean isPaused = false;

    /**
     * Set when the step is left for good (left, right, exit); onStop checks it as well, so a
     * canceled step is never flagged for automatic resume.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left as of the last tick that ran while not paused; the resume button starts
     * its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupted a running countdown, so that onStart resumes it;
     * pauses made by the user leave it false.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences sharedPref;

    private TextView textView;

    private ProgressBar progressBar;

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;


    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 is private access; both helpers open the same file on each call.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * Missing keys read as false, so an SKU that was never saved counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String sku) {
        return getPreferenceObject().getBoolean(sku, false);
    }

    /**
     * commit writes synchronously; its success result is ignored.
     */
    public void saveSubscribeItemValueToPref(String sku, boolean isSubscribe) {
        getPreferenceEditObject().putBoolean(sku, isSubscribe).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Obtiene valores de los recursos
        ejercicioName = getResources().getString(R.string.z09);
        ejercicioDesc = getResources().getString(R.string.Desc_z09);
        // Asset name, read below into gifImageView and also passed as an extra to the detail
        // screen.
        ejercicioGif = "z09.gif";
        ejercicioVideo = "L-LGD9r77wg";

        ejercicioNext = getResources().getString(R.string.z10);

        ImageView imagen = (ImageView) findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_20);

        // Asigna los valores obtenidos a tus TextView
        TextView titulo = findViewById(R.id.titulo);

        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        try {
            // The whole asset is read into memory; if opening or reading fails, the exception is
            // swallowed and the gif view stays empty while the rest of the screen still works.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Ensure variables are declared as final for use in the inner class
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView h = (ImageView) findViewById(R.id.ejer5);
        h.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Pressing Info stops the gif and opens the detail screen with the exercise description
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Because isPaused is already true when onStop runs, no automatic resume is
                // flagged; after returning, onStart restarts the gif but the countdown waits for
                // the resume button.
                isPaused = true;

                Intent intent = new Intent(M5.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Step length in seconds; the progress math in both timers also depends on it.
        duration = Integer.parseInt("40");

        ImageView infoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The dialog is built and shown by its constructor, so the instance is not kept.
                new DialogInfoClases20NoEquip(M5.this);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides: when it is true the banner is hidden whatever the nested
        // checks return, and when it is false the banner is loaded.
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

        ImageView btnContinuar = (ImageView) findViewById(R.id.continuar);
        btnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resume handler, also triggered from onStart through performClick after a
                // lifecycle interruption.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                final long millisInFuture = timeRemaining;
                final long countDownInterval = 100;

                // The old timer is canceled first, so two timers never tick together when resume
                // is pressed while the countdown is already running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // The pause button does not cancel this timer directly. The next tick sees
                        // the flag, cancels it, and keeps the last remaining time for the following
                        // resume.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Remaining time is scaled so a full step reads 100: with duration 40,
                            // TotalZeiten is 400, so 40000 ms gives 100, 20000 ms gives 50 and 399
                            // ms gives 0.
                            int TotalZeiten = duration * 10;
                            int DIVIDE = (int) (millisUntilFinished / TotalZeiten);
                            progressBar.setProgress(DIVIDE);

                            // Saved only while running, so after a pause it holds the last value
                            // seen before the flag took effect.
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // "voz" defaults to true, so voice prompts play until the setting is turned off.
                if (sharedPref.getBoolean("voz", true)) {
                    String passTXT = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(passTXT);}
            }
        });

        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String passTXT = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(passTXT);}
                // Only the flag is set here; the running timer cancels itself on its next tick,
                // and timeRemaining keeps the value from the tick before.
                isPaused = true;
            }
        });

        ImageView buttonleft = (ImageView) findViewById(R.id.left);
        buttonleft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the old timer stops on its next tick instead of acting on
                // a finishing activity.
                isPaused = true;
                isCanceled=true;
                if (sharedPref.getBoolean("voz", true)) {
                    String passTXT = getResources().getString(R.string.pausa);
                    String nextext = ejercicioName;
                    // Speaks the pause phrase followed by the current exercise name, while the
                    // right button and the finish path announce the next one.
                    ttsManager.initQueue(passTXT+nextext);}
                // Create an intent to switch to the P5 activity
                Intent intent = new Intent(M5.this, P5.class);
                startActivity(intent);
                // Passing zero for both animations makes the switch between steps look like an
                // in-place change.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonright = (ImageView) findViewById(R.id.right);
        buttonright.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled=true;
                if (sharedPref.getBoolean("voz", true)) {
                    String passTXT = getResources().getString(R.string.pausa);
                    String nextext = ejercicioNext;
                    ttsManager.initQueue(passTXT+nextext);}
                // Create an intent to switch to the P6 activity
                Intent intent = new Intent(M5.this, P6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonCerrar = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Crear y mostrar el diálogo
                new DialogCerrarRutina(M5.this);
                // The dialog appears first and then the step is paused; its buttons either only
                // dismiss it, leaving the step paused until resume is pressed, or exit the
                // routine.
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Paused before the chooser opens so the countdown does not run while the user
                // shares.
                isPaused = true;

                // Crear un intent para compartir
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + "com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");

                // Iniciar la actividad para compartir el enlace
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains from the opposite side as progress falls toward 0.
        progressBar.setRotation(180.0f);
        textView = (TextView) findViewById(R.id.timer);

        // Created after the listeners above are attached; they only use it when clicked, which can
        // only happen after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Set the time in milliseconds and the tick interval
        long time = duration * 1000;
        long interval = 100;
        // The first timer starts at once with the same tick logic as the resume timer, which
        // replaces it after a pause.
        countDownTimer = new CountDownTimer(time, interval) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Update the text view with the remaining time
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Update the progress bar
                    int TotalZeiten = duration * 10;
                    int DIVIDE = (int) (millisUntilFinished / TotalZeiten);
                    progressBar.setProgress(DIVIDE);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // Prepare the interstitial ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Load a new interstitial once the current one is closed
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
        // Cleared before the click so a later onStart does not resume again unless onStop sets it
        // anew.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is paused here; user pauses and cancels stay
        // as they are, so onStart does not resume them.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behavior: the activity is not finished here, only the exit
        // dialog is shown and the step paused.
        new DialogCerrarRutina(M5.this);
        // Stop the Gif animation
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // This method is called when the countdown finishes
    private void onCountdownFinish() {
        // Reset the progress bar to its initial state
        progressBar.setProgress(0);
        // Play a sound here to indicate the countdown has finished
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String passTXT = getResources().getString(R.string.pausa);
            String nextext = ejercicioNext;
            ttsManager.initQueue(passTXT+nextext);}

        // Create an intent to switch to the P6 activity
        Intent intent = new Intent(this, P6.class);
        // Start P6 activity
        startActivity(intent);
        overridePendingTransition(0, 0);
        // Finish the current activity
        finish();
    }

    private void setUpBottomBanner() {
        // addTestDevice marks the device identified by DEVICE_ID as a test device for the ad SDK.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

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
        // mBottomBanner is assigned in onCreate even when it is hidden, so these lifecycle calls
        // also run for subscribers.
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
     * Called at startup and again after each closed interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Wrapper whose constructor builds, wires and shows the exit confirmation dialog; it keeps no
     * state of its own.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap dismisses it like the close icon and leaves
            // the step paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView imageView = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Volver a la pantalla de la clase
                    Intent intent = new Intent(getApplicationContext(), Cl20Act.class);
                    startActivity(intent);
                    // As with the banner, only the monthly flag matters here: when it is false the
                    // interstitial is shown, and when it is true no ad is shown.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Makes any tick still pending cancel the timer rather than update the views
                    // of a finishing activity.
                    isCanceled=true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Only dismisses the dialog; the step stays paused until the resume button is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cerrar el diálogo
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
