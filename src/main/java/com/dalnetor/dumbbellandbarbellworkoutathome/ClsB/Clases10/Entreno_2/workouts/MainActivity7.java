/*
 * A timed exercise screen. It plays an exercise GIF from assets and counts down 35 seconds,
 * updating a seconds label and a progress bar. When the countdown ends it moves on to Pause_8.
 * Every click handler and lifecycle method shares the isPaused and isCanceled flags, which each
 * tick reads to decide whether the timer cancels itself; continue then builds a fresh timer from
 * the last recorded timeRemaining. Subscription flags in a separate preference file decide whether
 * the bottom banner loads and whether an interstitial shows on exit. onStop suspends a running
 * countdown and onStart resumes it.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_2.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_2.Clase10ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_2.DialogInfoClase14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_2.pause.Pause_7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_2.pause.Pause_8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity7 extends AppCompatActivity {

    /**
     * Countdown length in seconds. It also sets the progress scale: one progress unit is
     * duration*10 milliseconds.
     */
    private int duration;
    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private InterstitialAd mInterstitialAd;

    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Opens the subscription store, a private (mode 0) preference file. It is separate from the
     * default preferences in sharedPref, which hold the "voz" voice and "pito" whistle switches.
     */
    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE,0);
    }

    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE,0);
        return pref.edit();
    }
    /**
     * An id that was never stored reads as false, so the user counts as unsubscribed until true is
     * saved under that id.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(itemId, false);
    }
    /**
     * commit writes synchronously before returning; its success result is dropped.
     */
    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(itemId, value).commit();
    }

    /**
     * Each tick checks both flags, and setting either one makes the running timer call cancel on
     * its next onTick. A timer is not stopped the moment the flag changes.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that updated the display; continue restarts from this
     * value. It is 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it suspends a running countdown, and cleared once by onStart.
     */
    private boolean resumeOnStart = false;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName   = getResources().getString(R.string.man_m6_3);
        ejercicioDesc   = getResources().getString(R.string.Desc_man_m6_3);
        ejercicioGif    = "man_m6_3.gif";
        ejercicioVideo  = "OARzmxR_B08";
        // Here the next-exercise name reads the same string resource as the current name. It is
        // spoken when moving to Pause_8.
        ejercicioNext   = getResources().getString(R.string.man_m6_3);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_14);

        TextView nombre = (TextView) findViewById(R.id.titulo);
        nombre.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Reads the whole asset into memory before handing it to the view. If the read throws
        // IOException, nothing is shown and the countdown still starts.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);

            byte[] bytes = IOUtils.toByteArray(inputStream);

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies are needed because the anonymous info listener captures them to fill the
        // DetailActCls extras.
        final String titulo = ejercicioName;
        final String desc   = ejercicioDesc;
        final String gif    = ejercicioGif;
        final String video  = ejercicioVideo;

        ImageView ejer1 = (ImageView) findViewById(R.id.ejer7);
        ejer1.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearLayoutGrup = (LinearLayout)findViewById(R.id.info);
        linearLayoutGrup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Because isPaused is already true when onStop runs, coming back from the detail
                // screen does not resume on its own; the user has to press continue.
                isPaused = true;

                Intent intent = new Intent(MainActivity7.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);


        String time = "35";
        // Parsed from a string, so a non-numeric value here would throw NumberFormatException
        // during onCreate.
        duration = Integer.parseInt(time);

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClase14 cuadro = new DialogInfoClase14(MainActivity7.this);
            }
        });

        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the outcome. When it is true the banner is set GONE, and
        // the nested biyearly and yearly checks set the same GONE. When it is false, an ad is
        // requested whatever the other two flags hold.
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

        ImageView buttonWeiter = (ImageView) findViewById(R.id.continuar);
        buttonWeiter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resumes from the last remaining time recorded by a tick, not the full duration.
                // The previous timer is cancelled first, so only this one keeps updating.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Uses the same 100 ms interval and the same progress formula as the first timer,
                // so the bar continues from where it stopped.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Example with duration 35: the divisor is 350, so 35000 ms gives 100,
                            // 17500 ms gives 50, and 349 ms gives 0.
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
                // Voice prompts default to on when "voz" has never been stored.
                if (sharedPref.getBoolean("voz", true)) {
                    String say = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(say);
                }
            }
        });

        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing only stops the animation and sets the flag. The timer cancels on its
                // next tick, and timeRemaining keeps the last value shown.
                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String say = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(say);
                }
                isPaused = true;
            }
        });

        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the old timer cancels on its next tick instead of reaching
                // onFinish and opening Pause_8 after this screen has finished.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String say = getResources().getString(R.string.pausa);
                    say += ejercicioName;
                    ttsManager.initQueue(say);
                }

                // The left button goes to Pause_7, while the right button and natural completion
                // both go to Pause_8. The zero transition makes the swap instant.
                Intent pause = new Intent(MainActivity7.this, Pause_7.class);
                startActivity(pause);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonRigth = (ImageView) findViewById(R.id.right);
        buttonRigth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String say = getResources().getString(R.string.pausa);
                    say += ejercicioNext;
                    ttsManager.initQueue(say);
                }

                Intent next = new Intent(MainActivity7.this, Pause_8.class);
                startActivity(next);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor. Setting isPaused here
                // means closing the dialog leaves the countdown stopped.
                DialogCerrarRutina cuadro = new DialogCerrarRutina(MainActivity7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });


        // These views are assigned before the first timer starts because onTick writes to them.
        // The 180-degree rotation makes the bar shrink toward the opposite end.
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Created after the click listeners are registered but before any of them can run, since
        // clicks are delivered only after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 * 1000 = 35000 ms for the first run.
        int time2 = duration * 1000;

        countDownTimer = new CountDownTimer(time2, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration*10));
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
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Reloading after each close keeps an ad ready for the next time the exit path shows one.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }

    /**
     * The exit-confirmation dialog. The close icon and continue only dismiss it, leaving the
     * countdown paused until the screen's own continue button is pressed. Exit leaves for the
     * workout list.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir     = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();}
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Exit returns to the workout list before this screen finishes.
                    Intent intent_salir = new Intent(getApplicationContext(), Clase10ActivityEntreno2.class);
                    startActivity(intent_salir);

                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        // The interstitial is shown only when the monthly flag is false. The
                        // nested checks in the other branch have no effect on the outcome.
                        mInterstitialAd.show();
                    }
                    // isCanceled stops the running timer on its next tick and keeps onStop from
                    // setting resumeOnStart while the activity finishes.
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
    //LIFE - CYCLE//////////////////////////////////////////////////////////////////////////////////
    @Override
    protected void onStart() {
        super.onStart();
        // The animation follows the lifecycle; a countdown paused by onStop resumes, one the user
        // paused stays paused.
        gifImageView.startAnimation();
        // performClick runs the continue handler, which clears both flags, rebuilds the timer from
        // timeRemaining and may speak the resume prompt.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is suspended and marked for resume. One that the user paused,
        // or that a navigation handler cancelled, is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back never finishes the screen directly; leaving goes through
        // the dialog's exit button.
        DialogCerrarRutina cuadro = new DialogCerrarRutina(MainActivity7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The shared completion path. It zeroes the bar, optionally plays the whistle and speaks the
     * next exercise, then hands off to Pause_8 exactly as the right button does.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String say = getResources().getString(R.string.pausa);
            say += ejercicioNext;
            ttsManager.initQueue(say);
        }

        Intent next = new Intent(this, Pause_8.class);
        startActivity(next);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Requests are built with the DEVICE_ID test device. The banner is loaded only from
        // onCreate, and only for users without the monthly flag.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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
        // Forwards activity lifecycle events to the banner view. The null check guards calls made
        // when the view is absent.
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
     * Called once from onCreate and again after every close, so each showing is followed by a new
     * load.
     */
    private void requestNewInterstitial() {

        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mInterstitialAd.loadAd(adRequest);
    }
}
