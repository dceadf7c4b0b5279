/*
 * A portrait rest screen counts down ten seconds before an exercise, showing that exercise's
 * animated GIF and name, then opens MainActivity8. A single CountDownTimer ticks every 100 ms,
 * updating a seconds label and a progress bar and saving the time left in timeRemaining. The
 * pause, info, share, close, back and navigation handlers set isPaused or isCanceled, and the next
 * tick then cancels the timer. Continue starts a new timer from timeRemaining, and onStop with
 * onStart use resumeOnStart to pause a running countdown and resume it later. The bottom banner
 * loads, and the interstitial is shown on exit, only when the monthly subscription flag in
 * "MyPrfDB" is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.Clase5ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_3.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_8 extends AppCompatActivity {

    /**
     * The GIF is stopped whenever the countdown is paused, and restarted by continue and by
     * onStart.
     */
    private com.felipecsl.gifimageview.library.GifImageView gifImageView;
    private InterstitialAd mInterstitialAd;
    /**
     * Filled once in onCreate from string resources and an asset name, then sent to the detail
     * screen and spoken when the next exercise is announced.
     */
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    /**
     * Name of the previous exercise, spoken only when the user moves back to MainActivity7.
     */
    String ejercicio0Name;
    /**
     * Mode 0 is MODE_PRIVATE, so the subscription flags stay in this app's own preference file.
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
     * Returns false for a key that was never saved, so a user with no stored purchase is treated
     * as unsubscribed and sees ads.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeFeature) {
        return getPreferenceObject().getBoolean(subscribeFeature, false);
    }
    /**
     * commit() writes synchronously, so the flag is on disk before the call returns.
     */
    public void saveSubscribeItemValueToPref(String subscribeFeature, boolean value) {
        getPreferenceEditObject().putBoolean(subscribeFeature, value).commit();
    }
    private AdView mBottomBanner;
    /**
     * Every banner and interstitial request made here registers this id as a test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    private TextView textView;
   private ProgressBar progressBar;
    /**
     * Length of the rest in seconds; it is also the divisor that turns milliseconds left into a
     * progress percentage.
     */
    private int duration ;
    private TTSManager ttsManager = null;

    //Control for Pause
    private boolean isPaused = false;
    /**
     * isPaused means stopped but resumable. isCanceled means the screen is being left, so onStop
     * must not schedule a resume. Either flag makes the next tick cancel the timer.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that was not cancelled; continue uses it as the length of
     * the new timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, and cleared by onStart when it
     * replays the continue click.
     */
    private boolean resumeOnStart = false;
    //Preferences Sonido de Dialog
    SharedPreferences sharedPref ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fixing portrait orientation prevents rotation from recreating the activity and
        // restarting the countdown.
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);
//_______________________Entradas
        ejercicio0Name = getResources().getString(R.string.man_m8_1);
        ejercicioName = getResources().getString(R.string.man_m8_7);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m8_7);
        ejercicioGif = "man_m8_7.gif";
        ejercicioVideo = "3zouEtlijSo";
//_______________________
        //Titulo del Ejercicio
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        //Gif
        gifImageView = (com.felipecsl.gifimageview.library.GifImageView) findViewById(R.id.gifImageView);
        // The GIF is read from assets into a byte array. An IOException is swallowed, so a missing
        // asset leaves the image empty while the timer still runs.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }
        // cargamos la imagen de la galeria sin gif
        ImageView ejer6= (ImageView)findViewById(R.id.ejer8);
        ejer6.setImageResource(R.drawable.ic_ejercicios);
        ejer6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image= (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_05);
