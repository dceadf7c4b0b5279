/*
 * Runs a 60-second rest countdown before a workout exercise and shows that exercise's name,
 * looping GIF and a subscription-dependent ad banner. A shared CountDownTimer updates the digits
 * and progress bar every 100 ms. When it finishes, it whistles, speaks the exercise name and opens
 * MainActivity17. Pause, info, share, close and back all stop the timer only by setting isPaused;
 * the next tick then cancels it. Continue, and onStart after an interrupted stop, build a fresh
 * timer from timeRemaining. Previous and next set both flags and jump straight to MainActivity16
 * or MainActivity17.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_7.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_7.Clase9ActivityEntreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_7.DialogInfoClase9Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_7.workouts.MainActivity16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_7.workouts.MainActivity17;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * The exercise strings are fixed in onCreate, and the info and finish handlers read them later, so
 * they must be set before any listener can run.
 */
public class Pause_17 extends AppCompatActivity{
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    String ejercicio0Name;

    /**
     * The two flags are the only brake on a running timer: its tick cancels itself when either is
     * true. isCanceled marks that the screen is being left, and onStop checks it so it will not
     * schedule a resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Holds the last tick's remaining milliseconds, so a resume restarts from up to 100 ms before
     * the real pause point; for example, a pause at 42,350 ms after a tick at 42,400 resumes from
     * 42,400.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;

    /**
     * Mode 0 is MODE_PRIVATE, so this is the app-private MyPrfDB file, which is separate from the
     * default preferences that hold the whistle and voice switches.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0); return pref.edit();
    }
    /**
     * Missing keys read as false, so a subscription counts only after something has saved true
     * under that id.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        SharedPreferences pref = getPreferenceObject(); return pref.getBoolean(key, false);
    }
    /**
     * commit writes synchronously and its success result is ignored.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject(); editor.putBoolean(key, value); editor.commit();
    }

    private TTSManager ttsManager = null;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";
    public static final String PREF_FILE = "MyPrfDB";

    private TextView textView;
    private int duration;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private GifImageView gifImageView;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Both name fields read the same string resource, so "previous" and "next" announce the
        // same text.
        ejercicio0Name = getResources().getString(R.string.man_m3_7);
        ejercicioName = getResources().getString(R.string.man_m3_7);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_7);
        ejercicioGif  = "man_m3_7.gif";
        ejercicioVideo = "W3dWc1p_JFs";

        //Titulo Ejercicio
        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        //Gif Clase
        gifImageView = (GifImageView)findViewById(R.id.gifImageView);
        // The GIF asset is read fully into memory and handed to the view as bytes. If opening or
        // reading throws, the exception is dropped and setup continues without the animation.
        try { InputStream inputStream = getAssets().open(ejercicioGif); byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes); gifImageView.startAnimation(); } catch (IOException ex) { }

        //ClaseIcon
        ImageView ejercicioIcon = (ImageView) findViewById(R.id.ejer17); ejercicioIcon.setImageResource(R.drawable.ic_ejercicios);
        ejercicioIcon.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //Imagen Fondo pausa
        ImageView Imagen = (ImageView) findViewById(R.id.image); Imagen.setImageResource(R.drawable.clases_b_09);

        //Abrir Dialog Ejercicio
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif  = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // Opening details only pauses; the countdown does not restart on return unless the
                // user taps continue.
                gifImageView.stopAnimation(); isPaused = true; Intent siguiente = new Intent(Pause_17.this, DetailActCls.class);
                siguiente.putExtra("titulo", titulo1); siguiente.putExtra("desc", desc); siguiente.putExtra("gif", gif);
                siguiente.putExtra("video", video); startActivity(siguiente);
            };
        });

        //Pause Banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome. When it is true, the banner is hidden
        // whatever the nested flags hold; otherwise an ad is requested.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        //Texto Pause
        TextView textPausa = (TextView)findViewById(R.id.textPausa);textPausa.setText(R.string.preparate);
        // Sharedpref para pito y voz
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // ProgresBar
        String duracion = "60"; duration = Integer.parseInt(duracion);
        // Rotating the bar 180 degrees draws it mirrored, so it drains from the opposite side as
        // the value falls.
        progressBar = (ProgressBar) findViewById(R.id.progressBar); progressBar.setRotation(180);
        textView = (TextView)findViewById(R.id.timer);
        //Voz
        ttsManager = new TTSManager(); ttsManager.init(this);
        // This gives 60 × 1000 = 60,000 ms for the default rest.
        long totalMillis = (duration * 1000);

        //AbrirInfo Clases
        ImageView buttonInfo = findViewById(R.id.buttonInfoClases); buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {gifImageView.stopAnimation(); isPaused = true; DialogInfoClase9Entreno7 show = new DialogInfoClase9Entreno7(Pause_17.this);};
        });

        //Cuenta atras
        countDownTimer = new CountDownTimer(totalMillis, 100) {
            // Pausing never cancels the timer directly. The first tick after a flag flips, within
            // about 100 ms, cancels it and skips the display update.
            @Override public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) { cancel(); } else { textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // The divisor is duration × 10, which is 600 here. That maps 60,000 ms to 100
                    // and 30,000 ms to 50, so the bar scales to 0–100 for any duration.
                    int progress = (int) (millisUntilFinished/ (duration * 10) ); progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; } };
            // The whistle and voice switches default to on when the keys are absent.
            @Override public void onFinish() { if (sharedPref.getBoolean("pito", true)) {SoundPool.playWhistle(getApplicationContext()); }
                if (sharedPref.getBoolean("voz", true)) { String text = ejercicioName; ttsManager.initQueue(text); }
                // finishAffinity closes this activity and the ones below it in the task, so back
                // from the exercise screen does not return here.
                progressBar.setProgress(0); Intent intent = new Intent(Pause_17.this, MainActivity17.class);
                startActivity(intent); overridePendingTransition(0, 0); finishAffinity(); } }.start();

        //Salir Pause
        ImageView buttonCerrarPausa = findViewById(R.id.buttonClose); buttonCerrarPausa.setOnClickListener(new View.OnClickListener() {
            // The dialog is built and shown inside its constructor; the instance is not kept.
            @Override public void onClick(View view) { new DialogCerrarRutina(Pause_17.this); gifImageView.stopAnimation(); isPaused = true; }; });

        //Share Menu
        final ImageView share = (ImageView) findViewById(R.id.buttonShare);
        // Sharing pauses the countdown and sends a plain-text store link through the system
        // chooser.
        share.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { gifImageView.stopAnimation(); isPaused = true;
                Intent sendIntent = new Intent(); sendIntent.setAction(Intent.ACTION_SEND); sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sendIntent, "Share with")); } });

        //Seguir
        ImageView buttonContinuar = findViewById(R.id.continuar); buttonContinuar.setOnClickListener(new View.OnClickListener() {
            // Clearing both flags lets the new timer's ticks run. The remaining time is copied
            // first because the new timer's ticks overwrite timeRemaining.
            @Override public void onClick(View view) { if (sharedPref.getBoolean("voz", true)) { final String text = getResources().getString(R.string.sn_weiter); ttsManager.initQueue(text); } gifImageView.startAnimation(); isPaused = false; isCanceled = false; long currentTimeRemaining = timeRemaining;
                // Cancelling the old timer keeps two timers from driving the same views and both
                // firing onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // This duplicates the original timer's tick and finish behaviour, starting from
                // the saved remaining time rather than the full duration.
                countDownTimer = new CountDownTimer(currentTimeRemaining, 100) {
                    @Override public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) { cancel(); } else { textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished/ (duration * 10) ); progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; } };
                    @Override public void onFinish() { if (sharedPref.getBoolean("pito", true)) {SoundPool.playWhistle(getApplicationContext()); }
                        if (sharedPref.getBoolean("voz", true)) { String text = ejercicioName; ttsManager.initQueue(text); } progressBar.setProgress(0); Intent intent = new Intent(Pause_17.this, MainActivity17.class);
                        startActivity(intent); overridePendingTransition(0, 0); finishAffinity(); }
                }.start(); } });

        //Pause Button
        ImageView buttonPausa = findViewById(R.id.pausa); buttonPausa.setOnClickListener(new View.OnClickListener() {
            // Pause only raises the flag and speaks; resuming requires the continue button.
            @Override public void onClick(View view) { gifImageView.stopAnimation(); isPaused = true; if (sharedPref.getBoolean("voz", true)) { final String text = getResources().getString(R.string.sn_pause); ttsManager.initQueue(text); } } });

        //Anterior
        final ImageView ant = (ImageView) findViewById(R.id.left); ant.setOnClickListener(new View.OnClickListener() {
            // Setting isCanceled as well stops the pending tick and keeps onStop from arming a
            // resume while this activity finishes.
            @Override public void onClick(View v) { isPaused = true; isCanceled = true;
                // ejercicio0Name holds the same string as ejercicioName, so this announces the
                // current exercise's name.
                if (sharedPref.getBoolean("voz", true)) { String text = ejercicio0Name; ttsManager.initQueue(text); }
                Intent intent = new Intent(Pause_17.this, MainActivity16.class); //Ej Anterior
                startActivity(intent); overridePendingTransition(0, 0); finish();
            } });

        //Siguiente
        final ImageView sig = (ImageView) findViewById(R.id.right); sig.setOnClickListener(new View.OnClickListener() {
            // finish rather than finishAffinity here, so activities below remain in the stack.
            @Override public void onClick(View v) { isPaused = true; isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) { String text = ejercicioName; ttsManager.initQueue(text); }
                Intent intent = new Intent(Pause_17.this, MainActivity17.class); //Ej Siguiente
                startActivity(intent); overridePendingTransition(0, 0); finish();
            } });
    }

    /**
     * The animation restarts on every start, even while the countdown stays paused.
     */
    @Override protected void onStart() { super.onStart(); gifImageView.startAnimation();
    // Reuses the continue button's handler, so an automatic resume also speaks the resume phrase
    // when voice is on.
    if (resumeOnStart) {
        resumeOnStart = false;
        findViewById(R.id.continuar).performClick();
    }
    }
    /**
     * A timer that the user had already paused stays paused after returning, because resumeOnStart
     * is only armed when neither flag was set.
     */
    @Override protected void onStop() { super.onStop(); gifImageView.stopAnimation();
    // The timer is cancelled directly here because a stopped activity may not tick again before it
    // is hidden.
    if (!isPaused && !isCanceled) {
        resumeOnStart = true;
        isPaused = true;
        countDownTimer.cancel();
    }
    }

