/*
 * Runs a 70-second rest countdown between two workout exercises and then opens MainActivity9.
 * While it counts, the screen shows the next exercise's title, animated GIF and a progress bar.
 * The buttons, the dialogs and onStop only set isPaused or isCanceled, and the running timer
 * cancels itself on its next tick, while timeRemaining keeps the last ticked value. The continue
 * button, which onStart also clicks after a stop, builds a fresh timer from timeRemaining. The
 * "pito" and "voz" flags in the default preferences control the whistle and speech, and a banner
 * ad is requested unless a subscription flag is stored.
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_2.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_2.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_9 extends AppCompatActivity {

    /**
     * Countdown length in seconds, and also the base of the divisor that turns remaining
     * milliseconds into a progress value from 100 down to 0.
     */
    private int duration;
    /**
     * Set by every control that should halt the countdown and checked on each tick; only the
     * continue button clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen or closing the routine, so the next tick cancels the
     * timer and onStop does not arrange a resume.
     */
    private boolean isCanceled = false;

    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Milliseconds left as of the last running tick; the continue button restarts from here, so it
     * stays 0 until the first tick has run.
     */
    private long timeRemaining = 0;
    /**
     * Replaced by the continue button, so later cancel calls reach the newest timer.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set in onStop only when the countdown was running, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;

    /**
     * ejercicio0Name is the exercise before this rest and is spoken when going back; the other
     * values describe the coming exercise and are passed to the detail screen.
     */
    String ejercicioName, ejercicioDesc,ejercicioGif, ejercicioVideo, ejercicio0Name;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Store for subscription flags keyed by SKU name, separate from the default preferences that
     * hold the sound and voice settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is the private mode, and the application context makes every caller open the same
        // named store.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String skuName) {
        // An SKU that was never saved reads as false, so a fresh install requests the ad.
        return getPreferenceObject().getBoolean(skuName, false);
    }

    public void saveSubscribeItemValueToPref(String skuName, boolean value) {
        // commit writes synchronously, so the flag is stored before this method returns.
        getPreferenceEditObject().putBoolean(skuName, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        ejercicio0Name = getResources().getString(R.string.man_m9_5);
        ejercicioName = getResources().getString(R.string.man_m9_8);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m9_8);
        ejercicioGif = "man_m9_8.gif";
        ejercicioVideo = "mHP-xpV4-7M";

        // Set name of exercice next
        final TextView nameEjercicio = findViewById(R.id.titulo);
        nameEjercicio.setText(ejercicioName);

        // set GIF
        gifImageView = findViewById(R.id.gifImageView);
        // GifImageView takes a byte array, so the whole asset is read into memory; if opening or
        // reading fails, the IOException is swallowed and the screen carries on without animation.
        try {
            InputStream inputStream1 = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream1);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }catch (IOException ex){
        }

        //set rutina icono
        final ImageView iconRutina = findViewById(R.id.ejer9);
        iconRutina.setImageResource(R.drawable.ic_ejercicios);
        iconRutina.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //set imagen de clases de rutina
        final ImageView imageRutinaClase = findViewById(R.id.image);
        imageRutinaClase.setImageResource(R.drawable.clases_b_06);

        // get dialog information
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout infoRutina = findViewById(R.id.info);
        infoRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the detail screen pauses the countdown; because isPaused is already true
                // when onStop runs, nothing resumes it on return until continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_9.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Admob
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is hidden only when the monthly flag is set, and the biyearly and yearly
        // checks run only inside that branch; with the monthly flag unset, an ad is requested.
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

        // texto de inicio
        TextView textInicio = findViewById(R.id.textPausa);
        textInicio.setText(R.string.preparate);

        // set preferue
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // init contador
        duration = Integer.parseInt("70");
        progressBar = findViewById(R.id.progressBar);
        // Turning the bar by 180 degrees draws it end to end reversed as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // init texto a voz
        ttsManager = new TTSManager();
        // Initialised here, before any button or finish callback can queue speech.
        ttsManager.init(this);

        // 70 * 1000 = 70000 ms, computed as an int and widened to long.
        final long milisegundos = duration * 1000;

        // Dialog information Super Set
        ImageView dialogBt = findViewById(R.id.buttonInfoClases);
        dialogBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The info dialog leaves the countdown paused; only the continue button restarts
                // it.
                isPaused = true;
                new DialogInfoSuperSet(Pause_9.this);

            }
        });

        // Ticks every 100 ms; a paused or cancelled state makes the tick cancel the timer, so a
        // pause takes effect within one tick and the display freezes at the last running tick.
        countDownTimer = new CountDownTimer(milisegundos, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {

                    // Whole seconds, truncated: 69950 ms shows "69".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // The divisor is duration * 10 = 700, so 70000 ms gives 100, 35000 gives 50
                    // and 699 gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Both flags default to true when never set, so the whistle and speech stay on
                // until turned off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those beneath it in the task with the
                // same affinity, so going back from MainActivity9 does not return to this rest
                // screen.
                finishAffinity();
            }
        };
        countDownTimer.start();

        // Cerrar rutina dialogo
        ImageView dialogCloseRutina = findViewById(R.id.buttonClose);
        dialogCloseRutina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close dialog's own continue button only dismisses it, so the countdown stays
                // paused until the screen's continue button is pressed.
                new DialogCerrarRutina(Pause_9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Share rutina dialogo
        ImageView shareButton = findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown first; the plain-text send goes through a chooser
                // titled "Share with".
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String message = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, message);
                sendIntent.setType("text/plain");
                String title = "Share with";
                Intent chooser = Intent.createChooser(sendIntent, title);
                startActivity(chooser);
            }
        });

        // continue click
        ImageView continueButton = findViewById(R.id.continuar);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String snResumen = getResources().getString(R.string.sn_weiter);
                    // Speaks a resume phrase before the timer restarts.
                    ttsManager.initQueue(snResumen);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    // Cancels the old timer before replacing it, so the old timer does not keep
                    // ticking alongside the new one.
                    countDownTimer.cancel();
                }
                // Restarts from the saved time: paused at 42300 ms, the new timer runs 42300 ms
                // and progress continues from 42300 / 700 = 60.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Like the first timer, this finish plays the whistle and speaks the name
                        // as "pito" and "voz" say.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejercicioName);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pauseButton = findViewById(R.id.pausa);
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set here; the running timer cancels itself on its next tick.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String snPauseRutina = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(snPauseRutina);
                }
            }
        });

        ImageView leftButton = findViewById(R.id.left);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // isCanceled stops the timer and keeps onStop from scheduling a resume; finish,
                // unlike the timer's finishAffinity, leaves earlier activities in the back stack.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicio0Name);
                }
                Intent intent = new Intent(Pause_9.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        ImageView rightButton = findViewById(R.id.right);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown and opens the next exercise at once, with speech
                // but no whistle.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }
                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

    }

    @Override
    protected void onStart (){
        super.onStart ();
        // Restarts the GIF whenever the screen becomes visible, including on return from the
        // detail or share screens while the countdown is still paused.
        gifImageView.startAnimation();
        // Resumes only a countdown that onStop interrupted; performClick runs the continue
        // listener, so its resume phrase is spoken as well.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop (){
        super.onStop ();
        // Only a running countdown is cancelled and marked for resume; a countdown that was
        // already paused stays paused after the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the close dialog and pauses instead of leaving the screen.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Dialog cerrar rutina
    private class DialogCerrarRutina {
        /**
         * Building an instance creates and shows the dialog; callers keep no reference to the
         * object.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a touch outside dismisses the dialog, just as its close and continue buttons
            // do, and all of these leave the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            //Al presionar en Button salir, cierra la actividad y regresa a la ventana anterior
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled makes any pending tick cancel the timer before this activity
                    // finishes and the class screen opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6ActivityNivel_2.class));
                }
            });

            // Al presionar continuar
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // Request Ad for BottomBanner
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so loading or closing an ad changes nothing on this screen.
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
        // The banner follows the activity lifecycle here and in onPause and onDestroy, even when
        // it was hidden for subscribers and never loaded.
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
