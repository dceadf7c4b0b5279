/*
 * Runs a 90-second rest countdown before an exercise. It shows that exercise's title and animated
 * GIF, and when time runs out it opens the exercise screen. A CountDownTimer ticking every 100 ms
 * updates a seconds label and a progress bar. Buttons and lifecycle callbacks stop the timer only
 * by setting isPaused or isCanceled, which each tick reads, and the continue button builds a new
 * timer from timeRemaining. onStop suspends a running timer and sets resumeOnStart, so onStart
 * restarts it through a simulated continue click. Subscription flags in a private preferences file
 * decide whether the bottom banner ad is loaded.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_2.pause;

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

import com.google.android.gms.ads.AdRequest;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.SoundPool;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_2.Clase8ActivityEntreno2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_2.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_2.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_2.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity {
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Rest length in seconds; it sets the timer length and also scales every progress value, so
     * changing it changes both.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private com.felipecsl.gifimageview.library.GifImageView gifImageView;
    private com.google.android.gms.ads.AdView mBottomBanner;
    private com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager ttsManager = null; // text to speech
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Set by every button that leaves or covers the countdown; only the tick and onStop read it.
     */
    private boolean isPaused = false;
    /**
     * Set when the activity is being left for good, so onStop does not schedule a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last running tick; the continue button restarts the timer from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop, not the user, stopped the timer; onStart consumes it once.
     */
    private boolean resumeOnStart = false;

    //ADMOB TEST DEVICE ID
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    /**
     * Name of the preferences file that holds the subscription flags. It is separate from the
     * default preferences that hold the "pito" and "voz" settings.
     */
    public static final String PREF_FILE = "MyPrfDB";

    //FUNCION PREFERENCIAS
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    //FUNCION PREFERENCIAS
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    // SUBS get
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    // SUBS save
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit writes synchronously and returns a success flag, which is ignored here.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);
        // EJERCICIOS
        ejercicio0Name = getResources().getString(R.string.man_m2_1);
        ejercicioName = getResources().getString(R.string.man_m2_6);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_6);
        ejercicioGif = "man_m2_6.gif";
        ejercicioVideo = "OKmjt5j5oH4";
        TextView tituloName = (TextView) findViewById(R.id.titulo);
        tituloName.setText(ejercicioName);
        gifImageView = (com.felipecsl.gifimageview.library.GifImageView)findViewById(R.id.gifImageView);
        // Reads the whole GIF asset into memory and hands it to the view. If the asset can't be
        // read, the catch leaves the view without an animation and the rest of the screen still
        // loads.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        // EJ
        ImageView EJ = findViewById(R.id.ejer5);
        EJ.setImageResource(R.drawable.ic_ejercicios);
        EJ.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        // IMAGEN
        ImageView rutina = findViewById(R.id.image);
        rutina.setImageResource(R.drawable.clases_b_08);
        // LLAMAR CUADRO INFO
        final String titulo = ejercicioName; // TITULO
        final String desc = ejercicioDesc; // DESCRIPCION
        final String gif = ejercicioGif; // GIF
        final String video = ejercicioVideo; // VIDEO
        LinearLayout buttonDesc = (LinearLayout) findViewById(R.id.info);
        buttonDesc.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Stops the timer at its next tick. Because isPaused is then true, onStop does not
                // set resumeOnStart, so after the detail screen closes the countdown stays stopped
                // until continue is pressed.
                isPaused = true;
                // DATOS ACTIVITY
                Intent intent = new Intent(Pause_5.this, DetailActCls.class);
                // ENVIAR DATOS A OTRO ACTIVITY
                intent.putExtra("titulo", titulo); // PASAR EL TITULO
                intent.putExtra("desc", desc); // PASAR CONTENIDO DESCRIPCION
                intent.putExtra("gif", gif); // PASAR GIF
                intent.putExtra("video", video); // PASAR VIDEO
                startActivity(intent);
            }
        });
        // SUBS
        mBottomBanner = (com.google.android.gms.ads.AdView) findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides: when it is true the banner is hidden. The biyearly and
        // yearly checks run only inside that branch, so with monthly false the banner is loaded
        // whatever the other two flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            //User has subscribed for monthly
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                //User has subscribed for biyearly
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    //User has subscribed for yearly
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner(); //FREE
        }
        // GET TEXTO
        TextView textPause = (TextView) findViewById(R.id.textPausa);
        textPause.setText(R.string.preparate);
        // PREPARAR TIMER
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("90");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar 180 degrees makes it shrink from the opposite side as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // TEXT TO SPEECH
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 1000 * 90 = 90000 ms for the first timer.
        long tiempoDuracion = 1000 * duration;
        // VENTANA INFORMACION
        ImageView buttonInformacion = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInformacion.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Only pauses the countdown; nothing here resumes it when the dialog goes away.
                DialogInfoWeider dialogo = new DialogInfoWeider(Pause_5.this);
            }
        });
        // TEMPORIZADOR
        countDownTimer = new CountDownTimer(tiempoDuracion, 100) {
            public void onTick(long millisUntilFinished) {
                // The pause and cancel flags are only read here, so a pressed button stops the
                // timer at its next tick, within about 100 ms. The tick cancels its own timer.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Divisor is duration * 10 = 900, so 90000 ms gives 100 and 45000 ms gives 50:
                    // the share of the full rest still left.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Recorded only while running, so a resume starts from the last shown tick and
                    // not from a tick that came after a pause.
                    timeRemaining = millisUntilFinished;
                } else {
                    cancel();
                }
            }
            // Whistle and spoken exercise name follow the user's switches, then the exercise
            // screen opens with no transition animation.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity also finishes the activities below this one in the task that
                // share its affinity, so going back from the exercise screen does not return to
                // this rest screen.
                finishAffinity();
            }
        }.start();

        // BOTON CERRAR
        ImageView buttonC = (ImageView) findViewById(R.id.buttonClose);
        buttonC.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog's close and continue buttons only dismiss it. The timer stays paused
                // until the screen's own continue button is pressed.
                DialogCerrarRutina dialogo = new DialogCerrarRutina(Pause_5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        // BOTON SHARE
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Pausing before the chooser opens means onStop finds isPaused set and leaves the
                // countdown stopped after sharing.
                isPaused = true;
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });
        // BOTON CONTINUAR
        ImageView buttonOpc = (ImageView) findViewById(R.id.continuar);
        buttonOpc.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // ACTIVAR VOZ
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks a localized "continue" prompt when voice is on; this also happens
                    // when onStart triggers this click.
                    String continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }
                gifImageView.startAnimation();
                isPaused = false;
                // Both flags are cleared before the new timer starts; otherwise its first tick
                // would cancel it at once.
                isCanceled = false;
                // TEMPORIZADOR
                long tiempoRestante = timeRemaining;
                // Cancels the old timer so two timers never count down together and call onFinish
                // twice.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(tiempoRestante, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Still scaled by the full duration, so 30000 ms left shows 30000 /
                            // 900 = 33, continuing from where the bar stopped.
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    // Same end-of-rest steps as the first timer: optional whistle and voice, then
                    // MainActivity5 and finishAffinity.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            ttsManager.initQueue(ejercicioName);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });
        // BOTON PAUSA
        ImageView buttonPausa = (ImageView) findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The pause takes effect at the next tick, when the timer sees isPaused and
                // cancels itself; timeRemaining keeps the last running value.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pausa);
                }
            }
        });
        // BOTON IZQUIERDO
        ImageView buttonI = (ImageView) findViewById(R.id.left);
        buttonI.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting both flags stops the timer at its next tick and keeps onStop from
                // scheduling a resume while the activity finishes.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicio0Name);
                }
                Intent intent = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Uses finish, unlike the end of the countdown, so only this activity is removed
                // from the stack.
                finish();
            }
        });
        // BOTON DERECHO
        ImageView buttonD = (ImageView) findViewById(R.id.right);
        buttonD.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Skips the rest and opens the same exercise screen the countdown would, without
                // the whistle.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    ttsManager.initQueue(ejercicioName);
                }
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    //START
    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every return to the foreground, even while the countdown is paused.
        gifImageView.startAnimation();
        // Resumes only a countdown that onStop suspended. The flag is cleared first so the click
        // path runs once.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler, so the resume also speaks the continue prompt
            // when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }
    //STOP
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is suspended here; one the user paused stays paused when the
        // screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels directly instead of waiting for a tick, so no tick runs while the activity
            // is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    // BOTON ATRAS
    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour: a confirmation dialog opens and the countdown
        // pauses instead of the activity closing.
        DialogCerrarRutina dialogo = new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }
    /* --------------------------------------------------------- ADS ----------------------------------------------- */
    // BOTTOM BANNER AD
    private void setUpBottomBanner() {
        // Used only for free users; the request marks DEVICE_ID as a test device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);

        // Both listener callbacks are empty; the banner's display does not depend on them.
        mBottomBanner.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLoaded() {
            }
        });
    }

    // BOTTOM AD RESUME
    @Override
    public void onResume() {
        super.onResume();
        // The banner field is set in onCreate before these callbacks run; the checks keep ad
        // lifecycle calls away from a missing view.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    // BOTTOM AD PAUSE
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    // BOTTOM AD DESTROY
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

    /**
     * Builds and shows a quit-confirmation dialog as soon as it is constructed. It reads the outer
     * activity's isCanceled flag and calls its finish and startActivity methods.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so back or an outside tap closes the dialog like the close button,
            // leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView dialogButtonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button dialogButtonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button dialogButtonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);
            // BOTON CERRAR DIALOGO
            dialogButtonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // BOTON SALIR
            dialogButtonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled keeps onStop from setting resumeOnStart. The activity then
                    // finishes and the Clase8ActivityEntreno2 screen opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase8ActivityEntreno2.class));
                }
            });
            // BOTON CONTINUAR
            dialogButtonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
