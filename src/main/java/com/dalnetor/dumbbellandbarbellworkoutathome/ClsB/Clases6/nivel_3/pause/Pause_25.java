/*
 * Runs a 70-second rest countdown before the next exercise of a giant-set routine, showing that
 * exercise's title, a looping GIF and a link to its details. A CountDownTimer ticks every 100 ms,
 * updates the seconds label and a progress bar, and stores the remaining time in timeRemaining.
 * Pausing works by raising isPaused or isCanceled, which makes the running timer cancel itself on
 * its next tick. Continuar, and onStart after onStop backgrounded a running count, rebuild the
 * timer from timeRemaining. At zero it can whistle and speak the exercise name, then opens
 * MainActivity25; the left and right buttons jump to MainActivity24 or MainActivity25 at once. A
 * bottom banner ad is loaded only when none of three subscription flags in a private preference
 * file is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_3.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_3.Clase6ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_3.workouts.MainActivity24;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_3.workouts.MainActivity25;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Screen state lives in fields shared by the click listeners and both timer instances; listeners
 * stop a running countdown by raising isPaused or isCanceled, which the timer checks on each tick.
 */
public class Pause_25 extends AppCompatActivity{

    // definimos la variable para almacenar nuestro banner
    private AdView mBottomBanner;

    // Preference Info
    private SharedPreferences sharedPref;

    // Device Id used by AdMob to display a Proper Test Ad
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    // Pre-defined String for use in SharedPreferences
    public static final String PREF_FILE = "MyPrfDB";

    // Time
    private int duration;

    // Create reference of the ProgressBar and TextVIews
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;

    // Create reference of TTSManager Class
    private TTSManager ttsManager = null;

    /**
     * Set by the pause, info, share, close and back actions; while true the running timer cancels
     * itself on its next tick, and onStop leaves resumeOnStart unarmed.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through left, right or Salir; like isPaused it makes the next tick cancel
     * the timer, and it also keeps onStop from arming a resume.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished written by a tick; Continuar restarts from this value rather than
     * from the full duration.
     */
    private long timeRemaining = 0;
    /**
     * Replaced by a new instance on each Continuar, so cancel calls made later in onStop or
     * Continuar reach the latest timer.
     */
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop only when the countdown was still running, and consumed once by onStart to
     * resume it.
     */
    private boolean resumeOnStart = false;

