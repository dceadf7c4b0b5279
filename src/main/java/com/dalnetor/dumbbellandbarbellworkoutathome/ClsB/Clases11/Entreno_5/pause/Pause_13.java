/*
 * Runs a 60-second rest countdown before the next exercise of a workout sequence, with an animated
 * GIF of the upcoming exercise, a progress bar, and whistle or spoken cues. The timer state is
 * shared through isPaused, isCanceled and timeRemaining. Every tick checks the two flags and
 * cancels its own timer once either is set, and the continuar button builds a fresh timer from
 * timeRemaining. The left and right buttons jump to MainActivity12 or MainActivity13, and a
 * finished countdown also opens MainActivity13. onStop and onStart work as a pair: onStop halts a
 * running countdown when the screen is hidden and onStart resumes it on return. A banner ad loads
 * unless the monthly subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.Clase11ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.DialogInfoClase16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_13 extends AppCompatActivity {

    /**
     * Passed to addTestDevice when the banner ad request is built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private TTSManager ttsManager = null;
    String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private GifImageView gifImageView;
    /**
     * Set by every handler that halts the countdown. It is read by onTick and onStop.
     */
    private boolean isPaused = false;
    /**
     * Set in addition to isPaused when the user leaves the screen, so onStop will not schedule a
     * resume.
     */
    private boolean isCanceled = false;
    /**
     * In seconds. It sets the first timer's length and is also the divisor base for the progress
     * value.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView  textView;
    /**
     * Holds the last millisUntilFinished seen by a tick, and continuar restarts from it. It stays
     * 0 until the first tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was still running, so onStart resumes only a countdown
     * the user had not paused.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;


    //Saved Preference for Subscribe Items
    public static final String PREF_FILE = "MyPrfDB";


    /**
     * Mode 0 is MODE_PRIVATE. This file holds the subscription flags, kept apart from the default
     * preferences in sharedPref, which hold the pito and voz settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0); // 0 - for private mode
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0); // 0 - for private mode
        return pref.edit();
    }
    /**
     * Returns false when the key was never stored, so an unknown subscription counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value){
        // commit writes synchronously and returns a success flag, which is ignored here.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // ejercicio0Name is spoken when moving back with the left button; ejercicioName is spoken
        // when moving forward or when the countdown ends.
        ejercicio0Name = getResources().getString(R.string.barra_m7_14);
        ejercicioName = getResources().getString(R.string.man_m3_6);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_6);
        ejercicioGif = "man_m3_6.gif";
        ejercicioVideo = "L47_4VQyXho";
        // Final local copies are captured by the info listener and sent as extras to the detail
        // screen.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        final TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // add gif image from assets folder
        try {
            // The GIF is read fully into memory from assets. If it is missing, the empty catch
            // leaves the view blank and the screen carries on.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }
        ImageView ejer = (ImageView) findViewById(R.id.ejer13);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but replaces its colours with colorRojo.
        ejer.setColorFilter(ContextCompat.getColor(this.getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_16);

        final LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Setting the flag makes the next tick cancel the timer. Because isPaused is
                // already true when onStop runs, coming back from the detail screen does not
                // auto-resume, and the user must press continuar.
                isPaused = true;
                Intent paso = new Intent(Pause_13.this, DetailActCls.class);
                paso.putExtra("titulo", titu);
                paso.putExtra("desc", des);
                paso.putExtra("gif", g);
                paso.putExtra("video", v);
                startActivity(paso);
            }
        });

        mBottomBanner  = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides whether the ad loads. When it is false, setUpBottomBanner
        // runs whatever the biyearly and yearly flags hold, and the nested checks only hide the
        // banner again.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        sharedPref =   PreferenceManager.getDefaultSharedPreferences(this);

        // Gives a duration of 60, so millis below is 60000.
        duration = Integer.parseInt("60");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees flips the direction its fill runs.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        final long millis = duration * 1000;

        final ImageView infoClase = (ImageView) findViewById(R.id.buttonInfoClases);
        infoClase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
        gifImageView.stopAnimation();
                // Pauses the countdown in the same way as the other handlers while the info dialog
                // is constructed.
                isPaused = true;
                DialogInfoClase16 dialogo = new DialogInfoClase16(Pause_13.this);
            }
        });

        // The first timer starts at once with 60000 ms, and 100 is passed as the second argument.
        countDownTimer = new CountDownTimer(millis,100){
            @Override
            public void onTick(long millisUntilFinished){
                // Pausing only sets a flag, so the timer runs until its next tick and that tick
                // cancels it. Otherwise the tick shows whole seconds, truncated, so 59999 ms shows
                // 59. Progress is remaining/(duration*10): with duration 60, 60000 ms gives 100
                // and 30000 ms gives 50.
                if(isPaused||isCanceled){
                    //If the user request to cancel or paused the CountDownTimer we will cancel the current instance
                    cancel();
                }
                else{
                    //Display the remaining seconds to app interface
                    //1 second = 1000 milliseconds
                    textView.setText(String.valueOf(millisUntilFinished/1000));

                    //Put count down timer remaining time in progress bar
                    int progress = (int) (millisUntilFinished/(duration*10));

                    //Configure progress bar with remaining time
                    progressBar.setProgress(progress);
                    // This is the value continuar resumes from. A cancelled tick leaves it at the
                    // last value shown.
                    timeRemaining = millisUntilFinished;

                }
            }
            @Override
            public void onFinish(){
                // Play whistle sound
                if (sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }if (sharedPref.getBoolean("voz", true)){
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }

                //Put count down timer remaining time to 0 on progress bar
                progressBar.setProgress(0);

                // A finished countdown advances to the next exercise screen. finishAffinity closes
                // this activity along with the activities below it that share its affinity in the
                // task, so back does not return into the finished rest screens.
                Intent paso = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(paso);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView buttonCerrar_entreno = (ImageView) findViewById(R.id.buttonClose);
        buttonCerrar_entreno.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                // Constructing the dialog shows it at once. Setting isPaused stops the countdown
                // on its next tick while the dialog is open.
                new Pause_13.DialogCerrarRutina(Pause_13.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends a plain-text ACTION_SEND through the system chooser and pauses the
                // countdown while the other app is in front.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                //Voz Empezamos
                if (sharedPref.getBoolean("voz", true)){
                    String texto=  getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }
                // Both flags must be cleared before the new timer starts; otherwise its first tick
                // would cancel it at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                //New CountDownTimer for the remaining time
                long remaining = timeRemaining;

                // The old instance is cancelled so that only one timer updates the views and fires
                // onFinish, which would otherwise open MainActivity13 twice.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from timeRemaining. The divisor is still duration*10, so the bar
                // continues from the same share, for example 25000 ms gives 41.
                countDownTimer = new CountDownTimer(remaining,100){
                    @Override
                    public void onTick(long millisUntilFinished){
                        if(isPaused||isCanceled){
                            //If the user request to cancel or paused the CountDownTimer we will cancel the current instance
                            cancel();
                        }
                        else{
                            //Display the remaining seconds to app interface
                            //1 second = 1000 milliseconds
                            textView.setText(String.valueOf(millisUntilFinished/1000));

                            //Put count down timer remaining time in progress bar
                            int progress = (int) (millisUntilFinished/(duration*10));

                            //Configure progress bar with remaining time
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;

                        }
                    }
                    @Override
                    public void onFinish(){
                        // The finish steps match the first timer: optional whistle and spoken
                        // name, progress reset to zero, then MainActivity13 with the back stack
                        // cleared by finishAffinity.
                        if (sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)){
                            String texto = ejercicioName;
                            ttsManager.initQueue(texto);
                        }

                        //Put count down timer remaining time to 0 on progress bar
                        progressBar.setProgress(0);
                        Intent paso = new Intent(Pause_13.this, MainActivity13.class);
                        startActivity(paso);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();


            }
        });
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                //Pause the current instance of count down timer

                gifImageView.stopAnimation();
                // Only the flag is set here; the actual cancel happens on the timer's next tick.
                isPaused = true;
                //Voz pausa
                if (sharedPref.getBoolean("voz", true)){
                    String texto=  getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                // Setting both flags cancels the timer on its next tick and keeps onStop from
                // scheduling a resume once this screen goes away.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    String texto = ejercicio0Name;
                    ttsManager.initQueue(texto);
                }

                // finish() is used rather than finishAffinity, so only this screen closes before
                // MainActivity12 opens.
                Intent paso = new Intent(Pause_13.this, MainActivity12.class);
                startActivity(paso);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)){
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }

                Intent paso = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(paso);
                overridePendingTransition(0, 0);
                finish();
            }
        });


    }
    /**
     * Start animating the image
     */
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, even when the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick reuses the continuar handler. The resume therefore also speaks
            // sn_weiter when voz is on and builds a new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Stop the current animation
     */
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and marked for resume. A paused or cancelled
        // countdown stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * For back pressed action, we will show a Dialog Box for user confirmation
     */
    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the screen directly and the dialog's buttons
        // decide. The countdown pauses in the meantime.
        new Pause_13.DialogCerrarRutina(Pause_13.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    private void setUpBottomBanner() {
        // The request is built with DEVICE_ID registered as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)

                .build();

        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so load results and ad closes leave the banner's visibility
        // unchanged.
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
        // Forwards the activity lifecycle to the banner so it resumes, pauses and is destroyed
        // along with this screen.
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
    /**
     * Show Popup/Alert Dialog Box Before Stopping/Finishing the App
     */
    private class DialogCerrarRutina {

        /**
         * The constructor builds and shows the dialog, and the outer code keeps no reference to
         * the instance. Dismissing through Cerrar or Continuar leaves the countdown paused until
         * continuar is pressed.
         */
        private DialogCerrarRutina(final Context context) {

            final Dialog dialog=new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // Cancelable means back or an outside touch also dismisses the dialog, with the same
            // effect as Cerrar or Continuar.
            dialog.setCancelable(true);

            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view){
                    //Close the dialog box

                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view){
                    //Finish the current activity and return to the workout screen
                    isCanceled = true;
                    // isCanceled is set before finishing so onStop will not mark the countdown for
                    // resume.
                    finish();
                    // Leaves the rest screen and opens Clase11ActivityEntreno5.
                    startActivity(new Intent(getApplicationContext(),Clase11ActivityEntreno5.class));

                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view){
                    //Close the dialog box

                    dialog.dismiss();
                }
            });

            dialog.show();

        }

    }
}
