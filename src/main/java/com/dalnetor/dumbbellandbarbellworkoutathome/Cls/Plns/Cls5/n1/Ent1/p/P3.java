/*
 * Runs one timed exercise screen: it shows the exercise name, an animated GIF from assets and a
 * 45-second countdown with a progress bar, then opens M3 when the countdown ends. onCreate wires
 * every control, and the countdown state lives in isPaused, isCanceled and timeRemaining, which
 * are shared by the tick callback, the pause, play, navigation and close handlers, and
 * onStop/onStart. Pausing only sets isPaused so that the next tick cancels the timer; playing
 * builds a fresh timer from timeRemaining. Spoken cues and the whistle follow the "voz" and "pito"
 * default preferences, and the bottom banner loads only when the monthly subscription flag in
 * PREF_FILE is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent1.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent1.C5N1E1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent1.DialogInfoClases5Nivel1Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent1.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n1.Ent1.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P3 extends AppCompatActivity {

    /**
     * Name of the private preferences file that holds the subscription flags, keyed by
     * subscription id.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed as the test device to the ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793"; /* ID del disositivo presente en el logctat*/

    /**
     * Mode 0 is Context.MODE_PRIVATE, and the application context is used, so every call opens the
     * same file.
     */
    private SharedPreferences getPreferenceObject() {return getApplicationContext().getSharedPreferences(PREF_FILE, 0); }
    private SharedPreferences.Editor getPreferenceEditObject() { return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit(); }
    /**
     * Returns false for an id that was never saved, so a fresh install counts as unsubscribed and
     * gets the banner.
     */
    public boolean getSubscribeItemValueFromPref(String subsId){return getPreferenceObject().getBoolean(subsId, false);}
    /**
     * commit writes synchronously on the calling thread and returns only after the write.
     */
    public void saveSubscribeItemValueToPref(String subsId, boolean val){ getPreferenceEditObject().putBoolean(subsId, val).commit();}

    //--------------------------------------------------------------------------------------------------------------------
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    /**
     * Initialized in onCreate before the first countdown starts, because onFinish and several
     * button handlers queue speech through it.
     */
    private TTSManager ttsManager = null;
    /**
     * Countdown length in seconds; it sets the first timer's length and is the base of the
     * progress formula in each tick.
     */
    private int duration;
    /**
     * Set by pause, info, share, close and back, and checked on every tick; only the play handler
     * sets it false again.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left; like isPaused, it makes the next tick cancel the timer.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that updated the views; the play handler starts its new
     * timer from this value. It holds 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    /**
     * Each start cancels the timer held here before replacing it, so that two timers never update
     * the same views or both reach onFinish.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown and consumed once by onStart.
     */
    private boolean resumeOnStart = false;
    //------------------------------------------------------------------------------------------------------------------
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    //--------------------------------------------------------------------------------------------------------------------
    private AdView mBottomBanner;
    //--------------------------------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfoClases = (ImageView)findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the animation and pauses the countdown before the info dialog appears; the
                // countdown stays paused until play is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel1Entreno1(P3.this);

            }
        });
//---------------------------------------------------------------------------------------------------------------------------
/*obtener nombre del ejercicio anterior*/
        ejercicio0Name = getResources().getString(R.string.z15);
        ejercicioName= getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        // Asset file name, read below for the animation and also passed to DetailActCls.
        ejercicioGif = "z78.gif";
        // Passed unchanged as the "video" extra to DetailActCls.
        ejercicioVideo="P4JLDGwpY1w";

        TextView mTitulo= (TextView) findViewById (R.id.titulo);
        mTitulo.setText(ejercicioName);
//-----------------------------------------------------------------------------------------------------------------------

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory; on IOException the view gets no bytes, and later
            // start and stop calls on it still run.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignore) { }
//-----------------------------------------------------------------------------------------------------------------------
        ImageView mEj = (ImageView) findViewById(R.id.ejer3);
        mEj.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN paints the icon's visible pixels with colorRojo.
        mEj.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView mImage= (ImageView) findViewById(R.id.image);
        mImage.setImageResource(R.drawable.clases_05);

