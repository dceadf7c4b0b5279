/*
 * Runs one timed exercise screen: it plays a GIF from the assets, counts down 45 seconds with a
 * progress bar and countdown text, and speaks cues through TTSManager when the "voz" setting
 * allows. The flags isPaused and isCanceled and the value timeRemaining are shared by every button
 * handler, both timers and the lifecycle methods. A running timer checks the flags on each tick
 * and cancels itself once either is set. The play button starts a new timer from timeRemaining.
 * onStop pauses the timer and onStart resumes it by clicking play. When the countdown ends or the
 * right button is pressed, P14 opens; the left button opens P13. A banner ad loads and the exit
 * dialog shows an interstitial only while the monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent1.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent1.C4N3E1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent1.DialogInfoClases4Nivel3Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent1.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n3.Ent1.p.P14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M13 extends AppCompatActivity {

    /**
     * Name of the private preferences file that holds the subscription flags. It is separate from
     * sharedPref, the default preferences that hold the "voz" and "pito" settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to addTestDevice in both the banner request and the interstitial request.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Length of the countdown in seconds. It sets the starting milliseconds and the progress
     * divisor; with 45, the divisor is 450, so 45000 ms gives progress 100 and 22500 ms gives 50.
     */
    private int duration;

    private TTSManager ttsManager = null;
    /**
     * When set, the running timer cancels itself on its next tick, about 100 ms later, so onFinish
     * is not reached.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished recorded by a tick and used as the length of the next timer when
     * play is pressed. It stays 0 until the first tick records a value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so that onStart resumes only a timer the
     * system stopped and not one the user paused.
     */
    private boolean resumeOnStart = false;

    String ejercicioGif;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioNext;
    String ejercicioVideo;


    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    // Get Preference Object
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    // Get Preference Edit Object
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    // Get Pref Value
    public boolean getSubscribeItemValueFromPref(String ItemStr) {
        // A key that was never saved reads as false, which is treated as not subscribed.
        return getPreferenceObject().getBoolean(ItemStr, false);
    }

    // Save Pref Value
    public void saveSubscribeItemValueToPref(String ItemStr, boolean itemValue) {
        // commit writes to storage synchronously before returning.
        getPreferenceEditObject().putBoolean(ItemStr, itemValue).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        final ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the GIF and setting isPaused makes the running timer cancel itself
                // while the info dialog is open; play must be pressed to continue.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases4Nivel3Entreno1 alerta =new DialogInfoClases4Nivel3Entreno1(M13.this);

            }
        });


        // The exercise data is fixed for this screen. ejercicioNext names the following exercise
        // and is spoken when the countdown ends or the right button is pressed.
        this.ejercicioName = getResources().getString(R.string.z49);
        this.ejercicioDesc = getResources().getString(R.string.Desc_z49);
        this.ejercicioGif = "z49.gif";
        this.ejercicioVideo = "P7nsub4t6AE";
        this.ejercicioNext = getResources().getString(R.string.z43);
        ImageView tipo = (ImageView) findViewById(R.id.image);
        tipo.setImageResource(R.drawable.clases_04);
        TextView txt_titulo = (TextView) findViewById(R.id.titulo);
        txt_titulo.setText(ejercicioName);

        this.gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream stream = null;
        try {
            // The whole GIF is read into a byte array for GifImageView. On IOException the view is
            // left empty and the screen carries on.
            stream = getAssets().open(this.ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(stream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String title = this.ejercicioName;
        final String description = this.ejercicioDesc;
        final String gifName = this.ejercicioGif;
        final String videoId = this.ejercicioVideo;
        ImageView ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setImageResource(R.drawable.ic_tool_8);
        LinearLayout layout = (LinearLayout) findViewById(R.id.info);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen receives the exercise through the extras "titulo", "desc",
                // "gif" and "video"; this screen stays paused until play is pressed.
                Intent i = new Intent(M13.this, DetailActCls.class);

                i.putExtra("titulo", title);
                i.putExtra("desc", description);
                i.putExtra("gif", gifName);
                i.putExtra("video", videoId);

                startActivity(i);
            }
        });


        // Default preferences hold "voz" (spoken cues) and "pito" (whistle); both default to true
        // when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);


        String stringDuration = "45";
        duration = Integer.parseInt(stringDuration);


        //Bottom Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        //check if subscribed then hide banner ad else load banner ad
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            //Yes subscribed , hide banner ad
            mBottomBanner.setVisibility(View.GONE);
            // The nested checks run only when the monthly flag is true, and each only hides the
            // banner again. The biyearly and yearly flags therefore never change the result: the
            // banner loads only when the monthly flag is false.
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                //Yes subscribed , hide banner ad
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    //Yes subscribed , hide banner ad
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            //Not subscribed , Proceed to load Banner Ad
            setUpBottomBanner();
        }


        final ImageView buttonPlay = (ImageView) findViewById(R.id.continuar);
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                // The old timer is cancelled first so that two timers cannot tick at once and both
                // call onCountdownFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer runs for the remaining milliseconds and ticks every 100 ms. For
                // example, pausing at 30200 ms starts it again from 30200 ms.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // On each tick the flags are checked first. If the user has paused or
                        // left, the timer cancels itself and timeRemaining keeps its last value
                        // for a later resume.
                        if (!isPaused && !isCanceled) {
                            // Whole seconds are shown by integer division, so 30999 ms displays as
                            // 30.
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

                // ttsManager is created later in onCreate, but clicks cannot be handled until
                // onCreate has returned, so it is set by then.
                if (sharedPref.getBoolean("voz", true)) {
                    String msg = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(msg);
                }

            }
        });

        final ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String msg1 = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(msg1);
                }
                // Only the flag is set here; the timer stops itself on its next tick.
                isPaused = true;

            }
        });


        final ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Both flags are set so that this timer stops before the activity finishes.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String msg = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    ttsManager.initQueue(msg + name);
                }

                Intent intent = new Intent(M13.this, P13.class);
                startActivity(intent);
                // Passing 0, 0 switches to the next screen with no animation. finish then removes
                // this screen from the back stack.
                overridePendingTransition(0, 0);
                finish();

            }
        });


        final ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String msg = getResources().getString(R.string.pausa);
                    String name = ejercicioNext;
                    ttsManager.initQueue(msg + name);
                }

                Intent intent = new Intent(M13.this, P14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });


        final ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the confirm-exit dialog and pauses the exercise while it is open.
                DialogCerrarRutina alerta = new DialogCerrarRutina(M13.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });


        final ImageView buttonshare = (ImageView) findViewById(R.id.buttonShare);
        buttonshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Opens a chooser to share a plain-text store link. The screen stays paused
                // afterwards.
                Intent se = new Intent(android.content.Intent.ACTION_SEND);
                se.setType("text/plain");
                se.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(se, "Share with"));
            }
        });


        progressBar = findViewById(R.id.progressBar);
        // The 180-degree rotation makes the bar empty in the opposite direction as the progress
        // falls from 100 toward 0.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);


        int min = duration;
        // The first timer starts as soon as onCreate runs: 45 × 1000 = 45000 ms.
        int millisInFuture = min * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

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


        // Prepare the Interstitial Ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        // The result of isLoaded is discarded here; the ad is loaded by requestNewInterstitial
        // below.
        mInterstitialAd.isLoaded();

        // Prepare the Interstitial Ad Listener
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Load the next interstitial.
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
            // Clicking play reuses its logic: it starts a new timer from timeRemaining and speaks
            // the resume cue if "voz" is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The timer is only parked here if it is running. countDownTimer is non-null because
        // onCreate always creates one.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen. It opens the same confirm dialog as the close button and
        // pauses the exercise.
        DialogCerrarRutina alerta = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Building an instance creates and shows the exit dialog; callers do not keep a reference to
     * it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the dialog layout's own shape show without the
            // default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);


            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // finishAffinity closes the activities in this task before C4N3E1 is started
                    // as the new screen.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C4N3E1.class));

                    // The nested branches are empty, so only the monthly flag decides whether the
                    // interstitial is shown.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Stops the timer on its next tick so it cannot reach onCountdownFinish and
                    // open P14 after leaving.
                    isCanceled = true;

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


    /**
     * Called from onFinish of whichever timer is running. The progress bar is set to 0 because the
     * last tick may have left a small value showing. It then plays the whistle if "pito" is on,
     * announces the next exercise if "voz" is on, and opens P14.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String msg = getResources().getString(R.string.pausa);
            String name = ejercicioNext;
            ttsManager.initQueue(msg + name);
        }

        Intent intent = new Intent(M13.this, P14.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }


    /**
     * Builds the banner request, attaches the listener and loads the banner. It is called only
     * from onCreate, and only when the monthly flag is false.
     */
    private void setUpBottomBanner() {

        // Initialize an AdRequest
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Load the ad and set the AdListener
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so loading and closing the banner trigger no action.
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
        // Forwards the lifecycle to the banner so that it resumes while the screen is visible.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the banner while the screen is not in front.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mBottomBanner != null) {
            // Releases the banner when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }


    /**
     * Requests a fresh interstitial. It is called once from onCreate and again after each ad is
     * closed.
     */
    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
