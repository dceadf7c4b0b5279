/*
 * Runs a ten-second "get ready" countdown before a workout exercise, showing the exercise's
 * looping GIF, and then opens MainActivity22 for that exercise. Pause, continue, the lifecycle
 * callbacks and the navigation buttons all share two flags, isPaused and isCanceled. Each timer
 * tick checks these flags and cancels its own timer when either is set. Resuming never restarts a
 * stopped timer: the continue handler builds a new one from timeRemaining, the last value a tick
 * recorded. A bottom ad banner is loaded only when none of three subscription flags is stored as
 * true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_2.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_2.Clase6ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_2.workouts.MainActivity21;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_2.workouts.MainActivity22;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_22 extends AppCompatActivity {


    /**
     * Default app preferences, read for the "pito" (whistle) and "voz" (voice) switches; both
     * count as on when the key is absent.
     */
    private SharedPreferences sharedPref;
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Set up in onCreate; every spoken cue in this screen goes through its initQueue method.
     */
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds; it also divides the tick time when computing progress, so it
     * must not be zero.
     */
    private int duration;
    private GifImageView gifImageView;
    /**
     * Set by every control that halts the countdown; the running timer stops itself on its next
     * tick once this is true.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left for good, so that onStop does not plan a resume and
     * pending ticks only cancel.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last accepted tick; it stays 0 until a tick arrives, and the
     * continue handler starts its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was actually running, so that onStart resumes it
     * automatically.
     */
    private boolean resumeOnStart = false;

    //SharedPreferences For ads preferences Flag
    private SharedPreferences getPreferenceObject() {
        // Mode 0 opens the private preferences file PREF_FILE, where the subscription flags are
        // kept.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any key that was never saved, so a missing subscription record counts as
     * not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    // Ads
    private AdView mBottomBanner;

    // Ads
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * ejercicio0Name names the previous exercise and is spoken by the left button; the other four
     * describe the exercise this countdown leads into.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        ejercicio0Name = getResources().getString(R.string.man_m9_10);
        ejercicioName = getResources().getString(R.string.man_m9_6);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m9_6);
        ejercicioGif = "man_m9_6.gif";
        ejercicioVideo = "n9V9yrCnZoc";

        TextView titulo = (TextView) findViewById(R.id.titulo);

        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Reads the whole GIF asset into memory and starts it; if the asset cannot be read, the
        // view stays empty and the countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        ImageView ejer2 = (ImageView) findViewById(R.id.ejer22);
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView clase = (ImageView) findViewById(R.id.image);
        clase.setImageResource(R.drawable.clases_b_06);

        // Final copies are made so the anonymous click listener below can capture these values.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);

        // Opening the detail screen pauses the countdown; it only starts again when the continue
        // button is pressed or the screen returns after an automatic stop.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v1)
            {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_22.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });

        //-----------------------------------------------Ads-------------------------------------------------
        // Ads
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // A true value for any one of the monthly, six-month or yearly subscription keys hides the
        // banner; the ad request is made only when all three are false.
        final boolean reponse = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        final boolean reponses6 = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
        final boolean reponsey = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
        if (reponse)
        {
            mBottomBanner.setVisibility(View.GONE);
        }
        else if (reponses6)
        {
            mBottomBanner.setVisibility(View.GONE);
        }
        else if (reponsey)
        {
            mBottomBanner.setVisibility(View.GONE);
        }
        //if subscriptions are diactivated will enable ads
        else
            {
            // Load an ad
            setUpBottomBanner();
            }
        //-----------------------------------------------Ads-------------------------------------------------



        TextView textPause = (TextView) findViewById(R.id.textPausa);
        textPause.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("10");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the falling progress value drains the bar from the opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 10 seconds × 1000 gives 10000 ms; the timer is created with a 100 ms interval.
        long timerDuration = duration * 1000;

        //---------------------------------DIALOGO CLASES-------------------------------//
        ImageView dialogClases = (ImageView) findViewById(R.id.buttonInfoClases);
        // Pauses the countdown before building the super-set info dialog.
        dialogClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoSuperSet dialog = new DialogInfoSuperSet(Pause_22.this);
            }
        });
        //------------------------------------------------------------------------------//

        countDownTimer = new CountDownTimer(timerDuration, 100) {

            // Each tick either updates the display or, once isPaused or isCanceled is set, cancels
            // this timer; so a pause takes effect at the next tick.
            public void onTick(long millis)
            {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 9999 ms shows "9" and 999 ms shows "0".
                    textView.setText(String.valueOf(millis / 1000));

                    // millis / (duration × 10) gives a share out of 100: with duration 10, 10000
                    // ms gives 100 and 5000 ms gives 50.
                    int progress = (int) (millis / (duration * 10));
                    progressBar.setProgress(progress);

                    // Saved so the continue handler can start a new timer from this point.
                    timeRemaining = millis;
                } else {
                    // The timer has been paused or canceled, so stop it
                    cancel();
                }
            }

            // When the countdown ends, the optional whistle and the exercise name are played
            // before moving on to the exercise screen.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                if (sharedPref.getBoolean("voz", true))
                {
                    final String message = ejercicioName;
                    ttsManager.initQueue(message);
                }
                progressBar.setProgress(0);

                //Siguiente clase
                    Intent intent = new Intent(Pause_22.this, MainActivity22.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    // finishAffinity closes this activity and those beneath it in the same task,
                    // so going back does not return to the countdown.
                    finishAffinity();
            }
        }.start();

        //cerrar--------------------------------------------------------------------------------------
        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        // The close button shows the exit dialog and pauses the countdown; closing the dialog
        // without leaving keeps it paused.
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v2)
            {
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_22.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v2)
            {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        //continuar---------------------------------------------------------------------------------------
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                // Speaks the resume message first, when voice is on, and then restarts the
                // animation and clears both flags before the new timer is built.
                if (sharedPref.getBoolean("voz", true))
                {
                    final String message = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(message);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Create a new timer to continue the countdown
                // from where it left off
                if (countDownTimer != null) {
                    // Cancels any earlier timer so that two timers never tick at once on the
                    // shared fields.
                    countDownTimer.cancel();
                }
                // A new timer runs from the saved remaining time. Example: if the pause came at
                // 6300 ms, it counts from 6300 and the progress starts at 63.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millis) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millis / 1000));

                            // Update the progress bar
                            int progress = (int) (millis / (duration * 10));
                            progressBar.setProgress(progress);

                            // Save the time remaining so that we can resume later
                            timeRemaining = millis;
                        } else {
                            // The timer has been paused or canceled, so stop it
                            cancel();
                        }
                    }

                    // Same ending as the first timer: optional whistle, spoken exercise name, then
                    // MainActivity22 with the task cleared.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            final String message = ejercicioName;
                            ttsManager.initQueue(message);
                        }
                        progressBar.setProgress(0);

                        //Siguiente clase
                        Intent intent = new Intent(Pause_22.this, MainActivity22.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //pausa-----------------------------------------------------------------------------------------------

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // Pausing only stops the GIF and sets the flag; the running timer cancels itself on its
        // next tick and timeRemaining keeps the last value.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true))
                {
                    final String message = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(message);
                }
            }
        });

