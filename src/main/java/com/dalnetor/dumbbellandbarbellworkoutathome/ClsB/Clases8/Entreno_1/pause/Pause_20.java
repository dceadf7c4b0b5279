/*
 * Shows a 10-second rest countdown before the MainActivity20 exercise screen, with the exercise
 * name, its looping GIF from assets, and an ad banner unless a subscription flag is stored.
 * onCreate wires the controls and starts a CountDownTimer. Pause-type actions only set isPaused,
 * and the running timer cancels itself on its next tick, leaving the last remaining time in
 * timeRemaining. The continue button rebuilds the timer from that value, and onStop and onStart
 * reuse that path to stop and resume the count while the screen is hidden. When a timer finishes,
 * or an arrow is tapped, the app moves to the next or previous exercise screen, with optional
 * whistle and spoken cues.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.pause;

import android.app.Activity;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.Clase8ActivityEntreno1;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.workouts.MainActivity19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_1.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * The fields that the timer callbacks share are declared at the end of the class; they are
 * instance fields so the anonymous listeners and timers can both read and change them.
 */
public class Pause_20 extends AppCompatActivity {

    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Name of the previous exercise, spoken when the left arrow goes back to MainActivity19.
     */
    String ejercicio0Name;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    /**
     * Name of the preferences file that holds the subscription flags; it is separate from the
     * default preferences that hold the whistle and voice switches read in onCreate.
     */
    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    public boolean getSubscribeItemValueFromPref(String item_id) {
        // Returns false when the flag was never saved, so a user with no stored flags counts as
        // not subscribed and sees ads.
        return getPreferenceObject().getBoolean(item_id, false);
    }

    public void saveSubscribeItemValueToPref(String item_id, boolean subscribed){
        // commit() writes synchronously and blocks until the flag is stored, unlike apply().
        getPreferenceEditObject().putBoolean(item_id, subscribed).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        //DATOS DEL EJERCICIO
        ejercicio0Name=getResources().getString(R.string.man_m1_10);
        ejercicioName = getResources().getString(R.string.man_m1_20);
        ejercicioDesc= getResources().getString(R.string.Desc_man_m1_20);
        // Asset file name, read into the GIF view below and also passed to the detail screen.
        ejercicioGif= "man_m1_20.gif";
        ejercicioVideo= "P_jkzJaUPWI";

        //GIF
        TextView titulo= (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        byte[] bytearray = null;
        InputStream stream = null;
        try {
            // If the asset cannot be opened or read, the IOException is swallowed and the view is
            // left without an animation.
            stream = getAssets().open(ejercicioGif);
            bytearray = IOUtils.toByteArray(stream);
            gifImageView.setBytes(bytearray);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        //Número de Repeticiones
        ImageView numEjer = (ImageView) findViewById(R.id.ejer20);
        numEjer.setImageResource(R.drawable.ic_ejercicios);
        numEjer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //Número Equipamiento
        ImageView numEquip = (ImageView) findViewById(R.id.image);
        numEquip.setImageResource(R.drawable.clases_b_08);

        //BOTON INFO
        final String titulo1= ejercicioName;
        final String desc1= ejercicioDesc;
        final String gif1= ejercicioGif;
        final String video1= ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Stopping the GIF and setting isPaused halts the countdown on its next tick. When
                // DetailActCls returns, onStart restarts the GIF but not the timer, because onStop
                // found isPaused already true.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent i=new Intent(Pause_20.this, DetailActCls.class);
                i.putExtra("titulo",titulo1);
                i.putExtra("desc",desc1);
                i.putExtra("gif",gif1);
                i.putExtra("video",video1);
                startActivity(i);
            }
        });