//---------------------------------------------------------------------------------------------------------------------------
        String titulo= ejercicioName;
        String desc= ejercicioDesc;
        String gif= ejercicioGif;
        String video= ejercicioVideo;

        LinearLayout mInfo=(LinearLayout)findViewById(R.id.info);
        mInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Because isPaused is already true when the detail screen covers this one, onStop
                // does not arm resumeOnStart, so on return the countdown stays paused until play.
                gifImageView.stopAnimation();
                isPaused = true;
                // Ejecuto nueva actividad mostrar info
                Intent intent = new Intent(P3.this, DetailActCls.class);
                // Keys that DetailActCls receives with the exercise data.
                intent.putExtra("titulo",titulo);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });
//---------------------------------------------------------------------------------------------------------------------------
/*ADMOB*/
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides the outcome: when it is true the banner is hidden (the
        // nested checks only set GONE again), and when it is false the ad loads whatever the
        // biyearly and yearly flags hold.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }
        //------------------------------------------------------------------------------------------------------
        TextView mPreparate=(TextView)findViewById(R.id.textPausa);
        mPreparate.setText(R.string.preparate);
//------------------------------------------------------------------------------------------------------------------------
        //SharedPreference
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // 45 seconds, so a full run lasts 45000 ms.
        duration = Integer.parseInt("45");
        progressBar = findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar is drawn mirrored as it empties.
        progressBar.setRotation(180F);


        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // Initialized with this activity as its context.
        ttsManager.init(this);

//------------------------------------------------------------------------------------------------------------------------
//LLAMO AA METODO
        CountDownTimer();

        final ImageView buttonClose=findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Constructing the dialog shows it; the countdown is then paused so it does not
                // run out behind the dialog.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        final ImageView mShare= findViewById(R.id.buttonShare);
        mShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                //acction share
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent,"Share with"));
            }
        });

        ImageView buttonPlay = findViewById(R.id.continuar);
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Voice defaults to on when the key was never saved.
                if (sharedPref.getBoolean("voz", true)) {
                    String speech = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speech);
                }

                gifImageView.startAnimation();
                isPaused = false; // Reset the pause flag
                isCanceled = false;
                // Resume the countdown timer from the remaining time
                if (countDownTimer != null) {
                    // Cancels a timer that may still be running, for example when play is pressed
                    // without a pause first, so that only one timer counts down.
                    countDownTimer.cancel();
                }
                // Resumes from the last tick: paused with 30000 ms left, the new timer runs for
                // 30000 ms, with 100 ms passed as its tick interval. Its callbacks repeat those in
                // the CountDownTimer method.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + (millisUntilFinished / 1000));
                            // Same formula as the first run: 30000 / (45 * 10) = 66, and a full
                            // 45000 ms gives 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejer = ejercicioName;
                            ttsManager.initQueue(ejer);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P3.this, M3.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        // finishAffinity closes this activity and the ones below it in the task
                        // that share its affinity, so back from M3 does not return into this run.
                        finishAffinity();
                    }
                }.start();

            }
        });

        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sets the flag; the timer cancels itself on its next tick, and timeRemaining
                // keeps the value from the last tick that ran.
                gifImageView.stopAnimation();
                isPaused = true; // Set the pause flag

                if (sharedPref.getBoolean("voz", true)) {
                    String speech = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speech);
                }

            }
        });
//-------------------------------------------------------------------------------------------------------------------
//RETROCEDO AL EJERCICIO ANTERIOR
        ImageView mLeft =(ImageView) findViewById(R.id.left);
        mLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so the running timer cancels on its next tick instead of
                // reaching onFinish and opening M3 after this screen has moved on.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejer=ejercicio0Name;
                    ttsManager.initQueue(ejer);
                }
                Intent intent = new Intent(P3.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike onFinish, only this activity is closed.
                finish();
            }
        });

        ImageView mRight =(ImageView) findViewById(R.id.right);
        mRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks ejercicioName, the same text onFinish speaks, before opening M3
                    // directly.
                    String ejer=ejercicioName;
                    ttsManager.initQueue(ejer);
                }
                Intent intent = new Intent(P3.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
//-------------------------------------------------------------------------------------------------------------------
    }
