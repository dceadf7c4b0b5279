/*
 * Runs a 60-second rest countdown before the next exercise in a workout sequence, showing that
 * exercise's title and animated GIF and, when enabled, announcing it by voice as the countdown
 * ends. onCreate wires every control and starts a CountDownTimer whose ticks update a number, a
 * progress bar and timeRemaining. Pausing actions only set isPaused, and the running timer cancels
 * itself on its next tick. The resume button builds a fresh timer from timeRemaining, and
 * onStop/onStart use resumeOnStart to pause and later resume through that same button. When a
 * timer ends, the next exercise screen opens and the rest of the task is closed; the arrow buttons
 * jump back or forward at once.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases16.pause;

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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases16.ClaseB_16Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases16.DialogInfoClase16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases16.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases16.workouts.MainActivity24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_24 extends AppCompatActivity {


/**
 * Default preferences holding the whistle ("pito") and voice ("voz") switches; both are read with
 * a default of true, so sound and speech are on until the user turns them off.
 */
private SharedPreferences sharedPref;
private TTSManager ttsManager = null;

/*banner*/
public static final String PREF_FILE= "MyPrfDB";
/**
 * Passed to the ad request builder as a test device id.
 */
public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
private AdView mBottomBanner;

// Declaraciones
private ProgressBar progressBar;
private TextView textView;
/**
 * Countdown length in seconds; it also sets the divisor that turns remaining milliseconds into
 * progress.
 */
private int duration;
/**
 * Last remaining time seen by a running tick; resuming restarts from it, so it can be up to one
 * 100 ms tick behind the real pause moment.
 */
private long timeRemaining;
private CountDownTimer countDownTimer;
/**
 * Set by onStop only when the countdown was running, so onStart resumes only a countdown that the
 * user had not paused.
 */
private boolean resumeOnStart = false;

/*boton para continuar y pausar*/
private boolean isPaused = false;
/**
 * Set when the screen is being left; it also stops ticks and keeps onStop from arming an automatic
 * resume.
 */
private boolean isCanceled = false;


//Gifimage
private GifImageView gifImageView;



String ejercicioName;
String ejercicioDesc;
String ejercicioVideo;
String ejercicioGif;
/**
 * Name announced when going back to the previous exercise; here it is loaded from the same string
 * as ejercicioName.
 */
