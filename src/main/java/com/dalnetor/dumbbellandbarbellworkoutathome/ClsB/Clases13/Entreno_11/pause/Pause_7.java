/*
 * Shows the next exercise's title and looping GIF, then runs a 60-second countdown with a
 * shrinking progress bar. When the countdown ends it may whistle and speak the exercise name,
 * depending on settings, and then opens MainActivity7. The flags isPaused and isCanceled and the
 * field timeRemaining are shared by every handler. Each timer checks the flags on each tick and
 * cancels itself when either is set. The continue button builds a new timer from timeRemaining.
 * onStop and onStart use resumeOnStart to pause a running countdown and restart it. The bottom ad
 * banner is hidden when any stored subscription flag is true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_11.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_11.Clase13ActivityEntreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_11.DialogInfoClase9Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_11.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_11.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_7 extends AppCompatActivity {

    /**
     * Name of the private preferences file holding the subscription flags; the sound and voice
     * settings come from the default preferences instead.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 is Context.MODE_PRIVATE; using the application context means every activity opening
     * PREF_FILE reads the same file.
     */
    private SharedPreferences getPreferenceObject(){
        return getApplicationContext().getSharedPreferences(PREF_FILE,0);
    }

    private SharedPreferences.Editor getPreferenceEditObject(){

        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE,0);
        return pref.edit();
    }

    /**
     * A key that was never written reads as false, so a missing flag counts as not subscribed and
     * the banner is shown.
     */
    public boolean getSubscribeItemValueFromPref(String item_key){

        return getPreferenceObject().getBoolean(item_key,false);
    }

    /**
     * commit() writes to storage synchronously before returning; its success result is ignored.
     */
    public void saveSubscribeItemValueToPref(String item_key,boolean value){

        getPreferenceEditObject().putBoolean(item_key,value).commit();
    }
    private GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Set by every handler that interrupts the countdown; the running timer sees it on its next
     * 100 ms tick and cancels itself, so the stop is not immediate.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left; like isPaused it stops the running timer and keeps onStop
     * from scheduling a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran; the continue button restarts from this value,
     * so a pause loses at most one tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart restarts it exactly once when
     * the activity is visible again.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; also scales the progress calculation in onTick.
     */
    private int duration;
    private AdView mBottomBanner;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioGif, ejercicioVideo;
    String ejercicioDesc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.man_m7_15);
        ejercicioName = getResources().getString(R.string.barra_m7_7);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m7_7);
        ejercicioGif = "barra_m7_7.gif";
        ejercicioVideo = "0PuG0p5MXMs";

        TextView ejercicioText = findViewById(R.id.titulo);
        ejercicioText.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        try {
            // The whole GIF is read from the assets folder into memory; if the asset cannot be
            // opened, the IOException is swallowed and the view shows no animation.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView dynamicImageView = findViewById(R.id.ejer7);
        dynamicImageView.setImageResource(R.drawable.ic_ejercicios);
        int colorWithLorAdapter = ContextCompat.getColor(getApplicationContext(), R.color.colorRojo);
        dynamicImageView.setColorFilter(colorWithLorAdapter, PorterDuff.Mode.SRC_IN);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);

        // The info listener sends these copies, taken once here, as extras to the detail screen.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pauses the countdown before the detail screen opens; onStop then sees the flag
                // and does not schedule a resume, so only the continue button restarts it on
                // return.
                isPaused = true;
                Intent intent = new Intent(Pause_7.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // hide the banner if any subscription (monthly, six month or yearly) is active
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        }
        else{
            // Ads are requested only when none of the three subscription flags is true.
            setUpBottomBanner();
        }

        TextView pausa = findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses a constant, so duration is always 60 and tiempo below is 60000 ms.
        duration = Integer.parseInt("60");
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain from the opposite end as its progress falls
        // toward 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // One TTS manager is created here and shared by every handler and timer callback that
        // speaks.
        ttsManager = new TTSManager();
        ttsManager.init(this);

        final long tiempo = duration * 1000;

        ImageView informacion = findViewById(R.id.buttonInfoClases);
        informacion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno4(Pause_7.this);
            }
        });

        // Ticks every 100 ms. Progress is millis / (duration * 10): with duration 60 the divisor
        // is 600, so 60000 ms gives 100, 30000 gives 50 and anything under 600 gives 0. The text
        // truncates to whole seconds, so 59950 ms shows 59.
        countDownTimer = new CountDownTimer(tiempo, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // When a flag is set the timer stops itself here without updating
                    // timeRemaining, which keeps the value from the previous running tick.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // The whistle and voice settings both default to on when they were never stored.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    final String ejercicioName = Pause_7.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity closes this activity and the ones below it in the task that share
                // its affinity, so going back from the next screen does not return here.
                finishAffinity();
            }
        }.start();

        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the confirm dialog and pauses; closing that dialog does not restart the
                // countdown.
                new Pause_7.DialogCerrarRutina(Pause_7.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown like the other interruptions; the chooser lets the
                // user pick the target app.
                isPaused = true;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareText = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView botonContinuar = findViewById(R.id.continuar);
        botonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Voice is on by default, so resuming is announced unless the setting was turned
                // off.
                if (sharedPref.getBoolean("voz", true)) {
                    String textoEjercicio = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textoEjercicio);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Restarts from what was left of the previous run; the old timer is cancelled
                // first so two timers never drive the same views.
                final long tiempo = timeRemaining;
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This timer repeats the tick and finish logic of the one in onCreate; both copies
                // must be changed together.
                countDownTimer = new CountDownTimer(tiempo, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String ejercicioName = Pause_7.this.ejercicioName;
                            ttsManager.initQueue(ejercicioName);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView botonPausa = findViewById(R.id.pausa);
        botonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Only the flag stops the countdown; the running timer notices it on its next tick
                // and cancels itself.
                if (sharedPref.getBoolean("voz", true)) {
                    String textoEjercicio = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textoEjercicio);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the running timer stops itself and onStop does not
                // schedule a resume for this finishing screen.
                isPaused = true;
                isCanceled = true;
                //cancel the timer
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks ejercicio0Name, the title paired here with MainActivity6, before that
                    // screen opens.
                    final String ejercicio0Name = Pause_7.this.ejercicio0Name;
                    ttsManager.initQueue(ejercicio0Name);
                }

                Intent intent = new Intent(Pause_7.this, MainActivity6.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // Unlike finishAffinity in onFinish, finish() closes only this activity.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                //cancel the timer
                if (sharedPref.getBoolean("voz", true)) {
                    final String ejercicioName = Pause_7.this.ejercicioName;
                    ttsManager.initQueue(ejercicioName);
                }

                // The right arrow skips the rest of the countdown and goes straight to the screen
                // the timer would open, with the same voice cue but no whistle.
                Intent intent = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Iniciar la animación del GIF al iniciar la actividad
        gifImageView.startAnimation();
        // onStart also runs right after onCreate, when resumeOnStart is still false, so the timer
        // started there is not doubled. The click reuses the continue handler, which speaks the
        // resume cue when voice is on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is marked for resumption; one the user already paused stays
        // paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // countDownTimer is assigned in onCreate, which always runs before onStop.
            countDownTimer.cancel();
        }
        // Detener la animación del GIF al salir de la actividad
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it asks for confirmation through the dialog and pauses the
        // countdown meanwhile.
        new Pause_7.DialogCerrarRutina(Pause_7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private class DialogCerrarRutina{

        /**
         * The constructor builds and shows the dialog at once, so creating an instance is all that
         * callers do.
         */
        private DialogCerrarRutina(Context context){

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, touching outside it or pressing back dismisses it,
            // with the same effect as the close and continue buttons: the countdown stays paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting isCanceled before finish() keeps onStop from scheduling a resume for
                    // this screen.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(),Clase13ActivityEntreno11.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void setUpBottomBanner(){
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd is called and both callbacks do nothing.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is assigned in onCreate even when it is hidden by a subscription, so these
        // lifecycle calls reach it in both cases.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            // Forwarding onPause lets the banner stop its refresh while the activity is not in the
            // foreground.
            mBottomBanner.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // destroy() releases the banner's resources when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
