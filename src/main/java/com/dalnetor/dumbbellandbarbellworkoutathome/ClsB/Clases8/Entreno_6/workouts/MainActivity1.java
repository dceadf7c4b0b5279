/*
 * Runs one timed exercise screen of a workout. It shows the exercise title and an animated GIF
 * from assets, counts down a fixed 35-second duration with a text readout and a progress bar, and
 * at the end plays an optional whistle, speaks the next exercise and moves to the pause screen.
 * The flags isPaused and isCanceled are the shared state that every control writes. The running
 * timer checks them on each tick, cancels itself when either is set, and keeps the last remaining
 * time in timeRemaining. The continue button rebuilds a timer from that stored time, and onStop
 * and onStart use it to resume a countdown the system interrupted. Banner and interstitial ads are
 * shown only when the stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_6.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_6.Clase8ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_6.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_6.pause.Pause_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity1 extends AppCompatActivity {

    /**
     * Set up in onCreate before the first countdown starts; all spoken cues (continue, pause, next
     * exercise) are queued through it, each gated on the "voz" preference.
     */
    private TTSManager ttsManager = null;

    /**
     * Set by every control that interrupts the workout; the timer does not stop at once but
     * cancels itself on its next tick when it sees this flag, and only the continue button clears
     * it.
     */
    private boolean isPaused = false;
    /**
     * Set by the previous button, the skip button and the exit dialog's leave button; it means the
     * countdown is abandoned, though continue still clears it and restarts from timeRemaining.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time in milliseconds written by a live tick, and the value continue builds
     * its new timer from; it stays 0 until the first tick, so a continue press before any tick
     * yields a timer of length 0.
     */
    private long timeRemaining = 0;
    /**
     * The active timer; continue replaces it with a new one rather than reusing it, cancelling the
     * old one first.
     */
    private CountDownTimer countDownTimer;
    /**
     * Remembers that onStop interrupted a running countdown so onStart can resume it; a user pause
     * leaves it false.
     */
    private boolean resumeOnStart = false;

    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;

    /**
     * Exercise length in seconds and the base of the progress divisor: ms / (duration * 10) maps
     * the full duration to 100 and 0 ms to 0.
     */
    private int duration;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    /**
     * Name of the following exercise, appended to the spoken pause phrase when this exercise ends
     * or is skipped.
     */
    String ejercicioNext;
    String ejercicioVideo;

    //CONFIG
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Opens the PREF_FILE preferences in private mode (0), where the subscription flags live;
     * these are separate from the default preferences held in sharedPref.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Default shared preferences, read for the "voz" (speech) and "pito" (whistle) switches, both
     * treated as on when absent.
     */
    private SharedPreferences sharedPref;

    // PRUEBAS ADS
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key never saved, so with no stored subscription flag the ads are set up.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously, so the flag is stored before this returns.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    //XML referenciados
    private AdView mBottomBanner;
    /**
     * Loaded in onCreate and reloaded after every close through its listener, so an ad is
     * requested ahead of the next show call.
     */
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // Title and description come from string resources, the GIF is an asset file name, and the
        // next-exercise name is used only by the spoken cues.
        ejercicioName = getResources().getString(R.string.man_m1_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_1);
        ejercicioGif = "man_m1_1.gif";
        ejercicioVideo = "aVGlkS5OG_o";
        ejercicioNext = getResources().getString(R.string.man_m1_7);


        ImageView fondo = (ImageView) findViewById(R.id.image);
        fondo.setImageResource(R.drawable.clases_b_01);

        TextView ejecicioMainName = (TextView) findViewById(R.id.titulo);
        ejecicioMainName.setText(ejercicioName);

        //GIFANIMADO
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory before handing it to the view; an IOException is
            // swallowed, leaving the GIF empty while the rest of the screen still works.
            final byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //VIDEO PARA INFOWINDOW
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String txtgif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView btnCal = (ImageView) findViewById(R.id.ejer1);
        btnCal.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Pauses the countdown and opens the detail screen with the final copies of title,
                // description, GIF name and video as extras; on return the timer stays stopped,
                // because onStop saw isPaused set and did not flag a resume.
                Intent intent = new Intent(MainActivity1.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", txtgif);
                intent.putExtra("video", video);
                startActivity(intent);


            }
        });


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses a fixed "35", giving 35 seconds, so the first timer below runs for 35000 ms.
        duration = Integer.parseInt("35");

        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The countdown is paused while the information dialog is open and resumes only
                // through continue.
                isPaused = true;
                new DialogInfoGiantSet(MainActivity1.this);
            }
        });

        // BANNER
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is set up only when the monthly flag is false; when that flag is true it is
        // hidden, and the biyearly and yearly checks, reached only inside that branch, hide it
        // again.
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

        //CONTINUAR CLICK
        ImageView button1 = (ImageView) findViewById(R.id.continuar);
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;


                // Resumes from the last stored tick; the previous timer is cancelled first so an
                // old timer left running cannot keep updating the same views.
                long millisInFuture = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Checking the flags here is how pause and cancel take effect: the tick
                        // itself stops the timer, so a pause lands on the next tick.
                        if (!isPaused && !isCanceled) {
                            // Update the timer text with the remaining duration
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Update the progress bar based on the remaining duration
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            // With duration 35 and 17500 ms left, 17500 / 350 = 50; because the
                            // bar is rotated 180 degrees, its fill is drawn from the opposite end.
                            progressBar.setProgress(progress);

                            // Store the time remaining in case of pausing or canceling
                            timeRemaining = millisUntilFinished;
                        } else {
                            // The countdown has been paused or canceled, so stop the countdown
                            cancel();
                        }
                    }

                    public void onFinish() {
                        // Handle the finish event
                        onCountdownFinish();
                    }
                }.start();
                // Call the text-to-speech method
                if (sharedPref.getBoolean("voz", true)) {
                    // Spoken only when the "voz" preference is on, which is the default.
                    String txtVoz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(txtVoz);
                }
            }
        });


        //PAUSA
        ImageView button2 = (ImageView) findViewById(R.id.pausa);
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pause cue is spoken but the timer is only flagged, and its own next tick
                // cancels it.
                gifImageView.stopAnimation();
                // Call the text-to-speech method
                if (sharedPref.getBoolean("voz", true)) {
                    String txtVoz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(txtVoz);
                }
                isPaused = true;

            }
        });

        //BOTON PREV
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets both flags so the countdown stops; if the dialog is dismissed, the
                // countdown stays stopped until continue is pressed.
                new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
                isCanceled = true;
            }
        });


        //BOTON SKIP
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stop the countdown
                isPaused = true;
                // Setting both flags stops the timer and keeps onStop from scheduling a resume
                // once the pause screen covers this one.
                isCanceled = true;

                // Call the text-to-speech method
                if (sharedPref.getBoolean("voz", true)) {
                    String txtVoz = getResources().getString(R.string.pausa);
                    txtVoz += ejercicioNext;
                    ttsManager.initQueue(txtVoz);
                }

                // Create an Intent to launch the Pause_2 activity
                Intent intent = new Intent(MainActivity1.this, Pause_2.class);
                // Unlike onCountdownFinish, this activity is not finished here, so it stays on the
                // back stack behind the pause screen; passing 0, 0 turns off the transition
                // animation.
                startActivity(intent);
                overridePendingTransition(0, 0);


            }
        });


        //BOTON CERRAR
        ImageView button3 = (ImageView) findViewById(R.id.buttonClose);
        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only isPaused is set, so choosing to keep going in the dialog leaves the
                // countdown stopped until continue is pressed.
                new DialogCerrarRutina(MainActivity1.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //BOTON COMPARTIR

        ImageView button5 = (ImageView) findViewById(R.id.buttonShare);
        button5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses the countdown, then opens a system chooser to share a plain-text message.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        // Find the ProgressBar and TextView
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotate the ProgressBar by 180 degrees
        progressBar.setRotation(180f);
        // Both views must be assigned before the first timer starts, because every tick writes to
        // them.
        textView = (TextView) findViewById(R.id.timer);

        // Initialize TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 * 1000 = 35000 ms, which fits in an int with room to spare.
        long millisInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Update the timer text with the remaining duration
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Update the progress bar based on the remaining duration
                    int progress = (int) (millisUntilFinished/(duration * 10));

                    progressBar.setProgress(progress);

                    // Store the time remaining in case of pausing or canceling
                    timeRemaining = millisUntilFinished;
                } else {
                    // The countdown has been paused or canceled, so stop the countdown
                    cancel();
                }
            }

            public void onFinish() {
                // Handle the finish event
                onCountdownFinish();
            }
        }.start();

        // Initialize the InterstitialAd object
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        // Requests a new ad after each close, so a later exit from a workout has one loading.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This restarts the animation and resumes a countdown onStop paused. One the user paused
        // stays paused until continue is pressed.
        gifImageView.startAnimation();
        // performClick runs the continue handler, which rebuilds the timer from timeRemaining and
        // speaks the continue cue if speech is on; the flag is cleared first so a later start does
        // not resume again.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is interrupted and flagged for resume; a
        // countdown the user already paused stays paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Back shows the exit dialog instead of leaving, and pauses the countdown.
        new DialogCerrarRutina(MainActivity1.this);
        gifImageView.stopAnimation();
        isPaused = true;


    }

    /**
     * Builds and shows the exit confirmation when constructed; the close icon and the continue
     * button only dismiss it, while the leave button ends the workout.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background means only the layout's own drawing shows.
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
                public void onClick(View v) {

                    // Starts the class screen; the dialog is dismissed and this activity finished
                    // below.
                    startActivity(new Intent(getApplicationContext(), Clase8ActivityEntreno6.class));

                    // The interstitial is shown only when the monthly subscription flag is false.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {

                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {

                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }

                    } else {
                        mInterstitialAd.show();
                    }
                    // Marks the countdown abandoned before finishing, so onStop does not flag a
                    // resume as the activity goes away.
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
     * Called when the timer reaches its end: empties the bar, plays the whistle if "pito" is on,
     * speaks the pause phrase plus the next exercise if "voz" is on, then replaces this screen
     * with the pause screen without a transition.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        // Call the text-to-speech method
        if (sharedPref.getBoolean("voz", true)) {
            String txtVoz = getResources().getString(R.string.pausa);
            txtVoz += ejercicioNext;
            ttsManager.initQueue(txtVoz);
        }

        startActivity(new Intent(MainActivity1.this, Pause_2.class));
        overridePendingTransition(0, 0);

        finish();


    }

    /**
     * Loads the banner with an AdRequest that registers DEVICE_ID as a test device; the listener
     * callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID) // TEST Device
                .build();
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the banner ad is closed.
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the banner so it resumes, pauses and is destroyed
        // together with the screen.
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
     * Builds each request the same way as the banner's; it is called once at startup and again
     * after each interstitial closes.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

}
