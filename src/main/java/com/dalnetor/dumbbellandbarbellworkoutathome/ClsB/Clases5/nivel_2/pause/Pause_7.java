/*
 * Runs a timed rest screen: a 95-second countdown that shows the next exercise's name and looping
 * GIF, counts down on a text view and a flipped progress bar, then whistles, speaks the exercise
 * name and opens MainActivity7. Two flags, isPaused and isCanceled, are shared by every button,
 * lifecycle method and timer; a running timer checks them on each tick and cancels itself when
 * either is set, saving the remaining milliseconds in timeRemaining. The continue button rebuilds
 * a fresh timer from that saved value, and onStop/onStart use resumeOnStart to pause and later
 * resume through that same button. A bottom ad banner is loaded only when no subscription flag is
 * stored in the MyPrfDB preferences.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_2.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_2.Clase5ActivityNivel_2;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_2.DialogInfoSuperSet;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_2.workouts.MainActivity6;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases5.nivel_2.workouts.MainActivity7;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class Pause_7 extends AppCompatActivity {

    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";


    /**
     * Goes from full to empty as the countdown runs; it is rotated 180 degrees in onCreate so it
     * drains from the other side.
     */
    private ProgressBar progressBar;
    private TextView textView;
    /**
     * Length of the countdown in seconds; it is also the divisor base that turns remaining
     * milliseconds into a progress value.
     */
    private int duration;
    /**
     * Default app preferences, read for the "pito" (whistle) and "voz" (speech) switches, each
     * treated as on when unset.
     */
    private SharedPreferences sharedPref;

    /**
     * Spoken when this pause ends or the right arrow is used, and shown as the screen title.
     */
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    /**
     * Spoken only by the left arrow, which goes back to MainActivity6.
     */
    String ejercicio0Name;

    private TTSManager ttsManager = null;

    public static final String PREF_FILE= "MyPrfDB";
    private AdView mBottomBanner;

    // here we are getting the shared preference file used for subscription state
    private SharedPreferences getPreferenceObject() {

        // Mode 0 is Context.MODE_PRIVATE; this file is separate from the default preferences held
        // in sharedPref.
        return getApplicationContext().getSharedPreferences(Pause_7.PREF_FILE, 0);
    }

    // following function returns object to edit the value in shared preference
    private SharedPreferences.Editor getPreferenceEditObject()
    {

        SharedPreferences pref = getApplicationContext().getSharedPreferences(Pause_7.PREF_FILE, 0);
        return pref.edit();

    }

    // following function retrieves the previously stored value from Shared preference
    public boolean getSubscribeItemValueFromPref(String type)
    {
        // default value is false...
        return  this.getPreferenceObject().getBoolean(type, false);
    }

    // following function can be used to save value to shared preference
    public void saveSubscribeItemValueToPref(String type, boolean value)
    {
        // commit() writes synchronously and returns a success flag, which is ignored here.
        this.getPreferenceEditObject().putBoolean(type, value).commit();



}

    private GifImageView gifImageView;


    /**
     * Set by every control that stops the countdown; the next tick of the running timer sees it
     * and cancels that timer.
     */
    private boolean isPaused = false;
    /**
     * Set only when the screen is being left (arrows or the exit button in the close dialog), so
     * onStop does not schedule a resume.
     */
    private boolean isCanceled = false;
    /**
     * Last millisecondsUntilFinished seen by a tick; the continue button starts its new timer from
     * this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when the countdown was running, so onStart resumes it exactly once.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_superset);

        ejercicio0Name = this.getResources().getString(R.string.barra_m8_4);
        ejercicioName = this.getResources().getString(R.string.man_m8_9);
        ejercicioDesc = this.getResources().getString(R.string.Desc_man_m8_9);
        ejercicioGif = "man_m8_9.gif";
        ejercicioVideo = "UdscXvRghac";

        TextView ejercicioText = findViewById(R.id.titulo);
        ejercicioText.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        byte[] bytes;
        try {
            // If the asset can't be read, the IOException is swallowed and the screen continues
            // without the animation.
            bytes = IOUtils.toByteArray(getAssets().open(ejercicioGif));
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        }catch (IOException e1) {
    }

        ImageView ejer7 = findViewById(R.id.ejer7);
        ejer7.setImageResource(R.drawable.ic_ejercicios);
        ejer7.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        ImageView image = findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_05);

        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout info = findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Opening the detail screen pauses the countdown; returning does not resume it
                // until the continue button is pressed.
                isPaused = true;
                Intent intentClase = new Intent(Pause_7.this, DetailActCls.class);
                intentClase.putExtra("titulo",titulo);
                intentClase.putExtra("desc",desc);
                intentClase.putExtra("gif",gif);
                intentClase.putExtra("video",video);
                startActivity(intentClase);
            }
        });

        //comprobacion si ya ha comprado algún item
        mBottomBanner = findViewById(R.id.av_bottom_banner);
        // Any one of the three stored subscription flags hides the banner; with none set, the ad
        // is requested.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);
        }else {
            setUpBottomBanner();
        }

        TextView timerText = findViewById(R.id.textPausa);
        timerText.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The parsed 95 becomes the pause length in seconds.
        int title = Integer.parseInt("95");
        duration = title;


        progressBar = findViewById(R.id.progressBar);
        progressBar.setRotation(180f);

        textView = findViewById(R.id.timer);

        //construimos el objeto TTSManager
        ttsManager = new TTSManager();
        //inicializamos
        ttsManager.init(this);


        // Milliseconds: 95 * 1000 = 95000.
        long millisInFuture = duration * 1000;

        ImageView buttonInfoClases = findViewById(R.id.buttonInfoClases);
        buttonInfoClases.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Only the constructor is called with this activity; the timer stays paused after
                // it.
                DialogInfoSuperSet dialog = new DialogInfoSuperSet(Pause_7.this);


            }
        });

        // Ticks every 100 ms; keeping the timer in a field lets the continue button and onStop
        // cancel it.
        countDownTimer = new CountDownTimer(millisInFuture, 100) {

            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    // Cancelling from inside the tick stops this timer without running onFinish,
                    // so a paused or left screen does not jump ahead to MainActivity7.
                    cancel();
                } else {

                    // Integer division truncates, so the text shows whole seconds; 94 950 ms reads
                    // as 94.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Remaining ms divided by duration*10 gives a 0 to 100 value; with duration 95
                    // the divisor is 950, so 95 000 ms gives 100 and 47 500 ms gives 50.
                    int percent = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(percent);
                    timeRemaining = millisUntilFinished;
                }
            }

            public void onFinish() {

                if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());

                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = ejercicioName;
                    ttsManager.initQueue(textToSpeak);
                }
                progressBar.setProgress(0);

                Intent intentJ = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intentJ);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen and the activities below it in the task, so
                // MainActivity7 is left without earlier workout screens behind it.
                finishAffinity();
            }
        }.start();

        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_7.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });

        // Share
        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(sharingIntent, "Share with"));
            }
        });

        // Continuar
        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The resume cue is spoken before the timer restarts, only when speech is enabled.
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(textToSpeak);
                }
                gifImageView.startAnimation();
                isPaused = false;
                // Clearing both flags lets the new timer's ticks run; the close dialog's continue
                // button only dismisses the dialog and leaves these flags set.
                isCanceled = false;

                long millisInFuture = timeRemaining;

                if (countDownTimer != null) {
                    // The old timer is cancelled before it is replaced so two timers never update
                    // the same views.
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but counted from timeRemaining;
                // the percent still uses the full duration, so resuming at 30 000 ms shows 31.
                countDownTimer = new CountDownTimer(millisInFuture, 100) {

                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {

                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int percent = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(percent);
                            timeRemaining = millisUntilFinished;
                        }
                    }

                    public void onFinish() {

                        // TTS
                        if (sharedPref.getBoolean("pito", true)) SoundPool.playWhistle(getApplicationContext());
                        if (sharedPref.getBoolean("voz", true)) {
                            String textToSpeak = ejercicioName;
                            ttsManager.initQueue(textToSpeak);
                        }

                        progressBar.setProgress(0);


                        Intent intentJ = new Intent(Pause_7.this, MainActivity7.class);
                        startActivity(intentJ);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });

        // Pausa
        ImageView playPause = findViewById(R.id.pausa);
        playPause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // The running timer stops on its next tick, within about 100 ms, and timeRemaining
                // keeps its last value for the continue button.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textToSpeak);
                }
            }
        });


        //Botón Izquierda
        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // Setting isCanceled as well keeps onStop from arming a resume while this screen
                // is finishing.
                isCanceled = true;

                //TTS
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = ejercicio0Name;
                    ttsManager.initQueue(textToSpeak);
                }

                Intent intentJ = new Intent(Pause_7.this, MainActivity6.class);
                startActivity(intentJ);
                overridePendingTransition(0, 0);
                // Unlike the timer's finish, this uses finish(), so only this screen is closed.
                finish();
            }
        });

        //Botón Derecha
        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                // Same cancel handling as the left arrow, but it skips the rest and goes straight
                // to the exercise that the countdown would open.
                isCanceled = true;

                //TTS
                if (sharedPref.getBoolean("voz", true)) {
                    String textToSpeak = ejercicioName;
                    ttsManager.initQueue(textToSpeak);
                }

                Intent intentJ = new Intent(Pause_7.this, MainActivity7.class);
                startActivity(intentJ);
                overridePendingTransition(0, 0);
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every return to the foreground, including the first start after
        // onCreate.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler, so resuming also speaks its cue and builds a
            // new timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a running countdown is paused here; one already paused by the user stays paused on
        // return, and a left screen is not resumed.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Back does not leave directly; it pauses the countdown and shows the exit confirmation
        // dialog.
        DialogCerrarRutina dialog = new DialogCerrarRutina(Pause_7.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    // Advert
    private void setUpBottomBanner() {
        AdRequest adRequest = null;
        // addTestDevice marks requests from the device with this ID as test requests.
        adRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID )
                .build();
        mBottomBanner.loadAd(adRequest);
        mBottomBanner.setAdListener(new AdListener(){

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
        // Each lifecycle callback is forwarded to the banner so it pauses, resumes and is released
        // along with the activity.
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



    /**
     * Building an instance shows the dialog immediately; callers do not keep the object.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside or pressing back closes it like the close icon,
            // leaving the countdown paused.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar;
            Button buttonSalir, buttonContinuar;

            buttonCerrar = dialog.findViewById(R.id.buttonCerrar);
            buttonSalir = dialog.findViewById(R.id.buttonSalir);
            buttonContinuar = dialog.findViewById(R.id.buttonContinuar);


            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // isCanceled is set before finishing so onStop does not schedule a resume, and
                    // Clase5ActivityNivel_2 is opened as a new screen.
                    isCanceled = true;

                    finish();

                    Intent i = new Intent(getApplicationContext(), Clase5ActivityNivel_2.class);
                    startActivity(i);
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

}