String ejercicio0Name;



    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }


    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);

        return pref.edit();

    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // Returns false for a key that was never stored.
        boolean isSubscribedItem = getPreferenceObject().getBoolean(key, false);

        return isSubscribedItem;
    }


     public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously; its success result is not used.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);



        ejercicio0Name = this.getResources().getString(R.string.man_m8_1);
        ejercicioName = this.getResources().getString(R.string.man_m8_1);
        ejercicioDesc= this.getResources().getString(R.string.Desc_man_m8_1);
        // Asset file name, read below for the animation and also passed to the detail screen.
        ejercicioGif= "man_m8_1.gif";
        ejercicioVideo ="pepNEunDZx4";


        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView=(GifImageView)findViewById(R.id.gifImageView);
        // The whole GIF is read into memory; if the asset cannot be opened the IOException is
        // swallowed and the screen works without an animation.
        try
        {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }
        catch (IOException ignored)
        {

        }

        ImageView ejercicio24 = (ImageView) findViewById(R.id.ejer24);
        ejercicio24.setImageResource(R.drawable.ic_ejercicios);
        ejercicio24.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_16);


        // Final copies so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;


        LinearLayout Info;
        Info = (LinearLayout) findViewById(R.id.info);

        Info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // The timer stops itself on its next tick. Since isPaused is already true when the
                // detail screen hides this one, onStop does not arm resumeOnStart and the user
                // must tap continue after returning.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent siguiente = new Intent( Pause_24.this, DetailActCls.class);
                siguiente.putExtra("titulo", title);
                siguiente.putExtra("desc", desc);
                siguiente.putExtra("gif", gif);
                siguiente.putExtra("video", video);
                startActivity(siguiente);
            }
        });
        /*Banner*/
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);

        // The banner is shown only when the monthly flag is false; the inner checks only hide it
        // again.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else
        {
            setUpBottomBanner();
        }




        TextView text = (TextView) findViewById(R.id.textPausa);
        text.setText(R.string.preparate);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);


        duration = Integer.parseInt("60");

        // Referencia a componentes visuales
        progressBar = findViewById(R.id.progressBar);
        // Turned half a turn, which mirrors the direction in which the shrinking progress is
        // drawn.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(Pause_24.this);



        // Iniciar el temporizador
        long durationMillis = duration * 1000;

        ImageView buttonInfoClases = (ImageView)findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pauses the countdown and animation before the info dialog appears.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase16 infoClases = new DialogInfoClase16(com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases16.pause.Pause_24.this);

            }
        });


        // Ticks every 100 ms over 60000 ms.
        countDownTimer = new CountDownTimer(durationMillis, 100){

            // Este método se llama en cada tick (cada 100 ms) mientras se cuenta el tiempo regresivo
            public void onTick(long millisUntilFinished){


                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // duration * 10 is 600 here, so 60000 ms gives 100, 30000 ms gives 50, and the
                    // last ticks under 600 ms give 0.
                    int progress = (int) (millisUntilFinished /(duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                }
                else
                {
                    // Stopping here leaves timeRemaining at the value of the last running tick,
                    // which the resume button uses.
                    this.cancel();
                }
            }

            // Este método se llama cuando se ha completado el temporizador
            public void onFinish(){

                if (sharedPref.getBoolean("pito",true)){
                    SoundPool.playWhistle(getApplicationContext());

                }
                if (sharedPref.getBoolean("voz",true)){
                    String ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }

                progressBar.setProgress(0);



                // finishAffinity closes this activity and those below it in the task, so back from
                // the next exercise does not return into the finished sequence; the zero
                // transition swaps screens without animation.
                Intent siguiente = new Intent(Pause_24.this, MainActivity24.class);

                startActivity(siguiente);
                overridePendingTransition(0, 0);
                finishAffinity();

            }
        }.start();


        ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The dialog builds and shows itself in its constructor, so the reference is not
                // needed afterwards.
                com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases16.pause.Pause_24.DialogCerrarRutina aviso = new com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases16.pause.Pause_24.DialogCerrarRutina(com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases16.pause.Pause_24.this);

                gifImageView.stopAnimation();
                isPaused = true;


            }
        });

        ImageView share = (ImageView)findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome" );
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        ImageView continuar = (ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {


                // Speaks the resume phrase; this also runs when onStart resumes automatically
                // through performClick.
                if (sharedPref.getBoolean("voz",true)){
                    String s = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(s);

                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Restarts from the stored remaining time. The old timer is cancelled first
                // because a tap while the countdown runs leaves both flags allowing it to keep
                // ticking alongside the new one.
                long durationMillis = timeRemaining;

                // Seguir contando el tiempo regresivo desde donde se pausó
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(durationMillis, 100)
                {
                    @Override
                    public void onTick(long millisUntilFinished)
                    {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Still divides by the full duration, so the bar continues from the
                            // fraction where it paused, e.g. 30000 ms left still shows 50.
                            int progress = (int) (millisUntilFinished /(duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                        else
                        {
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish()
                    {

                        // Same finishing steps as the first timer: whistle, spoken exercise name,
                        // then the next exercise with the task cleared.
                        if (sharedPref.getBoolean("pito",true)){
                            SoundPool.playWhistle(getApplicationContext());

                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicio = ejercicioName;
                            ttsManager.initQueue(ejercicio);
                        }

                        progressBar.setProgress(0);



                        Intent siguiente = new Intent(Pause_24.this, MainActivity24.class);

                        startActivity(siguiente);
                        overridePendingTransition(0, 0);
                        finishAffinity();



                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView)findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Only marks the pause; the running timer cancels itself at its next tick.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz",true)){
                    String s = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(s);

                }


            }
        });

        ImageView left = (ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Both flags are set so any pending tick cancels and onStop will not arm a resume
                // while leaving.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz",true)){
                    String ejercicio0 = ejercicio0Name;
                    ttsManager.initQueue(ejercicio0);

                }


                // Returns to the previous exercise screen; finish rather than finishAffinity keeps
                // earlier activities in the task.
                Intent  atras = new Intent( Pause_24.this, MainActivity23.class);
                startActivity(atras);
                overridePendingTransition(0, 0);
                finish();


            }
        });

        ImageView right = (ImageView)findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz",true)){
                    String ejercicio= ejercicioName;
                    ttsManager.initQueue(ejercicio);

                }





                // Skips the rest of the countdown and opens the next exercise immediately.
                Intent  siguiente = new Intent( Pause_24.this, MainActivity24.class);
                startActivity(siguiente);
                overridePendingTransition(0, 0);
                finish();


            }
        });

    }


    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start, including the first after onCreate, when resumeOnStart is still
        // false.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler so the automatic resume rebuilds the timer from
            // timeRemaining exactly as a tap would.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is paused and marked for resume; a countdown the user paused
        // stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }



    @Override
    public void onBackPressed()
    {
        // Replaces the default back action with the quit confirmation and pauses the countdown
        // while it is shown.
        com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases16.pause.Pause_24.DialogCerrarRutina aviso = new com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases16.pause.Pause_24.DialogCerrarRutina(this);

        gifImageView.stopAnimation();
        isPaused = true;

    }

    private void setUpBottomBanner()
    {
        // The request is built with the test device id from DEVICE_ID.
        final AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(request);


        // Both listener callbacks are empty, so ad events change nothing on this screen.
        mBottomBanner.setAdListener(new AdListener()
        {
            public void onAdLoaded()
            {

            }

            @Override
            public void onAdClosed() {

            }


        });
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Forwards the activity lifecycle to the ad view, which is null only if the layout lacks
        // the banner.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();

    }


    /**
     * Builds and shows the quit confirmation in its constructor; as an inner class it can set
     * isCanceled and finish the enclosing activity.
     */
    private class DialogCerrarRutina
    {

        private DialogCerrarRutina(Context context)
        {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing by back or an outside touch leaves isPaused true, so the countdown stays
            // stopped until continue is tapped on the screen.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);

            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);



            buttonCerrar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {


                    // Only closes the dialog; the countdown stays paused.
                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Set before finishing so no further tick updates views and onStop does not
                    // arm a resume.
                    isCanceled = true;

                    finish();
                    // Opens the class overview after finishing this screen; the dialog is not
                    // dismissed first.
                    startActivity(new Intent(getApplicationContext(), ClaseB_16Activity.class));



                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {


                    // Only closes the dialog; it does not restart the timer, which resumes through
                    // the screen's continue button.
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }

}