//------------------------------------------------------------------------------------------------------------------------
    @Override
    protected void onStart() {
        super.onStart();
        // Also runs right after onCreate, and it restarts the animation that onStop stopped.
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the play handler, which restarts the countdown from timeRemaining
            // and speaks the resume phrase when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is interrupted and marked for resume; if it
        // was already paused or canceled, it stays that way after the screen returns.
        if (!isPaused && !isCanceled && countDownTimer != null) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Shows the exit confirmation instead of the default back behaviour, and pauses the
        // countdown while it is open.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows a confirmation dialog from its constructor, so callers only need to
     * construct it.
     */
    private class DialogCerrarRutina{

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a tap outside dismisses the dialog, like the close and continue buttons, and
            // the countdown remains paused.
            dialog.setCancelable(true);
            // Quita la barra oscura del fondo
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            //Traigo el diseño de info
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            //--------------------------------------------------------------------------------------
            //Boton salir superior
            ImageView btnClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            // Leaves the workout for C5N1E1.
            Button btnSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btnContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            //BOTONES_______________________________________________________________________________
            //Boton cerrar
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses; the animation and countdown stay stopped until play is
                    // pressed.
                    dialog.dismiss();
                }
            });
            //-------------------------------------------------------------------------------------
            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set before finishing so that a timer still ticking cancels itself instead of
                    // opening M3.
                    isCanceled = true;

                    finish(); // close the current activity
                    Intent intent = new Intent(getApplicationContext(), C5N1E1.class);
                    startActivity(intent);

                }
            });
            //-------------------------------------------------------------------------------------
            //Boton continuar
            btnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });
            // Muestro el cuadro
            dialog.show();
        }
    }
//---------------------------------------------------------------------------------------------------------------------------------
    private void setUpBottomBanner() {
        /* Loading AdMob Banner ads */

        AdRequest adRequest = new AdRequest
                .Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        // Loads the banner with the request that names DEVICE_ID as a test device.
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so loading and closing the ad change nothing on this screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }
//-------------------------------------------------------------------------------------------------------------------------------------------
//------------------------------------------------------------------------------------------------------------------------
    private void CountDownTimer() {
        // Builds the first run from the full duration: 45 * 1000 = 45000 ms with a 100 ms
        // interval. Any earlier timer is cancelled first, as in the play handler.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer((long) duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) { // Check if the timer is paused or canceled
                    cancel(); // Stop the timer
                } else {
                    // Integer division shows whole seconds: 44999 ms displays "44".
                    textView.setText("" + (millisUntilFinished / 1000)); // Update the countdown text view
                    // 45000 / (45 * 10) = 100 at the start and 22500 / 450 = 50 halfway, falling
                    // toward 0.
                    int progress = (int) (millisUntilFinished / (duration * 10)); // Calculate the progress
                    progressBar.setProgress(progress); // Update the progress bar
                    timeRemaining = millisUntilFinished; // Save the remaining time
                }
            }

            public void onFinish() {
                // The whistle sounds when the run ends, here and in the onFinish of a resumed
                // timer.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejer = ejercicioName;
                    ttsManager.initQueue(ejer);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P3.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();
    }
//--------------------------------------------------------------------------------------------------------------------------
    @Override
    public void onResume() {
        // Resumes the banner together with the activity; the null check guards the AdView
        // reference.
        super.onResume();

        if(mBottomBanner != null){
            mBottomBanner.resume();
        }

    }

    @Override
    public void onPause() {

        super.onPause();

        if(mBottomBanner != null){
            // Pauses the banner while the activity is not in the foreground.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        if(mBottomBanner != null){
            // Releases the banner's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }
//--------------------------------------------------------------------------------------------------------------------------------------------

}
