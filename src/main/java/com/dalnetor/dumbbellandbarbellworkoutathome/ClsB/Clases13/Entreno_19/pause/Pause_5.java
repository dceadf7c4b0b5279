/*
 * Runs a 60-second rest countdown before the exercise whose name, description, GIF and video id
 * are set in onCreate. It shows the remaining seconds, a progress bar and the animated GIF, with
 * an optional whistle and spoken cues. The countdown is a CountDownTimer whose ticks read the
 * shared isPaused and isCanceled flags: a button that sets either flag makes the running timer
 * cancel itself on its next tick, and the continue button builds a new timer from the saved
 * timeRemaining. When a timer finishes or the right button is pressed, MainActivity5 opens; the
 * left button opens MainActivity4. onStop and onStart pause and resume a running countdown through
 * resumeOnStart, and the close button and back key open an exit dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_19.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_19.Clase13ActivityEntreno19;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_19.DialogInfoClase9Entreno12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_19.workouts.MainActivity4;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_19.workouts.MainActivity5;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_5 extends AppCompatActivity {

    private AdView mBottomBanner;

    public static final String PREF_FILE = "MyPrfDB";
    /**
     * Returns the stored subscription flag for product_id, or false when nothing has been saved
     * under that key yet.
     */
    public boolean getSubscribeItemValueFromPref (String product_id) {
        return getPreferenceObject().getBoolean (product_id, false);
    }
    public void saveSubscribeItemValueToPref (String product_id, boolean value) {
        // commit() writes synchronously, so the flag is on disk before the method returns.
        getPreferenceEditObject().putBoolean (product_id, value).commit();
    }
    private SharedPreferences getPreferenceObject() {
        // Mode 0 is MODE_PRIVATE; both the reader and the editor open the same PREF_FILE, so
        // values saved here are what getSubscribeItemValueFromPref reads.
        return getApplicationContext().getSharedPreferences (PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences (PREF_FILE,0);
        return pref.edit();
    }

    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Rest length in seconds; also the divisor base for the progress value in every onTick.
     */
    private int duration;
    private TTSManager ttsManager = null;
    /**
     * Set by every button that interrupts the rest; the running timer only notices it on its next
     * 100 ms tick and then cancels itself.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen, so onStop does not schedule an automatic resume.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by a tick that was not paused; continue restarts from this
     * value, so up to one tick interval can be repeated.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Marks that onStop interrupted a countdown that was running, so onStart restarts it; a
     * countdown paused by the user stays paused.
     */
    private boolean resumeOnStart = false;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private GifImageView gifImageView;

    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


        // ejercicio0Name is spoken when going back with the left button, ejercicioName when moving
        // forward or when the countdown ends; here both hold the same string.
        ejercicio0Name = getResources().getString(R.string.man_m7_15);
        ejercicioName = getResources().getString(R.string.man_m7_15);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m7_15);
        ejercicioGif = "man_m7_15.gif";
        ejercicioVideo = "WjL79fO2YF4";




        //TextView titulo
        final TextView plainText = findViewById(R.id.titulo);
        plainText.setText(ejercicioName);


        //gif Ejercicio
        gifImageView = findViewById(R.id.gifImageView);
        // If the asset cannot be opened or read, the exception is swallowed and the view is left
        // without an animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
        }


        ImageView ejer5Image = findViewById(R.id.ejer5);
        ejer5Image.setImageResource(R.drawable.ic_ejercicios);
        // SRC_IN keeps the icon's shape and fills it entirely with colorRojo.
        ejer5Image.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView ImageActv = findViewById(R.id.image);
        ImageActv.setImageResource(R.drawable.clases_b_09);




        // Final copies so the anonymous click listener below can capture them and hand them to
        // DetailActCls as extras.
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout infoEjercicio = findViewById(R.id.info);
        infoEjercicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opening the detail screen pauses the rest countdown; it only resumes when the
                // continue button is pressed.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Pause_5.this, DetailActCls.class);
                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });


        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Ads are skipped only when the monthly flag is stored as true; the nested checks leave
        // the banner hidden in every branch, and any other state loads an ad.
        if (getSubscribeItemValueFromPref (SubsActivity.monthlyId)){
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)){
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        }else {
            setUpBottomBanner();
        }


        //TEXT Pausa
        final TextView textoPreparate = findViewById(R.id.textPausa);
        textoPreparate.setText(R.string.preparate);


        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 60 seconds, which gives millisInFuture = 60000 below.
        duration = Integer.parseInt("60");




        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar drain in the opposite direction as progress
        // decreases.
        progressBar.setRotation(180f);
        textView = findViewById(R.id.timer);
        ttsManager = new TTSManager();
        // The TTS engine is started here so that later initQueue calls from the timer and buttons
        // can speak.
        ttsManager.init(Pause_5.this);
        long millisInFuture = duration * 1000L;








        //boton Info
        ImageView buttonInfoClases =  findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Showing the info dialog pauses the countdown just like the pause button, but
                // without a spoken cue.
                new DialogInfoClase9Entreno12(Pause_5.this);
            }
        });





        // Ticks every 100 ms so a pause takes effect within one tick.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled) {
                    // Integer division shows whole seconds, e.g. 4500 ms remaining displays 4.
                    textView.setText(String.valueOf((millisUntilFinished / 1000)));
                    // With duration 60 the divisor is 600, so 60000 ms gives 100, 30000 ms gives
                    // 50 and the value falls to 0 at the end.
                    int progress = (int) (millisUntilFinished / (duration*10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Self-cancel is the only way the pause flags stop this timer; timeRemaining
                    // keeps the last unpaused value.
                    cancel();

                }
            }

            public void onFinish() {
                // Whistle and voice are on by default when the "pito" and "voz" preferences have
                // never been set.
                if (sharedPref.getBoolean("pito", true)){
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)){
                    String speak = ejercicioName;
                    // Announces the exercise that is about to start.
                    ttsManager.initQueue(speak);
                }
                progressBar.setProgress(0);
                Intent i = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(i);
                // Zero animations make the switch to the next screen instant.
                overridePendingTransition(0, 0);
                // Unlike the left and right buttons, which call finish(), this also finishes the
                // activities below this one in the task.
                finishAffinity();
            }
        }.start();






        //boton close
        ImageView buttonClose =  findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses the countdown while the exit dialog is up; closing the dialog does not
                // resume it.
                new DialogCerrarRutina(Pause_5.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        //boton share
        ImageView buttonShare =  findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                String url = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                // Add data to the intent, the receiving app will decide what to do with it.
                sendIntent.putExtra(Intent.EXTRA_TEXT, url);
                // The chooser lets the user pick the app that sends the store link.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
            }
        });



        //boton Continuar
        ImageView buttonContinuar =  findViewById(R.id.continuar);
        buttonContinuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Also runs when onStart resumes through performClick, so the resume cue is spoken
                // then too.
                if (sharedPref.getBoolean("voz", true)) {
                    String speak = Pause_5.this.getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(speak);
                }
                gifImageView.startAnimation();
                isPaused = false;
                // Clearing isCanceled here means a resume always starts a live timer, whatever
                // interrupted it.
                isCanceled = false;

                // Resume the countdown from where it was paused
                long millisInFuture = timeRemaining;

                // A fresh timer replaces the earlier one, which is cancelled first. progress still
                // divides by the full duration, so the bar continues from where it stopped.
                if (countDownTimer != null) {
                    // Cancelling first stops two timers from ticking and finishing at the same
                    // time.
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millisInFuture, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf((millisUntilFinished / 1000)));
                            int progress = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();

                        }
                    }

                    // Same finish sequence as the first timer: whistle, spoken exercise name,
                    // reset bar, then MainActivity5 without animation.
                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)){
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String speak = ejercicioName;
                            ttsManager.initQueue(speak);
                        }
                        progressBar.setProgress(0);
                        Intent i = new Intent(Pause_5.this, MainActivity5.class);
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();

            }
        });




        //boton Pausa
        ImageView buttonPausa =  findViewById(R.id.pausa);
        buttonPausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The timer is not cancelled directly; it stops itself on the next tick after
                // seeing isPaused.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speak = Pause_5.this.getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(speak);
                }
            }
        });


        //boton Left
        ImageView buttonLeft = findViewById(R.id.left);
        buttonLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // isCanceled keeps onStop from setting resumeOnStart while this screen is closing.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speak = ejercicio0Name;
                    ttsManager.initQueue(speak);
                }
                // Returns to MainActivity4 and closes only this screen.
                Intent i = new Intent(Pause_5.this, MainActivity4.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        //boton Right
        ImageView buttonRight = findViewById(R.id.right);
        buttonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Skips the rest of the countdown and opens MainActivity5 at once.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String speak = ejercicioName;
                    ttsManager.initQueue(speak);
                }
                Intent i = new Intent(Pause_5.this, MainActivity5.class);
                startActivity(i);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF that onStop halted, whether or not the countdown resumes.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue handler, which builds a new timer from timeRemaining and clears
            // both flags.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is flagged for resume; cancelling it directly
        // avoids a tick firing while the screen is not visible.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key alone never leaves; the dialog decides.
        new Pause_5.DialogCerrarRutina(this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Inner class so its buttons can set isCanceled and finish the enclosing activity.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog;
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the layout's own shape show instead of the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);


            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves the countdown paused until the continue button is pressed.
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting isCanceled before finishing keeps onStop from marking the countdown
                    // for resume.
                    isCanceled = true;
                    finish();
                    // Starts Clase13ActivityEntreno19 after this screen has been asked to finish.
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno19.class));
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

    private void setUpBottomBanner() {

        // The request is marked with DEVICE_ID as a test device before the banner loads it.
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

    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // The ad view's resume, pause and destroy calls follow the activity lifecycle; the
            // null checks cover a call before the banner is bound in onCreate.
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
