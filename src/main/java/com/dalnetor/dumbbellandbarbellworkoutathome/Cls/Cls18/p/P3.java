/*
 * Runs one timed exercise screen in a workout sequence. It shows the exercise name and a GIF from
 * assets, then counts down 40 seconds on a text view and a progress bar. When the count ends it
 * plays a whistle and speaks the exercise name, each only if its default-preference switch is on,
 * then opens M3 and closes the task's earlier screens. isPaused and isCanceled are shared flags:
 * the pause, info, share, close and arrow buttons, the back key and onStop set them, and the
 * running timer checks them on every tick and cancels itself. The continue button replaces that
 * timer with a new one built from timeRemaining.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.Cl18Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.DialogInfoClases18NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.w.M2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.w.M3;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P3 extends AppCompatActivity {

    /**
     * Name of the private preferences file that holds the subscription flags as booleans. It is
     * separate from the default preferences, which hold the sound and voice switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Exercise length in seconds. It also sets the progress divisor, so changing it rescales both
     * the countdown and the bar.
     */
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager=null;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private GifImageView gifImageView;
    /**
     * Shared by every timer instance built here. When it is true, the next tick cancels that timer
     * instead of updating the display.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen or abandoning the workout. Like isPaused, it stops the
     * timer on its next tick, and onStop then skips scheduling a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused. The continue button starts
     * the replacement timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop, and only when the timer was still running, so onStart resumes it once.
     * Pauses made by the user stay paused.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, MODE_PRIVATE);

        return pref.edit();
    }

    /**
     * Returns the stored flag for the key, or false when the key was never written.
     */
    public boolean getSubscribeItemValueFromPref(String iPrefKey) {
        boolean iObjRetVal = false;

        if (getPreferenceObject().getBoolean(iPrefKey, false)) {
            iObjRetVal = true;
        }

        return iObjRetVal;
    }

    public void saveSubscribeItemValueToPref(String iPrefKey, boolean iPrefValue) {
        // commit writes synchronously and returns only after the write, unlike apply.
        getPreferenceEditObject().putBoolean(iPrefKey, iPrefValue).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fixed to portrait, so turning the device does not cause an orientation change on this
        // screen.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        // ejercicio0Name is spoken when stepping back to M2. ejercicioName is the title, and it is
        // spoken when the count ends or when moving forward.
        ejercicio0Name =  getResources().getString(R.string.z77);
        ejercicioName =  getResources().getString(R.string.z78);
        ejercicioDesc =  getResources().getString(R.string.Desc_z78);
        ejercicioGif = "z78.gif";
        ejercicioVideo = "P4JLDGwpY1w";

        final TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory before handing it to the view. On an IOException
        // the view gets no image and the screen carries on.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignore) {}

        ImageView ejer3 = findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_ejercicios);
        ejer3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView clase = findViewById(R.id.image);
        clase.setImageResource(R.drawable.clases_18);

        // Copied into final locals so the listener captures these values as they are at creation
        // time.
        final String infoTitulo = ejercicioName;
        final String infoDesc = ejercicioDesc;
        final String infoGif = ejercicioGif;
        final String infoVideo = ejercicioVideo;
        LinearLayout infoButton = findViewById(R.id.info);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the details pauses the countdown. Because isPaused is already true,
                // onStop will not mark a resume, so on return the user must press continue.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P3.this, DetailActCls.class);
                intent.putExtra("titulo", infoTitulo);
                intent.putExtra("desc", infoDesc);
                intent.putExtra("gif", infoGif);
                intent.putExtra("video", infoVideo);
                startActivity(intent);
            }
        });


        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides. When it is false the banner loads whatever the other two
        // keys hold, and the nested checks only keep the banner hidden.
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

        //Start Timer
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Default preferences hold the "pito" and "voz" switches, and both count as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Worked value: 40 seconds, so mDuration below is 40000 ms.
        duration = Integer.parseInt("40");

        progressBar = findViewById(R.id.progressBar);
        // Turned 180 degrees, so the bar is drawn mirrored as its progress falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Initialized here, before any click or timer callback can queue speech.
        ttsManager.init(this);

        final long mDuration = duration * 1000;

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases18NoEquip(P3.this);
            }
        });

        // Inicializa el temporizador
        countDownTimer = new CountDownTimer(mDuration, 100) {
            // Each tick shows whole seconds and sets progress to millisUntilFinished divided by
            // duration*10. With 40 s the divisor is 400, so 40000 ms gives 100, 20000 gives 50 and
            // 399 gives 0. The bar therefore runs from 100 down to 0.
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) { // verifica si el temporizador no está pausado ni cancelado
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // actualiza el tiempo restante
                } else {
                    // A pause never stops the timer directly. The next tick sees the flag and
                    // cancels it, leaving timeRemaining at the last shown value.
                    cancel(); // cancela el temporizador si está pausado o cancelado
                }
            }

            // The whistle and speech are started before the screen switches. finishAffinity then
            // closes this activity together with the ones beneath it that share its affinity.
            public void onFinish() {

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String infoActualvoz = ejercicioName;
                    ttsManager.initQueue(infoActualvoz);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(P3.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        };
        // Counting starts at once in onCreate. onStart later only restarts the GIF, unless onStop
        // had interrupted a running timer.
        countDownTimer.start();

        //Terminar rutina
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog builds and shows itself in its constructor. The countdown is paused
                // while it is open, and dismissing it does not resume the countdown.
                DialogCerrarRutina dialog = new DialogCerrarRutina(P3.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Compartir App
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares plain text through the system chooser. The countdown stays paused after
                // the user returns.
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google." +
                        "com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //Continuar
        ImageView continuarButton = findViewById(R.id.continuar);
        continuarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // onStart also runs this through performClick, so returning to the app speaks the
                // resume phrase when voice is on.
                if (sharedPref.getBoolean("voz", true)) {
                    String enfriamiento = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(enfriamiento);
                }

                gifImageView.startAnimation(); // inicia la animación
                isPaused = false; // continuar el temporizador
                isCanceled = false; // restablece el estado de cancelación
                long remainingTime = timeRemaining; // obtiene el tiempo restante
                // Resuming cancels the paused timer and builds a new one from the last
                // timeRemaining. Progress still divides by the full duration, so the bar continues
                // from where it stopped.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    // Same tick and finish logic as the first timer in onCreate, so a change to
                    // one must also be made in the other.
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) { // verifica si el temporizador no está pausado ni cancelado
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // actualiza el tiempo restante
                        } else {
                            cancel(); // cancela el temporizador si está pausado o cancelado
                        }
                    }

                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String infoActualvoz = ejercicioName;
                            ttsManager.initQueue(infoActualvoz);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(P3.this, M3.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        //Pause
        ImageView pauseButton = findViewById(R.id.pausa);
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation(); // detiene la animación
                // Only the flag is set here, and the running timer cancels itself on its next
                // tick.
                isPaused = true; // pausar el temporizador

                if (sharedPref.getBoolean("voz", true)) {
                    String pasueVoz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pasueVoz);
                }
            }
        });

        //Left
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Pausa
                isPaused= true;
                // Sets isCanceled as well as isPaused, so the old timer stops and onStop schedules
                // no resume while this screen finishes.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String leftvoz = ejercicio0Name;
                    ttsManager.initQueue(leftvoz);
                }

                // Uses finish rather than finishAffinity, so only this screen is replaced by M2.
                Intent intent = new Intent(P3.this, M2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Right
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Pausa
                isPaused= true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String rightvoz = ejercicioName;
                    ttsManager.initQueue(rightvoz);
                }

                // Skips ahead to M3 without the whistle. Only the exercise name is spoken, and
                // only if voice is on.
                Intent intent = new Intent(P3.this, M3.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This also runs right after onCreate, when the GIF is already animating. After a stop, it
        // restarts the GIF that onStop halted.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button, so the timer is rebuilt from timeRemaining and
            // the resume phrase is spoken, just as for a user tap.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running timer is interrupted and flagged for resume. A screen already paused by
        // the user, or being left, stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled at once instead of waiting for the next tick to see isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //Dialog Cerrar Rutina
    private class DialogCerrarRutina {
        /**
         * The dialog is cancelable, so back dismisses it just as the close and continue buttons
         * do. None of these restarts the countdown.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the workout as abandoned, then closes this screen and opens Cl18Act.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Cl18Act.class));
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

    @Override
    public void onBackPressed() {
        // super is not called, so back never leaves this screen directly. It opens the exit dialog
        // and pauses, like the close button.
        DialogCerrarRutina dialog = new DialogCerrarRutina(P3.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {

        // The request registers DEVICE_ID as a test device before loading the banner.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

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
        // The banner view exists from onCreate even when the user is subscribed. Resume, pause and
        // destroy are passed to it whether or not an ad was loaded.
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
            mBottomBanner.destroy();
        }
    }
}
