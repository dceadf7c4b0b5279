/*
 * Runs one timed exercise screen in a chain of exercise screens. onCreate fills in the title, the
 * animated GIF read from assets and the next exercise's name, shows a bottom banner ad unless a
 * subscription flag is stored, wires the buttons and starts a 35-second countdown that ticks every
 * 100 ms. The timers, button handlers and lifecycle callbacks share the isPaused, isCanceled and
 * timeRemaining fields: a pause only sets a flag, the running timer cancels itself on its next
 * tick, and the continue button builds a fresh timer from the time left. When the countdown ends
 * or the next arrow is pressed, the screen speaks a cue, opens P3 and finishes itself; the
 * previous arrow opens P2 instead.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.w;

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

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.C5N3E14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.DialogInfoClases5Nivel3Entreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.p.P2;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n3.Ent14.p.P3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class M2 extends AppCompatActivity {

    /**
     * Hidden when subscribed, otherwise loaded in setUpBottomBanner and driven by onResume,
     * onPause and onDestroy.
     */
    private AdView mBottomBanner;
    /**
     * Default app preferences, read for the "voz" spoken-cue and "pito" whistle switches; both
     * count as on when never set.
     */
    private SharedPreferences sharedPref;
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    /**
     * Separate preferences file holding the subscription booleans, apart from the default
     * preferences in sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Created near the end of onCreate; handlers use it only on clicks, which arrive after
     * onCreate has returned.
     */
    private TTSManager ttsManager = null;
    /**
     * Countdown length in seconds, set to 35 in onCreate; the progress divisor is built from it.
     */
    private int duration;
    private GifImageView gifImageView;

    /**
     * Set by pause, info, share, close and back; a running timer sees it on its next tick and
     * cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving by an arrow or the exit button so no timer keeps ticking afterwards;
     * continue clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecond count written by a live tick, used as the start of the timer built on
     * continue; 0 until the first tick.
     */
    private long timeRemaining = 0;
    /**
     * The timer started last, so continue and onStop can cancel it.
     */
    private CountDownTimer countDownTimer;
    /**
     * Marks that onStop paused a running countdown, so onStart resumes it only then and not after
     * a pause the user chose.
     */
    private boolean resumeOnStart = false;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioName;
    String ejercicioNext;
    String ejercicioVideo;

    /**
     * Mode 0 opens the file private to the app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Keys never written read as false, so a fresh install counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously; its boolean result is dropped.
     */
    public void saveSubscribeItemValueToPref(String key, boolean val) {
        getPreferenceEditObject().putBoolean(key, val).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        // INI INFO
        ImageView buttonInfoClases;
        buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Stops the GIF and sets the pause flag before the dialog opens, so the countdown halts on
        // its next tick and resumes only through the continue button.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClases5Nivel3Entreno14(M2.this);
            }
        });

        // INI DATOS EJERCICIO ACTUAL
        ejercicioName = getResources().getString(R.string.z39);
        ejercicioDesc = getResources().getString(R.string.Desc_z39);
        // A file name inside the app's assets, opened below with getAssets.
        ejercicioGif = "z39.gif";
        ejercicioVideo = "GzjEFH4ioqY";
        ejercicioNext = getResources().getString(R.string.z51);

        // FIN DATOS EJERCICIO ACTUAL

        // INI IMAGEN CIRCULO DE CADA EJERCICIO
        ImageView imageViewCirculo = findViewById(R.id.image);
        imageViewCirculo.setImageResource(R.drawable.clases_05);

        // FIN IMAGEN CIRCULO DE CADA EJERCICIO

        // INI TITULO DEL EJERCICIO
        TextView textViewTitle = findViewById(R.id.titulo);
        textViewTitle.setText(ejercicioName);

        // FIN TITULO DEL EJERCICIO

        // INI GIF DEL EJERCICIO
        gifImageView = findViewById(R.id.gifImageView);
        try {

            // Cargar el GIF desde la carpeta assets
            InputStream inputStream = getAssets().open(ejercicioGif);
            // The whole stream is read into memory because the GIF view takes a byte array; if the
            // asset cannot be read, the view stays empty while the countdown still runs.
            byte[] gifBytes = IOUtils.toByteArray(inputStream);

            // Mostrar el GIF en la vista de imagen
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException e) {

            // Se ignora cualquier error al cargar el GIF
        }

        // Final local copies of the exercise fields for the info listener below.
        final String title;
        final String description;
        final String gifFile;
        final String videoId; // Agregamos el ID del video de YouTube

        title = ejercicioName;
        description = ejercicioDesc;
        gifFile = ejercicioGif;
        videoId = ejercicioVideo; // Asignamos el ID del video de YouTube

        ImageView imageViewInfo = findViewById(R.id.ejer2);
        imageViewInfo.setImageResource(R.drawable.ic_tool_8);

        // FIN GIF DEL EJERCICIO

        final LinearLayout linearLayoutInfo = findViewById(R.id.info);
        // Pauses this screen before opening the detail screen, which is sent the extras "titulo",
        // "desc", "gif" and "video".
        linearLayoutInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(M2.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gifFile);
                intent.putExtra("video", videoId); // Pasamos el ID del video a la Activity
                startActivity(intent);
            }
        });

        // ENTRADA PUBLICIDAD
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("35");
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Any one of the three subscription flags being true hides the banner; only with all three
        // false is an ad requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }

        // FIN PUBLICIDAD

        // INI EVENTOS CLICK BOTONES PAUSA, CERRAR, CONTINUAR. ANTERIOR Y SIGUIENTE
        ImageView buttonContinuar = findViewById(R.id.continuar);
        // Continue cancels the stored timer before creating a new one, so only the new timer keeps
        // ticking.
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.startAnimation();

                // Reanudar el temporizador
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same 100 ms step and progress formula as the first timer, but starting from
                // timeRemaining; progress still divides by the full duration, so 17500 ms left
                // gives 17500 / 350 = 50.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Integer division shows whole seconds, e.g. 34999 ms shows 34.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            // Actualizar el progreso del ProgressBar
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();

                // The spoken cue follows the restart and is skipped when "voz" is off.
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    // Reproducir "Weiter"
                    String sn_weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn_weiter);
                }
            }
        });

        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause does not cancel the timer itself; the next tick, at most 100 ms later,
                // sees isPaused and cancels, keeping the last timeRemaining.
                gifImageView.stopAnimation();

                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String sn_pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }

                isPaused = true;
            }
        });

        ImageView buttonAtrasEjercicio = findViewById(R.id.left);
        buttonAtrasEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags make any running timer cancel on its next tick before this screen is
                // replaced by P2.
                isPaused = true;
                isCanceled = true;

                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String pausa = getResources().getString(R.string.pausa);
                    String nombre_ejercicio = ejercicioName;
                    // The cue joins the pausa string with this exercise's own name.
                    ttsManager.initQueue(pausa + nombre_ejercicio);
                }

                Intent intent3W = new Intent(M2.this, P2.class);
                startActivity(intent3W);
                // Zero animations make the switch to the other screen immediate.
                overridePendingTransition(0, 0);
                // finish removes this screen, so moving between exercises does not pile screens
                // onto the back stack.
                finish();
            }
        });

        ImageView buttonSiguienteEjercicio = findViewById(R.id.right);
        buttonSiguienteEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz) {
                    String pausa = getResources().getString(R.string.pausa);
                    String siguiente_ejercicio = ejercicioNext;
                    // Here the cue names the next exercise, matching the one spoken when the
                    // countdown ends.
                    ttsManager.initQueue(pausa + siguiente_ejercicio);
                }

                Intent intent3W = new Intent(M2.this, P3.class);
                startActivity(intent3W);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(v -> {

            // Shows the leave dialog and pauses the GIF and countdown; the dialog's own buttons do
            // not restart them.
            new DialogCerrarRutina(M2.this);
            gifImageView.stopAnimation();
            isPaused = true;
        });

        // FIN BOTONES

        // INI BOTON COMPARTIR
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Plain-text share through the system chooser; the countdown is paused first, like
                // the other buttons that leave the screen.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        // FIN BOTON COMPARTIR

        // INI TEMPORIZADOR
        progressBar = findViewById(R.id.progressBar);

        // Girar la progressBar 180 grados
        progressBar.setRotation(180);

        // The progress bar was turned 180 degrees just above, which mirrors the direction in which
        // it fills and drains.
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // Initialised with the activity before any tick or click can queue speech.
        ttsManager.init(this);

        // Obtener la duración en segundos
        int durationInSeconds = duration;
        // int multiply: 35 * 1000 = 35000 ms, well inside int range, then widened to long.
        long durationInMilliseconds = durationInSeconds * 1000;

        // Inicialización del temporizador
        countDownTimer = new CountDownTimer(durationInMilliseconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Actualizar el progreso del ProgressBar
                    int progress = (int) (millisUntilFinished / (durationInSeconds * 10));
                    // Divisor is 35 * 10 = 350, so 35000 ms gives 100 and 3500 ms gives 10: the
                    // percentage of the full duration still left.
                    progressBar.setProgress(progress);
                    // Written only while running, so a cancelled timer leaves the value from its
                    // last live tick.
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // Reached only when the timer ran out without being cancelled.
                onCountdownFinish();
            }
        }.start();

        // FIN TEMPORIZADOR
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Starts the GIF on every start, including the first one after onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Replaying the continue click reuses its restart path from timeRemaining, spoken cue
            // included.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is paused here; after a user pause
        // resumeOnStart stays false, so coming back does not resume it.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled at once rather than on the next tick.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Replaces the default back action: nothing is finished; the leave dialog is shown and the
     * countdown paused.
     */
    @Override
    public void onBackPressed() {
        // Show the leave-workout dialog
        new M2.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Its constructor builds and shows the dialog; its handlers write the activity's isCanceled
     * and call the activity's finishAffinity and startActivity.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            // Show the leave-workout dialog
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Back or an outside tap also dismisses it, leaving the countdown paused.
            dialog.setCancelable(true);
            // Transparent window background so only the layout's own drawn shape shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);
            ImageView buttonCerrarDialog = dialog.findViewById(R.id.buttonCerrar);
            Button buttonExit = dialog.findViewById(R.id.buttonSalir);
            Button buttonDialogC = dialog.findViewById(R.id.buttonContinuar);
            buttonCerrarDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // finishAffinity closes this activity and those below it in the task, then
                    // C5N3E14 is opened as the new screen.
                    isCanceled = true;
                    finishAffinity();
                    Intent intent = new Intent(getApplicationContext(), C5N3E14.class);
                    startActivity(intent);
                }
            });

            buttonDialogC.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void onCountdownFinish() {
        // Zeroes the bar, since the last tick can leave a small value above zero.
        progressBar.setProgress(0);

        // Whistle and voice cue are switched separately; each is on when its preference was never
        // set.
        boolean pito = sharedPref.getBoolean("pito", true);
        if (pito) {
            SoundPool.playWhistle(getApplicationContext());
        }

        boolean voz = sharedPref.getBoolean("voz", true);
        if (voz) {
            String pausa = getResources().getString(R.string.pausa);
            String nombre_ejercicio = ejercicioNext;
            ttsManager.initQueue(pausa + nombre_ejercicio);
        }

        // Same destination and transition as the next arrow.
        Intent intent3W = new Intent(M2.this, P3.class);
        startActivity(intent3W);
        overridePendingTransition(0, 0);
        finish();
    }

    // INI PUBLICIDAD
    private void setUpBottomBanner() {
        // Built with the DEVICE_ID constant registered as a test device.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the screen's resume to the banner; the null check covers a banner never
        // assigned.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the banner while the screen is not in the foreground.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the banner when the screen is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    // FIN PUBLICIDAD
}
