/*
 * Runs one timed exercise step of a workout sequence. It shows the exercise title, an animated GIF
 * and a 35-second countdown with a progress bar and spoken cues, then moves to the next screen
 * when time runs out. onCreate wires every button and starts the first countdown. The pause, info,
 * share, close, skip and back actions all set isPaused, and the running timer cancels itself on
 * its next tick while timeRemaining keeps the last value. The continue button, and onStart after a
 * stop, build a fresh timer from timeRemaining. Voice and whistle cues read flags from the default
 * preferences, while subscription flags from a separate private file decide whether the banner ad
 * loads.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent18.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent18.Clase6Nivel3Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent18.DialogInfoClases6Nivel3Entreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent18.p.P12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent18.p.P13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M12 extends AppCompatActivity {


    // PREF_FILE Name as MyPrfDB
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * This method is to get the value of Key from the SharedPreference
     * if not get then return false
     *
     * @return boolean (true/false)
     * @param key (which you want to check it is true or false)
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        // A key that was never saved reads as false, so a missing flag counts as not subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * This method is to store the value in preference PREF_FILE
     * with the help of editor object
     *
     * @param (key (which you wants to give name),value(value of key which we are saving in sharedpref))
     * @return void
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously before returning, so a read made right after sees the new
        // value.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, and the application context ties the file to the app
        // rather than to this activity.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Opens a new editor on every call, so each save is its own transaction.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    private GifImageView gifImageView;
    private AdView mBottomBanner;

    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Exercise length in seconds; both the timer length and the progress divisor are derived from
     * it.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; the continue button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when a running countdown is interrupted, so that onStart can resume it.
     */
    private boolean resumeOnStart = false;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Spoken label of the following exercise, announced on skip forward or on timeout.
     */
    String ejercicioNext;
    /**
     * Test Device Id to load the banner AdView
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);


        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing here stops the countdown at its next tick, so time spent in the info
                // dialog isn't counted.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno18(M12.this);

            }
        });

        // The title, the GIF and the detail screen all take their content from these string
        // resources and this asset name.
        ejercicioName = getResources().getString(R.string.z74);
        ejercicioDesc = getResources().getString(R.string.Desc_z74);
        ejercicioGif = "z74.gif";
        ejercicioVideo= "RbeZLKiAk50";
        ejercicioNext = getResources().getString(R.string.z45);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_06);
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        // El gif del ejercicio.
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into memory because GifImageView takes a byte array. An
            // IOException is ignored, so setup continues without the animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies let the anonymous click listener capture these values.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ((ImageView) findViewById(R.id.ejer12)).setImageResource(R.drawable.ic_tool_8);

        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Opens the detail screen with title, description, GIF and video id as extras. The
                // countdown stays paused until the user presses continue.
                Intent i = new Intent(M12.this, DetailActCls.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                M12.this.startActivity(i);
            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 35, which gives 35-second timers.
        duration = Integer.parseInt("35");
        this.mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

         /*
        check the user purchaes or not.
         */
        boolean all_prev = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        // Any one of the monthly, biyearly or yearly flags hides the banner; an ad is requested
        // only when all three are false.
        if (all_prev) {
            mBottomBanner.setVisibility(View.GONE);

        } else {
            all_prev = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (all_prev) {
                mBottomBanner.setVisibility(View.GONE);

            } else {
                all_prev = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (all_prev) {
                    mBottomBanner.setVisibility(View.GONE);

                }
                else {
                    // set up the banner ad
                    setUpBottomBanner();
                }
            }
        }


        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;


                // Takes the saved remaining time and cancels any earlier timer first, so two
                // timers never tick at the same time.
                long remaining = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Ticks every 100 ms, starting from the saved remaining time rather than the full
                // duration.
                countDownTimer = new CountDownTimer(remaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // A pause or cancel is only noticed at the next tick, up to 100 ms later,
                        // when the timer cancels itself and leaves timeRemaining at its last
                        // value.
                        if (!isPaused && !isCanceled) {
                            // Integer division floors the seconds; for example, 34,999 ms shows as
                            // 34.
                            textView.setText("" + millisUntilFinished / 1000);

                            // Calculate the percentage of the time remaining.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            // With duration 35 the divisor is 350, so 35,000 ms gives 100 and
                            // 17,500 ms gives 50.
                            progressBar.setProgress(progress);

                            // Update the time remaining.
                            timeRemaining = millisUntilFinished;
                        } else {
                            // The activity has been paused or canceled. Cancel the countdown.
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // "voz" defaults to true, so voice cues play unless the setting was turned off.
                if (sharedPref.getBoolean("voz", true)) {
                    String Y = getResources().getString(R.string.sn_weiter);
                    String X = Y;
                    ttsManager.initQueue(X);
                }
            }
        });


        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Freezes the animation at once, while the timer stops at its next tick.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String Y = getResources().getString(R.string.sn_pause);
                    String X = Y;
                    ttsManager.initQueue(X);
                }

                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes the old timer cancel itself instead of firing
                // onCountdownFinish after this screen has moved on.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String Y = getResources().getString(R.string.pausa);
                    String X = ejercicioName;
                    // Speaks the pausa string followed by the current exercise name.
                    ttsManager.initQueue( Y + X);
                }

                Intent i = new Intent(M12.this, P12.class);
                M12.this.startActivity(i);
                // Passing zero animations switches steps instantly, and finish removes this step
                // from the back stack.
                overridePendingTransition(0, 0);
                M12.this.finish();
            }
        });

        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String Y = getResources().getString(R.string.pausa);
                    String X = ejercicioNext;
                    ttsManager.initQueue(Y + X);
                }

                Intent i = new Intent(M12.this, P13.class);
                M12.this.startActivity(i);
                overridePendingTransition(0, 0);
                M12.this.finish();
            }
        });

        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the exit confirmation. Because of the pause, dismissing the dialog leaves
                // the countdown stopped until continue is pressed.
                new DialogCerrarRutina(M12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                // Sends plain text through a chooser so the user picks the target app.
                startActivity(Intent.createChooser(sendIntent, "Share with"));


            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The 180-degree rotation makes the bar drain from the opposite side as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Created before any listener can fire, since the click handlers call initQueue on it.
        ttsManager.init(this);
        // 35 × 1000 = 35,000 ms for the first run.
        long millisInFuture = duration * 1000;
        // First countdown, using the same tick logic as the continue button's timer.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);


                    // Calculate the percentage of the time remaining.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Update the time remaining.
                    timeRemaining = millisUntilFinished;
                } else {
                    // The activity has been paused or canceled. Cancel the countdown.
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();


    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF after every stop, whether or not the countdown resumes.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replays the continue button, which rebuilds the timer from timeRemaining and speaks
            // the resume cue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume; one the user had already paused stays
        // paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled directly here rather than waiting for a tick, so no time
            // elapses while the activity is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the exit confirmation instead of leaving the screen.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /*
    When the timer goes off
     */
    private void onCountdownFinish() {
        // Clears the bar, since the last tick before finishing can leave a small nonzero value.
        progressBar.setProgress(0);
        // "pito" also defaults to true, so the whistle plays unless it was disabled.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String Y = getResources().getString(R.string.pausa);
            String X = ejercicioNext;
            ttsManager.initQueue(Y + X);
        }

        // Timeout leads to the same next step as the right button.
        Intent i = new Intent(M12.this,P13.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        M12.this.finish();
    }

    /**
     * This method is to load Banner ad
     */
    private void setUpBottomBanner() {

        // Builds the request with the test device id; the listener's callbacks are empty, so load
        // and close events change nothing.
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



    /**
     * Called Exit confirmation dialog
     */
    private class DialogCerrarRutina {
        /**
         * Constructing an instance builds and shows the dialog at once; callers don't keep the
         * object.
         */
        private DialogCerrarRutina(Context cnt) {
            final Dialog dialog;
            dialog = new Dialog(cnt);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside touch dismisses it, just like the close icon.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                }
            });


            //Salir
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCanceled = true;
                    // finishAffinity closes this activity and the ones below it in the task before
                    // the plan screen opens, so back can't return into the workout.
                    M12.this.finishAffinity();

                    Intent i = new Intent(getApplicationContext(), Clase6Nivel3Entreno18.class);
                    M12.this.startActivity(i);
                }
            });


            // Continuar
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check guards the ad lifecycle calls.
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
        // Releases the ad view's resources when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }



}
