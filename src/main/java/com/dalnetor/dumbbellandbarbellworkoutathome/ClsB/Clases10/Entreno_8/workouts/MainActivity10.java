/*
 * Runs one timed exercise screen. onCreate shows a looping GIF read from assets, starts a
 * 35-second countdown that drives a text counter and a progress bar, and wires buttons to pause,
 * resume, skip, share, open details or close. The isPaused and isCanceled flags are the shared
 * state: each handler that interrupts the exercise sets them, and the countdown's tick cancels
 * itself when it sees either, keeping timeRemaining for a later resume. onStop and onStart use
 * resumeOnStart to pause a running countdown when the screen is left and resume it on return. When
 * the countdown ends, or a skip arrow is pressed, the screen speaks or whistles according to
 * default preferences and replaces itself with a pause screen.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_8.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_8.Clase10ActivityEntreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_8.DialogInfoClase9Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_8.pause.Pause_10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_8.pause.Pause_11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class MainActivity10 extends AppCompatActivity {
    /**
     * Default preferences holding the "voz" and "pito" switches; both read as on when absent.
     */
    private SharedPreferences sharedPref;

    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; also the base of the progress divisor.
     */
    private int duration;
    private TextView textView;
    private TTSManager ttsManager = null;

    private boolean isPaused = false;
    private boolean isCanceled = false;

    private GifImageView gifImageView;
    /**
     * Milliseconds left at the last tick that ran unpaused; the resume button builds its new
     * countdown from this value, so it stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes just that case and not
     * a pause the user chose.
     */
    private boolean resumeOnStart = false;

    /**
     * Exercise data filled once in onCreate; ejercicioName is spoken by the left arrow,
     * ejercicioNext by the right arrow and at countdown end.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;

    // In-App Preference key
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;

    /**
     * Opens the PREF_FILE store in mode 0, the private mode, on every call rather than caching it.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so an item never saved counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }

    public void saveSubscribeItemValueToPref(String itemId, boolean newValue) {
        // commit writes synchronously before returning.
        getPreferenceEditObject().putBoolean(itemId, newValue).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        //Informacion para el ejercicio y descripcion

        final String titu = ejercicioName = getResources().getString(R.string.barra_m7_14);  //EJERCICIO PRINCIPAL
        final String des = ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_14);
        final String g = ejercicioGif = "barra_m7_14.gif";
        final String v = ejercicioVideo = "kP3lsV51r_w";
        ejercicioNext = getResources().getString(R.string.barra_m7_14);  //LABEL DE EJERCICIO SIGUIENTE

        //Imagen de Fondo
        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);
        TextView tvTitulo = (TextView) findViewById(R.id.titulo);
        tvTitulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The asset is read whole into memory and handed to the view as bytes; if reading fails
        // the exception is dropped and the view shows no animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer10 = (ImageView) findViewById(R.id.ejer10);
        ejer10.setImageResource(R.drawable.ic_tool_8);

        LinearLayout btn = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen sets isPaused, so the countdown cancels at its next tick;
        // onStop then finds it paused and leaves resumeOnStart false, so on return the GIF
        // restarts but the timer stays stopped until the resume button is pressed.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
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
        // 35 seconds, giving the 35000 ms countdown below.
        duration = Integer.parseInt("35");

        // TODO: - Dialog
        final ImageView button = (ImageView) findViewById(R.id.buttonInfoClases);
        // Pauses and opens the info dialog; nothing here resumes the timer afterwards.
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno4(MainActivity10.this);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome: when it is true the banner is hidden and no
        // ad is requested; when it is false an ad is loaded regardless of the biyearly and yearly
        // flags.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }

            }
        } else {
            setUpBottomBanner();//here we get ad on every activity
        }


        // TODO: - Buttons
        final ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        // Resumes from timeRemaining. Both flags are cleared first so the new timer's ticks are
        // not cancelled on arrival, and any previous timer is cancelled so two timers never write
        // to the counter and bar together.
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        //Check all times that it's not paused
                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Integer division maps milliseconds to a 0 to 100 scale: with
                            // duration 35 the divisor is 350, so 35000 ms gives 100, 17500 gives
                            // 50 and 349 gives 0.
                            int start = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(start);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancelling from inside the tick is how a pause takes effect;
                            // timeRemaining keeps the value from the previous unpaused tick.
                            this.cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // The resume phrase is queued after the timer has already started.
                if (sharedPref.getBoolean("voz", true)) {

                    String toSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(toSpeak);
                }

            }
        });
        // Pausing only sets the flag; the running timer notices it on its next tick and cancels
        // itself.
        final ImageView buttonPausar = (ImageView) findViewById(R.id.pausa);
        buttonPausar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(toSpeak);
                }
                isPaused = true;

            }
        });

        // Boton Further
        final ImageView left = (ImageView) findViewById(R.id.left);
        // Sets both flags so the current countdown stops, announces the current exercise name, and
        // replaces this screen with Pause_10 without a transition animation.
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = getResources().getString(R.string.pausa);
                    toSpeak += ejercicioName;
                    ttsManager.initQueue(toSpeak);
                }
                Intent myIntent = new Intent(MainActivity10.this, Pause_10.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        final ImageView buttonfurther2 = (ImageView) findViewById(R.id.right);
        // Works like the left arrow but announces ejercicioNext and goes to Pause_11, the same
        // screen the countdown ends on.
        buttonfurther2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String toSpeak = getResources().getString(R.string.pausa);
                    toSpeak += ejercicioNext;
                    ttsManager.initQueue(toSpeak);
                }
                Intent myIntent = new Intent(MainActivity10.this, Pause_11.class);
                startActivity(myIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // TODO: - Buttons
        final ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        // The dialog is shown first, then the exercise is paused; choosing to stay in the dialog
        // does not restart the timer.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new DialogCerrarRutina(MainActivity10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // DETALLE - BOTON COMPARTIR APP
        final ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Plain-text send intent carrying the app's store page, offered through a chooser.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));

            }
        });


        // Progress Bar & Timer
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating 180 degrees makes the bar drain from the opposite side as progress falls from
        // 100 toward 0.
        progressBar.setRotation(180f);
        textView = (TextView) findViewById(R.id.timer);
        // The speech helper must exist before any handler calls initQueue; it is created here
        // before onCreate returns, so no click can reach it earlier.
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 35 * 1000 = 35000 ms; the int product is widened to long.
        long millisInFuture = duration * 1000;

        // Started last, after progressBar, textView and ttsManager are assigned, since its ticks
        // and finish handler use them.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                //Check all times that it's not paused
                if (!isPaused && !isCanceled) {

                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int start = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(start);
                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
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

        // Restarts the GIF on every return to the foreground, including after a pause the user
        // chose.
        gifImageView.startAnimation();


        // performClick runs the resume handler, so this path also speaks the resume phrase when
        // voice is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is recorded for resumption; it is marked paused and cancelled
        // directly rather than waiting for a tick.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Super is not called, so Back never leaves directly; it opens the close dialog and
        // pauses.
        new DialogCerrarRutina(MainActivity10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }


    /**
     * get called when countdown is over,
     * play alert sound and moving to next screen..
     */
    private void onCountdownFinish() {
        // The last tick may leave the bar above 0, so it is cleared explicitly.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }

        if (sharedPref.getBoolean("voz", true)) {
            // Announces ejercicioNext, matching the right arrow's announcement.
            String toSpeak = getResources().getString(R.string.pausa);
            toSpeak += ejercicioNext;
            ttsManager.initQueue(toSpeak);
        }

        Intent intent = new Intent(this, Pause_11.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        // finish removes this screen so Back from the pause screen does not return to a finished
        // countdown.
        finish();
    }


    /**
     * Building an instance shows the dialog at once, and callers discard the reference. Closing or
     * staying only dismisses it; leaving cancels the exercise and opens Clase10ActivityEntreno8.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so Back or a tap outside also dismisses it without resuming.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled stops any timer tick that might still arrive before finish takes
                    // effect.
                    isCanceled = true;
                    Intent i = new Intent(getApplicationContext(), Clase10ActivityEntreno8.class);
                    startActivity(i);

                    dialog.dismiss();
                    finish();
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


    //Para que salga el Banner
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private void setUpBottomBanner()
    {
        // The builder marks the device with this id to receive test ads.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty, so load and close events have no effect here.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded()
            {

            }
            @Override
            public void onAdClosed()
            {
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();

        // The AdView is told of each lifecycle change; the null checks guard against findViewById
        // having returned null.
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
