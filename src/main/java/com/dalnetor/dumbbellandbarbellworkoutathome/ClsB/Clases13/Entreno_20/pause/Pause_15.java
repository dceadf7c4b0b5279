/*
 * Runs a fixed 60-second rest countdown before the next exercise, while showing that exercise's
 * title, looping GIF and a detail link, plus a banner ad for users without the monthly flag. One
 * CountDownTimer ticks the on-screen seconds and progress bar. Every control pauses or stops it by
 * setting the shared isPaused and isCanceled flags rather than cancelling it directly. Continue,
 * and onStart after an interruption, replace the timer with a new one built from timeRemaining.
 * When a timer finishes, or when the right arrow is pressed, MainActivity15 opens; the left arrow
 * opens MainActivity14 instead.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.Clase13ActivityEntreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.DialogInfoClase9Entreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.workouts.MainActivity14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_20.workouts.MainActivity15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/** Workout Activity */
public class Pause_15 extends AppCompatActivity {

    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Most pause paths only set this flag; the running timer sees it on its next onTick and
     * cancels itself, and onStop reads it to decide whether a resume is owed.
     */
    private boolean isPaused = false;
    /**
     * Set when this screen is being left through the arrows or the exit dialog, so the pending
     * timer stops and onStop does not schedule a resume; continue clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a tick, and the length given to the replacement timer that
     * continue creates; it starts at 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, and consumed once by onStart to
     * resume it.
     */
    private boolean resumeOnStart = false;
    /**
     * Pause length in seconds, fixed at 60; also the divisor that scales remaining milliseconds to
     * progress-bar units.
     */
    private int duration;
    /**
     * Default preferences holding the "pito" whistle and "voz" voice switches, both read with true
     * as default; this store is separate from the PREF_FILE store used for subscriptions.
     */
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * ejercicio0Name is spoken when going back and ejercicioName when moving forward or finishing;
     * onCreate fills both from the same string resource.
     */
    String ejercicio0Name, ejercicioName, ejercicioGif, ejercicioDesc, ejercicioVideo;
    /**
     * Assigned in onCreate and forwarded the activity's resume, pause and destroy calls.
     */
    private AdView mBottomBanner;
    // This is key name
    // which will store values
    public static final String               PREF_FILE                                      = "MyPrfDB";

    //    This function will return value preference object of SharedPerefence
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is the private mode, so only this app reads the named file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    //    This function will return Preference Editor object to make changes in preference file
    private SharedPreferences.Editor getPreferenceEditObject() {
        // Opens the same PREF_FILE store as getPreferenceObject and returns a fresh editor on
        // every call.
        SharedPreferences saveSubscribePrefs               = getApplicationContext().getSharedPreferences(
                PREF_FILE,
                0);
        SharedPreferences.Editor saveSubscribePreferenceEditObect = saveSubscribePrefs.edit();
        return saveSubscribePreferenceEditObect;
    }

    //Retrieve the Boolean value of Subscription from Shared preference
    public boolean getSubscribeItemValueFromPref(
            String subcribeItemType) {
        SharedPreferences saveSubscribePrefs = getPreferenceObject();
        // A missing key reads as false, so a user with no stored flag is treated as not
        // subscribed.
        return saveSubscribePrefs.getBoolean(subcribeItemType, false);
    }

    //Save the Boolean value of Subscription in Shared preference
    public void saveSubscribeItemValueToPref(
            String itemtoUse,
            boolean trueOrFlase) {
        SharedPreferences.Editor saveSubscribePrefs = getPreferenceEditObject();
        // commit writes to disk before returning.
        saveSubscribePrefs.putBoolean(itemtoUse, trueOrFlase).commit();
    }


