/*
 * Runs a ten-second rest countdown before the next giant-set exercise, showing that exercise's
 * name, animated demo and a draining progress bar. One CountDownTimer at a time drives the
 * display. The isPaused and isCanceled flags are shared by every button and lifecycle callback:
 * any handler that sets them makes the running timer cancel itself on its next tick, and
 * timeRemaining keeps the last ticked value so the continue button can rebuild the timer from
 * there. When the countdown ends, a whistle and spoken name are optional, and the screen opens
 * MainActivity21 and clears the activities below it.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.pause;

import android.annotation.SuppressLint;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.Clase13ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_5.workouts.MainActivity21;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Screen instances are not reused; each opens fresh and builds a new timer in onCreate.
 */
public class Pause_21 extends AppCompatActivity {
    private TextView textView;
    private ProgressBar progressBar;
    private int duration;

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    String ejercicio0Name;

    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    /**
     * True whenever the countdown must stop; the next onTick sees it and cancels that timer.
     */
    private boolean isPaused =false;
    /**
     * Set when the user leaves for another screen, so a later continue clears it before
     * restarting.
     */
    private boolean isCanceled=false;

    /**
     * Milliseconds left at the last tick that ran while not paused; the continue button starts its
     * new timer from this.
     */
    private long timeRemaining=0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only if the timer was running, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    public static final String PREF_FILE = "MyPrfDB";

    private GifImageView gifImageView;

