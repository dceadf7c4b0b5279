/*
 * Runs a 90-second rest screen before MainActivity10 opens. It shows the coming exercise's name
 * and GIF and counts down with a text timer and a progress bar. When time runs out, it whistles
 * and speaks the name according to two preferences, then opens MainActivity10. Pausing works
 * through the isPaused and isCanceled flags, which every tick checks: a tick that sees either flag
 * cancels its own timer, and continue builds a new timer from timeRemaining. Left and right jump
 * to MainActivity9 or MainActivity10, and the exit dialog opens Clase8ActivityEntreno6. Users
 * without a subscription flag get a bottom banner and an interstitial on exit.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_6.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_6.Clase8ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_6.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_6.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_6.workouts.MainActivity9;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_10 extends AppCompatActivity {

    // Define the File Name. It will be created automatically
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE. The application context is used, so the handle is not tied to
        // this activity.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false for a key that was never written, so an id counts as subscribed only after
     * true has been saved for it.
     */
    public boolean getSubscribeItemValueFromPref(String subsApiName) {
        return getPreferenceObject().getBoolean(subsApiName, false);
    }
    public void saveSubscribeItemValueToPref(String subsApiName,boolean subsCheckedValue) {
        // commit() writes synchronously and blocks the caller until the write is done, unlike
        // apply().
        getPreferenceEditObject().putBoolean(subsApiName,subsCheckedValue).commit();
    }

    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Rest length in seconds. It also scales the progress value computed in onTick.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private InterstitialAd mInterstitialAd;
    /**
     * Name of the exercise before this rest. It is spoken only when left jumps back to
     * MainActivity9.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Deshabilitando el giro de Pantalla
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_giantset);

        ejercicio0Name = getResources().getString(R.string.man_m1_22);

        //Variables de Datos
        ejercicioName = getResources().getString(R.string.barra_m1_10);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m1_10);
        ejercicioGif = "barra_m1_10.gif";
        ejercicioVideo = "yeTtpNDL0k8";

        //Nombre del Ejercicio
        TextView v01 = findViewById(R.id.titulo);
        v01.setText(ejercicioName);

        //Animaciones
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // A missing asset is swallowed and leaves the GIF view empty; the timer and buttons
            // still work.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        //Icono de ejercicio
        ImageView ejercicio = findViewById(R.id.ejer10);
        ejercicio.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN tints every opaque pixel of the icon with colorRojo, keeping its shape and
        // transparency.
        ejercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //Imagen Principal
        ImageView imagenPrincipal = findViewById(R.id.image);
        imagenPrincipal.setImageResource(R.drawable.clases_b_01);

        //Enviamos datos a la siguiente Actividad
        final String miTitulo = ejercicioName;
        final String miDesc = ejercicioDesc;
        final String miGif = ejercicioGif;
        final String miVideo = ejercicioVideo;
        //Informacion del Ejercicio Completo
        LinearLayout informacionEjercicio = findViewById(R.id.info);
        informacionEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Pausing here also stops onStop from arming resumeOnStart, since onStop only does
                // so for a countdown that is still running.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_10.this, DetailActCls.class);

                intent.putExtra("titulo", miTitulo);
                intent.putExtra("desc", miDesc);
                intent.putExtra("gif", miGif);
                intent.putExtra("video", miVideo);

                startActivity(intent);
            }
        });

        mBottomBanner = this.findViewById(R.id.av_bottom_banner);
        // The banner is hidden if any of the three subscription flags is true. An ad is requested
        // only when all three are false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
            } else {
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                } else {
                    setUpBottomBanner();
                }
            }
        }

        //Frase de Pausa
        TextView textoBarra = findViewById(R.id.textPausa);
        textoBarra.setText(R.string.preparate);

        //Llamado de datos de Elementos
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        //Duracion del ProcessBar
        duration = Integer.parseInt("90");

        //Iniciando ProcessBar
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the view 180 degrees draws the bar mirrored end to end.
        progressBar.setRotation(180);

        //Iniciando Timer
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // TTS is set up before the timer and any button can call initQueue.
        ttsManager.init(this);

        // 90 * 1000 is computed in int, then widened to long: 90000 ms.
        long timerDuration = duration * 1000;

        ImageView buttonDialogGrupoMuscular = findViewById(R.id.buttonInfoClases);
        buttonDialogGrupoMuscular.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // The giant-set dialog only dismisses itself, so the countdown stays paused until
                // continuar is pressed.
                isPaused = true;

                new DialogInfoGiantSet(Pause_10.this);
            }
        });

        // Ticks every 100 ms, so the bar moves in small steps while the text changes once a
        // second.
        countDownTimer = new CountDownTimer(timerDuration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division floors the value: 89950 ms shows 89, and the last second
                    // shows 0.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration * 10 is 900. So 90000 ms gives 100, 45000 ms gives 50, and anything
                    // under 900 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Only a running tick updates timeRemaining. After a pause it holds the last
                    // shown time, which continue restarts from.
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancelling inside the tick is what actually stops the timer. The flags alone
                    // do not stop it, so a stop can lag by up to one 100 ms interval.
                    cancel();
                }
            }

            //Acciones finalizado el tiempo
            @Override
            public void onFinish() {

                //Sonidos al terminar tiempo
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(Pause_10.this.getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                // Empties the bar, because the last tick may have left a small value.
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it with the same affinity,
                // so back from MainActivity10 does not return here.
                finishAffinity();
            }

        }.start();

        //Botones de Acciones
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogCerrarRutina(Pause_10.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The countdown is paused before the chooser opens, so onStop does not arm an
                // automatic resume.
                Intent i = new Intent(android.content.Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });

        //Continuar Timer
        ImageView continuarTimer = findViewById(R.id.continuar);
        continuarTimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //Sonidos al presionar el Boton
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Read before the old timer is replaced, because the new timer's ticks overwrite
                // timeRemaining.
                long pausedTimeRemaining = timeRemaining;

                // Needed when continue is pressed while the countdown is still running. Without
                // it, two timers would tick and each would open MainActivity10 when it finishes.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, so a change to one must be
                // repeated in the other.
                countDownTimer = new CountDownTimer(pausedTimeRemaining, 100) {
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
                            SoundPool.playWhistle(Pause_10.this.getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }

                }.start();
            }
        });

        //Pausar Timer
        ImageView pauseTimer = findViewById(R.id.pausa);
        pauseTimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                // Only the flag is set here; the running timer cancels itself on its next tick.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // isCanceled is also set so that a pending tick cancels the timer and onFinish
                // cannot open MainActivity10 after the jump.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_10.this, MainActivity9.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Uses finish() rather than finishAffinity(), so activities below this one stay in
                // the back stack.
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                Intent intent = new Intent(Pause_10.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Loaded now so it can be ready when the exit dialog calls show(). Each close requests a
        // fresh ad for a later show.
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
    protected void onStart() {
        super.onStart();
        // Restarts the GIF when the screen comes back, and resumes a countdown onStop paused. Back
        // from the detail screen, the countdown stays paused until continue is pressed.
        gifImageView.startAnimation();
        // performClick runs the continuar listener. That restarts the GIF and timer and, when
        // voice is on, also announces the resume.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is remembered for resume. One that the user
        // paused or skipped stays as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled at once rather than on the next tick; timeRemaining keeps the last ticked
            // value for the resume.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly: it pauses the countdown and asks through DialogCerrarRutina.
        new DialogCerrarRutina(Pause_10.this);

        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * An inner class, so its listeners can call the activity's startActivity and finish and read
     * its subscription flags. Like the giant-set dialog, it does all its work in the constructor.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context c){

            final Dialog dialog = new Dialog(c);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView closeButton = dialog.findViewById(R.id.buttonCerrar);
            Button cerrarButton = dialog.findViewById(R.id.buttonSalir);
            Button continueButton = dialog.findViewById(R.id.buttonContinuar);

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.dismiss();

                }
            });

            cerrarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    startActivity(new Intent(getApplicationContext(), Clase8ActivityEntreno6.class));

                    // Only non-subscribers see the interstitial
                    if (!getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                            && !getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                            && !getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                        mInterstitialAd.show();
                    }

                    // Prevents a pending tick from opening MainActivity10 after the exit.
                    isCanceled = true;
                    dialog.dismiss();
                    finish();
                }
            });

            continueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Only dismisses the dialog; the countdown stays paused until continuar is
                    // pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    private void setUpBottomBanner() {

        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so this listener changes nothing.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}
            @Override
            public void onAdClosed() {}
        });
    }

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the lifecycle to the banner even when it is hidden for subscribers and no ad
        // was requested.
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

    //CountdownTimer con pausa
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Remaining time in ms as stored by the last running tick. It stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop for a running countdown, and used and cleared once by onStart.
     */
    private boolean resumeOnStart = false;

    //Reproduccion de Gif
    private GifImageView gifImageView;

    /**
     * Created in onCreate and used by every voice prompt.
     */
    private TTSManager ttsManager = null;
}
