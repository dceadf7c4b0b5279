/*
 * Runs a 90-second rest screen before the next exercise of a workout. It shows that exercise's
 * title and looping GIF while a countdown drains a progress bar and a seconds label. The info,
 * share, close and pause actions all set the shared isPaused flag, and the running timer cancels
 * itself on its next tick when it sees that flag. The continue action builds a new timer from the
 * saved timeRemaining. When the countdown ends it may whistle and speak the exercise name, then
 * opens MainActivity5, while the arrow buttons jump straight to MainActivity4 or MainActivity5.
 * onStop and onStart pause and resume the countdown when the screen goes to the background, and a
 * banner ad loads unless a stored subscription flag hides it.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_4.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_4.Clase10ActivityEntreno4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_4.DialogInfoWeider;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_4.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_4.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

/**
 * Every listener and both timers read and write the same flag and time fields, so the countdown
 * state lives in this activity rather than in any one timer object.
 */
public class Pause_5 extends AppCompatActivity {

    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Countdown length in seconds. It sets the timer's starting milliseconds and is also the
     * divisor that scales the progress bar.
     */
    private int duration;



    private TTSManager ttsManager = null;


    /**
     * This store holds only the subscription booleans. The voice and whistle switches are read
     * from the default shared preferences held in sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    /**
     * ejercicio0Name is spoken when jumping back to the previous exercise. ejercicioName is the
     * title, and it is spoken on finish or when jumping forward.
     */
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;


