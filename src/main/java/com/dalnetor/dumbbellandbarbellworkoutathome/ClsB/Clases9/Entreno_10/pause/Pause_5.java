/*
 * Runs a 60-second rest countdown before the next exercise. The screen shows that exercise's name,
 * looping GIF and info button, then opens MainActivity5 when the count reaches zero. The isPaused
 * and isCanceled flags gate every timer tick: each button that leaves the screen or opens a dialog
 * sets isPaused, and the next tick cancels the running timer while timeRemaining keeps the last
 * value shown. The continue button builds a fresh timer from timeRemaining. onStop and onStart use
 * resumeOnStart to pause the count and later resume it through that same button. The arrows abort
 * the count and jump to MainActivity4 or MainActivity5, and a bottom banner ad loads only when the
 * stored monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_10.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_10.Clase9ActivityEntreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_10.DialogInfoClase9Entreno10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_10.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_10.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity {

    private TextView textView;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private int duration;
    private TTSManager ttsManager = null;
    private AdView mBottomBanner;

    /**
     * Passed to addTestDevice in setUpBottomBanner so the device with this id receives test ads
     * instead of live ones.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Private preferences file (mode 0 is MODE_PRIVATE) holding the subscription booleans read in
     * onCreate.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }
    /**
     * Returns false for a key that was never saved, so a user with no stored purchase sees the
     * banner.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously and returns whether it succeeded; that result is discarded
        // here.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    // Contador de tiempo para que se capte que está pausada y no se siga contando, para poder volver a coger el tiempo
    private boolean isPaused = false;
    /**
     * Set by both arrows and the exit dialog; while true, ticks cancel themselves and onStop does
     * not arm resumeOnStart, until the continue button clears it again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran unpaused; the continue button restarts the
     * countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was actually running, so onStart resumes just those
     * counts and leaves a user pause in place.
     */
    private boolean resumeOnStart = false;

    private GifImageView gifImageView;

    // Varios ejercicios
    String ejercicio0Name;
    /**
     * Here ejercicio0Name and ejercicioName load the same string resource; the back arrow speaks
     * the former and every other path speaks the latter.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.barra_m3_26);
        ejercicioName = getResources().getString(R.string.barra_m3_26);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_26);
        ejercicioGif = "barra_m3_26.gif";
        ejercicioVideo = "ImbwIYYQu18";
        TextView titulo=findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Ejercicio gif animacion
        gifImageView = findViewById(R.id.gifImageView);
        try {
            // Reads the whole GIF asset into memory; if the asset cannot be opened, the catch
            // leaves the view without an animation and the screen carries on.
            final byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Color press button
        ImageView ejer5 = findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_ejercicios);
        ejer5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        // Imagen de la clase
        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);

        // Descripción del ejercicio
        String Rutname = ejercicioName;
        String Rutinfo = ejercicioDesc;
        String Rutgif = ejercicioGif;
        String Rutvideo = ejercicioVideo;
        LinearLayout InfoEjeButton = findViewById(R.id.info);
        InfoEjeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Para que se pause la animación al entrar a descripcion de ejercicio
                gifImageView.stopAnimation();
                // Para que se pause el contador al entrar a descripcion de ejercicio
                isPaused = true;
                // isPaused is already true when this activity stops, so onStop leaves
                // resumeOnStart false and the countdown stays paused on return until continue is
                // tapped.
                Intent intent = new Intent(Pause_5.this, DetailActCls.class);
                intent.putExtra("titulo",Rutname);
                intent.putExtra("desc",Rutinfo);
                intent.putExtra("gif",Rutgif);
                intent.putExtra("video",Rutvideo);
                startActivity(intent);
            }
        });

        // Anuncios banner
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides whether the ad loads; the biyearly and yearly checks run
        // only inside the monthly branch, where the banner is already hidden.
        boolean isMonthlySlotPurchase = getSubscribeItemValueFromPref(SubsActivity.monthlyId);
        if (isMonthlySlotPurchase) {
            mBottomBanner.setVisibility(View.GONE);
            boolean isBiYearlySlotPurchase = getSubscribeItemValueFromPref(SubsActivity.biyearlyId);
            if (isBiYearlySlotPurchase) {
                mBottomBanner.setVisibility(View.GONE);
                boolean isYearlySlotPurchase = getSubscribeItemValueFromPref(SubsActivity.yearlyId);
                if (isYearlySlotPurchase) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        // Texto Pausa
        TextView textoPausa=findViewById(R.id.textPausa);
        textoPausa.setText(R.string.preparate);

        // Crono
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Countdown length in seconds; progress math below also divides by it, so changing it
        // rescales both the timer and the bar.
        duration = Integer.parseInt("60");
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the direction in which the bar fills and drains.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 60 * 1000 = 60000 ms, computed in int arithmetic before widening to long.
        long milli = duration*1000;

        // Datos de la clase
        final ImageView infoButton = findViewById(R.id.buttonInfoClases);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Para que se pause la animación al abrir la información de la clase
                gifImageView.stopAnimation();
                // Para que se pause el contador al abrir la información de la clase
                isPaused = true;
                new DialogInfoClase9Entreno10(Pause_5.this);
            }
        });

        // Crono
        countDownTimer = new CountDownTimer(milli,100) {
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled){
                    // Integer division truncates, so 59999 ms displays as 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps remaining time onto a 0–100 scale: 60000 / (60 * 10) = 100 at the start
                    // and 30000 / 600 = 50 halfway.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
                else {
                    // The timer stops itself from inside its own tick; timeRemaining keeps the
                    // last unpaused value for the continue button.
                    cancel();
                }
            }
            public void onFinish() {
                // Hacemos sonar el silbato
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                // Decimos en voz alta (TextToSpeech -TTS-), ejercicio
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // finishAffinity also closes the activities below this one in the task that share
                // its affinity, so going back from MainActivity5 does not return here.
                finishAffinity();
            }
        }.start();

        // Botón CERRAR
        ImageView closeButton = findViewById(R.id.buttonClose);
        // The dialog only pauses; dismissing it does not restart the count, which needs the
        // continue button.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Abrimos pop up cerrar rutina
                new DialogCerrarRutina(Pause_5.this);
                // Para que se pause la animación al entrar y salir de figura popup cerrar rutina
                gifImageView.stopAnimation();
                // Para que se pause el contador al entrar a figura popup cerrar rutina
                isPaused = true;
            }
        });
        ImageView shareButton = findViewById(R.id.buttonShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausamos la animación al compartir
                gifImageView.stopAnimation();
                // Pausamos el contador al compartir
                isPaused = true;
                // Compartimos el enlace de la aplicación
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                shareIntent.putExtra(Intent.EXTRA_TEXT,shareBody);
                startActivity(Intent.createChooser(shareIntent,"Share with"));
            }
        });

        // Botón continuar
        ImageView botonContinuar = findViewById(R.id.continuar);
        // Resumes after any pause, and onStart also triggers it through performClick.
        botonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Decimos en voz alta (TextToSpeech -TTS-) continuar rutina -Si/No estan activados-
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                // Para que se continue la animación al entrar a continuar en BOTÓN PAUSA
                gifImageView.startAnimation();
                // Para que se reanude el contador al entrar a continuar en BOTÓN PAUSA
                isPaused = false;
                // Para que se reanude el siguiente contador al entrar a continuar en BOTÓN PAUSA
                isCanceled = false;
                // Reanudamos cuenta atrás de progreso circular
                long remainingTime = timeRemaining;
                // Cancelling the old timer first keeps two timers from ticking together and both
                // opening MainActivity5.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new timer counts down only what was left, but progress is still computed
                // against the full duration, so the bar continues where it stopped: 30000 ms left
                // gives 50.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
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
                    // Like the first timer's finish, this path follows the "pito" and "voz"
                    // settings.
                    public void onFinish() {
                        // Decimos en voz alta (TextToSpeech -TTS-), ejercicio
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);
                        // Al llegar a cero pasamos a MainActivity5
                        Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Botón pausa
        ImageView botonPausa = findViewById(R.id.pausa);
        // Does not cancel the timer directly; the flag makes the next tick cancel it, keeping
        // timeRemaining in step with the display.
        botonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausamos la animación
                gifImageView.stopAnimation();
                // Pausamos el contador
                isPaused = true;
                // Decimos en voz alta (TextToSpeech -TTS-) pause (Con botón continuar)
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        // Botón atrás
        ImageView Atras = findViewById(R.id.left);
        Atras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isCanceled also makes onStop skip arming resumeOnStart, so this countdown is
                // never revived.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // Plain finish here, unlike finishAffinity on timeout, so activities below this
                // one stay in the back stack.
                finish();
            }
        });
        // Botón adelante
        ImageView Adelante = findViewById(R.id.right);
        Adelante.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every start, even when the countdown itself stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue listener, so resuming after onStop also speaks the continue
            // phrase when voice is enabled.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is paused and flagged for resumption; a user pause or abort is
        // left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        new DialogCerrarRutina(Pause_5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /**
     * Builds and shows its dialog in the constructor; callers create it with new and keep no
     * reference.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so touching outside or pressing back dismisses it, which leaves the
            // countdown paused.
            dialog.setCancelable(true);
            ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
            dialog.getWindow().setBackgroundDrawable(colorDrawable);
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView btnClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button moreinfo6 = dialog.findViewById(R.id.buttonSalir);
            Button moreinfo9 = dialog.findViewById(R.id.buttonContinuar);

            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            moreinfo6.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the countdown cancelled before leaving so a pending tick stops the
                    // timer rather than updating a finishing screen.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno10.class));
                }
            });
            moreinfo9.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
    /**
     * Loads the banner ad; the listener callbacks are empty, so load results change nothing on
     * screen.
     */
    private void setUpBottomBanner(){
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
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // The banner view is paused and resumed with the activity even when it was hidden and no
        // ad was loaded.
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
        // Releases the ad view's resources when the activity is destroyed.
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
