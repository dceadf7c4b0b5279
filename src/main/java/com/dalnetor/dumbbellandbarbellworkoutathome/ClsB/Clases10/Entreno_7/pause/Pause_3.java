/*
 * Runs a one-minute rest countdown before a workout exercise, showing the exercise's title, an
 * animated GIF and an info control that opens a detail screen, then moves on to the next workout
 * screen when the time runs out. onCreate wires every control and starts a CountDownTimer whose
 * ticks update a seconds label and a rotated progress bar. The pause, info, share, close and back
 * actions only raise the shared isPaused flag, and the timer cancels itself on its next tick while
 * timeRemaining keeps the last value. The continue button builds a fresh timer from timeRemaining,
 * and onStop and onStart reuse that button to suspend and resume a running countdown. A bottom ad
 * banner is loaded unless one of the stored subscription flags is set.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_7.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_7.Clase10ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_7.DialogInfoClase9Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_7.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_7.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Rest screen activity; its timer callbacks and click handlers coordinate only through the flag
 * and time fields below.
 */
public class Pause_3 extends AppCompatActivity {

    /**
     * Stopped by every action that pauses the countdown, and restarted by continue and by onStart.
     */
    private GifImageView gifImageView;
    /**
     * Default preferences, read for the "pito" and "voz" keys; both count as true when unset.
     */
    private SharedPreferences sharedPref;

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds; also the divisor that scales remaining milliseconds to bar
     * progress.
     */
    private int duration;

    private TTSManager ttsManager = null;

    /**
     * Raised by any action that halts the countdown; the running timer checks it on each tick and
     * cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Raised when the screen is being left, so the timer stops and onStop does not arrange a
     * resume.
     */
    private boolean isCanceled = false;
    /**
     * Remaining milliseconds from the last tick that ran unpaused; continue restarts from here. It
     * stays 0 until a first tick records a value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;

    /**
     * Opens "MyPrfDB" in mode 0 (private) from the application context; the subscription flags are
     * stored in this file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences("MyPrfDB", 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPrfDB", 0);
        return pref.edit();
    }

    /**
     * A missing key reads as false, so a device with no stored flag counts as unsubscribed and
     * gets the banner.
     */
    public boolean getSubscribeItemValueFromPref(String key1) {
        return getPreferenceObject().getBoolean(key1, false);
    }

    public void saveSubscribeItemValueToPref(String key1, boolean b) {
        // commit() writes synchronously; its boolean result is ignored.
        getPreferenceEditObject().putBoolean(key1, b).commit();
    }

    public static final String PREF_FILE = "MyPrfDB";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Both names come from the same string; left speaks the first one, while the timer end and
        // right speak the second.
        ejercicio0Name = getResources().getString((R.string.man_m3_1));
        ejercicioName = getResources().getString((R.string.man_m3_1));
        ejercicioDesc = getResources().getString((R.string.Desc_man_m3_1));
        ejercicioGif = "man_m3_1.gif";
        ejercicioVideo = "HApp2x3oACg";

        final TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        try {
            // Reads the whole GIF from assets into memory; if the asset cannot be read, the
            // IOException is caught and the screen goes on without an animation.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer3 = (ImageView) findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_ejercicios); // Poner el icono
        ejer3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_09);

        // Final copies so the anonymous click listener can capture them.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the detail screen pauses the countdown. On return it is not resumed
                // automatically, because onStop saw isPaused already set; the user must press
                // continue.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_3.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Bottom Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Any one of the three flags hides the banner; an ad is requested only when all three are
        // false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        // Set textView
        TextView textViewPausa = findViewById(R.id.textPausa);
        textViewPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("60");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated so the bar drains from the opposite side as progress falls.
        progressBar.setRotation(180); // Poner el progressBar para que empiece al revés
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(Pause_3.this);

