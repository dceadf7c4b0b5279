/*
 * Runs one timed step of a workout screen: it shows an exercise title, a GIF read from assets and
 * a 35-second countdown that drives a text label and a rotated progress bar. When the countdown
 * ends, or the forward arrow is tapped, it can whistle and speak the exercise name through
 * TTSManager, then opens M3; the back arrow opens M2 instead. Pause, the info and close dialogs,
 * the detail screen and sharing all set isPaused, and the running timer sees this on its next tick
 * and cancels itself. The continue button builds a fresh timer from timeRemaining, and
 * onStop/onStart use the same path to suspend and resume a running countdown. A footer banner ad
 * loads only when none of three stored subscription flags is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent8.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent8.Clase6Nivel2Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent8.DialogInfoClases6Nivel2Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent8.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent8.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P3 extends AppCompatActivity {

    /**
     * Shown as the title, sent to DetailActCls, and spoken when the countdown ends or the forward
     * arrow is used.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Spoken instead of the current name when the user moves back to M2.
     */
    String ejercicio0Name;
    /**
     * File for the subscription booleans; the whistle and voice toggles come from the default
     * shared preferences.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private TTSManager ttsManager = null;
    private AdView mBottomBanner ; //FooterAd
    /**
     * Both flags are read on every timer tick; isCanceled also tells onStop not to schedule a
     * resume, because the activity is being left.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Updated on each tick and used by the continue button as the length of the new timer; it
     * stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    private GifImageView gifImageView;
    /**
     * Countdown length in seconds, also the divisor base of the progress formula.
     */
    private int duration;

    /**
     * store and retrive boolean values from shared preference
     */

    //get the SharedPreferences object that points towards your application's preferences
    private SharedPreferences getPreferenceObject(){
        // Mode 0 is MODE_PRIVATE, so this reads the same file that getPreferenceEditObject writes.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    //get the Editor object so that we can make modifications to the preference file
    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        return editor;
    }

    //read information for SharedPreferences
    public boolean getSubscribeItemValueFromPref(String key){
        // A key that was never saved reads as false, so such a user counts as not subscribed.
        return getPreferenceObject().getBoolean(key,false);
    }

    // save purchase information in SharedPreferences
    public void saveSubscribeItemValueToPref(String key,boolean value){
        // commit writes synchronously and returns a success flag, which this method does not
        // return to the caller.
        getPreferenceEditObject().putBoolean(key,value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ((ImageView) this.findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() { //Se muestra el dialog
            @Override
            public void onClick(View view) {
                // The timer is not cancelled here; its next tick sees isPaused and stops, and only
                // the continue button restarts it.
                gifImageView.stopAnimation();
                isPaused=true;
                new DialogInfoClases6Nivel2Entreno8(P3.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z15); //Partida

        //DATOS
        ejercicioName = getResources().getString(R.string.z78);//nombre del ejercicio P3 DEBE IR SOLO

        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";

        ((TextView) this.findViewById(R.id.titulo)).setText(ejercicioName);

        // The whole GIF file is read into memory and handed to the view; an IOException is
        // swallowed, leaving the view without an animation.
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);//GIF
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //Ejercicio
        ImageView ejercicioIcon = ((ImageView) this.findViewById(R.id.ejer3));
        ejercicioIcon.setImageResource(R.drawable.ic_ejercicios);
        ejercicioIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ((ImageView) this.findViewById(R.id.image)).setImageResource(R.drawable.clases_06);

        // Final local copies are captured by the listener below and become the extras sent to
        // DetailActCls.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ((LinearLayout) this.findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Because isPaused is set before the detail screen opens, onStop does not mark a
                // resume, so the countdown stays paused on return.
                isPaused=true;
                Intent intent = new Intent(P3.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //Iconos
        ((ImageView) this.findViewById(R.id.ejer9)).setVisibility(View.GONE);
        ((ImageView) this.findViewById(R.id.ejer10)).setVisibility(View.GONE);
        ((ImageView) this.findViewById(R.id.ejer11)).setVisibility(View.GONE);
        ((ImageView) this.findViewById(R.id.ejer12)).setVisibility(View.GONE);
        ((ImageView) this.findViewById(R.id.ejer13)).setVisibility(View.GONE);
        ((ImageView) this.findViewById(R.id.ejer14)).setVisibility(View.GONE);
        ((ImageView) this.findViewById(R.id.ejer15)).setVisibility(View.GONE);

        //binding the bottom banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        //check whether the user has subscribed.
        boolean monthly_user = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        boolean biyearly_user=getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
        boolean yearly_user=getSubscribeItemValueFromPref(SubsActivity.yearlyId);
        // Any one of the three flags hides the banner; otherwise an ad request is made.
        if(monthly_user || biyearly_user || yearly_user){
            mBottomBanner.setVisibility(View.GONE);
        }else{  //show ads if user not subscribed
            setUpBottomBanner();
        }

        //Timer
        ((TextView) this.findViewById(R.id.textPausa)).setText(R.string.preparate);

        // The default preferences hold the "pito" (whistle) and "voz" (voice) toggles, both
        // treated as on when absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("35");
        progressBar =  findViewById(R.id.progressBar);
        // Rotated by 180 degrees, so the fill is drawn from the opposite end of the bar.
        progressBar.setRotation(180);
        textView =  findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(P3.this);
        // 35 * 1000 = 35000 ms, computed as an int and then widened to long.
        long millisInFuture = duration * 1000; // Total time in milliseconds
        long countDownInterval = 100; // Interval in milliseconds
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing works by polling: the timer cancels itself from inside a tick, so a
                // pause takes effect within one 100 ms interval and the last timeRemaining is
                // kept.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 34950 ms remaining shows "34".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration * 10 = 350 maps the remaining time to a 0–100 scale:
                    // 35000 ms gives 100, 17500 ms gives 50.
                    int i = (int) ((millisUntilFinished / (duration * 10)));
                    progressBar.setProgress(i);
                    timeRemaining = millisUntilFinished;
                }
            }
            @Override
            public void onFinish() {
                // Whistle, then the spoken name, then navigation, all gated by the two preference
                // toggles.
                if(sharedPref.getBoolean("pito",true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P3.this, M3.class); //Siguiente ejercicio
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with the ones below it in the task
                // that share its affinity, not only this screen.
                finishAffinity();
            }
        }.start();

        //Botones
        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() { //Se muestra el dialog
            @Override
            public void onClick(View v) {
                // Constructing the dialog shows it; the countdown pauses behind it.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P3.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });

        ((ImageView) this.findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                // Sends a plain-text share through the system chooser; the timer stays paused
                // afterwards.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        (findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() { //continuar
            @Override
            public void onClick(View view) {
                // Resuming speaks a cue, restarts the GIF and clears both flags before the new
                // timer is built, so its first tick is not cancelled.
                if(sharedPref.getBoolean("voz",true)) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }
                gifImageView.startAnimation();
                isPaused=false;
                isCanceled=false;
                long resumeTime = timeRemaining;
                long countDownInterval = 100; // Intervalo de 100 ms


                // The previous timer is cancelled first so that two timers never tick at once, for
                // example when continue is tapped while the countdown is still running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // A new timer is needed because the old one cancelled itself; it runs only for the
                // time that was left.
                countDownTimer = new CountDownTimer(resumeTime, countDownInterval) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {

                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Still divided by the full duration, so the bar resumes where it
                            // stopped: 20000 ms left gives 20000 / 350 = 57.
                            int i = (int)((millisUntilFinished / (duration * 10)));
                            progressBar.setProgress(i);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same end-of-countdown sequence as the first timer: optional whistle and
                        // voice, then M3.
                        if(sharedPref.getBoolean("pito",true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String texto = ejercicioName;
                            ttsManager.initQueue(texto);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(P3.this, M3.class);//Siguiente ejercicio
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        (findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {//pausa
            @Override
            public void onClick(View view) {
                // Only the flag is set; the timer stops on its next tick, and the GIF stops at
                // once.
                gifImageView.stopAnimation();
                isPaused=true;
                if(sharedPref.getBoolean("voz",true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
            }
        });


        //Navegación

        findViewById(R.id.left).setOnClickListener(new View.OnClickListener() { //<<
            @Override
            public void onClick(View v) {
                // isCanceled is set as well, so the onStop that follows leaving the screen does
                // not mark a resume.
                isPaused=true;
                isCanceled=true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicio0Name;
                    ttsManager.initQueue(texto);
                }
                Intent intent = new Intent(P3.this, M2.class);//Anterior ejercicio
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the end of the countdown, this closes only this activity.
                finish();

            }
        });

        // Skips the rest of the countdown and goes straight to M3 without the whistle.
        findViewById(R.id.right).setOnClickListener(new View.OnClickListener() { //>>
            @Override
            public void onClick(View v) {
                isPaused=true;
                isCanceled=true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }
                Intent intent = new Intent(P3.this, M3.class);//Siguiente ejercicio
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

//Gif
    @Override
    protected void onStart(){
        super.onStart();
        // The GIF restarts on every start, including when the countdown is paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the continue handler, so the voice cue is spoken and a new
            // timer is built from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume; one paused by the user or being left
        // stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled directly rather than waiting for a tick to see isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //Dialog Atrás
    @Override
    public void onBackPressed() {
        // super is not called, so back shows the close dialog instead of leaving, and the
        // countdown pauses.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused=true;
    }

    /*
  Dialog -> Cerrar Rutina
   */
    private class DialogCerrarRutina{

        /**
         * The constructor builds and shows the dialog; closing or continuing only dismisses it,
         * leaving the countdown paused until the continue button is tapped.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() { //Cerrar
                @Override
                public void onClick(View clickedView) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() { //Salir
                @Override
                public void onClick(View view) {
                    // isCanceled stops onStop from scheduling a resume; this activity finishes and
                    // the workout's overview screen is opened.
                    isCanceled=true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno8.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() { //Continuar
                @Override
                public void onClick(View clickedView) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

    }

    ////////////   ADS BotttomBanner   /////////
    private void setUpBottomBanner() {
        // The request marks DEVICE_ID as a test device; the listener callbacks do nothing.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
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

    @Override
    public void onResume() {
        super.onResume();
        // The banner is resumed and paused with the activity, and destroyed with it in onDestroy.
        if (mBottomBanner != null) mBottomBanner.resume();

    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) mBottomBanner.pause();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) mBottomBanner.destroy();
    }

}
