/*
 * Runs one timed exercise of a superset workout. It shows the exercise GIF from assets, counts
 * down 35 seconds with a progress bar and seconds text, then opens the Pause_12 screen with an
 * optional whistle and spoken cue. The play, pause, info, share and close controls all share the
 * isPaused and isCanceled flags, which the timer's onTick checks to cancel itself, while
 * timeRemaining keeps the last tick so the continue button can start a new timer from there.
 * Banner and interstitial ads are shown only when the monthly subscription flag stored in MyPrfDB
 * is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18.Clase10ActivityEntreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_18.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity11 extends AppCompatActivity {

    private AdView mBottomBanner;
    /**
     * Reloaded each time it is closed, so a later show call has a fresh ad to display.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Registered as a test device on both the banner request and the interstitial request.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 is Context.MODE_PRIVATE. Subscription flags live in this PREF_FILE store, not in the
     * default preferences held by sharedPref.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }
    /**
     * An item id that has never been saved reads as false, so an unknown subscription counts as
     * not subscribed and ads stay on.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }
    /**
     * commit writes synchronously, so a read straight after this call sees the new value.
     */
    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }
    public static final String PREF_FILE = "MyPrfDB";
    private GifImageView gifImageView;
    /**
     * Fixed texts, asset name and video id for this one exercise. ejercicioNext is the name spoken
     * when moving on to the following exercise.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds. It drives both the first timer's length and the progress scale.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that leaves or interrupts the exercise. The running timer only notices
     * it on its next tick, when it cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Marks that the exercise is being left for good. Unlike isPaused, only the left, right and
     * exit paths set it, and onStop uses it to avoid scheduling a resume.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a tick. Only ticks update it; it starts at 0.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop when a countdown was running, so onStart can restart it once the screen is
     * visible again.
     */
    private boolean resumeOnStart = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        ejercicioName = getResources().getString(R.string.man_m6_8);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m6_8);
        ejercicioGif = "man_m6_8.gif";
        ejercicioVideo = "YarHC7Evw_U";
        ejercicioNext = getResources().getString(R.string.man_m6_5);

        ImageView img = (ImageView)findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_b_07);
        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is ignored and the screen works without an
        // animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        ImageView ejer = (ImageView)findViewById(R.id.ejer11);
        ejer.setImageResource(R.drawable.ic_tool_8);
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName= ejercicioGif;
        final String videoId=ejercicioVideo;

        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        // Opening the details screen pauses the countdown; the user resumes it with the continue
        // button.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                String title2 = title;
                String description2 = description;
                String gif2=gifName;
                String video2=videoId;
                Intent myIntent = new Intent(MainActivity11.this,DetailActCls.class);
                myIntent.putExtra("titulo", title2);
                myIntent.putExtra("desc", description2);
                myIntent.putExtra("gif",gif2);
                myIntent.putExtra("video",video2);
                startActivity(myIntent);
            }
        });
        // Default preferences hold the user settings read here: "voz" for spoken cues and "pito"
        // for the whistle, both on unless saved as false.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String dur = "35";
        duration = Integer.parseInt(dur);

        ImageView info2 = (ImageView)findViewById(R.id.buttonInfoClases);
        // Only stops the GIF and sets isPaused before building DialogInfoSuperSet, so the
        // countdown waits while it is on screen.
        info2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoSuperSet mAlert = new DialogInfoSuperSet(MainActivity11.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides. The nested checks only set the same GONE state again, and
        // the banner is loaded only in the else branch.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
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

        ImageView imageView = (ImageView)findViewById(R.id.continuar);
        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // A fresh timer starts from the last saved tick, after the earlier one is
                // cancelled.
                long millisInFuture = timeRemaining;
                long countDownInterval = 100;

                // Cancelling the old timer first keeps two timers from driving the same text and
                // progress bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            // Example with duration 35: 35000 / 350 = 100 at the start, 17500 /
                            // 350 = 50 halfway, so progress runs from 100 down towards 0.
                            progressBar.setProgress((int) (millisUntilFinished/ (duration *  10)));
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // ttsManager is created later in onCreate than this listener, but it is only read
                // on click, by which time it is set.
                if(sharedPref.getBoolean("voz",true)) {
                    String weiterText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiterText);
                }
            }
        });

        ImageView imageView2 = (ImageView)findViewById(R.id.pausa);
        imageView2.setOnClickListener(new View.OnClickListener() {
            // Only raises isPaused; the timer cancels on its next tick and leaves timeRemaining at
            // the last shown value for the continue button.
            public void onClick(View v){
                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz",true)) {
                    String weiterText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(weiterText);
                }
                isPaused = true;
            }
        });
        ImageView left = (ImageView)findViewById(R.id.left);
        // Goes back to the Pause_11 screen. Setting isCanceled first stops onStop from arranging a
        // resume, and finish removes this screen from the back stack.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)) {
                    String mainText = getResources().getString(R.string.pausa);
                    String subText =  ejercicioName;
                    String text = mainText+subText;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(MainActivity11.this, Pause_11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView right = (ImageView)findViewById(R.id.right);
        // Skips ahead to Pause_12 the same way the end of the countdown does, but without the
        // whistle.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)) {
                    String mainText = getResources().getString(R.string.pausa);
                    String subText =  ejercicioNext;
                    String text = mainText+subText;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(MainActivity11.this, Pause_12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        // The dialog does not resume the timer when dismissed; the user has to press continue.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina mAlert = new DialogCerrarRutina(MainActivity11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing pauses the exercise, because the chooser and the target app take over
                // the screen.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                String bodyText =  "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, bodyText);
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so the falling progress value drains from the
        // other side.
        progressBar.setRotation(180f);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 seconds give 35000 ms with a tick every 100 ms. The text shows whole seconds by
        // integer division, so the first tick shows 34 for any value below 35000.
        long millisInFuture = duration * 1000;
        long countDownInterval = 100;

        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000);
                    progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                    timeRemaining = millisUntilFinished;
                }
            }
            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // The application context is used here, and loading starts at once so an ad can be ready
        // when the user leaves through the exit dialog.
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
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked for resuming. One the user paused or
        // left stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Called when the countdown runs out. It zeroes the bar, plays the whistle and speaks the next
     * exercise if enabled, then replaces this screen with Pause_12 without a transition animation.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if(sharedPref.getBoolean("pito",true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if(sharedPref.getBoolean("voz",true)) {
            String mainText = getResources().getString(R.string.pausa);
            String subText =  ejercicioNext;
            String text = mainText+subText;
            ttsManager.initQueue(text);
        }
        Intent intent = new Intent(MainActivity11.this, Pause_12.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }
    /**
     * Builds and shows the exit dialog in its constructor, so creating an instance is enough. The
     * close and continue buttons only dismiss it; the exit button leaves the workout.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so touching outside or pressing back only closes the dialog and the
            // exercise stays paused.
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
                public void onClick(View v) {
                    // Opens the workout overview first, then shows the interstitial only when the
                    // monthly flag is false. The other subscription reads in the nested branch do
                    // not change anything.
                    Intent intent = new Intent(MainActivity11.this.getApplicationContext(), Clase10ActivityEntreno18.class);
                    startActivity(intent);
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // isCanceled makes onStop skip the resume setup, because this activity
                    // finishes.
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
    /**
     * Called only when the monthly subscription flag is false. Both listener methods are empty, so
     * loading has no further effect here.
     */
    private void setUpBottomBanner() {
        AdRequest bannerRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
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
     * Called once from onCreate and again from onAdClosed, so after each display a new ad starts
     * loading.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