        // Timer length in milliseconds: 60 * 1000 = 60000. The product is an int before it is
        // widened to long.
        final long length = duration * 1000;

        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view2) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Constructing the dialog shows it; the countdown is paused at the same time.
                new DialogInfoClase9Entreno3(Pause_3.this);
            }
        });

        //Comienzo el temporizador
        countDownTimer = new CountDownTimer(length, 100) {

            //en cada tick lo actualizamos en el textView
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing takes effect here, on the next tick about 100 ms after the click, rather
                // than in the click handler, so timeRemaining keeps the value from the last
                // unpaused tick.
                if (isPaused || isCanceled) {
                    //cancelamos el countdowntimer
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Progress is remaining ms / (duration * 10). At the start that is 60000 / 600
                    // = 100, at 30000 ms it is 50, and it falls toward 0. The label shows whole
                    // seconds, e.g. 45900 / 1000 = 45.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            //al finalizar el countdowntimer
            @Override
            public void onFinish() {

                // sound
                if (sharedPref.getBoolean("pito", true)) {
                    // The whistle plays only when "pito" is true or unset.
                    SoundPool.playWhistle(getApplicationContext());
                }
                // voice
                if (sharedPref.getBoolean("voz", true)) {
                    String text = "" + ejercicioName;
                    // Announces the upcoming exercise by name when voice is on.
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent i = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity finishes this activity and those below it in the task with the
                // same affinity, so the workout continues on a cleared stack.
                finishAffinity();
            }
        };
        countDownTimer.start();

        // cerrar
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows itself from its constructor; the local reference is not used
                // further.
                Pause_3.DialogCerrarRutina DialogCerrarRutina = new Pause_3.DialogCerrarRutina(Pause_3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // buttonShare
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing pauses the countdown like the other interruptions, then opens a chooser
                // with a plain-text store link.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        // continuar
        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // voice
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks a localized resume phrase before restarting the timer.
                    String text = "" + getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // A new timer is started from the saved remaining time, after the old one is
                // cancelled.
                long length = timeRemaining;
                // The old timer is cancelled first, so it cannot also tick or fire onFinish
                // alongside the new one.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Mirrors the first timer but runs only for the saved remaining time. Progress
                // still divides by duration * 10, so the bar continues where it stopped, e.g.
                // 23400 ms gives 23400 / 600 = 39.
                countDownTimer = new CountDownTimer(length, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            //cancelamos el countdowntimer
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // voice
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        // Same end-of-rest actions as the first timer: whistle, spoken exercise
                        // name, then MainActivity3.
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = "" + ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        Intent i = new Intent(Pause_3.this, MainActivity3.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // pausa
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view2) {
                gifImageView.stopAnimation();
                // Pause only raises the flag; resuming goes through the continue button.
                isPaused = true;
                //voice
                if (sharedPref.getBoolean("voz", true)) {
                    String text = "" + getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        // left
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view2) {
                // Both flags are raised so the running timer stops on its next tick and onStop
                // will not schedule a resume for this closing screen.
                isPaused = true;
                isCanceled = true;
                //voice
                if (sharedPref.getBoolean("voz", true)) {
                    String text = "" + ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                // Goes back to MainActivity2 with finish() rather than finishAffinity(), so
                // activities below this one stay in the task.
                Intent i = new Intent(Pause_3.this, MainActivity2.class);

                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // right
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view2) {
                isPaused = true;
                isCanceled = true;
                // voice
                if (sharedPref.getBoolean("voz", true)) {
                    String text = "" + ejercicioName;
                    ttsManager.initQueue(text);
                }

                // siguiente
                Intent i = new Intent(Pause_3.this, MainActivity3.class);
                // Skips the rest of the pause and goes to the same screen the timer end opens, but
                // finishes only this activity.
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF every time the screen becomes visible, even when the countdown stays
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue handler, which restarts from timeRemaining and speaks
            // the resume phrase if voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is suspended here; one already paused or
        // cancelled by the user stays that way when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back shows the close dialog and pauses instead of leaving the screen.
        DialogCerrarRutina DialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Its constructor builds and shows a borderless, untitled dialog; the instance itself is not
     * kept.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context mContext) {
            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog can be dismissed with the back key; however it closes, the countdown
            // stays paused until continue is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Boton cerrar
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog; the timer is not restarted here.
                    dialog.dismiss();
                }
            });

            // Boton salir
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set before finish so the timer stops on its next tick and onStop does not
                    // set resumeOnStart.
                    isCanceled = true;
                    finish();
                    //Clase 10
                    Intent i = new Intent(getApplicationContext(), Clase10ActivityEntreno7.class);
                    // The Intent is built with the application context, but the call goes to this
                    // activity's startActivity.
                    startActivity(i);
                }
            });

            // Boton continuar
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // Marks DEVICE_ID as a test device for this request.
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

    /**
     * Called when returning to the activity
     */
    @Override
    public void onResume() {
        super.onResume();
        // The banner view is looked up for every user and only hidden for subscribers, so it is
        // resumed here as well.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Paused together with the activity, so the ad view does not keep running while the
            // activity is paused.
            mBottomBanner.pause();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Releases the banner's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }

}
