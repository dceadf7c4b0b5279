/*
 * Runs one timed exercise step of a workout. It shows the exercise title and a looping GIF read
 * from assets, counts down 20 seconds with a number and a progress bar, and then opens P7. The
 * countdown is a CountDownTimer ticking every 100 ms. The isPaused and isCanceled flags are shared
 * by every button, the lifecycle callbacks and both timer instances, and a tick that sees either
 * flag set cancels its own timer. Resuming builds a fresh timer from timeRemaining, the last value
 * stored by a running tick. Spoken cues and a whistle follow the "voz" and "pito" settings, and a
 * bottom ad banner is loaded unless the monthly subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent10.w;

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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent10.C5N3E10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent10.DialogInfoClases5Nivel3Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent10.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent10.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M6 extends AppCompatActivity {
    /**
     * Private preferences file that holds the subscription flags; the voice and whistle settings
     * are read from the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences sharedPref;
    /**
     * Length of the step in seconds, also the base of the progress divisor used in each tick.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Does not stop the timer at once: the running timer cancels itself on its next tick, at most
     * about 100 ms later.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving this step, so a timer that is still ticking cancels itself instead of
     * updating views or timeRemaining.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the continue button restarts from
     * this value. It stays 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupts a running countdown, so onStart restarts it exactly
     * once.
     */
    private boolean resumeOnStart = false;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioName;
    String ejercicioVideo;
    String ejercicioNext;

    private GifImageView gifImageView;
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String key) {
        // Missing keys read as false, so a user with no stored subscription is treated as
        // unsubscribed.
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously, so the flag is stored before this method returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView infoButton = (ImageView) findViewById(R.id.buttonInfoClases);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing here halts the timer at its next tick; closing the info dialog does not
                // resume it, only the continue image does.
                isPaused = true;
                DialogInfoClases5Nivel3Entreno10 m = new DialogInfoClases5Nivel3Entreno10(M6.this);
            }
        });

        ejercicioName = (getResources().getString(R.string.z73));
        ejercicioDesc = (getResources().getString(R.string.Desc_z73));
        ejercicioGif = ("z73.gif");
        ejercicioVideo = ("CfPpScpPQVc");
        ejercicioNext = (getResources().getString(R.string.z102));
        final ImageView ejercicio1 = (ImageView) findViewById(R.id.image);
        ejercicio1.setImageResource(R.drawable.clases_05);
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // If the GIF cannot be opened, the view stays without animation and the countdown still
        // starts below.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        // Final copies so the anonymous click listener can capture them for the detail screen.
        final String titulo_5 = ejercicioName;
        final String descripcion_5 = ejercicioDesc;
        final String gif_5 = ejercicioGif;
        final String video_5 = ejercicioVideo;
        final ImageView ejercicio6 = (ImageView) findViewById(R.id.ejer6);
        ejercicio6.setImageResource(R.drawable.ic_tool_8);
        LinearLayout infoVideo = (LinearLayout) findViewById(R.id.info);
        infoVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent detail = new Intent(M6.this, DetailActCls.class);
                detail.putExtra("titulo", titulo_5);
                detail.putExtra("desc", descripcion_5);
                detail.putExtra("gif", gif_5);
                detail.putExtra("video", video_5);
                startActivity(detail);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("20");
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // When the monthly key is true the banner is hidden; when it is false the ad request is
        // built and loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner(); // Setup Bottom-Banner
        }
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The old timer is cancelled before it is replaced, so two timers never drive the
                // views at once; e.g. paused at 12,300 ms, the new timer shows 12 and progress 61.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration * 10 is 200 for 20 seconds, so progress falls from 100 to
                            // 0; e.g. 15,000 ms left gives 75, and the text shows 15.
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
                };
                countDownTimer.start();
                // "voz" defaults to true, so cues are spoken unless the setting was turned off.
                if (sharedPref.getBoolean("voz", true)) {
                    String tss = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(tss);
                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only sets the flag; the timer cancels itself on its next tick and timeRemaining
                // keeps the last shown value.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String tss = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(tss);
                }
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the running timer cancels itself on its next tick instead
                // of updating this screen after it hands off to P6.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String tts = getResources().getString(R.string.pausa);
                    String tts1 = ejercicioName;
                    ttsManager.initQueue(tts + tts1);
                }
                Intent left = new Intent(M6.this, P6.class);
                startActivity(left);
                // Zero resource ids turn off the transition animation, and finish removes this
                // step from the back stack so Back does not return to it.
                overridePendingTransition (0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Works like the left handler but announces the next exercise and opens P7, the
                // same target as a finished countdown.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String tts = getResources().getString(R.string.pausa);
                    String tts1 = ejercicioNext;
                    ttsManager.initQueue(tts + tts1);
                }
                Intent right = new Intent(M6.this, P7.class);
                startActivity(right);
                overridePendingTransition (0, 0);
                finish();
            }
        });

        ImageView salir = (ImageView) findViewById(R.id.buttonClose);
        salir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows itself from its constructor; the countdown is paused while the
                // user decides.
                DialogCerrarRutina dialog = new DialogCerrarRutina(M6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent o = new Intent(Intent.ACTION_SEND);
                o.setType("text/plain");
                o.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(o, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // The bar is mirrored so it drains from the opposite side.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);
        // Created before the first timer starts; the click handlers and onCountdownFinish use it
        // and expect it to be non-null.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        final int countdownTimerDuration = duration * 1000; // Convert to milliseconds
         // The first run uses the full duration; later runs are built by the continue handler from
         // timeRemaining with the same tick logic.
         countDownTimer = new CountDownTimer(countdownTimerDuration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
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
        };
        countDownTimer.start();
    }
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared first, then the continue handler is reused to rebuild the timer from
        // timeRemaining, so the countdown resumes where onStop cut it off.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked for resumption; one the user paused
        // stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    private class DialogCerrarRutina {
        private DialogCerrarRutina(@NonNull Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or Back dismisses the dialog, which leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView close = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the step canceled so a ticking timer stops, clears this task's
                    // activities with finishAffinity, then opens C5N3E10.
                    isCanceled = true;
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N3E10.class));
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses; the countdown stays paused until the continue image is
                    // tapped.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the step; it opens the same exit confirmation and pauses the
        // countdown.
        DialogCerrarRutina dialog = new DialogCerrarRutina( M6.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }
    private void onCountdownFinish() {
            // Reached from onFinish of whichever timer is running; the whistle uses "pito", which
            // defaults to true like "voz".
            progressBar.setProgress(0);
            if (sharedPref.getBoolean("pito", true)) {
                SoundPool.playWhistle(getApplicationContext());
            }
            if (sharedPref.getBoolean("voz", true)) {
                String tss = getResources().getString(R.string.pausa);
                String tss1 = ejercicioNext;
                ttsManager.initQueue(tss + tss1);
            }
            // Always advances to P7, the same screen the right arrow opens.
            Intent right = new Intent(M6.this, P7.class);
            startActivity(right);
            overridePendingTransition(0, 0);
            finish();
        }

    // Admob
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;     //bottom Banner


    private void setUpBottomBanner() {

        // The request registers the test device id before it is built, then the banner loads it.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // The listener callbacks are empty, so loading or closing an ad does not affect the
        // countdown.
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
        // The banner exists even when hidden for subscribers, so the lifecycle calls are forwarded
        // whenever the view was found.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pausing the ad view here matches the resume call in onResume.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Destroying the ad view releases its resources along with the activity.
            mBottomBanner.destroy();
        }
    }
}
