/*
 * Runs one timed exercise step of a workout: it shows the exercise title, an animated GIF read
 * from assets and a 50-second countdown with a progress bar, then plays a whistle, speaks the next
 * exercise and replaces itself with P14 when the countdown ends. The timers, buttons and lifecycle
 * callbacks share the isPaused, isCanceled and timeRemaining fields. Buttons and dialogs only set
 * the flags, each timer tick checks them and cancels itself, and the continue button builds a
 * fresh timer from timeRemaining. Stored subscription flags decide whether ads appear, and default
 * preferences decide whether the whistle and speech play.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.Cl24Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.DialogInfoClases24NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls24.p.P14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M13 extends AppCompatActivity {
    /**
     * Default preferences holding the "voz" (speech) and "pito" (whistle) settings. It is set in
     * onCreate before any listener or timer can read it.
     */
    private SharedPreferences sharedPref;
    /**
     * Loaded once in onCreate and again after each close, and shown only from the exit dialog.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Private preferences file that holds one boolean per subscription sku, separate from the
     * settings in sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds. It also fixes the progress scale, because ticks divide by
     * duration * 10.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * While true, the next tick of the running timer cancels it. Only the continue button sets it
     * back to false.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving this screen. It stops ticks the same way as isPaused and also keeps onStop
     * from arming an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Remaining milliseconds written on each live tick. The continue button restarts the countdown
     * from this value, so up to one tick interval is repeated.
     */
    private long timeRemaining = 0L;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, and consumed by the next onStart.
     */
    private boolean resumeOnStart = false;
    /**
     * Passed as the test device to both the banner and the interstitial requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Filled in onCreate. Name, description, GIF and video are forwarded to the detail screen, and
     * ejercicioNext is spoken when moving on.
     */
    String ejercicioName, ejercicioDesc, ejercicioNext, ejercicioGif, ejercicioVideo;

    private GifImageView gifImageView;

    /**
     * Mode 0 opens the file as private, and the application context makes every call reach the
     * same store.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    // Get Editor Object.

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref;
        pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    // Get the value of Boolean SKU from preference.
    public boolean getSubscribeItemValueFromPref(String sku) {
        // A sku that was never saved reads as false, so a missing flag counts as not subscribed
        // and ads are shown.
        return getPreferenceObject().getBoolean(sku, false);
    }

    // Save Subscribe Item PRODUCT_ID in preference.
    public void saveSubscribeItemValueToPref(String sku, boolean value) {
        // commit writes synchronously, so a later getSubscribeItemValueFromPref call sees the new
        // value.
        getPreferenceEditObject().putBoolean(sku, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        ejercicioName = getResources().getString(R.string.z91);
        ejercicioDesc = getResources().getString(R.string.Desc_z91);
        ejercicioGif = "z91.gif";
        // Video identifier handed unchanged to the detail screen as the "video" extra.
        ejercicioVideo = "z53Hkzkpvic";
        ejercicioNext = getResources().getString(R.string.z101);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_24);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        try {
            // The whole asset is read into memory and handed to the view as bytes. If opening or
            // reading fails, the GIF stays blank and the rest of onCreate still runs.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final local copies that the info listener captures and sends as the "titulo", "desc",
        // "gif" and "video" extras.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer13 = findViewById(R.id.ejer13);
        ejer13.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayoutInfo = findViewById(R.id.info);
        linearLayoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the details pauses the countdown through the flag. Coming back does not
                // resume it; only the continue button does.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M13.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 50 seconds, which the first timer turns into 50,000 ms.
        duration = Integer.parseInt("50");

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Showing the info dialog pauses the countdown the same way as the details screen.
                new DialogInfoClases24NoEquip(M13.this);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // A stored true monthly flag hides the banner, and the nested checks only repeat the same
        // GONE. When the monthly flag is false, the banner is loaded.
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

        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false; // Set the isPaused flag to false
                isCanceled = false; // Set the isCanceled flag to false
                // Resumes from the last tick's value, for example 23,400 ms after a pause at 23
                // shown seconds.
                long milliseconds = timeRemaining; // Resume from the remaining time
                // A new timer is built on each resume. The old one is cancelled first and not
                // reused.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(milliseconds, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Each tick checks the flags and the timer cancels itself, so a pause takes
                        // effect on the next tick.
                        if (isPaused || isCanceled) {
                            // If isPaused or isCanceled is true, pause or cancel the countdown
                            cancel();
                        } else {
                            // Integer division floors the value, so 49,950 ms shows 49.
                            int seconds = (int) (millisUntilFinished / 1000);
                            textView.setText(String.valueOf(seconds));
                            // With duration 50 the divisor is 500: 50,000 ms gives 100, 25,000 ms
                            // gives 50 and 499 ms gives 0, so progress runs from 100 down to 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // Speech is on unless "voz" was stored as false.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });

        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The timer is not cancelled here. It cancels itself on its next 100 ms tick, and
                // timeRemaining keeps the last live value.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                isPaused = true; // Set the isPaused flag to true
            }
        });

        ImageView buttonRetroceder = (ImageView) findViewById(R.id.left);
        buttonRetroceder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // isCanceled is also set so that the old timer stops on its next tick instead of
                // reaching onCountdownFinish after this screen is gone.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String next = ejercicioName;
                    // Speaks the pausa string followed by this exercise's own name, since the rest
                    // screen leads back into it.
                    ttsManager.initQueue(pausa + next);
                }
                // Go back to the rest screen before this exercise
                Intent intent = new Intent(M13.this, P13.class);
                startActivity(intent);
                // Passing zero for both animations swaps the screens with no transition.
                M13.this.overridePendingTransition(0, 0);
                M13.this.finish();
            }
        });

        ImageView buttonAvanzar = (ImageView) findViewById(R.id.right);
        buttonAvanzar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String next = ejercicioNext;
                    ttsManager.initQueue(pausa + next);
                }
                // Same destination as onCountdownFinish, so skipping ahead equals finishing the
                // countdown early.
                Intent intent = new Intent(M13.this, P14.class);
                startActivity(intent);
                M13.this.overridePendingTransition(0, 0);
                M13.this.finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = M13.this;
                // The dialog builds and shows itself in its constructor, and the countdown is
                // paused behind it.
                new DialogCerrarRutina(context);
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
                // Shares a plain-text store link through the system chooser after pausing the
                // countdown.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String dataToSends = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, dataToSends);
                sendIntent.setType("text/plain");
                M13.this.startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar makes it fill and drain from the opposite side as the progress value
        // falls.
        progressBar.setRotation(180); // Flip the progress bar
        textView = findViewById(R.id.timer);
        // Created before the first timer starts, so every tick, button and finish path that speaks
        // finds it already initialised.
        ttsManager = new TTSManager();
        ttsManager.init(M13.this);
        // The first timer runs the full duration. Later timers come only from the continue button.
        long milliseconds = 1000 * duration;
        countDownTimer = new CountDownTimer(milliseconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    // If isPaused or isCanceled is true, pause or cancel the countdown
                    cancel();
                } else {
                    int seconds = (int) (millisUntilFinished / 1000);
                    textView.setText(String.valueOf(seconds));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Requests a fresh ad after each close, so a later exit can show a loaded one.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // First load at creation gives the ad time to be ready before the exit dialog is used.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // performClick runs the continue listener, which restarts the GIF, clears the flags and
        // rebuilds the timer from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is interrupted and marked for resume. A countdown the user
        // paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once rather than waiting for the next tick, so no tick runs while the
            // screen is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key does not leave directly. It opens the same confirm dialog as the close
        // button and pauses the countdown.
        Context context = M13.this;
        new DialogCerrarRutina(context);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from the onFinish of whichever timer is current.
     */
    private void onCountdownFinish() {
        // Sets the bar to empty, since the last tick can leave a small positive value.
        progressBar.setProgress(0);
        // The whistle plays unless "pito" was stored as false.
        if (sharedPref.getBoolean("pito", true))
            SoundPool.playWhistle(getApplicationContext());
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String next = ejercicioNext;
            ttsManager.initQueue(pausa + next);
        }
        // Moves on to the next step and finishes this one.
        Intent intent = new Intent(M13.this, P14.class);
        startActivity(intent);
        M13.this.overridePendingTransition(0, 0);
        M13.this.finish();
    }

    /**
     * Confirm-exit dialog, built and shown entirely in its constructor. Its close and continue
     * buttons only dismiss it, so the countdown stays paused until the activity's continue button
     * is pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context mContext) {
            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets back or an outside tap dismiss the dialog, just like its close
            // button.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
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
                    // Opens Cl24Act and finishes this activity.
                    startActivity(new Intent(getApplicationContext(), Cl24Act.class));
                    // The interstitial is shown only when the monthly flag is false.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Setting isCanceled keeps the paused timer stopped and stops onStop from
                    // arming an automatic resume while the activity finishes.
                    isCanceled = true; // Set the isCanceled flag to true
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
        // Each banner load uses a fresh request with the test device registered.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the banner. The banner is found in onCreate even when
        // hidden, so these calls also run for subscribers.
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

    private void requestNewInterstitial() {
        // A fresh request is built for each interstitial load, with the same test device as the
        // banner.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
