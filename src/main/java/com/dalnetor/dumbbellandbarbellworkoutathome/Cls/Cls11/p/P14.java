/*
 * Runs one timed exercise screen of a workout: it shows the exercise title and an animated GIF
 * from the assets, counts down 40 seconds on a text view and a progress bar, then plays a whistle
 * and speaks, and opens the next exercise screen. The pause, info, share, close and back actions
 * never stop the timer themselves; they set isPaused or isCanceled, and the running CountDownTimer
 * cancels itself on its next tick. Resuming builds a new timer from timeRemaining, the last tick
 * value seen. onStop and onStart use resumeOnStart to pause a running countdown while the screen
 * is hidden and resume it on return. A boolean subscription flag in a private preference file
 * decides whether the bottom banner loads and whether an interstitial is shown on leaving.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.Cl11Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.DialogInfoClases11NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.w.M13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls11.w.M14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Holds the pause and cancel flags, the remaining time and the current timer, which the listeners,
 * the timer callbacks and the lifecycle methods all read and write.
 */
public class P14 extends AppCompatActivity {


    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name spoken when moving back to the previous exercise; ejercicioName is spoken when moving
     * forward or when the countdown ends.
     */
    String ejercicio0Name;
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;

    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;

    /**
     * Name of the private preference file that holds the subscription flags, separate from the
     * default preferences that hold the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice on every ad request built by this screen.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private InterstitialAd mInterstitialAd;

    /**
     * isPaused is set by pause, info, share, close and back; isCanceled is set when leaving the
     * screen; either makes the running timer cancel itself on its next tick.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Starts at 0 and is changed only by a tick, so it always holds the last remaining time shown
     * on screen.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;


    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        // Mode 0 is MODE_PRIVATE, so the file is readable only by this app.
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }


    /**
     * Returns false when the key has never been written, so a missing flag counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously; its boolean result is ignored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so turning the device does not recreate the activity and restart the
        // countdown from the full time.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.setContentView(R.layout.activity_clase_ejercicio);


       ejercicio0Name = getResources().getString(R.string.z28);
       ejercicioName = getResources().getString(R.string.z32);
       ejercicioDesc = getResources().getString(R.string.Desc_z32);
       ejercicioGif = "z32.gif";
       // Passed unchanged to the detail screen as the video extra.
       ejercicioVideo = "PCZJbQdYpsI";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Load the exercise GIF from the assets
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        ImageView ejer14 = (ImageView) findViewById(R.id.ejer14);
        ejer14.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colors with the tint.
        ejer14.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_11);

        // Effectively final copies so the anonymous click listener can capture them.
        String titu = ejercicioName;
        String des = ejercicioDesc;
        String g = ejercicioGif;
        String v = ejercicioVideo;
        LinearLayout buttonInfo = (LinearLayout) findViewById(R.id.info);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Setting isPaused here also keeps onStop from arming resumeOnStart when the
                // detail screen covers this one, so the user has to press continue to restart the
                // countdown.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent(P14.this, DetailActCls.class);

                i.putExtra("titulo",titu);
                i.putExtra("desc",des);
                i.putExtra("gif",g);
                i.putExtra("video",v);

                startActivity(i);

            }

        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome: true hides the banner and false loads it; the
        // nested checks set the same GONE state again.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId))
        {
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
            {
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                {
                    mBottomBanner.setVisibility(View.GONE);

                }

            }


        }else{


            setUpBottomBanner();

        }


        TextView textInfo = (TextView) findViewById(R.id.textPausa);
        textInfo.setText(R.string.preparate);


        // Default preferences hold the "pito" whistle and "voz" voice settings read below.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);


        // Countdown length in seconds, also used as the divisor base for the progress value.
        duration = Integer.parseInt("40");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 * 1000 gives 40000 ms for the first timer.
        final long total = duration * 1000;

        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases11NoEquip(P14.this);

            }

        });

        // Ticks every 100 ms; later restarts use the same callbacks but start from timeRemaining
        // instead of the full duration.
        countDownTimer = new CountDownTimer(total, 100) {
            public void onTick(long millisUntilFinished) {
                // The pause button does not stop the timer directly. The flags make it cancel
                // itself on its
                // next tick, at most 100 ms later, and timeRemaining keeps the last value seen
                // before that.
                if (isPaused || isCanceled) {
                    cancel();

                } else {

                    // Integer division truncates, so 39999 ms shows as 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // millis / (duration * 10) maps the time to 0..100 of the full duration: with
                    // duration 40 the divisor is 400, so 40000 ms gives 100 and 20000 ms gives 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {

                // Both settings default to true, so whistle and voice play unless the user turned
                // them off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(P14.this, M14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the others below it in the task, unlike
                // the previous and next buttons, which finish only this one.
                finishAffinity();

            }
        }.start();


        ImageView buttonCloseRut = (ImageView) findViewById(R.id.buttonClose);
        buttonCloseRut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                                // The dialog is shown first and the countdown then stops on its
                                // next tick; dismissing the dialog leaves it paused.
                                new DialogCerrarRutina(P14.this);
                                gifImageView.stopAnimation();
                                isPaused = true;


            }

        });


        ImageView shareButton = (ImageView) findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));

            }

        });

        // Also triggered from onStart through performClick to resume after the screen was hidden.
        ImageView start = (ImageView) findViewById(R.id.continuar);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (sharedPref.getBoolean("voz", true)) {
                    // Spoken before the countdown restarts, so a resume triggered by onStart also
                    // speaks it.
                    String weitter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weitter);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last tick value; the full duration is used only by the first
                // timer.
                long total = timeRemaining;

                // Resume the countdown from the remaining time
                if (countDownTimer != null) {
                    // Without this, a timer still running when continue is pressed would keep
                    // ticking next to the new one and could also fire onFinish and open the next
                    // screen twice.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(total, 100) {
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

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicio = ejercicioName;
                            ttsManager.initQueue(ejercicio);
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

        // Only sets the flag; the timer cancels itself on its next tick and timeRemaining keeps
        // its last value for continue.
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }

        });


        ImageView ir = (ImageView) findViewById(R.id.left);
        ir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags cancels the running timer on its next tick and keeps onStop,
                // called as this screen leaves, from arming resumeOnStart.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio0 = ejercicio0Name;
                    ttsManager.initQueue(ejercicio0);
                }


                // Goes back to M13 and speaks the previous exercise name, while the right button
                // goes to M14 and speaks this one.
                Intent intent = new Intent(P14.this, M13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();


            }

        });

        ImageView ir2 = (ImageView) findViewById(R.id.right);
        ir2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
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

        // Loads a fresh ad each time one is closed, so the next show has one ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

                requestNewInterstitial();

            }

        });
        // First load at creation, so an ad can be ready before the close dialog calls show.
        requestNewInterstitial();

    }


    /**
     * Runs on first launch too, when resumeOnStart is still false, so then it only starts the
     * animation.
     */
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Clicking the continue view reuses its listener to restart the timer from
            // timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }


    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is interrupted and marked for resume; one
        // already paused by the user stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels directly rather than waiting for the next tick, since the screen is no
            // longer visible.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    /**
     * Does not call super, so the back key never leaves directly; it opens the close dialog and
     * pauses the countdown.
     */
    public void onBackPressed() {

        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;

    }


