/*
 * Runs one timed exercise screen. It plays a looping GIF read from assets and counts down 35
 * seconds on a text label and a progress bar, then opens the next pause screen. The countdown
 * timer cannot pause itself. Any handler that sets isPaused or isCanceled makes the next tick
 * cancel the timer, and the last tick's remaining milliseconds stay in timeRemaining. The continue
 * button builds a new timer from that value, and onStop/onStart use resumeOnStart to do the same
 * around the screen being hidden. Subscription flags in a private preference file decide whether
 * ads are loaded. The "voz" and "pito" default preferences gate spoken prompts and the end
 * whistle.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_7.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_7.Clase12ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_7.DialogInfoClase9Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_7.pause.Pause_5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_7.pause.Pause_6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity5 extends AppCompatActivity{

    /**
     * Shows whole seconds left, computed on each tick as remaining milliseconds divided by 1000.
     */
    private TextView textView;
    /**
     * Exercise length in seconds; the first timer and the progress scaling both read it.
     */
    private int duration;
    private ProgressBar progressBar;
    /**
     * isPaused stops the timer at its next tick and keeps the remaining time for a later resume.
     * isCanceled is set when the screen is being left.
     */
    private boolean isPaused = false, isCanceled = false;
    /**
     * Last remaining milliseconds seen by a tick; continue and onStart restart the countdown from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only in onStop when the countdown was running, so onStart resumes it; a countdown paused
     * by the user stays paused.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioNext;
    String ejercicioGif;
    String ejercicioVideo;


    /**
     * Name of the private store (mode 0) holding subscription booleans keyed by item id, separate
     * from the default preferences used for sound settings.
     */
    public static final String PREF_FILE ="MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);

    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);

        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String item) {
        // An item id that was never saved reads as false, i.e. not subscribed.
        return getPreferenceObject().getBoolean(item, false);
    }
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        // commit writes synchronously, so the flag is stored before this call returns.
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // ejercicioNext is the name spoken when leaving toward the next screen, at countdown end
        // or on the right button.
        ejercicioName = getResources().getString(R.string.man_m2_2);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_2);
        ejercicioGif = "man_m2_2.gif";
        ejercicioVideo= "Vy5iwRwEq6g";
        ejercicioNext = getResources().getString(R.string.man_m2_2);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read, the GIF view stays empty and the countdown still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView img5 = findViewById (R.id.ejer5);
        img5.setImageResource(R.drawable.ic_tool_8);
        LinearLayout infoejer5 = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen sets isPaused, so the timer stops on its next tick. onStop
        // then sees a paused state and does not set resumeOnStart, so the user must press continue
        // on return.
        infoejer5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent M = new Intent(MainActivity5.this, DetailActCls.class);
                M.putExtra("titulo", titu);
                M.putExtra("desc", des);
                M.putExtra("gif", g);
                M.putExtra("video", v);
                startActivity(M);
            }
        });

        // Default preferences hold the "voz" (speech) and "pito" (whistle) switches; both count as
        // on when never set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 35 seconds. With this value the first timer starts at 35000 ms and the progress divisor
        // is 350.
        duration = Integer.parseInt("35");

        ImageView infoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog is created only for its side effect; the timer stays paused after it
                // closes until continue is pressed.
                new DialogInfoClase9Entreno14(MainActivity5.this);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the outcome: when it is true the banner is hidden whatever
        // the other two flags hold, and when it is false the banner is loaded.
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

        ImageView botonContinuar = (ImageView) findViewById (R.id.continuar);
        botonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(final View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancelling any earlier timer first keeps two timers from ticking at once and
                // both writing timeRemaining and the views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer starts from the remaining time saved by the last tick, so a pause
                // at 12400 ms resumes at 12400 ms, not at 35 seconds.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long l) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(l / 1000));
                            // Scales remaining time to the bar: 35000 / 350 = 100 at the start,
                            // 17500 / 350 = 50 halfway, falling to 0 at the end.
                            int ticks = (int) (l / (duration * 10));
                            progressBar.setProgress(ticks);
                            timeRemaining = l;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioNombre = getResources().getString(R.string.sn_weiter);
                    // ttsManager is assigned further down in onCreate. This works because clicks
                    // are only delivered after onCreate has returned.
                    ttsManager.initQueue(ejercicioNombre);
                }
            }
        });

        ImageView botonPausar = (ImageView) findViewById (R.id.pausa);
        botonPausar.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(final View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioNombre = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ejercicioNombre);
                }
                // The GIF stops at once, but the timer only stops at its next tick, at most about
                // 100 ms later.
                isPaused = true;
            }
        });

        ImageView botonInicio = (ImageView) findViewById (R.id.left);
        botonInicio.setOnClickListener(new View.OnClickListener() {
            // isCanceled stops the running timer on its next tick. The screen then switches to
            // Pause_5 with no transition animation and finishes.
            @Override public void onClick(final View view) {isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = getResources().getString(R.string.pausa);
                    String ejercicioNombre = ejercicioName;
                    ttsManager.initQueue(ejercicio+ejercicioNombre);
                }
                Intent finishIntent = new Intent(MainActivity5.this, Pause_5.class);
                MainActivity5.this.startActivity(finishIntent);
                MainActivity5.this.overridePendingTransition(0, 0);
                MainActivity5.this.finish();
            }
        });

        ImageView botonFinal = (ImageView) findViewById (R.id.right);
        botonFinal.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(final View view) {
                isPaused = true;
                // Same as the left button, but it goes to Pause_6, the same screen the countdown
                // reaches when it runs out.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = getResources().getString(R.string.pausa);
                    String ejercicioNombre = ejercicioNext;
                    ttsManager.initQueue(ejercicio+ejercicioNombre);
                }
                Intent finishIntent = new Intent(MainActivity5.this, Pause_6.class);
                MainActivity5.this.startActivity(finishIntent);
                MainActivity5.this.overridePendingTransition(0, 0);
                MainActivity5.this.finish();
            }
        });

        ImageView cerrar = (ImageView) findViewById (R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(final View view) {
                // The close dialog is shown before pausing. Dismissing it without leaving keeps
                // isPaused true.
                new DialogCerrarRutina(MainActivity5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView compartir = (ImageView) findViewById (R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(final View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it shrink from the opposite end as the progress value
        // falls.
        progressBar.setRotation(180.0f);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(MainActivity5.this);

        // The first countdown always covers the full duration; later runs start from timeRemaining
        // instead.
        long millisInFuture = duration * 1000;
        long countDownInterval = 100;

        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {

            public void onTick(long l) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(l / 1000));

                    int ticks = (int) (l / (duration * 10));
                    progressBar.setProgress(ticks);
                    timeRemaining = l;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // After each close the interstitial requests a new ad, so the next show from the exit
        // dialog has one loaded.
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
        // Restarts the GIF each time the screen becomes visible, even when the countdown is
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulating the continue click reuses its logic: a new timer from timeRemaining,
            // cleared flags and the spoken prompt.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked for resume. Here the timer is
        // cancelled directly instead of waiting for a tick, because ticks should not update views
        // while the screen is hidden.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it shows the exit dialog and pauses the exercise.
        new DialogCerrarRutina(MainActivity5.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Reached only when a timer runs out without being cancelled. It zeroes the bar, plays the
     * whistle and speaks the next exercise if enabled, then replaces this screen with Pause_6.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String ejercicio = getResources().getString(R.string.pausa);
            String ejercicioNombre = ejercicioNext;
            ttsManager.initQueue(ejercicio+ejercicioNombre);
        }
        startActivity(new Intent(MainActivity5.this, Pause_6.class));
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Device id added as a test device to both banner and interstitial requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private void setUpBottomBanner() {

        // Called only for non-subscribers. The listener's callbacks are empty, so a load result
        // changes nothing here.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
     * The lifecycle handlers below forward resume, pause and destroy to the banner view.
     * Subscribers still reach these calls even though their banner is hidden.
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
     * Each call builds a fresh request; it is called once from onCreate and again each time the ad
     * is closed.
     */
    private void requestNewInterstitial() {
        final AdRequest adRequestInter = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequestInter);
    }

    /**
     * Builds and shows a cancelable, untitled dialog with a transparent background in its
     * constructor; callers keep no reference to it. Its exit button starts the class screen, may
     * show an interstitial, and finishes this activity. Its other two buttons only dismiss it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView botonCerrar4 = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button botonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button botonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            botonCerrar4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            botonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The class screen is started before the interstitial is shown and this
                    // activity is finished.
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno7.class));

                    // As with the banner, only the monthly flag matters: the interstitial is shown
                    // when it is false and skipped when it is true.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Stops this screen's timer on its next tick; then the dialog is dismissed and
                    // this activity finished.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            botonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
