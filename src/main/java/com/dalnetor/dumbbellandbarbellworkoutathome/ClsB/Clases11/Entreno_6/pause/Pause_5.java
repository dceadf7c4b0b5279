/*
 * Runs a one-minute rest countdown before a workout exercise, showing that exercise's title,
 * animated GIF and a draining progress bar, then opens the exercise screen when it reaches zero.
 * The countdown is a chain of timers that share isPaused, isCanceled and timeRemaining: the
 * pausing and leaving controls only set the flags, and the continue button builds a fresh timer
 * from timeRemaining. Left and right buttons jump to the previous or next screen, while the close
 * button and the back key open a confirm dialog. onStop and onStart pause and resume a running
 * countdown through resumeOnStart, and a banner ad is shown unless a subscription flag is stored.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_6.pause;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_6.Clase11ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_6.DialogInfoClase14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_6.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_6.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity {
    /**
     * Speaks the exercise name and the pause and continue cues; it is created and initialised in
     * onCreate before any timer starts.
     */
    private TTSManager ttsManager = null;
    /**
     * Default preferences, read for the "pito" whistle and "voz" voice switches, each treated as
     * on when the key is missing.
     */
    private SharedPreferences sharedPref;
    /**
     * Spoken by the left button, while ejercicioName is the title, the end-of-countdown
     * announcement and the right button's cue.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    // secs
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    private GifImageView gifImageView;

    /**
     * Set by every control that stops the countdown or opens another screen; only the continue
     * button clears it.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is left through the left, right or exit-dialog buttons; also cleared
     * only by continue.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran unpaused; continue restarts from this value,
     * and it stays 0 until the first tick has run.
     */
    private long timeRemaining = 0L;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, so onStart resumes it exactly
     * once.
     */
    private boolean resumeOnStart = false;

    /**
     * Store holding the subscription flags, separate from the default preferences used for sound
     * settings.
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
     * Returns false for a key never stored, so a user with no saved subscription flag gets the
     * banner.
     */
    public boolean getSubscribeItemValueFromPref(String itemType) {
        return getPreferenceObject().getBoolean(itemType, false);
    }
    public void saveSubscribeItemValueToPref(String itemType, boolean newValue) {
        // commit writes synchronously, so the value is persisted before the method returns.
        getPreferenceEditObject().putBoolean(itemType, newValue).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Forcer l'application en mode portrait
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // On spécifie le layout à utiliser
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Both names come from the same string resource, so the left and right buttons speak the
        // same text here.
        ejercicio0Name = getResources().getString(R.string.man_m2_1);
        ejercicioName= getResources().getString(R.string.man_m2_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m2_1);
        ejercicioGif = "man_m2_1.gif";
        ejercicioVideo = "EsdA3JnQwq8";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        // Affichage des ejercicios
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The GIF is read whole into memory from assets; if opening or reading fails the exception
        // is dropped and the screen still finishes setting up without the animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }
        ImageView ej5 = findViewById(R.id.ejer5);
        ej5.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN paints the red colour only over the icon's opaque pixels, keeping its outline.
        ej5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView foto = findViewById(R.id.image);
        foto.setImageResource(R.drawable.clases_b_14);

        //  Botton Información ejercicio
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = findViewById(R.id.info);
        // Pauses before opening the detail screen; since isPaused stays true, onStop does not set
        // resumeOnStart, so on return the countdown waits for the continue button.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent myIntent = new Intent(Pause_5.this, DetailActCls.class);
                myIntent.putExtra("titulo", titu);
                myIntent.putExtra("desc", des);
                myIntent.putExtra("gif", gif);
                myIntent.putExtra("video", video);
                Pause_5.this.startActivity(myIntent);
            }
        });

        // Comprobación suscripción
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the three subscription keys being true hides the banner; otherwise an ad
        // request is made.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        }else {
            setUpBottomBanner();
        }

        // Se define texto
        TextView text = (TextView)findViewById(R.id.textPausa);
        text.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Load duration of pause
        duration = Integer.parseInt("60");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees flips the bar, so it drains toward the opposite end.
        progressBar.setRotation(180f);

        textView = (TextView) findViewById(R.id.timer);
        // On instancie le TTSManager
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Countdown length in milliseconds
        long millisInFuture = duration * 1000;

        // Botton informaciónn clase
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Abrir ventana informcaión clase
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase14(Pause_5.this);
            }
        });

        // Pause, cancel and every button that leaves the screen only set isPaused or isCanceled,
        // and the next tick cancels the timer itself, up to 100 ms later. timeRemaining keeps the
        // last value ticked before that.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            // Integer division shows whole seconds, e.g. 59950 ms reads 59, so the display shows 0
            // during the last second. Progress divides by duration * 10: with 60 s, 60000 / 600 =
            // 100 and 30000 / 600 = 50, so it is the percentage of the rest still left.
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Stops only this timer instance, leaving timeRemaining at its last unpaused
                    // value.
                    cancel();
                }
            }

            // Plays the whistle and announces the exercise depending on the settings, empties the
            // bar and opens MainActivity5 with no animation; finishAffinity also finishes the
            // activities below this one in the task that share its affinity, unlike the plain
            // finish used by the left and right buttons.
            public void onFinish() {
                if(sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)){
                    String ot = ejercicioName;
                    ttsManager.initQueue(ot);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                Pause_5.this.finishAffinity();
            }
        };
        countDownTimer.start();

        // Affichage dialog  "¿ Quieres cerrar rutina?"
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        // The dialog is built and shown by its constructor; pausing here means closing the dialog
        // leaves the countdown paused.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Abrir ventana cerrar rutina
                DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView shareImageView=(ImageView)findViewById(R.id.buttonShare);
        shareImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses before handing a plain-text store listing to the system share chooser;
                // the countdown stays paused afterwards.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        // Botón continuar
        ImageView buttonContinue = findViewById(R.id.continuar);
        // Clears both flags, cancels any current timer so two never run at once, then starts a new
        // one from timeRemaining. onStart also calls this through performClick, so a resume after
        // the app was hidden speaks the continue cue too.
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Si voz activada desactivada
                if(sharedPref.getBoolean("voz", true)){
                    String continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // The new length is timeRemaining, but progress still divides by the full
                // duration: pausing at 42300 ms resumes a 42300 ms timer and the bar continues
                // from 42300 / 600 = 70 instead of refilling.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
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

                    // Like the first timer, this one announces the exercise under the voice
                    // preference and plays the whistle under "pito".
                    public void onFinish() {
                        if(sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ot = ejercicioName;
                            ttsManager.initQueue(ot);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        Pause_5.this.finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        // Botón pausa
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The timer is not cancelled here; the next tick sees isPaused and cancels itself.
                gifImageView.stopAnimation();
                isPaused = true;

                // Si voz activada desactivada
                if(sharedPref.getBoolean("voz", true)){
                    String pa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pa);
                }
            }
        });

        // Botón izquierda
        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting isCanceled as well keeps onStop from scheduling a resume for this screen
                // after it is left.
                isPaused = true;
                isCanceled = true;

                // Si voz activada desactivada
                if(sharedPref.getBoolean("voz", true)){
                    String ejl = ejercicio0Name;
                    ttsManager.initQueue(ejl);
                }

                // Goes back to the MainActivity4 screen, closing only this activity.
                Intent intent = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                Pause_5.this.finish();
            }
        });

        // Botón derecha
        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skips the rest of the pause and opens the same MainActivity5 screen as the
                // countdown's end, without the whistle and with a plain finish.
                isPaused = true;
                isCanceled = true;

                // Si voz activada desactivada
                if(sharedPref.getBoolean("voz", true)){
                    String ejr = ejercicioName;
                    ttsManager.initQueue(ejr);
                }

                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                Pause_5.this.finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Also runs on the first start, when resumeOnStart is false, so only the GIF starts; the
        // animation restarts even if the user had paused it.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is paused and flagged for resume; one the user had already
        // paused or cancelled is left as it is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        // Stops the animation while hidden. A running countdown was paused above and resumes in
        // onStart.
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Affichage dialog  "¿ Quieres cerrar rutina?"
        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Cuadro de diálogo cerrar rutina
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // Transparent window background so only the layout's own shape is visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // Cerrar and Continuar both only dismiss the dialog; the countdown resumes only
            // through the screen's continue button.
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cerrar dialog
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled makes the pending timer cancel on its next tick before this
                    // activity is finished and the class screen opened.
                    isCanceled = true;
                    Pause_5.this.finish();
                    // Ir a clases
                    startActivity(new Intent(getApplicationContext(), Clase11ActivityEntreno6.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cerrar dialog
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private AdView mBottomBanner;
    /**
     * Passed to the ad request builder as a test device.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    private void setUpBottomBanner() {
        String deviceId = DEVICE_ID;
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(deviceId).build();
        mBottomBanner.loadAd(adRequest);
        // Both callbacks are empty; the banner stays visible whether or not an ad loads.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() { }

            @Override
            public void onAdClosed() { }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner field is set in onCreate even for subscribers, whose banner is only hidden,
        // so these lifecycle calls still reach it.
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
