/*
 * Runs a 60-second rest countdown before the next exercise. It shows that exercise's title and
 * asset GIF, and updates a seconds label and a progress bar every 100 ms. When time runs out it
 * plays a whistle and speaks the name, each if enabled, then opens MainActivity23. The shared
 * flags isPaused and isCanceled make a running timer cancel itself on its next tick. timeRemaining
 * keeps the last ticked value, so the continue button can start a fresh timer from it. onStop
 * pauses a running countdown and onStart resumes it by clicking continue.
 */
package com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_18.pause;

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
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_18.Clase13ActivityEntreno18;
import com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_18.DialogInfoClase9Entreno11;
import com.dalnetor.dumbbellandbarbellworkoutathome.R;
import com.dalnetor.dumbbellandbarbellworkoutathome.Subs.SubsActivity;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class Pause_23 extends AppCompatActivity {
    /**
     * Default app preferences; read for the "pito" (whistle) and "voz" (voice) switches, both
     * treated as on when unset.
     */
    private SharedPreferences sharedPref;
    String ejercicioName, ejercicioDesc, ejercicioGif, ejercicio0Name, ejercicioVideo;
    private GifImageView gifImageView;
    private int duration;
    private TextView textView;
    private ProgressBar progressBar;
    private TTSManager ttsManager = null;
    /**
     * Set by info, share, pause, close and back; the next timer tick sees it and cancels the
     * timer, so the countdown halts within about 100 ms.
     */
    private  boolean isPaused = false;
    /**
     * Set when leaving through the arrows or the exit dialog; unlike isPaused it marks the
     * countdown as abandoned, so onStop does not schedule a resume.
     */
    private  boolean isCanceled = false;
    /**
     * Milliseconds left as of the last tick, written by every running timer and read by the
     * continue button to restart from that point.
     */
    private  long timeRemaining=0;
    private CountDownTimer countDownTimer;
    /**
     * True only when onStop interrupted a running countdown; onStart consumes it once to resume.
     */
    private boolean resumeOnStart = false;

//Ads
private AdView mBottomBanner;
    public static final String PREF_FILE = "MyPrfDB";
    public static final String DEVICE_ID = "899ABEC6DA55F3824DEA401D5FBA9793";
    /**
     * Mode 0 opens the subscription preference file as private to the app.
     */
    private SharedPreferences getPreferenceObject() {
        return getApplicationContext().getSharedPreferences(PREF_FILE, 0); }
    private SharedPreferences.Editor getPreferenceEditObject() {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(PREF_FILE, 0);
        return pref.edit(); }
    /**
     * Reads a purchase flag; an unknown or never-saved SKU reads as false, so the banner is shown.
     */
    public boolean getSubscribeItemValueFromPref(String item_sku) {
        return getPreferenceObject().getBoolean(item_sku, false);
    }

    public void saveSubscribeItemValueToPref(String item_sku, boolean purchased) {
        // commit() writes synchronously, so the flag is on disk before the call returns.
        getPreferenceEditObject().putBoolean(item_sku, purchased).commit();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_clase_ejercicio_weider_varios_ejercicios);
        //Ejercicios
        ejercicio0Name = getResources().getString(R.string.barra_m9_12);
        ejercicioName = getResources().getString(R.string.barra_m9_12);
        ejercicioDesc = getResources().getString(R.string.Desc_barra_m9_12);
        ejercicioGif = "barra_m9_12.gif";
        ejercicioVideo = "UpeQDYAVK2s";
        ((TextView) findViewById(R.id.titulo)).setText(ejercicioName);
        gifImageView = (GifImageView) findViewById(R.id.gifImageView);

        // If the asset cannot be read, the IOException is swallowed and the view stays without
        // animation.
        try {
            InputStream inputStream = getAssets().open(ejercicioGif);
            // The whole GIF is loaded into memory because GifImageView decodes from a byte array.
            byte[] bytes = IOUtils.toByteArray(inputStream);
            gifImageView.setBytes(bytes);
            gifImageView.startAnimation();
        } catch (IOException ex) {}

        ImageView ejerImage = ((ImageView) findViewById(R.id.ejer23));
        ejerImage.setImageResource(R.drawable.ic_ejercicios);
        ejerImage.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorRojo), PorterDuff.Mode.SRC_IN);
        ((ImageView) findViewById(R.id.image)).setImageResource(R.drawable.clases_b_09);
        //Intent info

        final String titulo = ejercicioName;
        final String desc = ejercicioDesc;
        final String gif = ejercicioGif;
        final String video = ejercicioVideo;

        ((LinearLayout) findViewById(R.id.info)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting isPaused stops the countdown on its next tick. onStop then finds it
                // already paused and does not set resumeOnStart, so on return the user must press
                // continue.
                gifImageView.stopAnimation();
                isPaused = true;
                Intent myIntent = new Intent(Pause_23.this, DetailActCls.class);
                myIntent.putExtra("titulo", titulo); //Optional parameters
                myIntent.putExtra("desc", desc); //Optional parameters
                myIntent.putExtra("gif", gif); //Optional parameters
                myIntent.putExtra("video", video); //Optional parameters
                startActivity(myIntent);
            }
        });
        mBottomBanner = (AdView) findViewById(R.id.av_bottom_banner);

        // The banner is hidden only when the monthly flag is set. Otherwise setUpBottomBanner
        // loads an ad, whatever the biyearly and yearly flags hold.
        if (getSubscribeItemValueFromPref(SubsActivity.monthlyId)) {
            mBottomBanner.setVisibility(View.GONE);
            if (getSubscribeItemValueFromPref(SubsActivity.biyearlyId)) {
                mBottomBanner.setVisibility(View.GONE);
                if (getSubscribeItemValueFromPref(SubsActivity.yearlyId)) {
                    mBottomBanner.setVisibility(View.GONE);
                }
            }
        } else {setUpBottomBanner();}
        //Clase Sonido y time
        ((TextView) findViewById(R.id.textPausa)).setText(R.string.preparate);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Rest length in seconds; the timer length and the progress divisor below both derive from
        // it.
        duration = Integer.parseInt("60");
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Rotating by 180 degrees draws the bar mirrored, so the shrinking remainder empties from
        // the opposite end.
        progressBar.setRotation(180);
        textView = (TextView) findViewById(R.id.timer);
        ttsManager = new TTSManager();
        ttsManager.init(this);
        // This local shadows the field of the same name, so the timer callbacks write the field
        // through Pause_23.this.
        final long timeRemaining= duration * 1000;
        ((ImageView) findViewById(R.id.buttonInfoClases)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                isPaused = true;
                new DialogInfoClase9Entreno11(Pause_23.this);
            }
        });
        // Ticks every 100 ms over duration*1000 = 60000 ms.
        countDownTimer = new CountDownTimer(timeRemaining, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (isPaused || isCanceled) {
                    // cancel() from inside onTick stops further ticks and onFinish, so a paused
                    // timer never advances to the next screen.
                    cancel();
                } else {
                    // aquí tenemos que actualizar el textView y el progressBar con los segundos que faltan para que acabe
                    textView.setText(String.valueOf(millisUntilFinished / 1000));
                    // duration*10 = 600 turns milliseconds left into a percentage: 60000/600 =
                    // 100, 30000/600 = 50, 599/600 = 0.
                    int progress = (int) (millisUntilFinished / (duration * 10));
                    progressBar.setProgress(progress);
                    Pause_23.this.timeRemaining = millisUntilFinished;}
            }
            @Override
            public void onFinish() {
                // sonido waistle
                if (sharedPref.getBoolean("pito", true))
                {SoundPool.playWhistle(getApplicationContext());}
                // Voz starten
                if (sharedPref.getBoolean("voz", true)) {
                    String voz = ejercicioName;
                   ttsManager.initQueue(voz);}
                progressBar.setProgress(0);
                Intent myIntent = new Intent(Pause_23.this, com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_18.workouts.MainActivity23.class);
                Pause_23.this.startActivity(myIntent);
                Pause_23.this.overridePendingTransition(0, 0); //0 for no animation
                // finishAffinity closes this screen and the activities below it in the task, so
                // back from the next exercise does not return to the rest screen.
                Pause_23.this.finishAffinity();
            }
        }.start();
        // Button Atrás
        ((ImageView) findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the dialog also pauses the countdown; closing the dialog does not resume
                // it.
                new DialogCerrarRutina(Pause_23.this);
                gifImageView.stopAnimation();
                isPaused = true;
            }
        });
        // Button Share
        ((ImageView) findViewById(R.id.buttonShare)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Sharing pauses the countdown like the info button; it resumes only through
                // continue.
                isPaused = true;
                Intent myIntent = new Intent(Intent.ACTION_SEND);
                myIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=com.dalnetor.dumbbellandbarbellworkoutathome";
                myIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(myIntent, "Share with"));
            }
        });
        //Button Continuar
        ((ImageView) findViewById(R.id.continuar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Spoken before restarting so the voice cue plays as the countdown resumes.
                if (sharedPref.getBoolean("voz", true)) {
                    String continuar = getResources().getString(R.string.sn_weiter);
                    ttsManager.initQueue(continuar);
                }
                gifImageView.startAnimation();
                isPaused = false;
                // Clearing both flags is needed; otherwise the new timer's first tick would cancel
                // it immediately.
                isCanceled = false;

                // Captures the last ticked value before the old timer is cancelled, so the new
                // timer picks up where the old one stopped.
                long newTimeRemaining = Pause_23.this.timeRemaining;
                if (countDownTimer != null) {
                    // Cancelling the old timer keeps two timers from writing the label, bar and
                    // timeRemaining at once.
                    countDownTimer.cancel();
                }
                // Same tick and finish logic as the first timer, but sized to the remaining
                // milliseconds rather than the full 60 s. For 25300 ms left, the first tick shows
                // 25 and sets progress 42.
                countDownTimer = new CountDownTimer(newTimeRemaining, 100) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        if (isPaused || isCanceled) {
                            cancel();
                        } else {
                            // aquí tenemos que actualizar el textView y el progressBar con los segundos que faltan para que acabe
                            textView.setText(String.valueOf(millisUntilFinished / 1000));
                            int progress = (int) (millisUntilFinished / (duration * 10));
                            progressBar.setProgress(progress);
                            Pause_23.this.timeRemaining = millisUntilFinished;
                        }
                    }
                    @Override
                    public void onFinish() {
                        // Voz starten
                        if (sharedPref.getBoolean("pito", true))
                        {SoundPool.playWhistle(getApplicationContext());}
                        if (sharedPref.getBoolean("voz", true)) {
                            String voz = ejercicioName;
                            ttsManager.initQueue(voz);
                        }
                        progressBar.setProgress(0);
                        Intent myIntent = new Intent(Pause_23.this, com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_18.workouts.MainActivity23.class);
                        startActivity(myIntent);
                        Pause_23.this.overridePendingTransition(0, 0); //0 for no animation
                        Pause_23.this.finishAffinity();
                    }
                }.start();
            }
        });
        //boton pausa
        ((ImageView) findViewById(R.id.pausa)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifImageView.stopAnimation();
                // Only pauses; the timer object is left to cancel itself on its next tick and
                // timeRemaining keeps its value for continue.
                isPaused = true;
                if (sharedPref.getBoolean("voz", true)) {
                    String continuar = getResources().getString(R.string.sn_pause);
                    ttsManager.initQueue(continuar);}
            }
        });
        //Previous ejercicio
        ((ImageView) findViewById(R.id.left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Both flags are set so the running timer stops and onStop, triggered by leaving,
                // does not schedule a resume.
                isCanceled = true;
                if (sharedPref.getBoolean("voz", true)) {
                    // ejercicio0Name is spoken as the name for the previous screen,
                    // MainActivity22.
                    String txtVoz = ejercicio0Name;
                    ttsManager.initQueue(txtVoz);
                }
                Intent myIntent = new Intent(Pause_23.this, com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_18.workouts.MainActivity22.class);
                Pause_23.this.startActivity(myIntent);
                Pause_23.this.overridePendingTransition(0, 0); //0 for no animation
                // Plain finish here, unlike onFinish, so earlier activities in the task stay.
                finish();
            }
        });
        //Next ejercicio
        ((ImageView) findViewById(R.id.right)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isPaused = true;
                // Skipping ahead ends the rest early and goes straight to MainActivity23, the same
                // target as when the countdown finishes.
                isCanceled = true;

                if (sharedPref.getBoolean("voz", true)) {
                    String txtVoz = ejercicioName;
                    ttsManager.initQueue(txtVoz);
                }
                Intent myIntent = new Intent(Pause_23.this, com.dalnetor.dumbbellandbarbellworkoutathome.ClsB.Clases13.Entreno_18.workouts.MainActivity23.class);
                Pause_23.this.startActivity(myIntent);
                Pause_23.this.overridePendingTransition(0, 0); //0 for no animation
                finish();
            }
        });
    }
    //Gif start and stop

    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the GIF stopped in onStop; this runs on first start too.
        gifImageView.startAnimation();
        if (resumeOnStart) {
            resumeOnStart = false;
            // Reuses the continue button's handler so the resume path, voice cue included, matches
            // a manual continue.
            findViewById(R.id.continuar).performClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Acts only on a running countdown; a user pause or an abandoned countdown is left as it
        // is.
        if (!isPaused && !isCanceled) {
            resumeOnStart = true;
            isPaused = true;
            // Cancelled directly because no tick will run while the activity is stopped to notice
            // isPaused.
            countDownTimer.cancel();
        }
        gifImageView.stopAnimation();

    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the screen by itself; it shows the exit dialog
        // and pauses.
        new DialogCerrarRutina(Pause_23.this);
        gifImageView.stopAnimation();
        isPaused = true;
    }

    //Clase dialogo
    private class DialogCerrarRutina {
        /**
         * Builds and shows the dialog in the constructor, so creating an instance is enough to
         * display it.
         */
        private DialogCerrarRutina(Context context) {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            // A transparent window background lets the custom layout's own shape show instead of
            // the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.cuadro_dialogo_cerrar_rutina);
            // set values for custom dialog components - text, image and button
            ImageView image_close = (ImageView) dialog.findViewById(R.id.buttonCerrar);
            Button btnSalir = (Button) dialog.findViewById(R.id.buttonSalir);
            Button btnContinuar = (Button) dialog.findViewById(R.id.buttonContinuar);

            image_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing leaves the countdown paused; the user resumes with the continue
                    // button.
                    dialog.dismiss();
                }
            });
            btnSalir.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isCanceled marks the countdown abandoned before the screen closes, so onStop
                    // does not schedule a resume.
                    isCanceled = true;
                    Pause_23.this.finish();
                    startActivity(new Intent(getApplicationContext(), Clase13ActivityEntreno18.class));
                }
            });
            btnContinuar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });

            dialog.show();

        }
    }
    //Ads Start

    private void setUpBottomBanner() {
        // The request registers DEVICE_ID as a test device before loading the banner.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(DEVICE_ID).build();
        mBottomBanner.loadAd(adRequest);
        // Both listener callbacks are empty, so load and close events change nothing here.
        mBottomBanner.setAdListener(new AdListener() {
            public void onAdLoaded() {

            }

            public void onAdClosed() {

            }
        });
    }

    //Ads Banner

    @Override
    public void onResume() {
        super.onResume();
        if (mBottomBanner != null) {
            // Forwards the activity lifecycle to the banner; mBottomBanner is assigned in
            // onCreate, so the null check only guards against a failed lookup.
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
            // Releases the banner's resources when the activity is destroyed.
            mBottomBanner.destroy();
        }
    }

}
