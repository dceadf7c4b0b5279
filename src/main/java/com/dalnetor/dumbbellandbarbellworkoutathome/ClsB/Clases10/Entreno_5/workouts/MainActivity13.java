/*
 * Runs one timed exercise of a workout. It shows the exercise title and a looping gif, counts down
 * 35 seconds with a text readout and a progress bar, and then replaces itself with the rest screen
 * Pause_14. Play, pause, previous and next buttons steer the countdown through the shared flags
 * isPaused and isCanceled, which each tick checks, and through timeRemaining, which each tick
 * records so play can restart from it. Voice prompts and a whistle follow switches in the default
 * preferences, while subscription flags in a separate preference file decide whether banner and
 * interstitial ads appear. Leaving the routine goes through a confirmation dialog, and onStop and
 * onStart pause and resume a running countdown when the app leaves and returns to the foreground.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_5.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_5.Clase10ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_5.DialogInfoClase9Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_5.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_5.pause.Pause_14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity13 extends AppCompatActivity {

    /**
     * Name of the preference file holding subscription flags, separate from the default
     * preferences that hold the voice and whistle switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    private TextView textView;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds, also used as the divisor that turns remaining milliseconds into
     * a progress value.
     */
    private int duration;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private InterstitialAd mInterstitialAd;
    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    /**
     * Set by every control that interrupts the exercise; a running countdown cancels itself on its
     * next tick once this or isCanceled is true.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen, so that onStop does not mark the countdown for
     * resuming.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick; the play button builds a fresh countdown from it. It
     * stays 0 until the first tick has run.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a countdown that was still running, so that onStart
     * resumes it; a pause chosen by the user leaves it false.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Reads a subscription flag from PREF_FILE; an item that was never saved counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item) {

        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(item, false);
    }

    public void saveSubscribeItemValueToPref(String item, boolean value) {

        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(item, value);
        // commit writes synchronously, so the flag is stored before this method returns.
        editor.commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //set portrait mode
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = this.getResources().getString(R.string.barra_m8_7);
        ejercicioDesc = this.getResources().getString(R.string.Desc_barra_m8_7);
        ejercicioGif = "barra_m8_7.gif";
        ejercicioVideo = "ArEkpNtyN3k";
        // ejercicioNext is the name spoken when this screen hands over to a rest screen.
        ejercicioNext = this.getResources().getString(R.string.barra_m8_7);


        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        InputStream inputStream;
        try {
            // Loads the gif from the app's assets and starts it; if the asset can't be read, the
            // view is left blank and the exercise still runs.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ignored) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String finalTitulo = ejercicioName;
        final String finalDesc = ejercicioDesc;
        final String finalGif = ejercicioGif;
        final String finalVideo = ejercicioVideo;

        imageView = findViewById(R.id.ejer13);
        imageView.setImageResource(R.drawable.ic_tool_8);


        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                // Opening the details pauses the countdown; because isPaused is already set when
                // onStop runs, coming back does not auto-resume and the user must press play.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(MainActivity13.this, DetailActCls.class);
                intent.putExtra("titulo", finalTitulo);
                intent.putExtra("desc", finalDesc);
                intent.putExtra("gif", finalGif);
                intent.putExtra("video", finalVideo);

                startActivity(intent);

            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 35 seconds; the first timer below runs for duration * 1000 = 35000 ms.
        duration = Integer.parseInt("35");

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;
                // Same pattern as the details button: the countdown pauses while the info dialog
                // is open and waits for play afterwards.
                new DialogInfoClase9Entreno1(MainActivity13.this);  //showing info-dialog
            }
        });


        //ads
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here: when it is set the banner is hidden, otherwise
        // setUpBottomBanner requests an ad; the nested checks only hide it again.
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

        ImageView buttonPlay = findViewById(R.id.continuar);
        buttonPlay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                // Resumes from the last recorded tick rather than from the full duration.
                long duration = timeRemaining;

                // Cancelling the previous timer keeps two countdowns from updating the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(duration, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        // Pause takes effect lazily: the timer stops itself on the first tick
                        // after the flag is set, up to 100 ms later, and timeRemaining keeps the
                        // value from the tick before.
                        if (isPaused || isCanceled) {
                            cancel();

                        } else {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is millis / (duration * 10); with 35 seconds, 35000 ms
                            // gives 100 and 17500 ms gives 50, so the value falls toward 0 as time
                            // runs out.
                            int progress = (int) (millisUntilFinished / (MainActivity13.this.duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;

                        }

                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // Voice prompts are on unless the "voz" preference has been switched off.
                if (sharedPref.getBoolean("voz", true)) {
                    String anuncio = MainActivity13.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(anuncio);
                }

            }
        });

        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String anuncio = MainActivity13.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(anuncio);
                }

                // The running timer sees this flag on its next tick and cancels itself.
                isPaused = true;

            }
        });

        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Setting both flags stops the timer and keeps onStop from scheduling a resume
                // after finish.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String anuncio = MainActivity13.this.getResources().getString(R.string.pausa);
                    String tiempoDescanso = ejercicioName;
                    ttsManager.initQueue(anuncio + tiempoDescanso);
                }

                // Goes to the previous rest screen with no transition animation, and finishes so
                // this exercise is not kept on the back stack.
                Intent iCountdownBreak = new Intent(MainActivity13.this, Pause_13.class);
                startActivity(iCountdownBreak);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String anuncio = MainActivity13.this.getResources().getString(R.string.pausa);
                    String tiempoDescanso = ejercicioNext;
                    ttsManager.initQueue(anuncio + tiempoDescanso);
                }

                // Skips ahead to the same rest screen that onCountdownFinish opens when time runs
                // out.
                Intent iCountdownBreak = new Intent(MainActivity13.this, Pause_14.class);
                startActivity(iCountdownBreak);

                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The dialog is built and shown first; the pause flags are set right after, while
                // it is already visible.
                new DialogCerrarRutina(MainActivity13.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");

                startActivity(Intent.createChooser(i, "Share with"));

            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain from the opposite end as progress drops.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        //TTS
        ttsManager = new TTSManager();
        // Created after the listeners but still inside onCreate, so it exists before any button
        // can be tapped.
        ttsManager.init(this);

        //Timer
        final long duration = this.duration * 1000;

        // Starts the exercise countdown immediately, ticking every 100 ms; its tick body matches
        // the one the play button builds.
        countDownTimer = new CountDownTimer(duration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                if (isPaused || isCanceled) {
                    cancel();

                } else {

                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (MainActivity13.this.duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;

                }

            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // interstitial-ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        String fullPageAdId = getResources().getString(R.string.interstitial_ad_unit_id);
        mInterstitialAd.setAdUnitId(fullPageAdId);
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                // Loads a fresh interstitial after each close so that one is ready the next time
                // the routine is left.
                requestNewInterstitial();
            }
        });

        requestNewInterstitial(); //call load-interstitial
    }


    // starting the gif-animation
    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to the foreground, so the gif restarts even while isPaused stays
        // set. A countdown the user paused still waits for the play button; one paused by onStop
        // resumes.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    // stop the gif-animation
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running gets paused here and flagged for resume; one
        // already paused or canceled is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it asks through the same dialog as the close button and
        // pauses meanwhile.
        new DialogCerrarRutina(MainActivity13.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Called when either countdown reaches zero. It empties the bar, whistles and announces
     * according to the "pito" and "voz" preferences, then replaces this screen with the next rest
     * screen.
     */
    private void onCountdownFinish() {

        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String anuncio = this.getResources().getString(R.string.pausa);
            String tiempoDescanso = ejercicioNext;
            ttsManager.initQueue(anuncio + tiempoDescanso);
        }

        Intent iCountdownBreak = new Intent(MainActivity13.this, Pause_14.class);
        startActivity(iCountdownBreak);
        overridePendingTransition(0, 0);
        finish();

    }

    private void setUpBottomBanner() {

        // Adds DEVICE_ID as a test device on the request.
        AdRequest adRequest = new AdRequest.Builder()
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

    @Override
    public void onResume() {
        super.onResume();
        // Forwards lifecycle events to the banner so it pauses while the activity is not in front
        // and is released on destroy.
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
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(MainActivity13.DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }


    /**
     * Constructing an instance builds and shows the close-routine dialog; no reference to it is
     * kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);               //creating Dialog
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); //Hiding the title of Dialog
            // Back or a tap outside dismisses it like the close icon does, leaving the countdown
            // paused.
            dialog.setCancelable(true);                               //Making it cancelable
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);  //dialog layout

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);


            // if button is clicked, close the dialog
            cerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // leave the routine, showing the interstitial to non-subscribers
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens the routine screen; the dialog is then dismissed and this activity
                    // finished.
                    Intent intent = new Intent(getApplicationContext(), Clase10ActivityEntreno5.class);
                    startActivity(intent);

                    // Same rule as for the banner: the interstitial is shown only when the monthly
                    // flag is unset.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }

                    } else {
                        mInterstitialAd.show();
                    }

                    // Marks the exercise as left so that the stopped countdown stays stopped.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog; the countdown stays paused until play is pressed.
                    dialog.dismiss();

                }
            });


            dialog.show(); //showing the dialog
        }


    }
}
