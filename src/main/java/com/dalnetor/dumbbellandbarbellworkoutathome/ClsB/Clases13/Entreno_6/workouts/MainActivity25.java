/*
 * Runs one timed exercise screen in a workout sequence. onCreate loads the exercise text and
 * looping GIF, wires the control buttons and starts a 35-second countdown that drives a seconds
 * readout and a progress bar. Pausing works through the shared isPaused and isCanceled flags: the
 * running timer checks them on each tick and cancels itself, while timeRemaining keeps the last
 * ticked value so the continue button can build a new timer from it. When the countdown ends or
 * the right arrow is pressed, the screen speaks an announcement, opens Pause_26 and finishes; the
 * left arrow opens Pause_25 instead.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.Clase13ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.pause.Pause_25;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.pause.Pause_26;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Holds the countdown state shared by the button handlers and lifecycle callbacks; countDownTimer
 * refers to one timer at a time, and the continue button cancels the old one before replacing it.
 */
public class MainActivity25 extends AppCompatActivity {
    /**
     * Name of the private preferences file holding subscription flags, separate from the default
     * preferences read for the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to the ad request builder as a test device id.
     */
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;
    private TextView textView;
    /**
     * Exercise length in seconds, set once in onCreate and reused as the base of the progress
     * divisor.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    private ProgressBar progressBar;
    /**
     * Milliseconds left as of the last tick that ran unpaused; continue restarts from this value,
     * so pausing must not reset it. Before the first tick it is 0.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the timer was running, so onStart can restart it by simulating a continue
     * click.
     */
    private boolean resumeOnStart = false;
    String ejercicioNext;

    private AdView mBottomBanner;

    /**
     * This is a convenience method to more readily retrieve the preferences object
     */
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE; using the application context means every caller reads
        // the same file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * This is a convenience method to more readily retrieve the editor object to write to the preferences
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     *  get the value of the item from Preferences
     */
    public boolean getSubscribeItemValueFromPref(String itemKey) {
        // Missing keys read as false, so a user with no stored flag is treated as unsubscribed and
        // sees ads.
        return getPreferenceObject().getBoolean(itemKey, false);
    }
    public void saveSubscribeItemValueToPref(String itemKey, boolean value){
        // commit writes synchronously on the calling thread; its success result is ignored.
        getPreferenceEditObject().putBoolean(itemKey, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicioName = getResources().getString(R.string.man_m9_6);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m9_6);
        ejercicioGif = "man_m9_6.gif";
        ejercicioVideo ="n9V9yrCnZoc";
        ejercicioNext = getResources().getString(R.string.man_m9_9);

        final ImageView ejercicioImage = (ImageView) findViewById(R.id.image);
        ejercicioImage.setImageResource(R.drawable.clases_b_06);
        final TextView ejercicioTitulo = findViewById(R.id.titulo);
        ejercicioTitulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        byte[] bytes = null;
        try {
            // The GIF is read from assets into memory; if opening or reading fails, the exception
            // is swallowed and the view stays without an animation.
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies let the anonymous click listener below capture these values.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;

        final ImageView ejercicio25 = (ImageView) findViewById(R.id.ejer25);
        ejercicio25.setImageResource(R.drawable.ic_tool_8);

        LinearLayout buttonInfo = (LinearLayout) findViewById(R.id.info);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Setting isPaused stops the timer on its next tick; because onStop then finds it
                // already paused, returning from the detail screen leaves the countdown paused
                // until continue is pressed.
                isPaused = true;
                Intent infoIntent = new Intent(MainActivity25.this, DetailActCls.class);
                infoIntent.putExtra("titulo", title);
                infoIntent.putExtra("desc", description);
                infoIntent.putExtra("gif", gifName);
                infoIntent.putExtra("video", videoId);
                startActivity(infoIntent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsed from a fixed string, so duration is always 35 here.
        String timeString = "35";
        int durationInSecs = Integer.parseInt(timeString);
        duration = durationInSecs;

        final ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoGiantSet(MainActivity25.this);
            }
        });

