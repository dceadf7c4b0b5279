/*
 * Runs one timed exercise screen. It loads a fixed exercise name, description and animated GIF,
 * counts down 35 seconds with a text readout and a progress bar, then opens the next pause screen.
 * The countdown is steered by the isPaused, isCanceled and timeRemaining fields, which the button
 * handlers and the onStop/onStart pair read and write. A running timer cancels itself on its next
 * tick once either flag is set, and resuming builds a new timer from timeRemaining. Spoken cues
 * and the whistle depend on flags in the default preferences, while ads depend on subscription
 * flags kept in a separate preference file. The back, forward, countdown-end and exit paths each
 * finish this activity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_3.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_3.Clase12ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_3.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_3.pause.Pause_5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_3.pause.Pause_6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * The timer is created twice with the same tick body: once in onCreate and again on every resume,
 * because resume builds a new timer rather than restarting the old one.
 */
public class MainActivity5 extends AppCompatActivity {

    // Save to preference
    /////////////Subscribe/////////////
    private SharedPreferences getPreferenceObject() {
        // Subscription flags live in PREF_FILE opened with mode 0 (private), apart from the
        // default preferences that hold the "voz" and "pito" flags.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Each call opens a new editor, so the caller must commit on the same object it got back.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // A key that was never saved reads as false, so a missing flag counts as not subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously, so the value is stored before this returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /////////////Subscribe/////////////

    public static final String PREF_FILE = "MyPrfDB";

    /////////Ejercicio/////////
    private GifImageView gifImageView;
    /**
     * Default preferences, read for the "voz" flag (spoken cues) and the "pito" flag (whistle);
     * both default to true when unset.
     */
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it is also the divisor that scales remaining milliseconds onto
     * the progress bar.
     */
    private int duration;
    private TTSManager ttsManager = null;

    /**
     * Set by pause, info, share, close and navigation; a running timer checks it on each tick and
     * cancels itself when it is true.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen, so a timer that is still ticking stops instead of updating the
     * views.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while the timer was neither paused nor
     * canceled; the continue button restarts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes it once.
     */
    private boolean resumeOnStart = false;
    private ProgressBar progressBar;
    private TextView textView;

    /////////Anuncio PopUp/////////
    private InterstitialAd mInterstitialAd;

    /////////Ejercicio/////////
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Exercise text and asset names fixed in onCreate; they are passed to the detail screen and
     * used in the spoken cues.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //////Ejercicio/////////
        setContentView(R.layout.activity_clase_ejercicio_weider);

        ejercicioName = getResources().getString(R.string.man_m3_6);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_6);
        ejercicioGif = "man_m3_6.gif";
        ejercicioVideo = "L47_4VQyXho";
        // ejercicioNext is what gets announced when moving on to Pause_6.
        ejercicioNext = getResources().getString(R.string.man_m3_6);

        ////////IMG////
        ImageView ImgEjercicio = findViewById(R.id.image);
        ImgEjercicio.setImageResource(R.drawable.clases_b_03);

        /////TXT EJER/////
        TextView txt = findViewById(R.id.titulo);
        txt.setText(ejercicioName);

        ///GIF IMG////
        gifImageView = findViewById(R.id.gifImageView);
        // The GIF asset is read whole into a byte array and handed to the view; an IOException is
        // caught and ignored, and the rest of onCreate still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ///InfoDialogo////

        final String ejercicioName2 = ejercicioName;
        // These final copies let the anonymous listener below capture the exercise data.
        final String ejercicioDesc2 = ejercicioDesc;
        final String ejercicioGif2 = ejercicioGif;
        final String ejercicioVideo2 = ejercicioVideo;

        ImageView imageView5 = findViewById(R.id.ejer5);
        imageView5.setImageResource(R.drawable.ic_tool_8);

        LinearLayout ly1 = findViewById(R.id.info);
        ly1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Marking the screen paused makes the running timer cancel itself on its next
                // tick; the user resumes with the continue button.
                isPaused = true;

                Intent intent = new Intent(MainActivity5.this, DetailActCls.class);
                intent.putExtra("titulo", ejercicioName2);
                intent.putExtra("desc", ejercicioDesc2);
                intent.putExtra("gif", ejercicioGif2);
                intent.putExtra("video", ejercicioVideo2);
                startActivity(intent);

            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Fixed at 35, so the first timer runs 35000 ms and the progress divisor is 350.
        String durationStr = "35";
        duration = Integer.parseInt(durationStr);

