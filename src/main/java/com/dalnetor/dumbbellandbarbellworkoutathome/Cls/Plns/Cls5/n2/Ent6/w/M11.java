/*
 * Runs one timed exercise step of a workout: it shows the exercise title and a looping animated
 * GIF read from the assets, counts down a fixed number of seconds with a progress bar and a
 * seconds label, then moves on to the next screen. One CountDownTimer at a time drives the
 * display. The pause, close, back, share and info actions only set the isPaused and isCanceled
 * flags, and the running timer cancels itself on its next tick when it sees them. Continue builds
 * a new timer from timeRemaining, and onStop and onStart use resumeOnStart to pause and resume a
 * running countdown. Spoken cues and a whistle depend on the "voz" and "pito" default preferences,
 * while ads depend on the monthly subscription flag kept in PREF_FILE.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent6.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent6.C5N2E6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent6.DialogInfoClases5Nivel2Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent6.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent6.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M11 extends AppCompatActivity {

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Name of the private preferences file that holds the subscription booleans. It is separate
     * from the default preferences that hold the "voz" and "pito" settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds, set to 40 in onCreate. It also sets the scale of the progress
     * value: the divisor is duration * 10.
     */
    private int duration;
    /**
     * Both flags are read by every tick. If either is true, the timer cancels itself, so setting
     * them is how every action stops the countdown.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while unpaused. It stays 0 until a tick runs,
     * and it is the starting time of the timer that Continue creates.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown. onStart then clears it and
     * resumes through the Continue button.
     */
    private boolean resumeOnStart = false;
    private InterstitialAd mInterstitialAd;
    /**
     * Set once in onCreate. ejercicioNext is the name spoken when moving forward to the next step.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    //**************************************************************************************
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // A key that was never stored reads as false, which counts as not subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously and blocks until the value is on disk.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    //**************************************************************************************

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait, so rotation never recreates the activity.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ImageView imageViewInfo = findViewById(R.id.buttonInfoClases);
        imageViewInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the info dialog pauses the step. Only the Continue button restarts the
                // countdown afterwards.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel2Entreno6 dialog =  new DialogInfoClases5Nivel2Entreno6(M11.this);
            }
        });



        // Fixed data for this exercise. The GIF name is an asset path and the video value is
        // passed on to the detail screen.
        ejercicioName = getResources().getString(R.string.z22);
        ejercicioDesc = getResources().getString(R.string.Desc_z22);
        ejercicioGif = "z22.gif";
        ejercicioVideo = "8DfxDglAL5Y";
        ejercicioNext = getResources().getString(R.string.z73);


        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_05);


        TextView textViewTitulo = findViewById(R.id.titulo);
        textViewTitulo.setText(ejercicioName);



        gifImageView = findViewById(R.id.gifImageView);

        // Reads the whole GIF into memory for GifImageView. If the asset can't be read, the view
        // is left without an animation and setup still continues.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        final String titu = ejercicioName; //Name
        final String des = ejercicioDesc; //Desc
        final String gifName = ejercicioGif; //Gif
        final String videoId = ejercicioVideo; //Video

        ImageView imageViewEjer = findViewById(R.id.ejer11);
        imageViewEjer.setImageResource(R.drawable.ic_tool_8);


        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens the detail screen under the extra keys "titulo", "desc", "gif" and
                // "video". The countdown stays paused after the user returns.
                Intent intent = new Intent(M11.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Sets the step length: 40 seconds.
        duration = Integer.parseInt("40");


        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here. When it is true the banner is hidden, whatever the
        // other two flags say. When it is false the banner is loaded.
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

        ImageView imageViewContinue = findViewById(R.id.continuar);
        imageViewContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resumes from the stored remaining time instead of the full duration.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long t = timeRemaining;
                // Cancels any earlier timer first, so two timers never tick against the same views
                // at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(t, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pause, leaving and closing only set the flags, and the timer cancels
                        // itself on its next tick, at most 100 ms later.
                        if (!isPaused && !isCanceled) {
                            // Integer division truncates, so 39999 ms shows as "39".
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 40 the divisor is 400: 40000 ms gives 100, 20000 ms
                            // gives 50, and anything under 400 ms gives 0. The bar therefore falls
                            // from 100 to 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String sentence = getResources().getString(R.string.sn_weiter);
                    // Announces the resume, if voice cues are enabled.
                    ttsManager.initQueue(sentence);
                }
            }
        });

        ImageView imageViewPausa = findViewById(R.id.pausa);
        imageViewPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String sentence = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sentence);
                }
                // The running timer stops on its next tick, and timeRemaining keeps the last value
                // it stored, ready for Continue.
                isPaused = true;
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags makes the old timer stop itself instead of later firing
                // onCountdownFinish on a finished activity. This button goes back to P11 with no
                // transition animation.
                isPaused = true;
                isCanceled = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String sentence = getResources().getString(R.string.pausa);
                    // The spoken text is the R.string.pausa text with the current exercise name
                    // appended.
                    sentence = sentence + ejercicioName;
                    ttsManager.initQueue(sentence);
                }
                Intent intent = new Intent(M11.this, P11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same steps as the left button, but it goes forward to P12 and speaks the next
                // exercise name, as a finished countdown does.
                isPaused = true;
                isCanceled = true;
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String sentence = getResources().getString(R.string.pausa);
                    sentence = sentence + ejercicioNext;
                    ttsManager.initQueue(sentence);
                }
                Intent intent = new Intent(M11.this, P12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows itself from its constructor, so the instance is not kept.
                DialogCerrarRutina dialog =  new DialogCerrarRutina(M11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                // Shares a fixed text link through the system chooser. The step stays paused.
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });


        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it drain from the opposite side as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);


        // Created before the first timer starts. The listeners above use ttsManager only when
        // clicked, and that happens after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 * 1000 = 40000 ms in total, with a tick every 100 ms.
        long millisInFuture = duration * 1000;//total time
        long interval = 100;//100 ms

        // The countdown starts as soon as the activity is created, with the same tick logic as the
        // Continue timer.
        countDownTimer = new CountDownTimer(millisInFuture, interval) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();


        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each time the interstitial is closed, a fresh one is loaded so it is ready for the next
        // show().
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
        // Runs on the first start as well, so the animation plays even if the GIF was set up
        // before the view was visible.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the Continue button's listener, so the timer, flags and voice cue
            // follow one code path.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is marked for resuming. A step the user had
        // already paused stays paused on return. The timer is cancelled directly here instead of
        // waiting for its next tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key does not leave directly. It pauses the step and asks through the close
        // dialog.
        DialogCerrarRutina dialog =  new DialogCerrarRutina(M11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    private void onCountdownFinish() {
        // Shared by both timers. It clears the bar, plays the whistle and speaks the next exercise
        // if each is enabled, then replaces this step with P12.
        progressBar.setProgress(0);
        boolean pito = sharedPref.getBoolean("pito", true);
        if (pito) {
            SoundPool.playWhistle(getApplicationContext());
        }
        boolean voz = sharedPref.getBoolean("voz", true);
        if (voz) {
            String sentence = getResources().getString(R.string.pausa);
            sentence = sentence + ejercicioNext;
            ttsManager.initQueue(sentence);
        }

        Intent intent = new Intent(M11.this, P12.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * The confirmation dialog for leaving the routine. The close icon and the continue button only
     * dismiss it, so the step stays paused until the user presses the screen's Continue button.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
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
                    // Returns to the C5N2E6 screen. The interstitial is shown only when the
                    // monthly flag is false, and isCanceled keeps any timer from restarting before
                    // finish().
                    startActivity(new Intent(getApplicationContext(), C5N2E6.class));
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
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }


    private void setUpBottomBanner() {
        // The request marks DEVICE_ID as a test device when the banner ad is loaded.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(
                new AdListener() {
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
        // Passes the activity lifecycle on to the banner, so it pauses and resumes its ad refresh
        // along with the screen.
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
            // Frees the banner's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }

    /**
     * Called once at creation and again after each interstitial closes, using the same test-device
     * request as the banner.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }


}
