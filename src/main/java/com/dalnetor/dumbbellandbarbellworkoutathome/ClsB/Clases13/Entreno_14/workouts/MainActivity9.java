/*
 * Runs one timed exercise screen: it shows the exercise title and a looping animation read from
 * assets, then counts down 35 seconds with a seconds label and a progress bar. Spoken cues and a
 * finishing whistle depend on the "voz" and "pito" keys in the default shared preferences. Each
 * countdown tick updates the views only while isPaused and isCanceled are both false; otherwise
 * the timer cancels itself, and the continue button later builds a fresh timer from the saved
 * timeRemaining. Leaving through the left or right buttons, or by the countdown ending, opens a
 * pause screen and finishes this activity. Subscription flags kept in a separate preference file
 * decide whether the bottom banner loads and whether an interstitial is shown when the routine is
 * closed.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_14.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_14.Clase13ActivityEntreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_14.DialogInfoClase9Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_14.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_14.pause.Pause_9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity9 extends AppCompatActivity {

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Created in onCreate after all click listeners are registered; the handlers that queue speech
     * depend on it having been set by the time they run.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the workout; a running timer checks it on each tick and
     * cancels itself once it is true.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves the screen, so a timer that is still ticking stops instead of
     * updating views that are going away.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran with both flags false; continue restarts from
     * this value, and it stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was actually running, so onStart resumes automatically
     * only a workout the user had not paused.
     */
    private boolean resumeOnStart = false;
    /**
     * Exercise length in seconds; it also scales the progress value computed on each tick.
     */
    private int duration;
    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private SharedPreferences sharedPref;
    /**
     * Added as a test device to every banner and interstitial request.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Private preference file that holds the subscription flags, kept apart from the default
     * preferences used for voice and whistle settings.
     */
    public static final String PREF_FILE= "MyPrfDB";


    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so only this app reads the file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String itemName) {
        // Returns false when the key was never stored, so a device with no saved subscription is
        // treated as not subscribed.
        return getPreferenceObject().getBoolean(itemName, false);
    }

    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        // commit writes synchronously before returning; its boolean result is not used here.
        getPreferenceEditObject().putBoolean(itemName, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.man_m3_5);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_5);
        ejercicioGif = "man_m3_5.gif";
        ejercicioVideo = "i4hJLPsjNgU";
        // Name of the following exercise, spoken when moving right or when the countdown ends.
        ejercicioNext = getResources().getString(R.string.barra_m3_4);

        ImageView backgroundImageView = findViewById(R.id.image);
        backgroundImageView.setImageResource(R.drawable.clases_b_09);

        TextView imageTextView = findViewById(R.id.titulo);
        imageTextView.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into memory as bytes; if it cannot be opened, the catch
            // leaves the view without animation and the screen carries on.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String descripcion = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView imageVie = findViewById(R.id.ejer9);
        imageVie.setImageResource(R.drawable.ic_tool_8);

        LinearLayout buttonInfoClases = findViewById(R.id.info);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Setting the flag makes the running timer cancel itself on its next tick; the
                // user resumes with the continue button.
                isPaused = true;
                Intent intent = new Intent(MainActivity9.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", descripcion);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String timerDbString = "35";
        // "35" parses to 35 seconds, which becomes 35000 ms for the first timer.
        duration = Integer.parseInt(timerDbString);

        ImageView buttonInfoClases1 = findViewById(R.id.buttonInfoClases);
        buttonInfoClases1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses the timer the same way as the info button before the info dialog opens.
                isPaused = true;
                DialogInfoClase9Entreno7 myDiag = new DialogInfoClase9Entreno7(MainActivity9.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The outcome depends only on the monthly flag: when it is true the banner is hidden (the
        // nested checks set the same visibility), otherwise the banner is loaded.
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

        ImageView buttonContinue = findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long remainingTime = timeRemaining;

                // create a new CountDownTimer with the remaining time
                if (countDownTimer != null) {
                    // Cancelling the old timer first keeps two timers from ticking at once and
                    // both reaching onCountdownFinish.
                    countDownTimer.cancel();
                }
                // Restarts from the saved time with 100 ms ticks; for example, pausing at 20400 ms
                // gives a new timer that runs 20400 ms.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Once paused or cancelled, this timer stops itself; continue replaces it
                        // rather than restarting it.
                        if (!isPaused && !isCanceled) {
                            // update the TextView with the time remaining in seconds
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // update the ProgressBar
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            // The divisor is duration * 10, which is 350 for 35 seconds, so 35000
                            // ms gives 100, 17500 ms gives 50, and the value falls toward 0.
                            progressBar.setProgress(progress);


                            // update the time remaining
                            timeRemaining = millisUntilFinished;
                        } else {
                            // cancel the timer
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                };

                // start the timer
                countDownTimer.start();

                // queue the text
                boolean readTextVoz = sharedPref.getBoolean("voz", true);
                // Voice cues default to on when the "voz" key has never been saved.
                if (readTextVoz) {
                    String textVoz = getResources().getString(R.string.sn_weiter); // Get the text from XML
                    ttsManager.initQueue(textVoz); // Queue the text
                }
            }
        });

        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                boolean readTextVoz = sharedPref.getBoolean("voz", true);
                if (readTextVoz) {
                    String textVoz = getResources().getString(R.string.sn_pause); // Get the text from XML
                    ttsManager.initQueue(textVoz); // Queue the text
                }
                // Only the flag is set here; the timer stops on its next tick, so timeRemaining
                // keeps the last running value.
                isPaused = true;

            }
        });

        ImageView buttonTrainingLeft = findViewById(R.id.left);
        buttonTrainingLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Both flags are set so any tick arriving after the activity finishes cancels the
                // timer instead of touching the views.
                isCanceled = true;
                boolean readTextVoz = sharedPref.getBoolean("voz", true);
                if (readTextVoz) {
                    String textVoz = getResources().getString(R.string.pausa); // Get the text from XML
                    String text = ejercicioName;
                    // Announces the pause phrase followed by this exercise's name before the
                    // Pause_9 screen opens.
                    ttsManager.initQueue(textVoz + text); // Queue the text
                }
                // Start the new activity
                Intent intent = new Intent(MainActivity9.this, Pause_9.class);
                startActivity(intent);
                // Passing 0 for both animations switches off the activity transition.
                overridePendingTransition(0, 0);
                // Finishing keeps this exercise off the back stack, so back from the pause screen
                // does not return here.
                finish(); // close this activity
            }
        });

        ImageView buttonTrainingRight = findViewById(R.id.right);
        buttonTrainingRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                boolean readTextVoz = sharedPref.getBoolean("voz", true);
                if (readTextVoz) {
                    String textVoz = getResources().getString(R.string.pausa); // Get the text from XML
                    String text = ejercicioNext;
                    // Uses the next exercise's name and opens Pause_10, the same path the
                    // countdown takes when it ends.
                    ttsManager.initQueue(textVoz + text); // Queue the text
                }
                // Start the new activity
                Intent intent = new Intent(MainActivity9.this, Pause_10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish(); // close this activity
            }
        });


        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is built and shown by the constructor; the timer pauses while it is
                // open, and choosing to stay only dismisses it, so the timer remains paused until
                // continue is pressed.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(MainActivity9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });



        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends the store listing as plain text; createChooser lets the user pick the
                // receiving app each time.
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });


        progressBar = findViewById(R.id.progressBar);
        // A 180 degree rotation flips the bar so that it drains in the opposite direction as
        // progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // initialize the TTSManager
        ttsManager = new TTSManager();
        // Initialised with this activity as the context before the first timer starts.
        ttsManager.init(this);

        // create a new CountDownTimer
        long seconds = duration;
        // 35 seconds times 1000 gives 35000 ms, ticking every 100 ms.
        long millisec_time = seconds * 1000;
        countDownTimer = new CountDownTimer(millisec_time, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // update the TextView with the time remaining in seconds
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // update the ProgressBar
                    int progress = (int) (millisUntilFinished / (duration * 10 ));
                    progressBar.setProgress(progress);

                    // update the time remaining
                    timeRemaining = millisUntilFinished;
                } else {
                    // cancel the timer
                    cancel();
                }
            }

            public void onFinish() {
                // Shared with the restarted timer, so either timer reaching zero moves on to the
                // next pause screen.
                onCountdownFinish();
            }
        };

        // start the timer
        countDownTimer.start();


        // Created with the application context and an ad unit id from resources.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        // Reloading after each close keeps a fresh ad ready for the next time the close dialog
        // shows one.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // Initial load, so an ad can be ready by the time the user closes the routine.
        requestNewInterstitial();

    }



    /**
     * Restarts the animation stopped in onStop; a programmatic click on continue reuses its
     * handler to rebuild the timer from timeRemaining and speak the resume cue.
     */
    @Override protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }



    /**
     * Only a running workout is marked for resuming; if the user had already paused, it stays
     * paused on return, and the timer is cancelled directly rather than waiting for a tick.
     */
    @Override protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    /**
     * Replaces the default back action with the close dialog; super is not called, so back alone
     * never finishes the activity.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached from whichever timer hits zero: it empties the bar, plays the whistle unless "pito"
     * is false, announces the next exercise, then opens Pause_10 and finishes.
     */
    private void onCountdownFinish() {

        // set the ProgressBar to 0 when the timer is finished
        progressBar.setProgress(0);
        boolean readSonidoPitoSilbato = sharedPref.getBoolean("pito", true);
        if (readSonidoPitoSilbato) {
            SoundPool.playWhistle(getApplicationContext());
        }

        boolean readTextVoz = sharedPref.getBoolean("voz", true);
        if (readTextVoz) {
            String textVoz = getResources().getString(R.string.pausa); // Get the text from XML
            String text = ejercicioNext;
            ttsManager.initQueue(textVoz + text); // Queue the text
        }

        // Start the new activity
        Intent intent = new Intent(this, Pause_10.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish(); // close this activity
    }

    /**
     * Called only when the monthly flag is false; the request marks DEVICE_ID as a test device,
     * and the listener's callbacks take no action.
     */
    private void setUpBottomBanner() {
        // Create an ad request. Check logcat output for the hashed device ID to
        // get test ads on a physical device. e.g.
        // "Use AdRequest.Builder.addTestDevice("ABCDE0123") to get test ads on this device."
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the ad in the background.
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
        // Keeps the banner's ad view in step with the activity lifecycle; the same pattern repeats
        // in onPause and onDestroy.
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
     * Builds a new request on every call, both for the first load and after each interstitial is
     * closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }


    /**
     * Exists only for its constructor, which builds, wires and shows the close dialog; the object
     * itself keeps no state.
     */
    private class DialogCerrarRutina {


        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, back or an outside touch dismisses the dialog the same way as the
            // stay button.
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout's own shape show without the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            ImageView imageClose = dialog.findViewById(R.id.buttonCerrar);
            Button clseImageviewYes = dialog.findViewById(R.id.buttonSalir);
            Button clseImageviewNo = dialog.findViewById(R.id.buttonContinuar);

            imageClose.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            clseImageviewYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Returns to the routine screen; the interstitial is shown only when the
                    // monthly flag is false, matching the banner rule in onCreate.
                    Intent intent = new Intent(getApplicationContext(), Clase13ActivityEntreno14.class);
                    startActivity(intent );
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            } else {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the workout cancelled so a timer still ticking stops before the
                    // activity finishes.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            clseImageviewNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // The dialog is displayed as soon as the object is constructed; callers do not keep
            // the instance.
            dialog.show();
        }
    }


}
