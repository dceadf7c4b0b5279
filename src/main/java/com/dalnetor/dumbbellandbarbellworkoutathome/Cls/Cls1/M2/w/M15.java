/*
 * Runs a single timed exercise screen: it shows the exercise title and an animated GIF read from
 * the app assets, then counts 40 seconds down with a per-tick text and progress bar update. The
 * pause, info, share, close and back actions all set isPaused, and a pause takes effect when the
 * next timer tick sees the flag and cancels the timer; continue rebuilds the timer from the last
 * saved timeRemaining. When the count reaches zero, onCountdownFinish marks the exercise finished
 * and optionally plays a whistle and speaks a message. Banner and interstitial ads are used only
 * when none of the three subscription flags in the private preference file is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.w;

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

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.C1ActM2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.DC1ActM2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls1.M2.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Activity for one timed exercise; the left arrow leads to P15 and the right arrow is hidden, so
 * this screen has no forward step.
 */
public class M15 extends AppCompatActivity {


    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Created near the end of onCreate; the click handlers that call it can only run after
     * onCreate returns, so it is set by then.
     */
    private TTSManager ttsManager = null;

    /**
     * Pause request read by each timer tick; the tick that sees it cancels the timer, so pausing
     * is delayed by up to one 100 ms interval.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves the exercise; like isPaused, it makes the next tick cancel the
     * timer.
     */
    private boolean isCanceled = false;
    /**
     * Once true, the continue button does nothing, so a finished countdown cannot be restarted
     * from zero.
     */
    private boolean isFinished = false;
    private CountDownTimer countDownTimer;

    /**
     * Milliseconds left at the last tick that ran unpaused; continue uses it as the length of the
     * new timer.
     */
    private long timeRemaining = 0;

    /**
     * Countdown length in seconds; also the divisor base that scales the remaining milliseconds to
     * a 0–100 progress value.
     */
    private int duration;
    private SharedPreferences sharedPref;

