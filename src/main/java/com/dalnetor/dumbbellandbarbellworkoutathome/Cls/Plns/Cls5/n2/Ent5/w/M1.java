/*
 * Runs one timed step of a workout. It shows the exercise title and a looping GIF, counts down 45
 * seconds with a progress bar and spoken cues, then moves on to the P2 activity. The isPaused and
 * isCanceled flags are shared by the buttons, the lifecycle callbacks and both countdown timers. A
 * timer is not stopped directly on pause; it cancels itself on its next tick when either flag is
 * set, and timeRemaining keeps the last ticked value so the play button can rebuild a timer from
 * it. Subscription flags read from the MyPrfDB preferences decide whether the bottom banner is
 * loaded or hidden, and whether an interstitial is shown on exit.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent5.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent5.C5N2E5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent5.DialogInfoClases5Nivel2Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent5.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M1 extends AppCompatActivity {

    /**
     * Exercise details filled in onCreate and passed as extras to the detail screen; ejercicioNext
     * is appended to the spoken cue that announces the following exercise.
     */
    String ejercicioName;   //VARIABLE DETALLE EJERCICIO
    String ejercicioDesc;   //VARIABLE DETALLE EJERCICIO
    String ejercicioGif;   //VARIABLE DETALLE EJERCICIO
    String ejercicioVideo;   //VARIABLE DETALLE EJERCICIO
    String ejercicioNext;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds, set to 45 in onCreate; the progress arithmetic in both timers
     * relies on it being seconds.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    // VARIABLE VOZ
    private TTSManager ttsManager = null;

    /**
     * Set by every control that stops the exercise; a running timer sees it on its next 100 ms
     * tick and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through next or exit, so a timer that still ticks cancels instead of
     * updating the views of a screen being left.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick; the play button starts its new timer from this value,
     * so it stays 0 until the first tick has run.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupted a running countdown, so onStart resumes what the
     * system paused but not a pause the user chose.
     */
    private boolean resumeOnStart = false;

    /////// COMPRAR
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    public static final String PREF_FILE = "MyPrfDB";


    /**
     * Mode 0 equals Context.MODE_PRIVATE, so this reads the same file that getPreferenceEditObject
     * writes.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }


    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).edit();
    }


    /**
     * A product id that was never saved returns false and counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String productId) {
        return getPreferenceObject().getBoolean(productId, false);
    }


    public void saveSubscribeItemValueToPref(String productId, boolean isPurchased) {
        // commit writes synchronously, so the flag is stored before this method returns.
        getPreferenceEditObject().putBoolean(productId, isPurchased).commit();
    }


    @Override
    protected void onCreate(Bundle SavedInstanceState) {
        super.onCreate(SavedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClasses = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClasses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stops the GIF and sets the pause flag before constructing the info dialog, so
                // the countdown halts at its next tick while the dialog is open.
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClases5Nivel2Entreno5 dialogClass = new DialogInfoClases5Nivel2Entreno5(M1.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z11);
        ejercicioDesc = getResources().getString(R.string.Desc_z11);
        ejercicioGif = "z11.gif";
        ejercicioVideo = "FgA3zq0ygXE";
        // Name of the next exercise, spoken after the pause cue when this step ends.
        ejercicioNext = getResources().getString(R.string.z15);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_05);

        // Get reference of widgets from XML layout
        final TextView tvName = (TextView) findViewById(R.id.titulo);

        tvName.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // A missing or unreadable asset is swallowed, leaving the GIF view empty while the timer
        // still runs.
        try {
            // get input stream
            InputStream ims = getAssets().open(ejercicioGif);

            byte[] bytes = IOUtils.toByteArray(ims);


            // load image from a byte array
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ignored) {
        }

        // Final copies so the click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;


            ((ImageView) findViewById(R.id.ejer1)).setImageResource(R.drawable.ic_tool_8);


        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(M1.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);

            }
        });

        // Default preferences hold the "voz" and "pito" switches, both read as on when absent;
        // this is a different file from MyPrfDB.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("45");

        /////// ANUNCIOS

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is set; the inner biyearly and yearly
        // checks only hide it again. With monthly unset the banner is loaded regardless of the
        // other two flags.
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


        ImageView buttonPlay = (ImageView) findViewById(R.id.continuar);
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.startAnimation();

                // Resume the timer
                isPaused = false;
                isCanceled = false;

                // Resuming builds a fresh timer, and the old one is cancelled first so two timers
                // never update the same views.
                long startMillis = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(startMillis, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division drops the fraction, so 44999 ms shows as 44.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            long totalDuration = duration * 10;
                            // duration * 10 is one percent of the total in ms, so this gives the
                            // percent remaining: with 45 s, 22500 / 450 = 50.
                            int progress = (int) (millisUntilFinished / totalDuration);
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };

                countDownTimer.start();

                // The resume cue is spoken only when the voice preference is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(text);
                }

            }
        });

        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pausing only sets the flag and stops the GIF; timeRemaining keeps the last tick,
                // so play later continues from there.
                gifImageView.stopAnimation();

                // VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

                // Pause the timer
                isPaused = true;

            }
        });

        ImageView buttonAtras = (ImageView) findViewById(R.id.left);
        buttonAtras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow, the close button and the system back button all open the same
                // exit dialog and pause the exercise.
                M1.DialogCerrarRutina dialogClass = new M1.DialogCerrarRutina(M1.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonSiguiente = (ImageView) findViewById(R.id.right);
        buttonSiguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pause the timer
                isPaused = true;
                // Both flags are set so this screen's timer cancels and does not reach
                // onCountdownFinish, which also starts P2. Unlike onCountdownFinish, this path
                // starts P2 without calling finish.
                isCanceled = true;

                // VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa);
                    String text2 = ejercicioNext;
                    ttsManager.initQueue(text + text2);
                }

                // START NEXT EXERCISE
                Intent intent = new Intent(M1.this, P2.class);
                startActivity(intent);
                // Zero for both animations switches to the next step with no transition.
                overridePendingTransition(0, 0);

            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                M1.DialogCerrarRutina dialogClass = new M1.DialogCerrarRutina(M1.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a fixed store link as plain text through the system chooser.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareMessage = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // Get the progress bar from the layout
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, the bar drains from the opposite end as progress falls from 100 to
        // 0.
        progressBar.setRotation(180);

        // Get the TextView from the layout
        textView = (TextView) findViewById(R.id.timer);

        // Created after the listeners are registered but before any click can reach them, since
        // clicks only arrive after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 45 s × 1000 = 45000 ms, ticking every 100 ms.
        long duracionMillis = duration * 1000;

        countDownTimer = new CountDownTimer(duracionMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    long totalDuration = duration * 10;
                    int progress = (int) (millisUntilFinished / totalDuration);
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };

        countDownTimer.start();


        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        if (mInterstitialAd.isLoaded()) {
        }

        // Loads a new ad after each close so a later show has one ready.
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

        // Restarts the GIF on every start, including the first one after onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the play button's own handler, so the rebuilt timer and spoken cue
            // match a user tap.
            findViewById(R.id.continuar).performClick();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was running is paused and marked for resume; one the user already
        // paused stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never finishes the activity directly; leaving goes through
        // the dialog.
        DialogCerrarRutina dialogClass = new DialogCerrarRutina(this);

        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Reached only when a timer runs to zero without being cancelled by a flag.
     */
    private void onCountdownFinish() {

        // Forces the bar empty at the end, whatever value the last tick set.
        progressBar.setProgress(0);

        // PITO
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(this.getApplicationContext());
        }

        // VOZ
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String text2 = ejercicioNext;
            // The pause cue and the next exercise's name are concatenated and spoken as one
            // utterance.
            ttsManager.initQueue(text + text2);
        }

        // START NEXT EXERCISE
        Intent intent = new Intent(this, P2.class);
        startActivity(intent);
        overridePendingTransition(0, 0);

        // Finishing removes this step, so pressing back in P2 does not return here.
        finish();

    }

    /**
     * Called only when the monthly flag is unset; the request registers DEVICE_ID as a test
     * device.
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
        // The banner view is looked up in onCreate whether or not an ad is loaded, so these calls
        // also run for a hidden banner.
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

    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // loadAd is asynchronous, so the ad becomes available some time after this returns.
        mInterstitialAd.loadAd(adRequest);

    }

    /**
     * An inner class, so its buttons can call the activity's finishAffinity, startActivity and
     * subscription check; constructing it builds and shows the dialog.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView btnClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btnSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btnContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Close and continue only dismiss the dialog; the exercise stays paused until play is
            // pressed.
            btnClose.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // finishAffinity closes this activity and those below it in the task that
                    // share its affinity, then C5N2E5 is started.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N2E5.class));
                    // The interstitial is shown only when the monthly flag is unset, the same rule
                    // that decides whether the banner loads.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        M1.this.mInterstitialAd.show();
                    }
                    // Stops any timer still ticking so it cannot reach onCountdownFinish after the
                    // user has left.
                    isCanceled = true;
                }

            });

            btnContinuar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            dialog.show();

        }


    }


}
