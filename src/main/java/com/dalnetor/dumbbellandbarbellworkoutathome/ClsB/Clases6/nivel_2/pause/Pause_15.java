/*
 * Runs a 70-second countdown rest screen shown before the next exercise of a superset, with that
 * exercise's GIF, title and description. One CountDownTimer at a time drives the on-screen seconds
 * and a progress bar, and records the remaining time in timeRemaining so that pausing (stopping
 * it) and continuing (building a new timer from that value) can alternate. The isPaused and
 * isCanceled flags are shared by every button, the timer callbacks and the lifecycle methods, and
 * any set flag makes the running timer cancel itself on its next tick. When the count reaches
 * zero, or the arrow buttons are used, the screen optionally whistles, speaks the exercise name
 * and moves to the next or previous workout screen.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_2.pause;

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
import com.google.android.gms.ads.AdRequest;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_2.Clase6ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_2.workouts.MainActivity14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases6.nivel_2.workouts.MainActivity15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Holds all countdown state in fields rather than locals because the anonymous listeners and
 * timers created in onCreate read and write it later.
 */
public class Pause_15 extends AppCompatActivity {

    // Test Device ID
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * Created and initialised in onCreate before any timer starts, because both onFinish callbacks
     * and most buttons queue speech through it.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by every control that covers the screen or pauses it; onStop only arms an automatic
     * resume when this is still false.
     */
    private boolean isPaused = false; //Controlar evento OnTick and OnFinish
    private boolean isCanceled = false; //Controlar evento OnFinish
    /**
     * Refreshed on each accepted tick, so after a pause it holds the last value shown, to within
     * one 100 ms tick.
     */
    private long timeRemaining = 0; //Para continuar el tiempo
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown and consumed once by onStart.
     */
    private boolean resumeOnStart = false;
    /**
     * Rest length in seconds: 70 gives 70000 ms for the timer and a progress divisor of 700.
     */
    private int duration; //to calculate progress bar value, we need to include it here
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;

    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicio0Name;
    String ejercicioVideo;

