/*
 * Runs a ten-second rest countdown before the exercise shown here, animating its GIF, speaking
 * cues through TTSManager and then opening MainActivity23. A CountDownTimer ticks every 100 ms,
 * updates a seconds label and a progress bar, and records timeRemaining. The pause-like controls
 * only raise isPaused or isCanceled, and the running timer then cancels itself. The continue
 * button builds a new timer from timeRemaining, and onStop and onStart reuse that button to pause
 * and resume on their own. The arrow buttons jump to the previous or next workout screen, a close
 * dialog can leave for the class list, and a bottom banner ad is loaded only when no stored
 * subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_3.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_3.Clase7ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_3.workouts.MainActivity22;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_3.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_23 extends AppCompatActivity {
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private  TextView textView;
    private  ProgressBar progressBar;
    /**
     * Rest length in whole seconds, set to 10 in onCreate; it gives both the total milliseconds
     * and the divisor that scales the progress bar.
     */
    private int duration;
    private AdView mBottomBanner;
    /**
     * isPaused makes the timer stop on its next tick and is cleared only by the continue button;
     * isCanceled also marks that the screen is being left, so onStop does not arm a resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; the continue button restarts
     * from this value, and it stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was still running, so onStart resumes in that case and not
     * after a pause the user chose.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Subscription flags live in their own private preferences file (mode 0), apart from the
     * default preferences that hold the sound settings read below.
     */
    private SharedPreferences getPreferenceObject() {

        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =  getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        SharedPreferences pref = getPreferenceObject();
        // A key that was never stored reads as false, so a fresh install counts as not subscribed.
        return pref.getBoolean(key,false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously and returns only after the save is attempted.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /**
     * Set in onCreate: ejercicio0Name is spoken when going back to the previous exercise,
     * ejercicioName when moving on to the next one.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        //EJERCICIO
        ejercicio0Name = getResources().getString(R.string.man_m6_6);
        ejercicioName = getResources().getString(R.string.man_m6_9);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m6_9);
        ejercicioGif = "man_m6_9.gif";
        ejercicioVideo = "AHwg8nLmpSs";

        final TextView exerciseName = (TextView) findViewById(R.id.titulo);
        exerciseName.setText(ejercicioName);

        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory and starts it; if the asset cannot be read the
        // view stays blank and the rest of the screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer15 = (ImageView)findViewById(R.id.ejer23);
        ejer15.setImageResource(R.drawable.ic_ejercicios);
        ejer15.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView imageBackground = (ImageView)findViewById(R.id.image);
        imageBackground.setImageResource(R.drawable.clases_b_07);

//        creamos las variables para enviarlas a la vista previa
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
//        codigo para el boton de vista previa
        LinearLayout buttonInfo = (LinearLayout)findViewById(R.id.info);
        // Opening the details screen pauses the countdown. Because isPaused is already set when
        // onStop runs, no resume is armed, and on return the timer waits for the continue button.
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_23.this, DetailActCls.class);
                intent.putExtra("titulo",titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //inicia AD
//        obtenemos la instancia de publidad
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
//codigo para ocultar anuncios del usuario suscrito
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }else {
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
            }else{
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
                else {

                    setUpBottomBanner();
                }
            }
        }
        //finaliza AD

        TextView nombre = (TextView) findViewById(R.id.textPausa);
        nombre.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // duration is 10 s, so milistotal below is 10 * 1000 = 10,000 ms.
        duration = Integer.parseInt("10");

        // Instanciamos el progressBar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the fill from the opposite side, so the bar drains that
        // way as progress falls.
        progressBar.setRotation(180);


        textView = (TextView) findViewById(R.id.timer);  //Timer

        // Inicializamos un nuevo objeto TTSManager
        ttsManager = new TTSManager();
        ttsManager.init(this);
        final long milistotal = duration*1000;

//codigo para el boton de info
        ImageView buttonInfoClases = (ImageView)findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Constructing the dialog is all this handler does with it; the reference is not
                // kept.
                DialogInfoGiantSet dialog17 = new DialogInfoGiantSet(Pause_23.this);
            }
        });

        // Worked example: at 7,350 ms left the label shows 7 (integer division by 1000) and
        // progress is 7,350 / (10 * 10) = 73, so the bar runs from 100 at the start down toward 0.
        countDownTimer = new CountDownTimer(milistotal, 100) {
            public void onTick(long millisUntilFinished) {
                // Pause, info, share, close and the arrows only set these flags, and the next tick,
                // within about 100 ms, cancels the timer.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {
                // Both sound settings default to true when the user has never changed them.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejerciciotv = ejercicioName;
                    ttsManager.initQueue(ejerciciotv);
                }
                progressBar.setProgress(0);
                //añadimos el intent para pasar a la siguiente y destruir el activity
                Intent intent = new Intent(Pause_23.this, MainActivity23.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the same task, so Back
                // from the workout screen does not return to this rest screen.
                finishAffinity();
            }
        }.start();

        //codigo para boton close
        ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // None of the dialog's own buttons restart the timer; after it is dismissed the
                // countdown stays paused until the continue button is tapped.
                DialogCerrarRutina dialog2 = new DialogCerrarRutina(Pause_23.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        //codigo para compartir con amigos
        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String playstorelink = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, playstorelink);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        ImageView buttonContinuar = (ImageView)findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true)) {
                    String ejerciciotv = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ejerciciotv);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Read before the old timer is cancelled. Cancelling it here matters because
                // isPaused and isCanceled were just cleared, so the old timer would no longer stop
                // itself and two timers would tick together.
                long milis = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but counting from the saved
                // remainder. Progress still divides by duration*10, so a resume at 4,200 ms starts
                // the bar at 42, not 100.
                countDownTimer = new CountDownTimer(milis, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejerciciotv1 = ejercicioName;
                            ttsManager.initQueue(ejerciciotv1);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_23.this, MainActivity23.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });


        //codigo para boton pausa
        ImageView buttonPausa = (ImageView)findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only the flag changes; timeRemaining keeps its last value so the continue button
                // can resume from it.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        //codigo para el boton izquierdo
        final ImageView left = (ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags are set so the running timer stops and onStop, which runs as this
                // screen goes away, does not arm a resume.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejerciciotvl = ejercicio0Name;
                    ttsManager.initQueue(ejerciciotvl);
                }
                // The left arrow returns to the previous exercise screen after announcing
                // ejercicio0Name; finish() removes only this activity, unlike finishAffinity in
                // onFinish.
                Intent intent = new Intent(Pause_23.this, MainActivity22.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //codigo para el boton derecho
        ImageView right = (ImageView)findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejerciciotvr = ejercicioName;
                    ttsManager.initQueue(ejerciciotvr);
                }
                // The right arrow skips the rest of the countdown and opens the same next screen
                // that onFinish would open, without the whistle.
                Intent intent = new Intent(Pause_23.this, MainActivity23.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible, including the first start right
        // after onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the continue button's handler, so the resume cue is spoken and
            // a new timer starts from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is paused here; a pause the user chose or an exit
        // in progress is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly: it shows the same close dialog as the close icon and
        // pauses the countdown.
        DialogCerrarRutina dialog2 = new DialogCerrarRutina(Pause_23.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog2 = new Dialog(context);
            dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so the back key dismisses the dialog just as the close icon and the
            // continue button do.
            dialog2.setCancelable(true);
            // A transparent window background lets the dialog layout's own shape show instead of
            // the default frame.
            dialog2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog2.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView dialogCerrar = (ImageView)dialog2.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog2.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog2.findViewById(R.id.buttonContinuar);

            dialogCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog2.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled makes any running timer stop on its next tick and keeps onStop
                    // from arming a resume before the class list opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase7ActivityNivel_3.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog2.dismiss();
                }
            });
            dialog2.show();
        }
    }

    //Agregar publicidad
    private void setUpBottomBanner() {

        // Initiate a generic request to load it with an ad
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        // The listener is attached after loadAd and both callbacks are empty, so load and close
        // events change nothing on this screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }


            @Override
            public void onAdClosed() {
            }
        });
    }

    // We add the below lifecycle methods to handle the lifecycle events of the app
    @Override
    public void onResume()
    {
        super.onResume();
        // mBottomBanner is assigned in onCreate even for subscribers, where it is only hidden, so
        // the ad view still gets these lifecycle calls.
        if (mBottomBanner != null)
        {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (mBottomBanner != null)
        {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy()
    {
        // The banner is destroyed when the activity is, which releases the ad view along with the
        // screen.
        super.onDestroy();
        if (mBottomBanner != null)
        {
            mBottomBanner.destroy();
        }
    }
}
