/*
 * Runs one timed exercise screen of a workout sequence. It loads the exercise's title and
 * description from resources, plays a GIF from assets, and counts down 35 seconds, updating a
 * seconds label and a progress bar on each 100 ms tick. Pause, info, share, close and back only
 * set isPaused. The running timer reads that flag on its next tick and cancels itself, and the
 * continue button rebuilds a timer from the saved timeRemaining. Finishing the countdown or
 * pressing the right arrow moves to P10, the left arrow moves to P9, and non-subscribers get a
 * banner and an interstitial.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent11.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent11.Clase6Nivel1Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent11.DialogInfoClases6Nivel1Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent11.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent11.p.P9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * The five ejercicio strings are set once in onCreate. The click handlers, the detail intent and
 * onCountdownFinish read them later.
 */
public class M9 extends AppCompatActivity {

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Set to 35 in onCreate. Both tick handlers divide by duration * 10 to turn milliseconds left
     * into a progress value.
     */
    private int duration; // In seconds
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;
    /**
     * Together with isCanceled, this is how every handler stops a running countdown. A timer tick
     * that sees either flag set cancels that timer instead of updating the screen.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false; // Flag to track whether the countdown is canceled
    /**
     * Milliseconds left at the last tick that ran unpaused. The continue button builds its new
     * timer from this value, so a pause loses at most one tick interval.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown. onStart clears it and resumes
     * through the continue button.
     */
    private boolean resumeOnStart = false;
    private InterstitialAd mInterstitialAd;
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Subscription flags are kept in this named private file (mode 0), apart from the default
     * preferences that hold the voice and whistle settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }


    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(
                PREF_FILE, 0);
        return pref.edit();
    }


    /**
     * A key that was never stored reads as false, so an unknown subscription counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {

        // commit writes synchronously and returns a success flag, which is discarded here.
        getPreferenceEditObject().putBoolean(key, value).commit();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking the screen to portrait means rotation does not recreate the activity and restart
        // the countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the GIF and pauses the countdown before the info dialog opens. Closing the
                // dialog does not resume either one; only the continue button does.
                gifImageView.stopAnimation();
                isPaused = true; // Update the flag variable
                new DialogInfoClases6Nivel1Entreno11(M9.this);
            }
        });

        ejercicioName = this.getResources().getString(R.string.z64);
        ejercicioDesc = this.getResources().getString(R.string.Desc_z64);
        ejercicioGif = "z64.gif";
        ejercicioVideo = "kJTcAzsC1Go";
        ejercicioNext = this.getResources().getString(R.string.z65);
        // Get reference to our ImageView


        ImageView img = (ImageView) findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_06);

        // Get reference to our TextView
        TextView ejercicio = (TextView) findViewById(R.id.titulo);
        ejercicio.setText(ejercicioName);

        // Set animated GIF from binary data
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory for the view. If the asset cannot be opened or
            // read, the empty catch leaves the view blank and the rest of the screen still sets
            // up.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }
        // Final copies so the anonymous click listener below can capture them for the detail
        // intent extras.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView imgEjercicio9 = (ImageView) findViewById(R.id.ejer9);
        imgEjercicio9.setImageResource(R.drawable.ic_tool_8);

        LinearLayout linearInfo = (LinearLayout) findViewById(R.id.info);
        linearInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true; // Update the flag variable
                // Launching DetailActCls calls onStop here, but isPaused is already true, so
                // onStop does not set resumeOnStart. When the user comes back, onStart restarts
                // only the GIF.
                Intent intent1 = new Intent(M9.this, DetailActCls.class);
                intent1.putExtra("titulo", title);
                intent1.putExtra("desc", desc);
                intent1.putExtra("gif", gif);
                intent1.putExtra("video", video);
                startActivity(intent1);
            }
        });

        // The default preferences hold the user settings "voz" (voice prompts) and "pito"
        // (whistle). Both are read with a default of true, so they are on until turned off.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String segundos = "35";
        // The length is fixed at 35 seconds, giving 35 * 1000 = 35000 ms for the first timer
        // below.
        duration = Integer.parseInt(segundos);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides here. If it is true, the banner is hidden; the nested
        // biyearly and yearly checks only hide it again. If it is false, the banner ad is
        // requested. The same monthly-only test decides the interstitial in the close dialog.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // if item is subscribed, hide banner ad
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                // if item is subscribed, hide banner ad
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    // if item is subscribed, hide banner ad
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // if item is not subscribed, load and show banner ad
            setUpBottomBanner();
        }


        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false; // Update the flag variable
                isCanceled = false; // Update the flag variable
                // This local copy shadows the field, so the new timer starts from the value saved
                // by the last unpaused tick. For example, pausing at 20340 ms restarts the timer
                // from 20340 ms, and the label shows 20.
                long timeRemaining = M9.this.timeRemaining; // Get the remaining time

                // Resuming cancels the earlier timer and builds a new one from the last remaining
                // time saved by a tick.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This handler repeats the onCreate timer's logic, but it writes through M9.this.
                // Inside the anonymous timer, timeRemaining would otherwise resolve to the local
                // copy above.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Pausing works through the flags: the next tick, at most 100 ms later,
                        // sees them and cancels the timer. The last saved timeRemaining is where
                        // the continue button picks up again.
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // With duration 35 the divisor is 350. So 35000 ms left gives progress
                            // 100, 17500 ms gives 50, and 349 ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            M9.this.timeRemaining = millisUntilFinished; // Update the remaining time
                        } else {
                            this.cancel(); // Cancel the countdown if isPaused or isCanceled is true
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();

                if (sharedPref.getBoolean("voz", true)) {
                    // Show message
                    String message = getResources().getString(R.string.sn_weiter);
                    // ttsManager is created near the end of onCreate. That still comes before any
                    // click can be handled, so it is set by the time this runs.
                    ttsManager.initQueue(message);
                }
            }
        });

        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing only sets the flag. The running timer keeps its last timeRemaining and
                // stops itself on its next tick, so no cancel call is needed here.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    // Show message
                    String message = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(message);
                }

                isPaused = true; // Update the flag variable
            }
        });


        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the running timer cancels on its next tick instead of
                // reaching onFinish and starting P10 after P9 has already opened.
                isPaused = true; // Update the flag variable
                isCanceled = true; // Update the flag variable

                if (sharedPref.getBoolean("voz", true)) {
                    String message = getResources().getString(R.string.pausa);
                    String exerciseName = ejercicioName;
                    // The prompt joins the pausa string with the current exercise's name, because
                    // the left arrow goes back to P9. The right arrow and onCountdownFinish use
                    // the next exercise's name instead.
                    ttsManager.initQueue(message + exerciseName);
                }

                Intent nextActivity = new Intent(M9.this, P9.class);
                startActivity(nextActivity);
                // Starting the neighbour screen without a transition animation and finishing this
                // one swaps the screens in place. The back stack does not grow as the user steps
                // through exercises.
                overridePendingTransition(0, 0); // Disable animation transition
                finish(); // Finish the current activity
            }
        });


        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true; // Update the flag variable
                isCanceled = true; // Update the flag variable

                if (sharedPref.getBoolean("voz", true)) {
                    String message = getResources().getString(R.string.pausa);
                    String exerciseName = ejercicioNext;
                    ttsManager.initQueue(message + exerciseName);
                }

                // Does the same as onCountdownFinish except for the whistle, so skipping ahead and
                // finishing the countdown land on the same screen.
                Intent nextActivity = new Intent(M9.this, P10.class);
                startActivity(nextActivity);
                overridePendingTransition(0, 0); // Disable animation transition
                finish(); // Finish the current activity
            }
        });

        ImageView buttonTerminar = (ImageView) findViewById(R.id.buttonClose);
        buttonTerminar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing pauses the countdown in the same way as back. If the user cancels the
                // dialog, the screen stays paused until continue is pressed.
                new DialogCerrarRutina(M9.this);
                gifImageView.stopAnimation();
                isPaused = true; // Update the flag variable
            }
        });

        // Find the ImageView for sharing
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true; // Update the flag variable

                // Define the text you want to share
                String textToShare = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";

                // Create an intent for sharing the text
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                // A plain-text ACTION_SEND wrapped in a chooser, so the user picks the app that
                // receives the store link.
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, textToShare);

                // Start the activity for sharing
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips its fill direction on screen. The progress value
        // still falls from 100 toward 0.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);


        // Created only after all click listeners are registered. Every listener that speaks
        // reaches it through the field, so none of them holds a stale null.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // duration * 1000 is computed as an int and then widened to long. That is plenty for 35
        // seconds.
        long timeInMilliSeconds = duration * 1000;

        // Create a CountDownTimer object with the given duration and interval
        final long interval = 100;

        // The first run of the countdown, started as soon as the screen is created. Ticks update
        // the label, the progress bar and timeRemaining; pauses cancel it through the flags.
        countDownTimer = new CountDownTimer(timeInMilliSeconds, interval) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Update the remaining time
                } else {
                    this.cancel(); // Cancel the countdown if isPaused or isCanceled is true
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        };

        // Start the timer
        countDownTimer.start();

        //InterstitialAd
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Each time the interstitial is closed, a new one is requested, so a later exit can show
        // an ad that is already loaded.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
                // Code to be executed when the interstitial ad is closed.
            }
        });
        // The first interstitial load starts here, during onCreate, so one can be ready by the
        // time the user leaves through the close dialog.
        requestNewInterstitial();
    }
    @Override
    protected void onStart() {
        super.onStart();

        // This restarts the GIF after returning from the detail screen or the share chooser, and
        // the countdown they paused stays paused until the continue button is pressed. A countdown
        // that onStop paused resumes here.
        gifImageView.startAnimation();
        // Simulating a click reuses the continue handler's whole path: the timer is rebuilt from
        // timeRemaining, the flags are cleared and the sn_weiter prompt is spoken.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running gets marked for automatic resume. Anything the
        // user paused, or that navigation canceled, stays stopped when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // This cancels the timer right away instead of waiting for a tick, so no tick or
            // onFinish runs while the screen is not visible.
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly. It opens the same confirm dialog as the close
        // button and pauses the countdown.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true; // Update the flag variable
    }

    /**
     * An inner class, so its listeners can reach the activity's flags, preferences and
     * interstitial. The constructor builds the dialog and shows it; the instance itself is never
     * kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            // Set that title bar should be hidden for your dialog.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can also be dismissed with back or an outside tap. Like the
            // close and continue buttons, that leaves the countdown paused.
            dialog.setCancelable(true);
            // Set that background of your dialog should be transparent so that your image would be visible as you intended
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Set the layout for your dialog's appearance
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar= (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returns to the plan's overview screen. When the monthly flag is false, the
                    // interstitial is shown on top after that screen starts.
                    Intent pln2 = new Intent(getApplicationContext(), Clase6Nivel1Entreno11.class);
                    startActivity(pln2);
                    // Only non-subscribers see the interstitial
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        // If no ad has loaded yet, show is called anyway and the exit goes ahead
                        // without an ad.
                        mInterstitialAd.show();
                    }
                    // Setting isCanceled stops any timer that may still be running before finish,
                    // so it cannot reach onFinish and open P10.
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

    /**
     * Runs when a timer ends without being canceled. It zeroes the bar, then whistles and speaks
     * according to the user settings, and then replaces this screen with P10.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        // Play sound
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            // Show message
            String message = getResources().getString(R.string.pausa);
            String exerciseName = ejercicioNext;
            ttsManager.initQueue(message + exerciseName);
        }

        Intent nextActivity = new Intent(M9.this, P10.class);
        startActivity(nextActivity);
        overridePendingTransition(0, 0); // Disable animation transition
        finish(); // Finish the current activity
    }
    private void setUpBottomBanner() {

        // Every banner request is built with the DEVICE_ID test device, the same way as the
        // interstitial requests.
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
        // The banner is still resumed and paused when it is hidden for subscribers, because the
        // view exists either way.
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
     * Called once from onCreate and again after each closed interstitial. Each call starts a new
     * asynchronous load on the same InterstitialAd object.
     */
    private void requestNewInterstitial() {
        AdRequest interstitialRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(interstitialRequest);
    }
}
