/*
 * Runs one timed exercise screen: it shows an exercise with its animated GIF, counts down 35
 * seconds with a text readout and a progress bar, and then hands off to a pause screen. Control
 * starts in onCreate, which wires every button and starts the first timer, and passes through tick
 * callbacks that update the UI and record timeRemaining. It ends in onCountdownFinish or an arrow
 * button, each of which starts a pause activity and finishes this one. Pausing is cooperative:
 * handlers only set isPaused or isCanceled, the running timer cancels itself on its next tick, and
 * the continue button builds a fresh timer from timeRemaining. onStop and onStart use
 * resumeOnStart to suspend and resume a running count across visibility changes. Voice cues and
 * the whistle are gated by the default preferences "voz" and "pito", and a bottom ad banner is
 * loaded unless the monthly subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_16.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_16.Clase12ActivityEntreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_16.DialogInfoClase9Entreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_16.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_16.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity10 extends AppCompatActivity {


    /**
     * Bottom ad view, hidden for subscribers and otherwise loaded by setUpBottomBanner and driven
     * through the resume, pause and destroy callbacks.
     */
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Private preferences file that holds the subscription flags, kept apart from the default
     * preferences that hold the voice and whistle settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Set once in onCreate; ejercicioName and ejercicioNext feed the spoken cues, while name,
     * description, GIF and video go to the detail screen.
     */
    String ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo,ejercicioNext;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    /**
     * Each call opens a fresh editor, so a change must be committed on the same editor it was made
     * on, as saveSubscribeItemValueToPref does.
     */
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
        return editor;
    }

    /**
     * Absent keys read as false, so a device with no stored purchase counts as unsubscribed and
     * gets the ad banner.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously before returning, so the flag is stored before the next read.
     */
    public void saveSubscribeItemValueToPref(String key, boolean status) {
        getPreferenceEditObject().putBoolean(key, status).commit();
    }


    /**
     * Created near the end of onCreate; the click handlers that use it run only after onCreate
     * returns, so it is set by then.
     */
    private TTSManager ttsManager = null;

    ProgressBar progressBar;
    TextView textView;
    /**
     * Length of the exercise in seconds (35), used only as the divisor base in the progress
     * formula.
     */
    private int duration;
    /**
     * Every tick reads isPaused and isCanceled, and setting either one stops the running timer at
     * its next tick rather than at once.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    SharedPreferences sharedPref;
    private GifImageView gifImageView;

    // este es el tiempo restante cuando se pausa el temporizador
    private long timeRemaining = 0;
    /**
     * Only one timer should drive the views; the continue handler cancels this one before
     * replacing it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when counting was live and consumed once by onStart.
     */
    private boolean resumeOnStart = false;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicioName = getResources().getString(R.string.barra_m7_17);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_17);
        ejercicioGif = "barra_m7_17.gif";
        ejercicioVideo = "2U73BepNO-I";
        ejercicioNext = getResources().getString(R.string.barra_m7_17);

        ImageView actImage = (ImageView) findViewById(R.id.image);
        actImage.setImageResource(R.drawable.clases_b_09);

        TextView ejercicioTitle = (TextView)findViewById(R.id.titulo);
        ejercicioTitle.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        // The GIF is read whole from assets into memory and handed to the view as bytes; an
        // IOException is swallowed, leaving the view without animation while the rest of the
        // screen still loads.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) { }

        // Final copies of the exercise fields for the info listener below, carrying the values
        // assigned above into the detail screen's extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;




        ImageView actToolImage10  = (ImageView) findViewById(R.id.ejer10);
        actToolImage10.setImageResource(R.drawable.ic_tool_8);

        findViewById(R.id.info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // isPaused stops the countdown at its next tick, and because it stays true, onStop
                // will not arm resumeOnStart, so on return the user resumes with the continue
                // button.
                isPaused = true;

                Intent intent = new Intent(MainActivity10.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);
            }
        });



        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsed to 35; with progress computed as millisUntilFinished / (duration * 10), the
        // divisor is 350, so the bar reads 100 at 35000 ms left and 50 at 17500 ms.
        String tDuration = "35";

        duration = Integer.parseInt(tDuration);

        //INFO DIALOGO
        findViewById(R.id.buttonInfoClases).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno8(MainActivity10.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);


        // Only the monthly flag decides: when it is true the banner is hidden, and the nested
        // biyearly and yearly checks set the same GONE state; when it is false the banner is
        // loaded whatever the other two flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);

            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{

            setUpBottomBanner();
        }

        //BOTON FLECHA
        findViewById(R.id.continuar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Both flags are cleared before the new timer is built because its first tick
                // would otherwise cancel it straight away.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Cancelling the previous timer first keeps two timers from writing to the same
                // text and progress views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Resumes from the last remaining time a tick recorded, in 100 ms steps;
                // timeRemaining starts at 0 and holds a real value only after at least one tick
                // has run.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));


                            // Same formula as the first timer, so a resumed count continues the
                            // bar from where it stopped.
                            int progress = (int) (millisUntilFinished / (duration * 10));


                            progressBar.setProgress(progress);



                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel(); // cancelar el temporizador si está en pausa o cancelado
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                };
                countDownTimer.start();
                // Voice cues count as on when "voz" has never been stored.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = MainActivity10.this.getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(sn_weiter);
                }
            }
        });

        ///BOTON PAUSA
        findViewById(R.id.pausa).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(sn_pause);
                }

                // The flag is set after the cue is queued; the timer stops when its next tick sees
                // the flag, and timeRemaining keeps the last recorded value for the continue
                // button.
                isPaused = true;
            }
        });

        //BOTON  IZQUIERDA
        findViewById(R.id.left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags stops further ticks, and because isPaused is true, onStop
                // will not arm a resume while this screen closes.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicioName =
                            MainActivity10.this.ejercicioName;

                    ttsManager.initQueue(pausa+ejercicioName);
                }


                // The left arrow goes to Pause_10 and the right arrow to Pause_11; the zero
                // transition plus finish replace this screen without animation and remove it from
                // the back stack.
                Intent intent = new Intent(MainActivity10.this, Pause_10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //BOTON  DERECHA
        findViewById(R.id.right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.pausa);
                    String ejercicioNext = MainActivity10.this.ejercicioNext;
                    ttsManager.initQueue(pausa +ejercicioNext);
                }


                Intent intent = new Intent(MainActivity10.this, Pause_11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //DIALOGO CERRAR
        findViewById(R.id.buttonClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows itself from its constructor; closing it or pressing continue
                // inside it does not restart the timer, so counting resumes only through the
                // continue button.
                new DialogCerrarRutina(MainActivity10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Compartir
        findViewById(R.id.buttonShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });




        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Flipping the bar by 180 degrees makes its fill run in the opposite visual direction as
        // progress falls.
        progressBar.setRotation(180);

        textView = (TextView)findViewById(R.id.timer);

        // The speech engine is created after every listener is wired and before the first timer is
        // started.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // comience el temporizador visual al crear la actividad
        String strVal="35";
        int timeInterval=Integer.parseInt(strVal);

        // 35 seconds becomes 35000 ms; the readout shows millisUntilFinished / 1000, so a tick at
        // 34999 ms shows 34.
        timeInterval = timeInterval * (1000);


        countDownTimer = new CountDownTimer(timeInterval, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // establecer el progreso de la barra de progreso
                    int progress = (int) (millisUntilFinished / (duration * 10));

                    progressBar.setProgress(progress);

                    // actualizar el tiempo restante
                    timeRemaining = millisUntilFinished;
                } else {
                cancel(); // cancelar el temporizador si está en pausa o cancelado
            }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        };
        countDownTimer.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Reuses the continue handler so a resume after onStop follows the same path: flags
        // cleared, old timer cancelled, new one built from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a count that is actually running is suspended and marked for resume; a screen the
        // user already paused stays paused when it becomes visible again.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled at once so no ticks run while the screen is hidden; timeRemaining keeps
            // the last tick's value for onStart.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();;
    }

    /**
     * Exit confirmation built and shown entirely by its constructor; the close icon and the
     * continue button only dismiss it, while the exit button leaves the workout.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);






            //BOTON CERRAR CUADRO
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();

                }
            });


            //BOTON SALIR
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Marking the workout canceled makes the next tick of any remaining timer
                    // cancel it, before the list screen opens and this activity finishes.
                    isCanceled = true;
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno16.class));



                    dialog.dismiss();
                    finish();
                }
            });

            //BOTON CONTINUAR
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();

                }
            });



            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back opens the same exit dialog as the close button instead of leaving directly, and
        // pauses the count while it is shown.
        new DialogCerrarRutina(MainActivity10.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Called from onFinish of whichever timer reached zero; it resets the bar, plays the whistle
     * and speaks the next exercise when those settings are on (both default to on), then replaces
     * this screen with Pause_11, the same target as the right arrow.
     */
    private void onCountdownFinish() {
        // reinicializar el progreso de la barra de progreso a 0
        progressBar.setProgress(0);




        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            String pausa = getResources().getString(R.string.pausa);
            String ejercicioNext = MainActivity10.this.ejercicioNext;
            ttsManager.initQueue(pausa +ejercicioNext);
        }


        Intent intent = new Intent(this, Pause_11.class);

        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    private void setUpBottomBanner() {
        // Test-device registration is part of every request built here.
        final AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd and its callbacks do nothing.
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

        // The null check guards the forwarding of lifecycle calls, which keeps the ad view paused,
        // resumed and destroyed in step with the activity.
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
