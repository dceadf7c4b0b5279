/*
 * Runs one timed exercise in a workout sequence: it shows the exercise title, a looping GIF read
 * from assets and a 35-second countdown drawn as a progress bar and a whole-seconds label, with
 * optional voice cues and a closing whistle. Every countdown timer's tick checks the shared
 * isPaused and isCanceled flags, and the resume button restarts a timer from timeRemaining, the
 * value the last tick stored. The left and right arrows go to Pause_7 and Pause_8, the end of the
 * countdown also goes to Pause_8, and each of these finishes this activity. Banner and
 * interstitial ads are loaded unless the monthly subscription flag is set in the purchase
 * preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7.workouts;

import android.annotation.SuppressLint;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7.Clase11ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7.DialogInfoClase15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7.pause.Pause_7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7.pause.Pause_8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

@SuppressWarnings("Duplicates")
public class MainActivity7 extends AppCompatActivity {

    /**
     * Rotated bar whose progress is recomputed on every tick; onCountdownFinish resets it to 0.
     */
    private ProgressBar progressBar;
    /**
     * Label showing whole seconds left, truncated, so 34999 ms shows 34.
     */
    private TextView textView;
    /**
     * Created near the end of onCreate, before any click can use it; every voice cue goes through
     * its initQueue.
     */
    private TTSManager ttsManager = null;
    /**
     * Read by every timer tick; when it is true, the running timer cancels itself on its next
     * tick, up to 100 ms later.
     */
    private boolean isPaused = false;
    /**
     * Like isPaused, but also set when leaving the exercise, so onStop does not arrange an
     * automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last non-paused tick; the resume button starts a new timer from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart resumes only a countdown the user
     * did not pause.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds; it sets the timer length and the divisor for the progress value.
     */
    private int duration;
    String ejercicioName, ejercicioNext, ejercicioGif, ejercicioVideo, ejercicioDesc;
    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    //In app Purchase implementation
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 opens the private purchase preference file, which is separate from the default
     * preferences that hold "voz" and "pito".
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Reports false for any key never written, so a device with no stored purchase gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit writes synchronously, so the flag is on disk when this returns.
     */
    public void saveSubscribeItemValueToPref(String sku, boolean value) {
        getPreferenceEditObject().putBoolean(sku, value).commit();
    }

    @SuppressLint({"SetTextI18n", "CommitPrefEdits"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // These strings describe the one exercise shown here and are sent to the detail screen and
        // to the voice cues.
        ejercicioName = getResources().getString(R.string.barra_m3_11);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_11);
        ejercicioGif = "barra_m3_11.gif";
        ejercicioVideo = "zaeHcX6VDFU";
        ejercicioNext = getResources().getString(R.string.barra_m3_11);
        ImageView ejercicioImg = findViewById(R.id.image);
        ejercicioImg.setImageResource(R.drawable.clases_b_15);
        TextView ejercicioTit = findViewById(R.id.titulo);
        ejercicioTit.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);

        try {
            // Reads the whole GIF asset into memory; if the asset cannot be opened, the exception
            // is swallowed and the screen runs without an animation.
            byte[] gifBytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        }catch (IOException e) {

        }

        //If clicked, open detail activity
        final String titulo = ejercicioName;
        final String descripcion = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ImageView ejer7 = findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Stop gif
                gifImageView.stopAnimation();
                // Setting the flag makes the running timer cancel itself, and it also keeps onStop
                // from resuming automatically, so after returning from the detail screen the user
                // must press resume.
                isPaused = true;
                Intent intent = new Intent(MainActivity7.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", descripcion);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 35 seconds, so the first timer runs for 35000 ms and progress divides by 350.
        duration = Integer.parseInt("35");

        //Show info
        ImageView info_c = findViewById(R.id.buttonInfoClases);
        info_c.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses the countdown while the info dialog is open; closing the dialog does not
                // resume it.
                isPaused = true;
                new DialogInfoClase15(MainActivity7.this);
            }

        });

        //Banner adMob
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: when it is true the banner is hidden whatever the
        // other two flags hold, and when it is false the banner is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        //Resume exercise
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Start gif
                gifImageView.startAnimation();
                // Resume starts a fresh timer from the last saved tick, after cancelling the old
                // one.
                long millisInFuture = timeRemaining;
                isPaused = false;
                isCanceled = false;
                int countDownInterval = 100;
                // The paused timer only cancels at its next tick; resetting the flags above before
                // that tick would let it keep running next to the new one, and both would call
                // onCountdownFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                    @Override
                    public void onTick(long time) {
                        //Stop checking time if is paused or canceled
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(time / 1000));
                            // With duration 35 the divisor is 350, so 35000 ms gives 100 and 17500
                            // ms gives 50.
                            int progress = (int) (time / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = time;
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // Voice cues default to on when the "voz" preference has never been set.
                if (sharedPref.getBoolean("voz", true)) {
                    String one = getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(one);
                }
            }
        });

        //Pause exercise
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Stop gif
                gifImageView.stopAnimation();
                //Play pause voice sound
                if (sharedPref.getBoolean("voz", true)) {
                    String two = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(two);
                }
                // Only the flag changes here; the timer cancels at its next tick and keeps
                // timeRemaining for the resume button.
                isPaused = true;
            }
        });

        //Previous exercise
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags stop the running timer, and isCanceled keeps onStop from arranging a
                // resume while this activity is finishing.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pauseStr = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioName;

                    ttsManager.initQueue(pauseStr + ejercicio);
                }
                Intent i = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(i);
                // Zero animations make the switch to the rest screen instant.
                overridePendingTransition(0,0);
                finish();
            }
        });

        //Next exercise
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pauseStr = getResources().getString(R.string.pausa);
                    // The cue joins the "pausa" string and the next exercise's name with no
                    // separator.
                    String ejercicio = ejercicioNext;

                    ttsManager.initQueue(pauseStr + ejercicio);
                }
                Intent i = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(i);
                overridePendingTransition(0,0);
                finish();
            }
        });

        //If close clicked, ask what to do
        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back-press and the close button share this dialog; the countdown stays paused
                // whichever button closes it.
                new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Share
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Stop gif
                gifImageView.stopAnimation();
                isPaused = true;
                // Plain-text share of the app's store page through the system chooser.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        //Start progressBar
        progressBar = findViewById(R.id.progressBar);
        // Turned 180 degrees so the bar is drawn mirrored as progress falls.
        progressBar.setRotation(180);

        //Start decimal text duration
        textView = findViewById(R.id.timer);

        //Play voice
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //Countdown
        long millisInFuture = (long) duration * 1000;
        int countDownInterval = 100;
        // First countdown: 100 ms ticks from the full duration; its tick logic matches the resume
        // timer's.
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long time) {
                //Stop checking time if is paused or canceled
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(time / 1000));
                    int progress = (int) (time / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = time;
                }
            }
            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        //InterstitialAdMob
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        String adUnitId = getResources().getString(R.string.interstitial_ad_unit_id);
        mInterstitialAd.setAdUnitId(adUnitId);

        mInterstitialAd.isLoaded();

        // Loads a fresh ad after each close, so a later exit has one ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed()
            {
                //Load the next interstitial.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    //If gif stop playing because change activity
    @Override
    protected void onStart(){
        super.onStart();
        //Start gif when activity opened
        gifImageView.startAnimation();
        // The first onStart after onCreate skips this because the flag starts false.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the resume button's listener, including its voice cue, so the timer restarts
            // from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop(){
        super.onStop();
        // Only a running countdown is stopped here; cancelling directly, instead of waiting for
        // the next tick, stops it at once while the activity is hidden.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        //Stop gif when activity closed
        gifImageView.stopAnimation();
    }

    //On back pressed behaves like close button
    @Override
    public void onBackPressed() {
        // Back does not finish the activity; it pauses and asks through the same dialog as the
        // close button.
        new DialogCerrarRutina(MainActivity7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Called when the timer finishes
    private void onCountdownFinish() {
        // The last tick may leave a non-zero value, so the bar is emptied here.
        progressBar.setProgress(0);
        // The whistle defaults to on when the "pito" preference has never been set.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pauseStr = getResources().getString(R.string.pausa);
            String ejercicio = ejercicioNext;

            ttsManager.initQueue(pauseStr + ejercicio);
        }
        // Reaching zero leads to the same rest screen as the right arrow.
        Intent i = new Intent(MainActivity7.this, Pause_8.class);
        startActivity(i);
        overridePendingTransition(0,0);
        finish();
    }

    //Load and show banner
    private void setUpBottomBanner() {
        // Requests are built with DEVICE_ID registered as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequest);
        // The listener's callbacks do nothing, so load results have no effect on this screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }
            @Override
            public void onAdClosed() {
            }
        });
    }

    //AdMob test device id
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    @Override
    public void onResume() {
        super.onResume();
        // The banner field comes from findViewById in onCreate; the null check covers a layout
        // without that view.
        if(mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // Load a new interstitial.
    private void requestNewInterstitial() {
        // Called once from onCreate and again after each interstitial close.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * The constructor builds and shows the dialog at once; callers create it only for that effect
     * and keep no reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it like the close icon,
            // leaving the exercise paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //If pressed button
            ImageView cerrarBtn = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button saveBtn = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuarBtn = (Button) dialog.findViewById(R.id.buttonContinuar);
            //Cancel button
            cerrarBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing does not restart the timer; the user resumes with the resume
                    // button.
                    dialog.dismiss();
                }
            });

            //Exit button
            saveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // This sets the cancel flag, then dismisses the dialog and finishes this
                    // activity.
                    Intent i = new Intent(getApplicationContext(), Clase11ActivityEntreno7.class);
                    // The workout screen is started before the ad is shown and this activity
                    // finishes.
                    startActivity(i);
                    // Like the banner check in onCreate, only the monthly flag decides whether the
                    // interstitial is shown.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // Setting isCanceled stops any timer still ticking and keeps onStop from
                    // arranging a resume while finishing.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            //Continue button
            continuarBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same as the close icon: only dismisses, and the countdown stays paused.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
