/*
 * Runs one timed exercise screen. It loads the exercise GIF from assets, counts down 60 seconds on
 * a text label and a progress bar, and on finish goes to M8. Pause, continue and lifecycle
 * callbacks share the isPaused, isCanceled, timeRemaining and resumeOnStart fields. A running
 * timer is never stopped directly by a flag: its next tick sees a flag and cancels itself, and
 * continuing builds a new timer from timeRemaining. Banner and interstitial ads run only when the
 * stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent5.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent5.Clase6Nivel1Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent5.DialogInfoClases6Nivel1Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent5.w.M7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent5.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * The back and forward arrows lead to the neighbouring screens M7 and M8. The close dialog instead
 * returns to Clase6Nivel1Entreno5.
 */
public class P8 extends AppCompatActivity  {

    /**
     * Name of the private preferences file that holds the subscription booleans, read and written
     * by the helpers below.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice in both the banner request and the interstitial request.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private GifImageView gifImageView;

    private ProgressBar progressBar;
    private TextView textView;

    private AdView mBottomBanner;

    private InterstitialAd mInterstitialAd;

    /**
     * Countdown length in seconds. It sets the timer's start value and the divisor that scales
     * ticks to progress.
     */
    private int duration;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private SharedPreferences sharedPref;

    /**
     * Speaks the exercise names and the pause and continue phrases whenever the "voz" preference
     * is true; it is created and initialised in onCreate.
     */
    private TTSManager ttsManager = null;
    /**
     * When set, the next timer tick cancels the timer. Set by pause, info, share, close and
     * lifecycle stops; cleared only by the continue button.
     */
    private boolean isPaused = false;
    /**
     * Marks that the user left via back, next or exit. It stops any running timer and keeps onStop
     * from scheduling an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; the continue button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart resumes it once by
     * clicking the continue button.
     */
    private boolean resumeOnStart = false;




