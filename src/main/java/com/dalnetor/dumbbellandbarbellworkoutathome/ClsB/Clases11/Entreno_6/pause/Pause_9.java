/*
 * Runs a 60-second countdown screen for one exercise, with the exercise's name, an animated GIF
 * and a ring progress bar, and opens MainActivity9 when the time runs out. The shared flags
 * isPaused and isCanceled drive the countdown: actions that halt it set a flag, each timer tick
 * checks the flags and cancels its own timer, and the continue button builds a new timer from
 * timeRemaining, the last ticked value. onStop halts a running countdown and sets resumeOnStart,
 * so that onStart can resume it by clicking continue. The whistle and spoken cues follow the
 * default "pito" and "voz" preferences, and ads depend on a subscription flag kept in a separate
 * preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_6.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_6.Clase11ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_6.DialogInfoClase14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_6.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_6.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_9 extends AppCompatActivity {

    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;

    private AdView mBottomBanner;
    /**
     * Name of the private preference file that holds the subscription flags. It is separate from
     * the default preferences read into sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();

    }

    /**
     * A missing key reads as false, so a purchase that was never recorded counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String orderItem, boolean isPurchased) {
        // commit writes synchronously before it returns.
        getPreferenceEditObject().putBoolean(orderItem, isPurchased).commit();
    }

    private TTSManager ttsManager = null;

    /**
     * Countdown length in seconds. It is also the base of the divisor in the progress percentage
     * of both timers.
     */
    private int duration;

    private GifImageView gifImageView;

    /**
     * Set by every action that should halt the countdown. Timers do not stop at once: they see
     * this flag on their next tick and cancel themselves.
     */
    private boolean isPaused = false;

    /**
     * Set only when leaving the screen (previous, next, or exit from the dialog). While it is set,
     * onStop does not arm resumeOnStart.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left at the last tick that ran unpaused. Continue starts the new timer from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown and cleared by onStart when it resumes.
     */
    private boolean resumeOnStart = false;

    String ejercicioName;
    String ejercicioGif;
    String ejercicioDesc;
    String ejercicioVideo;

    String ejercicio0Name;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Config Orientation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Announced by the previous button. Here it is loaded from the same string resource as
        // ejercicioName.
        ejercicio0Name = getResources().getString(R.string.man_m6_3);

        ejercicioName = getResources().getString(R.string.man_m6_3);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m6_3);
        ejercicioGif = "man_m6_3.gif";
        ejercicioVideo = "OARzmxR_B08";


        // Get TextView
        final TextView textTitulo = findViewById(R.id.titulo);
        // Define
        textTitulo.setText(ejercicioName);


        // Gif Image View Framework
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read, the view is left without an image and onCreate carries on.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        ImageView ejer9 = findViewById(R.id.ejer9);
        ejer9.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN replaces the icon's colours with colorRojo and keeps its shape.
        ejer9.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // Get ImageView
        final ImageView image = findViewById(R.id.image);
        // Define
        image.setImageResource(R.drawable.clases_b_14);


        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // Get Layout Button
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Set Click
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // The countdown was paused just above, so it stops on its next tick while the
                // detail screen is open, and only the continue button restarts it.
                Intent myIntent = new Intent(Pause_9.this, DetailActCls.class);
                myIntent.putExtra("titulo", titulo);
                myIntent.putExtra("desc", desc);
                myIntent.putExtra("gif", gif);
                myIntent.putExtra("video", video);
                startActivity(myIntent);

            }
        });





        // Init AdView
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // Check Subscribe
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) {
            // Update
            mBottomBanner.setVisibility(View.GONE);
            // Reached only when the monthly flag is true. A true biyearly or yearly flag on its
            // own does not hide the banner, because the else branch sets up ads whenever the
            // monthly flag is false.
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true) {
                // Update
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true) {
                    // Update
                    mBottomBanner.setVisibility(View.GONE);
                }

            }
        } else {
            // set up bottom banner
            setUpBottomBanner();

        }



        // Get TextView
        final TextView texPausa = findViewById(R.id.textPausa);
        // Define
        texPausa.setText(R.string.preparate);


        // Holds the sound settings "pito" and "voz", and each is treated as on when absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses to 60, so the countdown runs for one minute.
        duration = Integer.parseInt("60");


        // Progress Bar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // Rotate ProgressBar 180 Degree
        progressBar.setRotation(180f);


        // Get TextView
        textView = (TextView) findViewById(R.id.timer);

        // TextToSpeech
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // 60 * 1000 = 60000 milliseconds, the starting length of the first timer.
        final long duration_sec = duration * 1000;


        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                gifImageView.stopAnimation();
                isPaused = true;

                // Only constructs the dialog with this activity. The countdown stays paused
                // afterwards until continue is tapped.
                DialogInfoClase14 dialog = new DialogInfoClase14(Pause_9.this);
            }
        });


        // Timer
        countDownTimer = new CountDownTimer(duration_sec, 100) {

            // While neither flag is set, this shows whole seconds left and stores the remaining
            // time. Once a flag is set, the timer cancels itself on that tick, so timeRemaining
            // keeps the last unpaused value. The label truncates, so 59999 ms shows 59.
            public void onTick(long millisUntilFinished) {

                if (isPaused == false && isCanceled == false) {

                    // Upadte TextView With Processing Milisecons
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Ring ProgressBar
                    int percent = (int) (millisUntilFinished / (duration * 10));
                    // percent = millis / (60 * 10) = millis / 600: 60000 ms gives 100, 30000 gives
                    // 50, and anything under 600 gives 0.
                    progressBar.setProgress(percent);

                    // Remaining
                    timeRemaining = millisUntilFinished;


                } else {
                    // Cancel
                    this.cancel();
                }
            }

            // Queues the whistle and the exercise name, then starts MainActivity9. finishAffinity
            // closes this activity together with those below it in the task.
            public void onFinish() {

                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if(sharedPref.getBoolean("voz", true)) {
                    // Exercise Name
                    String sentence = ejercicioName;
                    ttsManager.initQueue(sentence);
                }

                progressBar.setProgress(0);

                Intent i = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(i);
                // Passing 0 for both arguments switches off the transition animation.
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();





        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The exit dialog leaves the countdown paused, and dismissing it does not resume
                // the timer.
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                gifImageView.stopAnimation();
                isPaused = true;

                // app link share intent
                Intent sendIntent = new Intent();
                // Sharing pauses the countdown like the other overlays. The chooser lets the user
                // pick the app that receives the plain-text store page address.
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });


        // Continue
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The "continue" phrase is spoken on every resume, including the one that onStart
                // triggers.
                if(sharedPref.getBoolean("voz", true)) {
                    // Announce continue
                    String sentence = Pause_9.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sentence);
                }

                gifImageView.startAnimation();
                // Clearing both flags lets the new timer's ticks run. Any live timer is cancelled
                // below before the new one is built.
                isPaused = false;
                isCanceled = false;

                //Duration
                long millisInFuture = timeRemaining;

                // Timer
                if (countDownTimer != null) {
                    // Cancelling the old timer first keeps two timers from ticking at the same
                    // time and both writing timeRemaining.
                    countDownTimer.cancel();
                }
                // Starts from timeRemaining. For example, a pause at 42300 ms gives a 42300 ms
                // timer whose first percent is 42300 / 600 = 70. Because duration is still 60, the
                // bar keeps the same scale.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {

                    public void onTick(long millisUntilFinished) {

                        if (isPaused == false && isCanceled == false) {

                            // Upadte TextView With Processing Milisecons
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Ring ProgressBar
                            int percent = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(percent);

                            // Remaining
                            timeRemaining = millisUntilFinished;

                        } else {
                            // Cancel
                            this.cancel();
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz"
                    // settings.
                    public void onFinish() {

                        // Exercise Name
                        if(sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String sentence = ejercicioName;
                            ttsManager.initQueue(sentence);
                        }

                        progressBar.setProgress(0);

                        Intent i = new Intent(Pause_9.this, MainActivity9.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        // Pause
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only raises the flag: the running timer stops on its next tick, and
                // timeRemaining holds the value to resume from.
                isPaused = true;

                if(sharedPref.getBoolean("voz", true)) {
                    // Announce pause
                    String sentence = Pause_9.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sentence);
                }
            }
        });

        // Previous exercise
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Setting both flags stops the timer on its next tick and keeps onStop from arming
                // resumeOnStart while the screen goes away.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    // Exercise Name
                    String sentence = ejercicio0Name;
                    ttsManager.initQueue(sentence);
                }

                Intent i = new Intent(Pause_9.this, MainActivity8.class);
                startActivity(i);

                overridePendingTransition(0, 0);
                // finish() closes only this activity, whereas the timer's onFinish uses
                // finishAffinity.
                finish();
            }
        });


        // Next exercise
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    // Exercise Name
                    String sentence = ejercicioName;
                    ttsManager.initQueue(sentence);
                }

                // Skips the rest of the countdown and goes straight to MainActivity9, the same
                // screen the timer opens when it ends.
                Intent i = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(i);

                overridePendingTransition(0, 0);
                finish();
            }
        });




    }



    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the activity becomes visible, because onStop stops it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button's listener, so the timer is rebuilt from
            // timeRemaining and the "continue" phrase is spoken when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is interrupted and later resumed. A screen the
        // user paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog instead of leaving, and it pauses the countdown the same way
        // the close button does.
        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }




    /**
     * Builds and shows the exit dialog when constructed. Callers keep no reference to the object.
     */
    private class DialogCerrarRutina
    {

        // Constructor
        private DialogCerrarRutina(Context context)
        {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The transparent window background means only what the layout itself draws is
            // visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // The back key can also dismiss the dialog, and the countdown stays paused when it
            // does.
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // Init
            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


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
                    // Stop the running timer
                    isCanceled = true;

                    // Setting isCanceled above keeps onStop from arming resumeOnStart. The
                    // activity is finished and then Clase11ActivityEntreno6 is started.
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase11ActivityEntreno6.class));

                }
            });

            // Only closes the dialog. The countdown stays paused until the screen's continue
            // button is tapped.
            buttonContinuar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // dismiss dialog
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }




    // Set up bottom banner ad
    private void setUpBottomBanner()
    {
        // DEVICE_ID is registered as a test device for this ad request.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);


        mBottomBanner.setAdListener(new AdListener()
        {


            @Override
            public void onAdLoaded()
            {
            }

            @Override
            public void onAdClosed()
            {
            }

        });

    }




    @Override
    public void onResume()
    {
        super.onResume();
        // The banner's resume, pause and destroy follow the activity's lifecycle. The null check
        // covers the case where findViewById found no banner view.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }




    // Test device ID for ads
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

}
