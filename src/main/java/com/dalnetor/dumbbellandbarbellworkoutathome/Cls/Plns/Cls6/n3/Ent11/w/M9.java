/*
 * Runs one timed exercise step of a workout sequence. It shows the exercise title, an animated GIF
 * read from assets and a 40-second countdown, then opens the next step screen when the time runs
 * out. Button handlers and lifecycle callbacks share the isPaused, isCanceled and timeRemaining
 * fields: they stop the running timer on its next tick and later rebuild it from the remaining
 * time. The arrows jump to the previous or next step, and spoken prompts and a whistle follow the
 * default preferences. Banner ads load and interstitial ads show only when the stored monthly
 * subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent11.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent11.Clase6Nivel3Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent11.DialogInfoClases6Nivel3Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent11.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent11.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M9 extends AppCompatActivity {

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Countdown length in seconds, set to 40 in onCreate. It gives the initial milliseconds and is
     * also the divisor that scales remaining time into progress.
     */
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    /**
     * Polled by every onTick: when this or isCanceled is true, the next tick cancels the timer
     * instead of updating the display.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left (arrows, exit, or a leftover tick after the dialog's
     * exit), so no stale timer keeps running.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished recorded by a running tick; the continue button builds a new timer
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was actually running, so onStart resumes a timer the
     * system stopped but not one the user paused.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    /**
     * Name, description, GIF asset file, video id and next exercise name, filled in onCreate and
     * reused by the listeners and speech prompts.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    //// Inicio Subscripciones \\\\

    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is Context.MODE_PRIVATE. This named file holds the subscription flags and is separate
     * from the default preferences that hold the voz and pito keys.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * A key that was never stored reads as false, so a flag counts as unsubscribed until it is
     * saved as true.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }

    public void saveSubscribeItemValueToPref(String item, boolean value) {
        // commit writes synchronously, and its boolean result is ignored here.
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);
        
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and raises isPaused, so the timer cancels itself on its next tick
                // while the info dialog is up.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel3Entreno11 dialogInfoClases = new DialogInfoClases6Nivel3Entreno11(M9.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z64);
        ejercicioDesc = getResources().getString(R.string.Desc_z64);
        ejercicioGif = "z64.gif";
        ejercicioVideo = "kJTcAzsC1Go";
        ejercicioNext = getResources().getString(R.string.z65);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF asset is read into a byte array because the view is fed bytes and then
        // started.
        InputStream imageStream = null;
        try {
            imageStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(imageStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {}

        // Final local copies let the anonymous click listener below capture these values.
        final String titulo1 = ejercicioName;
        final String desc   = ejercicioDesc;
        final String gif   = ejercicioGif;
        final String video   = ejercicioVideo;

        ImageView ejer9 = (ImageView) findViewById(R.id.ejer9);
        ejer9.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The timer is paused before the detail screen opens with the four extras keyed
                // titulo, desc, gif and video.
                Intent myIntent = new Intent(M9.this, DetailActCls.class);
                myIntent.putExtra("titulo", titulo1);
                myIntent.putExtra("desc",   desc);
                myIntent.putExtra("gif",    gif);
                myIntent.putExtra("video",  video);
                M9.this.startActivity(myIntent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsed from a string literal, giving 40 seconds.
        String n1 = "40";
        duration = Integer.parseInt(n1);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the banner: when it is true, the banner is hidden and
        // never loaded; otherwise setUpBottomBanner requests an ad.
        boolean isMonthlyPurchased = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (isMonthlyPurchased) {
            mBottomBanner.setVisibility(View.GONE);

            boolean isBiYearlyPurchased = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (isBiYearlyPurchased) {
                mBottomBanner.setVisibility(View.GONE);

                boolean isYearlyPurchased = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (isYearlyPurchased) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        //Continuar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the last tick. For example, pausing at 23400 ms makes the new timer
                // count down 23400 ms, and the display restarts at 23.
                long durationInMillis = timeRemaining;

                // Cancelling the previous timer first keeps two timers from ticking and writing
                // timeRemaining at the same time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(durationInMillis, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // The voice prompt plays when the voz key is missing or true.
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(toSpeak);
                }
            }
        });

        //Pausa
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // Pause does not cancel the timer directly. The flag makes the next tick cancel it, and
        // timeRemaining keeps the value from the tick before.
        pausa.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(toSpeak);
                }
                isPaused = true;
            }
        });

        //izquierda
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both flags are raised so any tick still pending cancels the timer before this
                // activity finishes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = getResources().getString(R.string.pausa);
                    String addText = ejercicioName;
                    ttsManager.initQueue(toSpeak + addText);
                }
                Intent intent = new Intent(M9.this, P9.class);
                startActivity(intent);
                // A zero transition animation makes the next step replace this one without a
                // visible slide.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //derecha
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = getResources().getString(R.string.pausa);
                    String addText = ejercicioNext;
                    ttsManager.initQueue(toSpeak + addText);
                }
                Intent intent = new Intent(M9.this, P10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The exit button opens the same confirmation dialog as back and pauses the timer
                // and GIF.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M9.this);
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
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        //progressBar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is rotated 180 degrees, so the drained part grows from the opposite end as the
        // countdown runs.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // With duration 40 this is 40000 ms; the 1000L keeps the multiplication in long
        // arithmetic.
        long durationInMillis = duration * 1000L;

        // Ticks every 100 ms, so the seconds text and bar update ten times a second.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division shows whole seconds left: 39999 ms shows 39.
                    textView.setText("" + millisUntilFinished / 1000);
                    // Dividing by duration*10 scales remaining time to 0..100. With duration 40
                    // the divisor is 400, so 40000 ms gives 100 and 20000 ms gives 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();


        // The listener reloads after each close, so a fresh interstitial is requested for the next
        // time it is shown.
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

    /**
     * onStart also runs on first launch, when resumeOnStart is false and only the GIF starts.
     * After a system stop, the programmatic click rebuilds the timer from timeRemaining.
     */
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * A running timer is paused and cancelled here and flagged for resumption. A timer already
     * paused or cancelled is left alone, so the user's pause survives the stop.
     */
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave the screen; it opens the exit confirmation and pauses everything.
     */
    public void onBackPressed() {
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(M9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Dialog Cerrar Rutina
    private class DialogCerrarRutina {
        /**
         * The constructor builds and shows the dialog itself; callers create it only for this side
         * effect and keep no reference.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by back or by tapping outside leaves the timer paused; the user must
            // press continue to restart it.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button)dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button)dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The routine screen is opened, and this activity is finished at the end.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno11.class));

                    boolean isMonthlyPurchased = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if (isMonthlyPurchased) {

                        boolean isBiYearlyPurchased = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if (isBiYearlyPurchased) {

                            boolean isYearlyPurchased = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                            if (isYearlyPurchased) {

                            }
                        }
                    }else {
                        // The interstitial is shown only when the monthly flag is false.
                        mInterstitialAd.show();
                    }

                    // Marks the screen as cancelled so any tick still queued cancels the timer
                    // instead of firing onFinish.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Runs when the countdown reaches zero. It clears the bar, plays the whistle if the pito key
     * is missing or true, and announces the next exercise if voz allows. It then opens P10 and
     * finishes, the same destination as the right arrow.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String toSpeak = getResources().getString(R.string.pausa);
            String addText = ejercicioNext;
            ttsManager.initQueue(toSpeak + addText);
        }
        Intent intent = new Intent(this, P10.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device before loading the banner.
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
     * Forwards the activity's resume to the banner view.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Forwards the activity's pause to the banner view.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Releases the banner view when the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Called once from onCreate and again after every interstitial close, so a loaded ad is
     * usually ready when the exit dialog calls show.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

}