    private GifImageView gifImageView;
    /**
     * When true, a running timer stops itself on its next tick and does not overwrite
     * timeRemaining.
     */
    private boolean isPaused = false;
    /**
     * Set when the screen is being left, so a timer that is still alive cancels on its next tick.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecond value seen by a running tick, used as the start of a resumed timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set only by onStop when a timer was still running, and consumed once by onStart.
     */
    private boolean resumeOnStart = false;


    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * An absent key reads as false, so a device with no stored purchase shows ads.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }

    public void saveSubscribeItemValueToPref(String item, boolean value) {
        // commit() writes to disk synchronously before returning.
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

       setContentView(R.layout.activity_clase_ejercicio_weider);



        ejercicio0Name = getResources().getString(R.string.man_m3_1);
        ejercicioName = getResources().getString(R.string.man_m3_6);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m3_6);
        ejercicioGif = "man_m3_6.gif";
        ejercicioVideo = "L47_4VQyXho";

        //TÍTULO
        TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);



        //GIF
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        try {
            // The whole GIF asset is read into memory. If reading fails, the image stays empty and
            // the rest of the screen is still set up.
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        //BARRA
       ImageView ejer5 = (ImageView) findViewById(R.id.ejer5);
        ejer5.setImageResource(R.drawable.ic_ejercicios);
        ejer5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        // IMAGEN
        ImageView clase = (ImageView) findViewById(R.id.image);
        clase.setImageResource(R.drawable.clases_b_03);


        // MUSCULOS OBJETIVO
        String titu = ejercicioName;
        String des = ejercicioDesc;
        String g = ejercicioGif;
        String v = ejercicioVideo;
        LinearLayout info = (LinearLayout) findViewById(R.id.info);

        // Opening the detail screen pauses the countdown. On return, onStart does not resume it
        // because isPaused was already true at onStop, so the user must tap continue.
        info.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                // ir al activity DetailActCls y enviarle los datos recopilados en el
                Intent cambio = new Intent(Pause_5.this, DetailActCls.class);
                cambio.putExtra("titulo", titu);
                cambio.putExtra("desc",  des);
                cambio.putExtra("gif", g);
                cambio.putExtra("video", v);
                startActivity(cambio);
            }
        });

        // ADS
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is hidden whenever the monthly flag is stored as true; otherwise an ad is
        // requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }

        // PREPARATE
        TextView prepara = (TextView) findViewById(R.id.textPausa);
        prepara.setText(R.string.preparate);


        //SEGUNDOS
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Yields 90, so the rest lasts 90 seconds.
        duration = Integer.parseInt("90");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating 180 degrees flips the direction in which the bar drains.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        //VOZ
        ttsManager = new TTSManager();
        ttsManager.init(this);




        //CONTADOR
        long millisInFuture = duration * 1000;
        // Ticks every 100 ms, so a pause or cancel is acted on within about one interval.
        long countDownInterval = 100;


        ImageView buttonInfoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Constructing the dialog class shows it. The countdown stays paused until
                // continue is tapped.
                new DialogInfoWeider(Pause_5.this);

            }
        });


        countDownTimer = new com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls.helper.CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {

                // Check if the timer is paused or canceled before updating the remaining time and progress bar
                if (!isPaused && !isCanceled) {
                    // Whole seconds are truncated, so 45900 ms shows "45".
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Map the remaining time to a value from 0 to 100
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    // Update the remaining time in the instance variable
                    timeRemaining = millisUntilFinished;
                }else{
                    // A paused or canceled tick stops the timer without touching timeRemaining, so
                    // a resume starts from the last running value.
                    cancel();
                }
            }

            @Override
            public void onFinish() {

                // Both switches default to true, so the whistle and voice play unless they were
                // turned off.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(Pause_5.this.getApplicationContext());

                }
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);

                }

                progressBar.setProgress(0);
                // Finishing the rest moves on to the next exercise screen without an animation.
                Intent siguienteEjer = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(siguienteEjer);
                // desactivar transacciones
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities below this one in the task, so
                // pressing back in MainActivity5 does not return here.
                finishAffinity();
            }

        }.start();

        //CERRAR
        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Shows the exit confirmation and pauses the countdown while it is open.
                new DialogCerrarRutina(Pause_5.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

//COMPARTIR
        ImageView buttonShare = (ImageView)findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Offers the store link as plain text through the system share chooser, after
                // pausing the countdown.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sharingIntent, "Share with"));

            }
        });



        //CONTINUAR
        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The spoken cue depends on the "voz" switch, just like the finish announcement.
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);

                }
                // Start the gifImageView animtion
                gifImageView.startAnimation();
                // Reset the isPaused flag to false
                isPaused = false;
                // Both flags must be cleared before the new timer starts, or its first tick would
                // cancel it at once.
                isCanceled = false;

                // Create a new countdown timer with the saved time remaining
                long millisInFuture = timeRemaining;
                // Cancels the old instance so that only one timer updates the label, the bar and
                // timeRemaining.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Uses the same tick and finish logic as the first timer. Progress is still scaled
                // by the full duration, so resuming at 30000 ms shows 33, not 100.
                countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                        // Check if the timer is paused or canceled before updating the remaining time and progress bar
                        if (!isPaused && !isCanceled) {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            // Map the remaining time to a value from 0 to 100
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            // Update the remaining time in the instance variable
                            timeRemaining = millisUntilFinished;
                        } else {
                            // If the timer is paused or canceled, stop it and do not update the remaining time or progress bar
                            cancel();
                        }
                    }

                    @Override
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(Pause_5.this.getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }

                        progressBar.setProgress(0);
                        Intent siguienteEjer = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(siguienteEjer);
                        // desactivar transacciones
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();
            }
        });

        //PAUSA
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        // Pausing only sets the flag and stops the GIF. The running timer notices on its next
        // tick, and timeRemaining keeps the value needed to resume.
        pausa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);

                }

            }
        });

        //LEFT

        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Both flags are set so the old timer cancels instead of reaching onFinish and
                // opening MainActivity5 a second time.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);

                }
                Intent siguienteEjer = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(siguienteEjer);
                // desactivar transacciones
                overridePendingTransition(0, 0);
                // Only this activity is finished here, unlike the finishAffinity used when the
                // countdown ends.
                finish();

            }
        });

        //RIGHT

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Skipping ahead stops the countdown the same way as going back, then opens the
                // screen that the finished countdown would open.
                isPaused = true;
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);

                }
                Intent siguienteEjer = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(siguienteEjer);
                // desactivar transacciones
                overridePendingTransition(0, 0);
                finish();

            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs after onCreate and on every return to the foreground, restarting the GIF that
        // onStop stopped.
        gifImageView.startAnimation();

        // Resumes through the continue button's handler, so the voice cue for continuing also
        // plays if voice is enabled.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Only a timer that was running at this point is auto-resumed later. If the user had
        // paused it, the screen stays paused on return.
        if (!isPaused && !isCanceled && countDownTimer != null) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly. It shows the exit confirmation and pauses the countdown.
        new DialogCerrarRutina(Pause_5.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }




    /**
     * An inner class, so its buttons can set isCanceled and finish the enclosing activity.
     * Creating an instance builds and shows the dialog.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Being cancelable lets back or an outside tap dismiss the dialog. Like the close and
            // continue buttons, this leaves the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar= (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Marks the screen as canceled so a live timer will not open the next exercise
                    // after the user has left.
                    isCanceled = true;
                    Pause_5.this.finish();
                    // Returns to the workout's entry screen instead of the previous exercise.
                    startActivity(new Intent(Pause_5.this.getApplicationContext(), Clase10ActivityEntreno4.class));

                }
            });

            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();


                }
            });
            dialog.show();
        }
    }



    /**
     * Builds and loads a banner ad request that includes the DEVICE_ID test device. It is called
     * only when the monthly flag is false.
     */
    private void setUpBottomBanner() {
        // Create an ad request. Check your logcat output for the hashed device ID to
        // get test ads on a physical device, e.g.,
        // "Use AdRequest.Builder.addTestDevice("INSERT_DEVICE_HASHED_ID_HERE") to get test ads on this device."
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();

        mBottomBanner.loadAd(adRequest);

        // Both callbacks are empty, so load and close events change nothing on this screen.
        mBottomBanner.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Passes the activity's resume, pause and destroy steps on to the banner. The null checks
        // guard against a missing view.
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
