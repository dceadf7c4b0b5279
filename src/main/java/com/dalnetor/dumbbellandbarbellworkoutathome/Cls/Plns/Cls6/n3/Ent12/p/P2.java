/*
 * Runs a 55-second countdown for a single exercise, shows the exercise's looping GIF, and then
 * moves on to M2. A CountDownTimer updates the seconds text and the progress bar, and it reads the
 * shared isPaused and isCanceled flags. Pausing only sets a flag, and the running timer cancels
 * itself on its next tick. Resuming builds a new timer from the last saved timeRemaining. onStop
 * and onStart reuse this path by pausing a running countdown and later replaying the play button.
 * Subscription flags in a private preferences file decide whether ads appear, and default
 * preferences switch the whistle and spoken cues.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent12.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent12.Clase6Nivel3Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent12.DialogInfoClases6Nivel3Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent12.w.M1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent12.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P2 extends AppCompatActivity {

    /**
     * Passed as the test device id in every AdRequest built here, for both the banner and the
     * interstitial.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private ProgressBar progressBar;
    /**
     * Length of the full countdown in seconds. It sets the first timer's length and is the divisor
     * for every progress percentage, including after a resume.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Name of the private preferences file that holds the subscription flags. It is separate from
     * the default preferences that hold the "pito" and "voz" switches.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Set by any action that should halt the countdown. The timers check it on each tick and
     * cancel themselves, so it only takes effect on the next 100 ms tick.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen through a skip or the exit dialog. Only the play button clears
     * it, along with isPaused.
     */
    private boolean isCanceled = false;

    /**
     * Last value of millisUntilFinished seen while the timer was running. The play button restarts
     * from this value, so it must only be written while the timer is actually counting.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart resumes the countdown
     * only in that case.
     */
    private boolean resumeOnStart = false;

    String ejercicio0Name, ejercicioGif, ejercicioVideo, ejercicioDesc, ejercicioName;

    private GifImageView gifImageView;

    private  InterstitialAd mInterstitialAd;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Reads a subscription flag from the private file. A missing key counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String id) {
        return getPreferenceObject().getBoolean(id, false);
    }

    /**
     * Writes with commit(), so the value is on disk before the call returns.
     */
    public void saveSubscribeItemValueToPref(String id, boolean value) {
        getPreferenceEditObject().putBoolean(id, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoClase = findViewById(R.id.buttonInfoClases);

        infoClase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                isPaused = true;

                // Only constructing the dialog object is needed here. The countdown stays paused
                // until the play button is pressed.
                DialogInfoClases6Nivel3Entreno12 dialogInfoClases6Nivel3Entreno12 = new DialogInfoClases6Nivel3Entreno12(P2.this);
            }
        });

        // Spoken when skipping left to M1. ejercicioName is spoken when moving forward to M2.
        ejercicio0Name = getResources().getString(R.string.z11);

        ejercicioName = getResources().getString(R.string.z15);
        ejercicioDesc = getResources().getString(R.string.Desc_z15);
        ejercicioGif = "z15.gif";
        ejercicioVideo = "SzlE8B9SV6U";

        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        TextView titulo1 = findViewById(R.id.titulo);
        titulo1.setText(titulo);

        gifImageView = findViewById(R.id.gifImageView);

        // Reads the whole asset into memory for GifImageView. An IOException is swallowed, so
        // setup continues without an animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(gif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer = findViewById(R.id.ejer2);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageClases = findViewById(R.id.image);
        imageClases.setImageResource(R.drawable.clases_06);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                isPaused = true;

                Intent intent = new Intent(P2.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // A subscriber to any of the three plans gets a hidden banner and no ad load. Only
        // non-subscribers reach setUpBottomBanner.
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Any active subscription hides the banner
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Default preferences hold the "pito" (whistle) and "voz" (voice) switches. Both are read
        // with a default of true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(P2.this);
        duration = Integer.parseInt("55");

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees mirrors its fill direction. As the progress value falls,
        // the bar empties from the opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Counts down 55000 ms with 100 ms ticks. The same tick and finish logic is repeated in
        // the timer that the play button creates.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Remaining time as a percentage of the full duration
                    int i = (int) (millisUntilFinished / (duration * 10));
                    // Example: at 27500 ms left, 27500 / (55 * 10) = 50. At the start, 55000 / 550
                    // = 100, which matches the bar's default maximum of 100.
                    progressBar.setProgress(i);
                    timeRemaining = millisUntilFinished;
                } else {
                    // The timer stops itself here instead of being stopped by the pause handler.
                    // timeRemaining keeps the value from the last running tick.
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    final String ejercicioName = P2.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }
                progressBar.setProgress(0);

                // finishAffinity closes this activity and those below it with the same affinity,
                // so back navigation from M2 does not return here.
                Intent intent = new Intent(P2.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Creating the dialog shows it at once, and the flag below freezes the countdown
                // while it is open.
                DialogCerrarRutina cdd = new DialogCerrarRutina(P2.this);
                gifImageView.stopAnimation();

                isPaused = true;
            }
        });

        ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        final ImageView buttonPlay = findViewById(R.id.continuar);
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cue is queued before the new timer starts, so it plays as the countdown
                // resumes.
                if (sharedPref.getBoolean("voz", true)) {
                    final String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

                gifImageView.startAnimation();

                isPaused = false;

                isCanceled = false;

                // Resume the countdown from where it was paused
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Any earlier timer is cancelled above so that two timers never update the view
                // together. The new one starts from timeRemaining, but the percentage still
                // divides by the full duration. Example: resuming at 30000 ms shows 30000 / 550 =
                // 54.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int x = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(x);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String ejercicioName = P2.this.ejercicioName;
                            ttsManager.initQueue(ejercicioName);
                        }

                        progressBar.setProgress(0);

                        Intent skip = new Intent(P2.this, M2.class);
                        startActivity(skip);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                // Only the flag is set. The timer cancels itself on its next tick, up to 100 ms
                // later.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        ImageView skipLeft = findViewById(R.id.left);
        skipLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so that the running timer cancels itself on its next tick and
                // does not reach onFinish after this screen has gone.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String ejercicio0Name = P2.this.ejercicio0Name;
                    ttsManager.initQueue(ejercicio0Name);
                }

                Intent left = new Intent(P2.this, M1.class);
                startActivity(left);
                overridePendingTransition(0, 0);
                // Unlike onFinish, this calls finish() and not finishAffinity(), so only this
                // activity is closed.
                finish();
            }
        });

        ImageView skipRight = findViewById(R.id.right);
        skipRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String ejercicioName = P2.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }

                // Goes to the same next screen that a finished countdown opens, but without the
                // whistle.
                Intent right = new Intent(P2.this, M2.class);
                startActivity(right);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // The listener reloads the ad after each close, so a fresh interstitial is requested each
        // time one is dismissed.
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

        gifImageView.startAnimation();
        // On first launch resumeOnStart is false, so the countdown started in onCreate runs
        // untouched. After onStop interrupted it, clicking the play button rebuilds the timer from
        // timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is interrupted. A countdown the user already
        // paused stays paused when the screen comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen. It opens the exit dialog and pauses, just as the close
        // button does.
        DialogCerrarRutina cdd = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();

        isPaused = true;
    }

    /**
     * All work happens in the constructor, which builds, wires and shows the dialog. Callers only
     * need to construct it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);

            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);

            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Closes this task's stack of activities before opening the workout overview.
                    // The interstitial is shown only when no subscription flag is set.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno12.class));

                    // Subscribers get no interstitial
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                    } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                    } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    } else {
                        mInterstitialAd.show();
                    }

                    // Marks the countdown as abandoned so any timer still ticking cancels itself.
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Dismissing leaves isPaused true, so the user must press play to resume the
                    // countdown.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Assigned in onCreate. The lifecycle methods below check it for null before forwarding pause,
     * resume and destroy.
     */
    private AdView mBottomBanner;

    /**
     * Called only for users without a subscription. It loads a banner with the test device
     * attached.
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
     * Forwards the activity's lifecycle to the banner so it resumes its ad refresh.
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
     * Shared by onCreate and the close listener, so every load uses the same request settings.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
