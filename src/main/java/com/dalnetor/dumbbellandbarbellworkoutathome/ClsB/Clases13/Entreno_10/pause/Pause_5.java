/*
 * A rest screen between exercises. It shows one exercise's title and assets GIF, counts 60 seconds
 * down on a text view and a reversed progress bar, and at zero whistles, speaks the exercise name
 * and opens MainActivity5, clearing this task. The timers, the buttons and the lifecycle methods
 * share three pieces of state: isPaused, isCanceled and timeRemaining. Any running timer cancels
 * itself on its next tick once either flag is set, and "continuar" starts a fresh timer from
 * timeRemaining. onStop and onStart use resumeOnStart to pause the countdown and then resume it
 * automatically.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_10.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_10.Clase13ActivityEntreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_10.DialogInfoClase9Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_10.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_10.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity {

    /**
     * Default app preferences, read for the "pito" (whistle) and "voz" (voice) switches, both
     * treated as on when unset.
     */
    private SharedPreferences sharedPref;

    private GifImageView gifImageView;

    private ProgressBar progressBar;

    private TextView textView;

    /**
     * Length of the countdown in seconds, also used as the divisor scale when converting remaining
     * milliseconds to progress.
     */
    private int duration;

    private TTSManager ttsManager = null;

    /**
     * Set by any button that stops the countdown; the timer notices it on its next tick and
     * cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Marks that the screen is leaving, so onStop will not arrange an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time seen by a running tick, used as the starting length when "continuar"
     * rebuilds the timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown; onStart consumes it and resumes.
     */
    private boolean resumeOnStart = false;

    /**
     * Name spoken when moving to the previous screen; here it is the same string resource as
     * ejercicioName.
     */
    String ejercicio0Name;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    //BANNER PUBLICITARIO
    private AdView mBottomBanner;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    //COMPROBAMOS COMPRAS
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE, so only this app reads the purchase flags file.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    //COMPROBAMOS COMPRAS
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    //COMPROBAMOS COMPRAS
    public boolean getSubscribeItemValueFromPref(String item) {
        // An item that was never stored reads as false, so an ad banner is loaded by default.
        return getPreferenceObject().getBoolean(item, false);
    }

    //COMPROBAMOS COMPRAS
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        // commit() writes synchronously before returning, unlike apply().
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    //COMPROBAMOS COMPRAS
    public static final String PREF_FILE = "MyPrfDB";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //FORZAMOS RETRATO
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // All exercise data comes from fixed resources, not from the Intent that opened this
        // screen.
        ejercicio0Name = getResources().getString(R.string.barra_m3_15);

        ejercicioName = getResources().getString(R.string.barra_m3_15);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_15);
        ejercicioGif = "barra_m3_15.gif";
        ejercicioVideo = "2kt9o2PNYZ0";

        final TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // A missing or unreadable GIF is ignored: the screen still works, just without animation.
        try {
            InputStream ims = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(ims);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView icono = (ImageView) findViewById(R.id.ejer5);
        icono.setImageResource(R.drawable.ic_ejercicios);
        icono.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        final ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        // Final copies so the anonymous click listener can capture them.
        final String titulo2 = ejercicioName;
        final String desc2 = ejercicioDesc;
        final String gif2 = ejercicioGif;
        final String video2 = ejercicioVideo;

        LinearLayout boton = (LinearLayout) findViewById(R.id.info);
        boton.setOnClickListener(new View.OnClickListener() {
            // Sets isPaused without resuming afterwards, so returning from the detail screen
            // leaves the countdown paused until "continuar" is tapped; onStop also skips the
            // auto-resume because isPaused is already true.
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_5.this, DetailActCls.class);
                intent.putExtra("titulo", titulo2);
                intent.putExtra("desc", desc2);
                intent.putExtra("gif", gif2);
                intent.putExtra("video", video2);
                startActivity(intent);

            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // The banner stays hidden whenever the monthly flag is true; the biyearly and yearly flags
        // are read only in that case, so a false monthly flag alone decides that an ad is loaded.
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

        TextView preparate = (TextView) findViewById(R.id.textPausa);
        preparate.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Evaluates to 60, giving timeout = 60 * 1000 = 60000 ms below.
        duration = Integer.parseInt("60");

        progressBar = (ProgressBar) this.findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it shrink from the opposite side as the progress
        // falls.
        progressBar.setRotation(180);

        textView = (TextView) this.findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);
        long timeout = duration * 1000;


        ImageView infoBoton = (ImageView) findViewById(R.id.buttonInfoClases);
        infoBoton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno3(Pause_5.this);
            }
        });

        countDownTimer = new CountDownTimer(timeout, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // A set flag makes this timer cancel itself on its next tick, so timeRemaining
                // keeps the last value seen before the pause.
                if (!isPaused && !isCanceled) {
                    // Divides by duration * 10 = 600, so 60000 ms gives 100, 30000 gives 50 and
                    // values approach 0 at the end.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    // Integer division truncates, so 59999 ms shows "59".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // guardamos el tiempo restante
                } else {
                    cancel(); // cancelamos esta CountDownTimer
                }
            }


            @Override
            public void onFinish() {
                // Each cue defaults to on when the user never changed the setting.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String textoACambiar = ejercicioName;
                    ttsManager.initQueue(textoACambiar);
                }

                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                // Para evitar animación
                overridePendingTransition(0, 0);
                // Finishes this activity and those below it in the task with the same affinity, so
                // Back from MainActivity5 does not return to this pause.
                finishAffinity();
            }
        };
        countDownTimer.start();

        ImageView cruz = (ImageView) findViewById(R.id.buttonClose);
        cruz.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only pauses; the dialog's close and continue buttons just dismiss, so the user
                // must tap "continuar" to resume.
                new DialogCerrarRutina(Pause_5.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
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

        ImageView play = (ImageView) findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Speaks the resume phrase even when the countdown was already running or when
                // called from onStart.
                if (sharedPref.getBoolean("voz", true)) {
                    String textoACambiar = Pause_5.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textoACambiar);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false; // reseteamos esta bandera
                // Starts from the last ticked value; if no tick has run yet this is 0.
                final long timeout = timeRemaining;
                // Cancelling first keeps a single timer alive, so two timers never tick and finish
                // at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, now counting from the remaining
                // time.
                countDownTimer = new CountDownTimer(timeout, 100) { // repetimos el código

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // guardamos el tiempo restante
                        } else {
                            cancel(); // cancelamos esta CountDownTimer
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String textoACambiar = ejercicioName;
                            ttsManager.initQueue(textoACambiar);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(intent);
                        // Para evitar animacion
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        // Pausing relies on the flag: the running timer stops itself on its next tick.
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textoACambiar = Pause_5.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textoACambiar);
                }

            }
        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // isCanceled keeps onStop from arranging a resume while this activity finishes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textoACambiar = ejercicio0Name;
                    ttsManager.initQueue(textoACambiar);
                }
                // Unlike onFinish, this uses finish(), not finishAffinity(), so only this screen
                // is removed.
                Intent intent = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(intent);
                // Para evitar animacion
                overridePendingTransition(0, 0);
                Pause_5.this.finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textoACambiar = ejercicioName;
                    ttsManager.initQueue(textoACambiar);
                }
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                // Para evitar animacion
                overridePendingTransition(0, 0);
                Pause_5.this.finish();
            }
        });
    }

    /**
     * An inner class so its buttons can set isCanceled and call the activity's finish and
     * startActivity; building an instance shows the dialog, and callers keep no reference to it.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // ColorDrawable(0) is fully transparent, so only the layout's own shapes are visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            //CERRAR EL POP-UP.
            cerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            //SALIR Y VOLVER AL MAIN ACTIVITY.
            salir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Stops any timer still ticking and prevents onStop from arranging a resume.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno10.class));
                }
            });
            //SALIR DEL POP-UP,PARA CONTINUAR CON EL ENTRENAMIENTO.
            continuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    //CONTROL GIF (START)
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Cleared before the click so the resume happens once per stop.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the "continuar" handler, so the timer is rebuilt from timeRemaining and the
            // resume phrase is spoken.
            findViewById(R.id.continuar).performClick();
        }
    }

    //CONTROL GIF (STOP)
    @Override
    protected void onStop() {
        super.onStop();
        // Only an actively running countdown is interrupted; a countdown the user paused stays
        // paused when the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled right away rather than waiting for the tick-time flag check.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Does not call super, so Back never leaves directly; it pauses and asks through the dialog.
     */
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //BANNER PUBLICITARIO
    private void setUpBottomBanner() {
        // Registers DEVICE_ID as a test device for this ad request.
        AdRequest adRequest = new AdRequest
                .Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty; loading and closing trigger no extra behavior.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    //METODOS RESUME, PAUSE Y DESTROY DEL CONTROL DEL BANNER PUBLICITARIO
    @Override
    public void onResume() {
        super.onResume();
        // The banner's pause, resume and destroy follow the activity lifecycle even when the
        // banner is hidden.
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
