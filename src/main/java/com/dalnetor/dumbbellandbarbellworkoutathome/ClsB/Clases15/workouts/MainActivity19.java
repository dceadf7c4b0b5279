/*
 * Runs one timed exercise screen. It shows the exercise title, a muscle image and an animated GIF
 * from the assets, and counts down 35 seconds with a number and a rotated progress bar. The
 * countdown is controlled by the shared isPaused, isCanceled and timeRemaining fields: each tick
 * cancels the timer once either flag is set, and the continue button builds a new timer from the
 * saved remaining time. When the countdown ends, or the user skips left or right, the screen may
 * whistle and speak, opens a neighbouring pause screen and finishes. Subscribers never get the
 * bottom ad banner.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases15.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases15.ClaseB_15Activity;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases15.DialogInfoClase15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases15.pause.Pause_19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases15.pause.Pause_20;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity19 extends AppCompatActivity {

    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Exercise length in seconds, set once in onCreate; both tick handlers divide by duration *
     * 10, so it must not be zero.
     */
    private int duration;
    private TTSManager ttsManager = null;
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the continue button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    /**
     * The live timer; every continue press cancels it and replaces it with a new one rather than
     * restarting it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it halts a running countdown, so that onStart resumes it; a
     * countdown the user paused stays paused.
     */
    private boolean resumeOnStart = false;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    private AdView mBottomBanner;
    /**
     * Passed to addTestDevice when the banner's ad request is built.
     */
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    /**
     * Private preferences file that holds the subscription flags, kept apart from the default
     * preferences read into sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A key that was never saved reads as false, so a fresh install counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value){
        // commit writes synchronously, so the flag is on disk before this method returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        //Textos del ejercicio
        ejercicioName        = getResources().getString(R.string.man_m3_21);
        ejercicioDesc      = getResources().getString(R.string.Desc_man_m3_21);
        ejercicioGif             = "man_m3_21.gif";
        // Only forwarded to the detail screen as the "video" extra.
        ejercicioVideo         = "v7aAWNSzuS8";
        // Spoken after the pause prompt when the screen moves on to Pause_20.
        ejercicioNext = getResources().getString(R.string.man_m3_21);

        //Cargar imagen objetivo muscular
        ImageView detailImageMuscle = (ImageView) findViewById(R.id.image);
        detailImageMuscle.setImageResource(R.drawable.clases_b_15);

        //Cargar titulo del ejercicio
        TextView detailTitle = (TextView) findViewById(R.id.titulo);
        detailTitle.setText(ejercicioName);

        //Cargar gif desde los assets
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // Reads the whole asset into memory; if opening or reading fails, the GIF view is left
            // without an image and the rest of the screen still loads.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //Cargar imagenes de herramientas
        final String titulo = ejercicioName;
        // Final local copies, so the detail button's anonymous listener can capture them.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ImageView detailImageInfo = (ImageView) findViewById(R.id.ejer19);
        detailImageInfo.setImageResource(R.drawable.ic_tool_8);

        //Setup Detalles del ejercicio
        LinearLayout detailButton = (LinearLayout) findViewById(R.id.info);
        detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting isPaused makes the running timer cancel itself on its next tick. Because
                // the flag is already set when onStop runs, returning from the detail screen does
                // not auto-resume, and the user must press continue.
                gifImageView.stopAnimation();

                //Indica que el programa se pausó
                isPaused = true;

                //Abrir activity detalles el ejercicio
                Intent intent = new Intent(MainActivity19.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //Carga las configuraciones generales
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Exercise length in seconds as text; "35" becomes duration 35 and, further down, a 35000
        // ms countdown.
        String time = "35";

        //Contador de ejercicio
        int TimerDuration = Integer.parseInt(time);
        duration = TimerDuration;


        //Tarjeta de objetivo muscular
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Abrir Tarjeta objetivo muscular
                gifImageView.stopAnimation();

                //Indica que el programa se pausó
                isPaused = true;

                DialogInfoClase15 color = new DialogInfoClase15(MainActivity19.this);
            }
        });

        //Adsense Bottom Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // If any one of the three subscription flags is true, the banner is hidden and no ad
        // request is made at all.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        //Iniciar rutina
        ImageView ImgbuttonContinuar = (ImageView) findViewById(R.id.continuar);
        ImgbuttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing both flags first matters: a new timer would cancel itself on its first
                // tick if either flag were still set.
                gifImageView.startAnimation();

                // Definir isPause en falso, porque el estado ahora es reproducir
                isPaused = false;
                isCanceled = false;

                //Iniciar el contador en base al tiempo restante
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The earlier timer is cancelled first, so two timers never tick at once. The new
                // one starts from timeRemaining with 100 ms ticks. For example, paused at 21430 ms
                // left, it shows 21 and progress 61 (21430 / 350).
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Pause and skip take effect only here, so the timer can run up to one
                        // more tick after a flag is set. While flagged, the text, the bar and
                        // timeRemaining all stay frozen.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Gives the percent of time left by integer division. With duration 35
                            // the divisor is 350, so 35000 ms gives 100, 17500 ms gives 50 and 349
                            // ms gives 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            //Mantenga el rastro del tiempo restante para cuando se pausen las cosas
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                //Notificación de voz al iniciar rutina
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_iniciar = getResources().getString(R.string.sn_weiter);
                    // ttsManager is created near the end of onCreate, before any button press can
                    // reach this line.
                    ttsManager.initQueue(sn_iniciar);
                }

            }
        });

        //Pausar rutina
        ImageView ImgbuttonPausa = (ImageView) findViewById(R.id.pausa);
        ImgbuttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only sets the flag. The timer stops itself on its next tick, and timeRemaining
                // keeps the value the continue button resumes from.
                gifImageView.stopAnimation();

                //Notificación de voz al pausar rutina
                if (sharedPref.getBoolean("voz", true)){
                    String sn_detener = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_detener);
                }

                //Pausar rutina
                isPaused = true;
            }
        });


        //Saltar al ejercicio anterior
        ImageView ImgbuttonLeft = (ImageView) findViewById(R.id.left);
        ImgbuttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags stop the timer. isCanceled also keeps onStop from setting
                // resumeOnStart as this screen goes away.
                isPaused = true;
                isCanceled = true;

                //Notificación de voz
                if (sharedPref.getBoolean("voz", true)) {
                    String P = getResources().getString(R.string.pausa);
                    String name = ejercicioName;
                    ttsManager.initQueue(P + name);
                }
                //Abrir el activity
                Intent intent = new Intent(MainActivity19.this, Pause_19.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        //Saltar al siguiente ejercicio
        ImageView ImgbuttonRight = (ImageView) findViewById(R.id.right);
        ImgbuttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                //Notificación de voz
                if (sharedPref.getBoolean("voz", true)) {
                    String P = getResources().getString(R.string.pausa);
                    String N = ejercicioNext;
                    ttsManager.initQueue(P + N);
                }
                //Abrir el activity
                Intent intent = new Intent(MainActivity19.this, Pause_20.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        //Cerrar la rutina de clases
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Mostrar el diálogo de cierre
                DialogCerrarRutina color = new DialogCerrarRutina(MainActivity19.this);
                gifImageView.stopAnimation();

                //Indica que el programa se pausó
                isPaused = true;

            }
        });

        //Compartir la rutina de clases
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                //Indica que el programa se pausó
                isPaused = true;

                // Plain-text send intent offered through a chooser, so the user picks the app to
                // share with.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });


        //Configuración del progreso y el textview
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the filled part is drawn from the opposite end as progress
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);


        //Inicializar el administrador TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);


        // The multiplication is done in int, 35 * 1000 = 35000, and the result is then widened to
        // long.
        long millisInFuture = duration * 1000;
        //Iniciar temporizador
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            // Same tick logic as the continue button's timer, but starting from the full duration.
            @Override
            public void onTick(long millisUntilFinished) {

                if(isPaused || isCanceled){
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    //Mantenga el rastro del tiempo restante para cuando se pausen las cosas
                    timeRemaining = millisUntilFinished;
                }
            }
            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF every time the screen becomes visible.
        gifImageView.startAnimation();
        // Resumes only a countdown that onStop itself halted, by replaying the continue button's
        // click handler.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is halted and marked for resume; one the user already paused,
        // or a skip already cancelled, is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly rather than waiting for the next tick, so no tick fires while the
            // screen is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the close dialog instead of leaving, and the countdown pauses while the
        // dialog is shown.
        DialogCerrarRutina color = new DialogCerrarRutina(MainActivity19.this);
        gifImageView.stopAnimation();

        //Indica que el programa se pausó
        isPaused = true;
    }

    /**
     * Runs when a timer ends without having been cancelled. It empties the bar, whistles if "pito"
     * is on (it defaults to on), announces the next exercise, then opens Pause_20 and finishes.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        //Notificación de voz del siguiente ejercicio
        if (sharedPref.getBoolean("voz", true)) {
            String P = getResources().getString(R.string.pausa);
            String N = ejercicioNext;
            ttsManager.initQueue(P + N);
        }
        //Abrir el activity
        Intent intent = new Intent(MainActivity19.this, Pause_20.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    //Mostrar el adsense
    private void setUpBottomBanner(){

        // addTestDevice marks requests from the device with this ID as test requests.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are left empty, so loading or closing an ad changes nothing on screen.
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
        // The banner follows the activity's lifecycle: it is resumed here, paused in onPause and
        // destroyed in onDestroy. Each call is guarded in case the view lookup found nothing.
        if(mBottomBanner!=null){
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner!=null){
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mBottomBanner!=null){
            mBottomBanner.destroy();
        }
    }


    /**
     * Inner class, so its buttons can set isCanceled and start and finish activities through the
     * enclosing screen. All the work happens in the constructor, which ends by showing the dialog.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            //Ocultar la barra de título
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            //Configura si se puede cancelar el diálogo
            dialog.setCancelable(true);
            //Configuración del diálogo en sí
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView Cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button Salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button Continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // The close icon, the continue button and, because the dialog is cancelable, back or
            // an outside touch all only dismiss it. The countdown stays paused by the caller until
            // the screen's continue button is pressed.
            Cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            Salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Setting isCanceled keeps onStop from arming resumeOnStart while this screen
                    // closes; it then returns to the class screen and finishes.
                    isCanceled = true;
                    startActivity(new Intent(getApplicationContext(), ClaseB_15Activity.class));
                    dialog.dismiss();
                    finish();
                }
            });

            Continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }
}
