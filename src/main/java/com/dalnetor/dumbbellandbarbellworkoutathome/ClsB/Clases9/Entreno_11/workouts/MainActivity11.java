/*
 * Runs one timed exercise: it shows the exercise title and looping GIF, counts 35 seconds down on
 * a text view and a reversed progress bar, then moves on to Pause_12. A CountDownTimer with a 100
 * ms interval is created in onCreate and replaced by the continuar button, which onStart can
 * trigger. The isPaused and isCanceled flags make the next tick cancel the timer, while
 * timeRemaining keeps the last value so a new timer can resume from it. Info, share, pause, close
 * and back pause the countdown; left, right and the timer's end open Pause_11 or Pause_12 and
 * finish this activity. Spoken cues, the whistle and the ads follow stored preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_11.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_11.Clase9ActivityEntreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_11.DialogInfoClase9Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_11.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_11.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity11 extends AppCompatActivity {


    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";// Test device id for ad requests

    /**
     * Default preferences, holding the "voz" (speech) and "pito" (whistle) switches; this is a
     * different store from PREF_FILE.
     */
    private SharedPreferences sharedPref;

    /**
     * Stays null until the end of onCreate; every click handler that speaks relies on it having
     * been created there first.
     */
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds, used both for the first timer and as the progress divisor
     * (duration * 10).
     */
    private int duration;

    /**
     * Either flag makes the next onTick cancel the running timer; isCanceled is set only when the
     * activity is about to be left.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; continuar starts its new timer
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;

    /**
     * Exercise texts and asset names, filled in onCreate and reused by the info screen and the
     * spoken cues.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;

    /**
     * Private store whose boolean entries record subscription state, keyed by the SubsActivity
     * ids.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app reads the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never saved reads as false, which means the user counts as not subscribed and
     * ads are shown.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String key, boolean flag) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(key, flag);
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // PORTRAIT MODE

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // The title and the "next" text both come from the same string resource, so the left and
        // right cues speak the same name.
        ejercicioName = getResources().getString(R.string.barra_m8_7);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m8_7);
        ejercicioGif = "barra_m8_7.gif";
        ejercicioVideo = "ArEkpNtyN3k";
        ejercicioNext = getResources().getString(R.string.barra_m8_7);
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_09);
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory for the view; if the asset cannot be opened, the
        // exception is swallowed and the screen runs without animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous info listener can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ((ImageView) findViewById(R.id.ejer11)).setImageResource(R.drawable.ic_tool_8);

        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing before leaving keeps onStop from setting resumeOnStart, so after
                // returning from the detail screen the countdown waits for continuar.
                isPaused = true;
                Intent intent = new Intent(MainActivity11.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String ttsString = "35";// exercise duration in seconds
        // 35 seconds; duration2 below turns it into 35000 ms.
        duration = Integer.parseInt(ttsString);//String converting into integer

        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opens the class info dialog with the countdown paused; the user must press
                // continuar afterwards.
                new DialogInfoClase9Entreno11(MainActivity11.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Whether the banner shows depends only on the monthly flag: when it is true the banner is
        // hidden, and otherwise setUpBottomBanner loads it.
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

        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //start animation
                gifImageView.startAnimation();

                // Do something in response to button
                isPaused = false;
                isCanceled = false;

                // Resuming starts a fresh timer from the last remaining time, after cancelling
                // the old timer. If no tick has run yet,
                // timeRemaining is still 0 and this timer finishes at once, which moves on to
                // Pause_12.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    public void onTick(long millisUntilFinished) {
                        // Same tick logic as the first timer in onCreate, so a resumed countdown
                        // updates the text, the bar and timeRemaining in the same way.
                        if (!isPaused && !isCanceled) {
                            textView.setText((millisUntilFinished / 1000) + "");
                            progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                            timeRemaining = millisUntilFinished;

                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }

                }.start();

                //TTSManager method that calls your .initQueue method
                if (sharedPref.getBoolean("voz", true)) {
                    // The resume cue is spoken on every press, including the one onStart makes
                    // through performClick.
                    String myText1 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(myText1);
                }

            }

        });

        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //stop animation
                gifImageView.stopAnimation();

                // Do something in response to button
                if (sharedPref.getBoolean("voz", true)) {
                    String myText1 = getResources().getString(R.string.sn_pause);
                    //TTSManager method that calls your .initQueue method
                    ttsManager.initQueue(myText1);
                }
                // The timer is not cancelled here; the next tick, at most about 100 ms later, sees
                // the flag and cancels it, and timeRemaining keeps its last value.
                isPaused = true;
            }

        });

        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Do something in response to button
                isPaused = true;
                // Setting isCanceled as well stops the tick from reaching onFinish, which would
                // otherwise open Pause_12 after this screen has already moved on.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_ss = getResources().getString(R.string.pausa);
                    String myText2 = ejercicioName;
                    ttsManager.initQueue(sn_ss + myText2);
                }
                // Goes back to the previous pause screen; finish() keeps this exercise out of the
                // back stack, and the zero transition disables the animation.
                Intent intent = new Intent(MainActivity11.this, Pause_11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }

        });

        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Do something in response to button
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_ss = getResources().getString(R.string.pausa);
                    String myText2 = ejercicioNext;
                    ttsManager.initQueue(sn_ss + myText2);
                }
                // Skips ahead to the same screen the countdown would open when it finishes.
                Intent intent = new Intent(MainActivity11.this, Pause_12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }

        });

        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the confirmation dialog and pauses; leaving happens only through the
                // dialog's exit button.
                new DialogCerrarRutina(MainActivity11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Share
        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Plain-text share of the store listing through the system chooser, with the
                // countdown left paused.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar by 180 degrees makes it drain toward the opposite end.
        progressBar.setRotation(180.0f);

        textView = (TextView) findViewById(R.id.timer);

        // Created only after all listeners are registered, but still before any click can run,
        // because clicks arrive only after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        int duration2 = duration * 1000;

        // First countdown, started straight away; it and any timer made by continuar are stored in
        // the same field, so cancel() always reaches the current one.
        countDownTimer = new CountDownTimer(duration2, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText((millisUntilFinished / 1000) + "");
                    // With duration 35 the divisor is 350: 35000 / 350 gives 100 at the start and
                    // 17500 / 350 gives 50 halfway, so the bar counts 100 down to 0; the text
                    // shows whole seconds, for example 34999 / 1000 = 34.
                    progressBar.setProgress((int) (millisUntilFinished / (duration * 10)));
                    timeRemaining = millisUntilFinished;

                } else {
                    // Stopping here rather than in the button handlers keeps all cancellation
                    // inside the timer; onFinish is then not reached.
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }

        }.start();


        //region CargarAnuncio();

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The interstitial is loaded here and shown only from the close dialog's exit button.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        // Loads a new interstitial each time one is closed, so a later show() has a fresh ad.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
        //endregion


    }
    //Activity Life Cycle Block


    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts on return, and a countdown onStop paused resumes; one the user
        // paused stays paused until continuar is pressed.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continuar handler, which cancels any old timer, starts a new one from
            // timeRemaining and speaks the resume cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is paused here and marked to resume; one the user
        // paused or that is being left is left alone.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the same confirmation dialog as the close button
        // and pauses the countdown.
        new DialogCerrarRutina(MainActivity11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached from either timer's onFinish; it zeroes the bar, plays the cues and then replaces
     * this activity with Pause_12.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        // Both preference switches default to true, so the whistle and the voice play until the
        // user turns them off.
        if (sharedPref.getBoolean("pito", true)) {
            //Play whistle sound
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String sn_ss = getResources().getString(R.string.pausa);
            String myText2 = ejercicioNext;
            //TTSManager method that calls your .initQueue method
            ttsManager.initQueue(sn_ss + myText2);
        }

        // finish() removes this exercise from the back stack, so going back from Pause_12 does not
        // return here.
        Intent intent = new Intent(MainActivity11.this, Pause_12.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }

    private void setUpBottomBanner() {
        // Called only when the monthly subscription flag is false; the request is built with the
        // DEVICE_ID test device.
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
        // The null check covers a layout with no banner view; the banner is paused and resumed
        // along with the activity.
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
     * Used for the first load and again after every close of the interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Confirmation dialog built and shown entirely in its constructor; callers create it only for
     * that side effect and keep no reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key or a tap outside dismisses it just like the close and
            // continuar buttons, leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button exit = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the workout's class activity before this one finishes.
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno11.class));
                    // Only the monthly flag decides here: the interstitial is shown when it is
                    // false.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the countdown as canceled so a tick that is still pending cannot lead
                    // to onCountdownFinish and Pause_12 after exit.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only closes the dialog; the countdown resumes when the user presses
                    // continuar on the exercise screen.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    } //close dialog cerrar rutina

}
