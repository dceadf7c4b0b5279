/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise's animated GIF,
 * counts down from 35 seconds with a progress bar and a seconds label, and can speak cues through
 * TTSManager. When the countdown ends, or the right arrow is tapped, it moves on to P14; the left
 * arrow goes back to P13. Pausing works through the shared isPaused and isCanceled flags, which
 * the running timer checks on each tick and then cancels itself. Resuming builds a new timer from
 * timeRemaining. Banner and interstitial ads are skipped or shown depending on the subscription
 * flags stored in PREF_FILE.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent6.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent6.Clase6Nivel1Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent6.DialogInfoClases6Nivel1Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent6.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent6.p.P14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Each onCreate starts the countdown at once, and the activity later replaces itself with P13 or
 * P14, or exits to Clase6Nivel1Entreno6, calling finish() each time.
 */
public class M13 extends AppCompatActivity {

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private int duration;
    private TextView textView;
    private InterstitialAd mInterstitialAd;
    private TTSManager ttsManager = null;
    /**
     * When set, the next onTick of any running timer cancels that timer instead of updating the
     * UI, so a pause takes effect within one 100 ms tick.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen, so that a timer still ticking stops and never updates views.
     */
    private boolean isCanceled = false;
    /**
     * Holds the last millisUntilFinished seen by onTick, which the continue button uses to
     * restart. It stays 0 until the first tick has run.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so that onStart resumes it automatically; a
     * pause made by the user is not undone by a stop and start.
     */
    private boolean resumeOnStart = false;


    /**
     * Data for the current exercise, set once in onCreate. ejercicioNext names the exercise in P14
     * and is spoken before moving there.
     */
    String ejercicioName ;
    String ejercicioDesc ;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private SharedPreferences sharedPref;

