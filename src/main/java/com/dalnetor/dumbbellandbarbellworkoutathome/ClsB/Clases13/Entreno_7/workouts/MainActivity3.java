/*
 * Runs one timed 35-second exercise of a giant-set workout. It plays the exercise's looping GIF
 * and counts down on a text view and a reversed progress bar; when the time runs out or the user
 * skips, it opens a pause screen and closes itself. One CountDownTimer field is shared by
 * onCreate, the play button and the lifecycle callbacks. Pausing never stops the timer directly:
 * it sets isPaused or isCanceled, and the timer cancels itself on its next 100 ms tick while
 * timeRemaining keeps the last reading. Spoken cues and a whistle follow the default preferences
 * "voz" and "pito", and ads follow a subscription flag kept in a separate preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.Clase13ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.pause.Pause_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_7.pause.Pause_4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity3 extends AppCompatActivity {

    /**
     * Name of the private preference file that holds the subscription flags. It is separate from
     * the default preferences that hold the "voz" and "pito" settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed through addTestDevice to both the banner request and the interstitial request.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    String ejercicioName, ejercicioGif, ejercicioDesc, ejercicioVideo, ejercicioNext;

    private TextView textView;

    private ProgressBar progressBar;

    private int duration;

    private GifImageView gifImageView;

    private TTSManager ttsManager = null;

    /**
     * Set by every control that leaves or interrupts the countdown. The running timer checks it on
     * each tick and cancels itself while it is true.
     */
    private boolean isPaused = false;
    /**
     * Set before this activity finishes toward another screen, so a timer still ticking cancels
     * instead of updating views.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that updated the display. The play button and onStart
     * rebuild the timer from this value. It stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown. It tells onStart to resume
     * automatically; a pause the user asked for stays paused.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences sharedPref;

    private android.content.SharedPreferences getPreferenceObject() {
        // Mode 0 is the private mode, so only this app can read the file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private android.content.SharedPreferences.Editor getPreferenceEditObject() {
        android.content.SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A subscription counts as active only when its key has been stored as true. A key that was
     * never written reads as false.
     */
    public boolean getSubscribeItemValueFromPref(String PREFERENCE_NAME) {
        android.content.SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(PREFERENCE_NAME, false);
    }

    public void saveSubscribeItemValueToPref(String PREFERENCE_NAME,
                                             boolean value) {
        android.content.SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(PREFERENCE_NAME, value);
        // commit writes to disk synchronously before returning. Its boolean result is not checked.
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The screen is locked to portrait, so a rotation never recreates the activity and
        // restarts the timer from the full duration.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicioName = getResources().getString(R.string.man_m6_3);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m6_3);
        ejercicioGif = "man_m6_3.gif";
        ejercicioVideo = "OARzmxR_B08";
        ejercicioNext = getResources().getString(R.string.man_m6_13);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_07);

        TextView textView1 = (TextView) findViewById(R.id.titulo);
        textView1.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Reads the whole GIF asset into memory for GifImageView. If the asset cannot be read, the
        // exception is swallowed and setup goes on without an animation.
        InputStream inputStream = null;
        try {
            inputStream =
                    getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies of the exercise fields so the anonymous click listener can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView imageViewClases = (ImageView) findViewById(R.id.ejer3);
        imageViewClases.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing before opening the detail screen means onStop sees isPaused and leaves
                // resumeOnStart false. The countdown therefore waits for the play button when the
                // user comes back.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity3.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity3.this);

        // Exercise length in whole seconds. The same value sets the timer length and scales the
        // progress bar in every onTick.
        duration = Integer.parseInt("35");

        ImageView imageViewInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        imageViewInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoGiantSet Dialogo = new DialogInfoGiantSet(MainActivity3.this);
            }
        });

        //Banner Ad
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the banner: if it is true the banner is hidden, otherwise
        // an ad is requested.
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

        ImageView play = (ImageView) findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long duration = timeRemaining;
                // Resuming always builds a new timer from timeRemaining, after cancelling the
                // previous one. Resetting both flags first keeps the new timer from cancelling
                // on its first tick.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer mirrors the one built in onCreate, so a resumed countdown updates
                // the views and finishes the same way.
                countDownTimer = new CountDownTimer(duration, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Divides by duration times 10, which maps the whole run onto 0 to
                            // 100. Example: at 35 s, 17500 ms left gives 17500 / 350 = 50.
                            int progress = (int) (millisUntilFinished / (MainActivity3.this.duration * 10));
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
                // The resume cue is announced only when the "voz" preference is on; it defaults to
                // on.
                if (sharedPref.getBoolean("voz", true)) {
                    String txt = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(txt);
                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String txt = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(txt);
                }
                // Only the flag changes here. The timer stops itself within one 100 ms tick, and
                // timeRemaining keeps the value the play button will restart from.
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set before the next screen starts, so any tick that arrives
                // before finish cancels the timer instead of touching the views.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String txt = getResources().getString(R.string.pausa);
                    txt += ejercicioName;
                    ttsManager.initQueue(txt);
                }
                // The left arrow goes to Pause_3. The right arrow and a finished countdown both go
                // to Pause_4.
                Intent intent = new Intent(MainActivity3.this, Pause_3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right2 = (ImageView) findViewById(R.id.right);
        right2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String txt = getResources().getString(R.string.pausa);
                    txt += ejercicioNext;
                    ttsManager.initQueue(txt);
                }
                Intent intent = new Intent(MainActivity3.this, Pause_4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Building the dialog shows it at once, so no reference to it needs to be kept.
                DialogCerrarRutina Dialogo = new DialogCerrarRutina(MainActivity3.this);
                gifImageView.stopAnimation();
                // The countdown is paused while the close dialog is up. Dismissing the dialog
                // leaves it paused until play is tapped.
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain from the opposite end as progress falls
        // from 100 toward 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // TTS must be set up here, because every button listener and onCountdownFinish call
        // initQueue on it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Converts seconds to milliseconds. Example: 35 becomes 35000, so the first tick shows 34,
        // since 34900 / 1000 truncates to 34.
        long duration = this.duration * 1000;

        countDownTimer = new CountDownTimer(duration, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (MainActivity3.this.duration * 10));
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

        //Interstitial Ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        // The listener reloads an ad after each one is closed, so another ad is ready for the next
        // exit.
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
            // Replays the play button's click, which restarts from timeRemaining and speaks the
            // resume cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Acts only if the countdown was actually running. Without this check, a pause the user
        // chose would be undone by the automatic resume in onStart.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly here, since a paused timer could otherwise keep running in the
            // background until its next tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back button never closes the screen by itself. It pauses and
        // asks through the close dialog instead.
        DialogCerrarRutina Dialogo = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Shared by both timers. It zeroes the bar, optionally whistles and announces the next
     * exercise, then replaces this screen with Pause_4.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String txt = getResources().getString(R.string.pausa);
            txt += ejercicioNext;
            ttsManager.initQueue(txt);
        }
        startActivity(new Intent(MainActivity3.this, Pause_4.class));
        overridePendingTransition(0, 0);
        finish();
    }

    //Banner Ad
    private AdView mBottomBanner;

    /**
     * Called only when no monthly subscription is stored. Otherwise the banner stays hidden and
     * never loads.
     */
    private void setUpBottomBanner() {
        final AdRequest adRequest = new AdRequest.Builder()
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

    @Override
    public void onResume() {
        super.onResume();
        // The null check covers the lifecycle callbacks. The banner field is only assigned in
        // onCreate.
        if (null != mBottomBanner)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != mBottomBanner)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != mBottomBanner)
            mBottomBanner.destroy();
    }

    //Interstitial Ad
    private InterstitialAd mInterstitialAd;

    /**
     * Called once in onCreate and again after each interstitial closes, so the next exit has a
     * freshly loaded ad.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * The constructor does all the work: it builds, wires and shows the "close workout" dialog for
     * the given context.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog Dialogo = new Dialog(context);
            Dialogo.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside closes the dialog. Like the close icon and the
            // continue button, that only dismisses it and leaves the countdown paused.
            Dialogo.setCancelable(true);
            Dialogo.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            Dialogo.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView cerrar = (ImageView) Dialogo.findViewById(R.id.buttonCerrar);
            Button salir = (Button) Dialogo.findViewById(R.id.buttonSalir);
            Button continuar = (Button) Dialogo.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Dialogo.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the workout screen and finishes this activity below. Setting
                    // isCanceled makes the timer cancel on its next tick.
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno7.class));
                    // The interstitial is shown only when the monthly flag is false.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    Dialogo.dismiss();
                    finish();
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Dialogo.dismiss();
                }
            });

            Dialogo.show();
        }
    }

}
