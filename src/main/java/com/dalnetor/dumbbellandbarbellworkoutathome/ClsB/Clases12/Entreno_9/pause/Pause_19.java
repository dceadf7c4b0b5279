/*
 * Runs a 60-second rest countdown before the next exercise, showing that exercise's GIF, name and
 * details, with a bottom banner ad that only shows when no subscription flag is set. Every button
 * handler and lifecycle callback steers one timer through two shared flags, isPaused and
 * isCanceled, which each tick checks before updating the text and progress bar. Resuming never
 * restarts the old timer: it builds a new one from timeRemaining, the last value a live tick
 * stored. When the countdown ends, the whistle and voice settings are applied and MainActivity19
 * opens, while the side arrows jump straight to MainActivity18 or MainActivity19.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_9.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_9.Clase12ActivityEntreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_9.DialogInfoClase16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_9.workouts.MainActivity18;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_9.workouts.MainActivity19;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_19 extends AppCompatActivity {

    private SharedPreferences sharedPref;
    private TextView textView;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    /**
     * Set once in onCreate to 60; the progress formula divides by it, so it must stay non-zero.
     */
    private int duration; // in seconds

    /**
     * Set by any handler that stops the countdown without leaving the screen; only the continue
     * view clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left for another activity; like isPaused it makes the next tick
     * cancel the timer.
     */
    private boolean isCanceled = false;

    /**
     * Milliseconds left as of the last tick that ran while not paused; the continue view starts
     * its new timer from this value.
     */
    private long timeRemaining= 0;
    private CountDownTimer countDownTimer;
    /**
     * Tells onStart to resume the countdown; it is only set when onStop stopped a countdown that
     * was still running.
     */
    private boolean resumeOnStart = false;

    /**
     * ejercicio0Name is spoken when jumping back to the previous exercise, and ejercicioName when
     * moving on to the next one.
     */
    String ejercicioGif, ejercicioDesc, ejercicioName, ejercicioVideo, ejercicio0Name;

    private AdView mBottomBanner;
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Mode 0 is MODE_PRIVATE, so the subscription flags are only visible to this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never stored reads as false, so the banner is shown until a subscription flag
     * is saved as true.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously, so the value is on disk when the call returns.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value){
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    private GifImageView gifImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // The previous exercise's title, only used as the spoken cue for the left arrow.
        ejercicio0Name = getResources().getString(R.string.barra_m9_4);

        ejercicioName = getResources().getString(R.string.man_m2_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_1);
        ejercicioGif = "man_m2_1.gif";
        ejercicioVideo = "EsdA3JnQwq8";

        TextView textView0 = (TextView) findViewById(R.id.titulo);
        textView0.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // Convert stream to bytes
        try {
            // Reads the whole GIF asset into memory for the view; if the asset is missing or
            // unreadable, the exception is swallowed, the view shows nothing and setup carries on.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            // Load GIF from local path.
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e1) {
        }


        // Tints the exercises icon red with SRC_IN, which keeps the icon's shape and replaces its
        // colours.
        ImageView ejer19 = (ImageView) findViewById(R.id.ejer19);
        ejer19.setImageResource(R.drawable.ic_ejercicios);
        ejer19.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_16);

        // Final copies so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // info layout
        LinearLayout info = findViewById(R.id.info);
        // set a onclicklistener on layout to show detail
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses before opening the detail screen; onStop then sees isPaused and does not
                // arm auto-resume, so the user must press continue on return.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_19.this, DetailActCls.class);
                // send data as intent extra to DetailActCls
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                // start activity
                startActivity(intent);
            }
        });

        // If any one of the three subscription flags is true, the banner is hidden and no ad
        // request is made.
        mBottomBanner = (AdView) this.findViewById(R.id.av_bottom_banner);

        // hide ads for any active subscription
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }else {
            setUpBottomBanner();
        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // duration is 60 seconds, so time below becomes 60000 ms and the progress divisor becomes
        // 600.
        duration = Integer.parseInt("60");

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees mirrors the bar, so it drains from the other side as progress
        // falls.
        progressBar.setRotation(180);
        this.textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        long time = duration * 1000; // in milliseconds

        //Dialogo info ejercicio
        ImageView info14 = (ImageView) findViewById(R.id.buttonInfoClases);
        info14.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase16(Pause_19.this);
            }
        });

        // Ticks every 100 ms, so a flag set by a handler stops the countdown by the next tick at
        // the latest.
        countDownTimer = new CountDownTimer(time, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Any handler that leaves the screen or pauses must set one of these flags, or
                // onFinish would still open the next exercise.
                if (isPaused || isCanceled){
                    cancel();
                }else {
                    // Integer division truncates, so 59,900 ms shows as 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps the time left to a 0–100 scale: 30000 / (60 * 10) = 50, and the full
                    // 60000 ms gives 100.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Both "pito" (whistle) and "voz" (voice) default to on when the preference was
                // never set.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String out = ejercicioName;
                    ttsManager.initQueue(out);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_19.this, MainActivity19.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the activities below it in the task that
                // share its affinity, so back from the next exercise does not return here.
                finishAffinity();
            }
        }.start();

        //Cerrar dialog Entreno not finished
        ImageView cerrar3 = (ImageView) findViewById(R.id.buttonClose);
        cerrar3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The constructor builds and shows the dialog, so the instance is not needed
                // afterwards.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_19.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Botón de compartir
        ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });

        //Botón de continuar la actividad
        ImageView resume = findViewById(R.id.continuar);
        resume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapped by the user, or by onStart through performClick after an automatic pause,
                // so the resume cue is spoken in both cases.
                if (sharedPref.getBoolean("voz", true)) {
                    String out = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(out);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Cancels any timer that is still running, so tapping continue while the countdown
                // runs does not leave two timers updating the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, started from timeRemaining; if no
                // tick has stored a value yet, it is still 0.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled){
                            cancel();
                        }else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String out = ejercicioName;
                            ttsManager.initQueue(out);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_19.this, MainActivity19.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //Botón de pausa
        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sets the flag; the timer cancels itself on its next tick, and timeRemaining
                // keeps the value that continue restarts from.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String out = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(out);
                }
            }
        });

        //left set
        ImageView setLeft = (ImageView) findViewById(R.id.left);
        setLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isCanceled stops the timer from reaching onFinish after this screen has been
                // replaced.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String out = ejercicio0Name;
                    ttsManager.initQueue(out);
                }
                // Uses finish() rather than finishAffinity(), so activities lower in the task stay
                // in place.
                Intent intent = new Intent(Pause_19.this, MainActivity18.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //right set
        ImageView setRigth = (ImageView) findViewById(R.id.right);
        setRigth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the pause and opens the same exercise that onFinish would
                // open.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String out = ejercicioName;
                    ttsManager.initQueue(out);
                }
                Intent intent = new Intent(Pause_19.this, MainActivity19.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    /*---------------------------------------------------------------
    ------------  Dialogo para Parar el test y volver ------------
    ---------------------------------------------------------------*/
    private class DialogCerrarRutina
    {
        /**
         * The close and continue buttons only dismiss the dialog; the countdown stays paused until
         * the continue view on the screen is pressed.
         */
        private DialogCerrarRutina(Context context)
        {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting isCanceled before finishing makes the next tick cancel the timer, so
                    // it cannot go on to open the next exercise.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno9.class));
                }
            });
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * The GIF is restarted each time the activity becomes visible, to match onStop stopping it.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared before the click, so one onStop leads to at most one automatic
        // resume.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was still running is auto-paused; if the user had paused first,
        // the screen stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly here because no further tick may arrive while the activity is
            // stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //Back botón cierre de actividad
    @Override
    public void onBackPressed() {
        // super is not called, so back opens the exit dialog instead of closing the screen, and
        // pauses the countdown.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_19.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // The request is tagged with DEVICE_ID as a test device; the listener is attached after
        // loadAd and its callbacks do nothing.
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
     * The banner is resumed and paused with the activity even when it is hidden for subscribers.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Resume BottomBanner
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause BottomBanner
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Frees the AdView when the activity is destroyed; the null check covers a destroy before
     * onCreate assigned the field.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        //Destroy mBottomBanner
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
