/*
 * Runs a timed rest screen before the next exercise. It shows an animated preview of that exercise
 * and counts down 60 seconds with a text readout and a progress bar, then plays a whistle and/or
 * speaks the exercise name and opens the next workout screen. Pausing works through the shared
 * isPaused and isCanceled flags, which each timer checks on every tick and uses to cancel itself.
 * Resuming builds a fresh timer from the last saved timeRemaining. Leaving the screen while the
 * countdown runs pauses it and arms resumeOnStart, so returning triggers the resume button's
 * handler.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_11.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_11.Clase10ActivityEntreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_11.DialogInfoClase9Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_11.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_11.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity {
    /**
     * Preference file holding the subscription flags, opened with mode 0, which makes it private
     * to the app.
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
     * Returns false when the flag was never stored, so a fresh install counts as unsubscribed and
     * gets the banner.
     */
    public boolean getSubscribeItemValueFromPref(String itemName) {
        return getPreferenceObject().getBoolean(itemName, false);
    }
    /**
     * commit() writes synchronously and only returns once the value is stored.
     */
    public void saveSubscribeItemValueToPref(String itemName, boolean value) {
        getPreferenceEditObject().putBoolean(itemName, value).commit();
    }


    private GifImageView gifImageView;
    /**
     * ejercicio0Name is what is spoken when moving to MainActivity4; here it holds the same string
     * as ejercicioName.
     */
    String ejercicio0Name,ejercicioName,ejercicioDesc,ejercicioGif,ejercicioVideo;

    private AdView mBottomBanner;

    private TTSManager ttsManager = null;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    /**
     * Countdown length in seconds; it also scales the progress value so that a full timer maps to
     * 100.
     */
    private int duration;
    private TextView textView;
    /**
     * Set by every control that suspends the countdown; a running timer only notices it on its
     * next tick and cancels itself then.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving for another screen; like isPaused it makes the timer cancel itself, and it
     * also keeps onStop from arming a resume.
     */
    private boolean isCanceled = false;
    /**
     * Remaining time in milliseconds as last seen by a running tick; the resume handler starts its
     * new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Armed by onStop only when the countdown was running, so that onStart resumes it once.
     */
    private boolean resumeOnStart = false;

    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name= getResources().getString(R.string.barra_m3_1);
        ejercicioName= getResources().getString(R.string.barra_m3_1);
        ejercicioDesc= getResources().getString(R.string.Desc_barra_m3_1);
        ejercicioGif= "barra_m3_1.gif";
        ejercicioVideo = "UXKtMxFOe6M";

        TextView txtTit = findViewById(R.id.titulo);

        txtTit.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        byte[] bytes = null;
        // If the asset can't be read, the exception is swallowed and the view simply stays without
        // animation.
        try {
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejer5_1 = findViewById(R.id.ejer5);
        ejer5_1.setImageResource(R.drawable.ic_ejercicios);
        ejer5_1.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView img = findViewById(R.id.image);
        img.setImageResource(R.drawable.clases_b_09);

        // Exercise details passed to the detail screen
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout linearLayer = findViewById(R.id.info);
        linearLayer.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                // Opening the details screen counts as a pause, and the countdown waits for the
                // resume button.
                isPaused=true;

                Intent intent = new Intent(Pause_5.this, DetailActCls.class);
                intent.putExtra("titulo", titulo);
                intent.putExtra("desc", desc);
                intent.putExtra("gif", gif);
                intent.putExtra("video", video);
                startActivity(intent);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Any active subscription hides the banner
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        } else{
            setUpBottomBanner();
        }

        TextView txt_time = findViewById(R.id.textPausa);
       txt_time.setText(R.string.preparate);

            sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            // Parsing a constant yields 60, so durationMillis below is 60 * 1000 = 60000, which
            // fits in an int before widening.
            duration = Integer.parseInt("60");

            //declare a progress bar and a text view
            progressBar = findViewById(R.id.progressBar);
            progressBar.setRotation(180); //to start the progress from bottom.
            textView = (TextView) findViewById(R.id.timer);

            //Using the Text to Speech Manager class to start speaking when the timer reaches 0
            ttsManager = new TTSManager();
            // Initialised before the timer starts because onFinish and several buttons queue
            // phrases through it.
            ttsManager.init(this);
            long durationMillis = duration * 1000;

        //// Diagolo de info /////
        ImageView info = findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                // The info dialog pauses the countdown through the flag alone; the next tick then
                // cancels the timer.
                isPaused=true;

                new DialogInfoClase9Entreno7(Pause_5.this);

            }
        });

        // The second argument, 100, is the tick interval in milliseconds, so the readout and
        // progress update ten times a second.
        countDownTimer = new CountDownTimer(durationMillis, 100) {

            @Override
            public void onTick(long remainingTime) {

                // Pausing cancels from inside the tick. Once a flag is set, this tick updates
                // neither the views nor timeRemaining, so resume uses the value from the previous
                // tick.
                if(isPaused || isCanceled){
                    cancel();
                } else {
                // Integer division truncates, so 59950 ms shows 59.
                textView.setText(String.valueOf(remainingTime / 1000));
                // duration * 10 is 600, so 60000 ms gives 100, 30000 ms gives 50 and anything
                // under 600 ms gives 0.
                int progress = ((int) (remainingTime / (duration * 10)));
                progressBar.setProgress(progress);

                // Guardar el tiempo restante cuando se pone en pausa
                timeRemaining = remainingTime;}
            }

            @Override
            public void onFinish() {
                // Both sound preferences default to true when they were never set.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0); //when timer finishes

                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and the ones beneath it in the task that
                // share its affinity, so back from the next screen does not return here.
                finishAffinity();
            }
        }.start();

        ImageView close = findViewById(R.id.buttonClose);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The quit dialog opens before the flag is set; the timer still stops on its next
                // tick.
                new DialogCerrarRutina(Pause_5.this);

                gifImageView.stopAnimation();

                isPaused=true;

            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();

                // Sharing pauses the countdown just as the info controls do.
                isPaused=true;

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(intent, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The resume phrase is spoken only when voice is enabled, which is the default.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }

                gifImageView.startAnimation();

                // Both flags must be cleared before the new timer starts, otherwise its first tick
                // would cancel it again.
                isPaused=false;
                isCanceled=false;

                // Obtener el tiempo restante almacenado

                long remainingTime = timeRemaining;

                // Cancels any earlier timer that has not yet seen a pause flag, so two timers
                // never update the views together.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Restarts from the saved remainder while progress keeps its 60-second scale. For
                // example, a pause at 42300 ms restarts at 42300 / 600 = 70.
                countDownTimer = new CountDownTimer(remainingTime, 100) {


                    @Override
                    public void onTick(long remainingTime) {
                        if(isPaused || isCanceled){
                            cancel();
                        } else {
                            textView.setText(String.valueOf(remainingTime / 1000));
                            int progress = ((int) (remainingTime / (duration * 10)));
                            progressBar.setProgress(progress);

                            timeRemaining = remainingTime;
                        }

                    }

                    // Same end-of-countdown sequence as the first timer, so a change here must be
                    // repeated there.
                    @Override
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0); //when timer finishes

                        Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);

                        finishAffinity();
                    }
                }.start();

            }
        });

        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();

                // Only the flag is set; the timer stops on its next tick and timeRemaining keeps
                // the last value.
                isPaused=true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {



                isPaused=true;
                // Setting both flags stops the timer on its next tick and makes onStop, which
                // follows finish(), skip arming a resume.
                isCanceled=true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }

                // Opens MainActivity4; finish() removes only this activity, unlike the
                // finishAffinity call used when the timer ends.
                Intent intent = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                finish();
            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused=true;
                isCanceled=true;

                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }

                // Skips the rest of the countdown and opens MainActivity5, the same screen the
                // countdown reaches when it ends.
                Intent intent = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the preview every time the screen becomes visible, even when the countdown
        // itself stays paused.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the resume button's handler, so the saved timeRemaining, the resume phrase
            // and the flag reset all apply.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is suspended here. If the user had already paused,
        // resumeOnStart stays false and the screen comes back still paused.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once instead of waiting for the next tick to see the flag.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Quit-confirmation dialog; as an inner class it can set the activity's isCanceled and call
     * its finish() and startActivity().
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A cancelable dialog can be dismissed with back or an outside tap; dismissing never
            // resumes the countdown, which waits for the resume button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            final ImageView buttonCerrar = (ImageView) dialog
                    .findViewById(R.id.buttonCerrar);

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
                    // Also marks the screen as cancelled so that onStop does not arm a resume
                    // after finish().
                    isCanceled = true;
                    finish();
                    // Leaving the routine opens Clase10ActivityEntreno11 as the exit target.
                    startActivity(new Intent(getApplicationContext(), Clase10ActivityEntreno11.class));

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
        // Crear e iniciar el DialogCerrarRutina
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(this);
        // Back never leaves directly; it opens the quit dialog and pauses the countdown.
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // DEVICE_ID is registered as a test device on every banner request.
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
        // Forwards the activity's lifecycle to the banner so that it resumes, pauses and is
        // released along with the screen.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();}

    }

    /** Called before the activity is destroyed. */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            // Runs even when the banner was hidden for subscribers, since the view exists either
            // way.
            mBottomBanner.destroy();}

    }

}
