/*
 * Runs one timed exercise in a workout sequence. It shows an animated GIF from assets and counts
 * down 35 seconds with a text and a progress bar. When time runs out, or an arrow is pressed, it
 * hands off to a pause screen. The shared flags isPaused and isCanceled are the only way to stop a
 * countdown: handlers set them and the running timer cancels itself on its next tick, while
 * resuming builds a fresh timer from timeRemaining. Voice prompts and the whistle depend on the
 * default preferences "voz" and "pito", and subscription flags in a private preference file decide
 * whether a banner ad is requested. onStop and onStart pause and later resume a countdown that was
 * running.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_5.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_5.Clase10ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_5.DialogInfoClase9Entreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_5.pause.Pause_6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_5.pause.Pause_7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity6 extends AppCompatActivity {

    /**
     * Name of the private preference file that holds the subscription flags; it is separate from
     * the default preferences read into sharedPref for "voz" and "pito".
     */
    public final static String PREF_FILE = "MyPrfDB";
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds; it also sets the divisor that scales remaining milliseconds to a
     * 0–100 progress value.
     */
    private int duration;
    /**
     * Each interrupting control sets this, and the running timer checks it on every tick and
     * cancels itself, so a pause takes effect on the next tick, up to 100 ms later.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving this screen; like isPaused it makes the next tick cancel the timer, and
     * continuar clears both flags.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick; continuar restarts from here, so a resume
     * loses at most one tick interval.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes it after the app
     * returns but leaves a pause the user chose in place.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;



    /**
     * Passed to the ad request builder as a test device identifier.
     */
    public static final String DEVICE_ID ="YOUR_TEST_DEVICE_ID";

    //ADS
    private AdView mBottomBanner;

    private SharedPreferences getPreferenceObject()
    {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject()
    {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,0);
        return pref.edit();
    }


    public boolean getSubscribeItemValueFromPref(String key)
    {
        // A missing key reads as false, so an unknown subscription counts as not subscribed.
        return getPreferenceObject().getBoolean(key,false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value)
    {
        // commit writes synchronously, so the value is stored when the call returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Se fija la orientación vertical
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Text and asset names for this exercise; ejercicioNext is the name spoken before the
        // pause screen reached by the right arrow or by the end of the countdown.
        ejercicioName= this.getResources().getString(R.string.barra_m1_14);
        ejercicioDesc= this.getResources().getString(R.string.Desc_barra_m1_14);
        ejercicioGif= "barra_m1_14.gif";
        ejercicioVideo = "GunhvoHyarM";
        ejercicioNext= this.getResources().getString(R.string.man_m1_5);

        ImageView image =   (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        //Titu del ejercicio
        TextView tituloEjer = (TextView) findViewById(R.id.titulo);
        tituloEjer.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Reads the whole GIF into memory for the view; if the asset can't be opened the
        // IOException is swallowed and no animation is shown.
        try{
            java.io.InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        }catch (IOException ex)
        {

        }

        //Se toma el titulo del ejercicio
        final String titu =ejercicioName;
        // Final copies so the anonymous listener below can capture them.
        final String des =  ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoName = ejercicioVideo;


        ImageView ejer6= (ImageView) findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_tool_8);

        LinearLayout click = (LinearLayout)findViewById(R.id.info);
        click.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                // Opening the details pauses the countdown without a voice prompt; the user
                // resumes with continuar.
                isPaused=true;
                //Abre el detalle del ejercicio
                Intent i = new Intent(MainActivity6.this, DetailActCls.class);
                // enviamos información
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", gifName);
                i.putExtra("video", videoName);

                startActivity(i);
            }
        });

        sharedPref= PreferenceManager.getDefaultSharedPreferences(MainActivity6.this);
        // 35 seconds; with the 100 ms tick used below, a full run is about 350 ticks.
        duration= Integer.parseInt("35");


        //InfoClases
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0) {
                // Creamos un cuadro de dialogo aquí
                gifImageView.stopAnimation();
                isPaused=true;

                // Only the construction is needed here; the reference is not used afterwards.
                DialogInfoClase9Entreno1 DialogInfoClases = new DialogInfoClase9Entreno1(MainActivity6.this);

            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner; with none set an ad is
        // requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            mBottomBanner.setVisibility(View.GONE);

        }else {
            setUpBottomBanner();
        }


        //Continuar
        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0) {

                // Both flags are cleared before the new timer starts; if either stayed set, the
                // new timer's first tick would cancel it.
                gifImageView.startAnimation();
                isPaused=false;
                isCanceled=false;

                // Resuming builds a new timer from the saved timeRemaining rather than reusing the
                // old one, which is cancelled.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from timeRemaining: paused with 17,500 ms left, the first tick shows 17
                // and a progress of 50.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Maps remaining ms to 0–100: 35,000 / (35 × 10) = 100 at the start,
                            // 17,500 / 350 = 50 midway.
                            int progress = (int) (millisUntilFinished/(duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Inside the timer, cancel() stops this instance; this is how pause
                            // and cancel take effect.
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // "voz" defaults to true, so voice prompts are on until that preference is turned
                // off.
                if (sharedPref.getBoolean("voz",true)){
                    String contiuar= getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(contiuar);
                }

                }
        });

        //Pausa
        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0) {

                // The timer is not cancelled here; its next tick sees isPaused and stops, and
                // timeRemaining keeps the last running value.
                gifImageView.stopAnimation();
               if (sharedPref.getBoolean("voz",true)){
                    String pausa= getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }

                isPaused=true;
            }
        });

        //Van a la izquierda
        ImageView buttonLeft = (ImageView) findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                // Both flags are set so the current timer's next tick cancels it instead of
                // counting on after this screen is left.
                isPaused=true;
                isCanceled=true;
                if (sharedPref.getBoolean("voz",true)){
                    String pausa= getResources().getString(R.string.pausa);
                    // The left arrow announces this exercise's own name and opens Pause_6, while
                    // the right arrow announces ejercicioNext and opens Pause_7.
                    String proximoEjer= ejercicioName;
                    String nombrePausaProximo= pausa+ proximoEjer ;
                    ttsManager.initQueue(nombrePausaProximo);
                }
                Intent i = new Intent(MainActivity6.this, Pause_6.class);
                startActivity(i);
                // Zero animations make the switch to the pause screen instant, and finish removes
                // this screen from the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Van a la derecha
        ImageView buttonRight = (ImageView) findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                isPaused=true;
                isCanceled=true;
                if (sharedPref.getBoolean("voz",true)){
                    String pausa= getResources().getString(R.string.pausa);
                    String proximoEjer= ejercicioNext;
                    String nombrePausaProximo= pausa+ proximoEjer ;
                    ttsManager.initQueue(nombrePausaProximo);
                }
                Intent i = new Intent(MainActivity6.this, Pause_7.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Cerrar
        ImageView buttonClose= (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {

                // In the dialog, every button other than Salir only dismisses it, so the countdown
                // stays paused until continuar is pressed.
                DialogCerrarRutina DialogoCerrarRutina = new DialogCerrarRutina(MainActivity6.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });

        // Compartir
        ImageView imgShare = (ImageView) findViewById(R.id.buttonShare);
        imgShare.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0) {
                gifImageView.stopAnimation();
                isPaused=true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);

                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });


        //Rotamos progress
        progressBar= (ProgressBar) findViewById(R.id.progressBar);
        // Rotated by 180 degrees, so as progress falls from 100 to 0 the bar shrinks toward the
        // opposite end from its default.
        progressBar.setRotation(180);

        //Para el tiempo
        textView= (TextView) findViewById(R.id.timer);

        //Voz
        ttsManager = new TTSManager();
        // Created after the listeners are attached, but before any of them can run, because clicks
        // arrive only after onCreate returns.
        ttsManager.init(MainActivity6.this);

        //Duración del cronómetro en milisegundos
        int duracionCronometroSegundos = this.duration*1000;

        // The first timer covers the full 35,000 ms; each resume replaces it with one built from
        // timeRemaining.
        countDownTimer = new CountDownTimer(duracionCronometroSegundos, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Whole seconds rounded down, e.g. 34,950 ms shows 34.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished/(duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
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
        // Also runs on the first start, when resumeOnStart is false, so then only the animation
        // starts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // The simulated click reuses the continuar path: a new timer from timeRemaining and a
            // spoken continue prompt when voz is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resume; one the user paused stays paused after
        // the app returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Here the timer is cancelled at once rather than on its next tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Back asks for confirmation instead of leaving, and pauses the countdown while the dialog
        // is up.
        DialogCerrarRutina DialogoCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused=true;
    }

    /**
     * Runs when the timer runs out and does what the right arrow does, Pause_7 with the next
     * exercise's name spoken, plus a whistle if "pito" (default true) is on.
     */
    private void onCountdownFinish() {
        // Sets the bar to empty, since the last tick may have left it above zero.
        progressBar.setProgress(0);

        if (sharedPref.getBoolean("pito",true)){
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz",true)){
            String pausa= getResources().getString(R.string.pausa);
            String proximoEjer= ejercicioNext;
            String nombrePausaProximo= pausa+ proximoEjer ;
            ttsManager.initQueue(nombrePausaProximo);
        }
        Intent i = new Intent(MainActivity6.this, Pause_7.class);
        startActivity(i);
        overridePendingTransition(0, 0);
        finish();

    }

    private void setUpBottomBanner() {
        // The request carries DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so load and close events change nothing here.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });

    }

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        // The banner view is found in onCreate whether or not an ad was requested, so these
        // lifecycle calls reach it in both cases.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /** Called when leaving the activity */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
///Clase Dialog Cerrar Rutina
private class DialogCerrarRutina{

    /**
     * Building this object creates and shows the exit confirmation at once, so callers only need
     * to construct it.
     */
    private DialogCerrarRutina(Context context)
    {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Cancelable, so back or a tap outside dismisses it, just as the close and continue
        // buttons do.
        dialog.setCancelable(true);
        // A transparent window background lets the layout's own shape show through.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

        ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
        Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
        Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
        //Se cierra
        buttonClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });

        //Salir
        buttonSalir.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0) {

                // Marks the countdown cancelled, opens Clase10ActivityEntreno5 and then closes
                // this activity.
                isCanceled=true;
                Intent i = new Intent(getApplicationContext(), Clase10ActivityEntreno5.class);
                startActivity(i);
                dialog.dismiss();
                finish();
            }
        });

        //Continuar
        buttonContinuar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0) {
                // Continue only dismisses the dialog; the countdown stays paused until the main
                // continuar button is used.
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}


}
