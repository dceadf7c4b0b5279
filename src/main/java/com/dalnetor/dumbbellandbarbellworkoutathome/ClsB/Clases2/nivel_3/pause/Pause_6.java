/*
 * Runs a ten-second rest countdown before the exercise it shows, with that exercise's title,
 * animated gif and a draining progress bar, then opens MainActivity6 when the count reaches zero.
 * Pause, info, share, close and back set isPaused, and the running timer's next tick sees the flag
 * and cancels itself, leaving timeRemaining at the last shown value. The continue button, and
 * onStart after an interrupted countdown, build a fresh timer from timeRemaining. Left and right
 * skip straight to MainActivity5 or MainActivity6. Subscription flags stored in the MyPrfDB
 * preferences decide whether the bottom banner and the exit interstitial appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.pause;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.Clase2ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_6 extends AppCompatActivity {

    /**
     * Created and initialised in onCreate; every spoken cue in this screen goes through its
     * initQueue.
     */
    private TTSManager ttsManager = null;

    /**
     * Countdown length in seconds, and also the base of the progress scale: progress = millis /
     * (duration * 10), so with 10 s, 10000 ms maps to 100 and 4300 ms to 43.
     */
    private int duration;

    /**
     * isPaused stops the countdown at its next tick and is cleared by continue; isCanceled is set
     * when leaving through left, right or exit, and continue also clears it.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; continue restarts from this value,
     * so time spent paused is not counted.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupts a running countdown, so onStart resumes it; a
     * countdown the user already paused stays paused after returning.
     */
    private boolean resumeOnStart = false;

    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;

    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;



    public static final String DEVICE_ID = "89BEDEA68B70EB3ECB71E3F43E9D87A2";
    /**
     * Subscription flags live in this separate file, opened in private mode (0), not in the
     * default preferences that hold "pito" and "voz".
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
     * A missing key reads as false, so a user with no stored flag is treated as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemName)
    {
        return getPreferenceObject().getBoolean(itemName, false);
    }
    /**
     * commit writes synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String itemName,boolean value)
    {
        getPreferenceEditObject().putBoolean(itemName, value).commit();
    }

    private GifImageView gifImageView;

    /**
     * Filled in onCreate: ejercicio0Name is spoken when going back with left, ejercicioName is the
     * title and is spoken on finish and on right.
     */
    String ejercicioGif;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        //aqui colocaremos todo sobre el ejercicio
        ejercicio0Name= getResources().getString(R.string.barra_m2_2); //en string para que se guarde en el habla (voz)
        ejercicioName= getResources().getString(R.string.man_m2_3); //nombre del ejercicio en string
        ejercicioDesc= getResources().getString(R.string.Desc_man_m2_3); //descripcion del ejercicio en string
        // Looked up in the assets folder for the animation and also passed to the detail screen.
        ejercicioGif="man_m2_3.gif"; //el nombre del gif
        ejercicioVideo= "IlJeJOsm86A";




        TextView titulo =  findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // GifImageView takes raw bytes, so the whole asset is read into memory; on IOException
            // the view simply stays without animation and setup continues.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // si falla, se queda sin animacion
        }

        ImageView imagenview6 =  findViewById(R.id.ejer6);
        imagenview6.setImageResource(R.drawable.ic_ejercicios);
        imagenview6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagenview =  findViewById(R.id.image);
        imagenview.setImageResource(R.drawable.clases_b_02);


        //este codigo es para abrir el detalle del ejercicio
        final String titulo2= ejercicioName;
        final String desc2 = ejercicioDesc;
        final String gif2 = ejercicioGif;
        final String video2 = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stop animation
                gifImageView.stopAnimation();
                // The running timer cancels itself at its next tick; on return from the detail
                // screen the countdown stays stopped until continue is pressed, because onStop
                // leaves resumeOnStart false when already paused.
                isPaused = true;

                Intent intent = new Intent(Pause_6.this, DetailActCls.class);
                intent.putExtra("titulo",titulo2);
                intent.putExtra("desc",desc2);
                intent.putExtra("gif",gif2);
                intent.putExtra("video",video2);
                startActivity(intent);

            }
        });




        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Any one of the monthly, biyearly or yearly flags hides the banner; a banner ad is
        // requested only when all three are false.
        boolean monthlyFlag = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if(monthlyFlag){
            mBottomBanner.setVisibility(View.GONE);
        }
        else{
            boolean biFlag = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if(biFlag){
                mBottomBanner.setVisibility(View.GONE);
            }
            else{
                boolean yFlag = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if(yFlag){
                    mBottomBanner.setVisibility(View.GONE);
                }
                else{
                    setUpBottomBanner();
                }
            }
        }

        TextView pausa = (TextView) findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses to 10, giving a 10000 ms countdown below.
        duration = Integer.parseInt("10");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated half a turn so the bar shrinks toward the opposite end as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        //para el timer ---------------------------------------------------------------------------------------------------------------------------------------------------
        long millisInFuture = duration * 1000;
        //ESTE CODIGO SIRVE PARA EL BOTON INFO
        ImageView buttoninfoclases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttoninfoclases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stop animation
                gifImageView.stopAnimation();
                isPaused = true;


                DialogInfoGiantSet cdd = new DialogInfoGiantSet(Pause_6.this);

            }
        });




        // Ticks every 100 ms so the bar moves smoothly while the text changes once a second.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {


                // Pausing is handled here: the tick that sees a flag cancels the timer and leaves
                // timeRemaining at the previous tick's value.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // For example, 7350 ms left gives 7350 / 100 = 73 on the bar and 7350 / 1000 =
                    // 7 in the text.
                    int i = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(i);
                    timeRemaining = millisUntilFinished;

                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {

                // Both "pito" and "voz" default to true, so whistle and voice play when the
                // settings were never saved.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                // Unlike left and right, which use finish(), this path clears the task stack so
                // back from MainActivity6 does not lead back to this countdown.
                Intent intent1 = new Intent(Pause_6.this, MainActivity6.class);
                startActivity(intent1); //este es el otro activity
                overridePendingTransition(0, 0); //animacion de desplazamiento, en este caso en ninguno
                finishAffinity(); //cierra todas las activity de la tarea
            }
        }.start();

        ImageView buttonclose = (ImageView) findViewById(R.id.buttonClose);
        buttonclose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // The close icon opens the exit confirmation and pauses the countdown while it is
                // shown.
                new DialogCerrarRutina(Pause_6.this);
                // Stop animation
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        ImageView buttonshare = (ImageView) findViewById(R.id.buttonShare);
        buttonshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing pauses the countdown; after returning it stays paused until continue is
                // pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                //comparte el enlace de la app
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        //al darle clic en continuar...
        ImageView botoncontinuar = (ImageView) findViewById(R.id.continuar);
        botoncontinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                long millisRemaining;

                // Speaks the resume cue when voice is enabled.
                String text = getResources().getString(R.string.sn_weiter);
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(text);
                }


                // Start animation
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // For example, a pause at 6200 ms starts a new 6200 ms timer that shows 6 and a
                // bar at 62.
                millisRemaining = (timeRemaining);

                // Resuming starts a new timer from the last stored timeRemaining. The old timer is
                // cancelled first.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick logic as the first timer; duration is still 10, so the progress scale
                // matches.
                countDownTimer = new CountDownTimer(millisRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int i = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(i);
                            timeRemaining = millisUntilFinished;

                        } else {
                            cancel();
                        }
                    }

                    // This finish path speaks the exercise name only when the "voz" setting is
                    // on.
                    public void onFinish() {


                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }


                        progressBar.setProgress(0);


                        // Same end-of-rest path as the first timer: whistle, voice, then
                        // MainActivity6 with the task stack cleared.
                        Intent intent1 = new Intent(Pause_6.this, MainActivity6.class);
                        startActivity(intent1); //este es el otro activity
                        overridePendingTransition(0, 0); //animacion de desplazamiento, en este caso en ninguno
                        finishAffinity(); //cierra todas las activity de la tarea
                    }
                }.start();

            }
        });

        ImageView pausa2 = (ImageView) findViewById(R.id.pausa);
        pausa2.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Stop animation
                gifImageView.stopAnimation();
                // Pause keeps timeRemaining so continue resumes from it, and speaks the pause cue
                // when voice is enabled.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

            }


        });
        //click en el left
        ImageView left2 = (ImageView) findViewById(R.id.left);
        left2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                // Both flags are set so the timer cancels itself at its next tick instead of
                // updating the screen.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                // Goes back to the previous screen, announced with ejercicio0Name, and finishes
                // only this activity.
                Intent intent = new Intent(Pause_6.this, MainActivity5.class);

                startActivity(intent); //este es el otro activity


                overridePendingTransition(0, 0); //animacion de desplazamiento, en este caso en ninguno

                finish(); //cierra esta activity

            }
        });
        //click en el right
        ImageView right2 = (ImageView) findViewById(R.id.right);
        right2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                // Skips the rest of the pause and opens the same MainActivity6 the countdown would
                // reach at zero.
                Intent intent = new Intent(Pause_6.this, MainActivity6.class);

                startActivity(intent); //este es el otro activity


                overridePendingTransition(0, 0); //animacion de desplazamiento, en este caso en ninguno

                finish(); //cierra esta activity

            }
        });

        // The interstitial is requested up front so it can be ready when the user exits through
        // the dialog.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Requests a fresh ad after each close so the next show has one to display.
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();



    }

    @Override
    protected void onStart(){
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared before performClick so the resume runs once; the click runs the
        // continue listener, which speaks its cue and rebuilds the timer from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop(){
        super.onStop();
        // Only a running countdown is marked for resume; it is cancelled directly here rather than
        // waiting for a tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen; it opens the exit confirmation and pauses the countdown.
        new DialogCerrarRutina(Pause_6.this);
        // Stop animation
        gifImageView.stopAnimation();
        isPaused = true;
    }



    /**
     * Builds a request with a registered test device and loads it into the interstitial.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("89BEDEA68B70EB3ECB71E3F43E9D87A2")
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Loads the bottom banner; its listener callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("89BEDEA68B70EB3ECB71E3F43E9D87A2")
                .build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {

            }

            public void onAdClosed() {

            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the banner so its ad refresh pauses, resumes and is
        // released with the screen.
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
     * Exit confirmation whose constructor builds and shows the dialog, so callers only instantiate
     * it. Close and continue just dismiss it; the countdown stays paused because callers set
     * isPaused, and resumes only through the continue button.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context){

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView imageButtonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            imageButtonClose.setOnClickListener(new android.view.View.OnClickListener(){
                public void onClick(android.view.View v){
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new android.view.View.OnClickListener(){
                public void onClick(android.view.View v){

                    // Exit opens the class list, shows an interstitial to non-subscribers, then
                    // finishes this screen.
                    Intent intent1 = new Intent(getApplicationContext(), Clase2ActivityNivel_3.class);
                    startActivity(intent1);

                    //Start Check for Subscription;

                    boolean monthlyFlag = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
                    if(monthlyFlag){
                        // suscrito: sin anuncio
                    }
                    else{
                        boolean biFlag = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
                        if(biFlag){
                            // suscrito: sin anuncio
                        }
                        else{
                            boolean yFlag = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                            if(yFlag){
                                // suscrito: sin anuncio
                            }
                            else{
                                // Reached only when none of the three subscription flags is set.
                                mInterstitialAd.show();
                            }
                        }
                    }

                    // Makes any later tick cancel the timer.
                    isCanceled = true;

                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuar.setOnClickListener(new android.view.View.OnClickListener(){
                public void onClick(android.view.View v){
                    dialog.dismiss();
                }
            });

            dialog.show();

        }

    }



}
