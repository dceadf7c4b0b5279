/*
 * Runs the timed rest screen that comes before exercise 18 of this workout and then opens that
 * exercise's screen. onCreate loads the exercise title, description and GIF, and sets up the ad
 * banner and the buttons. It then starts a 60-second countdown that moves the timer text and
 * progress bar, and opens MainActivity18 when it finishes. Pausing and resuming go through the
 * shared fields isPaused, isCanceled and timeRemaining: a listener sets a flag, the running timer
 * cancels itself on its next tick, and the continue button builds a new timer from the saved
 * remaining time. onStop and onStart use resumeOnStart to stop a running countdown while the
 * screen is hidden and restart it on return.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_3.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_3.Clase9ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_3.DialogInfoClase9Entreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_3.workouts.MainActivity17;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_3.workouts.MainActivity18;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

@SuppressWarnings("deprecation")
public class Pause_18 extends AppCompatActivity {

    /**
     * Shows the remaining time: onTick sets it from 100 down toward 0, and onFinish resets it to
     * 0.
     */
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Default preferences that hold the "pito" (whistle) and "voz" (voice) switches, both read
     * with true as the default.
     */
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds, also used as the divisor that turns milliseconds left into
     * progress.
     */
    private int duration;
    private GifImageView gifImageView;

    private TTSManager ttsManager = null;

    /**
     * Name spoken when the user goes back to exercise 17; here it is read from the same string
     * resource as ejercicioName.
     */
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;


    /**
     * Set by every button or dialog that should halt the countdown; the running timer checks it on
     * its next tick and cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen for good (previous, next or exit), so no timer tick or onStop
     * pause treats the countdown as still running.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick; the continue button restarts from this value, so it
     * is still 0 if no tick has run yet.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown, so onStart knows to resume it.
     */
    private boolean resumeOnStart = false;

    //Ads
    private AdView mBottomBanner;

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    public static final String PREF_FILE = "MyPrfDB";

    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE, so the subscription flags are stored in a file that only this
        // app can read.
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    // Get SubItem value from SharedPref
    public boolean getSubscribeItemValueFromPref(String key) {
        // A key that was never saved reads as false, so a user with no saved subscription flag is
        // treated as unsubscribed.
        return getPreferenceObject().getBoolean(key, false);
    }
    // Save Subscribe Item value in SharedPref
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously, so the flag is on disk before this returns.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking to portrait keeps the activity from being recreated on rotation, which would
        // start a second countdown from the full duration.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        //Prueba precarga ejercicio tras timer
        ejercicio0Name = getResources().getString(R.string.barra_m3_17);
        ejercicioName = getResources().getString(R.string.barra_m3_17);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_17);
        ejercicioGif = "barra_m3_17.gif";
        ejercicioVideo = "Ty7tQLXEha4";

        TextView tv = findViewById(R.id.titulo);
        tv.setText(ejercicioName);

        //CARGA GIF
        gifImageView = findViewById(R.id.gifImageView);
        // A missing or unreadable GIF asset only leaves the animation empty; the countdown and
        // buttons still work.
        try {
            byte[] inputFile = IOUtils.toByteArray(getAssets().open(ejercicioGif));

            gifImageView.setBytes(inputFile);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // The GIF is optional; keep going without it
        }

        //BOTON INICIO
        ImageView ejer18 = this.findViewById(R.id.ejer18);
        ejer18.setImageResource(R.drawable.ic_ejercicios);
        ejer18.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        //PUESTA CLASE IMG//
        ImageView image = this.findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);

        //BOTON VER EJERCICIOS
        final String titulo = ejercicioName;
        final  String desc = ejercicioDesc;
        final  String gif = ejercicioGif;
        final  String video = ejercicioVideo;

        LinearLayout info = this.findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){

                gifImageView.stopAnimation();
                // Pausing before opening the detail screen lets onStop skip setting resumeOnStart,
                // so returning does not restart the countdown on its own.
                isPaused = true;

                Intent intent = new Intent(Pause_18.this, DetailActCls.class);

                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);

                startActivity(intent);
            }
        });

        //ADS
        mBottomBanner = (AdView) this.findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: if it is false the banner is loaded, whatever the
        // biyearly or yearly flags say, and the nested checks only hide the banner again.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);

            // Check if already subscribed to biyearly
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

                // Check if already subscribed to yearly
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {
            setUpBottomBanner();
        }

        //TEXTO
        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        // Get preferences
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Get duration length
        duration = Integer.parseInt("60");

        // Get views
        progressBar = findViewById(R.id.progressBar);
        // The bar is turned 180 degrees, so it drains toward the opposite end from an unrotated
        // bar.
        progressBar.setRotation(180);
        textView    = findViewById(R.id.timer);

        // VOZ
        ttsManager = new TTSManager();
        ttsManager.init(this);

        // Progress bar duration, seconds -> ms
        long millisInFuture = duration * 1000;

        //DIALOG BUTTONINFO
        final ImageView buttonInfoClases = (ImageView) this.findViewById(R.id.buttonInfoClases);

        buttonInfoClases.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // The info dialog does not resume anything itself, so the countdown stays stopped
                // until the continue button is pressed.
                isPaused = true;

                new DialogInfoClase9Entreno3(Pause_18.this);

            }
        });


        // Create a CountDownTimer object
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Pausing works by cancelling from inside the tick, so the timer stops at most one
                // tick after the flag is set and timeRemaining keeps the last value written.
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps milliseconds left to 0–100: with duration 60 the divisor is 600, so
                    // 60000 ms gives 100, 30000 ms gives 50 and 599 ms gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {

                // Play sound if notification sound is enabled in settings
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = ejercicioName;
                    ttsManager.initQueue(textToSpeak);
                }

                // Reset progressbar
                progressBar.setProgress(0);

                Intent intent = new Intent(Pause_18.this, MainActivity18.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the activities below it in the task that
                // share its affinity, so back from exercise 18 does not return to this rest
                // screen.
                finishAffinity();

            }
        }.start();

        final ImageView dialogoCerrar = (ImageView) this.findViewById(R.id.buttonClose);

        dialogoCerrar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {

                // Open dialog window

                DialogCerrarRutina dialogoCerrar = new DialogCerrarRutina(Pause_18.this);

                gifImageView.stopAnimation();

                // The close dialog only offers exit or dismiss; after dismissing, the countdown
                // stays paused until continue is pressed.
                isPaused = true;
            }
        });

        //BOTON COMPARTIR
        ImageView buttonShare = this.findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){


                gifImageView.stopAnimation();
                // Pausing before the share chooser stops the countdown from running out while the
                // user is in another app.
                isPaused = true;

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        //Siguiente EJ
        ImageView boton_continuar = this.findViewById(R.id.continuar);
        boton_continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeak);
                }

                // Continue also acts as the resume path for onStart, so the voice prompt above
                // also plays when the screen comes back from the background.
                gifImageView.startAnimation();

                isPaused = false;
                isCanceled = false;

                // Resume from the remaining time, in ms
                long millisInFuture = timeRemaining;
                // Create a CountDownTimer object
                if (countDownTimer != null) {
                    // Cancelling the old timer first keeps two timers from ticking at once if
                    // continue is pressed while the countdown is already running.
                    countDownTimer.cancel();
                }
                // The new timer starts from timeRemaining but keeps duration as the divisor, so
                // progress carries on from where it stopped rather than starting again from 100.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    @Override
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String textToSpeak = ejercicioName;
                            ttsManager.initQueue(textToSpeak);
                        }

                        // Reset progressbar
                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_18.this, MainActivity18.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();

            }
        });


        //BOTON PAUSA
        ImageView boton_pausa = this.findViewById(R.id.pausa);
        boton_pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                gifImageView.stopAnimation();
                // Only the flag and the voice prompt are set here; the timer itself stops on its
                // next tick.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeak);
                }


            }
        });

        // ANTERIOR EJERCICIO
        ImageView ejercicio_0 = this.findViewById(R.id.left);
        ejercicio_0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // Setting isCanceled as well as isPaused makes onStop skip the resume bookkeeping,
                // because this screen is about to finish.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    // Speaks the previous exercise's name before opening MainActivity17.
                    String textToSpeak = ejercicio0Name;
                    ttsManager.initQueue(textToSpeak);
                }

                Intent intent = new Intent(Pause_18.this, MainActivity17.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // Unlike onFinish, this uses plain finish(), so only this activity is closed.
                finish();
            }
        });

        // SIGUIENTE EJERCICIO
        ImageView ejercicio_2 = this.findViewById(R.id.right);
        ejercicio_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;


                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = ejercicioName;
                    ttsManager.initQueue(textToSpeak);
                }

                // Skips the rest of the countdown and opens exercise 18 at once, with the same
                // announcement onFinish would give.
                Intent intent = new Intent(Pause_18.this, MainActivity18.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();

        //CARGA GIF
        gifImageView.startAnimation();
        // On first launch resumeOnStart is false, so only the GIF restarts; after onStop
        // interrupted a running countdown, clicking continue rebuilds the timer from
        // timeRemaining.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is recorded for resumption, so a screen the user
        // paused on purpose stays paused when it becomes visible again.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelling here, rather than waiting for the next tick, stops onFinish from opening
            // the next exercise while this screen is hidden.
            countDownTimer.cancel();
        }

        //CARGA GIF
        gifImageView.stopAnimation();
    }


    //CERRAR
    @Override
    public void onBackPressed()
    {
        // Back does not leave the screen straight away; it shows the exit dialog and pauses the
        // countdown, so the user must confirm with the exit button.
        DialogCerrarRutina dialogoCerrar = new DialogCerrarRutina(Pause_18.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    //DIALOG CERRAR
    private class DialogCerrarRutina {

        /**
         * Builds and shows the dialog from inside the constructor, so creating the object is
         * enough; callers do not need to keep the reference.
         */
        private DialogCerrarRutina(final Context ctx) {

            final Dialog dialog = new Dialog(ctx);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets a tap outside the dialog or back close it, which, like the
            // dismiss buttons, leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            // if button is clicked, close the custom dialog
            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            // Salir
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting isCanceled before finishing stops any remaining tick from updating
                    // the views and keeps onStop from marking the countdown for resumption.
                    isCanceled = true;
                    Pause_18.this.finish();
                    // Returns to the workout's class screen; since finish() only closes this
                    // activity, other activities below it in the task stay as they were.
                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno3.class));
                }
            });

            // Continue
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        }

    }

    //ADS
    private void setUpBottomBanner() {
        // The request carries the DEVICE_ID constant as a test device before it is built and
        // passed to the banner.
        AdRequest request = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(request);
        // Both callbacks only call the superclass, so loading or closing an ad changes nothing on
        // this screen.
        mBottomBanner.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resume the AdView.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pause the AdView.
        if (mBottomBanner != null) {
            // The banner is paused and resumed along with the activity, even when a subscriber has
            // it hidden and no ad was loaded.
            mBottomBanner.pause();

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Destroy the AdView.
        if (mBottomBanner != null) {
            // Destroying the banner here releases its ad resources when the activity goes away,
            // whether it left by finish(), finishAffinity() or the system.
            mBottomBanner.destroy();
        }
    }

}
