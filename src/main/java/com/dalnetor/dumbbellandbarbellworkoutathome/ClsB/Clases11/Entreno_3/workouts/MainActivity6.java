/*
 * Runs one timed exercise screen in a workout sequence. The screen loops an exercise GIF from the
 * assets, counts down 35 seconds on a text view and a progress bar, and can speak cues through
 * text-to-speech. Every timer shares the isPaused, isCanceled and timeRemaining fields. A running
 * timer stops itself on its next tick once either flag is set, and the continue button starts a
 * new timer from the last remaining time. The countdown ending or the right button opens Pause_7,
 * and the left button opens Pause_6. Each of these moves finishes this activity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_3.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_3.Clase11ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_3.DialogInfoClase9Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_3.pause.Pause_6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_3.pause.Pause_7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity6 extends AppCompatActivity {

    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    //AdmobBanner con prefs
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Opens the private preference file that holds the subscription flags. Mode 0 is
     * Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Opens a fresh editor on the same file that getPreferenceObject reads.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {

        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);

        return pref.edit();
    }

    /**
     * Returns false when the key was never stored, so a device with no saved subscription still
     * shows the banner.
     */
    public boolean getSubscribeItemValueFromPref(String key) {

        return getPreferenceObject().getBoolean(key, false);

    }

    /**
     * commit writes synchronously and blocks the caller until the file is written.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {

        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    //AdmobBanner con config
    private AdView mBottomBanner;

    //DataTTS
    private TTSManager ttsManager = null;

    //ProgressBar Timer
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Any timer checks this flag on each tick and cancels itself once it is true, so setting it
     * stops the countdown one tick later at most.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Holds the millisecond count from the last tick that updated the display, which is where the
     * continue button restarts the countdown. It stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop when the countdown was running, so that onStart resumes it automatically.
     */
    private boolean resumeOnStart = false;

    //SharedPref
    private SharedPreferences sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        //Data
        ejercicioName = getResources().getString(R.string.barra_m1_14);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m1_14);
        // Asset file name, loaded below and also passed to the detail screen.
        ejercicioGif = "barra_m1_14.gif";
        ejercicioVideo = "GunhvoHyarM";
        ejercicioNext = getResources().getString(R.string.man_m1_5);


        ImageView profileImage = findViewById(R.id.image);
        profileImage.setImageResource(R.drawable.clases_b_09);
        TextView profileName = findViewById(R.id.titulo);
        profileName.setText(ejercicioName);

        //gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is swallowed and the screen shows no
        // animation, while the timer still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        //info datacls in snetence
        final String titu = ejercicioName;
        // Final copies that the anonymous click listener below can capture.
        final String des = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoName = ejercicioVideo;
        //info
        ImageView buttonInfo = (ImageView)findViewById(R.id.ejer6);
        buttonInfo.setImageResource(R.drawable.ic_tool_8);
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen pauses the countdown but does not restart it on return.
        // onStart only resumes when onStop recorded a running timer, and isPaused is already true
        // by then.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intTocls = new Intent(MainActivity6.this, DetailActCls.class);
                intTocls.putExtra("titulo", titu);
                intTocls.putExtra("desc", des);
                intTocls.putExtra("gif", gifName);
                intTocls.putExtra("video", videoName);
                startActivity(intTocls);
            }
        });

        //SharedPreferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //seccion Timer duration
        int durationInSeconds = Integer.parseInt("35");
        // Duration in seconds, used both for the initial timer length and as the scale of the
        // progress calculation.
        this.duration = durationInSeconds;

        //Info clases
        ImageView buttonInfoClases= (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase9Entreno1 alert = new DialogInfoClase9Entreno1(MainActivity6.this);
            }
        });

        //Config banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the ad banner. Otherwise an ad request is
        // loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else{
            setUpBottomBanner();
        }

        //animation
        ImageView buttonR0 = (ImageView) findViewById((R.id.continuar));
        // Resumes the countdown. It clears both flags first so the new timer's ticks are not
        // cancelled straight away.
        buttonR0.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                //Timer
                long tmills = timeRemaining;

                // Each resume builds a new timer from timeRemaining, after the live one is
                // cancelled.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from timeRemaining with 100 ms ticks. If no tick has stored a value yet,
                // the length is 0 and the timer finishes at once, moving on to Pause_7.
                countDownTimer = new CountDownTimer(tmills,100) {

                    @Override
                    public void onTick(long l) {
                        if ((isPaused == true) || (isCanceled == true)){
                            this.cancel();
                        } else {
                            textView.setText(String.valueOf(l / 1000));
                            // Maps milliseconds left onto 0–100. For example, with duration 35 the
                            // divisor is 350, so 35000 ms gives 100 and 17500 ms gives 50.
                            int in = (int) (l / (duration * 10));
                            progressBar.setProgress(in);
                            timeRemaining = l;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }

                }.start();

                //tone
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the resume cue only when the "voz" setting, true by default, is on.
                    String sntweiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sntweiter);
                }

            }
        });
        // Pausing only sets the flag, and the running timer cancels itself on its next tick,
        // keeping the last timeRemaining.
        ImageView buttonR1 = (ImageView) findViewById((R.id.pausa));
        buttonR1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                //tone
                if (sharedPref.getBoolean("voz", true)) {
                    String snpause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(snpause);
                }
                isPaused = true;
            }
        });
        // Leaves for Pause_6. isCanceled stops the timer, and finish removes this screen from the
        // back stack.
        ImageView buttonR2 = (ImageView)findViewById(R.id.left);
        buttonR2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                //tone
                if (sharedPref.getBoolean("voz", true)) {
                    String tonePause1 = getResources().getString(R.string.pausa);
                    String pausa = ejercicioName;
                    ttsManager.initQueue(tonePause1+pausa);
                }

                // Passing 0, 0 to overridePendingTransition turns off the transition animation.
                Intent intTocls = new Intent(MainActivity6.this, Pause_6.class);
                startActivity(intTocls);
                MainActivity6.this.overridePendingTransition(0, 0);
                MainActivity6.this.finish();
            }
        });
        // Skips ahead to Pause_7, the same target as the countdown finishing, and speaks the pause
        // cue followed by the next exercise's name.
        ImageView buttonR3 = (ImageView)findViewById(R.id.right);
        buttonR3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                //tone
                if (sharedPref.getBoolean("voz", true)) {
                    String tonePause2 = getResources().getString(R.string.pausa);
                    String nextexe = ejercicioNext;
                    ttsManager.initQueue(tonePause2+nextexe);
                }

                Intent intTocls = new Intent(MainActivity6.this, Pause_7.class);
                startActivity(intTocls);
                MainActivity6.this.overridePendingTransition(0, 0);
                MainActivity6.this.finish();
            }
        });
        // The close button shows the same confirmation dialog as the back key, pausing the
        // countdown while it is open.
        ImageView buttonR4 = (ImageView)findViewById(R.id.buttonClose);
        buttonR4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                DialogCerrarRutina alert = new DialogCerrarRutina(MainActivity6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        // Sharing pauses the countdown and sends the store link as plain text through the system
        // chooser.
        ImageView buttonR5 = (ImageView)findViewById(R.id.buttonShare);
        buttonR5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                String link = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                //share the store link
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, link);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        //seccion timer binding xml
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The 180-degree rotation makes the bar shrink in the opposite direction.
        progressBar.setRotation(180);
        textView =(TextView) findViewById(R.id.timer);

        //seccion TTS
        ttsManager = new TTSManager();
        // ttsManager is built here, before any tick or button cue can call initQueue.
        ttsManager.init(MainActivity6.this);

        //seccion Timer duration In Seconds To MillisecondsItem
        int durationInMilliseconds = 1000 * duration;


        // Initial countdown of 35000 ms. It is created after textView and progressBar are bound
        // because onTick writes to both.
        countDownTimer = new CountDownTimer(durationInMilliseconds,100) {

            @Override
            public void onTick(long l) {
                if ((isPaused == true) || (isCanceled == true)){
                    this.cancel();
                } else {
                    textView.setText(String.valueOf(l / 1000));
                    int in = (int) (l / (duration * 10));
                    progressBar.setProgress(in);
                    timeRemaining = l;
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
        gifImageView.startAnimation();
        // Resumes by clicking the continue button, which also replays the resume speech cue when
        // voice is enabled.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked for resuming. If the user had
        // paused or left, it stays stopped.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back action with the confirmation dialog, so back never leaves the
        // screen directly.
        DialogCerrarRutina alert = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Confirmation dialog that builds and shows itself inside its constructor, so creating an
     * instance is all a caller does.
     */
    private class DialogCerrarRutina
    {
        private Dialog dialog;

        /**
         * Cancelable and titleless, with a transparent window so the layout's own background
         * shows.
         */
        private DialogCerrarRutina(final Context context)
        {
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Sets isCanceled before leaving so that no timer tick can run
                    // onCountdownFinish and open Pause_7 after the routine screen starts.
                    isCanceled = true;
                    Intent intToCls1 = new Intent(getApplicationContext(), Clase11ActivityEntreno3.class);
                    startActivity(intToCls1);
                    dialog.dismiss();
                    finish();
                }
            });
            // Continuing only dismisses the dialog, and the countdown stays paused until the
            // continue button is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Called from onFinish of any timer. It clears the bar and plays a whistle if "pito" is on
     * (default true), speaks the pause cue and the next exercise's name if "voz" is on, then moves
     * to Pause_7 without animation.
     */
    private void onCountdownFinish(){

        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String text = getResources().getString(R.string.pausa);
            String nexte = ejercicioNext;
            ttsManager.initQueue(text+nexte);
        }

        //Activity changer
        startActivity(new Intent(MainActivity6.this, Pause_7.class));
        // finish keeps this screen off the back stack, so returning from Pause_7 does not show it
        // again.
        MainActivity6.this.overridePendingTransition(0, 0);
        MainActivity6.this.finish();

    }

    /**
     * Device identifier passed to the ad request builder as a test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Loads one ad into the bottom banner. Both listener callbacks are left empty, so load and
     * close events have no effect.
     */
    private void setUpBottomBanner() {
        final AdRequest requestBottomBanner = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(requestBottomBanner);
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
     * Banner lifecycle calls are forwarded even when the banner is hidden by a subscription, since
     * mBottomBanner is still bound in onCreate.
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

}
