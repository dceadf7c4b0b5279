/*
 * Runs one timed exercise screen of a class workout. It loads a GIF from assets and shows a
 * 35-second countdown with a reversed progress bar. When the countdown ends, it plays a whistle
 * and speaks the exercise name, each gated by a default-preferences switch, then starts M4 and
 * clears the task. Pause, info, share, close and back stop the GIF and set isPaused; continuar
 * builds a fresh timer from timeRemaining, the value stored by the last running tick. onStop and
 * onStart use resumeOnStart to pause a running countdown while the screen is hidden and resume it
 * through the same continuar click. Subscription flags in a private preferences file decide
 * whether the bottom banner loads and whether the interstitial shows on leaving through the close
 * dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent8.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent8.Clase6Nivel1Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent8.DialogInfoClases6Nivel1Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent8.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent8.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P4 extends AppCompatActivity {

    private GifImageView gifImageView;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Name of the app-private file holding the subscription flags read by
     * getSubscribeItemValueFromPref; it is separate from the default preferences used for the
     * whistle and voice switches.
     */
    public static final String PREF_FILE = "MyPrfDB";

    String ejercicioName;
    String ejercicioGif;
    /**
     * Spoken when the left button opens M3, while ejercicioName is spoken by the right button and
     * when the countdown finishes.
     */
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioVideo;
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    private TextView textView;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds, also used as the divisor base for the progress value, so it
     * must stay above zero.
     */
    private int duration;
    /**
     * Pausing and leaving do not cancel the running timer directly. On its next tick, within
     * about 100 ms, it sees isPaused or isCanceled and cancels itself. Continuar and onStop
     * cancel it directly.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last running tick, and the length continuar gives its new timer.
     * It stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    /**
     * Replaced, not reused, on every continuar click; onStop cancels whichever instance is current
     * at that moment.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes it once and a
     * countdown the user paused stays paused.
     */
    private boolean resumeOnStart = false;
    private InterstitialAd mInterstitialAd;

    /**
     * Confirmation dialog for leaving the routine; the constructor builds and shows it at once, so
     * creating an instance is all a caller needs to do.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context c) {
            final Dialog dialog = new Dialog(c);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, a tap outside or back dismisses it like Cerrar and Continuar, and
            // the countdown stays paused until continuar is pressed.
            dialog.setCancelable(true);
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
                    // finishAffinity finishes this screen and the activities below it in the task
                    // before Clase6Nivel1Entreno8 is started.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno8.class));
                    // The interstitial is shown only when the monthly subscription flag is false.
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the timer canceled so its next tick cancels it while this activity is
                    // finishing.
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismiss only; the countdown stays paused until continuar is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE, so only this app can read the file.
        return getApplicationContext().getSharedPreferences(PREF_FILE,0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String ITEM_ID) {
        // Returns false for an id never saved, so a fresh install counts as unsubscribed.
        return getPreferenceObject().getBoolean(ITEM_ID, false);
    }

    public void saveSubscribeItemValueToPref(String ITEM_ID, boolean value) {
        // commit writes synchronously and blocks until the value is stored, unlike apply.
        getPreferenceEditObject().putBoolean(ITEM_ID,value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The portrait lock keeps rotation from recreating the activity, which would run onCreate
        // again and restart the countdown at its full length.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The info dialog opens over this screen, so setting the flag is what stops the
                // countdown.
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno8(P4.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z78);
        ejercicioName = getResources().getString(R.string.z01);
        ejercicioDesc = getResources().getString(R.string.Desc_z01);
        ejercicioGif = "z01.gif";
        ejercicioVideo = "qcRAk5ydfu0";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory; if it cannot be opened the exception is ignored,
        // the view stays empty and the countdown still starts.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {  }

        ImageView ejercicio4 = (ImageView) findViewById(R.id.ejer4);
        ejercicio4.setImageResource(R.drawable.ic_ejercicios);
        ejercicio4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView titleImage = (ImageView) findViewById(R.id.image);
        titleImage.setImageResource(R.drawable.clases_06);

        // Final locals fix the values handed to the detail screen as they are at this point.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Because isPaused is already true when DetailActCls covers this screen, onStop
                // does not set resumeOnStart and the countdown stays paused on return.
                isPaused = true;
                Intent intent = new Intent(P4.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        ImageView ejercicio09 = (ImageView) findViewById(R.id.ejer9);
        ejercicio09.setVisibility(View.GONE);
        ImageView ejercicio10 = (ImageView) findViewById(R.id.ejer10);
        ejercicio10.setVisibility(View.GONE);
        ImageView ejercicio11 = (ImageView) findViewById(R.id.ejer11);
        ejercicio11.setVisibility(View.GONE);
        ImageView ejercicio12 = (ImageView) findViewById(R.id.ejer12);
        ejercicio12.setVisibility(View.GONE);
        ImageView ejercicio13 = (ImageView) findViewById(R.id.ejer13);
        ejercicio13.setVisibility(View.GONE);
        ImageView ejercicio14 = (ImageView) findViewById(R.id.ejer14);
        ejercicio14.setVisibility(View.GONE);
        ImageView ejercicio15 = (ImageView) findViewById(R.id.ejer15);
        ejercicio15.setVisibility(View.GONE);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is set, otherwise an ad is requested; the
        // nested biyearly and yearly checks only repeat the same hiding.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        // Default preferences hold the pito switch gating the whistle and the voz switch gating
        // speech; both read as true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(P4.this);

        String s0 = "35";
        // Parsed from a string literal, so a non-numeric value here would throw
        // NumberFormatException during onCreate.
        duration = Integer.parseInt(s0);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // Initialized before the timer starts, since onFinish and the button handlers queue speech
        // on it.
        ttsManager.init(this);
        // duration * 1000 is computed as an int before widening to long; 35 gives 35,000 ms.
        long d = duration * 1000;
        // A 100 ms interval bounds how long a pause takes to reach the timer.
        countDownTimer = new CountDownTimer(d, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // On a paused or canceled tick nothing is written, so timeRemaining keeps the last
                // running value for continuar.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 34,950 ms shows 34.
                    textView.setText(String.valueOf(millisUntilFinished/1000));
                    // Percent of time left: millis / (duration * 10). With 35 s the divisor is
                    // 350, so 35,000 ms gives 100, 17,500 gives 50 and 349 gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Whistle and spoken name are both triggered before M4 is started.
                if(sharedPref.getBoolean("pito",true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz",true)) {
                    String textLetras = ejercicioName;
                    ttsManager.initQueue(textLetras);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(P4.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                // Called after starting M4, so this screen and those below it leave the task and
                // back from M4 does not return here.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina dialog = new DialogCerrarRutina(P4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The countdown is paused before the chooser opens and resumes only through
                // continuar.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView startImage = (ImageView) findViewById(R.id.continuar);
        startImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(sharedPref.getBoolean("voz",true)) {
                    String textLetras = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textLetras);
                }
                gifImageView.startAnimation();
                // Both flags must be cleared before the new timer starts, or it would cancel
                // itself on its first tick.
                isPaused = false;
                isCanceled = false;
                // Resume the countdown from where it was paused
                long d = timeRemaining;
                // The old timer is canceled explicitly so two timers never run at once and both
                // write timeRemaining and the display.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the timer in onCreate; a change to one must be
                // mirrored in the other.
                countDownTimer = new CountDownTimer(d, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished/1000));
                            // Still divides by the full duration rather than by d, so the bar
                            // continues from its paused level; 17,500 ms left still gives 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if(sharedPref.getBoolean("pito",true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String textLetras = ejercicioName;
                            ttsManager.initQueue(textLetras);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(P4.this, M4.class);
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
                gifImageView.stopAnimation();
                // timeRemaining is left untouched, so continuar resumes from this point.
                isPaused = true;
                if(sharedPref.getBoolean("voz",true)) {
                    String textLetras = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textLetras);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Setting isCanceled too makes the current timer stop on its next tick and keeps
                // onStop from recording resumeOnStart.
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)) {
                    String textLetras = ejercicio0Name;
                    ttsManager.initQueue(textLetras);
                }
                Intent intent = new Intent(P4.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish, not finishAffinity, so only this screen leaves the back stack.
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)) {
                    // Speaks the same text as the finished countdown and opens the same M4 screen
                    // without waiting for the timer.
                    String textLetras = ejercicioName;
                    ttsManager.initQueue(textLetras);
                }
                Intent intent = new Intent(P4.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Salir in the close dialog calls show on this field; clicks cannot run until onCreate
        // returns, so it is set by then.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loading again after each close keeps an ad pending for the next show.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Restarts the GIF on every start, including the first, even while the countdown remains
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continuar handler so the flag reset, new timer and voice cue all
            // apply.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Only a running countdown is recorded for resumption; one the user already paused or
        // canceled is left alone.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it opens the confirmation dialog and pauses, and Salir is
        // the exit.
        DialogCerrarRutina dialog = new DialogCerrarRutina(P4.this);
        gifImageView.stopAnimation();
        isPaused = true;

        return;
    }

    private void setUpBottomBanner() {
        // Every banner request registers DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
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
        // mBottomBanner is assigned in onCreate for subscribed users too, so resume, pause and
        // destroy also reach a hidden banner.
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
     * Used by onCreate and onAdClosed; each call starts a new load on the same InterstitialAd
     * instance.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
}
