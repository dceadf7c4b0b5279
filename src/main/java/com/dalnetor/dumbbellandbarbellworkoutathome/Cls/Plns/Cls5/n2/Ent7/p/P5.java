/*
 * Runs one timed exercise screen. It shows the exercise title and a GIF read from assets, then
 * counts down 35 seconds with a seconds label and an inverted progress bar. At zero it can whistle
 * and queue the exercise name to TTSManager, then starts M5 and closes the task's activity stack.
 * Every interruption sets isPaused, and leaving also sets isCanceled; the running timer cancels
 * itself on its next tick when it sees either flag, so timeRemaining keeps the last ticked value.
 * Resuming, by the continue button or automatically in onStart after onStop stopped a running
 * timer, builds a new timer from timeRemaining.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent7.p;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent7.C5N2E7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent7.DialogInfoClases5Nivel2Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent7.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls5.n2.Ent7.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P5 extends AppCompatActivity {
    /**
     * ejercicio0Name is spoken when going back to M4; ejercicioName is the title and the text
     * spoken on finish or skip; the description, GIF asset name and video id are passed to
     * DetailActCls.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private TextView textView;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private int duration;
    ImageView ejer8, ejer9, ejer10, ejer11, ejer12, ejer13, ejer14, ejer15;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    /**
     * Private preferences file holding one boolean per subscription id.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private TTSManager ttsManager = null;
    //Variables para el pausado
    private boolean isPaused = false;
    /**
     * Set when leaving through left, right or the dialog's exit button. Like isPaused, it stops
     * the timer at its next tick, and it keeps onStop from scheduling an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while not paused or canceled; continuar starts
     * its new timer from this, and it stays 0 until such a tick runs.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, so the next onStart resumes it
     * once.
     */
    private boolean resumeOnStart = false;

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE; both getters open the same file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    //Metodo para comprobar si la suscripcion esta activada o desactivada
    public boolean getSubscribeItemValueFromPref(String subscribeItemID) {
        // Ids never saved read as false, so an unknown subscription counts as inactive.
        return getPreferenceObject().getBoolean(subscribeItemID, false);
    }

    //Guardar el estado de la suscripcion
    public void saveSubscribeItemValueToPref(String subscribeItemID, boolean valueToSet) {
        // commit writes synchronously; its boolean result is ignored.
        getPreferenceEditObject().putBoolean(subscribeItemID, valueToSet).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        //Mantener posicion vertical todo el tiempo
        P5.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        P5.this.setContentView(R.layout.activity_clase_ejercicio);

        ImageView buttonInstruction = findViewById(R.id.buttonInfoClases);

        buttonInstruction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops the animation and flags the pause while the info dialog is open; the
                // countdown continues only through continuar.
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases5Nivel2Entreno7 dialogInfoClases5Nivel2Entreno7 = new DialogInfoClases5Nivel2Entreno7((P5.this));
            }
        });

        // Clase
        ejercicio0Name = getResources().getString(R.string.z38);
        ejercicioName = getResources().getString(R.string.z39);
        ejercicioDesc = getResources().getString(R.string.Desc_z39);
        // Asset name read below into the GifImageView and also passed to DetailActCls.
        ejercicioGif = "z39.gif";
        ejercicioVideo = "GzjEFH4ioqY";

        //Ocultar iconos
        ejer11 = findViewById(R.id.ejer11);
        ejer11.setVisibility(View.GONE);
        ejer12 = findViewById(R.id.ejer12);
        ejer12.setVisibility(View.GONE);
        ejer13 = findViewById(R.id.ejer13);
        ejer13.setVisibility(View.GONE);
        ejer14 = findViewById(R.id.ejer14);
        ejer14.setVisibility(View.GONE);
        ejer15 = findViewById(R.id.ejer15);
        ejer15.setVisibility(View.GONE);

        // Nombre ejercicio
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //Cargar el gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        try {
            // The whole asset is read into a byte array before setBytes and startAnimation.
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch(IOException ex) {

        }

        //-----BARRA IMAGENES-----
        //Icon Ejercicios
        ImageView ejer5 = findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints the icon's opaque pixels with colorRojo while keeping its shape.
        ejer5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //-----IMAGEN-----
        //Imagen junto a descripcion
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_05);

//BOTON VER DESCRIPCION==============================================================================
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Pauses before opening DetailActCls. Because isPaused is already true when onStop
                // runs, no automatic resume is scheduled, and the user resumes with continuar
                // after returning.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(P5.this,DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });
//----------Subscripcion---------------------------------------------------------------------------

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is true. With that flag false, ads are
        // set up whatever the biyearly and yearly flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Do Code here if subscibe is active on monthly plan
            //Establecemos el banner de Admob a invisible
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                //plan de compra ya suscrito no muestra anuncios
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            // Do Code here if subscibe is not active on monthly plan
            setUpBottomBanner();
        }

        //Textos pausa
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //Sonido boton con botones normales
        sharedPref = PreferenceManager.getDefaultSharedPreferences(P5.this);

        //-----INICIALIZACION DE TIEMPOS-----
        //Tiempos
        duration = Integer.parseInt("35");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        //Invertir progresbar
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        //Iniciar texto a voz
        ttsManager = new TTSManager();
        ttsManager.init(P5.this);
        // 35 * 1000 = 35000 ms; the int product is widened to long.
        long millisInFuture = duration * 1000;
        // Built with a 100 ms interval. Seconds shown come from integer division, so 34999 ms
        // displays 34.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            public void onTick(long millisUntilFinished) {
                // Once paused or canceled, the timer cancels itself instead of drawing, leaving
                // timeRemaining at the last drawn value.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divides by duration*10 = 350, so 35000 ms gives 100 and 17500 ms gives 50:
                    // the percentage of the full duration left. Resumed timers use the same full
                    // duration, so the bar continues where it stopped.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
                else
                    cancel();
            }

            // Plays the whistle and queues the name only when their settings are on, then opens M5
            // with no transition animation. finishAffinity closes this activity and those below it
            // in the task.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(P5.this, M5.class);
                startActivity(intent);
                P5.this.overridePendingTransition(0,0);
                P5.this.finishAffinity();
            }
        }.start();
