/*
 * Runs a 60-second countdown between exercises. It shows the upcoming exercise's title, looping
 * GIF and a rotated progress bar, then whistles, speaks the exercise name and opens
 * MainActivity12. The countdown callbacks and every button listener share isPaused, isCanceled and
 * timeRemaining: the buttons only raise flags, and the running timer cancels itself on its next
 * tick once a flag is set. Resuming, either from the continuar button or through onStart after
 * onStop, builds a fresh timer from timeRemaining. Subscription flags in a private preference file
 * decide whether the bottom banner and the exit interstitial appear, while the default preferences
 * turn the whistle and the voice on or off.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_13.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_13.Clase13ActivityEntreno13;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_13.DialogInfoClase9Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_13.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_13.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_12 extends AppCompatActivity {

    public static final String DEVICE_ID             = "899ABEC6DA55F3824DEA401D5FBA9793";

    // Asignar un nombre válido al Identificador
    public static final String PREF_FILE             = "MyPrfDB";

    // Instanciar el objeto Shared Preference
    private SharedPreferences sharedPref;

    /**
     * Spoken when the left arrow opens MainActivity11; it is loaded from the same string resource
     * as ejercicioName.
     */
    String ejercicio0Name;

    private TextView textView;
    /**
     * Full countdown length in seconds, and also the base of the progress divisor, so a resumed
     * timer keeps the same scale as the first one.
     */
    private int duration;

    /** (Inicio) Leer la preferencia de valor Booleano */
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE; this file holds the subscription flags and is separate
        // from the default preferences read into sharedPref.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for any item that was never stored, so no stored flag counts as not
     * subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item){
        return getPreferenceObject().getBoolean(item,false);
    }
    public void saveSubscribeItemValueToPref(String item, boolean value){
        // commit writes synchronously before returning, so a read made right after sees the new
        // value.
        getPreferenceEditObject().putBoolean(item,value).commit();
    }
    /** (Fin) Leer la preferencia de valor Booleano */

    private TTSManager ttsManager = null;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    /**
     * Started and stopped together with the countdown by every pause, resume and lifecycle path
     * below.
     */
    private GifImageView gifImageView;

    /**
     * Set by every control that interrupts or leaves the countdown; the timer does not stop at
     * once but on its next onTick, which then cancels it.
     */
    private boolean isPaused = false;
    /**
     * Marks the countdown as abandoned by skip, previous or exit; unlike isPaused alone, it keeps
     * onStop from scheduling an automatic resume.
     */
    private boolean isCanceled = false;

    private ProgressBar progressBar;

    /**
     * Last remaining milliseconds reported by a live tick; a resumed timer starts from this value,
     * so a pause loses at most the time since that tick.
     */
    private long timeRemaining = 0;
    /**
     * Reassigned on each resume, so it always refers to the timer that onStop and the continuar
     * button must cancel.
     */
    private CountDownTimer countDownTimer;
    /**
     * Set only in onStop when the countdown was running, and consumed once in onStart.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.barra_m2_2);

        ejercicioName = getResources().getString(R.string.barra_m2_2);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m2_2);
        // Asset file name opened through getAssets below and also passed to the detail screen.
        ejercicioGif = "barra_m2_2.gif";
        ejercicioVideo = "MEdbLbPm65E";

        //Ejercicio
        TextView tituloEntrenamiento = findViewById(R.id.titulo);
        tituloEntrenamiento.setText(ejercicioName);

        // Visualizar el fichero Gif
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into memory and handed over as bytes; if the asset cannot be
        // opened the IOException is caught and the screen runs without the animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif); // Throws IOException
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //Icono
        ImageView icono = findViewById(R.id.ejer12);

        icono.setImageResource(R.drawable.ic_ejercicios);
        icono.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //Imagen
        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_09);

        // Añadir los datos a pasar
        // ------------------------
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // Agregar el OnClickListener
        LinearLayout ejercicioLayout = findViewById(R.id.info);
        // Opening the detail screen only pauses; the countdown stays stopped until continuar is
        // pressed after returning.
        ejercicioLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Detener la animación
                gifImageView.stopAnimation();
                // Pausar el timer
                isPaused = true;

                // The extra keys titulo, desc, gif and video must match the ones DetailActCls
                // reads.
                Intent intent = new Intent(Pause_12.this, DetailActCls.class).putExtra(
                        "titulo", title).putExtra("desc", desc).putExtra("gif",
                        gif).putExtra("video", video);
                startActivity(intent);

            }
        });

        // Banner inferior
        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // si el usuario no se borró, verifique al principio de la aplicación si se realizó una suscripción previa
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            // Only monthlyId decides the outcome: when it is true the banner is hidden and the
            // nested biyearly and yearly checks set the same GONE again; when it is false the
            // banner is loaded whatever the other two flags hold.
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

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Default preferences hold the user's settings; the keys pito and voz are each read with
        // default true and gate the whistle and the spoken cues.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parses a fixed 60, so the countdown lasts 60 seconds.
        duration = Integer.parseInt("60");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees so the bar drains in the opposite direction as the progress value
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        int timerWork = duration;

        // 60 seconds times 1000 gives 60000 ms; the product is computed as an int and then widened
        // to long.
        final long timerWorkMs = timerWork * 1000;

        // Boton INFO
        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);

        // Like the other interrupting controls, this pauses without resuming; the dialog must be
        // closed and continuar pressed to restart the countdown.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // Detener la Animación
                gifImageView.stopAnimation();
                // Pausar el timer
                isPaused = true;

                // Abrir la pantalla del Dialog
                new DialogInfoClase9Entreno6(Pause_12.this);

            }
        });

        // Counts down from 60000 ms with 100 as the tick step; onTick receives the milliseconds
        // still left.
        countDownTimer = new CountDownTimer(timerWorkMs, 100) {

            @Override
            public void onTick(final long millisUntilFinished) {

                // Checked on every tick, so a flag set by any listener stops this timer at its
                // next callback, and timeRemaining keeps the value from the tick before.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division shows whole seconds, e.g. 42850 ms displays 42.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration*10 is 600, so 60000 ms gives 100 and 30000 ms gives 50: the
                    // remaining share of the full minute on a 0 to 100 scale.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    // Written only while the timer runs, so after a pause the last value survives
                    // until continuar reads it.
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {

                // The whistle and the speech are each skipped when their setting is false; the
                // exercise name is announced as the next screen starts.
                if (sharedPref.getBoolean("pito",
                        true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz",
                        true)) {
                    String activityString = ejercicioName;
                    ttsManager.initQueue(activityString);
                }
                progressBar.setProgress(0);

                // Comenzar el SIGUIENTE entrenamiento
                Intent intent = new Intent(Pause_12.this, MainActivity12
                        .class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones beneath it in the task with the
                // same affinity, so going back from MainActivity12 does not return to earlier
                // workout screens.
                finishAffinity();
            }
        }.start();

        // Cerrar el entrenamiento
        ImageView buttonClose = findViewById(R.id.buttonClose);

        // Shows the exit dialog and pauses; onBackPressed does the same.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                //Cuadro de dialogo
                DialogCerrarRutina dieAlert = new DialogCerrarRutina(Pause_12.this);
                // Detener la animación
                gifImageView.stopAnimation();
                // Pausar el timer
                isPaused = true;

            }
        });

        // Boton SHARE
        ImageView buttonShare = findViewById(R.id.buttonShare);

        // Sends a plain-text link through the system chooser; the countdown stays paused
        // afterwards.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                gifImageView.stopAnimation();
                // Pausar el timer
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        // Resume path; onStart also triggers it through performClick after a stop.
        ImageView resume = findViewById(R.id.continuar);
        resume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                if (sharedPref.getBoolean("voz",
                        true)) {
                    String activityString = getResources().getString(R.string.sn_weiter);

                    ttsManager.initQueue(activityString);
                }

                gifImageView.startAnimation();

                // Both flags are cleared before the new timer starts, otherwise its first tick
                // would cancel it.
                isPaused = false;
                isCanceled = false;

                // Starts from the last tick's remainder: paused with 42850 ms left, the new timer
                // runs 42850 ms and the label continues from 42.
                long timerWork = timeRemaining;

                // Cancels the previous timer even if it has not yet reached a tick since the
                // pause, so the old one cannot keep driving the same views.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(timerWork, 100) {

                    @Override
                    public void onTick(final long millisUntilFinished) {

                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // duration is still 60, so the progress value continues where it
                            // stopped instead of jumping back to 100.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {

                        // Same finishing steps as the first timer: optional whistle and speech,
                        // then MainActivity12 with the task cleared.
                        if (sharedPref.getBoolean("pito",
                                true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String activityString = ejercicioName;
                            ttsManager.initQueue(activityString);
                        }

                        progressBar.setProgress(0);

                        // Comenzar el SIGUIENTE entrenamiento
                        Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        final ImageView pause = findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // Detener la Animación
                gifImageView.stopAnimation();
                // Pausar el timer
                isPaused = true;

                // The pause cue is spoken only when voz is on; the timer itself stops at its next
                // tick.
                if (sharedPref.getBoolean("voz", true)) {
                    String activityString = getResources().getString(R.string.sn_pause);

                    ttsManager.initQueue(activityString);
                }

            }
        });

        // Pasar al ejercicio previo
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // isCanceled is set as well as isPaused, so the onStop that follows leaving does
                // not set resumeOnStart.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String activityString = ejercicio0Name;
                    ttsManager.initQueue(activityString);
                }

                // Volver al ejercicio ANTERIOR
                Intent intent = new Intent(Pause_12.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finish closes only this screen, unlike finishAffinity in onFinish, so earlier
                // activities stay in the task.
                finish();
            }
        });

        // Pasar al siguiente ejercicio
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // Detener el timer
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz",
                        true)) {
                    String activityString = ejercicioName;
                    ttsManager.initQueue(activityString);
                }

                // Comenzar el SIGUIENTE entrenamiento
                Intent intent = new Intent(Pause_12.this, MainActivity12.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Skipping forward closes only this screen, while the automatic advance in
                // onFinish also clears the activities beneath it.
                finish();
            }
        });

        // Instanciar el objeto Interstitial Ad
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.isLoaded();

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loads a fresh ad after each close, so a later exit can show one again.
                requestNewInterstitial();
            }
        });
        // First load, so an ad can be ready when Salir in the exit dialog is pressed.
        requestNewInterstitial();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, including when the countdown stays paused.
        gifImageView.startAnimation();
        // The flag is cleared before performClick so the resume runs once per stop; the click runs
        // the continuar listener, which restarts the GIF, speaks the resume cue if voz is on and
        // builds a timer from timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is running gets marked for auto-resume; one the user paused stays
        // paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled here directly instead of waiting for a tick to see isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /*
     * Al pulsar el botón back (atrás)
     */
    @Override
    public void onBackPressed() {

        // Abrir la pantalla del Dialog personalizado
        DialogCerrarRutina dieAlert = new DialogCerrarRutina(Pause_12.this);

        // Detener la animación
        gifImageView.stopAnimation();
        // Pausar el timer
        isPaused = true;

    }
    /*
     * Clase AlertDialog PERSONALIZADA
     */
    private class DialogCerrarRutina {

        /**
         * The constructor builds, wires and shows the dialog, so creating an instance is enough to
         * display it.
         */
        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Can be dismissed with back or an outside touch, which, like the close and continuar
            // buttons, leaves the countdown paused.
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show around the content.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                    Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView mClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button mContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            mClose.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens Clase13ActivityEntreno13 before this activity finishes.
                    Intent c = new Intent(getApplicationContext(), Clase13ActivityEntreno13.class);
                    startActivity(c);

                    // si el usuario no se borró, verifique al principio de la aplicación si se realizó una suscripción previa
                    if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
                        // As in onCreate, only monthlyId decides: a monthly subscriber gets no ad
                        // because the nested results are discarded, and anyone else gets
                        // mInterstitialAd.show().
                        if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                            getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                        }
                    } else {
                        mInterstitialAd.show();
                    }

                    // isCanceled keeps the onStop that runs as this activity leaves from
                    // scheduling a resume.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            // Closing the dialog does not resume; the user must press continuar.
            mContinuar.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {

                    dialog.dismiss();
                }
            });

            dialog.show();

        }

    }

    private InterstitialAd mInterstitialAd;

    /**
     * Cargar un nuevo anuncio intersticial.
     */
    private void requestNewInterstitial() {

        // Marks the request for the listed test device; setUpBottomBanner uses the same literal.
        String deviceId = "899ABEC6DA55F3824DEA401D5FBA9793";

        AdRequest adRequest = new AdRequest.Builder().addTestDevice(deviceId).build();
        mInterstitialAd.loadAd(adRequest);
    }

    // Instanciar el objeto Bottom Banner
    private AdView mBottomBanner;

    /**
     * Called only when monthlyId is false; both listener callbacks are empty.
     */
    private void setUpBottomBanner() {
        String deviceId = "899ABEC6DA55F3824DEA401D5FBA9793"; // TEST

        AdRequest bottomBannerRequest = new AdRequest.Builder()
                .addTestDevice(deviceId)
                .build();

        mBottomBanner.loadAd(bottomBannerRequest);
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    /**
     * Called when returning to the activity
     */
    @Override
    public void onResume() {
        super.onResume();
        // The guard skips the call when findViewById returned no banner view.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        // The banner pauses and resumes with the activity and is destroyed in onDestroy.
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
