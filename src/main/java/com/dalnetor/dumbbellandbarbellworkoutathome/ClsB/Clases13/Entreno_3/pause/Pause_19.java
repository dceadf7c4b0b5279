/*
 * Shows a 90-second rest countdown before the next exercise, with a label of whole seconds, a
 * progress bar and the exercise animation. When the countdown ends it whistles and speaks the next
 * exercise name, according to the "pito" and "voz" settings, then opens MainActivity19 and closes
 * this task's activities. The buttons and the countdown share the isPaused and isCanceled flags: a
 * button sets a flag and the running timer cancels itself on its next tick. Resuming builds a new
 * timer from timeRemaining. onStop and onStart pause and later resume through resumeOnStart, and a
 * banner ad is set up only when the monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.Clase13ActivityEntreno3;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.DialogInfoGiantSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.workouts.MainActivity18;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_3.workouts.MainActivity19;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_19 extends AppCompatActivity {

    /**
     * Name of the private preference file that holds the subscription booleans; the sound and
     * voice switches are read from the default preferences in sharedPref instead.
     */
    public static final String PREF_FILE = "MyPrfDB";
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    private TTSManager ttsManager = null;
    private int duration;
    private GifImageView gifImageView;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioGif;
    String ejercicio0Name;
    /**
     * Set by every control that halts the countdown; the timer checks it on each tick and cancels
     * itself, so a stop takes effect up to one 100 ms tick later.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick that ran while not paused; the resume button starts a
     * new timer from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the countdown was running, so that onStart can resume it.
     */
    private boolean resumeOnStart = false;

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never stored reads as false, so the ad is shown.
     */
    public boolean getSubscribeItemValueFromPref(String str) {
        return getPreferenceObject().getBoolean(str, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value) {
        // commit() writes synchronously and returns only after the value is stored.
        getPreferenceEditObject().putBoolean(key, value).commit();
    }


    private AdView mBottomBanner;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_giantset);


        // ejercicio0Name is spoken when going back to the previous exercise; ejercicioName is
        // spoken when moving forward.
        ejercicio0Name = (getResources().getString(R.string.barra_m3_8));
        ejercicioName = (getResources().getString(R.string.man_m3_16));
        ejercicioDesc = (getResources().getString(R.string.Desc_man_m3_16));
        // Loaded from the app's assets folder, not from drawable resources.
        ejercicioGif ="man_m3_16.gif";
        ejercicioVideo ="Uh-FSTBcqJU";

        TextView title=(TextView) findViewById(R.id.titulo);
        title.setText(ejercicioName);


        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // If the asset cannot be read, the exception is ignored and the view shows no animation.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException e) {
        }

        ImageView ejer=findViewById(R.id.ejer19);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image=(ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_03);


        // Final copies so the anonymous click listener below can capture them.
        final String title2=ejercicioName;
        final String desc=ejercicioDesc;
        final String gif=ejercicioGif;
        final String video=ejercicioVideo;

        LinearLayout l4 = (LinearLayout) findViewById(R.id.info);

        l4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //Para que el gif deje de reproducirse
                gifImageView.stopAnimation();
                // Pauses the countdown while the detail screen is open; it stays paused until the
                // resume button is pressed or onStart triggers it.
                isPaused = true;

                Intent i = new Intent(Pause_19.this, DetailActCls.class);

                i.putExtra("titulo", title2);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);

                startActivity(i);

            }
        });

        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Every branch of the nested checks only hides the banner, so it is hidden whenever the
        // monthly flag is true; if only the biyearly or yearly flag is set, the ad is still
        // loaded.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else{
            setUpBottomBanner();
        }


        TextView textPausa=(TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Rest length in seconds; the timer math below divides by this value.
        duration = Integer.parseInt("90");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain from the opposite side.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager=new TTSManager();
        ttsManager.init(this);
        long tiempo_inicial=duration;

        // 90 s × 1000 = 90000 ms for the first timer.
        long totalMillis = tiempo_inicial *1000;

        //Abrir Info
        ImageView btnDetalle = (ImageView) findViewById(R.id.buttonInfoClases);
        btnDetalle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Para que el gif deje de reproducirse
                gifImageView.stopAnimation();
                isPaused = true;

                DialogInfoGiantSet objC = new DialogInfoGiantSet(Pause_19.this);
            }
        });


        // Built with the total time and a 100 ms tick interval, and started right away.
        countDownTimer = new CountDownTimer(totalMillis,100) {
            @Override
            public void onTick(long reremaining) {


                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(reremaining / 1000));
                    // duration * 10 is 900, so the result is the percentage of the full rest that
                    // is left: 90000 ms gives 100 and 45000 ms gives 50.
                    int perc = (int) (reremaining / (duration * 10));
                    progressBar.setProgress(perc);
                    timeRemaining = reremaining;
                } else {
                    // Stops further ticks once a pause or cancel was requested; timeRemaining
                    // keeps the value from the last unpaused tick.
                    cancel();
                }

            }

            @Override
            public void onFinish() {

                //getting the boolean value corresponding to the key
                boolean isPitoOn = sharedPref.getBoolean("pito", true);
                if (isPitoOn){
                    SoundPool.playWhistle(getApplicationContext());
                }
                //getting the boolean value corresponding to the key
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz ){
                    String ejercicioName1 = ejercicioName;
                    ttsManager.initQueue(ejercicioName1);
                }
                progressBar.setProgress(0);

                Intent i = new Intent(Pause_19.this, MainActivity19.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // finishAffinity() also finishes the activities below this one in the task, so the
                // workout continues in MainActivity19 without a back stack.
                finishAffinity();
            }
        }.start();


        // CERRAR PANTALLA
        ImageView btn = (ImageView) findViewById(R.id.buttonClose);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's constructor shows it straight away; the countdown is paused while
                // it is open.
                DialogCerrarRutina objC = new DialogCerrarRutina(Pause_19.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //COMPARTIR
        ImageView btnShare = (ImageView) findViewById(R.id.buttonShare);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;
                // Sends a plain-text link to the app's store page through the system chooser; the
                // countdown is paused first.
                Intent shareIntent=new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));
            }
        });

        //REANUDAR REANUDAR REANUDAR
        ImageView reanudar = (ImageView) findViewById(R.id.continuar);
        reanudar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //getting the boolean value corresponding to the key
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz ){
                    String name = (getResources().getString(R.string.sn_weiter));
                    ttsManager.initQueue(name);
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Reanuda el temporizador desde donde se detuvo
                long remainingTime = timeRemaining;
                if (countDownTimer != null) {
                    // Cancels the previous timer so that two timers never tick against the same
                    // views.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(remainingTime, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int perc = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(perc);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Same ending as the first timer: whistle, spoken name, then move to
                        // MainActivity19 and close the task's activities.
                        boolean isPitoOn = sharedPref.getBoolean("pito", true);
                        if (isPitoOn){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String ejercicioName1 = ejercicioName;
                            ttsManager.initQueue(ejercicioName1);
                        }
                        progressBar.setProgress(0);

                        Intent i = new Intent(Pause_19.this, MainActivity19.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Only sets the flag; the timer cancels itself on its next tick, and timeRemaining
                // keeps the position for resuming.
                isPaused = true;

                //getting the boolean value corresponding to the key
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz ){
                    String name = (getResources().getString(R.string.sn_pause));
                    ttsManager.initQueue(name);
                }
            }
        });

        //ATRAS ATRAS ATRAS
        ImageView backButton = (ImageView) findViewById(R.id.left);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are set, so the timer cancels on its next tick and onStop will not
                // schedule an automatic resume.
                isPaused = true;
                isCanceled = true;
                //getting the boolean value corresponding to the key
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz ){
                    String timerName = ejercicio0Name;
                    ttsManager.initQueue(timerName);

                }

                Intent i = new Intent(Pause_19.this, MainActivity18.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                // Uses finish() instead of finishAffinity(), so only this screen is closed.
                finish();

            }
        });

        //SIGUIENTE SIGUIENTE SIGUIENTE
        ImageView rightButton = (ImageView) findViewById(R.id.right);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                // Skips the rest of the pause and goes to MainActivity19 at once, without the
                // whistle that a finished countdown plays.
                isCanceled = true;
                //getting the boolean value corresponding to the key
                boolean voz = sharedPref.getBoolean("voz", true);
                if (voz ){
                    String ejercicioName1 = ejercicioName;
                    ttsManager.initQueue(ejercicioName1);

                }

                Intent i = new Intent(Pause_19.this, MainActivity19.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();

            }
        });

    }


    /**
     * Restarts the animation every time the screen becomes visible. When the countdown had been
     * running at onStop, it is resumed by clicking the resume view in code, which also speaks the
     * resume phrase if voice is on.
     */
    protected void onStart(){
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }
    protected void onStop(){
        super.onStop();
        // Only a running countdown is marked for resumption; one paused by the user stays paused
        // after the app returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancels at once instead of waiting for the next tick's flag check; timeRemaining
            // already holds the last tick's value.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back action with the close dialog and pauses the countdown.
        DialogCerrarRutina objC = new DialogCerrarRutina(Pause_19.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Inner class so its buttons can set this activity's isCanceled and call finish(); all of its
     * work happens in the constructor.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context){

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable, the dialog also closes on back or an outside tap, and the
            // countdown stays paused until the resume button is used.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable
                    (Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            // set the custom dialog components - texts and image
            ImageView btnCerrar1 = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btnSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btnContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            btnCerrar1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the countdown as canceled before leaving, then opens the routine's
                    // overview screen.
                    isCanceled=true;
                    finish();
                    Intent i = new Intent(getApplicationContext(), Clase13ActivityEntreno3.class);
                    startActivity(i);
                }
            });

            btnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only closes the dialog; the countdown keeps its paused state until resume is
                    // pressed.
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device before loading the banner.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // The listener callbacks are empty, so load and close events have no effect.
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
        // Forwards the lifecycle to the AdView so it can resume ad refresh; pause and destroy
        // below follow the same pattern.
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
