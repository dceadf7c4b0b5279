/*
 * Runs a 60-second rest countdown in a workout: it shows an exercise title and looping GIF, counts
 * down, and when time runs out plays a whistle and speaks the exercise title if those preferences
 * are on, then opens MainActivity6. The countdown is stopped by setting isPaused or isCanceled,
 * which the running timer checks on each tick before cancelling itself. Resuming builds a fresh
 * timer from timeRemaining. onStop and onStart pause and resume a running countdown so it does not
 * advance while hidden. Buttons can skip back to MainActivity5, skip ahead to MainActivity6, open
 * exercise details, share, or quit through a confirmation dialog. A bottom banner and an
 * interstitial ad are shown to users without the monthly subscription flag in preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_4.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_4.Clase12ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_4.DialogInfoClase9Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_4.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_4.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {
    /**
     * Default preferences, read for the "pito" (whistle) and "voz" (voice) keys; both default to
     * true, so sound and speech stay on unless a stored value turns them off.
     */
    private SharedPreferences sharedPref;
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Every tick checks isPaused and isCanceled. If either is true, the timer cancels itself on
     * that tick, so pause paths only need to set a flag.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * The millisecond value from the last tick that updated the screen; the continue button starts
     * the replacement timer from it.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the countdown was running. onStart therefore resumes only a
     * countdown that leaving the screen paused, never one the user paused.
     */
    private boolean resumeOnStart = false;

//  Llamada ejerciciogifimageview
    private GifImageView gifImageView;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Opens the "MyPrfDB" file with mode 0 (private), which is separate from the default
     * preferences in sharedPref; the subscription flags are read from here.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key was never stored, so a user with no saved flag counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String keyName) {
        return getPreferenceObject().getBoolean(keyName, false);
    }

    /**
     * commit writes synchronously; its boolean success result is ignored.
     */
    public void saveSubscribeItemValueToPref(String keyName, boolean keyValue) {
        getPreferenceEditObject().putBoolean(keyName, keyValue).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

//      Llamada ejerciciogifimageview
        ejercicio0Name = getResources().getString(R.string.man_m8_15);
        // The chained assignments fill the field and a final local at once. The listeners below
        // read the locals, because anonymous classes can only capture final or effectively final
        // locals.
        final String title =     ejercicioName = getResources().getString(R.string.man_m8_15);
        final String desc =      ejercicioDesc = getResources().getString(R.string.Desc_man_m8_15);
        final String gif =       ejercicioGif = "man_m8_15.gif";
        final String video =     ejercicioVideo = "ClC3hbqmor0";

        TextView titulos = findViewById(R.id.titulo);
        titulos.setText(title);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        byte[] bytes = null;
        try {
            // The whole GIF asset, looked up by file name in assets rather than in resources, is
            // read into memory before the view gets the bytes.
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // without the asset the gif view just stays empty
        }

        ImageView iconEj = findViewById(R.id.ejer6);
        iconEj.setImageResource(R.drawable.ic_ejercicios);
        iconEj.setColorFilter(ContextCompat.getColor(getApplicationContext(),
                R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView iconWoman = findViewById(R.id.image);
        iconWoman.setImageResource(R.drawable.clases_b_09);

        //      Enlace informacion Ejercicios
        LinearLayout llTrainingWorkOut= (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen stops the GIF and sets isPaused. onStop then sees the
        // countdown already paused and does not set resumeOnStart, so after returning it stays
        // paused until the user presses continue.
        llTrainingWorkOut.setOnClickListener (new LinearLayout.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Pause_6.this, DetailActCls.class);
                i.putExtra("titulo", title);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // If the monthly flag is true, the banner is hidden and no ad request is made for it.
        // Otherwise setUpBottomBanner loads it.
        boolean sub1 = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if(sub1 == true) {
            mBottomBanner.setVisibility(View.GONE);
            boolean sub2 = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if(sub2 == true) {

                mBottomBanner.setVisibility(View.GONE);
                boolean sub3 = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (sub3 == true) {

                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else {
            setUpBottomBanner();
        }

        TextView tv = (TextView)findViewById(R.id.textPausa);
        tv.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Rest length in seconds, 60, used both for the starting milliseconds and for scaling the
        // progress bar.
        duration = Integer.parseInt("60");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // Speech is set up before the timer starts, since onFinish and the buttons queue text
        // through initQueue.
        ttsManager.init(Pause_6.this);

        // Holds milliseconds: 60 * 1000 = 60000.
        long millisInFuture = duration * 1000;
        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno11(Pause_6.this);
            }
        });

        // The timer is given 60000 ms and 100 as its tick interval.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Whole seconds truncate: 59999 ms shows 59, and 999 ms shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration * 10 is 600. With 60000 ms left the progress is 60000 / 600 = 100,
                    // with 30000 ms it is 50, and it falls toward 0 as time runs out.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // The pause and cancel paths rely on this: cancelling here leaves
                    // timeRemaining at the last displayed value.
                    cancel();
                }

            }

            @Override
            public void onFinish() {
                // On finish, the whistle and the spoken title each depend on their own preference
                // before MainActivity6 opens.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent i = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity also finishes the activities below this one in the task that
                // share its affinity, unlike the plain finish used by the skip buttons.
                finishAffinity();
            }
        };
        countDownTimer.start();

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button, like the back key, pauses the countdown and stops the GIF
                // while the quit dialog is open.
                new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing pauses first because the chooser covers this screen. The extra is plain
                // text holding the store link.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Continue speaks a resume phrase when voice is on, restarts the GIF, clears both
                // flags and replaces the timer. onStart also triggers it through performClick.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                long timeRem = timeRemaining;
                // Resuming builds a new timer from the saved remaining time. The old one is
                // cancelled first.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The replacement timer repeats the first timer's callbacks. Progress is still
                // scaled by the full duration, so resuming at 30000 ms puts the bar back at 50
                // instead of restarting it.
                countDownTimer = new CountDownTimer(timeRem, 100) {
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
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent i = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        final ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause only stops the GIF and sets the flag. The countdown stops at its next
                // tick, when the flag is seen.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        final ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes the current timer cancel on its next tick and keeps
                // onStop from arranging a resume.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // ejercicio0Name holds the same string resource as ejercicioName in this
                    // activity.
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent i = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // Only this activity is finished here; the screens below it stay on the back
                // stack.
                finish();
            }
        });

        final ImageView siguiente2 = (ImageView) findViewById(R.id.right);
        siguiente2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping forward reaches the same MainActivity6 as onFinish, but without the
                // whistle and with finish instead of finishAffinity.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent i = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // The interstitial uses the application context and the ad unit id from resources. The
        // listener requests a new ad each time one is closed, so a loaded ad can be ready for the
        // next quit.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
                requestNewInterstitial();
            }

        });