// mas informacion sobre el ejercicio Click
        final String titulo_clase = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = (LinearLayout)findViewById(R.id.info);
        // Setting isPaused before opening the detail screen makes the countdown stop on its next
        // tick. The user resumes it later with continue.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // _____ Desabilitar para que se reinicie las imagens despues de detener el temporizador
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_8.this, DetailActCls.class);
                //Send data for next activity
                intent.putExtra("titulo", titulo_clase);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
        // Publicidad
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here. When it is true, the banner is hidden whatever the
        // other two flags hold; when it is false, setUpBottomBanner loads the banner.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }

            }
        }else {
            setUpBottomBanner();
        }

        //Texto de preparacion
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //////////////////////////////////////////////////////ini Sharedpreferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        //////////////////temporizador

        duration = Integer.parseInt("10");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it shrink toward the opposite end as the value drops.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 10 × 1000 = 10,000 ms. This int product is far from overflow at this size.
        final long millisInFuture = duration*1000; //total time measured in milliseconds
        //Info
        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //_______ Disabled para que se reinicie las imagens despues de detener el temporizador
                gifImageView.stopAnimation();
                isPaused = true;
                final DialogInfoGiantSet ddds = new DialogInfoGiantSet(Pause_8.this);
            }
        });

        // The first timer starts right away with the full 10,000 ms and a 100 ms tick interval.
        countDownTimer = new CountDownTimer(millisInFuture, 100){
            public void onTick(long millisUntilFinished) {
// a countdown until 0 boolean y timeRemaining para Pause y Play. Se ejecuta  por cada 100 ms
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division truncates, so 9,950 ms shows "9" and the label reads "0"
                    // during the final second.
                    textView.setText(String.valueOf(millisUntilFinished / (1000)));
                    // Milliseconds divided by duration × 10 gives a percentage of the whole rest:
                    // 7,300 / (10 × 10) = 73, and 10,000 gives 100.
                    int pro = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(pro);
                    timeRemaining = millisUntilFinished; // guarda el tiempo restante
                }
            }

            @Override
            public void onFinish() {
                //Preferencia Sonido de Dialog
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = ejercicioName;
                    // The upcoming exercise is announced by name just before its screen opens.
                    ttsManager.initQueue(toSpeak);
                }
                //jugar cuando el temp.es 0
                progressBar.setProgress(0);

                Intent i = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(i);
                overridePendingTransition(0,0);
                // finishAffinity closes this activity and those below it in the task, so back from
                // MainActivity8 does not return to this rest screen.
                finishAffinity();
            }
        }.start();
        //Boton  EXIT Dialog ADD
        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The exit dialog opens and the countdown pauses. Closing the dialog any way other
                // than exit leaves the timer paused.
                new DialogCerrarRutina(Pause_8.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //Boton compartir
        ImageView compartir = (ImageView)findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown, and it stays paused after the chooser returns
                // until continue is tapped.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
        //Boton Continuar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue speaks a resume cue, restarts the GIF, clears both flags and replaces
                // the timer.
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(toSpeak);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The old timer is cancelled first so that two timers never tick together. This
                // matters when continue is tapped while the countdown is already running.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer runs only the saved remainder. For example, pausing at 6,400 ms
                // resumes a 6,400 ms countdown.
                countDownTimer = new CountDownTimer(timeRemaining, 100) { //ini
                    public void onTick(long millisUntilFinished) {
// a countdown until 0 boolean y timeRemaining para Pause y Play. Se ejecuta  por cada 100 ms
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / (1000)));
                            // The divisor is still the original duration, so the bar resumes at
                            // the same percentage it showed when paused.
                            int pro = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(pro);
                            timeRemaining = millisUntilFinished; // guarda el tiempo restante
                        }
                    }
                    @Override
                    public void onFinish() {
                        // Same completion path as the first timer: cues, an empty bar, then
                        // MainActivity8 replaces the task.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String toSpeak = ejercicioName;
                            ttsManager.initQueue(toSpeak);
                        }

                        //jugar cuando el temp es 0
                        progressBar.setProgress(0);

                        Intent i = new Intent(Pause_8.this, MainActivity8.class);
                        startActivity(i);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start(); //end
            }
        });
        //Boton Pausa
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The pause button only sets the flag and speaks a cue. The running timer cancels
                // itself on its next tick.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(toSpeak);
                }
            }
        });
        //Boton Anterior
        ImageView anterior = (ImageView) findViewById(R.id.left);
        anterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the timer stops and onStop does not arrange a resume once
                // this screen is hidden.
                isPaused = true;
                isCanceled = true;
                //Preferencia Sonido de Dialog
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = ejercicio0Name;
                    ttsManager.initQueue(toSpeak);
                }
                // Going back opens the previous exercise, MainActivity7, and finish() closes only
                // this activity.
                Intent i = new Intent(Pause_8.this, MainActivity7.class);
                startActivity(i);
                overridePendingTransition(0,0);
                finish();
            }
        });
        //Boton Siguiente
        ImageView siguiente = (ImageView) findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping ahead ends the rest early with the same announcement as a finished
                // countdown. It uses finish() instead of finishAffinity().
                isPaused = true;
                isCanceled = true;
                //Preferencia Sonido de Dialog
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = ejercicioName;
                    ttsManager.initQueue(toSpeak);
                }
                Intent i = new Intent(Pause_8.this, MainActivity8.class);
                startActivity(i);
                overridePendingTransition(0,0);
                finish();
            }
        });
        // The interstitial is created with the application context and requested immediately.
        // onAdClosed requests another, so one is loaded again after each close.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        //Load an ad in AdMob
        requestNewInterstitial();
    }//ONCREATE

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, including after a user pause, even though the timer may
        // still be paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replaying the continue click rebuilds the timer from timeRemaining and also speaks
            // the resume cue.
            findViewById(R.id.continuar).performClick();
        }
    }@Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running gets auto-resumed. A screen the user paused
        // stays paused when it comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled directly here instead of waiting for the next tick, because
            // no ticks should run while the screen is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

