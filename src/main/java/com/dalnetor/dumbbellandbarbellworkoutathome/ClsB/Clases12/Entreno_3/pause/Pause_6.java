/*
 * Runs a 60-second rest countdown before the next exercise, showing that exercise's title and its
 * GIF loaded from assets. When the countdown ends it can whistle and speak the exercise name,
 * depending on the "pito" and "voz" preferences, then opens MainActivity6 and clears the task. Two
 * shared flags, isPaused and isCanceled, are set by the buttons and lifecycle callbacks; any timer
 * tick that sees either flag cancels its own timer. The continue button builds a fresh timer from
 * timeRemaining, and onStop/onStart use the same path to pause and resume a running countdown.
 * Subscription flags stored in "MyPrfDB" decide whether a banner and an interstitial ad are shown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_3.pause;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_3.Clase12ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_3.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_3.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_3.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {

    /**
     * Created and initialised in onCreate; initQueue is what speaks each text.
     */
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    /**
     * Rest length in seconds; besides setting the countdown, it is the divisor that scales
     * remaining milliseconds into the progress value.
     */
    private int duration;
    /**
     * Setting either flag does not stop a timer at once; the next tick notices it and cancels that
     * timer.
     */
    private boolean isPaused =false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while neither paused nor canceled; continue and
     * the onStart resume restart from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a countdown was running, so onStart resumes it; screens left already
     * paused stay paused.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;

    /**
     * Subscription flags are read from this private (mode 0) file, separate from the default
     * preferences that hold the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key has never been stored, so users without a saved subscription flag
     * are treated as non-subscribers.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously before returning.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /**
     * In this screen ejercicio0Name and ejercicioName hold the same string resource, so left and
     * right speak the same name.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);

        ejercicio0Name = getResources().getString(R.string.man_m3_6);
        ejercicioName = getResources().getString(R.string.man_m3_6);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_6);
        ejercicioGif = "man_m3_6.gif";
        // Passed unchanged as the "video" extra to the detail screen.
        ejercicioVideo = "L47_4VQyXho";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // If the asset cannot be read, the IOException is swallowed; the GIF view stays empty
            // while the rest of the screen still works.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}

        ImageView ejer = findViewById(R.id.ejer6);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_03);

        //Info
        final String titulo0 =  ejercicioName;
        // Final copies so the anonymous click listener can capture them.
        final String desc0 =  ejercicioDesc;
        final String gif0 = ejercicioGif;
        final String video0 =  ejercicioVideo;

        LinearLayout buttonInfo = (LinearLayout) findViewById(R.id.info);

        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Parar gifs.
                gifImageView.stopAnimation();
                // Pausing here means onStop will not set resumeOnStart, so coming back from the
                // detail screen leaves the countdown paused until continue is tapped.
                isPaused=true;

                //Ir a info.
                Intent intent = new Intent(Pause_6.this, DetailActCls.class);

                intent.putExtra("titulo", titulo0);
                intent.putExtra("desc", desc0);
                intent.putExtra("gif", gif0);
                intent.putExtra("video", video0);

                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // When the monthly flag is true the banner is hidden, and the nested biyearly and yearly
        // checks only set the same GONE state; when it is false a banner ad is requested.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Sound settings come from the default preferences; "pito" and "voz" both default to true
        // when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Gives 60 seconds, so the first timer runs 60 * 1000 = 60000 ms, computed in long.
        duration = Integer.parseInt("60");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it drain in the opposite direction on screen.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(Pause_6.this);

        //Ejecutar pitidos y títulos de los ejercicios.
        final long timeInMilliSeconds = (long)duration * (long)1000;

        //Info clases Weider
        ImageView buttonInfo0 = findViewById(R.id.buttonInfoClases);

        buttonInfo0.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //Parar gifs.
                gifImageView.stopAnimation();
                // The dialog shows itself from its constructor, so no reference to it is kept.
                isPaused=true;
                //mostrar ventana
                DialogInfoWeider dialogInfoWeider = new DialogInfoWeider(Pause_6.this);
            }
        });
        // Starts immediately with the full duration and 100 passed as the tick interval.
        countDownTimer = new CountDownTimer(timeInMilliSeconds, 100) {

            public void onTick(long millisUntilFinished) {
                // Check if the timer is paused
                if (!isPaused && !isCanceled)
                {
                    // Whole seconds rounded down, e.g. 59900 ms shows "59".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Remaining ms divided by duration*10 (600 here): 60000 ms gives 100 and 30000
                    // ms gives 50, so it falls to 0 as the rest ends.
                    int progress = (int)(millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }else {
                    // Cancelling here is how a pause takes effect; timeRemaining keeps the value
                    // from the previous unpaused tick.
                    cancel();
                }
            }

            public void onFinish() {
                // Whistle and speech announce that the rest is over and which exercise starts now.
                if(sharedPref.getBoolean("pito",true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz",true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                Intent handler = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(handler);

                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so Back from the next exercise cannot return to this rest screen.
                finishAffinity();

            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);

        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pauses the countdown while the exit dialog is open; dismissing the dialog does
                // not resume it, the user must tap continue.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_6.this);
                gifImageView.stopAnimation();
                isPaused=true;

            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);

        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //Parar gifs.
                gifImageView.stopAnimation();
                isPaused=true;
                //Compartir enlace de la app.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares the app's store link as plain text through the system chooser.
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        ImageView buttonContinuar = findViewById(R.id.continuar);

        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Spoken cue for resuming; onStart also triggers it when it resumes after onStop.
                if(sharedPref.getBoolean("voz",true)){
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused=false;
                // Both flags are cleared, so a resume also works after left or right has set
                // isCanceled.
                isCanceled =false;

                // If no unpaused tick ever ran, timeRemaining is still 0 and the new timer starts
                // with nothing left.
                final long timeInMilliSeconds = timeRemaining;

                if (countDownTimer != null) {
                    // Cancels the previous timer so two timers never update the same views.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeInMilliSeconds, 100) {

                    public void onTick(long millisUntilFinished) {
                        // Check if the timer is paused
                        if (!isPaused && !isCanceled)
                        {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same scaling as the first timer; duration stays 60, so progress
                            // keeps matching the original full length rather than the shortened
                            // restart.
                            int progress = (int)(millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }else {
                            cancel();
                        }
                    }

                    public void onFinish() {

                        if(sharedPref.getBoolean("pito",true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        // Same ending as the first timer: sound, speech, next exercise, task
                        // cleared.
                        progressBar.setProgress(0);
                        Intent handler = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(handler);

                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();

            }
        });

        ImageView buttonPausar = findViewById(R.id.pausa);

        buttonPausar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Stops the countdown through the flag and says the localised pause word when
                // voice is on.
                isPaused=true;

                //Texto segun idioma.
                if(sharedPref.getBoolean("voz",true)){
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });


        ImageView buttonLeft = findViewById(R.id.left);

        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused=true;
                // isCanceled makes any running timer cancel on its next tick and keeps onStop from
                // scheduling a resume.
                isCanceled = true;

                if(sharedPref.getBoolean("voz",true)){
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_6.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Only this activity finishes here, unlike the timer's finishAffinity.
                finish();
            }
        });

        ImageView buttonRigth = findViewById(R.id.right);

        buttonRigth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isPaused=true;
                // Skips the rest: the next exercise opens at once without the whistle.
                isCanceled = true;

                if(sharedPref.getBoolean("voz",true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Loaded in advance so it can be shown when the user leaves the routine through the exit
        // dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

                // Requests a new ad after each close so a loaded one is ready for the next show.
                requestNewInterstitial();

            }
        });
        requestNewInterstitial();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even if the countdown itself stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulated click reuses the continue logic, including its voice cue and the timer
            // rebuilt from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is paused and marked for resume; one that is already paused or
        // canceled is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it opens the exit dialog and pauses like the close button.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_6.this);
        gifImageView.stopAnimation();
        isPaused=true;
    }
    //Dialog cerrar rutina.
    private class DialogCerrarRutina{
        /**
         * Builds and shows the dialog entirely in its constructor, using the outer activity's
         * methods and fields.
         */
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable dialog: tapping outside or pressing back dismisses it without leaving,
            // and the countdown stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {dialog.dismiss();}
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Opens the routine screen; the dialog is dismissed and this activity finished
                    // at the end.
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno3.class));
                    // The interstitial is shown only when the monthly flag is false; the nested
                    // reads do not change the outcome.
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    }else{
                        mInterstitialAd.show();
                    }
                    // Marks the countdown as canceled so a timer still running stops on its next
                    // tick before the activity is finished.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {dialog.dismiss();}
            });

            dialog.show();
        }
    }

    //Intersticial.
    private void requestNewInterstitial() {
        // Every request marks DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    //Bottom banner.
    private void setUpBottomBanner(){
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        // The listener is attached after loadAd, and both of its callbacks are empty.
        mBottomBanner.loadAd(request);
        mBottomBanner.setAdListener(
                new AdListener() {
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
        // Forwards the lifecycle to the banner; the null check covers a banner view that was never
        // found.
        if (null != mBottomBanner)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != mBottomBanner)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != mBottomBanner)
            mBottomBanner.destroy(); // Handle destroy
    }
}
