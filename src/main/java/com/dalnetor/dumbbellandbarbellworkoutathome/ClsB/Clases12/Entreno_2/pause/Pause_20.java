/*
 * Shows a ten-second get-ready countdown for a workout exercise, with its animated GIF, title and
 * an optional bottom ad, then opens MainActivity20 when the count reaches zero. A CountDownTimer
 * ticks every 100 ms and updates the timer text, the progress bar and timeRemaining. Pausing only
 * sets isPaused, and the running timer cancels itself on its next tick. The continuar button
 * builds a new timer from timeRemaining, and onStop and onStart use resumeOnStart to pause and
 * resume while the activity is in the background. The side buttons jump to MainActivity19 or
 * MainActivity20, and the close dialog can leave to Clase12ActivityEntreno2.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.Clase12ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.workouts.MainActivity19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_2.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_20 extends AppCompatActivity {

    private GifImageView gifImageView;

    /**
     * Passed to AdRequest.Builder.addTestDevice in setUpBottomBanner and used nowhere else here.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    /**
     * Name of the private preference file that holds the subscription flags, kept apart from the
     * default preferences that sharedPref reads for sound settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    //sonido
    private TTSManager ttsManager = null;

    /**
     * Default shared preferences, where the "pito" and "voz" booleans, both defaulting to true,
     * decide whether the whistle plays and whether text is spoken.
     */
    private SharedPreferences sharedPref;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * ejercicioName is shown as the title and spoken on finish and when moving right;
     * ejercicio0Name is spoken only when moving left to MainActivity19.
     */
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Mode 0 is Context.MODE_PRIVATE; the application context is used, so every activity of the
     * app opening PREF_FILE gets the same file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences.Editor editor = getPreferenceObject().edit();
        return editor;
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously, and its boolean result is discarded.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /**
     * isPaused makes the timer cancel at its next tick and is cleared only by continuar;
     * isCanceled also marks the screen as being left, so onStop does not schedule a resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    /**
     * Countdown length in seconds; onTick divides by it to turn the remaining milliseconds into a
     * 0 to 100 progress value.
     */
    private int duration;
    /**
     * Last remaining time seen by a running tick, in milliseconds; continuar restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart resumes it exactly
     * once.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //--------------Bloquear Orietnación del móvil en vertical----------------//
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_superset);

        this.ejercicio0Name = this.getResources().getString(R.string.man_m2_5);
        this.ejercicioName = this.getResources().getString(R.string.barra_m2_4);
        this.ejercicioDesc = this.getResources().getString(R.string.Desc_barra_m2_4);
        this.ejercicioGif = "barra_m2_4.gif";
        this.ejercicioVideo = "lnQN-X_h2qE";

        TextView tituloText = (TextView) findViewById(R.id.titulo);
        tituloText.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The GIF is read from assets into memory; if the asset cannot be opened, the catch
            // leaves the view with no bytes and no animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(this.ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // ignore
        }
        final ImageView ejercicioImage = (ImageView)findViewById(R.id.ejer20);
        ejercicioImage.setImageResource(R.drawable.ic_ejercicios);
        ejercicioImage.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ((ImageView)findViewById(R.id.image)).setImageResource(R.drawable.clases_b_02);


        // Final copies let the anonymous listener below capture the strings it passes as extras to
        // DetailActCls.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout linearLayout = findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing before opening the detail screen keeps the countdown from finishing and
                // opening the next workout behind it; the user resumes with continuar.
                isPaused = true;

                Intent intent = new Intent(Pause_20.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever monthlyId is stored true, whatever the other two flags
        // hold; an ad is requested only when monthlyId is false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {

            setUpBottomBanner();

        }

        TextView pausaTitulo = (TextView) findViewById(R.id.textPausa);
        pausaTitulo.setText(R.string.preparate);

        //sonido
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses to 10 seconds.
        duration = Integer.parseInt("10");


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar shrinks toward the opposite end as progress falls from
        // 100 to 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);


        ttsManager = new TTSManager();
        // Initialized before the timer starts, so that onFinish and the buttons can queue speech.
        ttsManager.init(this);

        // This local holds milliseconds (10 seconds gives 10000) and shadows the field; the timer
        // callbacks reach the seconds value through Pause_20.this.duration.
        long duration = this.duration * 1000;


        final ImageView videoInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        videoInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The countdown stays paused after this dialog until continuar is pressed.
                new DialogInfoSuperSet(Pause_20.this);
            }
        });

        countDownTimer = new CountDownTimer(duration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The pause button works by setting a flag and letting the timer cancel itself on
                // its next tick, at most 100 ms later.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Remaining milliseconds divided by duration times 10 gives a percentage: with
                    // duration 10, 7500 ms left yields 7500/100 = 75, while the text shows
                    // 7500/1000 = 7.
                    int data = (int) (millisUntilFinished / (Pause_20.this.duration * 10));
                    progressBar.setProgress(data);
                    // Updated only while running, so after a pause it holds the value from the
                    // last tick before the pause.
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String text =ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                // finishAffinity closes this activity and those below it in the task, so pressing
                // back from MainActivity20 does not return here.
                Intent intent = new Intent(Pause_20.this, MainActivity20.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();

            }
        }.start();

        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows itself from its constructor, and setting the flag stops the
                // countdown while the user decides.
                new DialogCerrarRutina(Pause_20.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pausing first keeps the countdown from expiring while the share chooser is open.
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView buttonContinuar = (ImageView) findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                // Both flags are cleared before the new timer is built, so its ticks run instead
                // of cancelling at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // restart the countdown with the time left when it was paused
                long duration = Pause_20.this.timeRemaining;
                // The old timer is cancelled so that two timers never update the same views or
                // start MainActivity20 twice.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but starting from timeRemaining;
                // for example, paused at 4300 ms, the text resumes at 4 and the bar at 43.
                countDownTimer = new CountDownTimer(duration, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int data = (int) (millisUntilFinished / (Pause_20.this.duration * 10));
                            progressBar.setProgress(data);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_20.this, MainActivity20.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();

            }
        });

        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only the flag is set; the timer cancels itself on its next tick, and
                // timeRemaining keeps the last running value for continuar.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text =   getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

            }
        });


        //------ MENU
        ImageView buttonAnterior = (ImageView) findViewById(R.id.left);
        buttonAnterior.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // isCanceled is set as well as isPaused, so onStop after leaving does not mark the
                // countdown for resuming.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_20.this, MainActivity19.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish rather than finishAffinity, so the earlier activities in the task remain.
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_20.this, MainActivity20.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even while the countdown stays paused.
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick reuses the continuar handler, which also speaks the sn_weiter text when
            // "voz" is enabled.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is interrupted; one the user already paused stays paused and
        // does not resume on its own.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly; it opens the same close dialog as buttonClose and pauses
        // the countdown.
        new DialogCerrarRutina(Pause_20.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Creating an instance builds and shows the dialog; callers do not keep the object.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context contexto) {

            final Dialog dialog = new Dialog(contexto);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back dismisses the dialog with the
            // countdown still paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView dialogClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button dialogButton = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinua = (Button) dialog.findViewById(R.id.buttonContinuar);

            dialogClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // isCanceled is set before finishing, so onStop does not schedule a resume and
                    // the timer cancels on its next tick.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno2.class));

                }
            });

            // Both dismiss paths leave isPaused set, so the countdown resumes only through
            // continuar.
            buttonContinua.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });


            dialog.show();

        }


    }

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device before the banner loads it.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);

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
        // The AdView is told about each lifecycle change, so its refresh pauses while the activity
        // is not in the foreground; the banner is found in onCreate even when hidden, so a hidden
        // banner receives these calls too.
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
        // Destroying the AdView when the activity is destroyed releases the ad's resources.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }



}
