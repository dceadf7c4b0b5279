/*
 * Runs a 60-second countdown between two workout exercises, showing the coming exercise's title,
 * looping animation and a circular progress ring, and then opening MainActivity24. One
 * CountDownTimer drives the text and ring, and the click handlers, lifecycle callbacks and timer
 * callbacks coordinate only through the shared fields isPaused, isCanceled and timeRemaining.
 * Pausing just raises a flag so that the running timer cancels itself on its next tick, and
 * continuing builds a fresh timer from the last recorded remaining time. Whistle and speech cues
 * follow the "pito" and "voz" flags in the default preferences, while the ad banner depends on
 * subscription flags kept in a separate preference file.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_20.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_20.Clase10ActivityEntreno20;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_20.DialogInfoClase9Entreno9;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_20.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases10.Entreno_20.workouts.MainActivity24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_24 extends AppCompatActivity {

    private GifImageView gifImageView;

    private AdView mBottomBanner;
    private SharedPreferences sharedPref;
    private int duration;
    private ProgressBar progressBar;
    private TextView textView;
    private TTSManager ttsManager = null;
    /**
     * Set by every pause path (pause button, info, share, close and back); onTick checks it and
     * cancels the timer instead of updating the display.
     */
    private boolean isPaused = false;
    /**
     * Set when the user leaves for another exercise or exits the routine; unlike isPaused, onStop
     * checks it so the timer is not scheduled to restart.
     */
    private boolean isCanceled = false;
    /**
     * Last millisUntilFinished seen by onTick, used as the length of the replacement timer when
     * continuing; it only changes while the timer is running unpaused.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart can resume it without overriding a
     * pause the user chose.
     */
    private boolean resumeOnStart = false;

    /**
     * Subscription flags live in this named file, apart from the default preferences that hold the
     * sound and voice settings read in onCreate.
     */
    public static final String PREF_FILE= "MyPrfDB";
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * A key that was never stored reads as false, so a fresh install counts as not subscribed and
     * shows the banner.
     */
    public boolean getSubscribeItemValueFromPref(String key){
        return getPreferenceObject().getBoolean(key, false);
    }

    public void saveSubscribeItemValueToPref(String key, boolean value){
        SharedPreferences.Editor editor = getPreferenceEditObject();
        editor.putBoolean(key, value);
        // commit writes synchronously and returns a success flag that is ignored here.
        editor.commit();
    }
    String ejercicio0Name;
    String ejercicioName;
    String ejercicioDesc;
    String ejercicioVideo;
    String ejercicioGif;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        // Both the name spoken when moving back a step and the name shown and spoken for the
        // coming exercise load the same string resource.
        ejercicio0Name = getResources().getString(R.string.barra_m2_4);
        ejercicioName = getResources().getString(R.string.barra_m2_4);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m2_4);
        ejercicioGif = "barra_m2_4.gif";

        ejercicioVideo = "lnQN-X_h2qE";

        final TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);

        // The whole asset is read into memory and handed to the view as bytes; if the file cannot
        // be opened, the title and timer still work.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {
            // Without the asset the screen continues without animation
        }

        ImageView cualEjercicio = (ImageView) findViewById(R.id.ejer24);
        cualEjercicio.setImageResource(R.drawable.ic_ejercicios);

        // SRC_IN keeps the icon's shape but replaces all its pixels with the red colour.
        cualEjercicio.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        ImageView image = (ImageView) findViewById(R.id.image);
        image.setImageResource(R.drawable.clases_b_09);


        //Infoclase
        final String titu = ejercicioName;
        final String des = ejercicioDesc;
        final String g = ejercicioGif;
        final String v = ejercicioVideo;

        // Opening the details pauses the countdown first, so it does not run out and jump to the
        // next exercise while the user reads; the detail screen gets the title, description, asset
        // name and video id as extras.
        LinearLayout info = (LinearLayout) findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(Pause_24.this, DetailActCls.class);
                intent.putExtra("titulo", titu);
                intent.putExtra("desc", des);
                intent.putExtra("gif", g);
                intent.putExtra("video", v);
                startActivity(intent);

            }
        });



        //banner
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // Any one of the three subscription flags hides the banner; only when all three are false
        // is an ad requested.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
            mBottomBanner.setVisibility(View.GONE);

        } else {
            setUpBottomBanner();
        }

        TextView textPausa = (TextView) findViewById(R.id.textPausa);
        textPausa.setText(R.string.preparate);



        // The default preferences, not PREF_FILE, hold the "pito" (whistle) and "voz" (voice)
        // switches, which both read as on when never set.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        duration = Integer.parseInt("60");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees turns it so it visibly unwinds as the progress value
        // falls.
        progressBar.setRotation(180);

        textView = (TextView) findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(Pause_24.this);

        // 60 seconds times 1000 gives 60000 ms for the first timer.
        long totalDuration = duration * 1000;

        ImageView infoClases = (ImageView) findViewById(R.id.buttonInfoClases);
        infoClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                new DialogInfoClase9Entreno9(Pause_24.this);
            }
        });


        // Ticks every 100 ms so the ring shrinks smoothly, while the label shows whole seconds.
        countDownTimer = new CountDownTimer(totalDuration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {

                if (!isPaused && isCanceled != true) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // Maps remaining time onto 0–100: the divisor is 60 * 10 = 600, so 60000 ms
                    // gives 100, 30000 ms gives 50 and 599 ms gives 0.
                    int progressValue = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progressValue);
                    // Recorded only on unpaused ticks, so after a pause this holds the time at the
                    // last tick before the pause took effect.
                    timeRemaining = millisUntilFinished; // Fetching time


                } else
                    cancel();

            }

            @Override
            public void onFinish() {
                if (sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }

                if (sharedPref.getBoolean("voz", true)) {
                    String sn= ejercicioName;
                    ttsManager.initQueue(sn);
                }

                progressBar.setProgress(0);

                // finishAffinity closes this screen and the others below it in the task, so the
                // next exercise screen is left on its own rather than stacked on earlier ones.
                Intent intent = new Intent(Pause_24.this, MainActivity24.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                finishAffinity();


            }
        }.start();


        ImageView buttonClose = (ImageView) findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The routine only ends if the user confirms in the dialog; the countdown is
                // paused meanwhile and stays paused if the dialog is closed.
                new DialogCerrarRutina(Pause_24.this);
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });




        ImageView share = (ImageView) findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;

                // Sends the app's store page as plain text through the system chooser, pausing the
                // countdown first.
                String appLink  = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, appLink);
                startActivity(Intent.createChooser(intent, "Share with"));

            }
        });


        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Resuming speaks the continue phrase when voice is on; onStart also reaches this
                // path by simulating a click.
                if (sharedPref.getBoolean("voz", true)) {

                    String sn= getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(sn);

                }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;

                // Continue the Timer with time remaining
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Starts from timeRemaining, not the full duration, so the ring continues from
                // where it stopped; the progress formula is the same as in the first timer.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && isCanceled != true) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progressValue = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progressValue);
                            timeRemaining = millisUntilFinished; // Fetching time
                        } else
                            cancel();
                    }

                    // Like the first timer's finish, this one follows the "pito" and "voz"
                    // settings.
                    public void onFinish() {

                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            String sn= ejercicioName;
                            ttsManager.initQueue(sn);
                        }

                        progressBar.setProgress(0);

                        Intent intent = new Intent(Pause_24.this, MainActivity24.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);

                        finishAffinity();

                    }
                };
                countDownTimer.start();
            }
        });



        ImageView pausar = (ImageView) findViewById(R.id.pausa);
        pausar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sets the flag; the timer itself stops on its next tick, at most about 100
                // ms later, and keeps its last remaining time for continuing.
                gifImageView.stopAnimation();
                isPaused = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String sn= getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn);

                }

            }
        });


        ImageView left = (ImageView) findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both flags are raised so the timer stops on its next tick and onStop does not
                // schedule a restart after this screen is left.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String sn= ejercicio0Name;
                    ttsManager.initQueue(sn);

                }

                Intent intent = new Intent(Pause_24.this, MainActivity23.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                finish();


            }
        });

        ImageView right = (ImageView) findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the rest of the countdown and opens the same next screen as onFinish, but
                // without the whistle, and with finish instead of finishAffinity.
                isPaused = true;
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {

                    String sn= ejercicioName;
                    ttsManager.initQueue(sn);

                }

                Intent intent = new Intent(Pause_24.this, MainActivity24.class);
                startActivity(intent);
                overridePendingTransition(0, 0);

                finish();


            }
        });


    }


    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();
        // The flag is cleared before the click so the resume happens only once per stop and start
        // cycle.
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }



    @Override
    protected void onStop() {
        super.onStop();
        // Only a timer that was actually running is stopped and marked for resuming; a screen the
        // user had already paused stays paused on return.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }




    @Override
    public void onBackPressed() {

        // Back is handled like the close button: the countdown pauses and a confirmation dialog
        // opens instead of leaving at once.
        new DialogCerrarRutina(Pause_24.this);
        gifImageView.stopAnimation();
        isPaused = true;

    }



    /**
     * A confirmation dialog that is built and shown by its constructor; the close icon and the
     * continue button only dismiss it and leave the countdown paused until the user taps continue
     * on the screen.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled stops any timer that might still be ticking from finishing and
                    // opening the next exercise after the user chose to leave.
                    isCanceled = true;
                    finish();

                    // Goes back to the routine's overview screen, started from the application
                    // context after this screen has been asked to finish.
                    startActivity(new Intent(Pause_24.this.getApplicationContext(), Clase10ActivityEntreno20.class));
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




    /**
     * Builds an ad request that lists DEVICE_ID as a test device, loads it into the bottom banner
     * and attaches a listener whose callbacks are empty.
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
     * Passed to the ad request builder as its test-device id.
     */
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    @Override
    public void onResume() {
        super.onResume();
        // The null check covers the case where the banner view was not found in the layout; the
        // banner is paused, resumed and destroyed along with the screen.
        if (mBottomBanner != null)
            mBottomBanner.resume();

    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null)
            mBottomBanner.pause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null)
            mBottomBanner.destroy();


    }



}
