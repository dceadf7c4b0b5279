/*
 * Runs one timed exercise screen of a workout: it shows the exercise title, an animated GIF read
 * from assets and a 35-second countdown whose text and progress bar update every 100 ms. The
 * isPaused and isCanceled flags are shared by all buttons, the exit dialog and the lifecycle
 * callbacks. A running timer checks these flags on each tick and cancels itself, while the
 * continue button builds a fresh timer from the saved timeRemaining. Reaching zero or pressing
 * right moves to Pause_11, pressing left moves to Pause_10, and the exit dialog returns to
 * Clase12ActivityEntreno8. Spoken cues and a whistle follow default-preference flags, and the
 * bottom ad banner loads only when no subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_8.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_8.Clase12ActivityEntreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_8.DialogInfoClase15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_8.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_8.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Each instance keeps at most one live countdown in countDownTimer; the text-to-speech manager and
 * preferences are set up in onCreate and used by the click handlers afterwards.
 */
public class MainActivity10 extends AppCompatActivity {

    /**
     * Exercise length in seconds; it sets the first timer's length (seconds times 1000) and the
     * progress divisor (seconds times 10).
     */
    private int duration;


    private ProgressBar progressBar;;
    private TextView textView;

    String ejercicioNext;
    String ejercicioDesc;
    String ejercicioVideo;

    String ejercicioGif;
    String ejercicioName;

    private TTSManager ttsManager = null;
    /**
     * Set by the pause, info, help, close, share, back and arrow controls and by onStop, and
     * cleared only by the continue handler; the timer reads it on its next tick, so a stop takes
     * effect within one 100 ms interval.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is left through an arrow or the dialog's exit button; like isPaused it
     * makes a running timer cancel itself and keeps onStop from scheduling an automatic resume.
     */
    private boolean isCanceled = false;

    /**
     * Default app preferences; the keys read here are "voz" for spoken cues and "pito" for the
     * whistle, both treated as on when absent.
     */
    private SharedPreferences sharedPref;

    private GifImageView gifImageView;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    // private shared pref
    public static final String PREF_FILE = "MyPrfDB";

    private AdView mBottomBanner;

    /**
     * Milliseconds left as of the last tick that ran while not paused; the continue handler starts
     * its new timer from this value. Example: pausing at 20,350 ms left and continuing restarts a
     * 20,350 ms timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only between an onStop that found the timer running and the following onStart, which
     * consumes it to resume.
     */
    private boolean resumeOnStart = false;



