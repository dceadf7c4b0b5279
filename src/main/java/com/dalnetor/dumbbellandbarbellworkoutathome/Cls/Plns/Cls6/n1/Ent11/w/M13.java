/*
 * Runs one timed exercise step of a workout. It shows the exercise animation, counts down 35
 * seconds with a number, a progress bar and optional spoken cues, and then opens the next step
 * screen. The click handlers and the lifecycle callbacks share state through isPaused, isCanceled
 * and timeRemaining. Pausing only sets the flags, and the running timer cancels itself on its next
 * tick; continuing builds a new timer from timeRemaining. Subscription flags in a private
 * preference file decide whether the banner and interstitial ads are shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent11.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent11.Clase6Nivel1Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent11.DialogInfoClases6Nivel1Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent11.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent11.p.P14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Each navigation path (back, forward, countdown end) starts a sibling step activity and finishes
 * this one, so only one step screen stays on the back stack.
 */
public class M13 extends AppCompatActivity {

    /**
     * Name of the following exercise, spoken before moving forward or when the countdown ends.
     */
    String ejercicioNext;
    String ejercicioName;
    String ejercicioVideo;
    String ejercicioGif;
    String ejercicioDesc;

    private com.google.android.gms.ads.AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    /**
     * Countdown length in seconds; the timer is built with duration * 1000 milliseconds.
     */
    private int duration;

    private com.felipecsl.gifimageview.library.GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;

    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    /**
     * When either flag is true, the next onTick of whichever timer is running calls cancel().
     * Pause paths therefore need not hold a reference to the timer.
     */
    private boolean isPaused = false;
    private boolean isCanceled=false;

    /**
     * Milliseconds left as of the last uncancelled tick; the continue button uses it as the length
     * of the new timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart can resume it by
     * itself.
     */
    private boolean resumeOnStart = false;