    /**
     * Called when the activity is first created.
     *
     * @param savedInstanceState If the activity is being re-initialized after previously being shut down then this
     *                           Bundle contains the data it most recently supplied in #onSaveInstanceState(Bundle).
     *                           Note: Otherwise it is null.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The screen is locked to portrait regardless of device rotation.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        //region Variables List
        ejercicio0Name  = this.getResources()
                              .getString(R.string.man_m3_18);
        ejercicioName   = this.getResources()
                              .getString(R.string.man_m3_18);
        ejercicioDesc   = this.getResources()
                              .getString(R.string.Desc_man_m3_18);
        // Asset file name read below for the animation and also sent to the detail screen; the
        // video value is passed on unchanged as an extra.
        ejercicioGif    = "man_m3_18.gif";
        ejercicioVideo  = "T7TWaIo9Oxs";
        //endregion

        final TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole GIF asset is read into memory and handed to the view; if the asset cannot be
        // opened, no animation is set and setup continues.
        try {
            // Get the source byte data from asset folder
            final byte[] bytes = IOUtils.
                    toByteArray(this.getAssets()
                                    .open(
                                            ejercicioGif));

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (final IOException e) {
        }

        final ImageView ejer15 = (ImageView)findViewById(R.id.ejer15);
        ejer15.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but replaces its colour with the red resource.
        ejer15.setColorFilter(ContextCompat.getColor(getApplicationContext(),
                                                     R.color.colorRojo),
                             PorterDuff.Mode.SRC_IN);

        final ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        final String     title = ejercicioName;
        final String     desc  = ejercicioDesc;
        final String     gif   = ejercicioGif;
        final String     video = ejercicioVideo;

        // Attach an onClickListener to the info button
        final LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Pauses by flag before opening the detail screen. Because isPaused is already true when
        // onStop runs, no resume is scheduled, so on return onStart restarts the GIF but the
        // countdown waits for continue.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                final Intent givenName = new Intent(
                        Pause_15.this,
                        DetailActCls.class);

                // Send the exercise details through to the next activity
                givenName.putExtra(
                        "titulo",
                        title);
                givenName.putExtra(
                        "desc",
                        desc);
                givenName.putExtra(
                        "gif",
                        gif);
                givenName.putExtra(
                        "video",
                        video);

                startActivity(givenName);
            }
        });

        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);

        // HIDE ADS IF USER IS SUBSCRIBED
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // When the monthly flag is stored the banner is hidden and no ad request is made;
            // otherwise setUpBottomBanner loads one.
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else {
            // OTHERWISE: KEEP SHOWING ADS TO FREE USERS AND LOAD THEM
            setUpBottomBanner(); // Display the bottom banner
        }

        //region pause
        final TextView textPausa = (TextView)findViewById(R.id.textPausa);
        // Shows the "get ready" label above the countdown.
        textPausa.setText(R.string.preparate);

        // Fetching user's preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);


        // Fixed pause duration in seconds
        final String sDuration = "60";
        // Parses the fixed string, giving duration = 60.
        duration = Integer.parseInt(sDuration);

        // Initializing views
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it fill from the opposite end, so it visibly drains
        // as the value falls.
        progressBar.setRotation(180f);

        textView = (TextView) findViewById(R.id.timer);

        // The TTS manager is initialised here, before any timer or button can queue speech on it.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 60 * 1000 = 60000 ms for the first timer.
        final long millisInFuture = (duration * 1000);

        final ImageView buttonInfoClases = (ImageView)findViewById(R.id.buttonInfoClases);
        // Halts the countdown and the GIF before creating DialogInfoClase9Entreno13 with this
        // activity; the user resumes with continue.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                final DialogInfoClase9Entreno13 dialogClose = new DialogInfoClase9Entreno13(
                        Pause_15.this);

            }
        });

        // The first countdown runs for the full 60000 ms with 100 ms passed as the tick interval,
        // and starts right after construction.
        countDownTimer = new CountDownTimer(
                millisInFuture,
                100) {
            @Override
            public void onTick(final long millisUntilFinished) {
                // A paused or cancelled flag stops this timer from inside its own tick, so
                // onFinish is never reached after a pause.
                if (isPaused || isCanceled) {
                    cancel();
                }
                else {
                    // Example: at 45300 ms left the label shows "45", and progress is 45300 / (60
                    // * 10) = 75 with integer division; at 60000 ms it is 100.
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (duration * 10));

                    progressBar.setProgress(progress);
                    // Recorded each tick so a later continue resumes from the last displayed time.
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {

                // Whistle plays unless the user turned "pito" off.
                if (sharedPref.getBoolean(
                        "pito",
                        true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean(
                        "voz",
                        true)) {
                    // Announces the upcoming exercise by name when voice is on.
                    final String stringEjercicio = ejercicioName;
                    ttsManager.initQueue(stringEjercicio);
                }

                // Clears the bar, since the last tick may have left it above zero.
                progressBar.setProgress(0);

                // Go to the next exercise
                final Intent intentNext = new Intent(
                        Pause_15.this,
                        MainActivity15.class);
                // No transition animation is played, and finishAffinity then closes this activity
                // together with the ones below it in the task, so back does not return into the
                // workout.
                startActivity(intentNext);
                overridePendingTransition(
                        0,
                        0);
                // For ending whole exercise activity
                Pause_15.this.finishAffinity();
            }
        }; // Start Timer
        countDownTimer.start();

        final ImageView buttonCerrar = (ImageView)findViewById(R.id.buttonClose);
        // Opens the exit dialog and pauses; the dialog's resume button only dismisses it, so the
        // countdown stays halted until continue is pressed.
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final DialogCerrarRutina dialogClose = new DialogCerrarRutina(Pause_15.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        final ImageView buttonCompartir = (ImageView)findViewById(R.id.buttonShare);
        // Pauses the countdown and GIF, then offers a plain-text share through the system chooser;
        // the countdown is not resumed automatically on return.
        buttonCompartir.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                final Intent     shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(
                        Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(
                        shareIntent,
                        "Share with"));
            }
        });


        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        // Speaks the resume cue when voice is on, restarts the GIF and clears both flags so the
        // new timer's ticks are not cancelled.
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Fetching user's preferences
                if (sharedPref.getBoolean(
                        "voz",
                        true)) {
                    final String stringWeiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(stringWeiter);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    // Cancelling any earlier timer first means two timers never update the label,
                    // bar and timeRemaining at once.
                    countDownTimer.cancel();
                }
                // Example: paused at 45300 ms, the new timer runs 45300 ms; progress still divides
                // by duration * 10 = 600, so the bar resumes at 75 instead of refilling.
                countDownTimer = new CountDownTimer(
                        timeRemaining, // Resume from the time left when paused
                        100) {
                    @Override
                    public void onTick(final long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        }
                        else {
                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished / (duration * 10));

                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }


                    @Override
                    public void onFinish() {

                        // Same finish sequence as the first timer: optional whistle, optional
                        // spoken name, cleared bar, then MainActivity15 with the task's activities
                        // closed.
                        if (sharedPref.getBoolean(
                                "pito",
                                true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean(
                                "voz",
                                true)) {
                            final String      stringEjercicio = ejercicioName;
                            ttsManager.initQueue(stringEjercicio);
                        }

                        progressBar.setProgress(0);

                        // Go to the next exercise
                        final Intent intentNext = new Intent(
                                Pause_15.this,
                                MainActivity15.class);
                        startActivity(intentNext);
                        overridePendingTransition(
                                0,
                                0);
                        // For ending whole exercise activity
                        Pause_15.this.finishAffinity();
                    }
                }; // Start Timer
                countDownTimer.start();
            }
        });

        final ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Pausing only sets the flag; the running timer cancels itself on its next tick,
                // and timeRemaining keeps the value to resume from.
                gifImageView.stopAnimation();
                isPaused = true;

                // Fetching user's preferences
                if (sharedPref.getBoolean(
                        "voz",
                        true)) {
                    final String stringPausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(stringPausa);
                }
            }
        });

        final ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set so the pending timer stops on its next tick and onStop does
                // not schedule a resume while MainActivity14 opens.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean(
                        "voz",
                        true)) {
                    final String         stringEjercicio  = ejercicio0Name;
                    ttsManager.initQueue(stringEjercicio);
                }

                // Go back to the previous exercise
                final Intent intentNext = new Intent(
                        Pause_15.this,
                        MainActivity14.class);
                startActivity(intentNext);
                overridePendingTransition(
                        0,
                        0);

                // Only this activity is finished here, unlike the timer's finish path, which uses
                // finishAffinity.
                finish();
            }
        });

        final ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Skips the rest of the pause: the timer is stopped through the flags, and the
                // next exercise opens at once without the whistle.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean(
                        "voz",
                        true)) {
                    final String         stringEjercicio  = ejercicioName;
                    ttsManager.initQueue(stringEjercicio);
                }

                // Go to the next exercise
                final Intent intentNext = new Intent(
                        Pause_15.this,
                        MainActivity15.class);
                startActivity(intentNext);
                overridePendingTransition(
                        0,
                        0);

                finish();
            }
        });
        //endregion pause
    }

    @Override protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, including the return from the detail screen, even when
        // the countdown itself stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes by reusing continue's handler, which also speaks the resume cue when voice
            // is on and builds the timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override protected void onStop() {
        super.onStop();
        // Only a running countdown is interrupted and marked for resume; one already paused or
        // cancelled by the user stays that way after the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly here rather than waiting for a tick, so the countdown does not
            // advance while the screen is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    //region Dialog Cerrar Ventana
    /** Dialog exit workout */
    private class DialogCerrarRutina {

