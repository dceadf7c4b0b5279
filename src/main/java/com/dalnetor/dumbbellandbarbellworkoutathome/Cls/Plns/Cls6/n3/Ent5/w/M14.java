/*
 * Runs one timed exercise step of a workout routine: it shows the exercise name, an animated GIF
 * read from assets and a 45-second countdown with a progress bar, with optional spoken cues and a
 * whistle. Info, pause, share, close and back all just set isPaused; the running timer sees that
 * flag on its next tick and cancels itself, while timeRemaining keeps the last value it ticked,
 * and continue builds a new timer from that value. Leaving the screen while the timer runs pauses
 * it in onStop, and onStart resumes it by clicking continue. When the countdown ends, or on the
 * right arrow, it moves on to P15; the left arrow goes to P14; both replace this screen.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent5.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent5.Clase6Nivel3Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent5.DialogInfoClases6Nivel3Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent5.p.P14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent5.p.P15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M14 extends AppCompatActivity {
    /**
     * Default preferences holding the "voz" (spoken cues) and "pito" (whistle) switches, both read
     * with a default of true; this is a different store from the PREF_FILE one used for
     * subscriptions.
     */
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the exercise; a timer that sees it on a tick cancels
     * itself. Only the continue handler clears it.
     */
    private boolean isPaused = false;
    /**
     * Marks that the screen is leaving (arrows, exit dialog); like isPaused it makes the running
     * timer stop itself, and it keeps onStop from scheduling a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; continue restarts from here. It
     * stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was actually running, so onStart resumes what the system
     * interrupted and never undoes a pause the user chose.
     */
    private boolean resumeOnStart = false;
    /**
     * Length in seconds; it feeds both the starting time (times 1000) and the progress divisor
     * (times 10).
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;

    /**
     * Content for this step, filled in onCreate; ejercicioNext is the name spoken when moving
     * forward.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    // Bottom banner ad
    private AdView mBottomBanner;
    /**
     * Private preference file (mode 0) where subscription flags are stored as booleans keyed by
     * the product ids from SubsActivity.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Opens the same file again on each call and returns a fresh editor, so changes must be
     * committed on that editor.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never stored, so an unknown subscription counts as not
     * owned.
     */
    public boolean getSubscribeItemValueFromPref(String value) {
        return getPreferenceObject().getBoolean(value, false);
    }

    public void saveSubscribeItemValueToPref(String value, boolean flag) {
        // commit writes synchronously; its success result is not checked.
        getPreferenceEditObject().putBoolean(value, flag).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //INFO
        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the GIF and pauses the countdown before the dialog opens; nothing here
                // restarts them, the user has to press continue.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel3Entreno5(M14.this);
            }
        });