    /**
     * Mode 0 opens the private file holding the subscription flags, which is kept apart from the
     * default preferences used for sound settings.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A flag that was never stored reads as false, so the user counts as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }

    /**
     * commit() writes synchronously; its boolean result is ignored.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // Name of the preceding exercise, spoken when the left button goes back to it.
        ejercicio0Name = getResources().getString(R.string.man_m8_8);

        ejercicioName = getResources().getString(R.string.man_m8_5);

        ejercicioDesc = getResources().getString(R.string.Desc_man_m8_5);

        ejercicioGif = "man_m8_5.gif";

        ejercicioVideo = "LqnD4MgXw-s";

        //titulo del ejercicio
        TextView titulo=findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView =findViewById(R.id.gifImageView);
        // If the asset can't be read, the exception is swallowed and the image view stays empty
        // while the rest of the screen still works.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException error) {
        }

        ImageView ejercicio=findViewById(R.id.ejer21);
        ejercicio.setImageResource(R.drawable.ic_ejercicios);
        ejercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //image
        ImageView image=findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_05);

        //Info Ejer
        final String titulo_=ejercicioName;
        final String desc=ejercicioDesc;
        final String gif=ejercicioGif;
        final String video=ejercicioVideo;

        // Opening the detail screen pauses the countdown. onStop then sees isPaused already true
        // and does not set resumeOnStart, so on return the timer waits for continue.
        LinearLayout info=findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused =true;

                Intent intent = new Intent(Pause_21.this, DetailActCls.class);
                intent.putExtra("titulo",titulo_);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        // sub
        mBottomBanner = (AdView) this.findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides: when it is true the banner is hidden, and the inner
        // checks just hide it again. When it is false, an ad is loaded whatever the other two
        // flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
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

        //texto preparate
        TextView prepare =findViewById(R.id.textPausa);
        prepare.setText(R.string.preparate);

        //Pref
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The rest length is fixed at 10 seconds, parsed from a literal.
        long vo =  (Integer.parseInt("10"));
        duration=(int) vo;

        progressBar = findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees draws it mirrored, so the falling progress value shrinks
        // from the opposite end.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // For 10 seconds this gives 10000 ms; the timer is built with a 100 ms interval.
        long millisInFuture = duration * 1000;

        //info ejer
        ImageView buttonInfoClases=findViewById(R.id.buttonInfoClases);
        // The info dialog pauses the countdown and leaves it paused until continue is pressed.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused =true;

                new DialogInfoGiantSet(Pause_21.this);
            }
        });

        // Corriendo
        countDownTimer = new CountDownTimer(millisInFuture, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Once a pause or cancel is flagged, the timer stops itself here instead of being
                // stopped by the handler. timeRemaining then keeps the value from the last tick
                // before the flag was set.
                if (!isPaused && !isCanceled) {
                    long seconds = millisUntilFinished / 1000;
                    textView.setText(String.valueOf(seconds));
                    // Dividing by duration*10 maps the time left onto 0 to 100. With duration 10
                    // and 7350 ms left, the label shows 7 and the progress is 7350 / 100 = 73.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining=millisUntilFinished;
                } else{
                    cancel();
                }
            }

            @SuppressLint("SetTextI18n")
            @Override
            public void onFinish() {

                // Both sound settings default to on when the user has never stored them.
                if (sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String palabra=ejercicioName;
                    ttsManager.initQueue(palabra);
                }

                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_21.this, MainActivity21.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen together with the activities below it in the
                // task, so back from the next exercise does not return here.
                finishAffinity();
            }
        };
        countDownTimer.start();

        // Cerrar
        ImageView buttonClose=findViewById(R.id.buttonClose);

        // The close button opens the exit dialog and pauses; cancelling or closing the dialog
        // leaves the countdown paused.
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_21.this);

                gifImageView.stopAnimation();
                isPaused =true;
            }
        });

        ImageView buttonShare=findViewById(R.id.buttonShare);

        // Sharing pauses the countdown first, because the chooser covers this screen.
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused =true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");

                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });

        // Continuar
        ImageView b2 = findViewById(R.id.continuar);
        // Resumes from timeRemaining by replacing the timer. onStart also triggers it through
        // performClick after the app returns from the background.
        b2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (sharedPref.getBoolean("voz", true)) {
                    String palabra = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(palabra);
                }

                gifImageView.startAnimation();
                isPaused = false;

                isCanceled=false;
                // If continue is pressed before any tick has run, timeRemaining is still 0 and the
                // new timer starts with nothing left.
                final long millisInFuture = timeRemaining;
                // The old timer is cancelled before a new one is created, so two timers never tick
                // and write the label at once.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, built again because each timer
                // runs only from the time given at creation.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused &&  !isCanceled) {
                            long seconds = millisUntilFinished / 1000;
                            textView.setText(String.valueOf(seconds));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining=millisUntilFinished;
                        }else{
                            cancel();
                        }
                    }

                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String palabra=ejercicioName;
                            ttsManager.initQueue(palabra);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_21.this, MainActivity21.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        //Pausa
        ImageView pausa=findViewById(R.id.pausa);
        // Pausing only sets the flag; the running timer stops at its next tick.
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused =true;
                if (sharedPref.getBoolean("voz", true)) {
                    String palabra = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(palabra);
                }
            }
        });

        //Left
        ImageView previous=findViewById(R.id.left);
        // Setting both flags makes the abandoned timer cancel itself instead of firing onFinish
        // after this screen has gone.
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused =true;
                isCanceled =true;
                if (sharedPref.getBoolean("voz",true)){
                    String palabra=ejercicio0Name;
                    ttsManager.initQueue(palabra);
                }

                Intent intent = new Intent(Pause_21.this, MainActivity20.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Plain finish closes only this screen, unlike the onFinish path.
                finish();
            }
        });

        //Right
        ImageView next=findViewById(R.id.right);
        // Skips the rest of the countdown and goes to the same screen onFinish opens, without the
        // whistle.
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused =true;
                isCanceled =true;
                if (sharedPref.getBoolean("voz",true)){
                    String palabra=ejercicioName;
                    ttsManager.initQueue(palabra);
                }

                Intent intent = new Intent(Pause_21.this, MainActivity21.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart(){
        super.onStart();

        gifImageView
                .startAnimation();
        // On first launch the flag is false, so only the animation starts; after a background stop
        // it replays the continue button to resume.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop(){
        super.onStop();
        // Only a running countdown is marked for resume. A countdown that was already paused or
        // cancelled stays as it is when the app returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }

        gifImageView.stopAnimation();
    }

    // Dialog Cerrar rutina
    private class DialogCerrarRutina {
        /**
         * Builds and shows the exit dialog as soon as it is constructed; callers pause the
         * countdown themselves.
         */
        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);

            Button buttonSalir=dialog.findViewById(R.id.buttonSalir);

            Button buttonContinuar=dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Leaving cancels the countdown and returns to the workout overview screen.
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCanceled=true;

                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno5.class));
                }
            });

            // Continue only dismisses the dialog, so the countdown stays paused until the screen's
            // own continue button is pressed.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    //close workout
    @Override
    public void onBackPressed() {
        // Back does not leave at once; it asks through the exit dialog and pauses meanwhile.
        new DialogCerrarRutina(this);

        gifImageView.stopAnimation();
        isPaused =true;
    }

    //AdView
    private AdView mBottomBanner;

    /**
     * Runs only for users without the monthly subscription flag; the request is built with a
     * registered test device.
     */
    private void setUpBottomBanner(){
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build(); // testing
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

    /**
     * mBottomBanner is set in onCreate before these callbacks run; the null checks cover a layout
     * that lacks the banner view.
     */
    @Override
    public void onResume() {
        super.onResume();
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

    /**
     * Releases the banner's resources when the screen is destroyed, including after finish or
     * finishAffinity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }
}
