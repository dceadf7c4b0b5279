/*
 * Runs one timed exercise screen: it shows the exercise title and an animated GIF loaded from
 * assets, then counts down 35 seconds on a text label and a progress bar. Two flags, isPaused and
 * isCanceled, are shared by every button, lifecycle callback and timer: setting either makes the
 * running timer cancel itself on its next tick, and the continue button restarts counting from the
 * saved timeRemaining. When the countdown ends, or the user skips forward or back, the screen
 * optionally speaks and whistles, opens a pause screen and finishes itself. A bottom ad banner
 * loads only when none of three subscription flags is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_1.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_1.Clase2ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_1.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_1.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_1.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity10 extends AppCompatActivity {
    /**
     * Exercise data fixed in onCreate; ejercicioNext is what gets spoken when moving forward,
     * while ejercicioName is spoken when moving back.
     */
    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo,ejercicioNext;
    GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * True while counting is stopped for a while (pause, info, dialog, share, onStop); the
     * continue button clears it.
     */
    private boolean isPaused = false;
    /**
     * True once the screen is being left; onStop then skips its auto-resume because of it.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that was not cancelled, and the starting length for
     * every timer the continue button creates.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a timer was actually running, so that onStart restarts it once.
     */
    private boolean resumeOnStart = false;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds; it sets the timer length and also the divisor for the progress
     * percentage.
     */
    private int duration;
    /**
     * Default preferences, which hold the "voz" (spoken cues) and "pito" (whistle) switches; both
     * count as on when absent.
     */
    SharedPreferences sharedPref;
    /**
     * Separate preference file that holds the subscription flags, kept apart from the default
     * preferences.
     */
    static public final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 is private mode, so the file can only be read from within this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Each call opens a fresh editor on the same private file.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that is missing reads as false, so a user with no stored flag is treated as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes to disk synchronously on the calling thread.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    @Override

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Locking the screen to portrait means a rotation never recreates the activity and
        // restarts the timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);

        // Name and next both resolve to the same string resource on this screen.
        ejercicioName = getResources().getString(R.string.barra_m2_14);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m2_14);
        ejercicioGif = "barra_m2_14.gif";
        ejercicioVideo = "UGyjDScpfEQ";
        ejercicioNext = getResources().getString(R.string.barra_m2_14);

        ImageView ejercicioImage = (ImageView) findViewById(R.id.image);
        ejercicioImage.setImageResource(R.drawable.clases_b_02);

        TextView ejercicioTitulo = (TextView) findViewById(R.id.titulo);
        ejercicioTitulo.setText(ejercicioName);

        // The whole GIF file is read into memory before it plays; if reading it fails, the view
        // stays blank and the countdown still runs.
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            byte[] b = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(b);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }

        // Final copies are taken so the anonymous listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView imageItem = (ImageView) findViewById(R.id.ejer10);
        imageItem.setImageResource(R.drawable.ic_tool_8);


        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opening the details screen sets isPaused, so the running timer cancels on its next tick.
        // Because the timer is already stopped, onStop does not arm resumeOnStart, and the user
        // must press continue after coming back.
        info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent myIntent = new Intent(MainActivity10.this, DetailActCls.class);
                myIntent.putExtra("titulo", titulo);
                myIntent.putExtra("desc", desc);
                myIntent.putExtra("gif", gif);
                myIntent.putExtra("video", video);
                startActivity(myIntent);
            }
        });


        ttsManager = new TTSManager();
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("35");

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog is expected to show itself from its constructor, as
                // DialogCerrarRutina does; the timer stays stopped until continue is pressed.
                DialogInfoWeider dialogo = new DialogInfoWeider(MainActivity10.this);

            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The monthly, biyearly and yearly flags are checked in turn. The first one that is true
        // hides the banner, and the ad is requested only when all three are false.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        }else{
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            }else{
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }else {
                    setUpBottomBanner();
                }
            }
        }

        ImageView button_continuar = (ImageView) findViewById(R.id.continuar);
        button_continuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Both flags are cleared before the new timer starts; if either stayed set, the
                // timer would cancel itself on its very first tick.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Starts a fresh timer from the saved remaining time instead of resuming the old
                // one. The old one is cancelled first.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The first tick reports a value just below timeRemaining, so the label and bar
                // pick up where they stopped; if timeRemaining is still 0, the timer finishes at
                // once and moves on to the next screen.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {


                    public void onTick(long millisUntilFinished) {
                        if(isPaused || isCanceled){
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same percentage formula as in the first timer; for example, 14000 ms
                            // left gives 14000 / 350 = 40.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }

                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // The spoken cue is queued after the timer starts, so speech never delays the
                // count.
                if (sharedPref.getBoolean("voz", true)) {
                    String status = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(status);
                }
            }

        });


        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String status = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(status);
                }
                // The flag is the only thing that stops the timer here; the display freezes at the
                // last tick's value, which is also what timeRemaining keeps.
                isPaused = true;
            }
        });


        // Moving back sets both flags so the timer cannot reach onFinish, announces the current
        // exercise's name, and replaces this screen with Pause_10 without a transition animation.
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String status = getResources().getString(R.string.pausa);
                    status += ejercicioName;
                    ttsManager.initQueue(status);
                }
                Intent i = new Intent(MainActivity10.this, Pause_10.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        // Moving forward goes to Pause_11, the same screen the natural end of the countdown opens,
        // and announces the next exercise.
        ImageView buttonSg = (ImageView) findViewById(R.id.right);
        buttonSg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String status = getResources().getString(R.string.pausa);
                    status += ejercicioNext;
                    ttsManager.initQueue(status);
                }
                Intent i = new Intent(MainActivity10.this, Pause_11.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The dialog is shown before the flags change, but this still stops the timer,
                // because the flag is read on the following tick.
                new DialogCerrarRutina(MainActivity10.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        // Sharing counts as a pause; leaving for the chooser triggers onStop, which does nothing
        // more because isPaused is already set.
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        progressBar =findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain from the opposite end as the progress
        // value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // The TTS engine is started here, after the listeners that call initQueue have been
        // registered but before any timer has ticked.
        ttsManager.init(this);
        long countDownInterval = 100;
        // With duration 35 this gives 35000 ms, counted down in 100 ms steps.
        long durationInMillis = duration * 1000;
        countDownTimer = new CountDownTimer(durationInMillis, countDownInterval) {

            public void onTick(long millisUntilFinished) {
                // Pause and close stop a timer only through this flag check. It ends itself on
                // the first tick after isPaused or isCanceled is set, and onFinish is then never
                // called.
                if(isPaused || isCanceled){
                    cancel();
                } else {
                    // The label shows whole seconds rounded down, so 34999 ms shows as 34 and the
                    // last 999 ms show 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The divisor is duration * 10, so the value is a percentage of the whole
                    // length: 35000 / 350 = 100 at the start and 17500 / 350 = 50 halfway.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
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
        gifImageView.startAnimation();
        // The flag is cleared before the click, so a later onStart only resumes again if onStop
        // arms it again.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a timer that is actually counting is stopped and marked for auto-resume; a screen
        // that was already paused or is being left stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave the screen; it pauses and asks for confirmation through the same dialog
     * as the close button.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(MainActivity10.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Reached only from a timer's onFinish, which a flagged timer never gets to, so a paused or
     * left screen does not advance on its own.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // The whistle and the spoken cue each depend on their own switch; both go off when the
        // switches are absent.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(this.getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String status = getResources().getString(R.string.pausa);
            status += ejercicioNext;
            ttsManager.initQueue(status);
        }
        Intent i = new Intent(MainActivity10.this, Pause_11.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();
    }


    /**
     * Built only for users with no subscription flag set; the device listed as a test device
     * receives test ads.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so loading and closing the ad change nothing on this screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }

        });
    }

    /**
     * The banner's resume, pause and destroy follow the activity lifecycle; the null checks cover
     * the callbacks running before the banner view has been looked up.
     */
    @Override
    public void onResume() {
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
     * Builds and shows the close-routine dialog in its constructor; callers set isPaused
     * themselves, so the timer is already stopping while the dialog is up.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets back or a tap outside dismiss the dialog, which works like the
            // continue button: the timer stays paused until continue on the screen is pressed.
            dialog.setCancelable(true);

            ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
            dialog.getWindow().setBackgroundDrawable(cd);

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
                public void onClick(View v) {
                    // isCanceled is set before finish, so onStop skips the auto-resume and no
                    // timer restarts on the way out.
                    isCanceled = true;
                    startActivity(new Intent(getApplicationContext(), Clase2ActivityNivel_1.class));
                    dialog.dismiss();
                    finish();
                }
            });
            // Only dismisses the dialog; it does not restart counting.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // The dialog appears as soon as the object is constructed, which is why callers never
            // keep a reference to it.
            dialog.show();
        }
    }

}
