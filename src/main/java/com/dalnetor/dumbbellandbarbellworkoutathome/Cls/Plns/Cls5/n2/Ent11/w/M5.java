/*
 * Runs one timed exercise in a workout sequence. The screen shows the exercise's animated GIF, a
 * countdown with a progress bar and spoken cues, and then moves to the next screen. A 40-second
 * timer started in onCreate shares the isPaused, isCanceled and timeRemaining fields with every
 * button handler and lifecycle callback. Pausing only raises a flag, and the timer cancels itself
 * on its next tick. Resuming builds a new timer from timeRemaining. When the countdown ends, or
 * the right arrow is pressed, the activity opens P6 and finishes. A banner and an interstitial ad
 * are loaded unless the stored monthly subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent11.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent11.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent11.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M5 extends AppCompatActivity {

    /**
     * Exercise length in seconds. It scales both the first timer (duration * 1000 ms) and the
     * progress value computed on each tick.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private TextView textView;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioNext;
    /**
     * Set by any action that should stop the countdown. The running timer sees it on its next tick
     * and cancels itself. It is cleared only by the continue button.
     */
    private boolean isPaused = false;
    /**
     * Marks that the screen is being left. The timer stops for good, and continue resets it if the
     * user stays.
     */
    private boolean isCanceled = false;

    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Milliseconds left at the last tick that ran unpaused. The continue button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop when the timer was still running, so that onStart can restart it
     * automatically.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;


    /**
     * Subscription flags live in their own private store, mode 0, separate from the default
     * preferences that hold the "voz" and "pito" settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously, so a following read sees the new value.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ImageView bInfo = findViewById(R.id.buttonInfoClases);
        bInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Building the dialog shows it. With isPaused set, the countdown halts until the
                // continue button is pressed.
                new DialogInfoClases5Nivel2Entreno11(M5.this);
            }
        });


        // -------------------------------- Detalles Ejercicio


        ejercicioName = getResources().getString(R.string.z43);
        ejercicioDesc = getResources().getString(R.string.Desc_z43);
        ejercicioGif = "z43.gif";
        ejercicioVideo = "4h8Kr1iYGqs";
        ejercicioNext = getResources().getString(R.string.z49);


        // The header image and title are fixed for this exercise, and the description, GIF and
        // video id are passed on to the detail screen.
        ImageView pt = (ImageView) findViewById(R.id.image);
        pt.setImageResource(R.drawable.clases_05);


        TextView tt = (TextView) findViewById(R.id.titulo);
        tt.setText(ejercicioName);

        //---------------------------------------------------------GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The GIF is read from assets into memory before playback. If the read fails, the
        // exception is swallowed and the view stays without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        // Final copies let the anonymous click listener below capture the values.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        int ic;
        ic = R.drawable.ic_tool_8;
        ImageView im = (ImageView) findViewById(R.id.ejer5);
        im.setImageResource(ic);

        LinearLayout li = (LinearLayout) findViewById(R.id.info);
        li.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent myIntent = new Intent(M5.this, DetailActCls.class);
                myIntent.putExtra("titulo", title);
                myIntent.putExtra("desc", desc);
                myIntent.putExtra("gif", gifName);
                myIntent.putExtra("video", videoId);
                startActivity(myIntent);

            }
        });

        // -------------------------------- Detalles Ejercicio - FIN


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 40 seconds. For example, 40 * 1000 gives a 40000 ms first countdown.
        duration = Integer.parseInt("40");


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides whether the banner loads. If it is true, the banner is
        // hidden; otherwise setUpBottomBanner requests an ad.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            this.setUpBottomBanner();
        }


        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resume the countdown from where it was paused
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {

                        // Same logic as the first timer. If a flag was raised between ticks, the
                        // timer cancels itself instead of updating the views.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress falls from 100 to 0 against the full duration, not the
                            // resumed span. For example, with duration 40, 23400 / 400 gives 58.
                            int i = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(i);
                            timeRemaining = millisUntilFinished;

                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }

                }.start();
                // The "voz" preference, true by default, turns spoken cues on and off.
                if (sharedPref.getBoolean("voz", true) == true) {
                    String ss = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ss);
                }

            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true) == true) {
                    String ss = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ss);
                }
                isPaused = true;

            }
        });

        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true) == true) {
                    String ss = getResources().getString(R.string.pausa);
                    String sd = ejercicioName;
                    ttsManager.initQueue(ss + sd);
                }
                Intent a = new Intent(M5.this, P5.class);
                startActivity(a);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true) == true) {
                    String ss = getResources().getString(R.string.pausa);
                    String sd = ejercicioNext;
                    ttsManager.initQueue(ss + sd);
                }
                Intent a = new Intent(M5.this, P6.class);
                startActivity(a);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogCerrarRutina dialogClose = new DialogCerrarRutina(M5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is turned 180 degrees, so its fill is drawn from the opposite side as progress
        // falls.
        progressBar.setRotation(180);


        textView = (TextView) findViewById(R.id.timer);

        // The TTS manager is created here, after the listeners are registered. The listeners read
        // it only when clicked, by which time it is set.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // First countdown, ticking every 100 ms. The seconds display uses integer division, so
        // 39999 ms shows as 39.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {

            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int i = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(i);
                    timeRemaining = millisUntilFinished;

                } else {
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }

        }.start();

        // The interstitial is loaded now so it can be shown at once when the user quits the
        // routine. Closing it requests another one.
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
        // The GIF restarts on every start, including the first start after onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking the continue button reuses its handler to rebuild the timer from
            // timeRemaining after the app returns to the foreground.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The screen is marked for resumption only if the timer was actually running. A workout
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
        DialogCerrarRutina dialogClose = new DialogCerrarRutina(M5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs when a timer reaches zero. It sets the bar to 0, plays a whistle if "pito" is on (true
     * by default), speaks the next exercise's name if "voz" is on, then replaces this screen with
     * P6.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true) == true) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true) == true) {
            String ss = getResources().getString(R.string.pausa);
            String sd = ejercicioNext;
            ttsManager.initQueue(ss + sd);
        }
        Intent a = new Intent(M5.this, P6.class);
        startActivity(a);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * A confirmation dialog that is built and shown entirely inside its constructor. Callers keep
     * no reference to it. It is cancelable, so tapping outside it or pressing back also dismisses
     * it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);

            // Colour 0 is fully transparent, so only the custom layout's own shape is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);


            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Quitting returns to the C5N2E11 screen before the ad is shown and this
                    // activity finishes.
                    Intent a = new Intent(getApplicationContext(), C5N2E11.class);
                    startActivity(a);

                    // The interstitial is shown only when the monthly flag is not set. This handler
                    // then sets isCanceled, which stops the timer on its next tick, dismisses the
                    // dialog and finishes the activity.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            }); // Salir


            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });// Continuar



            dialog.show();

        }

    }// Dialog Cerrar Rutina


    private void setUpBottomBanner() {
        // The test-device id is added to the banner request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        // The listener is attached after loadAd is called, and both callbacks are empty.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when when the user is about to return
                // to the app after tapping on an ad.
            }
        });


    }

    /**
     * The banner is paused, resumed and destroyed together with the activity. The null checks
     * cover a layout that lacks the banner view.
     */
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
     * Also called from onAdClosed, so a used interstitial is replaced by a freshly loaded one.
     */
    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }


}// Main
