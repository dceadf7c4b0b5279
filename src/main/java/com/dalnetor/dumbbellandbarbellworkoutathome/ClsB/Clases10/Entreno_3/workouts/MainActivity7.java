/*
 * Runs one timed exercise screen of 35 seconds. It shows the exercise animation and a countdown,
 * speaks and whistles cues, and then moves on to a rest screen. One state is shared by the button
 * handlers, the countdown callbacks and the lifecycle methods: the isPaused, isCanceled and
 * timeRemaining fields. A pause only sets a flag, and the running timer stops itself on its next
 * tick. Resuming always builds a fresh timer from the last remaining time. Ads are shown, or the
 * banner is hidden, depending on subscription flags stored in a private preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.Clase10ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.DialogInfoClase16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.pause.Pause_7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_3.pause.Pause_8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    //BOTTOM_BANNER
    private AdView mBottomBanner;
    /**
     * Passed to both the banner and the interstitial ad requests as a test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    //COUNTERTIMER
    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Set by every handler that interrupts the exercise, such as info, pause, close, share and
     * back, and cleared only by the continue button; a running timer cancels itself on the next
     * tick that sees it true.
     */
    private boolean isPaused = false;
    /**
     * Marks that the screen is leaving for good, so onStop does not plan an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining milliseconds recorded by a running tick; it is the starting point of every
     * resumed timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the countdown was still running, so onStart can restart it.
     */
    private boolean resumeOnStart = false;
    private InterstitialAd mInterstitialAd;
    /**
     * Exercise length in seconds; it also scales the progress percentage.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is a private file; it holds the subscription flags, apart from the default
     * preferences used for the voice and whistle settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    // BILLING
    public boolean getSubscribeItemValueFromPref(String id) {
        // Returns false for any id never saved, so a new install counts as unsubscribed.
        return getPreferenceObject().getBoolean(id, false);
    }

    /**
     * Writes synchronously with commit and ignores its boolean result.
     */
    public void saveSubscribeItemValueToPref(String id, boolean value){
        getPreferenceEditObject().putBoolean(id, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.man_m6_3);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m6_3);
        ejercicioGif = "man_m6_3.gif";

        ejercicioVideo = "OARzmxR_B08";
        ejercicioNext = getResources().getString(R.string.man_m6_3);

        ImageView img = (ImageView) findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_b_16);
        TextView nombre = (TextView) findViewById(R.id.titulo);
        nombre.setText(ejercicioName);
        //GifImageView
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Reads the whole asset into memory for the GIF view; if the asset cannot be read, the
        // view is left without animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        // Final copies so the anonymous click listener below can put them into the detail intent.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView imagen = (ImageView) findViewById(R.id.ejer7);
        imagen.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opens the detail screen with the name, description, GIF asset name and video id, after
        // pausing both the animation and the countdown.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                gifImageView.stopAnimation();
                isPaused = true;
                Intent detailIntent = new Intent(MainActivity7.this, DetailActCls.class);
                detailIntent.putExtra("titulo", titulo);
                detailIntent.putExtra("desc", desc);
                detailIntent.putExtra("gif", gif);
                detailIntent.putExtra("video", video);
                startActivity(detailIntent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        //COUNTDOWNTIMER
        duration = Integer.parseInt("35");

        // Shows the class info dialog and pauses the workout; resuming still needs the continue
        // button.
        ImageView InfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        InfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase16 inf = new DialogInfoClase16(MainActivity7.this);

            }
        });
        //BANNEROS
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        //BILLING
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
            // The banner is hidden whenever the monthly flag is true; the nested checks only set
            // the same GONE state again, and the banner is loaded only when the monthly flag is
            // false.
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else { setUpBottomBanner(); }


        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resume path: clears both flags first, so that the new timer's ticks are not
                // cancelled at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Drops any earlier timer so that two timers never update the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from the saved remaining time with a 100 ms tick, so a pause loses at
                // most about one tick of progress.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Progress is the remaining percentage: with duration 35, 17500 ms
                            // gives 17500 / 350 = 50.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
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
                // The voice setting defaults to on when it was never stored.
                if (sharedPref.getBoolean("voz", true)){
                    String msg = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(msg);}
            }
        });
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sets the flag; the running timer notices it on its next tick and cancels
                // itself, keeping timeRemaining.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)){
                    String msg = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(msg);}
                isPaused = true;
            }
        });
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {

                // Setting both flags stops the timer's next tick and keeps onStop from arranging
                // an automatic resume after finish.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String msg = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    ttsManager.initQueue(msg + name);}
                // Goes back to the previous rest screen with no transition animation and closes
                // this exercise.
                Intent intent = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {

                // Skips ahead in the same way as a finished countdown, except that no whistle
                // plays.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String msg = getResources().getString(R.string.pausa);
                    String name = ejercicioNext;
                    ttsManager.initQueue(msg + name);}
                Intent intent = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                DialogCerrarRutina rutina = new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });
        ImageView shareButton = (ImageView) findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                String link = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                share.putExtra(Intent.EXTRA_TEXT, link);
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });
        // Rotated 180 degrees so the bar visibly drains as the remaining percentage falls from 100
        // to 0.
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created before the first timer starts; the continue, pause and skip handlers call it
        // without a null check.
        ttsManager = new TTSManager();
        ttsManager.init(MainActivity7.this);


        // Widened to long before multiplying, so 35 gives 35000 ms.
        long durationMillis = (long)duration * 1000;
        // The initial countdown; its tick logic matches the resume timer, and both finish through
        // onCountdownFinish.
        countDownTimer = new CountDownTimer(durationMillis, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled)
                {// Update the UI with the remaining time
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Calculate the progress as a percentage
                    int progress = (int) ((millisUntilFinished / (duration*10)));

                    // Update the ProgressBar
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            public void onFinish() {
                onCountdownFinish();}
        };
        countDownTimer.start();

        //INTERSTITIAL
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        // The ad listener reloads the ad after each close, so a fresh interstitial is requested
        // for the next show.
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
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
        // Also runs on first launch, when resumeOnStart is still false, so only the animation
        // restarts.
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, which rebuilds the timer from timeRemaining and may
            // speak the resume cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running gets resumed later; a user pause or a cancel
        // stays as it was after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave at once; it pauses and asks for confirmation through the close
        // dialog.
        DialogCerrarRutina rutina = new DialogCerrarRutina(MainActivity7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Natural end of the countdown: resets the bar, plays the whistle and voice cue if they are
     * enabled (both default to on), then opens the next rest screen.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true))
            SoundPool.playWhistle(getApplicationContext());

        if (sharedPref.getBoolean("voz", true))
        {
            String msg = getResources().getString(R.string.pausa);
            String name = ejercicioNext;
            ttsManager.initQueue(msg + name);
        }
        Intent intent = new Intent(MainActivity7.this, Pause_8.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }
    /**
     * Loads the banner only on the unsubscribed path; the listener callbacks are left empty.
     */
    private void setUpBottomBanner() {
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
        // Forwards lifecycle events so the banner stops refreshing while the screen is not shown;
        // the check covers a layout without the banner view.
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
     * Building an instance shows the dialog at once; callers keep no reference, and every button
     * works through the dialog and the outer activity.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap dismisses it like the close icon does; the
            // workout stays paused until continue is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // setting custom layout to dialog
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

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returns to the workout list, then shows an interstitial unless the monthly
                    // flag is true.
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno3.class));
                    //INTERSTITIAL
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else { mInterstitialAd.show(); }
                    // Marked canceled before finish so onStop does not arrange a resume.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }});

            buttonContinuar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Only dismisses; isPaused stays true, so the countdown resumes only through
                    // the continue button.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
    // request a new interstitial
    private void requestNewInterstitial() {
        // Each request carries the test device id, and the listener in onCreate calls this again
        // after every close.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
