/*
 * Runs the 10-second rest screen shown before exercise 24 of a level-2 superset routine. It shows
 * the coming exercise's title and looping GIF, counts down on a text label and a progress bar, and
 * then opens the exercise screen. Controls that interrupt the rest only set the shared isPaused or
 * isCanceled flags. A running countdown checks those flags on each 100 ms tick and cancels itself,
 * while timeRemaining keeps the last shown time so the continue control can build a fresh timer
 * from it. onStop and onStart use resumeOnStart to halt and later restart a countdown that was
 * running when the screen left view, and a bottom ad banner loads only when no subscription flag
 * is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.pause;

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
import androidx.core.content.ContextCompat;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.Clase1ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_2.workouts.MainActivity24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_24 extends AppCompatActivity {
    //ANUNCIO
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Banner at the bottom of the layout; it is hidden for subscribers, otherwise it is loaded in
     * setUpBottomBanner and tied to the activity lifecycle below.
     */
    private AdView mBottomBanner;
    /**
     * ejercicioName, ejercicioDesc, ejercicioGif and ejercicioVideo describe the coming exercise,
     * while ejercicio0Name is only spoken when the user goes back to the previous exercise.
     */
    String ejercicioName, ejercicioGif, ejercicioVideo, ejercicioDesc, ejercicio0Name;

    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Default preferences that hold the "pito" (whistle) and "voz" (voice) settings, separate from
     * the PREF_FILE store that holds subscription flags.
     */
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    /**
     * Rest length in seconds; it sets the timer length and is also the divisor base for the
     * progress value.
     */
    private int duration;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * isPaused stops the countdown at its next tick and can be cleared by the continue control,
     * while isCanceled marks a rest that is being left for good.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused; the continue control restarts
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a countdown was actually running, so onStart knows to restart it.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;

    /**
     * Mode 0 is the private mode, so this file is separate from the default preferences used for
     * the sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return  getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * A key that was never stored reads as false, meaning "not subscribed".
     */
    public boolean getSubscribeItemValueFromPref(String key){
        return  getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously and blocks until the value is stored.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value){
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locking portrait avoids a rotation recreating the activity, which would run onCreate
        // again and start a second countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_superset);

        /* Valor de parte del ejercicio solo informativo pero con super mucha importancia*/
        ejercicio0Name = getResources().getString(R.string.barra_m1_11);
         /* Informacion del ejercicio*/
        ejercicioName = getResources().getString(R.string.man_m1_20);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_20);
        ejercicioGif = "man_m1_20.gif";
        ejercicioVideo = "P_jkzJaUPWI";

        final TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        /* Icono de ejercicio*/
        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory for the view. If the asset cannot be opened,
            // the IOException is swallowed and the view is left without an animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        /* Icono de ejercicio*/
        ImageView imageView = (ImageView) findViewById(R.id.ejer24);
        imageView.setImageResource(R.drawable.ic_ejercicios);
        imageView.setColorFilter(ContextCompat.getColor(getApplicationContext(),
                R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        /* Informacion del ejercicio*/
        final ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_01);

        final String titulo0 = ejercicioName;
        final String desc0 = ejercicioDesc;
        final String gif0 = ejercicioGif;
        final String video0 = ejercicioVideo;
        //DOBLE EXERCISE
        final LinearLayout informacion = (LinearLayout)findViewById(R.id.info);
        // Pauses before opening the detail screen. Because isPaused is already true when onStop
        // runs, resumeOnStart stays false, and the countdown remains paused after returning until
        // the continue control is pressed.
        informacion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_24.this, DetailActCls.class);
                intent.putExtra("titulo",titulo0);
                intent.putExtra("desc",desc0);
                intent.putExtra("gif",gif0);
                intent.putExtra("video",video0);
                startActivity(intent);
            }
        });

        /* Si el usuario ya pago la suscripcion, no mostraremos anuncios
         * De lo contrario mostramos anuncios a la parte inferior de la aplicacion*/
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden if any one of the three subscription keys is true, and an ad is
        // requested only when all three read false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }
        else {
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
            }
            else {
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
                else{
                    setUpBottomBanner();
                }
            }
        }

        final TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Fixed at 10 seconds, so millisInFuture below is 10,000 ms, split into 100 ms ticks.
        duration = Integer.parseInt("10");
        progressBar=(ProgressBar)findViewById(R.id.progressBar);
        progressBar.setRotation(180.0f);
        textView=(TextView)findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        long millisInFuture=duration*1000;
        long countDownInterval=100;

        /*INICIO TIMER*/
        /*Boton de Informacion con Dialogo referente a "IMPORTANTE"*/
        ImageView infoClases = (ImageView)findViewById(R.id.buttonInfoClases);
        // Shows the superset info dialog and pauses the countdown. Closing the dialog does not
        // resume it.
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoSuperSet(Pause_24.this);
            }
        });

        // The first countdown starts immediately in onCreate. The continue handler later replaces
        // it with a timer of the same shape.
        countDownTimer = new CountDownTimer(millisInFuture,countDownInterval){
            @Override
            public void onTick(long milisUntilFinished){
                // Pausing works only through this check: the first tick that sees a set flag
                // cancels the timer without updating the display, so timeRemaining keeps the last
                // active value.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 9,950 ms shows 9.
                    textView.setText(String.valueOf(milisUntilFinished / 1000));
                    // With duration 10 the divisor is 100: 10,000 ms gives 100, 7,500 ms gives 75
                    // and 50 ms gives 0.
                    int progress = (int) (milisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = milisUntilFinished;
                }
                else {
                    // Verificar si el temporizador está pausado o detenido
                    cancel(); // Detener el temporizador
                }
            }

            @Override
            public void onFinish(){
                // Both settings default to true when unset, so the whistle and voice cues are on
                // by default.
                if(sharedPref.getBoolean("pito",true))
                {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if(sharedPref.getBoolean("voz",true))
                {
                    /* La voz se escuchara como sigue una vez llegado a cero el temporizador*/
                    String message=ejercicioName;
                    ttsManager.initQueue(message);
                }

                // The last tick can land above zero, so the bar is cleared explicitly.
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_24.this, MainActivity24.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the activities beneath it with the same
                // affinity, so Back from the exercise screen does not return to this rest.
                finishAffinity();
            }
        }.start();
        /*FINAL TIME*/

        ImageView buttonClose = (ImageView)findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the leave-routine dialog and pauses the countdown; dismissing the dialog
                // leaves the pause in place.
                new DialogCerrarRutina(Pause_24.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = (ImageView)findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Pauses, then offers the app's store page as plain text through the system share
                // chooser.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        final ImageView continuar = (ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(sharedPref.getBoolean("voz",true))
                {
                    String message=getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(message);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Snapshot of the last active remaining time. If the timer was never paused, this
                // is the value of the current tick.
                final long miliseconds = timeRemaining;
                // The old timer is cancelled first so two timers cannot tick and both reach
                // onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Uses the same display and progress formulas as the first timer, so the bar
                // continues where it stopped: 4,300 ms left shows 4 and a progress of 43.
                countDownTimer = new CountDownTimer(miliseconds, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                        else {
                            // Verificar si el temporizador está pausado o detenido
                            cancel(); // Detener el temporizador
                        }
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz"
                    // settings.
                    @Override
                    public void onFinish() {
                        /* La voz se escuchara como sigue una vez llegado a cero el temporizador*/
                        if(sharedPref.getBoolean("pito",true))
                        {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String message=ejercicioName;
                            ttsManager.initQueue(message);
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

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sets the flag; the running timer cancels itself on its next tick, within
                // about 100 ms.
                gifImageView.stopAnimation();
                isPaused = true;

                if(sharedPref.getBoolean("voz",true))
                {
                    String message=getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(message);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the countdown at its next tick, so it cannot finish and
                // open exercise 24 after this screen has moved back to exercise 23.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz",true))
                {
                    String message=ejercicio0Name;
                    ttsManager.initQueue(message);
                }

                // Uses finish() rather than finishAffinity(), so only this screen is closed.
                Intent intent = new Intent(Pause_24.this, MainActivity23.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the pause and opens exercise 24 at once, after stopping the
                // countdown the same way as the left control.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz",true))
                {
                    String message=ejercicioName;
                    ttsManager.initQueue(message);
                }

                Intent intent = new Intent(Pause_24.this, MainActivity24.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart(){
        super.onStart();

        // Restarts the GIF each time the screen becomes visible, since onStop stops it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler to rebuild the timer from timeRemaining, which also
            // speaks its voice cue when "voz" is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop(){
        super.onStop();
        // Only a running countdown is marked for resuming; one the user had paused stays paused
        // after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the same leave-routine dialog as the close
        // control and pauses the countdown.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Built only for its side effect: the constructor creates, wires and shows the dialog, and
     * callers discard the instance.
     */
    private class  DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView dialog_close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir=(Button)dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button)dialog.findViewById(R.id.buttonContinuar);

            /* Boton de Cerrar*/
            dialog_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            /* Boton de salir*/
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the rest as cancelled so any tick still pending stops the timer, then
                    // closes this screen and opens Clase1ActivityNivel_2.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(),Clase1ActivityNivel_2.class));
                }
            });

            /* Boton de continuar*/
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismisses the dialog without clearing isPaused, so the countdown resumes
                    // only through the continue control on the screen.
                    dialog.dismiss();
                }
            });

            /* Activar Dialogo*/
            dialog.show();
        }
    }

    /* ANUNCIOS*/
    private void setUpBottomBanner() {
        // Builds the ad request and loads it into the banner; both listener callbacks are empty,
        // so load and close events change nothing here.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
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
        // Forwards the lifecycle to the banner so the ad view resumes with the activity.
        if(mBottomBanner !=null) {
            mBottomBanner.resume();
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Pauses the banner's activity while the screen is not in the foreground.
        if(mBottomBanner !=null) {
            mBottomBanner.pause();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the banner's resources when the activity is destroyed.
        if(mBottomBanner !=null) {
            mBottomBanner.destroy();
        }
    }

    /* FIN ANUNCIO*/
}
