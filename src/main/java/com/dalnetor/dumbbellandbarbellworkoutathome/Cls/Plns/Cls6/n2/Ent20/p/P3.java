/*
 * Runs one timed exercise screen in a workout sequence: it shows the exercise title and an
 * animated GIF read from assets, counts down 40 seconds with a progress bar, then plays an
 * optional whistle and spoken name before opening M3. Pausing works through the shared isPaused
 * and isCanceled flags, which make the running timer cancel itself on its next tick, while
 * timeRemaining keeps the last ticked value for the continue button to rebuild a timer from.
 * onStop and onStart use resumeOnStart to halt a running countdown and resume it later. Left and
 * right buttons jump to M2 or M3, and a close dialog can leave for Clase6Nivel2Entreno20.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent20.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent20.Clase6Nivel2Entreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent20.DialogInfoClases6Nivel2Entreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent20.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent20.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P3 extends AppCompatActivity {


    /**
     * Created and initialised in onCreate; every spoken cue (exercise names, pause, continue) is
     * queued through it.
     */
    private TTSManager ttsManager = null;

    /**
     * Read by each timer tick: once true, the next tick cancels the timer instead of updating the
     * display.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Updated on every tick that still runs, so after a pause it holds the milliseconds left at
     * the last tick, for example 23400 if the last tick reported 23400.
     */
    private long timeRemaining = 0; // Variable para almacenar el tiempo restante en milisegundos
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart resumes it by
     * simulating a tap on the continue button.
     */
    private boolean resumeOnStart = false;

    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it is also the divisor base for the progress value computed in
     * onTick.
     */
    private int duration;
    private GifImageView gifImageView;
    ImageView ejer11, ejer12, ejer13, ejer14, ejer15;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    String ejercicio0Name;

    /**
     * Name of the private preference file that holds the subscription flags, kept apart from the
     * default preferences that hold the sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }


    /**
     * Returns the stored flag for the given key, or false if the key was never written.
     */
    public boolean getSubscribeItemValueFromPref(String monthlyId) {
        return getPreferenceObject().getBoolean(monthlyId, false);
    }

    /**
     * commit() writes synchronously, so the flag is on disk before this method returns.
     */
    public void saveSubscribeItemValueToPref(String monthlyId, boolean value) {
        getPreferenceEditObject().putBoolean(monthlyId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);


        ImageView button = findViewById(R.id.buttonInfoClases);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stops the GIF and sets isPaused so the countdown halts at its next tick while
                // the info dialog is open; it restarts only through the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel2Entreno20(P3.this);
            }
        });


        // ejercicio0Name is spoken when going back to M2; the other three values describe this
        // exercise and are passed on to DetailActCls.
        ejercicio0Name = getResources().getString(R.string.z79);
        ejercicioName = getResources().getString(R.string.z74);
        ejercicioDesc = getResources().getString(R.string.Desc_z74);
        ejercicioGif = "z74.gif";
        ejercicioVideo = "RbeZLKiAk50";

        // The five indicator images ejer11 to ejer15 are hidden on this screen.
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);


        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);


        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);

        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);

        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        //titulo
        TextView tv = findViewById(R.id.titulo);
        tv.setText(ejercicioName);

        //gif
        gifImageView = findViewById(R.id.gifImageView);
        // Loads the whole GIF asset into memory and starts it; if the asset can't be read, the
        // IOException is swallowed and the view is left without an animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }


        // Draws the exercise icon in ejer3 with the red colour applied through SRC_IN, so only the
        // icon's opaque pixels take the tint.
        ImageView ejer3v = findViewById(R.id.ejer3);
        ejer3v.setImageResource(R.drawable.ic_ejercicios);
        ejer3v.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //imagen
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_06);

        //info
        LinearLayout layoutInfo = findViewById(R.id.info);
        layoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent(P3.this, DetailActCls.class);
                i.putExtra("titulo", ejercicioName);
                i.putExtra("desc", ejercicioDesc);
                i.putExtra("gif", ejercicioGif);
                i.putExtra("video", ejercicioVideo);
                startActivity(i);

            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is true, whatever the biyearly and yearly
        // flags hold; only when the monthly flag is false is an ad requested.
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

        TextView tvTitulo = findViewById(R.id.textPausa);
        tvTitulo.setText(R.string.preparate);

        // The "pito" (whistle) and "voz" (voice) settings come from the default preferences and
        // both default to true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(P3.this);

        //TIEMPO
        String intrv = "40";
        // 40 seconds, which becomes 40000 ms for the first timer.
        duration = Integer.parseInt(intrv);

        // Tiempo del Progrees Bar en circulo animado
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain from the opposite side as the progress
        // value falls.
        progressBar.setRotation(180f);

        // Time de contador
        textView = findViewById(R.id.timer);

        // Initialised before the timer starts, because onFinish and the button handlers queue
        // speech through it.
        ttsManager = new TTSManager();

        ttsManager.init(this);

        long totalTimeInSeconds = duration;
        long totalTimeInMilliseconds = totalTimeInSeconds * 1000;

        // Ticks every 100 ms; the timer is started as soon as onCreate builds it, so the countdown
        // runs from the first display.
        countDownTimer = new CountDownTimer(totalTimeInMilliseconds, 100) {
            public void onTick(long millisUntilFinished) {

                // A pause does not stop this timer directly; the flag makes this tick cancel it,
                // so it stops within about 100 ms and timeRemaining keeps the previous tick's
                // value.
                if (!isPaused && !isCanceled) {

                    long seconds = millisUntilFinished / 1000;
                    // Divides by duration*10 to give the percentage left: with duration 40 the
                    // divisor is 400, so 40000 ms gives 100, 20000 gives 50 and 399 gives 0. The
                    // displayed seconds are truncated, so 39999 ms shows 39.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    textView.setText(String.valueOf(seconds));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Actualiza el tiempo restante
                } else {
                    // Cancelar el temporizador
                    cancel();
                }
            }

            // Runs only if the countdown ends without being cancelled; it announces the end, then
            // moves on to M3.
            public void onFinish() {

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = ejercicioName;
                    ttsManager.initQueue(textToSpeak);
                }

                progressBar.setProgress(0);

                //Siguiente Ejercicio
                Intent i = new Intent(P3.this, M3.class);
                // The zero animations make the switch to the next exercise instant.
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with the activities below it in the
                // same task, so the workout flow continues from M3 alone.
                finishAffinity();
            }
        }.start();


        // Atras
        ImageView closeB = findViewById(R.id.buttonClose);
        closeB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the close dialog and pauses the countdown; the dialog's Continue and close
                // buttons only dismiss it, so the countdown stays paused until the continue button
                // is tapped.
                new DialogCerrarRutina(P3.this);

                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        // Compartir
        ImageView shareB = findViewById(R.id.buttonShare);
        shareB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Opens the system chooser with a plain-text store link; the countdown is paused
                // first and stays paused after returning.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Continuar
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Speaks the resume cue only if voice is on, then restarts the GIF and clears both
                // flags so the new timer's ticks update the display.
                if (sharedPref.getBoolean("voz", true)) {

                    final Resources res = getResources();
                    String lang = res.getString(R.string.sn_weiter);
                    ttsManager.initQueue(lang);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;


                // Crea un nuevo temporizador con el tiempo restante
                long timeRemaining = P3.this.timeRemaining; // Obtiene el tiempo restante de la variable
                // The old timer is cancelled before it is replaced, so two timers never write to
                // the same views and to timeRemaining at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but it counts from timeRemaining
                // while progress is still measured against the full duration, so resuming with
                // 20000 ms left shows 50.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            long seconds = millisUntilFinished / 1000;
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            textView.setText(String.valueOf(seconds));
                            progressBar.setProgress(progress);
                            P3.this.timeRemaining = millisUntilFinished; // Actualiza el tiempo restante
                        } else {
                            // Cancelar el temporizador
                            cancel();
                        }
                    }

                    // Identical to the first timer's finish: optional whistle and spoken exercise
                    // name, then M3 with finishAffinity.
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String textToSpeak = ejercicioName;
                            ttsManager.initQueue(textToSpeak);
                        }

                        progressBar.setProgress(0);

                        //Siguiente Ejercicio
                        Intent i = new Intent(P3.this, M3.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Pause
        ImageView pause = findViewById(R.id.pausa);
        // Pause halts the GIF and, through isPaused, the countdown at its next tick, then speaks
        // the pause cue if voice is on.
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {

                    final Resources res = getResources();
                    String lang = res.getString(R.string.sn_pause);
                    ttsManager.initQueue(lang);
                }
            }
        });

        // <- IZQUIERDA
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags are set so that any tick still running cancels its timer before this
                // activity finishes.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = ejercicio0Name;
                    ttsManager.initQueue(textToSpeak);
                }

                // Goes back to the previous exercise and announces ejercicio0Name; unlike
                // onFinish, only this activity is finished.
                Intent a = new Intent(P3.this, M2.class);
                startActivity(a);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        // -> DERECHA
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Skips ahead to M3 and speaks ejercicioName, stopping the countdown through both
                // flags first.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = ejercicioName;
                    ttsManager.initQueue(textToSpeak);
                }

                Intent s = new Intent(P3.this, M3.class);
                startActivity(s);
                overridePendingTransition(0, 0);
                finish();

            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Restarts the GIF on every start, including the first one right after onCreate.
        gifImageView.startAnimation();

        // The flag is cleared before the click so a later onStart doesn't resume twice; the click
        // rebuilds the timer from timeRemaining and speaks the continue cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is marked for resuming; one already paused or
        // cancelled stays stopped when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly as well as through the flag, so it doesn't keep ticking while the
            // activity is stopped.
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {

        // Back opens the close dialog instead of leaving, pausing the countdown as the close
        // button does.
        new DialogCerrarRutina(P3.this);

        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Subscription stuffs
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Assigned in onCreate; it receives an ad request only when the monthly subscription flag is
     * false.
     */
    private AdView mBottomBanner;

    /**
     * Builds a request with DEVICE_ID registered as a test device and loads it into the banner;
     * the listener callbacks do nothing.
     */
    private void setUpBottomBanner() {

        // Banner
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        // Set an AdListener.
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

        // The banner's resume, pause and destroy follow the activity's lifecycle, each guarded
        // against a null view.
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

    /**
     * Called before the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Fin Subscription stuffs
     **/

    private class DialogCerrarRutina {
        /**
         * Builds and shows a borderless dialog with a transparent window background; constructing
         * it is enough, no reference is kept.
         */
        private DialogCerrarRutina(Context c) {
            final Dialog dialog = new Dialog(c);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses it just like the close
            // button, leaving the countdown paused.
            dialog.setCancelable(true);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);


            // Both the close icon and the Continue button only dismiss the dialog; the countdown
            // is not resumed by either.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Setting isCanceled stops any remaining ticks; then this activity is finished
                    // and Clase6Nivel2Entreno20 is opened, leaving the exercise sequence.
                    isCanceled = true;

                    finish();

                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno20.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

}
