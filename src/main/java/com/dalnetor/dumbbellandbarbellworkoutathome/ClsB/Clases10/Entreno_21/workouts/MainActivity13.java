/*
 * Runs one timed exercise step of a workout. It shows the exercise title and a looping GIF, counts
 * down 35 seconds with a seconds readout and a draining progress bar, and then opens the Pause_14
 * screen. The pause, continue, info, share, close and navigation controls all work through the
 * shared flags isPaused and isCanceled. Each CountDownTimer tick checks these flags before
 * updating the UI, and resuming builds a new timer from timeRemaining. Spoken cues go through
 * TTSManager and a whistle through SoundPool, each gated by default preferences. Ads load unless
 * the monthly subscription flag in the MyPrfDB file is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.Clase10ActivityEntreno21;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.DialogInfoClase9Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_21.pause.Pause_14;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * One screen of the workout, holding both the exercise content and all of its countdown state.
 */
public class MainActivity13 extends AppCompatActivity {


    /**
     * Exercise data set once in onCreate and read later by the listeners and by onCountdownFinish.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Spoken after the pausa prefix when leaving toward Pause_14, either by the right control or
     * when the timer ends.
     */
    String ejercicioNext;

    /**
     * Passed to every AdRequest as a test device, so that device receives test ads.
     */
    public static final String DEVICE_ID = "89BEDEA68B70EB3ECB71E3F43E9D87A2";
    /**
     * Private file that holds only the subscription booleans. The voice and whistle settings live
     * in the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private InterstitialAd mInterstitialAd;
    private GifImageView gifImageView;
    private AdView mBottomBanner;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, and the application context reaches the same file from
        // any caller.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String item) {
        // An item that was never saved reads as false, so a fresh install counts as not
        // subscribed.
        return getPreferenceObject().getBoolean(item, false);
    }

    public void saveSubscribeItemValueToPref(String item, boolean value) {
        // commit writes synchronously, so the value is on disk before this returns.
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait before the layout is inflated.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.man_m3_4);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_4);
        ejercicioGif = "man_m3_4.gif";
        ejercicioVideo = "hsMqF-tBVyM";
        ejercicioNext = getResources().getString(R.string.man_m3_4);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory for GifImageView. If the asset cannot be
            // opened, the IOException is swallowed, the view stays empty and the countdown still
            // runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        // Final copies so the anonymous info listener can capture them.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;


        ImageView ejer13 = findViewById(R.id.ejer13);
        ejer13.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and sets isPaused, so the running timer cancels itself on its next
                // tick while the detail screen is open. The four extras use the keys titulo, desc,
                // gif and video.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(MainActivity13.this, DetailActCls.class);
                // use intent to pass string variables
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Length of the exercise in seconds. A value of 35 gives millisMax = 35000 and a progress
        // divisor of 35 * 10 = 350.
        duration = Integer.parseInt("35"); // convert string to integer

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses the timer and the GIF before the info dialog object is built.
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClase9Entreno10 dialogInfo = new DialogInfoClase9Entreno10(MainActivity13.this);
            }
        });
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden when the monthly flag is true and loaded otherwise.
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

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // code for continue button
                gifImageView.startAnimation();
                isPaused = false; // Unpause the timer
                isCanceled = false; // Allow the timer to run

                // Resume the timer with the remaining time; interval 0.1 seconds, for updating the progress bar
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resuming always discards the old timer and starts a new one from timeRemaining,
                // the value saved at the last active tick. Cancelling first keeps two timers from
                // driving the same views.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Update the text view to show the remaining time in seconds
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same formula as the first timer, so the bar continues from where it
                            // stopped. With 12000 ms left it reads 12000 / 350 = 34.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            // Update progress bar
                            progressBar.setProgress(progress);
                            // Saved on every active tick, so a later pause loses at most one 100
                            // ms interval.
                            timeRemaining = millisUntilFinished;
                    } else {
                        cancel();
                    }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // Voice cues are on unless the voz preference has been set to false.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // code für pause Button
                gifImageView.stopAnimation();
                // Only the flag changes here. The running timer sees isPaused on its next tick, at
                // most 100 ms later, and cancels itself, leaving timeRemaining for the continue
                // button.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ((getResources().getString(R.string.sn_pause)));
                    ttsManager.initQueue(text);
                }
                isPaused = true; // Pause the timer
            }
        });

        ImageView anterior = findViewById(R.id.left);
        anterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so that any tick still arriving cancels the timer instead of
                // updating views that are about to go away.
                isPaused = true; // Pause the timer
                isCanceled = true; // Cancel the timer
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ((getResources().getString(R.string.pausa)) + ejercicioName);
                    ttsManager.initQueue(text);
                }
                // The left control leads to Pause_13, and the right control and timer end lead to
                // Pause_14. overridePendingTransition(0, 0) removes the switch animation, and
                // finish keeps this screen off the back stack.
                Intent intent = new Intent(MainActivity13.this, Pause_13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true; // Pause the timer
                isCanceled = true; // Cancel the timer
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ((getResources().getString(R.string.pausa)) + ejercicioNext);
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(MainActivity13.this, Pause_14.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the exit dialog and pauses the timer. It stays paused until the continue
                // button is pressed, even if the dialog is dismissed.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity13.this);

                gifImageView.stopAnimation();
                isPaused = true; // Pause the timer
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true; // Pause the timer
                // Pauses first, then offers the app's store page as plain text through the system
                // share chooser.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });


        // **********************************
        progressBar = findViewById(R.id.progressBar);
        // The 180 degree rotation makes the bar drain from the opposite end as the progress value
        // falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);
        // Set up before the first timer starts, because the listeners and onCountdownFinish queue
        // speech through it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Start the countdown timer for the specified duration
        long millisMax = duration * 1000;

        // Initial countdown over the full duration with 100 ms ticks. The seconds readout is
        // floored, so 34999 ms shows 34.
        countDownTimer = new CountDownTimer(millisMax, 100) { // Interval of 0.1 seconds for updating progress bar
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Update the text view to show the remaining time in seconds
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Calculate progress based on remaining time (100 at start, 0 at the end)
                    int progress = (int) (millisUntilFinished / (duration * 10));

                    // Update progress bar
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    // A paused or cancelled state stops this timer. Resuming replaces it rather
                    // than restarting it.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        // Built on the application context and loaded at once, so an ad can be ready when the user
        // leaves through the exit dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        final String interstitialAdUnitId = getResources().getString(R.string.interstitial_ad_unit_id);
        mInterstitialAd.setAdUnitId(interstitialAdUnitId);
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Reloads after each close, so a later show has a fresh ad.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart also runs right after onCreate. resumeOnStart is still false then, so no second
        // timer starts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler so the timer, GIF and voice cue resume the same
            // way as a user tap.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is stopped and marked for automatic resume. A timer the user had
        // already paused stays paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    // *********************************************************************
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            // The constructor builds and shows the dialog itself, so callers only create the
            // object.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable means back or an outside tap dismisses it, which leaves the exercise
            // paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView close = dialog.findViewById(R.id.buttonCerrar);
            final Button salir = dialog.findViewById(R.id.buttonSalir);
            final Button aceptar = dialog.findViewById(R.id.buttonContinuar);

            // Both the close icon and the continue button only dismiss the dialog and do not
            // restart the timer.
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }

            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaves the workout for Clase10ActivityEntreno21 before this screen finishes.
                    Intent intentLocation = new Intent(getApplicationContext(), Clase10ActivityEntreno21.class);
                    startActivity(intentLocation);

                    // Anuncios bei verlassen:
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        // The interstitial is shown only when the monthly subscription flag is
                        // false.
                        mInterstitialAd.show();
                    }
                    // Stops the timer so it cannot finish and open Pause_14 after leaving. This
                    // activity and the dialog are then closed.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }

            });

            aceptar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }

            });
            dialog.show();
        }


    }

    // *********************************************************************
    private SharedPreferences sharedPref;
    /**
     * Views and settings bound in onCreate and shared by every listener and both timers.
     */
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds. It is also the divisor base for the 0 to 100 progress scale.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private boolean isPaused = false; // Variable to track whether the timer is paused or not
    private boolean isCanceled = false; // Variable to track whether the Counter is canceled or not
    /**
     * Milliseconds left at the last active tick, used as the start length of a resumed timer.
     */
    private long timeRemaining = 0; // Variable to store the remaining time
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;

    @Override
    public void onBackPressed() {
        // Replaces the default back action. super is not called, so back opens the exit dialog and
        // pauses the exercise instead of closing it.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity13.this);
        gifImageView.stopAnimation();
        isPaused = true; // Pause the timer
    }


    private void onCountdownFinish() {
        // reset progressbar
        progressBar.setProgress(0);

        // The whistle is on unless the pito preference has been set to false.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String text = ((getResources().getString(R.string.pausa)) + ejercicioNext);
            ttsManager.initQueue(text);
        }
        // The end of the countdown leads to the same Pause_14 screen as the right control.
        final Intent intent = new Intent(this, Pause_14.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    // *********************************************************************
    // load bottom banner ad
    private void setUpBottomBanner() {
        // The banner request marks DEVICE_ID as a test device. The listener callbacks do nothing.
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
        // Forwards lifecycle events to the banner so it pauses while the screen is hidden and
        // releases its resources on destroy.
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

    // *********************************************************************
    private void requestNewInterstitial() {
        // Builds a fresh request each time. It is called once from onCreate and again after every
        // interstitial close.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("89BEDEA68B70EB3ECB71E3F43E9D87A2")
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

}
