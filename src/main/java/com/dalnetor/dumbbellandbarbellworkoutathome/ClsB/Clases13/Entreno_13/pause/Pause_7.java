/*
 * Runs a 60-second rest countdown before an exercise, showing that exercise's name, its animated
 * GIF from the app assets, a countdown number and a progress bar. A CountDownTimer ticks every 100
 * ms and updates the screen until isPaused or isCanceled is set; the next tick then cancels the
 * timer. The continue button replaces the timer with a new one that starts from timeRemaining.
 * When the countdown ends, or the right button is pressed, MainActivity7 opens; the left button
 * opens MainActivity6 instead. onStop and onStart pause and resume a running countdown through
 * resumeOnStart. An ad banner is loaded unless a subscription flag stored in PREF_FILE hides it.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_13.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_13.Clase13ActivityEntreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_13.DialogInfoClase9Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_13.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_13.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_7 extends AppCompatActivity {

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Rest length in seconds. It sets the timer's total milliseconds and is also the divisor that
     * scales the remaining time to a progress value.
     */
    private int duration;
    private TextView textView;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Created and initialised in onCreate. Every spoken cue goes through its initQueue.
     */
    private TTSManager ttsManager = null;

    /**
     * Shared by the buttons, the lifecycle methods and every timer tick. While either flag is
     * true, a tick cancels its timer instead of updating the screen.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    private long timeRemaining =0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, so onStart knows to resume it. A
     * countdown the user paused by hand stays paused.
     */
    private boolean resumeOnStart = false;

    /**
     * Sent only as the test-device id in the banner's ad request.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Holds the subscription flags. It is a separate file from the default preferences that store
     * the "pito" and "voz" sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 opens the file privately to this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // A key that was never saved reads as false, so the banner shows.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes to disk before it returns. Its boolean result is not checked.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fixed to portrait, so a rotation never recreates the activity or the timer.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);
        /*----------------------------Nombre ejercicios para Text to speech---------------------*/
        ejercicio0Name = getResources().getString(R.string.barra_m2_12);
        /*----------------------------Info del ejercicio para la vista detallada---------------------*/
        ejercicioName = getResources().getString(R.string.man_m2_3);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_3);
        // Asset file name. It is decoded into the GIF view below and also passed to the detail
        // screen.
        ejercicioGif = "man_m2_3.gif";
        ejercicioVideo ="IlJeJOsm86A";
        /*-----------------------------------NOMBRE DEL EJERCICIO----------------------------------*/
        final TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);
        /*----------------------------------Gif del ejercicio--------------------------------------*/
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole asset is read into memory because the GIF view takes a byte array, not a
            // stream.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }catch(IOException ex) {}
        /*------------------------- Color del numero del imageView---------------------------------*/
        ImageView imageColor = findViewById(R.id.ejer7);
        imageColor.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps only the icon's shape and fills it with the red colour.
        imageColor.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo),
                PorterDuff.Mode.SRC_IN);
        /*---------------------------imagen de fondo-----------------------------------------------*/
        final ImageView background = findViewById(R.id.image);
        background.setImageResource(R.drawable.clases_b_09);
        /*----------------------Datos del ejercicio para la vista detallada------------------------*/
        final String titleText = ejercicioName;
        final String descText = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;
        /*---------------------------------Boton Info ejercicio------------------------------------*/
        LinearLayout buttonInfoAct1 = findViewById(R.id.info);
        buttonInfoAct1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Stops the countdown on its next tick. onStop then sees isPaused already true and
                // does not arm resumeOnStart, so after returning from the detail screen the timer
                // stays paused until continue is pressed.
                isPaused = true;
                Intent gifIntent = new Intent(Pause_7.this, DetailActCls.class);
                gifIntent.putExtra("titulo", titleText);
                gifIntent.putExtra("desc", descText);
                gifIntent.putExtra("gif", gifName);
                gifIntent.putExtra("video", videoId);
                startActivity(gifIntent);
            }
        });
        /*----------------------------------Banner--------------------------------------------------*/
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden only when the monthly flag is true. The nested checks hide it again
        // and change nothing more. If the monthly flag is false, the ad is loaded whatever the
        // other two flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }
        /*-----------------------------------Text Pausa---------------------------------------------*/
        TextView textoPausa = findViewById(R.id.textPausa);
        textoPausa.setText(R.string.preparate);
        /*-----------------Obtener la configuración de preferencias del usuario---------------------*/
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        /*----------------------------Obtener el valor del temporizador-----------------------------*/
        final String time =("60");
        // Fixed at 60 seconds. The user's preferences are not consulted for this value.
        duration = Integer.parseInt(time);
        /*------------------------------------Reloj-------------------------------------------------*/
        progressBar=findViewById(R.id.progressBar);
        // Turned 180 degrees, so the bar drains from the opposite side as the value drops.
        progressBar.setRotation(180);
        textView=findViewById(R.id.timer);
        /*----------------------------Initialization for TTS----------------------------------------*/
        ttsManager = new TTSManager();
        ttsManager.init(this);
        /*-----------------------------------Temporizador------------------------------------------*/
        //---Summe Millisegundos tiempo de la pausa
        long time_count = (duration) * 1000;

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Like the other pause paths, this only sets the flag. The running timer is
                // cancelled by its own next tick.
                isPaused = true;
                DialogInfoClase9Entreno6 infoClases = new DialogInfoClase9Entreno6(Pause_7.this);

            }
        });
        // Ticks every 100 ms. The display is shown in whole seconds, so the number changes about
        // every tenth tick.
        countDownTimer = new CountDownTimer(time_count, 100) {
            public void onTick(long millisUntilFinished) {
                // The pause and exit buttons only set the flags, and the next tick cancels this
                // timer. timeRemaining is written only while running, so it keeps the last value
                // seen before the pause.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Scales the remaining time to 0–100. With duration 60 the divisor is 600, so
                    // 60000 ms gives 100, 30000 ms gives 50 and 599 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }else{
                    cancel();
                }
            }

            public void onFinish() {
                // Both the whistle and the spoken name are on unless the user has turned them off.
                if(sharedPref.getBoolean("pito",true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz",true)) {
                    String mText = ejercicioName;
                    ttsManager.initQueue(mText);
                }
                progressBar.setProgress(0);
                Intent gifIntent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(gifIntent);
                overridePendingTransition(0, 0);
                // Closes this screen together with the activities below it that share its
                // affinity, so Back from MainActivity7 does not return to this rest screen.
                finishAffinity();
            }
        }.start();
        /*----------------------------------Boton Cerrar----------------------------------------*/
        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Opening the dialog only pauses the countdown. Both of the dialog's dismiss
                // buttons leave it paused.
                Pause_7.DialogCerrarRutina miDialogo = new Pause_7.DialogCerrarRutina(Pause_7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        /*-----------------------------------Boton Compartir--------------------------------------------*/
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });
        /*----- Boton continuar --------*/
        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Speaks the resume cue before the countdown restarts.
                if(sharedPref.getBoolean("voz",true)) {
                    String mText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(mText);
                }


                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resuming cancels the previous timer and starts a new one from the last recorded
                // remaining time.
                long tenSecsInMilli = timeRemaining;
                //---Reanudar con el tiempo restante de la pausa
                if (countDownTimer != null) {
                    // Cancels the old timer first. If continue is pressed while the countdown is
                    // still running, this keeps two timers from driving the same views.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(tenSecsInMilli, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Uses the same divisor as the first timer, so progress is still
                            // measured against the full 60 seconds and not against the resumed
                            // length.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;

                        }else{
                            cancel();
                        }
                    }

                    public void onFinish() {

                        if(sharedPref.getBoolean("pito",true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if(sharedPref.getBoolean("voz",true)) {
                            String mText = ejercicioName;
                            ttsManager.initQueue(mText);
                        }
                        progressBar.setProgress(0);
                        Intent gifIntent = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(gifIntent);
                        overridePendingTransition(0, 0);
                        // Ends like the first timer, so a resumed countdown reaches MainActivity7
                        // the same way.
                        finishAffinity();

                    }
                }.start();
            }
        });
        /*-----------------------------Boton pausa------------------------------------------*/
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing does not save anything. timeRemaining already holds the value from the
                // last tick.
                isPaused = true;
                if(sharedPref.getBoolean("voz",true)) {

                    String mText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(mText);
                }

            }
        });

        /*--------------------------------Boton derecha-----------------------------------*/
        ImageView nextEjercicio = findViewById(R.id.right);
        nextEjercicio.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                isPaused = true;
                // isCanceled keeps onStop from arming resumeOnStart while the next screen opens.
                // It also makes any tick still pending cancel the timer.
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)) {
                    String mText = ejercicioName;
                    ttsManager.initQueue(mText);
                }
                Intent nextIntent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(nextIntent);
                overridePendingTransition(0, 0);
                // Unlike the end of the countdown, this finishes only this activity.
                finish();
            }
        });
        /*------------------------------Boton izquierda-------------------------------------*/
        ImageView previousEjercicio = findViewById(R.id.left);
        previousEjercicio.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true)) {
                    String mText = ejercicio0Name;
                    ttsManager.initQueue(mText);
                }
                // The previous exercise's screen. Its name was spoken just before.
                Intent previousIntent = new Intent(Pause_7.this, MainActivity6.class);
                startActivity(previousIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    //---Start GifImageView, start  Animation.

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible. onStop stopped it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's logic: the flags are cleared, the cue is spoken if
            // voice is on, and a new timer starts from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    //---Stop animation (You don't really need this if you don't want
    // to stop the animation).

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is interrupted and marked for resume. One already paused or
        // cancelled is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly here, because no further tick would arrive to cancel it while the
            // activity is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /*+++++++++++++++Boton atras / cerrar cuadro dialogo++++++++++++++++++++*/
    @Override
    public void onBackPressed(){
        // Back behaves like the close button: it asks before leaving and pauses the countdown
        // meanwhile.
        Pause_7.DialogCerrarRutina miDialogo = new Pause_7.DialogCerrarRutina(Pause_7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /*------------------------------------Boton cerrar rutina----------------------------------------*/
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or pressing Back closes the dialog. Like the close and continue
            // buttons, this leaves the countdown paused.
            dialog.setCancelable(true);
            // A transparent window background lets the dialog layout draw its own shape.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar =  dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the countdown cancelled before leaving, so neither the timer nor
                    // onStop can resume it.
                    isCanceled = true;
                    finish();
                    // Returns to the workout's overview screen after finishing this activity.
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno13.class));

                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only closes the dialog. The countdown resumes only when the on-screen
                    // continue button is pressed.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
    /*----------------------------------Banner--------------------------------------------------*/
    private AdView mBottomBanner;
    private void setUpBottomBanner() {
        // The configured test device receives test ads instead of live ones.
        AdRequest bannerRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(bannerRequest);
        // Both callbacks are empty. Loading or closing an ad does not change the screen.
        mBottomBanner.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded(){
            }
            @Override
            public void onAdClosed(){
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // The null check skips the banner calls if the view lookup returned nothing.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Pauses the banner while the activity is not in the foreground.
            mBottomBanner.pause();
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the banner's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }

}
