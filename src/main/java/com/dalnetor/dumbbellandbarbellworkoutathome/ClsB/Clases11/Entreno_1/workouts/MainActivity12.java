/*
 * Runs one timed exercise screen in a workout sequence: it shows the exercise's title and an
 * animated GIF from the app assets, then counts down 35 seconds with a 100 ms tick that updates a
 * seconds label and a progress bar. Two shared flags, isPaused and isCanceled, are how the
 * buttons, dialogs and lifecycle callbacks stop the running timer, and timeRemaining lets the
 * continue button restart it from where it stopped. When the countdown ends, or the user skips,
 * the screen optionally whistles and speaks, opens the matching pause screen and finishes itself.
 * A bottom ad banner is loaded unless a stored subscription flag hides it.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.workouts;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.Clase11ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.DialogInfoClase9Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.pause.Pause_12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.pause.Pause_13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class MainActivity12 extends AppCompatActivity {

    /**
     * Exercise length in seconds; the tick code divides by duration * 10 to turn remaining
     * milliseconds into a 0–100 progress value.
     */
    private int duration;
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioNext;
    private TTSManager ttsManager = null;
    /**
     * Every tick reads isPaused and isCanceled, so setting either one from a listener stops the
     * timer on its next tick rather than at once.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran; the continue button starts its new timer
     * from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart can resume it; a timer the user
     * paused stays paused after the app returns.
     */
    private boolean resumeOnStart = false;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is private mode, so this file is readable only by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Subscription flags are stored as booleans keyed by product id, and a missing key reads as
     * false, meaning not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String id) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(id, false);
    }

    /**
     * commit writes the value synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String id, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(id, value);
        editor.commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);
        ejercicioName = getResources().getString(R.string.barra_m3_9);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_9);
        ejercicioGif = "barra_m3_9.gif";
        ejercicioVideo = "zQdnfZpEVho";
        ejercicioNext = getResources().getString(R.string.man_m3_21);

        //IMAGEN DE CLASE
        ImageView imagenClase = findViewById(R.id.image);
        imagenClase.setImageResource(R.drawable.clases_b_09);
        //TITULO DE CLASE
        TextView tituloClase = findViewById(R.id.titulo);
        tituloClase.setText(ejercicioName);
        //PONER GIF
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be read, the catch leaves the GIF view empty and the rest of the
        // screen still works.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
            // sin GIF si no se puede leer el archivo
        }

        // These local copies are the values the info listener captures when it passes the exercise
        // to the detail screen.
        String titulo = ejercicioName;
        String desc = ejercicioDesc;
        String gif = ejercicioGif;
        String video = ejercicioVideo;
        ImageView imageView = findViewById(R.id.ejer12);
        imageView.setImageResource(R.drawable.ic_tool_8);
        LinearLayout layout_info = findViewById(R.id.info);
        layout_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the detail screen pauses the workout; since isPaused is then true,
                // onStop will not mark the timer for automatic resume, so the user must press
                // continue on return.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(MainActivity12.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        // PREFERENCIAS
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 35 seconds per exercise; the first timer below runs for 35 * 1000 = 35000 ms.
        duration = Integer.parseInt("35");

        //BOTON VENTANA INFORMACION
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno3(MainActivity12.this);

            }
        });


        //BORRA PUBLICIDAD DE ACUERDO A SI SE COMPRO EL PRODUCTO
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden whenever the monthly flag is set; the biyearly and yearly checks
        // run only inside that branch, so with the monthly flag unset the ad is loaded whatever
        // they hold.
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


        //BOTON CONTINUAR
        ImageView button_continuar = findViewById(R.id.continuar);
        button_continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resuming clears both flags first, otherwise the new timer would cancel itself on
                // its first tick.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long timeRemainingAtStart = timeRemaining;

                // Cancelling the old timer before replacing it keeps two timers from ticking and
                // writing timeRemaining at the same time.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timeRemainingAtStart, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Each tick checks the flags and the timer stops itself within about 100
                        // ms of a pause or a move away.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Update UI with time left
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Update progress bar progress
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Guardar tiempo restante
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {
                        onCountdownFinish();
                    }
                }.start();
                // Voice prompts are on unless the user turned off the "voz" preference; the same
                // check guards every spoken line below.
                if (sharedPref.getBoolean("voz", true)) {
                    String inicio = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(inicio);
                }
            }
        });

        //BOTON PAUSA
        ImageView button_pausa = findViewById(R.id.pausa);
        button_pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing stops only the animation and sets the flag; the timer cancels itself on
                // its next tick and keeps timeRemaining for the continue button.
                gifImageView.stopAnimation();
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
                isPaused = true;
            }
        });

        //BOTON ANTERIOR
        ImageView button_left = findViewById(R.id.left);
        button_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the timer so that it cannot reach onFinish and open a
                // second screen after this one has left.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String frase = getResources().getString(R.string.pausa);
                    String ejercicioNow = ejercicioName;
                    String texto = frase + ejercicioNow;
                    ttsManager.initQueue(texto);
                }
                // The previous button leads to Pause_12, and the speech uses the current exercise
                // name, while the next button and the natural finish both lead to Pause_13.
                Intent intent = new Intent(MainActivity12.this, Pause_12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        //BOTON SIGUIENTE
        ImageView button_right = findViewById(R.id.right);
        // Skipping forward does the same as the timer running out, except that no whistle plays.
        button_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String frase = getResources().getString(R.string.pausa);
                    String ejercicioNext_ = ejercicioNext;
                    String texto = frase + ejercicioNext_;
                    ttsManager.initQueue(texto);
                }
                Intent intent = new Intent(MainActivity12.this, Pause_13.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //BOTON CERRAR PROGRAMA
        ImageView button_close = findViewById(R.id.buttonClose);
        button_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Showing the close dialog also pauses the workout, so the countdown does not keep
                // running behind it.
                new DialogCerrarRutina(MainActivity12.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //BOTON COMPARTIR APP
        ImageView button_share = findViewById(R.id.buttonShare);
        button_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        // CONTADOR DE SEGUNDOS
        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it fill from the opposite side while the progress
        // value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        // The speech manager is created here, after the listeners are set, but it is used only
        // once a button is clicked or the timer finishes, which happens after onCreate has
        // returned.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The first countdown starts as soon as the screen is created, with no user action; later
        // restarts come only from the continue button.
        long millisInFuture = duration * 1000;
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Update UI with time left
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Update progress bar progress
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Guardar tiempo restante
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                onCountdownFinish();
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Resuming goes through the continue button's click handler so that the timer restart,
        // flag reset and spoken prompt all follow one path.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The timer is paused on stop only when it was running; one already paused or cancelled is
        // left as it is and not marked for resume.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the close dialog and pauses instead of leaving the screen; only the dialog's
        // exit button navigates away.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void onCountdownFinish() {
        // The bar is set to 0 explicitly because the last tick can leave a small leftover value.
        progressBar.setProgress(0);
        // PITO CONFIG
        boolean pito = sharedPref.getBoolean("pito", true);
        if (pito) {
            SoundPool.playWhistle(getApplicationContext());
        }
        // VOICE CONFIG
        boolean voz = sharedPref.getBoolean("voz", true);
        if (voz) {
            String pausa = getResources().getString(R.string.pausa);
            String ejercicioNext_ = ejercicioNext;
            String tts = pausa + ejercicioNext_;
            ttsManager.initQueue(tts);
        }
        // The timer's end and the next button share the same target and transition, so both reach
        // the screen after this exercise in the same way.
        Intent intent = new Intent(MainActivity12.this, Pause_13.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Building an instance shows the dialog at once; callers create it only for that side effect
     * and keep no reference to it.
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

            // Dismissing through the close icon or the continue button leaves isPaused true, so
            // the workout stays paused until the user presses the screen's continue button.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Setting isCanceled first makes any tick still pending cancel the timer
                    // instead of finishing and opening a pause screen.
                    isCanceled = true;
                    startActivity(new Intent(getApplicationContext(), Clase11ActivityEntreno1.class));
                    dialog.dismiss();
                    finish();
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

    }

    //PUBLICIDAD
    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device in the ads library.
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
                // Code to be executed when an ad finishes loading.
            }
        });
    }

    /**
     * The banner's resume, pause and destroy follow this activity's lifecycle; the null checks
     * guard against the banner view not being found.
     */
    @Override
    public void onResume() {
        super.onResume();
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