/*****CONTENIDO DE VISTAS-CAMBIAR EN CADA CLASE *****/
        ejercicioName = getResources().getString(R.string.z43);
        ejercicioDesc = getResources().getString(R.string.Desc_z43);
        ejercicioGif = "z43.gif";
        ejercicioVideo = "4h8Kr1iYGqs";
        //Next
        ejercicioNext = getResources().getString(R.string.z75);


        //Imagen SuperiorI
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        //Title
        final TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //Gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Loads the whole asset into memory; on IOException the GIF view stays empty while the
            // countdown still runs.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        //Img info
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ImageView imgInfo = (ImageView) findViewById(R.id.ejer14);
        imgInfo.setImageResource(R.drawable.ic_tool_8);
        LinearLayout buttonInfo = (LinearLayout) findViewById(R.id.info);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen receives the content under the keys titulo, desc, gif and
                // video; the countdown stays paused after returning until continue is pressed.
                Intent intent = new Intent(M14.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parsed from a string; with 45 the first timer starts at 45000 ms.
        String duracion = "45";
        duration = Integer.parseInt(duracion);

        // Set up banner ad
        mBottomBanner = this.findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides whether the banner loads: when it is false
        // setUpBottomBanner runs whatever the biyearly and yearly flags hold, and the nested
        // checks, reached only when it is true, set GONE again.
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

        //PRESS CONTINUE
        ImageView continueBtn = (ImageView) findViewById(R.id.continuar);
        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                // Clearing isCanceled too lets continue restart after any flag-setting control
                // that did not leave the screen.
                isCanceled = false;
                long startTime = timeRemaining; // Restore the time remaining when paused
                // Cancels the previous timer so two timers never write the text and progress bar
                // at the same time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(startTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Scales to 100 down to 0: with duration 45 the divisor is 450, so
                            // 45000 ms gives 100 and 44900 ms gives 99, while the text shows 44900
                            // / 1000 = 44.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Pause, arrows and the exit dialog only set flags, and each timer
                            // stops itself on its next tick, at most 100 ms later.
                            cancel();
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // The resume cue is spoken only when the "voz" switch is on, which it is by
                // default.
                if (sharedPref.getBoolean("voz",true)){
                    String quit = getResources().getString(R.string.sn_weiter);
                    String announcement = quit;
                    ttsManager.initQueue(announcement);}
            }
        });

        //PRESS PAUSE
        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz",true)){
                    String quit = getResources().getString(R.string.sn_pause);
                    String announcement = quit;
                    ttsManager.initQueue(announcement);}
                isPaused = true;
            }
        });

        //PRESS LEFT
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags stop the timer on its next tick; the screen finishes right after, so
                // neither has to be undone.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)){
                    String quit = getResources().getString(R.string.pausa);
                    String estas = ejercicioName;
                    // The pause phrase and the exercise name are joined with no separator in
                    // between.
                    String announcement = quit+estas;
                    ttsManager.initQueue(announcement);}
                // Left goes back to P14 and right forward to P15, each with no transition
                // animation and finishing this screen so it does not stay on the back stack.
                Intent intent = new Intent(M14.this, P14.class);
                startActivity(intent);
                overridePendingTransition(0, 0); // No animation
                finish();
            }
        });
        //PRESS RIGHT
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)){
                    String quit = getResources().getString(R.string.pausa);
                    String estas = ejercicioNext;
                    String announcement = quit+estas;
                    ttsManager.initQueue(announcement);}
                Intent intent = new Intent(M14.this, P15.class);
                startActivity(intent);
                overridePendingTransition(0, 0); // No animation
                finish();
            }
        });

        //CERRAR
        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog opens first and the countdown is paused by the flag; dismissing it
                // leaves the timer paused.
                new DialogCerrarRutina(M14.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //SHARED
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Plain-text share through the system chooser; because isPaused is already true
                // when onStop runs, the countdown stays paused on return until continue.
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // Initialize views
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar is drawn mirrored as its progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        //Voz
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Start the countdown
        long startTime = duration * 1000; // Convert seconds to milliseconds
        // Same tick and finish logic as the timer built by continue; only the start value differs
        // (the full 45000 ms here, timeRemaining there), ticking every 100 ms.
        countDownTimer = new CountDownTimer(startTime, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart also runs right after onCreate, when resumeOnStart is still false, so then it
        // only restarts the GIF.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the continue handler: it clears both flags, builds a timer from
            // timeRemaining and speaks the resume cue if enabled.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is stopped and marked for resume; a user pause or a screen that is
        // leaving is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled at once instead of waiting for the next tick, since the screen is no
            // longer visible.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never leaves directly; the exit dialog decides.
        new DialogCerrarRutina(M14.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Reached through onFinish of whichever timer ran to zero; paused or cancelled timers have
     * already stopped themselves on a tick.
     */
    private void onCountdownFinish() {
        // Reset progress bar and handle completion
        progressBar.setProgress(0);
        // Whistle
        if (sharedPref.getBoolean("pito",true)){
            // The whistle plays only when the "pito" switch is on, the default.
            SoundPool.playWhistle(getApplicationContext());}
        //Voz
        if (sharedPref.getBoolean("voz",true)){
            String quit = getResources().getString(R.string.pausa);
            String estas = ejercicioNext;
            String announcement = quit+estas;
            ttsManager.initQueue(announcement);}

        // Moves to P15 with no animation and finishes this screen, the same target as the right
        // arrow.
        Intent intent = new Intent(this, P15.class);
        startActivity(intent); // Start the next activity
        overridePendingTransition(0, 0); // No animation
        finish(); // Close the current activity
    }


    // setup Bottom Banner
    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device before building.
        AdRequest mBottomBannerAdRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(mBottomBannerAdRequest);
        // Both listener callbacks are empty, so load and close events change nothing here.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }
            @Override
            public void onAdClosed(){

            }
        });
    }

    // Lifecycle methods for banner ad
    @Override
    public void onResume() {
        super.onResume();
        // mBottomBanner is assigned in onCreate, and findViewById returns null when the layout
        // lacks that view, hence the check; it is forwarded even when the banner is hidden.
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
            // Destroying the banner view frees its resources together with the activity.
            mBottomBanner.destroy();
        }
    }

    //DIALOG SALIR - RUTINA COMPLETA
    private class DialogCerrarRutina {
        /**
         * Builds and shows the exit dialog entirely in its constructor; callers create it for that
         * effect and keep no reference.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            // No title bar and a transparent window background, so only the layout from
            // dialog_cerrar_rutina is drawn.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable (new ColorDrawable ( Color.TRANSPARENT ));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView close = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismiss only; the countdown stays paused until continue is pressed.
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // finishAffinity closes this screen and those below it in the same task, then
                    // the plan screen Clase6Nivel3Entreno5 is started as the place to return to.
                    isCanceled = true;
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel3Entreno5.class));
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Like the close icon, this only dismisses; the timer is not restarted here.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
