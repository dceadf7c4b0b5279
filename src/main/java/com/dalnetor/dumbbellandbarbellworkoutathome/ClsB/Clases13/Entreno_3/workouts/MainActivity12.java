/*
 * Runs one timed exercise screen: it shows the exercise title and a looping GIF read from assets,
 * and counts down 35 seconds with a progress bar and spoken cues. The flags isPaused and
 * isCanceled and the field timeRemaining are shared by every button, every lifecycle callback and
 * the timer's onTick. A tick that sees either flag set cancels its own timer, and continue starts
 * a new timer from timeRemaining. When the countdown ends, or the right arrow is pressed, the
 * screen moves to Pause_13; the left arrow goes to Pause_12, and leaving through the close dialog
 * opens Clase13ActivityEntreno3. onStop halts a running countdown, and onStart resumes it by
 * clicking continue.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.Clase13ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity {

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";


    /**
     * Subscription flags live in the private PREF_FILE store (mode 0). Voice and whistle settings
     * are read from the separate default preferences held in sharedPref.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A missing key reads as false, so a user with no stored flag is treated as unsubscribed and
     * sees the banner.
     */
    public boolean getSubscribeItemValueFromPref(String constant) {
        return getPreferenceObject().getBoolean(constant, false);
    }
    /**
     * commit() writes synchronously, so the flag is on disk before this method returns.
     */
    public void saveSubscribeItemValueToPref(String constant, boolean value) {
        getPreferenceEditObject().putBoolean(constant, value).commit();
    }
    public static final String PREF_FILE = "MyPrfDB";

    String ejercicioGif ;
    String ejercicioVideo ;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioNext;
    private GifImageView gifImageView;

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Length of the countdown in seconds. It also sets the progress divisor duration * 10, which
     * makes the bar start at 100.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that leaves or interrupts the exercise. The running timer does not stop
     * at once; it cancels itself on its next tick, within about 100 ms.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused. Continue builds its new timer from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop halted a countdown that was running, so onStart can tell that case
     * apart from a pause the user chose.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);


        ejercicioName = getResources().getString(R.string.barra_m3_8);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_8);
        // Asset file name. The same name is passed to the detail screen under the "gif" extra.
        ejercicioGif = "barra_m3_8.gif";
        ejercicioVideo = "s9szaaMkMdY";
        ejercicioNext = getResources().getString(R.string.barra_m3_5);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_03);

        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole asset is read into memory because GifImageView takes raw bytes. If the read
        // throws, the view stays without animation and the screen carries on.
        InputStream inputStream = null;
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Final copies of the exercise data for the info listener, which puts them into the intent
        // extras.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        ((ImageView) findViewById(R.id.ejer12)).setImageResource(R.drawable.ic_tool_8);

        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Pauses the animation and the countdown before opening DetailActCls. The
                // countdown stays paused on return until continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(MainActivity12.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);
            }
        });






        // Default preferences holding "voz" (spoken cues) and "pito" (end whistle); both default
        // to true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(MainActivity12.this);

        // The duration is fixed here at 35 seconds.
        String s_duracion = "35";
        duration = Integer.parseInt(s_duracion);



        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stops the animation and marks the countdown paused before DialogInfoGiantSet is
                // created.
                gifImageView.stopAnimation();
                isPaused = true;


                DialogInfoGiantSet dialogoanuncio = new DialogInfoGiantSet(MainActivity12.this);
            }
        });


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is hidden when the monthly flag is true. Otherwise it is loaded, whatever the
        // other two flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }





        final ImageView buttonContinuar;
        final ImageView buttonPausar;

        buttonContinuar = (ImageView) findViewById(R.id.continuar);

        buttonPausar = (ImageView) findViewById(R.id.pausa);

        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resume path, also reached from onStart through performClick. It clears both
                // flags so the new timer's ticks are not cancelled.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Reanudar el temporizador
                if (countDownTimer != null) {
                    // The old timer is cancelled first. Otherwise two timers could tick together
                    // and both call onCountdownFinish.
                    countDownTimer.cancel();
                }
                // Counts down from the saved remaining time, not the full duration. Pausing at
                // 12400 ms resumes at 12400 ms.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            //  Actualizar la cuenta regresiva y el progreso restante
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Example with duration 35: the divisor is 350, so 35000 ms gives 100
                            // and 17500 ms gives 50. The text shows whole seconds rounded down, so
                            // 34999 ms displays "34".
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Guardar el tiempo restante
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancelar el temporizador si se pausa o se cancela
                            cancel();
                        }
                    }
                    //  Finalización de la cuenta regresiva
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // The cue is spoken only when "voz" is enabled. ttsManager already exists by then,
                // because it is created at the end of onCreate, before any click can run.
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsString = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ttsString);
                }
            }
        });


        buttonPausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only stops the animation and sets the flag. The timer stops on its next tick and
                // keeps timeRemaining from the tick before.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsString = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ttsString);
                }
                isPaused = true;
            }

        });

        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v2) {
                // Sets both flags so the running timer cancels itself rather than reaching
                // onCountdownFinish after this screen has moved on.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio_anterior = getResources().getString(R.string.pausa);
                    String ejercicio_anterior_nom = ejercicioName;
                    ttsManager.initQueue(ejercicio_anterior + ejercicio_anterior_nom );
                }
                // Goes back to the pause screen before the previous exercise. The zero transition
                // and finish() replace this screen without animation.
                startActivity(new Intent(MainActivity12.this, Pause_12.class));
                overridePendingTransition(0, 0);   //animacion entre ventanas
                finish();
            }
        });

        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v2) {
                // Skips ahead on the same path as a finished countdown, but without the whistle.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicio_sig = getResources().getString(R.string.pausa);
                    String ejercicio_sig_nom = ejercicioNext;
                    ttsManager.initQueue(ejercicio_sig + ejercicio_sig_nom );
                }
                startActivity(new Intent(MainActivity12.this, Pause_13.class));
                overridePendingTransition(0, 0);   //animacion entre ventanas
                finish();
            }
        });


        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v2) {

                // The dialog shows itself from its constructor. Pausing here keeps the countdown
                // stopped while the user chooses.
                DialogCerrarRutina dialogoanuncio = new DialogCerrarRutina(MainActivity12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v2) {

                // Pauses before handing off to the system share chooser with a plain-text store
                // link.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });


        // Inicializar la barra de progreso y el texto de la cuenta regresiva
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain from the opposite end as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Iniciar el objeto TTSManager
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Duration in milliseconds, for example 35 * 1000 = 35000, ticking every 100 ms.
        long totalMillis = duration * 1000;
        countDownTimer = new CountDownTimer(totalMillis, 100) {
            public void onTick(long millisUntilFinished) {
                // Same tick logic as the resume timer. Either flag makes the timer cancel itself
                // instead of updating the display.
                if (!isPaused && !isCanceled) {
                    // Actualizar la cuenta regresiva y el progreso restante
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Guardar el tiempo restante
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelar el temporizador si se pausa o se cancela
                    cancel();
                }
            }

            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
    }







    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts when the activity is shown again. A countdown paused by onStop
        // resumes; one the user paused stays paused until continue is pressed.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, so the countdown restarts from timeRemaining and the
            // "continue" cue is spoken when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is remembered for resume. One already paused
        // by the user stays paused after onStart.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly here rather than left to the next tick, because the activity is
            // no longer visible.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not call super. The screen stays until Exit is chosen in the dialog, and the
        // countdown is paused meanwhile.
        DialogCerrarRutina dialogoanuncio = new DialogCerrarRutina(MainActivity12.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }



    /**
     * Reached only from a timer's onFinish, after a countdown that was never cancelled runs out.
     */
    private void onCountdownFinish() {
        progressBar.setProgress(0);

        // The whistle plays only when "pito" is enabled, before the spoken cue naming the next
        // exercise.
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String ejercicio_sig = getResources().getString(R.string.pausa);
            String ejercicio_sig_nom = ejercicioNext;
            ttsManager.initQueue(ejercicio_sig + ejercicio_sig_nom );
        }
        // Same destination as the right arrow, then this screen is finished.
        startActivity(new Intent(MainActivity12.this, Pause_13.class));
        overridePendingTransition(0, 0);   //animacion entre ventanas
        finish();
    }








    /**
     * Builds and shows the confirmation dialog in its constructor; callers keep no reference.
     * Close and continue just dismiss it, leaving the countdown paused until the screen's continue
     * button is pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog is cancelable, so tapping outside it or pressing back dismisses it like
            // the close icon.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView btnclose = dialog.findViewById(R.id.buttonCerrar);
            Button btnSalir = dialog.findViewById(R.id.buttonSalir);
            Button btnseguir = dialog.findViewById(R.id.buttonContinuar);

            // if decline button is clicked, close the custom dialog
            btnclose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Close dialog
                    dialog.dismiss();
                }
            });
            // Exit sets isCanceled so the timer stays stopped, opens the workout screen and
            // finishes this one.
            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Go Out
                    isCanceled = true;
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno3.class));
                    dialog.dismiss();
                    finish();
                }
            });

            btnseguir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // if button is clicked, close the custom dialog
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    // Banner Giant Set
    private void setUpBottomBanner() {

        // DEVICE_ID is registered as a test device on the request. The listener below has empty
        // callbacks, so ad events change nothing here.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // Start loading the ad.
        mBottomBanner.loadAd(adRequest);

        // Set an AdListener on the AdView to listen to Ad events.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards lifecycle events to the banner. The null check covers a layout without the
        // banner view; the subscribed case still holds a reference, since the banner is hidden,
        // not removed.
        if (mBottomBanner != null) mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) mBottomBanner.destroy();
    }


}
