/*
 * Runs one timed exercise screen: it loads the exercise's text and animated GIF, starts a
 * 35-second countdown that drives a text counter and a progress bar, and moves on to the Pause_22
 * screen when time runs out. The timer shares state with the click handlers through isPaused,
 * isCanceled and timeRemaining. Pause stops the ticks, continue rebuilds the timer from the saved
 * remainder, and leaving the screen pauses it and resumes it on return. Voice prompts and a
 * whistle play unless turned off in the default preferences, and a bottom ad banner loads unless a
 * subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.Clase13ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.pause.Pause_21;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.pause.Pause_22;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity21 extends AppCompatActivity {

    /**
     * Name of the preference file that holds the subscription flags; it is separate from the
     * default preferences used for the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";


    private SharedPreferences sharedPref;

    private SharedPreferences getPreferenceObject(){
        // Mode 0 is Context.MODE_PRIVATE; the application context is used so the same file is
        // reached from any activity.
        return this.getApplicationContext().getSharedPreferences(PREF_FILE, 0); // 0 - for private mode
    }

    private SharedPreferences.Editor getPreferenceEditObject(){
        return this.getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    public boolean getSubscribeItemValueFromPref(String item){
        // A flag that was never saved reads as false, so a missing subscription shows the banner.
        return getPreferenceObject().getBoolean(item, false);
    }

    public void saveSubscribeItemValueToPref(String item, boolean flag){
        // commit() writes synchronously and blocks until the value is stored.
        getPreferenceEditObject().putBoolean(item, flag).commit();
    }

    /**
     * Exercise data set once in onCreate; ejercicioNext is the name spoken when moving forward.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private GifImageView gifImageView;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds; also the divisor base for the progress bar.
     */
    private int duration;
    /**
     * Milliseconds left at the last accepted tick; the continue button restarts the timer from
     * this value.
     */
    private long timeRemaining;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when a running countdown is interrupted, so onStart knows to restart it.
     */
    private boolean resumeOnStart = false;
    /**
     * Checked on every tick: once true, the next tick cancels the timer instead of updating the
     * view.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is left on purpose (arrows, exit), so onStop does not schedule a resume.
     */
    private boolean isCanceled = false;

    private TTSManager ttsManager = null;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // The exercise name, description, GIF asset and video id are fixed here; the GIF name must
        // match a file in the assets folder.
        ejercicioName = getResources().getString(R.string.man_m3_5);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_5);
        ejercicioGif = "man_m3_5.gif";
        ejercicioVideo = "i4hJLPsjNgU";
        ejercicioNext = getResources().getString(R.string.man_m3_16);

        //---------- CAMBIAR IMAGEN ----------

        final ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_03);

        final TextView tituloView = findViewById(R.id.titulo);
        tituloView.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // The whole asset is read into memory because GifImageView takes a byte array; if the
        // asset cannot be opened, the view simply stays without animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes =  IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        ImageView repImageView = findViewById(R.id.ejer21);
        repImageView.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing before opening the detail screen makes the next tick cancel the
                // countdown; the user resumes with the continue button.
                isPaused = true;
                Intent intent = new Intent(MainActivity21.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsed from a string into seconds; 35 gives 35000 ms for the first timer.
        String timerValue = "35";
        duration = Integer.parseInt(timerValue);

        // ----- INFORMACIÓN GIANT SET CLASES -----

        ImageView infoCls = findViewById(R.id.buttonInfoClases);
        infoCls.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoGiantSet builder = new DialogInfoGiantSet(MainActivity21.this);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags is enough to hide the banner and skip loading an
        // ad.
        if( getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId) ) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears both flags so ticks are accepted again, then replaces any existing timer
                // with a new one starting from timeRemaining.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    // Cancelling the old timer first keeps two timers from ticking and both
                    // calling onCountdownFinish.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same progress formula as the first timer, so a resumed countdown
                            // continues the bar where it stopped.
                            int progress = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // The voice setting defaults to true, so prompts are spoken unless the user turned
                // them off.
                if (sharedPref.getBoolean("voz", true)) {
                    String Rest = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(Rest);
                }

            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sets the flag; the running timer cancels itself on its next tick, at most
                // 100 ms later, and timeRemaining keeps the last accepted value.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String resume = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(resume);
                }
                isPaused = true;
            }
        });

        ImageView leftArr = findViewById(R.id.left);
        leftArr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the timer stops and onStop does not arrange a resume after
                // finish().
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String hin = getResources().getString(R.string.pausa);
                    String ini = ejercicioName;
                    String chan = hin + ini;
                    // Speaks the pause prompt followed by the current exercise name before opening
                    // Pause_21.
                    ttsManager.initQueue(chan);
                }
                Intent intent = new Intent(MainActivity21.this, Pause_21.class);
                startActivity(intent);
                // Passing 0, 0 turns off the transition animation, so the screens swap without a
                // visible change.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView rightArr = findViewById(R.id.right);
        rightArr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String hin = getResources().getString(R.string.pausa);
                    // Moving forward announces the next exercise, the same way onCountdownFinish
                    // does.
                    String ini = ejercicioNext;
                    String chan = hin + ini;
                    ttsManager.initQueue(chan);
                }
                Intent intent = new Intent(MainActivity21.this, Pause_22.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Creating the object builds and shows the dialog; the countdown is paused while
                // it is open.
                DialogCerrarRutina builder = new DialogCerrarRutina(MainActivity21.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // The countdown pauses while the share chooser is open, and the user restarts it
                // with continue.
                isPaused = true;

                String link = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, link);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        // The bar and text view must be found before the timer starts, because onTick writes to
        // both.
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar, which shrinks from 100 toward 0, empties from the other
        // side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Set up after the listeners, but the listeners only run after onCreate returns, so
        // ttsManager is ready when they use it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 35 seconds become 35000 ms; the timer ticks every 100 ms.
        long durationInMillis = duration * 1000;

        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Whole seconds left, rounded down: 34999 ms shows 34.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divides by duration*10 = 350, so 35000 ms gives 100 and 17500 ms gives 50,
                    // making the bar a percentage of the full time.
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // A pause or cancel is applied here, on the next tick, rather than where the
                    // flag is set.
                    cancel();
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
        // The GIF restarts each time the screen becomes visible, even when the countdown stays
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, so the countdown restarts from timeRemaining with the
            // same voice prompt.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is stopped and marked for resume; one the user
        // paused stays paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override public void onBackPressed() {
        // Back does not leave the screen; it pauses and asks through the exit dialog instead.
        DialogCerrarRutina builder = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Nested Class
    private class DialogCerrarRutina {

        /**
         * The dialog is built and shown inside the constructor; closing or continuing only
         * dismisses it, leaving the countdown paused until continue is tapped.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the screen as canceled before leaving, so onStop does not schedule a
                    // resume.
                    isCanceled = true;
                    // Exit returns to Clase13ActivityEntreno3 and finishes this screen.
                    Intent intent = new Intent(getApplicationContext(), Clase13ActivityEntreno3.class);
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
     * Called by either timer when it runs out: it empties the bar, plays the whistle and the
     * next-exercise prompt if enabled, then replaces this screen with Pause_22.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        // The whistle setting also defaults to true.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String hin = getResources().getString(R.string.pausa);
            String ini = ejercicioNext;
            String chan = hin + ini;
            ttsManager.initQueue(chan);
        }
        Intent intent = new Intent(this, Pause_22.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    // -------------------- BANNER --------------------

    private void setUpBottomBanner() {

        // Request a Banner
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        // Start loading the Banner
        mBottomBanner.loadAd(adRequest);

        // Set the Banner Listener for any callbacks.
        mBottomBanner.setAdListener(new AdListener() {
            // Both callbacks are empty; the listener currently changes nothing when an ad loads or
            // closes.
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
        // The banner is forwarded the activity's resume, pause and destroy events; the null checks
        // guard each call in case the banner view was not found.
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
