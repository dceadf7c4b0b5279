/*
 * Runs one timed exercise screen: it shows the exercise title, plays its GIF from the app assets
 * and counts down 40 seconds in a text view and a progress bar. When the countdown ends, or the
 * user taps the right arrow, it can speak the next exercise's name and opens P2. The fields
 * isPaused, isCanceled and timeRemaining tie the timers to the buttons and lifecycle callbacks:
 * pausing sets a flag so the running timer cancels itself on its next tick, and continuing builds
 * a new timer from the last remaining time. A banner ad is loaded, and an interstitial is shown on
 * exit, only when the monthly subscription flag stored in the "MyPrfDB" preferences is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent6.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent6.C4N2E6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent6.DialogInfoClases4Nivel2Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent6.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M1 extends AppCompatActivity {

    /**
     * Exercise data filled from string resources in onCreate; ejercicioNext is spoken when moving
     * on to P2.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Countdown length in seconds; it sets the first timer's length and scales the progress value,
     * e.g. 40 gives a divisor of 400, so 20000 ms left gives progress 50.
     */
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Read on every tick of whichever timer is running: while true, the tick cancels the timer
     * instead of updating the display, so a pause takes effect within one 100 ms tick.
     */
    private boolean isPaused = false;
    /**
     * Set by the skip arrow and by the exit dialog's leave button; like isPaused, it makes the
     * next tick cancel the timer.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that updated the display; the continue button uses it
     * as the new timer's length.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart resumes just that case.
     */
    private boolean resumeOnStart = false;

    /**
     * Test device id passed to every ad request.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Private preferences file holding the subscription flags, separate from the default
     * preferences held in sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /** get the pref value*/
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }
    /** change the pref value*/
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        // commit() writes synchronously; its boolean result is ignored.
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Setup the window
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing here stops the timer on its next tick; closing the info dialog does not
                // resume it, the continue button must be pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel2Entreno6(M1.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z11);
        ejercicioDesc = getResources().getString(R.string.Desc_z11);
        ejercicioGif = "z11.gif";
        ejercicioVideo = "FgA3zq0ygXE";
        ejercicioNext = getResources().getString(R.string.z15);

        ((ImageView)findViewById(R.id.image)).setImageResource(R.drawable.clases_04);
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The GIF bytes are read fully into memory before being handed to the view.
        try {
            byte[] binaryData  = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(binaryData);
            // If the asset cannot be opened, the IOException is swallowed and the screen runs
            // without an animation.
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ((ImageView)findViewById(R.id.ejer1)).setImageResource(R.drawable.ic_tool_8);

        final LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The detail screen receives the title, description, GIF asset name and video id
                // under these four keys.
                Intent intent = new Intent(M1.this, DetailActCls.class);
                intent.putExtra("titulo", titulo );
                intent.putExtra("desc",  desc );
                intent.putExtra("gif", gif );
                intent.putExtra("video", video );
                startActivity(intent);
            }
        });

        // Default preferences hold the "voz" (spoken prompts) and "pito" (whistle) toggles, both
        // treated as on when absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("40");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is true; the nested biyearly and yearly
        // checks only hide it again, so the monthly flag alone decides whether setUpBottomBanner
        // runs.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            //monthly user
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                //biyearly user
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    //yearly user
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            //free or canceled user
            // show ad anyway
            setUpBottomBanner();
        }

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resume path: clearing both flags lets the new timer's ticks update the display
                // again.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                //Inicia el Cronometro
                long timeRemaining = M1.this.timeRemaining;

                // Cancelling the previous timer keeps two timers from ticking at once and both
                // calling onCountdownFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Update TextView with apearance
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Update ProgressBar apearance
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            M1.this.timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();

                    }
                }.start();

                // Speaks the resume prompt only when spoken prompts are enabled.
                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(voz);
                }
            }
        });


        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String voz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(voz);
                }

                // The timer keeps running until its next tick sees this flag; timeRemaining keeps
                // the value from the last displayed tick.
                isPaused = true;
            }
        });

        ImageView rutaback = (ImageView) findViewById(R.id.left);
        rutaback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView rutanext = (ImageView) findViewById(R.id.right);
        rutanext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the running timer cancels itself and onStop will not
                // arrange a resume when P2 covers this screen.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String voz1 = getResources().getString(R.string.pausa);
                    String voz2 = ejercicioNext;
                    String voz = voz1 + voz2;
                    ttsManager.initQueue(voz);
                }
                //Pasa al Descanso Dinamico
                Intent intent = new Intent(M1.this, P2.class);
                startActivity(intent);
                // Zero animation ids make the switch to P2 appear instant.
                overridePendingTransition(0, 0);
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(M1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Shares the store listing text through the system chooser.
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        //Inicia el Cronometro
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating 180 degrees flips the bar so it drains from the opposite side as progress
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Created after the listeners are registered but still inside onCreate, before any click
        // can reach them.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 s gives 40000 ms, ticking every 100 ms.
        int timeInMilis = duration * 1000;

        countDownTimer = new CountDownTimer(timeInMilis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Update TextView
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Update ProgressBar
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

        //region Interstitial Ads settings
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // set the ad unit ID
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        // The return value is discarded; nothing is loaded at this point.
        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loading a fresh ad after each close keeps one ready for the next exit.
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
        //endregion

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF stopped in onStop; when the timer was running at onStop, a simulated
        // continue click rebuilds it from timeRemaining and repeats the resume prompt.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is marked for resume; a user pause or skip stays paused when the
        // screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly because no further tick may arrive to see isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it pauses and asks through the exit dialog.
        new DialogCerrarRutina(M1.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called from whichever timer completes; plays the optional whistle and spoken next-exercise
     * prompt, then opens P2 and finishes this screen so back from P2 does not return here.
     */
    private void onCountdownFinish() {

        // Clears the bar, since the last tick may have left a small nonzero value.
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String voz1 = getResources().getString(R.string.pausa);
            String voz2 = ejercicioNext;
            String voz = voz1 + voz2;
            ttsManager.initQueue(voz);
        }

        //Pasa al Descanso Dinamico
        Intent intent = new Intent(this, P2.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Only reached for users without the monthly flag.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // mBottomBanner is assigned in onCreate, so these guards only matter if a lifecycle call
        // comes before that.
        if(mBottomBanner != null) mBottomBanner.resume();
    }
    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner != null) mBottomBanner.pause();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mBottomBanner != null) mBottomBanner.destroy();
    }
    /** basic interstitial ad*/
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Its constructor builds and shows the exit dialog; the created instance itself is not kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context c) {
            // custom dialog
            final Dialog dialog = new Dialog(c);
            // The title bar must be removed before setContentView.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // Transparent window background so only the custom layout's own shape shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView closeButton = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // if cancel button is clicked, close the custom dialog
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismissing leaves the workout paused; the continue button restarts the
                    // timer.
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clears this task's activities of the same affinity, then starts C4N2E6 as
                    // the new screen.
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), C4N2E6.class);
                    startActivity(intent);
                    // check if user purchased or subscribed already
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        //monthly user
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            //biyearly user
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                                //yearly user
                            }
                        }
                    } else {
                        //free or canceled user
                        // show ad anyway
                        mInterstitialAd.show();
                    }
                    // Marks the timer as cancelled so onStop does not set resumeOnStart while the
                    // screen closes.
                    isCanceled = true;
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same as the close icon: the dialog closes but the timer stays paused until
                    // continue is pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

}
