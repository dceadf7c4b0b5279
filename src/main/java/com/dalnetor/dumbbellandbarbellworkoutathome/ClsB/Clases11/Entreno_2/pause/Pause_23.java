/*
 * Runs a 60-second preparation countdown before one exercise in a workout sequence, showing the
 * exercise title, its looping GIF from assets and a progress bar that drains as time passes.
 * Pause, info, share, close and back all set isPaused. Each timer's onTick reads that flag and
 * cancels itself on its next tick, while timeRemaining keeps the last live value. Continue builds
 * a fresh timer from that value. When a timer finishes or the right arrow is pressed, control
 * moves to MainActivity23, and the left arrow goes to MainActivity22. onStop and onStart use
 * resumeOnStart to halt and restart only a countdown that was running when the screen was hidden.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_2.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_2.Clase11ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_2.DialogInfoClase9Entreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_2.workouts.MainActivity22;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_2.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_23 extends AppCompatActivity {
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is MODE_PRIVATE, and PREF_FILE is separate from the default preferences that hold the
     * whistle and voice settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A key that was never saved reads as false, so a user with no stored subscription flag is
     * treated as unsubscribed and sees the banner.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    /**
     * commit writes synchronously on the calling thread, and its success result is discarded.
     */
    public void saveSubscribeItemValueToPref(String key, boolean val) {
        getPreferenceEditObject().putBoolean(key, val).commit();
    }

    private AdView mBottomBanner;

    private GifImageView gifImageView;
    String ejercicioName; String ejercicioDesc; String ejercicioGif; String ejercicioVideo;
    String ejercicio0Name;
    private TTSManager ttsManager = null;

    private SharedPreferences sharedPref;
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Every timer's onTick reads isPaused and isCanceled, and either one being true makes that
     * timer cancel itself on its next tick.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while the countdown was not paused; Continue
     * restarts from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, and cleared by onStart once it
     * has resumed it.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // ejercicio0Name is the name spoken when the left arrow is pressed; here it holds the same
        // string as ejercicioName.
        ejercicio0Name = getResources().getString(R.string.barra_m9_1);
        ejercicioName = getResources().getString(R.string.barra_m9_1);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m9_1);
        ejercicioGif = "barra_m9_1.gif";
        ejercicioVideo = "BcYNMC6P5To";

        //Título
        TextView tittleTextView = findViewById(R.id.titulo);
        tittleTextView.setText(ejercicioName);

        //GIF
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be opened or read, the exception is swallowed, so the view shows no
        // animation while the rest of the screen still works.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {}

        //Intensidad
        final ImageView imageViewIntens = findViewById(R.id.ejer23);
        imageViewIntens.setImageResource(R.drawable.ic_ejercicios);
        imageViewIntens.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //Fondo
        ImageView imageViewImagen = findViewById(R.id.image);
        imageViewImagen.setImageResource(R.drawable.clases_b_09);

        //Ventana de Info
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout infoLinearLayout = findViewById(R.id.info);
        infoLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Setting isPaused halts the countdown on its next tick. It stays halted after
                // returning from the detail screen, because onStop sees isPaused already true and
                // leaves resumeOnStart false.
                isPaused = true;
                Intent intent = new Intent(Pause_23.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        //Banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription flags hides the banner; an ad request is made only
        // when all three are false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        //Cabecera
        TextView textViewEntrena = findViewById(R.id.textPausa);
        textViewEntrena.setText(R.string.preparate);

        //Default setting from shared pref
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The duration is fixed at 60 seconds, and sharedPref is read only for the whistle and
        // voice switches.
        String tiempo = "60";
        duration = Integer.parseInt(tiempo);

        //Views
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so it shrinks toward the opposite end as time
        // runs out.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // The TTS manager is initialised before the timer starts, so announcements from onFinish
        // or the buttons have an engine to use.
        ttsManager.init(this);
        // duration * 1000 is computed as an int (60 * 1000 = 60000) and then widened to long.
        long millisInFuture = duration * 1000;

        //DialogInfo
        ImageView buttoninfoClases = findViewById(R.id.buttonInfoClases);
        buttoninfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno2(Pause_23.this);
            }
        });

        //Timer
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division shows whole seconds left; for example, 45900 ms displays as
                    // 45.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration * 10 turns milliseconds into a percentage of the full
                    // 60 seconds: 60000 / 600 = 100 at the start and 30000 / 600 = 50 halfway.
                    int progress = (int) ((millisUntilFinished) / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Both the whistle and voice switches default to on when the user has never set
                // them.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioTAV = ejercicioName;
                    ttsManager.initQueue(ejercicioTAV);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_23.this, MainActivity23.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen together with the activities below it in the
                // task that share its affinity, so Back from the next exercise does not return to
                // this countdown.
                finishAffinity();
            }
        }.start(); //Habilita el Timer

        //Cerrar
        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog only offers to leave. The countdown is paused here and stays paused
                // after the dialog is dismissed, until Continue is pressed.
                DialogCerrarRutina(Pause_23.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //Continuar
        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(sharedPref.getBoolean("voz", true)) {
                    String textWeiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textWeiter);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The copy is taken before the old timer is cancelled, and the new timer runs from
                // it with the same tick and finish logic as the first one.
                long timeRemainingCopia = timeRemaining;
                if (countDownTimer != null) {
                    // Cancelling the previous timer keeps it from ticking alongside the new one;
                    // otherwise both would write timeRemaining and both would open MainActivity23
                    // when they finish.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemainingCopia, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // This uses the same scale as the first timer, still based on the full
                            // duration, so a resumed bar continues from where it stopped rather
                            // than refilling.
                            int progress = (int) ((millisUntilFinished) / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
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
                            String ejercicioTAVC = ejercicioName;
                            ttsManager.initQueue(ejercicioTAVC);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_23.this, MainActivity23.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start(); //Habilita el Timer
            }
        });

        //Pausar
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike Continue, pausing does not cancel the timer directly; the timer stops
                // itself when its next tick sees isPaused.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textPause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textPause);
                }
            }
        });

        //Left
        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isCanceled as well as isPaused stops the timer on its next tick, so it
                // cannot finish and open MainActivity23 after this screen has moved on.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioL = ejercicio0Name;
                    ttsManager.initQueue(ejercicioL);
                }
                Intent intent = new Intent(Pause_23.this, MainActivity22.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike onFinish, this uses finish, which closes only this screen.
                finish();
            }
        });

        //Right
        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown and opens the same exercise screen that onFinish
                // would, announcing the exercise name.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioR = ejercicioName;
                    ttsManager.initQueue(ejercicioR);
                }
                Intent i = new Intent(Pause_23.this, MainActivity23.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    //Método Gif
    @Override
    protected void onStart() {
        super.onStart();
        // This restarts the GIF when the screen is visible again. A countdown paused by onStop
        // resumes; one the user paused stays paused until Continue is pressed.
        gifImageView.startAnimation();
        // Resuming goes through the Continue button's handler, so a resumed countdown also speaks
        // the continue phrase when voice is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is flagged for resumption; one already paused
        // by the user is left alone, so onStart does not restart it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled directly rather than left to stop on a tick, since the screen
            // is no longer visible.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //Cerrar
    @Override
    public void onBackPressed() {
        // Back never leaves directly; it pauses the countdown and asks through the close dialog.
        DialogCerrarRutina(Pause_23.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Cerrar-Clases
    private void DialogCerrarRutina(Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Dismissing the dialog with Back leaves the countdown paused, just as the close and
        // continue buttons do.
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

        ImageView closeImageView = dialog.findViewById(R.id.buttonCerrar);
        Button exitImageView = dialog.findViewById(R.id.buttonSalir);
        Button continueImageView = dialog.findViewById(R.id.buttonContinuar);

        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        exitImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isCanceled stops any remaining timer ticks, so onFinish cannot fire and open the
                // next exercise after the user has left for the class screen.
                isCanceled = true;
                finish();
                startActivity(new Intent(getApplicationContext(), Clase11ActivityEntreno2.class));
            }
        });
        continueImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    //Banner
    private void setUpBottomBanner() {
        // The builder registers DEVICE_ID as a test device for this request.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}
            @Override
            public void onAdClosed() {}
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // The AdView receives resume, pause and destroy calls whenever it exists, including when
        // it is hidden for subscribers and no ad was loaded.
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
