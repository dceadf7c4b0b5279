/*
 * Runs one timed exercise screen of a workout sequence: it shows the exercise title and its
 * animated GIF from assets, then counts down 40 seconds on a text label and a progress bar. When
 * the countdown ends, it whistles and speaks the exercise name if the default preferences allow,
 * then opens M9 and finishes the whole task affinity. The pause, info, detail, share, close and
 * back actions only set isPaused, which makes the running timer cancel itself on its next tick.
 * The continue icon builds a fresh timer from timeRemaining. onStop and onStart use resumeOnStart
 * and a click on that icon to pause and resume a running countdown across visibility changes.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent17.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent17.Clase6Nivel2Entreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent17.DialogInfoClases6Nivel2Entreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent17.w.M8;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls6.n2.Ent17.w.M9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P9 extends AppCompatActivity {
    /**
     * Test device id passed to addTestDevice on each ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;
    ImageView ejer8,ejer9,ejer10;
    ImageView ejer11,ejer12,ejer13,ejer14,ejer15;
    /**
     * Created and initialised in onCreate before any handler can queue speech, so initQueue calls
     * never see null.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by pause, info, detail, close, share, back and onStop; cleared only by the continue
     * handler, which is the single place a timer is restarted.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving via the arrows or the exit button; onStop then leaves resumeOnStart false,
     * so leaving the screen this way is never resumed.
     */
    private boolean isCanceled = false;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; it sets the first timer's total and also scales the progress
     * bar value in every onTick.
     */
    private int duration;
    /**
     * Last millisUntilFinished seen by a running tick, shared by every timer instance so a resumed
     * timer continues where the previous one stopped.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Private file holding the subscription flags; the sound and voice switches come from the
     * default preferences in sharedPref instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private GifImageView gifImageView;
    String ejercicioName, ejercicioDesc, ejercicioGif,ejercicioVideo,ejercicio0Name;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the flags.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    // subscription
    public boolean getSubscribeItemValueFromPref(String keyFlag) {
        // A missing key reads as false, so a device with no stored purchase falls through to the
        // ad banner.
        return getPreferenceObject().getBoolean(keyFlag, false);
    }

    public void saveSubscribeItemValueToPref(String keyFlag, boolean value) {
        // commit writes synchronously and returns only after the value is stored.
        getPreferenceEditObject().putBoolean(keyFlag, value).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //pantalla vertical
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio);

        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stopping the GIF and setting isPaused stops the countdown while the info dialog
                // is open; nothing here resumes it, so the user must tap continue.
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClases6Nivel2Entreno17(P9.this);
            }
        });

        //  SERIES DE ICONOS
        //*************************************************************
        ejercicio0Name = getResources().getString(R.string.z37);
        // Title, description, asset file name and video value for the current exercise, reused by
        // the title label, the detail screen and the spoken announcements.
        ejercicioName = getResources().getString(R.string.z89);
        ejercicioDesc = getResources().getString(R.string.Desc_z89);
        ejercicioGif = "z89.gif";
        ejercicioVideo = "io7QFa_4zgk";

        //OCULTAR LAS APIRIDAS ASOCIADAS
        ejer11 = findViewById(R.id.ejer11);ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);ejer15.setVisibility(View.GONE);

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Cargar y establecer el GIF desde la carpeta assets
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // Abrir el archivo GIF desde los activos
        InputStream inputStream = null;
        try {
            // The whole GIF asset is read into memory before setBytes; on an IOException the view
            // gets no bytes and the rest of onCreate still runs.
            inputStream = getAssets().open(ejercicioGif);
            // Convertir InputStream a bytes
            byte[] gifBytes = IOUtils.toByteArray(inputStream);
            // Establecer los bytes en el GifImageView
            gifImageView.setBytes(gifBytes);
            // Iniciar la animación
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        //EJERCIDIO ACTUAL
        ImageView ej = findViewById(R.id.ejer9);
        // Tints the ejer9 icon red with SRC_IN so that the whole icon takes the colour.
        ej.setImageResource(R.drawable.ic_ejercicios);
        ej.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //IMAGEN DE FONDO
        ImageView imagen = findViewById(R.id.image);
        int resID = R.drawable.clases_06;
        imagen.setImageResource(resID);

        LinearLayout informacion = findViewById(R.id.info);
         // Local copies captured by the click listener below, holding the values set just above.
         String titu = ejercicioName;
         String descsd = ejercicioDesc;
         String gifsd = ejercicioGif;
         String videosd = ejercicioVideo;
        informacion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                //pausa el temporizador
                isPaused = true;

                //inicia la actividad con parametros especificos
                Intent intent = new Intent(P9.this, DetailActCls.class);
                // The extra keys must match what DetailActCls reads; the timer stays paused after
                // returning until continue is tapped.
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", descsd);
                intent.putExtra("gif", gifsd);  // Pasa el nombre del archivo GIF como extra
                intent.putExtra("video", videosd);  // Pasa el video como extra
                startActivity(intent);
            }
        });
        //FIN SERIES DE ICONOS
        //*************************************************************
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // IF THE MONTHLY ITEM IS PURCHASED THEN REMOVE THE ADS
        boolean isMonthlyBought = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        // Only the monthly flag decides the banner: when it is false the ad is loaded, and the
        // biyearly and yearly checks run only inside the monthly branch, where each one hides the
        // banner again.
        if (isMonthlyBought) {
            mBottomBanner.setVisibility(View.GONE);
            boolean isGetlyBought = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (isGetlyBought) {
                mBottomBanner.setVisibility(View.GONE);
                boolean isYearlyBought = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (isYearlyBought) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        // Shows the prepare label.
        textPausa.setText(R.string.preparate);

        //SONIDO PITO
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Obtiene la duración
        duration = Integer.parseInt("40");

        //BARRA DE PROGRESO MAS TIEMPO DE CADA CELDA
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so it empties from the opposite side as the value
        // drops.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Inicializa el administrador de texto a voz
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Inicializa y inicia el temporizador
        countDownTimer = new CountDownTimer(duration * 1000L, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division shows whole seconds left, so 39 950 ms shows as 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration * 10 turns milliseconds into a 0–100 value: 40 000 / 400 = 100 at
                    // the start, 20 000 / 400 = 50 halfway, and 0 at the end.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Guardar el tiempo restante
                } else {
                    // Pause is cooperative: the flags are only checked here, so the timer stops on
                    // the first tick after isPaused or isCanceled becomes true, and timeRemaining
                    // keeps the last running value.
                    cancel(); // Cancelar el temporizador si está en pausa o cancelado
                }
            }

            @Override
            public void onFinish() {

                //SI EN SETTINGS = SONIDO ACTIVO = PITAR
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                //SI EN SETTINGS = VOZ ACTIVA = ENUNCIAR EL EJERCICIO
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = ejercicioName;
                    ttsManager.initQueue(textToSpeak);
                }
                progressBar.setProgress(0);

                // finishAffinity closes this activity and the others in its affinity below it, so
                // back from M9 does not return into the sequence.
                Intent intent = new Intent(P9.this, M9.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finishAffinity();
            }
        }.start();

        //ICONO CERRAR
        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog shows itself from its constructor, so the unused local only triggers
                // it; the countdown is paused while it is open.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P9.this);
                gifImageView.stopAnimation();
                //pausa el temporizador
                isPaused = true;
            }
        });

        //ICONO COMPARTIR
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //pausa la animación al comenzar COMPARTIR
                gifImageView.stopAnimation();

                //pausa el temporizador
                isPaused = true;

                // The chooser lets the user pick the app that shares the store link; the timer
                // stays paused afterwards.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";// body of message for sharing
                intent.putExtra(Intent.EXTRA_TEXT,shareBody);
                startActivity(intent.createChooser(intent,"Share with"));
            }
        });

        //ICONO CONTINUAR
        ImageView reanudar = findViewById(R.id.continuar);
        reanudar.setOnClickListener(new View.OnClickListener() {
            //RESUME CONTINUAR
            @Override
            public void onClick(View view) {
                //SI EN SETTINGS = VOZ ACTIVA = ENUNCIAR
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the resume phrase before restarting, when voice is enabled.
                    String resu = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(resu);
                }
                gifImageView.startAnimation();

                //EN LOS SIGUIENTES CONTROLA MUY BIEN QUE LOS ISPAUSE SEAN IGUAL A false
                // Inicializa y reinicia el temporizador desde el tiempo restante
                isPaused = false;
                isCanceled = false;
                if (countDownTimer != null) {
                    // Cancels the previous instance so that two timers never tick and overwrite
                    // timeRemaining at the same time.
                    countDownTimer.cancel();
                }
                // Starts from timeRemaining, not duration: after a pause at 25 300 ms the new
                // timer runs from 25 300 ms, and progress is still scaled by the full duration so
                // the bar resumes at 63.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Guardar el tiempo restante
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same end-of-exercise steps as the first timer: whistle, announce, clear
                        // the bar, then open M9 and close the affinity.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String textToSpeak = ejercicioName;
                            ttsManager.initQueue(textToSpeak);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(P9.this, M9.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();


            }
        });

        //ICONO PAUSA
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //pausa la animación
                gifImageView.stopAnimation();

                //pausa el temporizador
                isPaused = true;

                //SI EN SETTINGS = VOZ ACTIVA = ENUNCIAR
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeak);
                }

            }
        });

        //ICONOS DE CAMBIO DE CELDA
        ImageView izquierda = findViewById(R.id.left);
        //IZQUIERDA - CELDA ANTERIOR
        izquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //detiene el temporizador
                isPaused = true;
                // isCanceled as well as isPaused makes onStop skip resumeOnStart, so this screen
                // won't try to restart while it is finishing.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Announces ejercicio0Name, the exercise of the previous screen M8, not this
                    // one.
                    String textToSpeak = ejercicio0Name;
                    ttsManager.initQueue(textToSpeak);
                }
                Intent intent = new Intent(P9.this, M8.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish, not finishAffinity, so only this activity closes when moving between
                // neighbouring screens.
                finish();
            }
        });

        ImageView derecha = findViewById(R.id.right);
        //DERECHA - CELDA SIGUIENTE
        derecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //detiene el temporizador
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Announces ejercicioName because M9, the next screen, is opened with the name
                    // held here.
                    String textToSpeak = ejercicioName;
                    ttsManager.initQueue(textToSpeak);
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
        // The GIF restarts on every start, while the countdown resumes only if onStop stopped one
        // that was running.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, which rebuilds the timer from timeRemaining and clears
            // both flags.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown that was already paused or canceled is left alone, so returning to the
        // screen keeps the user's pause.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Confirmation dialog built and shown entirely in its constructor; the caller pauses the
     * countdown around it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // The transparent window background leaves only the custom layout's own shape visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closing the dialog leaves the timer paused; the user resumes with the
                    // continue icon.
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled keeps the timer from ticking again, and onStop won't schedule a
                    // resume, before the routine's main screen opens.
                    isCanceled = true;
                    // Volver a la actividad principal
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase6Nivel2Entreno17.class));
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

    @Override
    public void onBackPressed() {
        // Back opens the exit confirmation and pauses instead of leaving right away.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P9.this);
        gifImageView.stopAnimation();
        //pausa el temporizador
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // Called only when the monthly subscription flag is false; each request carries the test
        // device id.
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


    @Override public void onResume() {
        super.onResume();
        // The banner is forwarded the activity's lifecycle events; the null check covers a call
        // before onCreate has set it.
        if(mBottomBanner !=null) {
            mBottomBanner.resume();}
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mBottomBanner !=null) {
            mBottomBanner.pause();}
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mBottomBanner !=null) {
            mBottomBanner.destroy();}
    }

}
