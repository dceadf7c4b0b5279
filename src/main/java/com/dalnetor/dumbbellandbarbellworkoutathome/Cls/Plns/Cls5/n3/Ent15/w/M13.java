/*
 * Runs one timed exercise of 35 seconds: it loads the exercise name, description, animated GIF and
 * the name of the next exercise, and counts down while the GIF plays. The shared flags isPaused
 * and isCanceled control the countdown; each running timer checks them on every tick and cancels
 * itself. timeRemaining carries the time left over to a new timer when the user continues. When
 * the countdown ends, or the user skips, optional whistle and speech cues play and the screen
 * hands over to P14 (next) or P13 (previous). Ads are shown unless the monthly subscription flag
 * is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent15.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent15.C5N3E15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent15.DialogInfoClases5Nivel3Entreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent15.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent15.p.P14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M13 extends AppCompatActivity {
    /**
     * Exercise texts and asset names, filled once in onCreate and read by the info screen, the
     * speech cues and the navigation handlers.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Length of the exercise in seconds. It sets the first timer's length and is the divisor in
     * the progress formula of every timer.
     */
    private int duration;
    /**
     * Set by every control that stops the exercise. A running timer sees it on its next tick,
     * within about 100 ms, and cancels itself.
     */
    private boolean isPaused = false;
    private TTSManager ttsManager = null;
    /**
     * Set when leaving for another screen. Like isPaused, it makes any running timer cancel itself
     * on its next tick.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick of a running timer. The continue button uses it as the
     * length of the replacement timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only when onStop halts a running countdown, so that onStart can resume it once; pauses
     * chosen by the user stay paused.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    /**
     * Name of the preference store that holds the subscription flags. It is separate from the
     * default preferences that hold the "voz" and "pito" settings.
     */
    public static final String  PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    //Interstitial ad
    private InterstitialAd mInterstitialAd;
    /**
     * Passed as the test device to both banner and interstitial ad requests.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the store can be read only by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any item that was never saved, so a missing flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId,false);
    }

    /**
     * commit() writes synchronously, so a read right after this call sees the new value.
     */
    public void saveSubscribeItemValueToPref(String itemName,boolean value) {
        getPreferenceEditObject().putBoolean(itemName,value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is fixed here, which the layout below assumes.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and the countdown before the info dialog opens; they resume only
                // through the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno15(M13.this);
            }
        });

        // Name, description, GIF asset, video id and the next exercise's name for this screen.
        ejercicioName = getResources().getString(R.string.z83);
        ejercicioDesc = getResources().getString(R.string.Desc_z83);
        ejercicioGif = "z83.gif";
        ejercicioVideo = "gRpViqO-H6M";
        ejercicioNext = getResources().getString(R.string.z32);

        //imagen nivel
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_05);

        //titulo ejercicio
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        //GIF
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole GIF asset is read into memory because GifImageView decodes from a byte
            // array.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        //boton INFO deportivo
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video  = ejercicioVideo;
        ((ImageView) findViewById(R.id.ejer13)).setImageResource(R.drawable.ic_tool_8);

        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The four extras carry this exercise's data to the detail screen under the keys
                // it reads.
                Intent intent1 = new Intent(M13.this, DetailActCls.class);
                intent1.putExtra("titulo", title);
                intent1.putExtra("desc", desc);
                intent1.putExtra("gif", gif);
                intent1.putExtra("video", video);
                startActivity(intent1);
            }
        });

        // The "voz" (speech) and "pito" (whistle) settings come from the default preferences and
        // are both on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String num = "35";
        // The text "35" parses to 35 seconds.
        duration = Integer.parseInt(num);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees mirrors the bar, so it drains from the other side as the
        // progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 * 1000 gives 35000 ms, counted down with a tick every 100 ms.
        long timelimit = duration * 1000;
        countDownTimer = new CountDownTimer(timelimit, 100) {
            public void onTick(long millisUntilFinished) {
                // Pausing does not stop the timer directly: the next tick sees the flag and
                // cancels this instance, and the last timeRemaining is kept for resuming.
                if(isPaused || isCanceled) {
                    //If the user request to cancel or paused the CountDownTimer we will cancel the current instance
                    cancel();
                } else {
                    // Integer division shows whole seconds rounded down, e.g. 34999 ms shows "34".
                    textView.setText(String.valueOf(millisUntilFinished/1000));
                    // Scales the time left to 0..100: 35000 / (35*10) = 100 at the start, 17500 /
                    // 350 = 50 halfway, and 0 at the end.
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        //Admob Ad
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Only the monthly flag decides: when it is true the banner is hidden, whatever the
            // other two flags hold; otherwise a banner is requested.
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
                // Restarts the GIF and clears both flags before the replacement timer starts, so
                // its first tick does not cancel it at once.
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled=false;
                // Resumes from the time saved by the last tick, e.g. a pause at 12400 ms resumes
                // with a 12.4 s timer whose bar starts at 12400 / 350 = 35.
                long timelimit = timeRemaining;
                // Cancels any earlier timer that is still running, so only one timer updates the
                // views and only one can reach onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timelimit, 100) {
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished/1000));
                            int progress = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            //If the user request to cancel or paused the CountDownTimer we will cancel the current instance
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();


                // Speaks the "continue" cue when voice is enabled.
                if (sharedPref.getBoolean("voz",true)) {
                    String finished = getResources().getString(R.string.sn_weiter);
                    String speak = finished;
                    ttsManager.initQueue(speak);
                }
            }
        });

        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The speech cue is queued before the pause flag is set; the running timer stops
                // on its next tick.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz",true)) {
                    String finished = getResources().getString(R.string.sn_pause);
                    String speak = finished;
                    ttsManager.initQueue(speak);
                }
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so that the current timer cancels itself on its next tick
                // before the previous exercise, P13, replaces this screen.
                isPaused = true;
                isCanceled=true;

                if (sharedPref.getBoolean("voz",true)) {
                    String finished = getResources().getString(R.string.pausa);
                    String speak = finished + ejercicioName;
                    ttsManager.initQueue(speak);
                }


                // overridePendingTransition(0, 0) turns off the switch animation, and finish()
                // takes this screen off the back stack.
                Intent intent = new Intent(M13.this, P13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the left button, except that it announces the next exercise and goes
                // forward to P14.
                isPaused = true;
                isCanceled=true;

                if (sharedPref.getBoolean("voz",true)) {
                    String finished = getResources().getString(R.string.pausa);
                    String speak = finished + ejercicioNext;
                    ttsManager.initQueue(speak);
                }


                Intent intent = new Intent(M13.this, P14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //boton cerrar
        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown first, then the GIF and countdown stop. Closing the dialog
                // with its continue button does not restart them; the user has to press this
                // screen's continue button.
                new DialogCerrarRutina(M13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //boton compartir
        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Shares a plain-text message through the system chooser. The countdown stays
                // paused after the chooser closes.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //interstitial ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Loads a new interstitial each time one is closed, so another show() has an ad ready.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // Preloads the first interstitial so that the exit dialog can show it.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, including the first one after onCreate, when
        // resumeOnStart is still false.
        gifImageView.startAnimation();
        // The flag is cleared before the click, so each stop leads to at most one automatic
        // resume. performClick runs the continue handler, which builds a new timer from
        // timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is halted and marked for resuming; one already
        // paused or canceled stays as it is when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() is not called, so Back opens the exit dialog instead of closing
        // the screen.
        new DialogCerrarRutina(M13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs when a timer reaches zero. It sets the bar to 0, plays the cues that are enabled and
     * moves on to the next exercise.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        // The whistle plays only when the "pito" setting is on, which is the default.
        if (sharedPref.getBoolean("pito",true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz",true)) {
            String finished = getResources().getString(R.string.pausa);
            // The cue is the "pausa" text followed directly by the next exercise's name, with no
            // separator added.
            String speak = finished + ejercicioNext;
            ttsManager.initQueue(speak);
        }

        // Replaces this screen with the next exercise, P14, without a transition animation.
        Intent intent = new Intent(M13.this, P14.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Admob Ad
     */
    private void setUpBottomBanner() {
        // Builds the banner request with the test device registered.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });
    }

    //-----------------------AdMob----------------------------------------
    @Override
    public void onResume() {
        super.onResume();
        // Forwards lifecycle events to the banner. It is null-checked because the banner is looked
        // up in onCreate.
        if (mBottomBanner != null) mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) mBottomBanner.destroy();
    }

    /**
     *  dialog cerrar rutina.
     */
    private class DialogCerrarRutina {
        /**
         * Builds and shows the exit dialog as soon as it is constructed. No reference is kept; its
         * buttons hold the dialog through the final local.
         */
        private DialogCerrarRutina (Context context) {
            //creamos el dialog
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background lets the shape of the dialog's own layout show
            // instead of the default frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView exit = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing or continuing only dismisses the dialog; the countdown stays paused
                    // as the caller left it.
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exiting starts the plan screen, stops the timer through isCanceled, then
                    // dismisses the dialog and finishes this activity.
                    startActivity(new Intent(getApplicationContext(), C5N3E15.class));
                        //Admob ad
                        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                            // As with the banner, the interstitial is skipped whenever the monthly
                            // flag is set.
                            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                                getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                            }
                        } else {
                            mInterstitialAd.show();
                        }

                    // The plan screen C5N3E15 has already been started above, and finish() then
                    // removes this exercise from the back stack.
                    isCanceled=true;
                    dialog.dismiss();
                    finish();
                }
            });

            //Accion del boton continuar
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    //Interstitial Ad
    private void requestNewInterstitial() {
        // Requests an interstitial with the same test device as the banner. The listener set in
        // onCreate calls this again after each close.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