//---------------------------------------------------Left-----------------------------------------------

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so any pending tick cancels the timer and onStop does not
                // schedule a resume.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true))
                {
                    final String message = ejercicio0Name;
                    ttsManager.initQueue(message);
                }

                // Goes back to the previous exercise screen; finish() removes only this activity.
                Intent intent = new Intent(Pause_22.this, MainActivity21.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

//--------------------------------------------------Right-----------------------------------------------

        ImageView right = (ImageView) findViewById(R.id.right);
        // Skips the rest of the countdown and opens the exercise at once, stopping the timer the
        // same way as the left button.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true))
                {
                    final String message = ejercicioName;
                    ttsManager.initQueue(message);
                }

                Intent intent = new Intent(Pause_22.this, MainActivity22.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });
    }

    /**
     * Restarts the GIF on each start and, if onStop interrupted a running countdown, resumes it by
     * clicking the continue button in code, which also speaks the resume message when voice is on.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was really running is marked for resume; one paused by the user
        // stays paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled at once here instead of on the next tick, so it cannot finish
            // and open the next screen while this activity is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //DIALOG AL SALIR DE LA RUTINA BACKPRESSED------------------------------------------------------------------XXXXX

    @Override
    public void onBackPressed() {
        // Back shows the exit dialog and pauses the countdown instead of leaving right away.
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit dialog when constructed; the instance itself is not kept by the
     * callers.
     */
    private class DialogCerrarRutina
    {
        private DialogCerrarRutina(Context context)
        {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the dialog can also be dismissed from outside its buttons, which
            // leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v)
                {
                    dialog.dismiss();
                }
            });

            // Leaving marks the countdown as canceled, closes this screen and opens the level's
            // class list.
            buttonSalir.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(),Clase6ActivityNivel_2.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
    //--------------------------------------------------------------------------------------------------------------

    //Ads
    private void setUpBottomBanner() {
        // Builds an ad request that registers DEVICE_ID as a test device, then loads it into the
        // bottom banner.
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

    /**
     * Resumes the banner with the activity; the null check guards the case where the banner view
     * was not assigned.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Pauses the banner together with the activity.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Releases the banner when the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
