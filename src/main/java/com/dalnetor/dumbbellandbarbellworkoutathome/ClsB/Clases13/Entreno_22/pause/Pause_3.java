/*
 * Runs a 60-second rest countdown before the next workout exercise, showing the current exercise's
 * name and a looping GIF read from assets, plus a bottom banner unless the monthly subscription
 * flag is stored. A CountDownTimer ticking every 100 ms updates the number and progress bar while
 * the shared isPaused and isCanceled flags are both false; as soon as either is set, the next tick
 * cancels the timer, and timeRemaining keeps the last value shown. The continuar button starts a
 * fresh timer from timeRemaining, and onStop/onStart use the same route to pause and resume across
 * the screen leaving view. When a timer finishes, the screen opens MainActivity3 and clears the
 * task with finishAffinity; the left and right buttons jump to MainActivity2 or MainActivity3 and
 * close only this screen.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.Clase13ActivityEntreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.DialogInfoClase9Entreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_22.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_3 extends AppCompatActivity {

    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Rest length in whole seconds, read in onCreate; the progress formula divides by duration *
     * 10, so it also sets the scale of the bar.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by every button that should halt the countdown; a running timer sees it at its next 100
     * ms tick and cancels itself, so onFinish does not fire while it is true.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left for good (left, right, exit), so that no late tick or
     * onStop treats the screen as running.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a running tick; it is 0 until the first tick, and continuar
     * builds its new timer from it.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it halts a running countdown, so that onStart resumes it; a
     * countdown the user paused stays paused after returning.
     */
    private boolean resumeOnStart = false;
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Subscription flags live in this file, apart from the default preferences that hold the
     * "pito" and "voz" sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE; a missing key reads as false in getSubscribeItemValueFromPref,
        // so an unknown subscription counts as not bought.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String id) {
        return getPreferenceObject().getBoolean(id, false);
    }
    public void saveSubscribeItemValueToPref(String id, boolean value) {
        // commit writes synchronously, so the value is on disk before this returns.
        getPreferenceEditObject().putBoolean(id, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // The previous and current names are the same string here; the left button speaks
        // ejercicio0Name and the right button and timer end speak ejercicioName.
        ejercicio0Name = getResources().getString(R.string.barra_m1_4);//cambiar aqui el ejercicio anterior
        ejercicioName = getResources().getString(R.string.barra_m1_4);//este es el ejercicio actual
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m1_4);//descripcion del ejercicio
        ejercicioGif = "barra_m1_4.gif";//nombre del gif actual
        ejercicioVideo = "8MSIKTs9b24";//codigo del video actual

        TextView titulo = (TextView) findViewById(R.id.titulo); //nombre del ejercicio actual
        titulo.setText(ejercicioName); //este es el ejercicio actual

        // Get the GifImageView, load the resource
        gifImageView = findViewById(R.id.gifImageView);
        InputStream inputStream;
        // If the asset can't be opened the exception is swallowed, the GIF view stays empty and
        // the countdown still runs.
        try {
            //cambiar el nombre del gif
            inputStream = getAssets().open(ejercicioGif);// nombre del gif
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejercicio3 = (ImageView) findViewById(R.id.ejer3);
        ejercicio3.setImageResource(R.drawable.ic_ejercicios);
        ejercicio3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);

        // Final copies let the anonymous click listener below read the values.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;
        LinearLayout linearLayout = (LinearLayout)findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausar la animación
                gifImageView.stopAnimation();
                isPaused = true;
                // isPaused is set before leaving, so onStop does not mark the countdown for
                // resuming and it stays paused on return until continuar is pressed.
                Intent intent = new Intent(Pause_3.this, DetailActCls.class); // Cambiar la actividad
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        //Banner bottom
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: when it is true the banner is hidden whatever the other
        // two flags hold, and when it is false an ad is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else{
            setUpBottomBanner();
        }

        TextView next = (TextView) findViewById(R.id.textPausa);
        next.setText(R.string.preparate);//nuevo titulo debajo del cronometro

        // Get the shared preference
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The text is parsed to an int, so 60 gives duration 60 and durationInMillis 60000.
        String timeInSeconds = "60";//tiempo por cada ejercicio
        duration = Integer.parseInt(timeInSeconds);
        // Get the progress bar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it shrink from the opposite side as the remaining
        // time falls.
        progressBar.setRotation(180);
        //Initialize the TextView
        textView = (TextView) findViewById(R.id.timer);
        // Init the TTSManager object
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // Set the duration in milliseconds
        long durationInMillis = duration * 1000;

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausar la animación
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog shows over a paused countdown; nothing in it resumes the timer, so
                // the user presses continuar afterwards.
                new DialogInfoClase9Entreno5(Pause_3.this);
            }
        });
        // Start the count down timer
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            // Each tick either updates the screen or, when a flag is set, cancels this timer;
            // pausing is therefore cancel plus saved time rather than a suspended timer.
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused  && !isCanceled) { // Check if paused before updating UI
                    // Set the time remaining to TextView
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Update the progress
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // Remaining milliseconds over duration * 10 gives the percentage left: with 60
                    // s, 60000 / 600 = 100 at start and 30000 / 600 = 50 halfway.
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished; // Guarda el tiempo restante
                } else {
                    cancel(); // Cancel the timer if paused
                }
            }

            @Override
            public void onFinish() {
                // Both sound settings default to on when the key has never been written.
                if (sharedPref.getBoolean("pito", true)) {SoundPool.playWhistle(getApplicationContext());}
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsText = ejercicioName; //aqui cambias el texto a reproducir
                    ttsManager.initQueue(ttsText);
                }
                progressBar.setProgress(0);
                // Go to the next exercise
                Intent intent = new Intent(Pause_3.this, MainActivity3.class);//la actividad donde debe llegar (pantalla principal del siguiente ejercicio)
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and every activity below it in the task, so
                // back from the next exercise does not return here.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose6 = (ImageView) findViewById(R.id.buttonClose);
        buttonClose6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set after the dialog is built; the current tick loop sees it within
                // 100 ms and cancels.
                new Pause_3.DialogCerrarRutina(Pause_3.this);
                // Pausar la animación
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausar la animación
                gifImageView.stopAnimation();
                // The countdown stays paused after the share chooser returns, since onStop skips
                // the resume mark when isPaused is already true.
                isPaused = true;
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        final ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the resume phrase before restarting, also when onStart triggers this
                    // by performClick.
                    String ttsText = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ttsText);
                }
                // Reanudar la animación
                gifImageView.startAnimation();
                isPaused = false;
                // Clearing both flags is required, or the new timer would cancel itself on its
                // first tick.
                isCanceled = false;
                // If no tick ran before the pause, this is 0 and the new timer finishes at once,
                // moving on to the next exercise.
                long remainingTime = timeRemaining; // Obtiene el tiempo restante

                // Create a new CountDownTimer object
                if (countDownTimer != null) {
                    // Cancelling the old timer first keeps two timers from running and updating
                    // timeRemaining at once when continuar is pressed while counting.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused  && !isCanceled) { // Check if paused before updating UI
                            // Set the time remaining to TextView
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Update the progress
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished; // Guarda el tiempo restante
                        } else {
                            cancel(); // Cancel the timer if paused
                        }
                    }

                    // Like the first timer's finish, this one plays the whistle and speaks the
                    // exercise name as "pito" and "voz" say.
                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {SoundPool.playWhistle(getApplicationContext());}
                        if (sharedPref.getBoolean("voz", true)) {
                            String ttsText = ejercicioName; //aqui cambias el texto a reproducir
                            ttsManager.initQueue(ttsText);
                        }
                        progressBar.setProgress(0);
                        // Go to the next exercise
                        Intent intent = new Intent(Pause_3.this, MainActivity3.class);//la actividad donde debe llegar (pantalla principal del siguiente ejercicio
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        final ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausar la animación
                gifImageView.stopAnimation();
                isPaused = true;
                // The pause phrase is spoken only when "voz" is on; the timer halts regardless at
                // its next tick.
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsText = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ttsText);
                }
            }
        });

        final ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set first so the running timer cancels and onStop, run as this
                // screen closes, does not mark it for resuming.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsText = ejercicio0Name; //aqui cambias el texto a reproducir del ejercicio anterior
                    ttsManager.initQueue(ttsText);
                }
                Intent intent = new Intent(Pause_3.this, MainActivity2.class);//la actividad donde debe llegar (pantalla principal del ejercicio anterior)
                startActivity(intent);
                overridePendingTransition(0, 0); // Desactivar la animación de transición
                // Unlike the timer's finish, finish closes only this screen and leaves earlier
                // activities in the task.
                finish();
            }
        });
        final ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ttsText = ejercicioName; //aqui cambias el texto a reproducir del ejercicio actual
                    ttsManager.initQueue(ttsText);
                }
                Intent intent = new Intent(Pause_3.this, MainActivity3.class);//la actividad donde debe llegar (pantalla principal del siguiente ejercicio)
                startActivity(intent);
                overridePendingTransition(0, 0); // Desactivar la animación de transición
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reanudar la animación en onStart
        gifImageView.startAnimation();
        // The flag is cleared before the click so a later onStart does not resume twice.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is really running is halted and marked; a user pause or a
        // departing screen is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelling here stops ticks while the screen is hidden; timeRemaining keeps the
            // value to resume from.
            countDownTimer.cancel();
        }
        // Pausar la animación en onStop
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back opens the close dialog and pauses instead of
        // leaving the screen.
        new Pause_3.DialogCerrarRutina(this);
        // Pausar la animación
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Diálogo para cerrar la rutina
    private class DialogCerrarRutina {
        /**
         * The constructor builds, wires and shows the dialog; callers create it only for this side
         * effect and keep no reference.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can be dismissed by back or an outside tap, which, like the
            // close and continue buttons, leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonExit = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Add onClickListener for the closeImageView
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled keeps any pending tick from restarting work before the workout's
                    // main screen is opened.
                    isCanceled = true;
                    Pause_3.this.finish();
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno22.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    //Banner bottom
    private AdView mBottomBanner;
        public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
        /**
         * Builds a request marked with the test device id, loads it into the banner and attaches a
         * listener whose callbacks do nothing.
         */
        private void setUpBottomBanner() {
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice(DEVICE_ID)
                    .build();
            mBottomBanner.loadAd(adRequest);
            AdListener adListener = new AdListener() {
                public void onAdLoaded() {
                }

                public void onAdClosed() {
                }
            };
            mBottomBanner.setAdListener(adListener);
        }
    @Override
    public void onResume() {
        super.onResume();
        // mBottomBanner is set in onCreate even when it is hidden, so the banner gets these
        // lifecycle calls in both cases.
        if (mBottomBanner != null){
            mBottomBanner.resume();//here start your ads again.
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null){
            mBottomBanner.pause();//here you pause your ads
        }
    }
    @Override
    public void onDestroy() { super.onDestroy();
        // Destroying the banner on teardown releases the ad view together with the screen.
        if (mBottomBanner != null){
            mBottomBanner.destroy();
        }
    }
}
