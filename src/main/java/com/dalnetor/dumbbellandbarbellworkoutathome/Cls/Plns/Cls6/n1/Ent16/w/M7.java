/*
 * Runs one timed exercise screen in a workout sequence: it loads an animated GIF from the app
 * assets, counts down 40 seconds with a progress bar and a seconds label, then opens the next
 * exercise screen (P8). The pause, continue, previous, next and close controls share the isPaused
 * and isCanceled flags, which each timer checks on every tick and cancels itself when either is
 * set. Continue builds a fresh timer from timeRemaining, the value saved by the last running tick.
 * onStop pauses a running timer and sets resumeOnStart so onStart can replay the continue click.
 * Subscription flags in a private preference file decide whether banner and interstitial ads
 * appear, and the "voz" and "pito" default preferences switch spoken cues and the whistle.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent16.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent16.Clase6Nivel1Entreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent16.DialogInfoClases6Nivel1Entreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent16.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent16.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M7 extends AppCompatActivity {

   /**
    * Private preference file that stores subscription flags keyed by SKU; it is separate from the
    * default preferences read into sharedPref.
    */
   public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * An SKU that was never saved reads as false, so a fresh install is treated as unsubscribed
     * and gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String sku) {
        return getPreferenceObject().getBoolean(sku, false);
    }
    /**
     * commit writes synchronously and returns only after the write has been attempted.
     */
    public void saveSubscribeItemValueToPref(String sku, boolean value) {
        getPreferenceEditObject().putBoolean(sku, value).commit();
    }
    /**
     * Registered as the test device on both the banner request and every interstitial request.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TextView textView;
    /**
     * Exercise length in seconds; the progress formula divides by duration * 10, so it must not be
     * zero.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that leaves or interrupts the exercise; a timer stops itself on the
     * next tick after this becomes true.
     */
    private boolean isPaused = false;
    /**
     * Marks that the screen is leaving, which also keeps onStop from scheduling an automatic
     * resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last running tick; continue starts its new timer from here. It
     * stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, and cleared by onStart after it resumes.
     */
    private boolean resumeOnStart = false;

    String ejercicioGif;
    String ejercicioName;
    String ejercicioNext;
    String ejercicioDesc;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The timer is not cancelled here directly; it cancels itself on its next tick
                // because isPaused is now set. Only the continue button restarts it.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel1Entreno16 informacion = new DialogInfoClases6Nivel1Entreno16(M7.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";

        // Spoken when this screen hands over to the next exercise, whether by the right button or
        // by the countdown ending.
        ejercicioNext = getResources().getString(R.string.z37);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_06);
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

       // The whole asset is read into memory before it is handed to the view. If opening or
       // reading fails, the exception is swallowed and the screen runs without animation.
       gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        try {
            inputStream = this.getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Fixed copies of the exercise fields, captured by the info listener and sent to the
        // detail screen as extras.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ((ImageView) findViewById(R.id.ejer7)).setImageResource(R.drawable.ic_tool_8);
        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M7.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Default preferences hold the "voz" (voice) and "pito" (whistle) switches; both count as
        // on when never set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The countdown runs duration * 1000 ms, so 40000 ms here.
        duration = Integer.parseInt("40");

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner loads only when the monthly flag is false; when it is true the banner is
        // hidden, whatever the inner checks find.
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

        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Continuing cancels the old timer and starts a new one from the time saved by the
                // last tick.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Ticks every 100 ms. If continue is pressed before any tick has run,
                // timeRemaining is still 0 and this timer has nothing left to count.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long l) {
                        // A pause takes effect on the following tick, up to 100 ms later. That
                        // tick does not update timeRemaining, so the saved time is the last value
                        // that was actually shown.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(l / 1000));
                            int progress = (int) (l / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = l;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // ttsManager is created later in onCreate, but still before any click can be
                // delivered.
                if (sharedPref.getBoolean("voz", true)) {
                    String continuar = M7.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }
            }
        });

        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before leaving, so the old timer stops on its next tick and
                // onStop does not schedule a resume.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String nombreejercicio = ejercicioName;
                    ttsManager.initQueue(pausa + nombreejercicio);
                }
                // Goes back to the previous screen without a transition animation; finish removes
                // this screen from the back stack.
                Intent intent = new Intent(M7.this, P7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String nombreejercicio = ejercicioNext;
                    ttsManager.initQueue(pausa + nombreejercicio);
                }
                Intent intent = new Intent(M7.this, P8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog builds and shows itself in its constructor, so the instance is not
                // kept.
                DialogCerrarRutina enviar = new DialogCerrarRutina(M7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a fixed store link as plain text through the system chooser.
                Intent intent2 = new Intent("android.intent.action.SEND");
                intent2.setType("text/plain");
                intent2.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent2, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // The rotation flips the bar so it fills from the opposite end; a shrinking progress value
        // then drains toward that end.
        progressBar.setRotation(180);

        textView =  findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Progress is the remaining time as a percentage of the full duration
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long l) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(l / 1000));
                    // Worked example with duration 40: the divisor is 400, so 20000 ms left gives
                    // 50 and 39950 ms gives 99, while the label shows 39 because l / 1000
                    // truncates.
                    int progress = (int) (l / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = l;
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

        // Each time an interstitial closes, a new one is requested so one can be loaded before the
        // next show.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // The first load is requested at start so an ad may be ready when the user exits through
        // the close dialog.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the first, after onCreate has already started the
        // animation.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue logic: a new timer from timeRemaining, the animation restart,
            // and the voice cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is stopped here. If the user had already paused, the screen stays
        // paused after returning. countDownTimer is always set by onCreate before this can run.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly; it pauses and asks for confirmation first.
        DialogCerrarRutina backButton = new DialogCerrarRutina(M7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog closeDialog = new Dialog(context);
            closeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelling or dismissing only closes the dialog; the exercise stays paused until
            // continue is pressed.
            closeDialog.setCancelable(true);
            closeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            closeDialog.setContentView((R.layout.dialog_cerrar_rutina));

            ImageView buttonClose = (ImageView) closeDialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) closeDialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) closeDialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeDialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // finishAffinity closes this task's activities, and the routine screen
                    // Clase6Nivel1Entreno16 is then started fresh.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno16.class));
                    // The interstitial is shown only when the monthly flag is false.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the screen as leaving, so onStop does not schedule a resume.
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeDialog.dismiss();
                }
            });
            closeDialog.show();
        }
    }

    /**
     * Called from onFinish of whichever timer is active. It plays the whistle, announces the next
     * exercise, and then replaces this screen with P8.
     */
    private void onCountdownFinish() {

        // Forces the bar to empty, since the last tick can leave it slightly above zero.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String nombreejercicio = ejercicioNext;
            ttsManager.initQueue(pausa + nombreejercicio);
        }

        Intent intent = new Intent(this, P8.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Loads the bottom banner; both listener callbacks are empty, so load and close events have no
     * effect.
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
     * Forwards the activity lifecycle to the banner; the null checks guard against a layout
     * without the banner view.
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
     * Called once during onCreate and again after every interstitial closes.
     */
    private void requestNewInterstitial() {
        AdRequest adRequestInters = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequestInters);
    }
}