    /**
     * Opens PREF_FILE in mode 0, which is MODE_PRIVATE, through the application context.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);

        return pref.edit();
    }

    /**
     * Returns false for any key never stored, so an absent subscription flag counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(item, false);
    }

    public void saveSubscribeItemValueToPref(String item, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(item, value);
        // commit writes synchronously and returns whether the write succeeded.
        editor.commit();
    }

    /**
     * Per-screen data: the upcoming exercise's title, description, GIF asset name and video id,
     * plus the previous exercise's title, which the left button speaks.
     */
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Locks the screen to portrait before the layout is inflated.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicio0Name = getResources().getString(R.string.man_m9_5);
        ejercicioName = getResources().getString(R.string.man_m9_6);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m9_6);

        ejercicioGif = "man_m9_6.gif";
        ejercicioVideo = "n9V9yrCnZoc";

        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Creamos un video GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // GifImageView takes its data as a byte array, so the whole asset is read into memory
        // before the animation starts looping.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // GIF asset could not be read; the screen works without the animation
        }

        ImageView ejer = (ImageView)findViewById(R.id.ejer25);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);

        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        // Copies taken now, so the listener sends the values held at creation.
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        // Pauses the countdown and GIF and opens the detail screen with title, description, GIF
        // and video id as extras; after returning, the timer stays paused until Continuar.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent(Pause_25.this, DetailActCls.class);
                i.putExtra("titulo", titulo1);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Any one of the monthly, biyearly or yearly flags hides the banner; an ad is requested
        // only when all three are false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
            } else{
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    setUpBottomBanner();
                }
            }
        }

        TextView preparate = (TextView) findViewById(R.id.textPausa);
        preparate.setText(R.string.preparate);

        // Get Shared Preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Initialize Duration
        duration = Integer.parseInt("70");

        // Initialize ProgressBar and TextView
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar is drawn mirrored as its value falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);



        // Init Text to Speech
        ttsManager = new TTSManager();
        // Created once here; the pause, continue, left, right and both finish handlers all queue
        // speech through this instance.
        ttsManager.init(this);

        // Calculating Total Time in mili second
        long mmtime = duration * 1000;

        // Click on ? to see Clases B info the button
        ImageView click_InfoClasesB = (ImageView) findViewById(R.id.buttonInfoClases);
        // Pauses the countdown and GIF, then shows the giant-set info dialog; resuming needs
        // Continuar.
        click_InfoClasesB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoGiantSet(Pause_25.this);
            }
        });

        // Start Count Down Timer
        countDownTimer = new CountDownTimer(mmtime, 100) {
            // Runs every 100 ms of the 70000 ms total. Example at 35000 ms left: the label shows
            // 35000 / 1000 = 35, and progress is 35000 / (70 * 10) = 50, so the value runs from
            // 100 at the start down toward 0.
            public void onTick(long millisUntilFinished) {

                // When user request to Cancel/Pause
                // We have to use this extra check for stopping/lagging CountDownTimer
                if(isPaused || isCanceled) {
                    // Stopping waits for this tick, so after a pause the label and timeRemaining
                    // keep the last values written before the flag was raised.
                    cancel();
                } else {
                    // Displaying Seconds Remaining in TextView
                    textView.setText(String.valueOf(millisUntilFinished/1000));

                    // Converting millis to progress and Displaying
                    int secondsRemaining = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(secondsRemaining);

                    // Set current time remaining to a global variable
                    timeRemaining = millisUntilFinished;
                }
            }

            // Reached only when the count ran out without being cancelled; whistle ("pito") and
            // voice ("voz") each default to on when the default preferences hold no value.
            public void onFinish() {

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                // When Finish clear the progress
                progressBar.setProgress(0);

                // finishAffinity closes this screen and the activities below it in the task that
                // share its affinity, unlike left and right, which use plain finish.
                Intent i = new Intent(Pause_25.this, MainActivity25.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        // Create a new Button BACK
        ImageView btnBack = (ImageView) findViewById(R.id.buttonClose);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the close-routine dialog and pauses; dismissing that dialog does not
                // restart the timer.
                new DialogCerrarRutina(Pause_25.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Create a new Button SHARE
        ImageView btnShare = (ImageView) findViewById(R.id.buttonShare);
        // Pauses, then opens the system share chooser with the app's store page as plain text.
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // Create a new Button CONTINUAR
        ImageView btnContinuar = (ImageView) findViewById(R.id.continuar);
        // Both flags are cleared before the new timer starts so its first tick is not cancelled,
        // and the old timer is cancelled first so two timers never update the views at once.
        btnContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();

                // Reset pause values
                isPaused = false;
                isCanceled = false;

                // Countdown again with timer remaining
                long refreshTime = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but started from the remaining
                // time; the progress divisor still uses the full duration, so 35000 ms left still
                // shows 50.
                countDownTimer = new CountDownTimer(refreshTime, 100) {
                    public void onTick(long millisUntilFinished) {

                        // When user request to Cancel/Pause
                        // We have to use this extra check for stopping/lagging CountDownTimer
                        if(isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Displaying Seconds Remaining in TextView
                            textView.setText(String.valueOf(millisUntilFinished/1000));

                            // Converting millis to progress and Displaying
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Keep amount of timer remaining
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        String text = ejercicioName;

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(text);
                        }

                        // When Finish clear the progress
                        progressBar.setProgress(0);

                        Intent i = new Intent(Pause_25.this, MainActivity25.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        // Create a new Button PAUSA
        final ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // Only raises the flag and stops the GIF; the timer stops itself on its next tick and
        // keeps timeRemaining for Continuar.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        // Returns to the previous exercise screen while speaking that exercise's name; isCanceled
        // stops the timer.
        ImageView btnLeft = (ImageView) findViewById(R.id.left);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent i = new Intent(Pause_25.this, MainActivity24.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Create a new Button NEXT
        ImageView btnNextEx = (ImageView) findViewById(R.id.right);
        // Skips the rest and opens the next exercise at once, like the timer's own finish but
        // closing only this screen.
        btnNextEx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent i = new Intent(Pause_25.this, MainActivity25.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    } // OnCreate end Here!

    // Cuadro de cerrar rutina
    private class DialogCerrarRutina {

        /**
         * Building the object shows the dialog; the instance holds no state, so callers discard
         * it. The close icon and Continuar only dismiss, and because the dialog is cancelable,
         * back or an outside tap also dismisses it.
         */
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Setting isCanceled keeps onStop from arming a resume as this screen
                    // finishes, then the routine's level screen is opened.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6ActivityNivel_3.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF after the screen comes back, and resumes a countdown onStop paused.
        // From the detail screen isPaused stays true, so it waits until Continuar is pressed.
        gifImageView.startAnimation();
        // performClick reuses the Continuar path, so the resume also speaks its voice cue when voz
        // is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is paused and remembered; one already paused or cancelled is
        // left alone, so onStart will not resume it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Stops the timer now rather than waiting for the next tick to notice isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never leaves directly; it opens the same close-routine
        // dialog as the close button and pauses.
        new DialogCerrarRutina(Pause_25.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds a request marked for the test device and loads it into the banner; both listener
     * callbacks do nothing.
     */
    private void setUpBottomBanner() {
        // Create an ad request. Check logcat output for the hashed device ID to
        // get test ads on a physical device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Start loading the ad in the background.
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
    public void onResume()
    {
        super.onResume();
        // Forwards the resume to the banner so the ad view follows the screen's lifecycle.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Pauses the banner along with the screen.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Releases the banner when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
