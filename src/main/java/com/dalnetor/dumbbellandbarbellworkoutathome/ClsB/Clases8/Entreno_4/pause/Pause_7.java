/*
 * Runs a 60-second "get ready" countdown before an exercise, showing its animated GIF, title, a
 * reversed progress bar and an ad banner unless a subscription flag is set. The countdown is
 * driven by a CountDownTimer that ticks every 100 ms and checks the shared isPaused and isCanceled
 * flags. timeRemaining keeps the last ticked value so the continue button and the onStop/onStart
 * pair can rebuild the timer from that point. When the countdown ends it plays a whistle and/or
 * speaks the exercise name, depending on preferences, then opens MainActivity7. The arrows jump to
 * MainActivity6 or MainActivity7, and the close dialog returns to Clase8ActivityEntreno4.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_4.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_4.Clase8ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_4.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_4.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_4.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_7 extends AppCompatActivity {

    /**
     * Length of the countdown in seconds, set in onCreate; both timers also use it to scale the
     * progress value.
     */
    private int duration ;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;

    /**
     * Set by every pause-like action (pause, info, share, close, back); a running timer notices it
     * on its next tick and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen via the arrows or the dialog's exit button, so a ticking timer
     * stops instead of finishing and navigating again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last unpaused tick; the continue handler starts its new timer with
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the timer was running, so onStart resumes the countdown automatically.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences sharedPref;

    public static final String PREF_FILE = "MyPrfDB";

    private AdView mBottomBanner;

    public static final  String DEVICE_ID="899ABEC6DA55F3824DEA401D5FBA9793";

    //region Recuperar preferencia vip o no vip
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE; this file holds the subscription booleans, separate from
        // the default preferences used for sound settings.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =  getApplicationContext().getSharedPreferences(PREF_FILE, 0);;
        return pref.edit();
    }
    /**
     * Returns false for any key never saved, so users without a stored subscription see ads.
     */
    public boolean getSubscribeItemValueFromPref(String key){

        return getPreferenceObject().getBoolean(key, false);

    }

    public void saveSubscribeItemValueToPref(String key, boolean value){

        // commit() writes synchronously, so the value is on disk before this returns.
        getPreferenceEditObject().putBoolean(key, value).commit();

    }
    //endregion

    private GifImageView gifImageView ;

    /**
     * ejercicio0Name is what the left arrow announces; ejercicioName is announced when moving
     * forward.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to portrait, so rotation does not recreate the activity mid-countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider);

        ejercicio0Name = getResources().getString(R.string.man_m7_4) ;

        ejercicioName = getResources().getString(R.string.man_m7_4) ;
        ejercicioDesc = getResources().getString(R.string.Desc_man_m7_4) ;
        ejercicioGif = "man_m7_4.gif" ;
        ejercicioVideo = "X-YRKOOHBUw" ;

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        try {
            // Reads the whole GIF asset into memory; if the asset can't be opened, the view simply
            // stays without animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        ImageView ejer = findViewById(R.id.ejer7);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        int bg = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
        ejer.setColorFilter(bg, PorterDuff.Mode.SRC_IN);

        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_08);

        // Final copies so the anonymous click listener can capture them for the detail screen.
        final String titu = ejercicioName ;
        final String des = ejercicioDesc ;
        final String gif = ejercicioGif ;
        final String video = ejercicioVideo ;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener(){
            // Pauses the countdown and animation before opening the exercise detail screen; the
            // user must press continue to resume.
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true ;

                Intent intent = new Intent(Pause_7.this, DetailActCls.class);

                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);

                intent.putExtra("video", video);

                startActivity(intent);

            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true; the nested biyearly and yearly
        // checks only repeat the same GONE. If the monthly flag is false, the ad is loaded
        // regardless of the other two flags.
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

        TextView textPause = findViewById(R.id.textPausa);
        textPause.setText(R.string.preparate);

        // Get whether or not they want sounds
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // How many seconds the timer will be
        duration = Integer.parseInt("60");

        // Capture progress bar and text views
        progressBar = findViewById(R.id.progressBar);
        //Flips the progress bar

        progressBar.setRotation(180);
        // Rotating by 180 degrees makes the bar drain in the opposite direction as the progress
        // value drops.
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // TTS is set up here so onFinish and the buttons can queue speech later.
        ttsManager.init(this);
        // convert the seconds to millis (countdown is in millis)
        final long timerFinish = duration * 1000;

        ImageView clases = findViewById(R.id.buttonInfoClases);

        clases.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true ;

                // Pauses the countdown before creating the info dialog; resuming requires the
                // continue button.
                DialogInfoWeider dialogInfoWeider = new DialogInfoWeider(Pause_7.this);

            }
        });

        // countdown for the time given
        countDownTimer = new CountDownTimer(timerFinish,100) {
            @Override
            public void onTick(long millisUntilFinished) {

                // Pausing never cancels the timer directly; the flag is checked here and the timer
                // cancels itself on the next tick, leaving timeRemaining at the last shown value.
                if (!isPaused && !isCanceled) {

                    // Integer division truncates, e.g. 59,950 ms shows "59".
                    textView.setText(String.valueOf(millisUntilFinished/1000));
                    // Divides by duration*10 to map the countdown onto 0..100: with duration 60,
                    // 60,000 ms gives 100 and 30,000 ms gives 50.
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished ;

                } else {

                    cancel();

                }

            }
            @Override
            public void onFinish() {
                // "pito" and "voz" come from the default preferences and are treated as on when
                // never set.
                if(sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }

                if(sharedPref.getBoolean("voz", true)){

                    String ejer = ejercicioName ;
                    ttsManager.initQueue(ejer);

                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_7.this, MainActivity7.class);

                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so back from MainActivity7 does not return to this pause screen.
                finishAffinity();

            }
        };
        countDownTimer.start();

        ImageView cerrar = findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view) {

                // The dialog's constructor shows it; the timer is paused here and stays paused
                // after the dialog is dismissed.
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_7.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView compartir = findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                // Pauses first because the chooser covers this screen; the countdown resumes only
                // via continue.
                startActivity(Intent.createChooser(share, "Share with"));

            }
        });

        ImageView play = findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener(){
            // Resumes by clearing both flags and starting a fresh timer from timeRemaining,
            // cancelling any previous timer first so two timers never tick at once. onStart also
            // triggers this through performClick.
            public void onClick(View view) {

                if(sharedPref.getBoolean("voz", true)){

                    String weider = getResources().getString(R.string.sn_weiter) ;
                    ttsManager.initQueue(weider);

                }

                gifImageView.startAnimation();

                isPaused = false ;
                isCanceled = false ;

                long resumeTime = timeRemaining ;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(resumeTime,100) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished/1000));
                            // Same 0..100 scaling as the first timer, based on the full duration
                            // rather than resumeTime, so the bar keeps its position when resumed.
                            int progress = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished ;

                        } else {

                            cancel();

                        }

                    }
                    @Override
                    public void onFinish() {

                        if(sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if(sharedPref.getBoolean("voz", true)){

                            String ejer = ejercicioName ;
                            ttsManager.initQueue(ejer);

                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_7.this, MainActivity7.class);

                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();

                    }
                };

                countDownTimer.start();

            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view) {

                // Pausing only sets the flag and announces it; the running timer stops itself on
                // its next tick.
                gifImageView.stopAnimation();

                isPaused = true ;

                if(sharedPref.getBoolean("voz", true)){

                    String weider = getResources().getString(R.string.sn_pause) ;
                    ttsManager.initQueue(weider);

                }

            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view) {

                // Setting both flags stops the current timer before it can reach onFinish and open
                // MainActivity7 a second time.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)){
                    String ejerANT = ejercicio0Name ;
                    ttsManager.initQueue(ejerANT);
                }

                Intent intent = new Intent(Pause_7.this, MainActivity6.class);

                startActivity(intent);
                overridePendingTransition(0,0);
                // Uses finish rather than finishAffinity, so only this activity is removed.
                finish();

            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view) {

                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)){

                    String ejer = ejercicioName ;
                    ttsManager.initQueue(ejer);

                }

                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();

            }
        });
    }

    /**
     * Builds and shows the exit-confirmation dialog directly from its constructor; callers pause
     * the countdown themselves before or after creating it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so a tap outside or back only dismisses it and leaves the countdown
            // paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button salir = dialog.findViewById(R.id.buttonSalir);
            final Button continuar = dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Marks the countdown canceled so a timer that is still running cannot fire
                    // onFinish after the user exits to the workout list.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase8ActivityEntreno4.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Only dismisses; the countdown stays paused until the continue button is
                    // pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();

        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF every time the activity becomes visible, including the first launch.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler to rebuild the timer from timeRemaining; this also
            // speaks the resume phrase if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for auto-resume; one paused by the user stays paused
        // after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Does not call super, so back shows the exit dialog and pauses instead of closing the
        // activity.
        DialogCerrarRutina dialog = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true ;
    }

    private void setUpBottomBanner() {

        // The request registers DEVICE_ID as a test device for the banner.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(request);

        // Both listener callbacks are empty, so ad load or close events change nothing on this
        // screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }
            @Override
            public void onAdClosed() {
            }
        });
    }

    //lifecycle callback for ads
    @Override
    public void onResume() {

        super.onResume();
        // Each lifecycle method forwards the matching call to the banner; the null check guards
        // callbacks that run before setContentView assigns it.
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
