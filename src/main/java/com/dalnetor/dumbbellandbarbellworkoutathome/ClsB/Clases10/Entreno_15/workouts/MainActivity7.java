/*
 * Runs one timed exercise screen of a superset workout. It shows the exercise title and a GIF read
 * from assets, counts down 35 seconds on a progress bar and a seconds label, then moves to the
 * Pause_8 screen; the back arrow goes to Pause_7 instead. Every countdown tick checks the shared
 * flags isPaused and isCanceled. The pause controls only set a flag, and the next tick that sees
 * it cancels the timer, while the resume control builds a new timer from timeRemaining. onStop and
 * onStart use resumeOnStart to suspend a running countdown and restart it by clicking the resume
 * control.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.Clase10ActivityEntreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.pause.Pause_7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_15.pause.Pause_8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {

    /**
     * Name of the private preferences file that holds the subscription flags; the "voz" and "pito"
     * settings come from the default shared preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed as the test device to every AdRequest built in this class.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private GifImageView gifImageView; //Animation Gif Library

    /**
     * Last millisUntilFinished stored by a running tick; the resume control uses it as the length
     * of the replacement timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a countdown that was running, and cleared by onStart
     * once it has resumed it.
     */
    private boolean resumeOnStart = false;
    /**
     * Exercise length in seconds; used for the initial timer length and as the divisor in the
     * progress calculation.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Either flag being true makes the next tick cancel its timer instead of updating the display;
     * isCanceled marks that the screen is being left.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private SharedPreferences sharedPref;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    String ejercicioGif;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never saved reads as false, so an unknown subscription counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String keyFlag) {
        return getPreferenceObject().getBoolean(keyFlag, false);
    }

    public void saveSubscribeItemValueToPref(String keyFlag, boolean value) {
        // commit() writes synchronously and blocks until the value is stored.
        getPreferenceEditObject().putBoolean(keyFlag, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locked to portrait so a rotation cannot recreate the activity and restart the countdown
        // from the full duration.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_superset);
        ejercicioName = getResources().getString(R.string.man_m7_18);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m7_18);
        ejercicioGif = "man_m7_18.gif";
        ejercicioVideo = "msdFFXKj_Sw";
        ejercicioNext = (getResources().getString(R.string.man_m7_15));

        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_04);
        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory for the view. If the asset cannot be read, the
        // exception is caught and the screen carries on without animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException e) {

        }

        // Final copies so the anonymous click listener below can capture them for the detail
        // screen extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        ImageView tool7 = findViewById(R.id.ejer7);
        tool7.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Setting isPaused makes the next tick cancel the running timer; the countdown
                // only continues when the resume control is pressed.
                isPaused = true;

                Intent intent = new Intent(MainActivity7.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);

            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 35 seconds, so the first timer runs for 35 * 1000 = 35000 ms.
        duration = Integer.parseInt("35");

        ImageView info2 = findViewById(R.id.buttonInfoClases);
        info2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoSuperSet rditoinfo = new DialogInfoSuperSet(MainActivity7.this);

            }
        });
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here. When it is true, the banner is hidden and the inner
        // checks set the same GONE state. Otherwise an ad is requested.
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


        //Continuar

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Starts a fresh timer from the saved remaining time, after the earlier one is
                // cancelled.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Ticks every 100 ms, starting from the time saved by the last tick of the
                // previous timer.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Integer division truncates, so 34999 ms shows "34".
                            textView.setText("" + millisUntilFinished / 1000);
                            // Divisor is 35 * 10 = 350, so 35000 ms gives 100, 17500 ms gives 50
                            // and 0 ms gives 0. This is the percentage of the full duration still
                            // left.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {

                        onCountdownFinish();
                    }
                }.start();

                // The "voz" voice setting defaults to on when it has never been saved.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    // ttsManager is assigned later in onCreate, but click listeners cannot fire
                    // until onCreate has returned, so it is set by then.
                    ttsManager.initQueue(text);
                }

            }
        });

        ImageView pausar = findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });


        ImageView anterior = findViewById(R.id.left);
        anterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both flags are set so that any tick still delivered cancels its timer before the
                // screen changes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Spoken as the pause phrase followed by the current exercise name, since
                    // Pause_7 leads back to it.
                    String text = getResources().getString(R.string.pausa);

                    String goTo = ejercicioName;
                    text = text + goTo;
                    ttsManager.initQueue(text);
                }
                // Zero transition animations and finish() replace this screen in place, so Back
                // does not return to it.
                Intent reload = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(reload);
                overridePendingTransition(0, 0);
                finish();


            }

        });

        ImageView siguiente = findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);

                    // Announces the next exercise, matching the Pause_8 screen that
                    // onCountdownFinish also opens.
                    String goTo = ejercicioNext;
                    text = text + goTo;
                    ttsManager.initQueue(text);
                }

                Intent reload = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(reload);
                overridePendingTransition(0, 0);
                finish();

            }

        });


        //Cerrar dialogo salida
        ImageView button7 = findViewById(R.id.buttonClose);
        button7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog builds and shows itself in its constructor; pausing happens at the
                // same time so the countdown stops while it is open.
                DialogCerrarRutina rcc = new DialogCerrarRutina(MainActivity7.this);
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
                // Shares plain text through the system chooser; the countdown is paused first
                // because another app comes to the front.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated by 180 degrees so the bar drains from the opposite end as progress falls from
        // 100 to 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // Created after the listeners are registered but before the first timer starts, so both
        // ticks and clicks find it set.
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity7.this);

        long counterTime = duration * 1000;

        // First countdown of the full 35000 ms; the resume control replaces it later with a timer
        // built from timeRemaining.
        countDownTimer = new CountDownTimer(counterTime, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // After each interstitial closes, another is requested so one is loaded for the next exit.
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
        // Resumes only when onStop suspended a running countdown. Clicking the resume control
        // reuses its timer, voice and animation logic.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown the user had already paused stays paused and is not resumed automatically on
        // return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly instead of waiting for a tick, since ticks may not arrive while
            // the activity is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit confirmation instead of closing the screen, and pauses the countdown
        // meanwhile.
        DialogCerrarRutina rcc = new DialogCerrarRutina(MainActivity7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Shared end-of-exercise path: it empties the bar, plays the whistle if "pito" is on,
     * announces the next exercise if "voz" is on, and opens Pause_8 without animation.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String goTo = ejercicioNext;
            text = text + goTo;
            ttsManager.initQueue(text);
        }
        Intent reload = new Intent(MainActivity7.this, Pause_8.class);
        startActivity(reload);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Loads the bottom banner; it is called only when the monthly subscription flag is false.
     */
    private void setUpBottomBanner() {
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

    /**
     * The lifecycle callbacks forward to the banner. The null checks cover a banner field that was
     * never assigned.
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
     * Loads an interstitial with the test-device request; it is called once from onCreate and
     * again after each ad closes.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Exit confirmation dialog. Building an instance shows it, and its buttons either leave the
     * workout or return to the paused exercise.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog info = new Dialog(context);
            info.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing Back dismisses it like the close icon
            // does.
            info.setCancelable(true);
            info.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            info.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) info.findViewById(R.id.buttonCerrar);
            Button salir = (Button) info.findViewById(R.id.buttonSalir);
            Button cont = (Button) info.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves isPaused true, so the countdown stays stopped until the
                    // resume control is pressed.
                    info.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the workout overview, shows the interstitial only when the monthly
                    // flag is false, and marks the countdown cancelled before finishing this
                    // screen.
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno15.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            } else {

                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    info.dismiss();
                    finish();
                }
            });


            cont.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Like the close icon, it only dismisses the dialog; the exercise stays
                    // paused.
                    info.dismiss();

                }
            });

            info.show();
        }
    }
}