    private com.felipecsl.gifimageview.library.GifImageView gifImageView;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;


    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Name of the preference file that holds the subscription flags, separate from the default
     * preferences used for the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Read subscribe item state from preference
     */
    public boolean getSubscribeItemValueFromPref(String key) {

        // A key that was never saved reads as false, so a user with no stored purchase is treated
        // as not subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {

        // commit writes synchronously and returns only after the value is stored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }






    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = getResources().getString(R.string.z34);
        ejercicioDesc = getResources().getString(R.string.Desc_z34);
        ejercicioGif = "z34.gif";
        ejercicioVideo = "3HQdnyGzHEU" ;
        TextView nombre = (TextView) findViewById(R.id.titulo);
        nombre.setText(ejercicioName);

        ImageView previa = (ImageView) findViewById(R.id.image);
        previa.setImageResource(R.drawable.clases_01);
        gifImageView = (com.felipecsl.gifimageview.library.GifImageView)findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        try {
            // The whole GIF asset is read into memory, because the GIF view takes raw bytes rather
            // than a stream.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies let the anonymous click listener below capture the exercise data.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout buttonInfo = (LinearLayout) findViewById(R.id.info);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(M15.this);
                // Pausing before opening the detail screen means the countdown is cancelled on its
                // next tick and does not run while the user reads.
                isPaused=true;
                Intent myIntent = new Intent(M15.this, DetailActCls.class);
                myIntent.putExtra("titulo",titu);
                myIntent.putExtra("desc",des);
                myIntent.putExtra("gif",g);
                myIntent.putExtra("video",v);
                M15.this.startActivity(myIntent);
            }
        });


        ImageView img_nuevo = (ImageView) findViewById(R.id.ejer15);
        img_nuevo.setImageResource(R.drawable.ic_tool_8);

            // Default preferences hold the "voz" (voice) and "pito" (whistle) switches read by the
            // handlers and by onCountdownFinish.
            sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            String seconds = "40";
            // Fixed at 40 seconds; changing it also changes the progress scaling, since the
            // progress divisor is duration * 10.
            duration = Integer.parseInt(seconds);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                new DC1ActM2(M15.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the monthly, biyearly or yearly flags hides the banner; only when all three
        // are false is a banner requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

            mBottomBanner.setVisibility(View.GONE);
        } else {
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                mBottomBanner.setVisibility(View.GONE);
            } else {
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    setUpBottomBanner();
                }
            }
        }

        ImageView buttonContinue = (ImageView) findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFinished) {
                    return;
                }
                // Cancels any timer still alive before starting a new one, so two timers cannot
                // update the same views at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resumes from the last recorded tick, not from the full duration.
                long time = timeRemaining;

                countDownTimer = new CountDownTimer(time, 100) {
                    public void onTick(long millisUntilFinished) {

                        if(isPaused || isCanceled){
                            cancel();

                        }else {

                            textView.setText("" + millisUntilFinished / 1000);
                            // Maps remaining milliseconds to 0–100: at the start 40000 / (40 * 10)
                            // = 100, with 20000 ms left it is 50, and near the end it falls to 0.
                            int progressTmp = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressTmp);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // Spoken prompts default to on when the "voz" setting has never been saved.
                if (sharedPref.getBoolean("voz", true)) {
                    String continuar = getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }

            }
        });

        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
              isPaused = true;
            }
        });
        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets both flags so the running timer stops on its next tick even though the
                // activity is finishing.
                isPaused = true;
                isCanceled =true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getString(R.string.pausa);
                    String ejercicio = ejercicioName;
                    // The pause phrase and the exercise name are joined with no separator and
                    // queued as one utterance.
                    ttsManager.initQueue(pausa+ejercicio);
                }
                Intent intent = new Intent(M15.this, P15.class);
                M15.this.startActivity(intent);
                // Passing 0, 0 switches to P15 with no transition animation, so the screens appear
                // to swap in place.
                overridePendingTransition(0, 0);
                M15.this.finish();

            }
        });
        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        // Hidden because this screen has no next exercise to go to.
        buttonRight.setVisibility(View.GONE);
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog is built and shown by its constructor; the reference is not used
                // after that.
                DialogCerrarRutina cr = new DialogCerrarRutina(M15.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                M15.this.startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain from the opposite side as the progress value
        // falls.
        progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 seconds becomes 40000 ms, counted down in 100 ms ticks.
        long time = duration * 1000;

        // Same tick logic as the continue handler, except that this first timer starts from the
        // full duration.
        countDownTimer = new CountDownTimer(time, 100) {
            public void onTick(long millisUntilFinished) {
                if(isPaused || isCanceled){
                            cancel();

                        }else {

                            textView.setText("" + millisUntilFinished / 1000);
                            int progressTmp = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressTmp);
                            timeRemaining = millisUntilFinished;
                        }
            }
            public void onFinish() {
               onCountdownFinish();
            }
        };
        countDownTimer.start();

        // The interstitial is loaded up front so it can be shown when the user leaves through the
        // close dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Loading a new ad each time one is closed keeps an interstitial ready for the next exit.
        mInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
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
        // The animation is started on each return to the foreground and stopped in onStop.
        gifImageView.startAnimation();
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave at once; it opens the exit dialog and pauses the timer and
        // animation.
        DialogCerrarRutina cr = new DialogCerrarRutina(M15.this);
        gifImageView.stopAnimation();
        isPaused=true;
    }

    private void onCountdownFinish() {
        // The flag blocks the continue button from restarting the finished countdown.
        isFinished = true;
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();
        // The whistle defaults to on when "pito" has never been saved.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String end = getResources().getString(R.string.end);
            ttsManager.initQueue(end);
        }
    }

    /**
     * Exit confirmation dialog: the close icon and "continue" only dismiss it, while "exit" goes
     * to C1ActM2 and finishes this activity.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it like "continue"; the
            // countdown stays paused either way.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // The class list is started before the interstitial is shown, and this
                    // activity finishes after both.
                    M15.this.startActivity(new Intent(getApplicationContext(), C1ActM2.class));
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                    } else {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                        } else {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

                            } else {

                                // Shown only when none of the three subscription flags is set.
                                mInterstitialAd.show();

                            }
                        }
                    }

                    // Stops the timer on its next tick; finish alone would not stop the timer's
                    // callbacks.
                    isCanceled = true;
                    dialog.dismiss();
                    M15.this.finish();
                    return;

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

    private void setUpBottomBanner() {
        // The same request setup is used for the interstitial in requestNewInterstitial.
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new com.google.android.gms.ads.AdListener() {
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

        // The banner field is set in onCreate before these lifecycle calls, and the check guards
        // against a null view lookup.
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
        // Cancelling here stops ticks and onFinish from touching views after the activity is
        // destroyed.
        countDownTimer.cancel();

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    private void requestNewInterstitial() {
        // A new request on each call replaces the ad held by the same InterstitialAd object.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(
                DEVICE_ID).build();

        mInterstitialAd.loadAd(adRequest);
    }




}
