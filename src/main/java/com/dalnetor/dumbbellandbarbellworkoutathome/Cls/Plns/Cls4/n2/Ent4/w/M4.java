/*
 * Runs one timed exercise screen: it shows the exercise name and an animated GIF from assets,
 * counts down 20 seconds with a text readout and a progress bar, and then opens the next screen.
 * The info, pause, share, close and navigation controls set the shared isPaused and isCanceled
 * flags. The countdown callback reads those flags on every tick and cancels itself when either is
 * set, while timeRemaining keeps the last reading so the continue control can start a fresh timer
 * from it. onStop pauses a running countdown and marks it so that onStart resumes it by clicking
 * continue. Spoken cues and a whistle depend on boolean preferences, and a bottom banner ad is
 * shown unless a monthly subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent4.w;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent4.C4N2E4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent4.DialogInfoClases4Nivel2Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent4.p.P4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls4.n2.Ent4.p.P5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class M4 extends AppCompatActivity {

    private GifImageView gifImageView;
    private ProgressBar progressBar;

    /**
     * Countdown length in seconds, set once in onCreate; it is multiplied by 1000 for the first
     * timer and by 10 in the progress divisor.
     */
    private int duration;
    private TextView textView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    /**
     * Set by every control that leaves or covers the screen; a running timer sees it on its next
     * tick and cancels itself, and onStop then skips its resume marking.
     */
    private boolean isPaused = false;
    /**
     * Set by the back, next and exit actions, which leave the screen for good; cleared again only
     * by the continue control.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused or canceled; the continue
     * control builds its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown, so that onStart restarts it once and
     * then clears the mark.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;
    /**
     * Named preference file holding the subscription flags, separate from the default preferences
     * that hold the "voz" and "pito" settings.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A key that was never stored reads as false, which counts as not subscribed and leads to the
     * banner being loaded.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously on the calling thread before returning.
     */
    public void saveSubscribeItemValueToPref(final String key, final boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /**
     * Filled in onCreate before any listener can run, so the click handlers and onCountdownFinish
     * always see set values.
     */
    String ejercicioName;
    String ejercicioGif;
    String ejercicioVideo;
    String ejercicioDesc;

    String ejercicioNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requerir para orientar en vertical
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_tabata);

        ImageView infoButton = findViewById(R.id.buttonInfoClases);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Detener la animación del GIF
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases4Nivel2Entreno4(M4.this);
            }
        });

        ejercicioName = getResources().getString(R.string.z39);
        ejercicioDesc = getResources().getString(R.string.Desc_z39);
        ejercicioGif = "z39.gif";
        ejercicioVideo = "GzjEFH4ioqY";

        ejercicioNext = getResources().getString(R.string.z43);


        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_04);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // The whole GIF asset is read into memory and handed to the view; if opening or reading it
        // throws IOException, the exception is caught and the view shows no animation while the
        // rest of the screen still works.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }



        // Effectively final copies, needed because the anonymous click listener below captures
        // them.
        String titulo2 = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;


        ImageView ej4 = findViewById(R.id.ejer4);
        ej4.setImageResource(R.drawable.ic_tool_8);

        LinearLayout infoBtn = findViewById(R.id.info);
        infoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Detener la animación del GIF
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(M4.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Default preferences, where the "voz" (spoken cues) and "pito" (whistle) switches are
        // read, each defaulting to true when absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The 20-second length is parsed from a string here, so duration is 20.
        String cronometro = "20";
        duration = Integer.parseInt(cronometro);

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Visibility depends on the monthly flag alone: when it is true the banner is hidden, and
        // the inner checks only hide it again; when it is false, an ad is loaded whatever the
        // other two flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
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

        ImageView start = findViewById(R.id.continuar);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continuar la animación del GIF
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Resumes from the last recorded reading rather than from the full duration; for
                // example, a pause taken at 12300 ms restarts a 12300 ms timer.
                long millisInFuture = timeRemaining;
                // The earlier timer is cancelled here, so only the new one runs.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            // With duration 20 the divisor is 200, so 20000 ms gives 100 and 15000
                            // ms gives 75; the text uses integer division, so 14999 ms shows 14.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // The continue cue is spoken only when the "voz" preference is on; ttsManager
                // already exists here because clicks arrive only after onCreate has created it.
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }
            }
        });

        ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausar la animación del GIF
                gifImageView.stopAnimation();

                // The pause cue is queued before isPaused is set; the running timer then cancels
                // itself on its next tick and keeps timeRemaining at the last value recorded.
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
                isPaused = true;
            }
        });

        ImageView back = findViewById(R.id.left);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so that the old timer stops on its next tick and onStop does
                // not mark the countdown for resuming, because this activity is about to finish.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.pausa);
                    String ejercicioAnterior = ejercicioName;
                    ttsManager.initQueue(texto + ejercicioAnterior);
                }
                Intent intent = new Intent(M4.this, P4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView next = findViewById(R.id.right);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same steps as the back control, but it announces and opens the following
                // exercise screen, which is also where onCountdownFinish goes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.pausa);
                    String ejercicioSiguiente = ejercicioNext;
                    ttsManager.initQueue(texto + ejercicioSiguiente);
                }
                Intent intent = new Intent(M4.this, P5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog's constructor builds and shows it; its close and continue buttons
                // only dismiss it, so the timer stays paused until the continue control is
                // pressed.
                new DialogCerrarRutina(M4.this);
                // Detener la animación del GIF
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Detener la animación del GIF
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends a plain-text share through the system chooser; the countdown stays paused
                // meanwhile.
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                //Aquí ingresar el enlace de la página donde se encontrará la app
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }

        });

        progressBar = findViewById(R.id.progressBar);
        // Turned 180 degrees so that the bar, which shrinks from 100 toward 0, drains toward the
        // opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Created after the listeners are attached but before onCreate returns, so no handler can
        // run with a null ttsManager.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The first countdown starts right away with the full length, 20 * 1000 = 20000 ms,
        // ticking every 100 ms.
        int millisInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText("" + millisUntilFinished / 1000);
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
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
        // Continuar la animación del GIF cuando se inicia la actividad
        gifImageView.startAnimation();
        // The flag is cleared before the click so that a later onStart does not restart the timer
        // again; performClick reuses the continue handler, including its spoken cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running gets marked for resuming; one that the user
        // paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        // Detener la animación del GIF cuando se cierra la actividad
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back shows the exit confirmation instead of closing the screen,
        // and the countdown pauses while it is open.
        new DialogCerrarRutina(this);
        // Detener la animación del GIF
        gifImageView.stopAnimation();
        isPaused = true;
    }


    private class DialogCerrarRutina {
        /**
         * All the work happens in this constructor; the instance is not kept, and the dialog it
         * shows holds its own listeners.
         */
        private DialogCerrarRutina(Context mContext) {
            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a touch outside dismisses the dialog, which behaves like the
            // close and continue buttons and leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonClose = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown canceled so that a pending tick cancels the timer
                    // instead of updating views of a finishing activity.
                    isCanceled = true;

                    // finishAffinity() finishes this activity and the ones below it in the task
                    // that share its affinity; the next line then opens the listed screen as a
                    // fresh start.
                    finishAffinity();

                    Intent intent = new Intent(getApplicationContext(), C4N2E4.class);
                startActivity(intent);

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
     * Called by whichever timer reaches its end; it plays the whistle if "pito" is on, announces
     * the next exercise if "voz" is on, and replaces this screen with the next one without a
     * transition animation.
     */
    private void onCountdownFinish() {
        // Sets the bar to empty, whatever value the last tick left.
        progressBar.setProgress(0);
        if (sharedPref.getBoolean("pito", true)) {
            SoundPool.playWhistle(getApplicationContext());
        }
        if (sharedPref.getBoolean("voz", true)) {
            String texto = getResources().getString(R.string.pausa);
            String ejercicioSiguiente = ejercicioNext;
            ttsManager.initQueue(texto + ejercicioSiguiente);
        }
        Intent intent = new Intent(M4.this, P5.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }



    private void setUpBottomBanner() {
        // Each request marks the device named by DEVICE_ID as a test device; the listener
        // callbacks are empty, so ad events change nothing on this screen.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(request);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Código a ejecutar cuando se lanza el anuncio
            }

            @Override
            public void onAdClosed() {
                // Código a ejecutar cuando se cierra el anuncio
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // Reanudar el banner
        if (mBottomBanner!= null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner!= null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner!= null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Id a usar en test device.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";




}
