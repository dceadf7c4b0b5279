/*
 * Runs one timed step of a workout. It shows the exercise title and animated GIF, counts down 60
 * seconds with a progress bar, and plays a whistle or spoken cue before opening M6. Pausing works
 * through the isPaused and isCanceled flags: the running timer checks them on each tick and
 * cancels itself, while timeRemaining keeps the last tick's milliseconds so the continue button
 * can build a fresh timer from there. onStop and onStart use resumeOnStart to pause and resume
 * around the screen leaving the foreground. Subscription flags in the MyPrfDB preference file
 * decide whether banner and interstitial ads are requested.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n1.p;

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
import com.google.android.gms.ads.InterstitialAd;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n1.C8ActN1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n1.DialogInfoClases8Nivel1;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n1.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Plns.Cls8.n1.w.M6;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class P6 extends AppCompatActivity {

    private AdView mBottomBanner;
    private InterstitialAd mInterstitialAd;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;
    public final static String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Set by every button that interrupts or leaves the step; the timer only notices it on its
     * next tick, so up to 100 ms can pass before it cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Marks the step as left for good (previous, next, or exit from the close dialog), so the
     * timer stops and onStop skips its resume bookkeeping.
     */
    private boolean isCanceled = false;
    /**
     * Total length in seconds, and also the divisor for progress, so a resumed timer still scales
     * against the full 60 seconds rather than the time left.
     */
    private int duration;
    /**
     * Milliseconds left at the last tick that ran while not paused; the continue button builds its
     * new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop itself paused a running timer, so onStart resumes just that case and
     * leaves a pause chosen by the user alone.
     */
    private boolean resumeOnStart = false;

    /**
     * Subscription flags live in the private MyPrfDB file, apart from the default preferences read
     * into sharedPref for the sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for any item never saved, so a fresh install counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }

    /**
     * commit writes synchronously, so the flag is stored before this returns.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(item, value);
        editor.commit();
    }

    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo, ejercicio0Name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        //Información de la clase
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Pauses without cancelling the timer directly; the next tick cancels it, and only the
        // continue button starts counting again.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases8Nivel1 dialogInfoClases = new DialogInfoClases8Nivel1(P6.this);
            }
        });

        // ejercicio0Name is spoken when going back to M5, ejercicioName when moving on to M6 or
        // when the time runs out.
        ejercicio0Name = getResources().getString(R.string.z23);
        ejercicioName = getResources().getString(R.string.z38);
        ejercicioDesc = getResources().getString(R.string.Desc_z38);
        // Asset file name, used both to load the GIF here and as the gif extra passed to
        // DetailActCls.
        ejercicioGif = "z38.gif";
        ejercicioVideo = "8XToAM3I8YE";

        //Texto título del ejercicio
        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //Cargar gif del ejercicio
        String JpgImageName = ejercicioGif;

        gifImageView = findViewById(R.id.gifImageView);

        InputStream inputStream = null;
        try {
            // Reads the whole GIF into memory and hands the bytes to the view; on an IOException
            // the view stays empty and the rest of the screen still works.
            inputStream = getAssets().open(JpgImageName);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        //imagen y titulo Item
        ImageView ejer6 = findViewById(R.id.ejer6);
        ejer6.setImageResource(R.drawable.ic_ejercicios);
        ejer6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_07);

        //Más información sobre este ejercicio.
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String videoId = ejercicioVideo;
        LinearLayout dialogLayout = this.findViewById(R.id.info);
        // Pauses before opening the detail screen, so onStop later finds isPaused already true and
        // does not set resumeOnStart; on return the user has to press continue.
        dialogLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            gifImageView.stopAnimation();
            isPaused = true;
                Intent toIntent = new Intent(P6.this, DetailActCls.class);
                toIntent.putExtra("titulo", title);
                toIntent.putExtra("desc", desc);
                toIntent.putExtra("gif", gifName);
                toIntent.putExtra("video", videoId);
                P6.this.startActivity(toIntent);
            }
        });

        //Banner inferior
        mBottomBanner =  this.findViewById(R.id.av_bottom_banner);

        // Si es usuario VIP no habrá Pubs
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

        //Cargar contador
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("60");
        progressBar = findViewById(R.id.progressBar);
        // Turning the bar 180 degrees makes it run from the opposite side as progress falls from
        // 100 to 0.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        // Creamos el objeto
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 * 1000 = 60000 ms in total, with a tick every 100 ms.
        long duration1 = this.duration * 1000;
        countDownTimer = new CountDownTimer(duration1, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing is carried out here rather than in the buttons: the first tick after a
                // flag is set cancels the timer and leaves timeRemaining at the previous tick's
                // value.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division floors, so 59999 ms shows 59 and the last second shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // millis / (60 * 10) = millis / 600, so 60000 ms gives 100 and 30000 ms gives
                    // 50, a percentage of the full step.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Guarda el tiempo restante para poder reanudar
                }
            }

            @Override
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                progressBar.setProgress(0);
                // No transition animation is used; finishAffinity then closes this activity and
                // those of the same affinity below it in the task, so back from M6 does not return
                // here.
                Intent toM6 = new Intent(P6.this, M6.class);
                startActivity(toM6);
                overridePendingTransition(0,0);
                finishAffinity();

            }
        }.start();

        //Cerrar rutina
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the close dialog and pauses, so the countdown holds while the user
                // decides.
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P6.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Botón compartir rutina
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses before opening the share chooser with the app's store page as plain text.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");

                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        //Botón continuar
        ImageView buttonContinue = findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resuming cancels the earlier timer and starts a new one from timeRemaining.
                if (sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                // Both flags must be cleared before the new timer starts, or its first tick would
                // cancel it at once.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // This local shadows the field: it holds milliseconds left, while the field stays
                // in seconds, which is why the tick uses P6.this.duration.
                long duration = timeRemaining; // Obtiene el tiempo restante
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, only starting from timeRemaining
                // instead of 60000 ms.
                countDownTimer = new CountDownTimer(duration, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (P6.this.duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Guarda el tiempo restante para poder reanudar
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);
                        Intent toM6 = new Intent(P6.this, M6.class);
                        startActivity(toM6);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //Botón Pausa
        ImageView buttonPause = findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only sets the flag; the timer cancels itself on its next tick, and timeRemaining
                // keeps the value the continue button will resume from.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)){
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }

            }
        });

        //Botón Atrás
        ImageView buttonGoToPrevious = findViewById(R.id.left);
        buttonGoToPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting both flags stops the timer and stops onStop from scheduling a resume;
                // finish closes only this activity, unlike finishAffinity when the time runs out.
                isPaused=true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent toM5 = new Intent(P6.this, M5.class);
                startActivity(toM5);
                overridePendingTransition(0,0);
                finish();
            }
        });

        //Botón Adelante
        ImageView buttonGoToNext = findViewById(R.id.right);
        buttonGoToNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the remaining time and opens M6 the same way as when the timer ends,
                // speaking ejercicioName.
                isPaused=true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)){
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent toM7 = new Intent(P6.this, M6.class);
                startActivity(toM7);
                overridePendingTransition(0,0);
                finish();
            }
        });

        // Created once per activity; the listener loads a new ad after each close so one can be
        // ready for the next show.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();

    }

    @Override
    protected void onStart(){
        super.onStart();
        // Restarts the GIF on every return to the foreground, even while the countdown stays
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, so the resume also plays the voice cue, clears both
            // flags and starts a new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop(){
        super.onStop();
        // Only a running timer is cancelled and remembered for resuming; a step the user paused
        // stays paused after coming back.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // The back key opens the close dialog instead of leaving, and pauses the countdown
        // meanwhile.
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(P6.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //DIALOGO QUE SE ACTIVA AL DARLE AL BOTÓN DE CERRAR RUTINA EN ESTA ACTIVIDAD UNA VEZ INICIADA
    private class DialogCerrarRutina {
        /**
         * Builds and shows the dialog from the constructor; callers create it and keep no
         * reference.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialogCr = new Dialog(context);
            dialogCr.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or a tap outside dismisses it without resuming; the timer stays
            // paused until the screen's continue button.
            dialogCr.setCancelable(true);
            dialogCr.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialogCr.setContentView(R.layout.dialog_cerrar_rutina);

            //botón Cerrar
            ((ImageView) dialogCr.findViewById(R.id.buttonCerrar)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses; the countdown stays paused.
                    dialogCr.dismiss();

                }
            });

            //Botón salir
            ((Button) dialogCr.findViewById(R.id.buttonSalir)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Cerrar la actividad actual y volver al Inicio de la rutina
                    finishAffinity();
                    Intent toN1 = new Intent(getApplicationContext(), C8ActN1.class);
                    startActivity(toN1);
                        // Si es usuario VIP no habrá Pubs.
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                            }
                        }
                    } else {
                        mInterstitialAd.show();
                    }
                    // Set so that onStop, which runs as this activity goes away, does not remember
                    // a resume.
                    isCanceled = true;
                }
            });

            //Botón continuar rutina
            ((Button) dialogCr.findViewById(R.id.buttonContinuar)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only dismisses the dialog; counting resumes when the user presses the
                    // screen's continue button.
                    dialogCr.dismiss();
                }
            });

            dialogCr.show();
        }
    }

    /**
     * Builds a request that registers DEVICE_ID as a test device; both listener callbacks are
     * empty, so load and close events change nothing here.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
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
    /**
     * Uses the same test device as the banner; it is called once from onCreate and again after
     * each interstitial is closed.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }
}
