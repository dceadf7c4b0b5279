/*
 * Runs one timed exercise of a giant-set workout: it shows the exercise title, a looping GIF from
 * assets and a 35-second countdown, drawn as seconds text and a progress bar, and it speaks cues
 * through TTSManager when the "voz" setting allows. The fields isPaused, isCanceled and
 * timeRemaining are shared by every button listener, the lifecycle callbacks and the
 * CountDownTimer callbacks. The timer is never paused in place: the controls only set flags, a
 * running timer cancels itself on its next tick, and Continue starts a fresh timer from
 * timeRemaining. Going back opens Pause_12, while skipping or finishing the countdown opens
 * Pause_13, and this screen then closes.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.Clase13ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_6.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity {

    /**
     * Length of the exercise in whole seconds, set in onCreate. It gives the first timer's length
     * and is also the divisor that turns remaining milliseconds into progress.
     */
    private int duration;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the exercise; each onTick checks it and cancels its
     * timer, so the countdown stops within about one 100 ms tick.
     */
    private boolean isPaused = false;
    /**
     * Marks that the exercise has been left on purpose; onStop uses it to tell a left screen from
     * one that should resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused; Continue restarts from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when a running countdown was interrupted, so that the next onStart
     * resumes it.
     */
    private boolean resumeOnStart = false;
    /**
     * Default preferences that hold the "voz" and "pito" switches; these are separate from the
     * PREF_FILE store used for subscription flags.
     */
    private SharedPreferences sharedPref;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;
    private AdView mBottomBanner;

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
        return pref.edit();
    }

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
    }

    //method to get the value of a item from preference
    public boolean getSubscribeItemValueFromPref(String item) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(item, false);
    }

    //method to save the subscribed product id to preference
    public void saveSubscribeItemValueToPref(String item, boolean isSubscribe) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(item, isSubscribe).commit();
    }

    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Passed to the ad request as its test device identifier.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicioName = getResources().getString(R.string.barra_m9_4);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m9_4);
        // The file name is an asset path opened below and also passed to the detail screen; the
        // video value only travels in that intent.
        ejercicioGif ="barra_m9_4.gif";
        ejercicioVideo = "qIvyeeHmMRQ";
        ejercicioNext = getResources().getString(R.string.barra_m9_2);

        // These copies are captured by the info listener, which passes them to DetailActCls as the
        // extras "titulo", "desc", "gif" and "video".
        String titulo = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);
        TextView ejercicio = (TextView) findViewById(R.id.titulo);
        ejercicio.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView); // Gif View cargado e iniciado

        try {
            // If the asset cannot be read, the exception is swallowed and the GIF view stays
            // without animation, while the rest of the screen still works.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));

            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ignored) {
        }

        ImageView ejer = (ImageView) findViewById (R.id.ejer12);
        ejer.setImageResource(R.drawable.ic_tool_8);

        // Opening details only sets isPaused, so the countdown stops on its next tick and waits
        // for Continue after the user returns.
        final LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick (View v){
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity12.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The string "35" parses to 35, so the first timer runs for 35 000 ms.
        String seconds = "35";
        duration = Integer.parseInt(seconds);

        final ImageView buttonInfo = (ImageView) findViewById (R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick (View v){
                gifImageView.stopAnimation();
                isPaused = true;
                // The info dialog pauses the exercise the same way; dismissing it does not resume
                // the countdown.
                new DialogInfoGiantSet(MainActivity12.this);
            }
        });

        //**************ADS BANNER BOTTOM*******************
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        //check if subscribed or not. If not then show ad
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) { //check for monthly subscription
            //hide ad
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) { //check for biyearly subscription
            //hide ad
            mBottomBanner.setVisibility(View.GONE);
        } else if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) { //check for yearly subscription
            //hide ad
            mBottomBanner.setVisibility(View.GONE);
        } else { //start loading ad
            setUpBottomBanner();
        }
        //**************ADS BANNER BOTTOM*******************


        // Establecer el botón continuar
        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        // Resumes the exercise: it clears both flags before the new timer starts, because a timer
        // whose first tick still saw isPaused would cancel itself at once.
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long remaining = timeRemaining;

                // Starts a new timer from the last saved remaining time, after cancelling the
                // paused one; a cancelled timer cannot be restarted.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer's onTick and onFinish do the same work as the first timer's, so a
                // resumed countdown behaves like a fresh one, only shorter.
                countDownTimer = new CountDownTimer(remaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            this.cancel();
                        } else {
                            // Integer division truncates, so 34 999 ms shows as "34".
                            String v = String.valueOf(millisUntilFinished / 1000);
                            textView.setText(v);
                            // Actualiza progressBar
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Guarda el tiempo restante
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // Solo si la voz está activada
                if (sharedPref.getBoolean("voz", true)) {
                    String cont = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(cont);
                }
            }
        });
        // Establecer el botón pausar
        final ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // Pause only sets the flag; the running timer cancels itself on its next tick and keeps
        // timeRemaining from the tick before.
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Solo si la voz está activada
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
                isPaused = true;
            }
        });
        // Establecer el botón anterior
        final ImageView left = (ImageView) findViewById(R.id.left);
        // Sets both flags so the timer stops and onStop does not arm a resume, then opens Pause_12
        // with no transition animation and closes this screen.
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                // Anunciar el ejercicio actual si la voz está activada
                if (sharedPref.getBoolean("voz", true)) {
                    String g = getResources().getString(R.string.pausa);
                    String e = ejercicioName;
                    ttsManager.initQueue(g + e);
                }
                Intent intent = new Intent(MainActivity12.this, Pause_12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        // Set the skip button
        final ImageView skip = (ImageView) findViewById(R.id.right);
        // Works like the previous button but announces the next exercise and opens Pause_13, the
        // same screen reached when the countdown finishes.
        skip.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                // Announce the next exercise if voice is enabled
                if (sharedPref.getBoolean("voz", true)) {
                    String g = getResources().getString(R.string.pausa);
                    String n = ejercicioNext;
                    ttsManager.initQueue(g + n);
                }
                Intent intent = new Intent(MainActivity12.this, Pause_13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        // End Training Competely
        final ImageView buttonClose = (ImageView) findViewById (R.id.buttonClose);
        // Shows the exit dialog and pauses the exercise; closing the dialog without leaving keeps
        // the exercise paused until Continue.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick (View v){
                new DialogCerrarRutina(MainActivity12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        // Share App
        final ImageView buttonShare = (ImageView) findViewById (R.id.buttonShare);
        // Pauses the exercise and offers a plain-text share of the app's store page through the
        // system chooser.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick (View v){
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String link = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, link);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turning the bar by 180 degrees makes it shrink from the opposite end as progress drops.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // The speech helper is created only here, after the listeners are set, and those listeners
        // reach it only on clicks that come after onCreate returns.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 35 × 1000 gives 35 000 ms, ticked every 100 ms.
        long millisInFuture = duration * 1000; // this time is in milliseconds
        long countDownInterval = 100; // this time is in milliseconds
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    this.cancel();
                } else {
                    String v = String.valueOf(millisUntilFinished / 1000);
                    textView.setText(v);
                    // Actualiza progressBar
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Guarda el tiempo restante
                    timeRemaining = millisUntilFinished;
                }
            }
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
    }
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
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(MainActivity12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Runs from either timer's onFinish: it clears the bar, plays the whistle when "pito" is on
     * (default on), announces the next exercise and moves on to Pause_13.
     */
    private void onCountdownFinish() {
        // Actualiza progressBar
        progressBar.setProgress(0);
        // Confirmar un pitido cuando la cuenta atrás se haya completado
        if (sharedPref.getBoolean("pito", true))
            SoundPool.playWhistle(getApplicationContext());
        if (sharedPref.getBoolean("voz", true)) {
            String g = getResources().getString(R.string.pausa);
            String n = ejercicioNext;
            ttsManager.initQueue(g + n);
        }
        startActivity(new Intent(this, Pause_13.class));
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds and shows the exit dialog in its constructor, so creating an instance is enough; it
     * needs the enclosing activity's fields and methods.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Both the close icon and the continue button only dismiss the dialog, leaving the
            // exercise paused.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            // Sets isCanceled so that onStop arms no resume, then opens the workout list and
            // closes this screen.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    isCanceled=true;
                    // Vuelve a la lista del entrenamiento
                    Intent intent = new Intent(getApplicationContext(), Clase13ActivityEntreno6.class);
                    startActivity(intent);
                    dialog.dismiss();
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    //*****************ADS Methods****************
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        // The listener is attached after loadAd is called, and both of its callbacks do nothing.
        mBottomBanner.setAdListener(new AdListener() {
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
    //****************ADS Methods*********************
}
