/*
 * Runs a 60-second rest countdown before the next exercise screen. It shows the exercise name, an
 * animated GIF read from assets, a progress bar and the seconds left, and opens MainActivity23
 * when the time runs out. Every button handler and the lifecycle methods share the isPaused,
 * isCanceled, timeRemaining and resumeOnStart fields with the running CountDownTimer. The timer
 * checks the two flags on each tick and stops itself, and resuming builds a new timer from
 * timeRemaining. Voice and whistle cues follow the "voz" and "pito" flags in the default
 * preferences, and the ad banner is hidden when a subscription flag is stored in PREF_FILE.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.Clase11ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.DialogInfoClase16;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.workouts.MainActivity22;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_23 extends AppCompatActivity {

    private TextView textView;
    /**
     * The rest length in seconds. It sets the total milliseconds of the first timer and is also
     * the divisor that scales the progress bar, even after a resume.
     */
    private int duration ;
    private ProgressBar progressBar;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    /**
     * Read on every tick. Any handler that sets it to true makes the running timer cancel itself
     * on its next tick instead of being stopped directly.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left, so ticks stop and onStop does not arrange an automatic
     * resume.
     */
    private boolean isCanceled = false;
    /**
     * The last millisecond value a tick saw. The continue button starts its new timer from this
     * value, so a pause loses at most one 100 ms tick.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when the timer was running, so that onStart can resume it once by
     * clicking the continue button.
     */
    private boolean resumeOnStart = false;
    /**
     * Set in onCreate and later passed to the detail screen or spoken by the voice cues.
     */
    String ejercicioDesc,ejercicioGif,ejercicioVideo, ejercicioName, ejercicio0Name;
    private AdView mBottomBanner;
    private GifImageView gifImageView;

    /**
     * The preference file is opened from the application context in mode 0 (private), so reads and
     * writes from any activity go to the same PREF_FILE.
     */
    private SharedPreferences getPreferenceObject()
    {// Se crea el preference object especificándole el nombre del archivo
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject()
    {// Se refiere a un objeto del tipo Edit
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return  pref.edit();
    }

    /**
     * A key that was never stored reads as false, so the banner is shown until a subscription flag
     * has been saved.
     */
    public boolean getSubscribeItemValueFromPref(String key)
    {
        // Se retorna del archivo de preferencia el valor del key, si no se encuentra dicho key asignamos
        // por defecto un valor false (No se subscribió aun).
        return getPreferenceObject().getBoolean(key,false);
    }

    /**
     * commit() writes synchronously. Its boolean result is ignored here.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value)
    {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    /**
     * The file that holds the subscription flags. It is separate from the default preferences that
     * hold "pito" and "voz".
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is locked to portrait, so rotation never recreates the activity and restarts
        // the timer from 60.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.man_m8_1);
        ejercicioName = getResources().getString(R.string.man_m8_1);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m8_1);
        // An asset file name. It is opened below and also passed unchanged to the detail screen.
        ejercicioGif = "man_m8_1.gif";
        ejercicioVideo = "pepNEunDZx4";

        final TextView tituloEjercicio = (TextView) findViewById(R.id.titulo);
        tituloEjercicio.setText(ejercicioName);


        //Load and show animated GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole GIF is read into a byte array because GifImageView takes bytes. On IOException
        // the view gets no bytes, and the rest of onCreate still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes= IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);

            gifImageView.startAnimation();

        }
        catch (IOException ex){}

        ImageView ejercicio23=(ImageView)findViewById(R.id.ejer23);
        ejercicio23.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape (its alpha) and replaces its colour with the red tint.
        ejercicio23.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView ejercicio01=(ImageView)findViewById(R.id.image);
        ejercicio01.setImageResource(R.drawable.clases_b_16);


        // Final copies let the anonymous click listener below capture the values.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        final LinearLayout infoEjercicio = (LinearLayout) findViewById(R.id.info);
        infoEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the detail screen pauses the countdown. Because isPaused is already
                // true, onStop does not set resumeOnStart, so on return the timer stays paused
                // until continue is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent actividadInfo = new Intent(Pause_23.this, DetailActCls.class);
                actividadInfo.putExtra("titulo", titulo);
                actividadInfo.putExtra("desc", desc);
                actividadInfo.putExtra("gif", gif);
                actividadInfo.putExtra("video", video);
                startActivity(actividadInfo);

            }
        });

        //-----ad Banner-----//
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // If any of the three subscription flags is true, the banner is removed from layout.
        // Otherwise an ad is requested.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            //Disable ads
            mBottomBanner.setVisibility(View.GONE);
        }
        else {
            setUpBottomBanner();
        }
        //-----finish ad Banner-----//

        TextView textoPausa = (TextView) findViewById(R.id.textPausa);
        textoPausa.setText(R.string.preparate);

        // The default preferences hold the "voz" and "pito" switches. Both read as true when
        // missing.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Example: a duration of 60 gives 60 * 1000 = 60000 ms below and a progress divisor of 60
        // * 10 = 600.
        duration = Integer.parseInt("60");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The bar is turned 180 degrees, so it drains in the opposite direction to its normal
        // fill.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);

        long totalDuration = duration * 1000;

        ImageView buttonInfoClases=(ImageView)findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // The info dialog is shown and the countdown is paused. Nothing here resumes it.
                new DialogInfoClase16(Pause_23.this);
            }
        });

        // creating the countdown timer
        // 100 milliseconds for each tick
        countDownTimer = new CountDownTimer(totalDuration, 100) {

            public void onTick(long millisUntilFinished) {
                // This check will help you to pause the CountDownTimer.
                if (isPaused || isCanceled) {
                    // Pausing works by cancelling from inside the tick. timeRemaining keeps the
                    // value from the previous tick.
                    cancel();
                } else {
                    // Update the app UI here
                    // The value of millisUntilFinished always decreases.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Continue with your logic and operations
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            // On natural completion this plays the whistle and then speaks the exercise name, each
            // only if its switch is on.
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String infoVoz = ejercicioName;
                    ttsManager.initQueue(infoVoz);
                }
                progressBar.setProgress(0);

                //Start next activity
                Intent intent = new Intent(Pause_23.this, MainActivity23.class);
                startActivity(intent);
                // overridePendingTransition(0, 0) removes the switch animation.
                overridePendingTransition(0, 0);
                // finishAffinity() closes this activity together with the activities below it in
                // the task that share its affinity, so back does not return to the rest screen.
                finishAffinity();
            }
        }.start();

        ImageView buttonCloseClase0=(ImageView)findViewById(R.id.buttonClose);
        buttonCloseClase0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown first. Setting isPaused right after still stops the timer on
                // its next tick, because show() does not block.
                new DialogCerrarRutina(Pause_23.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView buttonShareClase0=(ImageView)findViewById(R.id.buttonShare);
        buttonShareClase0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Sends a plain-text message through the system chooser. The timer stays paused
                // afterwards.
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                String send_message = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(android.content.Intent.EXTRA_TEXT, send_message);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView buttonContinue=(ImageView)findViewById(R.id.continuar);
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Speaks the resume phrase before restarting. onStart reaches this handler too, so
                // an automatic resume also speaks it.
                if (sharedPref.getBoolean("voz", true)) {
                    String infoVoz = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(infoVoz);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Example: paused at 42300 ms, the new timer runs for 42300 ms. Progress is still
                // divided by 600, so the bar continues from 70.
                long totalDuration = timeRemaining;

                // This timer runs the same tick logic as the first one. When it finishes it
                // follows the "pito" and "voz" settings, like the first one.
                if (countDownTimer != null) {
                    // The old timer is cancelled, so that two timers never tick and finish at
                    // once.
                    countDownTimer.cancel();
                }
                // This timer repeats the first timer's tick and finish steps, and also opens
                // MainActivity23 when it completes.
                countDownTimer = new CountDownTimer(totalDuration, 100) {

                    public void onTick(long millisUntilFinished) {
                        // This check will help you to pause the CountDownTimer.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // Update the app UI here
                            // The value of millisUntilFinished always decreases.
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Continue with your logic and operations

                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String infoVoz = ejercicioName;
                            ttsManager.initQueue(infoVoz);
                        }
                        progressBar.setProgress(0);

                        //Start next activity
                        Intent intent = new Intent(Pause_23.this, MainActivity23.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Pause only stops the GIF and sets the flag. The running timer cancels itself on its next
        // tick.
        ImageView buttonPause=(ImageView)findViewById(R.id.pausa);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String infoVoz = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(infoVoz);
                }

            }
        });

        ImageView left=(ImageView)findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so that the running timer stops and onStop does not arrange a
                // resume. finish() closes only this activity, unlike finishAffinity in onFinish.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String infoVoz = ejercicio0Name;
                    ttsManager.initQueue(infoVoz);
                }

                // Moves back to MainActivity22, announcing ejercicio0Name if voice is on.
                Intent intent = new Intent(Pause_23.this, MainActivity22.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        ImageView right=(ImageView)findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown and opens MainActivity23 at once, without the
                // whistle.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String infoVoz = ejercicioName;
                    ttsManager.initQueue(infoVoz);
                }

                Intent intent = new Intent(Pause_23.this, MainActivity23.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The GIF restarts on every start, even if the countdown stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick reuses the continue handler. It restarts the GIF, clears both flags and
            // builds a timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A resume is arranged only when the timer was running. A user-paused or cancelled
        // countdown stays that way after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled directly here, because ticks may not run while the activity
            // is stopped.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed(){
        // Back opens the close-routine dialog and pauses the countdown, instead of leaving the
        // screen.
        new DialogCerrarRutina(Pause_23.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * The constructor builds, wires and shows the dialog. Callers keep no reference to the
     * instance.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show without the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar=(ImageView)dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir=(Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar=(Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // Dismissing leaves isPaused true, so the countdown waits for the continue
                    // button.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // isCanceled is set before finishing, so that onStop does not schedule a
                    // resume. The routine's overview activity is then opened.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase11ActivityEntreno5.class));
                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // The request is built with DEVICE_ID passed to addTestDevice, and the banner starts
        // loading with it.
        AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(request);

        // Both listener callbacks are empty. Loading and closing an ad change nothing on this
        // screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {       // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
            @Override
            public void onAdLoaded() {       // Code to be executed when an ad finishes loading.
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is paused, resumed and destroyed together with the activity. The null checks
        // skip this when the banner view was not assigned.
        if(mBottomBanner !=null) mBottomBanner.resume();
    }

    @Override
    public void onPause(){
        super.onPause();
        if(mBottomBanner !=null)  mBottomBanner.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mBottomBanner !=null) mBottomBanner.destroy();
    }
}
