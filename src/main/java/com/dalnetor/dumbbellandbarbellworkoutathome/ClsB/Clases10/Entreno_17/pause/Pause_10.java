/*
 * Shows a 10-second "get ready" countdown before an exercise of the superset routine. It displays
 * the upcoming exercise's name and GIF, and a timer updates a seconds counter and a progress bar
 * on each tick. When the countdown ends, the screen optionally whistles and speaks the exercise
 * name, then opens MainActivity10 and clears the task. The isPaused/isCanceled flags are shared by
 * every button handler, the timer and the lifecycle callbacks. A handler only sets a flag; the
 * running timer cancels itself on its next tick, and "continue" builds a new timer from
 * timeRemaining. Ads load only when no monthly subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.Clase10ActivityEntreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_17.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_10 extends AppCompatActivity {

    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    /**
     * Set by the pause, info, share, close and navigation handlers. The timer doesn't stop at
     * once; it cancels itself on its next tick when it sees this flag.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen. Besides stopping the timer, it keeps onStop from scheduling an
     * automatic resume.
     */
    private boolean isCanceled = false;
    private int duration;
    /**
     * Holds the last millisUntilFinished seen by a tick. "Continue" restarts from this value, so a
     * resume can lose at most one 100 ms tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was actually running, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Subscription flags live in this private file (mode 0), separate from the default preferences
     * that hold the "pito"/"voz" sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so a user with no stored flag is treated as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String value) {
        return getPreferenceObject().getBoolean(value, false);
    }

    /**
     * commit() writes synchronously and returns only after the write completes.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    /**
     * ejercicio0Name is the previous exercise, spoken when navigating left. ejercicioName is the
     * upcoming one, spoken on finish or right.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        // The exercise data is fixed here. The info button later passes the name, description, GIF
        // asset name and video id on to the detail screen.
        ejercicio0Name = getResources().getString(R.string.man_m9_8);
        ejercicioName = getResources().getString(R.string.man_m9_5);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m9_5);
        ejercicioGif = "man_m9_5.gif";
        ejercicioVideo = "SvMKXlMRVh0";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // If the asset can't be read, the exception is swallowed and the view stays without
            // animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        final ImageView img1 = findViewById(R.id.ejer10);
        img1.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape (its alpha) and replaces its colour with red.
        img1.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView img = this.findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_b_06);

        // Local copies captured by the info listener below; they keep the values set above.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The countdown is paused before the detail screen opens. Because isPaused is
                // already set, onStop won't schedule a resume, so the user must press "continue"
                // on return.
                gifImageView.stopAnimation();
                isPaused = true;

                // Start the next activity
                Intent mainIntent = new Intent(Pause_10.this, DetailActCls.class);
                mainIntent.putExtra("titulo",titu);
                mainIntent.putExtra("desc",des);
                mainIntent.putExtra("gif",g);
                mainIntent.putExtra("video",v);
                Pause_10.this.startActivity(mainIntent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides between hiding the banner and loading an ad; the nested
        // checks set the same GONE visibility again.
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

        TextView textSerie = findViewById(R.id.textPausa);
        textSerie.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String strDuration = "10";
        // duration is in seconds, here 10, parsed from a fixed string.
        duration = Integer.parseInt(strDuration);

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so its fill shrinks from the opposite side.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 10 * 1000 = 10000 ms, computed as an int and widened to long.
        long millis = duration * 1000;

        ImageView info2 = this.findViewById(R.id.buttonInfoClases);
        info2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The dialog shows itself from its constructor, so the returned object isn't used.
                DialogInfoSuperSet cuadroDialogo = new DialogInfoSuperSet(Pause_10.this);
            }
        });

        // Created with the full 10000 ms and a 100 ms tick interval; it is started only after all
        // the views it touches have been looked up.
        countDownTimer = new CountDownTimer(millis, 100) {

            @Override
            public void onTick(long millisUntilFinished) {

                // Pausing is cooperative. Once a flag is set, the next tick cancels this timer,
                // and timeRemaining keeps the last value seen before the pause.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Seconds are truncated, so 9950 ms shows "9".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration*10 gives the percentage left of duration*1000 ms for
                    // any duration. With duration 10 the divisor is 100: 10000 ms gives 100 and
                    // 4550 ms gives 45.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Both settings come from the default preferences and default to true, so whistle
                // and speech stay on unless turned off.
                boolean pito = sharedPref.getBoolean("pito", true);
                if (pito) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also finishes the activities below this one in the task, so back
                // from MainActivity10 doesn't return to this countdown.
                finishAffinity();
            }
        };
        countDownTimer.start();

        ImageView close = this.findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close and back both open the exit confirmation and pause the countdown; it stays
                // paused until "continue" is pressed.
                DialogCerrarRutina cuadroDialogo = new DialogCerrarRutina(Pause_10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = this.findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing pauses first, so the countdown doesn't run out while the chooser is
                // open.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView cont = this.findViewById(R.id.continuar);
        cont.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resumes the countdown by replacing the timer rather than restarting the old one.
                boolean voz3 = sharedPref.getBoolean("voz", true);
                if (voz3) {
                    String text3 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text3);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // The old timer must be cancelled here. If "continue" is pressed while the
                // countdown is running, the old timer never sees a flag, and both timers would
                // update the views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer starts from timeRemaining, but the progress formula still uses
                // duration, so the bar continues where it stopped. For example, 4550 ms left
                // resumes at 45.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }

                    }

                    // Repeats the first timer's onFinish, so any change to end-of-countdown
                    // behaviour must be made in both.
                    @Override
                    public void onFinish() {
                        boolean pito = sharedPref.getBoolean("pito", true);
                        if (pito) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        ImageView pausa = this.findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The "pause" announcement is spoken only when speech is on; the timer stops on
                // its next tick.
                boolean voz2 = sharedPref.getBoolean("voz", true);
                if (voz2) {
                    String text2 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text2);
                }
            }
        });

        ImageView left = this.findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Going back to the previous exercise stops the timer. isCanceled also stops
                // onStop from scheduling a resume. finish() is used here instead of
                // finishAffinity, so only this screen closes.
                isPaused = true;
                isCanceled = true;

                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_10.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = this.findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skips the rest of the countdown and opens MainActivity10 directly, without the
                // whistle.
                isPaused = true;
                isCanceled = true;

                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // The interstitial loads whatever the subscription state; it is shown only to
        // non-subscribers from the exit dialog. The listener requests a new ad after each close.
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
        // Runs on every start, including the first one after onCreate, so the GIF animates
        // whenever the screen becomes visible.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replays the "continue" handler: it speaks, restarts the GIF and rebuilds the timer
            // from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is auto-resumed; one paused by the user or cancelled stays that
        // way after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        DialogCerrarRutina cuadroDialogo = new DialogCerrarRutina(Pause_10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Every request registers DEVICE_ID as a test device with the ads library.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Requests the banner ad once from onCreate; the listener callbacks do nothing.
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
        // Lifecycle events are forwarded to the AdView even when the banner is hidden, since
        // mBottomBanner is assigned either way.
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
     * A non-static inner class, so it can call the enclosing activity's startActivity, finish,
     * preference helpers and flags.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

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
                    // Exiting opens the routine overview and shows the interstitial only when the
                    // monthly flag is false. It marks the countdown cancelled so onStop won't
                    // schedule a resume, then finishes this screen.
                    Intent intent = new Intent(getApplicationContext(), Clase10ActivityEntreno17.class);
                    startActivity(intent);
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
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
                    // Only dismisses the dialog; the countdown stays paused until the screen's
                    // "continue" button is pressed.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
