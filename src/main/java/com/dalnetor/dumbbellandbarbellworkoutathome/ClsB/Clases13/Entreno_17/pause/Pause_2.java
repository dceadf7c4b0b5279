/*
 * Runs a 60-second rest countdown between two exercises of a workout, showing the next exercise's
 * name, its animated GIF from assets, a progress bar and the seconds left. The timer ends in one
 * of three ways: it finishes and opens the next exercise screen, the left or right button jumps to
 * the previous or next screen, or the close dialog returns to the workout list. Pause, info, share
 * and close set the shared isPaused flag, and each timer tick cancels itself when it sees that
 * flag. Continuar or onStart then builds a fresh timer from the last saved remaining time. Banner
 * and interstitial ads are loaded only when the monthly subscription key in the preferences is
 * false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.Clase13ActivityEntreno17;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.DialogInfoClase9Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_17.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {

    private GifImageView gifImageView;  private TTSManager ttsManager = null;

    private ProgressBar progressBar;  private TextView textView;

    // Shared Preferences
    private android.content.SharedPreferences sharedPref;

    /**
     * Length of the rest in seconds, used both for the first timer and to scale the progress bar
     * on every tick.
     */
    private int duration;

    /**
     * Read by every onTick; setting either one stops the running timer at its next 100 ms tick
     * instead of calling cancel directly.
     */
    private boolean isPaused = false; private boolean isCanceled = false;

    public static final String PREF_FILE = "MyPrfDB";

    private InterstitialAd mInterstitialAd;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private AdView mBottomBanner;

    /**
     * Milliseconds left as of the last shown tick, and the start value for every timer that
     * Continuar creates.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when it interrupts a running countdown, so that onStart restarts only a
     * countdown the system stopped, not one the user paused.
     */
    private boolean resumeOnStart = false;
    String ejercicioName; String ejercicio0Name; String ejercicioDesc, ejercicioGif, ejercicioVideo;

    /* Save Value of the key (property item) to Shared Prefrence in the Form of boolean */
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE; these subscription flags live in their own file, not in the
        // default preferences used for "pito" and "voz".
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * A key that was never saved reads as false, so a fresh install counts as not subscribed and
     * gets ads.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously, so the value is on disk before the method returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


        ejercicio0Name = getResources().getString(R.string.barra_m3_8);
        ejercicioName = getResources().getString(R.string.barra_m3_8);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_8);
        ejercicioGif = "barra_m3_8.gif";
        ejercicioVideo = "s9szaaMkMdY";


        // Nombre ejercicio
        TextView title = findViewById(R.id.titulo);
        title.setText(ejercicioName);

        // Inicializar IMAGEN
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be opened or read, the exception is ignored and the rest of the
        // screen still starts with an empty GIF view.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes); gifImageView.startAnimation();
        } catch (IOException e) { }

        // Icono Ejercicios 2 color
        final ImageView iconoA = findViewById(R.id.ejer2);
        iconoA.setImageResource(R.drawable.ic_ejercicios);
        iconoA.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        // Logo
        ImageView logo = findViewById(R.id.image);
        logo.setImageResource(R.drawable.clases_b_09);

        // Enviar datos
        final String title0 = ejercicioName; final String desc = ejercicioDesc; final String gif = ejercicioGif; final String video = ejercicioVideo;
        // Opening the details screen pauses the countdown, and nothing resumes it on return,
        // because onStop sees isPaused already set; the user must press Continuar.
        LinearLayout layout4 = findViewById(R.id.info); layout4.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { gifImageView.stopAnimation(); isPaused = true;
                Intent intent = new Intent(Pause_2.this, DetailActCls.class); intent.putExtra("titulo", title0); intent.putExtra("desc", desc); intent.putExtra("gif", gif); intent.putExtra("video", video);
                startActivity(intent); } });

        // BANNERS

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        //Load Add
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){ mBottomBanner.setVisibility(View.GONE); if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){mBottomBanner.setVisibility(View.GONE); if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)) mBottomBanner.setVisibility(View.GONE); }}else{setUpBottomBanner();}

        // Texto tiempo pausa
        TextView TextPausa = findViewById(R.id.textPausa);
        TextPausa.setText(R.string.preparate);

        // The default preferences hold the "pito" and "voz" sound switches; the duration is fixed
        // at 60 and not read from them.
        sharedPref  = PreferenceManager.getDefaultSharedPreferences(this); String sDuration = "60";
        duration = Integer.parseInt(sDuration);

        progressBar = findViewById(R.id.progressBar); progressBar.setRotation(180f); textView = findViewById(R.id.timer);
        ttsManager = new TTSManager(); ttsManager.init(this);

        // 60 seconds times 1000 gives 60000 ms for the first timer.
        final long millisInFuture = (long) duration * 1000;

        // DESCRIPCION CLASES ENTRENO
        ImageView clasEntreno = findViewById(R.id.buttonInfoClases);
        clasEntreno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { gifImageView.stopAnimation(); isPaused = true;
                new DialogInfoClase9Entreno10(Pause_2.this);
            }
        });

        // Ticks every 100 ms so the seconds label and bar update smoothly and a pause is noticed
        // quickly.
        countDownTimer = new CountDownTimer (millisInFuture, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Each tick checks the flags and cancels itself, so a pause button takes effect
                // within one 100 ms tick. timeRemaining keeps the last value that was shown, which
                // is where Continuar restarts.
                if (!isPaused && !isCanceled) { textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divides by duration times 10, that is 600 ms per step: 60000 ms gives 100,
                    // 30000 gives 50, and 599 gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10)); progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else cancel();
            }

            // Reached only if no flag stopped the timer; the whistle and spoken name play unless
            // switched off, as both default to true.
            @Override
            public void onFinish() {

                // pito

                if (sharedPref.getBoolean("pito", true)) { SoundPool.playWhistle(getApplicationContext()); }

                //voz

                if (sharedPref.getBoolean("voz", true)) {
                    String value = ejercicioName; ttsManager.initQueue(value); }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                // finishAffinity closes this screen and the ones below it in the task, so back
                // from the next exercise does not return to this rest.
                startActivity(intent); Pause_2.this.overridePendingTransition(0, 0); finishAffinity();
            }
        }.start();

        //BOTON CERRAR RUTINA
        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Showing the dialog pauses the timer; its dismiss buttons leave it paused until
                // Continuar.
                new DialogCerrarRutina(Pause_2.this); gifImageView.stopAnimation(); isPaused = true; }}); //PAUSA PARA CERRAR RUTINA

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { gifImageView.stopAnimation(); isPaused = true;
                // Pauses first so the countdown does not run out while the share chooser is open.
                Intent sendIntent = new Intent(); sendIntent.setAction(Intent.ACTION_SEND); sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome"); sendIntent.setType("text/plain"); startActivity(Intent.createChooser(sendIntent, "Share with")); }}); //PAUSA PARA SHARE

        // BOTON CONTINUAR
        ImageView buttonContinuar = findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //voz
                if (sharedPref.getBoolean("voz", true)) { String value = getResources().getString(R.string.sn_weiter); ttsManager.initQueue(value); }

                // Both flags must be cleared before the new timer starts, or its first tick would
                // see them and cancel itself at once.
                gifImageView.startAnimation(); isPaused = false; isCanceled = false;

                // Resuming starts a new timer from the last saved remaining time. The old timer is
                // cancelled first.
                final long millisInFuture = timeRemaining;

                // Cancels the earlier timer so two timers cannot both update the view and both
                // fire onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The bar keeps its scale across resumes: resuming at 25000 ms shows 25 and
                // progress 41, matching where it stopped.
                countDownTimer = new CountDownTimer (millisInFuture, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) { textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Same scaling as the first timer, 600 ms per progress step for a
                            // 60-second rest.
                            int progress = (int) (millisUntilFinished / (duration * 10)); progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else cancel(); }

                    @Override
                    public void onFinish() {
                        // pito
                        if (sharedPref.getBoolean("pito", true)) { SoundPool.playWhistle(getApplicationContext()); }
                        //voz
                        if (sharedPref.getBoolean("voz", true)) {
                            String value = ejercicioName; ttsManager.initQueue(value); }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                        // Same ending as the first timer: sound, voice, then the next exercise
                        // with the back stack cleared.
                        startActivity(intent); Pause_2.this.overridePendingTransition(0, 0); finishAffinity(); }
                }.start(); }}); //PAUSA PARA CONTINUAR CORRIENDO

        // BOTON PAUSA
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { gifImageView.stopAnimation(); isPaused = true;
                //voz
                if (sharedPref.getBoolean("voz", true)) { String value = getResources().getString(R.string.sn_pause); ttsManager.initQueue(value); }
            } });

        // BOTON RETROCEDER
        ImageView left = findViewById(R.id.left); left.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {

                // Setting isPaused as well as isCanceled also keeps onStop from scheduling a
                // resume while this screen is leaving.
                isPaused = true; // Pausar cuenta atrás
                isCanceled = true; // Cancelar cuenta atrás actual

                //voz
                if (sharedPref.getBoolean("voz", true)) { String value = ejercicio0Name; ttsManager.initQueue(value); }

                //Ejecutar ejercicio0
                Intent intent = new Intent(Pause_2.this, MainActivity1.class);
                // Uses finish rather than finishAffinity, so only this screen closes before the
                // previous exercise opens.
                startActivity(intent); Pause_2.this.overridePendingTransition(0, 0); finish(); }});

        // BOTON SALTAR
        ImageView right = findViewById(R.id.right); right.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {

                isPaused = true; // Pausar cuenta atrás
                isCanceled = true; // Cancelar cuenta atrás actual

                //voz
                if (sharedPref.getBoolean("voz", true)) { String value = ejercicioName; ttsManager.initQueue(value); }

                //Ejecutar ejercicio
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                // Skips the rest of the countdown and opens the same screen that onFinish would,
                // without the whistle.
                startActivity(intent); Pause_2.this.overridePendingTransition(0, 0); finish(); }});

        // INICIANDO ANUNCIO INTERSTITIAL
        mInterstitialAd = new InterstitialAd(getApplicationContext()); mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id)); mInterstitialAd.isLoaded(); mInterstitialAd.setAdListener(new AdListener() { @Override public void onAdClosed() { requestNewInterstitial(); }});

        // Llame al ad request para que el adaptador pueda recibir el evento de carga establecer en IS receptor
        requestNewInterstitial();
    }

    /**
     * Restarts the GIF each time the screen becomes visible, including the first start after
     * onCreate.
     */
    @Override
    protected void onStart(){
        // Restarts the GIF whenever the screen becomes visible again, and resumes a countdown that
        // onStop paused.
        super.onStart(); gifImageView.startAnimation(); //Continuar corriendo
        // The flag is cleared before the click so a later stop and start cycle decides again on
        // its own.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Runs the Continuar handler, so a resume after the app returns to the front also
            // speaks the resume phrase when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop(){
        super.onStop(); gifImageView.stopAnimation();
        // Only a countdown that is still running is marked for resuming; one the user paused stays
        // paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // countDownTimer is always assigned in onCreate, so it can be cancelled here without a
            // null check.
            countDownTimer.cancel();
        }
    }

    @Override
    public void onBackPressed() {

        // Back does not leave; it shows the same close dialog as the close button and pauses the
        // countdown.
        new DialogCerrarRutina(Pause_2.this); gifImageView.stopAnimation(); isPaused = true;

    }

    private void requestNewInterstitial() { // carga interstitial

        // Each request carries the test device id; onAdClosed calls this again so a fresh
        // interstitial is ready for the next show.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build(); mInterstitialAd.loadAd(adRequest); }

    /**
     * Builds and shows the close-routine dialog as soon as it is constructed; the instance itself
     * is not kept by any caller.
     */
    private class DialogCerrarRutina { // DIALOGO CERRAR RUTINA

        private DialogCerrarRutina(Context context) {

            //FUNCION BOTONES DEL DIALOGO

            final Dialog dialog = new Dialog(context); dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            // Cancelable, so tapping outside or pressing back dismisses it like the close button,
            // leaving the timer paused.
            dialog.setCancelable(true); dialog.getWindow().setBackgroundDrawable(new

                    ColorDrawable(Color.TRANSPARENT)); dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = dialog.findViewById(R.id.buttonCerrar); Button buttonSalir = dialog.findViewById(R.id.buttonSalir); Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) { dialog.dismiss(); }});

            // Leaves the workout: opens the workout list, may show an interstitial, then stops the
            // timer and closes this screen.
            buttonSalir.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) {

                    // The list activity is started; the dialog is dismissed and this one finished
                    // at the end.
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno17.class));

                    // The interstitial is shown only when the monthly key is false; when it is
                    // true nothing is shown, whatever the other two keys hold.
                    if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                        if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){ getSubscribeItemValueFromPref(SubsActivity.yearlyId); }
                    }else{ mInterstitialAd.show(); }

                    // Stops any timer that Continuar may have restarted so onFinish cannot open
                    // the next exercise after this screen is closed.
                    isCanceled = true; // Cancelar cuenta atrás actual
                    dialog.dismiss();
                    finish();
                }});

            // Dismissing only; the user still has to press Continuar on the screen to restart the
            // countdown.
            buttonContinuar.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) { dialog.dismiss(); }});

            dialog.show();
        }
    }

    /* Function to Create bottom banner add and load */
    private void setUpBottomBanner() {

        // Called from onCreate only when the monthly key is false; the request uses the same test
        // device id as the interstitial.
        AdRequest adRequest1 = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest1); mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
            }

            //When the Bottom add is close
            @Override
            public void onAdClosed() {
            }
        });
    }

    /**
     * Forwards resume, pause and destroy to the banner view so its ad refresh follows the screen's
     * lifecycle.
     */
    @Override
    public void onResume() { super.onResume(); if (mBottomBanner != null) { mBottomBanner.resume(); } }
    @Override
    public void onPause() { super.onPause(); if (mBottomBanner != null) { mBottomBanner.pause(); }  }
    @Override
    public void onDestroy() { super.onDestroy(); if (mBottomBanner != null) { mBottomBanner.destroy(); }  }

}
