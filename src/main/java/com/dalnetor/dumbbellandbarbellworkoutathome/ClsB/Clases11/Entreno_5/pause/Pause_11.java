/*
 * Runs a 60-second rest countdown before an exercise, showing the exercise's title and asset GIF
 * and letting the user pause, continue, open details, share, step back or forward, or close the
 * routine. A timer ticking every 100 ms updates the seconds text and a progress bar, and records
 * the time left in timeRemaining. Click handlers and lifecycle methods stop a running timer only
 * by setting the shared isPaused or isCanceled flags, which the next tick checks before it cancels
 * itself. Continue cancels any old timer and starts a new one from timeRemaining. When the count
 * reaches zero, the screen may whistle and speak the exercise name, depending on settings, then
 * opens MainActivity11 and finishes the whole task stack.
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.workouts.MainActivity10;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases11.Entreno_5.workouts.MainActivity11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_11 extends AppCompatActivity {

    /**
     * Passed to the ad request as a test device id in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds. It is also the divisor base that scales the remaining
     * milliseconds to the 0–100 progress range.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that stops the countdown; the running timer sees it on its next tick
     * and cancels itself.
     */
    private boolean isPaused =false;
    /**
     * Set when leaving this screen, so no later tick updates the views and continue-driven
     * restarts clear it again.
     */
    private boolean isCanceled = false;
    /**
     * Last remaining time seen by a live tick. Because pausing takes effect on the next tick, this
     * holds the value from just before the pause and is where continue restarts from.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the countdown was running, so onStart can resume it automatically.
     */
    private boolean resumeOnStart = false;
    private GifImageView gifImageView;
    private AdView mBottomBanner;


    String ejercicioName;
    /**
     * Spoken when the user steps back to the previous exercise screen.
     */
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;


    /**
     * Private preference file holding the subscription flags, separate from the default
     * preferences used for the whistle and voice settings.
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
     * Returns false when the item was never stored, so an unknown subscription counts as not
     * purchased and the banner is shown.
     */
    public boolean getSubscribeItemValueFromPref(final String item){
        return getPreferenceObject().getBoolean(item,false);
    }

    /**
     * Uses commit(), which writes synchronously; its success result is ignored.
     */
    public void saveSubscribeItemValueToPref(String item,boolean purchased){
        getPreferenceEditObject().putBoolean(item,purchased).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait orientation.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        //TODO NOMBRE EJERCICIO
        ejercicio0Name = getResources().getString(R.string.barra_m7_14);
        ejercicioName = getResources().getString(R.string.barra_m7_14);
        //TODO DESCRIPCION
        ejercicioDesc =getResources().getString(R.string.Desc_barra_m7_14);
        //TODO GIF
        ejercicioGif = "barra_m7_14.gif";
        //TODO VIDEO
        ejercicioVideo = "kP3lsV51r_w";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        //TODO GIF
        gifImageView = findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        // Reads the whole GIF asset into memory for the view. A missing or unreadable asset is
        // swallowed, leaving the view without animation while the timer still runs.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {}

        //TODO COLOR TIPO
        ImageView tipo = findViewById(R.id.ejer11);
        tipo.setImageResource(R.drawable.ic_ejercicios);
        tipo.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = findViewById(R.id.image);
        imageView.setImageResource(R.drawable.clases_b_16);

        //TODO INFORMACION EJERCICIO
        final String title = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout linearLayout = findViewById(R.id.info);
        // Opening the detail screen pauses the countdown first. Because isPaused is already true
        // when onStop runs, resumeOnStart stays false, so the user must tap continue on return.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_11.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc",desc);
                intent.putExtra("gif",gif);
                intent.putExtra("video",video);
                startActivity(intent);

            }
        });

        //TODO BANNER ADS

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // The banner is set up only when the monthly flag is false. In every branch where that
        // flag is true, the banner is hidden whatever the other two flags hold.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if(getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if(getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }

        //TODO TEXT PAUSA
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        //TODO PAUSA


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 60, so milliseconds below becomes 60 000.
        duration = Integer.parseInt("60");
        progressBar = findViewById(R.id.progressBar);
        // Flips the bar so that its shrinking fill runs in the opposite direction.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        // The text-to-speech manager is started here so that later prompts can be queued.
        ttsManager.init(this);

        long milliseconds = duration * 1000;

        ImageView buttonInfo = findViewById(R.id.buttonInfoClases);
        buttonInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;


                // The info dialog also pauses the countdown; resuming needs the continue control.
                new DialogInfoClase16(Pause_11.this);

            }
        });



        // Ticks every 100 ms from 60 000 ms. Progress is millis divided by duration*10 = 600, so
        // 60 000 gives 100, 30 000 gives 50, and under 600 gives 0.
        countDownTimer = new CountDownTimer(milliseconds, 100){
            public void onTick(long millisUntilFinished) {
                if(!isPaused && !isCanceled){
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress = (int)(millisUntilFinished / (duration*10)); //max 100
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
                else {
                    // Stopping happens here rather than in the click handlers, so a pause can lag
                    // by up to one 100 ms tick.
                    cancel();
                }
            }
            public void onFinish() {
                // Both the whistle and voice settings default to on when the user has never set
                // them.
                if(sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // Clears this activity and everything below it in the task, so back from
                // MainActivity11 cannot return to this countdown.
                finishAffinity();
            }
        }.start();

        //TODO CERRAR RUTINA

        ImageView imageViewClose = findViewById(R.id.buttonClose);
        imageViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Shows the close dialog; the flag set just after takes effect before any further
                // tick, since all of this runs on the UI thread.
                Pause_11.this.new DialogCerrarRutina(Pause_11.this);

                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //TODO RECOMENDAR

        ImageView imageViewR = findViewById(R.id.buttonShare);
        imageViewR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                // Shares a plain-text store link through the system chooser, pausing the countdown
                // first.
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));

            }
        });

        //TODO CONTINUAR
        ImageView imageViewC = findViewById(R.id.continuar);
        imageViewC.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Also runs when onStart resumes automatically through performClick, so the resume
                // prompt is spoken then too.
                if(sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }

                gifImageView.startAnimation();
                isPaused = false;
                // Clearing isCanceled lets the new timer update the views even after a
                // previous/next or close action set it.
                isCanceled = false;
                long milliseconds = timeRemaining;
                // Any earlier timer is cancelled so two timers never tick against the same views
                // and timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but it starts from timeRemaining.
                // The progress scale still uses the full duration, so resuming at 30 000 ms shows
                // 50.
                countDownTimer = new CountDownTimer(milliseconds, 100){
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled){
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int)(millisUntilFinished / (duration*10)); //max 100
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                        else {
                            cancel();
                        }
                    }
                    public void onFinish() {
                        if(sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if(sharedPref.getBoolean("voz", true)) {
                            String texto = ejercicioName;
                            ttsManager.initQueue(texto);
                        }
                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                        startActivity(intent);
                        overridePendingTransition(0,0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        //TODO PAUSA
        ImageView imageViewP = findViewById(R.id.pausa);
        // Pausing only raises the flag and stops the GIF; timeRemaining keeps the last tick's
        // value for continue.
        imageViewP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                if(sharedPref.getBoolean("voz", true)) {
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
            }
        });

        //TODO ANTERIOR

        ImageView imageViewL = findViewById(R.id.left);
        imageViewL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Both flags are set so the running timer cancels on its next tick instead of
                // firing onFinish and launching MainActivity11 after this screen has gone.
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicio0Name;
                    ttsManager.initQueue(texto);
                }

                Intent intent = new Intent(Pause_11.this, MainActivity10.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // Uses finish() rather than finishAffinity(), so activities below this one stay on
                // the stack.
                finish();
            }
        });

        //TODO SIGUIENTE
        ImageView imageViewR1 = findViewById(R.id.right);
        imageViewR1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Skips the rest of the countdown; the flags stop the old timer before it can
                // launch the next screen a second time.
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String texto = ejercicioName;
                    ttsManager.initQueue(texto);
                }

                Intent intent = new Intent(Pause_11.this, MainActivity11.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every return to the foreground, even when the countdown itself stays
        // paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler so the timer is rebuilt from timeRemaining exactly as a
            // user tap would.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was actually running is marked for auto-resume; a user-paused one
        // stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back action: the super method is not called, so the activity stays
        // open and the close dialog decides.
        new DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // Loads a banner ad; the listener callbacks are empty, so load and close events change
        // nothing here.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();

        mBottomBanner.loadAd(adRequest);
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
        // Forwards lifecycle events to the banner. The null check covers the case where the view
        // was never bound.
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

    //TODO CUADRO CERRAR RUTINA

    private  class DialogCerrarRutina {
        /**
         * A modal dialog that is closed by tapping outside or by either dismiss button; dismissing
         * leaves the countdown paused until continue is tapped.
         */
        private DialogCerrarRutina(Context c){

            final Dialog dialog = new Dialog(c);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button getButtonContinuar = dialog.findViewById(R.id.buttonContinuar);
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the countdown cancelled before leaving, so a tick still pending cannot
                    // update views or reach onFinish.
                    isCanceled = true;
                    finish();
                    // Opens the routine's overview screen after finishing this one.
                    Intent intent = new Intent(getApplicationContext(), Clase11ActivityEntreno5.class);
                    startActivity(intent);
                }
            });
            getButtonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
}