// Load the first interstitial; it is shown when the user leaves the routine
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF runs only while the activity is visible. onStart restarts the animation, and the
        // countdown too if onStop paused it.
        gifImageView.startAnimation();
        // The flag is cleared before the click so that a later onStart does not resume twice. On
        // first launch it is false, and only the GIF starts.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Example: if the user leaves mid-countdown with both flags false, the timer is cancelled,
        // isPaused becomes true and resumeOnStart is set. If they left after pressing pause,
        // nothing changes here and the countdown stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * super is not called, so the back key never closes the activity directly; it only opens the
     * quit dialog and pauses.
     */
    public void onBackPressed() {

        new DialogCerrarRutina(Pause_6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Dialogos
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            // Cancelable, so tapping outside or pressing back dismisses the dialog. The close icon
            // and the continue button also just dismiss it. None of these resumes the countdown,
            // which stays paused until the continue control on the main screen is used.
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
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
                    // Quitting opens Clase12ActivityEntreno4 and finishes this screen. isCanceled
                    // is set so that any tick still pending cancels the timer.
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno4.class));

                    boolean sub1 = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if(sub1 == true) {
                        boolean sub2 = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if(sub2 == true) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        // The interstitial is shown only when the monthly flag is false, matching
                        // the banner rule in onCreate.
                        mInterstitialAd.show();
                    }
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

    public static final String PREF_FILE = "MyPrfDB";
    //Config
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    //Anuncios
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    private void requestNewInterstitial() {
        // Each request registers DEVICE_ID as a test device on the builder.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * The listener is attached after loadAd, and its callbacks do nothing.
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

        // The banner's pause, resume and destroy calls follow the activity lifecycle. The null
        // check covers a failed view lookup in onCreate.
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
}
