/*
 * Shows a 60-second rest countdown before an exercise in a workout sequence, with the exercise
 * title, a GIF from assets, an optional ad banner and playback controls. A CountDownTimer ticking
 * every 100 ms updates the seconds text and a progress bar. Pausing sets isPaused, which makes the
 * next tick cancel the timer, and continuing builds a new timer from the saved timeRemaining. When
 * the countdown ends it optionally whistles and speaks the exercise name, then opens
 * MainActivity19. onStop and onStart pause and auto-resume a running countdown, and the close
 * dialog lets the user leave to Clase10ActivityEntreno1.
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.workouts.MainActivity18;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_1.workouts.MainActivity19;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_19 extends AppCompatActivity {

    /**
     * Preferences file holding subscription flags keyed by item id, read to decide whether the ad
     * banner is shown.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private TextView textView;
    // Duracion de la cuenta atras
    private int duration;
    private ProgressBar progressBar;
    /**
     * Set by every control that leaves or suspends the countdown; onTick checks it and cancels the
     * running timer, so a pause takes effect within one 100 ms tick.
     */
    private boolean isPaused = false;
    /**
     * Marks the countdown as abandoned by skip or exit; like isPaused it stops the timer at the
     * next tick, and it also keeps onStop from scheduling a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last unpaused tick; the continue button restarts the countdown
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupted a running countdown, so onStart resumes it once.
     */
    private boolean resumeOnStart = false;

    /**
     * Mode 0 is private to the app; this store is separate from the default preferences that hold
     * the sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Items never saved read as false, so a missing subscription flag counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(item, false);
    }

    /**
     * commit writes synchronously and its boolean result is ignored.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(item, value);
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // ejercicio0Name is announced by the previous-exercise button; ejercicioName is the
        // upcoming exercise, used for the title, speech and detail screen.
        ejercicio0Name = getResources().getString(R.string.barra_m3_17);
        ejercicioName = getResources().getString(R.string.man_m3_21);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_21);
        // The GIF is looked up in the assets folder by this file name; the video string is only
        // forwarded to the detail screen.
        ejercicioGif = "man_m3_21.gif";
        ejercicioVideo = "v7aAWNSzuS8";

        // Nombre del Ejercicio
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // GIF de instrucciones
        gifImageView = findViewById(R.id.gifImageView);
        // GifImageView initialization
        try {
            // GifImageView takes a byte array, so the whole asset is read into memory; an
            // IOException is swallowed and no animation is started.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ignored) {
        }

        //Imagen lateral del ejercicio
        ImageView ejer19 = findViewById(R.id.ejer19);
        ejer19.setImageResource(R.drawable.ic_ejercicios);
        ejer19.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_15);
        // Copied into final locals so the anonymous listener can capture them.
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing before DetailActCls starts means onStop finds isPaused set and schedules
                // no auto-resume; the user resumes with the continue button on return.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_19.this, DetailActCls.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // ad banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is true; the nested checks only repeat
        // the same GONE. With the monthly flag false the ad is loaded, whatever the other two
        // flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }
        else {
            setUpBottomBanner();
        }

        // Textos cuenta atras
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Sonidos y texto a voz
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Duracion de la cuenta atras
        duration = Integer.parseInt("60");

        // progresBar de duracion de cuenta atras
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);

        // Timer de cuenta atras
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(Pause_19.this);

        // int arithmetic, 60 * 1000 = 60000, then widened to long.
        long duracion = duration * 1000;   // ms

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The info dialog only pauses; nothing resumes automatically when it closes.
                new DialogInfoClase15(Pause_19.this);
            }
        });

        // A 100 ms interval makes a pause request take effect quickly.
        countDownTimer = new CountDownTimer(duracion, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates: 59999 ms shows 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration * 10 scales the remaining time to 0..100: 60000 / 600 =
                    // 100 at the start, 30000 / 600 = 50 halfway.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // A paused or cancelled flag stops this timer from inside its own tick;
                    // timeRemaining keeps the value from the previous tick.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Whistle and speech are each gated by their own preference before moving on to
                // the exercise screen.
                boolean playPito = sharedPref.getBoolean("pito", true);
                if (playPito) {
                    // play a sound
                    SoundPool.playWhistle(getApplicationContext());
                }
                // Voz con el nombre del ejercicio
                boolean playVoz = sharedPref.getBoolean("voz", true);
                if (playVoz) {
                    String trabajo = ejercicioName;
                    ttsManager.initQueue(trabajo);
                }
                progressBar.setProgress(0);
                Intent trabajar = new Intent(Pause_19.this, MainActivity19.class);
                startActivity(trabajar);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with those below it in the task
                // that share its affinity, so back from the exercise screen does not return here.
                finishAffinity();
            }
        };
        countDownTimer.start();

        // Boton cerrar
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the exit confirmation and pauses the countdown while it is open.
                new DialogCerrarRutina(Pause_19.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Boton compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses the countdown and sends the app's store link as plain text through a
                // chooser.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        // Boton continuar
        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Announces the resume phrase, restarts the GIF and clears both flags before the
                // new timer starts; if either flag stayed true, the new timer's first tick would
                // cancel it.
                boolean playVoz = sharedPref.getBoolean("voz", true);
                if (playVoz) {
                    String acabado = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(acabado);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    // Cancelling the previous timer keeps two timers from updating the same views.
                    countDownTimer.cancel();
                }
                // The resumed timer starts from timeRemaining but still scales progress by the
                // full duration, so the bar continues where it stopped: 25000 ms resumes at 25000
                // / 600 = 41.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    @Override
                    public void onFinish() {
                        // Same finish path as the first timer: optional whistle and speech, then
                        // MainActivity19 and finishAffinity.
                        boolean playPito = sharedPref.getBoolean("pito", true);
                        if (playPito) {
                            // play a sound
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String trabajo = ejercicioName;
                            ttsManager.initQueue(trabajo);
                        }
                        progressBar.setProgress(0);
                        Intent trabajar = new Intent(Pause_19.this, MainActivity19.class);
                        startActivity(trabajar);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        // Boton pausa
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing only sets the flag; the running timer cancels itself on its next tick,
                // and timeRemaining holds the point to resume from.
                gifImageView.stopAnimation();
                isPaused = true;
                boolean playVoz = sharedPref.getBoolean("voz", true);
                if (playVoz) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
            }
        });

        // Boton ejercicio anterior
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isCanceled stops the running timer at its next tick, and finish removes only
                // this screen, unlike the finishAffinity used when the countdown ends.
                isPaused = true;
                isCanceled = true;
                boolean playVoz = sharedPref.getBoolean("voz", true);
                if (playVoz) {
                    String trabajo = ejercicio0Name;
                    ttsManager.initQueue(trabajo);
                }
                Intent prepare = new Intent(Pause_19.this, MainActivity18.class);
                startActivity(prepare);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Boton ejercicio siguiente
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the rest of the countdown and opens MainActivity19 at once, announcing the
                // upcoming exercise as the countdown end does, but without the whistle.
                isPaused = true;
                isCanceled = true;
                boolean playVoz = sharedPref.getBoolean("voz", true);
                if (playVoz) {
                    String trabajo = ejercicioName;
                    ttsManager.initQueue(trabajo);
                }
                Intent prepare = new Intent(Pause_19.this, MainActivity19.class);
                startActivity(prepare);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF is restarted on every start, including the first after onCreate; resumeOnStart
        // is false then, so the countdown is untouched.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming through the continue view replays the resume announcement and restarts from
            // timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is paused here and flagged for resume; one already paused or
        // cancelled by the user stays that way after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit confirmation instead of leaving, and pauses the countdown meanwhile.
        new DialogCerrarRutina(Pause_19.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // The request marks DEVICE_ID as a test device; the listener attached afterwards has empty
        // callbacks.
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
        // Resume ad listeners
        if (mBottomBanner != null) mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause ad listeners
        if (mBottomBanner != null) mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroy ad listeners
        if (mBottomBanner != null) mBottomBanner.destroy();
    }

    /**
     * Creating an instance builds and shows the dialog; the object itself is not kept. Dismissing
     * through close or continue leaves isPaused set, so the countdown stays paused until the
     * continue view is pressed.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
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
                    // isCanceled stops the timer at its next tick, so onFinish cannot open the
                    // exercise after the user has left.
                    isCanceled = true;
                    finish();
                    Intent intent = new Intent(getApplicationContext(), Clase10ActivityEntreno1.class);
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
}
