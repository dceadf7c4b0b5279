/*
 * Runs a 60-second "get ready" rest screen that shows the upcoming exercise's title, GIF and a
 * countdown, then opens MainActivity6 when the time is up. One CountDownTimer drives both the
 * seconds text and a flipped progress bar. Pausing sets isPaused, so the next tick cancels the
 * timer while timeRemaining keeps the last value. Resuming builds a new timer from that value.
 * Left, right and the quit dialog set isCanceled so a leftover timer stops instead of navigating.
 * Subscription flags in a private preference file decide whether the banner and interstitial ads
 * run.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.pause;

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
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.Clase11ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.DialogInfoClase16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {
    /**
     * The first name is spoken when going back to the previous screen; the other fields are shown
     * here, passed to the detail screen, or spoken when the timer ends.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds. The resume listener also reads it for the progress scale, so it
     * must keep its original value while the timer restarts.
     */
    private int duration;
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that stops the countdown. The running timer only sees it on its next
     * tick, where it cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set before leaving this screen, so a timer still ticking stops instead of reaching onFinish
     * and opening MainActivity6.
     */
    private boolean isCanceled = false;
    /**
     * Last milliseconds-until-finished seen by an unpaused tick. It is 0 until the first such tick
     * records a value, and it is the starting length of any resumed timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Records that onStop interrupted a running countdown, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE. Subscription flags are stored here, separate from the
        // default preferences that hold the sound settings.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    public boolean getSubscribeItemValueFromPref(String item) {
        // An item never saved reads as false, which counts as not subscribed and shows ads.
        return getPreferenceObject().getBoolean(item, false);
    }

    public void saveSubscribeItemValueToPref(String item, boolean value) {
        // commit() writes synchronously before returning, so a later read in the same flow sees
        // the new value.
        getPreferenceEditObject().putBoolean(item, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.barra_m3_1);
        ejercicioName = getResources().getString(R.string.barra_m3_1);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_1);
        ejercicioGif = "barra_m3_1.gif";
        ejercicioVideo = "UXKtMxFOe6M";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // get input stream
        InputStream is = null;
        try {
            is = getAssets().open(ejercicioGif);


            // Reads the whole asset into memory because the GIF view takes a byte array. An
            // IOException skips both the bytes and the animation start.
            byte[] bytes = IOUtils.toByteArray(is);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
                        }

        ImageView ejer = findViewById(R.id.ejer6);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_16);

        // Final copies, so the anonymous listener below captures fixed values to put into the
        // intent extras.
        final String titulo2 = ejercicioName;
        final String desc2 = ejercicioDesc;
        final String gif2 = ejercicioGif;
        final String video2 = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and flags the pause before the detail screen opens. The countdown
                // resumes only through the continuar control or onStart.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_6.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc2);
                intent.putExtra("gif", gif2);
                intent.putExtra("video", video2);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here. When it is set the banner is hidden and the nested
        // checks hide it again; otherwise a banner ad is requested.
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

        // PAUSE
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // The default preference file holds the "pito" (whistle) and "voz" (voice) switches, both
        // read with a default of true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Gives 60 seconds, so millisFromDuration below is 60 000.
        duration = Integer.parseInt("60");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it shrink from the opposite side as progress
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // The speech manager is set up before any listener or timer callback can queue text on it.
        ttsManager.init(this);

        final long millisFromDuration = duration * 1000;

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Constructing the dialog helper is what shows it. The timer stays paused
                // afterwards until continuar is pressed.
                DialogInfoClase16 dialogInfoClase16 = new DialogInfoClase16(Pause_6.this);
            }
        });


        // Gets the total milliseconds and 100 as its tick step, so the text and bar refresh
        // several times per second.
        countDownTimer = new CountDownTimer(millisFromDuration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 59 999 ms shows "59" and the last partial
                    // second shows "0".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Scales the remaining time to a 100-to-0 range. With duration 60 the divisor
                    // is 600, so 60 000 ms gives 100 and 30 000 ms gives 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Pausing and canceling both end up here, and timeRemaining is left untouched.
                    // A resumed timer therefore starts from the last value shown.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // The whistle and the spoken exercise name each play unless their preference is
                // switched off.
                if (sharedPref.getBoolean("pito", true))
                    SoundPool.playWhistle(getApplicationContext());

                if (sharedPref.getBoolean("voz", true)) {
                    String mTextToSpeak = ejercicioName;
                    ttsManager.initQueue(mTextToSpeak);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task, so the
                // exercise screen opened here starts on its own.
                finishAffinity();
            }
        }.start();


        ImageView buttonDialog = findViewById(R.id.buttonClose);
        buttonDialog.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The quit dialog appears right away, and the pause flag set after it keeps the
                // countdown stopped while the dialog is open.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown, so it does not run out while the chooser is open.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the resume by voice when "voz" is on.
                    String mTextToSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(mTextToSpeak);
                }

                gifImageView.startAnimation();
                isPaused = false; // Start the countdown timer again
                isCanceled = false;
                // This local shadows the duration field, which is why the tick below names
                // Pause_6.this.duration for the progress scale. Example: paused at 42 300 ms, the
                // new timer runs 42 300 ms and starts the bar at 70.
                long duration = timeRemaining; // Use the remaining time as the new duration
                if (countDownTimer != null) {
                    // Cancels any older timer first, so two timers never drive the text and bar at
                    // the same time.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duration, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Divides by the original 60-second length, not the remaining time, so
                            // the bar continues from where it stopped instead of jumping back to
                            // full.
                            int progress = (int) (millisUntilFinished / (Pause_6.this.duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Save the remaining time for pause/resume functionality
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true))
                            SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String mTextToSpeak = ejercicioName;
                            ttsManager.initQueue(mTextToSpeak);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });


        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only flags the pause. The timer stops on its next tick, at most one 100 ms step
                // later.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String mTextToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mTextToSpeak);
                }
            }
        });


        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true; // Pause the timer
                // Canceling before finish() makes a still-ticking timer stop, so it cannot later
                // open MainActivity6 from this closed screen.
                isCanceled = true; // Cancel the timer


                if (sharedPref.getBoolean("voz", true)) {
                    String mTextToSpeak = ejercicio0Name;
                    ttsManager.initQueue(mTextToSpeak);
                }

                Intent intent = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Plain finish() closes only this screen; MainActivity5 opens as the previous
                // step.
                finish();
            }
        });

        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true; // Pause the timer
                // Same as the left button: canceling first keeps onFinish from launching
                // MainActivity6 a second time.
                isCanceled = true; // Cancel the timer

                if (sharedPref.getBoolean("voz", true)) {
                    String mTextToSpeak = ejercicioName;
                    ttsManager.initQueue(mTextToSpeak);
                }

                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //////////////////interstitial ad//////////////////////////////////////////////////////////////////

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        // A fresh interstitial has nothing loaded yet. The first load is started by
        // requestNewInterstitial at the end of onCreate.
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override public void onAdClosed() {
                // Loads the next interstitial each time one is closed, so a later quit has one
                // ready.
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the first, because onStop halts the animation.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking continuar reuses its resume path: it speaks the resume cue, restarts the
            // GIF and builds a new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Acts only on a running countdown. A countdown the user already paused stays paused after
        // returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back action with the quit dialog. super is not called, so back
        // never closes the screen directly.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the quit-confirmation dialog from its constructor. No reference is kept,
     * and closing it leaves the countdown paused.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can also be dismissed by back or an outside tap, with the same
            // effect as the close and continue buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the routine's overview screen before the ad, so the interstitial
                    // appears over it.
                    startActivity(new Intent(getApplicationContext(), Clase11ActivityEntreno5.class));
                    // action for monthly subscribe
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        // already subscribed
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            // already subscribed
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else {
                        // The interstitial is shown only when the monthly flag is not set.
                        mInterstitialAd.show();
                    }
                    // Canceling before finish() means the paused timer cannot restart or navigate
                    // from this closed screen.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });


            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog. The user resumes the countdown with the continuar
                    // control.
                    dialog.dismiss();
                }
            });
            dialog.show();

        }
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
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
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the banner with the activity. onResume restarts it and onDestroy releases it; the
        // null checks cover a banner that was never found.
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
