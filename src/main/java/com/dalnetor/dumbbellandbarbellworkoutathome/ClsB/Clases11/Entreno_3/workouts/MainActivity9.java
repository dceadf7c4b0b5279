/*
 * Runs a single timed exercise screen in a workout sequence: it shows the exercise title and a
 * looping GIF from assets, counts down 35 seconds on a text label and a progress bar, and then
 * moves to the next rest screen. Play, pause, previous and next buttons share the
 * isPaused/isCanceled flags and the timeRemaining value with the running countdown, which checks
 * those flags on each 100 ms tick and cancels itself once either is set. onStop and onStart use
 * resumeOnStart to stop a running countdown while the screen is hidden and restart it on return.
 * Subscription flags stored in a private preference file decide whether the bottom banner is
 * loaded and whether the full-screen ad is shown on exit. Spoken cues and the whistle follow the
 * "voz" and "pito" default preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_3.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_3.Clase11ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_3.DialogInfoClase9Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_3.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_3.pause.Pause_9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app reads the "MyPrfDB" file that holds the
     * subscription flags.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A flag that was never written reads as false, so a user counts as unsubscribed until
     * something saves true under that item id.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }


    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        // commit() writes synchronously, so a later read from any activity sees the new value.
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }


    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    /**
     * Default app preferences, read for the "voz" (speech) and "pito" (whistle) switches, both of
     * which default to on.
     */
    private SharedPreferences sharedPref;
    /**
     * Length of the exercise in seconds; it is also the divisor base that scales remaining
     * milliseconds into progress.
     */
    private int duration;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;
    /**
     * Set by every control that stops or leaves the exercise; the countdown cancels itself on its
     * next tick once this or isCanceled is true.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left, as recorded by the last tick of a running countdown; the play button
     * starts a fresh countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the countdown was running, so onStart resumes only an exercise the
     * user did not pause.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);
        ejercicioName = getResources().getString(R.string.man_m1_5);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_5);
        ejercicioGif = "man_m1_5.gif";
        ejercicioVideo = "UhgmoSGxTGU";
        ejercicioNext = getResources().getString(R.string.man_m1_8);
        ImageView ImageView = (ImageView) findViewById(R.id.image);
        ImageView.setImageResource(R.drawable.clases_b_09);
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The GIF is read from the assets folder as raw bytes for GifImageView; if the file
            // cannot be read, the view stays without animation and the rest of the screen still
            // works.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Create a new final variable
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView ImageView9 = (ImageView) findViewById(R.id.ejer9);
        ImageView9.setImageResource(R.drawable.ic_tool_8);

        // Opening the detail screen pauses the countdown, and because isPaused is already true
        // when onStop runs, the exercise does not resume by itself on return; the user has to
        // press play.
        LinearLayout LinearLayout = (LinearLayout) findViewById(R.id.info);
        LinearLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity9.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });




        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 35 seconds, giving an initial countdown of 35000 ms.
        duration = Integer.parseInt("35");

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // The info dialog is shown from its constructor; the countdown stays paused until
                // play is pressed again.
                new DialogInfoClase9Entreno1(MainActivity9.this);

            }

        });

        // With the monthly flag set, the banner is hidden and never loaded; otherwise the ad is
        // requested. mBottomBanner is assigned in both branches, so the lifecycle forwarding below
        // always finds a non-null view.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
                    mBottomBanner.setVisibility(View.GONE);

                }
            }
        } else {
            mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
            setUpBottomBanner();

        }

        ImageView buttonStart = (ImageView) findViewById(R.id.continuar);
        buttonStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Play resumes a paused exercise by cancelling any existing timer and starting a
                // new one from timeRemaining, because a cancelled CountDownTimer cannot be
                // restarted.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Remaining milliseconds divided by duration*10 gives progress in the
                            // range 100 to 0, e.g. 35000/350 = 100 at the start and 17500/350 = 50
                            // at the midpoint.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Saved on every tick so a later pause loses at most one 100 ms step.
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Pausing is cooperative: the flag is checked here, so the timer stops
                            // within one tick after a control sets it.
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                if(sharedPref.getBoolean("voz",true)) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    // ttsManager is created later in onCreate, but clicks can only arrive after
                    // onCreate returns, so it is set by then.
                    ttsManager.initQueue(texto) ;
                }

            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                if(sharedPref.getBoolean("voz",true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
                isPaused = true;

            }
        });

        // The left arrow goes back to the rest screen before this exercise and announces this
        // exercise's name; isCanceled stops the timer so it cannot fire onCountdownFinish after
        // finish().
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;

                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)) {
                    String texto = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(texto + ejercicio);
                }
                Intent mainIntent = new Intent(MainActivity9.this, Pause_9.class);
                startActivity(mainIntent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        // The right arrow skips ahead exactly as a finished countdown would, opening the following
        // rest screen and announcing the next exercise.
        ImageView buttonNext = (ImageView) findViewById(R.id.right);
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;

                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)) {
                    String texto = getResources().getString(R.string.pausa);
                    String ejercicio = ejercicioNext;
                    ttsManager.initQueue(texto + ejercicio) ;
                }
                Intent mainIntent = new Intent(MainActivity9.this, Pause_10.class);
                startActivity(mainIntent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        // Closing asks for confirmation; the countdown is paused while the dialog is up and stays
        // paused if the user chooses to continue.
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity9.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // The share chooser covers this screen, so the countdown is paused like the other
                // controls that leave it.
                isPaused = true;

                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(i,"Share with"));

            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar empty from the opposite side as progress falls
        // toward 0.
        progressBar.setRotation(180f);

        textView = (TextView) this.findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // The first countdown starts as soon as the screen is created, running 35000 ms with a
        // tick every 100 ms; the text shows whole seconds, so 34999 ms reads as 34.
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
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

        mInterstitialAd = new InterstitialAd(getApplicationContext());

        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        if (mInterstitialAd.isLoaded()) {
        }

        // Each closed interstitial triggers a new load, so one is ready the next time the exit
        // dialog wants to show it.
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
        // The animation is restarted on every return to the foreground, even if the countdown
        // stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulates a play press so the resumed countdown goes through the same path as a
            // manual resume.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and marked for resuming; an exercise already paused
        // or left stays that way.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the same exit confirmation as the close button.
        new DialogCerrarRutina(MainActivity9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Called when a countdown runs out: it resets the bar, plays the whistle and speaks the next
     * exercise if those settings are on, then replaces this screen with the next rest screen
     * without a transition animation.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if(sharedPref.getBoolean("pito",true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if(sharedPref.getBoolean("voz",true)) {
            String texto = getResources().getString(R.string.pausa);
            String ejercicio = ejercicioNext;
            ttsManager.initQueue(texto + ejercicio) ;
        }
        Intent mainIntent = new Intent(MainActivity9.this, Pause_10.class);
        startActivity(mainIntent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * The banner request is built with the DEVICE_ID test device, and the listener's callbacks
     * perform no work.
     */
    private void setUpBottomBanner() {
        final AdRequest adRequest = new AdRequest.Builder()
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

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * onResume, onPause and onDestroy forward the activity lifecycle to the banner view when it
     * was found.
     */
    @Override
    public void onResume() {
        super.onResume();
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
     * Builds a request with the same test device as the banner and starts loading the interstitial
     * into mInterstitialAd.
     */
    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Exit confirmation built entirely in its constructor, so creating an instance shows the
     * dialog at once; it reaches the outer activity's fields to finish the exercise.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Touching outside the dialog or pressing back dismisses it like the close icon,
            // leaving the exercise paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);

            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Leaving returns to the workout list, shows the interstitial only when the monthly
            // flag is false, and marks the countdown canceled before finishing this screen.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent mainIntent = new Intent(getApplicationContext(), Clase11ActivityEntreno3.class);
                    startActivity(mainIntent);

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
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
}
