/*
 * Runs one timed exercise screen in a workout sequence: it shows the exercise title and an
 * animated GIF from assets, then counts down 40 seconds with a numeric label and a progress bar.
 * Each CountDownTimer tick writes the time left into timeRemaining, so continue and onStart can
 * build a fresh timer from that value. The shared flags isPaused and isCanceled make a running
 * timer cancel itself on its next tick. When the count reaches zero, or the user taps right, the
 * screen optionally whistles or speaks and opens M5, while left opens M4. A bottom ad banner is
 * set up only when none of three subscription flags is stored as true.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.p;

import android.app.Dialog;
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
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.Cl18Act;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.DialogInfoClases18NoEquip;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.w.M4;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Cls18.w.M5;
import com.dalnetor.dumbbellandbarbellworkoutathome.Cls.Datos.DetailActCls;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Activity whose fields are shared between the lifecycle methods, the anonymous click listeners
 * and the timer callbacks.
 */
public class P5 extends AppCompatActivity {

    /**
     * The last four hold the current exercise's title, description, GIF asset name and video id,
     * passed on to the detail screen; ejercicio0Name is spoken when the user goes back to M4.
     */
    String ejercicioName, ejercicioGif, ejercicioDesc, ejercicioVideo, ejercicio0Name;
    private GifImageView gifImageView;

    private TTSManager ttsManager = null;
    private ProgressBar progressBar;

    /**
     * isPaused makes the running timer cancel itself on its next tick; isCanceled marks that the
     * screen is being left, so onStop won't schedule a resume.
     */
    private boolean isPaused = false;
    private boolean isCanceled = false;

    /**
     * Milliseconds left at the last tick that was accepted; continue uses it as the length of the
     * replacement timer.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when the timer was running, so onStart can restart it by simulating a tap
     * on continuar.
     */
    private boolean resumeOnStart = false;
    /**
     * Whole seconds of the exercise; besides the start length it also scales the progress value in
     * every tick.
     */
    private int duration;
    private SharedPreferences sharedPref;
    private TextView textView;

