/*
 * Runs a 60-second get-ready countdown before the exercise screen MainActivity20, showing the
 * exercise title, a looping GIF from assets and a reversed progress bar. A CountDownTimer ticks
 * every 100 ms, writes seconds and progress, and records timeRemaining. The shared isPaused and
 * isCanceled flags make it cancel itself, and the continue button replaces it with a fresh timer
 * started from timeRemaining. When a timer finishes it can whistle and speak the exercise name,
 * then opens MainActivity20 and calls finishAffinity. onStop pauses a running countdown and
 * onStart resumes it through the continue button, while the arrows and the close dialog leave the
 * screen early.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_8.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_8.Clase12ActivityEntreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_8.DialogInfoClase15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_8.workouts.MainActivity19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_8.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * All countdown state lives in the fields below and is shared by onCreate's listeners, both timer
 * instances and the lifecycle callbacks.
 */
public class Pause_20 extends AppCompatActivity {

    /**
     * Created and initialised in onCreate; every spoken cue (continue, pause, exercise names) goes
     * through its initQueue.
     */
    private TTSManager ttsManager = null;
    /**
     * Set by every control that opens another screen or dialog, and by pause; a tick that sees it
     * true cancels its timer instead of updating the display.
     */
    private boolean isPaused = false;
    /**
     * Set only when leaving through the arrows or the exit button; continue clears it together
     * with isPaused.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished that a running tick wrote, so it holds the value shown when the
     * timer stopped and seeds the replacement timer on continue.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a countdown that was running, so that onStart knows to
     * resume it automatically.
     */
    private boolean resumeOnStart = false;

    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; also the divisor that scales milliseconds into progress units.
     */
    private int duration;
    private TextView textView;
    private SharedPreferences sharedPref;

    private GifImageView gifImageView;

