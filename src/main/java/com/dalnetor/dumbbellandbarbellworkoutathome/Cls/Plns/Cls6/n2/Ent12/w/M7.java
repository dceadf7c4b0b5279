/*
 * Runs one timed exercise screen: it shows the exercise's title and looping GIF, counts down a
 * fixed number of seconds with a progress bar and text, and then moves on to the next screen. The
 * countdown is a CountDownTimer that can be paused and resumed. The isPaused and isCanceled flags
 * are shared by the click handlers, the lifecycle callbacks and every timer instance, and the
 * timer stops itself on its next tick once either is set; timeRemaining holds the point to resume
 * from. When the countdown ends, or the arrow buttons are pressed, the screen optionally speaks or
 * whistles, starts P8 or P7 and finishes itself. Banner and interstitial ads are shown only when
 * none of the three subscription flags in the private preference file is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent12.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent12.Clase6Nivel2Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent12.DialogInfoClases6Nivel2Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent12.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent12.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M7 extends AppCompatActivity {
    /**
     * Exercise data set once in onCreate and captured by the info, arrow and finish handlers;
     * ejercicioNext is only ever spoken, never used to navigate.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    /**
     * Countdown length in seconds; the timers use it in milliseconds (duration * 1000) and as the
     * progress divisor (duration * 10).
     */
    private int duration;
    private InterstitialAd mInterstitialAd;
    private TTSManager ttsManager = null;
    /**
     * Set by the pause button, the dialogs, the info and detail screens, onStop and the arrow
     * buttons, and cleared only by the resume button; a running timer cancels itself on the next
     * tick after this becomes true.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left for good, by an arrow button or the dialog's exit button,
     * so that onStop does not arrange an automatic resume.
     */
    private boolean isCanceled = false;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    /**
     * Reads the private preference file that holds the subscription flags, which is separate from
     * the default preferences in sharedPref that hold the sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }
    /**
     * Returns false when the key was never saved, so a user with no stored flag counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) { return getPreferenceObject().getBoolean(key, false); }
    /**
     * commit writes synchronously, so the value is on disk before this returns.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key,value).commit();
    }

    /**
     * Milliseconds left at the last tick shown; stays 0 until the first tick and is where the
     * resume button restarts the countdown.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, and consumed by onStart to resume it
     * automatically.
     */
    private boolean resumeOnStart = false;
    private ProgressBar progressBar;

    private TextView textView;
    private GifImageView gifImageView;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Opening the info dialog pauses the countdown, and nothing here restarts it on close, so
        // the user resumes with the resume button.
        ImageView imageViewInfoClase6Nivel2Entreno12 = findViewById(R.id.buttonInfoClases);
        imageViewInfoClase6Nivel2Entreno12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno12(M7.this);
            }
        });


        // The name and description come from string resources, while the GIF file name and video
        // id are fixed values for this exercise.
        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";
        ejercicioNext = getResources().getString(R.string.z37);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        TextView textViewTitle = (TextView) findViewById(R.id.titulo);
        textViewTitle.setText(ejercicioName);

        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        // The GIF is read from the assets folder into a byte array and handed to the view whole;
        // if the asset cannot be read, the view is left without an animation and the screen
        // carries on.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView imageEjercicios7 = findViewById(R.id.ejer7);
        imageEjercicios7.setImageResource(R.drawable.ic_tool_8);


        LinearLayout viewInfoActEjercicio = findViewById(R.id.info);
        // Opening the detail screen sets isPaused, so onStop does not set resumeOnStart and the
        // countdown stays paused on return until resume is pressed.
        viewInfoActEjercicio.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(M7.this, DetailActCls.class);
                i.putExtra("titulo", title);
                i.putExtra("desc", description);
                i.putExtra("gif", gifName);
                i.putExtra("video", videoId);
                startActivity(i);
            }
        });

        // The voice ("voz") and whistle ("pito") settings are read from the default preferences;
        // both default to on.
        sharedPref =  PreferenceManager.getDefaultSharedPreferences(this);
        int serie;
        serie = Integer.parseInt("40");
        // With 40 seconds, the first timer runs 40000 ms and the progress divisor is 400.
        duration = serie;

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner; only when all are false is an
        // ad requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        final ImageView imageViewContinuar = findViewById(R.id.continuar);
        final ImageView imageViewPausa = findViewById(R.id.pausa);
        // Resumes by cancelling any current timer and building a new one from timeRemaining,
        // because a cancelled CountDownTimer cannot be continued. Both flags are cleared first,
        // since the new timer would otherwise cancel itself on its first tick.
        imageViewContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Copied before the old timer is cancelled, so the new timer starts from the last
                // value shown.
                long temp = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(temp, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pause and cancel work through flags. The first tick after a flag is set
                        // cancels the timer, at most about 100 ms later. timeRemaining keeps the
                        // last value shown, and the resume button starts from there.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The progress is the percentage of time left: with duration 40, 20000
                            // ms left gives 20000 / 400 = 50, and the full 40000 ms gives 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        };
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // Resuming also speaks a cue when the voice setting is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }
            }
        });
        // Only sets the flag, so the running timer stops at its next tick, up to about 100 ms
        // later, and timeRemaining keeps that tick's value.
        imageViewPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
                isPaused = true;
            }
        });

        ImageView imageViewIzquierda = findViewById(R.id.left);
        ImageView imageViewDerecha = findViewById(R.id.right);
        // Setting both flags stops the timer's ticks and keeps onStop from setting resumeOnStart
        // while this screen finishes; the cue speaks "pausa" plus this exercise's own name before
        // P7 is opened.
        imageViewIzquierda.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String clase6Nivel2Entreno12_ejercicioAnterior = ejercicioName;
                    ttsManager.initQueue(pausa + clase6Nivel2Entreno12_ejercicioAnterior);
                }
                Intent intent = new Intent(M7.this, P7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        // Works like the left arrow but opens P8 and announces ejercicioNext, the same path the
        // countdown takes when it ends.
        imageViewDerecha.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String clase6Nivel2Entreno12_EjercicioSiguiente = ejercicioNext;
                    ttsManager.initQueue(pausa + clase6Nivel2Entreno12_EjercicioSiguiente);

                }
                Intent intent = new Intent(M7.this, P8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // The finish dialog pauses the countdown; choosing to continue only dismisses the dialog,
        // so the user must press resume afterwards.
        final ImageView imageViewCerrar = findViewById(R.id.buttonClose);
        imageViewCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(M7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView imageViewCompartir = findViewById(R.id.buttonShare);
        imageViewCompartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes it shrink from the other side as the progress value
        // drops.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // The TTS manager is created here, after the listeners are set but before any of them can
        // run, because they only use it when clicked.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The first countdown starts right away at the full length and uses the same flag check
        // and finish path as the timer the resume button builds.
        long temp = duration * 1000;
        countDownTimer = new CountDownTimer(temp, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                };
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        // The interstitial is created with the application context; it is loaded here and shown
        // only from the finish dialog's exit button.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each time the interstitial is closed a new one is requested, so a loaded ad is ready for
        // the next show.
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
        // On the first start resumeOnStart is still false, so the timer already running from
        // onCreate is left alone; after onStop it resumes by clicking the resume button itself.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked to resume; a countdown the user had already paused
        // stays paused when the screen comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * The back button opens the finish dialog instead of leaving the screen, and pauses as the
     * close button does.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(M7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called by whichever timer reaches its end without being cancelled; it sets the bar to 0,
     * optionally whistles and speaks the next exercise, then replaces this screen with P8 without
     * an animation.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String clase6Nivel2Entreno12_EjercicioSiguiente = ejercicioNext;
            ttsManager.initQueue(pausa + clase6Nivel2Entreno12_EjercicioSiguiente);

        }
        Intent intent = new Intent(M7.this, P8.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Loads the bottom banner; the AdRequest includes DEVICE_ID as a test device, and the
     * listener's callbacks do nothing.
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
     * Builds a new AdRequest with the same test device each time and loads it into the single
     * interstitial instance.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * The constructor builds and shows the dialog itself, so callers only need to create the
     * object; the instance is not kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialogCerrarRutina = new Dialog(context);
            dialogCerrarRutina.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogCerrarRutina.setCancelable(true);
            dialogCerrarRutina.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogCerrarRutina.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView imageViewCerrar = dialogCerrarRutina.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialogCerrarRutina.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialogCerrarRutina.findViewById(R.id.buttonContinuar);

            imageViewCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogCerrarRutina.dismiss();
                }
            });
            // Exits the routine: finishAffinity closes this screen and the ones below it in the
            // task, and then the routine's overview screen is started fresh.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishAffinity();
                    startActivity(new Intent(M7.this.getApplicationContext(), Clase6Nivel2Entreno12.class));

                    // Subscribers of any plan get no interstitial
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                    } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    } else {
                        mInterstitialAd.show();
                    }
                    // Set after leaving so that onStop, which runs as this screen closes, does not
                    // mark the countdown to resume.
                    isCanceled = true;
                }
            });
            // Continuing only closes the dialog; the countdown stays paused until the resume
            // button is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogCerrarRutina.dismiss();
                }
            });
            dialogCerrarRutina.show();
        }
    }

}
