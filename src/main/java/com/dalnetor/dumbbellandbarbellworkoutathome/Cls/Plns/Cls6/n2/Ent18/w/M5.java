/*
 * Runs one timed exercise screen. It plays an exercise GIF from the app assets and counts down 35
 * seconds, updating a number and a progress bar. If the "voz" preference allows, it speaks cues
 * through TTSManager. When the countdown ends or the right arrow is pressed it moves on to P6; the
 * left arrow goes to P5. The buttons and the timer callbacks coordinate through the shared
 * isPaused, isCanceled and timeRemaining fields. onStop pauses a running countdown and records
 * resumeOnStart so that onStart can resume it. Banner and interstitial ads are set up unless a
 * monthly subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.Clase6Nivel2Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.DialogInfoClases6Nivel2Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent18.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M5 extends AppCompatActivity {
    /**
     * Passed to every ad request built in this class, both for the banner and for the
     * interstitial.
     */
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    /**
     * Name of the preference store that holds the subscription flags; it is separate from the
     * default preferences read into sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Default shared preferences, read for the "voz" (speech) and "pito" (whistle) switches; both
     * default to true when absent.
     */
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Countdown length in seconds; it also scales the progress calculation in onTick.
     */
    private int duration;
    /**
     * Set by every button that leaves or interrupts the exercise; a running timer checks it on
     * each tick and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set only when leaving for good (left, right, exit); unlike isPaused, onStop treats it as
     * meaning nothing should resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the continue button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a countdown that was running, so onStart resumes it; a
     * countdown the user had already paused stays paused.
     */
    private boolean resumeOnStart = false;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    /**
     * Mode 0 is Context.MODE_PRIVATE; the application context is used so the store does not depend
     * on this activity instance.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any key that was never saved, so an unknown subscription counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String prefKey) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(prefKey, false);
    }

    /**
     * commit writes synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String prefKey, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(prefKey, value);
        editor.commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ImageView info1 = findViewById(R.id.buttonInfoClases);

        info1.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View view) {
                // Opening the info dialog stops the GIF and pauses the countdown; the timer stops
                // itself on its next tick because isPaused is now true.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno18 (M5.this);
            }
        });

        String Nextname5 = this.getResources().getString(R.string.z11);

        String name = this.getResources().getString(R.string.z45);
        String desc = this.getResources().getString(R.string.Desc_z45);
        // Asset file name; the same value is streamed into the GIF view below and passed to the
        // detail screen.
        final String gif = "z45.gif";
        String video = "Gd_n6VHpwJQ";

        ejercicioName = name;
        ejercicioDesc = desc;
        ejercicioGif = gif;
        ejercicioVideo = video;
        ejercicioNext = Nextname5;
        ImageView image = this.findViewById(R.id.image);
        int imgRes = R.drawable.clases_06;
        image.setImageResource(imgRes);

        TextView titulo = this.findViewById(R.id.titulo);
        titulo.setText(name);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        byte[] bytes;
        try {
            InputStream inputStream;
            inputStream = getAssets().open(gif);
            bytes = IOUtils.toByteArray(inputStream);

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException e) {
        }
        // Final copies so the anonymous click listener below can capture these values.
        final String title = name;
        final String description = desc;
        final String foto = gif;
        final String video2 = video;

        ImageView ejer = this.findViewById(R.id.ejer5);
        int imgRes1 = R.drawable.ic_tool_8;
        ejer.setImageResource(imgRes1);

        LinearLayout actPulsada = findViewById(R.id.info);

        actPulsada.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends the title, description, GIF name and video id to the detail screen; onStop
                // will not resume the countdown afterwards because isPaused is already true.
                Intent i = new Intent(M5.this, DetailActCls.class);
                i.putExtra("titulo", title);
                i.putExtra("desc", description);
                i.putExtra("gif", foto);
                i.putExtra("video", video2);
                startActivity(i);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsed from a fixed string, so the countdown is always 35 seconds.
        String durationStr = "35";
        duration = Integer.parseInt(durationStr);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is true. The biyearly and yearly checks
        // only run inside that branch and hide it again. Otherwise the banner is loaded.
        boolean isMonthlySubscribed = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (isMonthlySubscribed) {
            mBottomBanner.setVisibility(View.GONE);
            boolean isBiyearlySubscribed = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (isBiyearlySubscribed) {
                mBottomBanner.setVisibility(View.GONE);
                boolean isYearlySubscribed = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (isYearlySubscribed) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resuming cancels the paused timer and starts a fresh one from the last remaining
                // time.
                long countDownInMillis = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // 100 is the tick interval in milliseconds, so the text and bar refresh about ten
                // times a second.
                countDownTimer = new CountDownTimer(countDownInMillis, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Checked on every tick, because pause and navigation only set flags; the
                        // timer cancels itself here rather than being cancelled by the button.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Converts the remaining time to a percentage of the full duration.
                            // With duration 35 the divisor is 350, so 35000 ms gives 100, 17500
                            // gives 50 and 349 gives 0.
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
                // The resume cue is spoken only when the "voz" preference is on; it is read afresh
                // on each click, so a changed setting applies at once.
                boolean shouldSpeak = sharedPref.getBoolean("voz", true);
                if (shouldSpeak) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                boolean shouldSpeak = sharedPref.getBoolean("voz", true);
                if (shouldSpeak) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                // Only the flag is set here; the countdown keeps timeRemaining and stops on its
                // next tick.
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before leaving so the timer callback cancels instead of
                // firing onCountdownFinish after finish().
                isPaused = true;

                isCanceled = true;

                 // Detener la cuenta regresiva
                boolean shouldSpeak = sharedPref.getBoolean("voz", true);
                if (shouldSpeak) {
                    // Speaks the pause cue followed by this exercise's own name, while the right
                    // arrow announces the next exercise instead.
                    String text = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(M5.this, P5.class);
                startActivity(intent);
                // Passing 0, 0 switches screens with no transition animation; the same is done on
                // every forward or backward move.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;

                isCanceled = true;

                // Detener la cuenta regresiva
                boolean shouldSpeak = sharedPref.getBoolean("voz", true);
                if (shouldSpeak) {
                    String text = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(M5.this, P6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView exitRoutine = findViewById(R.id.buttonClose);
        exitRoutine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog builds and shows itself in its constructor, so the instance does not
                // need to be kept.
                DialogCerrarRutina dialog = new M5.DialogCerrarRutina(M5.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Opens the system share chooser with a plain-text store listing; the countdown is
                // paused first.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it fill from the opposite end, so it drains toward
        // the other side as progress falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);
        // The TTS manager is created after the click listeners are registered but before the first
        // timer starts, so it exists before any listener or finish callback can speak.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 seconds gives 35000 milliseconds for the first countdown, which starts as soon as the
        // activity is created.
        long countDownInMillis = duration * 1000;
        countDownTimer = new CountDownTimer(countDownInMillis, 100) {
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
        }.start();

        // The interstitial uses the application context and is only shown from the exit dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());

        // set the ad unit id
        mInterstitialAd.setAdUnitId(this.getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // request for the new ad if ad is closed
        mInterstitialAd.setAdListener(new AdListener() {
            // Reloads after each close so an ad can be ready the next time it is shown.
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // Initial load, so an ad can be ready if the user later exits through the dialog.
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF is restarted on every start, even when the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes by simulating the continue button, which restarts the timer from
            // timeRemaining and speaks the resume cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A timer that is running is cancelled directly here, because no tick may arrive while the
        // activity is stopped.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly: it pauses and asks through the exit dialog.
        DialogCerrarRutina dialog = new M5.DialogCerrarRutina(M5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Klasse: DialogCerrarRutina
     */
    private class DialogCerrarRutina {
        /**
         * The dialog content comes from dialog_cerrar_rutina; the caller has already paused, and
         * closing with either dismiss button leaves the countdown paused until continue is
         * pressed.
         */
        private DialogCerrarRutina(final Context cx) {
            final Dialog dialog = new Dialog(cx);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap also dismisses it without leaving.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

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
                    // Returns to the training overview screen and ends this exercise.
                    Intent i = new Intent(getApplicationContext(), Clase6Nivel2Entreno18.class);
                    startActivity(i);
                    // The interstitial is shown only when the monthly flag is false; the nested
                    // lookups have no effect on the outcome.
                    boolean isMonthlySubscribed = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if(isMonthlySubscribed){
                        boolean isBiyearlySubscribed = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if(isBiyearlySubscribed){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else {
                        mInterstitialAd.show();
                    }
                    // Marks the exercise as ended so onStop does not arrange a resume.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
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

    /**
     * Called from either timer's onFinish. It zeroes the bar, optionally whistles, announces the
     * next exercise and opens P6.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        // The whistle sound is controlled by its own "pito" switch, independent of speech.
        boolean enablePito = sharedPref.getBoolean("pito", true);

        if (enablePito) {
            SoundPool.playWhistle(getApplicationContext());
        }

        // Reproducir mensaje de voz
        boolean shouldSpeak = sharedPref.getBoolean("voz", true);
        if (shouldSpeak) {
            // Same announcement as the right arrow, so finishing and skipping sound alike.
            String text = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(text);
        }

        // Pasar a la siguiente actividad
        Intent intent = new Intent(M5.this, P6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }


    //-------------------------------------------------------------------------------------
    // setup the bottom Banner
    private void setUpBottomBanner() {
        //test code
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // The listener is attached after loadAd and both callbacks are empty.
        mBottomBanner.loadAd(adRequest);

        // Neither callback does anything, so the banner needs no follow-up once loaded.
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
        // The banner follows the activity lifecycle: resumed here, paused in onPause, destroyed in
        // onDestroy. The null checks cover it before onCreate has set it.
        super.onResume();
        // resume the Adview
        if (mBottomBanner != null)  mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause the Adview
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroy it
        if (mBottomBanner != null) mBottomBanner.destroy();
    }

    ///for the interstitial ad
    private void requestNewInterstitial() {
        // Builds the same kind of request as the banner and reloads the single InterstitialAd
        // instance.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

}
