/*
 * An Android screen that runs one timed exercise of a workout sequence: it plays an exercise GIF
 * from the assets, counts down 50 seconds on a progress bar and a seconds label, and, when the
 * "voz" preference is on, speaks cues through TTSManager. Finishing the countdown or pressing the
 * right arrow opens P12, and the left arrow opens P11. The buttons, timer callbacks and lifecycle
 * methods share isPaused, isCanceled and timeRemaining: buttons only set flags, and the running
 * timer stops itself on its next tick. Banner and interstitial ads run unless the monthly
 * subscription flag in the "MyPrfDB" preferences is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls22.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls22.Cl22Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls22.DialogInfoClases22NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls22.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls22.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M11 extends AppCompatActivity {

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private InterstitialAd mInterstitialAd;

    /**
     * Name of the following exercise, spoken before switching to P12 by the right arrow or at the
     * end of the countdown.
     */
    String ejercicioNext;

    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it is also the divisor that maps remaining milliseconds onto
     * the progress bar.
     */
    private int duration;

    private GifImageView gifImageView;

    private TTSManager ttsManager = null;
    /**
     * Checked by every timer tick; once true, the next tick cancels that timer, so pausing takes
     * effect within one 100 ms tick.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that was not paused; the continuar button starts a new
     * timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart can restart it by clicking
     * continuar.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    // Name of the preference file holding subscription flags.
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE, and the file name is PREF_FILE, not the default preferences
     * used for "voz" and "pito".
     */
    private SharedPreferences getPreferenceObject() {
        return this.getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = this.getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the flag has never been written, so a missing subscription entry counts
     * as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(itemName, false);
    }

    /**
     * commit() writes synchronously on the calling thread; its boolean result is not checked here.
     */
    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(itemName, value);
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicioName = getResources().getString(R.string.z72);
        ejercicioDesc = getResources().getString(R.string.Desc_z72);
        ejercicioGif = "z72.gif";
        ejercicioVideo = "WG-n88Uwyls";

        ejercicioNext = getResources().getString(R.string.z74);
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_22);
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory before animating; on IOException the view stays
        // empty and the rest of onCreate still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies let the anonymous click listener below capture the values for the detail
        // screen.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ((ImageView) findViewById(R.id.ejer11)).setImageResource(R.drawable.ic_tool_8);

        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Stops the timer at its next tick; because isPaused is already true when onStop
                // runs, resumeOnStart stays false and the user must press continuar on return.
                isPaused = true;

                Intent MyIntent = new Intent(M11.this, DetailActCls.class);
                MyIntent.putExtra("titulo", titulo);
                MyIntent.putExtra("desc", desc);
                MyIntent.putExtra("gif", gif);
                MyIntent.putExtra("video", video);
                startActivity(MyIntent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Gives 50, so the first timer below runs for 50000 ms with 100 ms ticks.
        duration = Integer.parseInt(("50"));

        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases22NoEquip(M11.this);
            }

        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: when it is true the banner is hidden and never loaded,
        // and the nested biyearly and yearly checks only hide it again; when it is false the
        // banner is loaded whatever the other two flags hold.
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

        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // If no tick has run yet, timeRemaining is still 0 and the new timer starts from
                // zero.
                long startTime = timeRemaining;

                // Cancelling the old timer first keeps two timers from both writing timeRemaining
                // and the progress bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(startTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);

                            // With duration 50 the divisor is 500, so 50000 ms gives 100, 37400 ms
                            // gives 74 and the label shows 37.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }

                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                if (sharedPref.getBoolean("voz", true)) {
                    String sp_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sp_weiter);
                }

            }
        });

        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only the animation stops here; the timer stops on its next tick once isPaused is
                // set below.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }

                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                // Setting isCanceled as well makes the next tick cancel the timer even if
                // continuar had just cleared isPaused.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String l = ejercicioName;
                    ttsManager.initQueue(pausa + l);
                }

                Intent intent = new Intent(M11.this, P11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish() removes this screen, so going back from P11 does not return here.
                finish();

            }
        });

        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String r = ejercicioNext;
                    ttsManager.initQueue(pausa + r);
                }

                Intent intent = new Intent(M11.this, P12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The constructor builds and shows the dialog, so creating the object is its whole
                // use.
                new DialogCerrarRutina(M11.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it fill and drain from the opposite end.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // Created after all listeners are set but still inside onCreate, so no click listener can
        // reach a null ttsManager.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The first countdown starts right away from the full duration; later runs are built by
        // the continuar listener from timeRemaining.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000);

                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }

            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        //init_admob

        mInterstitialAd = new InterstitialAd(getApplicationContext());

        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loading a new ad after each close keeps one ready for the next show() call from
                // the close dialog.
                requestNewInterstitial();


            }
        });

        // First load of the interstitial, so an ad can be ready before the user leaves through the
        // dialog.
        requestNewInterstitial();

        //End_admob

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts on every start, even when the timer itself stays paused.
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continuar listener so a resumed timer runs through the same path as a
            // manual resume, starting from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is stopped and marked for resuming; a paused or cancelled one is
        // left for the user.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly rather than by the flag alone, since the screen may stop before
            // the next tick runs.
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {

        new DialogCerrarRutina(this);

        gifImageView.stopAnimation();
        // The timer stays paused even if the dialog is dismissed, so the user resumes with
        // continuar.
        isPaused = true;

    }


    private void onCountdownFinish() {
        // The last tick fires before the timer reaches zero and may leave a value above 0, so the
        // bar is cleared explicitly.
        progressBar.setProgress(0);

        // The whistle and the spoken cue each follow their own preference, both on by default.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String r = ejercicioNext;
            ttsManager.initQueue(pausa + r);
        }

        startActivity(new Intent(M11.this, P12.class));
        overridePendingTransition(0, 0);
        // Same exit path as the right arrow, without needing the flags since the timer has already
        // ended.
        finish();

    }

    /**
     * Inner class so its listeners can use the activity's preferences, interstitial, isCanceled
     * and finish().
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap closes it the same way as buttonCerrar and
            // buttonContinuar, leaving the timer paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cl22Act is started before this screen finishes, so the user lands on it when
                    // leaving the workout.
                    startActivity(new Intent(getApplicationContext(), Cl22Act.class));

                    // As in onCreate, only the monthly flag decides whether the interstitial is
                    // shown; the nested calls discard their results.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        // Shown only when the monthly flag is false; if no ad has loaded yet, the
                        // library does not display one.
                        mInterstitialAd.show();
                    }


                    // Makes any timer still scheduled cancel itself on its next tick instead of
                    // firing onCountdownFinish and opening P12.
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

    //ADMOB

    private void setUpBottomBanner() {

        // The request marks the device given by DEVICE_ID as a test device; every other device
        // receives normal ads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // The listener is set after loadAd and both callbacks are empty, so load and close events
        // change nothing on this screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                //do nothing
            }

            @Override
            public void onAdClosed() {
                //do nothing
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check covers lifecycle calls when onCreate ended before the banner was found; a
        // hidden subscriber banner is still paused and resumed.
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
            // Releases the banner's resources; the interstitial has no matching cleanup here.
            mBottomBanner.destroy();
        }

    }


    //init//AdmobInter
    private void requestNewInterstitial() {
        // Same test-device request as the banner, built fresh for each load.
        AdRequest adRequest = new
                AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
    //End//AdmobInter


}
