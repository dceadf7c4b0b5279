/*
 * Runs a 60-second rest countdown shown before one exercise of a workout sequence. The screen
 * shows the exercise's title, an animated GIF from assets, a draining progress bar, and optional
 * spoken and whistle cues. A CountDownTimer ticking every 100 ms is what moves the screen forward:
 * pausing sets flags that make the running timer cancel itself, and resuming builds a fresh timer
 * from the last recorded remaining time. When time runs out, or the right arrow is tapped,
 * MainActivity23 opens; the left arrow opens MainActivity22 instead. The ad banner is loaded only
 * when none of three subscription flags is stored, and onStop/onStart suspend and resume a running
 * countdown.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.Clase12ActivityEntreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.DialogInfoClase9Entreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.workouts.MainActivity22;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_12.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * The click listeners, both timer callbacks and the lifecycle methods coordinate only through the
 * isPaused, isCanceled, timeRemaining and resumeOnStart fields below.
 */
public class Pause_23 extends AppCompatActivity {

    private ProgressBar progressBar;
    /**
     * Countdown length in seconds. It also scales the progress bar: millis / (duration * 10) maps
     * the full span to 100, e.g. 60000 / 600 = 100 at start.
     */
    private int duration;
    private TextView textView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private GifImageView gifImageView;

    /**
     * Set by the pause, info, info-dialog, close, share and back controls. The next tick sees it
     * and cancels the timer, freezing timeRemaining at its last value.
     */
    private boolean isPaused = false;
    /**
     * Set when this screen is being left for good (arrows or the dialog's exit). It stops ticks
     * the same way, and it stops onStop from scheduling an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Updated on every tick that is allowed to run. The continue button restarts from this value,
     * so a pause loses at most one 100 ms tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so that onStart can resume it. If a
     * screen was opened from the info button, this stays false and the countdown remains paused on
     * return.
     */
    private boolean resumeOnStart = false;
    /**
     * Name spoken by the left arrow before it switches back to MainActivity22.
     */
    String ejercicio0Name;

