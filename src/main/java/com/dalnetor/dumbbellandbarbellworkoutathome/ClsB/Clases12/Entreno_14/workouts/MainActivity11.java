/*
 * Runs one timed exercise screen of a workout. It shows the exercise name, an animated GIF from
 * assets and a 35-second countdown, then moves to a pause screen when the countdown ends or the
 * user skips. A CountDownTimer ticking every 100 ms updates the seconds text and the progress bar
 * and records timeRemaining. Pausing only sets isPaused or isCanceled, and the next tick cancels
 * the timer; resuming builds a fresh timer from timeRemaining, and onStop and onStart reuse that
 * path through resumeOnStart. Subscription flags in a private preference file decide whether ads
 * appear, while the default preferences "voz" and "pito" switch the voice and whistle cues.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_14.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_14.Clase12ActivityEntreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_14.DialogInfoClase9Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_14.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_14.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity11 extends AppCompatActivity {

    /**
     * Name of the private preference file that holds the subscription flags read by
     * getSubscribeItemValueFromPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Mode 0 is Context.MODE_PRIVATE; each call looks the file up again through the application
     * context.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false when the key was never stored, so a missing flag counts as not subscribed;
     * callers check the monthly, biyearly and yearly keys in turn and treat any true one as
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String mSubscribeItemKey){
        return getPreferenceObject().getBoolean(mSubscribeItemKey, false);
    }
    public void saveSubscribeItemValueToPref(String mSubscribeItemKey,
                                             boolean mValueToBeSaved){
        // commit writes synchronously, so the value is stored before this method returns.
        getPreferenceEditObject().putBoolean(mSubscribeItemKey, mValueToBeSaved).commit();
    }

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds; it also scales progress as millis / (duration * 10), which maps
     * the full length to 100.
     */
    private int duration;

    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    /**
     * Both flags are only checked by the timer: a running timer stops at its next tick, up to 100
     * ms later, when either is set. isCanceled marks that the screen is being left, so onStop will
     * not arrange an automatic resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the continue button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the timer was running, so onStart can restart it by clicking the continue
     * button.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;

    String ejercicioName;
    String ejercicioNext;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


        ejercicioName = this.getResources().getString(R.string.barra_m2_2);
        ejercicioDesc = this.getResources().getString(R.string.Desc_barra_m2_2);
        // A file name inside assets, read as raw bytes below; the name, description, GIF and video
        // values are also passed to the detail screen.
        ejercicioGif = "barra_m2_2.gif";
        ejercicioVideo = "MEdbLbPm65E";
        ejercicioNext = this.getResources().getString(R.string.barra_m2_2);

        ImageView iv_m = findViewById(R.id.image);
        iv_m.setImageResource(R.drawable.clases_b_09);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read, the IOException is dropped and the view stays without an
        // animation; the countdown still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) { }

        // Final copies so the anonymous click listener can capture them.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView ejer1 = findViewById(R.id.ejer11);
        ejer1.setImageResource(R.drawable.ic_tool_8);
        LinearLayout info= findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Pausing before the detail screen opens means onStop finds isPaused set and
                // leaves resumeOnStart false, so coming back does not restart the timer; the user
                // must press continue.
                isPaused = true;

                Intent intent = new Intent(MainActivity11.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });



        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed at 35, so the first timer runs 35000 ms.
        String userDur = "35";

        // set duration
        duration = Integer.parseInt(userDur);

        ImageView clase1= findViewById(R.id.buttonInfoClases);
        clase1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClase9Entreno6(MainActivity11.this);
            }
        });


        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Any one of the three subscription flags hides the banner; a banner is requested only
        // when all three are false.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            } else {
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    setUpBottomBanner();
                }
            }
        }


        // set button onclick listeners
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // A resume cancels the old timer and builds a new one from the last recorded
                // remaining time.
                long time = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Example with duration 35: at 17500 ms left the text shows 17 and the progress is
                // 17500 / 350 = 50.
                countDownTimer = new CountDownTimer(time, 100) {

                    public void onTick(long millisUntilFinished) {

                        // Cancelling inside onTick is how a pause takes effect; timeRemaining is
                        // not updated on that tick, so it keeps the last shown value.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished / (duration * 10L));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {

                        onCountdownFinish();
                    }
                }.start();

                // set "weiter" (when user resumes counter)
                if (sharedPref.getBoolean("voz", true)) {

                    String language = getResources().getString(R.string.sn_weiter);
                    // ttsManager is assigned later in onCreate, but onCreate finishes before any
                    // click is delivered, so it is set by the time this runs.
                    ttsManager.initQueue(language);
                }
            }
        });


        // set button onclick listeners
        ImageView buttonStop = findViewById(R.id.pausa);
        buttonStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {

                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {

                    String language = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(language);
                }

                // Only the flag is set; the timer keeps running until its next tick cancels it.
                isPaused = true;
            }
        });


        // set onclick listeners
        ImageView buttonBack = findViewById(R.id.left);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {

                isPaused = true;
                // Both flags are set so the timer stops and onStop does not schedule a resume for
                // an activity that is finishing.
                isCanceled = true;


                if (sharedPref.getBoolean("voz", true)) {

                    String language = getResources().getString(R.string.pausa);
                    // Speaks the pause text followed by the current exercise name, then opens
                    // Pause_11 with no transition animation.
                    ttsManager.initQueue(language + ejercicioName);
                }

                Intent intent = new Intent(MainActivity11.this, Pause_11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                finish();
            }
        });


        // set onclick listeners
        ImageView buttonNext = findViewById(R.id.right);
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {

                isPaused = true;
                // Skipping forward follows the same route as onCountdownFinish, to Pause_12, but
                // without the whistle or the progress reset.
                isCanceled = true;


                if (sharedPref.getBoolean("voz", true)) {

                    String language = getResources().getString(R.string.pausa);
                    ttsManager.initQueue(language + ejercicioNext);
                }

                Intent intent = new Intent(MainActivity11.this, Pause_12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                finish();
            }
        });


        // set onclick listeners
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {

                // The dialog shows itself on construction. The timer is paused whatever the user
                // picks, and the dialog's close and continue buttons only dismiss it, so resuming
                // still needs the continue button on this screen.
                new DialogCerrarRutina(MainActivity11.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        // set onclick listeners
        ImageView buttonShareFacebook = findViewById(R.id.buttonShare);
        buttonShareFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                // Plain-text share of the store page, sent through a chooser.
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn, so the bar is drawn reversed as progress falls from 100 toward 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);


        // initialize TTS manager
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // start timer
        long time = duration * 1000;
        // Same tick logic as the continue button's timer, run here over the full duration.
        countDownTimer = new CountDownTimer(time, 100) {

            public void onTick(long millisUntilFinished) {

                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (duration * 10L));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {

                onCountdownFinish();
            }
        }.start();


        // The interstitial is loaded here and reloaded after each close, so one may be ready when
        // the exit dialog shows it.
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
     * Builds and shows the exit confirmation in its constructor; callers keep no reference. Only
     * the exit button changes state: it opens Clase12ActivityEntreno14, shows the interstitial to
     * non-subscribers, marks the run canceled and finishes this activity.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            // custom dialog
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside touch also dismisses it, leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(getApplicationContext(), Clase12ActivityEntreno14.class);
                    startActivity(intent);


                    // subscribers get no interstitial
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        //
                    } else {
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            //
                        } else {
                            if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                                //
                            } else {
                                // Shown after the workout screen has been started, and only when
                                // none of the three subscription flags is set.
                                mInterstitialAd.show();
                            }
                        }
                    }



                    // Setting isCanceled before finish keeps onStop from scheduling a resume.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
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

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even when the countdown stays paused.
        this.gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler, so the automatic resume rebuilds the timer
            // from timeRemaining and speaks the resume cue when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and flagged for resume; a screen the user had
        // already paused stays paused on return. cancel here stops the timer at once instead of
        // waiting for the next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        this.gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly: it opens the exit dialog and pauses the countdown.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs when the timer reaches zero without being paused: it clears the bar, whistles if "pito"
     * is on, speaks the pause text and next name if "voz" is on, then opens Pause_12 and finishes.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);


        // play acoustic signal
        if (sharedPref.getBoolean("pito", true)) {

            SoundPool.playWhistle(getApplicationContext());
        }

        // TTS
        if (sharedPref.getBoolean("voz", true)) {

            String language = getResources().getString(R.string.pausa);
            ttsManager.initQueue(language + ejercicioNext);
        }


        Intent intent = new Intent(MainActivity11.this, Pause_12.class);
        startActivity(intent);
        overridePendingTransition(0, 0);

        finish();
    }

    /**
     * Requests a banner ad; onCreate calls it only when no subscription flag is set. The listener
     * callbacks do nothing.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {

            }
        });
    }

    /**
     * The banner view exists even when hidden for subscribers, so it is paused, resumed and
     * destroyed in either case.
     */
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds a new request each time; called at creation and from onAdClosed.
     */
    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }



}
