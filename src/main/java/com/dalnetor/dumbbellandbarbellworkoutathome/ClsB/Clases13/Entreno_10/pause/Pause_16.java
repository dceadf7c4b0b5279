/*
 * Runs a 60-second countdown before the next exercise, showing the upcoming exercise's title and
 * looping GIF and, only when the monthly subscription flag is unset, a banner ad. Each countdown
 * tick writes the seconds and progress and saves timeRemaining. Every control, dialog or lifecycle
 * stop sets isPaused or isCanceled, and the running timer cancels itself on its next tick.
 * Continue starts a fresh timer from timeRemaining. When a timer finishes, or the arrows are
 * tapped, the matching exercise is announced, the next screen opens and this one closes.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_10.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_10.Clase13ActivityEntreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_10.DialogInfoClase9Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_10.workouts.MainActivity15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_10.workouts.MainActivity16;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_16 extends AppCompatActivity {


    /**
     * Hidden when the monthly subscription flag is set; otherwise loaded by setUpBottomBanner and
     * driven by the resume, pause and destroy callbacks.
     */
    private AdView mBottomBanner;
    /**
     * Registered as a test device on every banner ad request built here.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private int duration;

    private GifImageView gifImageView;

    private TTSManager ttsManager = null;

    /**
     * Read by each tick of the current timer; setting it to true stops that timer within about 100
     * ms, when its next tick calls cancel().
     */
    private boolean isPaused = false;
    /**
     * Set on leaving the screen, so a timer still ticking stops instead of writing to views.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last active tick; continue starts the replacement timer from this
     * value, not from the full 60 seconds.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupted a running countdown, so onStart resumes just that
     * case and not a pause the user chose.
     */
    private boolean resumeOnStart = false;

    /**
     * Name of the previous exercise, spoken by the left arrow; ejercicioName is spoken on finish
     * and by the right arrow.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Private file (mode 0) holding the subscription flags, separate from the default preferences
     * that hold the sound settings.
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
     * Missing keys read as false, so a device with no saved purchase shows ads.
     */
    public boolean getSubscribeItemValueFromPref(String itemID) {

        boolean retVal = getPreferenceObject().getBoolean(itemID, false);
        return retVal;

    }

    /**
     * commit() writes synchronously, so the flag is on disk when the call returns.
     */
    public void saveSubscribeItemValueToPref(String itemID, boolean itemvalue) {

        getPreferenceEditObject().putBoolean(itemID, itemvalue).commit();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait, so rotation never recreates the activity and restarts the countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.man_m3_21);
        ejercicioName = getResources().getString(R.string.barra_m3_17);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_17);
        ejercicioGif = "barra_m3_17.gif";
        ejercicioVideo = "Ty7tQLXEha4";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF asset is read fully into memory; if opening or reading fails the exception is
        // ignored and the view shows no animation.
        byte[] bytes = null;
        try {
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer = (ImageView) findViewById(R.id.ejer16);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        // Opening the detail screen sets the pause flag, so the countdown stops and onStop does
        // not mark it for resuming; on return the user must tap continue.
        info.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Pause_16.this, DetailActCls.class);
                i.putExtra("titulo", titulo2);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });


        mBottomBanner =(AdView)findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides whether the ad loads; the nested biyearly and yearly
        // checks run only when it is set and hide the banner again.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);

            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);

                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);}

            }

        }else {
            setUpBottomBanner();
        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Default preferences hold the "pito" (whistle) and "voz" (voice) switches, both read with
        // true as the default.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Countdown length in seconds; duration also serves as the divisor in the progress formula
        // below.
        String tiempoEnSegundos = "60";
        duration = Integer.parseInt(tiempoEnSegundos);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turned half a turn so that the bar drains from the opposite end as progress falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(Pause_16.this);

        // 60 s becomes 60000 ms, the starting length of the first timer.
        final long duracion = duration*1000;

        ImageView buttonInfoClases = (ImageView)findViewById(R.id.buttonInfoClases);
        // The dialog helper is only constructed and not kept; the countdown stops because the
        // pause flag is set first.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase9Entreno3 cuadro = new DialogInfoClase9Entreno3(Pause_16.this);
            }
        });

        // Ticks every 100 ms; a timer that is paused or canceled calls cancel() on its own next
        // tick instead of updating the views.
        countDownTimer = new CountDownTimer( duracion, 100){
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division shows whole seconds, so 59999 ms appears as 59 and the last
                    // second as 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration*10 maps the remaining time to 0..100: with 60 s the
                    // divisor is 600, so 30000 ms gives 50 and 60000 ms gives 100.
                    int progreso = (int)(millisUntilFinished/(duration * 10));
                    progressBar.setProgress(progreso);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // The whistle and the spoken exercise name are separate switches; either, both or
                // neither may play.
                if(sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }

                if(sharedPref.getBoolean("voz", true)) {
                    String comenzar = ejercicioName;
                    ttsManager.initQueue(comenzar);
                }

                progressBar.setProgress(0);

                // finishAffinity also closes the activities below this one in the task, so the
                // next exercise screen starts alone.
                Intent i = new Intent(Pause_16.this,MainActivity16.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        };
        countDownTimer.start();



        ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Constructing the dialog shows it; the pause flag stops the countdown whether the
                // user then stays or leaves.
                DialogCerrarRutina cuadro = new DialogCerrarRutina(Pause_16.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing pauses first, so the countdown does not run out behind the share
                // chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        ImageView buttonContinuar = (ImageView)findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Also reached through performClick from onStart, so resuming after a stop speaks
                // this prompt too when voice is on.
                if(sharedPref.getBoolean("voz", true)) {
                    String TTS = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(TTS);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Continuing starts a new timer from the stored timeRemaining rather than
                // restarting the one above, which is cancelled first.
                long duracion = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer( duracion, 100){
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            // Timer está en pausa o cancelado, no se actualiza el contador
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progreso = (int)(millisUntilFinished/(duration * 10));
                            progressBar.setProgress(progreso);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if(sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String comenzar = ejercicioName;
                            ttsManager.initQueue(comenzar);
                        }

                        progressBar.setProgress(0);

                        Intent i = new Intent(Pause_16.this,MainActivity16.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();

            }
        });

        // Pausing only sets the flag; the running timer cancels itself on its next tick, keeping
        // the timeRemaining of the last active tick for continue.
        ImageView buttonPausa = (ImageView)findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String TTS = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(TTS);
                }
            }
        });


        ImageView buttonLeft = (ImageView)findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both flags are set before leaving, so the timer stops and onStop does not
                // schedule a resume on a screen that is closing.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String comenzar = ejercicio0Name;
                    ttsManager.initQueue(comenzar);
                }
                // Goes back to the previous exercise screen; finish() closes only this activity,
                // unlike the finishAffinity used when the countdown ends.
                Intent i = new Intent(Pause_16.this, MainActivity15.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonRight = (ImageView)findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Skips the rest of the pause and opens the same next screen that the finished
                // countdown opens.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String comenzar = ejercicioName;
                    ttsManager.initQueue(comenzar);
                }
                Intent i = new Intent(Pause_16.this, MainActivity16.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts on every return to the screen. A countdown paused by onStop
        // resumes; one the user paused stays paused.
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown still running is stopped here and marked for resuming; one already
        // paused keeps its state so onStart leaves it paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it pauses and asks through the close dialog, like the
        // close button.
        DialogCerrarRutina cuadro = new DialogCerrarRutina(Pause_16.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the close-routine dialog from its constructor; callers create an instance
     * and keep no reference.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            // Cancelable, so tapping outside or pressing back dismisses the dialog like the close
            // and continue buttons, leaving the countdown paused until continue on the main screen
            // is tapped.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar   = (ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir    = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar    = (Button) dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Leaving sets the cancel flag so no tick updates the closing screen, then returns to
            // the workout menu activity.
            buttonSalir.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    isCanceled = true;
                    finish();
                    Intent menuclase13 = new Intent(getApplicationContext(),Clase13ActivityEntreno10.class);
                    startActivity(menuclase13);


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

    /**
     * Built only when the monthly flag is unset; both listener callbacks are empty, so ad events
     * change nothing here.
     */
    private void setUpBottomBanner(){


        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest);


        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });

    }

    /**
     * Resumes the banner's own activity along with this screen; the countdown is resumed
     * separately, by onStart.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Pauses only the banner; the countdown keeps running until onStop.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Releases the banner's resources when the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }



}