        ////////Info/////////
        ImageView imgInfo = findViewById(R.id.buttonInfoClases);
        imgInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Opening the info dialog also pauses the GIF and the countdown.
                DialogInfoWeider imc = new DialogInfoWeider(MainActivity5.this);
            }
        });

        //////////AnuncioTop//////////
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthlyId flag is true, and the nested checks only
        // hide it again; without that flag the banner is loaded.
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

        ImageView imgContinuar = (ImageView) findViewById(R.id.continuar);
        imgContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.startAnimation();

                // Both flags must be cleared, or the new timer would cancel itself on its first
                // tick.
                isPaused = false;
                isCanceled = false;
                // Resuming starts a fresh timer from the last value a running tick stored. The old
                // timer is not reused; it is cancelled before the new one starts.
                final long totalTime = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish bodies as the first timer in onCreate, with the same 100 ms
                // interval.
                countDownTimer = new CountDownTimer(totalTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Update the TextView with the remaining seconds
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Update the ProgressBar
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            // progress = remaining ms / (duration * 10); with 35 s that is ms /
                            // 350, so 35000 ms gives 100 and 17500 ms gives 50, while the text
                            // shows 17.
                            progressBar.setProgress(progress);

                            // Update the timeRemaining variable
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // Call the onCountdownFinish() function
                        onCountdownFinish();
                    }
                };
                // Start the timer
                countDownTimer.start();

                // The resume cue is spoken only when the voice flag is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String sentence = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sentence);
                }

            }
        });

        ImageView imgPausa = (ImageView) findViewById(R.id.pausa);
        imgPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String sentence = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sentence);
                }
                // The pause cue is queued first, then the flag stops the timer on its next tick,
                // and timeRemaining keeps the last value shown.
                isPaused = true;
            }
        });

        // Atras //
        ImageView imgAtras = (ImageView) findViewById(R.id.left);
        imgAtras.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set so the running timer cancels itself instead of updating views
                // after this activity finishes.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String sentence = getResources().getString(R.string.pausa);
                    // The cue is the pause string followed directly by this exercise's name.
                    sentence = sentence + ejercicioName;
                    ttsManager.initQueue(sentence);
                }
                // Back goes to Pause_5, while forward and a natural finish go to Pause_6; the zero
                // arguments turn off the transition animation.
                Intent intent = new Intent(MainActivity5.this, Pause_5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Adelantar
        ImageView imgAdelantar = (ImageView) findViewById(R.id.right);
        imgAdelantar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String sentence = getResources().getString(R.string.pausa);
                    sentence = sentence + ejercicioNext;
                    ttsManager.initQueue(sentence);
                }
                Intent intent = new Intent(MainActivity5.this, Pause_6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ///////Volver////
        ImageView imgcerrar = findViewById(R.id.buttonClose);
        imgcerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The dialog shows itself from its constructor, and the countdown is paused at the
                // same time.
                DialogCerrarRutina salir = new DialogCerrarRutina(MainActivity5.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView imgShare = findViewById(R.id.buttonShare);
        imgShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares a fixed store page address as plain text through the system chooser.
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent,
                        "Share with"));
            }
        });


        //Progress Bar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the filled part is drawn from the opposite end as progress
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Created after the listeners are attached but before any of them can run, since clicks
        // are only delivered once onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // duration * 1000 is computed as an int and then widened to long, so 35 gives 35000 ms.
        final long totalTime = duration * 1000;
        countDownTimer = new CountDownTimer(totalTime, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Update the TextView with the remaining seconds
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Update the ProgressBar
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Update the timeRemaining variable
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // Call the onCountdownFinish() function
                onCountdownFinish();
            }
        };
        // Start the timer
        countDownTimer.start();

        /////////INTERSTITIAL/////////
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each time the interstitial is closed a new one is requested, so a fresh ad is loading
        // for the next exit.
        mInterstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // The first ad is requested at once; it is shown only from the exit dialog's leave button,
        // and only when the monthlyId flag is false.
        requestNewInterstitial();

    }


    @Override
    protected void onStart() {
        super.onStart();
        // onStart also runs right after onCreate, when resumeOnStart is still false, so only a
        // return after onStop triggers a resume.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            // Cleared before the click, so each stop leads to at most one resume.
            resumeOnStart = false;
            // performClick reuses the continue handler, which rebuilds the timer from
            // timeRemaining and speaks the resume cue when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume; a countdown the user had already paused
        // stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled at once instead of waiting for the next tick to see the flag.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    ///////salir/////////
    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of leaving directly.
        DialogCerrarRutina salir = new DialogCerrarRutina(MainActivity5.this);

        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Reached when a timer runs out. It clears the bar, plays the whistle and the next-exercise
     * cue if each is enabled, then opens Pause_6 without animation and finishes.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String sentence = getResources().getString(R.string.pausa);
            sentence = sentence + ejercicioNext;
            ttsManager.initQueue(sentence);
        }

        Intent intent = new Intent(MainActivity5.this, Pause_6.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    ///////////Anuncio BANNER/////////////
    private void setUpBottomBanner() {
        // Banner requests are built with DEVICE_ID added as a test device, and the listener's
        // callbacks do nothing.
        AdRequest adRequestBottom = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequestBottom);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    ///////////Anuncio BANNER/////////////
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // The banner's pause and resume follow the activity's own lifecycle.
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
            // Releases the banner when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }

    /////////ANUNCIO INTERSTITIAL///////
    private void requestNewInterstitial() {
        // Interstitial requests carry the same test device as the banner.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Builds and shows the exit dialog entirely inside its constructor, so callers only create it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key closes it as the close icon does, and the countdown
            // stays paused.
            dialog.setCancelable(true);

            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new
                    ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing or continuing only dismisses the dialog; the timer stays paused
                    // until the on-screen continue button is pressed.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The dialog is dismissed and this activity finished at the end of this
                    // handler.
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno3.class));
                    ////////////ANUNCIO INTERSTITIAL//////////
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        // The interstitial is shown only when the monthlyId flag is false; the
                        // inner checks do not change that.
                        mInterstitialAd.show();
                    }
                    // Makes any timer still ticking cancel itself on its next tick.
                    isCanceled = true;

                    dialog.dismiss();
                    // Finishing after starting the routine screen takes this exercise off the back
                    // stack.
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