    /**
     * Subscription flags live in the file named by PREF_FILE (mode 0 is MODE_PRIVATE), separate
     * from the default preferences used for sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key has never been stored, so a fresh install counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String Key){
        return getPreferenceObject().getBoolean(Key, false);
    }

    /**
     * commit() writes synchronously, so the value is stored when this returns.
     */
    public void saveSubscribeItemValueToPref(String Key, boolean value)
    {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(Key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait before the layout is inflated.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ///////////////////////////////////////////////////////////////////////////////////////

        ejercicioName = this.getResources().getString(R.string.man_m3_5);
        ejercicioDesc = this.getResources().getString(R.string.Desc_man_m3_5);
        ejercicioGif = "man_m3_5.gif";
        ejercicioVideo = "i4hJLPsjNgU";
        ejercicioNext = this.getResources().getString(R.string.man_m3_5);

        ImageView imgValorNombre = findViewById(R.id.image);
        imgValorNombre.setImageResource(R.drawable.clases_b_15);

        TextView txtValorNombre = findViewById(R.id.titulo);
        txtValorNombre.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read the exception is dropped and the view stays without an
        // animation; the rest of the screen still works.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ignored) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView imgValorIcono = findViewById(R.id.ejer10);
        imgValorIcono.setImageResource(R.drawable.ic_tool_8);


        LinearLayout infoButton = findViewById(R.id.info);
        // isPaused is set before the detail screen opens, so the onStop that follows sees a paused
        // timer and schedules no automatic resume; the user presses continue on return.
        infoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity10.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        ///////////////////////////////////////////////////////////////////////////////////////

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 35 seconds; with this value the first timer lasts 35,000 ms and the progress divisor is
        // 350.
        duration = Integer.parseInt("35");

        ///////////////////////////////////////////////////////////////////////////////////////

        final ImageView infoButtonClases = findViewById(R.id.buttonInfoClases);
        infoButtonClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase15(MainActivity10.this);
            }
        });

        /*setup pro features*/
        mBottomBanner= findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner; an ad is requested only when
        // all three are false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        }
            else
        {
            setUpBottomBanner();
        }

        ///////////////////////////////////////////////////////////////////////////////////////

        final ImageView continuarButton = findViewById(R.id.continuar);
        continuarButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Start a new countdown timer with the remaining time

                long millisInFuture = timeRemaining;
                long countDownInterval = 100;

                // A previous timer may still be running until its next tick; cancelling it keeps
                // two timers from driving the same text and progress bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division floors the seconds, so 34,999 ms shows 34.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Update the remaining time
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();


                if (sharedPref.getBoolean("voz", true)) {
                    String alertMsg = getResources().getString(R.string.sn_weiter);
                    // ttsManager is created near the end of onCreate, before any click can reach
                    // this handler.
                    ttsManager.initQueue(alertMsg);
                }

            }
        });

        ///////////////////////////////////////////////////////////////////////////////////////

        final ImageView pausaButton = findViewById(R.id.pausa);
        // Only sets the flag: the timer keeps its last timeRemaining and stops at its next tick,
        // while the GIF halts at once.
        pausaButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();

                if (sharedPref.getBoolean("voz", true)) {
                    String alertMsg = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(alertMsg);
                }
                isPaused = true;

            }
        });

        ///////////////////////////////////////////////////////////////////////////////////////////////////////


        ImageView preButton = findViewById(R.id.left);
        // Both flags are set so any later tick cancels the timer instead of updating views or
        // finishing into Pause_11 after this screen ends.
        preButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String alertMsg = getResources().getString(R.string.pausa);
                    String alertMsg2 = ejercicioName;
                    // The spoken text is the pausa string directly followed by the exercise name,
                    // with no separator added here.
                    ttsManager.initQueue(alertMsg + alertMsg2);
                }

                Intent siguienteImagen = new Intent(MainActivity10.this, Pause_10.class);
                startActivity(siguienteImagen);
                // Passing 0, 0 removes the transition animation so the screens swap instantly.
                overridePendingTransition(0, 0);
                finish();

            }
        });


        ///////////////////////////////////////////////////////////////////////////////////////////////////////


        ImageView right = findViewById(R.id.right);
        // Skips ahead to Pause_11, the same target as a finished countdown, announcing
        // ejercicioNext.
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String alertMsg = getResources().getString(R.string.pausa);
                    String alertMsg2 = ejercicioNext;

                    ttsManager.initQueue(alertMsg + alertMsg2);
                }

                Intent siguienteImagen = new Intent(MainActivity10.this, Pause_11.class);
                startActivity(siguienteImagen);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ///////////////////////////////////////////////////////////////////////////////////////

        final ImageView closeButton = findViewById(R.id.buttonClose);
        // The dialog opens and the timer stops; closing the dialog without exiting leaves the
        // timer stopped until continue is pressed.
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                new DialogCerrarRutina(MainActivity10.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ///////////////////////////////////////////////////////////////////////////////////////

        final ImageView shareButton = findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Pausing before the chooser opens means returning from the share target leaves
                // the exercise paused rather than auto-resuming.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));

            }
        });

        ///////////////////////////////////////////////////////////////////////////////////////

        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar shrinks from the opposite end as the value falls from 100
        // to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);


        ///////////////////////////////////////////////////////////////////////////////////////

        ttsManager = new TTSManager();
        // ttsManager stays null until here, so it must be initialised before any handler calls
        // initQueue.
        ttsManager.init(this);

        // duration * 1000 is computed as an int and widened to long; 35 gives 35,000 ms.
        long millisInFuture = duration * 1000;
        long countDownInterval = 100;


        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Flags do not stop the timer directly: the first tick after one is set calls
                // cancel(), leaving timeRemaining at the value from the previous tick.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Progress counts down from 100 to 0: with duration 35 the divisor is 350, so
                    // 35,000 ms gives 100 and 17,500 ms gives 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Update the remaining time
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();

        ///////////////////////////////////////////////////////////////////////////////////////

    }

    ///////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void onStart() {
        // On the first start resumeOnStart is false, so only the animation restarts; the GIF also
        // runs again when the timer is still paused.
        super.onStart();

        // Restart the animation when the activity becomes visible
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            // Replays the continue handler, which clears both flags, restarts the timer from
            // timeRemaining and speaks the resume cue if enabled.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is stopped and marked for resume; a screen the user paused or left
        // stays as it was.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly because the flag alone would act only on the next tick.
            countDownTimer.cancel();
        }

        // Stop the animation when the activity becomes invisible
        gifImageView.stopAnimation();

    }

    ///////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it opens the same confirmation dialog as the close button.
        new DialogCerrarRutina(MainActivity10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    private void onCountdownFinish() {
        // Ends the exercise: the bar is cleared, the whistle plays if "pito" is on, the next name
        // is spoken if "voz" is on, and Pause_11 replaces this screen.
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito", true)) {

            SoundPool.playWhistle(getApplicationContext());

        }

        if (sharedPref.getBoolean("voz", true)) {
            String alertMsg = getResources().getString(R.string.pausa);
            String alertMsg2 = ejercicioNext;

            ttsManager.initQueue(alertMsg + alertMsg2);
        }

        Intent siguienteImagen = new Intent(MainActivity10.this, Pause_11.class);
        startActivity(siguienteImagen);
        overridePendingTransition(0, 0);
        finish();

    }

    ///////////////////////////////////////////////////////////////////////////////////////

    /*Setting up the Banner*/
    private void setUpBottomBanner()
    {
        // addTestDevice marks requests from the device matching DEVICE_ID as test requests.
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
        // Forwards the screen's lifecycle to the banner so the ad view pauses, resumes and is
        // destroyed along with it.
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

    ///////////////////////////////////////////////////////////////////////////////////////

    private class DialogCerrarRutina {

        /**
         * Builds and shows the exit dialog inside the constructor, so creating the object is all a
         * caller does; the instance itself is not kept.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // Transparent window background so only the custom layout's own shape is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView CerrarButton = dialog.findViewById(R.id.buttonCerrar);
            Button SalirButton = dialog.findViewById(R.id.buttonSalir);
            Button ContinuarButton = dialog.findViewById(R.id.buttonContinuar);

            // The close icon and the continue button only dismiss; isPaused stays true, so the
            // exercise stays stopped until the screen's own continue control is pressed.
            CerrarButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    dialog.dismiss();

                }
            });

            SalirButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // isCanceled is set before leaving so a pending tick cancels the timer instead
                    // of later finishing into Pause_11.
                    isCanceled = true;
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno8.class));

                    dialog.dismiss();
                    finish();
                }
            });

            ContinuarButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    dialog.dismiss();

                }
            });

            dialog.show();

        }

    }


}
