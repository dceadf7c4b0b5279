/*
 * Shows a 70-second rest screen before a superset exercise. It loads the exercise's name,
 * description and animated GIF, and counts down with a text label and a progress bar. Every button
 * and each timer tick share two flags, isPaused and isCanceled. A tick that sees either flag set
 * cancels its timer, and continue builds a fresh timer from timeRemaining, the last value an
 * active tick recorded. When a countdown finishes, it can play a whistle and speak the exercise
 * name, then opens MainActivity5 and closes this screen with finishAffinity; onStop and onStart
 * pause and resume a running countdown.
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_2.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_2.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity {

    /**
     * Rest length in seconds, set in onCreate; it also sets the divisor in the progress-bar
     * formula, so changing it rescales both the timer and the bar.
     */
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    private AdView mBottomBanner;
    /**
     * Registered as a test device in the ad request that setUpBottomBanner builds.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;

    /**
     * Spoken only when the left arrow returns to MainActivity4, while ejercicioName is spoken on
     * finish or on the right arrow.
     */
    String ejercicio0Name;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private TTSManager ttsManager = null;

    /**
     * Set by the info, share, close, pause and back actions and by onStop; only the continue
     * button clears it.
     */
    private boolean isPaused = false;

    private boolean isCanceled = false; // bandera para indicar si el cronómetro ha sido cancelado

    /**
     * Milliseconds left as of the last tick that ran while neither flag was set; continue restarts
     * the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Marks a countdown that onStop interrupted while it was running, so onStart can restart it.
     */
    private boolean resumeOnStart = false;

    /**
     * Subscription flags live in this file, separate from the default preferences that hold the
     * whistle and voice settings.
     */
    public static final String PREF_FILE= "MyPrfDB";

    private SharedPreferences getPreferenceObject(){
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences
                (PREF_FILE,0);
    }

    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref=
                getApplicationContext().getSharedPreferences
                        (PREF_FILE,0);

        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key){
        // A key that was never stored reads as false, so the user counts as not subscribed.
        return getPreferenceObject().getBoolean(key,false);
    }

    public void saveSubscribeItemValueToPref(String key,boolean value){
        SharedPreferences.Editor editor=getPreferenceEditObject();
        editor.putBoolean(key, value);
        // commit writes synchronously before returning.
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        // Strings for the exercise shown here come from resources; the GIF file name is an asset
        // path and the video value is passed on to DetailActCls.
        ejercicio0Name = getResources().getString(R.string.barra_m9_6);
        ejercicioName = getResources().getString(R.string.barra_m9_1);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m9_1);
        ejercicioGif = "barra_m9_1.gif";
        ejercicioVideo = "BcYNMC6P5To";


        TextView TextoEjercicioName = findViewById(R.id.titulo);
        TextoEjercicioName.setText(ejercicioName);


        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory; if opening or reading throws IOException, the
            // GIF view gets no bytes and setup carries on.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}


        ImageView ejer5 = findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colour with the red tint.
        ejer5.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo),
                PorterDuff.Mode.SRC_IN);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_06);


        // Final copies so the anonymous click listener can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout detailAct = findViewById(R.id.info);
        detailAct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The countdown is paused before DetailActCls opens; because isPaused is already
                // true when onStop runs, resumeOnStart stays false, and on return the countdown
                // waits for the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent myIntent = new Intent(Pause_5.this, DetailActCls.class);
                myIntent.putExtra("titulo", titulo);
                myIntent.putExtra("desc", desc);
                myIntent.putExtra("gif", gif);
                myIntent.putExtra("video", video);
                Pause_5.this.startActivity(myIntent);
            }
        });


        //***********************************banner*********************************
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner is hidden if any one of the three subscription flags is true; otherwise an ad
        // is requested.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }


        TextView textViewPausa = findViewById(R.id.textPausa);
        textViewPausa.setText(R.string.preparate);

        // Holds the "pito" (whistle) and "voz" (voice) switches, both read with a default of true
        // when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("70");
        progressBar = findViewById(R.id.progressBar);
        // Rotated by 180 degrees so the bar is drawn from the opposite end as the remaining time
        // shrinks.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        //inicializar para poder texto a voz
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 70 × 1000 = 70000 ms for the first countdown.
        long millisInFuture = duration * 1000;

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Paused first so the countdown does not run while the dialog is open.
                new DialogInfoSuperSet(Pause_5.this);
            }
        });
        // Ticks every 100 ms; each tick either updates the display or, if paused or canceled,
        // calls cancel on this timer.
        countDownTimer = new CountDownTimer(millisInFuture,100){
            @Override
            public void onTick(long l) {
                if (!isPaused && !isCanceled){
                    // Whole seconds left, truncated: 69950 ms shows "69".
                    textView.setText(String.valueOf(l/1000));
                    // Divides by duration × 10 = 700, giving a 0–100 share of time left: 70000 →
                    // 100, 35000 → 50, 699 → 0.
                    int value = (int) (l / (duration*10));
                    progressBar.setProgress(value);

                    // Saved only on active ticks, so a pause keeps the value from the last visible
                    // update.
                    timeRemaining = l;
                }else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Both cues are optional. The next screen opens without an animation, and
                // finishAffinity closes this activity together with the activities below it in the
                // task that share its affinity.
                if(sharedPref.getBoolean("pito",true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz",true)){
                    String ejercicioSiguiente = ejercicioName;
                    ttsManager.initQueue(ejercicioSiguiente);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_5.this,MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finishAffinity();
            }
        }.start();

        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown and the countdown paused; dismissing the dialog does not
                // resume it.
                new DialogCerrarRutina(Pause_5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView buttonComparte = findViewById(R.id.buttonShare);
        buttonComparte.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends a plain-text message through the system chooser, with the countdown paused
                // while the user is away.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });


        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(sharedPref.getBoolean("voz",true)){
                    // Speaks the sn_weiter string, also when onStart triggers this button.
                    String idioma = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(idioma);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Snapshot of the time left; the new timer counts down from here rather than from
                // 70 seconds.
                long tiempo = timeRemaining;
                // New timer with the same tick logic, starting from the saved remaining time. The
                // old timer is cancelled first.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the timer in onCreate, so any change must be made
                // in both places.
                countDownTimer = new CountDownTimer(tiempo,100){
                    @Override
                    public void onTick(long l) {
                        if (!isPaused && !isCanceled){
                            textView.setText(String.valueOf(l/1000));
                            int value = (int) (l / (duration*10));
                            progressBar.setProgress(value);

                            timeRemaining = l;
                        }else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if(sharedPref.getBoolean("pito",true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioSiguiente = ejercicioName;
                            ttsManager.initQueue(ejercicioSiguiente);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_5.this,MainActivity5.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });


        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sets the flag only; the timer itself is canceled by its next tick, at most about
                // 100 ms later.
                isPaused = true;
                if(sharedPref.getBoolean("voz",true)){
                    String pausa = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(pausa);
                }
            }
        });


        ImageView buttonPrevious = findViewById(R.id.left);
        buttonPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // isCanceled keeps any tick still pending from updating the view and makes it
                // cancel its timer.
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String ejercicioSiguiente = ejercicio0Name;
                    ttsManager.initQueue(ejercicioSiguiente);
                }
                Intent intent = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // Unlike the finished countdown, the arrows close only this activity with finish.
                finish();
            }
        });


        ImageView buttonSiguiente = findViewById(R.id.right);
        buttonSiguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Skips the rest of the countdown, speaking and opening the same next screen that
                // onFinish would.
                isCanceled = true;
                if (sharedPref.getBoolean("voz",true)) {
                    String ejercicioSiguiente = ejercicioName;
                    ttsManager.initQueue(ejercicioSiguiente);
                }
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts whenever the screen becomes visible, even while the countdown is
        // paused. A countdown that onStop paused is resumed here through continue.
        gifImageView.startAnimation();
        // Cleared before the click so the resume happens only once; the click runs the full
        // continue path, including the spoken cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // A countdown that is already paused or canceled is left alone, so it stays paused when
        // the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Canceled directly because no tick runs while stopped; the time left stays in
            // timeRemaining.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the close-routine dialog instead of leaving, and pauses the countdown as the
        // close button does.
        new DialogCerrarRutina(Pause_5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Building an instance is enough to show the dialog, since the constructor sets it up and
     * calls show; no reference needs to be kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap dismisses it and leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                // Closing or continuing only dismisses the dialog; the user must press the
                // screen's continue button to restart the countdown.
                dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the countdown canceled so a pending tick stops its timer, then leaves
                    // for Clase6ActivityNivel_2.
                    isCanceled = true;
                    Pause_5.this.finish();
                    startActivity(new Intent(getApplicationContext(),
                            Clase6ActivityNivel_2.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /*CARGAR EL ANUNCIO DEL BANNER INFERIOR*/
    private void  setUpBottomBanner(){
        // Built only for users with no active subscription flag, as checked in onCreate.
        final AdRequest adRequest5 = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest5);
        // Both callbacks are empty, so loading and closing an ad change nothing on this screen.
        mBottomBanner.setAdListener(new AdListener(){
            public void onAdLoaded(){

            }
            public void onAdClosed(){

            }
        });

    }
    @Override
    public void onResume() {
        super.onResume();
        // Passes the activity's lifecycle on to the banner so it can resume, pause and release its
        // ad work along with the screen.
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
