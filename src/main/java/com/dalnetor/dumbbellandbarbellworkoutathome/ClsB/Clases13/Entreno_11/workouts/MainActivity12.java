/*
 * Runs one timed exercise screen: it shows the exercise's GIF from the app assets, counts down 35
 * seconds with a number and a progress bar, and speaks cues when the "voz" preference is on.
 * Pausing works through the shared isPaused and isCanceled flags: the running timer checks them on
 * every tick and cancels itself, while timeRemaining keeps the last value so the continue button
 * can build a new timer from it. onStop and onStart use resumeOnStart to pause and then resume
 * across the screen being hidden. The left button opens Pause_12. The right button and the end of
 * the countdown open Pause_13. Each of these finishes the screen.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_11.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_11.Clase13ActivityEntreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_11.DialogInfoClase9Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_11.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_11.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity{

    /**
     * Default app preferences, read for the "voz" (voice) and "pito" (whistle) switches; both
     * count as on when unset.
     */
    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration; // segundos del ejercicio
    /**
     * Set by every button that interrupts the exercise; a running timer cancels itself on its next
     * tick once this or isCanceled is true.
     */
    private boolean isPaused = false;
    /**
     * Set only when leaving the screen (left, right, or exit in the close dialog), so a stopped
     * screen is not resumed.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by an active tick; the continue button restarts the countdown
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart resumes only exercises the user
     * had not paused.
     */
    private boolean resumeOnStart = false;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    /**
     * Added as a test device to every banner ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private GifImageView gifImageView;

    /**
     * Private preference file holding the subscription flags, separate from the default
     * preferences in sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private AdView mBottomBanner;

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
     * An unknown product id reads as not subscribed (false).
     */
    public boolean getSubscribeItemValueFromPref(String productId) {
        return getPreferenceObject().getBoolean(productId, false);
    }

    /**
     * commit() writes synchronously, so the value is stored before this returns.
     */
    public void saveSubscribeItemValueToPref(String productId, boolean value) {
        getPreferenceEditObject().putBoolean(productId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        //region EJERCICIOS

        this.ejercicioName = getResources().getString(R.string.barra_m7_14);
        this.ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_14);
        this.ejercicioGif = "barra_m7_14.gif";
        this.ejercicioVideo = "kP3lsV51r_w";
        this.ejercicioNext = getResources().getString(R.string.man_m6_3);

        //endregion

        //region TEXTOS

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_09);
        ((TextView)findViewById(R.id.titulo)).setText(ejercicioName);

        //endregion

        //region GIF

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // If the asset cannot be opened, the IOException is ignored and the GIF view is left
        // without animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //endregion

        //region INFO EJERCICIO

        final String titulo = ejercicioName;
        // Final copies so the anonymous click listener below can capture them.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ((ImageView)findViewById(R.id.ejer12)).setImageResource(R.drawable.ic_tool_8);
        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Marks the timer paused before opening the detail screen, so it stops counting
                // while the user reads.
                isPaused = true;
                Intent intent = new Intent(MainActivity12.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //endregion

        //region PREF'S

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 35 seconds; the countdown length and the progress divisor below both derive
        // from it.
        duration = Integer.parseInt("35");

        //endregion

        //region INFO CLASES B

        ((ImageView)findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno4(MainActivity12.this);
            }
        });

        //endregion

        //region BANNERS

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides whether the banner is hidden or an ad is loaded; the
        // nested biyearly and yearly checks run only when monthly is set, and they set the same
        // GONE state.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else{
            setUpBottomBanner();
        }

        //endregion

        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resuming cancels the earlier timer and builds a new one from the last recorded
                // remaining time.
                long duration = timeRemaining;

                // Cancels the old timer first, so two timers never tick against the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The local duration declared above (milliseconds remaining) shadows the field, so
                // the field has to be reached through MainActivity12.this.
                countDownTimer = new CountDownTimer(duration, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Scales to a 0–100 value: with 35 seconds the divisor is 350, so
                            // 35000 ms gives 100 and 17500 ms gives 50.
                            int progress = (int) (millisUntilFinished / (MainActivity12.this.duration * 10));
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
                };

                countDownTimer.start();

                // Voice cues are on unless the "voz" preference has been set to false.
                if (sharedPref.getBoolean("voz", true)){
                    String textoVoz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textoVoz);
                }
            }
        });

        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)){
                    String textoVoz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textoVoz);
                }
                isPaused = true;
            }
        });

        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the timer stops and onStop does not arrange a resume after
                // the screen is left.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textoVoz = getResources().getString(R.string.pausa);
                    String textovoz = ejercicioName;
                    ttsManager.initQueue(textoVoz + textovoz);
                }

                Intent intent = new Intent(MainActivity12.this, Pause_12.class);
                startActivity(intent);
                // Passing 0 for both animations switches screens with no transition.
                overridePendingTransition(0, 0); //transición
                finish();
            }
        });

        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set before moving forward for the same reason as the left button.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textoVoz = getResources().getString(R.string.pausa);
                    String textovoz = ejercicioNext;
                    ttsManager.initQueue(textoVoz + textovoz);
                }

                Intent intent = new Intent(MainActivity12.this, Pause_13.class);
                startActivity(intent);
                overridePendingTransition(0, 0); //transición
                finish();
            }
        });


        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog only opens; the timer stays paused until the continue button is
                // pressed, whichever dialog button is used.
                new DialogCerrarRutina(MainActivity12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }});

        //region COMPARTIR RUTINA

        ((ImageView)findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares the app's store link as plain text through the system chooser.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        //endregion

        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Rotated half a turn, so the bar's fill shrinks from the opposite end as progress falls.
        progressBar.setRotation(180f);
        textView = (TextView) findViewById(R.id.timer);
        // Created after the listeners are registered; they use it only when clicked, which cannot
        // happen before onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        //SEGMENTO DE TIEMPO DEL ENTRENO
        long durationactivity = (duration*1000); //(1000)->1segundo

        // The first run uses the full 35 × 1000 = 35000 ms with a 100 ms interval; its tick and
        // finish logic is the same as in the resume timer.
        countDownTimer = new CountDownTimer(durationactivity, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {

                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Here duration is the field (seconds), giving the same 0–100 scale as the
                    // resume timer.
                    int progress = (int) (millisUntilFinished / (duration * 10));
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
        };

        // Starts right away, so the exercise counts down as soon as the screen is created.
        countDownTimer.start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared before the click, so one stop leads to one resume; performClick runs
        // the continue logic from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is saved for resume; a paused or canceled one stays as it is
        // when the screen comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave the screen; it pauses and asks through the close dialog instead.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(MainActivity12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    //region TIMER
    private void onCountdownFinish() {
        // Clears the bar before moving on to the next screen.
        progressBar.setProgress(0);
        // The whistle plays unless the "pito" preference has been set to false.
        if (sharedPref.getBoolean("pito", true)){
            SoundPool.playWhistle(getApplicationContext());
        }
        // Announces the pause word followed by the next exercise's name, as the right button does.
        if (sharedPref.getBoolean("voz", true)) {
            String textoVoz = getResources().getString(R.string.pausa);
            String textovoz = ejercicioNext;
            ttsManager.initQueue(textoVoz + textovoz);
        }
        // Reaching zero moves forward to Pause_13 and finishes this screen, like the right button.
        Intent intent = new Intent(MainActivity12.this, Pause_13.class);
        startActivity(intent);
        overridePendingTransition(0, 0); //transición
        finish();
    }
    //endregion

    //region FULLDIALOGO VOLVER

    private class DialogCerrarRutina{
        /**
         * Builds and shows the dialog inside the constructor, so creating an instance is enough to
         * display it.
         */
        private DialogCerrarRutina(Context context){

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it too, leaving the exercise paused.
            dialog.setCancelable(true);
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

            // The only dialog choice that leaves: it marks the timer canceled and opens
            // Clase13ActivityEntreno11, then finishes this screen.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCanceled = true;
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno11.class));
                    dialog.dismiss();
                    finish();
                }
            });

            // Only dismisses; resuming still needs the continue button.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    //endregion

    //region BANNER
    private void setUpBottomBanner() {
        // Called only when the monthly subscription flag is false.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();


        // The listener's callbacks are empty, so ad load and close events cause no further action.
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
     * The banner calls here and below are null-guarded, although onCreate assigns the view whether
     * or not an ad is loaded.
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

    /**
     * Releases the banner's resources when the screen is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

//endregion

}
