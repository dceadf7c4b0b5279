/*
 * Runs a 60-second rest countdown before the next exercise. The screen shows the exercise title,
 * its GIF read from assets, and a bottom ad unless a subscription flag is stored. A CountDownTimer
 * ticks every 100 ms and updates the seconds text, the progress bar and timeRemaining. Every
 * button handler and lifecycle callback shares the isPaused and isCanceled flags: setting either
 * one makes the next tick cancel the timer, and the continue button builds a new timer from
 * timeRemaining. When the countdown ends, a whistle and a spoken cue play before the screen opens
 * MainActivity17.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_11.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_11.Clase10ActivityEntreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_11.DialogInfoClase9Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_11.workouts.MainActivity16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_11.workouts.MainActivity17;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_17 extends AppCompatActivity {

    /**
     * Name of the private preferences file that holds the subscription booleans read by
     * getSubscribeItemValueFromPref.
     */
    public static final String PREF_FILE = "MyPrfDB";

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";


    private AdView mBottomBanner;

    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref;
        pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * An id that was never saved reads as false, so the ad banner shows until a subscription flag
     * has been stored as true.
     */
    public boolean getSubscribeItemValueFromPref(String pref_code) {
        return getPreferenceObject().getBoolean(pref_code, false);

    }

    /**
     * commit() writes synchronously and blocks the caller until the value is stored.
     */
    public void saveSubscribeItemValueToPref(String pref_code,
                                             boolean value) {
        getPreferenceEditObject().putBoolean(pref_code, value).commit();
    }

    private GifImageView gifImageView;
    //para cronometro
    private ProgressBar progressBar;
    private TextView textView;

    private SharedPreferences sharedPref;

    private int duration;

    private TTSManager ttsManager = null;

    /**
     * When true, the next onTick cancels the running timer, so the countdown halts within about
     * 100 ms and timeRemaining keeps the last value shown.
     */
    private boolean isPaused = false;

    /**
     * Set when the user leaves the screen (previous, next or exit) so a pending tick cancels the
     * timer and onFinish never opens the next exercise.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left at the last tick that ran while not paused; the continue button restarts
     * the countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes it, while a countdown
     * the user paused stays paused after returning.
     */
    private boolean resumeOnStart = false;

    /**
     * Extras passed to DetailActCls by the info panel; ejercicioName is also spoken when the
     * countdown ends or the next arrow is used.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    //para cuando le das a atras
    String ejercicio0Name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Para obligar a que la pantalla se mantenga en un sentido
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Spoken when the left arrow returns to the previous exercise; here it reads the same
        // string resource as ejercicioName.
        ejercicio0Name = getResources().getString(R.string.man_m3_7);

        //nombre ejercicio, descripción ejercicio, foto ejercicio, video ejercicio
        //para cuando le das al boton info
        ejercicioName = getResources().getString(R.string.man_m3_7);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_7);
        ejercicioGif = "man_m3_7.gif";
        ejercicioVideo = "W3dWc1p_JFs";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The whole asset is read into memory and handed to the GIF view; if the asset can't be
        // opened, the IOException is swallowed and the GIF view gets no bytes.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView buttonInfoEjercicio = (ImageView) findViewById(R.id.ejer17);
        buttonInfoEjercicio.setImageResource(R.drawable.ic_ejercicios);
        buttonInfoEjercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView gif = (ImageView) findViewById(R.id.image);

        gif.setImageResource(R.drawable.clases_b_09);




        // Final copies so the anonymous click listener below can capture the values.
        final String titulo17 = ejercicioName;
        final String desc17 = ejercicioDesc;
        final String gif17 = ejercicioGif;
        final String video17 = ejercicioVideo;

        LinearLayout info17 = (LinearLayout) findViewById(R.id.info);
        info17.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Para parar el gif al pasar a info del ejercicio
                gifImageView.stopAnimation();
                // Pauses the countdown while the detail screen is open; it resumes only through
                // the continue button or, if the timer was still running at onStop, through
                // onStart.
                isPaused = true;

                Intent detailIntent = new Intent(Pause_17.this, DetailActCls.class);
                detailIntent.putExtra("titulo", titulo17);
                detailIntent.putExtra("desc", desc17);
                detailIntent.putExtra("gif", gif17);
                detailIntent.putExtra("video", video17);
                startActivity(detailIntent);
            }
        });


        //Ads Bottom
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Any one of the three subscription flags being true hides the banner; only when all three
        // are false is an ad requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        //para cronometro
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //TTS
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The rest length in seconds; duration keeps it for the progress arithmetic in onTick, and
        // millisInFuture below turns it into milliseconds (60 → 60000).
        final String timeS = "60"; //time in second
        int time = Integer.parseInt(timeS);


        duration = time;

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain in the opposite direction as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // Init TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long millisInFuture = time * 1000;

        //info item
        ImageView buttonClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Para parar el gif al pasar a info del ejercicio
                gifImageView.stopAnimation();
                // Pausing before the info dialog keeps the countdown from running out while the
                // dialog is open.
                isPaused = true;

                new DialogInfoClase9Entreno7(Pause_17.this);

            }
        });

        // Ticks every 100 ms; the first tick reads the flags, so a pause set at any time takes
        // effect within one interval.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 59950 ms shows 59 and the last second shows
                    // 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divides by duration·10, so remaining time maps onto 0–100: with duration 60
                    // the divisor is 600, giving 100 at 60000 ms and 50 at 30000 ms.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelling from inside the tick leaves timeRemaining at its last value,
                    // which the continue button reads to resume.
                    cancel();
                }
            }

            @Override
            public void onFinish() {

                // Both "pito" and "voz" default to true, so the whistle and voice cues play unless
                // those settings were turned off.
                if (sharedPref.getBoolean("pito", true))
                    SoundPool.playWhistle(getApplicationContext());

                if (sharedPref.getBoolean("voz", true)) {
                    String ttsText = ejercicioName;
                    ttsManager.initQueue(ttsText);
                }

                progressBar.setProgress(0);

                // Opens the exercise screen that follows this rest, with no transition animation.
                Intent clas10activ12 = new Intent(Pause_17.this, MainActivity17.class);
                startActivity(clas10activ12);
                overridePendingTransition( 0, 0);
                // Unlike the arrow buttons, which call finish(), this finishes this activity and
                // the ones below it in the task that share its affinity.
                finishAffinity();

            }
        }.start();


        final ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Dialog para cuando se cierra una rutina
                new DialogCerrarRutina(Pause_17.this);

                gifImageView.stopAnimation();

                // The countdown stays paused whichever button of the close dialog is chosen; only
                // exit leaves the screen.
                isPaused = true;


            }
        });

        ImageView btnshare = (ImageView) findViewById(R.id.buttonShare);
        btnshare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                // The countdown is paused while the share chooser is open and does not restart on
                // its own when the chooser closes.
                isPaused = true;

                Intent shareintent = new Intent(Intent.ACTION_SEND);
                shareintent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareintent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareintent, "Share with"));

            }
        });

        //TTS
        ImageView buttonPlay = (ImageView) findViewById(R.id.continuar);
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //TTS
                if (sharedPref.getBoolean("voz", true)) {
                    // Announces the resume before the timer restarts.
                    String ttsText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ttsText);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Restarts from the last value stored by a tick; the original rest length is not
                // restored here.
                long millisInFuture = timeRemaining;

                // Cancels any timer still scheduled so two countdowns never tick together and both
                // reach onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish behaviour as the first timer, but starting from the
                // remaining time; progress still scales against the full duration.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {

                        //TTS
                        if (sharedPref.getBoolean("pito", true))
                            SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String ttsText = ejercicioName;
                            ttsManager.initQueue(ttsText);
                        }

                        progressBar.setProgress(0);

                        Intent clas10activ12 = new Intent(Pause_17.this, MainActivity17.class);
                        startActivity(clas10activ12);
                        overridePendingTransition( 0, 0);
                        finishAffinity();

                    }
                }.start();
            }
        });

        //TTS
        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                // Only sets the flag; the timer cancels itself on its next tick.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ttsText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ttsText);
                }
            }
        });


        //Esto es por si le doy al boton izquierdo y derecho al final de la pantalla y volver a otro ejercicio
        final ImageView prev = (ImageView) findViewById(R.id.left);
        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // Both flags are set so a tick that arrives before the activity is gone cancels
                // the timer instead of reaching onFinish.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ttsText = ejercicio0Name;
                    ttsManager.initQueue(ttsText);
                }

                Intent clas9activ14 = new Intent(Pause_17.this, MainActivity16.class);
                startActivity(clas9activ14);
                overridePendingTransition( 0, 0);
                // Only this activity is finished, so earlier screens in the task stay on the back
                // stack.
                finish();
            }
        });

        final ImageView next17 = (ImageView) findViewById(R.id.right);
        next17.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                isPaused = true;
                // Skips the rest of the countdown and goes straight to the next exercise, after
                // speaking its name.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String ttsText = ejercicioName;
                    ttsManager.initQueue(ttsText);
                }

                Intent clas9activ18 = new Intent(Pause_17.this, MainActivity17.class);
                startActivity(clas9activ18);
                overridePendingTransition( 0, 0);
                finish();

            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();

        gifImageView.startAnimation();
        // onStart also runs on first launch, when resumeOnStart is still false, so the continue
        // button is clicked only after onStop stopped a running countdown.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {

        super.onStop();
        // Only a countdown that is still running gets resumeOnStart; one that was paused or
        // cancelled stays that way.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }

    // Mostrar cuadro de dialogo personalizado para cerrar una rutina
    private class DialogCerrarRutina {
        /**
         * Building the object shows the dialog; the caller sets isPaused itself, and no object
         * reference is kept.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A back press or outside tap dismisses the dialog the same way as the close and
            // continue buttons, leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView btncerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btnsalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btncontinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            btncerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            btnsalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Stops any pending tick from reaching onFinish and opening MainActivity17
                    // after the user chose to exit.
                    isCanceled = true;

                    finish();

                    // Starts the routine's main screen. This is called after finish() but still
                    // works, because finish only schedules the teardown.
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno11.class));


                }
            });

            // Despite its label this only dismisses the dialog; the countdown resumes through the
            // play button.
            btncontinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }//Fin Dialog cerrar rutina


    @Override
    public void onBackPressed() {
        //Cuando cierras la rutina antes de empezar el entrenamiento

        //Dialog para cuando se cierra una rutina
        new DialogCerrarRutina(this);

        gifImageView.stopAnimation();

        // Back never leaves directly: it opens the close dialog and pauses the countdown, and
        // leaving happens only through the dialog's exit button.
        isPaused = true;


    }

    //Banner Bottom
    private void setUpBottomBanner() {
        // Builds the ad request with the DEVICE_ID constant registered as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        super.onPause();
        // The banner is looked up in onCreate, and the null check guards these lifecycle calls
        // should that lookup have returned null.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Called when returning to the activity
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