        /**
         * The constructor builds and shows the dialog itself, so creating an instance is all a
         * caller does; it may be dismissed by tapping outside it.
         */
        private DialogCerrarRutina(Context c) {
            final Dialog dialog = new Dialog(c);
            // No title bar and a transparent window background, so only the custom layout's own
            // shape is visible.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow()
                    .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrarVentana = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button    buttonSalir         = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button    buttonReanudar      = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrarVentana.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Leaving marks the pause as cancelled, finishes this activity and opens
            // Clase13ActivityEntreno20.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {

                    isCanceled = true;

                    finish();

                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno20.class));

                }
            });

            // Only dismisses the dialog; the countdown stays paused until the continue button is
            // pressed.
            buttonReanudar.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
    //endregion Dialog Cerrar Ventana

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back never closes the screen directly; it opens
        // the exit dialog and pauses the countdown instead.
        final DialogCerrarRutina dialogClose = new DialogCerrarRutina(Pause_15.this);

        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Passed to addTestDevice when each banner request is built.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    // Function which will load the banner
    private void setUpBottomBanner() {
        // Builds a request with the test-device id and loads it into the bottom banner.
        AdRequest adRequest =
                new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        });
    }




    @Override
    public void onResume() {
        super.onResume();
        // The banner's own refresh is resumed and paused along with the activity, and the ad view
        // is released in onDestroy.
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