    private AdView mBottomBanner;


    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Subscription flags live in this named store, separate from the default preferences that hold
     * the "voz" and "pito" settings.
     */
    public static final String PREF_FILE= "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never saved reads as false, so a user with no stored flags is treated as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeValue){
        return getPreferenceObject().getBoolean(subscribeValue, false);
    }

    /**
     * commit() writes synchronously and returns only after the value is stored.
     */
    public void saveSubscribeItemValueToPref(String subscribeKey, boolean value){
        getPreferenceEditObject().putBoolean(subscribeKey, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The info dialog pauses the exercise: the GIF stops and isPaused makes the timer
                // cancel itself on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno6(M13.this);
            }
        });
        /**************************** Valores para el Ejercicio ****************************************************/
        ejercicioName = getResources().getString(R.string.z28);
        ejercicioDesc = getResources().getString(R.string.Desc_z28);
        ejercicioGif = "z28.gif";
        ejercicioVideo = "RpBphrBnkzM";
        ejercicioNext = getResources().getString(R.string.z32);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_06);
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        /**************************** Valores para el Ejercicio ****************************************************/
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF is read whole from assets. On an IOException the view gets no bytes, but the
        // countdown still starts.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        // These are final copies so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        ((ImageView) findViewById(R.id.ejer13)).setImageResource(R.drawable.ic_tool_8);
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen receives the exercise text, GIF asset name and video id as
                // extras; this screen stays paused until continue is tapped.
                Intent intent = new Intent(M13.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });
        /**************************** FIN Valores para el Ejercicio ****************************************************/

        sharedPref = PreferenceManager.getDefaultSharedPreferences(M13.this);
        // Duration is in seconds; 35 gives the 35000 ms countdown and the divisor of 350 used for
        // progress.
        duration = Integer.parseInt("35");

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: if it is true, the banner is hidden and the nested
        // checks only hide it again; if it is false, the banner loads, whatever the other flags
        // hold.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else{
            setUpBottomBanner();
        }

        ImageView cotinuar = (ImageView) findViewById(R.id.continuar);
        cotinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resuming clears both flags before building the new timer, because a timer that
                // sees either flag set cancels itself at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The timer restarts from the last ticked value, not the full duration. For
                // example, a pause at 12400 ms restarts a 12400 ms countdown.
                long timerDuration = timeRemaining;
                if (countDownTimer != null) {
                    // The old timer is cancelled so that two timers can't tick and finish twice,
                    // which would start P14 twice.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timerDuration, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Update the TextView with the remaining time
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Update the progress bar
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
                // Voice cues default to on when the "voz" key was never saved.
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The spoken cue is queued before the flag is set; the timer then stops on its
                // next tick.
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
                isPaused = true;
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so a tick that is still pending cancels the
                // timer instead of touching this finishing activity.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.pausa);
                    String nombre = ejercicioName;
                    ttsManager.initQueue(texto + nombre);
                }
                // P13 replaces this screen with no transition animation, and finish() removes this
                // screen from the back stack.
                Intent intentComenzar = new Intent(M13.this, P13.class);
                startActivity(intentComenzar);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This skips ahead along the same path as onCountdownFinish, but without the
                // whistle or the progress reset.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.pausa);
                    String nombre = ejercicioNext;
                    ttsManager.initQueue(texto + nombre);
                }
                Intent intentComenzar = new Intent(M13.this, P14.class);
                startActivity(intentComenzar);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonCerrar =(ImageView) findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows at once; the exercise pauses behind it and resumes only through
                // the continue button.
                new DialogCerrarRutina(M13 .this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing pauses the exercise so that the timer doesn't run out while the chooser
                // is open.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        // Initialize the progress bar and text view
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees mirrors the bar, so it drains from the opposite side as progress
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // Initialize the TTS manager
        ttsManager = new TTSManager();
        // The click handlers above use ttsManager, which is safe only because they run after
        // onCreate has returned and this assignment has happened.
        ttsManager.init(M13.this);

        // Calculate the duration in milliseconds
        long millisInFuture = duration * 1000L;

        // Initialize the countdown timer
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Update the TextView with the remaining time
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Update the progress bar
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

        // The interstitial is loaded here but shown only from the exit dialog. Closing it requests
        // a fresh ad, so a later show has one ready.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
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
        // The GIF restarts on every start, even when the exercise stays paused; only the timer
        // waits for continue.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming by a simulated click reuses the continue logic, including the spoken
            // "continue" cue when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is stopped here and flagged for resume; one already paused or
        // cancelled is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Without a call to super, Back never closes the activity directly; it opens the exit
     * confirmation and pauses the exercise instead.
     */
    public void onBackPressed () {
        new DialogCerrarRutina(M13 .this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Runs when the countdown reaches zero: the bar empties, an optional whistle plays per "pito",
     * the next exercise is announced, and P14 replaces this screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String texto = getResources().getString(R.string.pausa);
            String nombre = ejercicioNext;
            ttsManager.initQueue(texto + nombre);
        }
        Intent intentComenzar = new Intent(M13.this, P14.class);
        startActivity(intentComenzar);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * A single banner load is made when the monthly flag is false; the listener callbacks are
     * empty and change nothing.
     */
    private void setUpBottomBanner(){

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(M13.DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener(){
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
        // The banner is forwarded lifecycle events; the null checks cover the case where no view
        // was found for av_bottom_banner.
        if(mBottomBanner!=null) {
            mBottomBanner .resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner !=null) {
            mBottomBanner .pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mBottomBanner != null) {
            mBottomBanner .destroy();
        }
    }

    /**
     * Building an instance creates and shows the exit dialog; no reference is kept, and the
     * buttons wired below drive what follows.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context mContext) {
            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by Back or an outside tap leaves the exercise paused, the same as the two
            // stay buttons.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonNoCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonCerarNo = (Button) dialog.findViewById(R.id.buttonContinuar);

            // The icon button and buttonContinuar only dismiss the dialog; neither restarts the
            // timer.
            buttonNoCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The routine's overview screen is started before the interstitial is shown
                    // and this activity finishes.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno6.class));
                    // The interstitial is shown only when the monthly flag is false. isCanceled
                    // stops the running timer so it does not move on to P14, then the dialog is
                    // dismissed and this activity finished.
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }
                    else{
                        mInterstitialAd.show();
                    }
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonCerarNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Every interstitial load goes through here, from onCreate and again after each ad closes,
     * with the same test-device request.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(M13.DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