        //ADS
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Any one of the three stored subscription flags hides the banner and skips the ad
        // request; a banner is loaded only when all three are false.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else {
            setUpBottomBanner();
        }
        //ADS

        //TEXTPAUSE
        TextView textPause = findViewById(R.id.textPausa);
        textPause.setText(R.string.preparate);

        // Default preferences hold the "pito" and "voz" switches, and every read here falls back
        // to true when a switch is unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Rest length in seconds; it sets the timer length and is also the base of the divisor for
        // the progress percentage.
        duration = Integer.parseInt("10");
        progressBar = findViewById(R.id.progressBar);
        // Rotated by 180 degrees so the bar drains in the opposite direction as progress falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 10 seconds becomes 10,000 ms; the multiplication is done in int before widening to long.
        long durationInMillis = duration * 1000;

        //BOTÓN INFO POP-UP
        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                gifImageView.stopAnimation();
                isPaused = true;
                // Pauses like the other overlays; the timer stays stopped until continuar is
                // tapped.
                DialogInfoSuperSet dialog1 = new DialogInfoSuperSet(Pause_20.this);
            }
        });

        // Ticks every 100 ms. While running, the label shows whole seconds left and the bar shows
        // a percentage of the full duration: with 7,350 ms left, 7350 / (10 * 10) = 73, and the
        // label reads 7.
        countDownTimer = new CountDownTimer(durationInMillis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A pause or cancel is noticed here rather than in the click handlers, so the
                // count can run up to one more 100 ms interval; timeRemaining keeps the value from
                // the last running tick.
                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int percent = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(percent);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Si está en pausa o se ha cancelado, detiene la cuenta atrás
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                // The whistle plays first, then the exercise name is queued for speech, each only
                // if its switch is on.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String nombre = ejercicioName;
                    ttsManager.initQueue(nombre);
                }
                progressBar.setProgress(0);
                // finishAffinity closes this screen and the activities below it that share its
                // affinity, so going back from MainActivity20 does not return to them.
                Intent intent = new Intent(Pause_20.this, MainActivity20.class);
                startActivity(intent);
                Pause_20.this.overridePendingTransition(0, 0);
                Pause_20.this.finishAffinity();
            }
        };
        countDownTimer.start();

        //BOTÓN CERRAR POP-UP
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
               // The exit dialog appears while the count is stopped; dismissing it leaves the rest
               // paused.
               DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_20.this);
               gifImageView.stopAnimation();
               isPaused = true;
            }
        });

        //BOTÓN SHARE
        final Activity activity = Pause_20.this;
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                gifImageView.stopAnimation();
                isPaused = true;

                String appUrl = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, appUrl);
                // A chooser lets the user pick the app that receives the plain-text link; the
                // countdown stays paused afterwards.
                activity.startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        //CONTINUAR
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The resume cue is spoken before the GIF and the countdown restart.
                if (sharedPref.getBoolean("voz", true)) {
                    String weiter = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(weiter);
                }
                gifImageView.startAnimation();
                isPaused = false;

                // Crear un nuevo temporizador con el tiempo restante
                isCanceled = false;
                // Copied before the old timer is cancelled, because timeRemaining changes only on
                // running ticks.
                long timeRemainingCopy = timeRemaining;
                // A new timer is built once the old one is cancelled. It keeps the
                // original duration when computing percent, so the bar continues from where it
                // stopped rather than restarting at 100.
                if (countDownTimer != null) {
                    // Cancelling first stops two timers from writing to the same fields when
                    // continuar is tapped while the count is already running.
                    countDownTimer.cancel();
                }
                // Same callbacks as the first timer. Because duration still holds 10, a resume
                // with 4,200 ms left puts the bar back at 42.
                countDownTimer = new CountDownTimer(timeRemainingCopy, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int percent = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(percent);
                            timeRemaining = millisUntilFinished;
                        } else {
                            // Si está en pausa o se ha cancelado, detiene la cuenta atrás
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String nombre = ejercicioName;
                            ttsManager.initQueue(nombre);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_20.this, MainActivity20.class);
                        startActivity(intent);
                        Pause_20.this.overridePendingTransition(0, 0);
                        Pause_20.this.finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        //PAUSE
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sets the flag; the timer notices it on its next tick and cancels itself, so
                // the remaining time is kept for continuar.
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String pause = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(pause);
                }
            }
        });

        //BOTÓN LEFT
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // isCanceled also stops onStop from scheduling a resume, since this screen is
                // being left.
                isPaused = true;
                isCanceled = true;
                //Interrumpir cuenta atrás y volver al ejercicio anterior
                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the previous exercise's name before returning to it. Unlike the
                    // timer's finish path, this uses finish(), so only this screen closes.
                    String left = ejercicio0Name;
                    ttsManager.initQueue(left);
                }
                Intent intent = new Intent(Pause_20.this, MainActivity19.class);
                startActivity(intent);
                Pause_20.this.overridePendingTransition(0, 0);
                finish();
            }
        });

        //BOTÓN RIGHT
        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;
                //Interrumpir cuenta atrás y comenzar siguiente ejercicio
                if (sharedPref.getBoolean("voz", true)) {
                    // Skips the rest of the countdown and opens MainActivity20 directly, without
                    // the whistle.
                    String left = ejercicioName;
                    ttsManager.initQueue(left);
                }
                Intent intent = new Intent(Pause_20.this, MainActivity20.class);
                startActivity(intent);
                Pause_20.this.overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the GIF plays again even while the countdown is still paused.
        gifImageView.startAnimation();
        // Set only by onStop when the count was running. Clicking continuar rebuilds the timer
        // from timeRemaining and, with voice enabled, also speaks the resume cue.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A countdown that is already paused or cancelled is left alone, so returning from the
        // info, share or exit paths keeps it paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //CLASE POP-UP SALIR RUTINA
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown as cancelled so onStop does not arrange a resume, then
                    // leaves for the routine screen Clase8ActivityEntreno1.
                    isCanceled = true;
                    finish();
                    Intent intent= new Intent(getApplicationContext(), Clase8ActivityEntreno1.class);
                    startActivity(intent);
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back never closes the screen directly; it opens the exit dialog and pauses, so leaving
        // takes buttonSalir.
        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_20.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //ADS
    private void setUpBottomBanner() {
        // Registers DEVICE_ID as a test device for this request.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {}
            @Override
            public void onAdClosed() {}
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the user is subscribed, the banner is hidden but still present, so these lifecycle
        // calls still reach it.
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
    //ADS

    private boolean isPaused = false;
    /**
     * True once the screen is being left through an arrow or the exit dialog; continuar clears it
     * again.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last running tick; it stays 0 until the first tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupts a running count, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;
    private SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    /**
     * Seconds, set to 10 in onCreate; it stays constant, so the percentages always refer to the
     * full rest.
     */
    private int duration;
    /**
     * Created and initialised in onCreate, and used for every spoken cue.
     */
    private TTSManager ttsManager = null;
}
