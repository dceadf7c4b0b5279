/*
 * Runs one timed step of a workout sequence. It shows the exercise GIF, name and equipment image,
 * counts down 20 seconds with a progress bar and timer text, and then moves on to P4. Buttons,
 * dialogs and lifecycle callbacks do not stop the countdown directly; they set the shared isPaused
 * and isCanceled flags, and each timer tick checks them and cancels its own timer. timeRemaining
 * keeps the last ticked value so the play button can restart from there. Voice cues go through
 * TTSManager and a whistle through SoundPool, each gated by default-preference flags, while
 * subscription flags in a separate preference file decide whether the banner and interstitial ads
 * appear.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent10.w;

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

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent10.C5N2E10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent10.DialogInfoClases5Nivel2Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent10.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent10.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M3 extends AppCompatActivity {

    /**
     * Created near the end of onCreate, after the click listeners are attached; those listeners
     * only run after onCreate returns, so they see it set.
     */
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds; timers are built with duration * 1000 ms, and the progress value
     * divides by duration * 10.
     */
    private int duration;
    private GifImageView gifImageView;

    /**
     * Set by the pause, info, share and close actions; it does not stop the timer itself, but the
     * next onTick sees it and cancels the timer.
     */
    private boolean isPaused = false;
    /**
     * Set when the step is left (back, next or the close dialog's exit button) so a still-running
     * timer stops itself at its next tick.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the play button builds its new
     * timer from this value, so if play is pressed before any tick it is still 0.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupts a running countdown, so onStart resumes that countdown
     * once.
     */
    private boolean resumeOnStart = false;

    /**
     * Default preferences holding the sound flags "voz", read before each voice cue, and "pito",
     * read before the whistle, both with true as default.
     */
    private SharedPreferences sharedPref;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    //Prefs
    private SharedPreferences getPreferenceObject(){
        // Mode 0 is Context.MODE_PRIVATE; this file holds the subscription flags, separate from
        // the default preferences in sharedPref.
        return  getApplicationContext().getSharedPreferences(PREF_FILE,0);
    }

    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences.Editor editor=getApplicationContext().getSharedPreferences(PREF_FILE,0).edit();
        return editor;
    }

    /**
     * Returns false when the key was never stored, so an unknown subscription counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemName){
        SharedPreferences pref=getPreferenceObject();
        return pref.getBoolean(itemName,false);

    }

    public void saveSubscribeItemValueToPref(String itemName,boolean value){
        SharedPreferences.Editor editor=getPreferenceEditObject();
        // commit writes the value synchronously before returning.
        editor.putBoolean(itemName,value).commit();
    }

    //Bottom Banner
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    //Prefs
    public static final String PREF_FILE = "MyPrfDB";

    //Interstitial ad
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno10(M3.this);
            }
        });

        // Clase 5
        ejercicioName = getResources().getString(R.string.z78);
        ejercicioDesc = getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";
        ejercicioNext = getResources().getString(R.string.z01);

        //Imagen de la clase correspondiente a su numero
        ImageView clase = findViewById(R.id.image);
        clase.setImageResource(R.drawable.clases_05);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //Aqui seteamos el Gif del ejercicio
        gifImageView = findViewById(R.id.gifImageView);
        //Cargamos el archivo del GIF
        try {
            // The whole asset is read into memory because GifImageView.setBytes takes the complete
            // file as a byte array.
            InputStream is = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(is);

            //set un byte[] que se almacena en un GifImageView
            gifImageView.setBytes(bytes);

            gifImageView.startAnimation();

        } catch (IOException e) {
        }

//Datos para enviarlos a DetailActCls
        String title = ejercicioName;
        // Effectively final local copies, which the anonymous info listener needs to capture; they
        // fill the "titulo", "desc", "gif" and "video" extras.
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        //EQUIPAMIENTO
        //Colocamos la imagen correspondiente al equipamiento
        ImageView ejer3 = findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_tool_8);


        //DIALOG DETALLES DE EJERCICIO
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Because isPaused is already true when this activity stops, onStop does not mark
                // it for resumption, so after returning from DetailActCls the countdown stays
                // stopped until play is pressed.
                isPaused = true;
                Intent details = new Intent(M3.this, DetailActCls.class);
                details.putExtra("titulo", title);
                details.putExtra("desc", desc);
                details.putExtra("gif", gif);
                details.putExtra("video", video);

                startActivity(details);
            }
        });


        //Sonido Prefs
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Obtenemos los datos de duracion del ejercicio
        duration = Integer.parseInt("20");

        //START BOTTOM BANNER    -   CHECK IF USER IS SUBSCRIBED TO THE APP   -
        mBottomBanner=findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: when it is true the banner is hidden (the nested checks
        // just hide it again), and when it is false the banner is loaded even if the biyearly or
        // yearly flag is set.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){ //IF USER IS SUBSCRIBED MONTHLY
            mBottomBanner.setVisibility(View.GONE);             // HIDE BOTTOM BANNER

            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){ //IF USER IS SUBSCRIBED BIYEARLY
                mBottomBanner.setVisibility(View.GONE);                   // HIDE BOTTOM BANNER

                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){//IF USER IS SUBSCRIBED YEARLY
                    mBottomBanner.setVisibility(View.GONE);                   // HIDE BOTTOM BANNER
                }

            }

        }else{
            setUpBottomBanner();                                //SHOW BOTTOMBANNER
        }
        //END BOTTOM BANNER

        //Empezamos la cuenta para la duracion del ejercicio

        //Play Button
        ImageView play = findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Create a new timer with the remaining time
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from timeRemaining instead of the full duration, so a pause after about
                // 7.3 s of a 20 s run resumes at about 12700 ms.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Update the timer with the new remaining time
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Update the progress bar
                            final int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Update the remaining time
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancel the countdown if the timer is paused or canceled
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Call the onCountdownFinish() method
                        onCountdownFinish();
                    }
                };

// Start the countdown
                countDownTimer.start();


                // Voice cues run only when "voz" is true or was never stored.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
            }
        });

        //Pause Button
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                gifImageView.stopAnimation();

                // Start the TTS
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }

                // Only the flag is set here; the running timer notices it on its next tick, and
                // timeRemaining keeps the value that play resumes from.
                isPaused = true;
            }
        });

        //Back Button
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // Both flags are set before leaving so the running timer cancels itself at its
                // next tick instead of counting on.
                isCanceled = true;

                // Start the TTS
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.pausa);
                    String ejercicioCurrent = ejercicioName;
                    ttsManager.initQueue(pause + ejercicioCurrent);
                }

                //Generamos un interfaz con el anterior ejercicio
                Intent back = new Intent(M3.this, P3.class);
                startActivity(back);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Next Button
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                // Start the TTS
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.pausa);
                    String ejercicioFollow = ejercicioNext;
                    ttsManager.initQueue(pause + ejercicioFollow);
                }

                //Generamos un interfaz con el siguiente ejercicio
                Intent next = new Intent(M3.this, P4.class);
                startActivity(next);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //cerrar
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built and shown inside the DialogCerrarRutina constructor; setting
                // isPaused stops the countdown at its next tick.
                new DialogCerrarRutina(M3.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView shareButton = findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes the falling progress value empty it from the opposite
        // end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Inicialize the TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Create a new timer with the specified duration
        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Update the timer with the new remaining time
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Update the progress bar
                    final int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Update the remaining time
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancel the countdown if the timer is paused or canceled
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Call the onCountdownFinish() method
                onCountdownFinish();
            }
        };

        // Start the countdown
        countDownTimer.start();


        //INTERSTITIAL AD

        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        AdListener adListener = new AdListener() {
            @Override
            public void onAdClosed() {
                // Loading the next interstitial as soon as one closes leaves an ad ready for the
                // next show call.
                requestNewInterstitial();
            }
        };
        mInterstitialAd.setAdListener(adListener);
        requestNewInterstitial();
        //END INTERSTITIAL AD
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Also runs right after onCreate, when resumeOnStart is still false, so then only the GIF
        // restarts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the play button's logic to cancel the stopped timer and build a new one from
            // timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked for resumption; one paused by the
        // user stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled at once here, not on the next tick, so no tick runs while the activity is
            // not visible.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back press shows the close dialog instead of leaving, and pauses the step.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }



    /**
     * Reached from either timer's onFinish; it ends the step the same way as the next button, plus
     * the whistle.
     */
    private void onCountdownFinish() {

        //Apagamos el ProgressBar
        progressBar.setProgress(0);

        // Start the whistle
        if (sharedPref.getBoolean("pito", true)) {
            // Whistle plays only when "pito" is true or was never stored.
            SoundPool.playWhistle(getApplicationContext());
        }

        // Start the TTS
        if (sharedPref.getBoolean("voz", true)) {
            String pause = getResources().getString(R.string.pausa);
            String ejercicioSiguiente = ejercicioNext;
            ttsManager.initQueue(pause+ejercicioSiguiente);
        }

        //Generamos un interfaz con el siguiente ejercicio
        Intent next = new Intent(this, P4.class);
        startActivity(next);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * All its work happens in the constructor, which builds the dialog, wires its three buttons
     * and shows it, so creating an instance is enough.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so a back press or outside touch dismisses it, like the close icon and
            // the continue button; none of these restart the countdown.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);

            Button buttonCerrar = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts C5N2E10 first, then shows the interstitial unless the monthly flag is
                    // set, and then finishes this activity.
                    startActivity(new Intent(getApplicationContext(), C5N2E10.class));

                    //Interstitial ad
                    //IF USER IS SUBSCRIBED MONTHLY
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        // HIDE INTERSTITIAL AD
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }

                    }else{
                        // Shown only when the monthly subscription flag is false; the nested
                        // checks above change nothing else.
                        mInterstitialAd.show(); // SHOW INTERSTITIAL AD
                    }

                    // Makes a timer that is still running stop itself at its next tick.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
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

    //START BOTTOM BANNER
    private void setUpBottomBanner() {

        // The request carries the test device id; the listener is attached after loadAd and its
        // callbacks do nothing.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);


        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.

            }

            @Override
            public void onAdClosed() {

            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner field is assigned in onCreate, so it is non-null here even when hidden for
        // subscribers, and it still receives resume, pause and destroy.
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
    //END BOTTOM BANNER



    //INTERSTITIAL AD
    private void requestNewInterstitial() {
        // Same request setup as the banner; called once in onCreate and again after each
        // interstitial closes.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mInterstitialAd.loadAd(adRequest);
    }
}
