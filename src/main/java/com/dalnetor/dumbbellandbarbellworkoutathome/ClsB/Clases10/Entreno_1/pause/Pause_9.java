/*
 * A 60-second rest countdown before the exercise named by barra_m3_11, which shows that exercise's
 * title and looping GIF and then opens MainActivity9. Three shared fields carry state between the
 * button handlers, the lifecycle methods and the timer callbacks: isPaused, isCanceled and
 * timeRemaining. Buttons only set the flags, and the running timer cancels itself on its next tick
 * when it sees them. Resuming builds a fresh timer from timeRemaining. When the count ends, a
 * whistle and a spoken name play if enabled in the default preferences, then the next activity
 * starts with finishAffinity.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.Clase10ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.DialogInfoClase15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.workouts.MainActivity8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_9 extends AppCompatActivity {


    /**
     * Shows the whole seconds left; the ticks compute it by integer division, so 59999 ms shows
     * 59.
     */
    private TextView textView;
    /**
     * Only ejercicioName and ejercicio0Name are spoken aloud. Both are set from the same string
     * resource, but ejercicio0Name is used when stepping back to MainActivity8.
     */
    String ejercicioName,ejercicioGif,ejercicioVideo,ejercicioDesc,ejercicio0Name;
    private TTSManager ttsManager = null;

    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it also scales the progress bar, so the timer length and the
     * bar divisor change together.
     */
    private int duration;
    /**
     * Set by every button that leaves or interrupts the screen, and cleared only by the continuar
     * handler. While it is true, the next timer tick cancels that timer.
     */
    private boolean isPaused = false;
    /**
     * Marks that the countdown must not resume, after left, right or the dialog's exit. onStop
     * checks it before arming resumeOnStart.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished a running tick saw, used as the start value when the countdown
     * resumes.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when a live countdown was interrupted, so onStart resumes it exactly once.
     */
    private boolean resumeOnStart = false;

    /**
     * Holds the subscription flags. It is a separate store from the default preferences that hold
     * the "pito" and "voz" sound settings.
     */
    public static final String PREF_FILE= "MyPrfDB";
    private SharedPreferences getPreferenceObject()
    {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject()
    {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    public boolean getSubscribeItemValueFromPref(String key){
        // Returns false when the key was never written, so an unknown subscription counts as not
        // subscribed.
        return  getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key , boolean bolenValue){
        // commit() writes synchronously, and its boolean result is dropped here.
        getPreferenceEditObject().putBoolean(key, bolenValue).commit();
    }


    private GifImageView gifImageView;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is locked to portrait before the layout is inflated.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);
        ejercicio0Name = getResources().getString(R.string.barra_m3_11);
        ejercicioName = getResources().getString(R.string.barra_m3_11);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_11);
        ejercicioGif = "barra_m3_11.gif";
        ejercicioVideo = "zaeHcX6VDFU";

        TextView  tvTitulo = (TextView)findViewById(R.id.titulo);
        tvTitulo.setText(ejercicioName);
        gifImageView = (com.felipecsl.gifimageview.library.GifImageView) findViewById(R.id.gifImageView);
        byte[] bytes = null;
        try {
            // Reads the whole GIF from the app's assets into memory. If the asset can't be opened,
            // the exception is swallowed, no bytes are set, and the screen still loads without
            // animation.
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }
        ImageView tvEjercicio = (ImageView)findViewById(R.id.ejer9);
        tvEjercicio.setImageResource(R.drawable.ic_ejercicios);
        int colorCategoria = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
        tvEjercicio.setColorFilter(colorCategoria, PorterDuff.Mode.SRC_IN);

        ImageView iconEjercicios = (ImageView) findViewById(R.id.image);
        iconEjercicios.setImageResource(R.drawable.clases_b_15);

        // Final copies so the anonymous listener can capture them for the detail screen's extras.
        final String title=ejercicioName;
        final String desc=ejercicioDesc;
        final String gif=ejercicioGif;
        final String video=ejercicioVideo;

        LinearLayout informacion = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen sets isPaused, so onStop does not arm resumeOnStart. On
        // return, the countdown stays paused until continuar is pressed.
        informacion.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent (Pause_9.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });


        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Banner visibility depends only on the monthly flag: when it is true the banner is hidden
        // and no ad is requested. The biyearly and yearly checks run only inside that branch and
        // set GONE again.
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

        TextView nombreEjercicio = (TextView)findViewById(R.id.textPausa);
        nombreEjercicio.setText(R.string.preparate);



        // Default preferences hold "pito" (whistle) and "voz" (speech), and both default to true
        // when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("60");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees mirrors the bar, so its fill shrinks from the opposite side as
        // the progress value falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 60 seconds gives 60000 ms. The timer below ticks every 100 ms.
        long tiempo=duration*1000;
        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Only constructing the dialog object is shown here. The countdown is paused
                // through isPaused, and resuming needs continuar.
                DialogInfoClase15 cuadro = new DialogInfoClase15(Pause_9.this);

            }
        });


        // The first timer starts as soon as onCreate runs. The handle is kept so continuar and
        // onStop can cancel it.
        countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(tiempo, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing works through this check: the flags are set elsewhere, and within one
                // 100 ms tick the timer cancels itself. timeRemaining then keeps the last running
                // value.
                if (!isPaused&&!isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The divisor is duration times 10, so 600 for 60 seconds. At 60000 ms the
                    // progress is 100, at 30000 ms it is 50, near the end it approaches 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // The whistle and the spoken exercise name are queued before the jump, so they
                // announce the exercise that starts next.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String string = ejercicioName;
                    ttsManager.initQueue(string);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task, so
                // MainActivity9 is left on its own.
                finishAffinity();
            }
        }.start();


        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The DialogCerrarRutina constructor builds and shows the dialog itself, so the
                // object is not kept. The countdown stops because isPaused is set.
                Pause_9.DialogCerrarRutina detalles = new Pause_9.DialogCerrarRutina(Pause_9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });



        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            // Sharing pauses the countdown the same way the info screen does, so after the chooser
            // it stays paused until continuar.
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent,"Share with"));
            }
        });



        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    // Spoken before the timer restarts. It also plays when onStart resumes through
                    // performClick.
                    String string = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(string);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // A snapshot of the last running tick value. It becomes the new timer's full
                // length, and progress is still measured against duration.
                long tiempoRestante = timeRemaining;

                // Each resume cancels the earlier timer and starts a new one from the stored
                // remaining time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // If continuar is pressed while the count is already running, this restarts from
                // the last tick, losing under 100 ms, and never runs two timers at once.
                countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(tiempoRestante, 100) {

                    @Override
                    public void onTick(long tiempoRestante) {
                        if (!isPaused&&!isCanceled) {
                            textView.setText(String.valueOf(tiempoRestante / 1000));
                            int progress = (int) (tiempoRestante / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = tiempoRestante;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String string = ejercicioName;
                            ttsManager.initQueue(string);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                }.start();


            }
        });



        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            // Pausing leaves isCanceled false, so continuar can resume from timeRemaining.
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String string = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(string);
                }
            }
        });


        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            // Both flags are set before leaving, so any pending tick cancels the timer instead of
            // reaching onFinish, and onStop does not arm a resume. It uses finish, not
            // finishAffinity, so earlier activities stay.
            public void onClick(View v) {
                isPaused = true;
                isCanceled=true;
                if (sharedPref.getBoolean("voz", true)) {
                    String string = ejercicio0Name;
                    ttsManager.initQueue(string);
                }
                Intent intent = new Intent(Pause_9.this, MainActivity8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            // This skips the rest of the pause and goes straight to MainActivity9, with the same
            // flag handling as left.
            public void onClick(View v) {
                isPaused = true;
                isCanceled=true;
                if (sharedPref.getBoolean("voz", true)) {
                    String string = ejercicioName;
                    ttsManager.initQueue(string);
                }
                Intent intent = new Intent(Pause_9.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }


    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even when the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // A simulated click reuses the continuar logic, including its spoken cue, to restart
            // from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only an uninterrupted countdown is auto-resumed. If a button already paused or canceled
        // it, the user must resume it by hand.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }



    /**
     * A helper whose constructor shows the close-routine dialog. Closing or continuing only
     * dismisses it and leaves isPaused true, so the countdown still needs continuar.
     */
    private class DialogCerrarRutina
    {
        private DialogCerrarRutina(Context context)
        {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background lets the layout's own shape show without the
            // default dialog frame.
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
                    // Setting isCanceled keeps onStop from arming a resume, and the next tick
                    // cancels the timer before onFinish can open MainActivity9.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno1.class));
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

    /**
     * super is not called, so Back never closes the screen directly. It pauses the countdown and
     * asks through the dialog.
     */
    @Override
    public void onBackPressed() {
        Pause_9.DialogCerrarRutina detalles = new Pause_9.DialogCerrarRutina(Pause_9.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }






    private void setUpBottomBanner() {
        AdRequest mAdRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(mAdRequest);
        // The listener is attached after loadAd, and both callbacks are empty.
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
        // The null checks cover the case where the banner view was not found in the layout.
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
