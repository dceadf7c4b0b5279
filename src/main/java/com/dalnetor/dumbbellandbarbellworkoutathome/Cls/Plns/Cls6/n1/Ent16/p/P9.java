/*
 * Runs one timed exercise screen: it shows a looping GIF from the app assets and the exercise
 * title, counts down 40 seconds on a progress bar and a text view, and at zero plays an optional
 * whistle, optionally speaks the exercise name and starts M9. Two flags, isPaused and isCanceled,
 * are shared by the timer callbacks, the buttons and the lifecycle methods. A tick that sees
 * either flag cancels its own timer, and timeRemaining keeps the last ticked value so the play
 * button can build a fresh timer from it. onStop pauses a running timer and sets resumeOnStart so
 * that onStart can restart it through the play button. The arrows open M8 or M9 directly, while
 * the close button or the back key opens a confirmation dialog whose exit button returns to
 * Clase6Nivel1Entreno16.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent16.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent16.Clase6Nivel1Entreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent16.DialogInfoClases6Nivel1Entreno16;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent16.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n1.Ent16.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P9 extends AppCompatActivity {

    private SharedPreferences sharedPref;
    private AdView mBottomBanner;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Set by the pause, info, share, close and arrow buttons, by the back key and by onStop. Each
     * running timer checks it on every tick and cancels itself when it is set, so a pause takes
     * effect at the next tick rather than instantly.
     */
    private boolean isPaused = false;
    /**
     * Set by the arrow buttons and the dialog's exit button, and cleared only by the play button.
     * Like isPaused, it stops a timer at its next tick and keeps onStop from setting
     * resumeOnStart.
     */
    private boolean isCanceled = false;
    private ProgressBar progressBar;
    /**
     * Exercise length in seconds, fixed at 40 below. Both timers also use it as the base of the
     * progress divisor.
     */
    private int duration;
    private TextView textView;
    /**
     * Milliseconds left as of the last tick that ran while unpaused; the play button restarts from
     * this value. It stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, and cleared by onStart the first time it acts
     * on it.
     */
    private boolean resumeOnStart = false;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is private mode. Subscription flags come from this named file, separate from the
        // default preferences that hold the voz and pito settings.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String key) {
        // A missing key counts as not subscribed.
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously on the calling thread, so the value is stored when this
        // returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView infoButton = (ImageView) findViewById(R.id.buttonInfoClases);

        // Set a click listener for the button
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops both the GIF and the countdown before the info dialog is created.
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases6Nivel1Entreno16(P9.this);
            }
        });

        ejercicio0Name = getResources().getString(R.string.z37);
        ejercicioName = getResources().getString(R.string.z32);
        ejercicioDesc = getResources().getString(R.string.Desc_z32);
        // Asset file name that is loaded below and also passed to the detail screen.
        ejercicioGif = "z32.gif";
        ejercicioVideo = "PCZJbQdYpsI";
        final TextView tituloTv = (TextView) findViewById(R.id.titulo);
        tituloTv.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole GIF is read into memory with IOUtils before it is handed to the view. On
            // IOException the view gets no bytes and onCreate carries on.
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejercicio9 = (ImageView) findViewById(R.id.ejer9);
        ejercicio9.setImageResource(R.drawable.ic_ejercicios);
        ejercicio9.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        // Cargar el recurso de la imagen en el ImageView
        ImageView imageView = (ImageView) findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_06);

        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout infoLL = (LinearLayout) findViewById(R.id.info);
        infoLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The countdown stops at its next tick while the detail screen is up. onStop then
                // sees isPaused and does not set resumeOnStart, so coming back does not resume on
                // its own.
                gifImageView.stopAnimation();
                isPaused = true;
                // Passes the four captured strings under the keys titulo, desc, gif and video.
                Intent intent = new Intent(P9.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthlyId flag chooses the branch. When it is true the banner is hidden, and
        // the nested biyearly and yearly checks hide it again. When it is false, setUpBottomBanner
        // loads an ad whatever the other two flags hold.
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

        String pausa =  getResources().getString(R.string.preparate);
        TextView startTextView = (TextView) findViewById(R.id.textPausa);
        startTextView.setText(pausa);

        // The default preferences hold the pito and voz switches. Both are read with true as the
        // default, so sound and speech stay on until they are turned off.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String ejer = "40";
        // 40 seconds, so the timer below is built with duration * 1000 = 40000 ms.
        duration = Integer.parseInt(ejer);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so it drains from the opposite end as progress
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Initialised before any timer or button can queue speech.
        ttsManager.init(this);

        countDownTimer = new CountDownTimer(duration * 1000, 100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Dividing by duration * 10 makes progress run from 100 down to 0. With
                    // duration 40 the divisor is 400, so 40000 ms gives 100 and 20000 ms gives 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // cancel() is the timer's own method, called from inside its callback.
                    // timeRemaining keeps the value from the last unpaused tick.
                    cancel(); // Detener el temporizador si está en pausa o ha sido cancelado
                }
            }

            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioNombre = ejercicioName;
                    ttsManager.initQueue(ejercicioNombre);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(P9.this, M9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the activities below it in the task that
                // share its affinity, unlike the arrow buttons, which call only finish.
                finishAffinity();
            }
        };
        countDownTimer.start();

        ImageView buttoClose = (ImageView) findViewById(R.id.buttonClose);
        buttoClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Creating DialogCerrarRutina shows the dialog. The countdown is paused alongside
                // it, and the dialog's Cerrar and Continuar buttons only dismiss it, so the user
                // must press play to go on.
                new DialogCerrarRutina(P9.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttoShare = (ImageView) findViewById(R.id.buttonShare);
        buttoShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Shares a plain-text store link through the system chooser, after pausing the
                // countdown.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });
        // Obtener referencia al ImageView
        ImageView play = (ImageView) findViewById(R.id.continuar);

        // Agregar un OnClickListener para detectar las pulsaciones
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String continuar =  getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }

                // Both flags are cleared before the new timer starts, otherwise its first tick
                // would see them and cancel it at once.
                gifImageView.startAnimation();
                isPaused = false; // Resetear el estado de pausa
                isCanceled = false; // Resetear el estado de cancelado
                // Reanudar el temporizador con el tiempo restante
                if (countDownTimer != null) {
                    // Cancelling the previous timer keeps two timers from ticking and writing
                    // timeRemaining at the same time.
                    countDownTimer.cancel();
                }
                // The new timer runs for timeRemaining only, but progress still divides by the
                // full duration. A resume at 20000 ms therefore starts the bar at 50 rather than
                // 100.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Actualizar el progreso del temporizador
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel(); // Detener el temporizador si está en pausa o ha sido cancelado
                        }
                    }

                    // Like the first timer, this one checks the "voz" preference before speaking
                    // and "pito" before the whistle.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioNombre = ejercicioName;
                            ttsManager.initQueue(ejercicioNombre);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(P9.this, M9.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };

                // Iniciar el temporizador
                countDownTimer.start();
            }
        });

        ImageView pausaButton = (ImageView) findViewById(R.id.pausa);
        pausaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sets the flag. The running timer stops itself on its next tick and leaves
                // timeRemaining for play to resume from.
                gifImageView.stopAnimation();
                isPaused = true; // Establecer el estado de pausa
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true; // Establecer el estado de pausa
                // Setting both flags stops the current timer at its next tick before this activity
                // finishes.
                isCanceled = true; // Establecer el estado de cancelado
                if (sharedPref.getBoolean("voz", true)) {
                    String ej0 = ejercicio0Name;
                    // Speaks ejercicio0Name, loaded from R.string.z37, on the way to M8.
                    ttsManager.initQueue(ej0);
                }
                Intent intent = new Intent(P9.this, M8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // A plain finish closes only this activity; the timers' onFinish uses
                // finishAffinity instead.
                finish();
            }
        });
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true; // Establecer el estado de pausa
                isCanceled = true; // Establecer el estado de cancelado
                if (sharedPref.getBoolean("voz", true)) {
                    String ejercicioNombre = ejercicioName;
                    // Speaks this screen's own exercise name before starting M9, as the timers'
                    // onFinish does.
                    ttsManager.initQueue(ejercicioNombre);
                }
                Intent intent = new Intent(P9.this, M9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Iniciar la animación del GIFImageView cuando la actividad se inicie
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Restarts through the play button's listener, so resuming also speaks the continue
            // phrase when voz is on and builds a timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown sets resumeOnStart. A countdown already paused by a button or
        // the dialog stays paused after the user returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelling directly stops the timer now rather than at its next tick.
            countDownTimer.cancel();
        }
        // Detener la animación del GIFImageView cuando la actividad se detenga
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key no longer closes the screen. It opens the exit dialog and pauses instead.
        new DialogCerrarRutina(P9.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Bottom Banner setup
    private void setUpBottomBanner() {
        // DEVICE_ID is registered as a test device on the request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd, and both of its callbacks are empty.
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
        // Forwards the activity lifecycle to the banner. The null check covers findViewById having
        // returned null.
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

    /**
     * All the work happens in the constructor, which builds the dialog and calls show, so callers
     * create an instance only for that effect. As an inner class it can set the outer isCanceled
     * and call the activity's finish.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            // Crear y configurar el diálogo
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background leaves only the layout's own views visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the exercise cancelled so that any timer still alive stops at its next
                    // tick.
                    isCanceled = true;
                    // Realizar la acción cuando se presiona el botón "Salir"
                    finish();
                    // finish only asks for the activity to close, so the start of
                    // Clase6Nivel1Entreno16 that follows still runs. It uses the application
                    // context.
                    Intent intent = new Intent(getApplicationContext(), Clase6Nivel1Entreno16.class);
                    startActivity(intent);
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cerrar el diálogo
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

}
