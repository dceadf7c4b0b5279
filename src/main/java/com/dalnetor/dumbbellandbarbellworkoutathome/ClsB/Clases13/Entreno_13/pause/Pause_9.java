/*
 * Runs a 60-second rest countdown before an exercise in a workout sequence, showing the upcoming
 * exercise's title and looping GIF, then hands over to MainActivity9 when time runs out. onCreate
 * wires the controls: a CountDownTimer ticking every 100 ms updates the seconds label and progress
 * bar and records timeRemaining, while pause, info, close and back set isPaused so the timer
 * cancels itself. The continue button builds a fresh timer from timeRemaining. The flags isPaused
 * and isCanceled, together with timeRemaining, are the state that the listeners, timer callbacks
 * and lifecycle methods share, and onStop and onStart pair through resumeOnStart to interrupt a
 * running countdown while hidden. The arrows skip to MainActivity8 or MainActivity9, whistle and
 * speech cues follow the default preferences, and a bottom banner is loaded unless a subscription
 * flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_13.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_13.Clase13ActivityEntreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_13.DialogInfoClase9Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_13.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_13.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_9 extends AppCompatActivity {

    private TextView textView;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * isPaused stops the countdown at its next tick while keeping its place; isCanceled is also
     * set when the screen is left for good, so that onStop does not arrange a resume.
     */
    private boolean isPaused = false, isCanceled = false;
    /**
     * ejercicio0Name is spoken when the left arrow leads back, and ejercicioName is the title
     * shown and spoken when moving forward.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private GifImageView gifImageView;
    /**
     * Private preferences file holding the subscription flags, separate from the default
     * preferences used for the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Milliseconds left as of the last running tick; both the continue button and onStart resume
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart knows to resume it.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice when the banner request is built.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 is Context.MODE_PRIVATE, and the application context makes this the same file
     * whichever activity opens it.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key was never stored, so a missing purchase record counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously and returns whether the write succeeded; that result is ignored
     * here.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With the orientation fixed, rotating the device does not recreate the activity, which
        // would rebuild the countdown from its full length.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


        // Both names come from the same string, so the left arrow and the forward moves speak the
        // same word.
        ejercicio0Name = getResources().getString(R.string.man_m2_3);
        ejercicioName = getResources().getString(R.string.man_m2_3);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_3);
        ejercicioGif = "man_m2_3.gif" ;
        ejercicioVideo = "IlJeJOsm86A";

        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);


        // The whole asset is read into memory before it is handed to the view. If opening or
        // reading fails, the exception is swallowed and the screen carries on without a GIF.
        try {

            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);


            gifImageView.startAnimation();

        } catch (IOException ex) {

        }

        final ImageView ejerc9 = (ImageView) findViewById(R.id.ejer9);
        ejerc9.setImageResource(R.drawable.ic_ejercicios);
        ejerc9.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_09);

        // Final copies are captured for the info listener, so its extras carry these values.
        final String finalName = ejercicioName;
        final String finalDesc = ejercicioDesc;
        final String finalGif = ejercicioGif;
        final String finalVideo = ejercicioVideo;


        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Because isPaused is already true when this activity then stops, onStop does not
                // set resumeOnStart. Returning from the detail screen therefore leaves the
                // countdown paused until continue is pressed.
                isPaused = true;
                startActivity(new Intent(Pause_9.this, DetailActCls.class)
                        .putExtra("titulo", finalName)
                        .putExtra("desc", finalDesc)
                        .putExtra("gif", finalGif)
                        .putExtra("video", finalVideo));

            }
        });


        /*ADS************************************************************************** */

        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly key is stored true and loaded otherwise. The
        // biyearly and yearly keys are read only inside the monthly branch and do not change the
        // outcome.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true){
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }

        }else{
            setUpBottomBanner();

        }



        ((TextView)findViewById(R.id.textPausa)).setText(R.string.preparate);

        // The default preferences supply the sound settings: "pito" for the whistle and "voz" for
        // spoken cues, each treated as on when absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Rest length in seconds; 60 gives 60000 ms for the timer and a progress divisor of 600.
        duration = Integer.parseInt("60");

        // Progress Bar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated half a turn, so the bar fills from the opposite end as it counts down.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);


        // Created before any timer or button can call initQueue on it.
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // duration * 1000 is computed as an int and widened afterwards; 60 * 1000 = 60000 fits
        // easily.
        final long miliSegundos = duration * 1000;

        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Nothing here resumes the countdown; in this activity it is resumed only through
                // the continue button.
                new DialogInfoClase9Entreno6(Pause_9.this);
            }
        });


        //*****TIMER******
        countDownTimer = new CountDownTimer(miliSegundos, 100) {
            public void onTick(long millisUntilFinished) {
                // Setting either flag makes the timer cancel itself at the next tick, within about
                // 100 ms.
                if (!isPaused && !isCanceled) {
                    // Integer division floors, so 59999 ms shows 59 and the label reads 0 during
                    // the last second.
                    long Leftvalue = (millisUntilFinished / 1000);
                    textView.setText(String.valueOf(Leftvalue));
                    // Maps the remaining time onto 0 to 100: with 60 s the divisor is 600, so
                    // 60000 ms gives 100 and 30000 ms gives 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Only running ticks record the time, so after a pause this holds the value
                    // from the last tick before it.
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }


            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {

                    // Speaks the upcoming exercise name as the screen hands over to it.
                    String theWord = ejercicioName;
                    ttsManager.initQueue(theWord);

                }
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity ends this activity and those below it in the task with the same
                // affinity, so back from the exercise screen does not return here.
                finishAffinity();
            }
        }.start();


        //********Cancelar******
        (findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the dialog together with isPaused stops the countdown, and none of the
                // dialog's buttons clear the flag.
                new DialogCerrarRutina(Pause_9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //**Share*******
        (findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The share text is offered through the system chooser, and the countdown stays
                // paused afterwards.
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with")); // Show the Chooser

            }
        });

        //*******continuar*******
        (findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String theWord = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(theWord);
                }

                // Both flags are cleared before the new timer starts; otherwise its first tick
                // would see them set and cancel it.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Starts from the last recorded tick, so the time between that tick and the pause,
                // up to about 100 ms, is given back.
                long miliSegundos = timeRemaining;
                // A new timer is needed because a cancelled one cannot restart; the old one is
                // cancelled first. It repeats the tick logic of the first timer.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(miliSegundos, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            long Leftvalue = (millisUntilFinished / 1000);
                            textView.setText(String.valueOf(Leftvalue));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }


                    // Same hand-over as the first timer's onFinish: optional cues, then
                    // MainActivity9 with the task's lower activities finished.
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String theWord = ejercicioName;
                            ttsManager.initQueue(theWord);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //*****PAUSA******
        (findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only isPaused is set, so onStop leaves resumeOnStart false and the pause
                // survives leaving the app and coming back.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String theWord = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(theWord);
                }


            }
        });


        //****CLICK LEFT**********
        (findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags keeps the old timer from reaching onFinish after this screen
                // is left, and keeps onStop from arranging a resume.
                isPaused = true;

                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String theWord = ejercicio0Name;
                    ttsManager.initQueue(theWord);
                }
                Intent intent = new Intent(Pause_9.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish rather than finishAffinity, so only this screen closes.
                finish();
            }
        });

        //******CLICK RIGHT********
        (findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;

                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String theWord = ejercicioName;
                    ttsManager.initQueue(theWord);
                }

                // Goes to the same exercise screen as a finished countdown, skipping the rest of
                // the pause.
                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


    }


    /**
     * Runs on first display and on every return; the GIF is restarted because onStop stopped it.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue listener to rebuild the timer from timeRemaining, which also
            // speaks the continue cue when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is interrupted and flagged for resume. One that
        // the user paused or left stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled at once instead of waiting for the next tick to notice isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //****alerta al cerrar el programa
    @Override
    public void onBackPressed() {

        // Back never leaves directly; it opens the confirmation dialog and pauses, like the close
        // button.
        new DialogCerrarRutina(Pause_9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    //****CUADRO DE DIALOGO CERRAR RUTINA
    private class DialogCerrarRutina {


        /**
         * Builds and shows the dialog during construction, which is why callers only write new and
         * keep no reference. Being cancelable, it can also be dismissed by back or an outside tap,
         * again leaving the countdown paused.
         */
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Dismissing leaves isPaused set, so the countdown stays stopped until
                    // continue is pressed.
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // isCanceled makes any remaining tick cancel the timer and keeps onStop from
                    // scheduling a resume before the class screen opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno13.class));


                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Behaves exactly like the close icon: it only dismisses, and the screen's own
                    // continue button is still needed to restart the countdown.
                    dialog.dismiss();
                }
            });

            dialog.show();


        }

    }


    /*ADS*****************************************************************/
    private void setUpBottomBanner(){

        // addTestDevice marks requests from the listed device as test requests.
        final AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(request);
        // The listener is attached after loadAd, and both callbacks are empty, so load and close
        // events change nothing on this screen.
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
        // Forwards the activity lifecycle so the banner pauses, resumes and is released together
        // with the activity.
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
