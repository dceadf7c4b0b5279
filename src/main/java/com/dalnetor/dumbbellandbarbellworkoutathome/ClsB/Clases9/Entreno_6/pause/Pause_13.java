/*
 * Runs a 60-second rest countdown before one exercise of a workout. It shows the upcoming
 * exercise's title, its looping GIF, an info link and a bottom ad banner, and the banner is hidden
 * when a subscription flag is stored. A CountDownTimer updates the seconds text and the progress
 * bar every 100 ms. When it finishes it can whistle and speak the exercise name, then it opens
 * MainActivity13 and clears the task. The pause, dialog, share and info actions only set isPaused,
 * which makes the next tick cancel the timer, and continuar rebuilds a timer from timeRemaining.
 * The left and right arrows set isCanceled and jump to MainActivity12 or MainActivity13, while
 * onStop and onStart pause and resume a running countdown through resumeOnStart.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_6.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_6.Clase9ActivityEntreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_6.DialogInfoClase9Entreno6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_6.workouts.MainActivity12;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases9.Entreno_6.workouts.MainActivity13;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_13 extends AppCompatActivity {

    /**
     * Shared by every timer instance and click handler. Once it is true, the running timer cancels
     * itself at its next tick, and only continuar clears it again.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving the screen through left, right or the exit dialog. It stops ticks and keeps
     * onStop from scheduling a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last accepted tick, so it can lag the real value by up to 100 ms.
     * Continuar restarts from it.
     */
    private long timeRemaining = 0;
    /**
     * Replaced each time continuar runs, so it always refers to the most recent timer.
     */
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop itself paused a running countdown. onStart consumes it once and clears
     * it.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;

    private GifImageView gifImageView;

    // get the data
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    // preferencias de suscripción
    public static final String PREF_FILE= "MyPrfDB" ;
    /**
     * Mode 0 is private mode. Subscription flags live in this file, apart from the default
     * preferences that hold "pito" and "voz".
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for a key that was never stored, so ads show by default.
     */
    public boolean getSubscribeItemValueFromPref(String key) {
        SharedPreferences pref = getPreferenceObject();
        return pref.getBoolean(key, false);
    }
    /**
     * commit writes synchronously and blocks until the flag is on disk.
     */
    public void saveSubscribeItemValueToPref(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(key, value).commit();
    }

    public static final String DEVICE_ID="899ABEC6DA55F3824DEA401D5FBA9793";

    // timer
    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Pause length in seconds. Both the starting milliseconds and the progress divisor are derived
     * from it.
     */
    private int duration;

    private TTSManager ttsManager = null;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        /////////////////////////////////////

        // get the data
        ejercicio0Name = getResources().getString(R.string.barra_m2_2);
        // The exercise name is used for the title, the info screen and the spoken announcement.
        // ejercicio0Name is spoken only when stepping back to the previous exercise.
        ejercicioName = getResources().getString(R.string.man_m9_3);
        ejercicioDesc = getResources().getString(R.string.Desc_man_m9_3);
        ejercicioGif = "man_m9_3.gif";
        ejercicioVideo = "zvabFPcYVcs";

        // toolbar
        TextView titulo_txt = (TextView) findViewById( R.id.titulo);
        titulo_txt.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // The GIF is read whole from assets into a byte array. If opening it fails, the exception
        // is swallowed and the view stays without animation while the countdown goes on.
        try {
            byte[] bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejer13 = (ImageView) findViewById(R.id.ejer13);
        ejer13.setImageResource(R.drawable.ic_ejercicios);
        ejer13.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView imageView = (ImageView) findViewById( R.id.image);
        imageView.setImageResource(R.drawable.clases_b_09);

        // abrir la info del ejercicio
        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        LinearLayout info = (LinearLayout) findViewById(R.id.info);

        info.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // Setting isPaused does not stop the timer at once; the next tick within 100 ms
                // sees the flag and cancels it. Because the flag is set before the activity stops,
                // onStop does not schedule a resume, so the pause persists after returning from
                // the detail screen.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent i = new Intent(Pause_13.this, DetailActCls.class);

                i.putExtra("titulo", titulo);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);

            }
        });


        // banner
        {
            mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

            // any active subscription hides the ads
            if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                    || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                    || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                mBottomBanner.setVisibility(View.GONE);

            } else {
                // Only users with none of the three subscription flags reach the ad request.
                setUpBottomBanner();
            }
        }

        /////////////////////////////////////

        // timer

        final TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The string always parses to 60, so the pause lasts 60000 ms.
        duration = Integer.parseInt("60");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated half a turn, so the draining bar is drawn mirrored.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        //voz
        ttsManager = new TTSManager();
        // Created before the timer starts, so onFinish and the buttons can queue speech.
        ttsManager.init(this);

        /////////////////////////////////

        long timerLong = duration*1000;

        // dialogo
        ImageView dialogo = (ImageView) findViewById(R.id.buttonInfoClases);
        dialogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // The instance is not kept. The countdown stays halted after this until continuar
                // is pressed.
                DialogInfoClase9Entreno6 dialogoinfo = new DialogInfoClase9Entreno6(Pause_13.this);

            }
        });

        // Initialize CountDownTimer with the pause duration, ticking every 100 ms
        countDownTimer = new CountDownTimer(timerLong, 100) {

            public void onTick(long millisUntilFinished) {
                if (!isPaused && !isCanceled ) {
                    // Update TextView and ProgressBar
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Progress is the remaining time in hundredths of the pause.
                    // millisUntilFinished / (duration*10) with duration 60 divides by 600, so
                    // 60000 ms gives 100, 30000 ms gives 50 and 599 ms gives 0. The text shows
                    // whole seconds rounded down, so 59999 ms appears as 59.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished; // Store remaining time
                } else {
                    // If paused or canceled, cancel the timer
                    cancel();
                }
            }

            // Like a countdown resumed through continuar, this one follows the "pito" and
            // "voz" settings when it ends.
            public void onFinish() {
                // play sound and speak the next exercise
                if (sharedPref.getBoolean("pito", true)) {
                    // Both the whistle and the voice default to on when their keys are absent.
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String contar = ejercicioName;
                    ttsManager.initQueue(contar);
                }

                // Reset progress bar
                progressBar.setProgress(0);

                // hide current activity
                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                // finishAffinity closes this activity and every activity below it in the same
                // task. The next exercise screen therefore starts without a back stack, unlike
                // left and right, which only finish this one.
                startActivity(intent);
                // disable animation
                Pause_13.this.overridePendingTransition(0,0);
                // finish all activity in this task stack
                finishAffinity();
            }
        }.start(); // Start the countdown timer


        ///////////////////////////

        // dialogo 1
        ImageView buttonDialogoBack = (ImageView) findViewById(R.id.buttonClose);
        buttonDialogoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Create an instance of DialogCerrarRutina and show the dialog
                DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_13.this);
                // Closing asks for confirmation and pauses the countdown. Dismissing the dialog
                // leaves the countdown halted.
                gifImageView.stopAnimation();
                isPaused = true;


            }
        });

        ImageView compartir = (ImageView) findViewById(R.id.buttonShare);
        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Opens a chooser to send plain text; the countdown pauses first and stays paused
                // afterwards.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                String shareSub = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                share.putExtra(Intent.EXTRA_TEXT, shareSub);
                startActivity(Intent.createChooser(share, "Share with"));

            }
        });

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // hablar dogo y contando
                {
                    // The resume cue is spoken on every resume, including the automatic one
                    // triggered from onStart.
                    if (sharedPref.getBoolean("voz", true)) {
                        String sn = getResources().getString(R.string.sn_weiter);
                        ttsManager.initQueue(sn);
                    }
                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Create a new instance of CountDownTimer with the remaining time
                if (countDownTimer != null) {
                    // Cancelling the old timer first keeps two timers from ticking together and
                    // both reaching onFinish.
                    countDownTimer.cancel();
                }
                // Restarts from the last stored remaining time, so a pause at 42300 ms resumes
                // from 42300 ms. The progress formula still divides by the full duration, so the
                // bar continues from where it stopped, at 70.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if(!isPaused && !isCanceled) {
                            // Update TextView and ProgressBar
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration*10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished; // Store remaining time
                        } else {
                            cancel(); // If paused or canceled, cancel the timer
                        }
                    }

                    // Repeats the first timer's onFinish, so any change to one ending has to be
                    // copied to the other.
                    public void onFinish() {
                        // speak the next exercise
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String contar = ejercicioName;
                            ttsManager.initQueue(contar);
                        }

                        // Reset progress bar
                        progressBar.setProgress(0);

                        // hide current activity
                        Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                        startActivity(intent);
                        // disable animation
                        Pause_13.this.overridePendingTransition(0,0);
                        // finish all activity in this task stack
                        finishAffinity();
                    }

                }.start(); // Start the new countdown timer
            }

        });

        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Unlike continuar, pausing does not cancel the timer directly; the flag halts it
                // at the next tick.
                gifImageView.stopAnimation();
                isPaused = true;

                // hablar dogo y contando
                {
                    if (sharedPref.getBoolean("voz", true)) {
                        String sn = getResources().getString(R.string.sn_pause);
                        ttsManager.initQueue(sn);
                    }
                }

            }
        });

        // cambiar
        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sets isCanceled as well as isPaused, so the pending tick cancels the timer and
                // the onStop that follows finish does not mark a resume.
                isPaused = true;
                isCanceled = true;

                // hablar el ejercicio
                if (sharedPref.getBoolean("voz", true)) {
                    String contar = ejercicio0Name;
                    ttsManager.initQueue(contar);
                }

                // hide current activity
                Intent intent = new Intent(Pause_13.this, MainActivity12.class);
                // finish only closes this activity and leaves earlier ones in the back stack.
                startActivity(intent);
                // disable animation
                Pause_13.this.overridePendingTransition(0,0);
                // finish this activity
                finish();
            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isPaused = true;
                isCanceled = true;

                // hablar el ejercicio
                if (sharedPref.getBoolean("voz", true)) {
                    // Going forward announces the same name that is spoken when the countdown ends
                    // on its own.
                    String contar = ejercicioName;
                    ttsManager.initQueue(contar);
                }

                // hide current activity
                Intent intent = new Intent(Pause_13.this, MainActivity13.class);
                startActivity(intent);
                // disable animation
                Pause_13.this.overridePendingTransition(0,0);
                // finish this activity
                finish();
            }
        });

        /////////////////////////////////////




    }


    @Override
    protected void onStart() {
        super.onStart();
        // The animation restarts here, and a countdown onStop paused resumes. One the user paused
        // stays paused when the activity comes back to the foreground.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the continuar click handler. It rebuilds the timer from
            // timeRemaining and speaks the resume cue when voz is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is still running is paused here. One already paused by the user,
        // or canceled, is left alone, so it is not resumed on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // The timer is cancelled directly here instead of waiting for the next tick to see the
            // flag.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {

        // Create an instance of DialogCerrarRutina and show the dialog
        DialogCerrarRutina dialogCerrarRutina = new DialogCerrarRutina(Pause_13.this);
        gifImageView.stopAnimation();
        isPaused = true;


    }

    /**
     * Builds, wires and shows its dialog in the constructor, so creating an instance is all a
     * caller does, and no reference is kept.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(final Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Because the dialog is cancelable, back or a tap outside dismisses it like the close
            // and continue buttons. None of these resumes the countdown.
            dialog.setCancelable(true);
            // The transparent window background lets the layout's own shape show.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            final ImageView buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {

                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {

                    // Marks the countdown canceled before finishing, so pending ticks stop and
                    // onStop does not schedule a resume. It then opens Clase9ActivityEntreno6.
                    isCanceled = true;

                    finish();

                    startActivity(new Intent(getApplicationContext(), Clase9ActivityEntreno6.class));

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

    /////////////////////////////////////

    private void setUpBottomBanner() {
        String deviceId = DEVICE_ID;
        // Builds one ad request for the banner. The listener attached afterwards has empty
        // callbacks, so load and close events change nothing here.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(deviceId).build();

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

//////////////////////////////////////////

    @Override
    public void onResume() {
        super.onResume();
        // Forwards the activity's lifecycle to the banner so it pauses, resumes and is destroyed
        // with the activity. A banner hidden for subscribers still receives these calls.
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