    //Cerrar rutina
    @Override public void onBackPressed() { new DialogCerrarRutina(Pause_17.this); gifImageView.stopAnimation(); isPaused = true; }
    /**
     * Builds and shows the exit confirmation from its constructor. The callers have already set
     * isPaused, so dismissing leaves the countdown paused until continue is tapped.
     */
    private class DialogCerrarRutina {
        /**
         * Cancelable, so tapping outside or back dismisses the dialog with the same effect as the
         * close and continue buttons.
         */
        private DialogCerrarRutina(Context context){ final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) { dialog.dismiss(); } });
            buttonSalir.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) {
                    // isCanceled is set before finish so onStop does not arm a resume, then the
                    // routine's overview screen opens.
                    isCanceled = true; finish(); startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno7.class)); } });
            buttonContinuar.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) { dialog.dismiss(); } });
            dialog.show(); } }

    //BANNER
    private void setUpBottomBanner() { AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // The request is built with a test device id registered on the builder.
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() { @Override public void onAdLoaded() { } @Override public void onAdClosed() { } }); }
    /**
     * The null checks cover the lifecycle callbacks arriving before the banner view is looked up
     * in onCreate; the banner is resumed, paused and destroyed with the activity.
     */
    @Override public void onResume() { super.onResume(); if (mBottomBanner != null) { mBottomBanner.resume(); } }
    @Override public void onPause() { super.onPause(); if (mBottomBanner != null) { mBottomBanner.pause(); } }
    @Override public void onDestroy() { super.onDestroy(); if (mBottomBanner != null) { mBottomBanner.destroy(); } }

}
