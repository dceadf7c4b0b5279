/*
 * Runs one timed exercise screen: it shows the exercise's animated GIF and name, counts down a
 * fixed time with a text readout and progress bar, and then hands over to the Pause_2 screen. The
 * click handlers, the lifecycle callbacks and the timer's own ticks coordinate through the shared
 * isPaused, isCanceled, timeRemaining and resumeOnStart fields, and resuming builds a new timer
 * from timeRemaining. Spoken cues go through TTSManager and a whistle through SoundPool, each
 * gated by a flag in the default preferences. Banner and interstitial ads are shown unless a
 * subscription flag in a separate preferences file is set, and a confirm dialog offers leaving to
 * the level screen.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_2.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_2.Clase5ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_2.pause.Pause_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity1 extends AppCompatActivity {

    private GifImageView gifImageView;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private SharedPreferences sharedPref;
    /**
     * Set once in onCreate; ejercicioNext is appended to the spoken pause cue so the following
     * exercise is announced.
     */
    String ejercicioName, ejercicioDesc,ejercicioGif,ejercicioVideo, ejercicioNext;

    /**
     * Passed to addTestDevice in both ad requests built in this class.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Preferences file holding the subscription flags, separate from the default preferences that
     * sharedPref reads for the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =  getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false when the key was never stored, so a missing subscription flag counts as not
     * subscribed and ads are shown.
     */
    public boolean getSubscribeItemValueFromPref(String keyFlag){
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(keyFlag, false);
    }
    public void saveSubscribeItemValueToPref(String keyFlag, boolean val){
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(keyFlag, val);
        // commit() writes synchronously and blocks until the write is done, unlike apply().
        editor.commit();
    }

    /**
     * Countdown length in seconds; it also sets the divisor that maps remaining milliseconds onto
     * a 0 to 100 progress value.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by each control that interrupts the exercise; a running timer checks it in onTick and
     * stops itself.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the exercise; like isPaused it stops the timer, and it also keeps onStop
     * from arming resumeOnStart.
     */
    private boolean isCanceled = false;
    /**
     * Last milliseconds-left value seen by a tick; the continue button starts its new timer from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop only when the timer was still running, so a pause the user made before
     * leaving stays paused on return.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_superset);


        ejercicioName = getResources().getString(R.string.barra_m8_2);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m8_2);
        ejercicioGif = "barra_m8_2.gif";
        ejercicioVideo = "ePEQpEVbALU";
        ejercicioNext = getResources().getString(R.string.barra_m8_4);


        ImageView repImg = (ImageView) findViewById(R.id.image);
        repImg.setImageResource(R.drawable.clases_b_05);

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);



        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole asset into memory because GifImageView plays from a byte array; if the
        // asset cannot be opened the exception is swallowed, the view stays blank and the timer
        // still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        // Local copies captured by the listener below, holding the values as set above.
        String titu = ejercicioName;
        String des = ejercicioDesc;
        String g = ejercicioGif;
        String v = ejercicioVideo;

        ImageView ejer1 = (ImageView) findViewById(R.id.ejer1);
        ejer1.setImageResource(R.drawable.ic_tool_8);

        LinearLayout verDetalle = (LinearLayout) findViewById(R.id.info);
        verDetalle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The countdown is not resumed on return from the detail screen; isPaused already
                // being true also keeps onStop from arming resumeOnStart, so the user must press
                // continue.
                isPaused = true;
                Intent exDetail = new Intent(MainActivity1.this, DetailActCls.class);
                exDetail.putExtra("titulo", titu);
                exDetail.putExtra("desc", des);
                exDetail.putExtra("gif", g);
                exDetail.putExtra("video", v);
                startActivity(exDetail);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 35 seconds, so the first timer below runs 35 * 1000 = 35000 ms.
        duration = Integer.parseInt("35");

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoSuperSet(MainActivity1.this);
            }
        });



        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides: when it is true the banner is hidden whatever the other
        // two flags hold, and when it is false the banner is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }



        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancels any earlier timer before replacing it, so two timers never tick
                // together.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Counts down from the saved value, e.g. 20000 ms left at the pause resumes at 20
                // s with the bar at 20000 / 350 = 57.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Setting either flag makes the next tick, at most 100 ms later, cancel
                        // this timer and leave timeRemaining at its last saved value.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            // Same mapping as the first timer: remaining ms divided by duration *
                            // 10.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();


                if (sharedPref.getBoolean("voz", true)) {
                    String start = getResources().getString(R.string.sn_weiter);
                    // ttsManager is assigned later in onCreate, but no click can arrive before
                    // onCreate returns, so it is never null here.
                    ttsManager.initQueue(start);
                }
            }
        });

        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                // Only the flag is set; the running timer sees it on its next tick and stops,
                // keeping timeRemaining for continue.
                isPaused = true;

            }
        });

        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
                // isCanceled is set as well, so even if the dialog is dismissed the exercise stays
                // stopped until continue clears both flags.
                isCanceled = true;
            }
        });

        ImageView buttonRigth = (ImageView) findViewById(R.id.right);
        buttonRigth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown; unlike onCountdownFinish, this screen is not
                // finished here.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String kommen = getResources().getString(R.string.pausa);
                    String NextEx = ejercicioNext;
                    ttsManager.initQueue(kommen + NextEx);
                }
                Intent i = new Intent(MainActivity1.this, Pause_2.class);
                startActivity(i);
                // Passing 0 for both animations makes the switch to the pause screen instant.
                overridePendingTransition(0, 0);


            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                // Unlike the left arrow, only isPaused is set here.
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Plain-text share of the store listing through the system chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar is drawn mirrored while its value falls from 100 toward
        // 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);


        // Built after progressBar and textView are assigned because its ticks write to them.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000);
                    // With duration 35 the divisor is 350, so 35000 ms gives 100, 17500 ms gives
                    // 50 and the final ticks approach 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();

        // Built on the application context; the ad unit id comes from string resources.
        mInterstitialAd = new InterstitialAd(this.getApplicationContext());
        mInterstitialAd.setAdUnitId(this.getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Load the next interstitial once the current one is dismissed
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
        // Runs on every start, including the first after onCreate; only the timer depends on
        // resumeOnStart.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the continue handler, which clears both flags and rebuilds the
            // timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A timer already paused or canceled is left as it is, so returning keeps the user's
        // pause.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled at once instead of waiting for the next tick to notice isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back never closes the screen directly; it opens the confirm dialog and pauses the
        // exercise.
        new DialogCerrarRutina(MainActivity1.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Reached only from a timer's onFinish. The whistle ("pito") and voice ("voz") settings both
     * count as on when unset, and this screen is then replaced by Pause_2.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String kommen = getResources().getString(R.string.pausa);
            String NextEx = ejercicioNext;
            ttsManager.initQueue(kommen + NextEx);
        }

        Intent i = new Intent(MainActivity1.this, Pause_2.class);
        startActivity(i);
        overridePendingTransition(0,0);
        finish();

    }

    private void setUpBottomBanner() {
        // Test-device request for the banner; both listener callbacks are empty.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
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
        // Forwards the lifecycle so the banner stops refreshing while the screen is not in the
        // foreground.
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

    //cierre de pop up
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog d = new Dialog(context);
            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            d.setCancelable(true);
            // Transparent window background so only the layout's own shape is visible.
            d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            d.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView b1 = (ImageView) d.findViewById(R.id.buttonCerrar);
            Button b2 = (Button) d.findViewById(R.id.buttonSalir);
            Button b3 = (Button) d.findViewById(R.id.buttonContinuar);

            // The close icon and the continue button only dismiss; the exercise stays paused until
            // continue is pressed on the main screen.
            b1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    d.dismiss();
                }
            });

            b2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {

                    // Opens the level screen, shows the interstitial unless the monthly flag is
                    // set, marks the exercise canceled and finishes this screen.
                    Intent mainIntent = new Intent(getApplicationContext(), Clase5ActivityNivel_2.class);
                    startActivity(mainIntent);

                    //AD INTERSTICIAL COMIENZO//
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        // Only the monthly flag matters here; the inner checks have empty bodies.
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }

                        }

                    }else {

                        mInterstitialAd.show();

                    }
                    //AD INTERSTICIAL FIN//

                    isCanceled = true;
                    d.dismiss();
                    finish();
                }
            });


            b3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    d.dismiss();

                }
            });
            d.show();
        }
    }

    /**
     * Called once from onCreate and again each time an interstitial closes, so a fresh ad loads
     * for the next exit.
     */
    private void requestNewInterstitial() {
        AdRequest adMobRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adMobRequest);
    }

}