    /**
     * Subscription flags are read from this private file, separate from the default preferences
     * that hold the pito and voz sound switches.
     */
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is Context.MODE_PRIVATE; a fresh handle is fetched on each call rather than cached.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }
    public boolean getSubscribeItemValueFromPref(String itemName){
        return getPreferenceObject().getBoolean(itemName, false);
    }
    /**
     * commit writes synchronously on the calling thread and its boolean result is not checked.
     */
    public void saveSubscribeItemValueToPref(String itemName, boolean itemValue){
        getPreferenceEditObject().putBoolean(itemName, itemValue).commit();
    }

    private AdView mBottomBanner;
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    String ejercicioName, ejercicioDesc, ejercicioVideo;
    String ejercicio0Name;
    String ejercicioGif;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //   Para evitar el landscape-----------------------------------------------------------------
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        //-----------------------------------------------------------------------------------------
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Name spoken when the left arrow moves back to MainActivity19; it is read from the same
        // string resource as ejercicioName.
        ejercicio0Name = getResources().getString(R.string.man_m3_21);

        ejercicioName = getResources().getString(R.string.man_m3_21);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_21);
        ejercicioGif = "man_m3_21.gif";
        ejercicioVideo = "v7aAWNSzuS8";

        TextView textEjercicio = (TextView) findViewById (R.id.titulo);
        textEjercicio.setText (ejercicioName);

        // The GIF asset is read fully into memory with IOUtils and handed to the view as bytes; if
        // opening fails, the empty catch leaves the view without an image and setup carries on.
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {

        }

        // Llama al ESTILO_EJERCICIO
        ImageView estiloEjercicio = (ImageView)this.findViewById(R.id.ejer20);
        estiloEjercicio.setImageResource(R.drawable.ic_ejercicios);
        estiloEjercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView ivImage = (ImageView)this.findViewById(R.id.image);
        ivImage.setImageResource(R.drawable.clases_b_15);

        // Final copies so the anonymous click listener below can capture them for the DetailActCls
        // extras.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout detailAct = (LinearLayout) findViewById(R.id.info);
        // Opening the detail screen sets isPaused, so the timer cancels itself on its next tick;
        // because the flag is already set when onStop runs, resumeOnStart stays false and the user
        // must press continue after returning.
        detailAct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                //Clase de info DetailAct
                Intent mIntent = new Intent(Pause_20.this, DetailActCls.class);
                mIntent.putExtra("titulo", titulo);
                mIntent.putExtra("desc", desc);
                mIntent.putExtra("gif", gif);
                mIntent.putExtra("video", video);
                startActivity(mIntent);
            }
        });

        //Pro Banner Ads
        mBottomBanner = (AdView)findViewById(R.id.av_bottom_banner);
        // With the monthly flag stored as true the banner is hidden; otherwise setUpBottomBanner
        // loads an ad into it.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            //Publicidad de biyearlyId----------------------------------------------------------------------------------
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                //Publicidad de yearlyId sin publicidad
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        TextView textPause = (TextView) findViewById(R.id.textPausa);
        String itemText = getString(R.string.preparate);
        textPause.setText (itemText);

        // Default preferences hold the sound switches pito and voz, each treated as on when
        // missing.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 60, giving a 60-second countdown.
        duration = Integer.parseInt("60");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees mirrors the bar, so it drains from the opposite side as progress
        // falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);
        // 60 * 1000L = 60000 ms; the L suffix makes the multiplication long.
        final long millisInFuture = duration * 1000L; // Time in milliseconds
        //Info dialog------------------------------------------------------------------------------
        ImageView buttonInfoClases =(ImageView) findViewById(R.id.buttonInfoClases);
        // Pauses the countdown and calls the DialogInfoClase15 constructor with this activity,
        // without keeping the instance.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase15 cuadro = new DialogInfoClase15(Pause_20.this);}
        });

        // Ticks every 100 ms, so a pause flag takes effect within one tick.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division shows whole seconds, e.g. 59999 ms displays 59.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Progress is millis / (duration * 10) = millis / 600, so 60000 ms gives 100,
                    // 30000 ms gives 50 and 500 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // The tick that sees a flag leaves the display and timeRemaining untouched and
                    // stops this timer, so the frozen numbers match the saved time.
                    cancel(); // Cancel the timer when paused or canceled
                }
            }

            @Override
            public void onFinish() {

                // Whistle and voice cues run before the next screen is started, each only if its
                // preference is on.
                if (sharedPref.getBoolean("pito",true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz",true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);              
                Intent intent = new Intent(Pause_20.this, MainActivity20.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task with the same
                // affinity, so back from MainActivity20 does not return to this pause screen.
                finishAffinity();

            }
        };
        countDownTimer.start();

        //funcion boton cerrar Rutina
        ImageView cerrar = (ImageView)findViewById(R.id.buttonClose);
        // Builds the exit dialog and pauses; dismissing that dialog does not restart the timer,
        // only continue does.
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogCerrarRutina cuadro = new DialogCerrarRutina(Pause_20.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //Funcion Share
        ImageView share =(ImageView)findViewById(R.id.buttonShare);
        // Pauses first, since the share chooser covers the screen, then sends the store address as
        // plain text.
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }

        });

        //Funcion Continuar
        ImageView continuar =(ImageView)findViewById(R.id.continuar);
        // Resumes after any pause: speaks the continue cue if voice is on, restarts the GIF,
        // clears both flags and starts a new timer from the saved milliseconds.
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Audio Continuar
                if (sharedPref.getBoolean("voz",true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                //Before the Pause
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Resuming cancels the paused timer and builds a new CountDownTimer from the saved
                // milliseconds. Tick period and progress math match the first timer.
                long remainingTime = timeRemaining; // Get the remaining time when resumed

                // The old timer is cancelled before its reference is replaced, so two timers never
                // drive the views at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Built from remainingTime, e.g. 42300 ms left gives a 42-second resumed countdown
                // whose first progress is 42300 / 600 = 70.
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Update the remaining time
                        } else {
                            cancel(); // Cancel the timer when paused or canceled
                        }
                    }

                    @Override
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito",true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);

                        // Finishing the resumed timer follows the same path as the first one:
                        // cues, cleared bar, MainActivity20 and finishAffinity.
                        Intent intent = new Intent(Pause_20.this, MainActivity20.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                };
                countDownTimer.start();
            }

        });
        //Funcion Pause
        ImageView pausa =(ImageView)findViewById(R.id.pausa);
        // Pausing only sets the flag and stops the GIF; the running timer notices on its next tick
        // and cancels itself.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz",true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text); }

            }
        });

        //button left
        ImageView leftButton = (ImageView)findViewById(R.id.left);
        // Both flags are set before leaving so any tick still pending cancels the timer and stops
        // writing to views of a finishing activity.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                //voz
                if (sharedPref.getBoolean("voz",true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text); }
                // Goes back to MainActivity19 and finishes only this activity, unlike the timer's
                // finishAffinity.
                Intent intent = new Intent(Pause_20.this, MainActivity19.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //button right
        ImageView rightButton = (ImageView)findViewById(R.id.right);
        // Skips the rest of the countdown straight into MainActivity20, speaking the same exercise
        // name the timer would have spoken.
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                //voz
                if (sharedPref.getBoolean("voz",true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text); }
                Intent intent = new Intent(Pause_20.this, MainActivity20.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }
    @Override
    protected void onStart() {
        super.onStart();
        // The GIF is restarted every time the activity becomes visible, including when a pause is
        // still in effect.
        gifImageView.startAnimation();
        // The flag is cleared before the click so a later onStart does not resume twice.
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue listener, so automatic resume also rebuilds the timer from
            // timeRemaining and speaks the continue cue.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is running is auto-paused here; one already paused by the user
        // stays paused when the activity returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }
    @Override
    public void onBackPressed() {
        // Back does not leave directly; it pauses and shows the exit dialog instead.
        DialogCerrarRutina cuadro = new DialogCerrarRutina(Pause_20.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Inner class so its buttons can set isCanceled and finish this activity; all of its work
     * happens in the constructor.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context){

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable means back or an outside touch dismisses it like the close icon, leaving
            // the countdown paused.
            dialog.setCancelable(true);
            // Transparent window background so only the layout's own shape is drawn around the
            // dialog content.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            //Interacciones con la vista--------------------------

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown canceled before finishing, then opens
                    // Clase12ActivityEntreno8 from the application context.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase12ActivityEntreno8.class));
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

    /*
        ========================================================================================================================================
        Promo banner
     */
    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device with the ads SDK before loading into
        // the banner.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // The listener is attached after loadAd and its callbacks have empty bodies.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    //Bottom banner
    @Override
    public void onResume() {
        super.onResume();
        // Null checks guard the banner calls in case the layout has no av_bottom_banner view; each
        // callback forwards the lifecycle to the AdView.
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
