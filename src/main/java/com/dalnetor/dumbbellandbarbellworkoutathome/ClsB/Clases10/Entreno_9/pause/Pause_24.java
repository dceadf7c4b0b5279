/*
 * Runs a 60-second rest countdown before one exercise in a workout sequence, showing that
 * exercise's title, animated GIF and a draining progress bar, then opening the next exercise
 * screen when time runs out. A CountDownTimer ticks every 100 ms and writes the remaining time to
 * the text view, the progress bar and timeRemaining. The isPaused and isCanceled flags are shared
 * by every button handler and by the lifecycle methods, and a running timer cancels itself on its
 * next tick once either is set. Continuing builds a fresh timer from timeRemaining, and onStop and
 * onStart use resumeOnStart to carry a running countdown across the screen being hidden. The ad
 * banner is loaded unless a subscription flag in a private preference file is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_9.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_9.Clase10ActivityEntreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_9.DialogInfoClase9Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_9.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_9.workouts.MainActivity24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_24 extends AppCompatActivity {

    //<----Medidores de Tiempo---->
    private TextView textView;
    /**
     * Rest length in seconds, set to 60 in onCreate; it is also the divisor that turns
     * milliseconds left into a 0–100 progress value.
     */
    private int duration;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private boolean isPaused =false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran; it stays 0 until a tick records it, and it
     * becomes the length of the new timer when the user continues.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart knows to restart it.
     */
    private boolean resumeOnStart = false;
    //<----Nombre Ejercicio Gif,Video,Desc---->
    String ejercicioName;
    /**
     * Holds the same string resource as ejercicioName; it is the text spoken when stepping back to
     * the previous exercise.
     */
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    //<----GIF---->
    private GifImageView gifImageView;
    //<----ADMOB---->
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    //<----SHARED PREFERENCE----->
    public static final String PREF_FILE = "MyPrfDB";
    //<----CÓDIGO---->
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);
        ejercicio0Name=getResources().getString(R.string.barra_m8_2);
        ejercicioName=getResources().getString(R.string.barra_m8_2);
        ejercicioDesc=getResources().getString(R.string.Desc_barra_m8_2);
        ejercicioGif="barra_m8_2.gif";
        ejercicioVideo="ePEQpEVbALU";
        //<----TITULO---->
        TextView titulo =findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        //<----GIF IMAGE ANIMACION---->
        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory before being handed to the view; if the asset
        // cannot be read, the IOException is swallowed and the screen carries on without the
        // animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {}
        //<----ICONO PAUSA ACTIVADO---->
        ImageView clase = findViewById(R.id.ejer24);
        clase.setImageResource(R.drawable.ic_ejercicios);
        clase.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        //<----IMAGEN CLASE 9---->
        ImageView imageClase = findViewById(R.id.image);
        imageClase.setImageResource(R.drawable.clases_b_09);
        //<----INFO EJERCICIO---->
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Because isPaused is already true when this screen stops, onStop does not set
                // resumeOnStart, so on return the countdown stays paused until Continue is tapped.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_24.this, DetailActCls.class);
                intent.putExtra("titulo",titulo2);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });
        //<----ANUNCIO---->
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true; the biyearly and yearly flags
        // are read only after that and give the same result, so a user with only those flags set
        // still gets setUpBottomBanner.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }
        //<----COMENTARIO---->
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);
        //<----CONTADOR----->
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("60");
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar so it empties toward the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 60 * 1000 = 60000 ms in total, with a tick every 100 ms.
        long millisInFuture = duration * 1000;
        long countDownInterval = 100;
        //<---DIALOGOS--->
        ImageView dialog = findViewById(R.id.buttonInfoClases);
        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno5(Pause_24.this);
            }
        });
        //<----TEXTO-VOZ--->
        countDownTimer = new CountDownTimer(millisInFuture,countDownInterval) {
            @Override
            public void onTick(long l) {
                // The non-short-circuit | evaluates both flags but gives the same result as ||;
                // cancelling inside the tick means a pause takes effect within about 100 ms and
                // leaves timeRemaining at its last value. Worked example: at l = 45300 the text
                // shows "45", progress is 45300 / 600 = 75 and timeRemaining becomes 45300.
                if (isPaused | isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + l / 1000);
                    int progress = (int) (l / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining =l;
                }
            }
            @Override
            public void onFinish() {
                // Both sound settings default to true when the key has never been stored.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(Pause_24.this.getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String sRead = ejercicioName;
                    ttsManager.initQueue(sRead);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_24.this, MainActivity24.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also finishes the activities below this one that share its
                // affinity, so Back from the next exercise does not return to this rest screen.
                finishAffinity();
            }
        };
        countDownTimer.start();
        //<----BUTTON CERRAR---->
        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close icon only shows the confirmation dialog and pauses; leaving happens
                // from the dialog's exit button.
                new DialogCerrarRutina(Pause_24.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        //<----COMPARTIR---->
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing pauses the countdown like the other detours, then offers a plain-text
                // message through the system chooser.
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?"+"id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });
        //<----CONTINUAR---->
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue speaks the resume phrase, clears both flags and replaces the timer with
                // one lasting timeRemaining. Worked example: paused at 45300 ms, the new timer
                // runs 45300 ms and, since progress still divides by duration * 10 = 600, the bar
                // resumes at 75.
                if (sharedPref.getBoolean("voz", true)) {
                    String sRead = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sRead);
                }
                gifImageView.startAnimation();
                isPaused  = false;
                isCanceled=false;
                long millisInFuture = timeRemaining;
                long countDownInterval = 100;
                // The old timer is cancelled first so that two timers never tick together and
                // never both open the next screen in onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture,countDownInterval) {
                    @Override
                    public void onTick(long l) {
                        if (isPaused | isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + l / 1000);
                            int progress = (int) (l / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = l;
                        }
                    }
                    @Override
                    public void onFinish() {
                        // Like the first timer's finish, this one follows the "pito" and "voz"
                        // settings.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(Pause_24.this.getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String sRead = ejercicioName;
                            ttsManager.initQueue(sRead);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_24.this, MainActivity24.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });
        //<----PAUSA---->
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing only sets the flag; the running timer cancels itself on its next tick,
                // and Continue later restarts from timeRemaining.
                gifImageView.stopAnimation();
                isPaused =true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sRead = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sRead);
                }
            }
        });
        //<----RETROCEDER---->
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the timer and keeps onStop from scheduling a resume;
                // only this activity is finished, unlike the finishAffinity used when the rest
                // runs out.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sRead =ejercicio0Name;
                    ttsManager.initQueue(sRead);
                }
                Intent intent = new Intent(Pause_24.this, MainActivity23.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //<----AVANZAR---->
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping the rest opens the same next exercise screen that onFinish opens, but
                // finishes only this activity.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String sRead =ejercicioName;
                    ttsManager.initQueue(sRead);
                }
                Intent intent = new Intent(Pause_24.this, MainActivity24.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }
    //<----ACTIVITI GIF---->
    @Override
    protected void onStart() {
        super.onStart();
        // Starting the animation here restarts it each time the screen returns to the foreground,
        // because onStop and the detour buttons stop it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the Continue handler, so the restart also speaks the resume phrase when voice
            // is on and runs for the saved timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is stopped and marked for resume; one the user paused or
        // cancelled stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is the private mode, so this file is separate from the default preferences that
        // hold the "pito" and "voz" settings.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String SubsId) {
        // A subscription counts as active only if its key was stored as true; a missing key reads
        // as false.
        return getPreferenceObject().getBoolean(SubsId, false);
    }
    public void saveSubscribeItemValueToPref(String SubsId, boolean status) {
        // commit writes synchronously and returns a success flag, which is ignored here.
        getPreferenceEditObject().putBoolean(SubsId, status).commit();
    }
    /*
     * BOTON ATRAS
     * */
    @Override
    public void onBackPressed() {
        // Back does not leave directly; it asks for confirmation and pauses the countdown while
        // the dialog is open.
        new DialogCerrarRutina(Pause_24.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    //<----SETTING-BANNER---->
    private void setUpBottomBanner() {
        // The request is built with DEVICE_ID registered as a test device; the listener's
        // callbacks do nothing.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdClosed() {

            }
            public void onAdLoaded() {

            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // The banner's lifecycle follows the activity's; the null checks cover callbacks that
        // arrive before findViewById has run in onCreate.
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
    //<----DIALOGO----->
    private class DialogCerrarRutina {
        /**
         * Creating an instance builds and shows the dialog at once; callers keep no reference to
         * it.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets Back or a tap outside dismiss the dialog, which, like the
            // close icon, leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir= dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar= dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exiting sets isCanceled so the timer stops and onStop does not schedule a
                    // resume, then finishes this screen and opens the class screen.
                    isCanceled = true;
                    Pause_24.this.finish();
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno9.class));

                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing alone does not restart the timer; the user must tap Continue on
                    // the rest screen.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
