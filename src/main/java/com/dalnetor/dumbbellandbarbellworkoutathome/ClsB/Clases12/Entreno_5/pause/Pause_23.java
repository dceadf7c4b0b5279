/*
 * A 60-second rest screen shown before one exercise: it shows the exercise's title and GIF, counts
 * down on a text timer and a progress bar, and then opens MainActivity23. The fields isPaused,
 * isCanceled and timeRemaining link the buttons, the timers and the lifecycle methods. Pausing
 * paths only set a flag, and the running timer cancels itself on its next tick. Continuing starts
 * a fresh timer from the last saved remaining time. A whistle and spoken cues follow the "pito"
 * and "voz" settings, and a bottom ad banner is loaded unless a monthly subscription flag is
 * stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_5.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_5.Clase12ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_5.DialogInfoClase9Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_5.workouts.MainActivity22;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_5.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_23 extends AppCompatActivity {
    
    /**
     * Countdown length in seconds, fixed at 60 in onCreate; the tick code also divides by it to
     * scale the progress bar.
     */
    private int duration;
    private SharedPreferences sharedPref;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private TextView textView;
    private ProgressBar progressBar;
    private GifImageView gifImageView;

    /**
     * Speaks exercise names and pause or continue phrases through initQueue.
     */
    private TTSManager ttsManager = null;

    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran while neither flag was set; the continue button
     * starts its new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it halts a running countdown, so that onStart knows to resume it.
     */
    private boolean resumeOnStart = false;

    /**
     * Opened with mode 0 (private). It holds only the subscription flags; the sound settings come
     * from the default preferences in sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject(){
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never saved reads as false, so a missing purchase record counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String KEY){
        return  getPreferenceObject().getBoolean(KEY,false);
    }

    /**
     * commit() writes synchronously and blocks until the value is stored.
     */
    public void saveSubscribeItemValueToPref(String KEY, boolean value){
        getPreferenceEditObject().putBoolean(KEY, value).commit();
    }

    private AdView mBottomBanner;
    /**
     * Passed to the banner's ad request through addTestDevice.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // The left arrow speaks ejercicio0Name, which here holds the same string as ejercicioName.
        ejercicio0Name = getResources().getString(R.string.man_m6_8);
        ejercicioName = getResources().getString(R.string.man_m6_8);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m6_8);
        // The asset name and video id are not shown on this screen; they are passed on to the
        // detail screen.
        ejercicioGif = "man_m6_8.gif";
        ejercicioVideo = "YarHC7Evw_U";

        //Titulo ejercicio
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //Gif ejercicio
        this.gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory and hands the bytes to the view, which
            // animates it itself.
            byte[] imageBytes = IOUtils.toByteArray(this.getAssets().open(ejercicioGif));
            this.gifImageView.setBytes(imageBytes);
            this.gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer23 = findViewById(R.id.ejer23);
        ejer23.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN paints the icon solid red while keeping its transparency, so only its shape
        // shows.
        ejer23.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //Imagen clase ejercicios
        ImageView clase = findViewById(R.id.image);
        clase.setImageResource(R.drawable.clases_b_09);

        //Ir a info ejercicio
        final String titulo1 = ejercicioName;
        // Final copies so that the anonymous listener below can capture them.
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Setting isPaused makes the timer cancel itself on its next tick, and onStop will
                // not arm resumeOnStart, so the countdown stays paused after returning until
                // continue is pressed.
                isPaused = true;
                Intent i = new Intent(Pause_23.this, DetailActCls.class);
                i.putExtra("titulo", titulo1);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        this.mBottomBanner = (AdView) this.findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides whether the banner is loaded. When it is false the banner
        // is set up regardless of the other two flags.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        //Textpause
        TextView textpause = (TextView) findViewById(R.id.textPausa);
        textpause.setText(R.string.preparate);

        //Cronometro
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The duration comes from a fixed string and not from a setting, so it is always 60.
        String defDuracion = "60";
        duration = Integer.parseInt(defDuracion);

        progressBar = findViewById(R.id.progressBar);
        // Turned 180 degrees so that the bar shrinks from the opposite side as time runs out.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        this.ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 * 1000 = 60000 ms. The int product is widened to long only after the multiplication.
        final long millisInFuture = duration * 1000;

        //Ir a info clases
        ImageView infoclases = (ImageView) findViewById(R.id.buttonInfoClases);
        infoclases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The dialog is built and shown inside its constructor, so the new instance is not
                // kept.
                new DialogInfoClase9Entreno12(Pause_23.this);

            }
        });

        // Ticks every 100 ms, so a pause or cancel flag takes effect within about a tenth of a
        // second.
        countDownTimer = new CountDownTimer(millisInFuture,100) {

            @Override
            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled) {
                    // Integer division truncates, so 59999 ms shows as 59 and the last second
                    // shows 0.
                    textView.setText("" + millisUntilFinished / 1000);
                    // millisUntilFinished / 600 with duration 60: 60000 gives 100, 30000 gives 50,
                    // and under 600 gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Guardar el tiempo restante
                } else {
                    // timeRemaining is not updated on this path, so it keeps the value from the
                    // previous running tick.
                    cancel(); // Detener el temporizador si se pausa o se cancela
                }
            }

            @Override
            public void onFinish() {
                // Both settings default to true when they have never been saved.
                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if(sharedPref.getBoolean("voz", true)) {
                    final String name = ejercicioName;
                    ttsManager.initQueue(name);
                }

                progressBar.setProgress(0);
                Intent i = new Intent(Pause_23.this, MainActivity23.class);
                startActivity(i);
                overridePendingTransition( 0, 0);
                // Closes this activity and all activities below it in the task, so back from the
                // next exercise does not return here.
                finishAffinity();
            }
        }.start();

        //Ir a info cerrar
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Creating the dialog shows it. Closing it with either of its dismiss buttons does
                // not clear isPaused, so the countdown resumes only through continue.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_23.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Compartir
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends a plain-text link through the system chooser and pauses the countdown
                // first, as the other buttons that leave or cover the screen do.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                share.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        //Continuar
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each press cancels the old timer and starts a new one from the last saved
                // remaining time.
                if(sharedPref.getBoolean("voz", true)) {
                    final String name = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(name);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Taken after the flags are cleared but before the old timer is cancelled; the
                // value comes from the last running tick.
                long timeRemainingToFinish = timeRemaining;

                // Same tick logic as the first timer. Its onFinish follows the "pito" and "voz"
                // settings, like the first timer's.
                if (countDownTimer != null) {
                    // Cancelling first keeps two timers from writing to the same text, progress
                    // bar and timeRemaining.
                    countDownTimer.cancel();
                }
                // The new timer's full length is the remaining time. The bar still divides by
                // duration * 10, so it resumes at the same fill level and not at full.
                countDownTimer = new CountDownTimer(timeRemainingToFinish, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Guardar el tiempo restante
                        } else {
                            cancel(); // Detener el temporizador si se pausa o se cancela
                        }
                    }

                    @Override
                    public void onFinish() {
                        if(sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        // As in the first timer, the finish speaks the name of the exercise that
                        // comes next.
                        if(sharedPref.getBoolean("voz", true)) {
                            final String name = ejercicioName;
                            ttsManager.initQueue(name);
                        }

                        progressBar.setProgress(0);
                        Intent i = new Intent(Pause_23.this, MainActivity23.class);
                        startActivity(i);
                        overridePendingTransition( 0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //Pausa
        ImageView pausar = (ImageView) findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // The timer stops at its next tick, and timeRemaining keeps the last value for
                // continue.
                isPaused = true;

                if(sharedPref.getBoolean("voz", true)) {
                    final String name = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(name);
                }

            }
        });

        //Ir a ejercicio 22
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // isCanceled also stops the timer at its next tick. Unlike isPaused, only continue
                // or a new screen clears it.
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    final String name = ejercicio0Name;
                    ttsManager.initQueue(name);
                }

                // Goes back to the previous exercise's screen.
                Intent i = new Intent(Pause_23.this, MainActivity22.class);
                startActivity(i);
                overridePendingTransition( 0, 0);
                // finish() closes only this screen, unlike the timer's finishAffinity.
                finish();
            }
        });

        //Ir a ejercicio 23
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    final String name = ejercicioName;
                    ttsManager.initQueue(name);
                }

                // Skips the rest and opens the same screen the countdown would open at its end.
                Intent i = new Intent(Pause_23.this, MainActivity23.class);
                startActivity(i);
                overridePendingTransition( 0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart(){
        super.onStart();
        // Restarts the GIF whenever the screen becomes visible again. A countdown paused by onStop
        // resumes through the continue button; one the user paused stays paused until it is
        // pressed.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resumes through the continue button's listener, so it also speaks the continue
            // phrase when "voz" is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop(){
        super.onStop();
        // Only a running countdown is marked for resume; one already paused by the user or
        // cancelled is left as is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels directly instead of waiting for a tick, since ticks may not run while the
            // screen is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave at once: it shows the close dialog and pauses the countdown.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Builds and shows the exit confirmation at construction; no methods are called on the
     * instance afterwards.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Tapping outside or pressing back dismisses it, like the close icon and the continue
            // button.
            dialog.setCancelable(true);
            // The transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button salir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button continuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled stops the countdown at its next tick, so its onFinish does not
                    // open the next exercise after leaving.
                    isCanceled = true;
                    finish();
                    // Returns to Clase12ActivityEntreno5 after finishing this screen.
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno5.class));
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

    private void setUpBottomBanner() {
        // The request is built before the listener is attached; both listener methods are empty,
        // so the listener has no effect on the banner.
        final AdRequest bottomBannerRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        this.mBottomBanner.loadAd(bottomBannerRequest);
        AdListener bottomBannerListener = new AdListener() {

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        };
        this.mBottomBanner.setAdListener(bottomBannerListener);
    }

    @Override
    public void onResume() {
        super.onResume();

        // These forwards reach the banner even when a subscription has hidden it, since
        // mBottomBanner is assigned in onCreate either way.
        if (this.mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the banner's ad resources when the activity is destroyed.
        if (this.mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
