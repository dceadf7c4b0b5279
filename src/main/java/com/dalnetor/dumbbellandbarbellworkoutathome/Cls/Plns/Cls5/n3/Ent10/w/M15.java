/*
 * Runs one timed exercise screen. It shows the exercise title, a GIF read from the app's assets,
 * and a countdown of duration seconds drawn as whole seconds and as a rotated progress bar. Every
 * button and whichever CountDownTimer is live share two flags, isPaused and isCanceled. Buttons
 * only set those flags, and the live timer cancels itself on its next tick. Resuming builds a new
 * timer from timeRemaining, the last value a tick stored. Ads are loaded through the Google Mobile
 * Ads library, and the bottom banner is hidden when the monthly subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent10.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent10.C5N3E10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent10.DialogInfoClases5Nivel3Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent10.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * One screen instance drives one exercise and one timer at a time; a new timer is built only in
 * onCreate and by the continue button.
 */
public class M15 extends AppCompatActivity {

    private TTSManager ttsManager = null;
    /**
     * Read by every tick of the live timer; any true value makes that timer cancel itself instead
     * of updating the display.
     */
    private boolean isPaused = false;
    /**
     * Set together with isPaused when leaving the screen, so a timer cannot keep ticking after the
     * exit path has started.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick; it stays 0 until the first tick runs and is the start
     * value of any resumed timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Length of the exercise in seconds; ticks divide by duration * 10 to turn milliseconds into a
     * progress value.
     */
    private int duration;

    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the subscription flags live in a separate private file
     * named by PREF_FILE, not in the default preferences.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never saved, so a fresh install counts as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        return getPreferenceObject().getBoolean(itemName, false);
    }

    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        // commit() writes synchronously before returning, unlike apply().
        getPreferenceEditObject().putBoolean(itemName, value).commit();
    }

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * The click listeners below use gifImageView, textView, progressBar and ttsManager, which are
     * assigned further down; this works only because listeners cannot fire until onCreate has
     * returned.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        final ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opening the info dialog pauses the exercise; only the continue button restarts
                // the countdown afterwards.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno10(M15.this);
            }
        });


        ejercicioName = getResources().getString(R.string.z37);
        ejercicioDesc = getResources().getString(R.string.Desc_z37);

        ejercicioGif = "z37.gif";
        ejercicioVideo = "rOmAC7jScvU";

        TextView mTextView;


        mTextView = findViewById(R.id.titulo);
        mTextView.setText(ejercicioName);
        ImageView mImageView = findViewById(R.id.image);
        mImageView.setImageResource(R.drawable.clases_05);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole GIF asset is read into memory before it is handed to the view; if the
            // asset cannot be opened, the view stays without frames and the rest of the screen
            // still loads.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                sharedPref = PreferenceManager.getDefaultSharedPreferences(M15.this);

                // Pauses the running timer; when the user returns, onStart restarts the GIF but
                // the countdown waits for the continue button.
                isPaused = true;

                M15 exercise = M15.this;
                // The detail screen receives the title, description, GIF asset name and video id
                // as string extras under these four keys.
                Intent intent = new Intent(M15.this, com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                exercise.startActivity(intent);


            }
        });


        ImageView ejer08 = findViewById(R.id.ejer8);
        ejer08.setImageResource(R.drawable.ic_tool_8);

        // Get an instance of the SharedPreferences class
        sharedPref = PreferenceManager.getDefaultSharedPreferences(
                M15.this);

        // Exercise duration in seconds
        duration = Integer.parseInt("20");

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here: when it is unset the banner is loaded, whatever the
        // biyearly and yearly flags hold.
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

        final ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clears both flags, cancels the previous timer object and counts down again from
                // timeRemaining. For example, pausing at 12,340 ms left makes the new timer start
                // at 12,340 and show 12.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The tick and finish bodies match the first timer built in onCreate, so a change
                // to one should be made to both.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pausing or cancelling never stops a timer directly. The timer stops
                        // itself here on its next tick, at most 100 ms later, and it leaves
                        // timeRemaining at the last value it showed.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division truncates, so 12,999 ms left shows as 12.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 20 the divisor is 200, so 15,000 ms left gives 75 and
                            // 20,000 ms gives 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } // else
                    } // onTick


                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    } // onFinish
                }; // CountDownTimer
                countDownTimer.start();

                // The "voz" preference defaults to true, so speech is on until the user turns it
                // off.
                if (sharedPref.getBoolean("voz", true)) {
                    String textoClaveUno = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textoClaveUno);
                }
            }
        });

        final ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pausing sets only isPaused; the tick that cancels the timer leaves timeRemaining
                // at its last stored value for the continue button.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String textoClaveUno = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textoClaveUno);
                } // if
                isPaused = true;
            } // onClick
        });

        final ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set before the screen is replaced, so the old timer stops on its
                // next tick.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textoClaveUno = getResources().getString(R.string.pausa);
                    String textoClaveDos = ejercicioName;
                    String textoClaveTres = textoClaveUno + textoClaveDos;
                    ttsManager.initQueue(textoClaveTres);
                } // if

                // Starts P15 with no transition animation and finishes this screen.
                Intent intent = new Intent(M15.this, P15.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            } // onClick
        });


        final ImageView right = findViewById(R.id.right);
        // This screen offers no forward arrow, so the right button is hidden.
        right.setVisibility(View.GONE);


        final ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog's close and continue buttons only dismiss it, so after either one the
                // timer stays paused until the continue button is pressed.
                new DialogCerrarRutina(M15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        final ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Sharing pauses the exercise first, because the chooser covers the screen.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        progressBar = findViewById(R.id.progressBar);
        // The 180-degree rotation makes the bar drain from the opposite end as the progress value
        // falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Create TTS manager
        ttsManager = new TTSManager();
        // This must run before any initQueue call; the first timer below never speaks, so the
        // spoken cues start with the buttons and the finish handler.
        ttsManager.init(this);

        // Create countdown timer
        long millis = duration * 1000;

        // Same tick and finish logic as the continue button's timer; ticks every 100 ms.
        countDownTimer = new CountDownTimer(millis, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } // else
            } // onTick

            @Override
            public void onFinish() {
                onCountdownFinish();
            } // onFinish
        }; // CountDownTimer
        // The countdown starts as soon as the screen opens, without any user action.
        countDownTimer.start();

        // The interstitial is built with the application context and is shown only from the close
        // dialog's exit button.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads a new ad each time one is closed, so a later exit has one ready.
                requestNewInterstitial();
            }
        });
        // First load, made while the exercise runs.
        requestNewInterstitial();


    }

    protected void onStart() {
        super.onStart();
        // Runs on every return to the foreground, so the GIF animates again even while the
        // countdown is paused.
        gifImageView.startAnimation();
    } // onStart

    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
    } // onStop

    /**
     * Back does not leave directly; it shows the same exit dialog as the close button and pauses
     * the exercise.
     */
    public void onBackPressed() {
        new DialogCerrarRutina(M15.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Runs when a timer reaches zero without having cancelled itself; it sets the bar to 0 and
     * replaces the number with the end text.
     */
    private void onCountdownFinish() {
        // Excercise countdown finished
        progressBar.setProgress(0);
        textView.setText(R.string.end);
        gifImageView.stopAnimation();

        // The "pito" preference defaults to true, so the whistle plays unless it was turned off.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        } // if

        if (sharedPref.getBoolean("voz", true)) {
            String textoClaveUno = getResources().getString(R.string.end);
            ttsManager.initQueue(textoClaveUno);
        } // if
    } // onCountdownFinish


    private void requestNewInterstitial() {
        // Every ad request marks DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    } // requestNewInterstitial

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty; the listener is attached after the load request is made.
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
        // Null checks guard the banner calls in the lifecycle methods.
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
        // Only the latest timer is held here; the continue button cancels the previous one before
        // replacing it.
        countDownTimer.cancel();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


    /**
     * Non-static inner class, so its listeners can reach the activity's fields and methods; the
     * constructor builds and shows the dialog, and the object itself is not kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses the dialog and leaves the exercise
            // paused.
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
                    // Starts C5N3E10 before this screen finishes.
                    Intent intent = new Intent(getApplicationContext(), C5N3E10.class);
                    M15.this.startActivity(intent);

                    // The interstitial is shown only when the monthly flag is unset.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Stops this screen's running timer on its next tick. The dialog is then
                    // dismissed and this activity finished.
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
