/*
 * Runs a 60-second "get ready" countdown before the workout screen MainActivity23, showing the
 * exercise title and GIF, an ad banner unless a subscription flag is set, and whistle and spoken
 * cues. One CountDownTimer at a time drives the seconds label and the progress bar. The buttons,
 * onStop and the exit dialog stop it through the shared isPaused and isCanceled flags, which the
 * timer checks on its next tick before cancelling itself. Resuming builds a new timer from
 * timeRemaining, the value stored by the last tick. When the countdown ends, or the next or
 * previous button is pressed, the activity opens the neighbouring screen and finishes.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_15.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_15.Clase12ActivityEntreno15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_15.DialogInfoClase9Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_15.workouts.MainActivity22;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_15.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_23 extends AppCompatActivity {

    /**
     * Filled once in onCreate from string resources and literals; the same values go to the detail
     * screen and the spoken cues.
     */
    String ejercicioName, ejercicio0Name, ejercicioDesc, ejercicioGif, ejercicioVideo;

    private TextView textView;
    private ProgressBar progressBar;
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    /**
     * Private preference file holding the subscription flags read by
     * getSubscribeItemValueFromPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private GifImageView gifImageView;

    /**
     * isPaused makes the running timer cancel itself on its next tick and is cleared only by the
     * resume button; isCanceled also marks that the screen is being left, so onStop does not
     * schedule an automatic resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    /**
     * Milliseconds left as of the last tick, and the length of the timer that the resume button
     * creates; it stays 0 until the first tick records a value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so onStart resumes it once and then
     * clears the flag.
     */
    private boolean resumeOnStart = false;

    /**
     * Mode 0 is the private mode, so only this app can read the file.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never saved reads as false, so a user with no stored flag is treated as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit writes synchronously on the calling thread; its boolean success result is not
     * checked.
     */
    public void saveSubscribeItemValueToPref(String PREF_KEY, boolean value) {
        getPreferenceEditObject().putBoolean(PREF_KEY, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Both names read the same string resource, so the previous button and the end of the
        // countdown announce the same text.
        ejercicio0Name = getResources().getString(R.string.barra_m3_15);

        ejercicioName = getResources().getString(R.string.barra_m3_15);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_15);
        ejercicioGif = "barra_m3_15.gif";
        ejercicioVideo = "2kt9o2PNYZ0";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView =  findViewById(R.id.gifImageView);
        // The asset is read fully into memory before it is handed to the view; if it cannot be
        // opened or read, the IOException is caught and the screen continues without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer = findViewById(R.id.ejer23);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and replaces its colours with the red tint.
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);
        ImageView b = findViewById(R.id.image);
        b.setImageResource(R.drawable.clases_b_09);

        LinearLayout info = findViewById(R.id.info);
        // Final copies so the anonymous listener below can capture them.
        final String titulo2 = ejercicioName, desc = ejercicioDesc, gif = ejercicioGif, video = ejercicioVideo;
        // Opening the details screen pauses the countdown, and returning does not resume it,
        // because onStop sees isPaused already set; the user must press the resume button.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // parar GIF y pausar la rutina
                gifImageView.stopAnimation();
                isPaused = true;

                Intent dialog = new Intent(Pause_23.this, DetailActCls.class);
                dialog.putExtra("titulo", titulo2);
                dialog.putExtra("desc", desc);
                dialog.putExtra("gif", gif);
                dialog.putExtra("video", video);
                startActivity(dialog);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner); //anchor view
        // Only the monthly flag decides: when it is true the banner is hidden, and the nested
        // biyearly and yearly checks only hide it again; when it is false an ad is loaded whatever
        // the other two flags hold.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //inicializo la preferencia
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Countdown length in seconds; it also scales the progress value, so changing it keeps the
        // bar on the same 0 to 100 range.
        duration = Integer.parseInt("60");

        progressBar = findViewById(R.id.progressBar);
        // Rotated by 180 degrees, so the falling progress shrinks from the opposite end of the
        // bar.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(Pause_23.this);

        // Seconds to milliseconds: 60 * 1000 = 60000.
        long DURATION = duration * 1000;

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // parar GIF y pausar la rutina
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClase9Entreno7(Pause_23.this);
            }
        });

        // Counts down DURATION milliseconds, with 100 passed as the tick interval.
        countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer((DURATION), 100) {
            public void onTick(long tiempo) {

                // Pausing works by cancelling from inside the next tick, so a flag set anywhere
                // stops the timer within one tick and leaves timeRemaining at its last recorded
                // value.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Whole seconds, truncated: 59950 ms shows 59.
                    textView.setText(String.valueOf(tiempo / 1000));
                    // Remaining milliseconds divided by duration * 10 gives a percentage. With
                    // duration 60, 60000 / 600 = 100 and 30000 / 600 = 50.
                    int progress = (int) (tiempo / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = tiempo;
                }

            }

            // Plays the whistle and speaks the exercise name according to the "pito" and "voz"
            // settings, then empties the bar and opens the workout screen with no transition.
            // finishAffinity closes this activity and the ones beneath it that share its affinity,
            // so the back key does not return here.
            public void onFinish() {

                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = ejercicioName;
                    ttsManager.initQueue(pausa);
                }

                progressBar.setProgress(0);
                Intent dialog = new Intent(Pause_23.this, MainActivity23.class);
                startActivity(dialog);
                overridePendingTransition(0, 0);
                finishAffinity();
            }
        }.start();

        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Pause_23.DialogCerrarRutina(Pause_23.this);

                // parar GIF y salir de la rutina
                gifImageView.stopAnimation();
                // Dismissing the dialog leaves this flag set, so the countdown stays stopped until
                // the resume button is used.
                isPaused = true;

            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // parar GIF y pausar la rutina
                gifImageView.stopAnimation();
                isPaused = true;

                // Shares the app's store listing address as plain text through the system chooser;
                // the countdown remains paused afterwards.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";

                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        // Reanudar
        ImageView continuar = findViewById(R.id.continuar);
        // Speaks the resume cue if voice is on, restarts the GIF, clears both flags and replaces
        // the timer with one that runs for timeRemaining; pressed while the countdown is running,
        // it restarts from the last recorded value.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sharedPref.getBoolean("voz", true)) {
                    final String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }

                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // reanudar cuenta regresiva desde donde se detuvo
                long remainingTime = timeRemaining;
                // Cancelling first keeps a second timer from updating the views, for example when
                // resume is pressed twice.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Uses the same tick and finish logic as the first timer; progress still divides
                // by the full duration, so resuming with 30000 ms left continues from 50 rather
                // than from 100.
                countDownTimer = new CountDownTimer((remainingTime), 100) {
                    public void onTick(long tiempo) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(tiempo / 1000));
                            int progress = (int) (tiempo / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = tiempo;
                        }
                    }
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String pausa = ejercicioName;
                            ttsManager.initQueue(pausa);
                        }

                        progressBar.setProgress(0);
                        Intent dialog = new Intent(Pause_23.this, MainActivity23.class);
                        startActivity(dialog);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                }.start();
            }
        });

        // Pause
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // parar GIF y pausar la rutina
                gifImageView.stopAnimation();
                // Unlike resume, pause does not cancel the timer directly; the flag stops it on
                // its next tick.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    final String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }

            }
        });

        //Anterior
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both flags stop the timer on its next tick and keep onStop, which runs as the
                // next screen covers this one, from scheduling an automatic resume.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = ejercicio0Name;
                    ttsManager.initQueue(pausa);
                }

                // Previous workout screen; unlike the end of the countdown, finish closes only
                // this activity.
                Intent dialog = new Intent(Pause_23.this, MainActivity22.class);
                startActivity(dialog);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //Siguiente
        final ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = ejercicioName;
                    ttsManager.initQueue(pausa);
                }

                // Same destination as the end of the countdown, but without the whistle, and only
                // this activity is finished.
                Intent dialog = new Intent(Pause_23.this, MainActivity23.class);
                startActivity(dialog);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every return to the foreground, even while the countdown is still
        // paused.
        gifImageView.startAnimation();
        // Simulating the click reuses the resume handler, including its spoken cue when "voz" is
        // on.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is interrupted and marked for resume; one the user already
        // paused stays paused when the activity returns.
        if (!isPaused && !isCanceled && countDownTimer != null) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key asks before leaving, through the same dialog as the close button, and
        // pauses the countdown.
        new Pause_23.DialogCerrarRutina(Pause_23.this);

        // parar GIF y salir de la rutina
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation from its constructor; callers create it and keep no
     * reference.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A back press or an outside touch dismisses the dialog, leaving the countdown paused
            // just as the close and continue buttons do.
            dialog.setCancelable(true);
            // A transparent window background lets only the layout's own shape show.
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
                public void onClick(View v) {
                    // isCanceled keeps onStop from arranging a resume while this screen closes;
                    // Clase12ActivityEntreno15 is started afterwards.
                    isCanceled = true;
                    Pause_23.this.finish();
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno15.class));
                }
            });
            // Continue only dismisses the dialog; the countdown resumes only through the resume
            // button.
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
        // Registers DEVICE_ID as a test device, so requests from that device receive test ads,
        // then loads the request into the banner.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        //carga el banner
        mBottomBanner.loadAd(adRequest);
        //otros metodos del banner
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the lifecycle to the banner so it pauses with the activity and releases its
        // resources in onDestroy; the null check covers a layout without the banner view.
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
