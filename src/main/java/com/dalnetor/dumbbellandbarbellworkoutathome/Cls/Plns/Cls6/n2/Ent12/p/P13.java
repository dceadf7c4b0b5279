/*
 * Runs one timed exercise screen of a workout sequence: it shows the exercise title and its
 * animated GIF from assets, and counts down 60 seconds on a circular progress bar and a text
 * counter. When the countdown ends it can whistle and speak the exercise name, then opens M13 and
 * closes this task's activities; the left and right arrows jump to M12 or M13 instead. Pausing and
 * resuming share the isPaused, isCanceled and timeRemaining fields: pausing only raises a flag
 * that the running timer reads on its next tick, and continuing builds a new timer from the saved
 * remaining time. onStop and onStart use the same path so that leaving the app pauses the
 * countdown and returning resumes it. A bottom ad banner is loaded unless a stored subscription
 * flag hides it.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent12.p;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent12.Clase6Nivel2Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent12.DialogInfoClases6Nivel2Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent12.w.M12;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent12.w.M13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class P13 extends AppCompatActivity {
    private GifImageView gifImageView;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Title spoken and shown for this exercise; it is also the text announced when moving on to
     * M13.
     */
    String ejercicioName;
    /**
     * Title of the exercise reached with the left arrow (M12), spoken before that screen opens.
     */
    String ejercicio0Name;
    private int duration;
    private SharedPreferences sharedPref;
    /**
     * Created and initialised in onCreate; every voice message goes through initQueue.
     */
    private TTSManager ttsManager = null;
    private boolean isPaused = false;      // Para controlar si el timer está en pausa
    private boolean isCanceled = false;    // Para controlar si el timer fue cancelado
    private long timeRemaining = 0;        // Para almacenar el tiempo restante
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a countdown that was running, so that onStart resumes
     * it once; a countdown the user paused is not resumed automatically.
     */
    private boolean resumeOnStart = false;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    //=============================== Comprar y/o Suscribir ===============================//
    public static final String PREF_FILE = "MyPrfDB";

    //preference to save subscribed item data
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so only this app reads the subscription flags.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String itemName) {
        // A flag that was never saved reads as false, which shows the ad banner.
        return getPreferenceObject().getBoolean(itemName, false);
    }

    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        // commit() writes synchronously, so the flag is on disk before this call returns.
        getPreferenceEditObject().putBoolean(itemName, value).commit();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);   // poner vertical
        setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The info dialog sets isPaused but nothing here clears it, so the countdown stays
                // stopped until continue is pressed.
                new DialogInfoClases6Nivel2Entreno12(P13.this);
            }
        });
        ejercicio0Name = getResources().getString(R.string.z55);
        ejercicioName = getResources().getString(R.string.z49);
        ejercicioDesc = getResources().getString(R.string.Desc_z49);
        ejercicioGif = "z49.gif";
        ejercicioVideo = "P7nsub4t6AE";
        TextView titu = findViewById(R.id.titulo);
        titu.setText(ejercicioName);

        // Cargar el gif de el ejercicio
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory for the view; if the asset cannot be opened
            // the exception is ignored and the screen runs with no animation.
            byte[] gifBytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejercicioIcono = findViewById(R.id.ejer13);
        ejercicioIcono.setImageResource(R.drawable.ic_ejercicios);
        int filterColor = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
        ejercicioIcono.setColorFilter(filterColor, PorterDuff.Mode.SRC_IN);

        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_06);

        String titulo = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The detail screen gets the same title, description, GIF and video values that
                // this screen uses, as extras.
                Intent i = new Intent(P13.this, DetailActCls.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });
        //Check for Ads
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner is hidden when the monthly flag is true, whatever the other two flags hold;
        // when the monthly flag is false an ad is requested, even if another flag is set.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();       // llamar ad
        }

        // Configuración del texto de pausa
        TextView textoPausa = findViewById(R.id.textPausa);
        textoPausa.setText(R.string.preparate);

        // Obtener SharedPreferences para sonido y voz
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Configuración del tiempo en el Timer circular
        String valorTexto = "60";
        // The countdown length in seconds; totalMillis below becomes 60 × 1000 = 60000 ms.
        duration = Integer.parseInt(valorTexto); // Duración en segundos

        // Configuración de ProgressBar circular
        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180);  // Girar el ProgressBar para que avance en sentido horario

        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        int duracion = duration;

        long totalMillis = (long) duracion * 1000;

        // Ticks every 100 ms. The counter shows whole seconds rounded down, so 59950 ms shows 59.
        countDownTimer = new CountDownTimer(totalMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pause and the arrows only set flags, so this check is where the running timer
                // actually stops, on its next tick, at most about 100 ms later. timeRemaining
                // keeps the last value seen here for continue to restart from.
                if (!isPaused && !isCanceled) {
                    // Actualizar el contador
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The divisor is duration × 10 = 600, so 60000 ms gives 100, 30000 ms gives 50
                    // and the bar empties toward 0.
                    int progressValue = (int) (millisUntilFinished / (duration * 10)); // Asegurar que el progreso vaya disminuyendo
                    progressBar.setProgress(progressValue);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelar el temporizador si se activa la pausa o cancelación
                    cancel();
                }
            }

            public void onFinish() {
                // Silbato y cambio de actividad cuando el tiempo ha terminado
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String tctext = ejercicioName;
                    ttsManager.initQueue(tctext);
                }
                progressBar.setProgress(0);
                Intent i = new Intent(P13.this, M13.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the others in its task, so back from M13
                // does not return to this workout. The arrow buttons use finish() instead, which
                // closes only this screen.
                finishAffinity(); // Cerrar esta actividad y las de su afinidad
            }
        }.start();

        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog shows itself from its constructor, so the unused reference is enough;
                // the countdown pauses on its next tick.
                DialogCerrarRutina dialog2 = new P13.DialogCerrarRutina(P13.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonCompartir = findViewById(R.id.buttonShare);
        buttonCompartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                Intent shareIntent = Intent.createChooser(sendIntent, "Share with");
                startActivity(shareIntent);
            }
        });

        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reanudar la animación y el timer desde donde se dejó
                if (sharedPref.getBoolean("voz", true)) {
                    Resources res = getResources();
                    String cmessage = res.getString(R.string.sn_weiter);
                    ttsManager.initQueue(cmessage);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Reiniciar el CountDownTimer con el tiempo restante
                if (countDownTimer != null) {
                    // Stops the old timer if it has not yet cancelled itself, so that two timers
                    // never update the same views.
                    countDownTimer.cancel();
                }
                // Restarts from the last remaining time saved by a tick. For example, pausing at
                // 23400 ms starts a new 23400 ms countdown, and the bar continues from 23400 / 600
                // = 39.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            // Actualizar el contador
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progressValue = (int) (millisUntilFinished / (duration * 10)); // Asegurar que el progreso vaya disminuyendo
                            progressBar.setProgress(progressValue);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Cancelar el temporizador si se activa la pausa o cancelación
                            cancel();
                        }
                    }

                    // On this resumed path, finishing plays the whistle and speaks the exercise
                    // name under "pito" and "voz", as the first timer does.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String tctext = ejercicioName;
                            ttsManager.initQueue(tctext);
                        }
                        progressBar.setProgress(0);
                        Intent i = new Intent(P13.this, M13.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity(); // Cerrar esta actividad y las de su afinidad
                    }
                }.start();
            }
        });

        // Código para el botón de pausa
        ImageView buttonPausa = findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer is not cancelled here; its next tick sees isPaused and stops it,
                // leaving timeRemaining at the value of the last normal tick.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    Resources res = getResources();
                    String cmessage = res.getString(R.string.sn_pause);
                    ttsManager.initQueue(cmessage);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isCanceled is set as well as isPaused so that the running timer stops at its
                // next tick and does not reach onFinish and open M13 while this screen closes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String tctext = ejercicio0Name;
                    ttsManager.initQueue(tctext);
                }
                Intent i = new Intent(P13.this, M12.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView siguiente = findViewById(R.id.right);
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String tctext = ejercicioName;
                    ttsManager.initQueue(tctext);
                }
                Intent i = new Intent(P13.this, M13.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Returning to the screen restarts the GIF animation and resumes a countdown that onStop
        // paused. One the user paused stays paused until continue is pressed.
        gifImageView.startAnimation();
        // The flag is cleared first so that a single stop leads to a single resume. The click
        // reuses the continue handler, so the "continue" voice message plays here too when voice
        // is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is paused and marked for resuming. This timer is cancelled
        // directly because no further tick may arrive while the activity is stopped.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Asks whether to leave the routine. The dialog is shown as soon as this object is
     * constructed, and the object is kept nowhere else.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            // The close and continue buttons only dismiss the dialog. The countdown stays paused
            // until the screen's continue button is pressed.
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag stops the running timer at its next tick, so it never reaches
                    // onFinish after the routine has been left.
                    isCanceled = true;
                    finish();
                    // Returns to the routine's screen, Clase6Nivel2Entreno12, after this activity
                    // is finished.
                    Intent i2 = new Intent(getApplicationContext(), Clase6Nivel2Entreno12.class);
                    startActivity(i2);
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

    @Override
    public void onBackPressed() {
        // Back opens the exit dialog and does not call super, so the back button alone never
        // closes this screen.
        DialogCerrarRutina dialog2 = new P13.DialogCerrarRutina(P13.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Admob
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Called only when the monthly subscription flag is false. The listener's callbacks do
     * nothing, so a failed or closed ad leaves the banner as it is.
     */
    private void setUpBottomBanner() {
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


    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // Forwards the activity's lifecycle to the banner. onPause, onResume and onDestroy
            // each check for null in the same way.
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
