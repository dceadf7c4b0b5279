/*
 * Runs a 40-second countdown screen before an exercise. It shows the exercise title and asset GIF,
 * counts down with a text timer and progress bar, and at zero plays an optional whistle, speaks
 * the exercise name and replaces itself with M6. Pausing works through the shared isPaused and
 * isCanceled flags: each CountDownTimer tick checks them and cancels itself when either is set.
 * timeRemaining keeps the last ticked value so the continue button can rebuild a timer for the
 * rest, and onStop and onStart pause and resume the same way when the activity goes to the
 * background. Banner and interstitial ads are loaded unless a monthly subscription flag is stored
 * in the MyPrfDB preferences file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent6.p;

import android.annotation.SuppressLint;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent6.Clase6Nivel2Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent6.DialogInfoClases6Nivel2Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent6.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent6.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P6 extends AppCompatActivity {

    /**
     * Name of the private preferences file that holds subscription flags, kept apart from the
     * default preferences that hold the whistle and voice settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Registered as a test device on each ad request built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; it is also the base of the divisor that turns remaining
     * milliseconds into the progress value in onTick.
     */
    private int duration;
    private TextView textView;
    private SharedPreferences sharedPref;

    private GifImageView gifImageView;

    private TTSManager ttsManager = null;

    private InterstitialAd mInterstitialAd;

    /**
     * Set by every control that stops the countdown; the running timer sees it on its next tick
     * and cancels itself, so stopping lags by up to one 100 ms interval.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen (previous, next, closing the routine); like isPaused it makes
     * the timer cancel itself, and while it is true onStop does not arm a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick; the continue button starts its new timer from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop when the countdown was running, so that onStart restarts it once.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;

    String
            ejercicio0Name,
            ejercicioName,
            ejercicioDesc,
            ejercicioGif, ejercicioVideo;

    // save [String, Boolean] value
    private SharedPreferences getPreferenceObject() {
        // Uses the application context with mode 0 (private), so every activity reading MyPrfDB
        // sees the same subscription flags.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // Missing keys read as false, so a device with no stored purchase is treated as
        // unsubscribed and gets ads.
        return getPreferenceObject().getBoolean(key, false);
    }
    @SuppressLint("ApplySharedPref")
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously and returns only after the write, which is why the apply
        // lint warning is suppressed.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With portrait fixed, rotating the device does not recreate the activity and restart the
        // 40-second timer from the top.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView)findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the info dialog stops the GIF and pauses the countdown; nothing here
                // resumes it, so the user has to press continue afterwards.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases6Nivel2Entreno6(P6.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z28);
        ejercicioName = getResources().getString(R.string.z11);
        ejercicioDesc = getResources().getString(R.string.Desc_z11);
        ejercicioGif  = "z11.gif";
        ejercicioVideo = "FgA3zq0ygXE";

        TextView textTitulo = (TextView) findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory for the GIF view; if the asset cannot be opened
            // the exception is swallowed and the screen shows no animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView imageEjercicios = (ImageView)findViewById(R.id.ejer6);
        imageEjercicios.setImageResource(R.drawable.ic_ejercicios);
        imageEjercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView bgImage = (ImageView)findViewById(R.id.image);
        bgImage.setImageResource(R.drawable.clases_06);

        // Final copies captured by the info listener below.
        final String titulo       = ejercicioName;
        final String desc         = ejercicioDesc;
        final String gif          = ejercicioGif;
        final String video        = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // The receiving activity has to read these same four extra keys to show the
                // exercise details.
                Intent intent = new Intent(P6.this, DetailActCls.class);
                intent.putExtra("titulo",       titulo);
                intent.putExtra("desc",         desc);
                intent.putExtra("gif",          gif);
                intent.putExtra("video",        video);
                startActivity(intent);
            }
        });

        /////////// ADS ///////////
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is loaded only while no monthly subscription flag is stored; otherwise it is
        // hidden.
        if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            setUpBottomBanner();
        }
        else
        {
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);}
            }
        }

        /////////// Preparate ///////////

        TextView textView10 = (TextView)findViewById(R.id.textPausa);
        textView10.setText(R.string.preparate);

        // Text To Speech
        sharedPref = PreferenceManager
                .getDefaultSharedPreferences(this);

        // 40 seconds; totalDuration below becomes 40 * 1000 = 40000 ms.
        duration = Integer.parseInt("40");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain from the opposite end as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // The speech manager is initialised before any timer callback or button can queue text on
        // it.
        ttsManager.init(this);

        long totalDuration = duration * 1000;

        // Ticks every 100 ms.
        countDownTimer = new CountDownTimer(totalDuration, 100) {

            @Override
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    // Update the timer text and progress bar
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps the remaining time to a 0 to 100 scale: the divisor is 40 * 10 = 400,
                    // so 40000 ms gives 100, 20000 ms gives 50 and 399 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancel the timer if isPaused or isCanceled is true
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Actions to be performed when the timer completes
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);


                // On completion M6 starts with no transition animation, and finishAffinity
                // finishes this activity together with those below it in the task.
                Intent intent = new Intent(P6.this, M6.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                finishAffinity();
            }
        };

        countDownTimer.start();

        /////////// Cierre de Actividad Actual ///////////

        ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close dialog decides whether to leave; the countdown is paused while it is
                // open, and dismissing the dialog leaves it paused.
                new DialogCerrarRutina(P6.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        /////////// Compartir App ///////////

        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Plain-text share through the system chooser; the countdown stays paused on
                // return.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");

                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        /////////// Continuar Ejercicio ///////////

        ImageView buttonContinue = (ImageView)findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Announces the resume phrase before restarting; onStart also triggers this
                // listener, so returning from the background speaks it too.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The new timer covers only what was left at the last tick, while progress still
                // divides by the full duration, so 15000 ms left shows 15000 / 400 = 37.
                long totalDuration = timeRemaining;

                // Cancels the old instance so two timers never tick against the shared fields at
                // once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(totalDuration, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            // Update the timer text and progress bar
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancel the timer if isPaused or isCanceled is true
                            cancel();
                        }
                    }

                    // Same completion path as the first timer: optional whistle, optional speech,
                    // then M6 and finishAffinity.
                    @Override
                    public void onFinish() {
                        // Actions to be performed when the timer completes
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(P6.this, M6.class);
                        startActivity(intent);

                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };

                countDownTimer.start();

            }
        });

        /////////// Pausa Rutina ///////////

        ImageView buttonPause = (ImageView)findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pause only sets the flag; the timer cancels on its next tick and timeRemaining
                // keeps the value for continue.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

            }
        });

        /////////// Anterior Ejercicio ///////////

        ImageView left = (ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so the current timer cancels itself and onStop, which runs as
                // this activity leaves, does not arm a resume.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                // Goes back to M5 and uses finish rather than finishAffinity, so only this
                // activity is removed.
                Intent intent = new Intent(P6.this, M5.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                finish();

            }
        });

        /////////// Siguiente Ejercicio ///////////

        ImageView right = (ImageView)findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Skipping forward speaks the same name and opens the same M6 screen as a
                    // finished countdown.
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(P6.this, M6.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                finish();

            }
        });

        // Interstitial Ads
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The interstitial is created and loaded up front so it can be shown when the routine is
        // closed.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));


        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads a replacement after each close so a later show has an ad ready.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible, including the first start after
        // onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button's listener so the rebuilt timer follows exactly
            // the path of a manual resume.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and remembered; one already paused by the user stays
        // paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly rather than on a later tick, since the activity is no longer
            // visible.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back never leaves directly: super is not called, and the close dialog is shown with the
        // countdown paused.
        new DialogCerrarRutina(P6.this);

        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Builds and shows the routine-closing dialog in its constructor; creating an instance is all
     * callers do.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a touch outside dismisses it just like the close icon and the
            // continue button.
            dialog.setCancelable(true);

            // The transparent window background lets the dialog layout show without the default
            // frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button cerrarButton   = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuarButton = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            cerrarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Finishes this activity and those below it before opening the
                    // Clase6Nivel2Entreno6 screen.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno6.class));

                    if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        mInterstitialAd.show();
                    } else {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }

                    // Marks the countdown as cancelled so any still-scheduled tick stops it.
                    isCanceled = true;

                }
            });

            // Continue only dismisses the dialog; the countdown stays paused until the on-screen
            // continue button is pressed.
            continuarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void requestNewInterstitial() {
        // Each interstitial load builds a fresh request with the test device registered.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // The listener is attached after loadAd and both callbacks are empty, so it changes
        // nothing about the banner.
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}

            @Override
            public void onAdClosed() {}
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // The null checks guard against a layout without the banner view; the banner is resumed,
        // paused and destroyed along with the activity.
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
        // Releases the banner's resources when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
