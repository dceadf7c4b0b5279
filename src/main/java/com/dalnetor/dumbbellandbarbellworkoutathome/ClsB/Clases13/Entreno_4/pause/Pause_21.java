/*
 * Runs a ten-second rest countdown before one exercise of a giant-set workout, showing that
 * exercise's title, looping GIF and a progress bar that drains as time passes. A CountDownTimer
 * ticks every 100 ms, updating the seconds label, the progress bar and timeRemaining; when it ends
 * it may whistle and speak the exercise name, then opens MainActivity21 and finishes the task's
 * activities. Pause, info, share, close and back set isPaused so the next tick cancels the timer,
 * and the continue button builds a fresh timer from timeRemaining. onStop and onStart reuse that
 * pause and continue pair to suspend and resume while the screen is hidden, and the arrows jump
 * straight to MainActivity20 or MainActivity21.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.Clase13ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.workouts.MainActivity20;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_4.workouts.MainActivity21;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_21 extends AppCompatActivity {
    /**
     * Default preferences, read only for the "pito" whistle and "voz" voice toggles; subscription
     * flags live in the separate PREF_FILE store instead.
     */
    private SharedPreferences sharedPref;
    //Fichero para guardar las SharedPreferences
    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Rest length in seconds, set to 10 in onCreate; it gives the total milliseconds and also
     * scales the progress value in every tick.
     */
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private com.felipecsl.gifimageview.library.GifImageView gifImageView;
    private TTSManager ttsManager = null;
    /**
     * Set by every control that interrupts the rest; clicks never stop the timer themselves, the
     * next tick sees this flag and cancels.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves for another screen or quits; it stops the timer and also keeps
     * onStop from scheduling a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last tick that ran; the continue button restarts from here, so a
     * pause loses at most one 100 ms interval.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so onStart resumes just what the system
     * interrupted, not a pause the user chose.
     */
    private boolean resumeOnStart = false;
    /**
     * Data for the exercise that follows this rest; onCreate fills these and the info screen,
     * titles and speech read them.
     */
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private AdView mBottomBanner;
    public static final String DEVICE_ID = "TEST_DEVICE_ID_PLACEHOLDER";

    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app can read the subscription flags.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * Returns false when the key was never stored, so a user with no saved subscription is treated
     * as unsubscribed.
     */
    public boolean getSubscribeItemValueFromPref(String pref_key) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(pref_key, false);
    }

    public void saveSubscribeItemValueToPref(String pref_key, boolean pref_value) {
        SharedPreferences.Editor edit = getPreferenceEditObject();
        // commit writes synchronously and blocks until the value is on disk.
        edit.putBoolean(pref_key, pref_value).commit();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //el orient de la pantalla
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_giantset);

        // Name of the previous exercise, spoken only when the left arrow returns to
        // MainActivity20.
        ejercicio0Name = getResources().getString(R.string.man_m7_21);

        ejercicioName = getResources().getString(R.string.man_m7_5);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m7_5);
        ejercicioGif = "man_m7_5.gif";
        ejercicioVideo = "KkApch9gRe4";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole GIF is read from assets into memory before playing; on IOException the view
        // stays empty and the countdown still runs.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ejer1 = findViewById(R.id.ejer21);
        ejer1.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and paints all its opaque pixels with colorRojo.
        ejer1.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_04);


        // Final copies so the anonymous click listener can capture them.
        final String title = ejercicioName;
        final String description = ejercicioDesc;
        final String gifName = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout infoA = findViewById(R.id.info);
        infoA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses before opening the detail screen; because isPaused is already true,
                // onStop will not schedule a resume, so the user must press continue on return.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent intent = new Intent(Pause_21.this, DetailActCls.class);
                intent.putExtra("titulo", title);
                intent.putExtra("desc", description);
                intent.putExtra("gif", gifName);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });


        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // The banner is hidden when the monthly flag is stored true; the biyearly and yearly flags
        // are read only in that case, and the ad loads only when the monthly flag is false.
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


        TextView textPausa = findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Parses to 10, giving a ten-second rest.
        duration = Integer.parseInt("10");
        progressBar = findViewById(R.id.progressBar);
        // Turning the bar by 180 degrees makes it fill and empty from the opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(Pause_21.this);

        // 10 * 1000 = 10000 ms, ticked every 100 ms, so about 100 updates over the rest.
        long totalProgressTime = duration * 1000;
        long progressInterval = 100;


        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Opening the dialog only pauses; resuming still needs the continue button.
                new DialogInfoGiantSet(Pause_21.this);
            }
        });

        // The first timer starts at once, so the rest begins counting as soon as the screen is
        // created.
        countDownTimer = new CountDownTimer(totalProgressTime, progressInterval) {

            @Override
            public void onTick(long millisUntilFinished) {
//millisUntilFinished    The amount of time until finished.
                if (isPaused || isCanceled) {
                    // Cancelling here is how a pause takes effect; timeRemaining keeps the value
                    // from the previous tick.
                    cancel();
                } else {
                    // Integer division truncates, so 9999 ms shows "9" and the last second shows
                    // "0".
                    textView.setText("" + millisUntilFinished / 1000);

                    //Actualizamos el progreso proporcionalmente al tiempo
                    int progreso = (int) (millisUntilFinished / (duration * 10));
                    // millisUntilFinished / (10 * 10) maps 10000 ms to 100 and 4350 ms to 43, so
                    // the bar runs from 100 to 0.
                    progressBar.setProgress(progreso);
                    timeRemaining = millisUntilFinished;

                }
            }

            @Override
            public void onFinish() {

                // Both sound toggles default to true when the preference has never been set.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    final String name = ejercicioName;
                    ttsManager.initQueue(name);
                }

                // Zeroed here because the last tick usually leaves a small nonzero value.
                progressBar.setProgress(0);
                Intent intent = new Intent(Pause_21.this, MainActivity21.class);
                startActivity(intent);
                //inhabilidar animacion
                overridePendingTransition(0, 0);
                //borrar from tacha
                finishAffinity();

            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // The dialog shows on top while the flag stops the timer at its next tick.
               new DialogCerrarRutina(Pause_21.this);
               gifImageView.stopAnimation();
               isPaused = true;

            }
        });


        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                // Pauses first so the countdown does not finish while the share chooser is open.
                isPaused = true;
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                intent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView botonContinuar = findViewById(R.id.continuar);
        botonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Speaks the "continue" phrase, then clears both flags before restarting, or the
                // new timer would cancel on its first tick.
                if (sharedPref.getBoolean("voz", true)) {
                    String name = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(name);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Resume the countdown from the remaining time
                if (countDownTimer != null) {
                    // Cancels the old timer so two timers never tick and navigate at once.
                    countDownTimer.cancel();
                }
                // New timer starting from timeRemaining; the progress formula still divides by
                // duration * 10, so the bar continues where it stopped, 6300 ms giving 63.
                countDownTimer = new CountDownTimer(timeRemaining, progressInterval) {

                    @Override
                    public void onTick(long millisUntilFinished) {
//millisUntilFinished    The amount of time until finished.
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);

                                //Actualizamos el progreso proporcionalmente al tiempo
                                int progreso = (int) (millisUntilFinished / (duration * 10));
                                progressBar.setProgress(progreso);
                                timeRemaining = millisUntilFinished;

                        }
                    }

                    // Same ending as the first timer: optional whistle and voice, then
                    // MainActivity21 with the task cleared.
                    @Override
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            final String name = ejercicioName;
                            ttsManager.initQueue(name);
                        }


                        progressBar.setProgress(0);
                        Intent intent = new Intent(Pause_21.this, MainActivity21.class);
                        startActivity(intent);
                        //inhabilidar animacion
                        overridePendingTransition(0, 0);
                        //borrar from tacha
                        finishAffinity();

                    }
                }.start();
            }
        });

        ImageView Pausa = findViewById(R.id.pausa);
        Pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag is set; the running timer cancels itself on its next tick.
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String name = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(name);
                }

            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags stop the timer and stop onStop from scheduling a resume after this
                // screen is left.
                isPaused = true;             // esto esto para que deje de funcionar el timer si no se supersita
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String name = ejercicio0Name;
                    ttsManager.initQueue(name);
                }

                // Uses finish, not finishAffinity, so only this rest screen closes.
                Intent intent = new Intent(Pause_21.this, MainActivity20.class);
                startActivity(intent);
                //inhabilidar animacion
                overridePendingTransition(0, 0);
                //borrar from tacha
                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown and opens the next exercise at once.
                isPaused = true;             // esto esto para que deje de funcionar el timer si no se supersita
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String name = ejercicioName;
                    ttsManager.initQueue(name);
                }
                Intent intent = new Intent(Pause_21.this, MainActivity21.class);
                startActivity(intent);
                //inhabilidar animacion
                overridePendingTransition(0, 0);
                //borrar from tacha
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the screen becomes visible, including the first time, so the GIF restarts
        // after any stop.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs the continue handler, which rebuilds the timer from timeRemaining
            // and also speaks the continue phrase when voice is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running gets suspended and flagged for resume; a user
        // pause or a departure is left alone.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly, since no tick will run to see isPaused while the screen is
            // hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it asks through the close dialog and pauses the timer
        // meanwhile.
        new DialogCerrarRutina(Pause_21.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }


    private void setUpBottomBanner() {
        // addTestDevice asks the ad service to serve test ads on the device with that id.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        // Start loading the ad in the background.
        mBottomBanner.loadAd(adRequest);
        // Set the adListener
        mBottomBanner.setAdListener(new AdListener() {
            // Both callbacks are empty, so loading and closing the ad change nothing here.
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
            }
        });
    }

    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        super.onPause();
        // Null check because the banner is looked up in onCreate; the same guard repeats in
        // onResume and onDestroy.
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /**
     * Called when returning to the activity
     */
    @Override
    public void onResume() {
        super.onResume();

        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /**
     * Called before the activity is destroyed
     */
    @Override
    public void onDestroy() {
        super.onDestroy();


        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }

    }


    /**
     * Builds and shows the quit confirmation inside its constructor, so creating one is all a
     * caller does; the caller sets isPaused afterward.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(final Context context){
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog also closes on back or an outside tap, leaving the countdown
            // paused until continue is pressed.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // The close icon and the continue button both only dismiss; neither restarts the
            // timer.
            ImageView btnClose = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btnSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btnContinue = (Button) dialog.findViewById(R.id.buttonContinuar);

            btnClose.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            btnSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Stops the timer and keeps onStop from setting resumeOnStart while the screen
                    // closes.
                    isCanceled = true;        //esto esto para que deje de funcionar el timer si no se supersita

                    finish();
                    // Opens Clase13ActivityEntreno4 after this rest screen is finished.
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno4.class));

                }
            });

            btnContinue.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // Shows the dialog as the constructor's last step, after all three listeners are
            // attached.
            dialog.show();
        }


    }



}
