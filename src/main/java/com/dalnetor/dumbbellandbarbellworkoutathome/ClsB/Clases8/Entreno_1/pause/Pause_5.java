/*
 * Runs a 70-second countdown screen for one exercise in a workout sequence. It shows the exercise
 * name, an animated GIF read from assets, a seconds counter and a progress ring. Two flags,
 * isPaused and isCanceled, are shared by the timer callbacks and by every button: when either is
 * set, the running timer cancels itself on its next tick, and timeRemaining keeps the last value
 * seen so the continue button can start a fresh timer from there. When the countdown ends, or a
 * skip button is pressed, the screen may whistle and speak an exercise name, then opens the next
 * or previous workout activity. onStop and onStart pause and resume a running countdown, and a
 * bottom banner ad is shown unless a subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.Clase8ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity {

    /**
     * Private preferences file that holds the subscription flags keyed by product id; mode 0 is
     * MODE_PRIVATE.
     */
    public static final String PREF_FILE = "MyPrfDB";
    // Test device id for AdMob.
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private AdView mBottomBanner;
    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences prfDB = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return prfDB.edit();
    }


    /**
     * A key that was never saved reads as false, so an unknown product counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String productId){
        return getPreferenceObject().getBoolean(productId,false);
    }

    /**
     * commit() writes synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String productId,boolean value){
        getPreferenceEditObject().putBoolean(productId,value).commit();
    }
    
    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private int duration;
    private TTSManager ttsManager = null;

    /**
     * Cleared only by the continue button; info, share, close, pause, skip, back and onStop all
     * set it, and a tick that sees it set cancels its own timer.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is leaving through a skip or the exit dialog; like isPaused it stops
     * ticks, and continue clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished stored by a running tick; it starts at 0 and becomes the length of
     * the timer built by the continue button.
     */
    private long timeRemaining = 0;
    /**
     * Replaced on each press of continue, so onStop always cancels whichever timer is current.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set only when onStop interrupted a countdown that was actually running, so onStart restarts
     * that one but leaves a user's own pause alone.
     */
    private boolean resumeOnStart = false;

    String ejercicio0Name, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicioName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        // Spoken by the left skip button; the fields below describe the exercise this screen shows
        // and are handed to the detail screen.
        ejercicio0Name = getResources().getString(R.string.barra_m1_6);

        ejercicioName = getResources().getString(R.string.barra_m1_1);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m1_1);
        ejercicioGif = "barra_m1_1.gif";
        ejercicioVideo = "0O0t3Ajkv4A";

        // Títilo de la actividad
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // GifImageView takes raw bytes, so the whole asset is read into memory; if it cannot be
        // opened the view stays empty and setup continues.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        // Tipo de ejercicio
        ImageView ejerciciosImagen = (ImageView) findViewById(R.id.ejer5);
        ejerciciosImagen.setImageResource(R.drawable.ic_ejercicios);
        ejerciciosImagen.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        // Imagen de la clase
        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_08);

        // Final copies so the anonymous click listener below can capture them.
        final String titulo1 = ejercicioName;
        final String desc1 = ejercicioDesc;
        final String gif1 = ejercicioGif;
        final String video1 = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pauses before opening the detail screen; on return onStart only restarts the
                // GIF, so the countdown waits for the continue button.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent clases = new Intent(Pause_5.this, DetailActCls.class);
                clases.putExtra("titulo", titulo1);
                clases.putExtra("desc", desc1);
                clases.putExtra("gif", gif1);
                clases.putExtra("video", video1);
                startActivity(clases);
            }
        });

        //pub banner implement
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        //check for remove ad pro
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            // Any one of the three stored flags hides the banner; an ad is requested only when all
            // three are false.
            mBottomBanner.setVisibility(View.GONE);
        } else
        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        } else
        if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }else{
            //pub banner show
            setUpBottomBanner();
        }

        //Títilo de pausa
        TextView pausa = (TextView) findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        // Default preferences hold the "pito" and "voz" switches, each read with true as its
        // default.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Duración del temporizador progress bar
        duration = Integer.parseInt("70");

        // Progress ring
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Turns the ring view half a turn, so its fill runs from the opposite side.
        progressBar.setRotation(180);

        // TextView para timer
        textView = (TextView) findViewById(R.id.timer);

        // TTS engine
        ttsManager = new TTSManager();
        // Created once here; every spoken cue below goes through initQueue on this instance.
        ttsManager.init(this);

        // Duración
        long duration1 = duration * 1000;

        // Información del superset
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoSuperSet(Pause_5.this);
            }
        });

        // Temporizador
        countDownTimer = new CountDownTimer(duration1, 100) {
            public void onTick(long millisUntilFinished) {
                // A paused or cancelled screen makes the timer stop itself here instead of
                // updating, which leaves timeRemaining as the resume point.
                if (!isPaused && !isCanceled) {
                    // Whole seconds left, rounded down: 34 999 ms shows 34.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divides by duration * 10 = 700, turning milliseconds left into percent of 70
                    // s: 70 000 gives 100, 35 000 gives 50, 699 gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Update time remaining
                } else {
                    cancel();
                }
            }

            public void onFinish() {
                // On completion, whistles and speaks the exercise name as the settings allow, then
                // opens MainActivity5 with no transition animation.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    final String textoVoz = ejercicioName;
                    ttsManager.initQueue(textoVoz);

                }
                progressBar.setProgress(0);

                Intent continuar = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(continuar);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the activities beneath it in the task that
                // share its affinity, so back cannot return to this pause.
                finishAffinity();

            }
        }.start();

        // Botón cerrar
        final ImageView exit = (ImageView) findViewById(R.id.buttonClose);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the exit dialog and pauses; closing the dialog leaves the countdown paused
                // until continue is pressed.
                new DialogCerrarRutina(Pause_5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });


        final ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Share app implementation
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses, then offers the app's store page address as plain text through the
                // system chooser.
                Intent share = new Intent("android.intent.action.SEND");
                share.setType("text/plain");
                share.putExtra("android.intent.extra.TEXT", "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        // Continuar
        ImageView play = (ImageView) findViewById(R.id.continuar);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resumes by discarding the current timer and starting a new one from
                // timeRemaining, rather than restarting the old timer object.
                if (sharedPref.getBoolean("voz", true)) {
                    final String textoVoz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textoVoz);

                }
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;
                // Reanudar el temporizador con el tiempo restante
                long duration1 = timeRemaining;

                // Cancelling first means repeated presses do not leave two timers updating the
                // same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer; keep both copies in step when
                // changing either.
                countDownTimer = new CountDownTimer(duration1, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // The divisor still uses the full duration, so a timer resumed at 35
                            // 000 ms carries on from 50 instead of jumping back to 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Actualiza el tiempo restante
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    // Like the first timer, this finish follows the "pito" and "voz" settings.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String textoVoz = ejercicioName;
                            ttsManager.initQueue(textoVoz);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                }.start();
            }
        });

        // Pausa
        ImageView pausar = (ImageView) findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only sets the flag; the running timer cancels itself on its next tick, and
                // timeRemaining holds the point to resume from.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String textoVoz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textoVoz);
                }
            }
        });

        // Skip Izquierda
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancels the countdown and returns to MainActivity4, speaking the previous
                // exercise name; plain finish() closes only this screen, unlike the completion
                // path.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String textoVoz = ejercicio0Name;
                    ttsManager.initQueue(textoVoz);

                }

                Intent continuar = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(continuar);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Skip derecha
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the rest of the pause straight to MainActivity5, with the same spoken cue
                // as a normal finish.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String textoVoz = ejercicioName;
                    ttsManager.initQueue(textoVoz);

                }

                Intent continuar = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(continuar);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible, and reuses the continue button's
        // handler to restart an interrupted countdown, which also speaks the continue cue when
        // voice is on.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running gets flagged for resumption; an already paused or
        // cancelled screen stays stopped after onStart.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly: super is not called, and the exit dialog opens with the
        // countdown paused.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Constructing an instance builds and shows the dialog; the object is not kept, and its
     * listeners act on the enclosing activity's fields.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background leaves only the layout's own shape visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Cerrar dialogo
            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Salir
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the screen cancelled so no later tick updates the views, then closes
                    // it and opens Clase8ActivityEntreno1.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase8ActivityEntreno1.class));
                }
            });

            // Dialogo continuar
            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /*
        Banner
     */
    private void setUpBottomBanner(){
        // Builds a request that registers DEVICE_ID as a test device and loads it into the bottom
        // banner.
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
                                        }
                                    }
        );
    }

    /**
     * Lifecycle calls reach the banner view even when it was hidden for subscribers; each is
     * guarded against a null view.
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
