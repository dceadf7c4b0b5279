/*
 * Shows a ten-second rest screen before exercise 27 of a level-3 routine. It loads the exercise
 * title and looping animation, counts down with a progress bar and optional spoken cues, and then
 * opens the MainActivity27 screen. onCreate builds the first CountDownTimer and wires the screen's
 * buttons. The isPaused and isCanceled flags are the shared state: buttons, dialogs and lifecycle
 * callbacks set them, and each timer tick reads them and cancels its own timer, leaving
 * timeRemaining as the point a new timer resumes from. The bottom banner loads only when no
 * subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.Clase1ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.workouts.MainActivity26;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases1.nivel_3.workouts.MainActivity27;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.IOUtils;

public class Pause_27 extends AppCompatActivity {
    /**
     * Countdown length in seconds. It is also the divisor in the progress formula, so changing it
     * rescales the bar.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Both flags start false so the first timer runs. Neither flag stops a timer directly; the
     * timer's next onTick sees a set flag and cancels itself.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused. The Continue button starts its
     * replacement timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a countdown was running, so that onStart resumes only timers the
     * system interrupted and not ones the user paused.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    public static final String PREF_FILE = "MyPrfDB"; // Shared preferences file name

    /**
     * Metodos para obtener informacion con sharedreferences
     */
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE. This file holds the subscription flags and is separate
        // from the default preferences kept in sharedPref.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    // Metodo para el editor de Shared Preferences
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    // Metodo para leer valor de shared preferences
    public boolean getSubscribeItemValueFromPref(String key) {
        // A key that was never written reads as false, so a device with no stored purchase counts
        // as unsubscribed and gets ads.
        boolean b = getPreferenceObject().getBoolean(key, false);
        return b;
    }

    // Metodo para escribir valor en shared preferences
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes to disk synchronously before returning, unlike apply().
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    /**
     * ejercicio0Name is only spoken by the left button that goes back to exercise 26; the other
     * four fields describe exercise 27.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking to portrait means rotation never recreates the activity, so the running timer
        // and the flags survive rotation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicio0Name = getResources().getString(R.string.man_m1_21);

        ejercicioName = getResources().getString(R.string.barra_m1_13);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m1_13);
        ejercicioGif = "barra_m1_13.gif";
        ejercicioVideo = "MqrHz96JmvU";
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The GIF is read from assets as raw bytes. If the open or read throws IOException, the
        // view is left without an image and the screen still works.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Pongo el circulo rojo de Clase d
        ImageView imageView = findViewById(R.id.ejer27);
        // Marks this exercise's slot in the progress row by tinting its icon with colorRojo in
        // SRC_IN mode, which keeps the icon's shape but replaces its colours.
        imageView.setImageResource(R.drawable.ic_ejercicios);
        imageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView backgroundImage = findViewById(R.id.image);
        backgroundImage.setImageResource(R.drawable.clases_b_01);

        // Boton para ver el detalle del ejercicio
        final String title = ejercicioName;
        // Copied into final locals so the anonymous listener can capture them; it sends them to
        // the detail screen as the titulo, desc, gif and video extras.
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;
        LinearLayout buttonTexto = findViewById(R.id.info);
        buttonTexto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the detail screen sets isPaused, so the countdown stops on its next
                // tick. It only restarts when Continue is pressed or onStart resumes it.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_27.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", videoId);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // en caso que el usuario ya haya comprado el item, no se cargan los anuncios
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            // Any one of the monthly, biyearly or yearly flags hides the banner. setUpBottomBanner
            // is then never called, so no ad request is made.
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        TextView textoPausa = findViewById(R.id.textPausa);
        textoPausa.setText((R.string.preparate));

        // The "pito" (whistle) and "voz" (voice) switches are read from the default preferences
        // and both default to true when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The string is parsed into duration = 10, so timerMillis below becomes 10 × 1000 = 10000
        // ms.
        String number = "10";
        duration = Integer.parseInt(number);

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees flips its fill direction, so it drains from the opposite
        // side as progress falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long timerMillis = duration * 1000L;
        // GIANT SET boton para abrir la informacion
        ImageView buttonInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Building DialogInfoGiantSet is presumably what shows it, since the instance is
                // not used afterwards. The countdown stays paused after it closes until Continue
                // is pressed.
                DialogInfoGiantSet mensaje = new DialogInfoGiantSet(Pause_27.this);
            }
        });

        // Ticks every 100 ms so the displayed seconds and the bar update smoothly, and so a pause
        // takes effect within a tenth of a second.
        countDownTimer = new CountDownTimer(timerMillis, 100) {
            @Override
            public void onTick(long l) {

                // The timer stops itself here instead of being stopped by the buttons. On a paused
                // tick, timeRemaining keeps the value from the previous running tick.
                if (!isPaused && !isCanceled) {
                    long seconds = TimeUnit.MILLISECONDS.toSeconds(l);
                    textView.setText(String.valueOf(seconds));
                    // Divides by duration × 10 = 100 ms per step. For example, l = 10000 gives
                    // 100, l = 5000 gives 50, and l = 950 gives 9, so the bar falls from 100
                    // toward 0.
                    int progress = (int) (l / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = l;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Only reached if no flag cancelled the timer. The whistle and the spoken exercise
                // name each play only when their preference is on.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_27.this, MainActivity27.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the activities beneath it in the same
                // task, so back from MainActivity27 does not return here. The left and right
                // buttons call only finish().
                finishAffinity();
            }
        };
        countDownTimer.start();

        // Boton Cerrar Cuadro de Dialogo
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close button and onBackPressed behave the same: they show the quit dialog
                // and pause the countdown.
                DialogCerrarRutina mensaje = new DialogCerrarRutina(Pause_27.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Boton Compartir
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(view -> {
            gifImageView.stopAnimation();
            isPaused = true;
            // Sends the store link as plain text through a system chooser. The countdown stays
            // paused after returning.
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setType("text/plain");
            String shareBody = "https://play.google.com/store/apps/details?id=" +
                    "com.dalnetor.dumbbellandbarbellworkoutathome";
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(emailIntent, "Share with"));
        });

        // Boton Continuar
        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Continue says the resume phrase when voice is on. onStart also calls it through
                // performClick, so an automatic resume speaks the phrase too.
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resuming starts a new timer from the last saved timeRemaining, after the old
                // one is cancelled. The flags are cleared first so that the new timer's first
                // tick does not cancel it at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // If Continue is pressed before any unpaused tick has run, timeRemaining is still
                // 0, so the new timer finishes almost at once and moves on to MainActivity27.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long l) {
                        if (!isPaused && !isCanceled) {
                            long seconds = TimeUnit.MILLISECONDS.toSeconds(l);
                            textView.setText(String.valueOf(seconds));
                            int progress = (int) (l / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = l;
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
                            String texto = ejercicioName;
                            ttsManager.initQueue(texto);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_27.this, MainActivity27.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        // Boton Pausa
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pause only sets the flag and speaks. The running timer notices it on its next
                // tick and cancels itself.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
            }
        });

        // Boton Pasar al ejercicio 26
        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Setting both flags makes any timer tick that runs before the activity is gone
                // cancel the timer, so its onFinish cannot also start MainActivity27.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicio0Name;
                    ttsManager.initQueue(texto);
                }
                // Goes back to exercise 26's workout screen, after announcing that exercise's name
                // when voice is on.
                Intent intent = new Intent(Pause_27.this, MainActivity26.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Boton Pasar al ejercicio 27
        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The right button skips the rest of the pause and opens exercise 27 at once. It
                // uses the same flag handling as the left button.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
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
        // The animation restarts on every return to the foreground, even while the countdown stays
        // paused.
        gifImageView.startAnimation();
        // Clearing resumeOnStart before the click means a later stop and start cycle only resumes
        // if onStop sets it again.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is stopped and marked for automatic resume. A
        // countdown the user had already paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave the screen directly. It pauses the countdown and lets the dialog
        // decide.
        DialogCerrarRutina mensaje = new DialogCerrarRutina(Pause_27.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Creaccion del mensaje para Cerrar rutina
    private class DialogCerrarRutina {
        /**
         * Creating an instance builds and shows the dialog immediately, so callers only need to
         * construct it.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can also be dismissed by back or an outside touch. Dismissing it
            // in any way leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar1 = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Exit sets isCanceled so that no later tick can finish the countdown. It then closes
            // this screen and opens Clase1ActivityNivel_3.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase1ActivityNivel_3.class));
                }
            });

            // Despite its label, this button only closes the dialog and does not restart the
            // timer. The user must still press the screen's Continue button.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            // The dialog appears here, after all three listeners are attached.
            dialog.show();
        }
    }

    /**
     * Funcion que activa el banner inferior
     */
    private void setUpBottomBanner() {
        // Registers DEVICE_ID as a test device on the request, so that device gets test ads.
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

    @Override
    public void onResume() {
        super.onResume();
        // The banner is assigned in onCreate even when it is hidden for subscribers, so pause,
        // resume and destroy are forwarded to it in every case.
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
