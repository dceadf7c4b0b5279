/*
 * Runs a ten-second get-ready countdown before a giant-set exercise. It shows the exercise name
 * and an animated GIF from assets, plus a bottom banner ad unless a monthly subscription flag is
 * stored. onCreate starts the first countdown, and the button handlers and lifecycle callbacks
 * coordinate through the shared isPaused, isCanceled, timeRemaining and countDownTimer fields.
 * Pausing only sets flags: a running timer sees them on its next tick and cancels itself, and
 * resuming builds a fresh timer from timeRemaining. When a countdown finishes, an optional whistle
 * and spoken name play, and MainActivity3 replaces this activity and the ones below it.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.Clase2ActivityNivel_3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases2.nivel_3.workouts.MainActivity3;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_3 extends AppCompatActivity {

    /**
     * Name of the private preferences file that holds subscription flags keyed by product id; it
     * is separate from the default preferences that hold the pito and voz switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /* Ad Components */

    private AdView mBottomBanner;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * isPaused makes the current timer cancel itself on its next tick and is set by every control
     * that interrupts or leaves the countdown; isCanceled also marks the countdown as abandoned,
     * so onStop does not arrange an automatic resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; the continue button restarts from
     * this value, and it stays 0 until the first such tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart resumes it.
     */
    private boolean resumeOnStart = false;

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; it is also the base of the progress divisor in both onTick
     * handlers.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;


    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0); // 0 - for private mode
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0); // 0 - for private mode
        return pref.edit();
    }

    /**
     * Returns false for any product id that was never stored.
     */
    public boolean getSubscribeItemValueFromPref(String sku) {
        return getPreferenceObject().getBoolean(sku, false);
    }

    public void saveSubscribeItemValueToPref(String sku, boolean value) {
        // commit writes synchronously, so the flag is on disk when this returns.
        getPreferenceEditObject().putBoolean(sku, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        //creamos variables para la descripcion del ejercicio
        ejercicio0Name = this.getResources().getString(R.string.barra_m2_2);
        ejercicioName = this.getResources().getString(R.string.man_m2_3);
        ejercicioDesc = this.getResources().getString(R.string.Desc_man_m2_3);
        ejercicioGif = "man_m2_3.gif";
        ejercicioVideo = "IlJeJOsm86A";
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        byte[] gif = new byte[0];
        // If the asset cannot be read, the exception is swallowed and the view shows no GIF;
        // onStart and onStop still start and stop its animation.
        try {
            gif = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(gif);
            gifImageView.startAnimation();
        } catch (IOException e) {

        }

        //colocar icono de ejercicio
        ImageView ejer3 = findViewById(R.id.ejer3);
        ejer3.setImageResource(R.drawable.ic_ejercicios);
        ejer3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //imagen principal actividad
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_02);


        //variables parara intent
        final String titulo2 = ejercicioName;
        final String desc2 = ejercicioDesc;
        final String gif2 = ejercicioGif;
        final String video2 = ejercicioVideo;
        //ir a actividad informaion ejercicio
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                //ir a pagina informacion ejercicio
                Intent i2 = new Intent(Pause_3.this, DetailActCls.class);
                i2.putExtra("titulo", titulo2);
                i2.putExtra("desc", desc2);
                i2.putExtra("gif", gif2);
                i2.putExtra("video", video2);
                startActivity(i2);

            }
        });


        // Banners


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides whether an ad loads: when it is false the banner is
        // requested, otherwise the banner is hidden whatever the biyearly and yearly flags hold.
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

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //obtencion valores pause, notas voz e instrucciones
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The countdown length is a fixed ten seconds, not a value read from preferences.
        String time = "10";
        duration = Integer.parseInt(time);


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        // start tts
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The product is computed in int and then widened; 10 seconds gives 10,000 ms.
        final long durationMilis = duration * 1000;

        //mostrar informacion giantset
        ImageView infoGiant = findViewById(R.id.buttonInfoClases);
        infoGiant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // mostrar dialog con la informacion de que es
                DialogInfoGiantSet cuadroInfoGiantSet = new DialogInfoGiantSet(Pause_3.this);


            }
        });

        //inicio de cuenta de duracion de ejercicio y forma de muestra la cuenta al usuario
        countDownTimer = new CountDownTimer(durationMilis, 100) {

            // Ticks every 100 ms. While running, it shows whole seconds left and the percentage
            // remaining: with duration 10 the divisor is 100, so 7,450 ms shows 7 and sets
            // progress 74. Once either flag is set, the next tick cancels this timer without
            // touching timeRemaining, so that field keeps the last running value.
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;

                } else {
                    this.cancel();
                }
            }

            // Reached only if no tick cancelled the timer. finishAffinity closes this activity and
            // those below it in the task, so going back from MainActivity3 does not return here.
            public void onFinish() {

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);

                }
                progressBar.setProgress(0);

                Intent i = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finishAffinity();


            }
        }.start();


        //boton para cerrar ejercicio, muestra dialogo de confirmacion
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //nuevo dialogo que se muestra
                DialogCerrarRutina cuadroCerrar = new DialogCerrarRutina(Pause_3.this);
                // The dialog is shown from its constructor and the countdown is paused right
                // after; dismissing the dialog does not resume it.
                gifImageView.stopAnimation();
                isPaused = true;


            }
        });

        //boton para compartir ejercicio
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses because the chooser covers the screen; the countdown restarts only
                // through the continue button or the onStop/onStart pair.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");

                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }


        });

        //boton continuar si se pauso la actividad
        ImageView continuatButton = findViewById(R.id.continuar);
        continuatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //continua
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resuming always starts a new timer from timeRemaining. The old one is
                // cancelled first.
                long mili = timeRemaining;

                // Cancelling the old timer keeps two timers from driving the same views, for
                // example when continue is pressed twice in a row.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer runs for mili, but progress still divides by duration * 10, so the
                // bar stays relative to the full ten seconds: 4,300 ms left gives progress 43.
                countDownTimer = new CountDownTimer(mili, 100) {
                    public void onTick(long millisUntilFinished) {

                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));

                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;

                        } else {
                            this.cancel();
                        }
                    }

                    // Same completion path as the first timer: whistle, spoken name, empty bar,
                    // then MainActivity3 with the task's earlier activities closed.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);

                        Intent i = new Intent(Pause_3.this, MainActivity3.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();


                    }
                }.start();

            }

        });


        //boton para pausar el ejercicio en curso
        ImageView pauseButton = findViewById(R.id.pausa);
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The timer stops at its next tick, and timeRemaining keeps the value from the
                // last running tick for a later continue.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

            }
        });

        //boton para atras cambio a ejercicio anterior
        ImageView boton_left = findViewById(R.id.left);
        boton_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags lets the running timer cancel itself and stops onStop from
                // arming resumeOnStart as this activity leaves. finish, unlike finishAffinity,
                // leaves earlier activities in the task.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent i2 = new Intent(Pause_3.this, MainActivity2.class);
                startActivity(i2);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        //boton para siguiente cambio a ejercicio siguiente en la rutina
        ImageView boton_right = findViewById(R.id.right);
        boton_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //cierra la actividad

                isPaused = true;
                isCanceled = true;

                // Announces the exercise that MainActivity3 shows, the same name spoken when the
                // countdown ends on its own.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent i2 = new Intent(Pause_3.this, MainActivity3.class);
                startActivity(i2);
                overridePendingTransition(0, 0);
                finish();

            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Start the animation
        gifImageView.startAnimation();
        // On first start resumeOnStart is false, so only the animation starts. After onStop has
        // interrupted a running countdown, clicking the continue view reuses its handler to
        // rebuild the timer from timeRemaining and speak the resume phrase if voz is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is interrupted here; one already paused by the
        // user stays paused on return, because resumeOnStart is not set.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        // Stop the animation
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        //nuevo dialogo que se muestra
        DialogCerrarRutina cuadroCerrar = new DialogCerrarRutina(Pause_3.this);
        // Replaces the default back handling: back only opens the close-routine dialog and pauses
        // the countdown; it never leaves the activity directly.
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // The device id is registered as a test device, so ad requests from that device are served
        // as test ads.
        AdRequest adRequest = new AdRequest.Builder()
                     .addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks only call super, so loading or closing an ad changes nothing in this
        // activity.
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

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        // The banner is resumed, paused and destroyed with the activity whether or not an ad was
        // requested, since it is only hidden when a subscription flag is set.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /** Called when leaving the activity */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows the close-routine dialog from its constructor; instances are created only
     * for this side effect and are never used afterwards.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context mContext) {

            final Dialog dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside also dismisses it, again leaving the countdown
            // paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // isCanceled keeps onStop from arming an automatic resume. finish only
                    // schedules the end of this activity, so the startActivity call after it still
                    // opens Clase2ActivityNivel_3.
                    isCanceled = true;
                    finish();
                    Intent pantallaMostrarTodosResultados = new Intent(getApplicationContext(), Clase2ActivityNivel_3.class);
                    startActivity(pantallaMostrarTodosResultados);
                }
            });

            // Like the close icon, this only dismisses the dialog; the user must press the
            // continue view to resume the countdown.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

}
