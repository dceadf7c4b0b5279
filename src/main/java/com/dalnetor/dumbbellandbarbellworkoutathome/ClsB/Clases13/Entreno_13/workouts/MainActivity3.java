/*
 * Runs one timed exercise screen of a workout: it shows the exercise title and a looping GIF read
 * from assets, counts down 35 seconds on a progress bar and a seconds label, and then moves on to
 * a rest screen. The pause, resume, skip, info, share and close controls steer two shared flags,
 * isPaused and isCanceled, which the running timer checks on each tick to stop itself. Resuming
 * builds a fresh timer from the last remaining time. Spoken cues go through TTSManager and a
 * whistle through SoundPool, each switched by a default-preference flag. Ads appear unless a
 * subscription flag kept in a separate preference file is set, and onStop/onStart pause a running
 * countdown and start it again.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_13.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_13.Clase13ActivityEntreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_13.DialogInfoClase9Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_13.pause.Pause_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_13.pause.Pause_4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {
    private TTSManager ttsManager = null;
    /**
     * Set by the pause, info, share, close, back and skip actions. The live timer sees it on its
     * next tick and cancels itself, so setting it is enough to stop the count.
     */
    private boolean isPaused = false;
    /**
     * Set by the skip buttons and the dialog's exit button, and cleared again by continuar.
     * Together with isPaused it decides in onStop whether a restart is scheduled.
     */
    private boolean isCanceled = false;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds. It sets both the total milliseconds and the divisor that turns
     * remaining time into progress.
     */
    private int duration;
    /**
     * Milliseconds left as of the last tick that ran unpaused. It is the starting length of the
     * timer that continuar builds.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was still running, so that onStart can restart it.
     */
    private boolean resumeOnStart = false;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    private GifImageView gifImageView;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    String ejercicioNext;

    // The name of our shared preferences file.
    public static final String PREF_FILE = "MyPrfDB";

    //TEST DEVICE

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    // Returns the application's SharedPreferences object.
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE. This file holds the subscription flags, apart from the
        // default preferences that hold the voice and whistle settings read through sharedPref.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    // Returns a SharedPreferences.Editor object for making changes to preferences.
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);

        return pref.edit();
    }

    /**
     * Retrieves the state of a subscription from storage.
     *
     * @param subscriptionId the identifier of the subscription
     * @return {@code true} if the item was subscribed to, {@code false} otherwise
     */
    public boolean getSubscribeItemValueFromPref(String subscriptionId) {
        // A key that was never saved counts as not subscribed.
        return getPreferenceObject().getBoolean(subscriptionId, false);
    }

    /**
     * Saves the new state of a subscription to storage.
     *
     * @param subscriptionId the identifier of the subscription
     * @param newValue       the new state of the subscription
     */
    public void saveSubscribeItemValueToPref(String subscriptionId,
                                             boolean newValue) {
        // commit() writes synchronously, and its boolean result is not checked.
        getPreferenceEditObject().putBoolean(subscriptionId, newValue).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // The exercise texts, GIF asset name and video id are fixed here. They feed both this
        // screen and the extras sent to the detail screen.
        ejercicioName = getResources().getString(R.string.man_m2_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_1);
        ejercicioGif = "man_m2_1.gif";
        ejercicioVideo = "EsdA3JnQwq8";
        // Name of the following exercise, spoken when moving forward to the Pause_4 rest screen.
        ejercicioNext = getResources().getString(R.string.barra_m2_12);

        // imagen clase
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_09);

        // bot√≥n ejercicio
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory, because the view takes its frames as a byte
            // array.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        // Copied into final locals so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ((ImageView) findViewById(R.id.ejer3)).setImageResource(R.drawable.ic_tool_8);

        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The timer stops on its next tick. When this screen comes back, onStop found
                // isPaused already true, so no automatic restart happens and the user must press
                // continuar.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent_vtp_act = new Intent(MainActivity3.this, DetailActCls.class);
                intent_vtp_act.putExtra("titulo", titulo);
                intent_vtp_act.putExtra("desc", desc);
                intent_vtp_act.putExtra("gif", gif);
                intent_vtp_act.putExtra("video", video);
                MainActivity3.this.startActivity(intent_vtp_act);
            }
        });

        // Default preferences hold "voz" (spoken cues) and "pito" (whistle). Both read as true
        // when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);


        int time = 35;
        // Converts 35 to a String and back, so duration stays 35 seconds and the first timer runs
        // 35000 ms.
        duration = Integer.parseInt(String.valueOf(time));

        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Only the constructor is called, and the object is not kept.
                DialogInfoClase9Entreno6 cdd = new DialogInfoClase9Entreno6(MainActivity3.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // When the monthly flag is set the banner is hidden; the nested checks only hide it again.
        // In every other case a banner ad is requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else setUpBottomBanner();

        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Read before cancelling, because the old timer cannot change it once stopped.
                long temp = timeRemaining;
                // Stops any earlier timer that has not yet seen isPaused on a tick. Since the
                // flags were just cleared, it would otherwise keep counting beside the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(temp, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration * 10 is 350, so 35000 ms left gives 100, 17500 ms gives 50,
                            // and the value falls toward 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // update timeRemaining
                        } else {
                            // A paused or cancelled timer stops itself here, leaving timeRemaining
                            // at the last unpaused tick.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // The resume phrase is spoken only when the voice setting is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String unpause = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(unpause);
                }
            }
        });

        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }

                // Set after queuing speech. The countdown halts at the timer's next tick, which
                // comes at most one 100 ms interval later.
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the timer stops and onStop does not schedule a restart
                // while this screen finishes.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String exercise_name = ejercicioName;
                    ttsManager.initQueue(pausa + exercise_name);
                }

                // Opens Pause_3 with no transition animation. finish() removes this screen, so
                // Back from the rest screen does not return here.
                Intent intent = new Intent(MainActivity3.this, Pause_3.class);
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
                    // Announces the following exercise, the same cue spoken when the countdown
                    // ends on its own.
                    String exercise_name = ejercicioNext;
                    ttsManager.initQueue(pausa + exercise_name);
                }

                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the exit confirmation and pauses the countdown. Dismissing the dialog
                // leaves it paused until continuar is pressed.
                DialogCerrarRutina cdd = new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Share button ..
        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a fixed plain-text link through a chooser. The countdown stays paused
                // afterwards.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn mirrored while its value falls from 100 to 0.
        progressBar.setRotation((float) (180));
        textView = (TextView) findViewById(R.id.timer);

        // Setup TTS
        // Create a TTSManager object and initialize it inside this activity
        ttsManager = new TTSManager();
        // Set up after the listeners are registered. Those listeners can only run once onCreate
        // has returned, by which point ttsManager is set.
        ttsManager.init(this);

        // Start the countdown
        long millis = duration * 1000;
        // The same tick logic as in continuar, started from the full 35000 ms with a 100 ms
        // interval argument.
        countDownTimer = new CountDownTimer(millis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // update timeRemaining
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

        boolean isLoaded = mInterstitialAd.isLoaded();
        // A fresh ad is requested after each close, so one can be ready the next time the exit
        // button is used.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // First interstitial load, made as the screen opens.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF is restarted every time the screen becomes visible, even while the countdown is
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continuar handler. It rebuilds the timer from timeRemaining and speaks
            // the resume cue when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for restart. One the user paused stays paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly as well as flagged, so no tick runs while the screen is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit confirmation instead of leaving, and pauses the countdown.
        DialogCerrarRutina cdd = new DialogCerrarRutina(MainActivity3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Setup cuadro dialogo cerrar rutina
    private class DialogCerrarRutina {
        // Context.
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside the dialog dismisses it, just like the close and continue buttons,
            // and leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This opens the class screen; the dialog is dismissed and this activity
                    // finished at the end.
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno13.class));
                    // The interstitial is shown only when the monthly flag is false. With that
                    // flag set, the nested checks have no effect.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) ;
                        } else ;
                    } else mInterstitialAd.show();

                    // Marked as cancelled before finish(), so onStop does not schedule a restart
                    // for a closing screen.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void onCountdownFinish() {
        // The last tick can leave a small value on the bar, so it is zeroed explicitly here.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            // The whistle plays only when the "pito" setting is on, which is the default.
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String exercise_name = ejercicioNext;
            ttsManager.initQueue(pausa + exercise_name);
        }

        // The forward skip and the natural end both lead to Pause_4, without animation.
        Intent intent = new Intent(MainActivity3.this, Pause_4.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish(); // Finish only if countdown is finished
    }

    // When setup bottom banner
    private void setUpBottomBanner() {
        // Registers the fixed DEVICE_ID as a test device on every banner request.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so loading and closing the banner trigger nothing here.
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
        // Forwards the lifecycle to the banner. The null check covers the ordering around
        // onCreate, where the banner is looked up.
        if (mBottomBanner != null) mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the banner's resources when the activity is destroyed.
        if (mBottomBanner != null) mBottomBanner.destroy();
    }

    // Request new interstitial on TestDevice
    private void requestNewInterstitial() {
        // Built the same way as the banner request, with the same test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }
}
