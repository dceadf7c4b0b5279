/*
 * Runs one timed exercise screen of a workout sequence. It shows an animated GIF from the assets,
 * counts down 20 seconds with a text readout and a progress bar, and when time runs out it plays
 * an optional whistle and spoken cue before replacing itself with P7. Pausing works through the
 * shared isPaused and isCanceled flags: each timer tick checks them and cancels its own timer when
 * either is set, while timeRemaining keeps the last ticked value so the start button can build a
 * new timer from it. The left and right buttons jump to P6 or P7, and the close button and back
 * key open a confirmation dialog. onStop and onStart stop and later resume a running countdown,
 * and subscription flags in a private preferences file decide whether the bottom ad banner is
 * hidden or loaded.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent3.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent3.Clase6Nivel3Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent3.DialogInfoClases6Nivel3Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent3.p.P6;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n3.Ent3.p.P7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M6 extends AppCompatActivity {

    private SharedPreferences sharedPref;

    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Set true by the pause, info, detail, share, close and navigation controls; a tick that sees
     * it true cancels its timer instead of updating the views.
     */
    private boolean isPaused = false;
    /**
     * Set only when the screen is being left, through navigation or the exit dialog; only the
     * start button clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused; the start button restarts
     * the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was actually running, so onStart resumes just that
     * case.
     */
    private boolean resumeOnStart = false;
    /**
     * Exercise length in seconds; the first timer runs duration * 1000 ms, and the progress math
     * divides by duration * 10.
     */
    private int duration;

    private GifImageView gifImageView;

    String ejercicioName ;
    String ejercicioDesc ;
    String ejercicioGif ;
    String ejercicioVideo ;
    String ejercicioNext;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private AdView mBottomBanner;

    /**
     * Private preferences file that holds the subscription flags, separate from the default
     * preferences used for the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any option that was never saved.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeOptions) {
        return getPreferenceObject().getBoolean(subscribeOptions, false);
    }

    public void saveSubscribeItemValueToPref(String subscribeOption, boolean isSubscribed) {
        // commit writes synchronously, so the flag is stored by the time this returns.
        getPreferenceEditObject().putBoolean(subscribeOption, isSubscribed).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses before opening the info dialog; the next timer tick then cancels the
                // countdown.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases6Nivel3Entreno3 dialog = new DialogInfoClases6Nivel3Entreno3(M6.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z73);
        ejercicioDesc = getResources().getString(R.string.Desc_z73);
        ejercicioGif = "z73.gif";
        ejercicioVideo = "CfPpScpPQVc";

        ejercicioNext = getResources().getString(R.string.z102);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        byte[] bytes = new byte[0];
        try {
            // Reads the whole GIF asset into memory for GifImageView; if the asset cannot be
            // opened, the empty catch leaves the view without animation and the rest of the screen
            // still works.
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e){

        }

        // Final copies so that the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ImageView imageGif = findViewById(R.id.ejer6);
        imageGif.setImageResource(R.drawable.ic_tool_8);

        LinearLayout info2 = findViewById(R.id.info);
        info2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // isPaused is already true when onStop runs, so the countdown does not auto-resume
                // on return from the detail screen; the user must press start.
                isPaused = true;
                Intent i = new Intent(M6.this, DetailActCls.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        // Default preferences hold the voice ("voz") and whistle ("pito") toggles, each read with
        // a default of true.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String asientosString = "20";
        // Parsed from a fixed string, so duration is 20 and the first countdown lasts 20000 ms.
        duration = Integer.parseInt(asientosString);

        mBottomBanner = (AdView) this.findViewById(R.id.av_bottom_banner);

        // When the monthly flag is set, the banner is hidden and no ad is requested; otherwise
        // setUpBottomBanner loads one. The biyearly and yearly flags are only read when the
        // monthly flag is true.
        boolean monthSubscribed = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (monthSubscribed) {
            mBottomBanner.setVisibility(View.GONE);
            boolean biyearSubscribed = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (biyearSubscribed){
                mBottomBanner.setVisibility(View.GONE);
                boolean yearSubscribed = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (yearSubscribed){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        ImageView start = findViewById(R.id.continuar);
        // Iniciar el temporizador al hacer clic en el botón
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The earlier timer was cancelled on its first paused tick, so a new one is built
                // from the saved remaining time.
                long remainingTime = timeRemaining; // Guardar la cantidad de tiempo restante
                // Iniciar el temporizador con el tiempo restante
                if (countDownTimer != null) {
                    // Cancelling any existing timer first keeps two timers from ticking against
                    // the same views.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Actualizar la vista con el tiempo restante
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Actualizar el progreso del ProgressBar
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Guardar la cantidad de tiempo restante
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancelar el temporizador si se hace clic en el botón de pausa o se cancela la actividad
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // Speaks the continue phrase only when the voice setting is on.
                if (sharedPref.getBoolean("voz",true)){
                    String continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }

            }
        });

        // Establecer el listener para el botón de pausa
        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz",true)){
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
                // Only sets the flag; the running timer stops on its next tick, within about 100
                // ms, and keeps the last timeRemaining.
                isPaused = true;
            }
        });

        ImageView prev = findViewById(R.id.left);
        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Both flags are set so that any tick still pending before the screen finishes
                // cancels the timer rather than writing to the views.
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)){
                    String anterior = getResources().getString(R.string.pausa);
                    // The spoken cue is the pausa string followed directly by the current exercise
                    // name, with no separator added here.
                    anterior += ejercicioName;
                    ttsManager.initQueue(anterior);
                }
                Intent i = new Intent (M6.this, P6.class);
                startActivity(i);

                // Zero transition animations make the swap to the neighbouring exercise instant,
                // and finish removes this screen so it does not stay in the back stack.
                M6.this.overridePendingTransition(0, 0);
                M6.this.finish();
            }
        });

        ImageView next = findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)){
                    String siguiente = getResources().getString(R.string.pausa);
                    // Unlike the left button, this cue announces the next exercise's name.
                    siguiente += ejercicioNext;
                    ttsManager.initQueue(siguiente);
                }
                Intent i = new Intent (M6.this, P7.class);
                startActivity(i);

                M6.this.overridePendingTransition(0, 0);
                M6.this.finish();
            }
        });

        ImageView back = findViewById(R.id.buttonClose);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Constructing the dialog shows it; the countdown stays paused until the start
                // button is pressed, even if the dialog is dismissed.
                DialogCerrarRutina dialog = new DialogCerrarRutina(M6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares this plain text through the system chooser.
                String textToSend = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent myIntent = new Intent(Intent.ACTION_SEND);
                myIntent.setType("text/plain");
                myIntent.putExtra(Intent.EXTRA_TEXT, textToSend);
                startActivity(Intent.createChooser(myIntent, "Share with"));
            }
        });

        // Obtener referencias a la ProgressBar y el TextView
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar is drawn mirrored while its progress falls toward 0.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        // The TTS manager is created after the listeners above are set, but clicks only arrive
        // after onCreate returns, so it is ready when they use it.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Iniciar el temporizador por primera vez
        long millisInFuture = (duration * 1000);
        // First run: 20 * 1000 = 20000 ms, ticking every 100 ms with the same pause logic as the
        // start button's timer.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Actualizar la vista con el tiempo restante
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Actualizar el progreso del ProgressBar
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Guardar la cantidad de tiempo restante
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelar el temporizador si se hace clic en el botón de pausa o se cancela la actividad
                    cancel();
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
        // Restarts the GIF whenever the screen becomes visible, even if the countdown is paused.
        gifImageView.startAnimation();
        // Resumes only a countdown that onStop interrupted, by replaying the start button's click,
        // which rebuilds the timer from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown the user paused is left paused; only a running one is flagged to resume.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly instead of waiting for a tick, since the screen is no longer
            // visible.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key does not leave the screen; like the close button, it pauses the countdown
        // and asks for confirmation.
        DialogCerrarRutina dialog = new DialogCerrarRutina(M6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Este método se llama cuando la cuenta regresiva finaliza
    private void onCountdownFinish() {
        // Clears the bar, since the last tick may have left it slightly above 0.
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito",true)){
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz",true)){
            String siguiente = getResources().getString(R.string.pausa);
            siguiente += ejercicioNext;
            ttsManager.initQueue(siguiente);
        }
        // Moves on to P7, the same target as the right button.
        Intent i = new Intent (M6.this, P7.class);
        startActivity(i);

        M6.this.overridePendingTransition(0, 0);
        M6.this.finish();
    }

    /**
     * Builds and shows the exit confirmation as soon as it is constructed; the instance itself
     * holds no state.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context c) {

            final Dialog dialog = new Dialog(c);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key or a tap outside the dialog also dismisses it and leaves
            // the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView Exit = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            Exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isCanceled = true;
                    // finishAffinity closes this screen and the activities below it in the same
                    // task, and then the workout's overview screen is started fresh.
                    finishAffinity();
                    Intent i = new Intent(getApplicationContext(), Clase6Nivel3Entreno3.class);
                    startActivity(i);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Only dismisses the dialog; the countdown stays paused until the start button
                    // is used.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // Builds a request that registers DEVICE_ID as a test device before loading the banner.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so load and close events have no effect here.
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
        // Forwards the activity's resume to the banner; the null check covers the case where the
        // banner view was not found.
        if (mBottomBanner!=null){
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the banner together with the activity.
        if (mBottomBanner!=null){
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the banner when the activity is destroyed.
        if (mBottomBanner!=null){
            mBottomBanner.destroy();
        }
    }
}
