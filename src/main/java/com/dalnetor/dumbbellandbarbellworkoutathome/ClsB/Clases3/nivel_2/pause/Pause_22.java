/*
 * Runs a ten-second get-ready countdown that shows an exercise's animated GIF and title, then
 * hands over to MainActivity22 with a whistle and a spoken cue. A CountDownTimer ticks every 100
 * ms, updating a seconds label and a progress bar. The pause, info, share, close and navigation
 * handlers only set the isPaused or isCanceled flags, and the running timer cancels itself on its
 * next tick. timeRemaining keeps the last value shown, so the continue button, and onStart after a
 * stop, build a fresh timer from that point. Subscription flags in the MyPrfDB preferences decide
 * whether a bottom banner ad is loaded.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.Clase3ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.workouts.MainActivity21;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases3.nivel_2.workouts.MainActivity22;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_22 extends AppCompatActivity {

    /**
     * Created in onCreate and used for every spoken cue: exercise names on finish or skip, and the
     * pause and resume prompts.
     */
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    /**
     * ejercicio0Name is spoken only when stepping back to MainActivity21; the other four describe
     * the upcoming exercise and are passed to the detail screen.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    /**
     * Read by every tick of the current timer; once true, that timer cancels itself within about
     * 100 ms.
     */
    private boolean isPaused = false;
    /**
     * Set only when leaving for another activity; because onStop checks it, a stop caused by
     * navigation never arranges an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Updated on each live tick; the continue handler starts its new timer from this value, not
     * from the full duration.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupted a running countdown, so onStart resumes exactly once.
     */
    private boolean resumeOnStart = false;

    /////////////////////////////////// Guardar/obtener compras /////////////////////////////
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any key never saved, so a user with no stored purchase gets the ad banner.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously; its boolean result is ignored.
     */
    public void saveSubscribeItemValueToPref(String sku, boolean purchased) {
        getPreferenceEditObject().putBoolean(sku, purchased).commit();
    }
    //////////////////////////////////////////Compras////////////////////////////////////////

    private int duration;
    /**
     * Default preferences holding the "pito" (whistle) and "voz" (voice) switches, both read with
     * true as the default.
     */
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        ejercicio0Name = getResources().getString(R.string.barra_m3_21);
        ejercicioName = getResources().getString(R.string.barra_m3_17);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_17);
        // Loaded from the app's assets by this file name; the video id below is only forwarded to
        // the detail screen.
        ejercicioGif = "barra_m3_17.gif";
        ejercicioVideo = "Ty7tQLXEha4";

        // Final copies so the anonymous click listener can capture them.
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoName = ejercicioVideo;

        TextView nomRutina = findViewById(R.id.titulo);
        nomRutina.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // Reads the whole GIF into memory; if the asset is missing or unreadable the exception is
        // swallowed and the view stays empty.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {

        }

        //boton flecha ejercicios-rutinas
        ImageView backEjercicios = findViewById(R.id.ejer22);
        backEjercicios.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape but paints it entirely in the red color.
        backEjercicios.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imgFondo = findViewById(R.id.image); //img cuerpo
        imgFondo.setImageResource(R.drawable.clases_b_03);

        //titulo y descripcion boton info ejercicios
        LinearLayout info = findViewById(R.id.info);
        // Pausing here is not undone on return: onStop sees isPaused already true and does not set
        // resumeOnStart, so the user must press continue.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Pause_22.this, DetailActCls.class);
                i.putExtra("titulo", titu);
                i.putExtra("desc", des);
                i.putExtra("gif", gifName);
                i.putExtra("video", videoName);
                startActivity(i);
            }
        });

        //Compras
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides: when true the banner is hidden, and the nested checks
        // hide it again; when false the ad loads whatever the other two flags hold.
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

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Countdown length in seconds; 10 gives countDown = 10000 ms below.
        duration = Integer.parseInt("10");

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it drain toward the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        final long countDown = duration * 1000;

        //tapa de ejercicios
        ImageView cls = findViewById(R.id.buttonInfoClases);
        // The dialog is created for its side effect; the countdown stays paused until continue is
        // pressed.
        cls.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoSuperSet(Pause_22.this);
            }
        });

        //1er temporizador
        countDownTimer = new CountDownTimer(countDown, 100 ) {

            public void onTick(long leftTimeInMilliseconds) {

                // Any button that sets isPaused or isCanceled makes the next tick (at most 100 ms
                // later) call cancel(), and timeRemaining keeps the last value shown so continuar
                // can resume from it.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(leftTimeInMilliseconds / 1000));
                    // Divides by duration*10 to scale remaining time to hundredths of the total:
                    // with duration 10 the divisor is 100, so 7300 ms left gives 73 and 10000 ms
                    // gives 100.
                    int progress = (int) (leftTimeInMilliseconds / (duration * 10 ));
                    progressBar.setProgress(progress);
                    timeRemaining = leftTimeInMilliseconds;
                }
            }

            public void onFinish() {

        // Each cue is independent: whistle and voice can be switched off separately.
        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
        if (sharedPref.getBoolean("voz", true)) ttsManager.initQueue(ejercicioName);
                progressBar.setProgress(0);

                Intent i = new Intent(Pause_22.this, MainActivity22.class);
                startActivity(i);
                overridePendingTransition(0,0);
                // Closes this activity and those below it in the task, so going back from
                // MainActivity22 does not return to this countdown.
                finishAffinity();
            }
        }.start();


        //boton Cerrar rutina
        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog only pauses; dismissing it leaves the countdown stopped until
                // continue is pressed.
                new DialogCerrarRutina(Pause_22.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //boton share
        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses before the chooser opens, so the countdown does not run out while the
                // user shares.
                isPaused = true;
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //boton continuar
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resumes from timeRemaining; also invoked by onStart through performClick after
                // an interrupted countdown.
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // The paused timer is cancelled first, then resuming starts a new timer
                // from the last remaining time rather than from the full duration.
                long countDown = timeRemaining;

        // isPaused was already cleared above, so a still-running old timer would no longer stop
        // itself; cancelling it here keeps two timers from ticking at once, e.g. when continue is
        // pressed without a prior pause.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Same tick and finish logic as the first timer; paused at 6400 ms, it restarts at 6400
        // and the bar resumes at 64.
        countDownTimer = new CountDownTimer(countDown, 100 ) {
            public void onTick(long leftTimeInMilliseconds) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(leftTimeInMilliseconds / 1000));
                    int progress = (int) (leftTimeInMilliseconds / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = leftTimeInMilliseconds;
                }
            }
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                if (sharedPref.getBoolean("voz", true)) ttsManager.initQueue(ejercicioName);
                progressBar.setProgress(0);

                Intent i = new Intent(Pause_22.this, MainActivity22.class);
                startActivity(i);
                overridePendingTransition(0,0);
                finishAffinity();

            }
        }.start();
            }
        });

        //boton pausa
        ImageView pausa = findViewById(R.id.pausa);
        // Only the flag changes here; the timer stops at its next tick, and the display keeps the
        // last value.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
            }
        });

        //boton ejercicio anterior
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the timer and keeps onStop from scheduling a resume;
                // finish rather than finishAffinity leaves earlier screens on the stack.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) ttsManager.initQueue(ejercicio0Name);
                Intent i = new Intent(Pause_22.this, MainActivity21.class);
                startActivity(i);
                overridePendingTransition(0,0);
                finish();
            }
        });

        //boton siguiente ejercicio
        ImageView right = findViewById(R.id.right);
        // Skips the rest of the countdown and opens the exercise screen at once, with the same
        // voice cue onFinish would give.
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) ttsManager.initQueue(ejercicioName);
                Intent i = new Intent(Pause_22.this, MainActivity22.class);
                startActivity(i);
                overridePendingTransition(0,0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every return to the foreground, even while the countdown remains
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reusing the continue handler also rebuilds the timer from timeRemaining and speaks
            // the resume prompt when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked for resume; one already paused by a
        // button stays paused after the user returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Builds and shows the close-routine dialog in its constructor; instances are not kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina( Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap also dismisses it; every dismissal path leaves
            // the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            //Boton Cerrar
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            //Boton Salir
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finishing so onStop does not arrange a resume for
                    // an activity that is closing.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(),
                            Clase3ActivityNivel_2.class));
                }
            });

            //Boton Continuar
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
        // super is not called, so back never leaves directly; it asks for confirmation and pauses
        // the countdown.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //bottom Banner
    private void setUpBottomBanner() {
        AdRequest adRequest;
        // The request registers DEVICE_ID as a test device before loading.
        adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}
            @Override
            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the ad view; this runs even when the banner was
        // hidden for subscribers.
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
        // Releases the ad view's resources when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
