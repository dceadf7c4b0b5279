/*
 * Shows a ten-second rest countdown before the next exercise of a giant-set routine, with that
 * exercise's name, looping GIF and buttons for details, pause, resume, skip, share and close.
 * onCreate wires the screen and starts the first timer; the buttons and lifecycle callbacks stop
 * it by setting the shared isPaused or isCanceled flags, and the timer cancels itself at its next
 * tick, leaving the last remaining time in timeRemaining. Resuming, through the continuar button
 * or through onStart after onStop interrupted a running countdown, builds a new timer from
 * timeRemaining. At zero a timer can whistle and speak the exercise name, then opens
 * MainActivity27 and finishes the task's activities.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.Clase10ActivityEntreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.workouts.MainActivity26;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_14.workouts.MainActivity27;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_27 extends AppCompatActivity {

    private TTSManager ttsManager = null;
    private TextView textView;
    private ProgressBar progressBar;
    private int duration;
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    /**
     * Raised by the details, info, close, share, pause, back and skip actions; the running timer
     * does not stop at once but cancels itself at its next tick once it sees this flag.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left; it also keeps onStop from arming resumeOnStart, so a
     * countdown that was abandoned is not restarted.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused; the continuar handler
     * starts its new timer from here. It stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop only when it interrupts a running countdown, and consumed by onStart, which
     * then resumes through the continuar button.
     */
    private boolean resumeOnStart = false;
    /**
     * ejercicio0Name is spoken when stepping back to the previous exercise; the other four
     * describe the upcoming exercise and are also sent to the detail screen.
     */
    String ejercicioName, ejercicioGif, ejercicioVideo, ejercicioDesc,ejercicio0Name;

    /**
     * Passed to the ad request builder as a test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is MODE_PRIVATE; this file holds the subscription flags and is separate from the
     * default preferences that hold the sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key was never written, so a device with no stored flag counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        return getPreferenceObject().getBoolean(key, false);
    }


    public void saveSubscribeItemValueToPref(String key, boolean value){
        // commit writes synchronously on the calling thread, unlike apply.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking to portrait avoids the recreation a rotation would cause, which would rebuild
        // the activity and start a fresh ten-second countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);
        //------------ EJERCICIO PREVIO------------//
        ejercicio0Name = getResources().getString(R.string.man_m3_21);//Nombre
        //----------------EJERCICIO--------------//
        ejercicioName = getResources().getString(R.string.man_m3_5); //Nombre
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_5); //Descripcion
        ejercicioGif = "man_m3_5.gif";                    //Archivo
        ejercicioVideo = "i4hJLPsjNgU";                     //ID del Video
        //--------------------------------------------------//
        final TextView ejerNameTextView = findViewById(R.id.titulo);
        ejerNameTextView.setText(ejercicioName);
        //----- Gif------//
        gifImageView = findViewById(R.id.gifImageView);
        // The GIF is read from the app's assets into a byte array; a missing or unreadable asset
        // only leaves the view without an animation, and the rest of the screen still loads.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }catch (IOException ex){
        }
        //----------------------//
        final ImageView ejer27 = findViewById(R.id.ejer27);
        ejer27.setImageResource(R.drawable.ic_ejercicios);
        ejer27.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        final ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_03);
        //------Variables fijadas para enviar a la clase Detail-------//

        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;
        //------BOTON PARA ABRIR LA CLASE DETAIL------//
        final LinearLayout linearLayout = findViewById(R.id.info);
        // Opening the detail screen pauses the countdown; the later onStop then sees isPaused set
        // and does not arm resumeOnStart, so the user must press continuar on return.
        linearLayout .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Paramos el Gif
                gifImageView.stopAnimation();
                // Bloqueamos el cronometro cuando se accede al detalle del ejercicio.
                Pause_27.this.isPaused = true;
                //----------------------------------------//
                Intent intent = new Intent(Pause_27.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
                //----------------------------------------//
            }
        });
        //----------------------------------------------//
        //-------- Control de Subscripciones ---------//
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is loaded only when the monthly flag is false; when it is true the banner is
        // hidden, and the nested checks of the other two flags only hide it again.
        boolean isReady = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (isReady){
            mBottomBanner.setVisibility(View.GONE);
            boolean isReady1 = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (isReady1){
                mBottomBanner.setVisibility(View.GONE);
                boolean isReady2 = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (isReady2){
                    mBottomBanner.setVisibility(View.GONE);

                }
            }
        }else {
            setUpBottomBanner();
        }
        //-------------------------------------------//
          final TextView textPausa = findViewById(R.id.textPausa);
          textPausa.setText(R.string.preparate);
          //------------------------------------------//
          sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
          // The rest lasts 10 seconds, so the first timer runs for 10 × 1000 = 10,000 ms.
          duration = Integer.parseInt("10");
          progressBar = findViewById(R.id.progressBar);
          // Rotating the bar by 180 degrees flips the direction in which its fill is drawn as the
          // value falls.
          progressBar.setRotation(180);
          textView =  findViewById(R.id.timer);
          ttsManager = new TTSManager();
          ttsManager.init(this);
          //------------------------------------------//
          long millisInFuture = (long) (duration) * 1000;
          //------Boton Info clases-------------//
          final ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
          buttonInfoClases.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  gifImageView.stopAnimation();
                  // Bloqueamos el cronometro mientras se muestra la informacion.
                  isPaused = true;
                  // The info dialog instance is not kept; the countdown stays paused after it
                  // until continuar is pressed.
                  DialogInfoGiantSet dialogInfoGiantSet = new DialogInfoGiantSet(Pause_27.this);
              }
          });
        //------------------------------------------//
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A tick that finds either flag set cancels the timer instead of updating, so
                // timeRemaining keeps the value from the last running tick.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // maxProgress is duration × 10 = 100, so progress is milliseconds left divided
                    // by 100: with 7,350 ms left the bar gets 73 and the label shows 7 from
                    // integer division.
                    long maxProgress = duration * 10;
                    int progress = (int) (millisUntilFinished / maxProgress);
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            @Override
            public void onFinish() {
                // Both sounds are queued before the next screen opens; the voice announces the
                // exercise that screen shows.
                if (sharedPref.getBoolean("pito",true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz",true)) {
                    String textToSpeak =  ejercicioName;
                    ttsManager.initQueue(textToSpeak);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_27.this, MainActivity27.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task, unlike the
                // skip arrows, which only finish this one.
                finishAffinity();
            }
        }.start();
        //-----------------------------------------//
        final ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Constructing the dialog also shows it; the countdown is paused while it is open.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_27.this);
                gifImageView.stopAnimation();
                isPaused = true; // Pausa la cuenta regresiva
            }
        });
        //-----------------------------------------//
        final ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing sends a plain-text store link through the system chooser; the countdown
                // stays paused afterwards.
                Intent intent=new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                String text = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
                startActivity(Intent.createChooser(intent,"Share with"));
            }
        });
        //-----------------------------------------//
        final ImageView continuar = findViewById(R.id.continuar);
        //-----------------------------------------//
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speaks a resume phrase when voice is on; onStart's automatic resume goes through
                // this handler and speaks it too.
                if (sharedPref.getBoolean("voz",true)) {
                    String textToSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeak);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // A new timer is needed because a cancelled one is not restarted here; starting
                // from timeRemaining keeps the label and bar continuous, e.g. resuming at 6,200 ms
                // shows 6 and progress 62.
                long millisInFuture = timeRemaining;
                // Cancelling first ensures that pressing continuar while a timer still runs leaves
                // only one timer counting down and able to open the next screen.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            long maxProgress = duration * 10;
                            int progress = (int) (millisUntilFinished / maxProgress);
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Actualiza el tiempo restante
                        } else {
                            cancel(); // Cancela la cuenta regresiva
                        }
                    }
                    @Override
                    public void onFinish() {
                        // Like the first timer's finish, this one follows the "pito" and "voz"
                        // settings.
                        if (sharedPref.getBoolean("pito",true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String textToSpeak =  ejercicioName;
                            ttsManager.initQueue(textToSpeak);
                        }
                        progressBar.setProgress(0);
                        // Same exit as the first timer: open the next exercise without an
                        // animation and close the task's activities.
                        Intent intent = new Intent(Pause_27.this, MainActivity27.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        //-----------------------------------------//
        final ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing keeps timeRemaining as of the last tick, which is up to 100 ms earlier
                // than the moment of the press.
                gifImageView.stopAnimation();
                isPaused = true; // Pausa la cuenta regresiva
                if (sharedPref.getBoolean("voz",true)) {
                    String textToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeak);
                }
            }
        });
        //-----------------------------------------//
        final ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the timer stops at its next tick and onStop does not arm
                // an automatic resume after the screen is left.
                isPaused = true; // Pausa la cuenta regresiva
                isCanceled = true; // Cancela la cuenta regresiva
                if (sharedPref.getBoolean("voz",true)) {
                    String textToSpeak = ejercicio0Name;
                    ttsManager.initQueue(textToSpeak);//ejercicio previo
                }
                // Goes back to the previous exercise's screen and announces that exercise by name.
                Intent intent = new Intent(Pause_27.this, MainActivity26.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //-----------------------------------------//
        final ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping the rest opens the same screen a finished countdown would open, but
                // finish closes only this activity.
                isPaused = true; // Pausa la cuenta regresiva
                isCanceled = true; // Cancela la cuenta regresiva
                if (sharedPref.getBoolean("voz",true)) {
                    String textToSpeak = ejercicioName;
                    ttsManager.initQueue(textToSpeak);//ejercicio prosiguiente
                }
                Intent intent = new Intent(Pause_27.this, MainActivity27.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //-----------------------------------------//
    }
    //-----------------------------------------//
    //Dialogo para cerrar la rutina
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            // The dialog is built and shown by the constructor alone, so callers create it only
            // for that effect and drop the reference.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);
            // Closing the dialog only dismisses it; the countdown stays paused until continuar is
            // pressed.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Leaving marks the countdown cancelled, finishes this screen and opens the routine's
            // overview activity.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCanceled = true;
                    finish();
                    Intent intent = new Intent(getApplicationContext(), Clase10ActivityEntreno14.class);
                    startActivity(intent);
                }
            });
            // Like the close icon, this only dismisses the dialog; nothing here restarts the
            // timer.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
    //-----------------------------------------//

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF is restarted each time the activity becomes visible, because onStop stops it.
        gifImageView.startAnimation();
        // The flag is cleared before the click so the resume runs once per interruption;
        // performClick runs the continuar handler, which rebuilds the timer from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is suspended and marked for resume; one
        // already paused by a button stays paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled directly here so it does not keep counting and open the next
            // screen while the activity is in the background.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //-----------------------------------------//
    @Override
    public void onBackPressed() {
        // Back does not leave at once; it shows the close dialog and pauses, like the close icon.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_27.this);
        gifImageView.stopAnimation();
        isPaused = true; // Pausa la cuenta regresiva
    }
    //----------------------------------------------//
    //AD
    private void setUpBottomBanner(){
        // The request is built with the test-device id and loaded into the banner; both listener
        // callbacks are empty.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }
            @Override
            public void onAdLoaded() {
            }
        });
    }
    //-----------------------------------------------------------//
    @Override
    public void onResume() {
        super.onResume();
        // The banner is paused, resumed and destroyed along with the activity so it follows the
        // activity's lifecycle.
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