    private AdView mBottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio);

        ejercicio0Name = getResources().getString(R.string.z79);
        ejercicioName = getResources().getString(R.string.z81);
        ejercicioDesc = getResources().getString(R.string.Desc_z81);
        ejercicioGif = "z81.gif";
        ejercicioVideo = "RGWa4Ae7KJc";


        final TextView titulo = (TextView) findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = (GifImageView)findViewById(R.id.gifImageView);

        // The whole GIF is read into a byte array and handed to the view; if the asset can't be
        // opened the view simply shows no animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();

        } catch (IOException ex) {
        }


        // The ejer5 indicator is tinted with colorRojo; SRC_IN keeps the icon's shape but replaces
        // its pixels with that color.
        final ImageView ejer = (ImageView) findViewById(R.id.ejer5);
            ejer.setImageResource(R.drawable.ic_ejercicios);
            ejer.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);

        final ImageView images = (ImageView) findViewById(R.id.image);
        images.setImageResource(R.drawable.clases_18);

        // Final copies so the anonymous info listener can capture them.
        final String titleAvis = ejercicioName;
        final String imageAvis = ejercicioDesc;
        final String txt_gif =ejercicioGif;
        final String video =ejercicioVideo;

        final LinearLayout rl = (LinearLayout) findViewById(R.id.info);
        rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping the animation and setting isPaused halts the countdown at its next
                // tick; only the continue button restarts it.
                gifImageView.stopAnimation();
                isPaused = true;

                Intent intent = new Intent(P5.this, DetailActCls.class);
                intent.putExtra("titulo", titleAvis);
                intent.putExtra("desc", imageAvis);
                intent.putExtra("gif", txt_gif);
                intent.putExtra("video", video);

                startActivity(intent);
            }
        });


        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);
        // Any active subscription hides the banner
        if(getSubscribeItemValueFromPref(SubsActivity.monthlyId)
                || getSubscribeItemValueFromPref(SubsActivity.biyearlyId)
                || getSubscribeItemValueFromPref(SubsActivity.yearlyId)){
            mBottomBanner.setVisibility(View.GONE);
        }else{
            setUpBottomBanner();
        }



        TextView textPausa = findViewById(R.id.textPausa);

        textPausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Parsed from a string, so "40" gives duration 40 and a 40000 ms countdown.
        String durations = "40"; // Duración del ejercicio en segundos
        duration = Integer.parseInt(durations);


        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // A 180 degree rotation flips the bar so it is drawn from the opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);


        long milisegundos = duration * 1000;

        ImageView clases = findViewById(R.id.buttonInfoClases);
        clases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // The info dialog only pauses the exercise; the user resumes it with continuar.
                new DialogInfoClases18NoEquip(P5.this); //invocamos el método mostrar dialogo
            }
        });



        // Ticks every 100 ms; the progress value is the time left as a share of the full duration,
        // e.g. 20000 ms left / (40 * 10) = 50 and 40000 ms gives 100.
        countDownTimer = new CountDownTimer(milisegundos, 100) {
            public void onTick(long millisUntilFinished) {
                // Update the progress bar
                if (!isPaused && !isCanceled) {

                    // Integer division truncates, so 39999 ms shows as 39.
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    int progress_pos = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress_pos);
                    timeRemaining = millisUntilFinished;
                } else {
                    // The timer stops itself once a flag is set, and timeRemaining keeps the value
                    // from the last accepted tick.
                    cancel();
                }

            }

            @Override
            public void onFinish() {
                // Both "pito" and "voz" default to true when the preference was never saved.
                if(sharedPref.getBoolean("pito", true)) {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                progressBar.setProgress(0);

                Intent intent = new Intent(P5.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                // finishAffinity closes this screen along with the activities below it in the same
                // affinity, so back from M5 doesn't return here.
                finishAffinity();

            }
        }.start();


        ImageView buttonClose = findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Close only shows the confirmation dialog; the exercise stays paused until the
                // user chooses.
                new DialogCerrarRutina();
                gifImageView.stopAnimation();
                isPaused = true;

            }
        });


        ImageView buttonShare = findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                gifImageView.stopAnimation();
                isPaused = true;

                // Plain-text share sent through the system chooser; the exercise is paused first.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);

                String Url = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";

                sendIntent.putExtra(Intent.EXTRA_TEXT, Url);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share with"));

            }
        });

        ImageView continuar = findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {



                // Resumes by replacing the timer: the flags are cleared before the new timer
                // starts, otherwise its first tick would cancel it at once.
                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(text);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                long tim = timeRemaining;
                if (countDownTimer != null) {
                    // The old timer is cancelled first so two timers never tick at the same time
                    // and both write timeRemaining.
                    countDownTimer.cancel();
                }
                // Same callbacks as the first timer; the progress divisor still uses the full
                // duration, so the bar continues from where it stopped.
                countDownTimer = new CountDownTimer(tim, 100) {
                    public void onTick(long millisUntilFinished) {
                        // Update the progress bar
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress_pos = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress_pos);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }

                    }
                    @Override
                    public void onFinish() {
                        if(sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if(sharedPref.getBoolean("voz", true)) {
                            String text = ejercicioName;
                            ttsManager.initQueue(text);
                        }
                        progressBar.setProgress(0);

                        Intent intent = new Intent(P5.this, M5.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                        finishAffinity();

                    }
                }.start();
            }
        });
        ImageView pausa = findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // Pause only sets the flag; the timer notices it within one 100 ms tick.
                gifImageView.stopAnimation();
                isPaused = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String text = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(text);
                }
            }
        });

        ImageView left = findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Both flags are set so the timer cancels on its next tick and onStop doesn't mark
                // a resume.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String text = ejercicio0Name;
                    ttsManager.initQueue(text);
                }
                // Goes to the previous step with finish(), unlike onFinish, which uses
                // finishAffinity.
                Intent intent = new Intent(P5.this, M4.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });

        ImageView right = findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Skips straight to M5 without waiting for the countdown and without the whistle.
                isPaused = true;
                isCanceled = true;

                if(sharedPref.getBoolean("voz", true)) {
                    String text = ejercicioName;
                    ttsManager.initQueue(text);
                }
                Intent intent = new Intent(P5.this, M5.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();

            }
        });


    }




    @Override
    protected void onStart() {
        super.onStart();
        // The animation is restarted on every start, even if the user had paused before leaving.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // performClick runs continuar's listener, including its spoken prompt, rebuilding the
            // timer from timeRemaining.
            findViewById(R.id.continuar).performClick();
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only a timer that was running is marked for resume; one paused by the user stays paused
        // after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }


    @Override
    public void onBackPressed() {
        // Back doesn't leave directly; it pauses and asks for confirmation.
        new DialogCerrarRutina();
        gifImageView.stopAnimation();
        isPaused = true;
    }

    /**
     * Builds and shows the close-routine dialog from its constructor; callers discard the
     * instance.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina() {
            //Creación de la instancia de nuestro objeto dialog
            final Dialog dialog = new Dialog(P5.this); //<---puede ser en el contexto de una actividad o de una aplicación
            //Se selecciona acá el layout que se mostrará
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing the dialog, by cancel, cerrar or continuar, leaves isPaused true, so the
            // user must still tap continuar to resume.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_cerrar_rutina);

            final ImageView buttonCerrar = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            final Button buttonSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            final Button buttonContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // isCanceled stops the timer and keeps onStop from scheduling a resume before
                    // Cl18Act is opened.
                    isCanceled = true;

                    finish();
                    startActivity(new Intent(getApplicationContext(), Cl18Act.class));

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
     * Private preference file holding the subscription flags, separate from the default
     * preferences used for "pito" and "voz".
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0).edit();
    }

    /**
     * Returns false for any id never saved.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }

    /**
     * commit writes the flag synchronously before returning.
     */
    public void saveSubscribeItemValueToPref(String itemId, boolean value) { // Save value in shared preference (put and edit objects are used for input actions)
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }

    /**
     * Builds the ad request and loads it into the banner; the listener callbacks do nothing.
     */
    private void setUpBottomBanner() {

        // Create an ad request. Check logcat output for the hashed device ID to get test ads.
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

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        // The banner is assigned in onCreate even when hidden, so resume, pause and destroy still
        // reach it then.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    /** Called when leaving the activity */
    @Override
    public void onPause() {
        super.onPause();
        if (mBottomBanner != null) {
            mBottomBanner.pause();
        }
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBottomBanner != null) {
            mBottomBanner.destroy();
        }
    }


}