//======================================================================================================================
//BOTON CERRAR==========================================================================================================
        ImageView buttonClose = findViewById(R.id.buttonClose);

        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog builds and shows itself in its constructor; the reference is not used
                // afterwards.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina((P5.this));
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
//BOTON COMPARTIR======================================================================================================
        ImageView buttonShare = findViewById(R.id.buttonShare);

        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses first, then offers a plain-text share through the system chooser.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });
//---------------------------------------------------------------------------------------
//botón para reanudar el countdown después de una pausa
        ImageView reanudar = findViewById(R.id.continuar);
        reanudar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The resume cue is spoken only when voice is enabled.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Starts from the last ticked remaining time. Pressing continuar while the
                // countdown still runs restarts it from the current value.
                long millisInFuture = timeRemaining;
                // Any previous timer is cancelled before the new one replaces it in
                // countDownTimer.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same percentage formula as the first timer, always relative to the
                            // full 35 seconds.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // As in the first timer's finish, the whistle and the name follow "pito"
                        // and "voz".
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        // Same end of exercise as the first timer: M5 is started and the task's
                        // activities are closed.
                        Intent intent = new Intent(P5.this, M5.class);
                        startActivity(intent);

                        P5.this.overridePendingTransition(0,0);
                        P5.this.finishAffinity();
                    }
                }.start();
            }
        });

//--------------Botón para parar-------------------
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only flags the pause; the timer notices on its next tick and cancels itself.
                gifImageView.stopAnimation();
                isPaused=true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });
//BOTON ANTERIOR==============================================================================
        ImageView left = findViewById(R.id.left);

        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags make the running timer cancel itself at its next tick instead of
                // continuing after this activity is left.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                //Vuelve a la actividad anterior
                Intent intent = new Intent(P5.this, M4.class);
                startActivity(intent);
                P5.this.overridePendingTransition(0,0);
                // finish, unlike finishAffinity at the end of the countdown, leaves the task's
                // earlier activities in place.
                P5.this.finish();
            }
        });
        //BOTON SIGUIENTE==============================================================================
        ImageView right = findViewById(R.id.right);

        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                // Skipping forward speaks the current exercise's name, the same cue as when the
                // countdown ends.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                //Empieza siguiente actividad
                Intent intent = new Intent(P5.this, M5.class);
                startActivity(intent);
                P5.this.overridePendingTransition(0,0);
                P5.this.finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, including the first one right after onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continuar click so the voice cue and timer rebuild are the same
            // as a manual resume.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was running is marked for automatic resume. One the user already
        // paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once rather than waiting for the next tick to see isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //No se puede ir hacia atrás sin pulsar los botones para cerrar y compartir
    @Override
    public void onBackPressed() {
        // Back never leaves directly; it opens the close dialog and pauses the workout.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina((P5.this));
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //GOOGLE ADS ====================================================================================

    private void setUpBottomBanner() {
        // The request marks DEVICE_ID as a test device for the Mobile Ads SDK.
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
    //--------------FIN GOOGLE ADS----------------

    @Override
    public void onResume() {
        super.onResume();
        // The banner is resumed, paused and destroyed with the activity, even when a subscription
        // hid it and no ad was loaded.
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
     * Builds and shows the exit confirmation from its constructor, using the outer activity's
     * flags and navigation.
     */
    private class DialogCerrarRutina
    {
        private DialogCerrarRutina(Context context)
        {
            // dialog
            final Dialog dialogCerrarRutina = new Dialog(context);
            dialogCerrarRutina.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // Cancelable, so tapping outside dismisses it. As with seguir, the workout then stays
            // paused until continuar.
            dialogCerrarRutina.setCancelable(true);
            // The transparent window background lets the layout's own shape show.
            dialogCerrarRutina.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogCerrarRutina.setContentView(R.layout.dialog_cerrar_rutina);

            ImageView buttonCerrarDialogCerrar = (ImageView) dialogCerrarRutina.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialogCerrarRutina.findViewById(R.id.buttonSalir);
            Button seguir = (Button) dialogCerrarRutina.findViewById(R.id.buttonContinuar);
            // buttons
            buttonCerrarDialogCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogCerrarRutina.dismiss();
                }
            });
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled stops the timer at its next tick. This activity is finished, then
                    // C5N2E7 is started from the application context.
                    isCanceled = true;
                    P5.this.finish();
                    Intent intent = new Intent(getApplicationContext(), C5N2E7.class);
                    startActivity(intent);
                }
            });
            seguir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing does not resume; the countdown stays paused until continuar.
                    dialogCerrarRutina.dismiss();
                }
            });
            dialogCerrarRutina.show();
        }
    }

}
