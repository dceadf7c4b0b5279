/*
 * Runs one timed exercise step of a workout: it shows the exercise title, an animated GIF read
 * from assets and a countdown of 40 seconds, then moves on to the P11 screen when the time runs
 * out. A single CountDownTimer drives the countdown text and the progress bar. Pausing works
 * through the shared isPaused and isCanceled flags, which the timer checks on each tick. The
 * continue button rebuilds the timer from the saved timeRemaining, and onStop/onStart use
 * resumeOnStart to pause and resume across visibility changes. Voice cues go through TTSManager
 * when the "voz" preference is on, and a banner ad is shown only when no subscription flag is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent12.w;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent12.C5N2E12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent12.DialogInfoClases5Nivel2Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent12.p.P10;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent12.p.P11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Each navigation path ends in finish(), so only one exercise screen of the sequence stays on the
 * back stack.
 */
public class M10 extends AppCompatActivity {

    /**
     * consts
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Passed to AdRequest.Builder.addTestDevice in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    // Asignando el id del dispositivo para recibir anuncios de prueba

    /**
     * propiedades
     */
    private TTSManager ttsManager = null;
    /**
     * The timer reads this on every tick, and a true value makes that tick cancel the timer. A
     * pause therefore takes effect within about 100 ms, and timeRemaining keeps the last value a
     * tick stored.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves the screen. Like isPaused, it stops the timer on the next tick, and
     * it also keeps onStop from arranging an automatic resume.
     */
    private boolean isCanceled = false;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    private GifImageView gifImageView;
    /**
     * Holds the last millisUntilFinished written by a running tick. The continue button starts its
     * new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the countdown was running, and cleared by onStart after it has
     * triggered the continue button.
     */
    private boolean resumeOnStart = false;
    // Tiempo restante en ms
    private int duration;
    //vars
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioNext;


