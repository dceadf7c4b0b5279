/*
 * Runs one timed exercise screen in a workout sequence. It shows a title and an animated GIF read
 * from assets, and counts down 55 seconds on a text label and a progress bar. At zero it plays a
 * whistle and speaks the exercise name if those options are on, then moves to M14. Every button
 * and dialog drives the countdown through two shared flags, isPaused and isCanceled. A running
 * timer cancels itself on its next tick when either flag is set, and the continue button builds a
 * fresh timer from timeRemaining. onStop and onStart use resumeOnStart to pause and resume a
 * running countdown. A bottom banner and an interstitial ad are used unless the stored monthly
 * subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent5.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent5.C5N2E5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent5.DialogInfoClases5Nivel2Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent5.w.M13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent5.w.M14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P14 extends AppCompatActivity {

    private ProgressBar progressBar;
    /**
     * ejercicio0Name is only spoken by the left button. The other four are handed to DetailActCls,
     * and ejercicioName is also the title and the text spoken when the countdown ends.
     */
    String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioGif, ejercicioVideo ;
    private TextView textView;
    /**
     * Created and initialised in onCreate; every spoken prompt is queued only when the "voz"
     * preference is true.
     */
    private TTSManager ttsManager = null;

    /**
     * Default shared preferences, read for the "pito" and "voz" switches, both treated as true
     * when absent. This is a separate store from PREF_FILE, which holds the subscription flags.
     */
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds, also the base of the progress value: millis / (duration * 10)
     * is 100 at the start and 0 at the end.
     */
    private int duration;

    private InterstitialAd mInterstitialAd;

    private GifImageView gifImageView;

    /**
     * Set by every action that halts the countdown (pause, info, share, close, back) and cleared
     * only by the continue button.
     */
    private boolean isPaused = false;
    /**
     * Set only when the screen is being left (left, right, exit dialog), so a later onStop does
     * not schedule a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; continue restarts from this value. It
     * stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart resumes only a countdown the user
     * had not paused.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is private to the app; values are keyed by subscription id.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false when the key has never been stored.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit() writes synchronously and its boolean result is not used.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView)findViewById(R.id.buttonInfoClases);
        // Stops the animation and sets isPaused before opening the info dialog, so the countdown
        // waits while the dialog is up.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno5(P14.this);
            }
        });

        // INTENT PREVIO
        ejercicio0Name = getResources().getString(R.string.z49);

        // VARIABLES DEL EJERCICIO
        ejercicioName = getResources().getString(R.string.z43);
        ejercicioDesc = getResources().getString(R.string.Desc_z43);

        // Asset file name, read into memory below and also passed to the detail screen.
        ejercicioGif = "z43.gif";

        ejercicioVideo = "4h8Kr1iYGqs";

        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        // The whole GIF is loaded as bytes for GifImageView. On IOException the view is left
        // without an image and the rest of the screen still runs.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }

        ImageView imagenEjercicio = (ImageView)findViewById(R.id.ejer14);
        imagenEjercicio.setImageResource(R.drawable.ic_ejercicios);
        imagenEjercicio.setColorFilter(ContextCompat.getColor(this.getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        // Final copies so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // With isPaused already true, onStop leaves resumeOnStart false, so after
                // returning from the detail screen the countdown waits for the continue button.
                isPaused = true;
                Intent intent = new Intent(P14.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // When the monthly subscription flag is stored true the banner is hidden; otherwise an ad
        // is requested for it.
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

        TextView textPausa = (TextView)findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The fixed string "55" gives a 55-second countdown; durationMillis below is 55 000.
        String porcentaje = "55";
        duration = Integer.parseInt(porcentaje);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes it shrink from the opposite end as progress falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        long durationMillis = duration * 1000;
        // Ticks every 100 ms. Pausing never stops this object directly: the next tick sees a flag
        // and calls cancel().
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division: 54 900 ms left shows "54".
                    textView.setText("" + millisUntilFinished / 1000);
                    // Example: 27 500 / (55 * 10) = 50, half the bar.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(P14.this.getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = ejercicioName;
                    ttsManager.initQueue(speech);
                }
                progressBar.setProgress(0);

                // finishAffinity also closes the activities below this one that share its
                // affinity, so back from M14 does not return here.
                Intent intent = new Intent(P14.this, M14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView close = (ImageView)findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The dialog opens first and the countdown is then paused. Dismissing the dialog
                // does not clear isPaused.
                new DialogCerrarRutina(P14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses before the share chooser so the countdown cannot run out behind it.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Also runs from onStart through performClick, so an automatic resume speaks this
                // prompt too.
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speech);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Example: paused with 30 400 ms left, the new timer runs 30 400 ms and the bar
                // resumes at 30 400 / 550 = 55.
                long durationMillis = timeRemaining;

                // Cancels any previous timer so two timers cannot tick and write timeRemaining at
                // once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, so changes to one must be
                // mirrored in the other.
                countDownTimer = new CountDownTimer(durationMillis, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(P14.this.getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String speech = ejercicioName;
                            ttsManager.initQueue(speech);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(P14.this, M14.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView)findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The timer object stays as it is; its next tick sees isPaused and cancels.
                // timeRemaining keeps the last unpaused value for continue.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String speech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speech);
                }
            }
        });

        ImageView left = (ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set so the pending tick cancels the timer and onStop will not
                // schedule a resume.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String speech = ejercicio0Name;
                    ttsManager.initQueue(speech);
                }

                Intent intent = new Intent(P14.this, M13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                // finish() closes only this activity, unlike the finishAffinity used when the
                // countdown ends.
                finish();
            }
        });

        ImageView right = (ImageView)findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String speech = ejercicioName;
                    ttsManager.initQueue(speech);
                }

                Intent intent = new Intent(P14.this, M14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                finish();
            }
        });

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // A new interstitial is requested each time one closes, so the next exit can show a fresh
        // ad.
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
        // The animation follows onStart and onStop. A countdown running when the activity stops is
        // paused by onStop and resumes here.
        gifImageView.startAnimation();
        // The flag is cleared before the click so a later onStart does not resume twice. The click
        // restarts the animation and the timer from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Acts only on a running countdown; one the user paused or left stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once instead of waiting for the next tick to see isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back opens the exit confirmation instead of leaving, and pauses the countdown like the
        // close button.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Each request names DEVICE_ID as a test device.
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

    public void onResume() {
        super.onResume();
        // Forwards lifecycle calls to the banner; the null check covers calls made before onCreate
        // has assigned it.
        if (mBottomBanner != null) mBottomBanner.resume();
    }

    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) mBottomBanner.destroy();
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // A new request is built for every load, including each reload after the ad closes.
        mInterstitialAd.loadAd(adRequest);
    }

    // CUADRO CERRAR RUTINA
    private class DialogCerrarRutina {
        /**
         * Builds and shows the exit confirmation during construction; callers keep no reference to
         * the object.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a touch outside dismisses it. Like close and continue, that leaves isPaused
            // true, so the countdown stays paused.
            dialog.setCancelable(true);
            // Transparent window background so only the layout's own shape shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView close = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            close.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Clears this activity and those below it with the same affinity, then starts
                    // C5N2E5 as the next screen.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N2E5.class));
                    // The interstitial is shown only when the monthly flag is false.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the screen as left, so a pending tick cancels the timer and onStop
                    // does not schedule a resume.
                    isCanceled = true;
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
