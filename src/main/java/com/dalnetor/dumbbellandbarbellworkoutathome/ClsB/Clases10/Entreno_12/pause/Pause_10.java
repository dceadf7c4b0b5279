/*
 * Runs a 60-second rest countdown before the next exercise, showing that exercise's title, a GIF
 * read from assets, a progress bar and a seconds counter. onCreate builds the views and starts the
 * first timer. The play, pause, arrow, close and back controls all steer two shared flags,
 * isPaused and isCanceled, which every tick checks before it updates the screen. Pausing keeps the
 * last remaining time in timeRemaining, and resuming starts a fresh timer from that value. When
 * time runs out or an arrow is tapped, the screen may whistle and speak, then opens the
 * neighbouring workout screen. Banner and interstitial ads load only when the stored monthly
 * subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_12.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_12.Clase10ActivityEntreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_12.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_12.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_12.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_10 extends AppCompatActivity {

    /**
     * Created and initialised in onCreate; every spoken cue (exercise name, pause, continue) goes
     * through initQueue on this one instance.
     */
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    /**
     * ejercicio0Name is the text spoken by the left arrow and ejercicioName the text spoken by the
     * right arrow and by the finish handler. Both are set from the same string resource in
     * onCreate.
     */
    String ejercicioName, ejercicioGif, ejercicioVideo, ejercicio0Name, ejercicioDesc;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Rest length in seconds. It is also the divisor base for the progress value, so changing it
     * rescales the bar as well as the timer.
     */
    private int duration;
    /**
     * Name of the private preferences file that stores one boolean per subscription id;
     * SubsActivity's id constants are used as the keys.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * isPaused stops the running timer at its next tick and keeps it stopped. isCanceled marks
     * that the screen is being left, so a pending tick does nothing but cancel.
     */
    private boolean isPaused = false, isCanceled = false;
    private InterstitialAd mInterstitialAd;
    /**
     * Last millisecondsUntilFinished seen by a live tick. The play handler reads it to restart the
     * countdown where it stopped.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was still running, so that onStart resumes it
     * automatically; a countdown the user had paused stays paused.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE; the application context is used so the same file is
        // reached from any place in this activity.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // A key that was never saved reads as false, so a fresh install counts as not subscribed
        // and ads are shown.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously, so the value is on disk before the call returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);
        // ejercicio0Name and ejercicioName are both loaded from the same resource, so the left
        // arrow and the right arrow speak the same text.
        ejercicio0Name = getResources().getString(R.string.barra_m1_4);
        ejercicioName = getResources().getString(R.string.barra_m1_4);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m1_4);
        ejercicioGif = "barra_m1_4.gif";
        ejercicioVideo = "8MSIKTs9b24";
        final TextView textTitulo = (TextView) findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory and handed to the view as bytes. An IOException
        // is caught with nothing done, so the screen keeps working without the animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        final ImageView imagenIndicador = (ImageView) findViewById(R.id.ejer10);
        imagenIndicador.setImageResource(R.drawable.ic_ejercicios);
        imagenIndicador.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        final ImageView imagenIndicador11 = (ImageView) findViewById(R.id.image);
        imagenIndicador11.setImageResource(R.drawable.clases_b_01);
        // Final copies let the anonymous click listener below capture these values for the detail
        // intent.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Opening the detail screen sets the pause flag, so the countdown stops at its
                // next tick and stays stopped until play is tapped.
                isPaused = true;
                Intent intent = new Intent(Pause_10.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        boolean isSubscribedToMonthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        // The banner is hidden whenever the monthly flag is true. The biyearly and yearly checks
        // inside only repeat the hide, so only the monthly flag decides whether the banner request
        // is made.
        if (isSubscribedToMonthly) {
            mBottomBanner.setVisibility(View.GONE);
            boolean isSubscribedToMonthly1 = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (isSubscribedToMonthly1) {
                mBottomBanner.setVisibility(View.GONE);
                boolean isSubscribedToMonthly2 = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (isSubscribedToMonthly2) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        // The default preferences hold the user's sound settings. "pito" turns the whistle on or
        // off and "voz" the spoken cues, and both read as true when never set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(Pause_10.this);

        String valueTimeDuration = "60";
        duration = Integer.parseInt(valueTimeDuration);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain in the opposite direction as the progress
        // value falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(Pause_10.this);

        // Seconds to milliseconds: 60 gives 60000 ms for the first timer.
        final long time = duration * 1000;

        ImageView mInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        mInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoWeider(Pause_10.this);
            }
        });

        // Ticks every 100 ms. Each tick first checks the two flags, so pause, arrow, close and
        // back only need to set a flag and the timer stops itself on the next tick.
        countDownTimer = new CountDownTimer(time, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Gives a 0 to 100 value for a duration in seconds: with duration 60 the
                    // divisor is 600, so 60000 ms gives 100, 30000 ms gives 50 and 599 ms gives 0.
                    int pr = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(pr);
                    // Saved on every live tick, so a later resume restarts from within about 100
                    // ms of where the pause happened.
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // Whistle and speech depend on the user's settings, but the move to the next
                // workout screen always happens.
                if (sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String nameEj = ejercicioName;
                    ttsManager.initQueue(nameEj);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the others below it in the task, so Back
                // from the next workout does not return to this rest screen.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The constructor builds and shows the dialog itself, so the returned object is
                // not needed. The pause flag stops the timer while the dialog is open.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView imageShared = (ImageView) findViewById(R.id.buttonShare);
        imageShared.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // Resume control. It cancels any existing timer and starts a new one from timeRemaining,
        // because a cancelled timer is not restarted here. onStart also calls it through
        // performClick.
        ImageView play = (ImageView) findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String nameEjVoz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(nameEjVoz);
                }
                gifImageView.startAnimation();
                isPaused = false;
                // Both flags are cleared before the new timer starts; if either stayed set, the
                // new timer's first tick would cancel it straight away.
                isCanceled = false;
                long timeRemaining1 = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but its length is the saved
                // remaining time and not the full duration.
                countDownTimer = new CountDownTimer(timeRemaining1, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int pr = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(pr);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String nameEj1 = ejercicioName;
                            ttsManager.initQueue(nameEj1);
                        }
                        progressBar.setProgress(0);
                        Intent intent1 = new Intent(Pause_10.this, MainActivity10.class);
                        startActivity(intent1);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only sets the flag. The timer actually stops at its next tick, and timeRemaining
                // keeps the last value written before that.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String nameEjVozP = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(nameEjVozP);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting both flags before leaving makes any tick that arrives before this
                // activity is destroyed cancel the timer instead of touching the views.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String nameEj0 = ejercicio0Name;
                    ttsManager.initQueue(nameEj0);
                }
                // The left arrow goes back to the previous workout screen, MainActivity9. finish()
                // closes only this activity, unlike the finishAffinity used when the countdown
                // ends.
                Intent intent = new Intent(Pause_10.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String nameEj2 = ejercicioName;
                    ttsManager.initQueue(nameEj2);
                }
                // The right arrow skips the rest of the countdown and opens the same next screen
                // that onFinish opens.
                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        Context mContext = getApplicationContext();
        // The interstitial is prepared here so it can be shown when the user leaves through the
        // close dialog. Its listener requests a new ad each time one is closed, so a loaded ad is
        // ready for the next show.
        mInterstitialAd = new InterstitialAd(mContext);
        String id = getResources().getString(R.string.interstitial_ad_unit_id);
        mInterstitialAd.setAdUnitId(id);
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
        // Restarts the GIF every time the screen becomes visible again, because onStop stops it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming through the play button's own handler rebuilds the timer from timeRemaining
            // and also plays the spoken continue cue when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is marked for automatic resume; if the user had
        // paused, the flag stays false and play must be tapped.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    public void onBackPressed() {
        // Back does not leave the screen directly. It pauses the countdown and opens the exit
        // dialog.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void requestNewInterstitial() {
        // The builder marks the device constant as a test device, so test ads are served on that
        // device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
     * Builds and shows the exit confirmation dialog in its constructor. The close icon and the
     * continue button only dismiss it, so the countdown stays paused until the user taps play.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            final ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The exit button opens Clase10ActivityEntreno12, shows the interstitial when
                    // the monthly flag is false, and sets isCanceled before finishing so that a
                    // pending tick only cancels the timer.
                    Intent intent = new Intent(getApplicationContext(), Clase10ActivityEntreno12.class);
                    startActivity(intent);
                    boolean isSubscribedToMonthly = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if (isSubscribedToMonthly) {
                        boolean isSubscribedToMonthly1 = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (isSubscribedToMonthly1) {
                            // Only the monthly flag decides whether the interstitial is shown;
                            // this read of the yearly flag has no effect.
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner view follows the activity's resume, pause and destroy steps, so it refreshes
        // only while the screen is visible and releases its resources on destroy.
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
