/*
 * Runs one timed exercise screen of a workout sequence: it shows the exercise's animated GIF and
 * title, counts down 35 seconds on a text field and a progress bar, then whistles, speaks the next
 * exercise's name and opens P12. The timer and the pause, continue, skip, close and lifecycle
 * handlers coordinate through the shared isPaused, isCanceled, timeRemaining and resumeOnStart
 * fields. Pausing does not stop the running timer directly: its next tick sees a flag and cancels
 * itself, and continuing builds a new timer from the last remembered time. Subscription flags in a
 * private preference file decide whether the bottom banner and the exit interstitial are used.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.Clase6Nivel1Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.DialogInfoClases6Nivel1Entreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent22.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Screen for one exercise; left and right arrows move to P11 and P12, and the close dialog returns
 * to Clase6Nivel1Entreno22.
 */
public class M11 extends AppCompatActivity {

    /**
     * Passed to addTestDevice in both the banner and interstitial ad requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Set once in onCreate and read later by the click handlers, the info screen intent and
     * onCountdownFinish.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private InterstitialAd mInterstitialAd;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * isPaused means the countdown should stop; isCanceled means the screen is being left; either
     * one makes the next timer tick cancel the timer.
     */
    private boolean isPaused = false, isCanceled = false;
    /**
     * Last millisUntilFinished seen by a running tick; the continue button restarts from this
     * value, so time spent paused is not counted.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;
    /**
     * Exercise length in seconds; also scales the progress bar value in onTick.
     */
    private int duration;
    private AdView mBottomBanner;

    /**
     * Separate from the default preferences: this file holds only the subscription flags, keyed by
     * product id.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the product id has never been stored, so a user with no saved
     * subscription gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String productId) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(productId, false);
    }

    /**
     * commit writes synchronously; nothing in this class calls it.
     */
    public void saveSubscribeItemValueToPref(String productId, boolean value) {
        getPreferenceEditObject().putBoolean(productId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        // The info dialog freezes the GIF and sets isPaused, so the countdown stops on its next
        // tick until continue is pressed.
        final ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases6Nivel1Entreno22(M11.this);
            }
        });


        // Exercise data for this screen; ejercicioNext is the name spoken when moving forward.
        ejercicioName = getResources().getString(R.string.z88);
        ejercicioDesc = getResources().getString(R.string.Desc_z88);
        ejercicioGif = "z88.gif";
        ejercicioVideo = "rOk4p4_Rjdc";

        ejercicioNext = getResources().getString(R.string.z93);

        final ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        final TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is swallowed and the GIF view stays empty
        // while the timer still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }   catch (IOException ignored) {
        }

        // Final locals so the anonymous info listener can capture the values present at this
        // point.
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;


        final ImageView ejer11 = (ImageView) findViewById(R.id.ejer11);
        ejer11.setImageResource(R.drawable.ic_tool_8);


        LinearLayout linear = (LinearLayout) findViewById(R.id.info);

        linear.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // DetailActCls receives the exercise under the keys titulo, desc, gif and video;
                // the countdown is paused before it opens.
                Intent intent = new Intent(M11.this, DetailActCls.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });



        // Default preferences hold the user's sound settings: voz (spoken cues) and pito
        // (whistle), both treated as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses a constant, so duration is always 35 here.
        duration = Integer.parseInt("35");

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: when it is true the banner is hidden, and the nested
        // checks set the same GONE state again; when it is false the banner is loaded.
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


        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resumes after any pause: the old timer is cancelled first so two timers never
                // tick against the same fields.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // New timer built from timeRemaining with the same 100 step as the first timer,
                // with the same tick and finish logic.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        // Flags are rechecked on every tick, which is how pause and exit reach a
                        // timer that is already running.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int elapsedTime = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(elapsedTime);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // Speaks the resume phrase only when the voz setting is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeak);
                }
            }
        });

        final ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sets the flag; the timer cancels itself on the next tick, and timeRemaining
                // keeps the last running value.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeak);
                }
                isPaused = true;
            }
        });

        final ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the old timer stops and cannot call onCountdownFinish
                // after this screen has moved to P11.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.pausa) + ejercicioName;
                    ttsManager.initQueue(textToSpeak);
                }
                Intent t1 = new Intent(M11.this, P11.class);
                startActivity(t1);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips ahead: announces the next exercise and opens P12 without waiting for the
                // countdown, with no transition animation.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.pausa) + ejercicioNext;
                    ttsManager.initQueue(textToSpeak);
                }
                Intent t1 = new Intent(M11.this, P12.class);
                startActivity(t1);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the exit confirmation and stops the countdown until continue is pressed.
                new DialogCerrarRutina(M11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses the exercise and offers the store link as plain text through the system
                // share chooser.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the falling progress value empties the bar from the other side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Must be initialised before any button can speak, since every spoken cue calls initQueue
        // on this manager.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 seconds become 35000 ms; with a divisor of 350 in onTick, progress starts near 100
        // and falls to 0 (for example 17500 ms left gives 50).
        int millisInFuture = duration * 1000;

        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int elapsedTime = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(elapsedTime);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        };
        // The countdown starts as soon as the screen is created, with no user action.
        countDownTimer.start();



        //interstitial ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The interstitial is shown only from the exit dialog for users without the monthly flag.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // After the ad is closed a fresh one is requested so a later exit has one ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // First load happens here so the ad can be ready before the user exits.
        requestNewInterstitial();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, but the countdown only resumes when onStop had
        // interrupted it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, which also speaks the resume phrase if voz is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume; one the user had paused stays paused when
        // the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Back opens the same exit dialog as the close button instead of leaving directly.
        new DialogCerrarRutina(M11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * Called by either timer when it runs out: resets the bar, plays the whistle and speaks the
     * next exercise if enabled, then replaces this screen with P12.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);
        if(sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if(sharedPref.getBoolean("voz", true)) {
            String textToSpeak = getResources().getString(R.string.pausa) +  ejercicioNext;
            ttsManager.initQueue(textToSpeak);
        }
        Intent intent = new Intent(M11.this, P12.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }


    /**
     * Building an instance shows the dialog at once; the object itself is not kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context activity) {

            final Dialog dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or back dismisses it like the close icon; the
            // countdown stays paused in every dismiss case.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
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
                    // Leaving the routine opens the routine overview before this activity
                    // finishes.
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel1Entreno22.class));

                    // The interstitial is skipped whenever the monthly flag is true; the nested
                    // lookups do not change the outcome.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }

                    } else {

                        mInterstitialAd.show();
                    }

                    // Marks the screen as left so the paused timer cannot restart or finish into
                    // P12.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });


            // Only closes the dialog; the user must press continue to restart the countdown.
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
     * Loads the banner with a request that registers DEVICE_ID as a test device; its listener
     * callbacks are empty.
     */
    private void setUpBottomBanner() {
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // The banner is forwarded the activity's resume, pause and destroy events; the null checks
        // guard the case where the view was not found.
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
     * Builds a request with the same test device and starts loading; called at creation and after
     * every closed ad.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

}
