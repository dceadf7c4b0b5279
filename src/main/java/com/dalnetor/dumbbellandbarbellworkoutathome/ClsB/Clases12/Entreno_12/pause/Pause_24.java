/*
 * Runs a 60-second countdown screen showing an exercise title, an animated GIF read from assets,
 * and a seconds label and progress bar that the timer updates. Two flags, isPaused and isCanceled,
 * are shared by the button handlers, the lifecycle callbacks and the timers; handlers only set
 * them, and a running timer cancels itself on its next onTick once either is set. Resuming builds
 * a new timer from timeRemaining, the value the last tick stored. When the countdown ends, or
 * right is tapped, MainActivity24 opens; left opens MainActivity23, and the close dialog can leave
 * to Clase12ActivityEntreno12. The bottom ad banner is loaded only when the stored monthly
 * subscription flag is not true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.Clase12ActivityEntreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.DialogInfoClase9Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.workouts.MainActivity24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_24 extends AppCompatActivity {

    /**
     * Set by each handler that stops the countdown; onTick reads it and cancels the running timer,
     * so a pause takes effect at the next tick rather than at once. Only the continuar handler
     * sets it back to false.
     */
    private boolean isPaused = false;
    /**
     * Set by left, right and the dialog's salir button when this screen is being left; onStop
     * reads it so that a screen being left is not marked for auto-resume.
     */
    private boolean isCanceled = false;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Private preferences file holding the subscription flags, kept apart from the default
     * preferences that hold the pito and voz switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences sharedPref;
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    private ProgressBar progressBar;
    private TextView textView;
    private int duration;
    /**
     * Milliseconds left as of the last tick; continuar starts its new timer from this value, so it
     * is still 0 if no tick has run yet.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown and consumed once by onStart to resume
     * it.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;


    // metodo para almacenamiento en SharedPreferences
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {

        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();

    }

    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    //Función añadir SharedPreferences
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously on the calling thread and returns whether the write
        // succeeded.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Both names come from the same string resource, so left announces the same name as right
        // and the end of the countdown.
        ejercicio0Name = getResources().getString(R.string.barra_m6_5);
        ejercicioName = getResources().getString(R.string.barra_m6_5);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m6_5);
        ejercicioGif = "barra_m6_5.gif";
        ejercicioVideo = "m0ehlaZL1TM";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        try
        {
            //GIF
            inputStream = getAssets().open(ejercicioGif);
            // The whole GIF is read into memory because the view takes its data as a byte array.
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex)
        {
            // sin GIF se continúa igualmente
        }

        ImageView ejercicios = findViewById(R.id.ejer24);
        ejercicios.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints only the icon's opaque pixels with the red colour, keeping its shape.
        ejercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);
        // Copied into final locals so the anonymous listener below can read them.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
            LinearLayout info = findViewById(R.id.info);
            info.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Pausing before opening the detail screen means onStop will not mark the
                    // countdown for auto-resume, so the user must tap continuar after coming back.
                    gifImageView.stopAnimation();
                    isPaused = true;
                    Intent intent = new Intent(Pause_24.this, DetailActCls.class);
                    intent.putExtra("titulo", titulo2);
                    intent.putExtra("desc", desc);
                    intent.putExtra("gif", gif);
                    intent.putExtra("video", video);
                    startActivity(intent);

                }
            });




        mBottomBanner = findViewById(R.id.av_bottom_banner);

        //GOOGLE ADS
        if (this.getSubscribeItemValueFromPref(SubsActivity.monthlyId) == true) //Si la subscripción está vigente ocultamos la publicidad
        {
            mBottomBanner.setVisibility(View.GONE);

            if (this.getSubscribeItemValueFromPref(SubsActivity.biyearlyId) == true)
            {
                mBottomBanner.setVisibility(View.GONE);

                if (this.getSubscribeItemValueFromPref(SubsActivity.yearlyId) == true)
                {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else
        {
            this.setUpBottomBanner();
        }


        TextView pause = findViewById(R.id.textPausa);
        pause.setText(R.string.preparate);


        // Default preferences hold the pito and voz switches read below; each getBoolean call uses
        // true when the key is absent.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String duration = "60";

        // Countdown length in seconds; the start time and the progress divisor below are both
        // derived from it.
        this.duration = Integer.parseInt(duration);

        //Progressbar
        progressBar = findViewById(R.id.progressBar);
        // Rotated half a turn so the bar drains from the opposite side as the progress value
        // falls.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        //Voz
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 * 1000 = 60000 ms; the int product is widened to long.
        long time = this.duration * 1000;

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                gifImageView.stopAnimation();
                isPaused = true;

                // The countdown is paused before the dialog is created and resumes only through
                // continuar.
                new DialogInfoClase9Entreno4(Pause_24.this);

            }
        });

        //nuevo countdown
       countDownTimer = new CountDownTimer(time, 100)
        {
            @Override
            public void onTick(long millisUntilFinished)
            {
                if (!isPaused)
                {
                    // isCanceled is only checked while not paused; left and right set both flags,
                    // so either branch cancels.
                    if (isCanceled)
                    {
                        cancel();
                    } else
                    {


                        // Integer division shows whole seconds, e.g. 59999 ms shows 59.
                        textView.setText(String.valueOf(millisUntilFinished / 1000));

                        // Divisor duration*10 = 600 maps remaining ms onto 0 to 100: 60000/600 =
                        // 100, 30000/600 = 50, 599/600 = 0.
                        int progress = (int) (millisUntilFinished / (Pause_24.this.duration * 10));

                        progressBar.setProgress(progress);

                        // Saved on every tick so a later resume continues from here.
                        timeRemaining = millisUntilFinished;

                    }
                } else
                {
                    cancel();
                }
            }

            @Override
            public void onFinish()
            {
                if (sharedPref.getBoolean("pito", true))
                {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true))
                {
                    String sounds = ejercicioName;
                    ttsManager.initQueue(sounds);
                }
                progressBar.setProgress(0);

                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so back from the next screen does not return here.
                Intent intent = new Intent(Pause_24.this, MainActivity24.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        };

        countDownTimer.start();


        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                //Dialogo cerrar rutina
                DialogCerrarRutina cuadro = new DialogCerrarRutina(Pause_24.this);
                gifImageView.stopAnimation();
                // Keeps the countdown stopped while the close dialog is shown; its cerrar and
                // continuar buttons only dismiss it and leave the pause in place.
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                // The countdown was paused above and stays paused until continuar is tapped.
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        //Si le dan en OK
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {

                if (sharedPref.getBoolean("voz", true))
                {
                    String sounds = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sounds);
                }

                gifImageView.startAnimation();
                // Clearing both flags before the new timer starts lets its first tick run instead
                // of cancelling it.
                isPaused = false;
                isCanceled = false;
                // Resuming cancels the old timer and builds a fresh one from the remaining ms
                // instead of restarting it.
                long time = timeRemaining;

                //nuevo countdown con el tiempo restante
                if (countDownTimer != null) {
                    // Cancelling the previous timer stops two timers from updating the same views
                    // when continuar is tapped while one is still running.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(time, 100)
                {
                    @Override
                    public void onTick(long millisUntilFinished)
                    {
                        if (!isPaused)
                        {
                            if (isCanceled)
                            {
                                cancel();
                            } else
                            {


                                textView.setText(String.valueOf(millisUntilFinished / 1000));

                                int progress = (int) (millisUntilFinished / (Pause_24.this.duration * 10));

                                progressBar.setProgress(progress);

                                timeRemaining = millisUntilFinished;

                            }
                        } else
                        {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish()
                    {

                        if (sharedPref.getBoolean("pito", true))
                        {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true))
                        {
                            String sounds = ejercicioName;
                            ttsManager.initQueue(sounds);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_24.this, MainActivity24.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                };
                countDownTimer.start();

            }
        });

        //Si le dan en PAUSE
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                gifImageView.stopAnimation();
                isPaused = true;

                // Besides the spoken phrase, pausing only sets the flag; the timer stops at its
                // next tick.
                if (sharedPref.getBoolean("voz", true))
                {
                    String sounds = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sounds);
                }
            }
        });


        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Both flags are set so the running timer cancels on its next tick and onStop will
                // not schedule an auto-resume.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true))
                {
                    String sounds = ejercicio0Name;
                    ttsManager.initQueue(sounds);
                }

                Intent intent = new Intent(Pause_24.this, MainActivity23.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish() closes only this screen, unlike the finishAffinity call in onFinish.
                finish();
            }
        });


        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true))
                {
                    String sounds = ejercicioName;
                    ttsManager.initQueue(sounds);
                }

                // Skips the rest of the countdown and opens the same screen the timer opens on
                // finishing.
                Intent intent = new Intent(Pause_24.this, MainActivity24.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }


    //Cuadro de Dialogo Cerrar Rutina
    private class DialogCerrarRutina
    {

        private DialogCerrarRutina(final Context context)
        {
            // The dialog is built and shown entirely inside this constructor, so callers only need
            // to construct it.
            final Dialog dialog = new Dialog(context);
            //Desactivamos el título del dialog
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // Pédimos que el diálogo se pueda o no cancelar al pedir hacia atrás o clic fuera del dialog
            dialog.setCancelable(true);
            // A transparent window background leaves only the layout's own drawn content visible
            // around the dialog.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            //Le asignamos un layout
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            //Instanciamos los objetos para hacer funcionar el botón
            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar);
            Button salir = dialog.findViewById(R.id.buttonSalir);
            Button continuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Dismissing leaves isPaused true, so the countdown stays stopped until
                    // continuar is tapped.
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Setting isCanceled before finish() means onStop will not mark this screen
                    // for resume; Clase12ActivityEntreno12 is then started.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno12.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // As with cerrar, the pause stays in effect after dismissing.
                    dialog.dismiss();
                }
            });

            //Mostramos el dialog
            dialog.show();
        }

    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Starts the GIF each time the screen becomes visible, including the first time, right
        // after onCreate has already started it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulating a tap reuses the continuar handler, which rebuilds the timer from
            // timeRemaining and also speaks the resume phrase when voz is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Only a countdown that was running is auto-resumed; one the user had paused stays paused
        // when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // countDownTimer is already assigned here because onCreate creates it before the
            // activity can stop.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed()
    {
        // Back shows the close dialog and does not call super, so the back key alone never leaves
        // this screen.
        DialogCerrarRutina cuadro = new DialogCerrarRutina(Pause_24.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //GOOGLE ADS banner
    private void setUpBottomBanner()
    {
        // Solicitud de publicidad con el dispositivo de prueba registrado
        final AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // The request marks the listed device as a test device for ad requests.
        mBottomBanner.loadAd(adRequest);

        mBottomBanner.setAdListener(new AdListener()
        {

            @Override
            public void onAdLoaded()
            {
            }

            @Override
            public void onAdClosed()
            {
            }
        });
    }

    //GOOGLE ADS Reanudar
    @Override
    public void onResume()
    {
        super.onResume();
        // A banner hidden with GONE is still non-null and still receives these lifecycle calls.
        if (mBottomBanner != null)
        {
            mBottomBanner.resume();
        }
    }

    //GOOGLE ADS Pausa
    @Override
    public void onPause()
    {
        super.onPause();
        if (mBottomBanner != null)
        {
            mBottomBanner.pause();
        }
    }

    //GOOGLE ADS Destruir
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (mBottomBanner != null)
        {
            // Releases the ad view's resources once the activity is being destroyed.
            mBottomBanner.destroy();
        }
    }

}
