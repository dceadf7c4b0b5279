/*
 * Runs one timed exercise screen: it loads the exercise GIF and texts, then counts down 35 seconds
 * with a 100 ms timer that drives a text, a progress bar and spoken cues. When the countdown ends,
 * or when the skip arrow is pressed, it moves on to the Pause_2 rest screen. The fields isPaused,
 * isCanceled and timeRemaining are shared by every button, the lifecycle callbacks and the timer.
 * Running timers stop themselves on their next tick once either flag is set, and the continue
 * button starts a new timer from the last saved remaining time. Banner and interstitial ads are
 * shown only when the stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_12.workouts;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_12.Clase9ActivityEntreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_12.DialogInfoClase9Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_12.pause.Pause_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity1 extends AppCompatActivity {

    /**
     * Subscription flags live in the private PREF_FILE store, apart from the default preferences
     * that hold the "voz" and "pito" sound settings.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        return pref.edit();
    }
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }
    /**
     * A key that was never saved reads as false, so such a user is treated as not subscribed and
     * gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(key, false);
    }

    /**
     * commit() writes synchronously, so a read straight after this call sees the new value.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(key, value).commit();
    }

    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;

    private String ejercicioGif;
    private String ejercicioName;
    private String ejercicioNext;
    private String ejercicioDesc;
    private String  ejercicioVideo;


    private TextView textView;
    private ProgressBar progressBar;
    private int duration;
    private GifImageView gifImageView;

    /**
     * isPaused means the user or the lifecycle stopped the count and a resume is allowed;
     * isCanceled is also set when the screen is being left for the dialog or the rest screen.
     * Either one makes a running timer cancel itself.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last remaining time seen by a tick, in milliseconds, and the start value for the next timer
     * the continue button creates.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the count was actually running, so onStart resumes it; a user pause
     * stays paused after the app returns.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);
        ejercicioName = getResources().getString(R.string.man_m7_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m7_1);
        ejercicioGif = "man_m7_1.gif";
        ejercicioVideo = "yqgVG9zGJmY";
        // The text spoken after the pause cue is the same exercise name in this screen.
        ejercicioNext = getResources().getString(R.string.man_m7_1);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the error is swallowed and the screen runs with no
        // animation.
        try {
            byte [] imgBytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(imgBytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }

        // The info click listener captures these final copies and passes them as extras to the
        // detail screen.
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView buttonInfo1 = (ImageView) findViewById(R.id.ejer1);
        buttonInfo1.setImageResource(R.drawable.ic_tool_8);

        LinearLayout buttonInfo = (LinearLayout) findViewById(R.id.info);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity1.this, DetailActCls.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);
            }
        });
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The countdown length in seconds: 35 gives a 35000 ms timer and a progress divisor of
        // 350.
        duration = Integer.parseInt("35");

        ImageView buttonImageView = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno12(MainActivity1.this);
            }
        });
        // ads
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        boolean monthlyItemSubscribed = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        // Only the monthly flag decides whether ads appear; the nested biyearly and yearly checks
        // can only set the same GONE state again. When the flag is false the banner is loaded.
        if (monthlyItemSubscribed) {
            mBottomBanner.setVisibility(View.GONE);
            boolean biyearlyItemSubscribed = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if(biyearlyItemSubscribed) {
                mBottomBanner.setVisibility(View.GONE);
                boolean yearlyItemSubscribed = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if(yearlyItemSubscribed) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }


        ImageView buttonContinue = (ImageView) findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                // resume the countdown from where it was paused
                long millisInFuture = timeRemaining;
                // Cancelling first keeps only one timer writing to the shared fields, even if
                // continue is pressed while a count is already running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100 ) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            // Same mapping as the first timer: the divisor is duration*10, so at
                            // 17500 ms of 35000 the progress is 50.
                            progressBar.setProgress((int)(millisUntilFinished / (duration * 10)));
                            timeRemaining = millisUntilFinished;
                        }

                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                if (sharedPref.getBoolean("voz", true)) {
                    String nombre = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(nombre);
                }
            }
        });
        //This stops the countdown (pause button)
        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String nombre = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(nombre);
                }
                isPaused = true;
            }
        });
        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // isCanceled is set here as well, so closing the dialog with its continue button
                // leaves the count stopped until the continue control on the screen is pressed.
                new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
                isCanceled = true;
            }
        });
        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Unlike onCountdownFinish, the skip path opens the rest screen without finishing
                // this activity. The flags make the timer cancel itself, and they keep onStop from
                // arming a resume.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String nombre = getResources().getString(R.string.pausa);
                    String nombre1 = ejercicioNext;
                    // The pause cue and the next exercise name are joined with no separator and
                    // spoken as one utterance.
                    ttsManager.initQueue(nombre+nombre1);
                }
                Intent intent = new Intent(MainActivity1.this, Pause_2.class);
                startActivity(intent);
                overridePendingTransition(0,0);
            }
        });

        // Close does not set isCanceled, so onStop will not treat the count as running and no
        // resume is armed while the dialog is open.
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);

        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView buttonShareImageView = (ImageView) findViewById(R.id.buttonShare);
        buttonShareImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");

                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });


        //Timer and ProgressBar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain from the other side as the progress value
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);


        ttsManager = new TTSManager();
        // Created before the timer starts and before any click can arrive, so the listeners and
        // onCountdownFinish can call initQueue. Every call is still guarded by the "voz"
        // preference, which defaults to true.
        ttsManager.init(this);

        // 1000 * 35 = 35000 ms. With ticks every 100 ms the text shows whole seconds by integer
        // division, so 34999 ms is shown as "34".
        long millisInFuture = 1000 * duration;
        countDownTimer = new CountDownTimer(millisInFuture, 100 ) {
            @Override
            public void onTick(long millisUntilFinished) {
                if(isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000);
                    // millisUntilFinished / 350 gives 100 at 35000 ms and falls to 0 near the end;
                    // the cast to int drops the fraction.
                    progressBar.setProgress((int)(millisUntilFinished / (duration * 10)));
                    timeRemaining = millisUntilFinished;
                }

            }
            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
        // GoogleAd
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // A new interstitial is requested after each one closes, so a later show() has a fresh ad
        // to use.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

                requestNewInterstitial();
            }
        });

        // The first request is made here, ahead of any exit through the close dialog, where show()
        // is called.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // onStart also runs on first launch, when resumeOnStart is false, so only a return after a
        // stop that interrupted a running count restarts the timer. It does this by replaying the
        // continue button click.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The timer is cancelled directly here instead of waiting for a tick, because the activity
        // is no longer visible. The flags still record that it was running so onStart can resume
        // it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed(){
        // Back never leaves directly: it pauses the count and asks through the dialog, whose exit
        // button is the only way out.
        new DialogCerrarRutina(MainActivity1.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached only when a timer runs out without being cancelled. The progress bar is reset to
     * zero, the optional whistle and voice cue play, and the activity moves on to the rest screen.
     * It then finishes, so back does not return to this exercise.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String nombre = getResources().getString(R.string.pausa);
            String nombre1 = ejercicioNext;
            ttsManager.initQueue(nombre+nombre1);
        }
        startActivity(new Intent(this, Pause_2.class));
        overridePendingTransition(0,0);
        this.finish();
    }

    //ad mobile google
    private void setUpBottomBanner() {

        // The request registers DEVICE_ID as a test device; the same builder call is used for the
        // interstitial.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        // LLAMAR
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }
            @Override
            public void onAdClosed() {
                super.onAdClosed();

            }
        });
    }
    // ADS

    @Override
    public void onResume(){
        super.onResume();
        // The null check guards the lifecycle calls, which forward pause, resume and destroy to
        // the banner so it stops refreshing while hidden.
        if(mBottomBanner!=null){
            mBottomBanner.resume();
        }
    }
    @Override
    public void onPause(){
        super.onPause();
        if(mBottomBanner!=null){
            mBottomBanner.pause();
        }
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
        if(mBottomBanner!=null){
            mBottomBanner.destroy();
        }
    }
    //inter
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mInterstitialAd.loadAd(adRequest);
    }


    /**
     * A helper whose constructor builds and shows the exit confirmation. Callers create it and
     * keep no reference, so the dialog's own listeners carry the rest of the flow.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it, the same as the close icon or the
            // continue button; in all three cases the countdown stays paused.
            dialog.setCancelable(true);

            // The transparent window background lets only the layout's own shape show around the
            // content.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonOk = (Button) dialog.findViewById(R.id.buttonSalir);

            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The exit starts the workout's parent screen and sets isCanceled so that no
                    // stray tick resumes the count. It then finishes this activity. The
                    // interstitial is shown only when the monthly flag is false; the nested reads
                    // of the other flags have no effect.
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno12.class));
                    boolean monthlyItemSubscribed = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if (monthlyItemSubscribed) {
                        boolean biyearlyItemSubscribed = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if(biyearlyItemSubscribed) {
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
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            // show() is called last, after every listener is attached, so no button can be pressed
            // before it has a handler.
            dialog.show();



        }
    }
}
