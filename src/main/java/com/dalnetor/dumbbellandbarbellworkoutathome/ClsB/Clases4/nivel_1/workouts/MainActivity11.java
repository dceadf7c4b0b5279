/*
 * Runs one timed exercise screen of a workout. It shows a looping animation read from the app
 * assets and counts a fixed number of seconds down on a text view and a rotated progress bar, then
 * hands off to a pause screen. The isPaused and isCanceled flags are the shared state: click
 * handlers and lifecycle callbacks set them, and whichever countdown timer is live reads them on
 * each tick and cancels itself. timeRemaining, saved on every tick, is what the continue button
 * restarts from, and onStop and onStart use resumeOnStart to halt and restart a countdown that was
 * running. Voice prompts, the whistle and the ads depend on stored preference flags.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_1.workouts;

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

import androidx.annotation.NonNull;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_1.Clase4ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_1.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_1.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_1.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity11 extends AppCompatActivity {
    /**
     * Passed to addTestDevice in both the banner and the interstitial ad requests.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Created and initialised near the end of onCreate; the handlers that use it run only on
     * clicks or timer ticks, after onCreate has returned.
     */
    private TTSManager ttsManager = null;
    /**
     * Countdown length in whole seconds; it is also the divisor in the progress formula, so it
     * must not be zero.
     */
    private int duration;
    /**
     * Set by every control that stops the countdown; the running timer checks it on its next tick
     * and cancels itself rather than being cancelled directly.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves the exercise, so a timer still ticking stops; it also stops onStop
     * from arranging a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left, recorded on each tick; it stays 0 until the first tick has run.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a countdown that was running, so onStart knows to restart
     * it.
     */
    private boolean resumeOnStart = false;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    /**
     * Default preferences holding the "voz" (spoken prompts) and "pito" (whistle) switches, both
     * read with a default of true.
     */
    private SharedPreferences sharedPref;

    /**
     * Private preference file (mode 0 is MODE_PRIVATE) whose boolean entries are keyed by
     * subscription id.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so an id that was never saved counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String id) {
        return getPreferenceObject().getBoolean(id, false);
    }

    /**
     * commit writes synchronously; its success result is not checked.
     */
    public void saveSubscribeItemValueToPref(String id, boolean val) {
        getPreferenceEditObject().putBoolean(id, val).commit();
    }

    private InterstitialAd mInterstitialAd;

    /**
     * Building an instance creates and shows the exit dialog; callers keep no reference to it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(@NonNull Context context) {
            // Custom Dialog
            final Dialog dialog = new Dialog(context);
            // The title feature must be requested before setContentView, or the framework rejects
            // the request.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Leaving the routine opens the level screen, marks the workout cancelled and closes
            // this activity.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), Clase4ActivityNivel_1.class));
                    // The interstitial is shown only when the monthly subscription flag is false;
                    // when it is true the nested reads have no visible effect.
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else {
                        // launch interstitial ad
                        mInterstitialAd.show();
                    }
                    // Set before finish so a timer that is still ticking cancels itself instead of
                    // updating views or moving on.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);

        // Exercise data is fixed for this screen; ejercicioNext is the name spoken before the next
        // screen opens.
        ejercicioName = getResources().getString(R.string.barra_m7_12);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_12);
        // Asset file name read into bytes below and also passed to the detail screen.
        ejercicioGif = "barra_m7_12.gif";
        ejercicioVideo = "5pr-9FUZFX0";
        ejercicioNext = getResources().getString(R.string.barra_m7_12);

        ImageView portada2 = (ImageView) findViewById(R.id.image);
        portada2.setImageResource(R.drawable.clases_b_04);

        TextView titleView = (TextView) findViewById(R.id.titulo);
        titleView.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is ignored and the animation view stays empty
        // while the timer still runs.
        try {

            //First time loading
            byte[] gifBytes1 =
                    IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifBytes1);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies, so the anonymous click listener can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        final ImageView imageView4 = (ImageView) findViewById(R.id.ejer11);
        imageView4.setImageResource(R.drawable.ic_tool_8);


        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Opens the detail screen with four string extras. isPaused is set first so the
                // countdown stops on its next tick and can be resumed later with the continue
                // button.
                Intent listIntent = new Intent(MainActivity11.this, DetailActCls.class);
                listIntent.putExtra("titulo", titulo);
                listIntent.putExtra("desc", desc);
                listIntent.putExtra("gif", gif);
                listIntent.putExtra("video", video);
                startActivity(listIntent);

            }

        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Workout duration in seconds
        String durationText = "35";  // timer
        // "35" parses to 35 seconds, so the first timer below runs for 35000 ms.
        this.duration = Integer.parseInt(durationText);

        final ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The object is built only for what its constructor does; the reference is never
                // used.
                final DialogInfoWeider dInfoWeider = new DialogInfoWeider(MainActivity11.this);
            }
        });

        // GOOGLE ADS BANNER 1 BOTTOM AD BANNER
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Hide the banner for subscribers
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // A true monthly flag hides the banner whatever the biyearly and yearly flags say;
            // when it is false the banner is loaded.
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

        // Resume restarts the countdown from timeRemaining, the value saved on the last tick
        // before the pause.
        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resume the countdown timer
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick logic as the timer started in onCreate, but its length is the saved
                // remaining time instead of the full duration.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Stop the countdown timer if the workout has been paused
                        if (isPaused || isCanceled) {
                            cancel();
                            return;
                        }

                        // Update the countdown timer text view
                        textView.setText(String.valueOf(millisUntilFinished / 1000));

                        // Update the progress bar
                        int progress = (int) ((millisUntilFinished / 10) / duration);
                        // Same scale as the first timer: 17500 ms left with duration 35 gives 1750
                        // / 35 = 50.
                        progressBar.setProgress(progress);

                        // Save the time remaining
                        timeRemaining = millisUntilFinished;
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // Spoken prompts are on unless the "voz" preference has been set to false.
                Boolean sound = sharedPref.getBoolean("voz", true);
                if (sound) {
                    // Play the sound
                    final CharSequence strnext3 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(strnext3.toString());
                }
            }
        });

        // Handle pause button
        final ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // Pausing only sets the flag. The timer cancels itself on its next 100 ms tick, which
        // leaves timeRemaining at the last saved value.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                Boolean sound = sharedPref.getBoolean("voz", true);
                if (sound) {
                    // Play the sound
                    final CharSequence strnext = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(strnext.toString());
                }
                isPaused = true;
            }
        });

        // Going back stops the countdown and opens the Pause_11 screen without a transition
        // animation.
        final ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                Boolean sound = sharedPref.getBoolean("voz", true);
                if (sound) {
                    // Play the sound
                    final CharSequence pausa = getResources().getString(R.string.pausa);
                    final CharSequence nextExercise = ejercicioName;

                    // The prompt text and the exercise name are joined with no separator added
                    // between them.
                    ttsManager.initQueue(pausa + nextExercise.toString());
                }
                Intent intent = new Intent(MainActivity11.this, Pause_11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Skipping forward opens Pause_12, the same screen that a finished countdown opens.
        final ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                Boolean sound = sharedPref.getBoolean("voz", true);
                if (sound) {
                    // Play the sound
                    final CharSequence pausa = getResources().getString(R.string.pausa);
                    final CharSequence nextExercise = ejercicioNext;

                    ttsManager.initQueue(pausa + nextExercise.toString());
                }
                Intent intent = new Intent(MainActivity11.this, Pause_12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Close button opens the exit dialog
        final ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        // Opens the exit dialog and pauses; the timer stops on its next tick unless the user
        // leaves.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                final DialogCerrarRutina dCerrarRutina = new DialogCerrarRutina(MainActivity11.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Plain-text ACTION_SEND shown through a chooser; the timer is paused first.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Get the progress bar and text view
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains in the opposite direction as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);  //ID DEL TEXTO TIMER

        ttsManager = new TTSManager();
        ttsManager.init(this);


        // Start the countdown timer
        countDownTimer = new CountDownTimer((long) duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Stop the countdown timer if the workout has been paused
                if (isPaused || isCanceled) {
                    cancel();
                    return;
                }

                // Update the countdown timer text view
                textView.setText(String.valueOf(millisUntilFinished / 1000));

                // Update the progress bar
                int progress = (int) ((millisUntilFinished / 10) / duration);
                progressBar.setProgress(progress);

                // Save the time remaining
                timeRemaining = millisUntilFinished;
            }

            @Override
            public void onFinish() {
                onCountdownFinish();

            }


        }.start();


        // The listener loads a new ad each time one is closed, so a later show has a fresh one;
        // the first load is requested just below.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        // Load ads into Interstitial Ads
        requestNewInterstitial();
    }

    /**
     * onStart restarts the animation and, when onStop interrupted a running countdown, clicks
     * continue in code, which resumes from timeRemaining and may speak the resume prompt.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // The flag is cleared before the click, so a later start does not resume twice.
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * onStop pauses only a countdown that is actually running, so a workout the user paused or
     * left is not resumed by onStart.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // countDownTimer is always set, because onCreate starts the first timer before the
            // activity can stop.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back opens the exit dialog instead of calling super, so the activity does not close straight
     * away.
     */
    @Override
    public void onBackPressed() {
        final DialogCerrarRutina dCerrarRutina = new DialogCerrarRutina(MainActivity11.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // When the countdown timer finishes, proceed to the next step
    private void onCountdownFinish() {
        // Reset the progress bar
        progressBar.setProgress(0);

        // Whistle on by default; a stored false for "pito" turns it off.
        if (sharedPref.getBoolean("pito", true)) {
            // Play the sound
            SoundPool.playWhistle(getApplicationContext());//Application context
        }

        // The speech is queued before startActivity and finish, so it is requested while this
        // activity still exists.
        Boolean sound = sharedPref.getBoolean("voz", true);
        if (sound) {
            // Play the sound
            final CharSequence pausa = getResources().getString(R.string.pausa);
            final CharSequence nextExercise = ejercicioNext;

            ttsManager.initQueue(pausa + nextExercise.toString());
        }

        // Advance to the next exercise
        Intent intent = new Intent(MainActivity11.this, Pause_12.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }

    /**
     * Set in onCreate, before any lifecycle callback below uses it; the null checks guard those
     * callbacks.
     */
    private AdView mBottomBanner;

    /**
     * Called only for users whose monthly flag is false. The listener's callbacks are empty, so
     * load results change nothing here.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest2 = new AdRequest.Builder().addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest2);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    /**
     * The banner resumes and pauses with the activity, so it refreshes only while this screen is
     * visible.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

    }

    /**
     * Pausing the banner here matches the resume in onResume.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }


    }

    /**
     * Destroying the banner releases its resources when the activity ends.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }

    // Loads a new interstitial ad
    private void requestNewInterstitial() {
        // Uses the same test-device constant as the banner request; the load is asynchronous, so
        // show can run before it completes.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }


}