    /**
     * Opens the file with mode 0, which is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any key that was never saved, so a user with no stored subscription counts
     * as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit writes synchronously and blocks until the value is on disk.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so rotation never recreates the activity and restarts the
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);




        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the GIF and setting isPaused makes the next tick cancel the countdown;
                // the continue button resumes it.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel1Entreno5 info = new DialogInfoClases6Nivel1Entreno5(P8.this);
            }
        });




        // ejercicio0Name is announced when going back to M7, and ejercicioName when moving on to
        // M8 or finishing.
        ejercicio0Name = getResources().getString(R.string.z102);
        ejercicioName = getResources().getString(R.string.z37);
        ejercicioDesc = getResources().getString(R.string.Desc_z37);
        ejercicioGif = "z37.gif";
        ejercicioVideo = "rOmAC7jScvU";

        TextView tit = (TextView) findViewById(R.id.titulo);
        tit.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset can't be read, the exception is swallowed and the view stays empty while
        // the timer still runs.
        try {
            byte[] testBytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(testBytes);
            gifImageView.startAnimation();

        } catch (IOException e) {

        }



        final ImageView imgImageView80 = (ImageView) findViewById(R.id.ejer8);
        imgImageView80.setImageResource(R.drawable.ic_ejercicios);
        imgImageView80.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imgImage = (ImageView) findViewById(R.id.image);
        imgImage.setImageResource(R.drawable.clases_06);



        // Final copies so the anonymous click listener below can capture them for the detail
        // screen's extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;


        // Opens DetailActCls with title, description, GIF file name and video id, and pauses this
        // countdown first.
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent mainIntent = new Intent(P8.this, DetailActCls.class);
                mainIntent.putExtra("titulo",titu);
                mainIntent.putExtra("desc", des);
                mainIntent.putExtra("gif", g);
                mainIntent.putExtra("video",v);
                startActivity(mainIntent);
            }
        });






        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: if it is true the banner is hidden, otherwise an ad is
        // requested. The biyearly and yearly checks only repeat the hide.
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



        final TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);



        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsing the literal gives 60, so the countdown is 60,000 ms.
        duration = Integer.parseInt("60");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it draw in reverse as the progress value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);


        ttsManager = new TTSManager();
        ttsManager.init(this);


        long timInMilliSeconds = duration * 1000;

        // Ticks every 100 ms, so a pause takes effect within about a tenth of a second.
        countDownTimer = new CountDownTimer(timInMilliSeconds, 100) {
            @Override
            public void onTick(long l) {

                if (!isPaused && !isCanceled) {

                    // Shows whole seconds, rounded down. For example 59,950 ms shows "59", and the
                    // last second shows "0".
                    textView.setText(String.valueOf(l / 1000));
                    // Scales milliseconds to a 0–100 range by dividing by duration*10 (600). For
                    // example 60,000 gives 100, 30,000 gives 50, and 599 gives 0.
                    int deg = (int) (l / (duration * 10));
                    progressBar.setProgress(deg);
                    timeRemaining = l;

                } else {

                    // Cancelling here leaves timeRemaining at the last unpaused tick, which
                    // continue uses to restart.
                    cancel();

                }
            }

            @Override
            public void onFinish() {

                // Both preferences default to true, so whistle and voice play unless the user
                // switched them off.
                if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }




                progressBar.setProgress(0);
                Intent intent = new Intent(P8.this, M8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity clears this task's activity stack, so back from M8 does not
                // return here.
                finishAffinity();
            }
        }.start();









        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses the countdown while the exit dialog is open. Closing the dialog does not
                // restart the timer; only the continue button does.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses before showing the system share chooser for a plain-text message.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        final ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Announces the continue phrase, restarts the GIF and clears both flags before
                // building the new timer.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels any timer still alive, for example one paused less than 100 ms ago, so
                // two timers never run at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Has the same tick and finish logic as the first timer but starts from
                // timeRemaining. Progress keeps its scale because duration is unchanged.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long l) {

                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(l / 1000));
                            int deg = (int) (l / (duration * 10));
                            progressBar.setProgress(deg);
                            timeRemaining = l;

                        } else {

                            cancel();

                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P8.this, M8.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        // Only sets the flag and speaks; the running timer cancels itself on its next tick.
        final ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }


            }
        });


        // Setting isCanceled too stops the timer and keeps onStop from arranging a resume. finish
        // keeps the rest of the activity stack.
        final ImageView buttonBack = (ImageView) findViewById(R.id.left);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(P8.this, M7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // Skips the rest of the countdown and goes straight to M8 without the whistle. Unlike the
        // timer finishing, it calls finish rather than finishAffinity.
        final ImageView buttonNext = (ImageView) findViewById(R.id.right);
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(P8.this, M8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });



        //InterstitialAd
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        String getInterstitialIds = getResources().getString(R.string.interstitial_ad_unit_id);
        mInterstitialAd.setAdUnitId(getInterstitialIds);
        if (mInterstitialAd.isLoaded()) {
        }
        // Loads a fresh interstitial each time one is closed, so the exit dialog has one ready to
        // show again.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // InterstitialRequest
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Runs only after onStop interrupted a running countdown. It clicks the continue button,
        // so the resume also speaks the continue phrase.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was running is marked for automatic resume. A user pause or cancel
        // stays paused after the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }





    @Override
    public void onBackPressed() {
        // The back key opens the exit dialog instead of leaving, and pauses the countdown.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation as soon as it is constructed; the created instance is
     * not kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by the close icon, the continue button or a touch outside leaves the
            // countdown paused until continue on the main screen.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);


            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clears the activity stack, then opens the workout overview. Unless the
                    // monthly flag is true, it shows the interstitial.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno5.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            }
                        }
                    } else mInterstitialAd.show();
                    // Marks the screen as cancelled so onStop, which follows finishAffinity, does
                    // not set resumeOnStart.
                    isCanceled = true;
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Requests the ad first, then sets a listener whose callbacks do nothing.
     */
    private void setUpBottomBanner() {
        String myDevice = DEVICE_ID;
        final AdRequest bannerRequest = new AdRequest.Builder().addTestDevice(myDevice).build();
        mBottomBanner.loadAd(bannerRequest);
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
     * Forwards the activity's resume, pause and destroy to the banner view; the null check covers
     * a view that was not found.
     */
    @Override
    public void onResume() {
        super.onResume();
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

    /**
     * Called before the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // Request a new fullscreen interstitial ad.
    private void requestNewInterstitial() {
        // Each call builds a new request. It is called once at creation and again from onAdClosed.
        String myDevice = DEVICE_ID;
        AdRequest interstitialRequest = new AdRequest.Builder().addTestDevice(myDevice).build();
        mInterstitialAd.loadAd(interstitialRequest);
    }
}
