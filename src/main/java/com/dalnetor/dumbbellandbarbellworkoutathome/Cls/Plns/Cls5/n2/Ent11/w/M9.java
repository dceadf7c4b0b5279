/*
 * Runs one timed exercise step of a workout plan: it shows the exercise name and a looping GIF,
 * counts down 40 seconds with a progress bar and spoken cues, then opens the next step. The pause,
 * info, share, close and back controls stop the countdown through the shared isPaused and
 * isCanceled flags, which each tick checks before cancelling its timer. Resuming builds a new
 * timer from timeRemaining, the value stored by the last tick. Subscription flags read from a
 * private preference file decide whether the banner and the exit interstitial appear, and the
 * default preferences switch the voice and whistle cues.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent11.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent11.C5N2E11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent11.DialogInfoClases5Nivel2Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent11.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent11.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M9 extends AppCompatActivity {

    private com.felipecsl.gifimageview.library.GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in whole seconds, set to 40 in onCreate; the progress percentage is also
     * derived from it.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that halts the countdown; the running timer sees it on its next tick
     * and cancels itself, so pausing needs no reference to the timer.
     */
    private boolean isPaused = false;
    /**
     * Marks the countdown as abandoned because the screen is being left; ticks treat it the same
     * as a pause.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last uninterrupted tick; the continue button restarts from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart resumes it.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;

    /**
     * Private file holding the subscription flags, kept apart from the default preferences that
     * hold the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Default preferences; the keys voz and pito switch spoken cues and the whistle, and both
     * count as on when absent.
     */
    private SharedPreferences sharedPref;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is the private mode, so only this app reads these flags.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /*
       Get Preference
   */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0); // 0 - for private mode
        return pref.edit();
    }

    /*
        Get Product Subscribe Status
    */
    public boolean getSubscribeItemValueFromPref(String item) {
        SharedPreferences pref = getPreferenceObject();
        // A flag that was never saved reads as false, which counts as not subscribed.
        return pref.getBoolean(item, false);
    }

    /*
        Save Product Subscribe Status
    */
    public void saveSubscribeItemValueToPref(String item, boolean isBought) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit writes synchronously, so the flag is stored before the method returns.
        editor.putBoolean(item, isBought).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info2 = findViewById(R.id.buttonInfoClases);
        info2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stopping the GIF and setting isPaused halts the countdown on its next tick; it
                // stays halted until the continue button is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno11(M9.this);
            }
        });

        // The exercise data is fixed here; the name, description, GIF asset and next exercise name
        // feed the title, the detail screen and the spoken cues.
        ejercicioName = getResources().getString(R.string.z64);
        ejercicioDesc = getResources().getString(R.string.Desc_z64);
        ejercicioGif = "z64.gif";
        ejercicioVideo = "kJTcAzsC1Go";
        ejercicioNext = getResources().getString(R.string.z65);

        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_05);

        TextView titulo;
        titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            byte[] imageBytes;
            // The GIF is read whole from the app's assets; if the file cannot be opened, the
            // exception is swallowed and the view shows nothing.
            imageBytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(imageBytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {

        }

        // Local copies give the detail-screen listener effectively final values to capture.
        String titulo2 = ejercicioName;
        String desc2 = ejercicioDesc;
        String gif2 = ejercicioGif;
        String video2 = ejercicioVideo;

        ImageView ejer9 = findViewById(R.id.ejer9);
        ejer9.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M9.this, DetailActCls.class);
                intent.putExtra("titulo",titulo2);
                intent.putExtra("desc",desc2);
                intent.putExtra("gif",gif2);
                intent.putExtra("video",video2);
                startActivity(intent);
            }
        });

        // Buat Sound
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Yields 40, the exercise length in seconds.
        duration = Integer.parseInt(String.valueOf("40"));

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // check for purchase pref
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

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resuming starts a fresh timer from the time saved by the last tick; an old timer
                // still running is cancelled first.
                long duration2 = timeRemaining; // Set the new duration to the remaining time
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // If no tick has run yet, timeRemaining is still 0, so the new timer starts with
                // zero length.
                countDownTimer = new CountDownTimer(duration2, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is a percentage of the full 40 seconds: millis divided by
                            // duration*10, so 20000 ms / 400 gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Save the remaining time
                        } else {
                            cancel(); // Stop the countdown if paused or canceled
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // The spoken cue is queued only when the voz preference is on or unset.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true; // Set the flag to true to indicate that the countdown is paused
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the old timer stops at its next tick rather than running
                // on after the screen is left.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    text = text + ejercicioName;
                    ttsManager.initQueue(text);
                }

                // Opens the previous step without a transition animation and finishes this screen,
                // so the back stack does not grow.
                Intent intent = new Intent(M9.this, P9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    text = text + ejercicioNext;
                    ttsManager.initQueue(text);
                }

                // Skips ahead to the same next step that onCountdownFinish opens.
                Intent intent = new Intent(M9.this, P10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView close2 = findViewById(R.id.buttonClose);
        close2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog decides whether to leave; closing it without leaving keeps the
                // countdown paused.
                new DialogCerrarRutina(M9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share2 = findViewById(R.id.buttonShare);
        share2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a fixed plain-text link to the app through the system chooser.
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // The 180-degree rotation makes the bar fill in the direction opposite to its default.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // The speech manager is set up here, before the first timer starts; the button listeners
        // above only run after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(M9.this);

        // This local shadows the duration field, which is why the tick below uses
        // M9.this.duration; 40 seconds become 40000 ms.
        long duration = 1000 * this.duration;
        countDownTimer = new CountDownTimer(duration, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Same percentage as the resume timer: 40000 ms / 400 gives 100 at the start.
                    int progress = (int) (millisUntilFinished / (M9.this.duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Save the remaining time
                } else {
                    cancel(); // Stop the countdown if paused or canceled
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // The interstitial is requested here and again each time one is closed, so every shown ad
        // is followed by a new load.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener(){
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
        // Also runs on the first start, when resumeOnStart is false, so then only the GIF
        // restarts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button's listener, so the same restart logic and spoken
            // cue apply.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is interrupted and marked for resumption; one
        // the user paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back does not leave directly; it pauses and asks through the exit dialog.
        new DialogCerrarRutina(M9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached when a timer runs out: resets the bar, plays the whistle if pito is on, announces
     * the next exercise if voz is on, then replaces this screen with the next step.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            text = text + ejercicioNext;
            ttsManager.initQueue(text);
        }

        Intent intent = new Intent(M9.this, P10.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    // #region Set Up Bottom Banner

    private void setUpBottomBanner() {

        // Create an ad request. Check logcat output for the hashed device ID to
        // get test ads on a physical device. e.g.
        // "Use AdRequest.Builder.addTestDevice("ABCDEF012345") to get test ads on this device."
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.

            }

            @Override
            public void onAdClosed() {

            }

        });

    }


    @Override
    public void onResume() {
        // Mengaktifkan kembali AdView.
        super.onResume();
        // The banner follows the activity lifecycle; the null checks keep these calls from failing
        // when no banner view was found.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        // Menonaktifkan AdView.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        // Menangani pembersihan AdView.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Building this object shows the exit confirmation, so callers create it with new and keep no
     * reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog2 = new Dialog(context);
            dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog2.setCancelable(true);
            // The transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog2.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView cerrar = dialog2.findViewById(R.id.buttonCerrar);
            Button salir = dialog2.findViewById(R.id.buttonSalir);
            Button continuar = dialog2.findViewById(R.id.buttonContinuar);

            // Closing or continuing only dismisses the dialog; the countdown stays paused until
            // the screen's continue button is pressed.
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog2.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the plan screen; this activity is finished below.
                    startActivity(new Intent(getApplicationContext(), C5N2E11.class));
                    // Show full screen advertisement
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        // As with the banner, only the monthly flag matters: subscribers skip the
                        // interstitial, and everyone else is shown it before this screen closes.
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Marks the countdown as abandoned before the activity finishes.
                    isCanceled = true;

                    dialog2.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog2.dismiss();
                }
            });

            dialog2.show();
        }
    }

    private void requestNewInterstitial() {
        // Each request carries the DEVICE_ID test-device constant, as the banner request does.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);

    }
}