    //shared pref
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so these subscription flags belong to the app alone.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so a subscription that was never stored counts as inactive.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes to disk synchronously before it returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //mensaje info entreno
        ImageView infoCls = (ImageView) findViewById(R.id.buttonInfoClases);
        // Opening the info dialog stops the GIF and sets isPaused, so the countdown halts on its
        // next tick.
        infoCls.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel2Entreno12(M10.this);
            }
        });

        // Fixed exercise data for this screen. The GIF name is an asset file and the video value
        // is forwarded to the detail screen.
        ejercicioName = getResources().getString(R.string.z64);
        ejercicioDesc = getResources().getString(R.string.Desc_z64);
        ejercicioGif = "z64.gif";
        ejercicioVideo = "kJTcAzsC1Go";
        ejercicioNext = getResources().getString(R.string.z33);

        //foto
        final ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_05);

        //titulo
        final TextView name = (TextView) findViewById(R.id.titulo);
        name.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        // Reads the whole GIF asset into memory and hands the bytes to GifImageView before
        // starting the animation.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Final copies so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        //ventana
        ImageView ejer = (ImageView) findViewById(R.id.ejer10);
        ejer.setImageResource(R.drawable.ic_tool_8);

        //detalle
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Pauses the countdown before opening the detail screen, so the timer does not keep
        // running while the user is away from it.
        info.setOnClickListener(new LinearLayout.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M10.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //voz
        sharedPref = PreferenceManager.getDefaultSharedPreferences(M10.this);

        //tiempo limite
        String mins = "40";
        // duration is in seconds: 40 × 1 = 40.
        duration = Integer.parseInt(mins)*1;

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Sin anuncios para cualquier suscripción activa
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }


        ImageView btnCont = (ImageView) findViewById(R.id.continuar);
        btnCont.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears both flags and cancels any previous timer first, so two timers never
                // update the same text and bar. A new timer then counts down from timeRemaining in
                // 100 ms steps.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Iniciar nuevo countdown con el Tiempo Restante
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            // Pausar el temporizador
                            cancel();
                        } else {
                            // Actualizar el temporizador y la barra de progreso
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Scales the remaining milliseconds to the bar: with duration 40 the
                            // divisor is 400, so 40000 ms gives 100, 20000 ms gives 50 and 0 gives
                            // 0.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            // Guardar el tiempo restante
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // The spoken cue plays only when "voz" is on, which is the default when the key is
                // absent.
                if (sharedPref.getBoolean("voz", true)) {
                    String entrene = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(entrene);
                }
            }
        });
        ImageView btnPause = (ImageView) findViewById(R.id.pausa);
        btnPause.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only sets the flag. The timer cancels itself on its next tick, leaving
                // timeRemaining as the resume point.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String entrene = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(entrene);
                }
                isPaused = true;
            }
        });

        //volver ejercicio
        ImageView btnLeft = (ImageView) findViewById(R.id.left);
        btnLeft.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting both flags stops the countdown, so its next tick cannot act after the
                // screen has moved back to P10.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String txt1 = getResources().getString(R.string.pausa);
                    String txt2 = ejercicioName;
                    ttsManager.initQueue(txt1 + txt2);
                }
                // overridePendingTransition(0, 0) removes the switch animation, and finish() drops
                // this screen from the stack.
                Intent startActivity1 = new Intent(M10.this, P10.class);
                startActivity(startActivity1);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        //continuar ejercicio
        ImageView btnRight = (ImageView) findViewById(R.id.right);
        btnRight.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips ahead to P11 by the same route as onCountdownFinish, but without the
                // whistle.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String txt1 = getResources().getString(R.string.pausa);
                    String txt2 = ejercicioNext;
                    ttsManager.initQueue(txt1 + txt2);
                }
                Intent startActivity1 = new Intent(M10.this, P11.class);
                startActivity(startActivity1);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView close = (ImageView) findViewById(R.id.buttonClose);
        close.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Show the dialog when the "Cerrar" button is clicked
                new DialogCerrarRutina(M10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // The bar and the timer text must be assigned before the timer starts below, because
        // onTick writes to both. The 180° rotation makes the bar visually shrink from the opposite
        // end.
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        // TTS
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 40 s × 1000 = 40000 ms, ticking every 100 ms, so the text shows 39 on the first tick
        // (39xxx / 1000).
        long duration1 = duration * 1000;
        countDownTimer = new CountDownTimer(duration1, 100) {
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    // Pausar el temporizador
                    cancel();
                } else {
                    // Actualizar el temporizador y la barra de progreso
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Same scaling as in the continue button: remaining ms / 400 gives 100 down to
                    // 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Guardar el tiempo restante
                    timeRemaining = millisUntilFinished;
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

        // onStart also runs right after onCreate. resumeOnStart is false then, so only the GIF
        // starts.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler, which restarts the timer from timeRemaining
            // and plays its voice cue.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Acts only if the countdown is actually running. A screen that was already paused or left
        // stays that way when it becomes visible again.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation(); // FINALIZAR GIF A TU IMAGEVIEW
    }

    @Override
    public void onBackPressed() {
        // Aquí puedes mostrar un cuadro de diálogo para que el usuario seleccione una opción
        new DialogCerrarRutina(M10.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Constructing an instance builds and shows the dialog at once. No reference needs to be kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView dialogButton = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button dialogSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button dialogcontinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // The close and continue buttons only dismiss the dialog. isPaused stays true, so the
            // countdown stays stopped until the continue button on the screen is pressed.
            dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialogSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the screen canceled, clears the whole task with finishAffinity, then
                    // opens C5N2E12.
                    isCanceled = true;
                    finishAffinity();
                    startActivity(new Intent(getApplicationContext(), C5N2E12.class));
                }
            });
            dialogcontinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Called from onFinish of either timer. It resets the bar, plays the whistle if "pito" is on,
     * announces the next exercise if "voz" is on, and moves to P11 without a transition animation.
     */
    private void onCountdownFinish() {
        // Reiniciar la barra de progreso
        progressBar.setProgress(0);
        // Sonido pito
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        //voz
        if (sharedPref.getBoolean("voz", true)) {
            String txt1 = getResources().getString(R.string.pausa);
            String txt2 = ejercicioNext;
            ttsManager.initQueue(txt1 + txt2);

        }
        Intent nextActivity = new Intent(M10.this, P11.class);
        startActivity(nextActivity);
        overridePendingTransition(0, 0);
        finish();

    }

    /**
     * Loads one ad into the bottom banner. The listener callbacks are empty, so ad load events
     * change nothing on this screen.
     */
    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();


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

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the AdView so it resumes, pauses and releases along
        // with the screen.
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