        //OBTENER REFERENCIA AL AV_BOTTOM_BANNER
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        //MOSTRAR ANUNCIOS SOLO SI NO SE HA SUSCRITO
        if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Ads depend only on the monthly flag: when it is false the banner is requested; when
            // it is true the banner is hidden, and the biyearly and yearly checks below end in the
            // same hidden state.
            setUpBottomBanner();
        }else {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The saved field, not a fresh duration, is the starting point, so the countdown
                // continues where the last running tick left it; pausing at 20400 ms restarts a
                // 20400 ms timer.
                long timeRemaining = MainActivity25.this.timeRemaining; // Get the remaining time
                // Cancelling first keeps two timers from updating the same views, for example when
                // continue is pressed while the countdown is already running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Gives the percent of time remaining: with duration 35 the divisor is
                            // 350, so 35000 ms yields 100, 17500 ms yields 50 and 349 ms yields 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            MainActivity25.this.timeRemaining = millisUntilFinished;
                        } else {
                            // The pause handlers never cancel the timer directly; they only set a
                            // flag, and the timer cancels itself here on the next tick without
                            // updating timeRemaining.
                            cancel(); // Cancel the timer when paused or canceled
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Uses the same finish path as the first timer, so a resumed countdown
                        // also ends by moving to Pause_26.
                        onCountdownFinish();
                    }
                };

                // Start the countdown timer
                countDownTimer.start();

                // The voice setting comes from the default shared preferences and counts as on
                // when it was never set.
                if (sharedPref.getBoolean("voz", true)) {
                    String nextWeiter = getResources().getString(R.string.sn_weiter);
                    MainActivity25.this.ttsManager.initQueue(nextWeiter);
                }
            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The GIF stops at once, while the countdown stops at its next tick when it sees
                // isPaused.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String nextPausa = getResources().getString(R.string.sn_pause);
                    MainActivity25.this.ttsManager.initQueue(nextPausa);
                }
                isPaused = true;
            }
        });

        final ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so that any tick still delivered before the activity finishes
                // cancels the timer instead of updating views.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.pausa);
                    String actual = ejercicioName;
                    // This announcement joins the pause phrase with the current exercise name,
                    // while the right arrow and the natural finish use the next exercise name.
                    MainActivity25.this.ttsManager.initQueue(pause + actual);
                }
                Intent pauseIntent = new Intent(MainActivity25.this, Pause_25.class);
                startActivity(pauseIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.pausa);
                    String actual = ejercicioNext;
                    MainActivity25.this.ttsManager.initQueue(pause + actual);
                }
                Intent pauseIntent = new Intent(MainActivity25.this, Pause_26.class);
                startActivity(pauseIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        final ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor, so the reference is not used
                // afterwards; the timer stays paused while the choice is pending.
                DialogCerrarRutina cdd=new DialogCerrarRutina(MainActivity25.this);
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
                //SHARE INTENT
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);      //initialising of Progress Bar
        // Rotating by 180 degrees makes the bar shrink from the opposite side as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // TTS is created after the button listeners are set, but those listeners use it only on
        // click, by which time it exists.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long timeRemaining = duration * 1000; // 35 segundos.
        countDownTimer = new CountDownTimer(timeRemaining, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates to whole seconds, so 34999 ms shows 34 and the
                    // last 999 ms show 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    MainActivity25.this.timeRemaining = millisUntilFinished;
                } else {
                    cancel(); // Cancel the timer when paused or canceled
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };

        // Start the countdown timer
        countDownTimer.start();
    }
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared before the click so the restart happens once per stop and start; the
        // click builds a new timer from timeRemaining and also speaks the continue phrase if voice
        // is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for automatic resume; a countdown the user paused
        // stays paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled directly here rather than through the tick check, so it stops
            // at once while the screen is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        //onBackPressed ALERT DIALOG
        DialogCerrarRutina cdd=new DialogCerrarRutina(MainActivity25.this);
        // A back press does not leave the screen; like the close button, it pauses and asks
        // through the dialog.
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //ALERT DIALOG CLOSE EXERCISE
    private class DialogCerrarRutina {

        /**
         * Builds, wires and shows the exit confirmation in one step; only the exit button leaves
         * the exercise, and the other two buttons just dismiss the dialog and leave the timer
         * paused.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets a back press or an outside tap dismiss the dialog, with the
            // same effect as the close icon.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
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
                public void onClick(View v) {Intent intent = new Intent(MainActivity25.this.getApplicationContext(), Clase13ActivityEntreno6.class);
                    // isCanceled keeps any pending tick from touching views before finish takes
                    // effect.
                    isCanceled = true;
                    startActivity(intent);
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
     * Shared end point for every countdown: it clears the bar, plays the whistle and speaks the
     * next exercise name when those settings are on (both default to on), then replaces this
     * screen with Pause_26.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String pause = getResources().getString(R.string.pausa);
            String actual = ejercicioNext;
            MainActivity25.this.ttsManager.initQueue(pause + actual);
        }
        Intent pauseIntent = new Intent(MainActivity25.this, Pause_26.class);
        startActivity(pauseIntent);
        // Passing 0 for both animations makes the switch to the pause screen immediate.
        overridePendingTransition(0, 0);
        finish();
    }
    //SETTING UP ANUNCIO DE ENTRENO
    private void setUpBottomBanner() {
        // Built each time the banner is set up; the listener callbacks are empty, so loading and
        // closing an ad trigger no further handling.
        AdRequest request =
                new AdRequest.Builder()
                        //TODO SIEMPRE HAY QUE BORRAR ESTE CODIGO ANTES DE PUBLICAR LA APP
                        .addTestDevice(DEVICE_ID)
                        .build();
        //LOAD AD REQUEST
        mBottomBanner.loadAd(request);
        //SET AD LISTENER
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }
            @Override
            public void onAdLoaded() {
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // The banner follows the activity lifecycle so it can pause, resume and release its own
        // work; the null checks cover a banner view that was not found.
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

}
