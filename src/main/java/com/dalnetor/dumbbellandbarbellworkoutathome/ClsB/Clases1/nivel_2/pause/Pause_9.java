/*
 * Runs a 70-second rest countdown before the next exercise, showing that exercise's name and
 * looping GIF, with controls to pause, resume, skip forward or back, share, view details or quit.
 * State lives in isPaused, isCanceled and timeRemaining. Controls only set a flag; the timer's
 * next tick sees it and cancels itself, and resume builds a fresh timer from the remembered time.
 * onStop and onStart use resumeOnStart to pause and later resume a countdown that was running when
 * the screen was hidden. At the end it whistles and speaks per the user's settings and opens
 * MainActivity9. Subscribers to any of three plans get no banner.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.Clase1ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_9 extends AppCompatActivity {
    /**
     * Default preference store, read for the "pito" (whistle) and "voz" (speech) switches, both
     * treated as on when absent; subscription flags are kept apart in the PREF_FILE store.
     */
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by the pause, info, share, close and navigation controls. The timer's onTick checks it
     * and cancels itself, so a pause takes effect at the next tick rather than at once.
     */
    private boolean isPaused = false;
    /**
     * Marks that the screen is being left for another one (skip, previous exercise or quit). Like
     * isPaused, it stops the timer on its next tick, and onStop uses both flags to decide whether
     * a resume is owed.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the resume button restarts from
     * this value, so up to one 100 ms tick interval may be counted again.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the countdown was still running, so onStart resumes it; a countdown
     * the user had already paused stays paused after returning.
     */
    private boolean resumeOnStart = false;
    String ejercicioName;
    String ejercicioGif;
    String ejercicioDesc;
    String ejercicioVideo;
    private GifImageView gifImageView;


    /**
     * Name of the preferences file holding the subscription flags; it is opened with mode 0, which
     * is Context.MODE_PRIVATE.
     */
    public static final String PREF_FILE= "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any key never saved, so a user with no stored subscription flag is treated
     * as not subscribed and sees the banner.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        return getPreferenceObject().getBoolean(key,false);
    }

    /**
     * Uses commit, which writes synchronously, so a later read in this process sees the value.
     */
    public void saveSubscribeItemValueToPref(String key,boolean value){
        getPreferenceEditObject().putBoolean(key,value).commit();
    }



    /**
     * Spoken when moving back to the previous exercise screen.
     */
    String ejercicio0Name;

    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking portrait also keeps rotation from recreating the activity, which would run
        // onCreate again and start a new 70-second countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        /*region DESCRIPCION DEL EJERCICIO*/

        ejercicio0Name = getResources().getString(R.string.barra_m1_4);

        ejercicioName = getResources().getString(R.string.man_m1_24);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_24);
        // Asset file name; it is loaded below as raw bytes and also handed to the detail screen.
        ejercicioGif = "man_m1_24.gif";
        // Passed unchanged to the detail screen as the "video" extra.
        ejercicioVideo = "MbcGvCkS6js";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into memory and given to the view. If the asset cannot be opened
        // or read, the IOException is swallowed and no bytes are set, while the rest of the screen
        // still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer9 = findViewById(R.id.ejer9);
        ejer9.setImageResource(R.drawable.ic_ejercicios);
        ejer9.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagenDescripcion = findViewById(R.id.image);
        imagenDescripcion.setImageResource(R.drawable.clases_b_01);

        // Final copies fix the values the anonymous click listener below captures.
        final String titulo2 = ejercicioName;
        final String desc2 = ejercicioDesc;
        final String gif2 = ejercicioGif;
        final String video2 = ejercicioVideo;
        /*endregion*/

        /*region INFO DEL EJERCICIO*/
        LinearLayout buttonInfo = findViewById(R.id.info);
        // Opening details pauses both the GIF and the countdown. On return only onStart restarts
        // the GIF; the user must press resume to continue the countdown.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent iDetail = new Intent(Pause_9.this, DetailActCls.class);
                iDetail.putExtra("titulo", titulo2);
                iDetail.putExtra("desc", desc2);
                iDetail.putExtra("gif", gif2);
                iDetail.putExtra("video", video2);
                startActivity(iDetail);
            }
        });
        /*endregion*/

        /*Region BANNER*/
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden if any one of the monthly, biyearly or yearly flags is true; an ad
        // is requested only when all three are false.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }else{
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
            }else{
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }else{
                    setUpBottomBanner();
                }
            }
        }
        /*FIN BANNER*/

        /*region PROGRESSBAR - TEXTVIEW*/
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Rest length in seconds, parsed from a fixed string; it sets both the timer length and
        // the progress divisor below.
        String descanso = "70";
        duration = Integer.parseInt(descanso);

        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn, so the bar is drawn in the opposite direction as the progress value
        // falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 70 s becomes 70000 ms; the product is computed as an int before widening to long, well
        // within range for this value.
        long tiempo = duration * 1000;

        /*region INFO DE LA preparacion*/
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Pauses before building the superset information dialog with this activity as its
        // context.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoSuperSet dialogInfo = new DialogInfoSuperSet(Pause_9.this);

            }
        });
        /*endregion*/

        countDownTimer = new CountDownTimer(tiempo, 100) {
            // The display is updated only while neither flag is set; otherwise this timer cancels
            // itself, which is how every pause and navigation control actually stops the
            // countdown.
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    // Mostrar el tiempo durante el descanso
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Calcular el progreso y actualizar la barra de progreso
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // The divisor duration*10 is 700 for 70 s, so 70000 ms gives 100 and 35000 ms
                    // gives 50, the remaining share as a percentage. The seconds text above
                    // truncates, so 69999 ms shows 69.
                    progressBar.setProgress(progress);

                    // Recordar el tiempo faltante
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            // Plays the whistle and announces the coming exercise, each only if its setting is on
            // (both default to on), then zeroes the bar and moves on.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen together with the activities below it in the
                // task that share its affinity, so going back from the next exercise does not
                // return here.
                finishAffinity();
            }
        }.start();
        /*endregion*/


        //CERRAR RUTINA
        ImageView buttonClose = findViewById(R.id.buttonClose);
        // The confirmation dialog is shown, then the countdown is flagged paused; both dismiss
        // buttons leave it paused until resume is pressed.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(Pause_9.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);
        // Pauses the rest and offers a plain-text link to the app through the system chooser.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");

                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        //RETOMAR ENTRENAMIENTO
        ImageView continuar = findViewById(R.id.continuar);
        // Resume speaks a cue, restarts the GIF, clears both flags and replaces the timer with a
        // new one built from timeRemaining.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {

                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                long tiempo = timeRemaining;

                // Any earlier timer is cancelled first so that two timers never tick at once,
                // which would happen if resume were pressed while the countdown was still running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer. Progress still divides by the
                // full duration, so resuming at 35000 ms continues from 50 rather than restarting
                // at 100.
                countDownTimer = new CountDownTimer(tiempo, 100) {
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {
                            // Mostrar el tiempo durante el descanso
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Calcular el progreso y actualizar la barra de progreso
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Recordar el tiempo faltante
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
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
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

        //PAUSAR ENTRENAMIENTO
        ImageView pausa = findViewById(R.id.pausa);
        // Pause sets only the flag; the timer stops on its next tick, and timeRemaining keeps the
        // last value shown.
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

        //IR AL EJERCICIO ANTERIOR
        ImageView left = findViewById(R.id.left);
        // Both flags are set, so the running timer cancels itself and onStop arranges no resume.
        // Then the previous exercise screen opens with its name announced.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_9.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //IR AL EJERCICIO SIGUIENTE
        ImageView right = findViewById(R.id.right);
        // Skips the rest of the pause and opens MainActivity9, announcing the upcoming exercise.
        // Only this screen is finished here, unlike the timer's finish path.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    // DIALOG PARA CERRAR EL ENTRENAMIENTO
    private class DialogCerrarRutina {
        /**
         * Builds and shows the quit confirmation as a side effect of construction; callers keep no
         * reference to it.
         */
        private DialogCerrarRutina(Context Connu) {
            final Dialog dialog = new Dialog(Connu);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The back key dismisses it just like the close icon, leaving the countdown paused.
            dialog.setCancelable(true);
            // The transparent window background means only the layout's own background is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            final Dialog finalDialog = dialog;
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finalDialog.dismiss();

                }
            });

            // Quit marks the screen canceled so onStop will not schedule a resume, then finishes
            // it and opens Clase1ActivityNivel_2.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase1ActivityNivel_2.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finalDialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation(); // Inicia la animación del GIF
        // Also runs on first launch, where resumeOnStart is still false. After onStop it clicks
        // the resume button, so the same restart path, including the spoken cue, is used.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was running gets an automatic resume; one already paused or left
        // stays as it is. The timer is cancelled here directly rather than waiting for its next
        // tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation(); // Detiene la animación del GIF
    }

    /**
     * Back does not leave at once; it asks for confirmation and pauses, like the close button.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(Pause_9.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /*Region AD BANNER*/
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private void setUpBottomBanner() {
        // Requests an ad with DEVICE_ID registered as a test device; the listener's callbacks do
        // nothing.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {}

            @Override
            public void onAdLoaded() {}
        });
    }

    /**
     * The banner's resume, pause and destroy follow this activity's lifecycle; the null check
     * covers findViewById finding no banner view.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(mBottomBanner!=null) mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner!=null) mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mBottomBanner!=null) mBottomBanner.destroy();
    }


}
