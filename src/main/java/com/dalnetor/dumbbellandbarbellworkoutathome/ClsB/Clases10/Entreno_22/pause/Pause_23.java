/*
 * Runs a 60-second rest countdown between two workout screens, showing the next exercise's title,
 * animated gif and details, and moving on by itself when the time is up. A helper CountDownTimer
 * drives the seconds text and a rotated progress bar. The shared flags isPaused and isCanceled are
 * read on every tick, so buttons that set them stop the timer on its next tick rather than at
 * once. Continuing builds a fresh timer from timeRemaining, the last value a live tick stored, and
 * onStop/onStart use resumeOnStart to stop a running countdown while hidden and restart it
 * afterwards.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_22.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.TTSManager;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_22.Clase10ActivityEntreno22;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_22.DialogInfoClase9Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_22.workouts.MainActivity22;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_22.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_23 extends AppCompatActivity {

    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Spoken when the left arrow returns to the previous screen; onCreate fills it with the same
     * string as ejercicioName.
     */
    String ejercicio0Name;

    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Mode 0 is Context.MODE_PRIVATE, so this file is readable only by this app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * A key that was never saved reads as false, so a missing purchase flag counts as not
     * subscribed and the banner is loaded.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        return getPreferenceObject().getBoolean(key, false);
    }

    /**
     * commit() writes synchronously before returning, so a following read sees the new value.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        getPreferenceEditObject().putBoolean(key, value).commit();
    }

    private GifImageView gifImageView;
    private ProgressBar progressBar;
    private AdView mBottomBanner;
    /**
     * Marked as a test device on every ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private TextView textView;
    /**
     * Rest length in seconds; it also scales the progress value computed in each onTick.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;

    /**
     * isPaused stops the countdown but allows continue; isCanceled is set when leaving the screen.
     * Either flag makes the next tick cancel the timer.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused; the continue button
     * restarts from this value.
     */
    private long timeRemaining = 0;
    private com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer countDownTimer;
    /**
     * Set by onStop only when a countdown was running, so onStart knows to restart it.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fixed to portrait, so rotation does not recreate the activity and restart the 60-second
        // countdown.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.barra_m9_12);

        ejercicioName = getResources().getString(R.string.barra_m9_12);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m9_12);
        ejercicioGif = "barra_m9_12.gif";
        ejercicioVideo = "UpeQDYAVK2s";

        TextView titu = findViewById(R.id.titulo);
        titu.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        // The whole gif asset is read into a byte array for the view. If the asset can't be
        // opened, the exception is swallowed and the screen runs without the animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }

        ImageView ima = findViewById(R.id.ejer23);
        ima.setImageResource(R.drawable.ic_ejercicios);
        ima.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imagen = findViewById(R.id.image);
        imagen.setImageResource(R.drawable.clases_b_09);

        // Final copies so the anonymous click listener below can capture them.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout masinfo = findViewById(R.id.info);
        // Opening the details pauses the countdown; because only the flag is set, the timer
        // cancels itself on its next tick, within 100 ms.
        masinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Pause_23.this, DetailActCls.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Only the monthly flag decides here: when it is false the banner loads, whatever the
        // other two flags hold, and the inner checks just repeat the hiding.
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

        TextView pausa = findViewById(R.id.textPausa);
        String factor = getString(R.string.preparate);
        pausa.setText(factor);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        duration = Integer.parseInt("60");

        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain from the opposite side as the value falls.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // 60 × 1000 = 60000 ms for the first timer.
        long millisInFuture=duration* 1000;

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        // Pauses the countdown and animation before showing the class info dialog; nothing here
        // resumes them, so the user must tap continue.
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClase9Entreno11 cuadroDialogo = new DialogInfoClase9Entreno11(Pause_23.this);

            }
        });

        // Ticks every 100 ms so the pause flags are noticed quickly and the bar moves smoothly.
        countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(millisInFuture, 100){
            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled){
                    // Integer division truncates: 59950 ms shows "59", and any value under 1000 ms
                    // shows "0".
                    textView.setText(String.valueOf((long)(millisUntilFinished / 1000)));
                    // Dividing by duration × 10 (600 ms) maps the remaining time to 0–100: 60000
                    // ms gives 100 and 30000 ms gives 50.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;

                } else{
                    // The only point where pausing actually stops this timer; timeRemaining keeps
                    // the value from the last live tick.
                    cancel();
                }
            }
            public void onFinish(){

                // Both preference keys default to true, so the whistle and voice play until the
                // user turns them off.
                boolean soundbtn = sharedPref.getBoolean("pito",true);
                if(soundbtn){
                    SoundPool.playWhistle(getApplicationContext());
                }

                boolean getsound = sharedPref.getBoolean("voz",true);
                if(getsound){
                    String next= ejercicioName;
                    // Announces the exercise that the next screen shows.
                    ttsManager.initQueue(next);
                }
                progressBar.setProgress(0);

                Intent i = new Intent(Pause_23.this, MainActivity23.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                    // finishAffinity also closes the activities below this one in the task that
                    // share its affinity, so Back from the next screen does not come back to this
                    // rest screen.
                    finishAffinity();
            }
        }.start();

        //Dialog cerrar rutina
        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog's constructor shows it; the reference is not needed afterwards.
                DialogCerrarRutina cuadroDialogo = new DialogCerrarRutina(Pause_23.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        ImageView buttonshare = findViewById(R.id.buttonShare);
        buttonshare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown the same way, and it stays paused when the user
                // returns.
                isPaused = true;
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(share, "Share with"));
            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                boolean getsound = sharedPref.getBoolean("voz",true);
                if(getsound){
                    String texto = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(texto);
                }

                // Clearing both flags lets the new timer's ticks update the screen again.
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // For example, pausing at 42300 ms leaves the text at "42" and the bar at 70; the
                // new timer counts down from 42300.
                long millisInFuture=timeRemaining;

                // The old timer is cancelled first so two timers can't both tick and race to
                // onFinish.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish behaviour as the first timer, but it starts from the
                // remaining time.
                countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(millisInFuture, 100){
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled){
                            textView.setText(String.valueOf((long)(millisUntilFinished / 1000)));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;

                        } else{
                            cancel();
                        }
                    }
                    public void onFinish(){

                        boolean soundbtn = sharedPref.getBoolean("pito",true);
                        if(soundbtn){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        boolean getsound = sharedPref.getBoolean("voz",true);
                        if(getsound){
                            String next= ejercicioName;
                            ttsManager.initQueue(next);
                        }

                        progressBar.setProgress(0);
                        Intent i = new Intent(Pause_23.this, MainActivity23.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });

        ImageView pausaBtn = findViewById(R.id.pausa);
        pausaBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only the flag changes here; the running timer sees it within one 100 ms tick and
                // cancels itself.
                isPaused = true;

                boolean getsound = sharedPref.getBoolean("voz",true);
                if(getsound){
                    String texto = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(texto);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set so the current timer stops on its next tick and a later
                // onStop does not schedule a resume.
                isPaused = true;
                isCanceled = true;

                boolean getsound = sharedPref.getBoolean("voz",true);
                if(getsound){
                    String next= ejercicio0Name;
                    ttsManager.initQueue(next);
                }
                Intent i = new Intent(Pause_23.this, MainActivity22.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // Unlike onFinish, plain finish() closes only this screen.
                finish();
            }
        });

        // Skips the rest of the countdown and goes straight to the next exercise screen.
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;

                boolean getsound = sharedPref.getBoolean("voz",true);
                if(getsound){
                    String next= ejercicioName;
                    ttsManager.initQueue(next);
                }
                Intent i = new Intent(Pause_23.this, MainActivity23.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the gif animation, which onStop stopped.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Simulating a tap runs the continue listener, including its spoken cue, so the
            // countdown resumes from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is stopped and marked for resume; one the user
        // paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly because no further tick may arrive to notice isPaused while the
            // screen is hidden.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back opens the exit confirmation instead of leaving, and pauses the countdown meanwhile.
        DialogCerrarRutina cuadroDialogo = new DialogCerrarRutina(Pause_23.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }

    /**
     * Confirmation dialog for leaving the routine; it is built and shown entirely inside the
     * constructor.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, touching outside or pressing Back dismisses the dialog, which
            // leaves the countdown paused until continue is tapped.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Setting isCanceled stops the paused timer for good before the activity
                    // finishes and the class screen opens.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(),Clase10ActivityEntreno22.class));
                }
            });
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Builds one ad request and loads it into the banner; the listener callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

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
     * The remaining lifecycle methods forward resume, pause and destroy to the banner so its ad
     * work follows the activity's state.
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }

}