    private void requestNewInterstitial() {
        // Builds a request carrying the test device id and loads it into the shared interstitial.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }


    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            public void onAdClosed() {
            }
        });

    }

    /**
     * Forwards the activity lifecycle to the banner; the null checks cover the case where onCreate
     * never assigned it.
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


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    /**
     * Building an instance creates and shows the dialog at once; callers keep no reference to it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context mContext) {
            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a touch outside just closes it and the countdown stays paused
            // as the caller left it.
            dialog.setCancelable(true);

            // Alpha 0 makes the window background fully transparent, so only the layout's own
            // background is drawn.
            ColorDrawable dialogColor = new ColorDrawable(android.graphics.Color.argb(0, 0, 0, 0));
            dialog.getWindow().setBackgroundDrawable(dialogColor);
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonDialogDim = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalirDivRutinas = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuarRutinas = (Button) dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the continue button both only dismiss; the countdown restarts
            // only when the screen's continue view is pressed.
            buttonDialogDim.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });

            buttonSalirDivRutinas.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Starts Cl11Act before the interstitial is shown and before this activity
                    // finishes.
                    Intent intent = new Intent(getApplicationContext(), Cl11Act.class);
                    startActivity(intent);

                    // As for the banner, only the monthly flag decides: false shows the
                    // interstitial, true shows nothing.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId))
                    {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId))
                        {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId))
                            {


                            }


                        }

                    }else{

                        mInterstitialAd.show();

                    }

                    // Set before finish so onStop does not arm resumeOnStart and any timer still
                    // ticking cancels itself.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuarRutinas.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }


}
