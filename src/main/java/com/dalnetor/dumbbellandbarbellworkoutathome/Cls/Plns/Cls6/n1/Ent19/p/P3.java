/*
 * Runs one timed exercise screen. It shows a looping GIF read from assets and runs a 40-second
 * countdown on a text label and a reversed progress bar. When time runs out it opens M3. Pause,
 * info, share, close, skip and back all set the shared isPaused and isCanceled flags, and each
 * timer tick checks them and cancels itself. Resume builds a new timer from timeRemaining, the
 * last value a running tick stored. onStop and onStart carry a running countdown across visibility
 * changes through resumeOnStart. Whistle and voice cues depend on the "pito" and "voz"
 * preferences, and a subscription flag in a separate preference file decides whether the banner ad
 * loads.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.p;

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
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.Clase6Nivel1Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.DialogInfoClases6Nivel1Entreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent19.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P3 extends AppCompatActivity {
    /**
     * Default preferences, read for the "voz" and "pito" cue switches; both count as on when
     * absent.
     */
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds. It sets the timer length and also scales the progress value in
     * every onTick.
     */
    private int duration;
    private TextView textView;
    String ejercicioName, ejercicioDesc, ejercicioGif,ejercicioVideo, ejercicio0Name;

    private GifImageView gifImageView;

    /**
     * Pausing never stops a timer directly; the next tick sees this flag and cancels its own
     * timer.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left, so a tick still pending cancels its timer instead of
     * updating views.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; a new timer starts from this value
     * on resume.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the countdown was running, so onStart resumes it; a countdown the
     * user paused stays paused.
     */
    private boolean resumeOnStart = false;
    /**
     * Subscription flags are kept in this private file, apart from the default preferences that
     * hold the cue switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID ="899ABEC6DA55F3824DEA401D5FBA9793";

    private AdView mBottomBanner;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // A key that was never saved reads as false, so the banner loads unless a subscription
        // flag was stored as true.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously before returning.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        (findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno19(P3.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z33);
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        // The whole GIF is read into memory and handed to the view; if the asset cannot be opened,
        // the view stays empty and setup continues.
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer3 = (ImageView) findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_ejercicios);
        ejer3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_06);

        // Final copies let the anonymous click listener below capture these values.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        (findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(P3.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Banner Ads
        mBottomBanner = (AdView) this.findViewById(R.id.av_bottom_banner);

        // If Subscribed, Hide the ads
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            // The banner is hidden when the monthly flag is true; the nested checks only set GONE
            // again. Any other case loads the ad.
            mBottomBanner.setVisibility(View.GONE);

            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);

                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 40 seconds, so the first timer below runs 40 × 1000 = 40000 ms.
        duration = Integer.parseInt("40");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The 180-degree rotation flips the bar, so it drains from the opposite end as the value
        // falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        long time = duration * 1000;
        // Ticks every 100 ms, so pausing takes effect within about one tick.
        countDownTimer = new CountDownTimer(time,100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // On a paused or canceled state the tick cancels its timer and leaves
                // timeRemaining at the last running value.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 39999 ms shows as 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration × 10 gives a 0–100 scale: 40000 / 400 = 100 at the
                    // start, 20000 / 400 = 50 halfway.
                    int progress = (int) (millisUntilFinished/(duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            @Override
            public void onFinish() {

                // The whistle and the spoken name of the current exercise play before the next
                // screen opens.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                // al término del tiempo
                Intent intent = new Intent(P3.this, M3.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                // finishAffinity closes this task's activities, so Back from M3 does not come back
                // to this countdown.
                finishAffinity();
            }

        }.start();

        //bCerrar
        (findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the exit confirmation. The countdown stops through the flag on the next
                // tick and stays stopped until continue is pressed.
                new DialogCerrarRutina(P3.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //bShare
        (findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Start share intent
                Intent intent = new Intent(Intent.ACTION_SEND);
                // Sends plain text through a system chooser; the countdown stays paused when the
                // user returns.
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        //bPlay
        (findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spoken cue plays on every press, including the automatic press from onStart.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The local copy is taken before the new timer exists; inside the new timer,
                // P3.this is needed because this local shadows the field.
                long timeRemaining = P3.this.timeRemaining;
                // Cancels any earlier timer so it cannot keep ticking alongside the new one;
                // pressing continue while running restarts from the last stored value.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but it starts from the remaining
                // time, so progress resumes where it stopped: 20000 ms left gives 50.
                countDownTimer = new CountDownTimer(timeRemaining,100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished/(duration*10));
                            progressBar.setProgress(progress);
                            P3.this.timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(P3.this, M3.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        //bPausa
        (findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag and the animation change here; the running timer cancels itself on
                // its next tick.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        //bLeft
        (findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so a pending tick cancels the timer and never reaches
                // onFinish after this screen is gone.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the previous exercise's name and opens M2. Plain finish() removes
                    // only this activity, unlike the finishAffinity used on completion.
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(P3.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //bRight
        (findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skips ahead to M3 like completion does, but without the whistle and with
                // finish() instead of finishAffinity.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(P3.this, M3.class);
                startActivity(intent);

                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    /**
     * Builds and shows the exit dialog in its constructor. As an inner class, its buttons can set
     * this activity's flags and finish it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context myActivity) {

            final Dialog dialog = new Dialog(myActivity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a tap outside dismisses the dialog the same way as the close icon; the
            // countdown stays paused either way.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView zbtn_close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button zbtn_exit = (Button) dialog.findViewById(R.id.buttonSalir);
            Button zbtn_continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            zbtn_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing does not resume; the user must press continue on the main screen.
                    dialog.dismiss();
                }
            });

            zbtn_exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown canceled, closes this screen and opens the workout
                    // overview.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno19.class));
                }
            });

            zbtn_continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the GIF moves again even while the countdown is paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, so resuming after onStop also rebuilds the timer and
            // plays the voice cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Acts only on a running countdown: it records that it should resume, then pauses and
        // cancels the timer right away instead of waiting for a tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit confirmation instead of closing the activity, and pauses the
        // countdown like the close button.
        new DialogCerrarRutina(P3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // The configured device id is marked as a test device, so requests from it get test ads.
        final AdRequest adRequest2 = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID) // This will request testAds on emulators and your device
                .build();

        // Start loading the bottom banner ad.
        mBottomBanner.loadAd(adRequest2);

        // The listener is attached after loadAd is called; both callbacks do nothing.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Passes the activity's lifecycle on to the ad view; the null check covers the case
            // where the view is missing from the layout.
            mBottomBanner.pause();
        }
    }

    /**
     * Called when returning to the activity
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the ad view's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }
}
