/*
 * Runs one timed exercise screen: it shows the exercise title and its looping GIF from assets,
 * then counts down 45 seconds on a reversed progress bar and a seconds label. When the countdown
 * ends, or when the user taps previous or next, it may speak an announcement and whistle, then
 * replaces itself with P7 or P8. The countdown is driven by the shared isPaused and isCanceled
 * flags, which every tick reads. Pause, info, share, close and back only set the flags, and the
 * running timer cancels itself on its next tick. Continue starts a fresh timer from timeRemaining,
 * and onStop and onStart use the same path to suspend and resume. Banner and interstitial ads are
 * shown only while the monthly subscription flag in PREF_FILE is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent5.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent5.Clase6Nivel3Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent5.DialogInfoClases6Nivel3Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent5.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent5.p.P8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M7 extends AppCompatActivity {

    /**
     * Length of the exercise in seconds. It sets the first timer's length and is also the divisor
     * that turns remaining milliseconds into progress.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * When true, the next tick of any live timer calls cancel() instead of updating the display.
     * Pause, info, share, close and back set it, and only continue clears it.
     */
    private boolean isPaused = false;
    /**
     * Set by previous, next and the dialog's exit button to mark that this screen is being left,
     * so onStop does not arm resumeOnStart.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that updated the display. It stays 0 until the first
     * such tick, and continue starts its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was still running, so that onStart restarts it once by
     * simulating a continue tap.
     */
    private boolean resumeOnStart = false;

    private ProgressBar progressBar;
    private TextView textView;

    private GifImageView gifImageView;
    /**
     * Private preferences file that holds the subscription flags. It is separate from the default
     * preferences that hold the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private AdView mBottomBanner;

    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    //remove ads
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * An id that was never saved reads as false, so no subscription means ads are shown.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }

    public void saveSubscribeItemValueToPref(String itemId, boolean isReady) {
        // commit() writes synchronously, so a read that follows sees the new value.
        getPreferenceEditObject().putBoolean(itemId, isReady).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo =  findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The info dialog pauses the countdown and the GIF. Resuming needs a continue tap.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno5(M7.this);
            }
        });

        // ejercicioNext is the name spoken when moving on to P8, and ejercicioName is spoken when
        // going back to P7.
        ejercicioName = getResources().getString(R.string.z102);
        ejercicioDesc = getResources().getString(R.string.Desc_z102);
        ejercicioGif = "z102.gif";
        ejercicioVideo = "qWGC6RQJqGk";
        ejercicioNext = getResources().getString(R.string.z37);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);

        TextView ejercicio = (TextView) findViewById(R.id.titulo);
        ejercicio.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        try {
            // The whole GIF is read into memory before it is handed to the view. On IOException
            // the view stays blank and the countdown still runs.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies captured by the info listener below and passed as extras to DetailActCls.
        final String titulo = ejercicioName;
        final String desc= ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView herramienta1 = (ImageView) findViewById(R.id.ejer7);
        herramienta1.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent myIntent = new Intent(M7.this, DetailActCls.class);
                myIntent.putExtra("titulo", titulo);
                myIntent.putExtra("desc", desc);
                myIntent.putExtra("gif", gif);
                myIntent.putExtra("video", video);
                startActivity(myIntent);
            }
        });

        // Initialize preference manager
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        final String duracion = "45";
        // 45 seconds gives a first timer of 45000 ms.
        duration = Integer.parseInt(duracion);

        //Show and Hide Ads
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides whether ads appear. When it is true the banner is hidden,
        // and the nested checks only hide it again.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else{
            // set test device to show test ads
            setUpBottomBanner();
        }

        ImageView buttonStart = findViewById(R.id.continuar);
        buttonStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                // Both flags must be cleared before the new timer's first tick, or it cancels
                // itself at once. The earlier timer is cancelled below.
                isCanceled = false;
                long timeRemainingNew = timeRemaining ;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Both timers share the same tick body: on each tick they either cancel themselves
                // on a flag or refresh the label, the bar and timeRemaining.
                countDownTimer = new CountDownTimer(timeRemainingNew, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Update timer text and progress bar
                            textView.setText("" + millisUntilFinished / 1000);
                            // Progress equals remaining ms divided by duration*10. With duration
                            // 45 the divisor is 450, so 45000 ms gives 100, 22500 gives 50 and 0
                            // gives 0.
                            progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // Announce that the exercise continues
                if (sharedPref.getBoolean("voz", true)) {
                    final String text =
                            getResources().getString(R.string.sn_weiter);
                    // ttsManager is created later in onCreate, but no click can run before
                    // onCreate returns, so it is set by then.
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer is not cancelled here. It cancels itself on its next tick after
                // isPaused is set, and timeRemaining keeps the last displayed value.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    final String text =
                            getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
                isPaused = true;
            }
        });

        ImageView buttonPrevious = findViewById(R.id.left);
        buttonPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Setting both flags stops the running timer on its next tick and keeps onStop
                // from arming resumeOnStart after finish().
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String text =
                            getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent theIntent = new Intent(M7.this, P7.class);
                startActivity(theIntent);
                // Passing 0, 0 turns off the transition animation so the next exercise screen
                // replaces this one without a visible change.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonNext = findViewById(R.id.right);
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String text =
                            getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(text);
                }
                Intent theIntent = new Intent(M7.this, P8.class);
                startActivity(theIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //dialog cerrar ejercicios
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the dialog pauses the countdown. Dismissing it does not resume it, and
                // the user must tap continue.
                new DialogCerrarRutina(M7.this);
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
                // Shares a plain-text store link through the system chooser. The countdown stays
                // paused afterwards.
                Intent intent= new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent,"Share with"));
            }
        });

        // Initialize progress bar & text
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it empty from the other end as the progress falls
        // from 100 to 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // calling the init() method
        ttsManager = new TTSManager();
        // TTSManager.init(this) runs here, before any initQueue call can come from a click or the
        // finish handler.
        ttsManager.init(this);

        // The timer has duration * 1000 milliseconds
        // We update the progress bar every 0.1 second (100 milliseconds)
        long milliseconds = duration * 1000;
        // It stops by running out or by cancelling itself when isPaused or isCanceled is set;
        // continue and onStop can also cancel it.
        countDownTimer = new CountDownTimer(milliseconds, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Update timer text and progress bar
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

        // Add AdMob interstitial ad & set AdMob listener
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Requesting a new ad after each close keeps an ad loaded for the next show()
                // call.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This runs both on first start and on return. The GIF restarts even if the countdown is
        // still paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler to start a new timer from timeRemaining and to speak the
            // continue announcement.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is marked for resume. A paused or left screen
        // stays as it is when it comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly. It pauses and opens the same confirmation dialog as the
        // close button.
        new DialogCerrarRutina(M7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Shared end of both kinds of timer. It resets the bar, plays the optional whistle and
     * announcement, then replaces this screen with P8 without animation.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // "pito" controls the whistle, and the whistle plays when the key is unset.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            final String texto = getResources().getString(R.string.pausa) + ejercicioNext;
            ttsManager.initQueue(texto);
        }
        Intent theIntent = new Intent(this, P8.class);
        startActivity(theIntent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Building an instance shows the dialog at once. The instance itself is not kept, and the
     * buttons act on the enclosing activity.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside the dialog or pressing back dismisses it. As with the close icon and
            // continue, the countdown stays paused.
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
                    // finishAffinity() closes this task's activities, and the workout's overview
                    // screen is started in their place.
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno5.class));

                    // Same rule as the banner: the interstitial is shown only when the monthly
                    // flag is false.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    }
                    else {
                        mInterstitialAd.show();
                    }
                    // Marks the screen as left so the stop that follows does not arm
                    // resumeOnStart.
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

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device through addTestDevice.
        AdRequest bannerRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // The listener callbacks below are empty, so loading has no side effects in this class.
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

        // The null check matters because the banner is found in onCreate and is only loaded when
        // the user has no subscription. The banner follows the activity's resume, pause and
        // destroy.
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

    private void requestNewInterstitial() {
        // Uses the same test-device request as the banner. Each call starts a new load for the
        // single interstitial instance.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
