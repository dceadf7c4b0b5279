/*
 * Runs a 60-second rest countdown before an exercise, showing its title, looping GIF, remaining
 * seconds and a progress bar, then opens MainActivity9 when the time runs out. Pause, info, share,
 * close and back only set isPaused, and the next tick of the running timer cancels it. The
 * continue button builds a new timer from timeRemaining, the last value a tick stored. onStop
 * stops a running timer and marks it for onStart, which resumes it through the continue button's
 * handler. A bottom banner ad loads unless a subscription flag is set, and whistle and voice cues
 * follow the "pito" and "voz" settings.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_3.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_3.Clase9ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_3.DialogInfoClase9Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_3.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_3.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_9 extends AppCompatActivity {

    /**
     * Spoken by the left button when returning to the previous exercise; onCreate sets it from the
     * same string resource as ejercicioName.
     */
    String ejercicio0Name;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Private store holding subscription booleans keyed by SubsActivity ids, separate from
     * sharedPref (the default preferences), which holds the "pito" and "voz" sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences sharedPref;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private GifImageView gifImageView;

    private TTSManager ttsManager = null;
    private TextView textView;
    private ProgressBar progressBar;

    /**
     * Length of the rest in seconds, and also the divisor that turns remaining milliseconds into
     * progress.
     */
    private int duration;

    /**
     * Both flags are polled by every timer tick; isCanceled marks that the screen is being left,
     * and the continue button clears both.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    /**
     * Stays 0 until the first uncancelled tick runs, and keeps its last value after a pause so the
     * resumed timer starts there.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupted a running countdown, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences getPreferenceObject(){
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key){
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value){
        // commit() writes synchronously; its boolean result is ignored here.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // La orientación de la pantallas queda fijada
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.man_m3_5);

        ejercicioName = getResources().getString(R.string.man_m3_5);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_5);
        ejercicioGif = "man_m3_5.gif";
        ejercicioVideo = "i4hJLPsjNgU";

        // Mostrar título
        final TextView TVHeadline = (TextView) findViewById(R.id.titulo);
        TVHeadline.setText(ejercicioName);


        // Mostrar gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole asset is read into memory before decoding; on IOException the view stays empty
        // and the rest of the screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        //---- CAMBIO DE COLOR DEL BOTON ----//
        final ImageView button = (ImageView) findViewById(R.id.ejer9);
        button.setImageResource(R.drawable.ic_ejercicios);
        button.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        //---- CAMBIO DE COLOR DEL BOTON ----//

        //---- CAMBIO DE LA IMAGEN DEL EJERCICIO ----//
        final ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);
        //---- CAMBIO DE LA IMAGEN DEL EJERCICIO ----//

        //---- CUADRO EXPLICATIVO DEL EJERCICIO ----//
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout LLDetalles = (LinearLayout) findViewById(R.id.info);
        LLDetalles.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_9.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        //---- CUADRO EXPLICATIVO DEL EJERCICIO ----//

        //---- ANUNCIOS ----//
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);//For Banner Ad Loading

        // If any of the three subscription flags is true the banner is hidden and no ad is
        // requested; an ad loads only when all three are false or unset.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }
        else if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }
        else if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }

        else{
            setUpBottomBanner();
        }
        //---- ANUNCIOS ----//

        //---- TEMPORIZADOR ----//
        // Pause
        TextView tv = (TextView) findViewById(R.id.textPausa);
        tv.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // With 60 seconds, timerCount becomes 60,000 ms, counted down in 100 ms ticks.
        duration = Integer.parseInt("60");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar half a turn makes it shrink toward the opposite side as progress falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        //---- Speak ----//
        ttsManager = new TTSManager();
        // Initialised once here; each voice cue below goes through initQueue on this instance.
        ttsManager.init(this);


        int timerCount = duration * 1000;

        //---- CUADRO DE INFORMACION DE LAS SERIES Y REPETICIONES EN LAS CLASES ----//
        ImageView BTInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        BTInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClase9Entreno3(Pause_9.this);
            }
        });
        //---- CUADRO DE INFORMACION DE LAS SERIES Y REPETICIONES EN LAS CLASES ----//

        countDownTimer = new CountDownTimer(timerCount, 100) {
            public void onTick(long millisUntilFinished) {

                // Pausing or leaving only sets a flag, and the next tick (at most 100 ms later)
                // cancels the timer. The last stored timeRemaining then becomes the start value for
                // the resume timer.
                if(isPaused || isCanceled){
                    cancel();
                } else {
                    // Whole seconds are shown by truncation, so 59,999 ms displays as "59".
                    textView.setText("" + millisUntilFinished / 1000);

                    // With duration 60 this divides by 600: 60,000 ms gives 100, 30,000 gives 50
                    // and 599 gives 0, so progress runs from 100 down to 0.
                    int progress = (int) (millisUntilFinished/(duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Both cue settings default to true when the user has never changed them.
                if(sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }

                if(sharedPref.getBoolean("voz", true)){
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }

                // The last tick can leave the bar slightly above zero, so it is cleared
                // explicitly.
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with the activities below it in the
                // task that share its affinity, so back from MainActivity9 does not return here.
                finishAffinity();
            }
        }.start();
        //---- TEMPORIZADOR ----//

        //---- CERRAR LA CLASE ----//
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The timer is only flagged, not resumed, by the dialog; after dismissing it the
                // user must press continue to restart the countdown.
                new DialogCerrarRutina(Pause_9.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //---- CERRAR LA CLASE ----//

        //---- BOTON COMPARTIR ----//
        ImageView BTShare = (ImageView)findViewById(R.id.buttonShare);
        BTShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                // The shared text is a link to the app's store page, offered through the system
                // chooser.
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });
        //---- BOTON COMPARTIR ----//

        //---- BOTON QUE REANUDA LA CLASE ----//
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(sharedPref.getBoolean("voz", true)){
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Read before cancelling, because a cancelled timer no longer updates
                // timeRemaining.
                long play = timeRemaining;

                // isPaused was just cleared, so an older timer would keep running; cancelling it
                // keeps two timers from counting down and overwriting timeRemaining together.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Progress still divides by the full duration, so the bar continues where it
                // stopped: with 25,000 ms left it resumes at 41.
                countDownTimer = new CountDownTimer(play, 100) {
                    public void onTick(long millisUntilFinished) {

                        if(isPaused || isCanceled){
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);

                            int progress = (int) (millisUntilFinished/(duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }
                    }

                    // Same ending as the first timer: cues, cleared bar, then MainActivity9 with
                    // this task's stack closed.
                    public void onFinish() {
                        if(sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String name = ejercicioName;
                            ttsManager.initQueue(name);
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
        //---- BOTON QUE REANUDA LA CLASE ----//

        //---- BOTON DE PAUSAR LA CLASE ----//
        ImageView RLPause = (ImageView) findViewById(R.id.pausa);
        RLPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // timeRemaining keeps the value from the last tick before this flag is seen, so
                // continue resumes from that point.
                isPaused = true;

                if(sharedPref.getBoolean("voz", true)){
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }

            }
        });
        //---- BOTON DE PAUSAR LA CLASE ----//

        //---- BOTON PARA VOLVER AL EJERCICIO ANTERIOR ----//
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the current timer on its next tick; unlike the timer's
                // onFinish, only this activity is finished.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)){
                    String name = ejercicio0Name;
                    ttsManager.initQueue(name);
                }

                // MainActivity8 is opened as the previous exercise, without animation.
                Intent intent = new Intent(Pause_9.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //---- BOTON PARA VOLVER AL EJERCICIO ANTERIOR ----//

        //---- BOTON PARA PASAR AL SIGUIENTE EJERCICIO ----//
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown and opens MainActivity9 directly, announcing the
                // same exercise name that onFinish would speak.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)){
                    String name = ejercicioName;
                    ttsManager.initQueue(name);
                }

                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //---- BOTON PARA PASAR AL SIGUIENTE EJERCICIO ----//

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, including the first, so the GIF restarts after returning from
        // DetailActCls, the share chooser or the background.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, which rebuilds the timer from timeRemaining and speaks
            // the continue cue when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked for resume; a countdown the user
        // paused stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled directly here, not left for its next tick.
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Back does not leave the screen: it pauses the countdown and asks for confirmation, the
        // same as the close button.
        new DialogCerrarRutina(Pause_9.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Constructing an instance builds and shows the dialog at once; the instance is not kept, and
     * its buttons act on the enclosing activity's fields.
     */
    private class DialogCerrarRutina{

        private DialogCerrarRutina(Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets back or an outside tap dismiss it like the close button,
            // leaving the countdown paused.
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

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the screen as left so any tick still pending cancels the timer, then
                    // ends this activity and opens Clase9ActivityEntreno3.
                    isCanceled = true;

                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno3.class));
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


    //---- ANUNCIOS ----//
    private void setUpBottomBanner(){
        // The request is built with DEVICE_ID registered as a test device.
        AdRequest adRequest =
                new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd, and both callbacks are empty, so load and close
        // events have no effect.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the ad is closed.
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner follows the activity lifecycle even when hidden for subscribers; the null
        // check covers a banner that was never found.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }


    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }
    //---- ANUNCIOS ----//
}
