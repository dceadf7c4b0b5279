/*
 * Runs one timed exercise of a routine: onCreate shows its name and looping gif, then counts down
 * 55 seconds on a rotated progress bar and a seconds label. Timer state is shared through
 * isPaused, isCanceled and timeRemaining. Each control that interrupts the exercise only sets a
 * flag, the timer cancels itself on its next 100 ms tick, and the continue button rebuilds a timer
 * from the last stored timeRemaining. When the countdown ends or the right arrow is pressed it
 * moves on to M10, and the left arrow opens M9. onStop and onStart pause and then auto-resume a
 * running count, and ads are shown unless the monthlyId subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent5.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent5.C4N2E5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent5.DialogInfoClases4Nivel2Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent5.w.M10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent5.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P10 extends AppCompatActivity {

    /**
     * Name spoken when the user steps back with the left arrow.
     */
    String ejercicio0Name;
    /**
     * Title, description, gif asset and video id of the current exercise; set once in onCreate and
     * passed to DetailActCls from the info panel.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private ProgressBar progressBar;
    /**
     * Length of one exercise in seconds; it is also the base of the progress divisor in onTick.
     */
    private int duration;
    private TextView textView;
    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;

    /**
     * Set by every pausing control; the running timer checks it on each tick and cancels itself,
     * so a stop takes effect up to 100 ms later.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen through the exit dialog or the arrows; like isPaused, it stops
     * the timer on its next tick.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick; continue restarts from this value, so time spent
     * paused is neither lost nor counted.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only between an onStop that interrupted a running count and the next onStart, which
     * then resumes it.
     */
    private boolean resumeOnStart = false;

    /**
     * Subscription flags live in this separate preferences file, opened in mode 0
     * (Context.MODE_PRIVATE), apart from the default preferences that hold the sound settings.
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
     * A missing key reads as false, so a fresh install counts as not subscribed and gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously on the calling thread; its boolean result is ignored.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    private GifImageView gifImageView;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Exit confirmation, built by onBackPressed and by the close button. Both already set
     * isPaused, so the count stays stopped while the dialog is open.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView((int) R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Leaving clears this task's activities and starts C4N2E5. Only the monthlyId flag
            // decides whether the interstitial is shown: it is shown when that flag is false.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C4N2E5.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Set after navigating away, so any timer tick still pending cancels instead
                    // of updating views.
                    isCanceled = true;

                }
            });

            // Continuing only closes the dialog; isPaused stays true, so the count resumes only
            // when the on-screen continue control is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses like the pause button, without the spoken prompt, so the count doesn't
                // run behind the dialog.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel2Entreno5(P10.this);
            }
        });

        // z32 is shown in row 9 of the info dialog, just before this screen's z64 in row 10.
        ejercicio0Name = getResources().getString(R.string.z32);

        ejercicioName = getResources().getString(R.string.z64);
        ejercicioDesc = getResources().getString(R.string.Desc_z64);
        ejercicioGif = "z64.gif";
        ejercicioVideo = "kJTcAzsC1Go";

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        // If the asset is missing, the gif view stays empty and the timer still starts.
        // gifImageView must be assigned here because onStart, onStop and several buttons use it.
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // SRC_IN replaces the icon's colors with colorRojo while keeping only its shape, which
        // highlights the exercises icon.
        ImageView imagejercicios = (ImageView) findViewById(R.id.ejer10);
        imagejercicios.setImageResource(R.drawable.ic_ejercicios);
        imagejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_04);

        // Final copies so that the anonymous listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P10.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthlyId flag decides here: when it is true the banner is hidden, otherwise
        // setUpBottomBanner loads an ad.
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

        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);

        // Sound settings ("pito" for the whistle, "voz" for voice) come from the default
        // preferences and count as true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 55 seconds, so milliInFuture below becomes 55 * 1000 = 55000.
        duration = Integer.parseInt("55");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains from the opposite side as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Initialised with this activity before any initQueue call made by the timer or the
        // buttons.
        ttsManager.init(this);

        long milliInFuture = duration * 1000;

        countDownTimer = new CountDownTimer(milliInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Cancellation is lazy: a flag set elsewhere is noticed here, and the timer stops
                // from inside its own tick without touching the views.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Whole seconds left, by integer division: 54900 ms shows "54".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Percent remaining, with a divisor of 55 * 10 = 550: 55000 ms gives 100 and
                    // 27500 ms gives 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // The whistle and the spoken exercise name announce the switch before the next
                // screen opens; each is skipped when its setting is false.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String textoACanta = ejercicioName;
                    ttsManager.initQueue(textoACanta);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P10.this , M10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity ends this activity and the ones below it in the task, while the
                // newly started M10 stays.
                finishAffinity();
            }

        }.start();

        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                DialogCerrarRutina salir = new DialogCerrarRutina(P10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Speaks the resume prompt before the new timer starts.
                if (sharedPref.getBoolean("voz", true)) {
                    String textoACanta = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textoACanta);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Restarts from the last stored tick value: if the timer was paused at 30150 ms, a
                // new 30150 ms timer starts.
                long milliInFuture = timeRemaining;

                // Cancels any timer still alive, for example one that has not yet seen the pause
                // flag, so that two timers never tick at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer. The progress divisor still uses
                // the full duration, so the bar continues from where it stopped instead of
                // refilling.
                countDownTimer = new CountDownTimer(milliInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String textoACanta = ejercicioName;
                            ttsManager.initQueue(textoACanta);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P10.this , M10.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                }.start();

            }
        });

        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            // Pause only sets the flag, stops the gif and optionally speaks; timeRemaining keeps
            // the value to resume from.
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textoACanta = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textoACanta);
                }
            }
        });

        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            // Both flags are set so the running timer cancels on its next tick. finish() closes
            // only this activity, unlike finishAffinity in onFinish.
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textoACanta = ejercicio0Name;
                    ttsManager.initQueue(textoACanta);
                }
                Intent intent = new Intent(P10.this , M9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            // Skips ahead to M10 early and announces ejercicioName, as the end of the timer does.
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textoACanta = ejercicioName;
                    ttsManager.initQueue(textoACanta);
                }
                Intent intent = new Intent(P10.this , M10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        mInterstitialAd = new InterstitialAd(getApplicationContext());

        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Each time an interstitial is closed, a new one is requested, so a later exit can show
        // one again.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // The first load happens at the end of onCreate, before the user can reach the exit
        // button.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Also runs on the first start; resumeOnStart is false then, so only the gif starts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replays the continue button, which rebuilds the timer from timeRemaining and speaks
            // the resume prompt when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running count is auto-resumed; if the user had paused or left, resumeOnStart
        // stays false. countDownTimer is non-null here because onCreate always builds one.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave directly: it opens the exit dialog and pauses, as the close button does.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina salir = new DialogCerrarRutina(P10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called only when the monthlyId flag is false.
     */
    private void setUpBottomBanner() {
        final String deviceId = DEVICE_ID;
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(deviceId).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdClosed() {
            }

            public void onAdLoaded() {
            }
        });
    }

    /**
     * The banner follows the activity's lifecycle: resume, pause and destroy are forwarded
     * whenever the view exists.
     */
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Used both at creation and after each close, so the interstitial is reloaded before its next
     * show.
     */
    private void requestNewInterstitial() {
        final String deviceId = DEVICE_ID;
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(deviceId).build();
        mInterstitialAd.loadAd(adRequest);
    }
}
