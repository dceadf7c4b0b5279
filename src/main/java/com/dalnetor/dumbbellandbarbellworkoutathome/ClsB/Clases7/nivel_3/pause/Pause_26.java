/*
 * A timed rest screen shown before an exercise. It shows that exercise's title, an animated GIF
 * from the app assets and a 10-second countdown with a progress bar. When the countdown ends it
 * whistles and speaks the exercise name, each only if the user preference allows it, then opens
 * MainActivity26 and finishes the activities of the task. The click listeners, the countdown and
 * the lifecycle callbacks share the isPaused, isCanceled and timeRemaining fields. A pause only
 * sets a flag, which the running countdown reads on its next tick and then cancels itself. A
 * resume builds a new countdown from the last remaining time it recorded.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_3.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_3.Clase7ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_3.workouts.MainActivity25;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases7.nivel_3.workouts.MainActivity26;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Settings come from two stores: subscription flags in PREF_FILE decide whether the bottom banner
 * ad is loaded, and the default shared preferences hold the "pito" (whistle) and "voz" (voice)
 * switches.
 */
public class Pause_26 extends AppCompatActivity {

    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app's processes can read the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never saved reads as false, so a user with no stored flag is treated as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(item, false);
    }

    public void saveSubscribeItemValueToPref(String item, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(item, value);
        // commit() writes synchronously and blocks until the value is on disk, unlike apply().
        editor.commit();
    }

    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    private GifImageView gifImageView;

    /**
     * Set by every control that interrupts the countdown; the tick callbacks test it and cancel
     * the running countdown when it is true.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves for another exercise or exits the routine. A countdown restarted by
     * onStart is not resumed while it is true.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a tick while running. Continuar restarts the countdown from
     * this value, so time that passed between that tick and the pause is not lost.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, so onStart resumes only
     * countdowns the system stopped, not ones the user paused.
     */
    private boolean resumeOnStart = false;

    // Variables Detail Clases
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    // Variables back siguiente ejercicio
    String ejercicio0Name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is forced, so a rotation does not recreate the activity and restart the
        // countdown at its full length.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // Clases
        ejercicio0Name = getResources().getString(R.string.man_m6_6);
        ejercicioName = getResources().getString(R.string.man_m6_9);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m6_9);
        ejercicioGif = "man_m6_9.gif";
        ejercicioVideo = "AHwg8nLmpSs";

        //titulo ejercicio en curso
        final TextView Titulo = (TextView) findViewById(R.id.titulo);
        Titulo.setText(ejercicioName);

        //archivo gif ejercicio en curso
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole GIF asset is read into memory because GifImageView takes raw bytes. If the
            // read fails, the exception is dropped and the screen shows no animation.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer26 = (ImageView) findViewById(R.id.ejer26);
        ejer26.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its pixels with colorRojo.
        ejer26.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //Imagen ejercicio en curso
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_07);

        // Final copies are made so the anonymous click listener below can capture them.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gif =  ejercicioGif;
        final String video =  ejercicioVideo;
        LinearLayout detail = (LinearLayout) findViewById(R.id.info);
        detail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Opening the detail screen pauses the countdown. It resumes only through
                // Continuar or onStart, not when the user returns.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent detailActivity = new Intent(Pause_26.this, DetailActCls.class);
                detailActivity.putExtra("titulo", title);
                detailActivity.putExtra("desc", description);
                detailActivity.putExtra("gif", gif);
                detailActivity.putExtra("video", video);
                startActivity(detailActivity);

            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Sin anuncios si hay cualquier suscripción activa
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);

        } else {

            setUpBottomBanner();
        }

        //Mensaje al usuario
        TextView mensaje = (TextView) findViewById(R.id.textPausa);
        mensaje.setText(R.string.preparate);

        // Both switches read below default to true, so whistle and voice are on until the user
        // turns them off.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The countdown length in seconds; with 10, millisInFuture becomes 10 * 1000 = 10000.
        duration = Integer.parseInt("10");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain in the opposite direction to the default
        // layout.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        long millisInFuture = duration * 1000;

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                //IR A Dialog INFO
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoGiantSet(Pause_26.this);

            }
        });

        // The second argument, 100, is the tick interval in milliseconds. Fine ticks keep the
        // progress bar smooth and keep timeRemaining close to the real value at the moment of a
        // pause.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                // Pausing does not stop the countdown directly; the first tick after a flag is set
                // cancels it. That tick's value is not stored, so timeRemaining keeps the value of
                // the tick before.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration * 10 scales the time to a percentage. With duration 10
                    // and 7350 ms left, the text shows 7350 / 1000 = 7 and the progress is 7350 /
                    // 100 = 73.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; //guarda el tiempo restante
                } else {
                    cancel(); //cancela el contador
                }
            }

            public void onFinish() {
                // Timer finished
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    // The name spoken is this screen's exercise, which MainActivity26 is about to
                    // start.
                    String ejercicioNex = ejercicioName;
                    ttsManager.initQueue(ejercicioNex);
                }

                // Return progress to 0
                progressBar.setProgress(0);

                // Call the close or new activity here
                Intent clase26 = new Intent(Pause_26.this, MainActivity26.class);
                startActivity(clase26);
                overridePendingTransition(0, 0); // Para que no haya animación
                // finishAffinity closes this screen and every activity below it in the task, so
                // Back from MainActivity26 cannot return into the earlier workout screens.
                finishAffinity();

            }
        }.

                start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog only offers a choice. The countdown stays paused if the user
                // dismisses it, until Continuar is pressed.
                new Pause_26.DialogCerrarRutina(Pause_26.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // A plain-text ACTION_SEND shown through a chooser lets the user pick any app that
                // accepts shared text. The countdown is paused first because that app takes the
                // foreground.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        //Continuar
        ImageView Continuar = (ImageView) findViewById(R.id.continuar);

        Continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Resuming is announced aloud when voice is enabled. This also happens when
                // onStart resumes by simulating this click.
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false; //restablece isCanceled a false
                long millisInFuture = timeRemaining;

                // Any earlier countdown is cancelled first. If it were not, a countdown that is
                // still running would also reach onFinish, and MainActivity26 would be started
                // twice.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This countdown repeats the first one's tick and finish steps, but starts from
                // timeRemaining instead of the full duration.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration keeps its full value here, so the bar continues from where
                            // it stopped. For example, 4200 ms left gives 42.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; //guarda el tiempo restante
                        } else {
                            cancel(); //cancela el contador
                        }
                    }

                    public void onFinish() {

                        // Timer finished
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioNex = ejercicioName;
                            ttsManager.initQueue(ejercicioNex);
                        }

                        // Return progress to 0
                        progressBar.setProgress(0);

                        // Call the close or new activity here
                        Intent clase26 = new Intent(Pause_26.this, MainActivity26.class);
                        startActivity(clase26);
                        overridePendingTransition(0, 0); // Para que no haya animación
                        finishAffinity();
                    }
                }.start();

            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Only the flag and the GIF change here. The countdown cancels itself on its next
                // tick, and timeRemaining keeps the value from the tick before.
                isPaused = true;
                //Texto a voz
                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }

            }
        });

        // Volver al ejercicio anterior
        ImageView workoutBack = (ImageView) findViewById(R.id.left);
        workoutBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Both flags are set so a countdown still running cancels itself rather than
                // counting on behind the new screen.
                isPaused = true;
                isCanceled = true; //establece isCanceled a true
                if (sharedPref.getBoolean("voz", true)) {
                    // The previous exercise's name (man_m6_6) is announced, matching the
                    // MainActivity25 screen opened below.
                    String ejercicioBack = ejercicio0Name;
                    ttsManager.initQueue(ejercicioBack);
                }

                // Call the close or new activity here
                Intent clase25 = new Intent(Pause_26.this, MainActivity25.class);
                startActivity(clase25);
                overridePendingTransition(0, 0); // Para que no haya animación
                // Unlike the finish path, finish() closes only this screen, so activities below it
                // in the task are kept.
                finish();

            }
        });

        // Siguiente Workout
        ImageView workoutNext = (ImageView) findViewById(R.id.right);
        workoutNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Skipping the rest goes straight to this pause's own exercise, MainActivity26,
                // announced by the same name as a completed countdown.
                isPaused = true;
                isCanceled = true; //establece isCanceled a true

                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioNex = ejercicioName;
                    ttsManager.initQueue(ejercicioNex);
                }

                // Call the close or new activity here
                Intent clase26 = new Intent(Pause_26.this, MainActivity26.class);
                startActivity(clase26);
                overridePendingTransition(0, 0); // Para que no haya animación
                finish();

            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts and stops as the screen becomes visible or hidden. A countdown running
        // when the screen is hidden pauses, and resumes when it becomes visible again.
        gifImageView.startAnimation();
        // The flag is cleared before the click so a second onStart cannot resume twice.
        // performClick runs the Continuar listener: it speaks the resume phrase, restarts the GIF
        // and builds a new countdown from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        gifImageView.stopAnimation();
        // Only a countdown that is actually running is interrupted and marked for resuming. One
        // the user already paused stays paused after the screen comes back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
    }

