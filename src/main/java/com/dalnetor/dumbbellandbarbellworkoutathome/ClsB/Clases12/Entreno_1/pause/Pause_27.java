/*
 * Runs a ten-second "get ready" countdown before one exercise of a giant-set workout. The screen
 * shows that exercise's title and looping GIF, then starts the next workout screen when the time
 * runs out. onCreate wires every view, and all the click handlers share the isPaused, isCanceled
 * and timeRemaining flags. Each running timer reads those flags on every tick and cancels itself
 * once either flag is set. Pause, continue, skip and close all work by setting those flags or by
 * rebuilding the timer from timeRemaining. onStop and onStart use resumeOnStart to halt the
 * countdown when the screen is hidden and restart it when it returns.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.Clase12ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.workouts.MainActivity26;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_1.workouts.MainActivity27;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_27 extends AppCompatActivity {

    /**
     * Name of the private preferences file that holds the subscription flags, read with mode 0
     * (private); sound and voice settings live in the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false when the key was never stored, so a user with no recorded subscription is
     * treated as not subscribed and gets the banner.
     */
    public boolean getSubscribeItemValueFromPref(String SubscribeValue) {
        return getPreferenceObject().getBoolean(SubscribeValue, false);
    }
    /**
     * Uses commit, so the flag is written to disk synchronously before this method returns.
     */
    public void saveSubscribeItemValueToPref(String SubscribeValue, boolean bSubsValue) {
        getPreferenceEditObject().putBoolean(SubscribeValue, bSubsValue).commit();
    }

    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    /**
     * ejercicio0Name is spoken when stepping back to the previous exercise, while ejercicioName is
     * spoken at the end of the countdown or when skipping forward; the GIF and video values are
     * passed on to the detail screen.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioVideo, ejercicioGif;

    /**
     * Checked by every tick of the running timer; setting it is how pause takes effect.
     */
    private boolean isPaused = false;
    /**
     * Set only when leaving the screen, so a timer still ticking in the background stops instead
     * of finishing and launching the next screen.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused; continue restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart knows to resume it
     * automatically.
     */
    private boolean resumeOnStart = false;

    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it is also the divisor that scales the remaining milliseconds
     * to the progress bar.
     */
    private int duration;

    private AdView mBottomBanner;
    public static final String DEVICE_ID="899ABEC6DA55F3824DEA401D5FBA9793";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // Anterior Ejercicio Nombre
        ejercicio0Name = getResources().getString(R.string.man_m1_21);
        // Ejercicio Nombre
        ejercicioName = getResources().getString(R.string.barra_m1_13);
        // Ejercicio Descripción
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m1_13);
        // Ejercicio Gif
        ejercicioGif = "barra_m1_13.gif";
        // Ejercicio Video
        ejercicioVideo = "MqrHz96JmvU";

        // Nombre del Ejercicio
        TextView titurol = findViewById(R.id.titulo);
        titurol.setText(ejercicioName);

        // Gif Activity
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The GIF is read from the assets folder into memory; if the file is missing, the
            // IOException is swallowed and the view simply stays empty.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        // Icon Clase
        ImageView ejer1=findViewById(R.id.ejer27);
        ejer1.setImageResource(R.drawable.ic_ejercicios);
        ejer1.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        // Imagen Clase
        ImageView imagenClase=findViewById(R.id.image);
        imagenClase.setImageResource(R.drawable.clases_b_01);

        // Info Ejercicios
        final String titulo=ejercicioName;
        final String desc=ejercicioDesc;
        final String gif=ejercicioGif;
        final String video=ejercicioVideo;
        LinearLayout infomore = (LinearLayout) findViewById(R.id.info);
        // Pauses before opening the detail screen, so onStop finds isPaused already true and does
        // not set resumeOnStart; on return the countdown stays paused until continue is pressed.
        infomore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_27.this, DetailActCls.class);
                intent.putExtra("titulo",titulo);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);
            }
        });

        //Banner Ad
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is stored true, and the inner checks only
        // hide it again; otherwise an ad is requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            //PREMIUM
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                //PREMIUM
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    //PREMIUM
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        // Text View Pause
        TextView text1 = findViewById(R.id.textPausa);
        text1.setText(R.string.preparate);

        // program SharedPreferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Count from x
        String durationSetting = "10";
        // With "10", duration is 10 and the total below is 10 × 1000 = 10000 ms.
        duration = Integer.parseInt(durationSetting);

        // ProgressBar
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it drain in the opposite direction as progress falls.
        progressBar.setRotation(180);
        // TextView with Timer
        textView = findViewById(R.id.timer);

        // TTS Manager
        // initializing Text To Speech engine
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Timer
        long total = (long) duration * 1000;

        // Info Rutina
        ImageView InfoExit=findViewById(R.id.buttonInfoClases);
        InfoExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses the countdown first; the dialog object is only constructed with this
                // activity and not kept.
                DialogInfoGiantSet cdd=new DialogInfoGiantSet(Pause_27.this);
            }
        });

        // Ticks every 100 ms, so the displayed second and timeRemaining are never more than about
        // 100 ms stale.
        countDownTimer = new CountDownTimer(total, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 9950 ms shows "9".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Example with duration 10: the divisor is 100, so 10000 ms gives 100, 4567 ms
                    // gives 45 and 99 ms gives 0.
                    int progress = (int) ((millisUntilFinished) / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // A pause or cancel is noticed only at the next tick, so it stops up to 100 ms
                    // late, and timeRemaining keeps the value from the previous tick.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // The whistle and the spoken next-exercise name are each controlled by their own
                // preference.
                if (sharedPref.getBoolean("pito", true))
                {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true))
                {
                    String string = ejercicioName;
                    ttsManager.initQueue(string);
                }
                // at the end of timer
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_27.this, MainActivity27.class);
                startActivity(intent);

                // disable animation between activities
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones below it in the task with the
                // same affinity, so back from the next workout screen does not return here.
                finishAffinity();
            }
        }.start();

        // Close
        ImageView exit = findViewById(R.id.buttonClose);
        exit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The dialog shows itself in its constructor; setting isPaused makes the running
                // timer stop at its next tick while the user decides.
                DialogCerrarRutina closeRutina=new DialogCerrarRutina(Pause_27.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Share
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Show share chooser
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String weburl="https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT,weburl);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        // Continue Countdown
        ImageView con = (ImageView) findViewById(R.id.continuar);
        con.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true))
                {
                    String string = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(string);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The value is copied before anything else runs, because the new timer's ticks
                // overwrite timeRemaining.
                long remaining = timeRemaining;
                // Cancels any earlier timer so that two countdowns cannot both reach onFinish and
                // open the next screen twice.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This repeats the first timer's tick and finish logic, so any change to one must
                // be copied to the other.
                countDownTimer = new CountDownTimer(remaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) ((millisUntilFinished) / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true))
                        {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String string = ejercicioName;
                            ttsManager.initQueue(string);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_27.this, MainActivity27.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Pause
        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Announces the pause only when voice is enabled, and the GIF is frozen whether or
                // not it is.
                if (sharedPref.getBoolean("voz", true))
                {
                    String string = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(string);
                }
            }
        });

        // Left: previous exercise
        ImageView lf = (ImageView) findViewById(R.id.left);
        lf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags makes the still-running timer cancel at its next tick instead
                // of finishing after this screen has gone.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true))
                {
                    // Speaks the previous exercise's name because the user is moving back to
                    // MainActivity26.
                    String string = ejercicio0Name;
                    ttsManager.initQueue(string);
                }
                Intent intent = new Intent(Pause_27.this, MainActivity26.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Right: next exercise
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true))
                {
                    // Skipping forward goes to the same screen the countdown would have opened,
                    // but uses finish rather than finishAffinity, so earlier activities stay on
                    // the stack.
                    String string = ejercicioName;
                    ttsManager.initQueue(string);
                }
                Intent intent = new Intent(Pause_27.this, MainActivity27.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF is restarted on every start, even when the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button's handler, so the voice prompt and the timer
            // rebuild from timeRemaining run exactly as on a tap.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was running is marked for resume; one the user had already paused
        // stays paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it shows the close dialog and pauses the countdown until
        // the user chooses.
        DialogCerrarRutina close=new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner(){
        // The request registers DEVICE_ID as a test device, and the listener callbacks are empty.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener(){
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
        // Forwards the activity lifecycle to the banner, which must be paused, resumed and
        // destroyed along with the screen.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null ) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null ) {
            mBottomBanner.destroy();
        }
    }

    // DialogClose
    private class DialogCerrarRutina {
        /**
         * Building an instance shows the dialog at once; no reference is kept, and all the work
         * happens in the button listeners.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar=dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir=dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar=dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closing or continuing only dismisses the dialog, so the countdown stays
                    // paused until continue is pressed on the main screen.
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Button stop Action
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno1.class));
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
