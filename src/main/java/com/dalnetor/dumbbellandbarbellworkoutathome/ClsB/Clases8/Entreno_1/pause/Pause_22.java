/*
 * Runs a ten-second rest countdown between two exercises of a workout routine and shows the next
 * exercise's title and GIF. When the count reaches zero it can whistle and speak the exercise
 * name, then opens MainActivity22 and finishes this task's stack. The pause, info, share and close
 * actions set isPaused, so the running timer cancels itself on its next tick. Continue builds a
 * new timer from timeRemaining, the last value a running tick stored. onStop stops a running timer
 * and flags resumeOnStart, so onStart restarts it through the continue button's click handler. An
 * ad banner is shown unless a subscription flag is stored in preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.Clase8ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.workouts.MainActivity21;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.workouts.MainActivity22;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_22 extends AppCompatActivity {

    private ProgressBar progressBar;

    private SharedPreferences sharedPref;
    private int duration;
    private TextView textView;
    private TTSManager ttsManager = null;//texto a voz!

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private GifImageView gifImageView;// creamos variable gif

    // NECESARIO PARA INDICAR CUANDO SE ESTA PAUSANDO
    private boolean isPaused = false;
    /**
     * Set when leaving this screen so that any timer still ticking stops itself; only the continue
     * handler clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left, updated only by ticks that run while neither flag is set, so after a
     * pause it holds the last running value and becomes the start time of the next timer built by
     * continue.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown, telling onStart to resume it
     * automatically; a countdown the user paused stays paused after returning.
     */
    private boolean resumeOnStart = false;


    //EXTRAS
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 opens the private preference file; the subscription flags live here, not in the
     * default preferences that hold the sound and voice settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().
                getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Keys that were never stored read as false, so with no saved flag the user counts as not
     * subscribed and the banner loads.
     */
    public boolean getSubscribeItemValueFromPref(String value) {
        return getPreferenceObject().getBoolean(value, false);
    }
    /**
     * commit writes the change synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String value, boolean flag) {
        getPreferenceEditObject().putBoolean(value, flag).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // fijamos la orientación vertical de la activity
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);


        // definimos como aparecerá nuestro ejercicio

        ejercicio0Name = getResources().getString(R.string.man_m1_10);

        // Texts and assets of the exercise that follows this pause; its name is what gets spoken
        // when the countdown ends or the right arrow is used.
        ejercicioName = getResources().getString(R.string.man_m1_20);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m1_20);
        ejercicioGif = "man_m1_20.gif";
        ejercicioVideo = "P_jkzJaUPWI";
        // Final copies so the info click handler below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        TextView textTitulo = (TextView) findViewById(R.id.titulo);
        textTitulo.setText(ejercicioName);

        // animacion GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF asset is read into memory and handed to the view; if the asset cannot be
        // opened, the exception is swallowed and the view stays without animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {

        }

        ImageView ejer2 = (ImageView) findViewById(R.id.ejer22);
        ejer2.setImageResource(R.drawable.ic_ejercicios);
        ejer2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView img = (ImageView) findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_b_08);


        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.info);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();// frenamos gif
                isPaused = true;// marcamos variable de pausado igual a "verdadero"
                Intent intent = new Intent(Pause_22.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // cualquier suscripción activa oculta el banner
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        }else {
            setUpBottomBanner();

        }

        TextView text = (TextView) findViewById(R.id.textPausa);
        text.setText(R.string.preparate);

        // obtenemos el archivo de configuracion
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // duración fija de la pausa en segundos
        duration = Integer.parseInt("10");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);// voz

        // Pause length in milliseconds: a duration of 10 seconds gives 10000.
        final long c = (long) duration * 1000;

        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();// frenamos gif
                isPaused = true;// marcamos variable de pausado igual a "verdadero"
                DialogInfoSuperSet dialog = new DialogInfoSuperSet(Pause_22.this);
            }
        });

        // Starts right away in onCreate with c as the total and 100 as the tick interval; every
        // tick checks the shared flags before touching the views.
        countDownTimer = new CountDownTimer(c, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 9999 ms shows as 9 and the last second shows
                    // as 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));

                    // Percentage of the full pause still left, computed as millis divided by
                    // duration times 10: with a duration of 10 the divisor is 100, so 7300 ms left
                    // gives 73.
                    int progress = (int) (millisUntilFinished / ((long)duration * 10));

                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }else {
                    // A tick that arrives after a pause or cancel stops this timer instead of
                    // updating it, so stopping depends on the next tick; timeRemaining keeps the
                    // last running value.
                    cancel();
                }

            }
            @Override
            public void onFinish() {
                // The whistle and the spoken name both default to on when these settings were
                // never stored.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());// Reproducimos el sonido
                }
                if (sharedPref.getBoolean("voz", true)) {
                    //voz
                    ttsManager.initQueue(ejercicioName);
                }
                progressBar.setProgress(0);// vuelvo a fijar la duracion del progree bar en 0%
                Intent intent = new Intent(Pause_22.this, MainActivity22.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with the activities beneath it in
                // the task that share its affinity, so going back from MainActivity22 does not
                // land on this pause.
                finishAffinity();
            }
        }.start();

        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog shows itself in its constructor; setting isPaused makes the running
                // timer cancel on its next tick while the user decides.
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_22.this);
                gifImageView.stopAnimation();// frenamos gif
                isPaused = true;// marcamos variable de pausado igual a "verdadero"
            }

        });

        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();// frenamos gif
                isPaused = true;// marcamos variable de pausado igual a "verdadero"
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (sharedPref.getBoolean("voz", true)) {
                    String sWeiter = getResources().getString(R.string.sn_weiter);
                    //voz
                    ttsManager.initQueue(sWeiter);
                }

                gifImageView.startAnimation();//volvemos a iniciar el gif

                isPaused = false;// marco la activity como "no pausada"
                isCanceled = false;
                // Restart point saved by the last running tick; for example, 6400 if the pause was
                // pressed with about six and a half seconds left.
                long c2 = timeRemaining;

                // Cancelling the previous timer first leaves only one timer that can tick and
                // reach onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Uses the same tick and finish logic as the first timer but starts from c2;
                // progress is still measured against the full duration, so the bar resumes where
                // it stopped.
                countDownTimer = new CountDownTimer(c2, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / ((long) duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }

                    }
                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());// Reproducimos el sonido
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejercicioName);
                        }
                        progressBar.setProgress(0);// vuelvo a fijar la duracion del progree bar en 0%
                        Intent intent = new Intent(Pause_22.this, MainActivity22.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }

        });


        ImageView pausar = (ImageView) findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                // Only the flag is set here; the timer stops on its next tick, and pressing pause
                // again just repeats the spoken word.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String sPause = getResources().getString(R.string.sn_pause);
                    //voz
                    ttsManager.initQueue(sPause);
                }

            }

        });

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the running timer on its next tick, so it cannot reach
                // onFinish and open another screen after this one has left.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    //voz
                    ttsManager.initQueue(ejercicio0Name);
                }
                // Left goes back to MainActivity21 and announces ejercicio0Name; finish, unlike
                // finishAffinity, leaves the activities below in place.
                Intent intent = new Intent(Pause_22.this, MainActivity21.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }

        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    //voz
                    ttsManager.initQueue(ejercicioName);
                }
                // Right skips the rest of the pause and opens the same screen the countdown would
                // open.
                Intent intent = new Intent(Pause_22.this, MainActivity22.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }

        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();//volvemos a iniciar el gif
        // The flag is cleared before the click so the resume runs once; the click path speaks the
        // resume word when voice is on and rebuilds the timer from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {

        super.onStop();
        // Only a countdown that was actually running is stopped here and marked for resume; a user
        // pause or a cancel is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once instead of waiting for a tick, so the countdown does not keep
            // running while the screen is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }// OnStop


    /**
     * Back never leaves directly; it opens the close-routine dialog and pauses the countdown the
     * same way the close button does.
     */
    @Override
    public void onBackPressed() {

        //boton back

        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_22.this);
        gifImageView.stopAnimation();// frenamos gif
        isPaused = true;// marcamos variable de pausado igual a "verdadero"

    }


    /**
     * Builds and shows a borderless close-routine dialog inside its constructor; the instance
     * keeps no state, and callers only create it.
     */
    private class DialogCerrarRutina{

        private DialogCerrarRutina(final Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog is cancelable, so back or a tap outside dismisses it like the close icon
            // and continue button do; none of these resume the countdown, which stays paused until
            // continue is pressed on the main screen.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            final ImageView imCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            imCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the pause as canceled so a timer that may still tick stops instead of
                    // finishing, then leaves for Clase8ActivityEntreno1.
                    isCanceled = true;// cierro el timer
                    finish();
                    Intent intent = new Intent(getApplicationContext(), Clase8ActivityEntreno1.class);
                    startActivity(intent);
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private AdView mBottomBanner;
    /**
     * Requests a banner ad with DEVICE_ID registered as a test device; the listener callbacks do
     * nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}
            @Override
            public void onAdClosed() {}
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is forwarded these lifecycle calls even when a subscription hid it, since
        // hiding only changes its visibility.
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

        // Releases the banner when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