// Diálogo Cerrar Clases

    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background lets the rounded layout of
            // cuadro_dialogo_cerrar_rutina show without the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView closeDialog = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button CerrarRutina = (Button) dialog.findViewById(R.id.buttonSalir);
            Button ContinuarRutina = (Button) dialog.findViewById(R.id.buttonContinuar);


            // The close icon and the Continue button both only dismiss the dialog. Neither
            // restarts the countdown that the caller paused.
            closeDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            CerrarRutina.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Call the close or new activity here
                    isCanceled = true; //establece isCanceled a true
                    finish();
                    // The routine's level screen Clase7ActivityNivel_3 is opened as the exit
                    // destination, in place of the previous screen in the back stack.
                    startActivity(new Intent(getApplicationContext(), Clase7ActivityNivel_3.class));
                }
            });

            ContinuarRutina.setOnClickListener(new View.OnClickListener() {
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

        // super.onBackPressed() is not called, so Back never leaves directly. It pauses the
        // countdown and asks through the dialog instead.
        new Pause_26.DialogCerrarRutina(Pause_26.this);

        gifImageView.stopAnimation();
        isPaused = true;

    }

    private void setUpBottomBanner() {
        // The request marks DEVICE_ID as a test device so that device receives test ads.
        AdRequest bottomAdRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(bottomAdRequest);

        // Both callbacks are empty. The banner shows loaded ads through its own layout and does
        // nothing further on close.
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
     * Resume AdView
     */
    @Override
    public void onResume() {
        super.onResume();
        // The banner is hidden but still present for subscribers, so these calls also run for a
        // view that never loaded an ad.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Pause AdView
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Destroy AdView
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // destroy() releases the AdView's resources when the activity ends. It runs after
            // super.onDestroy() in this order.
            mBottomBanner.destroy();
        }
    }
}
