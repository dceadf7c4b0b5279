/*
 * Runs a timed rest screen between exercises: it plays the next exercise's GIF from assets, counts
 * down 70 seconds and then opens MainActivity4, or opens MainActivity3 or MainActivity4 early from
 * the arrow buttons. All the timers and click handlers share isPaused, isCanceled and
 * timeRemaining. Handlers halt the countdown by setting a flag that the running timer checks on
 * each tick, and the continue button rebuilds a timer from timeRemaining. onStop and onStart use
 * resumeOnStart to pause and restart a running countdown. Subscription flags in a private
 * preferences file decide whether the banner ad is loaded and whether the interstitial ad is shown
 * on exit.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.Clase13ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_1.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_4 extends AppCompatActivity {

    /**
     * Registered as a test device on every ad request built in this class, both for the banner and
     * for the interstitial.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Name of the private preferences file that holds the subscription flags. It is separate from
     * the default preferences, which are read for the sound and voice switches.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Exercise data fixed in onCreate. ejercicio0Name is spoken when moving back with the left
     * arrow, and ejercicioName when the countdown ends or when moving forward.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Rest length in seconds, also used as the base of the divisor for the progress value on each
     * tick.
     */
    private int duration;
    private TTSManager ttsManager = null;

    /**
     * Shared by every click handler and both timers: setting either flag makes the running timer
     * cancel itself on its next tick, at most 100 ms later. isCanceled also stops onStop from
     * arranging an automatic restart.
     */
    private boolean isPaused = false, isCanceled = false;
    /**
     * Last millisUntilFinished seen by a running tick. The continue button starts a new timer from
     * this value, so it is the state that carries the countdown across a pause.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running timer, so that onStart resumes it once.
     */
    private boolean resumeOnStart = false;

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    /**
     * Opens PREF_FILE in private mode (0) through the application context.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // Ejercicio actual
        ejercicio0Name = getResources().getString(R.string.man_m1_22);
        ejercicioName = getResources().getString(R.string.man_m1_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_1);
        ejercicioGif = "man_m1_1.gif";
        ejercicioVideo = "aVGlkS5OG_o";

        /* Objetos */
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The GIF is read whole from assets into memory before it plays. If the asset cannot
            // be opened, the view stays empty and the rest of the screen still works.
            final byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejer1 = (ImageView) findViewById(R.id.ejer4);
        ejer1.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colours with the red colour resource.
        ejer1.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_01);

        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout lay = (LinearLayout) findViewById(R.id.info);

        // Opening the detail screen pauses the countdown. Because isPaused is already set when
        // onStop runs, no resume is arranged, so on return the countdown waits for the continue
        // button.
        lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent(Pause_4.this, DetailActCls.class);

                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", gif);
                i.putExtra("video", video);

                startActivity(i);
            }
        });

        // Bottom Banner

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here: when it is true the banner is hidden whatever the
        // other two flags hold; otherwise an ad is loaded into it.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        TextView text2 = (TextView) findViewById(R.id.textPausa);
        text2.setText(R.string.preparate);

        // Tiempo de pausa
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The rest time is a fixed 70 seconds here. The default shared preferences are read only
        // for the "pito" and "voz" switches, and both count as on when unset.
        final String pausa = "70";
        duration = Integer.parseInt(pausa);
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn mirrored as it empties.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // int arithmetic gives 70 * 1000 = 70000 ms, well inside int range, before widening to
        // long.
        final long timeCountInMilliSeconds = duration * 1000;

        // Button info
        ImageView btn1 = (ImageView) findViewById(R.id.buttonInfoClases);
        btn1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoGiantSet ls = new DialogInfoGiantSet(Pause_4.this);
            }
        });

        // Comienzo de Rutina
        countDownTimer = new CountDownTimer(timeCountInMilliSeconds, 100) {

            public void onTick(long millisUntilFinished) {

                if (isPaused || isCanceled) {
                    // cancel the timer
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps remaining milliseconds to a value from 100 down to 0. With duration 70
                    // the divisor is 700, so 70000 ms gives 100, 35000 ms gives 50 and 699 ms
                    // gives 0. The seconds text is truncated as well: 69900 ms shows 69.
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);
                    // to get remaining time
                    timeRemaining = millisUntilFinished;
                }
            }

            // Plays the whistle and announces the next exercise according to the switches, then
            // opens MainActivity4 without a transition. finishAffinity closes this activity
            // together with those below it in the task that share its affinity.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }
                progressBar.setProgress(0);
                Intent i = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finishAffinity();
            }

        }.start();

        // Button Close
        ImageView btn3 = (ImageView) findViewById(R.id.buttonClose);
        btn3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Constructing the dialog shows it. The countdown is halted here and, if the
                // dialog is dismissed without leaving, it stays halted until the continue button
                // is pressed.
                DialogCerrarRutina ls = new DialogCerrarRutina(Pause_4.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Button Compartir
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Pauses before handing a plain-text message to the system chooser.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });

        // Button Continuar
        ImageView btn4 = (ImageView) findViewById(R.id.continuar);
        btn4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The spoken cue comes first. The flags are cleared before the new timer starts,
                // so its first tick does not cancel it.
                if (sharedPref.getBoolean("voz", true)) {
                    String name = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(name);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long remainingTime = timeRemaining;

                // The old timer is cancelled explicitly so that repeated taps do not leave two
                // timers writing the shared fields and both opening the next exercise.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from the last recorded remaining time. For example, paused at 41300 ms,
                // it shows about 41 and a progress of 59 on its first ticks.
                countDownTimer = new CountDownTimer(remainingTime, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            // cancel the timer
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);
                            // to get remaining time
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Same finish path as the first timer: whistle, announcement, then
                    // MainActivity4.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String name = ejercicioName;
                            ttsManager.initQueue(name);
                        }
                        progressBar.setProgress(0);
                        Intent i = new Intent(Pause_4.this, MainActivity4.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                }.start();
            }
        });

        // Button Pausa
        ImageView btn5 = (ImageView) findViewById(R.id.pausa);
        btn5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The GIF stops at once, and the timer stops on its next tick.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String name = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(name);
                }
            }
        });

        // Button Left
        ImageView btn7 = (ImageView) findViewById(R.id.left);
        btn7.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Both flags are set so that the running timer cancels itself on its next tick,
                // instead of opening MainActivity4 after this screen has moved on.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicio0Name;
                    ttsManager.initQueue(name);
                }

                Intent i = new Intent(Pause_4.this, MainActivity3.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finish closes just this activity, unlike finishAffinity at the end of the
                // countdown.
                finish();
            }
        });

        // Button Right
        ImageView btn8 = (ImageView) findViewById(R.id.right);
        btn8.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Skips the rest of the pause and goes straight to MainActivity4, announcing the
                // same name as the end of the countdown.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }

                Intent i = new Intent(Pause_4.this, MainActivity4.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Ads

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each time the interstitial closes, a new one is requested so that the exit path has one
        // to show again.
        mInterstitialAd.setAdListener(new AdListener() {
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // The first load starts during creation, before the user can reach the exit dialog.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible, even while the countdown stays
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button, so the cue, the flag reset and the new timer
            // all come from one place.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a timer that is actually running is interrupted and marked for resume. A paused or
        // cancelled one is left as the user set it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog and pauses, instead of closing the screen.
        DialogCerrarRutina ls = new DialogCerrarRutina(Pause_4.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void requestNewInterstitial() {

        // Builds a fresh request on each call, because each load needs its own request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);

    }

    /**
     * Loads the banner and attaches a listener whose callbacks do nothing.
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

    @Override
    public void onResume() {
        super.onResume();

        // The banner follows the activity's lifecycle: it is resumed here, paused in onPause and
        // destroyed in onDestroy.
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

    public boolean getSubscribeItemValueFromPref(String ITEM_KEY) {
        boolean value;
        // Returns false when the key has never been saved, so a missing flag counts as not
        // subscribed.
        value = getPreferenceObject().getBoolean(ITEM_KEY, false);

        return value;
    }

    public void saveSubscribeItemValueToPref(String ITEM_KEY, boolean value) {
        // commit writes synchronously, and its boolean result is discarded.
        getPreferenceEditObject().putBoolean(ITEM_KEY, value).commit();
    }

    /**
     * Exit confirmation dialog. Building an instance shows it, and the callers do not keep the
     * reference.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it just like the close
            // button, which leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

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
                    // Opens Clase13ActivityEntreno1 and shows the interstitial unless the monthly
                    // flag is set, then stops the timer and finishes this activity.
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno1.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Stops the countdown at its next tick so it cannot open the next exercise
                    // after leaving; the dialog is then dismissed and this activity finished.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves isPaused set, so the user resumes with the continue
                    // button.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

}
