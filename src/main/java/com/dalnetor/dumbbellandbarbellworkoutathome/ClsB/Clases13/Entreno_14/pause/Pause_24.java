/*
 * Shows a 60-second rest screen before an exercise, with its title, a looping GIF and links to its
 * description and help. A countdown updates a seconds label and a progress bar every 100 ms. Every
 * handler that stops it sets the shared isPaused or isCanceled flag, which each tick checks.
 * timeRemaining keeps the last live tick, so the continue button can start a new countdown from
 * there, and onStop/onStart use the same path to pause and auto-resume. When time runs out, or the
 * right arrow is tapped, MainActivity24 opens; the left arrow opens MainActivity23, and close or
 * back opens an exit dialog.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_14.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_14.Clase13ActivityEntreno14;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_14.DialogInfoClase9Entreno7;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_14.workouts.MainActivity23;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_14.workouts.MainActivity24;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_24 extends AppCompatActivity {

    /**
     * Started and stopped by nearly every handler, and by onStart and onStop, so the animation
     * follows the countdown's paused or running state.
     */
    private GifImageView gifImageView;
    /**
     * Filled once in onCreate. ejercicioName is spoken when the countdown ends or the right arrow
     * is tapped; ejercicio0Name is spoken by the left arrow.
     */
    String ejercicioName,ejercicio0Name,ejercicioDesc,ejercicioGif,ejercicioVideo;
    /**
     * Once true, the next tick cancels the running countdown. Only the continue button sets it
     * back to false, by building a new timer.
     */
    private boolean isPaused = false;
    /**
     * Set when leaving through the arrows or the exit dialog. Because onStop only arranges an
     * auto-resume when both flags are false, setting this first keeps a departing screen from
     * restarting its timer.
     */
    private boolean isCanceled = false;
    /**
     * Milliseconds left at the most recent tick that ran while not paused. The continue button
     * starts its new countdown from this value.
     */
    private long timeRemaining = 0;
    private CountDownTimer countDownTimer;
    /**
     * Set by onStop only when it interrupted a running countdown. onStart clears it and resumes.
     */
    private boolean resumeOnStart = false;
    public static final String DEVICE_ID = "YOUR_TEST_DEVICE_ID";
    private ProgressBar progressBar;
    /**
     * Default preferences holding the "pito" (whistle) and "voz" (speech) switches. Both are read
     * with a default of true, so sound and speech are on until stored as false.
     */
    private SharedPreferences sharedPref;
    /**
     * Rest length in seconds. It also scales the progress formula in the tick handlers.
     */
    private int duration;
    private TextView textView;
    private AdView mBottomBanner;
    private TTSManager ttsManager = null;
    /**
     * Separate store for the subscription flags, distinct from the default preferences in
     * sharedPref.
     */
    public static final String PREF_FILE = "MyPrfDB";

    /**
     * Mode 0 opens the file as private to the app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0);
    }

    private SharedPreferences.Editor getPreferenceEditObject() {

        SharedPreferences pref =
                getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit();

    }


    /**
     * A key that was never stored reads as false, so a user with no saved subscription gets the ad
     * banner.
     */
    public boolean getSubscribeItemValueFromPref(String id) {

        return getPreferenceObject().getBoolean(id, false);

    }

    /**
     * commit() writes synchronously and returns only after the flag is saved.
     */
    public void saveSubscribeItemValueToPref(String id, boolean status) {
        getPreferenceEditObject().putBoolean(id, status).commit();
    }
    
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);

        ejercicio0Name = getResources().getString(R.string.barra_m3_15);
        ejercicioName = getResources().getString(R.string.barra_m3_15);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m3_15);
        ejercicioGif = "barra_m3_15.gif";
        ejercicioVideo = "2kt9o2PNYZ0";

        TextView titulo = findViewById(R.id.titulo);
        titulo.setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);
        // The whole asset is read into memory for the GIF view. An IOException is swallowed, so a
        // missing file just leaves the view without animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}

        ImageView ejer24 = (ImageView) findViewById(R.id.ejer24);
        ejer24.setImageResource(R.drawable.ic_ejercicios);
        ejer24.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), android.graphics.PorterDuff.Mode.SRC_IN);

        ImageView wallpaper = (ImageView) findViewById(R.id.image);
        wallpaper.setImageResource(R.drawable.clases_b_09); //wallpaper

        // Final copies let the anonymous listener below capture the values it passes as extras to
        // the detail screen.
        final String titulo2 = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;
        LinearLayout mDetailButton = (LinearLayout) findViewById(R.id.info);
        // Pausing here means the countdown stops at its next tick. Because isPaused is already
        // true when onStop runs, no auto-resume is arranged, and on return the timer stays frozen
        // until continue is tapped.
        mDetailButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View vieww) {
                gifImageView.stopAnimation();
                isPaused = true;
                Intent detailActivity = new Intent(Pause_24.this, DetailActCls.class);
                detailActivity.putExtra("titulo", titulo2);
                detailActivity.putExtra("desc", desc);
                detailActivity.putExtra("gif", gif);
                detailActivity.putExtra("video", video);
                startActivity(detailActivity);
            }
        });

        mBottomBanner = findViewById(R.id.av_bottom_banner);

        // Only the monthly flag decides: if it is true the banner is hidden, otherwise an ad is
        // requested. The nested checks only hide the banner again.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            //comprado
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

        TextView pausa = (TextView) findViewById(R.id.textPausa);
        pausa.setText(R.string.preparate);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // 60 seconds, giving a 60,000 ms countdown below.
        duration = Integer.parseInt("60");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating the bar by 180 degrees makes it drain from the opposite side as progress falls.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        // The speech manager is initialised here, before any handler queues text on it.
        ttsManager = new TTSManager();ttsManager.init(this);

        long timer = duration * 1000;
        ImageView mInfo = (ImageView) findViewById(R.id.buttonInfoClases);
        mInfo.setOnClickListener(new View.OnClickListener(){
            public void onClick(View vieww) {
                gifImageView.stopAnimation();
                isPaused = true;
               new DialogInfoClase9Entreno7(Pause_24.this);}});

        // Ticks every 100 ms. Each tick either refreshes the display or, if a flag is set, cancels
        // this timer; resuming always builds a new one.
        countDownTimer = new CountDownTimer(timer, 100) {
            public void onTick(long millisUntilFinished) {

                if (!isPaused && !isCanceled)
                {
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration * 10 = 600, so 60,000 ms gives 100 and 30,000 ms gives 50: the bar
                    // runs from 100 down to 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    timeRemaining = millisUntilFinished;
                } else {
                    // Cancel the countdown timer if the activity is paused or canceled
                    cancel();
                }
            }
            // Whistle and speech are independent switches. The spoken name announces the exercise
            // that MainActivity24 is about to show.
            public void onFinish() {
                if(sharedPref.getBoolean("pito",true))
                {
                    SoundPool.playWhistle(getApplicationContext());
                }
                if(sharedPref.getBoolean("voz",true))
                {
                    String ejercicioName = Pause_24.this.ejercicioName;
                    Pause_24.this.ttsManager.initQueue(ejercicioName);
                }
                progressBar.setProgress(0);
                Intent mainActivity = new Intent(Pause_24.this, MainActivity24.class);
                startActivity(mainActivity);
                overridePendingTransition(0, 0);
                // finishAffinity also finishes the activities beneath this one in the task, so
                // back from the next exercise does not return here.
                finishAffinity();

                }
        }.start();

        ImageView mCerrar = (ImageView) findViewById(R.id.buttonClose);
        mCerrar.setOnClickListener(new View.OnClickListener(){
            public void onClick(View vieww) {
                // The dialog is shown first, then the countdown is paused; dismissing the dialog
                // leaves it paused until continue is tapped.
                new DialogCerrarRutina(Pause_24.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });

        ImageView mShare = (ImageView) findViewById(R.id.buttonShare);
        mShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View vieww) {
                gifImageView.stopAnimation();
                isPaused = true;
                // Sends the app's store address as plain text through the system chooser, pausing
                // the countdown first.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome");
                startActivity(Intent.createChooser(shareIntent, "Share with"));}});

        ImageView continuar = (ImageView) findViewById(R.id.continuar);
        continuar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(sharedPref.getBoolean("voz",true))
                {
                    String fortfahren = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(fortfahren);
                }
                gifImageView.startAnimation();
                isPaused = false;
                isCanceled = false;
                // Example: pausing at 42,300 ms left gives a new 42,300 ms timer, so the label
                // continues from 42.
                long remaining = timeRemaining;
                // Starts a new countdown from the saved time rather than resuming the old one,
                // which is cancelled first.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer in onCreate; a change to one needs
                // the same change in the other.
                countDownTimer = new CountDownTimer(remaining, 100) {
                    public void onTick(long millisUntilFinished) {
                        if (!isPaused && !isCanceled) {
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            timeRemaining = millisUntilFinished;
                        } else {
                            cancel();
                        }
                    }
                    public void onFinish() {
                        if(sharedPref.getBoolean("pito",true))
                        {
                            SoundPool.playWhistle(getApplicationContext());
                        }
                        if(sharedPref.getBoolean("voz",true))
                        {
                            String ejercicioName = Pause_24.this.ejercicioName;
                            Pause_24.this.ttsManager.initQueue(ejercicioName);
                        }
                        progressBar.setProgress(0);
                        Intent mainActivity = new Intent(Pause_24.this, MainActivity24.class);
                        startActivity(mainActivity);
                        overridePendingTransition(0, 0);
                        finishAffinity();
                    }
                }.start();
            }
        });


        // Only sets the flag, so the timer is cancelled on its next tick, within about 100 ms, and
        // timeRemaining keeps the last shown value.
        ImageView pause = (ImageView) findViewById(R.id.pausa);
        pause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                if(sharedPref.getBoolean("voz",true))
                {
                    String textpausa = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(textpausa);
                }
            }
        });

        ImageView izquierda = (ImageView) findViewById(R.id.left);
        izquierda.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting both flags makes any pending tick cancel the timer and stops onStop from
                // arranging a resume.
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true))
                {
                    String text = Pause_24.this.ejercicio0Name;
                    Pause_24.this.ttsManager.initQueue(text);
                }

                // Goes back to MainActivity23 and finishes only this activity, with no whistle.
                Intent mainActivity = new Intent(Pause_24.this, MainActivity23.class);
                startActivity(mainActivity);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Skips the rest of the pause and opens the same screen as onFinish, but with finish()
        // instead of finishAffinity() and no whistle.
        ImageView derecha = (ImageView) findViewById(R.id.right);
        derecha.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isPaused = true;
                isCanceled = true;
                if(sharedPref.getBoolean("voz",true))
                {
                    String textWW = Pause_24.this.ejercicioName;
                    Pause_24.this.ttsManager.initQueue(textWW);
                }

                Intent mainActivity = new Intent(Pause_24.this, MainActivity24.class);
                startActivity(mainActivity);
                overridePendingTransition(0,0);
                finish();
            }
            });
    }

    @Override
    protected void onStart() {
        super.onStart();
        gifImageView.startAnimation();

        if (resumeOnStart) {
            resumeOnStart = false;
            // Resuming goes through the continue handler, so it also speaks the continue phrase
            // when speech is on.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a countdown that was running gets an auto-resume; one already paused by a button
        // stays paused after the screen returns.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly; it opens the exit dialog and pauses the countdown like the
        // close button.
        new DialogCerrarRutina(Pause_24.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    private void setUpBottomBanner() {
        // The request is built with DEVICE_ID registered as a test device. Both listener callbacks
        // are empty.
        final AdRequest request = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(request);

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
    public  void onResume() {
        super.onResume();
        // Forwards activity lifecycle events to the banner, which is assigned in onCreate whether
        // or not an ad was requested.
        if (mBottomBanner != null) {
            mBottomBanner.resume();
        }
    }

    @Override
    public  void onPause() {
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
     * Building an instance creates and shows the exit dialog at once. Its buttons act on the outer
     * activity's flags and lifecycle.
     */
    private class DialogCerrarRutina {
        private DialogCerrarRutina(Context context) {
            final Dialog dialog2 = new Dialog(context);
            dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog2.setCancelable(true);
            // Colour 0 is fully transparent, so only the layout's own drawn shape shows.
            dialog2.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog2.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);

            ImageView bCerrar = (ImageView) dialog2.findViewById(R.id.buttonCerrar);
            Button bSalir = (Button) dialog2.findViewById(R.id.buttonSalir);
            Button bContinuar = (Button) dialog2.findViewById(R.id.buttonContinuar);

            bCerrar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog2.dismiss();
                }
            });

            bSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // isCanceled is set before finish() so a pending tick cancels the timer and
                    // onStop does not schedule a resume. Clase13ActivityEntreno14 is then opened.
                    isCanceled = true;
                    finish();
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno14.class));
                }
            });

            // Only dismisses the dialog; the countdown stays paused until the screen's continue
            // button is tapped.
            bContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog2.dismiss();
                }
            });

            dialog2.show();
        }}}