    private com.google.android.gms.ads.AdView mBottomBanner;

    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 opens the app-private preference file, which holds the subscription flags, not the
     * default preferences that hold the sound settings.
     */
    private SharedPreferences getPreferenceObject() {

        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {

        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key that has never been stored.
     */
    public boolean getSubscribeItemValueFromPref(String value) {

        return getPreferenceObject().getBoolean(value, false);
    }

    /**
     * commit() writes synchronously on the calling thread.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {

        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        // The name of the previous exercise, spoken only when the left arrow goes back.
        ejercicio0Name = getResources().getString(R.string.barra_m9_7);
        ejercicioName = getResources().getString(R.string.barra_m9_11);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m9_11);
        // The GIF and video values are the ones passed on to the detail screen.
        ejercicioGif = "barra_m9_11.gif";
        ejercicioVideo = "QIEisJxSt9g";

        TextView txtTitulo = findViewById(R.id.titulo);
        txtTitulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // On an IOException the GIF view is left without content and the rest of the screen still
        // loads.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejer15 = (ImageView) findViewById(R.id.ejer15);
        ejer15.setImageResource(R.drawable.ic_ejercicios);
        ejer15.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView pic = (ImageView) findViewById(R.id.image);
        pic.setImageResource(R.drawable.clases_b_06);

        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout ivImageg = (LinearLayout) findViewById(R.id.info);
        // Sets isPaused before the detail screen covers this one, so onStop does not arm
        // resumeOnStart and the countdown stays paused after returning until the continue button
        // is pressed.
        ivImageg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                gifImageView.stopAnimation();

                //Cerrar
                isPaused = true;

                Intent videoIntent = new Intent(Pause_15.this, DetailActCls.class);
                videoIntent.putExtra("titulo", titulo);
                videoIntent.putExtra("desc", desc);
                videoIntent.putExtra("gif", gif);
                videoIntent.putExtra("video", video);
                startActivity(videoIntent);
            }
        });

        //ANUNCIOS --------------------------------------
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides: when it is set the banner is hidden whatever the other
        // flags hold; when it is not, an ad is requested.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        //--------------------------------------------

        TextView txtPausa = (TextView) findViewById(R.id.textPausa);
        txtPausa.setText(R.string.preparate);

        // The "pito" and "voz" sound settings come from the default preferences, both defaulting
        // to true when never saved.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("70");

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar fill and drain from the opposite end of the view.
        progressBar.setRotation(180);

        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Computed in int before widening; 70 * 1000 = 70000 fits without overflow.
        final long timeInMiliSeconds = duration * 1000;

        ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        // Pauses through the flag only; the running timer stops on its next tick.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                gifImageView.stopAnimation();

                //Cerrar
                isPaused = true;

                new DialogInfoSuperSet(Pause_15.this);
            }
        });

        // Ticks every 100 ms from the full 70000 ms.
        countDownTimer = new CountDownTimer(timeInMiliSeconds, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A set flag makes the timer cancel itself here instead of drawing, so
                // timeRemaining keeps the last value drawn.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps the remaining time to 0-100 for a 70-second duration: 70000 / 700 =
                    // 100, 35000 / 700 = 50, and under 700 ms gives 0. The seconds label
                    // truncates, so 69950 ms shows 69.
                    int ms = (int) ((millisUntilFinished) / (duration * 10));
                    progressBar.setProgress(ms);
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // The whistle and the spoken exercise name play independently, each gated by its
                // own setting.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                } //Playing whistle
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);

                // finishAffinity also closes the activities beneath this one in the same task, so
                // the next workout screen starts without that back stack.
                Intent newActivity = new Intent(Pause_15.this, MainActivity15.class);

                startActivity(newActivity);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView imageView = (ImageView) findViewById(R.id.buttonClose);
        // The dialog is built and shown in its constructor; the countdown is paused while it is
        // open, and dismissing it does not restart the count.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // DIALOGO PERSONALIZADO
                DialogCerrarRutina aColorDialog = new DialogCerrarRutina(Pause_15.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Compartir
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        // Pauses first because the chooser covers this screen; like the detail screen, it leaves
        // the countdown paused on return.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                gifImageView.stopAnimation();
                //Cerrar
                isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        //Omitir pausa
        ImageView play = (ImageView) findViewById(R.id.continuar);
        // Resumes by replacing the timer rather than restarting the old one, whose total length is
        // fixed at construction. onStart also calls this through performClick, so an automatic
        // resume speaks the continue phrase too.
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    String texto = Pause_15.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }

                gifImageView.startAnimation();

                // Both flags must be cleared before the new timer starts, or its first tick would
                // cancel it.
                isPaused = false;
                isCanceled = false;
                // Copied before the old timer is cancelled; a tick still pending from the old
                // timer cannot overwrite it, because the flags were already false when it ran.
                long remainMillis = timeRemaining;

                // Cancelling here guards against two timers running if continue is pressed while
                // one is already counting.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This timer starts at the remaining time, yet the divisor is still duration * 10,
                // so progress continues from the same scale; 35000 ms remaining resumes at 50.
                countDownTimer = new CountDownTimer(remainMillis, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int ms = (int) ((millisUntilFinished) / (duration * 10));
                            progressBar.setProgress(ms);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same finishing sequence as the first timer: optional whistle and speech,
                        // then on to the next screen with finishAffinity.
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);

                        Intent newActivity = new Intent(Pause_15.this, MainActivity15.class);

                        startActivity(newActivity);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //Pausar timer
        ImageView pause = (ImageView) findViewById(R.id.pausa);
        // Speaks the pause phrase, while the timer stops at its next tick through isPaused.
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                // timeRemaining is not touched here; the continue button reads whatever the last
                // accepted tick stored.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String texto = Pause_15.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
            }
        });

        //Atrás-Izquierda
        ImageView atras = findViewById(R.id.left);
        // Sets both flags before leaving, so the timer cancels itself on its next tick and never
        // reaches onFinish.
        atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // isCanceled also makes onStop skip arming resumeOnStart while this screen goes to
                // the background.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                // Goes back to the previous workout screen with a plain finish, unlike the
                // finishAffinity used when the countdown ends.
                Intent newActivity = new Intent(Pause_15.this, MainActivity14.class);

                startActivity(newActivity);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Siguiente derecha
        ImageView siguiente = findViewById(R.id.right);
        // Skips the rest of the pause and jumps straight to the next workout screen, speaking its
        // exercise name.
        siguiente.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent newActivity = new Intent(Pause_15.this, MainActivity15.class);

                startActivity(newActivity);
                overridePendingTransition(0, 0);
                // finish rather than finishAffinity keeps the activities beneath this one in the
                // back stack.
                finish();
            }
        });
    }

    /**
     * Runs after onCreate on first launch, when resumeOnStart is still false, so only a return
     * from the background triggers the automatic resume.
     */
    @Override
    protected void onStart() {
        super.onStart();

        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler so the timer rebuilds from timeRemaining in the
            // same way a manual resume does.
            findViewById(R.id.continuar).performClick();
        }
    }

    /**
     * Only a countdown that is actually running is suspended and marked for resume; one already
     * paused by the user stays paused when the screen returns.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Cancels the timer directly rather than waiting for a tick, so no tick or onFinish can
        // navigate away while the screen is stopped.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }

    /**
     * Replaces the default back behaviour: the screen stays open behind the exit dialog with the
     * countdown paused.
     */
    @Override
    public void onBackPressed() {
        // DIALOGO PERSONALIZADO
        DialogCerrarRutina aColorDialog = new DialogCerrarRutina(Pause_15.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }
    // =============================================================================================
    private void setUpBottomBanner(){
        // The builder registers the test device before the request is built and loaded.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        // Both listener callbacks are empty, so loading and closing an ad change nothing on this
        // screen.
        mBottomBanner.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
            }
            @Override
            public void onAdLoaded() {
            }
        });

    }

    /**
     * An inner class, so its buttons can set the activity's isCanceled flag and finish it.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {

            // Uses the context passed in, which is the activity itself, so the dialog is attached
            // to this screen's window.
            final Dialog dialog = new Dialog(context);

            //Quitar titulo
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so a tap outside the dialog or the back key closes it like the close
            // icon does.
            dialog.setCancelable(true);
            //Fondo transparente
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView imageClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // if decline button is clicked, close the custom dialog
            imageClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves isPaused true; the countdown restarts only through the
                    // continue button.
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown as abandoned so a pending tick cancels the timer instead
                    // of updating the views.
                    isCanceled = true;
                    finish();
                    // Opens the class overview screen after this activity has been asked to
                    // finish.
                    Intent intent = new Intent(getApplicationContext(), Clase6ActivityNivel_2.class);
                    startActivity(intent);
                }
            });

            // Only closes the dialog, the same as the close icon.
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }
    }
//=================================
//ADS

    @Override
    public void onResume() {
        // Passes each lifecycle step on to the banner, which is null-checked here and in the two
        // methods below.
        super.onResume();
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        // Pauses the banner's ad activity while the screen is not in the foreground.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        // Releases the banner when the activity is destroyed.
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
