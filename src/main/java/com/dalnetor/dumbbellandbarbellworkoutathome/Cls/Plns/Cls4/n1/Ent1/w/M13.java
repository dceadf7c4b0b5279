/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise's title and an
 * animated GIF, then counts down 35 seconds with a progress bar and a seconds readout, and moves
 * to the next screen when the count ends. The isPaused and isCanceled flags are shared between the
 * buttons, the lifecycle callbacks and the timer. The timer reads them on every tick and cancels
 * itself, and resuming starts a new timer from the saved timeRemaining. Subscription flags in a
 * private preference file decide whether the banner and interstitial ads appear, and the default
 * preferences switch the spoken cues and the whistle on or off.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent1.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent1.C4N1E1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent1.DialogInfoClases4Nivel1Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent1.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n1.Ent1.p.P14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M13 extends AppCompatActivity {

    /**
     * Name of the preference file that holds the subscription flags, separate from the default
     * preferences that hold the voice and whistle settings.
     */
    public static  final String PREF_FILE = "MyPrfDB"; //SP
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    //ADMOB
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    //SP
    private  SharedPreferences sharedPref;

    //VARIABLES
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    /**
     * Created near the end of onCreate, after the click listeners that use it are registered;
     * clicks are only delivered once onCreate has returned, so it is set by then.
     */
    private TTSManager ttsManager = null;
    /**
     * Setting this does not stop the timer at once: the next tick, at most about 100 ms later,
     * sees it and cancels the timer.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving via the arrows or the exit dialog, so a still-running timer cancels itself
     * instead of updating views of a finishing screen.
     */
    private boolean isCanceled = false;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private GifImageView gifImageView;
    /**
     * Milliseconds left as of the last tick that ran while not paused; the continue button and
     * onStart restart the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so returning to the screen resumes it,
     * while a countdown the user paused stays paused.
     */
    private boolean resumeOnStart = false;

    //SP SUBSCRIPTION
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never stored reads as false, which means not subscribed, so ads are shown.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously and blocks until the value is on disk.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking portrait avoids the activity being recreated on rotation, which would start a
        // fresh 35-second countdown and lose timeRemaining.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView imageButton = findViewById(R.id.buttonInfoClases);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opening the info dialog only pauses; nothing restarts the countdown
                // automatically, so the user resumes with the continue button.
                new DialogInfoClases4Nivel1Entreno1(M13.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z49);
        ejercicioDesc = getResources().getString(R.string.Desc_z49);
        ejercicioGif = "z49.gif";
        ejercicioVideo = "P7nsub4t6AE";
        ejercicioNext = getResources().getString(R.string.z43);

        ImageView thumb = findViewById(R.id.image);
        thumb.setImageResource(R.drawable.clases_04);

        TextView titulo0 = findViewById(R.id.titulo);
        titulo0.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // The GIF is read from the assets folder into a byte array. If the asset cannot be opened,
        // the exception is swallowed and the screen runs without an animation.
        try {
            InputStream stream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(stream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Local copies of the exercise fields, captured by the info listener below and passed as
        // extras to the detail screen.
        String finalTitulo = ejercicioName;
        String finalDesc = ejercicioDesc;
        String finalGif = ejercicioGif;
        String finalVideo = ejercicioVideo;

        ImageView img13 = findViewById(R.id.ejer13);
        img13.setImageResource(R.drawable.ic_tool_8);

        LinearLayout infoo = findViewById(R.id.info);
        infoo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M13.this, DetailActCls.class);
                intent.putExtra("titulo", finalTitulo);
                intent.putExtra("desc", finalDesc);
                intent.putExtra("gif", finalGif);
                intent.putExtra("video", finalVideo);
                startActivity(intent);
            }
        });

        // RETRIEVE SHARED PREFERENCIES
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Exercise length in seconds; it also sets the progress scale, since each unit of progress
        // is duration × 10 milliseconds.
        duration = Integer.parseInt("35");

        // ADMOB BOTTOM BANNER
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here. If it is true the banner is hidden, whatever the
        // inner checks return; if it is false, setUpBottomBanner loads an ad whatever the other
        // two flags hold.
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

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // A new timer is started from the saved remainder. For example, a pause at 17,500
                // ms resumes with 17 shown. Any earlier timer is cancelled first so two timers
                // never tick at once.
                long remainingTime = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps the remaining time to 0–100 for the bar: with duration 35 the
                            // divisor is 350, so 35,000 ms gives 100, 17,500 ms gives 50 and 349
                            // ms gives 0.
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

                // Spoken cues default to on when the "voz" setting has never been saved.
                if (sharedPref.getBoolean("voz", true)) {
                    String Continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(Continuar);
                }
            }
        });

        // BUTTON PAUSE
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing only stops the animation and sets the flag; the running timer cancels
                // itself on its next tick and keeps timeRemaining as of the tick before.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String Pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(Pause);
                }
                isPaused = true;
            }
        });

        // BUTTON LEFT
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before the new screen starts, so the old timer stops instead
                // of reaching onCountdownFinish and starting a second navigation.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicioN = ejercicioName;
                    ttsManager.initQueue(pausa + ejercicioN);
                }
                // The screen is replaced without an animation and this activity is finished, so
                // Back does not return to it.
                Intent intent = new Intent(M13.this, P13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // BUTTON RIGHT
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicioNx = ejercicioNext;
                    ttsManager.initQueue(pausa + ejercicioNx);
                }
                // Goes to the same next screen that onCountdownFinish opens, letting the user skip
                // the rest of the countdown.
                Intent intent = new Intent(M13.this, P14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // BUTTON CLOSE
        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor; the object is not kept.
                // The countdown stays paused until the user presses continue.
                new DialogCerrarRutina(M13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // BUTTON SHARE
        final ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating 180 degrees flips the bar's direction, so it shrinks from the other end as
        // progress falls toward 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // CUSTOM VOICE
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // EXERCISE COUNTDOWN
        long remainingTime = duration * 1000; // Convert to milliseconds
        countDownTimer = new CountDownTimer(remainingTime, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Only unpaused ticks store the remainder, so a pause keeps the value from the
                    // last tick that ran.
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

        // ADMOB INTERSTITIAL
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // A fresh ad is loaded as soon as one is closed, so one is ready the next time the
                // exit dialog is confirmed.
                requestNewInterstitial();
            }
        });
        // First load. show() in the exit dialog relies on this load having finished by the time
        // the user exits.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // At first launch the flag is false, so the timer started in onCreate is not started
        // twice.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler, so resuming after the screen was hidden
            // follows the same path as a manual resume, including the spoken cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped here, and it is stopped immediately rather than on
        // the next tick, because ticks must not run while the screen is not visible.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    // BACK BUTTON
    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly; it asks for confirmation through the exit
        // dialog and pauses the exercise meanwhile.
        new DialogCerrarRutina(M13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // DIALOG CERRAR RUTINA
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing Back dismisses the dialog and leaves the
            // exercise paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // finishAffinity closes this activity and the ones below it in the same task
                    // before the plan screen is started, so Back from there does not return into
                    // the workout.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C4N1E1.class));
                    // The interstitial is shown only when the monthly flag is false. The nested
                    // checks read the other flags but do not change the outcome.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Stops any timer that is still ticking while the activity closes.
                    isCanceled = true;
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    // COUNTDOWN FINISH NEXT ACTIVITY
    private void onCountdownFinish() {
        // The last tick can leave the bar above 0 (ticks arrive every 100 ms), so it is cleared
        // explicitly.
        progressBar.setProgress(0);

        // The whistle, like the voice cue, defaults to on when the "pito" setting has never been
        // saved.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String ejercicioNx = ejercicioNext;
            // The spoken text is the localized "pausa" string followed directly by the next
            // exercise's name, with no separator added here.
            ttsManager.initQueue(pausa + ejercicioNx);
        }

        Intent intent = new Intent(M13.this, P14.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    // BOTTOM BANNER AD
    private void setUpBottomBanner() {
        // Each request is built with the test device id from DEVICE_ID attached.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // Guards against a null banner before forwarding the lifecycle call; the banner is still
        // resumed and paused when it was hidden for subscribers.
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
            // Releases the banner when the activity is destroyed, including after finish() from
            // the arrows, the exit dialog or the end of the countdown.
            mBottomBanner.destroy();
        }
    }

    // INTERTISIAL REQUEST
    private void requestNewInterstitial() {
        // Builds the same kind of request as the banner, with the test device attached, for the
        // interstitial.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

}