//Detect Onbackpress
@Override
public void onBackPressed() {
    // code here to show dialog
    final DialogCerrarRutina ddd =new DialogCerrarRutina(this);
    // Back never leaves directly: it opens the exit dialog and pauses the countdown.
    gifImageView.stopAnimation();
    isPaused = true;
}
/*
DIALOG SALIR
 */
private class DialogCerrarRutina {
    /**
     * The dialog is built and shown entirely in this constructor, and callers keep no reference to
     * the object.
     */
    private DialogCerrarRutina(Context context){

        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Being cancelable lets back or a tap outside dismiss the dialog, which leaves the
        // countdown paused.
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
        ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
        Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
        Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                dialog.dismiss();//Boton Cerrar
            }
        });
        // Exit opens the level screen and shows the interstitial when the monthly flag is false.
        // It then sets isCanceled so onStop will not schedule a resume, and finishes.
        buttonSalir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                //Boton Salir
                startActivity(new Intent(Pause_8.this.getApplicationContext(), Clase5ActivityNivel_3.class));
                //Boton CROSS ADD AdMob Full Ads Bars
                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){

                        }

                    }
                }else {
                    // Show Ad
                    mInterstitialAd.show();
                }
                // isCanceled is set before finish() so that the onStop which follows sees a
                // stopped countdown.
                isCanceled = true;
                dialog.dismiss();
                finish();
            }
        });
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            //Boton Continuar
            @Override
            public void onClick(final View v) {
                // Dismissing the dialog does not restart the timer; the screen's own continue
                // button does that.
                dialog.dismiss();


            }
        });
        dialog.show();
    }


}

    /*
Publicidad
 */

    private void requestNewInterstitial() {

        // Each request is built fresh and carries the test-device id; loadAd then fetches the
        // interstitial in the background.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);

    }

    /**
     * The banner request is sent first, and the listener attached afterwards has empty callbacks,
     * so load and close events change nothing here.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner follows the activity lifecycle: it pauses in onPause, resumes here and is
        // destroyed in onDestroy, so it stops its work while the screen is hidden.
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


}