    /**
     * Subscription flags live in this named file, opened with mode 0 (private). The voice and
     * whistle settings live in the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(
                PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Reads a subscription flag; a missing key counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit() writes the flag synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String key,
                                             boolean value)
    {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // Click botón info
        ImageView imgInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        // Stops the animation and pauses the countdown before the info dialog opens. The countdown
        // stays paused until the continue button is pressed.
        imgInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                DialogInfoClases6Nivel1Entreno11 dialogInfo = new DialogInfoClases6Nivel1Entreno11(M13.this);
            }
        });

        // The exercise data is fixed for this step: resource strings for name, description and
        // next name, plus an asset file name and a video id.
        ejercicioName=getResources().getString(R.string.z83);
        ejercicioDesc=getResources().getString(R.string.Desc_z83);
        ejercicioGif="z83.gif";
        ejercicioVideo="gRpViqO-H6M";
        ejercicioNext=getResources().getString(R.string.z32);

        ImageView imgF = (ImageView) findViewById(R.id.image);
        imgF.setImageResource(R.drawable.clases_06);

        TextView titEj = (TextView) findViewById(R.id.titulo);
        titEj.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            // Reads the whole GIF asset into memory for the view. If the asset cannot be opened,
            // the exception is swallowed and the view shows no animation.
            final byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies let the anonymous click listener below capture the values.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView imgEj = (ImageView) findViewById(R.id.ejer13);
        imgEj.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused=true;
                // Passes the exercise under the keys "titulo", "desc", "gif" and "video" to the
                // detail screen, pausing first so the countdown stops while it is open.
                Intent intent= new Intent(M13.this,DetailActCls.class);
                intent.putExtra("titulo",title);
                intent.putExtra("desc",description);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // With duration 35, the first timer runs for 35000 ms.
        duration = Integer.parseInt("35");

        mBottomBanner = (com.google.android.gms.ads.AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly key decides the outcome here. When it is true the banner is hidden, and
        // the nested checks set the same GONE state again. When it is false the banner is loaded.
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

        ImageView okButton = (ImageView)findViewById(R.id.continuar);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Resumes from timeRemaining. Any previous timer is cancelled first, so two timers
                // never update the views at once.
                gifImageView.startAnimation();
                isPaused=false;
                isCanceled=false;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if(isPaused || isCanceled){
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Remaining percent of the full duration. With duration 35 the divisor
                            // is 350, so 35000 ms gives 100, 17500 ms gives 50 and 349 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Saved only on uncancelled ticks, so a later resume continues from
                            // the last displayed value.
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                // The "voz" preference turns spoken cues on when it is absent.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView pausaButton = (ImageView)findViewById(R.id.pausa);
        pausaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the flag stops the countdown; the timer cancels itself on its next tick and
                // keeps timeRemaining for the continue button.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                    isPaused=true;
            }
        });

        ImageView backButton = (ImageView)findViewById(R.id.left);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so the timer's next tick cancels it and
                // onStop does not mark it for resumption.
                isPaused=true;
                isCanceled=true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(text);
                }

                // Goes to the previous step; the zero transition animations make the switch
                // instant.
                Intent intent= new Intent(M13.this,P13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView forwardButton = (ImageView)findViewById(R.id.right);
        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused=true;
                isCanceled=true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(text);
                }
                // Skips ahead to the next step, the same target that onCountdownFinish opens.
                Intent intent= new Intent(M13.this,P14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Click botón cerrar -----------------------------------------------------------------
        ImageView imgCerrar = (ImageView) findViewById(R.id.buttonClose);
        imgCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                  // The exit dialog opens while the step is paused, and dismissing it leaves the
                  // step paused.
                  DialogCerrarRutina dialogCerrar = new DialogCerrarRutina(M13.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });
        // Fin Click botón cerrar --------------------------------------------------------------

        // Click botón compartir ---------------------------------------------------------------
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;

                // Shares a plain-text store link through the system chooser, pausing the step
                // first.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        // Fin Click botón compartir -----------------------------------------------------------

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn reversed as it drains.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // The speech helper is created here, before either timer can reach its finish callback.
        ttsManager = new TTSManager();
        ttsManager.init(M13.this);

        // The first countdown starts as soon as the screen is created; later runs are built by the
        // continue button.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                if(isPaused || isCanceled){
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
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

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(
                R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Loads a new ad each time one is closed, so the next exit can show a fresh one.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // Load ads into Interstitial Ads
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // onStart also runs right after onCreate, when the flag is still false and nothing is
        // replayed. After a stop that interrupted a running countdown, it simulates a continue
        // click to rebuild the timer from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resumption. A step the user had already paused
        // stays paused when the screen comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back opens the same exit confirmation as the close button instead of leaving the screen.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogCerrar = new DialogCerrarRutina(M13.this);
        gifImageView.stopAnimation();
        isPaused=true;
    }

    // Dialog para cerrar la clase
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            // Cancelable and without a title bar. The background is made transparent so the layout
            // supplies its own shape.
            final Dialog dialog=new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView btnCerrar= (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btnSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btnContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            btnCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Leaving goes back to the routine screen. The interstitial is shown only when
                    // the monthly flag is false, the same rule that controls the banner.
                    Intent i = new Intent(getApplicationContext(), Clase6Nivel1Entreno11.class);
                    startActivity(i);

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the step as cancelled before finishing, so onStop does not set up a
                    // resume.
                    isCanceled=true;
                    dialog.dismiss();
                    finish();
                }
            });

            btnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();;
                }
            });

            dialog.show();
        }
    }

    /**
     * Resets the bar, plays the whistle if "pito" is on (default true), announces the next
     * exercise if "voz" is on, and then replaces this screen with P14.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(text);
        }

        Intent intent= new Intent(M13.this,P14.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }

    //banner google ads
    private void setUpBottomBanner() {

        // Each request names DEVICE_ID as a test device.
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();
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

    /**
     * The banner's resume, pause and destroy follow the activity lifecycle. The null checks cover
     * the case where the view was never found.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mBottomBanner != null)
            mBottomBanner.destroy();
    }

    // ENVIAR ADS (ANUNCIOS)
    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();

        // Called once from onCreate and again after every close, so an ad is normally loading or
        // loaded when the exit dialog calls show().
        mInterstitialAd.loadAd(adRequest);
    }
}
