/*
 * Runs a 60-second rest countdown for one exercise in a workout sequence, showing its title, an
 * animated GIF from assets, a timer text and a progress bar. Click handlers and lifecycle hooks
 * steer the running countdown through the shared isPaused, isCanceled and timeRemaining fields:
 * setting a flag makes the next tick cancel the timer, and Continuar builds a new timer from
 * timeRemaining. When the countdown ends, or the forward button is tapped, it can whistle and
 * speak the exercise name, then opens MainActivity2; the back button opens MainActivity1 instead.
 * Banner and interstitial ads appear unless the monthly subscription flag is stored as true in the
 * private preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.pause;

import android.annotation.SuppressLint;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.Clase11ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.DialogInfoClase9Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.workouts.MainActivity1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_1.workouts.MainActivity2;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_2 extends AppCompatActivity {
    // Test device ID for ads
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * ejercicio0Name is spoken by the back button, and ejercicioName by the forward button and at
     * the end of the countdown; onCreate reads both from the same string resource.
     */
    String ejercicio0Name, ejercicioName, ejercicioDesc, ejercicioGif, ejercicioVideo;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Rest length in seconds; it is also the base of the progress divisor (duration * 10 ms per
     * percent).
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Set by each control that interrupts the rest; the running timer checks it on every tick and
     * cancels itself, so a pause takes effect on the next 100 ms tick.
     */
    private boolean isPaused = false;
    /**
     * Set only when the screen is being left for good (back, forward or exit), which also keeps
     * onStop from arming the automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecond count recorded by a tick; Continuar restarts from this value, so time spent
     * paused is not counted against the rest.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop only when the timer was actually running, and consumed once in onStart to
     * restart it.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;

    // ADS
    private InterstitialAd mInterstitialAd;
    private AdView mBottomBanner;

    /**
     * Preference file holding the subscription flags; mode 0 is Context.MODE_PRIVATE.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for any key never saved, so a fresh install counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String subscribeItemValueKey){
        return getPreferenceObject().getBoolean(subscribeItemValueKey,false);
    }
    public void saveSubscribeItemValueToPref(String subscribeItemNameKey, boolean status) {
        // commit() writes synchronously, so the flag is stored before the call returns.
        getPreferenceEditObject().putBoolean(subscribeItemNameKey, status).commit();
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.man_m3_1);
        ejercicioName = getResources().getString(R.string.man_m3_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_1);
        // Asset file name, passed both to the GIF loader below and to the detail screen.
        ejercicioGif = "man_m3_1.gif";
        ejercicioVideo = "HApp2x3oACg";
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF is read into memory and handed to the view; if the asset cannot be opened
        // the exception is swallowed and the view shows no animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ignored) {
        }

//Ejercicios
        ImageView imageView = findViewById(R.id.ejer2);
        imageView.setImageResource(R.drawable.ic_ejercicios);
        imageView.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

//Logo
        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        // Parametros
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout Info = findViewById(R.id.info);
        // Pauses before leaving; because isPaused is already true when onStop runs, the automatic
        // resume is not armed and the rest stays paused on return until Continuar is tapped.
        Info.setOnClickListener(v -> {
            gifImageView.stopAnimation();
            isPaused = true;
            Intent intent = new Intent(Pause_2.this, DetailActCls.class);
            intent.putExtra("titulo", titulo2);
            intent.putExtra("desc", desc);
            intent.putExtra("gif", gif);
            intent.putExtra("video", video);
            startActivity(intent);
        });

// Anuncio Banner Abajo
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides the outcome: when it is true the banner is hidden whatever
        // the other flags hold, and when it is false the banner is loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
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

// Pausa
        TextView silencioText = findViewById(R.id.textPausa);
        silencioText.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 60 seconds, giving milisencioFuturo = 60 * 1000 = 60000 ms.
        duration = Integer.parseInt("60");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees flips its fill direction on screen.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        long milisencioFuturo = (long) (duration * 1000);

        // Button para Info
        @SuppressLint("WrongViewCast") ImageView buttoninfoclases = findViewById(R.id.buttonInfoClases);
        // Opens the info dialog and pauses; as with the other pausing controls, only Continuar
        // restarts the countdown.
        buttoninfoclases.setOnClickListener(v -> {
            gifImageView.stopAnimation();
            isPaused = true;
            new DialogInfoClase9Entreno3(Pause_2.this);
        });

// COUNTDOWN
        countDownTimer = new CountDownTimer(milisencioFuturo, 100) {

            @SuppressLint("SetTextI18n")
            public void onTick(long millisUntilFinished) {
                // Verificar si se debe pausar o cancelar
                if (isPaused || isCanceled) {
                    cancel(); // Cancela el temporizador
                } else {
                    // Sigue el ciclo
                    textView.setText("" + millisUntilFinished / 1000);
                    // Remaining time as a percentage of the full rest: with duration 60 the
                    // divisor is 600, so 60000 ms gives 100, 30000 gives 50 and 599 gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Guardar el tiempo restante
                    timeRemaining = millisUntilFinished;
                }
            }

            // Whistle and voice each default to on when the "pito" or "voz" preference has never
            // been set.
            public void onFinish() {
                // SONIDO Pito
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                // Voz - Ejercicio
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName; // Voz
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity together with those beneath it in the same
                // task affinity, so going back from MainActivity2 does not land on this rest
                // screen.
                finishAffinity();
            }
        }.start();

// Boton cerrar
        ImageView buttonCerrar = findViewById(R.id.buttonClose);
        buttonCerrar.setOnClickListener(v -> {
            // The dialog opens first, then the animation and the countdown are paused behind it.
            new DialogCerrarRutina(Pause_2.this);
            gifImageView.stopAnimation();
            isPaused = true;
        });

// Boton compartir
        ImageView buttonShareCín = findViewById(R.id.buttonShare);
        buttonShareCín.setOnClickListener(v -> {
            gifImageView.stopAnimation();
            isPaused = true;
            // Pauses the rest and offers a plain-text share of a store page address built from the
            // package name.
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            String PACKAGE_NAME = "com.dalnetor.dumbbellandbarbellworkoutathome";
            String ShareSub2 = "https://play.google.com/store/apps/details?id=" + PACKAGE_NAME;
            shareIntent.putExtra(Intent.EXTRA_TEXT, ShareSub2);
            startActivity(Intent.createChooser(shareIntent, "Share with"));
        });

// Button Continuar
        ImageView continuar = findViewById(R.id.continuar);
        // When voice is on it also speaks a resume phrase, so the automatic resume triggered from
        // onStart speaks it too.
        continuar.setOnClickListener(v -> {
            if (sharedPref.getBoolean("voz", true)) {
                String text = getResources().getString(R.string.sn_weiter); // Voz
                ttsManager.initQueue(text);
            }
            gifImageView.startAnimation();
            isPaused = false;
            isCanceled = false;

            // COUNTDOWN - TIEMPO DE PAUSA
            long remainingTime = timeRemaining;
            // The previous timer is cancelled before the field is overwritten, since afterwards
            // nothing holds a reference to stop it.
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            // Restarts from the saved remaining time but keeps the full duration in the progress
            // formula, so the bar continues from where it stopped instead of refilling.
            countDownTimer = new CountDownTimer(remainingTime, 100) {

                @SuppressLint("SetTextI18n")
                public void onTick(long millisUntilFinished) {
                    if (isPaused || isCanceled) {
                        cancel();
                    } else {
                        // Sigue el ciclo
                        textView.setText("" + millisUntilFinished / 1000);
                        int progress = (int) (millisUntilFinished / (duration * 10));
                        progressBar.setProgress(progress);
                        timeRemaining = millisUntilFinished;
                    }
                }

                // Same end-of-rest steps as the first timer: optional whistle and voice, empty
                // bar, MainActivity2, finishAffinity.
                public void onFinish() {
                    if (sharedPref.getBoolean("pito", true)) {
                        SoundPool.playWhistle(getApplicationContext());
                    }
                    if (sharedPref.getBoolean("voz", true)) {
                        String text = ejercicioName; // Voz
                        ttsManager.initQueue(text);
                    }
                    progressBar.setProgress(0);
                    Intent intent = new Intent(Pause_2.this, MainActivity2.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finishAffinity();
                }
            }.start();
        });

// Button Pausa
        ImageView pausa = findViewById(R.id.pausa);
        // Pausing only sets the flag; the timer is cancelled on its next tick, and timeRemaining
        // keeps the last value shown.
        pausa.setOnClickListener(v -> {
            gifImageView.stopAnimation();
            isPaused = true;
            if (sharedPref.getBoolean("voz", true)) {
                String text = getResources().getString(R.string.sn_pause); // Voz
                ttsManager.initQueue(text);
            }
        });

// Button atras
        ImageView atras = findViewById(R.id.left);
        // isCanceled is set along with isPaused so neither a tick nor onStop treats the timer as
        // running; unlike the end of the countdown, this uses finish() only.
        atras.setOnClickListener(v -> {
            isPaused = true;
            isCanceled = true;
            //Voz - Ejercicio 0
            if (sharedPref.getBoolean("voz", true)) {
                String text = ejercicio0Name; // Voz
                ttsManager.initQueue(text);
            }
            Intent intent = new Intent(Pause_2.this, MainActivity1.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
        });

// Button adelante
        ImageView adelante = findViewById(R.id.right);
        adelante.setOnClickListener(v -> {
            isPaused = true;
            isCanceled = true;
            //Voz - Ejercicio
            if (sharedPref.getBoolean("voz", true)) {
                String text = ejercicioName; // Voz
                ttsManager.initQueue(text);
            }
            Intent intent = new Intent(Pause_2.this, MainActivity2.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finish();
        });


// Anuncio Interstitial
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

        mInterstitialAd.isLoaded();
        // A new ad is requested each time one is closed, so a later exit can show a fresh one.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Restarts through the Continuar click handler, so the resume path, voice prompt included,
        // matches a manual tap.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a timer still running when the screen goes to the background is stopped and marked
        // for automatic resume; a rest the user paused stays paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Boton atras
        new DialogCerrarRutina(Pause_2.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

// Anuncios

    private void requestNewInterstitial() {
        // addTestDevice marks requests from the device matching DEVICE_ID as test requests.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() { }
            @Override
            public void onAdClosed() { }
        });
    }

    // Anuncios onResume, onPause, onDestroy
    @Override
    public void onResume() {
        // Forwards the activity lifecycle to the banner AdView, as the ads library expects.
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
     * Exit-confirmation dialog built and shown entirely in the constructor, so creating an
     * instance is all a caller does.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context) {

            // Cuadro de dialogo para cerrar la rutina
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back just dismisses it; the rest stays
            // paused either way.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // Boton Cerrar Cuadro de Dialogo
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);

            // Botones
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            // Accion boton Cerrar
            buttonCerrar.setOnClickListener(v -> dialog.dismiss());

            // Accion boton Salir
            buttonSalir.setOnClickListener(v ->{
                // Opens the routine screen, shows the interstitial unless the monthly flag is set,
                // then marks the rest cancelled and finishes this screen.
                startActivity(new Intent(getApplicationContext(), Clase11ActivityEntreno1.class));

                if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
                    if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                        getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                    }
                } else {
                    mInterstitialAd.show();
                }
                // isCanceled makes any remaining tick cancel the timer and keeps onStop from
                // arming the automatic resume while this screen finishes.
                isCanceled = true;
                dialog.dismiss();
                finish();
            });

            // Accion boton Continuar
            buttonContinuar.setOnClickListener(v -> dialog.dismiss());

            // Continuar in this dialog only closes it; the countdown stays paused until the
            // screen's own Continuar button is tapped.
            dialog.show();
        }
    }
}
