/*
 * A pre-exercise rest screen that shows one exercise's title and looping animation while a
 * 60-second countdown runs. When the countdown ends, it may play a whistle and speak the exercise
 * name, depending on the "pito" and "voz" settings, then opens MainActivity2 with no transition
 * and closes this activity along with those below it in its affinity. The isPaused and isCanceled
 * flags are shared between the buttons, the lifecycle callbacks and the timers. Any handler pauses
 * the countdown just by setting a flag, and resuming builds a new timer from the last recorded
 * remaining time. Subscription flags in a separate preference file decide whether a banner ad is
 * loaded and whether an interstitial is shown when the routine is closed.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.Clase10ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.DialogInfoClase15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {
    /**
     * Default preferences, read for the "pito" whistle and "voz" speech switches, both of which
     * default to true when absent.
     */
    private SharedPreferences sharedPref;

    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; it is also the divisor base that turns remaining milliseconds
     * into a progress value.
     */
    private int duration;
    private TextView textView;
    private TTSManager ttsManager = null;

    public static final String PREF_FILE = "MyPrfDB";

    private InterstitialAd mInterstitialAd;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;

    private GifImageView gifImageView;
    /**
     * Set by any handler that should stop the countdown. Timers check it on every tick, so the
     * stop takes effect at the next tick callback.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving via the previous, next or exit actions. Unlike a plain pause, it keeps
     * onStop from scheduling an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused. It starts at 0 and only
     * tick callbacks update it.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, so that onStart knows to restart
     * it.
     */
    private boolean resumeOnStart = false;

    /**
     * Opens the named preference file in private mode; this file holds the subscription booleans,
     * separately from the default preferences.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any id that was never stored.
     */
    public boolean getSubscribeItemValueFromPref(String id) {
        return getPreferenceObject().getBoolean(id, false);
    }

    public void saveSubscribeItemValueToPref(String id, boolean value) {
        // commit writes synchronously, so the value is on disk before this returns.
        getPreferenceEditObject().putBoolean(id, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//PORTRAIT
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.man_m3_1);

        ejercicioName = getResources().getString(R.string.man_m3_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_1);
        // Asset file name, loaded below as raw bytes for the animated view and also passed to the
        // detail screen.
        ejercicioGif = "barra_m3_27.gif";
        ejercicioVideo = "tNc-twBO45w";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory; if it cannot be opened, the view is left empty
            // and the rest of setup continues.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        final ImageView mDrawableF1 = (ImageView) findViewById(R.id.ejer2);
        mDrawableF1.setImageResource(R.drawable.ic_ejercicios);
        mDrawableF1.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        final ImageView mDrawableF = (ImageView) findViewById(R.id.image);
        mDrawableF.setImageResource(R.drawable.clases_b_15);

        // Final copies so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Opening the detail screen pauses the countdown; because isPaused is already
                // true, onStop will not auto-resume it, so the user must press continue.
                isPaused = true;

                Intent intent = new Intent(Pause_2.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // When the monthly subscription flag is set, the banner is hidden and never loaded;
        // otherwise an ad request is made through setUpBottomBanner.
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

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("60");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated so the bar visibly drains in the opposite direction as the progress value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 60 seconds gives 60000 ms as the timer's total, with ticks requested every 100 ms.
        long durationInMilliseconds = duration * 1000;

        final ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase15(Pause_2.this);
            }
        });

        // First countdown, started immediately; the continue button replaces it with a fresh timer
        // that shares the same tick and finish behaviour.
        countDownTimer = new CountDownTimer(durationInMilliseconds, 100) {

            public void onTick(long millisUntilFinished) {
                // A pause or cancel set by any handler is noticed here, and the timer cancels
                // itself instead of updating the display.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 59999 ms shows 59 and anything under 1000 ms
                    // shows 0.
                    textView.setText("" + millisUntilFinished / 1000);
                    // Divisor is 60 * 10 = 600, so 60000 ms gives 100, 30000 ms gives 50 and 599
                    // ms gives 0.
                    int percent = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(percent);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    final String txt = ejercicioName;
                    ttsManager.initQueue(txt);
                }

                progressBar.setProgress(0);
                Intent i = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the same task
                // affinity, unlike the previous and next buttons, which only call finish.
                finishAffinity();
            }
        }.start();

        final ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Showing the close dialog also pauses the countdown; dismissing the dialog
                // without exiting leaves it paused.
                new DialogCerrarRutina(Pause_2.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown the same way opening the detail screen does, and it
                // stays paused until continue is pressed.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView startButton = (ImageView) findViewById(R.id.continuar);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spoken resume cue is also produced when onStart triggers this button
                // programmatically.
                if (sharedPref.getBoolean("voz", true)) {
                    final String txt = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(txt);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Captured before the old timer is cancelled so the new timer starts from the last
                // tick's value; a press while already running restarts from that value too.
                final long tR = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Replacement timer whose tick and finish logic mirrors the first one, with the
                // same progress formula and the same destination.
                countDownTimer = new CountDownTimer(tR, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            int percent = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(percent);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        final String txt = ejercicioName;
                        // Like the first timer's finish, this one follows the "pito" and "voz"
                        // settings.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(txt);
                        }
                        progressBar.setProgress(0);
                        Intent i = new Intent(Pause_2.this, MainActivity2.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView stopButton = (ImageView) findViewById(R.id.pausa);
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing only sets the flag; the running timer cancels itself on its next tick,
                // and timeRemaining keeps the last value recorded before that.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String txt = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(txt);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so that any pending tick cancels the timer and onStop does
                // not schedule a resume after this activity starts MainActivity1.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String txt = ejercicio0Name;
                    ttsManager.initQueue(txt);
                }
                // Going back opens MainActivity1 and speaks ejercicio0Name; the next button below
                // opens MainActivity2 instead.
                Intent i = new Intent(Pause_2.this, MainActivity1.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView skipButton = (ImageView) findViewById(R.id.right);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping stops the countdown the same way as going back and goes straight to
                // MainActivity2 without the whistle.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String txt = ejercicioName;
                    ttsManager.initQueue(txt);
                }
                Intent i = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Each time an interstitial is closed, another one is requested, so a later show call has
        // a fresh ad to use.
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
        // The animation follows visibility. A countdown running when the activity stopped was
        // paused by onStop and resumes here; one the user paused stays paused.
        gifImageView.startAnimation();
        // The flag is cleared first so one stop/start pair causes exactly one resume; the click
        // replays the continue button, including its spoken cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is paused and marked for resuming; a user
        // pause or a departure is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly: it opens the close dialog and pauses the countdown, as the
        // close button does.
        new DialogCerrarRutina(Pause_2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows a custom confirmation dialog as soon as it is constructed; callers keep no
     * reference to the instance.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can also be dismissed with back or an outside tap, which, like
            // the other dismiss buttons, leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // set values for custom dialog components - image and buttons
            ImageView exitImage = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button exitButton = (Button) dialog.findViewById(R.id.buttonSalir);
            Button okButton = (Button) dialog.findViewById(R.id.buttonContinuar);

            exitImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            exitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exiting returns to Clase10ActivityEntreno1 and, when the monthly flag is not
                    // set, shows the interstitial before this activity finishes.
                    Intent intent = new Intent(getApplicationContext(), Clase10ActivityEntreno1.class);
                    startActivity(intent);
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marked canceled so onStop will not schedule a resume while this activity is
                    // finishing.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void requestNewInterstitial() {
        // Requests are built with DEVICE_ID registered as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Loads the bottom banner; it is called only when the monthly subscription flag is false.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is forwarded the host's resume, pause and destroy events; the null checks
        // guard against the view being absent from the layout.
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
