/*
 * Runs a one-minute rest countdown before a workout exercise, showing that exercise's name,
 * animated GIF and a shrinking progress bar, then opening MainActivity15 when the countdown ends.
 * The countdown can be paused and resumed: pausing only sets a flag that the next 100 ms tick
 * sees, and resuming builds a fresh timer from the last ticked remaining time. Arrow buttons leave
 * early for MainActivity14 or MainActivity15, the close button and back key open a confirmation
 * dialog, and an info row opens DetailActCls. Subscription flags in a private preference file
 * decide whether the ad banner loads, while the default preferences switch the whistle and spoken
 * cues.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_5.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_5.Clase8ActivityEntreno5;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_5.DialogInfoClases8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_5.workouts.MainActivity14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases8.Entreno_5.workouts.MainActivity15;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_15 extends AppCompatActivity {
    /**
     * Name of the private preference file holding subscription flags, separate from the default
     * preferences that hold the sound and voice switches.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Opens PREF_FILE with mode 0, the private mode, so only this app reads it.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }
    /**
     * Returns false for any key never saved, so an unknown subscription counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String item) {
        return getPreferenceObject().getBoolean(item, false);
    }
    /**
     * commit writes synchronously and blocks until the value is stored.
     */
    public void saveSubscribeItemValueToPref(String item, boolean value) {
        getPreferenceEditObject().putBoolean(item, value).commit();
    }

    /**
     * Created and initialised in onCreate; every spoken cue passes through it, so it must exist
     * before the timer's first onFinish or any button click.
     */
    private TTSManager ttsManager = null;
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;
    private GifImageView gifImageView;
    private AdView mBottomBanner;

    private ProgressBar progressBar;
    private TextView textView;
    private SharedPreferences sharedPref;
    /**
     * Countdown length in seconds; it is also the base of the divisor in the progress value.
     */
    private int duration;
    /**
     * Set by every button that halts the countdown; the running timer only notices it on its next
     * tick and cancels itself then.
     */
    private boolean isPaused = false;
    /**
     * Marks that the screen is being left for good, so a pending tick cancels the timer and onStop
     * does not schedule a resume.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the last live tick; the resume handler starts its new timer from this
     * value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart can restart it.
     */
    private boolean resumeOnStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider);

        // ejercicio0Name is what the left arrow speaks; ejercicioName is the title, the text sent
        // to DetailActCls, and what the timer end and the right arrow speak.
        ejercicio0Name = getResources().getString(R.string.barra_m8_12);

        ejercicioName = getResources().getString(R.string.barra_m8_12);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m8_12);
        // Asset file name for the animation, and an id passed on as the video extra to
        // DetailActCls.
        ejercicioGif = "barra_m8_12.gif";
        ejercicioVideo = "vxIsSxTHJj0";

        TextView titulo = (TextView)findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        InputStream inputStream2 = null;
        // The whole GIF is read into memory and handed to the view as bytes; if the asset cannot
        // be opened, the IOException is dropped and the view stays without animation.
        try {
            inputStream2 = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream2);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        // SRC_IN keeps only the icon's shape and fills it with the red color resource.
        ImageView ejer = (ImageView) findViewById(R.id.ejer15);
        ejer.setImageResource(R.drawable.ic_ejercicios);
        ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN );

        ImageView image = (ImageView)findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_06);



        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        // Tapping the info row pauses the countdown and the animation, then passes the four
        // exercise values to DetailActCls as extras; the countdown resumes only through the
        // continue button.
        LinearLayout informacion = (LinearLayout)findViewById(R.id.info);
        informacion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent i = new Intent(Pause_15.this, DetailActCls.class);
                i.putExtra("titulo", titulo2);
                i.putExtra("desc", desc);
                i.putExtra("gif", gif);
                i.putExtra("video", video);
                startActivity(i);
            }
        });

        //BANNER
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // If any one of the three subscription flags is true, the banner is hidden; an ad is
        // requested only when all three are false.
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }else{
            setUpBottomBanner();
        }




        final String preparate = getResources().getString(R.string.preparate);
        TextView textpausa = (TextView) findViewById(R.id.textPausa);
        textpausa.setText(preparate);

        // Default preferences, read for the whistle key pito and the voice key voz, both treated
        // as on when missing.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        String cuenta = "60";

        // Fixed at 60 seconds, parsed from a string.
        duration = Integer.parseInt(cuenta);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotated half a turn so the bar empties from the opposite side as its value drops.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(Pause_15.this);
        // 60 × 1000 = 60000 ms for the first timer.
        long millis = duration*1000;

        // The dialog is shown from its constructor; pausing first keeps the countdown frozen while
        // it is open.
        final ImageView info = (ImageView) findViewById(R.id.buttonInfoClases);
        info.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                DialogInfoClases8 dialogo1 = new DialogInfoClases8(Pause_15.this);
            }
        });

        // Ticks every 100 ms; when the screen is paused or canceled, the next tick cancels the
        // timer without touching timeRemaining, which is how pausing keeps the time left.
        countDownTimer = new CountDownTimer(millis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    cancel();
                } else {
                    // Integer division shows whole seconds: 59999 ms displays as 59.
                    textView.setText("" + millisUntilFinished / 1000);
                    // millisUntilFinished divided by duration × 10 gives the percent remaining:
                    // with 60 s, 60000 / 600 = 100 at the start and 30000 / 600 = 50 halfway.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                }
            }

            @Override
            public void onFinish() {
                // The whistle and voice default to on when their preferences have never been set.
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if (sharedPref.getBoolean("voz", true)) {
                    final String ejercicioSig = ejercicioName;
                    ttsManager.initQueue(ejercicioSig);
                }
                progressBar.setProgress(0);

                Intent ir = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(ir);
                overridePendingTransition(0, 0);
                // finishAffinity closes this activity and those below it in the task that share
                // its affinity, unlike the arrows, which close only this one.
                finishAffinity();
            }
        };
        countDownTimer.start();

        // The close icon pauses just like the back key; the dialog itself never resumes the timer.
        ImageView cerrar = (ImageView) findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogCerrarRutina dialogo1 = new DialogCerrarRutina();
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        // Sharing pauses the countdown, and it stays paused after returning from the chooser until
        // continue is pressed.
        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gifImageView.stopAnimation();
                isPaused = true;

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });


        // Resume cancels the old timer first so that two timers never tick together, then starts a
        // new one from timeRemaining with the same tick and finish behaviour as the first.
        ImageView continuar = (ImageView)findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sharedPref.getBoolean("voz", true)) {
                    final String ejercicioSig = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(ejercicioSig);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled =false;
                // For example, pausing at 42300 ms leaves timeRemaining near that value, and the
                // new timer runs those milliseconds down; the progress formula still divides by
                // the full duration, so the bar continues from about 42300 / 600 = 70.
                long millis = timeRemaining;

                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = new CountDownTimer(millis, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            textView.setText("" + millisUntilFinished / 1000);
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
                            final String ejercicioSig = ejercicioName;
                            ttsManager.initQueue(ejercicioSig);
                        }
                        progressBar.setProgress(0);
                        Intent ir = new Intent(Pause_15.this, MainActivity15.class);
                        startActivity(ir);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                };
                countDownTimer.start();
            }
        });

        // Pause only sets the flag; the running timer cancels itself on its next tick, up to 100
        // ms later.
        ImageView pausa = (ImageView) findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String ejercicioSig = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(ejercicioSig);
                }
            }
        });

        //EJERCICIO ANTERIOR ---------------------- izquierda --------- iniciar ejercicio
        ImageView izquierda = (ImageView) findViewById(R.id.left);
        // Both flags are set so that the still-running timer cancels on its next tick and onStop
        // does not mark a resume while the activity finishes.
        izquierda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled =true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String ejercicioSig = ejercicio0Name;
                    ttsManager.initQueue(ejercicioSig);
                }
                Intent ir = new Intent(Pause_15.this, MainActivity14.class);
                startActivity(ir);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        //EJERCICIO SIGUIENTE ---------------------- Derecha --------- iniciar ejercicio
        ImageView derecha = (ImageView) findViewById(R.id.right);
        // Skips the rest of the countdown and opens MainActivity15 directly, the same target as
        // the timer's end.
        derecha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                isCanceled =true;
                if (sharedPref.getBoolean("voz", true)) {
                    final String ejercicioSig = ejercicioName;
                    ttsManager.initQueue(ejercicioSig);
                }
                Intent ir = new Intent(Pause_15.this, MainActivity15.class);
                startActivity(ir);
                overridePendingTransition(0, 0);
                finish();
            }
        });


    }

    /**
     * Runs on first start and on every return; the GIF restarts each time, and a countdown
     * interrupted by onStop resumes through a click on the continue button, which also speaks its
     * resume phrase when voice is on.
     */
    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a live countdown is interrupted; one already paused or canceled stays that way and
        // is not resumed on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    /**
     * Back does not leave directly: it pauses the countdown and asks for confirmation in
     * DialogCerrarRutina.
     */
    @Override
    public void onBackPressed() {
        DialogCerrarRutina dialogo1 = new DialogCerrarRutina();
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the exit confirmation in its constructor, so creating an instance is
     * enough; the close icon and the Continuar button only dismiss it and leave the countdown
     * paused.
     */
    private class DialogCerrarRutina{
        private DialogCerrarRutina(){
            final Dialog dialogo1 = new Dialog(Pause_15.this);
            dialogo1.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Cancelable, so tapping outside it or pressing back also dismisses it without
            // leaving.
            dialogo1.setCancelable(true);
            dialogo1.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialogo1.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView cerrar = (ImageView)dialogo1.findViewById(R.id.buttonCerrar);
            Button salir = (Button)dialogo1.findViewById(R.id.buttonSalir);
            Button continuar = (Button)dialogo1.findViewById(R.id.buttonContinuar);

            cerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                dialogo1.dismiss();
                }
            });

            // Exiting marks the screen canceled so onStop leaves the timer stopped, then returns
            // to Clase8ActivityEntreno5.
            salir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase8ActivityEntreno5.class));
                }
            });

            continuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                dialogo1.dismiss();
                }
            });
            dialogo1.show();
        }
    }

    /**
     * Builds one ad request tagged with DEVICE_ID as a test device and loads it into the banner;
     * the listener's callbacks do nothing.
     */
    private void setUpBottomBanner() {
        AdRequest bottomRequest = new AdRequest.Builder()
                .addTestDevice(DEVICE_ID)
                .build();
        mBottomBanner.loadAd(bottomRequest);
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
     * Banner pause, resume and destroy follow the activity's lifecycle; the null checks cover a
     * layout that lacks the banner view.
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

    /**
     * Test-device id attached to each ad request built in setUpBottomBanner.
     */
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

}