    /**
     * Preference file holding the subscription flags. It is separate from the default preferences,
     * which hold the "pito" and "voz" switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait so a rotation does not recreate the activity and restart
        // the countdown from 60.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        //Ejercicio--------------------------------------------------------------------------------
        ejercicio0Name = getResources().getString(R.string.barra_m6_5);

        //Elegir Ejercicio--------------------------------------------------------------------------------
        ejercicioName = getResources().getString(R.string.barra_m6_5);
        //Descripcion para sportactdet--------------------------------------------------------------------------------
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m6_5);
        //Gif--------------------------------------------------------------------------------
        ejercicioGif = "barra_m6_5.gif";
        // Passed unchanged to DetailActCls together with the title, description and GIF name.
        ejercicioVideo = "m0ehlaZL1TM";

        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        byte[] gifBytes;
        try {
            // Reads the whole GIF asset into memory and hands the bytes to the view, which then
            // starts animating. onStart also starts the animation each time the activity becomes
            // visible.
            gifBytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        // Button Clases--------------------------------------------------------------------------------
        ImageView buttonMenu = (ImageView) findViewById(R.id.ejer23);
        buttonMenu.setImageResource(R.drawable.ic_ejercicios);
        // Tints the exercises icon red; SRC_IN keeps the icon's shape and replaces its colours.
        buttonMenu.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView buttonClases = (ImageView) findViewById(R.id.image);
        buttonClases.setImageResource(R.drawable.clases_b_09);

        //Abrir Ejercicios--------------------------------------------------------------------------------
        final String titulo1 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        // Opening the exercise detail pauses both the GIF and the countdown. Because isPaused is
        // already true when onStop runs, nothing resumes automatically; the user must press
        // continue.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_23.this, DetailActCls.class);
                intent.putExtra("titulo", titulo1);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // Banner: oculto para suscriptores-----------------------------------------------------------------------------------
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any one of the monthly, biyearly or yearly flags hides the banner. Each missing key
        // reads as false, so a fresh install shows ads.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId) || getSubscribeItemValueFromPref(SubsActivity.biyearlyId) || getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            // The view is only hidden, not loaded. The lifecycle methods below still call
            // resume/pause/destroy on it because it is non-null.
            mBottomBanner.setVisibility(View.GONE); // no se muestra
        }else{
            setUpBottomBanner();
        }

        //Texto pausa
        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // MAIN
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The rest length is fixed at 60 seconds here and is not read from sharedPref.
        String timer = "60";
        duration = Integer.parseInt(timer);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated 180 degrees, so the bar is drawn mirrored while its value falls from 100 to 0.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // Set up once here and reused by every spoken cue: finish, continue, pause and both
        // arrows.
        ttsManager.init(this);


        // Timer
        long millisInFuture = duration*1000;

        ImageView buttonInfoClases= (ImageView) findViewById(R.id.buttonInfoClases);
        // Like the info row, showing the info dialog pauses the countdown and GIF and leaves
        // resuming to the continue button.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno4(Pause_23.this);
            }
        });

        // Ticks every 100 ms. The same tick and finish logic is repeated in the continue button's
        // timer, so a change to one must be copied to the other.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // A paused or cancelled state ends this timer from inside its own tick rather than
                // from the button. Any further tick therefore stops it without touching the
                // display.
                if (!isPaused && !isCanceled) {
                    // Integer division truncates, so 59999 ms shows as 59 and the label reads 0
                    // during the last second.
                    textView.setText("" + millisUntilFinished / 1000);
                    // Example: 30000 ms left gives 30000 / 600 = 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    this.cancel();
                }
            }

            @Override
            public void onFinish() {
                // Both cue switches default to on when the user has never set them.
                boolean isPitoOn = sharedPref.getBoolean("pito", true);
                if (isPitoOn)
                    SoundPool.playWhistle(getApplicationContext());

                boolean isVozOn = sharedPref.getBoolean("voz", true);
                String ejercicio;
                if (isVozOn) {
                    ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }

                progressBar.setProgress(0);

                Intent i = new Intent(Pause_23 .this, MainActivity23.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // Closes this activity and every activity below it in the same task, so back from
                // MainActivity23 does not return to this rest screen.
                finishAffinity();
            }
        }.start();

        // Botón cerrar--------------------------------------------------------------------------------
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog's constructor builds and shows it at once. The countdown is paused
                // here and stays paused if the dialog is simply dismissed.
                new DialogCerrarRutina(Pause_23.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Botón compartir--------------------------------------------------------------------------------
        ImageView buttonShare = (ImageView) findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sharing pauses the countdown before the chooser covers the screen. As with info,
                // resuming is left to the user.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        // Botón continuar--------------------------------------------------------------------------------
        ImageView buttonResume = (ImageView) findViewById(R.id.continuar);
        // Also clicked programmatically from onStart. In that case the resume phrase is spoken too
        // when voice is on.
        buttonResume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isVozOn = sharedPref.getBoolean("voz", true);
                String ejercicio;
                if (isVozOn) {
                    ejercicio = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ejercicio);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Restarts from the last ticked value, not from 60 s. The progress math still
                // divides by the original duration, so the bar continues from where it stopped.
                long millisInFuture = timeRemaining;
                // Cancels any previous timer first so two timers never tick and finish at once.
                // Double-tapping continue would otherwise open MainActivity23 twice.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same behaviour as the first timer; see its comments.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText("" + millisUntilFinished / 1000);
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            this.cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        boolean isPitoOn = sharedPref.getBoolean("pito", true);
                        if (isPitoOn)
                            SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicio = ejercicioName;
                            ttsManager.initQueue(ejercicio);
                        }
                        progressBar.setProgress(0);
                        Intent i = new Intent(Pause_23 .this, MainActivity23.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Botón pausa--------------------------------------------------------------------------------
        ImageView buttonPause = (ImageView) findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Only sets the flag. The timer itself stops on its next tick within 100 ms.
                isPaused = true;
                boolean isVozOn = sharedPref.getBoolean("voz", true);
                String ejercicio;
                if (isVozOn) {
                    ejercicio = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ejercicio);
                }
            }
        });

        // Botón left--------------------------------------------------------------------------------
        ImageView position_left = (ImageView) findViewById(R.id.left);
        position_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Setting isCanceled as well as isPaused stops the timer and keeps onStop from
                // marking it for resume while the next screen starts.
                isCanceled = true;
                boolean isVozOn = sharedPref.getBoolean("voz", true);
                String ejercicio;
                if (isVozOn) {
                    ejercicio = ejercicio0Name;
                    ttsManager.initQueue(ejercicio);
                }
                Intent i = new Intent(Pause_23.this, MainActivity22.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // Uses finish() rather than finishAffinity(), so only this screen is removed from
                // the back stack.
                finish();

            }
        });

        // Botón right--------------------------------------------------------------------------------
        ImageView position_right = (ImageView) findViewById(R.id.right);
        position_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPaused = true;
                // Skips the rest of the countdown but leads to the same screen as a natural
                // finish, without the whistle.
                isCanceled = true;
                boolean isVozOn = sharedPref.getBoolean("voz", true);
                String ejercicio;
                if (isVozOn) {
                    ejercicio = ejercicioName;
                    ttsManager.initQueue(ejercicio);
                }

                Intent i = new Intent(Pause_23.this, MainActivity23.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    //visualizar GIF------------------------------------
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // Resumes only a countdown that onStop interrupted. The flag is cleared first so a later
        // start does not resume twice.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    } //permite visualizar el gif

    //Parar  vizual GIF------------------------------------
    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is suspended. If it was already paused by a control, it stays
        // paused and is not resumed on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    //  Cuadro dialogo cerra rutina---------------------------------------------------------------------------------
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context){
            final Dialog dialogCerrar = new Dialog(context);
            // Sin título en la ventanita.
            dialogCerrar.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable by back or an outside tap, which just dismisses it and leaves the
            // countdown paused.
            dialogCerrar.setCancelable(true);
            // Transparente -background.
            dialogCerrar.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            // Layout de la ventanita llamado.
            dialogCerrar.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            // Cerrar.
            final ImageView buttonCerrar = (ImageView) dialogCerrar.findViewById(R.id.buttonCerrar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogCerrar.dismiss();
                }
            });
// Botón salir.
            final Button botonSalir = (Button) dialogCerrar.findViewById(R.id.buttonSalir);
            botonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the countdown cancelled before finishing so no later tick or onStop
                    // resumes it. The user then returns to the routine's class screen.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno12.class));
                }
            });
// Botón "continuar".
            final Button buttonContinuar = (Button) dialogCerrar.findViewById(R.id.buttonContinuar);
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogCerrar.dismiss();
                }
            });

            dialogCerrar.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it pauses and asks for confirmation through the same dialog
        // as the close button.
        new DialogCerrarRutina(Pause_23 .this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private com.google.android.gms.ads.AdView mBottomBanner;

    /**
     * Loads an ad only for non-subscribers; it is called once from onCreate.
     */
    private void setUpBottomBanner() {
        final AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(request);
        // Both callbacks are empty, so ad events change nothing on this screen.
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
        // Null checks guard the banner calls in resume, pause and destroy. The banner is assigned
        // in onCreate before any of these run.
        if (mBottomBanner != null)
            mBottomBanner.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();
    }

    //SAVE SUB---------------------------------------------------------------------------------------------
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is Context.MODE_PRIVATE. The file is the same one the subscription keys are read
        // from.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private android.content.SharedPreferences.Editor getPreferenceEditObject(){
        android.content.SharedPreferences pref=getApplicationContext().getSharedPreferences(PREF_FILE,0);
        return pref.edit();
    }

    /**
     * Returns false for any key never written, so a user counts as subscribed only after a flag is
     * saved as true.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        return getPreferenceObject().getBoolean(key, false);
    }
    public void saveSubscribeItemValueToPref(String key,boolean value){
        // commit() writes synchronously and returns a success flag, which is ignored here.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }
}
