/*
 * Runs a 60-second rest countdown before the next exercise, showing that exercise's name, a
 * looping animation and a draining progress bar, then opens MainActivity17 when time runs out.
 * Pausing works through the shared isPaused and isCanceled flags: a tick that sees either one
 * cancels its own timer, and timeRemaining keeps the last ticked value so the continue button can
 * start a fresh timer from there. onStop and onStart use resumeOnStart to pause a running
 * countdown while the screen is hidden and resume it through the continue button's click handler.
 * Two preference stores are read: a named file with subscription flags that decide whether the
 * banner ad loads, and the default store with the whistle and voice switches.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_7.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_7.Clase12ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_7.DialogInfoClase9Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_7.workouts.MainActivity16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_7.workouts.MainActivity17;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_17 extends AppCompatActivity {

    private AdView mBottomBanner;

    /**
     * Named preference file that holds the subscription flags, separate from the default store
     * read in onCreate.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false when the key was never stored, so a missing flag counts as not subscribed and
     * the banner is shown.
     */
    public boolean getSubscribeItemValueFromPref(String dumbbell) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(dumbbell, false);
    }
    /**
     * commit() writes synchronously before returning; its boolean result is ignored.
     */
    public void saveSubscribeItemValueToPref(String dumbbell, boolean status) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(dumbbell, status);
        editor.commit();
    }
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;

    private int duration;
    private TextView textView;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;

    /**
     * isPaused stops the countdown for reasons that can be resumed; isCanceled is set when the
     * screen is being left.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    /**
     * Milliseconds left at the last tick that ran unpaused; the continue button restarts from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it paused a running countdown, so onStart resumes only in that case.
     */
    private boolean resumeOnStart = false;

    String ejercicioName, ejercicioGif, ejercicioVideo, ejercicioDesc, ejercicio0Name;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Both names come from the same string resource, so the previous-button announcement
        // speaks the same text as the next-button one.
        ejercicio0Name = getResources().getString(R.string.man_m1_7);
        ejercicioName    = getResources().getString(R.string.man_m1_7);
        ejercicioDesc    = getResources().getString(R.string.Desc_man_m1_7);
        // Asset file name, read by the animation view below and passed to the detail screen.
        ejercicioGif     = "man_m1_7.gif";
        ejercicioVideo   = "tS0dRJl1nf0";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(this.ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be opened or read, the exception is swallowed and the screen runs
        // without an animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) { }

        ImageView numTriangulo = findViewById(R.id.ejer17);
        numTriangulo.setImageResource(R.drawable.ic_ejercicios);
        numTriangulo.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);
        ImageView images = findViewById(R.id.image);
        images.setImageResource(R.drawable.clases_b_09);

        // Final copies so the anonymous click listener below can capture them.
        final String titulo2 = ejercicioName, desc = ejercicioDesc, gif = ejercicioGif, video = ejercicioVideo;
        LinearLayout layoutInfoEjercicio = findViewById(R.id.info);
        // Opening the detail screen pauses the countdown; the next tick cancels the timer, and
        // because onStop then finds isPaused already set, returning leaves it paused until
        // continue is tapped.
        layoutInfoEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_17.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner   = findViewById(R.id.av_bottom_banner);
        // The banner is hidden only when the monthly flag is true; the biyearly and yearly checks
        // sit inside that branch and keep it hidden, while any other case loads an ad.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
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

        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        // Default preferences hold the "pito" and "voz" switches that gate the whistle and the
        // spoken text; each counts as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Rest length in seconds; the total below is 60 × 1000 = 60000 ms.
        duration = Integer.parseInt("60");

        progressBar  = findViewById(R.id.progressBar );
        // Rotated 180 degrees so the bar is drawn mirrored while it drains.
        progressBar.setRotation(180);
        textView     = findViewById(R.id.timer);

        // This one TTSManager instance serves every announcement on the screen.
        ttsManager   = new TTSManager();
        ttsManager.init(this);

        int segundos = 1000;
        long time = duration * segundos;

        ImageView buttonInfoEjercicio = findViewById(R.id.buttonInfoClases);
        // Pauses the animation and countdown the same way as the other overlay buttons before
        // building the info dialog for this activity.
        buttonInfoEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoClase9Entreno14 dialog = new DialogInfoClase9Entreno14(Pause_17.this);
            }
        });

        // Ticks every 100 ms. A click does not stop this timer directly: it only sets a flag, and
        // the next tick that sees it calls cancel(), leaving timeRemaining at the previous tick's
        // value.
        countDownTimer = new CountDownTimer(time, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps the remaining time onto the bar: the divisor is 60 × 10 = 600, so 60000
                    // ms gives 100, 30000 gives 50 and 599 gives 0.
                    int time = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(time);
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
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_17.this, MainActivity17.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView cerrar = findViewById(R.id.buttonClose);
        // Same effect as the back button: shows the close-routine dialog and pauses the countdown.
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_17.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        // Pauses, then offers the app's store page address as plain text through a system chooser.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id="+"com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        // Resumes from timeRemaining. The flags are cleared before the new timer starts so its
        // first tick is not cancelled, and the old timer is cancelled so it does not keep ticking
        // alongside the new one.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (sharedPref.getBoolean("voz", true)) {
                    String text1 = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text1);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                long time = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Its callbacks repeat those of the first timer; the progress divisor still uses
                // the full 60 s, so resuming at 30000 ms shows 50 rather than starting again at
                // 100.
                countDownTimer = new CountDownTimer(time, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int time = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(time);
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
                            String text2 = ejercicioName;
                            ttsManager.initQueue(text2);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_17.this,MainActivity17.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pause = findViewById(R.id.pausa);
        // Only sets the flag; the running timer cancels itself on its next tick, within about 100
        // ms.
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

            }
        });

        ImageView left = findViewById(R.id.left);
        // Goes back to the previous exercise screen. Both flags are set so the timer cancels on
        // its next tick and onStop does not mark it for resuming; finish() closes only this
        // activity.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String text2 = ejercicio0Name;
                    ttsManager.initQueue(text2);
                }

                Intent intent = new Intent(Pause_17.this, MainActivity16.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        // Skips ahead to the next exercise at once, the same path as onFinish but without the
        // whistle and with finish() instead of finishAffinity().
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true))  {

                    String text2 = ejercicioName;
                    ttsManager.initQueue(text2);
                }

                Intent intent = new Intent(Pause_17.this, MainActivity17.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });
    } 

    @Override
    protected void onStart() {
        super.onStart();

        // Restarts the animation. A countdown paused by onStop resumes; one the user paused stays
        // paused.
        gifImageView.startAnimation();

        // The flag is cleared before the click so a later onStart does not resume a second time;
        // the click also speaks the continue phrase when voice is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is paused and marked for resuming; if the user
        // had paused it or the screen is being left, the state is kept as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }
    
    @Override
    public void onBackPressed() {
        // The dialog shows itself from its constructor, so no reference is kept; a back press does
        // not close the activity directly.
        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_17.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the close-routine dialog in its constructor. Dismissing it with the close
     * icon, the continue button or back (it is cancelable) leaves the countdown paused; only the
     * exit button leaves, by setting isCanceled, finishing and opening Clase12ActivityEntreno7.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView exit = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isCanceled = true;
                    finish();
                    Intent intent = new Intent(getApplicationContext(), Clase12ActivityEntreno7.class);
                    startActivity(intent);
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                }
            });
            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device; the listener's callbacks do nothing.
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
     * Forwards each lifecycle step to the ad view; the null check covers a layout that has no
     * banner view.
     */
    @Override
    public void onResume() {
        super.onResume();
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
