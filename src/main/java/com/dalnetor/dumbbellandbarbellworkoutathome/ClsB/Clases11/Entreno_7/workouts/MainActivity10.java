/*
 * Runs one timed exercise screen of a workout: it shows the exercise's animated GIF, counts down a
 * fixed 35 seconds with a number and a progress bar, and then moves on to a rest screen. Playback
 * is controlled by two shared flags, isPaused and isCanceled, which each timer tick checks so that
 * it can cancel itself. The last remaining time is kept so that "continue" can start a fresh timer
 * from where the old one stopped. Pause, info, share, close and back all set the pause flag, while
 * the left, right and finish paths also set the cancel flag and open the matching pause screen.
 * Spoken cues, a whistle and an ad banner are switched on or off by stored preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7.Clase11ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7.DialogInfoClase15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_7.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity10 extends AppCompatActivity {

    /**
     * Passed to addTestDevice when the banner's ad request is built.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private GifImageView gifImageView;
    private SharedPreferences sharedPref;
    /**
     * Length of the exercise in seconds. It is set once in onCreate and used both for the first
     * timer's length and as the scale for the progress value.
     */
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    /**
     * Set by every control that halts the exercise. The timer only sees it on its next tick, where
     * it cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the exercise for another screen, so any tick still in flight cancels
     * instead of updating the views.
     */
    private boolean isCanceled = false;
    /**
     * Updated on every tick that is not cancelled. The continue button reads it to restart the
     * countdown from the last shown point.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so that onStart can resume it by clicking
     * continue.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;
    /**
     * Subscription flags are read from this private file, not from the default preferences that
     * hold the "voz" and "pito" switches.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    //Saving values with SharedPreferences for subscription items
    public boolean getSubscribeItemValueFromPref(String itemName) {
        SharedPreferences settings = getPreferenceObject();
        // A missing key reads as false, so an item counts as unsubscribed until a true value has
        // been stored.
        return settings.getBoolean(itemName, false);
    }
    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        // commit writes synchronously, so a following read in the same process sees the new value.
        editor.putBoolean(itemName, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Locking the screen to portrait avoids a rotation recreating the activity and restarting
        // the countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // ejercicioNext is what gets spoken when moving forward, whether by the right arrow or by
        // the timer finishing.
        ejercicioName = getResources().getString(R.string.man_m3_5);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_5);
        ejercicioGif = "man_m3_5.gif";
        ejercicioVideo = "i4hJLPsjNgU";
        ejercicioNext = getResources().getString(R.string.man_m3_5);

        ImageView secondImageView = findViewById(R.id.image);
        secondImageView.setImageResource(R.drawable.clases_b_15);

        TextView textView1 = findViewById(R.id.titulo);
        textView1.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole GIF asset is read into memory. If it cannot be read, the exception is
            // swallowed and the screen continues with an empty animation view.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        ImageView imageView6 = findViewById(R.id.ejer10);
        imageView6.setImageResource(R.drawable.ic_tool_8);

        // Local copies are captured by the info listener below and sent as intent extras to the
        // detail screen.
        String titulo = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;

        LinearLayout linearLayout1 = findViewById(R.id.info);
        linearLayout1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Pausing here means that when the detail screen covers this one, onStop sees
                // isPaused and does not schedule an auto-resume. The user has to press continue on
                // return.
                isPaused = true;

                Intent intent51 = new Intent(MainActivity10.this, DetailActCls.class);
                intent51.putExtra("titulo", titulo);
                intent51.putExtra("desc", desc);
                intent51.putExtra("gif", gif);
                intent51.putExtra("video", video);
                startActivity(intent51);
            }
        });

        // Duración fija del temporizador en segundos
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String minutesString1 = "35";
        // The fixed duration of 35 seconds becomes 35000 ms for the first timer.
        duration = Integer.parseInt(minutesString1);

        //Si queremos añadir imagen descriptiva o video, tabs
        ImageView infoClases = findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                //DETENEMOS LA ANIMACION AL IR AL DIALOGO
                gifImageView.stopAnimation();
                //DETENEMOS EL REPRODUCTOR
                isPaused = true;

                DialogInfoClase15 dialog = new DialogInfoClase15(MainActivity10.this);
            }
        });

        //BANNER INICIALIZACION AD
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        //Check if subscription is done
        boolean isMonthlyUnlocked = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        // Any one of the three stored subscription flags hides the banner. An ad is loaded only
        // when all three are false.
        if (isMonthlyUnlocked) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            boolean isYearlyUnlocked = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (isYearlyUnlocked) {
                mBottomBanner.setVisibility(View.GONE);
            } else {
                boolean isYearlyUnlocked2 = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (isYearlyUnlocked2) {
                    mBottomBanner.setVisibility(View.GONE);
                    //if no subscription is active show banners
                } else {
                    setUpBottomBanner();
                }
            }
        }

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                //INICIALIZAMOS EL MOVIMIENTO DEL GIF
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Crear un nuevo CountDownTimer con el tiempo restante del temporizador
                if (countDownTimer != null) {
                    // Cancelling the old timer prevents two timers from writing the text and
                    // progress together when continue is pressed while a countdown is still
                    // running.
                    countDownTimer.cancel();
                }
                // The new timer starts from the last saved remaining time, ticking at the 100 ms
                // interval given, with the same tick and finish logic as the first timer.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Obtener el porcentaje de tiempo completo que queda del temporizador
                            int progress = (int) (millisUntilFinished / (duration * 10));

                            progressBar.setProgress(progress);

                            // Guardar el tiempo restante actual
                            timeRemaining = millisUntilFinished;
                        }
                    }
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // Spoken cues default to on when the "voz" preference has never been set.
                if(sharedPref.getBoolean("voz", true)) {
                    String reiniciar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(reiniciar);
                }
            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();

                if(sharedPref.getBoolean("voz", true)) {
                    String pausar = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausar);
                }

                // Only the flag is set here. The running timer stops itself at its next tick, and
                // timeRemaining keeps the last shown value.
                isPaused = true;
            }
        });

        ImageView previo = findViewById(R.id.left);
        previo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                // Both flags are set so the running timer stops and onStop, which runs after
                // finish, does not arm an auto-resume.
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String pausar = getResources().getString(R.string.pausa);
                    String siguiente = ejercicioName;
                    ttsManager.initQueue(pausar + siguiente);
                }

                // Left goes to Pause_10, while right and the timer's natural end both go to
                // Pause_11. The zero transition animation makes the swap look instant.
                Intent intent = new Intent(MainActivity10.this, Pause_10.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView siguiente = findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String pausar = getResources().getString(R.string.pausa);
                    String siguiente = ejercicioNext;
                    ttsManager.initQueue(pausar + siguiente);
                }

                Intent intent = new Intent(MainActivity10.this, Pause_11.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Creating the helper builds and shows the close dialog. Pausing stops the
                // countdown while the dialog is open.
                DialogCerrarRutina dialogAcercade = new DialogCerrarRutina(MainActivity10.this);

                //DETENEMOS LA ANIMACION AL IR AL DIALOGO
                gifImageView.stopAnimation();
                //DETENEMOS EL REPRODUCTOR
                isPaused = true;
            }
        });

        ImageView buttonShareDialogo = findViewById(R.id.buttonShare);
        buttonShareDialogo.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){

                //DETENEMOS LA ANIMACION AL IR AL DIALOGO
                gifImageView.stopAnimation();
                //DETENEMOS EL REPRODUCTOR
                isPaused = true;

                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                // The chooser lets the user pick which app receives the shared store-listing text.
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });

        // Obtener el ProgressBar del diseño
        progressBar = findViewById(R.id.progressBar);
        // Invertir la dirección del ProgressBar
        progressBar.setRotation(180);

        // CountDownTimer para temporizador
        textView = findViewById(R.id.timer);

        //Init text to speech
        ttsManager = new TTSManager();
        // TTS is set up here before the first timer starts, and every later initQueue call relies
        // on this instance.
        ttsManager.init(this);

        // Duración del temporizador en milisegundos
        int minutes = duration;
        // 35 seconds times 1000 gives 35000 ms. The product is computed as an int and then widened
        // to long.
        long millis = minutes * 1000;

        // Configurar el CountDownTimer
        countDownTimer = new CountDownTimer(millis, 100) {

            // This body must match the one in the continue listener, since either timer may be the
            // one running.
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Obtener el porcentaje de tiempo completo que queda del temporizador
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Guardar el tiempo restante actual
                    timeRemaining = millisUntilFinished;
                }
            }

            // Reached only if the countdown runs to zero without either flag being set.
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // INICIAMOS LA ANIMACION DEL GIF
        gifImageView.startAnimation();
        // Resumes only a countdown that onStop interrupted, by replaying the continue button. The
        // flag is cleared first so that this happens once per stop.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A timer that was already paused or cancelled is left as is, so returning from an info or
        // share screen keeps it paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        // DETENEMOS LA ANIMACION DEL GIF
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly. It shows the close dialog and pauses the countdown.
        DialogCerrarRutina dialogAcercade = new DialogCerrarRutina(MainActivity10.this);
        //DETENEMOS LA ANIMACION AL IR AL DIALOGO
        gifImageView.stopAnimation();
        //DETENEMOS EL REPRODUCTOR
        isPaused = true;
    }

    /**
     * The constructor does all the work, building and showing a dialog with three buttons. The
     * activity's flags stay under the buttons' control.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context c) {
            final Dialog dialog = new Dialog(c);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrarDialogo = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalirDialogo = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuarDialogo = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrarDialogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves isPaused set, so the countdown stays stopped until
                    // continue is pressed.
                    dialog.dismiss();
                }
            });

            buttonSalirDialogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Setting isCanceled stops any tick still in flight and keeps onStop from
                    // arming a resume before the activity closes.
                    isCanceled = true;

                    // Exiting returns to the workout's class screen and finishes this exercise.
                    Intent intent71 = new Intent(getApplicationContext(), Clase11ActivityEntreno7.class);
                    startActivity(intent71);
                    dialog.dismiss();
                    finish();
                }
            });

            buttonContinuarDialogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // The dialog is cancelable, so a back press or a tap outside closes it the same way as
            // the close button.
            dialog.show();
        }
    }

    //Countdown finish
    private void onCountdownFinish() {
        // Restablecer el progreso del ProgressBar a 0
        progressBar.setProgress(0);

        // Reproducir el sonido
        if(sharedPref.getBoolean("pito", true)) {
            // The whistle defaults to on when the "pito" preference has never been set.
            SoundPool.playWhistle(getApplicationContext());
        }

        if(sharedPref.getBoolean("voz", true)) {
            String pausar = getResources().getString(R.string.pausa);
            String siguiente = ejercicioNext;
            ttsManager.initQueue(pausar + siguiente);
        }

        // The timer's natural end always leads to Pause_11, the same screen as the right arrow.
        Intent intent7 = new Intent(this, Pause_11.class);
        startActivity(intent7);
        overridePendingTransition(0,0);
        finish();
    }

    //ADMOB
    private void setUpBottomBanner() {
        // The device ID is registered as a test device on the request before the ad is loaded.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so loading or closing an ad changes nothing on this screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }
    public void onResume(){
        super.onResume();
        // Forwards the activity's lifecycle to the banner so that it pauses, resumes and is
        // destroyed along with the screen. The null check covers a layout without the banner view.
        if(mBottomBanner !=null) mBottomBanner.resume();

    }
    public void onPause() {
        super.onPause();
        if(mBottomBanner !=null) mBottomBanner.pause();
    }
    public void onDestroy() {
        super.onDestroy();
        if(mBottomBanner !=null) mBottomBanner.destroy();
    }
}
