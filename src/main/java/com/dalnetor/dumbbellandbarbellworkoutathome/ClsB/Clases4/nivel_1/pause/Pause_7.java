/*
 * Runs a 60-second rest countdown between two exercises of a workout sequence: it shows the
 * upcoming exercise's title and animated GIF, counts down on a progress bar and a seconds label,
 * and then opens the next exercise screen. Every countdown instance reads the shared isPaused and
 * isCanceled flags on each tick and cancels itself once either is set, so the buttons, the close
 * dialog and onStop stop the timer only by setting those flags. Resuming always builds a new timer
 * from timeRemaining, the value stored by the last tick. A banner ad is shown unless one of three
 * subscription flags is stored in a private preferences file. Optional whistle and speech cues
 * follow the "pito" and "voz" settings in the default preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_1.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_1.Clase4ActivityNivel_1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_1.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_1.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases4.nivel_1.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_7 extends AppCompatActivity {

    /**
     * Passed to the ad request builder as a test device identifier in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Name of the private preferences file that holds the subscription booleans, separate from the
     * default preferences used for the sound and voice settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    //Gif
    private GifImageView gifImageView;

    // La duración en segundos del descanso
    private int duration;
    private SharedPreferences sharedPref;
    //sonido y voz
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;

    //imagen
    String ejercicioName;

    /**
     * Set by every control that interrupts the countdown; a running timer sees it on its next
     * tick, about 100 ms later, and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set only when leaving the screen (left, right or exit), so a leftover timer never updates
     * the views or reaches its own onFinish afterwards.
     */
    private boolean isCanceled = false;


    /**
     * Milliseconds left at the most recent unpaused tick; the resume handler starts its new timer
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so onStart knows to restart the
     * countdown automatically.
     */
    private boolean resumeOnStart = false;


    private AdView mBottomBanner;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is private mode, so only this app can read the file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String item) {

        // Reads false for any subscription item that was never saved.
        return getPreferenceObject().getBoolean(item, false);

    }

    public void saveSubscribeItemValueToPref(String item, boolean value) {

        // commit writes synchronously, so the value is on disk when the call returns.
        getPreferenceEditObject().putBoolean(item, value).commit();

    }
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        //orientacion
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //acceso
        setContentView(R.layout.activity_clase_ejercicio_weider);

        //imagen

        ejercicio0Name= getResources().getString(R.string.man_m7_4);

        // Both names come from the same string resource, so the left and right buttons announce
        // the same text.
        ejercicioName = getResources().getString(R.string.man_m7_4);

        //info
        ejercicioDesc = getResources().getString(R.string.Desc_man_m7_4);
        ejercicioGif = "man_m7_4.gif";
        ejercicioVideo = "X-YRKOOHBUw";

        //fuente titulo
        TextView textFuente = findViewById(R.id.titulo);
        textFuente.setText(ejercicioName);

        //GifImageView---------------------------------------
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF from the assets folder into memory before handing it to the
            // view; if the asset can't be opened, the exception is ignored and the view simply
            // stays without animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        //color boton
        ImageView ejercicios = findViewById(R.id.ejer7);
        ejercicios.setImageResource (R.drawable.ic_ejercicios);
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //imagen weider
        ImageView imageRutina = findViewById(R.id.image);
        imageRutina.setImageResource(R.drawable.clases_b_04);

        // Final copies let the anonymous click listener capture these values.
        final String Title= ejercicioName;
        final String Desc = ejercicioDesc;
        final String Gif = ejercicioGif;
        final String Video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses the countdown and opens the detail screen with the exercise title,
                // description, GIF file name and video id as extras.
                Intent intent = new Intent(Pause_7.this, DetailActCls.class);
                intent.putExtra("titulo",Title);
                intent.putExtra("desc",Desc);
                intent.putExtra("gif",Gif);
                intent.putExtra("video",Video);// Pasas los valores
                startActivity(intent);
            }
        });
        // Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Check for app subscriptions
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {

            // Any one of the three subscription flags hides the banner, and no ad is requested in
            // that case.
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        TextView textPausa = findViewById (R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //inicializa pito y voz
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //tiempo de descanso
        int time = Integer.parseInt("60");
        // Rest length is fixed at 60 seconds; with it TIMER_MILLIS below is 60000 and the progress
        // divisor is 600.
        duration = time;

        //inicializa Progres bar y timer
        progressBar = (ProgressBar) findViewById (R.id.progressBar);
        // Rotating the bar by 180 degrees makes it empty from the opposite side as the progress
        // value falls.
        progressBar.setRotation(180);
        textView = (TextView)findViewById (R.id.timer);

        //Inicializa voz
        ttsManager = new TTSManager();
        // Voice cues queued later through initQueue rely on this manager having been initialised
        // here.
        ttsManager.init(this);

        //tiempo del timer
        final long TIMER_MILLIS = duration * 1000;

        //info perfil
        ImageView infoButton = findViewById(R.id.buttonInfoClases);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                gifImageView.stopAnimation();
                isPaused= true;
                // Pauses the countdown; the dialog is created only for its side effect, and the
                // reference is not kept.
                DialogInfoWeider cdd = new DialogInfoWeider(Pause_7.this);
            }
        });
        //inicializa timer
        countDownTimer = new CountDownTimer(TIMER_MILLIS, 100) {
            public void onTick(long millisUntilFinished) {
                // Actualiza la barra de progreso y el texto del tiempo restante
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 59900 ms shows as 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps the remaining time onto a scale of 100 down to 0: with duration 60 the
                    // divisor is 600, so 60000 ms gives 100 and 30000 ms gives 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancela el temporizador
                    cancel();
                }
            }

            public void onFinish() {
                //Pito y voz
                if(sharedPref.getBoolean("pito",true)){
                    // Both cues are on by default when the setting has never been stored.
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz",true)){
                    String textToSpeak = ejercicioName;
                    ttsManager.initQueue(textToSpeak);
                }

                // Reemplaza el contenido del Activity actual con el nuevo
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the activities below it in the same task,
                // so the next exercise screen starts with none of them behind it.
                finishAffinity();
            }
        }.start();

        //cerrar actividad rutina
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The dialog appears first; the countdown is then paused and stays paused whatever
                // the dialog choice, until the resume button is pressed.
                DialogCerrarRutina cdd = new DialogCerrarRutina(Pause_7.this);
                gifImageView.stopAnimation();
                isPaused= true;
            }

        });

        //Compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                gifImageView.stopAnimation();
                // Pauses before the share chooser opens, so the rest time does not run while the
                // user is in another app.
                isPaused= true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }

        });
        ImageView buttonResume = findViewById(R.id.continuar);
        buttonResume.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // Anuncia por voz que se continua
                if(sharedPref.getBoolean("voz",true)){
                    // Also runs when onStart restarts the countdown through performClick, so the
                    // resume phrase is spoken then too.
                    String textToSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeak);
                }
                gifImageView.startAnimation();
                isPaused = false;
                // Clearing both flags before the new timer starts lets its first tick update the
                // views.
                isCanceled = false;
                // Crea un nuevo temporizador con el tiempo restante
                if (countDownTimer != null) {
                    // Any earlier timer is cancelled so that two countdowns never update the same
                    // views.
                    countDownTimer.cancel();
                }
                // Starts from the last recorded remaining time instead of the full duration, so
                // the rest continues where it stopped; for example, pausing at 42300 ms resumes a
                // 42-second countdown.
                countDownTimer = new CountDownTimer(timeRemaining, 100){
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Resto del código del contador
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same scale as the first timer, because the divisor still comes from
                            // the full duration and not from timeRemaining.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    // Same finish path as the first timer: cues, then the next exercise screen
                    // with the task's earlier activities closed.
                    public void onFinish() {
                        if(sharedPref.getBoolean("pito",true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String textToSpeak = ejercicioName;
                            ttsManager.initQueue(textToSpeak);
                        }
                        // Reemplaza el contenido del Activity actual con el nuevo
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }

        });
        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                gifImageView.stopAnimation();
                // Only the flag is set here; the timer notices it and cancels on its next tick,
                // leaving timeRemaining at that tick's value.
                isPaused = true;
                // Anuncia por voz la pausa
                if(sharedPref.getBoolean("voz",true)){
                    String textToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeak);
                }
            }

        });
        // It leads back to
        // MainActivity6 and speaks ejercicio0Name.
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {

                isPaused = true;
                // Setting isCanceled as well as isPaused makes sure the old countdown neither
                // ticks again nor finishes after this screen is replaced.
                isCanceled = true;
                // Anuncia por voz el ejercicio anterior
                if(sharedPref.getBoolean("voz",true)){
                    String textToSpeak = ejercicio0Name;
                    ttsManager.initQueue(textToSpeak);
                }
                // Reemplaza el contenido del Activity actual con el nuevo
                Intent intent = new Intent(Pause_7.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike the timer's finish, plain finish closes only this screen.
                finish();

            }

        });
        // It moves on to MainActivity7.
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {

                isPaused = true;
                // Skips the rest of the countdown; the running timer is cancelled through the
                // flags on its next tick.
                isCanceled = true;

                // Anuncia por voz el siguiente ejercicio
                if(sharedPref.getBoolean("voz",true)){
                    String textToSpeak = ejercicioName;
                    ttsManager.initQueue(textToSpeak);
                }

                // Reemplaza el contenido del Activity actual con el nuevo
                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }

        });

    }

    //gif
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF each time the screen becomes visible, since onStop stops it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Restarts the countdown through the resume button's handler, which builds a new timer
            // from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    // Stop the animation when the activity stops
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked for automatic restart; one the user
        // paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Creating an instance builds and shows the exit confirmation dialog; the object itself holds
     * no state.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {

            //Dialogo personalizado
            final Dialog dialog = new Dialog(context);
            //Configuracion para el dialogo
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or a tap outside dismisses the dialog, and like the close icon and continue
            // button this leaves the countdown paused.
            dialog.setCancelable(true);
            //fondo transparente
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            //Accedemos al layout personalizado
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //enlazamos el objeto del cuadro
            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flags the countdown as cancelled so it cannot reach onFinish and open the
                    // next exercise after this screen closes.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase4ActivityNivel_1.class));
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
    @Override
    public void onBackPressed() {
        // Replaces the default back action, so back asks for confirmation instead of leaving, and
        // pauses the countdown.
        DialogCerrarRutina cdd = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;

    }
    /**
     * Show the app's bottom banner
     */
    private void setUpBottomBanner() {

        // Add test device
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        // Load ad
        mBottomBanner.loadAd(adRequest);

        // Watch banner events
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {

            }
        });
    }

    @Override
    public void onResume() {

        super.onResume();

        // Resume ad
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {

        super.onPause();

        // Pause ad
        if (mBottomBanner != null) {
            // Pausing the ad view here mirrors the resume call in onResume.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        // Destroy ad
        if (mBottomBanner != null) {
            // Destroying the ad view releases it as the activity is torn down.
            mBottomBanner.destroy();
        }
    }

}
