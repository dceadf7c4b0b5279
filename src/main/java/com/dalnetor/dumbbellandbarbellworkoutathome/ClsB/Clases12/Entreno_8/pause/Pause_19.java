/*
 * A one-minute rest screen between two exercises of a guided workout. It shows the upcoming
 * exercise's title and looping GIF, and runs a countdown that updates a text label and a progress
 * bar. When the countdown ends, it optionally plays a whistle and speaks the exercise name, then
 * opens the next workout screen. The pause, continue, info, share, close, back, skip-left and
 * skip-right controls all coordinate through two shared flags, isPaused and isCanceled. A paused
 * countdown is resumed by building a new timer from timeRemaining. Ads appear only when the stored
 * monthly subscription flag is false.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_8.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_8.Clase12ActivityEntreno8;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_8.DialogInfoClase15;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_8.workouts.MainActivity18;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases12.Entreno_8.workouts.MainActivity19;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_19 extends AppCompatActivity {

    private android.content.SharedPreferences sharedPref;
    private TextView textView;
    private ProgressBar progressBar;
    private int duration;
    String ejercicioName;
    String ejercicio0Name;
    String ejercicioDesc;
    String ejercicioGif;
    String ejercicioVideo;

    //TTS object
    private TTSManager ttsManager = null;
    /**
     * isPaused stops the running timer on its next tick. isCanceled marks that the screen is being
     * left. Only the continue button (directly, or via onStart) clears both flags again.
     */
    private boolean isPaused=false;
    private boolean isCanceled=false;
    /**
     * The last millisUntilFinished seen by a running tick; continue uses it as the length of the
     * replacement timer.
     */
    private long timeRemaining=0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop when it interrupts a running countdown, so that onStart resumes it
     * automatically.
     */
    private boolean resumeOnStart = false;

    private AdView mBottomBanner;
    /**
     * A private preferences file, separate from the default preferences, that holds one boolean
     * per subscription id.
     */
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";

    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();
    }

    /**
     * An id that has never been stored reads as false, which counts as not subscribed.
     */
    public boolean getSubscribeItemValueFromPref(String itemId) {
        return getPreferenceObject().getBoolean(itemId, false);
    }

    public void saveSubscribeItemValueToPref(String itemId, boolean value) {
        // commit() writes synchronously, so the flag is on disk before this call returns.
        getPreferenceEditObject().putBoolean(itemId, value).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);


        // ejercicio0Name is spoken when stepping back to the previous screen; ejercicioName is
        // spoken when moving on, both by the skip-right button and when the countdown ends.
        ejercicio0Name=getResources().getString(R.string.barra_m3_17);
        ejercicioName=getResources().getString(R.string.man_m3_21);
        ejercicioDesc=getResources().getString(R.string.Desc_man_m3_21);
        // The asset name is used both to load the GIF here and as an extra for the detail screen.
        ejercicioGif="man_m3_21.gif";
        ejercicioVideo="v7aAWNSzuS8";

        TextView titulo= findViewById(R.id.titulo);
        titulo.setText(ejercicioName);

        gifImageView = findViewById(R.id.gifImageView);
        InputStream inputStream = null;
        // If the asset cannot be read, the exception is swallowed and the view simply shows no
        // animation.
        try {
            inputStream = getAssets().open(ejercicioGif);
            byte[] gifBytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(gifBytes);
            gifImageView.startAnimation();
        } catch (IOException ignored) {
        }

        ImageView ejer1=findViewById(R.id.ejer19);
        ejer1.setImageResource(R.drawable.ic_ejercicios);
        ejer1.setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.colorRojo), PorterDuff.Mode.SRC_IN);


        ImageView imgs=findViewById(R.id.image);
        imgs.setImageResource(R.drawable.clases_b_15);

        // These final locals are the values the info click listener puts into the detail intent.
        final String titulo2 = ejercicioName;
        final String desc2 = ejercicioDesc;
        final String gif2 = ejercicioGif;
        final String video2 = ejercicioVideo;
        LinearLayout info=findViewById(R.id.info);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                // Opening the detail screen pauses the countdown; it stays paused on return until
                // continue is pressed.
                Intent myIntent15 = new Intent(Pause_19.this, DetailActCls.class);
                myIntent15.putExtra("titulo", titulo2);
                myIntent15.putExtra("desc", desc2);
                myIntent15.putExtra("gif", gif2);
                myIntent15.putExtra("video", video2);
                startActivity(myIntent15);

            }
        });

        // Banner at the bottom of the page
        mBottomBanner = findViewById(R.id.av_bottom_banner);

    /* Non-premium users get to see ads */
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

        TextView textV=findViewById(R.id.textPausa);
        textV.setText(R.string.preparate);

        // Default preferences hold the sound settings: "pito" for the whistle and "voz" for
        // speech, both treated as on when unset.
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Rest length in seconds, so the countdown below starts at 60000 ms.
        duration = Integer.parseInt("60");
        progressBar = findViewById(R.id.progressBar);
        // Rotating by 180 degrees makes the bar fill and empty from the opposite side.
        progressBar.setRotation(180);
        textView = findViewById(R.id.timer);

        ttsManager = new TTSManager();
        ttsManager.init(this);

        // The product is computed in int and then widened; 60 * 1000 = 60000 fits easily.
        long millisInFuture = duration * 1000;


        ImageView info2=findViewById(R.id.buttonInfoClases);
        info2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                 isPaused=true;
                new DialogInfoClase15(Pause_19.this);
            }
        });

        // Ticks every 100 ms. While not paused, it refreshes the label and bar and records the
        // time left. Once paused or canceled, it stops itself on the next tick.
        countDownTimer = new CountDownTimer(millisInFuture,  100) {

            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled) {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration * 10 is 600, so the progress equals remaining ms / 600: 60000 gives
                    // 100, 30000 gives 50, and 599 gives 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);

                    timeRemaining = millisUntilFinished;
                } else {
                    // The timer stops here, but timeRemaining keeps the value from the last active
                    // tick.
                    cancel();  // Cancela el temporizador
                }
            }

            // The whistle and speech each run only if their setting is on (default on). The bar is
            // then zeroed and the next workout screen opened.
            public void onFinish() {
                    if (sharedPref.getBoolean("pito", true)) {
                        SoundPool.playWhistle(getApplicationContext());
                    }

                    if (sharedPref.getBoolean("voz", true)) {
                        // Announce the next exercise
                        ttsManager.initQueue(ejercicioName);
                    }

                progressBar.setProgress(0);
                Intent myIntent20 = new Intent(Pause_19.this, MainActivity19.class);
                startActivity(myIntent20);
                overridePendingTransition(0, 0);
                // finishAffinity also closes the activities beneath this one in the task, so going
                // back will not land on this rest screen or the ones before it.
                finishAffinity();
            }
        }.start();


        ImageView cerrar=findViewById(R.id.buttonClose);
        cerrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogCerrarRutina(Pause_19.this);
                gifImageView.stopAnimation();
                isPaused=true;
            }
        });

        ImageView share = findViewById(R.id.buttonShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused=true;
                //share clicked
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(i, "Share with"));
            }
        });

        ImageView continuar=findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                    // Resuming announces itself by speech when voice is enabled, then clears both
                    // flags before a new timer is built.
                    if (sharedPref.getBoolean("voz", true)) {
                        String sn_continue=getResources().getString(R.string.sn_weiter);
                        ttsManager.initQueue(sn_continue);
                    }

                gifImageView.startAnimation();
                isPaused = false;
                isCanceled=false;

                // Cancels any previous timer so two timers never run against the same label and
                // bar.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // A fresh timer over the remaining time, with the same tick and finish behaviour
                // as the first one; progress still divides by duration * 10, so the bar continues
                // from where it stopped.
                countDownTimer = new CountDownTimer(timeRemaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused&& !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);

                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();  // Cancela el temporizador
                        }
                    }

                    public void onFinish() {
                        if (sharedPref.getBoolean("pito", true)) {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if (sharedPref.getBoolean("voz", true)) {
                            // Announce the next exercise
                            ttsManager.initQueue(ejercicioName);
                        }
                        progressBar.setProgress(0);
                        Intent myIntent2 = new Intent(Pause_19.this, MainActivity19.class);
                        startActivity(myIntent2);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });


        ImageView pausa=findViewById(R.id.pausa);
        pausa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                gifImageView.stopAnimation();
                // Only the flag is set here; the running timer cancels itself on its next tick, up
                // to 100 ms later.
                isPaused= true;

                if (sharedPref.getBoolean("voz", true)) {
                    String sn_pause=getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(sn_pause);
                }
            }
        });


        ImageView left=findViewById(R.id.left);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Setting both flags stops the timer on its next tick, so the countdown's finish
                // handler cannot also open the next screen.
                isPaused=true;
                isCanceled=true;
                    if (sharedPref.getBoolean("voz", true)) {
                        // Announce the previous exercise
                        ttsManager.initQueue(ejercicio0Name);
                    }

                // Goes back to the previous exercise screen and closes only this activity, unlike
                // the finish handler, which uses finishAffinity.
                Intent myIntent14 = new Intent(Pause_19.this, MainActivity18.class);
                startActivity(myIntent14);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        ImageView right=findViewById(R.id.right);
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The same as the countdown ending, but with no whistle: it speaks the next
                // exercise if enabled and opens the next screen.
                isPaused=true;
                isCanceled=true;
                if (sharedPref.getBoolean("voz", true)) {
                    // Announce the next exercise
                    ttsManager.initQueue(ejercicioName);
                }
                Intent myIntent20 = new Intent(Pause_19.this, MainActivity19.class);
                startActivity(myIntent20);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }
    private GifImageView gifImageView;

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF on every return to the foreground. If onStop interrupted a running
        // countdown, it simulates a continue tap, which also speaks the continue phrase.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that is actually running is marked for automatic resume. A countdown
        // the user had paused stays paused after returning.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave directly. It pauses the countdown and asks through the close dialog.
        new DialogCerrarRutina(Pause_19.this);
        gifImageView.stopAnimation();
        isPaused=true;
    }


    /**
     * Building an instance shows the dialog immediately; the object itself is not kept anywhere.
     */
    private class DialogCerrarRutina {

        private DialogCerrarRutina(Context context) {

            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Dismissing the dialog by touching outside or pressing back, like its close and
            // continue buttons, leaves isPaused true. The countdown then waits for the screen's
            // own continue button.
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            ImageView buttonCerrar =dialog.findViewById(R.id.buttonCerrar);
            Button buttonSalir=dialog.findViewById(R.id.buttonSalir);
            Button buttonContinuar=dialog.findViewById(R.id.buttonContinuar);

            buttonCerrar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            buttonSalir.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // isCanceled ensures that any tick still pending stops the timer. The
                    // routine's overview screen is then opened in place of this one.
                    isCanceled=true;
                    finish();
                    Intent myIntent12 = new Intent(getApplicationContext(), Clase12ActivityEntreno8.class);
                    startActivity(myIntent12);
                }
            });

            // It only dismisses the dialog; the timer is not restarted here.
            buttonContinuar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();

        }

    }

    /**
     * Loads the bottom banner ad
     */
    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device, so an ad load on that device is
        // treated as a test request.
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
        // The banner's resume, pause and destroy follow the activity lifecycle. The null checks
        // cover the case where the view was never found.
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
