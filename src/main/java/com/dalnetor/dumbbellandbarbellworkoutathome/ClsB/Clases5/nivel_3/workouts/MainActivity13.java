/*
 * Runs one timed exercise in a giant-set workout. It shows the exercise's animated gif and counts
 * down 35 seconds on a progress bar and a text view, then moves on to the next pause screen.
 * Button handlers and lifecycle callbacks coordinate through the shared isPaused and isCanceled
 * flags: setting either one makes the running timer cancel itself at its next tick, and resuming
 * builds a new timer from the saved timeRemaining. The "voz" and "pito" default preferences
 * control spoken cues and the whistle. Subscription flags kept in a separate preference file
 * decide whether banner and interstitial ads are requested and shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.Clase5ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.pause.Pause_14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity13 extends AppCompatActivity {
    /**
     * Default preferences holding the "voz" and "pito" switches, which is a different store from
     * the PREF_FILE file used for subscription flags.
     */
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds; the progress formula divides by duration * 10, so it must stay
     * above zero.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by any handler that interrupts the countdown; the timer reads it only inside onTick, so
     * a pause takes effect on the following tick rather than instantly.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the latest tick; the continue button restarts from this value, so it
     * is the only record of progress that survives a pause.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart can resume it
     * automatically.
     */
    private boolean resumeOnStart = false;

    private InterstitialAd mInterstitialAd;
    private com.google.android.gms.ads.AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private GifImageView gifImageView;

    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is MODE_PRIVATE, so subscription flags live in an app-private file rather than in the
     * default preferences.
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
     * Missing keys read as false, so a user with no stored purchase is treated as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        return getPreferenceObject().getBoolean(itemName, false);
    }
    /**
     * commit writes synchronously, so the value is stored before the method returns.
     */
    public void saveSubscribeItemValueToPref(String itenName, boolean value) {
        getPreferenceEditObject().putBoolean(itenName, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicioName=getResources().getString(R.string.barra_m8_6);
        ejercicioDesc=getResources().getString(R.string.Desc_barra_m8_6);
        ejercicioGif="barra_m8_6.gif";
        ejercicioVideo="3x9CD2-sm40";
        // ejercicioNext is used only in spoken cues that announce the exercise that follows this
        // one.
        ejercicioNext=getResources().getString(R.string.barra_m8_9);

        ImageView imagen = (ImageView)  findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_05);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // A read failure is swallowed, so the screen and timer still run without the animation.
        try {

            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }catch(IOException ex){

        }

        // Copied into final locals so the anonymous click listener can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejerInfo = (ImageView)findViewById(R.id.ejer13);
        ejerInfo.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info =  findViewById(R.id.info);
        // Opening the detail screen sets isPaused, so the countdown stops. Coming back does not
        // resume it, because onStop then sees isPaused and leaves resumeOnStart false, so the user
        // must press continue.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity13.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 35 seconds, which gives a 35000 ms countdown below.
        duration = Integer.parseInt("35");

        ImageView buttonInfoClases = (ImageView)findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoGiantSet DialogInfoGiantSet = new DialogInfoGiantSet(MainActivity13.this);
            }
        });

        mBottomBanner = (com.google.android.gms.ads.AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome. When it is true the banner is hidden whatever
        // the inner checks find, and when it is false a banner request is made.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        ImageView continuar = (ImageView)findViewById(R.id.continuar);
        // Resume handler: it cancels any existing timer before replacing it, so two timers never
        // tick at once. It then starts a new one from timeRemaining with the same tick and finish
        // behaviour as the initial timer.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long timeRemaining1 = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining1, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Remaining time as a percentage of the full duration
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // The spoken cue is queued after the timer starts, so the countdown does not wait
                // for speech.
                if (sharedPref.getBoolean("voz", true)) {
                    String TextToSpeech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(TextToSpeech);
                }
            }
        });

        ImageView pausa = (ImageView)findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String TextToSpeech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(TextToSpeech);
                }
                // The timer stops at its next tick, and timeRemaining keeps the last value it
                // recorded there.
                isPaused = true;
            }
        });

        ImageView left = (ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes the current timer cancel at its next tick, so it does
                // not keep ticking or reach onFinish after this activity finishes.
                isPaused=true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String TextToSpeech = getResources().getString(R.string.pausa)+ejercicioName;
                    ttsManager.initQueue(TextToSpeech);
                }
                // The left button leads to Pause_13, while the right button and the end of the
                // countdown both lead to Pause_14.
                Intent RutinageN = new Intent(MainActivity13.this, Pause_13.class);
                startActivity(RutinageN);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView)findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused=true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String TextToSpeech = getResources().getString(R.string.pausa)+ejercicioNext;
                    ttsManager.initQueue(TextToSpeech);
                }
                Intent RutinaForze = new Intent(MainActivity13.this, Pause_14.class);
                startActivity(RutinaForze);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor; the timer stays paused after it
                // closes until the user presses continue.
                DialogCerrarRutina DialogCerrarRutina = new DialogCerrarRutina(MainActivity13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing pauses the countdown in the same way as the info buttons, and it needs
                // continue to resume.
                gifImageView.stopAnimation();
                isPaused = true;
               Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        // These views must be assigned before the first timer starts below, since every tick
        // writes to them.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains from the opposite side as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Created before the first timer, and before any click can arrive, because later handlers
        // and onCountdownFinish queue speech on it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Initial countdown of 35 * 1000 = 35000 ms with a 100 ms tick interval.
        long timeRemaining1 = duration * 1000;
        countDownTimer = new CountDownTimer(timeRemaining1, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Shows whole seconds truncated, so 34999 ms displays as 34.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Remaining time as a percentage of the full duration
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }
            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // Built with the application context, using the unit id from resources.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // A fresh ad is loaded each time one is closed, so a later show call has one ready.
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
        // Set only by onStop; clicking continue here rebuilds the timer from timeRemaining and
        // also speaks the resume cue when voice is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume; one the user paused or cancelled stays
        // stopped when the activity returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it pauses and asks for confirmation through the close
        // dialog.
        DialogCerrarRutina DialogCerrarRutina = new DialogCerrarRutina(MainActivity13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached from either timer's onFinish. It zeroes the bar, then plays the whistle and
     * announces the next exercise according to the preferences. Finally it replaces this screen
     * with Pause_14 without a transition animation.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String TextToSpeech = getResources().getString(R.string.pausa)+ejercicioNext;
            ttsManager.initQueue(TextToSpeech);
        }
        Intent RutinaForze = new Intent(MainActivity13.this, Pause_14.class);
        startActivity(RutinaForze);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds a request that registers DEVICE_ID as a test device and loads the bottom banner; both
     * listener callbacks are empty.
     */
    private void setUpBottomBanner() {

        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check guards each banner lifecycle call. Resume, pause and destroy are
        // forwarded to the AdView so it follows the activity's lifecycle.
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
     * Called at startup and after each interstitial closes, with the same test-device registration
     * as the banner.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Confirmation dialog for leaving the workout. Constructing it builds, wires and shows the
     * dialog, so callers discard the instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialogcerrar = new Dialog(context);
            dialogcerrar.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, back or a touch outside also dismisses it, which leaves the
            // workout paused.
            dialogcerrar.setCancelable(true);
            dialogcerrar.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogcerrar.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialogcerrar.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialogcerrar.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialogcerrar.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogcerrar.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exit path: it opens the level screen and shows the interstitial only when
                    // the monthly flag is false. It then cancels the timer and finishes this
                    // activity.
                    startActivity(new Intent(getApplicationContext(), Clase5ActivityNivel_3.class));

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    dialogcerrar.dismiss();
                    finish();
                }
            });
            // Both this button and the close icon only dismiss the dialog; resuming requires the
            // screen's continue button.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogcerrar.dismiss();
                }
            });
            dialogcerrar.show();
        }
    }
}
